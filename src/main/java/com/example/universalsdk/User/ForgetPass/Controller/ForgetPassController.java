/*
 * Wraps the two server calls behind password recovery: looking up an account and submitting the
 * new password. Each call posts a parameter map built by BuildParameters to a URL taken from
 * SendHttp's map, then parses the JSON reply with Gson. Both block the calling thread, so the
 * views call them from a background executor.
 */
package com.example.universalsdk.User.ForgetPass.Controller;

import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class ForgetPassController {

    public UserInfoMapper getUserInfo(final String account) {
        JSONObject userInfo = SendHttp.getInstance().startPost(SendHttp.getInstance().
                        getUrlMap().get("user_info"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    // The single input is sent as both user_id and account, with type fixed at
                    // "1".
                    put("type", "1");
                    put("user_id", account);
                    put("account", account);
                }}));
        Gson gson = new Gson();
        return gson.fromJson(userInfo.toString(), UserInfoMapper.class);
    }

    /**
     * Returns the parsed reply as it is; the caller treats status 1 as success and shows
     * return_msg otherwise.
     */
    public BaseMapper sendForgetPass(final String user_id, final String phone, final String code, final String password) {
        JSONObject forgetInfo = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("forget_password"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("password", password);
                    put("phone", phone);
                    put("code", code);
                    put("user_id", user_id);
                }}));
        Gson gson = new Gson();
        return gson.fromJson(forgetInfo.toString(), BaseMapper.class);
    }
}
