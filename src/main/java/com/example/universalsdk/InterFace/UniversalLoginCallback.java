/*
 * Receives login results: a logout, or account, token and user id on success.
 */
package com.example.universalsdk.InterFace;

/**
 * 回调登录的结果
 */
public interface UniversalLoginCallback {
    void Logout();

    void LoginSuccess(String account, String token, String user_id);
}
