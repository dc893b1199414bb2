/*
 * Reports login and payment events to Umeng analytics. It uses an app key read once, when the
 * class loads, from a JSON document stored at /META-INF/mch.properties on the classpath.
 * YouMengPrInit and YouMengInit configure the SDK with that key under the channel default. The
 * submit methods send named events through MobclickAgent or purchase records through UMGameAgent.
 * Every method first checks the key, so if the resource is missing, is not valid JSON or lacks
 * UMeng_AppKey, the whole class does nothing.
 */
package com.example.universalsdk.YouMengSDK;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YouMengSDK {
    public static String appKey = "";


    static {
        // Any exception while reading or parsing leaves appKey empty; the resource content must be
        // a single JSON object even though its name ends in .properties.
        try {
            String s = getAutoGenerationInfo();
            Log.v("yzh", s);
            if (!TextUtils.isEmpty(s)) {
                JSONObject js = new JSONObject(s);
                if (js.has("UMeng_AppKey")) {
                    appKey = js.getString("UMeng_AppKey");
                }
                Log.v("youMeng", "appKey" + appKey);
            }
        } catch (Exception e) {

        }
    }

    public YouMengSDK() {

    }

    /**
     * 预初始化
     */
    public void YouMengPrInit(Context context) {
        Log.v("youMeng", "appKey" + appKey);
        if (!TextUtils.isEmpty(appKey)) {
            UMConfigure.preInit(context, appKey, "default");
            UMConfigure.setLogEnabled(true);

            UMConfigure.setProcessEvent(true);
        }

    }


    public void YouMengInit(Context context) {
        if (!TextUtils.isEmpty(appKey)) {
            UMConfigure.init(context, appKey, "default", UMConfigure.DEVICE_TYPE_PHONE, "");
        }


    }


    /**
     * 提交充值信息
     *
     * @param context   application
     * @param order_id  订单id
     * @param role_id   角色id
     * @param good_name 商品名称
     * @param amount    充值金额
     */
    public void YouMengSubmitPaymentInfo(Context context, String order_id, String role_id, String good_name, String amount) {


        if (!TextUtils.isEmpty(appKey)) {
            //做整型处理(如果是整型可忽略)
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", role_id);
            map.put("orderid", order_id);
            map.put("item", good_name);
            // Drops the first dot and everything after it, so 6.00 becomes 6 and 12.5 becomes 12
            // with no rounding; a value without a dot passes unchanged.
            map.put("amount", amount.replaceAll("[.](.*)", ""));
            MobclickAgent.onEvent(context, "__finish_payment", map);
        }


    }

    /**
     * 提交交易记录
     *
     * @param m_amount         真实购买货币数量
     * @param virtual_currency 虚拟货币数量
     * @param order_id         订单号
     */
    public void YouMengSubmitExchangeInfo(double m_amount, double virtual_currency, String order_id) {

        if (!TextUtils.isEmpty(appKey)) {
            // Both calls record the same real and virtual amounts; only the exchange record also
            // carries order_id.
            UMGameAgent.pay(m_amount, virtual_currency, 2);

            UMGameAgent.exchange(m_amount, "", virtual_currency, 9, order_id);
            Log.v("yzh", "发送订单2");
        }

    }


    /**
     * 提交登录记录
     *
     * @param context application
     * @param userid  用户id
     */
    public void YouMengSubmitLogin(Context context, String userid) {
        if (!TextUtils.isEmpty(appKey)) {
            Map<String, String> map1 = new HashMap<>();
            map1.put("userid", userid);
            // The login event carries only the user id, under the same userid key that the payment
            // events fill with role_id.
            MobclickAgent.onEvent(context, "__login", map1);

        }

    }


    /**
     * 友盟发送开始充值
     *
     * @param context
     * @param order_id 订单号
     * @param role_id  角色id
     * @param good_name 商品名称
     * @param price    商品价格
     */
    public void UMengSubmitStartPay(Context context, String order_id, String role_id, String good_name, String price) {
        if (!TextUtils.isEmpty(appKey)) {
            Map<String, String> beginPay = new HashMap<String, String>();
            beginPay.put("userid", role_id);
            beginPay.put("orderid", order_id);
            beginPay.put("item", good_name);
            // Same truncation as the finished-payment event, so the start and finish events for
            // one order report matching amounts, e.g. 30.00 becomes 30 in both.
            beginPay.put("amount", price.replaceAll("[.](.*)", ""));
            MobclickAgent.onEvent(context, "__submit_payment", beginPay);
        }

    }

    private static String getAutoGenerationInfo() {
        InputStream inputStream = null;

        StringBuilder sb = new StringBuilder();
        String result = "";

        try {
            // If the resource is missing, the stream is null and the reader constructor throws;
            // the catch below then leaves result empty.
            inputStream = YouMengSDK.class.getResourceAsStream("/META-INF/mch.properties");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = br.readLine()) != null) {
                // Each line gets a newline back, so non-empty output always ends with one, whether
                // or not the file did.
                sb.append(line + "\n");
            }
            result = sb.toString();
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                    Log.v("yzh", e.getMessage());
                    Log.v("yzh", e.getLocalizedMessage());
                }
            }
        }
        return result;
    }
}
