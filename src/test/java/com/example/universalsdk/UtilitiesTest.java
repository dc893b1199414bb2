/*
 * Exercises SDK utilities with Robolectric hosting the app and a local SdkServer answering its
 * HTTP calls. The tests cover merging an old account database from shared storage at login, the
 * account table and first-run flags, channel parameters overridden by META-INF/mch.properties, and
 * analytics calls in YouMengSDK that are sent only when a key is set. setUp resets the SDK
 * singletons and starts the server. tearDown stops the server and blanks YouMengSDK.appKey, a
 * static that would otherwise carry a key into the next test. describe flattens account lists into
 * one comparable string.
 */
package com.example.universalsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.Utils.UserInfoManager.UserInfoManager;
import com.example.universalsdk.YouMengSDK.YouMengSDK;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private SdkServer server;

    @Before
    public void setUp() {
        Host.reset();
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
        YouMengSDK.appKey = "";
    }

    /**
     * Each user becomes "name password" and three digits for isBind, isPhone and isSMRZSuccess,
     * then ";", e.g. "a1 p2 111;".
     */
    private static String describe(List<StoreUserInfoMapper> users) {
        StringBuilder out = new StringBuilder();
        for (StoreUserInfoMapper user : users) {
            out.append(user.getUsername()).append(' ').append(user.getPassword()).append(' ').append(user.isBind() ? 1 : 0)
                    .append(user.isPhone() ? 1 : 0).append(user.isSMRZSuccess() ? 1 : 0).append(';');
        }
        return out.toString();
    }

    @Test
    public void oldDatabaseIsMergedAndOldTouristsAreHandled() {
        // Host.launch builds LaunchActivity and the game activity it starts; the engine calls
        // below go through the LittleGameHelper instance.
        AppActivity game = Host.launch();
        LittleGameHelper engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        // Granting the storage permission lets the SDK read the old database under external
        // storage.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStorageDirectory(), "yxsdk/yxsdk.db");
        old.getParentFile().mkdirs();
        // Deleted first so the database is built from scratch each run, with the columns of the
        // old schema.
        old.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("create table USER(id integer primary key autoincrement, username text, password text, loginTime text, isTourist text, isBind text)");
        // Three old rows: a bound account, a tourist with a 32-character name, and the tourist
        // yk12345678, the only one the server knows, with password pw1.
        db.execSQL("insert into USER(username, password, loginTime, isTourist, isBind) values ('olduser', 'oldpass', '1000', '0', '1'),"
                + " ('0123456789abcdef0123456789abcdef', 'x', '2000', '1', '0'), ('yk12345678', 'pw1', '3000', '1', '0')");
        db.close();
        server.addAccount("yk12345678", "pw1", null);

        engine.initSdk();
        // initSdk's answer comes back from the worker thread, so the looper is pumped until the
        // init result is stored.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null));
        engine.login(0);
        assertTrue(Host.awaitNext(game) instanceof UniversalActivity);
        assertEquals(CommonStatus.EnumPage.AutoLoginPage, CommonStatus.getInstance().getPage());
        // Expected after the merge: rows newest first by loginTime (3000 before 1000), the
        // 32-character tourist not carried over, and olduser keeping isBind 1.
        assertEquals("yk12345678 0 000;olduser oldpass 100;", describe(CommonStatus.getInstance().getAccountsList()));
        // Moves the main looper's clock on four seconds, running what the auto-login page
        // scheduled in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // the kept tourist's password was set to "0": the server refuses its auto-login
        assertTrue(Host.idleUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains("密码错误"))));
        // the accounts stay in the app's own storage: the shared copy is merged once and no new one is written there
        assertFalse(old.exists());
    }

    @Test
    public void accountTablesAndFirstRunFlags() {
        Context app = RuntimeEnvironment.getApplication();
        CommonStatus.getInstance().setUniversalContext(app);
        UserInfoManager users = UserInfoManager.getInstance();
        // init is needed before any read; an empty table gives null.
        users.init(app);
        assertNull(users.getAllUserInfo());
        users.addNormalUserInfo("a1", "p1", "0", "0", "0", "0");
        // Adding a1 again replaces its row with p2 and new flags instead of adding a second a1.
        users.addNormalUserInfo("a1", "p2", "0", "1", "1", "1");
        users.addTouristUserInfoWithTime("t1", "tp", "1", "0", "1", "0", "5");
        assertEquals("a1 p2 111;t1 tp 010;", describe(users.getAllUserInfo()));
        users.deleteUserInfo("a1");
        assertEquals("t1 tp 010;", describe(users.getAllUserInfo()));

        SaveInfoUtils flags = SaveInfoUtils.getInstance();
        // Each flag read also records itself: isFirstOpenApp is true then false, isActive false
        // then true, and isUserFirstPay true then false for 10001 but still true for 10002.
        assertEquals(Arrays.asList(true, false, false, true, true, false, true), Arrays.asList(flags.isFirstOpenApp(),
                flags.isFirstOpenApp(), flags.isActive(), flags.isActive(), flags.isUserFirstPay("10001"),
                flags.isUserFirstPay("10001"), flags.isUserFirstPay("10002")));
    }

    /**
     * Joins promote_id, game_appid, game_id, game_name, promote_account and the salt with spaces.
     */
    private static String parameters() {
        Map<String, String> map = BuildParameters.getInstance().getLocalMap();
        return map.get("promote_id") + " " + map.get("game_appid") + " " + map.get("game_id") + " " + map.get("game_name")
                + " " + map.get("promote_account") + " " + BuildParameters.getInstance().getSalt();
    }

    @Test
    public void channelKeyIsDecodedAndMchPropertiesOverrideTheChannelFile() throws Exception {
        UniversalSDK sdk = UniversalSDK.getInstance(); // YouMengSDK's static init reads mch.properties now, before it exists
        // Argument order traced by the result: "8", "A101", "101", the name and "wanneng" land as
        // promote_id, game_appid, game_id, game_name and promote_account.
        sdk.setParameters("8", "A101", "101", "测试游戏", "wanneng", "EA8PGw0NAEMWDAsTQ1NFWlc=");
        assertEquals("8 A101 101 测试游戏 wanneng wanneng-salt-2024", parameters());

        // The folder holding robolectric.properties is on the class path, so
        // META-INF/mch.properties placed there can be found as a resource.
        File classes = new File(getClass().getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
        File mch = new File(classes, "META-INF/mch.properties");
        mch.getParentFile().mkdirs();
        // The file holds JSON; its game_key yields the salt "mch-key-override" that the next
        // assertion expects.
        Files.write(mch.toPath(), ("{\"promote_id\":\"99\",\"promote_account\":\"mchacc\",\"game_id\":\"202\","
                + "\"game_appid\":\"B202\",\"game_name\":\"渠道游戏\",\"game_key\":\"Cg0JWAMGHkMKGwIVHAgRDQ==\"}").getBytes(UTF_8));
        try {
            sdk.setParameters("8", "A101", "101", "测试游戏", "wanneng", "EA8PGw0NAEMWDAsTQ1NFWlc=");
            // The same arguments now give the file's values: mch.properties wins over what
            // setParameters is passed.
            assertEquals("99 B202 202 渠道游戏 mchacc mch-key-override", parameters());
        } finally {
            // Deleted in finally so no later test sees the override.
            mch.delete();
        }
    }

    /**
     * Calls every YouMengSDK entry point in turn: pre-init, init, login, start of pay, payment,
     * then exchange.
     */
    private static void sendAll(YouMengSDK umeng, Context app) {
        umeng.YouMengPrInit(app);
        umeng.YouMengInit(app);
        umeng.YouMengSubmitLogin(app, "10001");
        umeng.UMengSubmitStartPay(app, "order-1", "r1", "60钻石", "6.0");
        umeng.YouMengSubmitPaymentInfo(app, "order-1", "r1", "60钻石", "6.0");
        umeng.YouMengSubmitExchangeInfo(6.0, 6.0, "order-1");
    }

    /** The real Umeng classes carry no stack map frames: only instrumented by Robolectric do they pass the JVM's verifier. */
    @Test
    @Config(instrumentedPackages = "com.umeng")
    public void umengSendsOnlyWithAnAppKey() {
        Context app = RuntimeEnvironment.getApplication();
        sendAll(new YouMengSDK(), app);
        // With appKey blank, neither log tag receives anything.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("UMGameAgent").isEmpty());

        // Any non-empty key turns sending on.
        YouMengSDK.appKey = "5f0ad686a44dc1748e14dc39";
        sendAll(new YouMengSDK(), app);
        assertEquals("common version is 9.3.8", ShadowLog.getLogsForTag("UMConfigure").get(0).msg);
        // UMGameAgent logs the payment first and the exchange second; the exchange has channel 9
        // and an empty currencyType.
        assertEquals("pay money=6.0 coin=6.0 source=2", ShadowLog.getLogsForTag("UMGameAgent").get(0).msg);
        assertEquals("exchange currencyAmount=6.0 currencyType= virtualAmount=6.0 channel=9 orderId=order-1",
                ShadowLog.getLogsForTag("UMGameAgent").get(1).msg);
    }
}
