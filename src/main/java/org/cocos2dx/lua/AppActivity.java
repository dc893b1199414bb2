/*
 * Cocos2d-x game activity that passes game calls arriving through LittleGameHelper on to JuHeSdk
 * and reports the results back through the helper's callback methods. onCreate must run first,
 * since it sets the static instance and the helper that the reporting methods call. Login,
 * payment, account switching and session clearing report back only when JuHeSdk invokes their
 * callbacks; init and logout only log, and the role-data calls send data without waiting for a
 * reply. Role data comes either as a JSON role_info string or as positional parameters, and both
 * are turned into JuHeGameData by gameData.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * 游戏主界面：游戏(LittleGameHelper)的调用交给聚合SDK，结果经 LittleGameHelper 的 native 回调返回引擎。
 * 回调码：loginCallback 0=登录成功 1=登录失败 2=渠道登出；paymentCallback 0=成功 1=失败；reLoginCallback 0=已切换账号。
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = 1;
    public static final int CODE_LOGOUT = 2;

    /**
     * Public and static so code without a reference can reach the activity; each onCreate
     * overwrites it with the newest activity.
     */
    public static AppActivity instance;
    private LittleGameHelper mLittleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // login, payment, reLogin and clearSession all report through this helper, so they depend
        // on onCreate having run.
        mLittleHelper = new LittleGameHelper();
        mLittleHelper.setActivityInstance(this);
        mLittleHelper.setLittleGame(this);
    }

    public void initSDK() {
        // Init results are only logged and nothing is reported to the game, so a failed init shows
        // up only in logcat.
        JuHeSdk.getInstance().doInit(this, new OnInitCallBack() {
            @Override
            public void onInitSuccess(Object data) {
                Log.d(TAG, "init success");
            }

            @Override
            public void onInitFailed(String code, String msg, String data) {
                Log.e(TAG, "init failed: " + code + " " + msg + " " + data);
            }
        });
    }

    public void login(int snid) {
        JuHeSdk.getInstance().doLogin(new OnChannelLoginCallback() {
            @Override
            public void onLoginSuccess(ChannelUserInfo info) {
                // sessionId 与 token 都用渠道 token
                mLittleHelper.loginCallback(CODE_SUCCESS, info.getChannel_userid(), info.getChannel_token(),
                        info.getChannel_username(), info.getChannel_token(), "success");
            }

            @Override
            public void onLoginFailed(String code, String msg, String data) {
                // The channel's code and data are dropped; the game receives only CODE_FAILED and
                // msg.
                mLittleHelper.loginCallback(CODE_FAILED, "", "", "", "", msg);
            }

            @Override
            public void onLogoutSuccess(String msg) {
                // A channel logout that arrives through the login listener reaches the game as
                // CODE_LOGOUT on loginCallback, not through reLogin or clearSession.
                mLittleHelper.loginCallback(CODE_LOGOUT, "", "", "", "", msg);
            }
        });
    }

    public void payment(String uid, String itemid, String itemname, String desc,
                        String identify, String doid, String roleid, String rolename, String rolelevel,
                        String amount) {
        JuHePayInfo payInfo = new JuHePayInfo();
        payInfo.setJuHeOrderId(doid);   // doid 是游戏订单号；identify 不用
        payInfo.setProductId(itemid);
        // amount is passed on as the unchanged string the game supplied.
        payInfo.setProductPrice(amount);
        payInfo.setProductName(itemname);
        JuHeSdk.getInstance().doPay(payInfo, new OnPayCallBack() {
            @Override
            public void onPaySuccess(String msg) {
                // The channel's msg is replaced by "success" here; on failure the channel's msg is
                // passed on instead, and its code and data are dropped.
                mLittleHelper.paymentCallback(CODE_SUCCESS, "success");
            }

            @Override
            public void onPayFailed(String code, String msg, String data) {
                mLittleHelper.paymentCallback(CODE_FAILED, msg);
            }
        });
    }

    // 切换账号：渠道登出后通知引擎，游戏再自行调用 login
    public void reLogin(int snid, int action) {
        JuHeSdk.getInstance().doSwitchAccount(new OnLogoutCallBack() {
            @Override
            public void onLogoutSuccess(String msg) {
                // reLoginCallback carries only the code; the new account's details arrive through
                // loginCallback after the next login.
                mLittleHelper.reLoginCallback(CODE_SUCCESS);
            }
        });
    }

    @Override
    public void logout() {
        // Only logs the result; use clearSession when the game must be told about the logout.
        JuHeSdk.getInstance().doLogout(new OnLogoutCallBack() {
            @Override
            public void onLogoutSuccess(String msg) {
                Log.d(TAG, "logout success: " + msg);
            }
        });
    }

    public void clearSession() {
        // Performs the same JuHeSdk logout as logout(), but reports back through
        // clearSessionCallback once the channel confirms it.
        JuHeSdk.getInstance().doLogout(new OnLogoutCallBack() {
            @Override
            public void onLogoutSuccess(String msg) {
                mLittleHelper.clearSessionCallback();
            }
        });
    }

    public void showFloat() {
        JuHeSdk.getInstance().doShowFloat();
    }

    public void active(String role_info) {
        // active and loginStatistic both submit JUHE_DATA_ROLE_LOGIN, so the two calls send the
        // same event.
        submit(parseRoleInfo(role_info), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
    }

    public void create(String role_info) {
        submit(parseRoleInfo(role_info), JuHeConstants.JUHE_DATA_CREATE_ROLE);
    }

    public void loginStatistic(String role_info) {
        submit(parseRoleInfo(role_info), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
    }

    public void level(int level, String role_info) {
        JuHeGameData data = parseRoleInfo(role_info);
        // The int argument replaces roleLevel from role_info; e.g. role_info with roleLevel "9"
        // and level 10 submits "10".
        data.setRoleLevel(String.valueOf(level));
        submit(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
    }

    // param1..param5 = roleId, roleName, roleLevel, serverId, serverName；param6 不用
    public void statisLogin(String param1, String param2, String param3, String param4, String param5, String param6) {
        submit(gameData(param1, param2, param3, param4, param5), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
    }

    public void statisCreateRole(String param1, String param2, String param3, String param4, String param5, String param6) {
        // Uses the same positional mapping as statisLogin but with the create-role type.
        submit(gameData(param1, param2, param3, param4, param5), JuHeConstants.JUHE_DATA_CREATE_ROLE);
    }

    public void statisLevelup(String param1, String param2, String param3, String param4, String param5, String param6) {
        submit(gameData(param1, param2, param3, param4, param5), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
    }

    public void openForum() {
        // openForum and openPage both open JuHeSdk's game center.
        JuHeSdk.getInstance().doShowGameCenter();
    }

    public void openPage(String role_info) {
        JuHeSdk.getInstance().doShowGameCenter();
    }

    public void hideAgeTip() {
        // Views may be changed only on the UI thread, so the work is posted there;
        // CommonStatus.tips is null when no age tip has been set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JuHeAgeTips tips = CommonStatus.getInstance().tips;
                if (tips != null) {
                    tips.hide();
                }
            }
        });
    }

    // role_info: {"roleId","roleName","roleLevel","serverId","serverName"}，缺少的为 ""
    private JuHeGameData parseRoleInfo(String role_info) {
        // Malformed JSON does not escape this method: it is logged and replaced by all-empty
        // fields, so the submission still goes out. Missing keys become ""; e.g. {"roleId":"7"}
        // gives roleId "7" and four empty fields.
        try {
            JSONObject json = new JSONObject(role_info);
            return gameData(json.optString("roleId", ""), json.optString("roleName", ""),
                    json.optString("roleLevel", ""), json.optString("serverId", ""),
                    json.optString("serverName", ""));
        } catch (Exception e) {
            Log.e(TAG, "bad role_info: " + role_info);
            return gameData("", "", "", "", "");
        }
    }

    private JuHeGameData gameData(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        JuHeGameData data = new JuHeGameData();
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setRoleLevel(roleLevel);
        data.setServerId(serverId);
        data.setServerName(serverName);
        return data;
    }

    private void submit(JuHeGameData data, String dataType) {
        // Every role report ends here with one of three JuHeConstants data types.
        JuHeSdk.getInstance().doSubmitGameData(data, dataType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that JuHeSdk receives the results of activities it started.
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    // 返回键交给渠道的退出对话框
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity directly.
        JuHeSdk.getInstance().doAppExit(new OnAppExitCallBack() {
        });
    }
}
