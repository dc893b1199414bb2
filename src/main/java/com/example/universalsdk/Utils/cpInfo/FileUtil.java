/*
 * Reads /META-INF/mch.properties from the classpath, parses it as JSON and serves the channel
 * fields from it. A file that is missing, unreadable or not valid JSON makes every getter return
 * "".
 */
package com.example.universalsdk.Utils.cpInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 读取渠道打包生成的文件 /META-INF/mch.properties（JSON）
 */
public class FileUtil {

    /**
     * Parsed while each FileUtil is constructed, so every new instance rereads the file; null
     * stands for a missing or invalid file.
     */
    private final JSONObject mch = readMch();

    public String getGameAppid() {
        return getValue("game_appid");
    }

    public String getGameId() {
        return getValue("game_id");
    }

    public String getGameName() {
        return getValue("game_name");
    }

    public String getPromoteAccount() {
        return getValue("promote_account");
    }

    public String getPromoteId() {
        return getValue("promote_id");
    }

    //文件或字段不存在时返回""
    private String getValue(String key) {
        // optString also turns non-string values into text; e.g. a numeric game_id of 12 comes
        // back as "12".
        return mch == null ? "" : mch.optString(key, "");
    }

    private static JSONObject readMch() {
        // The leading slash makes the path absolute from the classpath root instead of relative to
        // this class's package.
        InputStream is = FileUtil.class.getResourceAsStream("/META-INF/mch.properties");
        if (is == null) {
            return null;
        }
        try {
            // Decodes the bytes as UTF-8 so that non-ASCII values, such as a game name, read
            // correctly.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the stream even when parsing fails, and errors from close are ignored.
            try {
                is.close();
            } catch (Exception ignored) {
            }
        }
    }
}
