/*
 * Public entry points the game calls, kept in a lazily created singleton whose shared state lives
 * in the CommonStatus singleton. universalSDKInit wires activity lifecycle tracking, youMengSDK
 * reporting and the init request, then fetches age-tip data on the shared singleThreadExecutor
 * into the static ageAppropriateMapper. Login and the real-name check store their callback, set
 * the page in CommonStatus and start UniversalActivity, which reads that page in onCreate, so the
 * page is always set before the start. Payment and role submission send their requests on the
 * executor and report through the caller's callbacks; login, payment and the real-name page rely
 * on CommonStatus.universalContext already being set.
 */
package com.example.universalsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowLifecycle;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Juhe.Controller.JuHePromotionController;
import com.example.universalsdk.Juhe.Controller.JuheInitController;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.SubmitInfo.Controller.SubmitInfoController;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.YouMengSDK.YouMengSDK;
import com.example.universalsdk.init.Controller.InitController;
import com.example.universalsdk.init.Utils.ReadParameters;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK对外接口
 */
public class UniversalSDK {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static UniversalSDK instance = null;
    //适龄提示数据,初始化时获取
    public static JuHeAgeAppropriateMapper ageAppropriateMapper;
    //实名认证页面的结果回调
    public static UniversalLoginCallback verifyIdCallback;
    /**
     * One reporting wrapper shared by init, login and payment.
     */
    private final YouMengSDK youMengSDK = new YouMengSDK();

    private UniversalSDK() {
    }

    public static UniversalSDK getInstance() {
        if (instance == null)
            instance = new UniversalSDK();
        return instance;
    }

    public void setParameters(String promote_id, String game_appid, String game_id, String game_name,
                              String promote_account, String key) {
        new ReadParameters().setParameters(promote_id, game_appid, game_id, game_name, promote_account, key);
    }

    public void universalSDKInit(final Activity activity, CommonCallback successCallback, CommonCallback failCallback) {
        //读取巨合配置(readUrl需要app_id)
        final JuheInitController juheInitController = new JuheInitController();
        // Channel settings are read synchronously here, before the executor task below reuses the
        // same controller for startJuHeInit.
        juheInitController.readJuHeSet(activity);
        // Registered on the application so it sees every activity; each call of this method
        // registers one more instance.
        activity.getApplication().registerActivityLifecycleCallbacks(new FloatWindowLifecycle());
        // The pre-init call is made before the full init, both with the application context.
        youMengSDK.YouMengPrInit(activity.getApplicationContext());
        youMengSDK.YouMengInit(activity.getApplicationContext());
        new InitController().startUniversalSDKInit(activity, successCallback, failCallback);
        //获取适龄提示
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Assigned on the executor thread; until it finishes readers see null, and
                // UniversalActivity.showAgeAppropriateView then skips the icon.
                ageAppropriateMapper = juheInitController.startJuHeInit(activity);
            }
        });
    }

    public void universalSDKSetJuHeVersion(String version) {
        CommonStatus.getInstance().sdk_version = version;
    }

    public void universalSDKLogin(final UniversalLoginCallback loginCallback) {
        // Replaces any earlier callback in CommonStatus with a wrapper that reports the login
        // through youMengSDK before forwarding success; Logout is passed through unchanged.
        CommonStatus.getInstance().setLoginCallback(new UniversalLoginCallback() {
            @Override
            public void Logout() {
                loginCallback.Logout();
            }

            @Override
            public void LoginSuccess(String account, String token, String user_id) {
                youMengSDK.YouMengSubmitLogin(CommonStatus.getInstance().universalContext, user_id);
                loginCallback.LoginSuccess(account, token, user_id);
            }
        });
        CommonStatus status = CommonStatus.getInstance();
        //用户中心切换小号:直接打开小号选择页
        if (status.isSubAccountLogin && status.getHasLogin()) {
            // The flag is cleared first so the next call takes the normal path; this branch needs
            // an existing login.
            status.isSubAccountLogin = false;
            new SubAccountOutController().showSelectSubAccountActivity(status.mainAccount, status.mainUserId, status.getUserToken());
            return;
        }
        //没有保存的账号时为null
        ArrayList<StoreUserInfoMapper> accounts = SaveInfoUtils.getInstance().getUserInfo();
        // An empty list stands in for null so the size check below works and AutoLoginPage is only
        // chosen with at least one entry.
        status.setAccountsList(accounts == null ? new ArrayList<StoreUserInfoMapper>() : accounts);
        status.isFirstApp = SaveInfoUtils.getInstance().isFirstOpenApp();
        // Example: no saved accounts gives LoginPage, which UniversalActivity shows as the login
        // form; one or more gives AutoLoginPage, which uses the first entry.
        status.setPage(status.getAccountsList().size() > 0 ? CommonStatus.EnumPage.AutoLoginPage : CommonStatus.EnumPage.LoginPage);
        // UniversalActivity reads the page set just above when it is created, so starting it has
        // to come last.
        status.universalContext.startActivity(new Intent(status.universalContext, UniversalActivity.class));
    }

    public void universalSDKLogout() {
        CommonStatus.getInstance().logout();
    }

    public void showFloatView() {
        FloatViewManager.addFloatView();
    }

    public void hideFloatView() {
        FloatViewManager.removeFloatView();
    }

    public void universalSDKPay(final String orderId, final String productId, final String price, final String name,
                                final String desc, final String role_id, final String role_name, final String server_id,
                                final String server_name, final UniversalPaymentCallback paymentCallback) {
        // The shared context must be an Activity here, or this cast throws before anything is
        // sent.
        final Activity activity = (Activity) CommonStatus.getInstance().universalContext;
        // Without a current user info, the id falls back to mainUserId.
        final String user_id = CommonStatus.getInstance().getUserInfo() == null ? CommonStatus.getInstance().mainUserId : CommonStatus.getInstance().getUserInfo().getId();
        // The start-of-payment event is sent before the request, whatever its outcome.
        youMengSDK.UMengSubmitStartPay(activity, orderId, role_id, name, price);
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The post is made on the executor thread and its reply is used directly, so it is
                // expected to be a JSONObject rather than null.
                JSONObject reply = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("pay"),
                        BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                            put("user_id", user_id);
                            put("order_id", orderId);
                            put("product_id", productId);
                            put("price", price);
                            put("name", name);
                            put("desc", desc);
                            put("role_id", role_id);
                            put("role_name", role_name);
                            put("server_id", server_id);
                            put("server_name", server_name);
                        }}));
                // Only status 1 counts as paid and a missing status reads as 0; example:
                // {"status":0,"return_msg":"未支付"} ends in spendFailed("未支付").
                final boolean paid = reply.optInt("status") == 1;
                final String msg = reply.optString("return_msg");
                if (paid) {
                    youMengSDK.YouMengSubmitPaymentInfo(activity, orderId, role_id, name, price);
                    // price must parse as a number; otherwise parseDouble throws here and the
                    // callback below is never posted.
                    youMengSDK.YouMengSubmitExchangeInfo(Double.parseDouble(price), Double.parseDouble(price), orderId);
                }
                // Results reach the game on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paid) {
                            paymentCallback.spendSuccess();
                        } else {
                            paymentCallback.spendFailed(msg);
                        }
                    }
                });
            }
        });
    }

    public void universalSDKSubmitInfo(final String type, final String role_id, final String role_name, final String role_level,
                                       final String server_id, final String server_name,
                                       final CommonCallback successCallback, final CommonCallback failCallback) {
        final CommonStatus status = CommonStatus.getInstance();
        // Role and server are stored before the request is queued, so code reading CommonStatus
        // afterwards sees the latest values.
        status.role_id = role_id;
        status.role_name = role_name;
        status.server_id = server_id;
        status.server_name = server_name;
        // Same fallback as payment: mainUserId when no user info is held.
        final String user_id = status.getUserInfo() == null ? status.mainUserId : status.getUserInfo().getId();
        status.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new SubmitInfoController().startSubmitInfo(type, user_id, role_id, role_name, role_level,
                        server_id, server_name, successCallback, failCallback);
            }
        });
        //角色登录后查询红包活动
        if ("3".equals(type)) {
            // Started on the caller's thread right away, without waiting for the submission queued
            // above.
            new JuHePromotionController().startHongBaoLogoLogic(server_name, server_id, role_id, role_name);
        }
    }

    public void universalSDKExitApp(final Activity activity) {
        // Only the confirming callback finishes the activity; its two arguments are ignored.
        NoticeDialog.getInstance().showExitDialog(activity, "确定要退出游戏吗？", new CommonCallback() {
            @Override
            public void callback(String onSuccess, String onFailed) {
                activity.finish();
            }
        });
    }

    public void showVerifyIdView(UniversalLoginCallback callback) {
        // The callback is stored statically and the page is set before the start, because
        // UniversalActivity reads both when it is created and when it is destroyed.
        verifyIdCallback = callback;
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.VerifyIdPage);
        Context context = CommonStatus.getInstance().universalContext;
        context.startActivity(new Intent(context, UniversalActivity.class));
    }

    public void handleWebViewImage(int requestCode, Intent data) {
        // Forwards the activity result to the user-center web view helper.
        new UserCenterWebViewUtils().handleWebViewImage(requestCode, data);
    }
}
