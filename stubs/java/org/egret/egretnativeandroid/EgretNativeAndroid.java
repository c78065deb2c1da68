package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native engine (a renderer that runs the game's script), which can't be had here.
 * It keeps the game's interfaces, so that a run or a test can play the game's part (callFromGame),
 * and logs and keeps what the app sends to the game (sentToGame).
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";
    public static EgretNativeAndroid last; // the engine of the latest game screen
    public final Config config = new Config();
    public final List<String> sentToGame = new ArrayList<>(); // "<name> <message>"
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
        last = this;
    }

    /** True when the device has OpenGL ES 2.0 or more. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** What the game's script does: calls one of the app's interfaces. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "to game: " + name + " " + message);
        sentToGame.add(name + " " + message);
    }

    public void exitGame() {
        Log.i(TAG, "exitGame");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
