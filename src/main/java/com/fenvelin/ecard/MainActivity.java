/*
 * FlutterActivity calls configureFlutterEngine once its engine exists, and the five native plugins
 * are attached there before Dart code can call them.
 */
package com.fenvelin.ecard;

import com.fenvelin.flutterthirdsdk.FlutterThirdsdkPlugin;
import com.fenvelin.plugin.flutterumeng.FlutterUmengPlugin;
import com.fenvelin.wewedding.ImagePickersPlugin;

import elritra.fenvelin.com.elritra.ElriTraPlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.urllauncher.UrlLauncherPlugin;

/**
 * The app's start: hosts the Flutter UI and registers the native plugins on its engine.
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new FlutterThirdsdkPlugin());
        flutterEngine.getPlugins().add(new FlutterUmengPlugin());
        flutterEngine.getPlugins().add(new ElriTraPlugin());
        flutterEngine.getPlugins().add(new UrlLauncherPlugin());
        // This plugin attaches itself through its own registerWith method instead of the engine's
        // plugin registry.
        new ImagePickersPlugin().registerWith(flutterEngine);
    }
}
