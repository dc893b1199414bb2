/*
 * Decides what follows a parent-account login: either log straight into a saved default
 * sub-account or open the sub-account screen. The screen is opened by first setting the shared
 * page to SubAccountSystem and then starting UniversalActivity with the account, user_id and token
 * as extras.
 */
package com.example.universalsdk.SubAccountSystem.Controller;

import android.content.Intent;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

public class SubAccountOutController {

    /**
     * The default store is keyed by this user_id; when it holds an entry, the screen is skipped
     * and account and token go unused.
     */
    public void startSubAccountLoginLogic(String account, String user_id, String token) {
        //判断是否有默认子账号
        String default_user_id = SaveInfoUtils.getInstance().getDefaultSubAccount(user_id);
        //有的话 直接登录默认子账号
        if (default_user_id != null) {
            new SubAccountSystemController().startDefaultSubAccountLoginLogic(default_user_id);
        } else {
            //没有的话弹 子账号登录界面
            CommonStatus.getInstance().setPage(CommonStatus.EnumPage.SubAccountSystem);
            Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
            intent.putExtra("user_id", user_id);
            intent.putExtra("account", account);
            intent.putExtra("token", token);
            CommonStatus.getInstance().getUniversalContext().startActivity(intent);
        }
    }

    /**
     * Performs the same launch as the fallback above, but never checks the stored default.
     */
    public void showSelectSubAccountActivity(String account, String user_id, String token) {
        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.SubAccountSystem);
        Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("account", account);
        intent.putExtra("token", token);
        CommonStatus.getInstance().getUniversalContext().startActivity(intent);
    }


}
