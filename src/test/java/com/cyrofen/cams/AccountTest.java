/*
 * Drives the account screens end to end under Robolectric against a StandInServer: login, SMS
 * registration, WeChat login and binding, password recovery and change, profile edits and logout.
 * Tests type into and click real views, then follow each started intent with next or nextIntent to
 * build the following activity. They check both the UI text and the server store's users,
 * sessions, captchas and wxAccounts. setUp clears the token, the cached authorization and
 * LoginActivity.mLoginActivity so that state does not leak between tests. logIn seeds a session
 * directly instead of going through the login screen.
 */
package com.cyrofen.cams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrofen.cams.main.account.AgrWebViewActivity;
import com.cyrofen.cams.main.account.LoginActivity;
import com.cyrofen.cams.main.account.RecoverPasswordSetPasswordActivity;
import com.cyrofen.cams.main.account.RecoverPasswordSmsVerifyActivity;
import com.cyrofen.cams.main.home.MyFragment;
import com.cyrofen.cams.main.home.viewmodels.MyFragmentViewModel;
import com.cyrofen.cams.main.my.setting.ChangePasswordActivity;
import com.cyrofen.cams.main.my.setting.MySettingActivity;
import com.cyrofen.cams.main.my.setting.MySettingBasicActivity;
import com.cyrofen.cams.model.GUserModel;
import com.cyrofen.cams.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Store;
import standin.StandInServer;

/** The account screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used by logIn for both the server session and the app user, so both sides hold the same
     * token and secret pair.
     */
    private static final String SECRET = "0123456789abcdef0123456789abcdef";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's shared user model (getUser_2); tests read it to see who the app holds as logged
     * in.
     */
    private final GUserModel user = MyApplication.getInstance().getUser_2();
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test starts its own server, and tearDown stops whatever server is current.
        server = StandIn.start();
        // The static LoginActivity reference also decides, in WXEntryActivity, whether a waiting
        // login finishes or a new one is started, so it is reset along with the token and
        // authorization.
        user.setToken(null);
        Constants.setAuthorize(null);
        LoginActivity.mLoginActivity = null;
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** zhangsan logged in with a server session; returns the token. */
    private String logIn() throws Exception {
        // The session is opened in the store first, so the token the app holds is one the server
        // accepts; u1001 is zhangsan.
        String token = server.store().openSession("u1001", SECRET);
        // Phone 13800000001 is the one later checked as the prefilled recovery phone and as the
        // phone taken at registration.
        MyApplication.getInstance().setUser(new JSONObject().put("userId", "u1001").put("userName", "zhangsan")
                .put("nickName", "张三").put("phoneNumber", "13800000001").put("token", token).put("secret", SECRET));
        return token;
    }

    private LoginActivity openLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Opening the screen is what fills Constants.getAuthorize; it stays null when the server
        // is down, as loginAuthorizesAnewWhenTheFirstAuthorizeFailed shows.
        StandIn.idleUntil(() -> Constants.getAuthorize() != null);
        return login;
    }

    private static Intent nextIntent(Activity from) throws InterruptedException {
        // The peek waits without consuming the intent; getNextStartedActivity then removes it, so
        // the next call sees the following intent.
        StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        Intent intent = nextIntent(from);
        // Fails unless the started screen is cls, then builds it from that same intent so its
        // extras reach the new activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, it lacks a standard message view, or it is no longer
        // showing, so a dismissed alert never matches.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null || !d.isShowing() ? null : message.getText().toString();
    }

    private static void waitAlert(String text) throws InterruptedException {
        // Only the latest dialog is compared, so an alert replaced by a newer one can no longer be
        // awaited.
        StandIn.idleUntil(() -> text.equals(alert()));
        assertEquals(text, alert());
    }

    private String captcha(String phone, int module) {
        // Captchas are keyed phone|module: these tests use module 1 for registration and 3 for
        // password recovery, e.g. 13900000009|1.
        JsonElement sms = server.store().obj("smsCaptchas").get(phone + "|" + module);
        return sms == null ? null : Store.str(sms.getAsJsonObject(), "captcha");
    }

    private JsonObject serverUser(String userId) {
        return server.store().find("users", "userId", userId);
    }

    private static TextView myTabName(MainPagerActivity main) throws InterruptedException {
        StandIn.idleUntil(() -> true);
        // Returns the name view of the first MyFragment found; the test fails if the home screen
        // holds none.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MyFragment) return f.getView().findViewById(R.id.name_tv);
        throw new AssertionError("no my tab");
    }

    /** The intent WeChat sends back after an authorization: a SendAuth.Resp packed by the OpenSDK's own channel. */
    private Intent wxAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        // The state is the app's wx state plus "|-1", so WXEntryActivity accepts it and reads
        // QUESID -1.
        resp.state = Constants.Config.getWxState() + "|-1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + MyApplication.WX_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // send starts an activity through the OpenSDK channel; that started intent is taken and
        // given the OpenSDK message token extra so it reads as a WeChat message.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity()
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    @Test
    public void logInFromMyTab() throws Exception {
        ActivityController<MainPagerActivity> home = Robolectric.buildActivity(MainPagerActivity.class).setup();
        TextView name = myTabName(home.get());
        assertEquals("点击登录", name.getText().toString());
        name.performClick();
        LoginActivity login = next(home.get(), LoginActivity.class);
        // Waits for the login screen's authorization before typing, as openLogin does.
        StandIn.idleUntil(() -> Constants.getAuthorize() != null);
        type(login, R.id.account_et, "zhangsan");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        // A login opened from the my tab finishes with RESULT_OK rather than starting a home;
        // pausing and resuming home then shows the nick name 张三 in the tab.
        StandIn.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        home.pause().resume();
        assertEquals("张三", name.getText().toString());
    }

    @Test
    public void loginChecksAccountAndPasswordAndRetriesAnExpiredAuthCode() throws Exception {
        LoginActivity login = openLogin();
        // Each row is account, password and expected error. The error is read right after the tap
        // with no waiting, so these three rejections (empty input, a five-digit password, a
        // five-letter account) happen locally.
        String[][] cases = {{"", "", "账号输入错误"}, {"zhangsan", "12345", "密码输入错误"}, {"abcde", "123456", "账号输入错误"}};
        for (String[] c : cases) {
            type(login, R.id.account_et, c[0]);
            type(login, R.id.password_et, c[1]);
            click(login, R.id.login_btn);
            assertEquals(c[2], text(login, R.id.error_tips_tv));
        }
        type(login, R.id.account_et, "zhangsan");
        type(login, R.id.password_et, "654321");
        click(login, R.id.login_btn);
        // A well-formed but wrong password goes to the server and comes back as 账号或密码错误.
        StandIn.idleUntil(() -> text(login, R.id.error_tips_tv).equals("账号或密码错误"));
        assertEquals("账号或密码错误", text(login, R.id.error_tips_tv));

        // Setting expires to 0 in the store makes the current auth code stale. The asserts below
        // show the screen fetched a new code and still logged in.
        String expired = Constants.getAuthorize().auth_code;
        server.store().obj("authorizations").get(expired).getAsJsonObject().addProperty("expires", 0);
        type(login, R.id.account_et, "reviewer"); // the reviewer, by his user name
        type(login, R.id.password_et, "admin123");
        click(login, R.id.login_btn);
        // A login opened directly, not from the my tab, starts MainPagerActivity.
        assertEquals(MainPagerActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertNotEquals(expired, Constants.getAuthorize().auth_code);
        assertEquals("u1002", user.getUserId());
    }

    /** A login screen whose authorize request failed (server down) authorizes anew on the login tap and logs in. */
    @Test
    public void loginAuthorizesAnewWhenTheFirstAuthorizeFailed() throws Exception {
        // With the server stopped before the screen opens, its authorize request fails.
        // StandIn.answered is awaited so the failure has landed before getAuthorize is checked.
        StandIn.stop(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StandIn.idleUntil(StandIn::answered);
        assertNull(Constants.getAuthorize());
        // Reassigned so tearDown stops the restarted server.
        server = StandIn.start();
        type(login, R.id.account_et, "zhangsan");
        type(login, R.id.password_et, "123456");
        click(login, R.id.login_btn);
        assertEquals(MainPagerActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertEquals("u1001", user.getUserId());
    }

    @Test
    public void registerBySmsFromAnUnboundWeChat() throws Exception {
        openLogin();
        // code-wx-new yields openid wx-new, which has no bound account (the wxAccounts check at
        // the end relies on this), so WXEntryActivity opens WXRegisterActivity.
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, wxAuth("code-wx-new")).setup().get();
        WXRegisterActivity bind = next(wx, WXRegisterActivity.class);
        click(bind, R.id.bind_new_btn);
        MobileRegisterActivity reg = next(bind, MobileRegisterActivity.class);
        type(reg, R.id.account_et, "13900000009");
        type(reg, R.id.password_et, "abc123");
        click(reg, R.id.next_btn);
        MobileVerifyActivity verify = next(reg, MobileVerifyActivity.class);
        // The captcha is sent on arrival at MobileVerifyActivity without a tap, and its code is
        // then read back from the store.
        StandIn.idleUntil(() -> text(verify, R.id.tips_tv).startsWith("验证码已发送"));
        type(verify, R.id.captcha_et, captcha("13900000009", 1));
        click(verify, R.id.submit_btn);
        waitAlert("账号注册成功，欢迎访问" + app.getString(R.string.app_name));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The home intent is looked for only after the alert's positive button was pressed.
        Intent home = nextIntent(verify);
        assertEquals(MainPagerActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("13900000009", user.getPhoneNumber());
        MainPagerActivity main = Robolectric.buildActivity(MainPagerActivity.class, home).setup().get();
        TextView name = myTabName(main);
        Fragment my = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).findFirst().get();
        // The name is read only after MyFragmentViewModel's info has loaded; the new account's
        // name view then shows its phone number.
        StandIn.idleUntil(() -> ViewModelProviders.of(my).get(MyFragmentViewModel.class).getMyInfoModel().getValue() != null);
        assertEquals("13900000009", name.getText().toString());
        JsonObject created = server.store().find("users", "phoneNumber", "13900000009");
        // The server keeps the password as typed, and the new user's userId is the one bound to
        // openid wx-new.
        assertEquals("abc123", Store.str(created, "password"));
        assertEquals(created.get("userId"), server.store().find("wxAccounts", "openid", "wx-new").get("userId"));
    }

    @Test
    public void registerRejectsInvalidMobileTakenPhoneAndWrongCaptcha() throws Exception {
        MobileRegisterActivity reg = Robolectric.buildActivity(MobileRegisterActivity.class).setup().get();
        // A ten-digit number keeps next disabled, yet performClick still runs its handler, which
        // shows 手机号输入错误.
        type(reg, R.id.account_et, "1390000000");
        type(reg, R.id.password_et, "abc123");
        assertFalse(reg.findViewById(R.id.next_btn).isEnabled());
        click(reg, R.id.next_btn);
        assertEquals("手机号输入错误", text(reg, R.id.error_tips_tv));
        type(reg, R.id.account_et, "13800000001");
        click(reg, R.id.next_btn);
        // 13800000001 is zhangsan's phone, so the server answers 该手机号已注册.
        StandIn.idleUntil(() -> !text(reg, R.id.error_tips_tv).isEmpty());
        assertEquals("该手机号已注册", text(reg, R.id.error_tips_tv));

        // Opens the verify screen directly with phone and password extras and waits for its module
        // 1 captcha to reach the store.
        Intent intent = new Intent(app, MobileVerifyActivity.class).putExtra("phoneNumber", "13900000009").putExtra("password", "abc123");
        MobileVerifyActivity verify = Robolectric.buildActivity(MobileVerifyActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> captcha("13900000009", 1) != null);
        type(verify, R.id.captcha_et, "00000");
        click(verify, R.id.submit_btn);
        waitAlert("验证码错误");
        // A wrong captcha leaves no user with that phone.
        assertNull(server.store().find("users", "phoneNumber", "13900000009"));
    }

    @Test
    public void recoverPasswordBySms() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.rp_nav_btn);
        RecoverPasswordSmsVerifyActivity verify = next(login, RecoverPasswordSmsVerifyActivity.class);
        // Opened from login, neither recovery screen shows a back button.
        assertEquals(View.GONE, verify.findViewById(R.id.back_btn).getVisibility());
        type(verify, R.id.account_et, "zhangsan");
        click(verify, R.id.get_captcha_btn);
        StandIn.idleUntil(() -> text(verify, R.id.error_tips_tv).startsWith("验证码已发送"));
        type(verify, R.id.captcha_et, "00000");
        click(verify, R.id.submit_btn);
        waitAlert("验证码错误");

        // The recovery captcha is stored under zhangsan's phone with module 3, though the account
        // was typed as a user name.
        type(verify, R.id.captcha_et, captcha("13800000001", 3));
        click(verify, R.id.submit_btn);
        RecoverPasswordSetPasswordActivity set = next(verify, RecoverPasswordSetPasswordActivity.class);
        assertEquals(View.GONE, set.findViewById(R.id.back_btn).getVisibility());
        type(set, R.id.password_et, "newpass1");
        click(set, R.id.submit_btn);
        waitAlert("密码设置成功，请重新登陆");
        assertEquals("newpass1", Store.str(serverUser("u1001"), "password"));
    }

    /** Forgot password from change password: the prefilled phone's captcha button offers 重新发送 after the 60 s countdown. */
    @Test
    public void recoverPasswordOfThePrefilledPhoneCanResendAfterTheCountdown() throws Exception {
        logIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        click(change, R.id.rp_nav_btn);
        RecoverPasswordSmsVerifyActivity verify = next(change, RecoverPasswordSmsVerifyActivity.class);
        // Opened from change password, the logged-in user's phone is prefilled.
        assertEquals("13800000001", text(verify, R.id.account_et));
        click(verify, R.id.get_captcha_btn);
        StandIn.idleUntil(() -> text(verify, R.id.error_tips_tv).startsWith("验证码已发送"));
        // Advancing the main looper 61 s runs the 60 s countdown past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(verify, R.id.get_captcha_btn));
        assertTrue(verify.findViewById(R.id.get_captcha_btn).isEnabled());
    }

    @Test
    public void weChatKnownAccountLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // code-wx-zhangsan is an already bound account, so the waiting LoginActivity finishes into
        // home with zhangsan logged in.
        Robolectric.buildActivity(WXEntryActivity.class, wxAuth("code-wx-zhangsan")).setup();
        StandIn.idleUntil(login::isFinishing);
        assertEquals(MainPagerActivity.class.getName(), nextIntent(login).getComponent().getClassName());
        assertEquals("zhangsan", user.getUserName());
    }

    @Test
    public void weChatNewAccountIsBoundToAnExistingOne() throws Exception {
        LoginActivity login = openLogin();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, wxAuth("code-wx-lisi")).setup().get();
        WXRegisterActivity bind = next(wx, WXRegisterActivity.class);
        // The nickname view shows the WeChat nick name passed as wx_nickName.
        assertEquals("李四的微信", text(bind, R.id.nickname_tv));
        // bind_ond_btn is tapped once before any input and again after the phone and password are
        // typed; the binding then lands in wxAccounts for openid wx-lisi under u1002.
        click(bind, R.id.bind_ond_btn);
        type(bind, R.id.account_et, "13800000002");
        type(bind, R.id.password_et, "admin123");
        click(bind, R.id.bind_ond_btn);
        StandIn.idleUntil(login::isFinishing);
        assertEquals("reviewer", user.getUserName());
        assertEquals("u1002", Store.str(server.store().find("wxAccounts", "openid", "wx-lisi"), "userId"));
    }

    @Test
    public void agreementShows() throws Exception {
        LoginActivity login = openLogin();
        // The agreement link is the first ClickableSpan in agr_tv's text, and clicking it opens
        // AgrWebViewActivity, whose WebView gets the agreement HTML through loadDataWithBaseURL.
        TextView agr = login.findViewById(R.id.agr_tv);
        ((Spanned) agr.getText()).getSpans(0, agr.length(), ClickableSpan.class)[0].onClick(agr);
        AgrWebViewActivity page = next(login, AgrWebViewActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        StandIn.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>用户服务协议</h1>"));
    }

    @Test
    public void settingsFromMyTabAndLogOut() throws Exception {
        String token = logIn();
        MainPagerActivity home = Robolectric.buildActivity(MainPagerActivity.class).setup().get();
        myTabName(home).performClick();
        MySettingActivity settings = next(home, MySettingActivity.class);
        assertTrue(text(settings, R.id.about_key_tv).endsWith(app.getString(R.string.app_name) + "  Version 1.0"));
        StandIn.idleUntil(StandIn::answered); // the home's own loads answer before its session ends
        // Logging out starts home with QUESID 1000, clears the app token and removes the session
        // from the server store.
        click(settings, R.id.exit_layout);
        Intent intent = nextIntent(settings);
        assertEquals(MainPagerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1000, intent.getIntExtra("QUESID", 0));
        assertNull(user.getToken());
        assertNull(server.store().session(token));
    }

    @Test
    public void changePasswordRejectsAWrongOldOne() throws Exception {
        logIn();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        click(settings, R.id.change_password_layout);
        ChangePasswordActivity change = next(settings, ChangePasswordActivity.class);
        // 654321 is not zhangsan's password (123456), so the server answers 原密码错误 and keeps the
        // old one.
        type(change, R.id.oldPassword_et, "654321");
        type(change, R.id.newPassword_et, "newpass1");
        click(change, R.id.send_btn);
        waitAlert("原密码错误");
        type(change, R.id.oldPassword_et, "123456");
        click(change, R.id.send_btn);
        waitAlert("密码修改成功");
        assertEquals("newpass1", Store.str(serverUser("u1001"), "password"));
    }

    @Test
    public void editBasicProfile() throws Exception {
        logIn();
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        click(settings, R.id.user_basic_layout);
        MySettingBasicActivity basic = next(settings, MySettingBasicActivity.class);
        RecyclerView list = basic.findViewById(R.id.list_rv);
        // Waits until more than three rows exist both in the adapter and on screen, so positions 0
        // and 2 have view holders.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > 3 && list.getChildCount() > 3);
        // Row 2 cannot be edited here and only shows 请联系管理员修改; row 0 opens a picker dialog for the
        // nick name.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_layout).performClick();
        waitAlert("请联系管理员修改");

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.value_et)).setText("小张");
        picker.findViewById(R.id.ok_btn).performClick();
        // Once the picker is closed, both the server and the app user hold 小张.
        StandIn.idleUntil(() -> !picker.isShowing());
        assertEquals("小张", Store.str(serverUser("u1001"), "nickName"));
        assertEquals("小张", user.getNickName());
    }

    @Test
    public void setNicknamePreference() throws Exception {
        logIn();
        UserBasicSettingActivity activity = Robolectric.buildActivity(UserBasicSettingActivity.class).setup().get();
        // The preference fragment is added later, so the frame is polled until it holds one.
        StandIn.idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.main_frame_layout) != null);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.main_frame_layout);
        EditTextPreference nickName = (EditTextPreference) fragment.findPreference("nickName");
        assertEquals("张三", nickName.getText());
        // The change listener is called directly instead of through the dialog, and the preference
        // text is then awaited until it shows the new name.
        nickName.getOnPreferenceChangeListener().onPreferenceChange(nickName, "响亮的名字");
        StandIn.idleUntil(() -> "响亮的名字".equals(nickName.getText()));
        assertEquals("响亮的名字", Store.str(serverUser("u1001"), "nickName"));
        assertEquals("响亮的名字", user.getNickName());
    }

    @Test
    public void expiredTokenOnAProfileScreenOpensLogin() throws Exception {
        // Closing the session leaves the app holding a token the server no longer accepts.
        server.store().closeSession(logIn());
        MySettingBasicActivity basic = Robolectric.buildActivity(MySettingBasicActivity.class).setup().get();
        Intent intent = nextIntent(basic);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The rejected token sends the user to LoginActivity with QUESID 1001, finishes the
        // profile screen and clears the app token.
        assertEquals(1001, intent.getIntExtra("QUESID", 0));
        assertTrue(basic.isFinishing());
        assertNull(user.getToken());
    }
}
