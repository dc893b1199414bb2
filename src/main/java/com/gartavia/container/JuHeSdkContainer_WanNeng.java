/*
 * Adapts the aggregation layer's IContainer calls to the UniversalSDK singleton for one channel.
 * doChannelInit reads the channel settings from channel_config.xml, passes them to the SDK and
 * then starts its init, reporting through OnInitCallBack. Login is guarded by the isLogining flag.
 * Its success callback builds a ChannelUserInfo and shows the float view, and the SDK's Logout
 * callback clears the flag and hides it. doChannelSubmitGameData caches the role and server fields
 * that doChannelPay later forwards, and doChannelShiMing reports through the login callback stored
 * by doChannelLogin. Most lifecycle hooks are empty or only log.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.UniversalSDK;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUtils;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSdkContainer_WanNeng implements IContainer {
    /**
     * Holds the callback from the latest doChannelPay; the payment listener calls the method
     * parameter of the same name.
     */
    private OnPayCallBack pcb;
    /**
     * Set by doChannelLogin. doChannelShiMing reads this field, so flags 1 and 3 need a login call
     * first, or it is null.
     */
    private OnChannelLoginCallback lcb;
    /**
     * Set by doChannelInit and onCreate; doChannelAppExit passes it to the SDK.
     */
    private Activity activity;
    /**
     * Stops a second universalSDKLogin from starting. Login success does not clear it, so repeated
     * login calls are ignored until Logout, a switch of account or a logout resets it.
     */
    private boolean isLogining=false;
    private boolean isLandScape=false;
    /**
     * Account data from the latest login or verification success, copied into the ChannelUserInfo
     * sent to the game.
     */
    private String accesstokenString;
    private String userid_WanNeng;
    /**
     * Channel and game settings read in doChannelInit, each from a channel_config.xml key starting
     * with Channel_WanNeng_.
     */
    private String SDKURL;
    private String GameId;
    private String GameName;
    private String GameAppId;
    private String ChannelName;
    private String ChannelId;
    private String APPSecret;
    /**
     * Cached by doChannelSubmitGameData and sent with every payment; they stay null until game
     * data has been submitted.
     */
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;
    private String role_level;

    @Override
    public String getChannelSdkVersion() {
        return "2.1.0";
    }


    @Override
    public void doChannelInit(Activity activity, final OnInitCallBack icb) {
        this.activity = activity;
        Log.d("WanNeng", "do WanNeng init");
        // The settings are read one key at a time in this order, before setParameters.
        this.ChannelId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_ChannelId");

        this.ChannelName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_ChannelName");

        this.GameId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_GameId");

        this.GameName = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_GameName");

        this.GameAppId = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_GameAppId");
        this.APPSecret = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_APPSecret");
        this.SDKURL = JuHeXmlTools.readXmlMsg(activity, "channel_config.xml",
                "Channel_WanNeng_SDKURL");
        // The parameters reach the SDK before universalSDKInit is called with them in place.
        UniversalSDK.getInstance().setParameters(
                ChannelId,
                GameAppId,
                GameId,
                GameName,
                ChannelName,
                APPSecret);
        UniversalSDK.getInstance().universalSDKInit(activity,
                new CommonCallback() {

                    @Override
                    public void callback(String game_id, final String description) {
                        Log.i("youxin", "初始化成功  GPSDKInitResult.GPInitErrorCodeNone==");
                        UniversalSDK.getInstance().universalSDKSetJuHeVersion(JuHeUtils.getJuHeSdkVersion());
                        icb.onInitSuccess(null);
                    }
                }, new CommonCallback() {

                    @Override
                    public void callback(String desc, String des) {
                        Log.i("youxin"
                                ,"初始化配置错误，请检查");
                        // Passes the SDK's first string as the error code source, a fixed message
                        // and "-1".
                        icb.onInitFailed(desc, "初始化配置错误，请检查", "-1");
                        // Posts the toast with runOnUiThread, so it works whichever thread runs
                        // this callback.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(activity, "初始化失败，参数配置错误，请检查",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });


        Log.d("WanNeng", "do WanNeng init 11111111111");
    }

    @Override
    public void doChannelLogin(OnChannelLoginCallback lcb) {
        Log.d("WanNeng", "do WanNeng login");
        this.lcb=lcb;
        if(isLogining==false){
            isLogining = true;
            UniversalSDK
                    .getInstance()
                    .universalSDKLogin(new UniversalLoginCallback() {

                        @Override
                        public void LoginSuccess(String account, String token, String id) {
                            Log.i("youxin","登录成功");
                            Log.v("测试", account);
                            Log.v("测试", id);
                            userid_WanNeng=id;
                            accesstokenString=token;
                            username_WanNeng=account;
                            ChannelUserInfo userInfo = new ChannelUserInfo();
                            userInfo.setChannel_deviceid(".youxinsdk");
                            userInfo.setChannel_token(accesstokenString);
                            userInfo.setChannel_userid(userid_WanNeng);
                            userInfo.setChannel_username(username_WanNeng);
                            lcb.onLoginSuccess(userInfo);
                            UniversalSDK.getInstance().showFloatView();
                        }
                        @Override
                        public void Logout() {
                            isLogining = false;
                            UniversalSDK.getInstance().hideFloatView();
                            lcb.onLogoutSuccess("channel youxinsdk logout");
                            Log.i("youxin","登出成功");
                        }


                    });

        }
    }
    private String username_WanNeng;
    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
        isLogining = false;
        UniversalSDK.getInstance().universalSDKLogout();
        UniversalSDK.getInstance().hideFloatView();
        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("WanNeng", "do WanNeng logout");
        isLogining = false;
        UniversalSDK.getInstance().universalSDKLogout();
        UniversalSDK.getInstance().hideFloatView();

        logoutcb.onLogoutSuccess("channel WanNengsdk logout");
    }

    @Override
    public void doChannelShowGameCenter() {
    }

    /**
     * These float hooks only log; the float view is shown on login success and hidden on logout
     * instead.
     */
    @Override
    //显示浮窗
    public void doChannelShowFloat() {
        Log.d("WanNeng", "do WanNeng doChannelShowFloat1");
    }

    @Override
    //显示浮窗
    public void doChannelShowFloat(Activity activity) {
        Log.d("WanNeng", "do WanNeng doChannelShowFloat2");
    }

    @Override
    //隐藏浮窗
    public void doChannelHideFloat() {
        Log.d("WanNeng", "do WanNeng doChannelHideFloat");
    }

    @Override
    //第三方支付
    public void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb) {
        Log.d("WanNeng", "do WanNeng Pay");
        this.pcb=pcb;
        // The price string must hold an integer: "600" is parsed and sent as "600.0", while "6.5"
        // makes parseInt throw NumberFormatException. The product name is passed in two argument
        // places.
        UniversalSDK.getInstance().universalSDKPay(
                payInfo.getJuHeOrderId(),
                payInfo.getProductId(),
                Double.valueOf(Integer.parseInt(payInfo.getProductPrice())).toString(),
                payInfo.getProductName(),
                payInfo.getProductName(),
                role_id,
                role_name,
                server_id,
                server_name,
                new UniversalPaymentCallback(){

                    @Override
                    public void spendSuccess() {
                        // Success sends an empty string; failure repeats the SDK message in all
                        // three fields.
                        pcb.onPaySuccess("");
                    }

                    @Override
                    public void spendFailed(String msg) {
                        pcb.onPayFailed(msg,msg,msg);
                    }
                }
        );
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
        Log.d("WanNeng", "do WanNeng SubmitGameData "+dataType);
        this.role_id = gameData.getRoleId();
        this.role_name = gameData.getRoleName();
        this.server_id = gameData.getServerId();
        this.server_name = gameData.getServerName();
        this.role_level=gameData.getRoleLevel();
        Log.d("WanNeng", "do WanNeng SubmitGameData "+
                "role_id=="+role_id+"/n"+
                "role_name=="+role_name+"/n"+
                "server_id=="+server_id+"/n"+
                "server_name=="+server_name+"/n"+
                "role_level=="+role_level+"/n"
        );
        // Maps the data type to the SDK's type code: "1" for role creation, "2" for a level-up,
        // "3" for a role login; any other type only updates the cache. Both SDK callbacks are
        // empty, so the submit result is dropped.
        if(dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)){
            UniversalSDK.getInstance().universalSDKSubmitInfo("1",role_id, role_name, role_level, server_id, server_name, new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            }, new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            });
        }
        else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){
            UniversalSDK.getInstance().universalSDKSubmitInfo("2",role_id, role_name, role_level, server_id, server_name, new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            }, new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            });
        }
        else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)){
            UniversalSDK.getInstance().universalSDKSubmitInfo("3",role_id, role_name, role_level, server_id, server_name,new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            }, new CommonCallback() {
                @Override
                public void callback(String s, String s1) {

                }
            } );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.v("yzh", "getResult");
        UniversalSDK.getInstance().handleWebViewImage(requestCode, data);

    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        Log.d("WanNeng", "onStop  stopFloating");
    }
    @Override
    public void onCreate(Activity activity) {
        // Stores the activity so doChannelAppExit can use it even if doChannelInit received
        // another one.
        this.activity=activity;
    }


    @Override
    public void doChannelAppExit(OnAppExitCallBack exit) {
        // The OnAppExitCallBack is not called here; exiting is left to the SDK.
        UniversalSDK.getInstance().universalSDKExitApp(activity);
    }

    @Override
    //第三方实名认证
    public void doChannelShiMing(final int flag,final OnShiMingCallBack smcb) {
        Log.d("WanNeng", "ShiMing start");

        UniversalSDK.getInstance().showVerifyIdView(new UniversalLoginCallback() {
            @Override
            public void LoginSuccess(String account, String token, String id) {
                Log.i("youxin","登录成功");
                Log.v("测试", account);
                Log.v("测试", id);
                userid_WanNeng=id;
                accesstokenString=token;
                username_WanNeng=account;
                ChannelUserInfo userInfo = new ChannelUserInfo();
                userInfo.setChannel_deviceid(".youxinsdk");
                userInfo.setChannel_token(accesstokenString);
                userInfo.setChannel_userid(userid_WanNeng);
                userInfo.setChannel_username(username_WanNeng);

                //与失败时一致：单独实名(2、4)回调实名结果，登录中的实名(1、3)回调登录
                if(flag == 2 || flag == 4)
                {
                    smcb.onShiMingResult("success");
                }
                else
                {
                    lcb.onLoginSuccess(userInfo);
                }
            }
            @Override
            public void Logout() {

                // Failure goes to the login callback for flags 1 and 3 and to smcb for flags 2 and
                // 4; any other flag reports nothing.
                if(flag == 1)
                {
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                }
                else if(flag == 2)
                {
                    smcb.onShiMingResult("fail");
                }
                else if(flag == 3)
                {
                    lcb.onLoginFailed("1", "实名认证失败", "-1");
                }
                else if(flag == 4)
                {
                    smcb.onShiMingResult("fail");
                }
            }
        });



    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results are only logged and not passed to the SDK.
        Log.d("WanNeng", "channel onRequestPermissionsResult");
    }
}
