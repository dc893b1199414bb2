/*
 * Shows the user center web page in a CommonDialog docked to the left edge of the screen, at full
 * height. The width is 70% of the screen in landscape and 80% in portrait. showUserCenterDialog
 * builds the dialog and calls setWebView, which creates the WebView, loads a URL whose query
 * carries the session, role and server fields, and hooks file choosing and app links; it then
 * shows and sizes the window. The page talks back through the JSInterface bridge named "android".
 * Every bridge method except startTitle acts only when isUserCenterPage matches the last started
 * page against the loaded URI. Cancelling the dialog, including from the bridge, destroys the
 * WebView.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonDialog;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.Utils.UserCenterWebViewUtils;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterDialog {
    /**
     * The cancel listener destroys it and sets it to null, so a dialog shown again needs a fresh
     * setWebView call.
     */
    private WebView webView;
    private CommonDialog commonDialog;
    /**
     * Used as a plain Context and also cast to Activity, for startActivityForResult and
     * runOnUiThread.
     */
    private Context context;
    private Uri userCenterUri;
    /**
     * Written by onPageStarted and read by the bridge methods on the JavaBridge thread, hence
     * volatile.
     */
    private volatile String pageUrl;


    public UserCenterDialog(Context context) {
        this.context = context;
    }

    public void showUserCenterDialog() {
        final LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "universal_user_center_dialog"), null);
        commonDialog = new CommonDialog(context, contentView, true, false);
        // Left gravity, combined with the partial width set below, docks the panel to the left
        // edge.
        commonDialog.getWindow().setGravity(Gravity.LEFT);
        setWebView(contentView,context);
        // Cancel comes from the bridge (closeDialog, startSwitchUser, switchChildAccount) or,
        // depending on CommonDialog's flags, from the user. Each path frees the WebView here.
        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroy();
                    webView = null;
                }
            }
        });
        commonDialog.show();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();//创建了一张白纸
        assert wm != null;
        wm.getDefaultDisplay().getMetrics(dm);//给白纸设置宽高
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Sizes come from the default display's metrics. A 1920x1080 landscape screen gives a
        // window 1344 wide and 1080 high; a 1080x1920 portrait screen gives 864 by 1920.
        if (width >=height){
            commonDialog.getWindow().setLayout(Double.valueOf(width*0.7).intValue(), height);
        } else {
            commonDialog.getWindow().setLayout(Double.valueOf(width*0.8).intValue(), height);
        }
        //全面屏适配
        setDialogAndroidP(commonDialog);
    }

    /**
     * 调用系统文件夹
     */
    private void selectImage(Context context) {
        // Opens a system chooser for any openable image. The result goes to the activity's
        // onActivityResult under request code 0x0f, not to this class.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity)context).startActivityForResult(Intent.createChooser(i, "Image Chooser"),0x0f);
    }

    @SuppressLint("AddJavascriptInterface")

    public void setWebView(View inflate,Context context) {
        LinearLayout contentLayout = inflate.findViewById(MResource.getIdByName(context,"id","userCenter_layout"));
        webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // The mixed content setting exists from API 21; this check uses >, so it applies from API
        // 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.getSettings().setBlockNetworkImage(false);
        contentLayout.addView(webView);
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        try {
            json.put("sdk_version", context.getResources().getString(MResource.getIdByName(context, "string", "version")));
            // placing passes the current isVertical flag to the page; this dialog never changes
            // the orientation itself.
            json.put("placing", CommonStatus.getInstance().isVertical);
        } catch (Exception e) {
        }
        map.put("extend", json.toString());
        map.put("role_name", CommonStatus.getInstance().role_name);
        map.put("role_id", CommonStatus.getInstance().role_id);
        map.put("server_name", CommonStatus.getInstance().server_name);
        map.put("server_id", CommonStatus.getInstance().server_id);
        map.put("promote_id", BuildParameters.getInstance().getLocalMap().get("promote_id"));
        map.put("app_id", CommonStatus.getInstance().app_id);
        map.put("package_id", CommonStatus.getInstance().package_id);
        map.put("token", CommonStatus.getInstance().getUserToken());
        map.put("user_id", CommonStatus.getInstance().mainUserId);
        map.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());
        map.put("sdk_version", CommonStatus.getInstance().sdk_version);
        map.put("game_id", BuildParameters.getInstance().getLocalMap().get("game_id"));
        map.put("type", "sdk");
        String url;
        // isDebugMode picks the debug host. In either case, the host and scheme of the chosen URL
        // are what isUserCenterPage later accepts.
        if (CommonStatus.getInstance().isDebugMode) {
            url = "https://usercenter-debug.example/?" + JuheBuildParameters.startBuildParameter(map);
        } else {
            url = "https://usercenter.example/?" + JuheBuildParameters.startBuildParameter(map);
        }
        // the query carries the user token, so only the part before it is logged
        Log.v("usdk", "userCenter url:" + url.substring(0, url.indexOf('?')));
        userCenterUri = Uri.parse(url);
        setting(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Registered before loadUrl, so the first page can already reach window.android.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(url);
        // onShowFileChooser is the public hook from Android 5.0. The openFileChooser overloads
        // match the names older WebViews looked up. Each one stores its callback in a
        // UserCenterWebViewUtils static and opens the image picker.
        webView.setWebChromeClient(new WebChromeClient() {

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                UserCenterWebViewUtils.mUploadCallbackAboveL = filePathCallback;
                selectImage(context);
                // Returning true tells the WebView the chooser is being handled, so the stored
                // callback has to receive a value before the page can pick a file again.
                return true;
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                UserCenterWebViewUtils.mUploadCallbackBelow = valueCallback;
                selectImage(context);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    if (isWeixinAvilible(context)) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } else {
                        //微信未安装的情况
                        NoticeDialog.getInstance().showDialog(context, "未安装微信！", new CommonCallback() {
                            @Override
                            public void callback(String data, String errorMsg) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://weixin.qq.com") );
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    // Returning true stops the WebView from trying to load the app scheme itself.
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // No install check is done here; the exception startActivity throws when
                        // no app matches is what brings up the notice.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e1) {
                        //未安装支付宝的情况
                        NoticeDialog.getInstance().showDialog(context, "未安装支付宝！", new CommonCallback() {
                            @Override
                            public void callback(String data, String errorMsg) {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("https://d.alipay.com") );
                                intent.setAction(Intent.ACTION_VIEW);
                                context.startActivity(intent);
                            }
                        });
                    }
                    return true;
                }
                // The default returns false, so the WebView loads ordinary URLs itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at each page start, so the bridge checks the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
    }
    /*
        全面屏适配
     */
    private void setDialogAndroidP(Dialog dialog) {
        // On API 28 and above, the window may extend past the screen limits, while cutout mode
        // NEVER keeps it out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            dialog.getWindow().setAttributes(lp);
        }
    }

    /*
        设置webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        //自适应屏幕
        webSetting.setUseWideViewPort(true);
        // Wide viewport with overview mode zooms the page out to fit the narrower dialog width.
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setDisplayZoomControls(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    /*
       检查微信是否安装
    */
    private boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Linear scan of all installed packages for an exact package name; a null list counts as
        // not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as the fragment: host and scheme must match case-insensitively, path and query are
     * ignored, and the result is false before any page has started.
     */
    private boolean isUserCenterPage() {
        String current = pageUrl;
        if (current == null || userCenterUri == null || userCenterUri.getHost() == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        return userCenterUri.getHost().equalsIgnoreCase(uri.getHost())
                && userCenterUri.getScheme() != null
                && userCenterUri.getScheme().equalsIgnoreCase(uri.getScheme());
    }

    //WEBVIEW的JAVA接口
    private final class JSInterface {

        /**
         * Only logs the title and isLasted fields and runs no page check; if either field is
         * missing, toString throws.
         */
        @JavascriptInterface
        public void startTitle(String data) {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, Map.class);
            Log.v("usdk", data);
            Log.v("usdk", map.get("title").toString());
            Log.v("usdk", "是否最后一个页面");
            Log.v("usdk", map.get("isLasted").toString());
        }

        @JavascriptInterface
        public void startSwitchUser(String data) {
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk", "发送退出" + data);
            // The dialog is cancelled before logout is posted to the UI thread; its cancel
            // listener destroys the WebView.
            commonDialog.cancel();
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, Map.class);
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonStatus.getInstance().logout();
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });
        }

        @JavascriptInterface
        public void shareWeixi(String data) {
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk", "微信分享：" + data);
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, Map.class);
            WeiXinController weiXinController = new WeiXinController();
            weiXinController.shareWeiXinContent(context, (double) map.get("type"), (double) map.get("shareType"), map.get("content").toString(), map.get("title").toString(), map.get("url").toString());
        }

        @JavascriptInterface
        public void switchChildAccount(String data) {
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk", "切换小号");
            // Marks a sub-account login, closes the dialog, and clears the saved default sub
            // account for the main user id before the login callback's Logout.
            CommonStatus.getInstance().isSubAccountLogin = true;
            commonDialog.cancel();
            SaveInfoUtils.getInstance().removeDefaultSubAccount(CommonStatus.getInstance().mainUserId);
            CommonStatus.getInstance().getLoginCallback().Logout();
        }

        @JavascriptInterface
        public void closeDialog(String data) {
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk","关闭窗口");
            // cancel runs the cancel listener, which destroys and clears the WebView.
            commonDialog.cancel();
        }
        @JavascriptInterface
        public void changeWindowSize(String data) {
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk","关闭窗口");
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, Map.class);
            // Gson reads JSON numbers into a Map as Double
            int percent = ((Number) map.get("percent")).intValue();
            ((Activity) CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager wm = (WindowManager) context
                            .getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();//创建了一张白纸
                    assert wm != null;
                    wm.getDefaultDisplay().getMetrics(dm);//给白纸设置宽高
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;
                    // intValue truncates: percent 33 of a 1080 width gives 356.4, so the window is
                    // 356 pixels wide.
                    commonDialog.getWindow().setLayout(Double.valueOf(percent*width*0.01).intValue(), height);
                }
            });
        }
    }
}
