/*
 * Follows the app from launch to the login page, asserting each step. LaunchActivity shows a
 * bitmap splash, picks the JuHeSdkContainer_WanNeng container, starts the game activity and
 * finishes itself. initSdk then login(0) opens UniversalActivity on LoginPage. Each test begins
 * with Host.reset and a new server, stopped in tearDown.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.UniversalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private SdkServer server;

    @Before
    public void setUp() {
        Host.reset();
        server = Host.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchReachesTheLoginPage() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(shadowOf(launch).getContentView() != null);
        android.widget.ImageView splash = launch.findViewById(com.evteria.qwer.R.id.juhe_splash_imageview);
        assertTrue(splash.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(org.robolectric.util.ReflectionHelpers.getField(com.gartavia.juhesdk.JuHeSdk.getInstance(), "container")
                instanceof com.gartavia.container.JuHeSdkContainer_WanNeng);
        AppActivity game = (AppActivity) Host.awaitNext(launch);
        assertTrue(launch.isFinishing());
        // engineLog reads the "Engine" log tag; the game reports server id 1 before the SDK is
        // initialised.
        assertTrue(Host.engineLog().contains("setCpServerId serverId=1"));

        LittleGameHelper engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        engine.initSdk();
        // The init answer is posted back from the worker thread, so the looper is pumped until it
        // is stored.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null));
        engine.login(0);
        Activity page = Host.awaitNext(game);
        assertTrue(page instanceof UniversalActivity);
        // With no saved account the first page is LoginPage; in UtilitiesTest a merged saved
        // account leads to AutoLoginPage instead.
        assertEquals(CommonStatus.EnumPage.LoginPage, CommonStatus.getInstance().getPage());
        // The page's text can show after the page state is set, so this waits for the "快速游戏"
        // label.
        assertTrue(Host.idleUntil(() -> Host.texts(page).contains("快速游戏")));
    }
}
