/*
 * Shows a caller-supplied view in a dialog with no title and a transparent window background, and
 * the caller chooses whether Back and outside touches dismiss it.
 */
package com.example.universalsdk.CommonUI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * SDK通用弹窗：无标题、透明背景，内容为传入的View
 */
public class CommonDialog extends Dialog {

    /**
     * @param cancelable           返回键是否可关闭
     * @param cancelOnTouchOutside 点击弹窗外部是否关闭
     */
    public CommonDialog(Context context, View view, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        // Android requires the no-title feature to be requested before setContentView, and throws
        // otherwise, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (getWindow() != null) {
            // A transparent window lets the content view's own background and shape show instead
            // of the default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
