// Stand-in for the Flutter engine (a host program, not available here): the messenger between the
// Dart side and the plugins. The Dart side's part (a test or the start example) calls invokeMethod.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call to the handler of the channel; an unknown channel answers notImplemented. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result);
}
