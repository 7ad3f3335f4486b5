package syvanex.busfordriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import syvanex.busfordriver.model.UsersInfo;
import syvanex.busfordriver.util.AssistantUtil;
import syvanex.busfordriver.util.JSONHelper;

/**
 * Test helpers: the stand-in server (started once per run, with the seed below), waiting for
 * replies on the main looper, reading the server's SMS, and a signed-in driver.
 */
public final class Support {
    /**
     * Never sent in clear: register and signIn send md5(PASSWORD).
     */
    public static final String PASSWORD = "abc123";
    /** Drivers with tasks in the seed: the lists use the first, departure, tickets and GPS the second. */
    public static final String DRIVER = "13900000001";
    public static final String DRIVER2 = "13900000002";
    /** A driver with 11 tasks today and 11 finished ones: two pages of each list. */
    public static final String DRIVER3 = "13900000003";
    /**
     * Receives both stdout and stderr of the server process; smsCode and the GPS line count in
     * TaskJobsTest parse it, and a failed start prints it.
     */
    static final File OUT = new File("target/busserver.out");
    /**
     * Layout of the seed's time field; used here only while the class initialises.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed when Support is first loaded: SOON is two minutes and LATER five hours after that
     * moment, so in a long run SOON moves closer to or past the present.
     */
    public static final String SOON = FORMAT.format(new Date(System.currentTimeMillis() + 2 * 60000));
    public static final String LATER = FORMAT.format(new Date(System.currentTimeMillis() + 5 * 3600000));

    private Support() {
    }

    /**
     * Synchronized and guarded by listening(): once port 805 accepts a connection, later calls
     * return at once and neither rewrite the seed nor start a second process.
     */
    public static synchronized void startServer() throws Exception {
        if (listening()) {
            return;
        }
        File seed = new File("target/busserver-seed.txt");
        // One record per line, fields separated by '|', the first field naming the kind (task,
        // ticket, reply, profile); T7's two ticket records give it the tickets the scan test uses.
        List<String> records = new ArrayList<>(Arrays.asList(
                "task|T1|" + DRIVER + "|1路|火车站|大学城|" + SOON + "|45|40|1|贵A10001|1",
                "task|T2|" + DRIVER + "|2路|机场|会展中心|" + SOON + "|30|30|2|贵A10002|1",
                "task|T3|" + DRIVER + "|3路|老城|新区|" + LATER + "|20|12|3|贵A10003|1",
                "task|T4|" + DRIVER + "|4路|东站|西站|2026-01-05 08:00:00|40|10|1|贵A10004|3",
                "task|T5|" + DRIVER2 + "|5路|北站|南站|" + SOON + "|45|40|1|贵A10005|1",
                "task|T6|" + DRIVER2 + "|6路|北站|南站|" + LATER + "|45|40|1|贵A10006|1",
                "task|T7|" + DRIVER2 + "|7路|北站|南站|" + SOON + "|45|43|1|贵A10007|2",
                "ticket|T7|TICKET-7A", "ticket|T7|TICKET-7B",
                "reply|" + DRIVER + "|2026-01-01 09:00:00|空调坏了，车内很热，希望尽快修理|已安排维修|2026-01-02 10:00:00",
                "profile|" + DRIVER + "|name=张师傅|sex=男|belong2groupname=第一车队"));
        // DRIVER3 gets eleven SOON tasks P1..P11 and eleven tasks F1..F11 that, like T4, have a
        // fixed timestamp and a last field of 3; plates are built by appending i, e.g. i = 11
        // gives 贵B100011.
        for (int i = 1; i <= 11; i++) {
            records.add("task|P" + i + "|" + DRIVER3 + "|8路|东站|西站|" + SOON + "|45|40|1|贵B1000" + i + "|1");
            records.add("task|F" + i + "|" + DRIVER3 + "|8路|东站|西站|2026-01-05 08:00:00|45|40|1|贵C1000" + i + "|3");
        }
        Files.write(seed.toPath(), records, StandardCharsets.UTF_8);
        // Runs BusServer.java with the JDK's own java launcher, passing the seed path as its
        // argument.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/BusServer.java", seed.getPath()).redirectErrorStream(true).redirectOutput(OUT).start();
        // The hook kills the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 200 ms for up to 60 s and fails early if the process dies, putting its
        // output in the failure message.
        for (long end = System.currentTimeMillis() + 60000; !listening(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                fail("stand-in server did not start: " + new String(Files.readAllBytes(OUT.toPath())));
            }
        }
    }

    /**
     * A bare connect attempt; any exception, such as a refused connection, counts as not
     * listening.
     */
    static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 805)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, the way replies from the pool arrive. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each looper pass, so an already true condition returns
        // at once; otherwise it idles the main looper and sleeps 20 ms per pass, failing after 20
        // s.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets replies still on their way reach their screens while the test's app is up, not the next test's. */
    public static void settle() throws InterruptedException {
        // The condition depends only on time, so this just pumps the main looper for about 300 ms.
        long end = System.currentTimeMillis() + 300;
        waitFor("replies on their way", () -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the newest toast shows text. */
    public static void waitForToast(String text) throws InterruptedException {
        // Only the newest toast counts; an older toast with the same text does not satisfy the
        // wait.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The code of the last SMS the server "sent" to that mobile. */
    public static String smsCode(String mobile) throws Exception {
        // The last matching line wins, so a resent code replaces an older one; returns null if the
        // server logged no SMS for that mobile.
        String code = null;
        for (String line : Files.readAllLines(OUT.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("SMS " + mobile + " ")) {
                // The code is the text after the last space of a line starting "SMS <mobile> ".
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /** A form post to the stand-in, as the app makes it. */
    public static JSONObject post(String method, String... nameValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come in name/value pairs and only the values are URL-encoded, e.g. ("uid",
        // "139", "token", "a b") becomes "uid=139&token=a+b".
        for (int i = 0; i < nameValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:805/busapp/index.php/" + method).openConnection();
        // Enabling output makes HttpURLConnection send the request as a POST with the form as
        // body.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads exactly Content-Length bytes of the reply and parses them as one JSON object.
        byte[] body = new byte[conn.getContentLength()];
        new java.io.DataInputStream(conn.getInputStream()).readFully(body);
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    /** Registers the mobile with PASSWORD (once per run) without signing in. */
    public static void register(String mobile) throws Exception {
        // The submit is made only when the send-SMS post reports success, and its code is read
        // from OUT after that post.
        if (post("Extra/Driver/regist_sendsms/", "uid", mobile).getBoolean("success")) {
            post("Extra/Driver/regist_submit/", "uid", mobile, "device", "test", "pwd", md5(PASSWORD), "code", smsCode(mobile));
        }
    }

    /** A driver signed in and stored in the users table, as a login leaves it. */
    public static String signIn(String mobile) throws Exception {
        startServer();
        register(mobile);
        // The sign-in reply's "data" is the token, which the driver-info request then needs.
        String token = post("Extra/Driver/passwordsignin/", "uid", mobile, "device", "test", "psw", md5(PASSWORD)).getString("data");
        JSONObject info = post("Personal/Driver/get_driver_info/", "uid", mobile, "token", token).getJSONObject("data");
        // Parses the info into UsersInfo and stores it with the token and hashed password, so the
        // app's screens find the user in its users table.
        AssistantUtil.getInstance().storeUsersInfo(JSONHelper.parseObject(info, UsersInfo.class), context(), token, md5(PASSWORD));
        return token;
    }

    public static String md5(String text) {
        return AssistantUtil.getInstance().getMD5(text);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads one column of the stored user through AssistantUtil.queryData.
     */
    public static String user(String column) {
        return AssistantUtil.getInstance().queryData(context(), column);
    }

    /**
     * Sets the text directly; no key events or input connection are involved.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The texts shown by the newest material dialog of the activity. */
    public static List<String> dialogTexts(AppCompatActivity activity) throws InterruptedException {
        List<String> texts = new ArrayList<>();
        // Walks the newest dialog's decor view depth-first.
        collect(dialog(activity).getDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /** Presses the newest material dialog's button (com.rey.material.app.Dialog.ACTION_*). */
    public static void pressDialog(AppCompatActivity activity, int action) throws InterruptedException {
        // action is the button's view id; the looper pass lets the click's handlers run.
        dialog(activity).getDialog().findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until some DialogFragment has a live dialog; the last such fragment in the manager's
     * list is returned, kept in a one-slot array because the lambda cannot assign a local.
     */
    static DialogFragment dialog(AppCompatActivity activity) throws InterruptedException {
        DialogFragment[] found = new DialogFragment[1];
        waitFor("a dialog", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    found[0] = (DialogFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * TextView subclasses such as buttons are included, in child order; other leaf views add
     * nothing.
     */
    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
