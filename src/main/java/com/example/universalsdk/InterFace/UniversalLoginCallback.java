package com.example.universalsdk.InterFace;

/**
 * 回调登录的结果
 */
public interface UniversalLoginCallback {
    void Logout();

    void LoginSuccess(String username, String _session, String platform_username);
}
