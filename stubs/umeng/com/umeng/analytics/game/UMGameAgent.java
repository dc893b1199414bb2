// Stand-in for Umeng's UMGameAgent (game analytics): records pay/exchange events in the log only.
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    /**
     * Only logs here, unlike Umeng's UMGameAgent, which records a payment analytics event.
     */
    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay money=" + money + " coin=" + coin + " source=" + source);
    }

    public static void exchange(double currencyAmount, String currencyType, double virtualAmount,
                                int channel, String orderId) {
        Log.i(TAG, "exchange currencyAmount=" + currencyAmount + " currencyType=" + currencyType
                + " virtualAmount=" + virtualAmount + " channel=" + channel + " orderId=" + orderId);
    }
}
