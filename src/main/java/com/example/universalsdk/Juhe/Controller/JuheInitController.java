/*
 * Reads settings from the XML asset into JuheBuildParameters and the shared CommonStatus. It also
 * queries the age-appropriate-tips endpoint over HTTP and returns the reply as a
 * JuHeAgeAppropriateMapper. startJuHeInit only performs that query and does not use its context.
 */
package com.example.universalsdk.Juhe.Controller;

import android.content.Context;
import android.util.Xml;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.Mapper.JuHeAgeAppropriateMapper;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.SendHttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JuheInitController {

    /**
     * 读取配置文件
     */
    public void readJuHeSet(Context context) {
        // try-with-resources closes the asset stream. A missing asset or malformed XML is only
        // printed, and any values read before the error stay set.
        try (InputStream inputStream = context.getAssets().open("juhe_config.xml")) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
            // The loop walks every pull event until END_DOCUMENT. Only start tags with one of
            // three names are read and all others are skipped. A repeated tag overwrites the
            // earlier value.
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("JuHe_AppSecret")) {
                            JuheBuildParameters.setJuHeAppSecret(xmlPullParser.nextText());
                        } else if (xmlPullParser.getName().equals("JuHe_Package_Id")) {
                            // The package id is kept in two places: the parameter builder and the
                            // shared status.
                            String packageId = xmlPullParser.nextText();
                            JuheBuildParameters.setJuHePackageId(packageId);
                            CommonStatus.getInstance().package_id = packageId;
                        } else if (xmlPullParser.getName().equals("JuHe_AppId")) {
                            CommonStatus.getInstance().app_id = xmlPullParser.nextText();
                        }
                        break;
                    default:
                        break;
                }
                // nextText() has already moved the parser to the element's end tag, so next()
                // continues after that element.
                type = xmlPullParser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取适龄提示的入口图标和Url地址
     */
    private JuHeAgeAppropriateMapper getAgeAppropriateTips() {
        // The mapper is returned in every case. If success is false or parsing throws, its fields
        // keep their defaults.
        JuHeAgeAppropriateMapper ageMapper = new JuHeAgeAppropriateMapper();
        //http请求
        JSONObject jo = SendHttp.getInstance().startJuHePost(SendHttp.getInstance().getUrlMap().get("age_appropriate_tips/query"), JuheBuildParameters.startBuildParameter(new HashMap<String, String>() {{
            // The timestamp is in milliseconds since the epoch. JuheBuildParameters builds the
            // request from this map.
            put("timestamp", String.valueOf(new Date().getTime()));
        }}));
        try {
            // A missing key throws JSONException, which is caught. Any fields assigned before the
            // throw keep their values.
            ageMapper.success = jo.getBoolean("success");
            if (ageMapper.success) {
                ageMapper.message = jo.getString("message");
                JSONObject data = jo.getJSONObject("data");
                ageMapper.pos_x = data.getDouble("pos_x");
                ageMapper.pos_y = data.getDouble("pos_y");
                ageMapper.icon = data.getString("icon");
                ageMapper.content_url = data.getString("content_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ageMapper;
    }

    /**
     * 开始巨合渠道的初始化
     */
    public JuHeAgeAppropriateMapper startJuHeInit(Context context) {
        //获取适龄提示所需信息
        return getAgeAppropriateTips();
    }
}
