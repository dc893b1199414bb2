/*
 * Sends an already-encoded body by HTTP POST to a base address from urlMap plus a path, and
 * returns the reply as a JSON object that is never null. startPost uses the "domain" entry,
 * expects a Base64-encoded JSON reply and, on the first timeout of this instance, switches
 * "domain" to "subDomain" and retries once; startJuHePost uses "JuHeDomain" and parses the body as
 * plain JSON. Failures are reported in the returned object instead of thrown.
 */
package com.example.universalsdk.Utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendHttp {

    private static SendHttp instance = null;
    public HashMap<String, String> urlMap = new HashMap<>();
    /**
     * Shared across all calls on the singleton: once a timeout has flipped it to false, the backup
     * domain stays in use and later timeouts are reported at once without retry.
     */
    Boolean isFirst = true;

    private SendHttp() {
    }

    public static SendHttp getInstance() {
        if (instance == null)
            instance = new SendHttp();
        return instance;
    }

    public HashMap<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(HashMap<String, String> urlMap) {
        this.urlMap = urlMap;
    }

    public JSONObject startPost(String subUrl, String parameters) {
        JSONObject reply = new JSONObject();
        try {
            System.out.println(urlMap.get("domain") + subUrl);
            URL url = new URL(urlMap.get("domain") + subUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect and read each time out after 5000 ms; either one raises
            // SocketTimeoutException, handled below.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream out = conn.getOutputStream();
            out.write(parameters.getBytes());
            out.flush();
            System.out.println("参数");
            System.out.println(parameters);
            // Any status other than 200 yields status -10, without reading the error body.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = in.read(buffer))) {
                    os.write(buffer, 0, len);
                }
                in.close();
                os.close();
                // The whole body is read first, then Base64-decoded and parsed; a body that is not
                // valid Base64-encoded JSON ends in the generic handler with status 20.
                reply = new JSONObject(new String(Base64.decode(os.toString(), Base64.DEFAULT)));
            } else {
                reply.put("status", -10);
                reply.put("return_msg", "网络异常");
            }
        } catch (SocketTimeoutException e) {
            Log.v("yzh", "jsonerror1");
            if (isFirst) {
                //首次超时后切换到备用域名重试
                isFirst = false;
                // The replacement is written into urlMap itself, so every later startPost call
                // goes to the backup domain; the recursive call runs with isFirst already false,
                // so it cannot retry again.
                urlMap.put("domain", urlMap.get("subDomain"));
                reply = startPost(subUrl, parameters);
            } else {
                try {
                    // Failure codes returned by startPost are -10 for a non-200 reply, -1 for a
                    // timeout after the retry and 20 for any other exception, each with the same
                    // message text.
                    reply.put("status", -1);
                    reply.put("return_msg", "网络异常");
                } catch (JSONException e1) {
                    Log.v("yzh", "jsonerror2");
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.v("yzh", "jsonerror3");
            e.printStackTrace();
            try {
                reply.put("status", 20);
                reply.put("return_msg", "网络异常");
            } catch (JSONException e1) {
                Log.v("yzh", "jsonerror4");
                e1.printStackTrace();
            }
        }
        System.out.println("结果");
        System.out.println(reply);
        return reply;
    }

    public JSONObject startJuHePost(String subUrl, String parameters) {
        JSONObject reply = new JSONObject();
        try {
            System.out.println(urlMap.get("JuHeDomain") + subUrl);
            URL url = new URL(urlMap.get("JuHeDomain") + subUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream out = conn.getOutputStream();
            out.write(parameters.getBytes());
            out.flush();
            System.out.println("参数");
            System.out.println(parameters);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while (-1 != (len = in.read(buffer))) {
                    os.write(buffer, 0, len);
                }
                in.close();
                os.close();
                // Unlike startPost, this reply is parsed as plain JSON without Base64 decoding.
                reply = new JSONObject(os.toString());
            } else {
                reply.put("status", -10);
                reply.put("return_msg", "网络异常");
            }
        } catch (SocketTimeoutException e) {
            // Timeouts here are not retried; the failure shape uses success=false with "message",
            // while other exceptions put success=false with "return_msg" and a non-200 reply uses
            // status -10.
            try {
                reply.put("success", false);
                reply.put("message", "网络异常");
            } catch (JSONException e1) {
                Log.v("yzh", "jsonerror2");
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply.put("success", false);
                reply.put("return_msg", "网络异常");
            } catch (JSONException e1) {
                Log.v("yzh", "jsonerror2");
                e1.printStackTrace();
            }
        }
        System.out.println("结果");
        System.out.println(reply);
        return reply;
    }

}
