/*
 * Dialog that shows a view supplied by the caller at a position given as fractions of the screen
 * size. The constructor stores the view and the x and y fractions and loads a dialog style looked
 * up by name. onCreate then hides the system bars, blocks cancelling, makes the window
 * non-focusable and non-touch-modal, anchors it at the top-left, and turns the fractions into
 * pixel offsets.
 */
package com.example.universalsdk.Juhe.View;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 巨合的适龄提示弹窗
 */

public class JuHeAgeTips extends Dialog {

    private WindowManager.LayoutParams params;
    private Point windowSize;
    private Double jh_x, jh_y;
    private View view;
    private Activity activity;

    public JuHeAgeTips(Activity activity, View view, Double x, Double y) {
        // When the style name is not found, getIdentifier returns 0 and the dialog falls back to
        // the default dialog theme.
        super(activity, activity.getResources().getIdentifier("JuHe_AgeTips_Dialog", "style", activity.getPackageName()));
        this.windowSize = new Point();
        this.activity = activity;
        this.jh_x = x;
        this.jh_y = y;
        this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(view);
        setCancelable(false);
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the dialog pass through to the activity underneath, and the dialog never
        // takes key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //设置 Window 的初始位置
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //得到 Window 的 Display
        Display display = window.getWindowManager().getDefaultDisplay();
        //获取屏幕宽高
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();
        Log.d("kxd", "windowSize.x = " + windowSize.x);
        Log.d("kxd", "windowSize.y = " + windowSize.y);
        //按比例设置窗口位置
        double po_x = this.windowSize.x * this.jh_x;
        double po_y = this.windowSize.y * this.jh_y;
        params.x = (int) po_x;
        params.y = (int) po_y;
        window.setAttributes(params);
    }
}
