/*
 * Checks user-entered account, password, phone, real-name and ID-card strings. Each check returns
 * null when the input passes and otherwise a localized message, looked up by resource name through
 * MResource from the context held by CommonStatus, so that context must be set before any check
 * runs.
 */
package com.example.universalsdk.Utils;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyStringUtils {

    /**
     * Rules are tried in order and the first failure wins: "abc" gets the length and charset
     * message, "123456" the all-digits one, "abcdef" the all-letters one, and "abc123" passes with
     * null.
     */
    public static String verifyAccount(String account) {
        String contentSize = "^[0-9A-Za-z]{6,20}$";//账号的长度为6-20，包含数字或字母
        String rtn_value = null;
        Pattern pattern = Pattern.compile(contentSize);
        Matcher matcherSize = pattern.matcher(account);
        if (!matcherSize.matches()) {
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_rightDigitAccount"));
            return rtn_value;
        }
        // Reaching this point means the account already has 6-20 letters or digits, so matching
        // only digits is enough to detect an all-digit account.
        String allDigit = "^[0-9]{6,20}$";//账号不能全部都是数字
        Matcher matcherDigit = Pattern.compile(allDigit).matcher(account);
        if (matcherDigit.matches()) {
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_accountAllDigit"));
            return rtn_value;
        }
        String allAlpha = "^[a-zA-Z]{6,20}$";//账号不能全部都是字母
        Matcher matcherAlpha = Pattern.compile(allAlpha).matcher(account);
        if (matcherAlpha.matches()) {
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_accountAllAlpha"));
        }
        return rtn_value;
    }

    public static String verifyPass(String pass) {
        // Passwords use only the length and charset rule, so all-digit or all-letter passwords
        // pass.
        String contentSize = "^[0-9A-Za-z]{6,20}$";//密码的长度为6-20，包含数字或字母
        String rtn_value = null;
        Pattern pattern = Pattern.compile(contentSize);
        Matcher matcherSize = pattern.matcher(pass);
        if (!matcherSize.matches()) {
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_rightDigitPass"));
            return rtn_value;
        }
        return rtn_value;
    }

    public static String verifyPhone(String phone) {
        // Exactly 11 ASCII digits; spaces, a leading plus sign or separators fail.
        String contentSize = "^[0-9]{11}$";
        String rtn_value = null;
        Pattern pattern = Pattern.compile(contentSize);
        Matcher matcherSize = pattern.matcher(phone);
        if (!matcherSize.matches())
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_rightPhone"));
        return rtn_value;
    }

    public static String verifyHans(String info) {
        // Accepts 2 to 20 characters from the CJK Unified Ideographs range U+4E00 to U+9FA5;
        // letters, digits, spaces or a middle dot fail.
        String contentSize = "^[\\u4e00-\\u9fa5]{2,20}$";
        String rtn_value = null;
        Pattern pattern = Pattern.compile(contentSize);
        Matcher matcherSize = pattern.matcher(info);
        if (!matcherSize.matches())
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_realName"));
        return rtn_value;
    }

    public static String verifyIdCard(String info) {
        String rtn_value;
        if (info == null)
            rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_idcard"));
        else {
            // Only length is checked: any string of exactly 15 or 18 characters passes, whatever
            // it contains.
            if (info.length() != 18 && info.length() != 15)
                rtn_value = CommonStatus.getInstance().universalContext.getResources().getString(MResource.getIdByName(CommonStatus.getInstance().universalContext, "string", "notice_idcard"));
            else rtn_value = null;
        }
        return rtn_value;
    }
}
