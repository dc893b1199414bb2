/*
 * Signs a user up either by account name or by phone number with an SMS code. Each entry point
 * checks its input on the calling thread, shows a NoticeDialog at the first failure, and otherwise
 * queues the request on the shared singleThreadExecutor. The POST helpers build their parameters
 * through BuildParameters, send them with SendHttp and map the JSON reply into a BaseMapper with
 * Gson. When the status is 1, the passed view is saved as a bitmap and registerStep2 logs in with
 * the same credentials, waiting for the save notice's callback when the save worked.
 * getProtocolData uses the same request path to fetch a ProtocolMapper for a type.
 */
package com.example.universalsdk.User.Register.Controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.User.Register.Mapper.ProtocolMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SaveBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no fields, so a fresh instance per screen carries no state between registrations.
 */
public class RegisterController
{
    /**
     * Second stage of registration: a new LoginController logs in with the credentials just
     * registered, passing true as the third argument. For SMS sign-up the phone number stands in
     * as the account. Every caller in this class invokes it from an executor thread, never
     * directly from the UI thread.
     */
    private void registerStep2(final String account, final String pass, final Context context)
    {
        LoginController loginController = new LoginController();
        loginController.startUserLogin(account, pass, true, context);
    }

    public void startUserRegister(final String account, final String pass, final String shareUserId, final String systemVersion, final View view, final Context context)
    {
        //验证账号是否合法
        String error = VerifyStringUtils.verifyAccount(account);
        // A non-null result from VerifyStringUtils is itself the message to show, and checking
        // stops at the first failure, so only one dialog appears at a time.
        if (error != null)
        {
            //显示提示信息
            NoticeDialog.getInstance().showDialog(context,error,null);
            return;
        }
        //验证密码是否合法
        error = VerifyStringUtils.verifyPass(pass);
        if (error != null)
        {
            //显示提示信息
            NoticeDialog.getInstance().showDialog(context,error,null);
            return;
        }
        //可以进行注册
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the executor thread, so the POST in sendUserRegister, which returns
                // its reply directly, stays off the UI thread; every dialog shown from here is
                // therefore posted back with runOnUiThread.
                BaseMapper baseMapper = sendUserRegister(account, pass, shareUserId, systemVersion);
                // Status 1 is the only value treated as success; any other status shows the
                // server's return_msg and ends the flow without a login.
                if (baseMapper.getStatus() != 1)
                {
                    //显示提示信息
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NoticeDialog.getInstance().showDialog(context,baseMapper.getReturn_msg(),null);
                        }
                    });
                }
                else
                {
                    //保存截图
                    SaveBitMap saveBitMap = new SaveBitMap();
                    // Captures the view handed in by the caller (AccountRegisterView passes its
                    // root view), using the SDK's universal context as the Activity. The returned
                    // boolean decides whether the user first sees the saved-screenshot notice.
                    boolean isSaveSuccess = saveBitMap.SaveBitmapFromView(view, (Activity) CommonStatus.getInstance().getUniversalContext());
                    if (isSaveSuccess)
                    {
                        //提示信息
                        ((Activity) CommonStatus.getInstance().getUniversalContext()).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Login waits for this dialog's callback, so registerStep2 does
                                // not start until the dialog invokes its callback.
                                NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_saveMap")),new CommonCallback()
                                {
                                    @Override
                                    public void callback(String param1, String param2)
                                    {
                                        System.out.println("保存截图");
                                        //继续进行第二阶段的登录
                                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable()
                                        {
                                            // Queued on the executor so the login runs on a worker
                                            // thread, as in the other branch, whatever thread the
                                            // dialog uses to fire its callback.
                                            @Override
                                            public void run()
                                            {
                                                registerStep2(account,pass,context);
                                            }
                                        });
                                    }
                                });
                            }
                        });

                    }
                    else
                    {
                        // With no saved screenshot there is nothing to announce, so login
                        // continues at once on this executor thread.
                        System.out.println("没保存截图");
                        //继续进行第二阶段的登录
                        registerStep2(account,pass,context);
                    }
                }
            }
        });
    }

    /**
     * Same flow as startUserRegister for a phone number, with checks in the order phone, code,
     * password, repeat password, each stopping at the first failure. Phone and code are judged by
     * length alone: "13800000000" (11 characters) passes, while a 10-digit number or the
     * 5-character code "12345" is rejected.
     */
    public void startSmsRegister(final String phone, final String pass, String passAgain, final String code, final String shareUserId, final String systemVersion, final View view, final Context context)
    {
        //验证手机号是否正确
        if (phone.length() != 11)
        {
            //显示提示信息
            NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_rightPhone")),null);
            return;
        }
        //验证验证码是否正确
        if (code.length() != 6)
        {
            //显示提示信息
            NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_rightCode")),null);
            return;
        }
        //验证密码是否合法
        String error = VerifyStringUtils.verifyPass(pass);
        if (error != null)
        {
            //显示提示信息
            NoticeDialog.getInstance().showDialog(context,error,null);
            return;
        }
        //验证两个密码是否一致
        if (!passAgain.equals(pass))
        {
            // The repeat password must match exactly; String.equals is case-sensitive, so "Abc123"
            // and "abc123" count as different.
            NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_secondDifferentPass")),null);
            return;
        }
        //可以进行注册
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // On success the phone number, not a separate account name, becomes the login
                // account in registerStep2.
                BaseMapper baseMapper = sendSmsRegister(phone, pass, code, shareUserId, systemVersion);
                if (baseMapper.getStatus() != 1)
                {
                    //显示提示信息
                    ((Activity) context).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NoticeDialog.getInstance().showDialog(context,baseMapper.getReturn_msg(),null);
                        }
                    });
                }
                else
                {
                    //保存截图
                    SaveBitMap saveBitMap = new SaveBitMap();
                    boolean isSaveSuccess = saveBitMap.SaveBitmapFromView(view, (Activity) CommonStatus.getInstance().getUniversalContext());
                    if (isSaveSuccess)
                    {
                        //提示信息
                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                NoticeDialog.getInstance().showDialog(context,context.getResources().getString(MResource.getIdByName(context,"string","notice_saveMap")),new CommonCallback()
                                {
                                    @Override
                                    public void callback(String param1, String param2)
                                    {
                                        System.out.println("保存截图");
                                        //继续进行第二阶段的登录
                                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                registerStep2(phone,pass,context);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        System.out.println("没保存截图");
                        //继续进行第二阶段的登录
                        registerStep2(phone,pass,context);
                    }
                }
            }
        });
    }

    /**
     * Posts the SMS sign-up to the URL stored under "user_phone_register" in SendHttp's URL map.
     * The phone goes in as "account", next to the code, the share user id and the OS version. The
     * reply is returned directly, and Gson fills a BaseMapper from its JSON text.
     */
    private BaseMapper sendSmsRegister(final String phone, final String pass, final String code, final String shareUserId, final String systemVersion)
    {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_phone_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>()
        {
            {
                put("account", phone);
                put("password", pass);
                put("code", code);
                put("user_id", shareUserId);
                put("os_ver", systemVersion);
            }
        }));
        BaseMapper baseMapper = new Gson().fromJson(object.toString(), BaseMapper.class);
        return baseMapper;
    }

    /**
     * Same request as sendSmsRegister without a code, sent to the URL stored under
     * "user_register".
     */
    private  BaseMapper sendUserRegister(final String account, final String pass, final String shareUserId, final String systemVersion)
    {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>()
        {
            {
                put("account", account);
                put("password", pass);
                put("user_id", shareUserId);
                put("os_ver", systemVersion);
            }
        }));
        BaseMapper baseMapper = new Gson().fromJson(object.toString(), BaseMapper.class);
        return baseMapper;
    }

    /**
     * Fetches protocol data by posting the type as a string; for example, type 2 is sent as "2".
     * Unlike the register calls, nothing here moves the work onto the executor, so the request
     * runs on the caller's thread.
     */
    public ProtocolMapper getProtocolData(final int type)
    {
        JSONObject object = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("initial/get_protocol"), BuildParameters.getInstance().startBuild(new HashMap()
        {
            {
                put("type", String.valueOf(type));
            }
        }));
        ProtocolMapper protocolMapper = new Gson().fromJson(object.toString(), ProtocolMapper.class);
        return protocolMapper;
    }
}
