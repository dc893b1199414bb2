/*
 * Holds initialization settings as a BaseMapper subtype: protocol flags, image names, legal URLs,
 * feature switches, the floating icon position, an app id, version info and a Bitmap. Most fields
 * have only getters here, and only the two protocol flags and the bitmap also have setters. The
 * protocol flags are strings defaulting to "0", while the other switches are ints, so callers must
 * compare each one in its own type.
 */
package com.example.universalsdk.init.Mapper;

import android.graphics.Bitmap;

import com.example.universalsdk.Mapper.BaseMapper;

@SuppressWarnings("unused")

public class InitMapper extends BaseMapper{
    // "register_pact_status":0,                注册是否需要绑定协议
    private String register_pact_status="0";
    // "pact_url":“www.baidu.com”,              游币累免绑定协议（登录、注册）地址
    private String pact_url;
    // "login_pact_status":"0"                  登录是否需要绑定协议
    private String login_pact_status="0";
    //"logo":"dw",                              启动页图标
    private String logo;
    // "icon":"大王",                            悬浮球图标
    private String icon;
    //"privacy_url":"www.baidu.com",            隐私协议地址
    private String privacy_url;
    //"verification_status":1                   实名认证 0不开启，1开启  ，
    private int verification_status;
    //"register_status":0                       手机注册 0不开启，1开启  ，
    private int register_status;
    //"login_status":0                          手机登录 0不开启，1开启
    private int login_status;
    //"icon_place":4                            悬浮图标位置 0：左上角，2：右上角，4：左下角，6：右下角
    private float icon_place;
    // "activity_swith":1,                      是否开启公告
    private int activity_swith;
    //APPID
    private String appid;
    /**
     * The version fields have no defaults, so until they are filled the int reads 0 and the
     * strings read null.
     */
    private int version_code;
    private  String version_title;
    private String version_content;
    private String version_url;
    /**
     * This is the only field that is neither a string nor a number. It is filled only through
     * setHttpBitmap, separately from the other values, and stays null until then.
     */
    private Bitmap httpBitmap;

    public String getRegister_pact_status() {
        return register_pact_status;
    }

    public void setRegister_pact_status(String register_pact_status) {
        this.register_pact_status = register_pact_status;
    }

    public String getLogin_pact_status() {
        return login_pact_status;
    }

    public void setLogin_pact_status(String login_pact_status) {
        this.login_pact_status = login_pact_status;
    }

    public String getLogo() {
        return logo;
    }

    public String getIcon() {
        return icon;
    }

    public String getPact_url() {
        return pact_url;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getVersion_title() {
        return version_title;
    }

    public String getVersion_content() {
        return version_content;
    }
    public String getVersion_url() {
        return version_url;
    }

    public int getVerification_status() {
        return verification_status;
    }
    public int getVersion_code() {
        return version_code;
    }
    public String getAppid() {
        return appid;
    }

    public int getActivity_swith() {
        return activity_swith;
    }

    /**
     * This is returned as a float although the listed positions are whole numbers, so callers
     * compare float values such as 4.0f.
     */
    public float getIcon_place() {
        return icon_place;
    }

    public Bitmap getHttpBitmap() {
        return httpBitmap;
    }

    public void setHttpBitmap(Bitmap httpBitmap) {
        this.httpBitmap = httpBitmap;
    }

    public int getLogin_status() {
        return login_status;
    }

    public int getRegister_status() {
        return register_status;
    }
}
