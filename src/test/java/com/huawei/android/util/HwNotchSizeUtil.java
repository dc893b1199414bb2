// Test fixture: stands in for the class a Huawei ROM provides (read by AdjustAndroidNotchScreen through reflection).
package com.huawei.android.util;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        return new int[]{1080, 88};
    }
}
