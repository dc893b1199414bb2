package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class InGameJobsTest {

    private SdkServer server;
    private AppActivity game;
    private LittleGameHelper engine;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // the float ball's window list lives in a singleton of its own
        Field f = Class.forName("com.example.universalsdk.Float.FloatWindowManager").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    private void startGame() {
        game = Host.launch();
        engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        engine.initSdk();
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null
                && UniversalSDK.ageAppropriateMapper != null));
    }

    private static View v(Activity a, String id) {
        return a.findViewById(MResource.getIdByName(a, "id", id));
    }

    private static View v(Dialog d, String id) {
        return d.findViewById(MResource.getIdByName(d.getContext(), "id", id));
    }

    private static EditText edit(View holder) {
        if (holder instanceof EditText) return (EditText) holder;
        ViewGroup g = (ViewGroup) holder;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            if (c instanceof EditText) return (EditText) c;
            if (c instanceof ViewGroup && edit(c) != null) return edit(c);
        }
        return null;
    }

    /** The game calls login; the player signs in on the login page; returns the page that follows. */
    private Activity logIn(String account, String pass) {
        engine.login(0);
        return signIn(Host.awaitNext(game), account, pass);
    }

    private Activity signIn(Activity page, String account, String pass) {
        assertTrue(Host.idleUntil(() -> v(page, "userLogin_loginButton") != null));
        edit(v(page, "userLogin_accountEdit")).setText(account);
        edit(v(page, "userLogin_passEdit")).setText(pass);
        v(page, "agreement_check").performClick();
        v(page, "userLogin_loginButton").performClick();
        return Host.awaitNext(game);
    }

    private static ListView list(Activity page, int rows) {
        ListView l = (ListView) v(page, "baseSubAccount_listView");
        assertTrue(Host.idleUntil(() -> l.getAdapter().getCount() == rows && l.getChildCount() == rows));
        return l;
    }

    // ---- jobs ----

    @Test
    public void subAccounts() {
        String mainId = server.addAccount("player1", "pass123", null);
        startGame();
        Activity page = logIn("player1", "pass123");
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        ListView l = list(page, 2);
        assertTrue(Host.texts(l).contains("主账号（不可充值） | 小号：player1"));
        addSubAccount(page, l, "");
        assertTrue(Host.texts(Host.latestDialog().getWindow().getDecorView()).contains("请输入小号名称"));
        addSubAccount(page, l, "alt one");
        addSubAccount(page, l, "alt two");
        l = list(page, 4);
        assertTrue(Host.texts(l).contains("alt one | 小号：player1_1 | alt two | 小号：player1_2"));

        // the default mark: tick saves, untick removes
        View tick = row(l, 2).findViewById(MResource.getIdByName(page, "id", "singleSubAccount_defaultButton"));
        tick.performClick();
        String altOne = SaveInfoUtils.getInstance().getDefaultSubAccount(mainId);
        assertNotNull(altOne);
        tick.performClick();
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(mainId));

        // explanation and default-login pages open and close
        for (String[] p : new String[][]{{"baseSubAccount_subAccountExplainButton", "subAccountExplain_closeButton"},
                {"baseSubAccount_defaultLoginButton", "defaultLogin_closeButton"}}) {
            v(page, p[0]).performClick();
            Host.idleUntil(() -> v(page, p[1]) != null);
            v(page, p[1]).performClick();
            assertTrue(Host.idleUntil(() -> v(page, p[1]) == null));
        }

        // "change account" returns to the login page; signing in again shows the sub-accounts again
        v(page, "baseSubAccount_changeAccountButton").performClick();
        assertTrue(page.isFinishing());
        Activity login = Host.awaitNext(game);
        assertEquals(CommonStatus.EnumPage.LoginPage, CommonStatus.getInstance().getPage());
        assertTrue(Host.idleUntil(() -> Host.texts(login).contains("快速游戏")));
        Activity again = signIn(login, "player1", "pass123");
        l = list(again, 4);
        // choose "alt two" as default and log it in: the game gets that sub-account's id
        row(l, 3).findViewById(MResource.getIdByName(page, "id", "singleSubAccount_defaultButton")).performClick();
        String altTwo = SaveInfoUtils.getInstance().getDefaultSubAccount(mainId);
        row(l, 3).performClick();
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + altTwo)));
        assertTrue(again.isFinishing());

        // next login: the default is logged in directly, no sub-account page
        engine.logout();
        ShadowLog.clear();
        engine.login(0);
        Activity auto = Host.awaitNext(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + altTwo)));
        assertNull(Host.startNext(game));
        assertTrue(auto.isFinishing());
    }

    private void addSubAccount(Activity page, ListView l, String name) {
        Dialog before = Host.latestDialog();
        row(l, 0).findViewById(MResource.getIdByName(page, "id", "addSubButton_button")).performClick();
        Dialog add = Host.latestDialog();
        assertTrue(add != before);
        ((EditText) v(add, "addSUbAccountDialog_edit")).setText(name);
        v(add, "addAccountDialog_confirmButton").performClick();
        if (name.isEmpty()) {
            assertTrue(Host.latestDialog() != add && add.isShowing());
            add.dismiss();
        } else {
            int rows = l.getAdapter().getCount() + 1;
            list(page, rows);
            assertFalse(add.isShowing());
        }
    }

    private static View row(ListView l, int i) {
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }
}
