/*
 * One shared instance keeps the activity from activity_creat, on which login and EndGame build
 * their dialogs, along with the logout listener, a sign-in counter and the current user id. Each
 * login click numbers a new user (1, 2, ...) and answers with JSON holding that id and a random
 * UUID token, and logout clears the id and tells the listener. canEnter reports whether an id is
 * set, and the other activity_ methods only log their names.
 */
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.UUID;

/**
 * Stand-in for the channel SDK (sign-in, role reports, billing), which can't be had here.
 * Its dialogs and answers are built from what the app gives it; billing always answers unpaid.
 */
public class SuperHelper {
    private static final String TAG = "SuperSDK";
    private static SuperHelper api;
    private Activity activity;
    private LogoutListen logoutListen;
    private int users = 0;
    private String userId; // the signed-in user, null when none

    public static synchronized SuperHelper geApi() {
        if (api == null) {
            api = new SuperHelper();
        }
        return api;
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Log.d(TAG, "activity_creat");
    }

    /** The sign-in dialog: "login" signs in a new user, "cancel" fails. */
    public void login(final LoginListen listen) {
        new AlertDialog.Builder(activity)
                .setTitle("SDK login")
                .setMessage("Sign in to play")
                .setPositiveButton("login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userId = String.valueOf(++users);
                        listen.login_success("{\"super_user_id\":\"" + userId + "\",\"token\":\"" + UUID.randomUUID()
                                + "\",\"birthday\":\"\",\"auth\":0}");
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.login_defeat("login cancelled");
                    }
                })
                .show();
    }

    public void register_logoutListen(LogoutListen logoutListen) {
        this.logoutListen = logoutListen;
    }

    /** What the SDK's own account menu does: ends the sign-in and tells the app. */
    public void logout() {
        String user = userId;
        userId = null;
        if (logoutListen != null) {
            logoutListen.logout_success("logout " + user);
        }
    }

    public void canEnter(GameInfor infor, CanEnterListen listen) {
        listen.canEnterListen(userId != null);
    }

    public void setData(GameInfor infor, GameInforListen listen) {
        listen.game_info_success("role " + infor);
    }

    public void pay(SupersdkPay pay, PayListen listen) {
        listen.pay_defeat("unpaid " + pay);
    }

    /** The exit dialog. */
    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Leave the game?")
                .setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.confirm();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listen.cancel();
                    }
                })
                .show();
    }

    public void activity_Result(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity_Result " + requestCode);
    }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "activity_RequestPermissionsResult " + requestCode);
    }

    public void activity_configurationChanged(Configuration newConfig) {
        Log.d(TAG, "activity_configurationChanged");
    }

    public void activity_newIntent(Intent intent) {
        Log.d(TAG, "activity_newIntent");
    }

    public void activity_pause() {
        Log.d(TAG, "activity_pause");
    }

    public void activity_restart() {
        Log.d(TAG, "activity_restart");
    }

    public void activity_resume() {
        Log.d(TAG, "activity_resume");
    }

    public void activity_save_instance_state(Bundle outState) {
        Log.d(TAG, "activity_save_instance_state");
    }

    public void activity_start() {
        Log.d(TAG, "activity_start");
    }

    public void activity_stop() {
        Log.d(TAG, "activity_stop");
    }

    public void activity_destroy() {
        Log.d(TAG, "activity_destroy");
    }

    public void activity_restore_instance_state(Bundle savedInstanceState) {
        Log.d(TAG, "activity_restore_instance_state");
    }
}
