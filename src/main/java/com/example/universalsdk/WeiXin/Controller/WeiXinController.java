/*
 * Sends share requests to the WeChat app through the OpenSDK's IWXAPI. initWeiXin creates and
 * registers one static api object for the app id held in weiXinAppId. shareWeiXinContent then
 * builds a text or webpage message for a chosen scene and hands it to that object. InitController
 * sets weiXinAppId from its init response and then calls initWeiXin, so a share made before that,
 * or with an empty id, does nothing.
 */
package com.example.universalsdk.WeiXin.Controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinController {

    /**
     * Shared by all instances, and shareWeiXinContent checks it again, so clearing it turns
     * sharing off even after registration.
     */
    public static String weiXinAppId = "";

    public static boolean isFirstCorner = false;
    /**
     * Set from the init response's activity switch: 0 gives false and 1 gives true, while any
     * other value leaves it unchanged.
     */
    public static boolean isShowCorner = false;

    /**
     * Static, so the instance made in InitController and any later new WeiXinController use one
     * registered api; it stays null until initWeiXin runs with a non-empty id.
     */
    private static IWXAPI api;

    public void initWeiXin(Context context) {
        if (!weiXinAppId.isEmpty()) {
            api = WXAPIFactory.createWXAPI(context, weiXinAppId, true);
            api.registerApp(weiXinAppId);
        }
    }


    /**
     * @param type        2 链接分享，其他 文字分享
     * @param content     链接分享：内容 ，文字分享：分享内容
     * @param title       链接分享：标题  , 文字分享：分享标题
     * @param url         链接分享：链接   文字分享 无需传入
     * @param shareType   2 好友 3 收藏 4 指定联系人 5 场景4 其他 朋友圈
     */
    public void shareWeiXinContent(final Context context, double type, double shareType, String content, String title, String url) {
        // The context must be an Activity, because the not-installed toast is posted with
        // runOnUiThread on it.
        if (!weiXinAppId.isEmpty()) {
            if (api != null) {
                if (!api.isWXAppInstalled()) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Log.v("yzh", WeiXinController.weiXinAppId);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "3975";
                    // shareType is a double compared exactly, so 2.0 picks the chat session, while
                    // 2.5 or 1 falls through to the timeline.
                    if (shareType == 2) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (shareType == 3) {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    } else if (shareType == 4) {
                        req.scene = SendMessageToWX.Req.WXSceneSpecifiedContact;
                    } else if (shareType == 5) {
                        req.scene = SendMessageToWX.Req.WXSceneStatus;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }
                    // Webpage shares carry url and title, with content as the description; any
                    // other type sends content as plain text and puts title in the description.
                    if (type == 2) {
                        WXWebpageObject wxMedia = new WXWebpageObject();
                        wxMedia.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(wxMedia);
                        msg.title = title;
                        msg.description = content;
                        req.message = msg;
                    } else {
                        WXTextObject wxMedia = new WXTextObject();
                        wxMedia.text = content;
                        WXMediaMessage msg = new WXMediaMessage(wxMedia);
                        msg.description = title;
                        req.message = msg;
                    }

                    api.sendReq(req);
                }
            }
        }


    }


}
