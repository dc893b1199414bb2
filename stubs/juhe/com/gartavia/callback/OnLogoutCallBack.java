// Stand-in for the JuHe aggregation SDK's OnLogoutCallBack: result of logout / switch account.
package com.gartavia.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);
}
