// Stand-in for the Flutter engine (a host program, not available here): holds the plugins, their
// channels and the activity they are attached to. There is no Dart VM; the Dart side's part calls
// getDartExecutor().invokeMethod(channel, method, arguments, result).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * There is no Dart VM: the executor is a messenger whose invokeMethod calls the registered channel
 * handler at once on the calling thread, passing arguments as plain objects rather than encoded
 * bytes. A handler's RuntimeException becomes an error result with null details.
 */
public class FlutterEngine {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityBinding;
    private final Plugins registry = new Plugins();

    private final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
            MethodChannel.MethodCallHandler handler = handlers.get(channel);
            if (handler == null) {
                result.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                Log.e("FlutterEngine", "Failed to handle method call", e);
                result.error("error", e.getMessage(), null);
            }
        }
    };

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger);
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public Plugins getPlugins() {
        return registry;
    }

    public class Plugins {
        public void add(FlutterPlugin plugin) {
            plugins.add(plugin);
            plugin.onAttachedToEngine(pluginBinding);
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /** Attaches the activity to every ActivityAware plugin; null detaches it. */
    public ActivityPluginBinding attachToActivity(Activity activity) {
        for (FlutterPlugin p : plugins) {
            if (p instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) p).onDetachedFromActivity();
            }
        }
        activityBinding = activity == null ? null : new ActivityPluginBinding(activity);
        for (FlutterPlugin p : plugins) {
            if (p instanceof ActivityAware && activityBinding != null) {
                ((ActivityAware) p).onAttachedToActivity(activityBinding);
            }
        }
        return activityBinding;
    }

    public void destroy() {
        attachToActivity(null);
        for (FlutterPlugin p : new ArrayList<>(plugins)) p.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }
}
