/*
 * Builds a signed parameter string. The static setters store a package id and an app secret.
 * startBuildParameter then adds package_id, signs the map through getMd5 and joins all pairs in
 * sorted key order. getMd5 joins the sorted pairs not in ignoreList, appends the secret and hashes
 * the result into lowercase hex, so the setters must run first.
 */
package com.example.universalsdk.Utils.JuheUtils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class JuheBuildParameters {

    private static String juHePackageId = "";
    /**
     * Keys listed here are still sent but are left out of the signed string. The list is public,
     * so anything added to it changes every later signature.
     */
    public static ArrayList<String> ignoreList = new ArrayList<String>(Arrays.asList("sdk_version"));
    private static String JuHeAppSecret = "";

    /**
     * @param juHePackageId juhe包id
     */
    public static void setJuHePackageId(String juHePackageId) {
        JuheBuildParameters.juHePackageId = juHePackageId;
    }

    /**
     * @param juHeAppSecret juhe appSecret
     */
    public static void setJuHeAppSecret(String juHeAppSecret) {
        JuHeAppSecret = juHeAppSecret;
    }

    public static @NonNull String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking maps a signed byte to 0..255, so -1 becomes "ff", and 5 gives "5", which
                // is padded to "05".
                int temp = b & 0xff;
                String str = Integer.toHexString(temp);
                if (str.length() == 1) {
                    str = "0" + str;
                }
                result.append(str);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 生成聚合MD5。
     *
     * @param parametersMap 参与签名的参数
     * @return 签名
     */
    private static String getMd5(HashMap<String, String> parametersMap) {
        StringBuilder afterMd5 = new StringBuilder();
        System.out.println(parametersMap);
        Set<String> set = parametersMap.keySet();
        Object[] arr = set.toArray();
        // Keys sort in natural String order, so {b=2, a=1} with secret S is signed as "a=1&b=2S".
        Arrays.sort(arr);

        for (Object o : arr) {
            if (!ignoreList.contains(o)) {
                afterMd5.append(o).append("=").append(parametersMap.get(o)).append("&");
            }
        }

        String string = afterMd5.toString();
        // Drops the trailing '&'. This needs at least one non-ignored key, which package_id
        // supplies.
        string = string.substring(0, string.length() - 1);
        string += JuHeAppSecret;
        System.out.println("聚合md5加密前");
        System.out.println(string);
        string = md5(string).toLowerCase();
        return string;
    }

    /**
     * 开始构建聚合接口的参数
     *
     * @param parametersMap 其他的参数
     * @return 最终的聚合请求接口所需要的参数串
     */
    public static String startBuildParameter(HashMap<String, String> parametersMap) {
        parametersMap.put("package_id", juHePackageId);
        // getMd5 is evaluated before the put, so the sign is not part of its own input.
        parametersMap.put("sign", getMd5(parametersMap));
        StringBuilder parametersBuilder = new StringBuilder();
        Set<String> set = parametersMap.keySet();
        Object[] arr = set.toArray();
        Arrays.sort(arr);

        for (Object o : arr) {
            parametersBuilder.append(o).append("=").append(parametersMap.get(o)).append("&");
        }

        return parametersBuilder.substring(0, parametersBuilder.length() - 1);
    }
}
