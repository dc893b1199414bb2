/*
 * Computes how many pixels of top inset a notched screen needs and returns the number as a decimal
 * string. The public entry compares Build.BRAND against a fixed list in order. For most listed
 * brands, a brand-specific probe decides whether a notch exists: a system property, a
 * package-manager feature flag, or a vendor utility class loaded by reflection. When the probe
 * finds a notch, the height comes from either the system status bar height or the vendor-reported
 * notch size. Every probe reads the static AppActivity.instance, so that must be set before any
 * call.
 */
package cn.zenvomex.littlegame;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import java.lang.reflect.Method;

import org.cocos2dx.lua.AppActivity;

public class AdjustAndroidNotchScreen {

    /**
     * Passed as the feature argument to the reflective query in hasNotchInScreenAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有刘海
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角

    /**
     * Branches are tested top to bottom and stop at the first true condition. Because each brand
     * test is joined with && to its probe, a listed brand whose probe reports no notch drops to
     * the final aspect-ratio branch, while the fifth listed brand always yields "0" without
     * probing.
     */
    public static String hasIphoneAdjustNotchScreenHeight() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String displayStr = Build.DISPLAY;
        Log.e("brand : ", brand);
        Log.e("model : ", model);
        Log.e("displayStr : ", displayStr);
        int i = 0;
        if (brand.equals("Xiaomi") && hasNotchInXiaomi()) {
            i = getStatusBarHeight();

        } else if (brand.equals("vivo") && hasNotchInScreenAtVivo()) {
            i = getStatusBarHeight();

        } else if (brand.equals("OPPO") && hasNotchInOppo()) {
            i = getStatusBarHeight();

        } else if (brand.equals("HUAWEI") && hasNotchInHuawei()) {
            // Index 1 of the vendor array is taken as the height; if reflection fails the array
            // stays {0, 0}, giving 0.
            i = getNotchSizeHuawei()[1];

        } else if (brand.equals("samsung")) {
            i = 0;
        } else { // 没有刘海的华为手机和其它手机

            Activity a = AppActivity.instance;// 上下文环境
            Display display = a.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            int disWidth = outSize.x;
            int disHeight = outSize.y;
            System.out.println("width-display :" + disWidth);
            System.out.println("heigth-display :" + disHeight);
            // Example: 1080 by 2340 gives 2.1667, above 2.07, so 44; 1080 by 1920 gives 1.78, so
            // 0.
            double rate = (double) disHeight / disWidth;
            if (rate > 2.07) {
                i = 44;
            } else {
                i = 0;
            }
        }
        Log.e("notchHeight:", String.valueOf(i));
        return String.valueOf(i);
    }

    //通过系统获取状态栏高度
    private static int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the resource is absent, leaving the result at 0.
        int resourceId = AppActivity.instance.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = AppActivity.instance.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Invokes a static vendor method reflectively, so the receiver argument is ignored. Returning
     * from finally swallows any exception, and the caller gets {0, 0}.
     */
    public static int[] getNotchSizeHuawei() {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = AppActivity.instance.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    public static boolean hasNotchInHuawei() {
        boolean ret = false;
        try {
            ClassLoader cl = AppActivity.instance.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (null != hasNotchInScreen) {
                Object objTmp = hasNotchInScreen.invoke(HwNotchSizeUtil);
                // Comparing via Boolean.TRUE.equals makes a null or non-Boolean result count as no
                // notch.
                if (Boolean.TRUE.equals(objTmp)) {
                    ret = true;
                } else {
                    ret = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    //    小米注释使用SystemProperties 会提示找不到，
    public static boolean hasNotchInXiaomi() {
        // True only when the property reads exactly "1"; an unset property or a failed read gives
        // "0", so false.
        return getProperty("ro.miui.notch", "0").equals("1");
    }

    public static boolean hasNotchInOppo() {
        // Relies on a vendor feature name being declared by the system; elsewhere this is simply
        // false.
        return AppActivity.instance.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInScreenAtVivo() {
        boolean ret = false;
        try {
            ClassLoader cl = AppActivity.instance.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The flag is passed as the int argument of a static vendor query; any failure is
            // logged and false is returned from finally.
            Object objTmp = get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if (Boolean.TRUE.equals(objTmp)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Reads the platform's hidden SystemProperties.get(key, default) by reflection; on any
     * exception the caller's defaultValue is returned unchanged.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
            Method get = propertiesClass.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(propertiesClass, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return value;
        }
    }
}
