/*
 * Fetches red-packet activity details from the server on a background thread and, if the response
 * reports success, swaps the floating icon for a red-packet drawable on the UI thread.
 * startHongBaoLogoLogic starts a worker thread that calls getHongBaoPromotion, which posts the
 * role and server fields through SendHttp and parses the JSON reply into BaseJuHeMapper with Gson.
 * On failure, the instance-level isFirst flag allows a single retry after ten seconds, so later
 * failed calls on the same controller never retry.
 */
package com.example.universalsdk.Juhe.Controller;

import android.app.Activity;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.Mapper.BaseJuHeMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取红包活动信息并更新悬浮图标
 */

public class JuHePromotionController {
    private boolean isFirst;

    public JuHePromotionController() {
        isFirst = true;
    }


    /**
     * 获取红包信息
     */
    private BaseJuHeMapper getHongBaoPromotion(final String serverName, final String serverId, final String roleId, final String roleName) {
        //http请求
        JSONObject jo = SendHttp.getInstance().startJuHePost(SendHttp.getInstance().getUrlMap().get("wangzhuan_activity/activity_detail"), JuheBuildParameters.startBuildParameter(new HashMap<String, String>() {{
            // The anonymous HashMap is filled in its initializer, and these keys form the request
            // built by JuheBuildParameters.
            put("sdk_version", CommonStatus.getInstance().sdk_version);
            put("role_id", roleId);
            put("role_name", roleName);
            put("server_id", serverId);
            put("server_name", serverName);
        }}));
        //json解析
        Gson gson = new Gson();
        // Gson maps the reply onto BaseJuHeMapper by field name and ignores keys the class does
        // not declare.
        return gson.fromJson(jo.toString(), BaseJuHeMapper.class);
    }

    /**
     * 查询活动信息，第一次失败时10s后再查询一次
     */
    public void startHongBaoLogoLogic(final String serverName, final String serverId, final String roleId, final String roleName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BaseJuHeMapper baseJuHeMapper = getHongBaoPromotion(serverName, serverId, roleId, roleName);
                Log.v("yzh", baseJuHeMapper.getMessage());
                Log.v("yzh", String.valueOf(baseJuHeMapper.getSuccess()));
                if (baseJuHeMapper.getSuccess()) {
                    //如果成功，设置红包logo
                    ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the floating icon has not been created yet, a successful result
                            // changes nothing.
                            if (CommonStatus.getInstance().floatImage != null) {
                                CommonStatus.getInstance().floatImage.setImageDrawable(CommonStatus.getInstance().universalContext.getResources().getDrawable(MResource.getIdByName(CommonStatus.getInstance().universalContext, "drawable", "hongbao_logo")));
                            }
                        }
                    });
                } else {
                    //如果不成功，且是第一次，10s之后继续调用
                    if (isFirst) {
                        // Cleared before the retry, so the retried lookup cannot schedule another
                        // one.
                        isFirst = false;
                        try {
                            // The sleep blocks only this worker thread, and the retry then starts
                            // a fresh thread; an interrupt during the sleep skips the retry.
                            Thread.sleep(10000);
                            startHongBaoLogoLogic(serverName, serverId, roleId, roleName);
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
        });
        thread.start();
    }
}
