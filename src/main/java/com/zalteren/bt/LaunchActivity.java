/*
 * Shows a launch screen, asks for any of the listed runtime permissions not yet held, and then
 * opens MainActivity. On Android 6.0 and later, checkNeedPermissionState fills mPermissionList,
 * and requestPermissons either starts the game at once or asks for those permissions. The grant
 * callback then starts the game. Below 6.0 the game starts directly. The preload and unzip helpers
 * build a folder under preloadPath from the game URL and unpack a zip into its parent folder. When
 * unpacking succeeds, they also end in startGame.
 */
package com.zalteren.bt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalteren.utils.UiHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 预加载Activity
 */
public class LaunchActivity extends Activity {
    /**
     * Progress bar and its label from activity_launch; unzip updates labPB when extraction
     * finishes.
     */
    private ProgressBar progressBar;
    private TextView labPB;
    private Context mContext;
    private Activity mActivity;
    private int fileSize = 0;
    private int mCount = 0;
    /**
     * Root folder that preloadGame joins with the URL-derived directory to form the game resource
     * folder.
     */
    private final String preloadPath = "/sdcard/egretGame/";
    private final String gameUrl = "http://203.0.113.10/h5/game_xy/test.html";// 游戏URL
    private final String zipUrl = "http://203.0.113.10/h5/game_xy/game.zip"; // 游戏资源的ZIP包
    /**
     * Permissions from the list below that are not yet granted; checkNeedPermissionState rebuilds
     * it and requestPermissons reads it, so that order must be kept.
     */
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * Requested together under request code 1; an entry counts as missing when checkSelfPermission
     * does not return PERMISSION_GRANTED.
     */
    private static String[] permissions = new String[]{// 权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.labPB = this.findViewById(R.id.labPB);
        mContext = this;
        mActivity = this;

        // 6.0动态权限检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Must run before requestPermissons, which decides only from the list filled here.
            checkNeedPermissionState();//检测权限
            requestPermissons();//没有权限就请求动态权限
        } else {
            startGame();
        }
    }

    /**
     * 2.检测还需要进行那些权限认证
     */
    private void checkNeedPermissionState() {
        // Cleared first so that calling this again does not add the same permission twice.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
    }

    /**
     * 3.请求权限
     */
    private void requestPermissons() {
        // An empty list means every entry in permissions is already granted, so no dialog is
        // shown.
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了 此时就进入游戏场景
            startGame();
        } else {
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            // The result arrives in onRequestPermissionsResult with request code 1; the game
            // starts from there instead of here.
            ActivityCompat.requestPermissions(LaunchActivity.this, permissions, 1);
        }
    }

    /**
     * 打印下载日志并拼出zip包的存放路径
     * @param url
     * @param preloadPath
     */
    private void downloadGameRes(final String url, final String preloadPath) {
        // Only logs and builds the zip path preloadPath + "game.zip"; nothing is fetched or
        // returned, so callers get no file to unzip from this call.
        System.out.println("下载文件");
        String filePath = preloadPath + "game.zip";
    }

    /**
     * 得到游戏文件存放路径
     * @param url
     * @return
     */
    private static String getFileDirByUrl(String url) {
        // 得到存放游戏文件的目录
        url = url.substring(0, url.lastIndexOf('/') + 1);
        // 处理URL的完整路径含协议时，需要将有些冒号替换掉
        return url.replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 预加载游戏
     */
    private void preloadGame() {
        // 文件存放路径
        String fileDir = preloadPath + getFileDirByUrl(gameUrl);
        File folder = new File(fileDir);
        // mkdirs also creates missing parent folders; its boolean result is not checked.
        if (!folder.exists()) { // 如果文件夹不存在
            folder.mkdirs(); // 创建文件夹
            System.out.println("创建文件夹" + folder.toString());
        }
        downloadGameRes(zipUrl, fileDir);// 下载上方的zip包
    }


    /**
     * The Handler is created on the calling thread's looper, normally the main thread here, so the
     * switch to MainActivity runs there after 500 ms.
     */
    private void startGame() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(LaunchActivity.this.mActivity, MainActivity.class);
                LaunchActivity.this.startActivity(intent);
                // Finishing removes the launch screen from the back stack, so Back in MainActivity
                // does not return here.
                LaunchActivity.this.finish();
            }
        }, 500);
    }

    /**
     * 解压文件
     * @param file ZIP  文件
     */
    private void unzip(File file) {
        // Entries are written next to the zip file, so srcPath is its parent folder with a
        // trailing slash.
        String srcPath = file.getParent() + "/";
        try {
            ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(file.getAbsolutePath())));
            // The canonical base, ending in a separator, is compared with each entry's canonical
            // path below.
            String basePath = new File(srcPath).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                BufferedOutputStream out = null;
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    String name = zipEntry.getName();
                    File destFile = new File(srcPath + name);
                    // Skips any entry whose resolved path falls outside the zip's folder, for
                    // example a name like ../x.
                    if (!destFile.getCanonicalPath().startsWith(basePath)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries and carry no data, so only the
                    // folder is created.
                    if (name.endsWith("/")) {   // 判断路径是否存在,不存在则创建文件路径
                        destFile.mkdirs();
                        continue;
                    }
                    // Parent folders are created because a file entry can come before, or without,
                    // its directory entry.
                    File parentFile = new File(destFile.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    //创建文件
                    out = new BufferedOutputStream(new FileOutputStream(destFile), 4096);
                    // read returns -1 at the end of the current entry, not the end of the zip, so
                    // each file gets only its own bytes, copied in blocks of up to 4096.
                    while ((len = inZip.read(buffer, 0, 4096)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    inZip.close();
                    if (out != null) {
                        out.close();
                    }
                    return;
                }
            }
            inZip.close();
            // The zip is deleted only after every entry has been handled without error.
            file.delete();
            // UI updates and startGame are posted to the main thread, since unzip may run on a
            // worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("解压文件完成");
                    labPB.setText("进入游戏");
                    startGame();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens a yes/no dialog instead of closing the screen; yes ends the whole process
            // and no leaves everything as it was.
            case KeyEvent.KEYCODE_BACK:
                String title = getResources().getString(R.string.app_name);
                String info = " 是否退出游戏?";
                UiHelper.showQuestionDialog(this, title, info,
                        new UiHelper.OnClickYesListener() {
                            @Override
                            public void onClickYes() {
                                System.exit(0);
                            }
                        },
                        new UiHelper.OnClickNoListener() {
                            @Override
                            public void onClickNo() {
                            }
                        });
                // Returning true consumes the Back key so the default finish does not also happen.
                return true;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the game whatever the grant results are, so a denied permission does not block
        // entry.
        startGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
