/*
 * Runs the sub-account flows of listing a parent's sub-accounts, registering a new one and logging
 * in as one. Each request helper posts parameters built by BuildParameters to an endpoint looked
 * up by key in SendHttp's URL map, then parses the JSON reply with Gson into a mapper. The start
 * methods run that request on the shared single-thread executor in CommonStatus, then switch to an
 * Activity's UI thread. On failure they show the server's message; on success they update the
 * shared user info in CommonStatus and fire its login callback.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.app.Activity;
import android.content.Context;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.Mapper.ChildLoginMapper;
import com.example.universalsdk.SubAccountSystem.Mapper.SubAccountListMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SubAccountSystemController {

    public  SubAccountSystemController() {
    }

    /**
     * startPost hands back the reply directly, so this method blocks its calling thread until the
     * request returns, unlike the start methods below, which queue their requests.
     */
    public SubAccountListMapper sendGetSubAccountList(final String pid) {

        // The parameter map is an anonymous HashMap subclass filled in its instance initializer;
        // pid is the key the list endpoint is queried by.
        JSONObject json = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_list"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("pid", pid);
            }
        }));
        Gson gson = new Gson();
        SubAccountListMapper mapper=gson.fromJson(json.toString(),SubAccountListMapper.class);
        return mapper;
    }

    /**
     * Synchronous helper used only from startRegisterSubAccountLogic, which already runs it off
     * the UI thread.
     */
    private BaseMapper sendRegisterSubAccount(final String nickName, final String pid) {
        JSONObject json = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_register"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("nickname", nickName);
                put("pid", pid);
            }
        }));
        Gson gson = new Gson();
        BaseMapper mapper=gson.fromJson(json.toString(),BaseMapper.class);
        return mapper;
    }

    /**
     * Shared by both login flows; only the source of the token differs between them.
     */
    private ChildLoginMapper sendChildLogin(final String user_id, final String token) {
        JSONObject json = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("user/child_login"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
            {
                put("user_id", user_id);
                put("token", token);
            }
        }));
        Gson gson = new Gson();
        ChildLoginMapper mapper=gson.fromJson(json.toString(),ChildLoginMapper.class);
        return mapper;
    }

    /**
     * The context is cast to Activity both to reach runOnUiThread and to close the screen, so
     * passing any other Context type fails with a ClassCastException.
     */
    public void startChildLoginLogic(final String user_id, final String token, final Context context) {

        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ChildLoginMapper childLoginMapper = sendChildLogin(user_id,token);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 is the only success value; for example, a reply with status 0
                        // shows return_msg and leaves the screen open so the user can try again.
                        if (childLoginMapper.getStatus() != 1) {
                            NoticeDialog.getInstance().showDialog(context, childLoginMapper.getReturn_msg(), null);
                        } else {
                            ((Activity) context).finish();
                            // finish only schedules the Activity to close, so the user info and
                            // callback below still run in this same pass.
                            CommonStatus.getInstance().getUserInfo().setId(childLoginMapper.getUser_id());
                            CommonStatus.getInstance().getUserInfo().setAccount(childLoginMapper.getAccount());
                            // The token reported to the login callback is the one passed in by the
                            // caller, not one read from the reply.
                            CommonStatus.getInstance().getLoginCallback().LoginSuccess(childLoginMapper.getAccount(), token, childLoginMapper.getUser_id());
                        }
                    }
                });

            }
        });
    }


    /**
     * The empty-name check runs on the calling thread before anything is queued, so no request is
     * sent for a blank nickname; a null nickName would throw here instead.
     */
    public void startRegisterSubAccountLogic(final String nickName, final String pid, final Context context, final CommonCallback callback) {
        if (nickName.isEmpty()) {
            NoticeDialog.getInstance().showDialog(context,context.getResources().
                    getString(MResource.getIdByName(context,"string","placeEnterSubAccountName")),null);

        } else {
            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    final BaseMapper baseMapper = sendRegisterSubAccount(nickName, pid);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseMapper.getStatus() != 1) {
                                NoticeDialog.getInstance().showDialog(context, baseMapper.getReturn_msg(), null);
                            } else {
                                // Both callback arguments are empty strings, so the caller learns
                                // only that registration succeeded and must refresh any list
                                // itself.
                                callback.callback("", "");
                            }
                        }
                    });

                }
            });
        }

    }



    /**
     * Uses the stored user token and the SDK-wide universal context rather than a caller-supplied
     * context, so both must already be set in CommonStatus.
     */
    public void startDefaultSubAccountLoginLogic(final String user_id) {
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ChildLoginMapper childLoginMapper = sendChildLogin(user_id,CommonStatus.getInstance().getUserToken());
                ((Activity)CommonStatus.getInstance().getUniversalContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (childLoginMapper.getStatus() != 1) {
                            //默认子账号登录失败：提示后弹子账号选择界面继续登录
                            NoticeDialog.getInstance().showDialog(CommonStatus.getInstance().getUniversalContext(), childLoginMapper.getReturn_msg(), new CommonCallback() {
                                @Override
                                public void callback(String onSuccess, String onFailed) {
                                    // When the notice dialog fires its callback, the user falls
                                    // back to manual selection using the stored main account, main
                                    // user id and token.
                                    new SubAccountOutController().showSelectSubAccountActivity(CommonStatus.getInstance().mainAccount, CommonStatus.getInstance().mainUserId, CommonStatus.getInstance().getUserToken());
                                }
                            });
                        } else {
                            // Unlike startChildLoginLogic, no Activity is finished here, because
                            // this flow runs without a sub-account screen of its own.
                            CommonStatus.getInstance().getUserInfo().setId(childLoginMapper.getUser_id());
                            CommonStatus.getInstance().getUserInfo().setAccount(childLoginMapper.getAccount());
                            CommonStatus.getInstance().getLoginCallback().LoginSuccess(childLoginMapper.getAccount(), CommonStatus.getInstance().getUserToken(), childLoginMapper.getUser_id());
                        }
                    }
                });

            }
        });

    }

}
