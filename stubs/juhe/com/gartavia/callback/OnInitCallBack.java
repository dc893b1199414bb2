// Stand-in for the JuHe aggregation SDK's OnInitCallBack: result of the channel init.
package com.gartavia.callback;

public interface OnInitCallBack {
    void onInitSuccess(Object data);

    void onInitFailed(String code, String msg, String data);
}
