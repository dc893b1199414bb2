/*
 * Builds and removes the floating ball that sits inside the container returned by
 * CommonStatus.getFloatView(). addFloatView downloads the icon bitmap on CommonStatus's shared
 * executor, then on the UI thread creates a FloatImage, sizes it, attaches it and wires its click
 * to the user center dialog, and finally shows the container at floatPercent. removeFloatView
 * reverses this by emptying the container, clearing CommonStatus.floatImage and hiding the
 * container. The CommonStatus singleton and the WeiXinController corner flags are the state both
 * methods share with the rest of the SDK.
 */
package com.example.universalsdk.Float;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.UserCenter.UserCenterDialog;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;

/**
 * 类别：悬浮球
 */

public class FloatViewManager {


    /**
     * Vertical position passed to setPosition, as a percent of the usable screen height; 50 maps
     * to a y offset of 0 and values below 50 give negative offsets.
     */
    public static float floatPercent = 50f;

    public FloatViewManager() {

    }

    /**
     * 设置悬浮球以及添加事件
     */
    public static void addFloatView() {
        // The download runs on the shared executor so the network call stays off the UI thread;
        // view work is then posted back with runOnUiThread.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = new LoadUrlBitMap().getHttpBitmap(CommonStatus.getInstance().getInitMapper().getIcon());
                ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites any earlier floatImage reference; the polling thread in
                        // FloatWindowLayout reads this field every 4 seconds.
                        CommonStatus.getInstance().floatImage = new FloatImage(CommonStatus.getInstance().universalContext.getApplicationContext());
                        // The corner badge is shown only when both checks pass; isFirstCorner
                        // records this so the first click can hide it.
                        if (WeiXinController.isShowCorner && SaveInfoUtils.getInstance().isTodayShowCorner()) {
                            WeiXinController.isFirstCorner = true;
                            CommonStatus.getInstance().floatImage.showCorner();
                        }
                        // Square side is 14% of universalFloat, truncated by intValue: 1080 gives
                        // 151.2, so 151 px. setPosition subtracts the same 14% from the screen
                        // height.
                        CommonStatus.getInstance().floatImage.setLayoutParams(new ViewGroup.LayoutParams(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue(), Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue()));
                        CommonStatus.getInstance().floatImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        CommonStatus.getInstance().getFloatView().addView(CommonStatus.getInstance().floatImage);
                        CommonStatus.getInstance().floatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the first click after the badge appeared clears it; every
                                // click opens the user center dialog.
                                if (WeiXinController.isFirstCorner) {
                                    WeiXinController.isFirstCorner = false;
                                    CommonStatus.getInstance().floatImage.hideCorner();
                                }
                                new UserCenterDialog(CommonStatus.getInstance().universalContext).showUserCenterDialog();
                            }
                        });
                        CommonStatus.getInstance().floatImage.setImageBitmap(bitmap);
                        // The container is made visible before setPosition updates its window
                        // layout offset.
                        CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
                        CommonStatus.getInstance().getFloatView().setPosition(floatPercent);
                    }
                });

            }
        });
    }

    /**
     * 移除悬浮球
     */
    public static void removeFloatView() {
        ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing floatImage makes the polling thread in FloatWindowLayout skip its fade
                // step, since it checks for null both before and after posting to the UI thread.
                CommonStatus.getInstance().getFloatView().removeAllViews();
                CommonStatus.getInstance().floatImage = null;
                CommonStatus.getInstance().getFloatView().setVisibility(View.GONE);
            }
        });
    }


}
