/*
 * Drives the profile screens reached from home under Robolectric. The tests cover person info with
 * camera and gallery avatar changes, complaint submission with its length rules, paged complaint
 * history and reply details, the agreement web page, logout and the exit prompts. Each test signs
 * in first, either with a fresh number or with the shared DRIVER account whose server data is
 * checked as fixed text. Screens are then opened from home's drawer or views. The test itself
 * plays the gallery, crop tool and media provider: picks and crops are answered with
 * receiveResult, and MediaProvider hands back a fixed image URI.
 */
package syvanex.busfordriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvanex.busfordriver.Support.*;
import static syvanex.busfordriver.TaskJobsTest.row;
import static syvanex.busfordriver.TaskJobsTest.text;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.rey.material.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import syvanex.busfordriver.activity.ComplaintsAdSugActivity;
import syvanex.busfordriver.activity.ComplaintsDetailActivity;
import syvanex.busfordriver.activity.HistoryRecordActivity;
import syvanex.busfordriver.activity.HomeActivity;
import syvanex.busfordriver.activity.LoginAccountActivity;
import syvanex.busfordriver.activity.PersonInfoActivity;
import syvanex.busfordriver.activity.SwipeWebViewActivity;
import syvanex.busfordriver.util.AppConstant;
import syvanex.busfordriver.util.AssistantUtil;

/** Jobs 11-15: person info and avatar, complaints, their history, the agreement, logout and exit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Home after sign-in, and the screen its drawer item opens. */
    static Intent fromDrawer(HomeActivity home, int item) {
        // Calls the drawer's selection handler directly with the menu item instead of tapping it.
        // It returns the next started intent, or null when the item opened no screen, as with
        // nav_exit, which shows a dialog.
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    static PersonInfoActivity personInfo(HomeActivity home, Intent[] opened) {
        click(home, R.id.perAvatar);
        // Home opens person info for a result, so the intent is kept in opened[0] for a later
        // receiveResult.
        opened[0] = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PersonInfoActivity.class, opened[0]).setup().get();
    }

    /** Picks a picture and answers the crop request, as the gallery and crop apps would. */
    static void pickAndCrop(PersonInfoActivity person) {
        click(person, R.id.perAvatar);
        // The sheet_bt_match option must start a pick request; sheet_bt_wrap, used in the first
        // test, starts the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_bt_match).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(person).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")).putExtra(Intent.EXTRA_LOCAL_ONLY, true));
        ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result is a 114 by 114 solid-colour bitmap passed in the data extra.
        Bitmap picture = Bitmap.createBitmap(114, 114, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** The device's media provider, which files handed to the camera app are scanned into. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever its method, returns the same image URI; the other operations
            // return null or 0.
            Bundle out = new Bundle();
            out.putParcelable("uri", Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void letRepliesArrive() throws InterruptedException {
        settle();
    }

    @Test
    public void personInfoShowsProfileAndUploadsTheCroppedAvatar() throws Exception {
        // Registered under MediaStore's authority before the camera option is used.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        signIn(DRIVER);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent[] opened = new Intent[1];
        PersonInfoActivity person = personInfo(home, opened);
        assertEquals("张师傅", text(person.getWindow().getDecorView(), R.id.nickName));
        assertEquals("第一车队", text(person.getWindow().getDecorView(), R.id.ownedCompany));
        assertEquals(DRIVER, text(person.getWindow().getDecorView(), R.id.pe_phoneNum));
        click(person, R.id.perAvatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_bt_wrap).performClick();
        Intent camera = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(person).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts no crop.
        assertNull(shadowOf(person).getNextStartedActivityForResult());
        pickAndCrop(person);
        waitForToast("头像修改成功");
        String path = user("photourl_headicon");
        // The stored avatar path lies under /upload/head/, and the server answers 200 for it.
        assertTrue(path.startsWith("/upload/head/"));
        HttpURLConnection image = (HttpURLConnection) new URL("http://busservice.example:805/bus" + path).openConnection();
        assertEquals(200, image.getResponseCode());
        person.onBackPressed();
        // Result code 1 follows a successful avatar change; after the refused upload in the next
        // test, the screen returns -1 instead.
        assertEquals(1, shadowOf(person).getResultCode());
        shadowOf(home).receiveResult(opened[0], 1, shadowOf(person).getResultIntent());
        // Home stays open after receiving the result.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void avatarUploadRefusedByTheServerShowsItsMessage() throws Exception {
        signIn(AccountJobsTest.freshMobile());
        // Replacing the stored token with "expired" makes the server refuse the upload.
        AssistantUtil.getInstance().update(context(), user("Id"), "token", "expired");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        PersonInfoActivity person = personInfo(home, new Intent[1]);
        pickAndCrop(person);
        waitForToast("无权限");
        // The refused upload leaves the stored avatar path empty.
        assertEquals("", user("photourl_headicon"));
        person.onBackPressed();
        assertEquals(-1, shadowOf(person).getResultCode());
    }

    @Test
    public void complaintsAreCheckedCutAndSent() throws Exception {
        String mobile = AccountJobsTest.freshMobile();
        String token = signIn(mobile);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ComplaintsAdSugActivity sugg = Robolectric.buildActivity(ComplaintsAdSugActivity.class, fromDrawer(home, R.id.nav_advice)).setup().get();
        click(sugg, R.id.sugg_submit);
        // Empty text is rejected before any length check.
        assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
        type(sugg, R.id.content, "太慢了");
        click(sugg, R.id.sugg_submit);
        // "太慢了" has 3 characters, below the minimum of 10.
        assertEquals("字数最少10个字", ShadowToast.getTextOfLatestToast());
        StringBuilder tooLong = new StringBuilder();
        // Thirteen copies of a 10-character phrase give 130 characters. The field cuts them to 120
        // and shows a toast without any click.
        for (int i = 0; i < 13; i++) {
            tooLong.append("车辆准点率需要提高啊");
        }
        type(sugg, R.id.content, tooLong.toString());
        assertEquals("字数不能超过120字!", ShadowToast.getTextOfLatestToast());
        assertEquals(120, ((EditText) sugg.findViewById(R.id.content)).getText().length());
        // This text has 12 characters, inside the 10 to 120 range, so the submit goes through.
        type(sugg, R.id.content, "早班车经常晚点十分钟以上");
        click(sugg, R.id.sugg_submit);
        assertTrue(dialogTexts(sugg).contains("提交成功！"));
        pressDialog(sugg, Dialog.ACTION_POSITIVE);
        assertTrue(sugg.isFinishing());
        // The server's complaint list for this driver now includes the text.
        assertTrue(post("Personal/Driver/get_propose/", "uid", mobile, "token", token, "page", "1").toString().contains("早班车经常晚点十分钟以上"));
    }

    @Test
    public void complaintHistoryPagesAndShowsDetailsWithReplies() throws Exception {
        String mobile = AccountJobsTest.freshMobile();
        String token = signIn(mobile);
        // Eleven complaints make one full page of 10 plus one more on the second page.
        for (int i = 1; i <= 11; i++) {
            post("Personal/Driver/put_propose/", "uid", mobile, "token", token, "content", "第" + i + "条投诉内容，请尽快处理");
        }
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ComplaintsAdSugActivity sugg = Robolectric.buildActivity(ComplaintsAdSugActivity.class, fromDrawer(home, R.id.nav_advice)).setup().get();
        shadowOf(sugg).clickMenuItem(R.id.history_record);
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class, shadowOf(sugg).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.swipe_target);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        ((SwipeToLoadLayout) history.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // Setting the layout to loading-more, as a swipe would, triggers the second page request.
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
        // The last row holds the first complaint posted, so the list runs newest first.
        assertEquals("第1条投诉内容，请尽快处理", text(row(list, 10), R.id.content));
        // Row 0 is the newest, complaint 11.
        row(list, 0).performClick();
        ComplaintsDetailActivity detail = Robolectric.buildActivity(ComplaintsDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("第11条投诉内容，请尽快处理", text(detail.getWindow().getDecorView(), R.id.content));
        // With no reply, the reply block is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.re_layout).getVisibility());

        // Clears the stored user so DRIVER can sign in; DRIVER's oldest complaint, in the last
        // row, has a reply on the server.
        AssistantUtil.getInstance().clearData(context());
        signIn(DRIVER);
        HistoryRecordActivity answered = Robolectric.setupActivity(HistoryRecordActivity.class);
        RecyclerView answeredList = (RecyclerView) answered.findViewById(R.id.swipe_target);
        waitFor("the answered complaint", () -> answeredList.getAdapter().getItemCount() > 0);
        row(answeredList, answeredList.getAdapter().getItemCount() - 1).performClick();
        ComplaintsDetailActivity replied = Robolectric.buildActivity(ComplaintsDetailActivity.class, shadowOf(answered).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, replied.findViewById(R.id.re_layout).getVisibility());
        assertEquals("已安排维修", text(replied.getWindow().getDecorView(), R.id.recontent));
        // The reply time is shown after the "回复时间:" prefix.
        assertEquals("回复时间:2026-01-02 10:00:00", text(replied.getWindow().getDecorView(), R.id.rejointime));
    }

    @Test
    public void agreementPageLoadsFromTheServer() throws Exception {
        signIn(DRIVER);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        SwipeWebViewActivity page = Robolectric.buildActivity(SwipeWebViewActivity.class, fromDrawer(home, R.id.nav_treaty)).setup().get();
        assertEquals("使用协议", text(page.getWindow().getDecorView(), R.id.toolbar_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view loads SERVICE_IP followed by GETPROTOCOL.
        assertEquals(AppConstant.SERVICE_IP + AppConstant.GETPROTOCOL, url);
        // The \A delimiter makes next() return the whole body as one token.
        try (Scanner body = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(body.next().contains("司机使用协议"));
        }
    }

    @Test
    public void logoutClearsTheDriverAndExitAsksFirst() throws Exception {
        signIn(AccountJobsTest.freshMobile());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Back on home asks before exiting; the negative button keeps home open.
        home.onBackPressed();
        assertTrue(dialogTexts(home).contains("是否退出黔出行？"));
        pressDialog(home, Dialog.ACTION_NEGATIVE);
        assertTrue(!home.isFinishing());
        // The exit item asks to log out. Confirming opens login, finishes home and clears the
        // stored login state.
        fromDrawer(home, R.id.nav_exit);
        assertTrue(dialogTexts(home).contains("是否注销您的帐号？"));
        pressDialog(home, Dialog.ACTION_POSITIVE);
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(user("loginState"));
        LoginAccountActivity login = Robolectric.setupActivity(LoginAccountActivity.class);
        login.onBackPressed();
        // One back press on login only shows the exit_two toast; the screen stays open.
        assertEquals(login.getString(R.string.exit_two), ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }
}
