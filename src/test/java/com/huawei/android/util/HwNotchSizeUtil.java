// Test fixture: stands in for the class a Huawei ROM provides (read by AdjustAndroidNotchScreen through reflection).
package com.huawei.android.util;

public class HwNotchSizeUtil {
    /**
     * Static: a test that sets this to false must set it back.
     */
    public static boolean notch = true;

    public static boolean hasNotchInScreen() {
        return notch;
    }

    public static int[] getNotchSize() {
        // A fixed size: only whether a notch exists varies.
        return new int[]{1080, 88};
    }
}
