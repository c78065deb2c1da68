package com.qipa.gmsupersdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.qipa.gmsupersdk.constant.FunctionType;

/**
 * Stand-in for the channel SDK's store, which can't be had here: a dialog named after the store,
 * with a top-up button where a listener is given.
 */
public class GMHelper {
    private static GMHelper api;

    public static void init(Activity activity) {
        Log.d("GMStore", "init");
    }

    public static synchronized GMHelper geApi() {
        if (api == null) {
            api = new GMHelper();
        }
        return api;
    }

    public void openGMStore(FunctionType type, Activity activity, final IGmTopupListen listen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(type.name())
                .setMessage("Store")
                .setNegativeButton("close", null);
        if (listen != null) {
            builder.setPositiveButton("top up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listen.onTopupClick();
                }
            });
        }
        builder.show();
    }
}
