/*
 * Drives manual login: account and password login, phone plus SMS code login or registration, and
 * one-tap rapid registration. Each entry point checks what it can on the calling thread, then
 * queues synchronous HTTP posts on CommonStatus's single-thread executor and switches to the UI
 * thread for dialogs and view changes. Account and SMS login share three steps: the login request,
 * a remote-login check that may wait on a confirmation dialog or hand off to the activity's
 * remote-login view, and the user-info request that fills CommonStatus, closes the activity and
 * starts sub-account login. Failures show the server message in a dialog with a null callback.
 */
package com.example.universalsdk.User.Login.Controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Controller.SubAccountOutController;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Mapper.AccountLoginMapper;
import com.example.universalsdk.User.Login.Mapper.RapidLoginMapper;
import com.example.universalsdk.User.Login.Mapper.SmsLoginMapper;
import com.example.universalsdk.User.Login.Mapper.UserPhoneMapper;
import com.example.universalsdk.User.Register.Controller.RegisterController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginController {

    /*快速注册*/
    //快速注册第一步
    private RapidLoginMapper sendRapidLogin(){

        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("rapid_register"),
                BuildParameters.getInstance().startBuild(new HashMap<String,String>()));

        Gson gson = new Gson();
        RapidLoginMapper rapidLoginMapper = gson.fromJson(sendObject.toString(),RapidLoginMapper.class);
        try {
            JSONObject dataObject = (JSONObject) sendObject.get("data");
            rapidLoginMapper.setAccount(dataObject.getString("account"));
            rapidLoginMapper.setPassword(dataObject.getString("password"));
        }catch (Exception e){}

        return rapidLoginMapper;
    }

    @SuppressLint("SetTextI18n")
    private View getRapidView(String account, String pass, Context context,View view) {
        ImageView imageView = view.findViewById(
                MResource.getIdByName(context, "id", "rapidView_image"));
        imageView.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.5).intValue();
        imageView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.2).intValue();

        TextView accountView = view.findViewById(
                MResource.getIdByName(context, "id", "rapidView_account"));
        accountView.setText(
                context.getResources().getString(MResource.getIdByName(context, "string", "accountII")) +
                        account);
        accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(18));

        TextView passView = view.findViewById(
                MResource.getIdByName(context, "id", "rapidView_pass"));
        passView.setText(context.getResources().getString(MResource.getIdByName(context, "string", "passII")) + pass);
        passView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));

        imageView.setImageBitmap(CommonStatus.getInstance().getInitMapper().getHttpBitmap());

        return view;
    }

    /*手机登录跟注册*/
    //手机登录的第一步
    public void startSmsLogin(final String phone, final String code, final Boolean isRegister, final Context context){
        // Checks run on the calling thread before any request. A non-null message from verifyPhone
        // is shown as is, and the code must be exactly six characters long, so both 12345 and
        // 1234567 are rejected without a request.
        String noticeStr = VerifyStringUtils.verifyPhone(phone);
        if(noticeStr != null){
            NoticeDialog.getInstance().showDialog(context,noticeStr,null);
        }else if(code.length() != 6){
            NoticeDialog.getInstance().showDialog(context,context.getResources().
                    getString(MResource.getIdByName(context, "string", "notice_rightCode")), null);
        }else {
            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final SmsLoginMapper smsLoginMapper  = sendSmsLogin(phone,code);
                    if(smsLoginMapper.getStatus() != 1){
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NoticeDialog.getInstance().showDialog(context,smsLoginMapper.getReturn_msg(),null);
                            }
                        });
                    }else {
                        // For a registration the user id is recorded with SaveRemoteLogin before
                        // step 2, so step 2's isRemoteLogin check runs after that record is
                        // written.
                        if(isRegister){
                            SaveInfoUtils.getInstance().SaveRemoteLogin(smsLoginMapper.getUser_id());
                        }
                        // The phone number is passed as the account, along with the password from
                        // the server reply, so step 2 saves this pair as the stored credentials.
                        commonLoginStep2(phone,smsLoginMapper.getUser_id(),smsLoginMapper.getPassword(), smsLoginMapper.getToken(), context);
                    }
                }
            });
        }
    }
    /**
     * Posts phone and code to the phone_login URL; Gson maps the reply, which supplies the user
     * id, token and password used by the caller.
     */
    private SmsLoginMapper sendSmsLogin(final String phone,final String code){
        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("phone_login"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("phone", phone);
                    put("code", code);
                }}));

        Gson gson = new Gson();
        return gson.fromJson(sendObject.toString(), SmsLoginMapper.class);
    }

    //普通登录的第一步
    private AccountLoginMapper sendAccountLogin(final String account,final String pass){
        // Same request as the auto-login path: account and password go to the user_login URL, and
        // the whole reply maps onto AccountLoginMapper.
        JSONObject sendObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_login"),
                BuildParameters.getInstance().startBuild(new HashMap<String,String>(){{
                    put("account",account);
                    put("password",pass);
        }}));

        Gson gson = new Gson();
        return gson.fromJson(sendObject.toString(),AccountLoginMapper.class);
    }


    //普通登录的第一步
    public void startUserLogin(final String account,final String pass,final Boolean isRegister,final Context context){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
               final AccountLoginMapper accountLoginMapper = sendAccountLogin(account,pass);
               // Only status 1 counts as success; otherwise return_msg is shown and the user stays
               // on the current view.
               if(accountLoginMapper.getStatus()!=1){
                   ((Activity) context).runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           NoticeDialog.getInstance().showDialog(context,accountLoginMapper.getReturn_msg(),null);
                       }
                   });
               }else {
                   // Same registration marking as the SMS path, done before step 2 reads it.
                   if(isRegister){
                       SaveInfoUtils.getInstance().SaveRemoteLogin(accountLoginMapper.getUser_id());
                   }
                  commonLoginStep2(account,accountLoginMapper.getUser_id(),pass, accountLoginMapper.getToken(),context);
               }
            }
        });
    }

    //普通登录和成功后的第二步
    private void commonLoginStep2(final String account,final String user_id, final String pass,final String token, final Context context){
        System.out.println("开始存储密码");
        // Credentials are saved before any branch, so they stay stored even when the flow stops at
        // a remote-login dialog or fails in step 3.
        SaveInfoUtils.getInstance().SaveAccountInfo(account,pass);
        // A verification status of 0 in the init config skips all remote-login checks.
        if(CommonStatus.getInstance().getInitMapper().getVerification_status()!=0) {
            //判断是否之前弹出过授权框
            if (SaveInfoUtils.getInstance().isRemoteLogin(user_id)) {
                //获取绑定的手机号
                final UserPhoneMapper userPhone = getUserPhone(user_id);
                // A null, empty or whitespace-only phone counts as unbound. Step 3 then waits for
                // the dialog callback, which records the user and runs step 3 on the executor so
                // its network request stays off the UI thread.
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
                                            commonLoginStep3(user_id,account,token,context);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    //绑定手机跳转授权框
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // With a bound phone, control passes to the activity's remote-login view
                        // with the user id, token, account and phone, and step 3 is not called
                        // here.
                        @Override
                        public void run() {
                            ((UniversalActivity)context).baseLoginViewToRemoteLogin(user_id,token, account, userPhone.getPhone());
                        }
                    });
                }
            }else {
                //没有弹出授权框，直接请求
                commonLoginStep3(user_id,account,token,context);
            }
        }else {
            commonLoginStep3(user_id,account,token,context);
        }
    }

    /**
     * Public, and it must be called off the UI thread because getUserInfo posts synchronously; on
     * failure only a dialog is shown and no login state is written.
     */
    public void commonLoginStep3(final String user_id,final String account,final String token, final Context context) {
        final UserInfoMapper userInfo = getUserInfo(user_id,account);
        if (userInfo.getStatus() != 1) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(context, userInfo.getReturn_msg(),null);
                }
            });
        } else {
           //开始存储相关信息和启动子账号系统
            CommonStatus.getInstance().setUserInfo(userInfo);
            // The user id passed in overwrites the id in the user-info reply, keeping CommonStatus
            // consistent with the login response.
            CommonStatus.getInstance().getUserInfo().setId(user_id);
            // The login flag is set here on the background thread, while the token and main
            // account fields are set later in the UI-thread task.
            CommonStatus.getInstance().setHasLogin(true);

            //UI操作

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(MResource.getIdByName(context, "anim", "fade_in"), MResource.getIdByName(context, "anim", "fade_out"));
                    // Finishing the activity and storing the token, main account and user id
                    // happen in this one UI-thread task, before sub-account login starts with the
                    // same values.
                    CommonStatus.getInstance().setUserToken(token);

                    Log.v("LoginDebug","账号"+account+"/n/ruser_id:"+user_id);
                    CommonStatus.getInstance().mainAccount = account;
                    CommonStatus.getInstance().mainUserId = user_id;
                    new SubAccountOutController().startSubAccountLoginLogic(account,user_id,token);
                }
            });

        }
    }


    //获取手机号
    private UserPhoneMapper getUserPhone(final String user_id) {

        // Only user_id is sent; the phone in the reply picks step 2's branch.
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

    /**
     * Three thread hops keep network work off the UI thread and view work on it. The registration
     * request runs on the executor, the credentials are written into the view on the UI thread,
     * and RegisterController then runs on the executor again. It receives the generated account
     * and password, the shared user id, the Android release version and the filled view.
     */
    public void startRapidLogin(final Context context, final View view){
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final RapidLoginMapper rapidLoginMapper = sendRapidLogin();
                // Any status other than 1 shows return_msg, and no view is filled and no
                // registration is attempted.
                if(rapidLoginMapper.getStatus()!= 1){
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoticeDialog.getInstance().showDialog(context,rapidLoginMapper.getReturn_msg(),null);
                        }
                    });
                }else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getRapidView touches views, so it runs here on the UI thread before
                            // the registration is queued back on the executor.
                            final View rapidView = getRapidView(rapidLoginMapper.getAccount(), rapidLoginMapper.getPassword(), context, view);

                            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    RegisterController registerController = new RegisterController();
                                    registerController.startUserRegister(rapidLoginMapper.getAccount(), rapidLoginMapper.getPassword(),
                                            CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE), rapidView, context);
                                }
                            });
                        }
                    });
                }
            }
        });
    }


}
