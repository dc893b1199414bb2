/*
 * Bridges the Cocos2d-x activity and the game's AppActivity. Static getters expose device and
 * package data: notch height, package name, version code, OBB file path and a device identifier.
 * Instance methods forward SDK actions such as init, login, payment and statistics to the
 * AppActivity given to setLittleGame, and quietly do nothing until one is set. The native methods
 * declare callbacks whose bodies live in native code. Two separate static Activity references are
 * kept, and getMacAddress needs setActivityInstance to have been called first.
 */
package cn.zenvomex.littlegame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxHelper;
import org.cocos2dx.lua.AppActivity;

public class LittleGameHelper extends Cocos2dxActivity{
    /**
     * Overwritten by every constructed instance, so it holds the latest one; getActivityInstance
     * returns this field.
     */
    public static Activity mActivity;
	/**
	 * Set only through setActivityInstance; getMacAddress dereferences it and fails while it is
	 * null.
	 */
	public  static Activity mActivityInstance;
    private AppActivity mLittleGame;
    /**
     * Stored by setBattleryPower and read back unchanged by getBatteryPower; stays 0 until set.
     */
    float mBatteryPower = 0;



	public LittleGameHelper()
	{
		mActivity = this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    public void setActivityInstance(Activity mactivityInstance)
	{
		mActivityInstance = mactivityInstance;
	}

    public void setLittleGame(AppActivity littleGame)
	{
		mLittleGame = littleGame;
	}
	
	public static Object getActivityInstance()
	{
		return mActivity;
	}
    /**
     * Prefers the Wi-Fi MAC, rejecting null, empty and the fixed placeholder value. Otherwise it
     * falls back to the telephony device id with an "IMEI:" prefix. If getDeviceId throws, the
     * fixed "CAN NOT GET" text is returned, and a null id yields "IMEI:null".
     */
    public static String getMacAddress(){
        WifiManager wifi = (WifiManager)mActivityInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if(mac !=null && mac.length() >0 && !"02:00:00:00:00:00".equals(mac))
            return mac;

       TelephonyManager tm = (TelephonyManager) mActivityInstance.getSystemService(Context.TELEPHONY_SERVICE);
       mac = "IMEI: CAN NOT GET IMEI";
       try{
           mac = "IMEI:"+tm.getDeviceId();
       }catch (Exception e) {
       }

        return mac;
    }

    public void setBattleryPower(float mbattleryPower)
    {
    	mBatteryPower = mbattleryPower;
    }

    public void setSoftKeyboardHeight(float height)
    {
        Log.d("zwjzwj", "LittleGameHelper setSoftKeyboardHeight");
        // Hands the height to the Cocos2d-x edit box helper.
        Cocos2dxEditBoxHelper.setKeyboardHeight(height);
    }
    
    public static String getAppName()
    {   
    	return LittleGameHelper.getContext().getPackageName();
	}
	public static String getAppVersion()
    {   
      // A fixed string, unlike getAppBuild, which reads the installed package.
      return "1.0.3.1";
	}
	/**
	 * Returns the installed versionCode as text, or an empty string when the package lookup fails.
	 */
	public static String getAppBuild()
    {
    	PackageManager pm = LittleGameHelper.getContext().getPackageManager();
    	String build = "";
		try {
			PackageInfo pInfo = pm.getPackageInfo(LittleGameHelper
					.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			build = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return build;
	}
	
	public static String getAdjustNotchScreenHeight()
    {

        // Delegates to the notch logic, which uses AppActivity.instance rather than this class's
        // activity fields.
        return AdjustAndroidNotchScreen.hasIphoneAdjustNotchScreenHeight();

	}

    public  float getBatteryPower()
    {
    	return mBatteryPower;
    }

    /**
     * Each forwarding method from here on checks mLittleGame first, so calls made before
     * setLittleGame are silently dropped.
     */
    public void initSdk() {
        if (mLittleGame != null) {
            mLittleGame.initSDK();
        }
    }

    public void login(int snid) {
        if (mLittleGame != null) {
            mLittleGame.login(snid);
        }
    }
    public void payment(String uid, String itemid, String itemname, String desc,
                        String identify, String doid, String roleid, String rolename, String rolelevel,
                        String amount) {
        if (mLittleGame != null) {
            // Arguments are passed through in the same order with no checking or conversion.
            mLittleGame.payment(uid,itemid,itemname,desc,identify,doid,roleid,rolename,rolelevel,amount);
        }
    }
    public void reLogin(int snid, int action) {
        if (mLittleGame != null) {
            mLittleGame.reLogin(snid, action);
        }
    }

    @Override
    public void logout() {
        if (mLittleGame != null) {
            mLittleGame.logout();
        }
    }

    public void showFloat() {
        if (mLittleGame != null) {
            mLittleGame.showFloat();
        }
    }

    public void active(String role_info) {
        if (mLittleGame != null) {
            mLittleGame.active(role_info);
        }
    }

    public void create(String role_info) {
        if (mLittleGame != null) {
            mLittleGame.create(role_info);
        }
    }
    public void loginStatistic(String role_info) {
        if (mLittleGame != null) {
            mLittleGame.loginStatistic(role_info);
        }
    }
    public void level(int level,String role_info) {
        if (mLittleGame != null) {
            mLittleGame.level(level,role_info);
        }
    }
    public void clearSession() {
        if (mLittleGame != null) {
            mLittleGame.clearSession();
        }
    }
    public void oepnForum() {
        if (mLittleGame != null) {
            mLittleGame.openForum();
        }
    }
    public void hideAgeTip() {
        if (mLittleGame != null) {
            mLittleGame.hideAgeTip();
        }
    }
    public void openPage(String role_info) {
        if (mLittleGame != null) {
            mLittleGame.openPage(role_info);
        }
    }
    public void statisLogin(String param1,String param2,String param3,String param4,String param5,String param6) {
        if (mLittleGame != null) {
            mLittleGame.statisLogin(param1, param2, param3, param4, param5, param6);
        }
    }
    public void statisCreateRole(String param1,String param2,String param3,String param4,String param5,String param6) {
        if (mLittleGame != null) {
            mLittleGame.statisCreateRole(param1, param2, param3, param4, param5, param6);
        }
    }
    public void statisLevelup(String param1,String param2,String param3,String param4,String param5,String param6) {
        if (mLittleGame != null) {
            mLittleGame.statisLevelup(param1, param2, param3, param4, param5, param6);
        }
    }


    /**
     * Declared native, so a call fails with UnsatisfiedLinkError unless a matching native
     * implementation has been registered.
     */
    public native void setCpServerId(String serverId);

    public native void loginCallback(int nCode, String uid, String sessionId, String name, String token, String message);

    public native void paymentCallback(int nPayType, String func);

    public native void reLoginCallback(int nCode);

    public native void clearSessionCallback();

    public native void onShareSuccess();

    public native void micCallback(String words);


    /**
     * Builds external storage + "/Android/obb/<package>/main.<versionCode>.<package>.obb". For
     * example, package a.b at versionCode 7 gives ".../Android/obb/a.b/main.7.a.b.obb". If package
     * info is not found, only the directory path ending in "/" is returned.
     */
    public static String getPath(){
        String path = Environment.getExternalStorageDirectory().getPath();
        path += "/Android/obb/";

        String packagename = LittleGameHelper.getContext().getPackageName();

        path += packagename;
        path += "/";

        try {
            PackageManager manager =LittleGameHelper.getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(packagename, 0);
            String obbFile = "main." + info.versionCode + "." + packagename + ".obb";
            path += obbFile;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return path;
    }






}
