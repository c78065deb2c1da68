/*
 * Runs the app under Robolectric as a scripted session. It starts a config server and the launch
 * screen on a device reporting OpenGL ES 2.0, then reads the file named by the calls property one
 * line at a time. The lines allow, deny, back, yes, no and logout act for the phone or the SDK,
 * and any other line is a call from the game. After the start and after every line, settle lets
 * time pass, switches to a newly started screen and prints what is new.
 */
package com.zalteren.bt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.supersdk.presenter.SuperHelper;

import gameserver.GameConfigServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app with Robolectric as its host and plays the phone's and the game's part
 * from the lines of the file named by -Dcalls (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Controller of the screen in front; settle replaces it when the launch screen starts the game
     * screen.
     */
    private ActivityController<? extends Activity> front;
    /**
     * How many toasts, dialogs and game messages were already printed, so each settle prints only
     * the new ones.
     */
    private int toasts, dialogs, sent;

    @Test
    public void play() throws Exception {
        // Sends the app's log lines to standard output, between the lines this class prints.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("[app] " + app.getClass().getName());
        GameConfigServer.start("http://res.game.example/h5/");
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        front = Robolectric.buildActivity(LaunchActivity.class).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            Activity activity = front.get();
            // Both answers go to the last request. Allow also grants the permissions so later
            // checks see them, and it leaves the results at zero, which is PERMISSION_GRANTED.
            if (line.equals("allow") || line.equals("deny")) {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                if (line.equals("allow")) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            } else if (line.equals("back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (line.equals("yes") || line.equals("no")) {
                ShadowAlertDialog.getLatestAlertDialog()
                        .getButton(line.equals("yes") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else if (line.equals("logout")) {
                SuperHelper.geApi().logout();
            } else {
                // Splits at the first space, so "appLog loaded" calls appLog with loaded, and a
                // bare word gets an empty argument.
                String[] call = line.split(" ", 2);
                EgretNativeAndroid.last.callFromGame(call[0], call.length > 1 ? call[1] : "");
            }
            settle();
        }
        front.pause().stop().destroy();
    }

    /** Lets the main looper, the clock and the background GET run on, then shows what the app did. */
    private void settle() throws InterruptedException {
        // Thirty rounds of a 30 ms real sleep and 100 ms of looper time give about 0.9 s to
        // background threads and 3 s to the app clock, enough to cover the launch screen's 500 ms
        // delay.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(front.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) { // not the system's permission screen
                front.pause().stop().destroy(); // LaunchActivity finishes when it starts MainActivity
                front = Robolectric.buildActivity(MainActivity.class, next).setup();
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("[toast] " + shadowOf(shown.get(toasts)).getTextOfLatestToast());
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            // Every shown dialog is taken to be an AlertDialog; any other kind would throw here.
            AlertDialog dialog = (AlertDialog) shownDialogs.get(dialogs);
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
        EgretNativeAndroid engine = EgretNativeAndroid.last;
        // No engine exists until the game screen is up, so nothing is printed before then.
        for (; engine != null && sent < engine.sentToGame.size(); sent++) {
            System.out.println("[to game] " + engine.sentToGame.get(sent));
        }
    }
}
