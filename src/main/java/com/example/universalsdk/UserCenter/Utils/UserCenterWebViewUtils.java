/*
 * Delivers the result of a file-chooser activity back to a WebView upload callback held in one of
 * two static fields. handleWebViewImage picks the array-style callback when it is set, otherwise
 * the single-Uri one, and the chosen helper passes either the picked Uri or null before clearing
 * that field, so each stored callback receives exactly one value.
 */
package com.example.universalsdk.UserCenter.Utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

/**
 * 由于webView在打开文件的时候会涉及到回调的问题，所以只能在此去进行处理返回时的结果
 */

public class UserCenterWebViewUtils {
    //接收单个Uri的文件选择回调
    public static ValueCallback<Uri> mUploadCallbackBelow = null;
    //接收Uri数组的文件选择回调
    public static ValueCallback<Uri[]> mUploadCallbackAboveL = null;


    /**
     * If neither static callback is set, the result is ignored; if both are set, only the array
     * callback is answered and the single one stays stored.
     */
    public void handleWebViewImage(int requestCode, Intent data) {
        if (mUploadCallbackAboveL != null) {
            chooseAbove(requestCode, data);
        } else if (mUploadCallbackBelow != null) {
            chooseBelow(requestCode, data);
        }
    }

    /**
     * 把选择结果交给mUploadCallbackBelow
     */
    private void chooseBelow(int requestCode, Intent data) {
        Log.e("yzh", "返回调用方法--chooseBelow");
        {
            // Only request code 15 with a non-null Intent carrying a Uri counts as a pick; every
            // other case, including a cancelled chooser with null data, answers null.
            if (15 == requestCode) {
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        Log.e("yzh", "系统返回URI：" + imageUri.toString());
                        mUploadCallbackBelow.onReceiveValue(imageUri);
                    } else {
                        mUploadCallbackBelow.onReceiveValue(null);
                    }
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            } else {
                mUploadCallbackBelow.onReceiveValue(null);
            }
        }
        // Clearing after delivery keeps a later result from being sent to a callback that has
        // already been answered.
        mUploadCallbackBelow = null;
    }

    /**
     * 把选择结果交给mUploadCallbackAboveL
     */
    private void chooseAbove(int requestCode, Intent data) {
        Log.e("yzh", "返回调用方法--chooseAbove:" + requestCode);
        if (15 == requestCode) {
            if (data != null) {
                Uri result = data.getData();
                if (result != null) {
                    // Only getData() is read, so the array always holds exactly one Uri.
                    Uri[] datas = new Uri[]{result};
                    for (Uri uri : datas) {
                        Log.e("yzh", "系统返回URI：" + uri.toString());
                    }
                    mUploadCallbackAboveL.onReceiveValue(datas);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            } else {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }
}
