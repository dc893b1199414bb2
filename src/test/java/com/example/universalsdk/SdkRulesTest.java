/*
 * Checks four SDK rules under Robolectric against a stub server that each test takes fresh from
 * Host: default sub-accounts are stored per main account, the JuHe request string is sorted and
 * signed, the float ball's height follows its place percent, and the payment answer decides
 * success or failure. The JuHe case recomputes the signature with juheSign rather than trusting
 * the app's own code. Setup resets Host before taking its server, and teardown stops that server.
 * Several tests set fields on the shared CommonStatus singleton before calling into the SDK,
 * because the code under test reads its context and state from there.
 */
package com.example.universalsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.FloatWindowUtils;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Utils.JuheUtils.JuheBuildParameters;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.cocos2dx.lua.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.SdkServer;

/** The rules the in-game jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * The stub backend for the current test, taken after Host.reset() so no test sees an earlier
     * test's accounts or answers.
     */
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Reset must come first: the server fetched on the next line belongs to the reset host.
        Host.reset();
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The JuHe signature, computed apart from the app: md5(sorted k=v joined by & + secret), lower-case hex. */
    static String juheSign(Map<String, String> params, String secret) throws Exception {
        // Entries are appended in TreeMap key order with '&' before every entry but the first, so
        // {role_id=r1, app_id=9} becomes "app_id=9&role_id=r1"; an empty map leaves only the
        // secret to hash.
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] d = MessageDigest.getInstance("MD5").digest((b + secret).getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, d) reads the 16 digest bytes as a positive number and %032x pads with
        // leading zeros, so a digest that starts with a zero byte still yields 32 hex characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void defaultSubAccountIsKeptPerMainAccount() {
        Context app = RuntimeEnvironment.getApplication();
        // SaveInfoUtils.getInstance() draws on the context stored here, so it is set before the
        // store is fetched.
        CommonStatus.getInstance().universalContext = app;
        SaveInfoUtils store = SaveInfoUtils.getInstance();
        assertNull(store.getDefaultSubAccount("100"));
        // Removing a key that has no entry is expected to do nothing and leave the lookup at null.
        store.removeDefaultSubAccount("100");
        assertNull(store.getDefaultSubAccount("100"));

        store.setDefaultSubAccount("100", "101");
        store.setDefaultSubAccount("200", "201");
        // A second set for "100" replaces "101"; the entry for "200" must be left alone.
        store.setDefaultSubAccount("100", "102");
        assertEquals("102|201", store.getDefaultSubAccount("100") + "|" + store.getDefaultSubAccount("200"));
        assertNull(store.getDefaultSubAccount("300"));
        store.removeDefaultSubAccount("100");
        assertNull(store.getDefaultSubAccount("100"));
        assertEquals("201", store.getDefaultSubAccount("200"));
        // kept for the next start of the app
        assertEquals("201", new SaveInfoUtils(app).getDefaultSubAccount("200"));
    }

    @Test
    public void juheParametersAreSortedAndSigned() throws Exception {
        JuheBuildParameters.setJuHeAppSecret("s3cret");
        JuheBuildParameters.setJuHePackageId("2001");
        HashMap<String, String> in = new HashMap<>();
        in.put("role_id", "r1");
        in.put("app_id", "9");
        in.put("sdk_version", "1.2");
        // The expected signature covers app_id, package_id (from setJuHePackageId) and role_id,
        // but not sdk_version, although sdk_version still shows up in the output string before the
        // sign.
        String sign = juheSign(Map.of("app_id", "9", "package_id", "2001", "role_id", "r1"), "s3cret");
        assertEquals("app_id=9&package_id=2001&role_id=r1&sdk_version=1.2&sign=" + sign,
                JuheBuildParameters.startBuildParameter(in));
        // the secret takes part in the signature
        JuheBuildParameters.setJuHeAppSecret("other");
        // Any sign entry is dropped, so the second build starts from the same inputs and only the
        // secret differs.
        in.remove("sign");
        assertTrue(!JuheBuildParameters.startBuildParameter(in).endsWith(sign));
    }

    @Test
    public void floatBallHeightFollowsIconPlacePercent() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CommonStatus.getInstance().universalContext = game;
        CommonStatus.getInstance().universalFloat = 300;
        FloatWindowUtils.getInstance().initFloatWindow(game);
        FloatWindowUtils.getInstance().bindFloatWindow(game, game.getWindow().getDecorView().getWindowToken());
        FloatWindowLayout ball = CommonStatus.getInstance().getFloatView();
        // The space the ball can move in is the screen height minus 14% of universalFloat; with a
        // height of 842, room is 842 - 42 = 800.
        int room = (int) (game.getWindowManager().getDefaultDisplay().getHeight() - 300 * 0.14);
        // y runs linearly from -room/2 at 0 to +room/2 at 100: with room 800, place 20 gives
        // -(int)(800 × 0.3) = -240, 50 gives 0, and 80 gives 240.
        int[][] expected = {{0, -room / 2}, {20, -(int) (room * 0.3f)}, {50, 0}, {80, (int) (room * 0.3f)}, {100, room / 2}};
        for (int[] e : expected) {
            ball.setPosition(e[0]);
            assertEquals("icon_place " + e[0], e[1], ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        }
    }

    @Test
    public void payAnswerDecidesSuccess() {
        Host.launch();
        ((LittleGameHelper) LittleGameHelper.getActivityInstance()).initSdk();
        // Payment needs the init answer, so the test waits until the init mapper is set.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null));
        UserInfoMapper user = new UserInfoMapper();
        user.setId("10001");
        CommonStatus.getInstance().setUserInfo(user);
        String[] got = new String[1];
        UniversalPaymentCallback callback = new UniversalPaymentCallback() {
            @Override
            public void spendSuccess() {
                got[0] = "success";
            }

            @Override
            public void spendFailed(String msg) {
                got[0] = "failed " + msg;
            }
        };
        // status 1 is paid; any other answer fails with the server's message; no answer fails as a network fault
        String[] expected = {"failed 未支付", "success", "failed 网络异常"};
        for (int i = 0; i < 3; i++) {
            // got is cleared before each round, so the wait below can only end on that round's
            // callback.
            got[0] = null;
            if (i == 1) {
                server.setPayAnswersPaid(true);
            } else if (i == 2) {
                // The server is stopped only in the last round, because the rounds before it still
                // need answers from it.
                server.stop();
            }
            UniversalSDK.getInstance().universalSDKPay("o" + i, "p", "6.0", "gem", "gem", "r", "R", "s", "S", callback);
            assertTrue(Host.idleUntil(() -> got[0] != null));
            assertEquals(expected[i], got[0]);
        }
        // The first order ("o0") must carry the id of the user set earlier, which shows the
        // payment request is built from CommonStatus's user.
        assertEquals("10001", server.orders().get(0).get("user_id"));
    }
}
