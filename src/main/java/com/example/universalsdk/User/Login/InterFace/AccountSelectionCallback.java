/*
 * Receives the account and password that the user picked from an account list.
 */
package com.example.universalsdk.User.Login.InterFace;

public interface AccountSelectionCallback {
    void selectAccount(String account,String pass);
}
