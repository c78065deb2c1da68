/*
 * Robolectric tests that drive the launch and game screens with permission results, back presses,
 * dialog clicks and calls from the game, then check toasts, dialogs, captured log lines and
 * messages sent to the game. Game-screen tests go through startGame, which sets the OpenGL ES
 * version, starts a config server, builds MainActivity and waits for the engine's initialize log.
 * Later checks read the engine's sentToGame list and the per-tag log.
 */
package com.zalteren.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.supersdk.presenter.SuperHelper;
import com.sun.net.httpserver.HttpServer;

import gameserver.GameConfigServer;

import java.time.Duration;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * These are the permissions the launch screen must request together and in this order; the
     * same array is reported back and granted in the tests.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS};
    /**
     * This root is handed to the config server, and the engine is expected to load it plus the
     * package name and index.html.
     */
    private static final String GAME_ROOT = "http://res.game.example/h5/";
    /**
     * Set by startGame and stopped after each test; it stays null in tests that use only the
     * launch screen.
     */
    private HttpServer server;
    private ActivityController<MainActivity> game;
    private EgretNativeAndroid engine;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void launchAsksMissingPermissionsThenStartsGameAfter500ms() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.getApplication() instanceof YYApplication);
        assertTrue(logged("MultiDex", "Installing application"));
        assertTrue(launch.findViewById(R.id.progressBar) instanceof ProgressBar);
        assertTrue(launch.findViewById(R.id.labPB) instanceof TextView);
        assertEquals(1, shadowOf(launch).getLastRequestedPermission().requestCode);
        assertEquals(List.of(PERMISSIONS), List.of(shadowOf(launch).getLastRequestedPermission().requestedPermissions));
        // Drops the intent recorded for the system's permission screen, so that the next started
        // activity checked later is the game screen.
        shadowOf(launch).getNextStartedActivity(); // the system's permission screen
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every permission is
        // reported as granted.
        launch.onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        assertStartsGameAfter500ms(launch);
    }

    @Test
    public void launchWithAllPermissionsGrantedStartsGameWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Only create() is run, and with every permission granted beforehand no request may be
        // made.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        assertNull(shadowOf(launch).getLastRequestedPermission());
        assertStartsGameAfter500ms(launch);
    }

    /**
     * Advances the main looper 499 ms to prove nothing has started yet. One more millisecond, at
     * exactly 500 ms, must start the game screen and finish the launch screen.
     */
    private void assertStartsGameAfter500ms(Activity launch) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(launch).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void backOnLaunchAsksBeforeLeavingAndNoStays() {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog dialog = back(launch);
        assertEquals(launch.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals(" 是否退出游戏?", shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing() || launch.isFinishing());
    }

    @Test
    public void gameScreenLoadsGameUrlFromConfigServerIntoHiddenFrame() throws Exception {
        // 0x20000 in reqGlEsVersion is OpenGL ES 2.0, since its high 16 bits hold the major
        // version.
        MainActivity activity = startGame(GAME_ROOT, 0x20000);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The logged URL joins the config server's root with the package name and index.html, and
        // logged compares only prefixes.
        assertTrue(logged("EgretNative", "initialize " + GAME_ROOT + "com.zalteren.bt/index.html"));
        RelativeLayout content = activity.findViewById(R.id.game_content);
        assertEquals(engine.getRootFrameLayout(), content.getChildAt(0));
        // The game content stays invisible until the game asks for sign-in, as the login test
        // shows.
        assertEquals(View.INVISIBLE, content.getVisibility());
        engine.callFromGame("appLog", "loaded");
        assertTrue(logged("MainActivity", "appLog: loaded"));
    }

    @Test
    public void gameScreenWithoutGlEs2ShowsToastAndStopsThere() throws Exception {
        // Without ES 2.0 the engine never starts, so startGame gives up polling after 10 rounds
        // instead of 250.
        MainActivity activity = startGame(GAME_ROOT, 0);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertFalse(logged("EgretNative", "initialize"));
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.game_content)).getChildCount());
    }

    @Test
    public void gameScreenWhoseEngineFailsToInitializeShowsToast() throws Exception {
        // A root without the http scheme is what makes the engine's initialization fail in this
        // test.
        MainActivity activity = startGame("res.game.example/h5/", 0x20000);
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.game_content)).getChildCount());
    }

    @Test
    public void loginSendsUserAndTokenToGameAndCancelShowsToast() throws Exception {
        MainActivity activity = startGame(GAME_ROOT, 0x20000);
        engine.callFromGame("sdkLogin", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.game_content).getVisibility());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A cancelled sign-in must send nothing to the game.
        assertTrue(engine.sentToGame.isEmpty());
        signIn();
        // A sign-in by user 1 would send "loginSuccess super|1|" plus the 36-character UUID token.
        // The id is read back from the log rather than assumed.
        assertTrue(lastSent().matches("loginSuccess super\\|" + userId() + "\\|[-0-9a-f]{36}"));
    }

    @Test
    public void canLoginAnswersWhetherSignedInAndLogoutReloadsGame() throws Exception {
        startGame(GAME_ROOT, 0x20000);
        SuperHelper.geApi().logout();
        assertEquals("egretReloadGame egretReloadGame", lastSent());
        // canLogin answers 0 while no user is signed in and 1 after signIn.
        engine.callFromGame("canLogin", "S3_3");
        assertEquals("canLogin 0", lastSent());
        signIn();
        engine.callFromGame("canLogin", "S3_3");
        assertEquals("canLogin 1", lastSent());
    }

    @Test
    public void roleReportsCarryRoleTypeAndGuildThenPayCarriesOrderAndIsUnpaid() throws Exception {
        startGame(GAME_ROOT, 0x20000);
        String[] types = {"", "role_type=createrole, ", "role_type=enterserver, ", "role_type=levelup, "};
        for (int kind = 1; kind <= 4; kind++) {
            // The fields are role id, name, server id, server name, level, power, vip, money, kind
            // and, from kind 2, a guild. Kind 2 thus expects role_type=createrole and
            // partyName=Guild, and the level 12 also appears as experience.
            engine.callFromGame("submitPlayerInfos", "7&&Hero&&3&&S3&&12&&900&&2&&50&&" + kind + (kind > 1 ? "&&Guild" : ""));
            // The check stops after partyName, so any fields the app sets later are not checked.
            // The key order is the order in which the app calls the setters.
            assertTrue(lastLog("zkf").startsWith("角色上报成功role {" + types[kind - 1] + "service_name=S3, service_id=3, "
                    + "role_id=7, power_value=900, role_name=Hero, role_level=12, describe=, money=50, experience=12, "
                    + "vip=2, partyName=" + (kind > 1 ? "Guild," : ",")));
        }
        signIn();
        engine.callFromGame("gamePay", "g1&&Gem&&6");
        String pay = lastLog("zkf");
        // SuperHelper.pay always answers pay_defeat, so the failure log holds the order: super
        // plus a UUID as order number, the goods from the call and the role fields from the last
        // report.
        assertTrue(pay, pay.matches("支付上报失败unpaid \\{count=1, game_order_sn=super[-0-9a-f]{36}, good_id=g1, "
                + "good_name=Gem, money=6.0, pay_time=\\d+, remark=\\S+, role_id=7, role_name=Hero, role_level=12, "
                + "service_id=3, service_name=S3}"));
        // The regex keeps the text between remark= and the next comma. Decoded for user 1, it must
        // be {"itemId":"g1","uid":"1","sid":3}.
        String remark = new String(Base64.decode(pay.replaceAll(".*remark=(\\S+),.*", "$1"), Base64.NO_WRAP));
        assertEquals(new JSONObject().put("itemId", "g1").put("uid", userId()).put("sid", 3).toString(), remark);
    }

    @Test
    public void storeDjscTopUpSendsOpenBuyAndCbgHasNoTopUp() throws Exception {
        startGame(GAME_ROOT, 0x20000);
        engine.callFromGame("openSDKSC", "DJSC");
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GMStore", shadowOf(store).getTitle());
        click(store, AlertDialog.BUTTON_POSITIVE);
        assertEquals("openBuy bug", lastSent());
        engine.callFromGame("openSDKSC", "CBG");
        AlertDialog trade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ResourcesStore", shadowOf(trade).getTitle());
        // CBG gets no top-up listener, so AlertDialog hides the positive button that was never
        // set.
        assertEquals(View.GONE, trade.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void backOnGameShowsSdkExitDialogAndCancelStays() throws Exception {
        MainActivity activity = startGame(GAME_ROOT, 0x20000);
        // Back on the game screen goes to the SDK's exit dialog instead of leaving at once.
        AlertDialog dialog = back(activity);
        assertEquals("Exit", shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing() || activity.isFinishing() || logged("EgretNative", "exitGame"));
    }

    @Test
    public void lifecycleReachesSdkAndEngine() throws Exception {
        MainActivity activity = startGame(GAME_ROOT, 0x20000);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Bundle state = new Bundle();
        // Each lifecycle step is expected to reach the SDK, which logs its own name for it.
        game.pause().stop().restart().start().resume().configurationChange(landscape).newIntent(new Intent())
                .saveInstanceState(state).restoreInstanceState(state);
        // Request codes 2 and 3 are arbitrary; SuperHelper logs them, and the loop below checks
        // for them.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[PERMISSIONS.length]);
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, null);
        game.pause().stop().destroy();
        for (String call : new String[]{"activity_creat", "activity_start", "activity_resume", "activity_pause",
                "activity_stop", "activity_restart", "activity_configurationChanged", "activity_newIntent",
                "activity_save_instance_state", "activity_restore_instance_state",
                "activity_RequestPermissionsResult 2", "activity_Result 3", "activity_destroy"}) {
            assertTrue(call, logged("SuperSDK", call));
        }
        assertTrue(logged("EgretNative", "pause") && logged("EgretNative", "resume"));
    }

    /** Starts the game screen on a device with that OpenGL ES version, and waits for the engine's start. */
    private MainActivity startGame(String gameRoot, int glEsVersion) throws Exception {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        server = GameConfigServer.start(gameRoot);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        engine = EgretNativeAndroid.last;
        // Polls every 20 ms, up to 250 rounds (about 5 s), for the engine's initialize log.
        // Sleeping lets background threads run, and idle() then runs what they posted to the main
        // looper.
        for (int i = 0; i < (glEsVersion == 0 ? 10 : 250) && !logged("EgretNative", "initialize"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return game.get();
    }

    private void signIn() {
        engine.callFromGame("sdkLogin", "");
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * The id is the text before === in the latest line under that log tag, so it relies on the app
     * logging after sign-in.
     */
    private static String userId() {
        return lastLog("chenxs").split("===")[0];
    }

    /**
     * Both key-down and key-up are sent, because Activity runs its back handling on an up that
     * follows a tracked down. The returned dialog may be an older one if none appears.
     */
    private static AlertDialog back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastSent() {
        return engine.sentToGame.get(engine.sentToGame.size() - 1);
    }

    /**
     * This throws if nothing was logged under the tag.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
