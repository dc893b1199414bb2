/*
 * Runs SDK start-up. On the caller's thread it stores the context, sizes the floating ball and
 * panels from the screen, loads the server URL map from an asset and adds the device id to the
 * shared request parameters. Then, on the executor held by CommonStatus, it fills game and
 * promoter parameters, posts the init request and applies the response. A status of 1 drives logo
 * loading, the floating window, the corner flag, WeChat registration, clipboard referral lookup,
 * one-time activation and the update check; any other status goes to failCallback. The context
 * must be an Activity, because UI work is posted with runOnUiThread on it.
 */
package com.example.universalsdk.init.Controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.LoadUrlBitMap;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.Utils.cpInfo.FileUtil;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.Mapper.InitMapper;
import com.example.universalsdk.init.Utils.DeviceInfo;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class InitController {

    public void startUniversalSDKInit(final Context context, final CommonCallback successCallback, final CommonCallback failCallback) {
        //储存游戏上下文
        CommonStatus.getInstance().setUniversalContext(context);
        //计算初始位置
        setScreenInfo(context);
        //获取url
        readUrl(context);
        // readUrl has already installed the URL map, which the posts on the executor read for
        // their addresses. The device id is written into the shared local map here, before the
        // task below is queued.
        final HashMap<String, String> localMap = BuildParameters.getInstance().getLocalMap();
        String deviceInfo = getIMEI(context);
        localMap.put("device", deviceInfo);


        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Game and promoter values go into the same local map before the init request is
                // built.
                getMchProperties();
                UserInfoManager.getInstance().init(context);
                InitMapper initRequest = getInitRequest();
                // Both callbacks are invoked on the executor thread, not the UI thread.
                if (initRequest.getStatus() != 1) {
                    failCallback.callback(initRequest.getReturn_msg(), "");
                } else {
                    CommonStatus.getInstance().setInitMapper(initRequest);
                    LoadUrlBitMap loadUrlBitMap = new LoadUrlBitMap();
                    // The logo is fetched synchronously here, so success is reported only after
                    // that download returns.
                    Bitmap httpBitmap = loadUrlBitMap.getHttpBitmap(initRequest.getLogo());
                    initRequest.setHttpBitmap(httpBitmap);

                    //获取位置
                    FloatViewManager.floatPercent = initRequest.getIcon_place();

                    //初始化悬浮球
                    if (CommonStatus.getInstance().getFloatView() == null) {
                        // The floating window is built only once; a repeated init keeps the
                        // existing view.
                        FloatWindowUtils.getInstance().initFloatWindow(CommonStatus.getInstance().getUniversalContext());
                    }

                    //判断是否显示角标
                    if (initRequest.getActivity_swith() == 0) {
                        // Values other than 0 and 1 leave isShowCorner as it was before.
                        WeiXinController.isShowCorner = false;
                    } else if (initRequest.getActivity_swith() == 1) {
                        WeiXinController.isShowCorner = true;
                    }


                    //微信初始化
                    if (!initRequest.getAppid().isEmpty()) {
                        // The id is stored statically before initWeiXin, which reads it; an empty
                        // id leaves WeChat unregistered.
                        WeiXinController.weiXinAppId = initRequest.getAppid();
                        final WeiXinController weiXinController = new WeiXinController();
                        weiXinController.initWeiXin(context);
                    }

                    //加载粘贴板数据
                    getClipboardContentForShare(context);

                    //SDK激活
                    if (!SaveInfoUtils.getInstance().isActive()) {
                        //未激活
                        sendActiveRequest();
                    }

                    //判断版本号
                    if (initRequest.getVersion_code() == 0) {
                        // Version code 0 finishes init at once.
                        successCallback.callback("", "");
                    } else {
                        // Any other code stores successCallback in
                        // UniversalActivity.cancelUpdateCallback instead of calling it, then opens
                        // the update page; code 1 sends isForce 1, while e.g. 2 sends isForce 0.
                        UniversalActivity.cancelUpdateCallback = successCallback;
                        CommonStatus.getInstance().setPage(CommonStatus.EnumPage.UpdatePage);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CommonStatus.getInstance().getUniversalContext(), UniversalActivity.class);
                                intent.putExtra("url", "fwsa");
                                intent.putExtra("content", "vads");
                                intent.putExtra("title", "vweav");
                                if (initRequest.getVersion_code() == 1) {
                                    intent.putExtra("isForce", "1");
                                } else {
                                    intent.putExtra("isForce", "0");
                                }
                                CommonStatus.getInstance().getUniversalContext().startActivity(intent);
                            }
                        });
                    }

                }


            }
        });


    }

    /**
     * Posts device and game version details to the active address. If the post throws, startPost
     * stays an empty object and the returned mapper holds Gson default values.
     */
    private BaseMapper sendActiveRequest() {
        final DeviceInfo deviceInfo = new DeviceInfo();
        JSONObject startPost = new JSONObject();
        try {
            startPost = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("active"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                // Reads the host package's versionCode through the stored universal context, so
                // setUniversalContext must have run first.
                put("version_game", String.valueOf(CommonStatus.getInstance().universalContext.getPackageManager().getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionCode));
                put("uuid", deviceInfo.getUUID());
                put("device_user_name", deviceInfo.getDeviseUserName());
                put("version", deviceInfo.getSystemVersion());
            }}));
        } catch (Exception e) {
            Log.v("yzh", e.getMessage());
        }
        Log.v("yzh", "test2");
        return new Gson().fromJson(startPost.toString(), BaseMapper.class);

    }


    /**
     * 获取粘贴板content
     */

    private void getClipboardContentForShare(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        // Only the first clip item is read; its text must be a JSON object, and a
                        // user_id found there becomes the share user id.
                        ClipData data = cm.getPrimaryClip();
                        if (data != null) {
                            ClipData.Item item = data.getItemAt(0);
                            if (item != null) {
                                String info = item.getText().toString();
                                if (info != null) {
                                    Log.v("yzh", "粘贴板信息:" + info);
                                    // Gson maps JSON numbers to Double here, so a numeric user_id
                                    // of 123 is stored as 123.0, while a string value is kept as
                                    // written. Text that is not a JSON object throws and is caught
                                    // below, leaving shareUserId unchanged.
                                    HashMap hashMap = new Gson().fromJson(info, HashMap.class);
                                    if (hashMap.containsKey("user_id")) {
                                        CommonStatus.getInstance().shareUserId = hashMap.get("user_id").toString();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * Derives the floating ball size and the panel size from the screen in density-independent
     * units, then passes each through doToPx.
     */
    private void setScreenInfo(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);


        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;

        // Pixels are divided by density; e.g. 1080 by 2340 pixels at density 3.0 gives 360 by 780.
        int screenWidth = (int) (width / density);
        int screenHeight = (int) (height / density);

        if (screenHeight > screenWidth) {
            CommonStatus.getInstance().isVertical = true;
            // For that example the screen is portrait, and 780 / 2 = 390 exceeds 360, so the ball
            // uses 360 * 0.85 = 306. The panel is 360 * 0.846, about 304.6 wide, and about 295.4
            // tall. The halving uses integer division, so an odd side loses its half.
            if ((screenHeight / 2) > screenWidth) {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenWidth * 0.85));
            } else {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx((screenHeight / 2) * 0.85));

            }
            CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().doToPx(screenWidth * 0.846);
            CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().doToPx(screenWidth * 0.846 * 0.97);

        } else {

            // Landscape mirrors this with height as the short side; at 780 by 360 the ball is
            // again 306, and the panel is 360 * 0.82 = 295.2 tall and about 305.5 wide.
            if ((screenWidth / 2) > screenHeight) {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx(screenHeight * 0.85));
            } else {
                CommonStatus.getInstance().setUniversalFloat(CommonStatus.getInstance().doToPx((screenWidth / 2) * 0.85));
            }
            CommonStatus.getInstance().universalHeight = CommonStatus.getInstance().doToPx(screenHeight * 0.82);
            CommonStatus.getInstance().universalWidth = CommonStatus.getInstance().doToPx(screenHeight * 0.82 * 1.035);

        }

    }


    private void readUrl(Context context) {

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without separators, which JSON tolerates; a missing or unreadable asset
        // leaves the builder empty, and getMap then returns an empty map.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open("universalSDKURL.json")))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = getMap(stringBuilder.toString());

        // Only the exact string false selects production hosts built from app_id. A missing key, a
        // missing asset or any other value turns on debug mode. Either way, any domain and
        // subDomain from the asset are overwritten.
        if ("false".equals(map.get("isDebug"))) {
            map.put("domain", "https://sdk" + CommonStatus.getInstance().app_id + ".primary.example/sdk.php/");
            map.put("subDomain", "https://sdk" + CommonStatus.getInstance().app_id + ".secondary.example/sdk.php/");
        } else {
            //开启Debug模式
            CommonStatus.getInstance().isDebugMode = true;
            map.put("domain", "http://sdk-debug.example/sdk.php/");
            map.put("subDomain", "http://sdk-debug.example/sdk.php/");

        }
        SendHttp.getInstance().setUrlMap(map);

    }

    /**
     * Copies each top-level key of a JSON object into the map with String.valueOf, so 1 becomes 1,
     * true becomes true and a nested object becomes its JSON text; text that is not valid JSON
     * yields an empty map.
     */
    private HashMap<String, String> getMap(String jsonString) {
        HashMap<String, String> valueMap = new HashMap<>();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            // 获取JSONObject中的所有key
            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;

            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, String.valueOf(value));
            }
        } catch (Exception ignored) {

        }
        return valueMap;

    }


    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            // getImei(int) is found by reflection and asked for slots 0 and 1.
            Method method = manager.getClass().getMethod("getImei", int.class);
            String imei1 = (String) method.invoke(manager, 0);
            String imei2 = (String) method.invoke(manager, 1);
            // With both slots filled, the lexicographically smaller id wins, e.g. 861 against 358
            // gives 358. With only slot 0 filled, that id is used; with only slot 1 filled, the
            // result stays empty.
            if (TextUtils.isEmpty(imei2)) {
                imei = imei1 == null ? "" : imei1;
            } else {
                if (!TextUtils.isEmpty(imei1))
                    imei = imei1.compareTo(imei2) <= 0 ? imei1 : imei2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as a missing method or a permission error, getDeviceId is tried
            // only below API 21; newer devices then get an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                imei = manager.getDeviceId();
            }
        }
        return imei;
    }


    private void getMchProperties() {
        HashMap<String, String> localMap = BuildParameters.getInstance().getLocalMap();
        FileUtil fileUtil = new FileUtil();
        String game_appid = fileUtil.getGameAppid();
        String game_id = fileUtil.getGameId();
        String game_name = fileUtil.getGameName();
        String promote_account = fileUtil.getPromoteAccount();
        String promote_id = fileUtil.getPromoteId();
        // Only non-empty values are written, so a blank field leaves any value already in the
        // shared map in place.
        if (!TextUtils.isEmpty(game_appid)) {
            localMap.put("game_appid", game_appid);
        }
        if (!TextUtils.isEmpty(game_id)) {
            localMap.put("game_id", game_id);
        }
        if (!TextUtils.isEmpty(game_name)) {
            localMap.put("game_name", game_name);
        }
        if (!TextUtils.isEmpty(promote_account)) {
            localMap.put("promote_account", promote_account);
        }
        if (!TextUtils.isEmpty(promote_id)) {
            localMap.put("promote_id", promote_id);
        }
    }

    /**
     * Sends the host app's versionCode to the init address; on any exception the empty object
     * parses to an InitMapper with Gson default values.
     */
    private InitMapper getInitRequest() {
        JSONObject startPost = new JSONObject();
        try {
            startPost = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("init"), BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                put("version", String.valueOf(CommonStatus.getInstance().universalContext.getPackageManager().getPackageInfo(CommonStatus.getInstance().universalContext.getPackageName(), 0).versionCode));
            }}));
        } catch (Exception ignored) {

        }

        return new Gson().fromJson(startPost.toString(), InitMapper.class);

    }

}
