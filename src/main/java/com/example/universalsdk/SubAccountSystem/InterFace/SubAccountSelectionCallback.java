package com.example.universalsdk.SubAccountSystem.InterFace;

public interface SubAccountSelectionCallback {
    public void selectSubAccount(String customerId, String pid, String sub_account_id);
}
