// Stand-in for the JuHe aggregation SDK's JuHeUtils: the SDK version string.
package com.gartavia.utils;

public class JuHeUtils {
    private static final String JUHE_SDK_VERSION = "1.0.0";

    public static String getJuHeSdkVersion() {
        return JUHE_SDK_VERSION;
    }
}
