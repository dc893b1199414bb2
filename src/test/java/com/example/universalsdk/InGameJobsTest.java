/*
 * Drives the SDK through the game's engine calls under Robolectric and checks what a player sees
 * and what the game is told. It covers sub-account choice, real-name checks, update prompts,
 * payment, role reports, the float ball and user centre, logout, exit, age tips and sharing. Each
 * test starts from Host.reset with the stub server taken in setUp, launches the game activity and
 * starts SDK init. Tests wait on pages and callbacks with Host.idleUntil conditions rather than
 * fixed delays. Results are read from views found by resource name, from the engine log of
 * callbacks, and from the requests the stub server recorded.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.gartavia.container.IContainer;
import com.gartavia.juhesdk.JuHeSdk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.server.SdkServer;

/**
 * The landscape 1024 by 768 dp qualifier sets the display that the float-ball and age-tips
 * position checks compute from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class InGameJobsTest {

    /**
     * Taken fresh in setUp and stopped in tearDown; tests set its answers and read back its
     * recorded accounts, orders and submits.
     */
    private SdkServer server;
    /**
     * game and engine are set only once startGame has run (updatePrompt sets game itself), so a
     * test that skips startGame must not use engine.
     */
    private AppActivity game;
    private LittleGameHelper engine;

    /**
     * Resets the shared host before each test and keeps its stub server for the test to use.
     */
    @Before
    public void setUp() {
        Host.reset();
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    private void startGame() {
        // Launches the game, takes the engine helper the launch registered and starts init. It
        // returns only once both the init mapper and the age-appropriate mapper are set, so later
        // steps can rely on the init answer being applied; the assertTrue fails if the wait gives
        // up.
        game = Host.launch();
        engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        engine.initSdk();
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null
                && UniversalSDK.ageAppropriateMapper != null));
    }

    /**
     * Looks a view up by its resource name through MResource. It returns null while the page does
     * not hold that view, which the idleUntil conditions rely on to wait for a view to appear or
     * disappear.
     */
    private static View v(Activity a, String id) {
        return a.findViewById(MResource.getIdByName(a, "id", id));
    }

    /**
     * Same lookup inside a dialog, resolving the name against the dialog's context.
     */
    private static View v(Dialog d, String id) {
        return d.findViewById(MResource.getIdByName(d.getContext(), "id", id));
    }

    /**
     * Returns the holder itself if it is an EditText, otherwise the first EditText found
     * depth-first among its descendants, or null if there is none. The holder must be an EditText
     * or a ViewGroup, or the cast throws.
     */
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
        // login(0) makes the game open the login page as its next activity; signIn then fills that
        // page.
        engine.login(0);
        return signIn(Host.awaitNext(game), account, pass);
    }

    private Activity signIn(Activity page, String account, String pass) {
        // Waits for the login button so the page is laid out before the harness enters the account
        // and password, then returns whatever page the sign-in starts next.
        assertTrue(Host.idleUntil(() -> v(page, "userLogin_loginButton") != null));
        Host.passwordLogin(page, account, pass);
        return Host.awaitNext(game);
    }

    /**
     * Waits until the adapter holds the given number of rows and the same number of row views are
     * attached, so row(l, i) can reach each one. For example, the first list after sign-in has 2
     * rows: the add-button row 0 and the main-account row 1.
     */
    private static ListView list(Activity page, int rows) {
        ListView l = (ListView) v(page, "baseSubAccount_listView");
        assertTrue(Host.idleUntil(() -> l.getAdapter().getCount() == rows && l.getChildCount() == rows));
        return l;
    }


    /** A player signs in and picks the main account: the game is logged in. Returns the main user id. */
    private String play() {
        // The account is registered first so the server knows it when the login page submits it.
        String id = server.addAccount("player1", "pass123", null);
        startGame();
        Activity page = logIn("player1", "pass123");
        // Row 1 of the two-row list is the main account; row 0 carries the add button.
        row(list(page, 2), 1).performClick();
        // Success is read from the engine log as a login callback with code 0 and the main id.
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + id)));
        return id;
    }

    private static IContainer container() {
        try {
            // Reads JuHeSdk's private container field from the singleton by reflection. Any
            // reflective failure becomes an IllegalStateException, so callers need not declare it.
            Field f = JuHeSdk.class.getDeclaredField("container");
            f.setAccessible(true);
            return (IContainer) f.get(JuHeSdk.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds the activity the game started next, keeping its controller (the host destroys finished pages). */
    private ActivityController<? extends Activity> nextPage() {
        // The one-element array lets the lambda keep the intent it found while the loop polls
        // until the game records a started activity.
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null));
        // Building the page here keeps its ActivityController, so a test can pause, stop and
        // destroy it in order after leaving it.
        return Robolectric.buildActivity(UniversalActivity.class, next[0]).setup();
    }

    /**
     * Joins the values for the keys with '|' in the given order. A missing key appends the text
     * null, so a mismatch shows up in the joined string rather than as an exception; with a=1 and
     * no b, keys a and b give 1|null.
     */
    private static String fields(Map<String, String> m, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append(b.length() == 0 ? "" : "|").append(m.get(k));
        return b.toString();
    }

    /**
     * Role JSON passed to create, level and active. Its r7, Hero, level 3, s2 and Two recur in the
     * server and status assertions.
     */
    private static final String ROLE = "{\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"serverId\":\"s2\",\"serverName\":\"Two\"}";

    // ---- jobs ----

    @Test
    public void subAccounts() {
        String mainId = server.addAccount("player1", "pass123", null);
        startGame();
        Activity page = logIn("player1", "pass123");
        // An account with no saved default sub-account lands on the sub-account page after
        // sign-in.
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        ListView l = list(page, 2);
        // The main-account row is marked as not able to top up and shows the sub-account name
        // player1.
        assertTrue(Host.texts(l).contains("主账号（不可充值） | 小号：player1"));
        // An empty name is refused: the add dialog stays open and a newer dialog asks for a
        // sub-account name.
        addSubAccount(page, l, "");
        assertTrue(Host.texts(Host.latestDialog().getWindow().getDecorView()).contains("请输入小号名称"));
        addSubAccount(page, l, "alt one");
        addSubAccount(page, l, "alt two");
        // After two additions there are four rows: the add row, the main account, alt one
        // (player1_1) and alt two (player1_2).
        l = list(page, 4);
        assertTrue(Host.texts(l).contains("alt one | 小号：player1_1 | 默认 | alt two | 小号：player1_2"));

        // the default mark: tick saves, untick removes
        View tick = row(l, 2).findViewById(MResource.getIdByName(page, "id", "singleSubAccount_defaultButton"));
        // The default button toggles. The first click saves that row's id as the main account's
        // default, and the second click clears it back to null.
        tick.performClick();
        String altOne = SaveInfoUtils.getInstance().getDefaultSubAccount(mainId);
        assertNotNull(altOne);
        tick.performClick();
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(mainId));

        // explanation and default-login pages open and close
        for (String[] p : new String[][]{{"baseSubAccount_subAccountExplainButton", "小号说明"},
                {"baseSubAccount_defaultLoginButton", "默认登录说明"}}) {
            // a quick double tap opens the page once
            v(page, p[0]).performClick();
            v(page, p[0]).performClick();
            // Waits until the explanation page shows the title that belongs to this button;
            // closing it must then remove its close button from the page.
            assertTrue(Host.idleUntil(() -> v(page, "subAccountExplain_title") != null
                    && p[1].equals(((TextView) v(page, "subAccountExplain_title")).getText().toString())));
            v(page, "subAccountExplain_closeButton").performClick();
            assertTrue(Host.idleUntil(() -> v(page, "subAccountExplain_closeButton") == null));
        }

        // "change account" returns to the login page; signing in again shows the sub-accounts again
        v(page, "baseSubAccount_changeAccountButton").performClick();
        // Changing account finishes the sub-account page at once and starts the login page, whose
        // quick-play text shows that it has loaded.
        assertTrue(page.isFinishing());
        Activity login = Host.awaitNext(game);
        assertEquals(CommonStatus.EnumPage.LoginPage, CommonStatus.getInstance().getPage());
        assertTrue(Host.idleUntil(() -> Host.texts(login).contains("快速游戏")));
        Activity again = signIn(login, "player1", "pass123");
        l = list(again, 4);
        // choose "alt two" as default and log it in: the game gets that sub-account's id
        row(l, 3).findViewById(MResource.getIdByName(page, "id", "singleSubAccount_defaultButton")).performClick();
        // Reads back the id the click saved; the login callback must then carry that id.
        String altTwo = SaveInfoUtils.getInstance().getDefaultSubAccount(mainId);
        row(l, 3).performClick();
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + altTwo)));
        assertTrue(again.isFinishing());

        // next login: the default is logged in directly, no sub-account page
        engine.logout();
        // Clearing the log lets the next check see only this login's callback.
        ShadowLog.clear();
        engine.login(0);
        Activity auto = Host.awaitNext(game);
        // Advances the main looper's clock by four seconds so delayed posts run. The default then
        // logs in with no sub-account page, which startNext returning null confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + altTwo)));
        assertNull(Host.startNext(game));
        assertTrue(auto.isFinishing());

        // a saved default that the server refuses: after its notice the sub-account page opens to go on
        SaveInfoUtils.getInstance().setDefaultSubAccount(mainId, "999999");
        engine.logout();
        engine.login(0);
        Host.awaitNext(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The refusal shows a dialog saying the account does not exist. Its exit button leads to
        // the sub-account page, which still lists all four rows.
        assertTrue(Host.idleUntil(() -> Host.texts(Host.latestDialog().getWindow().getDecorView()).contains("账号不存在")));
        v(Host.latestDialog(), "notifyExitButton").performClick();
        Activity choose = Host.awaitNext(game);
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        assertTrue(Host.texts(list(choose, 4)).contains("alt two"));
    }

    /**
     * Opens the add dialog from row 0's button, types the name and confirms. A new dialog must
     * appear, compared by identity with the one before. With an empty name, the add dialog stays
     * open behind a newer one and is dismissed here; otherwise the list must grow by one row and
     * the dialog must close.
     */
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
            // The target is counted right after the confirm, before the list has grown, so 2 rows
            // must become 3.
            int rows = l.getAdapter().getCount() + 1;
            list(page, rows);
            assertFalse(add.isShowing());
        }
    }

    /**
     * Maps an adapter position to a child view by subtracting the first visible position: position
     * 3 with first visible 2 gives child 1. Returns null if that row is not laid out.
     */
    private static View row(ListView l, int i) {
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    @Test
    public void realNameCheck() {
        String id = play();
        // One-element array that receives the container callback's result from the lambda.
        String[] result = new String[1];
        // flags 1 to 4: leaving the page without success reports what the container maps for the flag
        for (int flag = 1; flag <= 4; flag++) {
            ShadowLog.clear();
            result[0] = null;
            // doChannelShiMing with the flag opens the verify page as the game's next activity.
            container().doChannelShiMing(flag, r -> result[0] = r);
            ActivityController<? extends Activity> c = nextPage();
            assertEquals(CommonStatus.EnumPage.VerifyIdPage, CommonStatus.getInstance().getPage());
            // The worker is held until after destroy, so a submitted check cannot answer while the
            // page is alive; releasing it must then succeed.
            CountDownLatch hold = Host.holdWorker();
            if (flag == 2) {
                // the player leaves while the check is on its way: its late answer is dropped
                edit(v(c.get(), "commonVerifyId_realNameEdit")).setText("张三");
                edit(v(c.get(), "commonVerifyId_idCardEdit")).setText("110101198001011234");
                v(c.get(), "commonVerifyId_button").performClick();
            }
            c.get().onBackPressed();
            // The full pause, stop and destroy order runs the page's teardown before the held work
            // is let go.
            c.pause().stop().destroy();
            assertTrue(Host.release(hold));
            // Odd flags (1 and 3) reach the game as a failed login with empty fields and leave the
            // callback unset. Even flags (2 and 4) give fail to the callback and write nothing to
            // the engine log.
            if (flag % 2 == 1) {
                assertTrue(Host.engineLog().contains("loginCallback code=1 uid= sessionId= name= token= message=实名认证失败"));
                assertNull(result[0]);
            } else {
                assertEquals("fail", result[0]);
                assertEquals("", Host.engineLog());
            }
        }
        ShadowLog.clear();
        container().doChannelShiMing(1, r -> result[0] = r);
        ActivityController<? extends Activity> c = nextPage();
        Activity page = c.get();
        edit(v(page, "commonVerifyId_realNameEdit")).setText("张三");
        // A ten-digit number is refused with a prompt asking for a correct ID number.
        edit(v(page, "commonVerifyId_idCardEdit")).setText("1101011990");
        v(page, "commonVerifyId_button").performClick();
        assertTrue(Host.texts(Host.latestDialog().getWindow().getDecorView()).contains("请输入正确的身份证号"));
        // Both an 18-digit and a 15-digit number are accepted. Each is saved on the server account
        // in turn, so the second one overwrites the first.
        for (String number : new String[]{"110101199001011234", "110101900101123"}) {
            edit(v(page, "commonVerifyId_idCardEdit")).setText(number);
            v(page, "commonVerifyId_button").performClick();
            assertTrue(Host.idleUntil(() -> number.equals(server.accountInfo("player1").get("idcard"))));
        }
        assertEquals("张三", server.accountInfo("player1").get("real_name"));
        // With flag 1, a passed check completes the login: code 0 with the main id, the page
        // finishes, and no code=1 failure is logged.
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + id)));
        assertTrue(page.isFinishing());
        c.pause().stop().destroy();
        assertFalse(Host.engineLog().contains("code=1"));

        // a check of its own (flag 2): its success goes to the check's callback, not to a login
        ShadowLog.clear();
        result[0] = null;
        container().doChannelShiMing(2, r -> result[0] = r);
        ActivityController<? extends Activity> own = nextPage();
        edit(v(own.get(), "commonVerifyId_realNameEdit")).setText("李四");
        edit(v(own.get(), "commonVerifyId_idCardEdit")).setText("110101199201011234");
        v(own.get(), "commonVerifyId_button").performClick();
        // Waits for success on the callback, then confirms it is still success after teardown and
        // that no login callback was written.
        assertTrue(Host.idleUntil(() -> "success".equals(result[0])));
        own.pause().stop().destroy();
        assertEquals("success", result[0]);
        assertEquals("", Host.engineLog());
    }

    @Test
    public void updatePrompt() {
        // Runs once for each version code the server returns, 1 and then 2. The host is reset
        // before the second launch so that init runs again.
        for (int code = 1; code <= 2; code++) {
            if (code == 2) {
                Host.reset();
            }
            // The server answers init with this code, title, notes and download link.
            server.setVersion(code, "新版本 v" + code, "修复问题 " + code, "http://dl.example/qwer" + code + ".apk");
            ShadowLog.clear();
            game = Host.launch();
            ((LittleGameHelper) LittleGameHelper.getActivityInstance()).initSdk();
            Activity page = Host.awaitNext(game);
            assertEquals(CommonStatus.EnumPage.UpdatePage, CommonStatus.getInstance().getPage());
            assertTrue(Host.idleUntil(() -> v(page, "updateDownloadButton") != null));
            assertTrue(Host.texts(page).contains("新版本 v" + code + " | 修复问题 " + code));
            v(page, "updateDownloadButton").performClick();
            // The download button opens the link with ACTION_VIEW.
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://dl.example/qwer" + code + ".apk", view.getDataString());
            // With code 1 the exit button is hidden. With code 2 it shows, and pressing it
            // finishes the page, after which the game's first AppActivity log line is init
            // success.
            assertEquals(code == 1 ? View.GONE : View.VISIBLE, v(page, "updateExitButton").getVisibility());
            assertEquals(0, ShadowLog.getLogsForTag("AppActivity").size());
            if (code == 2) {
                v(page, "updateExitButton").performClick();
                assertTrue(page.isFinishing());
                assertEquals("init success", ShadowLog.getLogsForTag("AppActivity").get(0).msg);
            }
        }
    }

    @Test
    public void payment() {
        String id = play();
        engine.create(ROLE);
        ShadowLog.clear();
        // The last argument, 6, is the price, which the server records as 6.0. The server id and
        // name in the order come from the created role (s2, Two), not from these arguments.
        engine.payment(id, "gem60", "60 gems", "d", "x", "order-1", "r7", "Hero", "3", "6");
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("paymentCallback")));
        // By default the stub server answers unpaid, which reaches the game as code 1.
        assertEquals("paymentCallback code=1 message=未支付\n", Host.engineLog());
        assertEquals("order-1|gem60|6.0|r7|Hero|s2|Two|" + id, fields(server.orders().get(0),
                "order_id", "product_id", "price", "role_id", "role_name", "server_id", "server_name", "user_id"));
        // Switching the server to paid turns the next payment into code 0, and its order is
        // recorded second.
        server.setPayAnswersPaid(true);
        ShadowLog.clear();
        engine.payment(id, "gem60", "60 gems", "d", "x", "order-2", "r7", "Hero", "3", "6");
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("paymentCallback")));
        assertEquals("paymentCallback code=0 message=success\n", Host.engineLog());
        assertEquals("order-2", server.orders().get(1).get("order_id"));

        // paying after the logout (no user kept): the order goes out with the main user id the logout left, and is answered
        server.setPayAnswersPaid(false);
        engine.logout();
        ShadowLog.clear();
        engine.payment(id, "gem60", "60 gems", "d", "x", "order-3", "r7", "Hero", "3", "6");
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("paymentCallback")));
        assertEquals("paymentCallback code=1 message=未支付\n", Host.engineLog());
        // After logout the third order carries an empty user id, yet it still gets the unpaid
        // answer.
        assertEquals("", server.orders().get(2).get("user_id"));
    }

    @Test
    public void roleData() {
        String id = play();
        // With activity success on, the role reports make the float ball show a bitmap image.
        server.setActivitySuccess(true);
        engine.create(ROLE);
        engine.level(4, ROLE);
        // create and level send two reports; active sends the third.
        assertTrue(Host.idleUntil(() -> server.submits().size() == 2));
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().floatImage != null
                && CommonStatus.getInstance().floatImage.getDrawable() instanceof BitmapDrawable));
        engine.active(ROLE);
        assertTrue(Host.idleUntil(() -> server.submits().size() == 3));
        // Report types 1, 2 and 3 match create, level and active. level sends 4, while create and
        // active carry the ROLE level of 3.
        String[] types = {"1", "2", "3"}, levels = {"3", "4", "3"};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i] + "|" + id + "|r7|Hero|" + levels[i] + "|s2|Two", fields(server.submits().get(i),
                    "type", "user_id", "role_id", "role_name", "role_level", "server_id", "server_name"));
        }
        CommonStatus st = CommonStatus.getInstance();
        // The SDK status keeps the role and server from the reports.
        assertEquals("r7|Hero|s2|Two", st.role_id + "|" + st.role_name + "|" + st.server_id + "|" + st.server_name);
        // The bitmap later gives way to the hongbao_logo drawable resource.
        assertTrue(Host.idleUntil(() -> !(st.floatImage.getDrawable() instanceof BitmapDrawable)));
        assertEquals(MResource.getIdByName(game, "drawable", "hongbao_logo"),
                shadowOf(st.floatImage.getDrawable()).getCreatedFromResId());
    }

    /** Clicks the float ball; returns the user-centre dialog. */
    private Dialog userCenter() {
        // Waits for the float ball, clicks it and returns the newest dialog, which must be
        // showing.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().floatImage != null));
        CommonStatus.getInstance().floatImage.performClick();
        Dialog d = Host.latestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static WebView web(Dialog d) {
        // The user centre's WebView is the first child of its layout.
        return (WebView) ((ViewGroup) v(d, "userCenter_layout")).getChildAt(0);
    }

    /** The page at {@code url} is loaded in the user centre and calls the bridge method. */
    private static void js(Dialog d, String url, String method, String data) throws Exception {
        // Fires the page-load callbacks, loads the url and idles so the WebView holds it. It then
        // calls the named method, with one string argument, on the object registered as android,
        // and idles again so that posted UI work runs.
        WebView w = web(d);
        shadowOf(w).performSuccessfulPageLoadClientCallbacks();
        w.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
        Object bridge = shadowOf(w).getJavascriptInterface("android");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String url(Dialog d) {
        return shadowOf(web(d)).getLastLoadedUrl();
    }

    @Test
    public void floatBallAndUserCenter() throws Exception {
        // The init answer carries icon_place for the ball's vertical placement.
        server.setInitField("icon_place", 75);
        String id = play();
        engine.create(ROLE);
        CommonStatus st = CommonStatus.getInstance();
        assertTrue(Host.idleUntil(() -> st.floatImage != null && st.getFloatView().getVisibility() == View.VISIBLE));
        assertEquals(st.floatImage, st.getFloatView().getChildAt(0));
        // The expected y is a quarter of the display height less 14% of universalFloat. For
        // example, a 768 px display with universalFloat 100 gives 754, then a y of 188.
        int height = (int) (game.getWindowManager().getDefaultDisplay().getHeight() - st.universalFloat * 0.14);
        assertEquals((int) (height * 0.25f), ((WindowManager.LayoutParams) st.getFloatView().getLayoutParams()).y);

        Dialog d = userCenter();
        String url = url(d);
        assertTrue(url.startsWith("https://usercenter-debug.example/?"));
        Map<String, String> q = new HashMap<>();
        // Splits the query on '&' and each pair at its first '='. Values stay encoded, and a pair
        // without '=' would throw.
        for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
            q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        // user_id and child_user_id both hold the main id, since play picks the main account.
        assertEquals(id + "|" + id + "|r7|Hero|s2|Two|2001|1001|" + st.getUserToken() + "|sdk", fields(q, "user_id",
                "child_user_id", "role_id", "role_name", "server_id", "server_name", "package_id", "app_id", "token", "type"));
        // The sign is checked against juheSign over every other parameter, with sign and
        // sdk_version taken out first.
        String sign = q.remove("sign");
        q.remove("sdk_version");
        assertEquals(SdkRulesTest.juheSign(q, "juhe-secret-1001"), sign);

        // pages from another host get nothing done
        for (String m : new String[]{"closeDialog", "changeWindowSize", "switchChildAccount", "startSwitchUser"}) {
            js(d, "https://other.example/?x=1", m, "{\"percent\":50}");
        }
        assertTrue(d.isShowing() && st.getHasLogin() && !Host.engineLog().contains("code=2"));
        // a picked image comes back to the page's file callback
        Uri[][] picked = new Uri[1][];
        // Opening the file chooser starts an ACTION_CHOOSER for result. The result sent back to
        // the game reaches the page's callback as a one-element Uri array.
        shadowOf(web(d)).getWebChromeClient().onShowFileChooser(web(d), uris -> picked[0] = uris, null);
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/1");
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);

        js(d, url, "closeDialog", "{}");
        assertFalse(d.isShowing());
        d = userCenter();
        js(d, url(d), "changeWindowSize", "{\"percent\":50}");
        // percent 50 sets the dialog width to half the display width in pixels.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 2, d.getWindow().getAttributes().width);
        // resized, the panel stays open
        assertTrue(d.isShowing());
        d.cancel();

        // switchChildAccount: the game is logged out, and its next login opens the sub-account page
        SaveInfoUtils.getInstance().setDefaultSubAccount(id, id);
        d = userCenter();
        js(d, url(d), "switchChildAccount", "{}");
        assertFalse(d.isShowing());
        assertNull(SaveInfoUtils.getInstance().getDefaultSubAccount(id));
        // The game is told with code 2, and the float ball is removed and its view hidden.
        assertTrue(Host.engineLog().contains("loginCallback code=2"));
        assertTrue(Host.idleUntil(() -> st.floatImage == null && st.getFloatView().getVisibility() == View.GONE));
        ShadowLog.clear();
        engine.login(0);
        Activity page = Host.awaitNext(game);
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, st.getPage());
        row(list(page, 2), 1).performClick();
        assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + id)));

        // startSwitchUser: logged out
        ShadowLog.clear();
        d = userCenter();
        js(d, url(d), "startSwitchUser", "{}");
        assertFalse(d.isShowing() || st.getHasLogin());
        assertTrue(Host.engineLog().contains("loginCallback code=2"));
    }

    @Test
    public void logoutAndSwitchFromTheGame() throws Exception {
        String id = play();
        CommonStatus st = CommonStatus.getInstance();
        // Round 0 uses reLogin and round 1 uses clearSession. Each must answer with only its own
        // callback, clear the login and user info and remove the ball; then the game logs in
        // again.
        for (int i = 0; i < 2; i++) {
            assertTrue(Host.idleUntil(() -> st.floatImage != null && st.getFloatView().getVisibility() == View.VISIBLE));
            ShadowLog.clear();
            if (i == 0) {
                // the ball's 4-second fade check comes due while it is shown
                Thread.sleep(4100);
                engine.reLogin(0, 0);
            } else {
                engine.clearSession();
            }
            assertEquals(i == 0 ? "reLoginCallback code=0\n" : "clearSessionCallback\n", Host.engineLog());
            assertFalse(st.getHasLogin());
            assertNull(st.getUserInfo());
            assertTrue(Host.idleUntil(() -> st.floatImage == null && st.getFloatView().getVisibility() == View.GONE));
            // the game logs in again: the saved account signs in by itself
            engine.login(0);
            Host.awaitNext(game);
            // The first page awaited is the login page. The four-second idle lets its automatic
            // sign-in run, and the page after that is the two-row sub-account list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            row(list(Host.awaitNext(game), 2), 1).performClick();
            assertTrue(Host.idleUntil(() -> Host.engineLog().contains("loginCallback code=0 uid=" + id)));
        }
    }

    @Test
    public void exit() {
        startGame();
        // Back on the game opens the exit confirmation each time. Cancel closes it and keeps the
        // game running; confirm closes it and finishes the game.
        for (String button : new String[]{"cancel_button", "confirm_button"}) {
            game.onBackPressed();
            Dialog d = Host.latestDialog();
            assertTrue(Host.texts(d.getWindow().getDecorView()).contains("确定要退出游戏吗？"));
            v(d, button).performClick();
            assertFalse(d.isShowing());
            assertEquals(button.equals("confirm_button"), game.isFinishing());
        }
    }

    @Test
    public void ageTips() {
        server.addAccount("player1", "pass123", null);
        startGame();
        engine.login(0);
        Activity login = Host.awaitNext(game);
        JuHeAgeTips tips = CommonStatus.getInstance().tips;
        // The age tips dialog shows over the login page.
        assertTrue(tips.isShowing());
        Display display = tips.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams at = tips.getWindow().getAttributes();
        // The dialog sits at 5% of the display width and 10% of its height; 1024 by 768 pixels
        // would give 51,76.
        assertEquals((int) (display.getWidth() * 0.05) + "," + (int) (display.getHeight() * 0.1), at.x + "," + at.y);
        ((ViewGroup) tips.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the tips' content opens the age page WebView on the login page, and its close
        // button removes it again.
        assertTrue(Host.idleUntil(() -> v(login, "juHe_age_webView") != null));
        assertEquals("http://juhe-debug.example/age.html", shadowOf((WebView) v(login, "juHe_age_webView")).getLastLoadedUrl());
        v(login, "jeHe_age_view_close_button").performClick();
        assertTrue(Host.idleUntil(() -> v(login, "juHe_age_webView") == null));
        v(login, "forgetPassButton").performClick();
        // The forgot-password page hides the tips, and its back button brings them back.
        assertFalse(tips.isShowing());
        assertTrue(Host.idleUntil(() -> v(login, "baseForgetPass_backButton") != null));
        v(login, "baseForgetPass_backButton").performClick();
        assertTrue(Host.idleUntil(() -> tips.isShowing()));

        signIn(login, "player1", "pass123");
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        // After sign-in, a new tips instance replaces the old one and shows on the sub-account
        // page.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().tips != tips));
        assertTrue(CommonStatus.getInstance().tips.isShowing());
    }

    @Test
    public void weChatShare() throws Exception {
        server.setInitField("appid", "wx0123");
        play();
        Dialog d = userCenter();
        String url = url(d);
        String link = "{\"type\":2,\"shareType\":2,\"content\":\"come play\",\"title\":\"qwer\",\"url\":\"http://share.example/1\"}";
        js(d, url, "shareWeixi", link);
        // With no WeChat client installed, the share only shows a toast saying so.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

        // with WeChat installed (its app stands in here), the request goes out for the scene asked
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        Field api = WeiXinController.class.getDeclaredField("api");
        api.setAccessible(true);
        // Replaces the static api field with a proxy: sendReq calls are recorded, boolean methods
        // return true, int methods return 0 and any other method returns null.
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (o, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) a[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
        }));
        js(d, url, "shareWeixi", link);
        js(d, url, "shareWeixi", "{\"type\":1,\"shareType\":1,\"content\":\"hello\",\"title\":\"qwer\",\"url\":\"\"}");
        assertEquals(2, sent.size());
        // The first request (type and shareType 2) goes to the chat session as a web page with
        // url, title and content. The second (both 1) goes to the timeline as plain text, with the
        // title as its description.
        SendMessageToWX.Req a = sent.get(0), b = sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, a.scene);
        assertEquals("http://share.example/1|qwer|come play", ((WXWebpageObject) a.message.mediaObject).webpageUrl + "|"
                + a.message.title + "|" + a.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, b.scene);
        assertEquals("hello|qwer", ((WXTextObject) b.message.mediaObject).text + "|" + b.message.description);
    }
}
