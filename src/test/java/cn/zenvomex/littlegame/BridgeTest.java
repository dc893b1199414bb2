/*
 * Robolectric tests that drive the game's bridge, LittleGameHelper, through the channel container
 * into the SDK against a stub SdkServer, checking results in the engine log, Android logs, toasts,
 * CommonStatus and the requests the server recorded. setUp resets Host, then takes a fresh server
 * and launched game activity for every test, and tearDown stops that server. SDK work runs on
 * other threads and on the main looper, so assertions wait through Host.idleUntil instead of
 * checking once. Most tests begin with initSdk, and those that need a user then run logIn.
 */
package cn.zenvomex.littlegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.SubAccountSystem.View.BaseSubAccountView;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.UniversalSDK;
import com.gartavia.container.JuHeSdkContainer_WanNeng;
import com.gartavia.juhesdk.JuHeSdk;
import com.huawei.android.util.HwNotchSizeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Recreated in setUp for each test and stopped in tearDown.
     */
    private SdkServer server;
    private AppActivity game;
    private LittleGameHelper engine;

    @Before
    public void setUp() {
        Host.reset();
        server = Host.server();
        game = Host.launch();
        // The running activity instance, cast to the bridge class whose methods the tests call.
        engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initSdk() {
        engine.initSdk();
        // Init has succeeded once CommonStatus holds an init mapper; the test fails if that never
        // happens.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null));
    }

    static boolean logged(String tag, String text) {
        // Polls Robolectric's captured log lines for the tag until one contains the text,
        // returning false if none ever does.
        return Host.idleUntil(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text)));
    }

    static boolean engineGot(String line) {
        return Host.idleUntil(() -> Host.engineLog().contains(line));
    }

    /**
     * Searches depth-first over the manager's fragments and each one's child fragments, returning
     * the first instance of the type, or null.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Fragment> T await(Activity page, Class<T> type) {
        // A one-element array carries the match out of the lambda, which may only capture
        // effectively final locals.
        Object[] found = new Object[1];
        assertTrue(Host.idleUntil(() -> (found[0] = find(((FragmentActivity) page).getSupportFragmentManager(), type)) != null));
        return type.cast(found[0]);
    }

    /** The player logs in with account/password on the SDK's login page, then picks the main account; returns its id. */
    static String logIn(SdkServer server, Activity game, LittleGameHelper engine) {
        // The account exists on the stub server before the login page submits it.
        String userId = server.addAccount("player1", "pass123", null);
        engine.login(0);
        Activity login = Host.awaitNext(game);
        assertTrue(Host.idleUntil(() -> Host.view(login, "userLogin_loginButton") != null));
        Host.passwordLogin(login, "player1", "pass123");
        BaseSubAccountView accounts = await(Host.awaitNext(game), BaseSubAccountView.class);
        ListView list = accounts.getView().findViewById(MResource.getIdByName(game, "id", "baseSubAccount_listView"));
        // Waits for at least two rows so row 1 exists; getView builds that row and performClick
        // fires its listener directly.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 1));
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(engineGot("loginCallback code=0"));
        return userId;
    }

    @Test
    public void initSdkReadsTheChannelFileAndInitsAgainstTheServer() {
        // setFail makes the named request fail with the given message; passing null below lets it
        // succeed again.
        server.setFail("init", "游戏不存在");
        engine.initSdk();
        // The failure is logged with the server's message, the SDK's own text and -1, and a toast
        // is shown as well.
        assertTrue(logged("AppActivity", "init failed: 游戏不存在 初始化配置错误，请检查 -1"));
        assertTrue(Host.idleUntil(() -> "初始化失败，参数配置错误，请检查".equals(ShadowToast.getTextOfLatestToast())));

        server.setFail("init", null);
        initSdk();
        assertTrue(logged("AppActivity", "init success"));
    }

    @Test
    public void loginReachesLoginCallback() {
        initSdk();
        String userId = logIn(server, game, engine);
        // The same token is expected both as sessionId and as token in the callback line.
        String token = CommonStatus.getInstance().getUserToken();
        assertTrue(Host.engineLog().contains("loginCallback code=0 uid=" + userId + " sessionId=" + token
                + " name=player1 token=" + token + " message=success"));
    }

    @Test
    public void failedRealNameReachesLoginCallbackAndReLoginSwitchesAccount() {
        initSdk();
        logIn(server, game, engine);
        // the JuHe SDK asks the channel for the real-name check during login (flag 1); the player leaves the page
        JuHeSdk.getInstance().doShiMing(1, null);
        // Robolectric only records started intents, so the verify page is built from that intent
        // by hand.
        Intent verify = shadowOf(game).getNextStartedActivity();
        ActivityController<UniversalActivity> page = Robolectric.buildActivity(UniversalActivity.class, verify).setup();
        // finish before destroy makes isFinishing true, so UniversalActivity.onDestroy sends
        // Logout, which reaches the engine as a code=1 real-name failure.
        page.get().finish();
        page.pause().stop().destroy();
        assertTrue(engineGot("loginCallback code=1 uid= sessionId= name= token= message=实名认证失败"));

        engine.reLogin(0, 1);
        assertTrue(engineGot("reLoginCallback code=0"));
        // After reLogin no login is active.
        assertFalse(CommonStatus.getInstance().getHasLogin());
        // paused frames: the auto-login page's spinner does not run the clock on into its countdown after the test
        ShadowChoreographer.setPaused(true);
        // Logging in again opens the auto-login page, which shows the first login left a saved
        // account.
        engine.login(0);
        assertTrue(Host.awaitNext(game) instanceof UniversalActivity);
        assertEquals(CommonStatus.EnumPage.AutoLoginPage, CommonStatus.getInstance().getPage());
    }

    @Test
    public void paymentReportsTheServersAnswer() {
        initSdk();
        String userId = logIn(server, game, engine);
        // Submitting the role first matters: the recorded order's server id and name, s1 and 一区,
        // come from ROLE and not from the payment call.
        engine.loginStatistic(ROLE);
        engine.payment(userId, "item6", "60钻石", "desc", "identify", "order-1", "r1", "勇者", "9", "6");
        // By default the stub answers unpaid, giving code=1 with the server's message.
        assertTrue(engineGot("paymentCallback code=1 message=未支付"));
        server.setPayAnswersPaid(true);
        engine.payment(userId, "item6", "60钻石", "desc", "identify", "order-2", "r1", "勇者", "9", "6");
        assertTrue(engineGot("paymentCallback code=0 message=success"));
        // The second recorded order; its price, passed as 6, arrives as 6.0.
        Map<String, String> order = server.orders().get(1);
        assertEquals(Arrays.asList("order-2", "item6", "6.0", "60钻石", userId, "r1", "勇者", "s1", "一区"),
                Arrays.asList(order.get("order_id"), order.get("product_id"), order.get("price"), order.get("name"),
                        order.get("user_id"), order.get("role_id"), order.get("role_name"), order.get("server_id"),
                        order.get("server_name")));
    }

    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":\"9\",\"serverId\":\"s1\",\"serverName\":\"一区\"}";

    @Test
    public void roleDataIsSubmittedWithItsType() {
        initSdk();
        String userId = logIn(server, game, engine);
        engine.active(ROLE);
        engine.create(ROLE);
        engine.loginStatistic(ROLE);
        engine.level(10, ROLE);
        engine.statisLogin("r2", "法师", "3", "s2", "二区", "");
        engine.statisCreateRole("r2", "法师", "3", "s2", "二区", "");
        engine.statisLevelup("r2", "法师", "4", "s2", "二区", "");
        // Seven calls give seven submissions, recorded in call order.
        assertTrue(Host.idleUntil(() -> server.submits().size() == 7));
        StringBuilder seen = new StringBuilder();
        for (Map<String, String> s : server.submits()) {
            seen.append(s.get("type")).append(' ').append(s.get("user_id")).append(' ').append(s.get("role_id")).append(' ')
                    .append(s.get("role_name")).append(' ').append(s.get("role_level")).append(' ')
                    .append(s.get("server_id")).append(' ').append(s.get("server_name")).append('\n');
        }
        String one = " " + userId + " r1 勇者 ", two = " " + userId + " r2 法师 ";
        // Worked mapping: active and loginStatistic send type 3, create sends 1, level sends 2
        // with the level argument 10 instead of the role's 9, and the three statis calls give 3, 1
        // and 2 with their own fields.
        assertEquals("3" + one + "9 s1 一区\n1" + one + "9 s1 一区\n3" + one + "9 s1 一区\n2" + one + "10 s1 一区\n"
                + "3" + two + "3 s2 二区\n1" + two + "3 s2 二区\n2" + two + "4 s2 二区\n", seen.toString());
    }

    @Test
    public void logoutRemovesTheFloatBallAndClearSessionCallsBack() {
        initSdk();
        logIn(server, game, engine);
        CommonStatus status = CommonStatus.getInstance();
        // After login the float ball exists and is visible; logout has to clear floatImage and
        // hide the view.
        assertTrue(Host.idleUntil(() -> status.floatImage != null && status.getFloatView().getVisibility() == View.VISIBLE));
        engine.logout();
        assertTrue(Host.idleUntil(() -> status.floatImage == null && status.getFloatView().getVisibility() == View.GONE));
        assertFalse(status.getHasLogin());
        assertTrue(logged("AppActivity", "logout success: channel WanNengsdk logout"));
        engine.clearSession();
        assertTrue(engineGot("clearSessionCallback"));
    }

    @Test
    public void showFloatOpenForumOpenPageAndHideAgeTipReachTheirParts() {
        List<String> calls = new ArrayList<>();
        // Records each doChannelShowGameCenter call and still runs the real one.
        JuHeSdkContainer_WanNeng container = new JuHeSdkContainer_WanNeng() {
            @Override
            public void doChannelShowGameCenter() {
                calls.add("doChannelShowGameCenter");
                super.doChannelShowGameCenter();
            }
        };
        container.onCreate(game);
        // Swaps the recording container into the JuHeSdk singleton through its private field.
        ReflectionHelpers.setField(JuHeSdk.getInstance(), "container", container);
        initSdk();
        engine.showFloat();
        assertTrue(logged("WanNeng", "do WanNeng doChannelShowFloat1"));
        engine.oepnForum();
        engine.openPage(ROLE);
        // oepnForum and openPage each reach the game center once.
        assertEquals(Arrays.asList("doChannelShowGameCenter", "doChannelShowGameCenter"), calls);

        // The age data is fetched asynchronously during init, so the test waits for it before
        // logging in.
        assertTrue(Host.idleUntil(() -> UniversalSDK.ageAppropriateMapper != null));
        engine.login(0);
        Host.awaitNext(game);
        // The opened SDK page publishes its age tip in CommonStatus.tips, and that tip has to be
        // showing.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().tips != null && CommonStatus.getInstance().tips.isShowing()));
        engine.hideAgeTip();
        // hideAgeTip hides the tip while the reference stays set.
        assertTrue(Host.idleUntil(() -> !CommonStatus.getInstance().tips.isShowing()));
    }

    @Test
    public void gettersReadTheAppAndTheDevice() throws Exception {
        assertEquals("com.evteria.qwer", LittleGameHelper.getAppName());
        assertEquals("1.0.3.1", LittleGameHelper.getAppVersion());
        assertEquals("1", LittleGameHelper.getAppBuild());
        // The expected path is built from the external storage directory plus the Android/obb
        // layout.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Android/obb/com.evteria.qwer/main.1.com.evteria.qwer.obb",
                LittleGameHelper.getPath());

        WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("a4:5e:60:c1:22:33");
        shadowOf(wifi).setConnectionInfo(info);
        // While a real MAC is reported, it is returned as is.
        assertEquals("a4:5e:60:c1:22:33", LittleGameHelper.getMacAddress());
        // With the MAC set to that fixed value and phone-state permission granted, the device id
        // is returned with an IMEI: prefix instead.
        shadowOf(info).setMacAddress("02:00:00:00:00:00");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("IMEI:860000000000001", LittleGameHelper.getMacAddress());

        // Keyboard height is forwarded to the Cocos2dx edit-box helper and logged; battery power
        // round-trips through its setter and getter.
        engine.setSoftKeyboardHeight(300f);
        assertTrue(logged("Cocos2dxEditBoxHelper", "setKeyboardHeight 300.0"));
        engine.setBattleryPower(0.75f);
        assertEquals(0.75f, engine.getBatteryPower(), 0f);
        // The default configuration gives no notch height.
        assertEquals("0", LittleGameHelper.getAdjustNotchScreenHeight());
    }

    private static String notchFor(String brand) {
        // Build.BRAND is overwritten through reflection before each lookup.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        return LittleGameHelper.getAdjustNotchScreenHeight();
    }

    @Test
    public void notchHeightIsTakenByBrandElseByTheScreenRatio() {
        int statusBar = game.getResources().getDimensionPixelSize(
                game.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // The status-bar height has to differ from 44 so the later cases can tell which source
        // answered.
        assertTrue(statusBar > 0 && statusBar != 44);
        // On this tall screen, 800 by 360 dp or a ratio of about 2.22, the first three brand
        // strings answer 44 while the fourth answers 0.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        assertEquals("44", notchFor("Xiaomi"));
        assertEquals("44", notchFor("OPPO"));
        assertEquals("44", notchFor("vivo"));
        assertEquals("0", notchFor("samsung"));
        // While HwNotchSizeUtil reports a notch, that brand answers 88.
        assertEquals("88", notchFor("HUAWEI"));
        // a Huawei without a notch answers false: the screen's ratio decides
        HwNotchSizeUtil.notch = false;
        assertEquals("44", notchFor("HUAWEI"));
        HwNotchSizeUtil.notch = true;
        // Once the system property is set, that brand answers the status-bar height instead of 44;
        // the system feature below does the same for the next brand.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals(String.valueOf(statusBar), notchFor("Xiaomi"));
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(String.valueOf(statusBar), notchFor("OPPO"));
        // On a 640 by 360 dp screen, a ratio of about 1.78, a brand with no rule of its own
        // answers 0.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        assertEquals("0", notchFor("Google"));
    }
}
