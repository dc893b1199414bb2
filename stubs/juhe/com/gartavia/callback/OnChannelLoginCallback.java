// Stand-in for the JuHe aggregation SDK's OnChannelLoginCallback: result of the channel login (and later logout).
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String code, String msg, String data);

    void onLogoutSuccess(String msg);
}
