/*
 * Shows modal notice popups whose layouts are resolved by name through MResource and whose size
 * comes from screen dimensions kept in CommonStatus. showDialog offers a single button that runs
 * the optional callback and then closes. showExitDialog adds a cancel button that closes without
 * calling back. Each call inflates a new view and wraps it in a new CommonDialog, so nothing is
 * kept between dialogs and the singleton holds no state of its own.
 */
package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class NoticeDialog {
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static NoticeDialog instance;
    private NoticeDialog(){

    }
    public static NoticeDialog getInstance(){
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    /**
     * 展示直接返回的Dialog
     * @param context 上下文
     * @param content 通知内容
     * @param callback 如果有回调则继续回调，若没有则放null
     */
    public void showDialog(Context context, String content, @Nullable final CommonCallback callback){
        // A new view is inflated on every call, so calling again while a notice is open shows a
        // second, separate dialog.
        final View inflate = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "notify_dialog_layout"), null);
        final CommonDialog commonDialog = new CommonDialog(context, inflate, false, false);
        // Only the title's text size is set here; its text comes from the layout itself.
        TextView titleView = inflate.findViewById(MResource.getIdByName(context, "id", "notifyTitleView"));
        //Set font size
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        TextView contentView = inflate.findViewById(MResource.getIdByName(context, "id", "notifyContentView"));
        contentView.setText(content);
        //Set font size
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        // Lets long notice text scroll inside the content view instead of being cut off at the
        // dialog's fixed height.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button exitView = inflate.findViewById(MResource.getIdByName(context, "id", "notifyExitButton"));
        //Set font size
        exitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; when present it runs with two empty strings before the
                // dialog is dismissed.
                if(callback != null) {
                    callback.callback("", "");
                }
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
        // The window is sized after show() to 80% of universalWidth by 60% of universalHeight,
        // truncated to ints; for example 1080 by 1920 gives 864 by 1152.
        commonDialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.8).intValue(), Double.valueOf(CommonStatus.getInstance().universalHeight * 0.6).intValue());
    }

    /**
     * 展示退出的拦截Dialog
     * @param context 上下文
     * @param content 通知内容
     * @param callback 如果有回调则继续回调，若没有则放null
     */
    public void showExitDialog(Context context, String content, @Nullable final CommonCallback callback){
        final View inflate = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "notice_exit_dialog"), null);
        final CommonDialog commonDialog = new CommonDialog(context, inflate, false, false);
        // Uses the same title and content ids as the plain notice, but the confirm button here has
        // the id confirm_button in the exit layout.
        TextView titleView = inflate.findViewById(MResource.getIdByName(context, "id", "notifyTitleView"));
        //Set font size
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        TextView contentView = inflate.findViewById(MResource.getIdByName(context, "id", "notifyContentView"));
        contentView.setText(content);
        //Set font size
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(13));
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button exitView = inflate.findViewById(MResource.getIdByName(context, "id", "confirm_button"));
        //Set font size
        exitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CommonStatus.getInstance().getTextSize(16));
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.callback("", "");
                }
                commonDialog.dismiss();
            }
        });
        // Cancel only dismisses, so the callback runs only when confirm is pressed.
        Button cancel = inflate.findViewById(MResource.getIdByName(context, "id", "cancel_button"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
        // Sized the same way as the plain notice, again after show() so the window already exists.
        commonDialog.getWindow().setLayout(Double.valueOf(CommonStatus.getInstance().universalWidth * 0.8).intValue(), Double.valueOf(CommonStatus.getInstance().universalHeight * 0.6).intValue());
    }
}
