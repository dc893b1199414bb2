package org.cocos2dx.lua;

import android.app.Activity;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.SdkServer;

/**
 * The app's start here (README): Robolectric hosts it, the stand-in server answers for the SDK's server,
 * and this class plays the engine's part for the game's first calls (initSdk, then login).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SdkServer server = SdkServer.start();
        try {
            System.out.println("[start] LaunchActivity: splash juhe_splash_image/splash1.png, JuHe onCreate, doGetJuHeServerId");
            AppActivity game = Host.launch();
            System.out.println("[start] game activity: " + game.getClass().getName());
            LittleGameHelper engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
            engine.initSdk();
            Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null);
            System.out.println("[start] SDK init: status " + CommonStatus.getInstance().getInitMapper().getStatus());
            engine.login(0);
            Activity page = Host.awaitNext(game);
            Host.idleUntil(() -> Host.texts(page).length() > 0);
            System.out.println("[start] " + page.getClass().getSimpleName() + " " + CommonStatus.getInstance().getPage() + ": " + Host.texts(page));
            System.out.println("[start] engine received: " + Host.engineLog().trim());
        } finally {
            server.stop();
        }
    }
}
