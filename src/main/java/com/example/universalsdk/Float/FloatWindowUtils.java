/*
 * Entry points for the single floating layout stored under the key "float". initFloatWindow
 * creates it, stores it in CommonStatus and registers it with FloatWindowManager. bindFloatWindow
 * and unbindFloatWindow forward to the manager under the same key, and updateLayoutParams supplies
 * window parameters tied to an activity token. Binding before initFloatWindow finds nothing to
 * attach.
 */
package com.example.universalsdk.Float;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;

/**
 * 用于管理全局唯一的tag字段，操作WindowManager的add、delete到FloatWindowManager统一管理
 */
public class FloatWindowUtils
{
    private static FloatWindowUtils instance = null;

    //采用单例模式
    public static FloatWindowUtils getInstance()
    {
        if (instance == null) {
            instance = new FloatWindowUtils();
        }
        return instance;
    }


    //将一个窗口绑定到Activity
    public WindowManager.LayoutParams updateLayoutParams(WindowManager.LayoutParams layoutParams, IBinder token) {
        // A view with no params gets a default panel setup. Existing params keep their position
        // and size, and only the token is replaced.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.token = token;
            // An application panel is a sub-window that must carry the token of an activity
            // window, which is why the decor view's token is passed in.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // Not focusable, so keys and the input method stay with the activity. Not touch-modal,
            // so touches outside the panel reach the activity. Watching outside touches still
            // delivers ACTION_OUTSIDE to the panel.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.format = PixelFormat.RGBA_8888;
            // Places the panel at the start edge, centred vertically.
            layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.token = token;
        } else {
            layoutParams.token = token;
        }
        return layoutParams;
    }

    public int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return  dm.widthPixels;
    }

    public void bindFloatWindow(Context context, IBinder token) {
        FloatWindowManager.getInstance(context).bindWindowLayout("float", token);
    }

    public void unbindFloatWindow(Context context) {
        FloatWindowManager.getInstance(context).unbindWindowLayout("float");
    }

    public void initFloatWindow(Context context) {
        // Guards against repeated calls creating a second layout under the same key.
        if(CommonStatus.getInstance().getFloatView() == null) {
            // Uses the application context so the view outlives each activity it is moved between.
            FloatWindowLayout floatWindowLayout = new FloatWindowLayout(context.getApplicationContext()) {
                @Override
                public String uniqueStr() {
                    // Must match the literal passed by bindFloatWindow and unbindFloatWindow, or
                    // the manager never finds this layout.
                    return "float";
                }

                @Override
                public Boolean stickySide() {
                    return true;
                }
            };
            CommonStatus.getInstance().setFloatView(floatWindowLayout);
            FloatWindowManager.getInstance(context.getApplicationContext()).addWindowLayout(floatWindowLayout);
        }
    }
}
