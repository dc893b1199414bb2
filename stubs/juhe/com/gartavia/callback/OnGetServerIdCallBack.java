// Stand-in for the JuHe aggregation SDK's OnGetServerIdCallBack: answers the JuHe server id and channel id.
package com.gartavia.callback;

public interface OnGetServerIdCallBack {
    void onGetServerIdSuccess(String serverId, String channelId);
}
