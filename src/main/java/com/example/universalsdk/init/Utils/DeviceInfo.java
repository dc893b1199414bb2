/*
 * Supplies device details for activation reports: a random UUID that is generated once and kept in
 * SharedPreferences, the device model, and the Android release string. getUUID needs
 * CommonStatus.universalContext to be set first.
 */
package com.example.universalsdk.init.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.example.universalsdk.Common.CommonStatus;

import java.util.UUID;

/**
 * 设备信息（激活上报用）
 */
public class DeviceInfo {

    /**
     * 设备唯一标识：第一次生成后保存在SharedPreferences里
     */
    public String getUUID() {
        SharedPreferences settings = CommonStatus.getInstance().universalContext.getSharedPreferences("com.universalSDK.deviceInfo", Context.MODE_PRIVATE);
        String uuid = settings.getString("uuid", null);
        // A missing or empty stored value creates a new UUID. apply updates the in-memory
        // preferences at once and writes to disk later, so clearing the app's data produces a new
        // id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            settings.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public String getDeviseUserName() {
        return Build.MODEL;
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
