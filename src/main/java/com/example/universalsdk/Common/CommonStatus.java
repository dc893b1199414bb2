/*
 * Holds the SDK's process-wide state in one lazily created object that callers reach through
 * getInstance(). The state covers the context and window sizes used for scaling, the game role and
 * server fields, and the login state with its token, the saved accounts and the login callback.
 * Some fields are public and others sit behind getters and setters, but either way every caller
 * reads and changes the same object. doToPx needs universalContext set first, and getTextSize
 * needs it whenever universalFloat is non-zero. logout resets only the login identity fields and
 * leaves the role, server, account list and callback as they were.
 */
package com.example.universalsdk.Common;

import android.content.Context;

import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.init.Mapper.InitMapper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK的全局状态
 */
public class CommonStatus {

    public enum EnumPage {
        LoginPage, AutoLoginPage, SubAccountSystem, UpdatePage, VerifyIdPage
    }

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static CommonStatus instance = null;

    public Context universalContext;
    //SDK窗口的宽高和基准尺寸(px)
    public int universalWidth;
    public int universalHeight;
    /**
     * Base size in px that getTextSize scales against; 0 means text sizes are returned unscaled.
     */
    public int universalFloat;
    public boolean isVertical = false;
    public boolean isDebugMode = false;
    public boolean isFirstApp = false;
    public boolean isSubAccountLogin = false;
    /**
     * One background thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    public ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public FloatImage floatImage;
    public JuHeAgeTips tips;
    public String shareUserId = "";
    public String app_id = "";
    public String package_id = "";
    public String sdk_version = "";
    public String role_id = "";
    public String role_name = "";
    public String server_id = "";
    public String server_name = "";
    public String mainAccount = "";
    public String mainUserId = "";

    private FloatWindowLayout floatView;
    private InitMapper initMapper;
    /**
     * Stays LoginPage until setPage changes it.
     */
    private EnumPage page = EnumPage.LoginPage;
    private UserInfoMapper userInfo;
    private boolean hasLogin = false;
    private String userToken = "";
    /**
     * Starts empty, and the getter hands out this list itself, so callers that edit it change the
     * shared list.
     */
    private ArrayList<StoreUserInfoMapper> accountsList = new ArrayList<>();
    private UniversalLoginCallback loginCallback;

    private CommonStatus() {
    }

    public static CommonStatus getInstance() {
        if (instance == null)
            instance = new CommonStatus();
        return instance;
    }

    public Context getUniversalContext() {
        return universalContext;
    }

    public void setUniversalContext(Context universalContext) {
        this.universalContext = universalContext;
    }

    public int getUniversalFloat() {
        return universalFloat;
    }

    public void setUniversalFloat(int universalFloat) {
        this.universalFloat = universalFloat;
    }

    /**
     * dp转px
     */
    public int doToPx(double dp) {
        // Multiplies by the display density and adds 0.5 before the int cast, so positive results
        // round to nearest instead of truncating; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        // universalContext must be set, or this throws NullPointerException.
        return (int) (dp * universalContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按窗口基准尺寸缩放字号(以306dp为设计尺寸)
     */
    public float getTextSize(int size) {
        // With no base size set, size passes through unchanged and the context is never touched.
        if (universalFloat == 0) {
            return size;
        }
        // Scales size by universalFloat relative to 306dp in px; e.g. at density 2, doToPx(306) =
        // 612, so universalFloat 918 turns size 14 into 14 * 918 / 612 = 21.0.
        return size * universalFloat / (float) doToPx(306);
    }

    public InitMapper getInitMapper() {
        return initMapper;
    }

    public void setInitMapper(InitMapper initMapper) {
        this.initMapper = initMapper;
    }

    public FloatWindowLayout getFloatView() {
        return floatView;
    }

    public void setFloatView(FloatWindowLayout floatView) {
        this.floatView = floatView;
    }

    public EnumPage getPage() {
        return page;
    }

    public void setPage(EnumPage page) {
        this.page = page;
    }

    public UserInfoMapper getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoMapper userInfo) {
        this.userInfo = userInfo;
    }

    public boolean getHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public ArrayList<StoreUserInfoMapper> getAccountsList() {
        return accountsList;
    }

    public void setAccountsList(ArrayList<StoreUserInfoMapper> accountsList) {
        this.accountsList = accountsList;
    }

    public UniversalLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(UniversalLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * 退出登录,清除登录状态
     */
    public void logout() {
        hasLogin = false;
        userInfo = null;
        userToken = "";
        mainAccount = "";
        mainUserId = "";
        isSubAccountLogin = false;
    }
}
