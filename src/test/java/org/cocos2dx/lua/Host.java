package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalSDK;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.server.SdkServer;

/**
 * Robolectric is this app's host here: it runs the main looper, and builds each activity the app starts.
 */
public final class Host {

    private Host() {
    }

    /**
     * Runs the main looper until the condition holds (or 10 s pass); the SDK's worker thread posts back to it.
     * With paused frames (a test of a countdown) each round also moves the clock on by a frame, as a device's time passes.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        // A real-time cap of 10 s, whatever the looper's clock does.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor(0) runs only what is already due. 16 ms, about one frame, moves paused
            // frames on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowChoreographer.isPaused() ? 16 : 0));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The pause gives the worker thread time to post back between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Volatile, because it is written on the worker and read on the test thread.
     */
    private static volatile Thread heldWorker;

    /** Holds the SDK's worker thread, as a slow server would, until {@link #release} lets it go on. */
    public static CountDownLatch holdWorker() {
        CountDownLatch hold = new CountDownLatch(1);
        // This task fills the single worker, so every SDK task queued after it waits.
        CommonStatus.getInstance().singleThreadExecutor.execute(() -> {
            heldWorker = Thread.currentThread();
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    /** Lets the held worker go on and runs what it posts back; false if the worker died of an exception (the app would end). */
    public static boolean release(CountDownLatch hold) {
        hold.countDown();
        try {
            // A single-thread executor replaces a thread that died of an exception. Getting the
            // same thread back shows the held task and all queued after it ended without throwing.
            Thread next = CommonStatus.getInstance().singleThreadExecutor.submit(Thread::currentThread).get(10, TimeUnit.SECONDS);
            // One round of the main looper, to run what the worker posted.
            idleUntil(() -> true);
            return next == heldWorker;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows the activity that {@code from} (or the application) started next, or null. */
    public static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // Activities started from the application context are recorded on the application, not
            // on the activity.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // An intent with no component names no class to build.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the next started activity and builds it. */
    public static Activity awaitNext(Activity from) {
        Activity[] next = new Activity[1];
        // startNext takes the intent off the queue, so the built activity is kept here. If nothing
        // starts in 10 s, the result is null.
        idleUntil(() -> (next[0] = startNext(from)) != null);
        return next[0];
    }

    /** Launches the app as the device would, up to the game activity. */
    public static AppActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return (AppActivity) awaitNext(launch);
    }

    /** The visible texts (and hints of empty fields) of a view tree, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        // Each text is followed by " | ". trim drops only the final space.
        return out.toString().trim();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint instead. Other TextViews with empty text add
            // nothing.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The player ticks the login page's agreement, types account and password into its fields and presses login. */
    public static void passwordLogin(Activity page, String account, String pass) {
        // The agreement is ticked first, as the player would before pressing login.
        view(page, "userLogin_agreementView").findViewById(id(page, "agreement_check")).performClick();
        field(page, "userLogin_accountEdit").setText(account);
        field(page, "userLogin_passEdit").setText(pass);
        view(page, "userLogin_loginButton").performClick();
    }

    public static <T extends View> T view(Activity page, String idName) {
        return page.findViewById(id(page, idName));
    }

    /** The EditText of a commonView_edit placed under the given id. */
    public static EditText field(Activity page, String holder) {
        // Every commonView_edit holds a child with the same id, so the search starts from the
        // holder to find the right one.
        return view(page, holder).findViewById(id(page, "commonEdit_edit"));
    }

    private static int id(Activity page, String name) {
        return MResource.getIdByName(page, "id", name);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** What the engine stand-in logged for the game's native callbacks. */
    public static String engineLog() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    /** Clears the SDK's singletons so that each test starts as a fresh process would. */
    public static void reset() {
        // what the last test left on the SDK's worker thread (an image still loading) posts back before its state goes
        try {
            // The empty task waits for all queued worker tasks, and the idle then runs what they
            // posted. Both happen before the singletons go, so old posts cannot reach new
            // instances.
            CommonStatus.getInstance().singleThreadExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : new String[]{"com.example.universalsdk.Common.CommonStatus",
                "com.example.universalsdk.UniversalSDK", "com.example.universalsdk.Utils.SendHttp",
                "com.example.universalsdk.Utils.BuildParameters",
                "com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils",
                "com.example.universalsdk.Utils.UserInfoManager.UserInfoManager",
                "com.example.universalsdk.CommonUI.NoticeDialog", "com.gartavia.juhesdk.JuHeSdk",
                "com.example.universalsdk.Float.FloatWindowManager"}) {
            try {
                // Each listed class keeps its singleton in a static field named "instance". A
                // missing field fails and names the class.
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        // Static state outside those "instance" fields is reset by hand.
        UniversalSDK.ageAppropriateMapper = null;
        WeiXinController.weiXinAppId = "";
        // the float window's watcher thread lives as long as its process: a fresh process has none
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A thread is matched by any frame of an inner class of FloatWindowLayout,
                // wherever it is in the stack.
                if (frame.getClassName().startsWith("com.example.universalsdk.Float.FloatWindowLayout$")) {
                    stop(thread);
                    break;
                }
            }
        }
    }

    @SuppressWarnings({"deprecation", "removal"})
    private static void stop(Thread thread) {
        // Ends the thread at once, wherever it is running.
        thread.stop();
    }

    /** Starts the stand-in server and points the SDK's HTTP at it. */
    public static SdkServer server() {
        try {
            // The IOException is wrapped, so callers' setUp methods need no throws clause.
            return SdkServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
