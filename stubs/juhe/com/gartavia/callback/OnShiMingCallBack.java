// Stand-in for the JuHe aggregation SDK's OnShiMingCallBack: result of the real-name (实名) check.
package com.gartavia.callback;

public interface OnShiMingCallBack {
    void onShiMingResult(String result);
}
