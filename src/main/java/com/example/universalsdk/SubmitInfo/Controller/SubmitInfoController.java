/*
 * Reports a player's role and server details to the server and turns the reply into a success or
 * failure callback. startSubmitInfo calls sendSubmitInfo, which posts the seven fields to the URL
 * stored under "update_user_play" and parses the JSON reply into a BaseMapper. The status in that
 * reply picks which callback runs, and the request runs on whichever thread calls startSubmitInfo.
 */
package com.example.universalsdk.SubmitInfo.Controller;

import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class SubmitInfoController {

    private BaseMapper sendSubmitInfo(final String type, final String user_id, final String role_id,
                           final String role_name, final String role_level, final String server_id, final String server_name) {
        // The parameters go into a double-brace HashMap, an anonymous subclass whose initializer
        // reads the final arguments, and pass through BuildParameters before posting.
        JSONObject submitObj = SendHttp.getInstance().startPost(SendHttp.getInstance().
                        getUrlMap().get("update_user_play"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("type", type);
                    put("user_id", user_id);
                    put("role_id", role_id);
                    put("role_name", role_name);
                    put("role_level", role_level);
                    put("server_id", server_id);
                    put("server_name", server_name);
                }}));
        Gson gson = new Gson();
        return gson.fromJson(submitObj.toString(), BaseMapper.class);
    }

    //开始上传用户信息
    public void startSubmitInfo(final String type, final String user_id, final String role_id,
                                final String role_name, final String role_level,
                                final String server_id, final String server_name,
                                CommonCallback successCallback, CommonCallback failCallback) {
        BaseMapper submitInfo = sendSubmitInfo(type, user_id, role_id, role_name, role_level, server_id, server_name);
        // Status 1 counts as success; any other value, such as 0, sends the server's return_msg to
        // failCallback with an empty second argument.
        if(submitInfo.getStatus() != 1) {
            failCallback.callback(submitInfo.getReturn_msg(), "");
        }
        else {
            successCallback.callback("", "");
        }
    }
}
