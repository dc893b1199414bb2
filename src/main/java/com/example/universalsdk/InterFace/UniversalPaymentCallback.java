/*
 * Receives payment results: success with no data, or failure with a message.
 */
package com.example.universalsdk.InterFace;

/**
 * 回调支付的成功和失败
 */

public interface UniversalPaymentCallback {
    void spendSuccess();

    void spendFailed(String msg);
}
