/*
 * Hosts the native game player and carries messages between the game script and the payment/login
 * SDK. onCreate sets up the SDK, creates and configures the player, registers the script-callable
 * interfaces, then calls initSDK. initSDK fetches the game URL on a background request and
 * registers a logout handler. Later, the script calls sdkLogin to show the game view and start SDK
 * login. The login result goes back through loginSuccess. Role data from submitPlayerInfos fills
 * the role fields, and gameSDKPay reads them when building an order. Every lifecycle callback is
 * also forwarded to the SDK.
 */
package com.zalteren.bt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qipa.gmsupersdk.base.GMHelper;
import com.qipa.gmsupersdk.base.IGmTopupListen;
import com.qipa.gmsupersdk.constant.FunctionType;
import com.zalteren.utils.HttpUtils;
import com.zalteren.utils.T;
import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;
import com.supersdk.presenter.SuperHelper;

import java.util.UUID;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "MainActivity";
    private Context mContext;
    private Activity mActivity;
    private EgretNativeAndroid nativeAndroid;
    private SuperHelper superHelper;
    private RelativeLayout gameContent;
    /**
     * Null until SDK login succeeds; then it is PLATE_CODE|userId|token, and it is sent to the
     * script by loginSuccess.
     */
    private String mUserLoginMsg;//用户登陆信息
    /**
     * Role fields below are filled by submitPlayerInfos messages and later read when building a
     * payment.
     */
    private String mGameRoleID = "";//角色ID
    private int mGameRoleLevel = 0;//角色等级
    private String mGameRoleName = "";//角色昵称
    private String mGuildName = ""; //公会名称
    private int mGameRoleVip = 0;//角色vip
    private String mUserId;//超级的userID
    /**
     * -1 until the game reports a server through submitPlayerInfos.
     */
    private int mServerID = -1;//区服ID
    private String mServerName = "";//区服名称
    private String gameURL;
    private String packName = "com.zalteren.bt";
    private ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);//保持常亮
        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        //sdk的初始化方法
        superHelper = SuperHelper.geApi();
        GMHelper.init(this);

        // The SDK is told about creation before the GL check, so it is set up even when the method
        // returns early below.
        superHelper.activity_creat(this, savedInstanceState);
        // 初始化
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 the method stops after the toast, so no interfaces are registered
        // and no game URL is fetched.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        this.mContext = this;
        this.mActivity = this;

        /*
         * config设置
         * disableNativeRender为true时关闭原生渲染，原生渲染性能更高但不兼容所有机型
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        // Native rendering is turned off here.
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = true;
        nativeAndroid.config.loadingTimeout = 0;
        Intent mIntent = getIntent();
        // preloadPath comes from the launching intent and is null when no such extra was put in
        // it.
        nativeAndroid.config.preloadPath = mIntent.getStringExtra("preloadPath");
        // Interfaces are registered before initSDK starts loading the game, so they exist before
        // the script can call them.
        setExternalInterfaces();
        initSDK(savedInstanceState);
    }

    private void exitGame() {
        // The player is shut down before the process is ended by System.exit.
        nativeAndroid.exitGame();
        System.exit(0);
    }

    /**
     * 拉起支付界面
     */

    private void gameSDKPay(String[] aMsgs) {
        // aMsgs comes from a "&&"-separated gamePay message: item id, item name, price. For
        // "1001&&Gem&&6.0", the id is "1001" and the price is 6.0f. A non-numeric price throws
        // NumberFormatException.
        String goodsId = aMsgs[0];//道具ID
        String goodsName = aMsgs[1];//道具名称
        Float goodsPrice = Float.parseFloat(aMsgs[2]);//道具价格
        // The order number is PLATE_CODE followed by a random UUID, so each call makes a new one.
        String orderId = Constant.PLATE_CODE + UUID.randomUUID();//订单号
        JSONObject object = new JSONObject();
        try {
            object.put("itemId", goodsId);
            // If login has not finished, mUserId is null and org.json's put removes the uid key
            // instead of storing it.
            object.put("uid", mUserId);
            object.put("sid", mServerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON {itemId, uid, sid} is sent as the remark, Base64-encoded on one line with
        // NO_WRAP.
        String ext = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);
        SupersdkPay pay = new SupersdkPay();
        // Role and server values come from the last submitPlayerInfos call, or their defaults (""
        // and -1) if none has arrived.
        pay.setCount(1);
        pay.setGame_order_sn(orderId);
        pay.setGood_id(goodsId);
        pay.setGood_name(goodsName);
        pay.setMoney(goodsPrice);
        pay.setPay_time(System.currentTimeMillis() + "");
        pay.setRemark(ext);
        pay.setRole_id(mGameRoleID);
        pay.setRole_name(mGameRoleName);
        pay.setRole_level(mGameRoleLevel + "");
        pay.setService_id(mServerID + "");
        pay.setService_name(mServerName);
        // All three results are only logged; nothing is sent back to the game script.
        SuperHelper.geApi().pay(pay, new PayListen() {
            @Override
            public void pay_defeat(String s) {/**支付失败*/
                Log.e("zkf", "支付上报失败" + s);
            }

            @Override
            public void pay_success(String s) {/**支付成功*/
                Log.e("zkf", "支付上报成功" + s);
            }

            @Override
            public void defeat(String s) {/**支付失败*/
                Log.e("zkf", "支付上报失败" + s);
            }
        });
    }
    /**游戏上报方法体解析
     * @param aMsgs 角色信息
     */

    private void gameSubmitExtendData(String[] aMsgs) {  //游戏上报
        // Expects at least nine "&&"-separated fields: role id, role name, server id, server name,
        // level, power, vip, coins, report kind. Fewer fields throw an index error, and a
        // non-numeric number field throws NumberFormatException.
        mGameRoleID = aMsgs[0];
        mGameRoleName = aMsgs[1];
        mServerID = Integer.parseInt(aMsgs[2]);
        mServerName = aMsgs[3];
        mGameRoleLevel = Integer.parseInt(aMsgs[4]);
        int combatPower = Integer.parseInt(aMsgs[5]);
        mGameRoleVip = Integer.parseInt(aMsgs[6]);
        int gameRoleCoin = Integer.parseInt(aMsgs[7]);
        int reportKind = Integer.parseInt(aMsgs[8]);
        // The tenth field, the guild name, is optional; without it the last known guild name is
        // kept.
        if (aMsgs.length > 9) {
            mGuildName = aMsgs[9];
        }
        GameInfor infor = new GameInfor();
        // Kind 2 maps to createrole, 3 to enterserver and 4 to levelup; 1 or any other value
        // leaves the role type unset.
        switch (reportKind) {
            case 1:
                break;
            case 2:
                infor.setRole_type("createrole");
                break;
            case 3:
                infor.setRole_type("enterserver");
                break;
            case 4:
                infor.setRole_type("levelup");
                break;
        }
        infor.setService_name(mServerName);//服务器名字
        infor.setService_id(mServerID + "");//服务器Id
        infor.setRole_id(mGameRoleID);//角色ID
        infor.setPower_value(combatPower + "");//战斗力
        infor.setRole_name(mGameRoleName);//角色名
        infor.setRole_level(mGameRoleLevel + "");//角色等级
        infor.setDescribe("");//角色称号 没有就传空字符串
        infor.setMoney(gameRoleCoin + "");//金钱
        // Experience is filled with the role level, since the message carries no separate
        // experience value.
        infor.setExperience(mGameRoleLevel + "");//经验
        infor.setVip(mGameRoleVip + "");//vip
        infor.setPartyName(mGuildName);//公会名字
        infor.setRole_time(System.currentTimeMillis() + "");//角色时间戳
        SuperHelper.geApi().setData(infor, new GameInforListen() {
            @Override
            public void game_info_success(String s) {/**角色成功上报*/
                Log.e("zkf", "角色上报成功" + s);
            }

            @Override
            public void game_info_defeat(String s) {/**角色上报失败*/
                Log.e("zkf", "角色上报失败" + s);
            }

            @Override
            public void defeat(String s) {/**角色上报失败*/
                Log.e("zkf", "角色上报失败" + s);
            }
        });
    }
    /**登陆方法体
     */

    private void login() {
        // The SDK shows its own login screen and answers through this listener.
        SuperHelper.geApi().login(new LoginListen() {//调用登录界面

            @Override
            public void login_success(String s) {/**登入成功的回调，在JSONObject中获取收集回参*/
                try {
                    // The success payload must hold super_user_id, token, birthday and auth; a
                    // missing key throws JSONException, and then loginSuccess is not called.
                    JSONObject object = new JSONObject(s);
                    String userId = object.getString("super_user_id");
                    String token = object.getString("token");
                    String birthday = object.getString("birthday");
                    int auth = object.getInt("auth");
                    Log.e("chenxs", userId + "===birthday:" + birthday + "===auth:" + auth);
                    mUserId = userId;
                    // Builds the string the script receives, e.g. PLATE_CODE "super", user 42 and
                    // token abc give "super|42|abc".
                    mUserLoginMsg = Constant.PLATE_CODE + "|" + mUserId + "|" + token;
                    loginSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void defeat(String s) {/**登陆失败的回调*/
            }

            @Override
            public void login_defeat(String s) {/**登陆失败的回调*/
                // Only login_defeat shows a toast; defeat does nothing.
                T.showShort(mContext, "登录失败");
                Log.e("zkf", s);
            }

        });
    }

    /**
     * saveState is not used; loading starts first, then the logout handler is registered.
     */
    private void initSDK(Bundle saveState) {
        runGame();
        //注册登出监听. 注销后应该重新开始游戏.  不注销就自行处理
        superHelper.register_logoutListen(new LogoutListen() {
            @Override
            public void defeat(String s) {

            }

            @Override
            public void logout_success(String s) {/**注销成功*/
                // After an SDK logout the script is told to reload, which restarts the game inside
                // the same activity.
                reLoadGame();//重新加载游戏
            }

            @Override
            public void logout_defeat(String s) {/**注销失败*/

            }
        });

    }

    private void loginSuccess() {
        // Falls back to just PLATE_CODE when no login string was built.
        if (null == mUserLoginMsg) {
            mUserLoginMsg = Constant.PLATE_CODE;
        }
        nativeAndroid.callExternalInterface("loginSuccess", mUserLoginMsg);
    }

    private void reLoadGame() {

        // The game script gets the name as both the interface and the message.
        nativeAndroid.callExternalInterface("egretReloadGame", "egretReloadGame");
    }

    /**
     * 拉起游戏界面
     */
    private void runGame() {
        // The game URL is requested by bundle id; the reply must be JSON with a game_url field.
        HttpUtils.doGetAsyn("https://res.game.example/h5/nativeUrl.php?bundleid=" + packName, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    // Parsing runs in the request callback, so the view work below is posted to
                    // the UI thread.
                    JSONObject object = new JSONObject(result);
                    final String game_url = object.getString("game_url");
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If initialize fails, the game view is never added and gameContent
                            // stays null.
                            if (!nativeAndroid.initialize(game_url)) {
                                Toast.makeText(MainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                                return;
                            }

                            //把游戏画面容器加入到界面容器中
                            gameContent = findViewById(R.id.game_content);
                            gameContent.addView(nativeAndroid.getRootFrameLayout());
                            // The game view stays hidden until the script calls sdkLogin.
                            gameContent.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Exception e) {
                    // A failed parse or a missing game_url key shows the same toast as a failed
                    // initialize.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * 判断用户是否能够登陆
     */
    private void canLogin(String aServerName, String aServerId) {
        // Only the server name and id are set; the SDK decides whether entry is allowed.
        GameInfor infor = new GameInfor();
        infor.setService_name(aServerName);
        infor.setService_id(aServerId);
        SuperHelper.geApi().canEnter(infor, new CanEnterListen() {
            @Override
            public void canEnterListen(boolean canEnter) {
                // The answer goes back to the script on the same canLogin interface, as "1" or
                // "0".
                nativeAndroid.callExternalInterface("canLogin", canEnter ? "1":"0");
            }
        });
    }

    private void setExternalInterfaces() {
        // sdkLogin
        nativeAndroid.setExternalInterface("sdkLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (Constant.debugMode)
                    Log.d(TAG, "sdkLogin: " + message);
                // Relies on runGame having added the game view; calls only arrive once the game
                // has loaded.
                gameContent.setVisibility(View.VISIBLE);
                login();
            }
        });
        // appLog
        nativeAndroid.setExternalInterface("appLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (Constant.debugMode)
                    Log.d(TAG, "appLog: " + message);
            }
        });
        // Role data arrives as one "&&"-joined string; see gameSubmitExtendData for the field
        // order.
        nativeAndroid.setExternalInterface("submitPlayerInfos", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String[] aMsgs = msg.split("&&");
                gameSubmitExtendData(aMsgs);
            }
        });

        /**
         * 支付调用
         */
        nativeAndroid.setExternalInterface("gamePay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                String[] aMsgs = msg.split("&&");
                gameSDKPay(aMsgs);
            }
        });

        /**
         * 服务器信息
         */
        nativeAndroid.setExternalInterface("canLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                // Expects "serverName_serverId", e.g. "S1_101" gives name S1 and id 101; a name
                // that contains "_" shifts the parts, and a missing "_" throws an index error.
                String[] aMsgs = msg.split("_");
                canLogin(aMsgs[0], aMsgs[1]);
            }
        });
        nativeAndroid.setExternalInterface("openSDKSC", new INativePlayer.INativeInterface() {//进入商城
            @Override
            public void callback(final String msg) {
                // The store is opened on the UI thread, since the callback may arrive on another
                // thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "DJSC" opens the item store and "CBG" opens the resource store; any
                        // other message does nothing.
                        if ("DJSC".equals(msg)) {

                            GMHelper.geApi().openGMStore(FunctionType.GMStore, MainActivity.this, new IGmTopupListen() {
                                @Override
                                public void onTopupClick() {

                                    // The top-up button in the item store sends "openBuy" to the
                                    // script with the fixed message "bug".
                                    nativeAndroid.callExternalInterface("openBuy", "bug");
                                }
                            });
                        } else if("CBG".equals(msg)){ //账户交易
                            GMHelper.geApi() .openGMStore(FunctionType.ResourcesStore, MainActivity.this,null);
                        }
                    }

                });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the superclass handles it.
        superHelper.activity_Result(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("xinxin", "activity result 回调");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        superHelper.activity_RequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        superHelper.activity_configurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the SDK's end-game prompt; confirm exits the game and the process,
        // and cancel only prints a line.
        SuperHelper.geApi().EndGame(new LogoutGameListen() {
            @Override
            public void confirm() {
                exitGame();
            }

            @Override
            public void cancel() {
                System.out.println("我是游戏取消方法");

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        superHelper.activity_newIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is paused before the SDK, and on resume the order is the same.
        nativeAndroid.pause();
        superHelper.activity_pause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        superHelper.activity_restart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        superHelper.activity_resume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bundle is given only to the SDK; the superclass method is not called.
        superHelper.activity_save_instance_state(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        superHelper.activity_start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        superHelper.activity_stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        superHelper.activity_destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored state goes only to the SDK; the superclass method is not called.
        superHelper.activity_restore_instance_state(savedInstanceState);
    }

}
