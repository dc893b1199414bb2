/*
 * Shows the SDK user center as a web page inside a fragment, below a title bar child fragment
 * whose height comes from a shared float value. onCreateView inflates the layout and then calls
 * setBarView, which sizes the bar and keeps the CommonBaseFull fragment. It then calls setWebView,
 * which builds a WebView, packs the session, role and server fields into the query of the user
 * center URL, and loads it. The page calls back through the JSInterface bridge registered as
 * "android", and every bridge method first checks isUserCenterPage against the last started page
 * URL. The bridge drives the bar title and back action, logout, sharing and sub-account switching,
 * and onDestroyView releases the WebView.
 */
package com.example.universalsdk.UserCenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonBaseFull;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class UniversalUserCenterWebView extends Fragment {

    /**
     * Created in code rather than inflated, and added to the content layout. The bar's back
     * callback calls goBack on it, and onDestroyView destroys it.
     */
    private WebView webView;
    /**
     * Title bar child fragment found in setBarView; startTitle gives it the title and back
     * callback. onCreateView calls setBarView before setWebView, so the bar is set before the page
     * can call the bridge.
     */
    private CommonBaseFull barFragment;
    /**
     * Parsed from the full URL built in setWebView; isUserCenterPage uses only its host and
     * scheme.
     */
    private Uri userCenterUri;
    /**
     * Written by onPageStarted and read by the bridge methods, which Android runs on a background
     * thread rather than the UI thread, hence volatile.
     */
    private volatile String pageUrl;

    public UniversalUserCenterWebView() {
        // Required empty public constructor
    }

    /**
     * Factory method; the parameters are not used.
     *
     * @return A new instance of fragment UniversalUserCenterWebView.
     */
    public static UniversalUserCenterWebView newInstance(String param1, String param2) {
        UniversalUserCenterWebView fragment = new UniversalUserCenterWebView();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // MResource resolves the layout id from its name at runtime. The bar is set up before the
        // WebView is built.
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_universal_user_center_web_view"), container, false);
        setBarView(inflate);
        setWebView(inflate);
        return inflate;
    }

    /*
        设置标题栏
     */

    public void setBarView(View inflate) {
        View bar = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_bar"));
        // The bar height is 15% of CommonStatus.universalFloat, truncated toward zero. For 720 the
        // product is 108.0, giving 108; for 725 it is 108.75, which is stored as 108.
        bar.getLayoutParams().height =Double.valueOf (CommonStatus.getInstance().universalFloat * 0.15).intValue();
        // The same id names the bar view and the child fragment hosted in it, so the fragment is
        // looked up by that id in the child fragment manager.
        barFragment = (CommonBaseFull) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "baseUserCenter_bar"));
    }

    @SuppressLint("AddJavascriptInterface")

    public void setWebView(View inflate) {
        LinearLayout contentLayout =inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_content"));
        webView = new WebView(getContext());
        // Match-parent with weight 1 lets the WebView fill the content layout it is added to.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
        contentLayout.addView(webView);
        HashMap<String, String> map = new HashMap<>();
        JSONObject json = new JSONObject();
        // If the version string lookup fails the exception is swallowed, so extend may be sent as
        // an empty JSON object.
        try {
            json.put("sdk_version",getResources().getString(MResource.getIdByName(getContext(),"string","version")));
        } catch (Exception e) {}
        // extend nests a JSON string inside the query, for example {"sdk_version":"1.0"}.
        // sdk_version is also sent on its own, taken from CommonStatus.
        map.put("extend",json.toString());
        map.put("role_name",CommonStatus.getInstance().role_name);
        map.put("role_id",CommonStatus.getInstance().role_id);
        map.put("server_name",CommonStatus.getInstance().server_name);
        map.put("server_id",CommonStatus.getInstance().server_id);
        // promote_id and game_id come from the BuildParameters local map; a missing key stores
        // null in this HashMap.
        map.put("promote_id",BuildParameters.getInstance().getLocalMap().get("promote_id"));
        map.put("app_id",CommonStatus.getInstance().app_id);
        map.put("package_id",CommonStatus.getInstance().package_id);
        map.put("token",CommonStatus.getInstance().getUserToken());
        map.put("user_id",CommonStatus.getInstance().mainUserId);
        // child_user_id is the id of the current user info record, while user_id is the main
        // account id.
        map.put("child_user_id", CommonStatus.getInstance().getUserInfo().getId());
        map.put("sdk_version",CommonStatus.getInstance().sdk_version);
        map.put("game_id",BuildParameters.getInstance().getLocalMap().get("game_id"));
        map.put("type","sdk");
        // The base URL is the "domain" entry of SendHttp's URL map with UserCenter/index appended;
        // JuheBuildParameters turns the map into the query string.
        String url = SendHttp.getInstance().getUrlMap().get("domain")+"UserCenter/index?"+ JuheBuildParameters.startBuildParameter(map);
        // the query carries the user token, so only the part before it is logged
        Log.v("usdk","userCenter url:"+url.substring(0, url.indexOf('?')));
        // Stored before loading, so that every later page start can be compared against this host
        // and scheme.
        userCenterUri = Uri.parse(url);
        setting(webView);
        // Every navigation is loaded in this same WebView. onPageStarted records each URL for the
        // bridge check.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                //已自行加载，不再交给WebView重复加载
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Refreshed at each page start, so the bridge checks the page now loading, not the
                // first one.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        // Registered before loadUrl, so the first page can already call window.android.
        webView.addJavascriptInterface(new JSInterface(), "android");
        webView.loadUrl(url);

    }

    /*
        检查微信包是否存在
     */
    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans the installed package list for an exact package name match. A null list counts as
        // not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the user center closes, the floating view is shown again, but only if a session is
        // logged in and a float view exists.
        if (CommonStatus.getInstance().getHasLogin()) {
            if (CommonStatus.getInstance().getFloatView() != null){
                CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
            }
        }
    }

    /*
设置webView
*/
    @SuppressLint("SetJavaScriptEnabled")
    private void setting(WebView webView) {
        WebSettings webSetting = webView.getSettings();
        // The bridge needs JavaScript enabled. LOAD_NO_CACHE makes each load fetch from the
        // network, while DOM storage still keeps page data.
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
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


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
         * Expects JSON with title and isLasted, plus an optional placing. Gson reads true and
         * false as Boolean. A placing of true locks portrait; anything else releases the
         * orientation.
         */
        @JavascriptInterface
        public void startTitle(String data){
            if (!isUserCenterPage()) {
                return;
            }
            Gson gson=new Gson();
            Map<String,Object> map = gson.fromJson(data,Map.class);
            Log.v("usdk", data);
            Log.v("usdk", map.get("title").toString());
            if (map.get("placing") != null && ((Boolean) map.get("placing")) == true){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            Log.v("usdk","是否最后一个页面");
            Log.v("usdk",  map.get("isLasted").toString());

            // On the last page the bar callback closes the activity with a fade transition; on any
            // other page it steps the WebView back by one entry.
            if ((boolean) map.get("isLasted") == true) {
                barFragment.setTitleAndCallback(map.get("title").toString(), true, new CommonCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void callback(String data, String errorMsg) {
                        Objects.requireNonNull(getActivity()).finish();
                        getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"), MResource.getIdByName(getContext(), "anim", "fade_out"));
                    }
                });
            } else {
                barFragment.setTitleAndCallback(map.get("title").toString(), true, new CommonCallback() {
                    @Override
                    public void callback(String data, String errorMsg) {
                        webView.goBack();
                    }
                });
            }
        }

        @JavascriptInterface
        public void startSwitchUser(String data){
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk","发送退出"+data);
            Gson gson=new Gson();
            Map<String,Object> map = gson.fromJson(data,Map.class);
            // CommonStatus logout runs before the login callback's Logout, so the callback sees a
            // logged-out state; the activity is asked to finish in between.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonStatus.getInstance().logout();
                    getActivity().finish();
                    getActivity().overridePendingTransition(MResource.getIdByName(getContext(),"anim","fade_in"),MResource.getIdByName(getContext(),"anim","fade_out"));
                    CommonStatus.getInstance().getLoginCallback().Logout();
                }
            });
        }

        /**
         * Gson reads JSON numbers into a Map as Double, hence the double casts. The content, title
         * and url fields must be present, or toString throws.
         */
        @JavascriptInterface
        public void shareWeixi(String data){
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk","微信分享："+data);
            Gson gson=new Gson();
            Map<String,Object> map = gson.fromJson(data,Map.class);
            WeiXinController weiXinController = new WeiXinController();
            weiXinController.shareWeiXinContent(getContext(),(double)map.get("type"),(double)map.get("shareType"),map.get("content").toString(),map.get("title").toString(),map.get("url").toString());
        }
        @JavascriptInterface
        public void switchChildAccount(String data){
            if (!isUserCenterPage()) {
                return;
            }
            Log.v("usdk","切换小号");
            // Finishes the user center, marks a sub-account login, and clears the saved default
            // sub account for the main user id, all before the login callback's Logout.
            getActivity().finish();
            CommonStatus.getInstance().isSubAccountLogin = true;
            SaveInfoUtils.getInstance().removeDefaultSubAccount(CommonStatus.getInstance().mainUserId);
            CommonStatus.getInstance().getLoginCallback().Logout();
        }
    }

    @Override
    public void onDestroyView() {
        // Orientation is released here because startTitle may have locked it to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        //页面关闭时释放WebView及其JS接口
        webView.removeAllViews();
        webView.destroy();
        super.onDestroyView();
    }
}
