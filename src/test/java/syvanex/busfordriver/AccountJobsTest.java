/*
 * Drives the account screens under Robolectric against a server started before every test. The
 * tests cover launching with and without a stored login, password login and its error toasts,
 * registration on one screen and in two steps, and password recovery from login and from person
 * info. Each test builds its activities, types into and clicks their views, then checks the next
 * started intent, toasts, dialog texts and stored user values, and confirms outcomes by posting
 * straight to the server. Results one screen returns to another are handed over by hand with
 * receiveResult.
 */
package syvanex.busfordriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvanex.busfordriver.Support.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rey.material.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import syvanex.busfordriver.activity.FindPwActivity;
import syvanex.busfordriver.activity.HomeActivity;
import syvanex.busfordriver.activity.LoginAccountActivity;
import syvanex.busfordriver.activity.PersonInfoActivity;
import syvanex.busfordriver.activity.RegAccountActivity;
import syvanex.busfordriver.activity.RegisterAccountActivity;
import syvanex.busfordriver.activity.WelcomeActivity;
import syvanex.busfordriver.app.BusDriverApp;

/** Jobs 1-5: start and auto-login, password login, both registrations, find and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Seeds the mobile counter from the clock so separate runs start at different numbers. The
     * largest seed is 99999 * 100 = 9999900, which still fits the eight padded digits below.
     */
    private static int next = (int) (System.currentTimeMillis() % 100000) * 100;

    /** A mobile no earlier test of this run has used. */
    static String freshMobile() {
        // For next = 1234500 this returns "13701234500": 137 plus eight zero-padded digits gives
        // an eleven-digit number starting with 1.
        return "137" + String.format("%08d", next++);
    }

    @Before
    public void server() throws Exception {
        startServer();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        // Polls until an activity start is recorded. The one-element array lets the lambda, which
        // can only capture effectively final locals, pass the intent out.
        waitFor("the next screen", () -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    static String screenOf(Intent intent) {
        // Only explicit intents carry a component, which is what the screen-to-screen starts
        // checked here use.
        return intent.getComponent().getClassName();
    }

    @After
    public void letRepliesArrive() throws InterruptedException {
        settle();
    }

    @Test
    public void startWithoutLoginOpensLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // With no stored login, the welcome screen goes straight to login.
        assertEquals(LoginAccountActivity.class.getName(), screenOf(nextStarted(welcome)));
        BusDriverApp.getRefWatcher(welcome).watch(new Object());
    }

    @Test
    public void startWithStoredLoginSignsInAgainAndOpensHome() throws Exception {
        String mobile = freshMobile();
        String oldToken = signIn(mobile);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(HomeActivity.class.getName(), screenOf(nextStarted(welcome)));
        // Relaunching with a stored login signs in again. The state stays 1, the token is
        // replaced, and the new token is accepted by the driver-info call.
        assertEquals("1", user("loginState"));
        assertNotEquals(oldToken, user("token"));
        assertTrue(post("Personal/Driver/get_driver_info/", "uid", mobile, "token", user("token")).getBoolean("success"));
    }

    @Test
    public void startWithRefusedLoginClearsUserAndOpensLogin() throws Exception {
        String mobile = freshMobile();
        signIn(mobile);
        // Changing the password on the server through an SMS code makes the stored credentials
        // stale before the app starts.
        post("Extra/Driver/regist_sendsms/", "uid", mobile);
        post("Extra/Driver/dochangepsw/", "uid", mobile, "device", "x", "psw", md5("other99"), "code", smsCode(mobile));
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(LoginAccountActivity.class.getName(), screenOf(nextStarted(welcome)));
        // The refused automatic login clears the stored login state.
        assertNull(user("loginState"));
    }

    @Test
    public void passwordLoginStoresDriverAndOpensHome() throws Exception {
        String mobile = freshMobile();
        register(mobile);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, PASSWORD);
        click(login, R.id.rgt_login);
        assertEquals(HomeActivity.class.getName(), screenOf(nextStarted(login)));
        assertEquals("1", user("loginState"));
        assertEquals(mobile, user("mobile"));
        // A successful login stores the phone and the MD5 of the password, not the plain text.
        assertEquals(md5(PASSWORD), user("personPsw"));
        assertTrue(post("Personal/Driver/get_driver_info/", "uid", mobile, "token", user("token")).getBoolean("success"));
    }

    @Test
    public void loginMistakesShowTheirMessages() throws Exception {
        String mobile = freshMobile();
        register(mobile);
        LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
        type(login, R.id.mrgt_password, PASSWORD);
        click(login, R.id.rgt_login);
        // With the phone field empty, the phone format toast appears even though a valid password
        // was typed.
        assertEquals("输入的手机号格式不正确, 请检查", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mrgt_phoneNum, mobile);
        // A two-character password fails the format check on the device.
        type(login, R.id.mrgt_password, "12");
        click(login, R.id.rgt_login);
        assertEquals("输入的密码格式不正确, 请检查", ShadowToast.getTextOfLatestToast());
        type(login, R.id.mrgt_password, "wrong123");
        click(login, R.id.rgt_login);
        // A wrong but well-formed password reaches the server. Its refusal shows as a toast and
        // empties the phone field.
        waitForToast("密码错误");
        assertEquals("", ((TextView) login.findViewById(R.id.mrgt_phoneNum)).getText().toString());
        // the password is right but the driver info fails (the number was changed meanwhile)
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, PASSWORD);
        click(login, R.id.rgt_login);
        type(login, R.id.mrgt_phoneNum, freshMobile());
        waitForToast("无权限");
        type(login, R.id.mrgt_phoneNum, mobile);
        type(login, R.id.mrgt_password, "wrong123");
        click(login, R.id.rgt_login);
        waitForToast("密码错误");
        // None of these failed attempts leaves a login state behind.
        assertNull(user("loginState"));
    }

    @Test
    public void registerOnOneScreenHandsPhoneBackToLogin() throws Exception {
        String mobile = freshMobile();
        LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
        click(login, R.id.regLabel);
        Intent toRegister = nextStarted(login);
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class, toRegister).setup().get();
        type(register, R.id.rgPhoneNum, mobile);
        click(register, R.id.getVlidateCode);
        TextView codeButton = (TextView) register.findViewById(R.id.getVlidateCode);
        // Waits until the code button shows a seconds countdown such as "60s".
        waitFor("the countdown", () -> codeButton.getText().toString().matches("\\d+s"));
        type(register, R.id.rgPwNum, "pass777");
        // Picks a code that cannot be the real one: 111111 when the sent code happens to be
        // 000000, otherwise 000000.
        type(register, R.id.rgCode, "000000".equals(smsCode(mobile)) ? "111111" : "000000");
        click(register, R.id.rgRegister);
        waitForToast("短信验证码错误");
        type(register, R.id.rgCode, smsCode(mobile));
        click(register, R.id.rgRegister);
        assertTrue(dialogTexts(register).contains("注册成功"));
        pressDialog(register, Dialog.ACTION_POSITIVE);
        assertTrue(register.isFinishing());
        // The finished screen's result is delivered to login by hand, after which login's phone
        // field holds the new number.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(mobile, ((TextView) login.findViewById(R.id.mrgt_phoneNum)).getText().toString());
        // The server now accepts the chosen password, sent as its MD5.
        assertTrue(post("Extra/Driver/passwordsignin/", "uid", mobile, "device", "x", "psw", md5("pass777")).getBoolean("success"));
    }

    @Test
    public void registerInTwoStepsReturnsPhoneAndPassword() throws Exception {
        String mobile = freshMobile();
        RegAccountActivity reg = Robolectric.setupActivity(RegAccountActivity.class);
        // Runs queued main-looper work so the screen is fully shown before back is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        reg.onBackPressed();
        // Back during registration asks for confirmation; the negative button keeps the screen
        // open.
        assertTrue(dialogTexts(reg).contains("是否退出注册？"));
        pressDialog(reg, Dialog.ACTION_NEGATIVE);
        type(reg, R.id.mrgt_phoneNum, mobile);
        click(reg, R.id.mRegGetValidate);
        waitForToast("验证码发送成功，请注意查收");
        // Once the code is sent, the button stops accepting clicks.
        assertFalse(reg.findViewById(R.id.mRegGetValidate).isClickable());
        type(reg, R.id.mRegVlidateNum, smsCode(mobile));
        click(reg, R.id.nextStep);
        // Lets the switch to the password step finish before its fields are filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(reg, R.id.newPw, "pass888");
        type(reg, R.id.confirmPw, "pass889");
        click(reg, R.id.registerAccount);
        // Different passwords are caught on the device with a toast.
        assertEquals("您两次输入的密码不一致，请检查", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.newPw, "pass888");
        type(reg, R.id.confirmPw, "pass888");
        click(reg, R.id.registerAccount);
        assertTrue(dialogTexts(reg).contains("注册成功！"));
        pressDialog(reg, Dialog.ACTION_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The result carries the phone and the plain password as phoneNum and pwNum.
        assertEquals(mobile, shadowOf(reg).getResultIntent().getStringExtra("phoneNum"));
        assertEquals("pass888", shadowOf(reg).getResultIntent().getStringExtra("pwNum"));
        assertTrue(post("Extra/Driver/passwordsignin/", "uid", mobile, "device", "x", "psw", md5("pass888")).getBoolean("success"));
        // A further submit for the same number, with a made-up code, must answer errorCode 22.
        assertEquals(22, post("Extra/Driver/regist_submit/", "uid", mobile, "device", "x", "pwd", "p", "code", "1").getInt("errorCode"));
    }

    @Test
    public void findPasswordFromLoginSetsTheNewPassword() throws Exception {
        String mobile = freshMobile();
        register(mobile);
        LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
        click(login, R.id.forgetPw);
        FindPwActivity find = Robolectric.buildActivity(FindPwActivity.class, nextStarted(login)).setup().get();
        changePassword(find, mobile, "newpass1");
        assertTrue(dialogTexts(find).contains("找回密码成功！"));
        pressDialog(find, Dialog.ACTION_POSITIVE);
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(find).getResultCode());
        assertTrue(post("Extra/Driver/passwordsignin/", "uid", mobile, "device", "x", "psw", md5("newpass1")).getBoolean("success"));
    }

    /**
     * Shared by both password-change tests. The sent toast is awaited before smsCode is read, so
     * the code has been issued first; then the new password and the code are submitted.
     */
    static void changePassword(FindPwActivity find, String mobile, String password) throws Exception {
        type(find, R.id.rgPhoneNum, mobile);
        click(find, R.id.getVlidateCode);
        waitForToast("验证码发送成功，请注意查收");
        type(find, R.id.rgPwNum, password);
        type(find, R.id.rgCode, smsCode(mobile));
        click(find, R.id.rgRegister);
    }

    @Test
    public void changePasswordFromPersonInfoReturnsToLogin() throws Exception {
        String mobile = freshMobile();
        signIn(mobile);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        click(home, R.id.perAvatar);
        Intent toPerson = nextStarted(home);
        assertEquals(PersonInfoActivity.class.getName(), screenOf(toPerson));
        PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, toPerson).setup().get();
        click(person, R.id.modifyPw);
        Intent toFind = nextStarted(person);
        FindPwActivity find = Robolectric.buildActivity(FindPwActivity.class, toFind).setup().get();
        // Opened from person info, the screen arrives with the driver's phone already filled.
        assertEquals(mobile, ((TextView) find.findViewById(R.id.rgPhoneNum)).getText().toString());
        changePassword(find, mobile, "changed1");
        assertTrue(dialogTexts(find).contains("修改密码成功！"));
        pressDialog(find, Dialog.ACTION_POSITIVE);
        // Each finished screen's result is passed back by hand: from find to person info, which
        // then finishes, and from person info to home, which then opens login.
        shadowOf(person).receiveResult(toFind, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertTrue(person.isFinishing());
        shadowOf(home).receiveResult(toPerson, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertEquals(LoginAccountActivity.class.getName(), screenOf(nextStarted(home)));
        // Changing the password also drops the stored login.
        assertNull(user("loginState"));
        assertTrue(post("Extra/Driver/passwordsignin/", "uid", mobile, "device", "x", "psw", md5("changed1")).getBoolean("success"));
    }
}
