/*
 * Robolectric tests of the driver's task screens against the server seeded in Support: the home
 * list of today's tasks, the three-tab records screen and its paging, the detail screen's
 * slide-to-depart and finish flow, ticket scanning from a generated QR camera frame, and the
 * position upload service. Tests sign in a seeded driver, fetch task entities straight from the
 * server with task() and open detail screens with detail(). row() forces a layout so RecyclerView
 * rows exist to read. After every test settle() pumps the looper so late replies reach this test's
 * screens instead of the next test's.
 */
package syvanex.busfordriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syvanex.busfordriver.Support.*;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rey.material.app.Dialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syvanex.busfordriver.activity.HomeActivity;
import syvanex.busfordriver.activity.MipcaActivityCapture;
import syvanex.busfordriver.activity.SchedulingRecDetailActivity;
import syvanex.busfordriver.activity.SchedulingRecordsActivity;
import syvanex.busfordriver.adapter.RecycSwipeAdapter;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.service.UploadPositionService;
import syvanex.busfordriver.util.AppConstant;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.JSONHelper;

/** Jobs 6-10: today's tasks, the three records lists, departure and completion, tickets, GPS. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    private final Application app = (Application) context();
    private final AssistantUtil util = AssistantUtil.getInstance();

    /**
     * Looks the id up in the server's current task list for that driver and parses that entry; an
     * id not in that list fails the test with an AssertionError.
     */
    static DriverTaskEntity task(String mobile, String token, String id) throws Exception {
        JSONArray tasks = post("Personal/Driver/get_driver_task_having/", "uid", mobile, "token", token).getJSONArray("data");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("id").equals(id)) {
                return JSONHelper.parseObject(tasks.getJSONObject(i), DriverTaskEntity.class);
            }
        }
        throw new AssertionError("no task " + id);
    }

    static <T extends android.app.Activity> T detail(Class<T> cls, DriverTaskEntity task) {
        // Passes the entity as the serializable "driverTaskEntity" extra with "type" set to "1",
        // and runs the activity through create, start and resume.
        Intent intent = new Intent(context(), cls).putExtra("driverTaskEntity", task).putExtra("type", "1");
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lays the list out so its rows are bound, and returns row i. */
    static View row(RecyclerView list, int i) {
        // Measuring at exactly 480x4000 px lays out every row of these short lists; getChildAt
        // only returns laid-out children, so i indexes rows as placed from the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @After
    public void letRepliesArrive() throws InterruptedException {
        settle();
    }

    @Test
    public void homeListsTodaysTasksAndOpensTheDetail() throws Exception {
        // DRIVER's seeded tasks include T1, whose values the first row must show.
        signIn(DRIVER);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.swipe_target);
        waitFor("today's tasks", () -> list.getAdapter().getItemCount() > 0);
        View first = row(list, 0);
        assertEquals(Arrays.asList("火车站", "大学城", "贵A10001", "5人购票", "通勤"),
                Arrays.asList(text(first, R.id.startingPoint), text(first, R.id.endPoint), text(first, R.id.licensePlate),
                        text(first, R.id.purchase), text(first, R.id.attribute)));
        assertEquals(View.GONE, home.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals("张师傅", text(home.findViewById(R.id.nav_view), R.id.perUserName));
        assertEquals(DRIVER, text(home.findViewById(R.id.nav_view), R.id.perTelNum));
        first.performClick();
        // Clicking a row starts the detail screen for a result, carrying T1's entity.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(SchedulingRecDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T1", ((DriverTaskEntity) opened.getSerializableExtra("driverTaskEntity")).getId());
    }

    @Test
    public void homeWithoutTasksShowsTheNoDataView() throws Exception {
        // A freshly registered mobile has no seeded tasks, so only the empty view can appear.
        signIn(AccountJobsTest.freshMobile());
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitFor("the empty list", () -> home.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recordsShowThreeListsAndRefreshAfterAChange() throws Exception {
        String token = signIn(DRIVER);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        Intent opened = ProfileJobsTest.fromDrawer(home, R.id.nav_record);
        SchedulingRecordsActivity records = Robolectric.buildActivity(SchedulingRecordsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = records.getSupportFragmentManager().getFragments();
        assertEquals(3, fragments.size());
        RecyclerView[] lists = new RecyclerView[3];
        for (Fragment f : fragments) {
            // The tab index comes from the fragment's class name: a "Today" prefix gives 0, "All"
            // gives 1, anything else 2; list 2 is where T4 is expected.
            int tab = f.getClass().getSimpleName().startsWith("Today") ? 0 : f.getClass().getSimpleName().startsWith("All") ? 1 : 2;
            lists[tab] = (RecyclerView) f.getView().findViewById(R.id.swipe_target);
        }
        // DRIVER has T1 to T4, so the all-tasks list needs at least 3 rows and the other two at
        // least 1 before the checks start.
        waitFor("three lists", () -> lists[1].getAdapter().getItemCount() >= 3 && lists[2].getAdapter().getItemCount() >= 1
                && lists[0].getAdapter().getItemCount() >= 1);
        assertEquals("贵A10004", text(row(lists[2], 0), R.id.licensePlate));
        // The count is taken before T2 is departed and finished directly on the server, so the
        // refreshed list must be one row shorter.
        int today = lists[0].getAdapter().getItemCount();
        row(lists[0], 0).performClick();
        Intent toDetail = shadowOf(records).getNextStartedActivityForResult().intent;
        assertEquals(SchedulingRecDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        post("Personal/Driver/put_car_start/", "uid", DRIVER, "token", token, "task_id", "T2", "type", "2");
        post("Personal/Driver/put_driver_task_ok/", "uid", DRIVER, "token", token, "task_id", "T2", "type", "2");
        // Returning result code 1 from the detail screen is what makes the records screen reload,
        // shown by today's list dropping to today - 1 rows.
        shadowOf(records).receiveResult(toDetail, 1, new Intent());
        waitFor("the refreshed lists", () -> lists[0].getAdapter().getItemCount() == today - 1);
    }

    /** Drags the slider to the right end, as the driver does. */
    static void slide(SchedulingRecDetailActivity detail) {
        View slider = detail.findViewById(R.id.slider);
        View root = detail.findViewById(R.id.root);
        float density = detail.getResources().getDisplayMetrics().density;
        // Drag distance ends 2 px short of a point 32 dp left of the root's right edge; e.g. with
        // density 1, root right 480 and slider right 100, dx = 480 - 32 - 100 - 2 = 346.
        float dx = root.getRight() - 32 * density - slider.getRight() - 2;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at y = 5 within 100 ms, then half a second of looper time so the
        // reaction to the drop can post its work.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void departThenFinishATask() throws Exception {
        String token = signIn(DRIVER2);
        // T5 is a SOON task of DRIVER2, so departure is allowed but not yet done.
        SchedulingRecDetailActivity detail = detail(SchedulingRecDetailActivity.class, task(DRIVER2, token, "T5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("右滑开始发车", text(detail.getWindow().getDecorView(), R.id.slider));
        // Submitting before departure must be refused with a toast.
        click(detail, R.id.sch_submit);
        assertEquals("您还没有发车，请发车", ShadowToast.getTextOfLatestToast());
        slide(detail);
        assertTrue(dialogTexts(detail).contains("是否确定发车？"));
        pressDialog(detail, Dialog.ACTION_POSITIVE);
        waitForToast("发车成功");
        // After departure the local driver-task row for T5 has state "1" and the upload service
        // has been started.
        assertEquals("1", util.queryDriverData(detail, "state", "T5"));
        assertEquals("已发车", text(detail.getWindow().getDecorView(), R.id.slider));
        assertEquals(UploadPositionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Finishing removes the local T5 row, sets result code 1, closes the screen, stops the
        // upload service and moves T5 to the server's finished list.
        click(detail, R.id.sch_submit);
        waitForToast("任务已完成");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(util.queryDriverData(detail, "state", "T5"));
        assertEquals(1, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        assertEquals(UploadPositionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(post("Personal/Driver/get_driver_task_finished/", "uid", DRIVER2, "token", token).toString().contains("\"T5\""));
    }

    /** Has the system list the position upload service as running. */
    void uploadRunning() {
        // Makes the ActivityManager shadow report UploadPositionService as running, so code that
        // checks the running services finds it.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, UploadPositionService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(info));
    }

    @Test
    public void taskListsLoadTheNextPageAtTheBottom() throws Exception {
        signIn(DRIVER3);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        SchedulingRecordsActivity records = Robolectric.buildActivity(SchedulingRecordsActivity.class,
                ProfileJobsTest.fromDrawer(home, R.id.nav_record)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            // Each of the three tabs must page: 10 rows first, then 11 after a load-more.
            nextPage(f.getView().findViewById(R.id.swipeToLoadLayout));
        }
    }

    static void nextPage(View layout) throws InterruptedException {
        RecyclerView list = (RecyclerView) layout.findViewById(R.id.swipe_target);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10);
        ((SwipeToLoadLayout) layout).setLoadingMore(true);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void taskRowsFollowThePagerAndBindingKeepsADepartedTasksUpload() throws Exception {
        String token = signIn(DRIVER2);
        uploadRunning();
        List<DriverTaskEntity> tasks = Arrays.asList(task(DRIVER2, token, "T6"), task(DRIVER2, token, "T7"));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // With HomeActivity.TYPE_VIEWPAGER, rows are the tasks themselves, so row 0 is T6; the
        // upload service, flagged running, must not be stopped while T7, departed in the seed, is
        // bound.
        RecycSwipeAdapter adapter = new RecycSwipeAdapter(0, HomeActivity.TYPE_VIEWPAGER, app);
        list.setAdapter(adapter);
        adapter.setList(tasks, new ArrayList<>());
        assertEquals("贵A10006", text(row(list, 0), R.id.licensePlate));
        assertNull(shadowOf(app).getNextStoppedService());
        // With type 0 the adapter reports one item more than the tasks, 3 for 2, and position 1
        // holds T6, so one extra item comes first.
        RecycSwipeAdapter withPager = new RecycSwipeAdapter(0, 0, app);
        withPager.setList(tasks, new ArrayList<>());
        assertEquals(3, withPager.getItemCount());
        RecyclerView.ViewHolder holder = withPager.onCreateViewHolder(list, withPager.getItemViewType(1));
        withPager.onBindViewHolder(holder, 1);
        assertEquals("贵A10006", text(holder.itemView, R.id.licensePlate));
    }

    @Test
    public void tooEarlyTaskCanNeitherDepartNorFinishNorInspect() throws Exception {
        String token = signIn(DRIVER2);
        uploadRunning();
        // T6 is a LATER task: opening it stops the running upload service and shows the waiting
        // text on the slider.
        SchedulingRecDetailActivity detail = detail(SchedulingRecDetailActivity.class, task(DRIVER2, token, "T6"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UploadPositionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("发车提醒等待", text(detail.getWindow().getDecorView(), R.id.slider));
        click(detail, R.id.sch_submit);
        assertEquals("车辆还没有到发车时间，请耐心等待", ShadowToast.getTextOfLatestToast());
        // Sliding on a task that is not due must open no confirmation dialog, so the fragment list
        // stays empty.
        slide(detail);
        assertTrue(detail.getSupportFragmentManager().getFragments().isEmpty());
        shadowOf(detail).clickMenuItem(R.id.inspectTicket);
        assertEquals("还没有到时间哦", ShadowToast.getTextOfLatestToast());
    }

    /** A camera frame (NV21, 640x480) that shows the QR code of text. */
    static byte[] frame(String text) throws Exception {
        // Builds an NV21 frame of 640*480*3/2 = 460800 bytes: all bytes start at 128, the neutral
        // chroma value, then the 307200-byte luma plane is overwritten black and white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300x300 code is centred: x from 170 = (640 - 300) / 2 and y from 90 = (480 -
                // 300) / 2.
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void inspectTicketsOfADepartedTask() throws Exception {
        String token = signIn(DRIVER2);
        SchedulingRecDetailActivity detail = detail(SchedulingRecDetailActivity.class, task(DRIVER2, token, "T7"));
        // The inspect menu stores T7's two seeded tickets locally and starts the scanner activity.
        shadowOf(detail).clickMenuItem(R.id.inspectTicket);
        Intent[] started = new Intent[1];
        waitFor("the scanner", () -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(2, util.queryTableCount(detail, AssistantUtil.INSCONTENT_URI, "Id=?", new String[]{"T7"}, null));
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, started[0]).setup().get();
        // Registers camera 0 before the surface callbacks run, so the scanner has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview)).getHolder();
        // The fake holder's callbacks are invoked by hand to simulate the preview surface being
        // created.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.preview)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The scanner's camera sits in a private field, read by reflection to reach its shadow.
        Field field = MipcaActivityCapture.class.getDeclaredField("camera");
        field.setAccessible(true);
        ShadowCamera camera = shadowOf((Camera) field.get(capture));
        assertTrue(camera.isPreviewing());
        String[] ticket = {"T7", "TICKET-7B"};
        // A first scan of TICKET-7B marks only that ticket inspected with a check time not "0";
        // TICKET-7A stays at "0".
        camera.invokePreviewCallback(frame("TICKET-7B"));
        assertEquals("验票成功", text(capture.getWindow().getDecorView(), R.id.result));
        assertEquals("1", util.queryInsData(capture, AssistantUtil.INSCONTENT_URI, "Id=? AND ticketPw=?", ticket, "isInspect"));
        assertNotEquals("0", util.queryInsData(capture, AssistantUtil.INSCONTENT_URI, "Id=? AND ticketPw=?", ticket, "checktime"));
        assertEquals("0", util.queryInsData(capture, AssistantUtil.INSCONTENT_URI, "Id=? AND ticketPw=?", new String[]{"T7", "TICKET-7A"}, "isInspect"));
        // Three seconds of looper time pass before the next frame is offered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.invokePreviewCallback(frame("TICKET-7B"));
        // Rescanning the same ticket gives the already-inspected toast, and an unknown code the
        // invalid-ticket toast.
        assertEquals("该车票已验过", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.invokePreviewCallback(frame("FORGED-1"));
        assertEquals("无效车票", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Current wall and elapsed times are set so the fix is fresh for the listener.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static long gpsLines(String mobile) throws Exception {
        // Counts the server's "GPS <mobile> " lines in OUT, i.e. uploads received for that driver.
        return java.nio.file.Files.readAllLines(OUT.toPath()).stream().filter(l -> l.startsWith("GPS " + mobile + " ")).count();
    }

    @Test
    public void departedTaskUploadsPositionsThatMoveOver100m() throws Exception {
        String token = signIn(DRIVER2);
        // Opening the departed task T7 starts the upload service with AppConstant.SERVICEACTION.
        detail(SchedulingRecDetailActivity.class, task(DRIVER2, token, "T7"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppConstant.SERVICEACTION, started.getAction());
        // Location permissions are granted before the service is created so it can register for
        // updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        UploadPositionService service = Robolectric.buildService(UploadPositionService.class, started).create().startCommand(0, 1).get();
        assertTrue(IMyService.Stub.asInterface(service.onBind(started)) instanceof IMyService);
        android.content.SharedPreferences prefs = app.getSharedPreferences(AppConstant.WIMART_LOGIN_INFO, Context.MODE_PRIVATE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long before = gpsLines(DRIVER2);
        shadowOf(manager).simulateLocation(fix(26.5800, 106.7100));
        // The first fix is stored as firstLat "26.58", the reference for later distance checks.
        waitFor("the first fix", () -> "26.58".equals(prefs.getString("firstLat", "")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // 0.0004 degrees of latitude is about 44 m (one degree is about 111 km), under 100 m; the
        // next fix, 0.003 degrees or about 333 m from the first, must replace the reference.
        shadowOf(manager).simulateLocation(fix(26.5804, 106.7100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(manager).simulateLocation(fix(26.5830, 106.7100));
        waitFor("the far fix", () -> "26.583".equals(prefs.getString("firstLat", "")));
        // Two new GPS lines for three fixes, consistent with the 44 m move sending nothing.
        assertEquals(before + 2, gpsLines(DRIVER2));
        // The server's last latitude must be the far fix's and its last speed something other than
        // "0".
        JSONObject info = post("Personal/Driver/get_driver_info/", "uid", DRIVER2, "token", user("token")).getJSONObject("data");
        assertEquals("26.583", info.getString("lastlat"));
        assertFalse(info.getString("lastspeed").equals("0"));
    }
}
