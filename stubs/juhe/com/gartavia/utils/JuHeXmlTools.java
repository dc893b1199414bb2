// Stand-in for the JuHe aggregation SDK's JuHeXmlTools: reads one element's text from an xml file in assets.
package com.gartavia.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class JuHeXmlTools {

    // 返回 assets/fileName 中名为 key 的元素的文本，没有时返回 ""
    public static String readXmlMsg(Context context, String fileName, String key) {
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("JuHeXmlTools", "read " + fileName + " " + key + " failed: " + e);
        }
        return "";
    }
}
