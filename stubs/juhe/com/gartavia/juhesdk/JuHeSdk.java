// Stand-in for the JuHe aggregation SDK's JuHeSdk: loads the channel container named in assets/juhe_config.xml and forwards the game's calls to it.
package com.gartavia.juhesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnGetServerIdCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

public class JuHeSdk {
    private static final String TAG = "JuHeSdk";
    private static final String CONFIG = "juhe_config.xml";
    private static JuHeSdk instance;

    private IContainer container;
    private Context context;

    public static JuHeSdk getInstance() {
        if (instance == null)
            instance = new JuHeSdk();
        return instance;
    }

    // 每次都重新加载渠道容器，并交给它 activity
    public void onCreate(Activity activity) {
        context = activity.getApplicationContext();
        String name = JuHeXmlTools.readXmlMsg(activity, CONFIG, "JuHe_Container");
        try {
            container = (IContainer) Class.forName(name).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "load container " + name + " failed: " + e);
            return;
        }
        container.onCreate(activity);
    }

    public void doGetJuHeServerId(OnGetServerIdCallBack cb) {
        String serverId = JuHeXmlTools.readXmlMsg(context, CONFIG, "JuHe_ServerId");
        String channelId = JuHeXmlTools.readXmlMsg(context, CONFIG, "JuHe_ChannelId");
        cb.onGetServerIdSuccess(serverId, channelId);
    }

    public void doInit(Activity activity, OnInitCallBack icb) {
        container.doChannelInit(activity, icb);
    }

    public void doLogin(OnChannelLoginCallback lcb) {
        container.doChannelLogin(lcb);
    }

    public void doLogout(OnLogoutCallBack logoutcb) {
        container.doChannelLogout(logoutcb);
    }

    public void doSwitchAccount(OnLogoutCallBack logoutcb) {
        container.doChannelSwitchAccount(logoutcb);
    }

    public void doPay(JuHePayInfo payInfo, OnPayCallBack pcb) {
        container.doChannelPay(payInfo, pcb);
    }

    public void doSubmitGameData(JuHeGameData gameData, String dataType) {
        container.doChannelSubmitGameData(gameData, dataType);
    }

    public void doShowFloat() {
        container.doChannelShowFloat();
    }

    public void doShowGameCenter() {
        container.doChannelShowGameCenter();
    }

    public void doAppExit(OnAppExitCallBack exit) {
        container.doChannelAppExit(exit);
    }

    public void doShiMing(int flag, OnShiMingCallBack smcb) {
        container.doChannelShiMing(flag, smcb);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        container.onActivityResult(requestCode, resultCode, data);
    }
}
