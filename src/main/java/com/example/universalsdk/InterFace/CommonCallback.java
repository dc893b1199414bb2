/*
 * Single-method callback interface that hands two string values to the implementer.
 */
package com.example.universalsdk.InterFace;

/**
 * 通用的两个字符串参数回调
 */

public interface CommonCallback {
    void callback(String onSuccess, String onFailed);
}
