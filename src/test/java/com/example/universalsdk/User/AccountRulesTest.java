/*
 * Checks the account rules of the SDK under Robolectric: which strings the text validators accept
 * or refuse, how request bodies are signed with the channel salt, how saved accounts are ordered
 * and removed, how an edit field takes its right-hand view, and the new-device flag kept per user.
 * Before each test, setUp clears the SDK singletons through Host.reset and then gives the
 * application context to CommonStatus, so every test starts fresh. Each validator returns null for
 * an accepted string and otherwise the notice text, which the tests read through the notice
 * helper.
 */
package com.example.universalsdk.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalSDK;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.Utils.VerifyStringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lua.Host;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Robolectric's application context, set again before each test; notice resolves string
     * resources through it.
     */
    private Context context;

    @Before
    public void setUp() {
        // Must come before setUniversalContext: CommonStatus is one of the singletons reset nulls,
        // so a context set earlier would be lost.
        Host.reset();
        context = RuntimeEnvironment.getApplication();
        CommonStatus.getInstance().setUniversalContext(context);
    }

    /**
     * Looks the string up by name through MResource, giving the exact text a validator returns
     * when it refuses an input.
     */
    private String notice(String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    @Test
    public void accountPasswordAndPhoneRules() {
        // Accounts of 6 and of 20 letters and digits pass; 5 or 21 characters, an underscore, a
        // space or Chinese characters each get the notice_rightDigitAccount text.
        assertNull(VerifyStringUtils.verifyAccount("abc123"));
        assertNull(VerifyStringUtils.verifyAccount("A1b2C3d4E5f6G7h8I9j0"));
        for (String bad : new String[]{"abc12", "abcdefghij1234567890x", "abc_123", "abc 123", "张三abc123"}) {
            assertEquals(bad, notice("notice_rightDigitAccount"), VerifyStringUtils.verifyAccount(bad));
        }
        // Accounts that are all digits or all letters get separate notices of their own.
        assertEquals(notice("notice_accountAllDigit"), VerifyStringUtils.verifyAccount("13800000000"));
        assertEquals(notice("notice_accountAllAlpha"), VerifyStringUtils.verifyAccount("abcdefgh"));

        // Unlike accounts, passwords may be all letters or all digits; 5 or 21 characters,
        // punctuation and spaces are refused.
        assertNull(VerifyStringUtils.verifyPass("abcdef"));
        assertNull(VerifyStringUtils.verifyPass("123456"));
        for (String bad : new String[]{"ab123", "abcdefghij1234567890x", "pass!1", "pass 12"}) {
            assertEquals(bad, notice("notice_rightDigitPass"), VerifyStringUtils.verifyPass(bad));
        }

        // A phone number must be exactly 11 digits: 10 digits, 12 digits, or a letter among digits
        // are refused.
        assertNull(VerifyStringUtils.verifyPhone("13800000000"));
        for (String bad : new String[]{"1380000000", "138000000000", "1380000000a"}) {
            assertEquals(bad, notice("notice_rightPhone"), VerifyStringUtils.verifyPhone(bad));
        }

        // A real name must be two or more Chinese characters and nothing else.
        assertNull(VerifyStringUtils.verifyHans("张三"));
        for (String bad : new String[]{"张", "zhang san", "张三1"}) {
            assertEquals(bad, notice("notice_realName"), VerifyStringUtils.verifyHans(bad));
        }
    }

    /**
     * setParameters takes promote_id, game_appid, game_id, game_name, promote_account and an
     * encoded key, from which the SDK derives the salt the assertion expects.
     */
    @Test
    public void requestsAreSignedWithTheChannelSalt() throws Exception {
        // the channel's parameters as the container passes them from channel_config.xml
        UniversalSDK.getInstance().setParameters("8", "A101", "101", "测试游戏", "wanneng", "EA8PGw0NAEMWDAsTQ1NFWlc=");
        assertEquals("wanneng-salt-2024", BuildParameters.getInstance().getSalt());

        // The double-brace HashMap is an anonymous subclass filled in its initializer; startBuild
        // adds the channel fields and md5_sign and returns the JSON Base64-encoded.
        String body = BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
            put("password", "pass0101");
            put("account", "player01");
        }});
        JSONObject sent = new JSONObject(new String(Base64.decode(body, Base64.DEFAULT), "UTF-8"));
        StringBuilder keys = new StringBuilder();
        // The expected string shows the keys come out sorted, md5_sign among them, with a space
        // after each.
        for (Iterator<String> it = sent.keys(); it.hasNext(); ) {
            keys.append(it.next()).append(' ');
        }
        assertEquals("account game_appid game_id game_name md5_sign password promote_account promote_id sdk_platform ",
                keys.toString());
        // md5 of the values in key order (without the sign itself), then the salt
        String signed = "player01" + "A101" + "101" + "测试游戏" + "pass0101" + "wanneng" + "8" + "2" + "wanneng-salt-2024";
        assertEquals(BuildParameters.md5(signed), sent.getString("md5_sign"));
        // An MD5 digest in hex is always 32 characters.
        assertEquals(32, sent.getString("md5_sign").length());
    }

    @Test
    public void savedAccountsNewestFirstAndRemoved() throws InterruptedException {
        // The account store needs its context before SaveInfoUtils is used; with no rows
        // getUserInfo gives null, not an empty list.
        UserInfoManager.getInstance().init(context);
        SaveInfoUtils saved = SaveInfoUtils.getInstance();
        assertNull(saved.getUserInfo());
        saved.SaveAccountInfo("player01", "pass0101");
        // The 5 ms pauses give each save a later time, so the newest-first order can't hinge on
        // two saves in one millisecond.
        Thread.sleep(5);
        saved.SaveAccountInfo("player02", "pass0202");
        assertEquals("player02:pass0202 player01:pass0101", names(saved.getUserInfo()));
        Thread.sleep(5);
        // logging in again moves the account to the front and keeps its newest password, without a second row
        saved.SaveAccountInfo("player01", "new0101");
        assertEquals("player01:new0101 player02:pass0202", names(saved.getUserInfo()));
        // After the re-save only the newest password matches.
        assertEquals(Arrays.asList(true, false), Arrays.asList(saved.passIsRight("player01", "new0101"),
                saved.passIsRight("player01", "pass0101")));
        saved.removeUserInfo("player02");
        assertEquals("player01:new0101", names(saved.getUserInfo()));
        // Removing the last account brings getUserInfo back to null.
        saved.removeUserInfo("player01");
        assertNull(saved.getUserInfo());
    }

    /**
     * Joins "username:password" pairs with single spaces, in list order, so a whole list is
     * checked in one assertion.
     */
    private static String names(ArrayList<StoreUserInfoMapper> accounts) {
        StringBuilder out = new StringBuilder();
        for (StoreUserInfoMapper account : accounts) {
            out.append(out.length() > 0 ? " " : "").append(account.getUsername()).append(':').append(account.getPassword());
        }
        return out.toString();
    }

    @Test
    public void editFieldTakesItsRightViewAndHeight() {
        // commitNow attaches the fragment at once, so getView is ready before the setters run.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        commonView_edit field = new commonView_edit();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, field).commitNow();
        field.setRightImage(new View(host));
        field.setRightImageHeight(30);
        ViewGroup right = field.getView().findViewById(MResource.getIdByName(host, "id", "commonEdit_rightLayout"));
        assertEquals(1, right.getChildCount());
        // The height is checked as the raw 30 passed in.
        assertEquals(30, right.getLayoutParams().height);
    }

    @Test
    public void newDeviceCheckOncePerUser() {
        // isRemoteLogin is true for an id until SaveRemoteLogin stores it; saving 10002 keeps
        // 10001 stored, so each user keeps a flag of its own.
        SaveInfoUtils saved = SaveInfoUtils.getInstance();
        assertTrue(saved.isRemoteLogin("10001"));
        saved.SaveRemoteLogin("10001");
        assertFalse(saved.isRemoteLogin("10001"));
        assertTrue(saved.isRemoteLogin("10002"));
        saved.SaveRemoteLogin("10002");
        assertFalse(saved.isRemoteLogin("10001"));
        assertFalse(saved.isRemoteLogin("10002"));
    }
}
