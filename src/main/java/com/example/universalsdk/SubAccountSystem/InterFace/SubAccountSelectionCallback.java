/*
 * Interface through which a sub-account list reports the sub-account the user picked.
 */
package com.example.universalsdk.SubAccountSystem.InterFace;

public interface SubAccountSelectionCallback {
    public void selectSubAccount(String account, String pid, String user_id);
}
