/*
 * Logs in automatically with a stored account and password and, on success, fills the shared login
 * state and starts the sub-account login. startAutoLogin queues the work on CommonStatus's
 * single-thread executor, where the login request, an optional remote-login phone check and the
 * user-info request run in order as synchronous HTTP posts whose JSON replies Gson maps into
 * mapper objects. Any failure shows the server's message in a dialog whose callback sends the
 * activity back to the manual login view. The context is cast to Activity for UI-thread work and
 * to UniversalActivity for navigation.
 */
package com.example.universalsdk.User.Login.Controller;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class AutoLoginController {

    //普通登录的第一步
    private AccountLoginMapper sendAccountLogin(final String account,final String pass){
        // The URL is looked up by key in SendHttp's map and the fields are wrapped by
        // BuildParameters before posting; status, message, user id and token all come from the one
        // JSON reply.
        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_login"),
                BuildParameters.getInstance().startBuild(new HashMap<String,String>(){{
                    put("account",account);
                    put("password",pass);
                }}));

        Gson gson = new Gson();
        return gson.fromJson(sendObject.toString(),AccountLoginMapper.class);
    }


    /**
     * Returns at once; the outcome reaches the user only through dialogs, navigation and
     * CommonStatus, not through a return value.
     */
    public void startAutoLogin(final String account,final String pass,final Context context){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final AccountLoginMapper accountLoginMapper = sendAccountLogin(account,pass);
                // Only status 1 counts as success; any other value shows return_msg and, through
                // the dialog callback, falls back to the manual login view.
                if(accountLoginMapper.getStatus()!= 1){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context,accountLoginMapper.getReturn_msg(),new CommonCallback(){

                                @Override
                                public void callback(String v1, String v2) {
                                    ((UniversalActivity)context).autoLoginToBaseLogin();
                                }
                            });
                        }
                    });
                }else {
                    // Step 2 runs on this executor thread, which it needs because it and step 3
                    // make further synchronous requests.
                    commonLoginStep2(account,accountLoginMapper.getUser_id(),pass, accountLoginMapper.getToken(),context);
                }
            }
        });
    }

    //普通登录和成功后的第二步
    private void commonLoginStep2(final String account,final String user_id, final String pass,final String token, final Context context){
        // Credentials are saved before any verification branch, so they stay stored even if a
        // later step fails or the user stops at the remote-login prompt.
        System.out.println("开始存储密码");
        SaveInfoUtils.getInstance().SaveAccountInfo(account,pass);
        // A verification status of 0 in the init config skips every remote-login check and goes
        // straight to step 3.
        if(CommonStatus.getInstance().getInitMapper().getVerification_status()!=0) {
            //判断是否之前弹出过授权框
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                //获取绑定的手机号
                final UserPhoneMapper userPhone = getUserPhone(user_id);
                // A null, empty or whitespace-only phone counts as unbound. Step 3 then waits for
                // the dialog callback, which records the user with SaveRemoteLogin and runs step 3
                // on the executor again to keep its network call off the UI thread.
                if (userPhone.getPhone() == null || userPhone.getPhone().trim().length() == 0) {
                    //没有绑定手机，跳转弹出确认框
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context, context.getResources().
                                    getString(MResource.getIdByName(context, "string", "remoteLoginNoPhone")), new CommonCallback() {
                                @Override
                                public void callback(String v1, String v2) {
                                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            SaveInfoUtils.getInstance().SaveRemoteLogin(user_id);
                                            commonLoginStep3(user_id,account,token, context);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    //绑定手机跳转授权框
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // With a bound phone the flow leaves this class: the activity's
                        // remote-login view gets the user id, token, account and phone, and step 3
                        // is not called here.
                        @Override
                        public void run() {
                            ((UniversalActivity)context).autoLoginViewToRemoteLogin(user_id,token, account, userPhone.getPhone());
                        }
                    });
                }
            }else {
                //没有弹出授权框，直接请求
                commonLoginStep3(user_id,account,token, context);
            }
        }else {
            commonLoginStep3(user_id,account,token,context);
        }
    }

    /**
     * Public, and it must be called off the UI thread, because getUserInfo posts synchronously
     * before any UI work is queued.
     */
    public void commonLoginStep3(final String user_id,final String account,final String token, final Context context) {
        final UserInfoMapper userInfo = getUserInfo(user_id,account);
        if (userInfo.getStatus() != 1) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(context, userInfo.getReturn_msg(),new CommonCallback(){

                        @Override
                        public void callback(String v1, String v2) {
                            ((UniversalActivity)context).autoLoginToBaseLogin();
                        }
                    });
                }
            });
        } else {
            //开始存储相关信息和启动子账号系统
            CommonStatus.getInstance().setUserInfo(userInfo);
            // The user id passed in overwrites the id in the user-info reply, so later readers of
            // CommonStatus get the id from the login response.
            CommonStatus.getInstance().getUserInfo().setId(user_id);
            // User info and the login flag are set here on the background thread; the token and
            // the main account fields are set afterwards in the UI-thread task.
            CommonStatus.getInstance().setHasLogin(true);

            //UI操作

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(MResource.getIdByName(context, "anim", "fade_in"), MResource.getIdByName(context, "anim", "fade_out"));
                    // The activity is finished first. The token, main account and user id are
                    // stored next, and the sub-account login then starts with those same values,
                    // all in this one task.
                    CommonStatus.getInstance().setUserToken(token);

                    CommonStatus.getInstance().mainAccount = account;
                    CommonStatus.getInstance().mainUserId = user_id;

                    new SubAccountOutController().startSubAccountLoginLogic(account,user_id,token);
                }
            });

        }
    }

    //获取手机号
    private UserPhoneMapper getUserPhone(final String user_id) {

        // Only user_id is sent; the phone field in the reply decides which remote-login branch
        // step 2 takes.
        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("user_id", user_id);
                }}));

        Gson gson = new Gson();
        return gson.fromJson(sendObject.toString(), UserPhoneMapper.class);
    }

    //用户信息
    public UserInfoMapper getUserInfo(final String user_id,final String account){
        // Type is always sent as 0, together with the user id and the account.
        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_info"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("type", "0");
                    put("user_id", user_id);
                    put("account", account);
                }}));

        Gson gson = new Gson();
        return gson.fromJson(sendObject.toString(), UserInfoMapper.class);
    }
}
