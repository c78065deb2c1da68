/*
 * Shows, at once, an alert dialog with the given title and text. Its yes and no buttons, labelled
 * with the platform's strings, call the matching listener, and the method returns without waiting
 * for an answer.
 */
package com.zalteren.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 界面工具
 */
public class UiHelper {

    public interface OnClickYesListener {
        void onClickYes();
    }

    public interface OnClickNoListener {
        void onClickNo();
    }

    /**
     * 显示询问对话框
     */
    public static void showQuestionDialog(Context context, String title, String info,
                                          final OnClickYesListener yesListener,
                                          final OnClickNoListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(info)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both listeners are needed, because a null one throws here when its
                        // button is pressed; AlertDialog closes itself after either click.
                        yesListener.onClickYes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        noListener.onClickNo();
                    }
                })
                .show();
    }
}
