/*
 * Builds an encoded request body: shared parameters from localMap are merged into the caller's
 * map, a signature is computed over the values in sorted-key order plus the salt, and the signed
 * map is serialized as JSON and Base64-encoded. The single instance holds the salt and localMap,
 * so setSalt and filling localMap should happen before startBuild.
 */
package com.example.universalsdk.Utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildParameters {
    private static BuildParameters instance = null;
    String salt;
    HashMap<String,String> localMap = new HashMap();

    private BuildParameters() {
    }

    public static BuildParameters getInstance() {
        if (instance == null)
            instance = new BuildParameters();
        return instance;
    }

    /**
     * Concatenates values in ascending key order, then the salt, and hashes the result; e.g. {b=2,
     * a=1} with salt "s" hashes "12s". A null value or a null salt is appended as the text "null".
     */
    private String getMd5(HashMap<String,String> parametersMap) {
        StringBuilder afterMd5 = new StringBuilder();
        Set<String> set = parametersMap.keySet();
        Object[] arr = set.toArray();
        Arrays.sort(arr);
        for (Object key :
                arr) {
            afterMd5.append(parametersMap.get(key));
        }
        afterMd5.append(salt);
        System.out.println("md5加密前");
        return md5(afterMd5.toString());
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getSalt() {
        return salt;
    }

    public HashMap<String, String> getLocalMap() {
        return localMap;
    }

    @NonNull
    public static String md5(String string) {
        String result;
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(string.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, e.g. -1 becomes 255, giving "ff"; a
                // single-digit result such as "a" is padded to "0a", so the output is always 32
                // hex characters.
                int number = b & 255;
                String hexString = Integer.toHexString(number);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                stringBuilder.append(hexString);
            }
            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * The passed map is modified in place: localMap entries overwrite keys of the same name, and
     * md5_sign is stored only after the signature has been computed from the map's other contents.
     */
    public String startBuild(HashMap<String,String> parametersMap) {
        for (Map.Entry<String, String> entry : localMap.entrySet()) {
            parametersMap.put(entry.getKey(), entry.getValue());
        }
        parametersMap.put("md5_sign",getMd5(parametersMap));
        Set<String> set = parametersMap.keySet();
        JSONObject jsonString = new JSONObject();
        Object[] arr = set.toArray();
        Arrays.sort(arr);
        for (Object key :
                arr) {
            try {
                jsonString.put((String) key,parametersMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Base64.DEFAULT inserts line breaks into the encoded output.
        return Base64.encodeToString(jsonString.toString().getBytes(),Base64.DEFAULT);
    }
}
