/*
 * Downloads an image with a blocking GET and decodes it, returning null for an empty URL and for
 * any failure.
 */
package com.example.universalsdk.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从网络地址加载图片
 */
public class LoadUrlBitMap {

    /**
     * @param url 图片地址
     * @return 图片，地址为空或加载失败时返回null
     */
    public Bitmap getHttpBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // This blocks, so it must run off the main thread; Android throws on network use from
            // the main thread, and the catch below would turn that into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            // A five-second limit on connecting and on each read keeps an unresponsive server from
            // blocking the caller indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // as is.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
