/*
 * Drives each account flow the way a player would under Robolectric: launch the game, have it
 * start the SDK, open the pages it launches, type into fields, click views, and read the notices,
 * toasts and engine log that come back. The login, SMS, quick, auto and new-device logins,
 * registration, agreements and password recovery each run against a stub server seeded per test.
 * Shared helpers find views by resource name through MResource, step the main looper through Host,
 * and follow page changes through the next activity the game starts. init() must run before
 * login() or next(), since next() looks for activities started from the game it stores. A login
 * normally ends on the sub-account page, which either completes the login (loggedIn) or returns to
 * the login page (changeAccount).
 */
package com.example.universalsdk.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.SdkServer;

/** The account jobs, run as a player does: from the game's login call through the SDK's pages to the engine. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The stub backend for the current test, fetched after Host.reset().
     */
    private SdkServer server;
    /**
     * Set by init(); next() looks for activities started from this activity, so it stays null
     * until init() has run.
     */
    private AppActivity game;

    @Before
    public void setUp() {
        // Reset comes before fetching the server, so each test gets a fresh one.
        Host.reset();
        server = Host.server();
    }

    @After
    public void tearDown() {
        // the float ball's 4 s watcher threads outlive the test: without a ball they post nothing into the next one
        CommonStatus.getInstance().floatImage = null;
        server.stop();
    }

    // ---- helpers ----

    /** Launches the game and lets it initialise the SDK. */
    private void init() {
        game = Host.launch();
        ((LittleGameHelper) LittleGameHelper.getActivityInstance()).initSdk();
        // Pages read init fields such as register_status, so no page is opened until the init
        // answer has arrived.
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getInitMapper() != null));
    }

    /** The game's login call: returns the SDK page it opens. */
    private UniversalActivity login() {
        ((LittleGameHelper) LittleGameHelper.getActivityInstance()).login(0);
        return next();
    }

    /**
     * Returns the next SDK page started from the game, or fails the test if none appears.
     */
    private UniversalActivity next() {
        Activity[] next = new Activity[1];
        // Lambdas can't assign a local variable, so the one-slot array carries the activity out of
        // the polling condition.
        assertTrue(Host.idleUntil(() -> (next[0] = Host.startNext(game)) != null));
        UniversalActivity page = (UniversalActivity) next[0];
        // Waits until the page shows some text, so its fragment views exist before they are looked
        // up; the result is not asserted.
        Host.idleUntil(() -> Host.texts(page).length() > 0);
        return page;
    }

    private static int id(String name) {
        // Ids are resolved by name at run time through MResource, so the names must match the
        // SDK's layouts exactly.
        return MResource.getIdByName(RuntimeEnvironment.getApplication(), "id", name);
    }

    private static String string(String name) {
        // Expected notice texts come from the app's own string resources, so these checks follow
        // those texts.
        return RuntimeEnvironment.getApplication().getString(
                MResource.getIdByName(RuntimeEnvironment.getApplication(), "string", name));
    }

    private static <T extends View> T v(Activity page, String name) {
        // Generic so callers can assign to any View subtype without a cast; a wrong type fails
        // only at the assignment.
        return Host.view(page, name);
    }

    private static void type(Activity page, String holder, String text) {
        // The field is looked up by the name of its holder view, as Host.field(page, holder) does.
        Host.field(page, holder).setText(text);
    }

    private static void click(Activity page, String name) {
        click(v(page, name));
    }

    private static void click(View view) {
        // performClick returns false when the view has no click listener, so the assert also
        // catches clicking an inert view.
        assertTrue(view.performClick());
        // The condition holds at once, so this only lets queued main-thread work run as far as
        // Host.idleUntil does before its first check.
        Host.idleUntil(() -> true);
    }

    /** Ticks the login page's agreement and logs in with account and password. */
    private static void passLogin(Activity page, String account, String pass) {
        Host.passwordLogin(page, account, pass);
        Host.idleUntil(() -> true);
    }

    /** Ticks the agreement inside the given agreement fragment. */
    private static void agree(Activity page, String holder) {
        // Each agreement fragment has its own agreement_check, so the lookup is scoped to the
        // holder to tick the right one.
        click(v(page, holder).findViewById(id("agreement_check")));
    }

    /** Waits for the SDK's notice dialog, checks its text and closes it. */
    private static void notice(String expected) {
        // The matching dialog is passed out of the lambda through a one-slot array.
        Dialog[] found = new Dialog[1];
        assertTrue("notice " + expected, Host.idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView content = dialog.findViewById(id("notifyContentView"));
                // Only a dialog that is still showing and has exactly this text counts, so a
                // closed notice with the same text from an earlier step is skipped.
                if (dialog.isShowing() && content != null && expected.equals(content.getText().toString())) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        }));
        // Closing the notice goes through its exit button, so a notice with a dead button fails
        // the test.
        click(found[0].findViewById(id("notifyExitButton")));
    }

    /**
     * The game's login call with a saved account: the auto-login page. Its spinner's frames would run the host's
     * clock on through the 3 s countdown while the page is set up; paused frames keep the clock to the test's pace.
     */
    private UniversalActivity autoLoginPage() {
        ShadowChoreographer.setPaused(true);
        UniversalActivity page = login();
        // A saved account must send the login call to the auto-login page; any other page fails
        // here.
        assertEquals(CommonStatus.EnumPage.AutoLoginPage, CommonStatus.getInstance().getPage());
        return page;
    }

    /** "change account" on the auto-login page: the login page replaces it. */
    private static void toLoginPage(UniversalActivity page) {
        click(page, "autoLogin_changeAccountButton");
        // The login page counts as shown once its agreement view can be found on the same
        // activity.
        assertTrue(Host.idleUntil(() -> v(page, "userLogin_agreementView") != null));
    }

    private static void advance(int seconds) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due,
        // which is how the countdowns advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The sub-account page opened after a login: picks the main account, and the engine receives it. */
    private void loggedIn(String account) {
        UniversalActivity page = next();
        // Every successful login is expected to land on the sub-account page before the engine
        // hears about it.
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        ListView list = v(page, "baseSubAccount_listView");
        // Row 1 is the one picked, so the list must hold at least two rows.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 1));
        // Only engine log lines written after this point are matched, so an earlier login can't
        // satisfy the check.
        int before = Host.engineLog().length();
        click(list.getAdapter().getView(1, null, list));
        // (?s) lets . match across line breaks, so the callback line with code=0 and this
        // account's name may sit anywhere in the new log.
        assertTrue(Host.engineLog(), Host.idleUntil(() -> Host.engineLog().substring(before).matches(
                "(?s).*loginCallback code=0 .* name=" + account + " .*")));
        // Picking the account must also close the sub-account page.
        assertTrue(page.isFinishing());
    }

    /** On the sub-account page opened by a login, "change account" goes back to the login page. */
    private UniversalActivity changeAccount() {
        UniversalActivity subPage = next();
        assertEquals(CommonStatus.EnumPage.SubAccountSystem, CommonStatus.getInstance().getPage());
        // From the sub-account page, "change account" leads back to the login page, which next()
        // returns.
        click(subPage, "baseSubAccount_changeAccountButton");
        return next();
    }

    private static String savedOnList(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is built fresh through getView(i, null, list), so the text is the adapter's
        // current data; top row first, joined by " | ", and an empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(i > 0 ? " | " : "").append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(id("accountSelection_accountText"))).getText());
        }
        return out.toString();
    }

    // ---- jobs ----

    @Test
    public void passwordLogin() {
        // Both accounts have no bound phone; their passwords are stored on the stub server.
        server.addAccount("player01", "pass0101", null);
        server.addAccount("player02", "pass0202", null);
        init();
        UniversalActivity page = login();
        type(page, "userLogin_accountEdit", "player01");
        type(page, "userLogin_passEdit", "wrong0101");
        // The first try is made without ticking the agreement, so the agreement check must come
        // before any request is sent.
        click(page, "userLogin_loginButton");
        notice(string("noticeCheckAgreement"));
        agree(page, "userLogin_agreementView");
        click(page, "userLogin_loginButton");
        // After agreeing, the wrong password reaches the server, and the server's error shows as a
        // notice.
        notice("密码错误");
        type(page, "userLogin_passEdit", "pass0101");
        click(page, "userLogin_loginButton");
        // The correct login opens the sub-account page; changing account there brings back the
        // login page with player01 saved.
        page = changeAccount();
        passLogin(page, "player02", "pass0202");
        page = changeAccount();

        // saved accounts: newest first, picking fills both fields, deleting removes from the list and the db
        click(((ViewGroup) v(page, "userLogin_accountEdit").findViewById(id("commonEdit_rightLayout"))).getChildAt(0));
        ListView list = v(page, "userLogin_accountSelectionListView");
        assertEquals(View.VISIBLE, list.getVisibility());
        // player02 logged in last, so it is listed first.
        assertEquals("player02 | player01", savedOnList(list));
        // Row 1 is player01; picking it must fill in both the saved account and the saved
        // password.
        click(list.getAdapter().getView(1, null, list));
        assertEquals("player01", Host.field(page, "userLogin_accountEdit").getText().toString());
        assertEquals("pass0101", Host.field(page, "userLogin_passEdit").getText().toString());
        // a quick double tap on delete, before the first one is done, removes that account only
        View delete = list.getAdapter().getView(0, null, list).findViewById(id("accountSelection_deleteButton"));
        // Host.holdWorker's latch is taken before both taps and released after, so the second tap
        // lands while the first delete is still pending; only player02, in row 0, may disappear.
        CountDownLatch hold = Host.holdWorker();
        click(delete);
        click(delete);
        assertTrue(Host.release(hold));
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("player01", savedOnList(list));
        // The deletion also reaches the stored accounts, not just the list shown on screen.
        assertEquals(1, SaveInfoUtils.getInstance().getUserInfo().size());
        assertEquals("player01", SaveInfoUtils.getInstance().getUserInfo().get(0).getUsername());

        // show / hide password
        EditText pass = Host.field(page, "userLogin_passEdit");
        View eye = ((ViewGroup) v(page, "userLogin_passEdit").findViewById(id("commonEdit_rightLayout"))).getChildAt(0);
        // Android input types: 129 is text with the password variation (1 | 128), and 144 is text
        // with the visible-password variation (1 | 0x90); each tap of the eye toggles between
        // them.
        assertEquals(129, pass.getInputType());
        click(eye);
        assertEquals(144, pass.getInputType());
        click(eye);
        assertEquals(129, pass.getInputType());

        agree(page, "userLogin_agreementView");
        click(page, "userLogin_loginButton");
        loggedIn("player01");
    }

    @Test
    public void smsLogin() {
        // Only player11 has a bound phone, so the other number must be a new sign-up.
        server.addAccount("player11", "pass1111", "13800000011");
        init();
        UniversalActivity page = login();
        // a new phone: the server signs it up
        smsLogin(page, "13800000012");
        page = changeAccount();
        smsLogin(page, "13800000011");
        loggedIn("player11");
        // the phone was saved with the password: the next start's auto-login logs the bound account in
        ((LittleGameHelper) LittleGameHelper.getActivityInstance()).reLogin(0, 0);
        page = autoLoginPage();
        assertEquals("13800000011", ((TextView) v(page, "autoLogin_accountText")).getText().toString());
        // Four seconds carries the clock past the page's 3 s countdown, after which it logs in on
        // its own.
        advance(4);
        loggedIn("player11");
    }

    private void smsLogin(UniversalActivity page, String phone) {
        click(page, "baseLogin_switchSmsLogin");
        // After switching to SMS login, its phone field must be visible.
        assertTrue(v(page, "smsLogin_accountEdit").isShown());
        TextView send = v(page, "smsLogin_passEdit").findViewById(id("sendSms"));
        // Dropping the first digit leaves a 10-digit number, which the page must reject before
        // sending anything.
        type(page, "smsLogin_accountEdit", phone.substring(1));
        click(send);
        notice(string("notice_rightPhone"));
        type(page, "smsLogin_accountEdit", phone);
        click(send);
        notice(string("notice_successSms"));
        // The countdown reads 60 or 59 depending on whether its first tick has run yet; the send
        // button stays disabled while it counts.
        assertTrue(send.getText().toString(), send.getText().toString().matches("(59|60)秒"));
        assertTrue(!send.isEnabled());
        // Two more seconds must take it down to 58 or 57.
        advance(2);
        assertTrue(send.getText().toString(), send.getText().toString().matches("(57|58)秒"));
        agree(page, "smsLogin_agreementView");
        // Picks a code that surely differs from the one the server sent: 111111 if that code is
        // 000000, otherwise 000000.
        type(page, "smsLogin_passEdit", "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        click(page, "smsLogin_LoginButton");
        notice("验证码错误");
        // The real code is read back from the stub server for this phone.
        type(page, "smsLogin_passEdit", server.lastSmsCode(phone));
        click(page, "smsLogin_LoginButton");
    }

    @Test
    public void quickRegistration() {
        init();
        UniversalActivity page = login();
        // A first quick account is made; changing account and making another must yield a distinct
        // name.
        String first = rapid(page);
        page = changeAccount();
        String second = rapid(page);
        assertTrue(!first.equals(second));
        loggedIn(second);
        // Each quick account is expected to save one picture of its credentials under the app's
        // Pictures folder, two in all here.
        assertEquals(2, new java.io.File(game.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "").list().length);

        // the next run: a saved account, not the first run -> the rapid button logs into the newest saved account
        LittleGameHelper engine = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        engine.reLogin(0, 0);
        page = autoLoginPage();
        toLoginPage(page);
        agree(page, "userLogin_agreementView");
        // With a saved account on a later run, the rapid button logs into the newest saved account
        // instead of asking for a new one.
        click(page, "userLogin_rapidButton");
        loggedIn(second);
        // No new account was issued this time, so the rapid view's account text stays empty.
        assertEquals("", ((TextView) v(page, "rapidView_account")).getText().toString());
    }

    /** The rapid button with no account to reuse: the server issues one, the page shows and saves it, then logs in. */
    private String rapid(UniversalActivity page) {
        agree(page, "userLogin_agreementView");
        click(page, "userLogin_rapidButton");
        // A new account's details go through the save notice before the page reads them.
        notice(string("notice_saveMap"));
        // The label prefix is stripped from the shown text, leaving the bare account and password.
        String account = ((TextView) v(page, "rapidView_account")).getText().toString().replace(string("accountII"), "");
        String pass = ((TextView) v(page, "rapidView_pass")).getText().toString().replace(string("passII"), "");
        // Issued accounts are "yk" followed by 8 digits; the password shown must match the
        // server's record.
        assertTrue(account, account.matches("yk[0-9]{8}"));
        assertEquals(server.accountInfo(account).get("password"), pass);
        return account;
    }

    @Test
    public void autoLogin() {
        server.addAccount("player41", "pass4141", null);
        server.addAccount("player42", "pass4242", null);
        init();
        // Saving an account on the device is what sends the next login call to the auto-login
        // page.
        SaveInfoUtils.getInstance().SaveAccountInfo("player41", "pass4141");
        UniversalActivity page = autoLoginPage();
        assertEquals("player41", ((TextView) v(page, "autoLogin_accountText")).getText().toString());
        TextView time = v(page, "autoLogin_timeText");
        // The countdown starts at 3 or 2, depending on how far it has got, followed by the
        // secondLogin text.
        assertTrue(time.getText().toString().matches("[23]" + string("secondLogin")));
        advance(1);
        assertTrue(time.getText().toString().matches("[01]" + string("secondLogin")));
        // Three more seconds end the countdown, and the saved account logs in.
        advance(3);
        loggedIn("player41");

        // the newest saved account now has a wrong password: the notice, then the login page
        SaveInfoUtils.getInstance().SaveAccountInfo("player42", "changed42");
        ((LittleGameHelper) LittleGameHelper.getActivityInstance()).reLogin(0, 0);
        page = autoLoginPage();
        assertEquals("player42", ((TextView) v(page, "autoLogin_accountText")).getText().toString());
        advance(4);
        notice("密码错误");
        // page is reassigned elsewhere in the test, so a copy is needed for the lambda to capture;
        // the login page must appear on this same activity.
        UniversalActivity loginPage = page;
        assertTrue(Host.idleUntil(() -> v(loginPage, "userLogin_loginButton") != null));
    }

    @Test
    public void newDeviceCheck() {
        server.addAccount("player51", "pass5151", "13800000051");
        server.addAccount("player52", "pass5252", null);
        // Verification status 1 from the stub server turns on the new-device check.
        server.setVerificationStatus(1);
        init();
        UniversalActivity page = login();
        passLogin(page, "player51", "pass5151");
        assertTrue(Host.idleUntil(() -> v(page, "remoteLogin_text") != null));
        // The phone is shown masked, keeping its first 3 and last 4 digits: 13800000051 becomes
        // 138****0051.
        assertEquals(string("remoteLoginText") + "138****0051" + string("verify"),
                ((TextView) v(page, "remoteLogin_text")).getText().toString());
        click(v(page, "remoteLogin_edit").findViewById(id("sendSms")));
        notice(string("notice_successSms"));
        // The code sent to the bound phone clears the check.
        type(page, "remoteLogin_edit", server.lastSmsCode("13800000051"));
        click(page, "remoteLogin_confirmButton");
        // logged in as by any login: the user centre's sub-account switch relies on it
        assertTrue(Host.idleUntil(() -> CommonStatus.getInstance().getHasLogin()));
        UniversalActivity next = changeAccount();

        // no bound phone: the notice, then the login completes
        passLogin(next, "player52", "pass5252");
        // With no bound phone the check can't run, so a notice is shown and the login goes on.
        notice(string("remoteLoginNoPhone"));
        next = changeAccount();

        // checked once on this device: no second check
        passLogin(next, "player51", "pass5151");
        loggedIn("player51");
    }

    @Test
    public void accountRegistration() {
        init();
        UniversalActivity page = registerPage(login());
        click(page, "baseRegister_accountRegister");
        // The first registration walks through every form rule; the second only ticks the
        // agreement and registers.
        accountRegister(page, "player61", "pass6161", true);
        page = registerPage(changeAccount());
        click(page, "baseRegister_accountRegister");
        accountRegister(page, "player62", "pass6262", false);
        loggedIn("player62");
        // The server stores the password as entered.
        assertEquals("pass6262", server.accountInfo("player62").get("password"));
    }

    private static UniversalActivity registerPage(UniversalActivity page) {
        click(page, "registerButton");
        // The register page is open once its content view can be found.
        assertTrue(Host.idleUntil(() -> v(page, "baseRegister_Content") != null));
        return page;
    }

    private void accountRegister(UniversalActivity page, String account, String pass, boolean checkRules) {
        type(page, "accountRegister_accountEdit", account);
        type(page, "accountRegister_passEdit", pass);
        type(page, "accountRegister_passAgainEdit", pass);
        if (checkRules) {
            // Each step breaks one rule after the earlier ones are fixed, so each notice shows
            // which check the page runs in turn: agreement, repeated password, all-digit account,
            // password characters.
            click(page, "accountRegister_registerButton");
            notice("请勾选协议");
            agree(page, "accountRegister_agreement");
            type(page, "accountRegister_passAgainEdit", pass + "x");
            click(page, "accountRegister_registerButton");
            notice(string("notice_secondDifferentPass"));
            type(page, "accountRegister_passAgainEdit", pass);
            // An account made only of digits is refused even though the passwords match.
            type(page, "accountRegister_accountEdit", "12345678");
            click(page, "accountRegister_registerButton");
            notice(string("notice_accountAllDigit"));
            type(page, "accountRegister_accountEdit", account);
            // "pass!1" is rejected for its characters or length, with the notice_rightDigitPass
            // text.
            type(page, "accountRegister_passEdit", "pass!1");
            type(page, "accountRegister_passAgainEdit", "pass!1");
            click(page, "accountRegister_registerButton");
            notice(string("notice_rightDigitPass"));
            type(page, "accountRegister_passEdit", pass);
            type(page, "accountRegister_passAgainEdit", pass);
        } else {
            agree(page, "accountRegister_agreement");
        }
        click(page, "accountRegister_registerButton");
        // On success the save notice appears, just as for a quick account.
        notice(string("notice_saveMap"));
    }

    @Test
    public void phoneRegistration() {
        init();
        UniversalActivity page = registerPage(login());
        // register_status 1: both tabs, the phone form first
        assertTrue(v(page, "smsRegister_phoneEdit").isShown());
        click(page, "baseRegister_accountRegister");
        assertTrue(v(page, "accountRegister_accountEdit").isShown());
        assertTrue(!v(page, "smsRegister_phoneEdit").isShown());
        click(page, "baseRegister_phoneRegister");
        assertTrue(v(page, "smsRegister_phoneEdit").isShown());
        // The agreement fragment's back button goes back to the login page and removes the
        // register content.
        click(v(page, "smsRegister_agreement").findViewById(id("agreement_backLoginButton")));
        assertTrue(Host.idleUntil(() -> v(page, "userLogin_loginButton") != null && v(page, "baseRegister_Content") == null));

        // The register page is reopened on the same activity for the phone registrations.
        registerPage(page);
        phoneRegister(page, "13800000071", "pass7171", true);
        UniversalActivity next = registerPage(changeAccount());
        phoneRegister(next, "13800000072", "pass7272", false);
        // A phone registration logs in under the phone number, which the server also stores as the
        // phone.
        loggedIn("13800000072");
        assertEquals("13800000072", server.accountInfo("13800000072").get("phone"));
    }

    private void phoneRegister(UniversalActivity page, String phone, String pass, boolean checkRules) {
        type(page, "smsRegister_phoneEdit", phone);
        // The code is sent and filled in before the rules are tried, so each rejection below comes
        // from a check on the form, not from a missing code.
        click(v(page, "smsRegister_codeEdie").findViewById(id("sendSms")));
        notice(string("notice_successSms"));
        type(page, "smsRegister_codeEdie", server.lastSmsCode(phone));
        type(page, "smsRegister_passEdit", pass);
        type(page, "smsRegister_passAgainEdit", pass);
        if (checkRules) {
            click(page, "smsRegister_registerButton");
            notice("请勾选协议");
            agree(page, "smsRegister_agreement");
            // Each step again breaks one rule: a 10-digit phone, a 5-digit code, the 4-character
            // password "pass", then a mismatched repeat.
            type(page, "smsRegister_phoneEdit", phone.substring(1));
            click(page, "smsRegister_registerButton");
            notice(string("notice_rightPhone"));
            type(page, "smsRegister_phoneEdit", phone);
            type(page, "smsRegister_codeEdie", "12345");
            click(page, "smsRegister_registerButton");
            notice(string("notice_rightCode"));
            type(page, "smsRegister_codeEdie", server.lastSmsCode(phone));
            type(page, "smsRegister_passEdit", "pass");
            click(page, "smsRegister_registerButton");
            notice(string("notice_rightDigitPass"));
            type(page, "smsRegister_passEdit", pass);
            type(page, "smsRegister_passAgainEdit", pass + "x");
            click(page, "smsRegister_registerButton");
            notice(string("notice_secondDifferentPass"));
            type(page, "smsRegister_passAgainEdit", pass);
        } else {
            agree(page, "smsRegister_agreement");
        }
        click(page, "smsRegister_registerButton");
        notice(string("notice_saveMap"));
    }

    @Test
    public void registerTabsFollowInit() {
        // register_status 3 in the init answer hides the phone tab and opens the register page on
        // the account form.
        server.setInitField("register_status", 3);
        init();
        UniversalActivity page = registerPage(login());
        assertEquals(View.GONE, v(page, "baseRegister_phoneRegister").getVisibility());
        assertTrue(v(page, "accountRegister_accountEdit").isShown());
        assertTrue(!v(page, "smsRegister_phoneEdit").isShown());
    }

    @Test
    public void agreements() {
        init();
        UniversalActivity page = login();
        // Link 0 of the login page's agreement text opens the user agreement; link 1 of the phone
        // register page's opens the privacy agreement.
        agreement(page, "userLogin_agreementView", 0, "用户协议", "注册即表示同意本用户协议。");
        // After going back, the page the link was opened from is shown again.
        assertTrue(v(page, "userLogin_loginButton").isShown());
        registerPage(page);
        agreement(page, "smsRegister_agreement", 1, "隐私协议", "本游戏仅为登录与支付收集必要信息。");
        assertTrue(v(page, "smsRegister_registerButton").isShown());
    }

    /** Opens the agreement link, reads the full text page, and goes back. */
    private static void agreement(UniversalActivity page, String holder, int link, String title, String text) {
        TextView links = v(page, holder).findViewById(id("agreement_agree"));
        // The clickable spans in the agreement text, taken in span order; link picks which one to
        // open.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        // The span's onClick is called directly rather than tapping a position in the text.
        spans[link].onClick(links);
        assertTrue(Host.idleUntil(() -> v(page, "agreementFull_content") != null
                && ((TextView) v(page, "agreementFull_content")).getText().toString().contains(text)));
        assertEquals(title, ((TextView) v(page, "agreement_detail_title")).getText().toString());
        click(page, "agreementFull_backButton");
        // The back button must remove the full-text view again.
        assertTrue(Host.idleUntil(() -> v(page, "agreementFull_content") == null));
    }

    @Test
    public void passwordRecovery() {
        server.addAccount("player91", "pass9191", "13800000091");
        server.addAccount("player92", "pass9292", "13800000092");
        init();
        UniversalActivity page = login();
        // The first reset succeeds; the rest of the test covers requests whose answers arrive
        // after the player has left the step.
        recover(page, "player91", "13800000091", "new9191");

        // the player leaves a step while its request is on its way: the late answer is dropped
        click(page, "forgetPassButton");
        type(page, "retrievePassVerifyAccount_accountEdit", "player92");
        // The verify request is held while the player backs out, so its answer arrives with no
        // step left to show it on.
        CountDownLatch hold = Host.holdWorker();
        click(page, "retrievePassVerifyAccount_Button");
        click(page, "baseForgetPass_backButton");
        assertTrue(Host.release(hold));
        click(page, "forgetPassButton");
        type(page, "retrievePassVerifyAccount_accountEdit", "player92");
        click(page, "retrievePassVerifyAccount_Button");
        assertTrue(Host.idleUntil(() -> v(page, "retrievePassSetPass_confirmButton") != null));
        // The code request is held while the player confirms a new password and steps back, so
        // neither the late code nor the confirm may change the password.
        hold = Host.holdWorker();
        click(v(page, "retrievePassSetPass_codeEdit").findViewById(id("sendSms")));
        type(page, "retrievePassSetPass_codeEdit", "000000");
        type(page, "retrievePassSetPass_passEdit", "new9292");
        type(page, "retrievePassSetPass_passAgainEdit", "new9292");
        click(page, "retrievePassSetPass_confirmButton");
        click(page, "retrievePassSetPass_lastButton");
        assertTrue(Host.release(hold));
        click(page, "baseForgetPass_backButton");
        // player92's password is still the old one after the held steps.
        assertEquals("pass9292", server.accountInfo("player92").get("password"));
        // This time the account is found by its phone, and the reset goes through.
        recover(page, "13800000092", "13800000092", "new9292");
        assertEquals("new9191", server.accountInfo("player91").get("password"));
        // The old password now fails, and the new one logs in.
        passLogin(page, "player92", "pass9292");
        notice("密码错误");
        type(page, "userLogin_passEdit", "new9292");
        click(page, "userLogin_loginButton");
        loggedIn("player92");
    }

    /** From the login page: "forgot password", find the account, reset by SMS code, back on the login page. */
    private void recover(UniversalActivity page, String accountOrPhone, String phone, String pass) {
        click(page, "forgetPassButton");
        assertTrue(Host.idleUntil(() -> v(page, "retrievePassVerifyAccount_Button") != null));
        // An unknown account gives a toast instead of moving on.
        type(page, "retrievePassVerifyAccount_accountEdit", "nobody99");
        click(page, "retrievePassVerifyAccount_Button");
        assertTrue(Host.idleUntil(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast())));
        type(page, "retrievePassVerifyAccount_accountEdit", accountOrPhone);
        click(page, "retrievePassVerifyAccount_Button");
        assertTrue(Host.idleUntil(() -> v(page, "retrievePassSetPass_confirmButton") != null));
        // The back button on the set-password step returns to the find-account step, which must
        // then work again.
        click(page, "retrievePassSetPass_lastButton");
        assertTrue(Host.idleUntil(() -> v(page, "retrievePassSetPass_confirmButton") == null
                && v(page, "retrievePassVerifyAccount_Button") != null));
        type(page, "retrievePassVerifyAccount_accountEdit", accountOrPhone);
        click(page, "retrievePassVerifyAccount_Button");
        assertTrue(Host.idleUntil(() -> v(page, "retrievePassSetPass_confirmButton") != null));

        click(v(page, "retrievePassSetPass_codeEdit").findViewById(id("sendSms")));
        notice(string("notice_successSms"));
        // The code is read from the stub server for the account's bound phone.
        type(page, "retrievePassSetPass_codeEdit", server.lastSmsCode(phone));
        type(page, "retrievePassSetPass_passEdit", pass);
        type(page, "retrievePassSetPass_passAgainEdit", pass + "x");
        click(page, "retrievePassSetPass_confirmButton");
        // A repeated password that doesn't match is reported by toast, not by notice.
        assertEquals(string("notice_secondDifferentPass"), ShadowToast.getTextOfLatestToast());
        type(page, "retrievePassSetPass_passAgainEdit", pass);
        click(page, "retrievePassSetPass_confirmButton");
        assertTrue(Host.idleUntil(() -> v(page, "userLogin_loginButton") != null));
        // After success the login page is shown and a success toast appears.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }
}
