// Stand-in for the JuHe aggregation SDK's OnPayCallBack: result of a channel payment.
package com.gartavia.callback;

public interface OnPayCallBack {
    void onPaySuccess(String msg);

    void onPayFailed(String code, String msg, String data);
}
