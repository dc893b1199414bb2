/*
 * Walks through the app's start once and prints what each step reaches instead of asserting it. It
 * builds LaunchActivity and reports its splash drawable and the JuHeSdk container, waits for the
 * game activity, then calls initSdk and login on the engine and prints the first page's texts and
 * the engine log. The server starts before the launch and is stopped in finally.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.widget.ImageView;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.gartavia.juhesdk.JuHeSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.server.SdkServer;

/**
 * The app's start here (README): Robolectric hosts it, the stand-in server answers for the SDK's server,
 * and this class plays the engine's part for the game's first calls (initSdk, then login).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the launch so the SDK's first calls already find it.
        SdkServer server = SdkServer.start();
        try {
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            ImageView splash = launch.findViewById(com.evteria.qwer.R.id.juhe_splash_imageview);
            System.out.println("[start] LaunchActivity: splash " + splash.getDrawable().getClass().getSimpleName()
                    + ", JuHe container " + ReflectionHelpers.getField(JuHeSdk.getInstance(), "container").getClass().getName());
            // awaitNext builds the activity that the launch screen started.
            AppActivity game = (AppActivity) Host.awaitNext(launch);
            System.out.println("[start] game activity: " + game.getClass().getName());
            LittleGameHelper engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
            engine.initSdk();
            // idleUntil's result is ignored here; the print line that follows reads getInitMapper
            // directly.
            Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null);
            System.out.println("[start] SDK init: status " + CommonStatus.getInstance().getInitMapper().getStatus());
            engine.login(0);
            Activity page = Host.awaitNext(game);
            // The page's texts can appear after it is built, so the looper is pumped until any
            // text shows.
            Host.idleUntil(() -> Host.texts(page).length() > 0);
            System.out.println("[start] " + page.getClass().getSimpleName() + " " + CommonStatus.getInstance().getPage() + ": " + Host.texts(page));
            System.out.println("[start] engine received: " + Host.engineLog().trim());
        } finally {
            server.stop();
        }
    }
}
