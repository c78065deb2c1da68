/*
 * Fetches a URL's body as a UTF-8 string on a new background thread and passes it to a callback.
 * The body is copied in 4096-byte chunks into memory until the end of the stream. On any exception
 * the stack trace is printed and the callback still runs, with null.
 */
package com.zalteren.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求工具
 */
public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步GET请求, 失败时回调null
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    conn.disconnect();
                    result = out.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs on the worker thread, so a callback that touches views has to post
                // back to the main thread.
                callBack.onRequestComplete(result);
            }
        }.start();
    }
}
