/*
 * Collects helpers that an Android driver app shares: a lazily created singleton, stream and
 * string conversion, network checks, themed confirmation dialogs, an app-wide exit, and a hashed
 * device identifier. Most methods wrap three content-provider URIs (users, driver tasks, inspected
 * tickets). Store methods copy a model object or arguments into ContentValues and insert them,
 * query methods walk a cursor and keep the last row's value, and update and delete methods pick
 * rows with an id selection. Time helpers parse "yyyy-MM-dd HH:mm:ss" strings and test whether the
 * current second falls in a window around a departure time. The static activityList is shared
 * state: exitClient can only finish activities that were first registered through AddActivityList.
 */
package syvanex.busfordriver.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import syvanex.busfordriver.R;
import syvanex.busfordriver.model.DriverTaskEntity;
import syvanex.busfordriver.model.UsersInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AssistantUtil {

    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static AssistantUtil instance = null;
    /**
     * Fully qualified class name from makeLogTag, used as the tag for every Log.i call in this
     * class.
     */
    private final static String TAG = makeLogTag(AssistantUtil.class);
    //窗体的列表
    public static List<Activity> activityList = new ArrayList<>();
    // users表的uri
    public  static final Uri CONTENT_URI = Uri.parse("content://syvanex.busfordriver.ContentProvider.UsersContentProvider/users");
    // DriverTask表的uri
    public  static final Uri DRCONTENT_URI = Uri.parse("content://syvanex.busfordriver.ContentProvider.DriverTaskContentProvider/drivertask_tb");
    // InspecTicket表的uri
    public  static final Uri INSCONTENT_URI = Uri.parse("content://syvanex.busfordriver.ContentProvider.InspecTicketProvider/insTicket_tb");
    /**
     * singleton
     */
    public static AssistantUtil getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made while
        // holding the class lock, stops two threads that both passed the outer check from each
        // creating an instance.
        if(null == instance) {
            synchronized(AssistantUtil.class) {
                if(null == instance) {
                    instance = new AssistantUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Joins lines with no separator, so a stream holding "a\nb" yields "ab". Bytes are decoded
     * with the platform default charset. A null stream returns the literal "-1" rather than null,
     * and an empty stream returns "". The reader is not closed here, so closing inStream is left
     * to the caller.
     */
    public static String getStringFromInputStream(InputStream inStream) throws IOException {
        if(inStream != null){
            BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null){
                buffer.append(line);
            }
            return buffer.toString();
        }
        return "-1";
    }

    /**
     * Encodes with the platform default charset, so getStringFromInputStream decodes it back under
     * the same charset. A null str throws NullPointerException.
     */
    public static InputStream String2InputStream(String str){
        ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());
        return stream;
    }

    /**
     * 判断网络是否连通
     */
    public boolean isConnect(Activity context){
        // Returns true only when a ConnectivityManager exists, an active network exists, that
        // network reports isConnected, and its state is CONNECTED. Every other case, including no
        // active network, returns false.
        ConnectivityManager connectivity = (ConnectivityManager)  context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if(connectivity!=null){
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if(info!=null&&info.isConnected()){
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 网络连接监测
     * @param context
     */
    public void NetWorkStatus(final Activity context){
        ConnectivityManager connectivity = (ConnectivityManager)  context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        connectivity.getActiveNetworkInfo();

        // ThemeManager theme 0 selects the light dialog style and any other value the dark one.
        // Each dialog builder below repeats this choice.
        boolean mIsLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = null;
        // Both buttons end in exitClient, so this dialog never leads back into the app. The
        // positive button opens a settings screen first and then exits, and the negative button
        // exits at once.
        builder = new SimpleDialog.Builder(mIsLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // GINGERBREAD_MR1 is API 10, so API 11 and later take the first branch and older
                // releases open the wireless settings screen.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                exitClient(context);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                exitClient(context);
            }
        };
        ((SimpleDialog.Builder)builder).message(context.getString(R.string.web_set))
                .title(context.getString(R.string.no_web))
                .positiveAction(context.getString(R.string.yes)).negativeAction(context.getString(R.string.no));
        // The context passed in must be an AppCompatActivity, or the cast on the next line throws
        // ClassCastException. The fragment is shown with a null tag.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
    }

    /**
     * 退出程序
     * @param context
     */
    public static void exitClient(Context context) {
        // Finishes every registered activity in insertion order and skips null entries. The list
        // itself is not cleared here.
        for(int i = 0;i<activityList.size();i++){
            if(activityList.get(i)!=null){
                activityList.get(i).finish();
            }
        }
        // 清理缓存,结束进程
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // CUPCAKE is API 3, so this condition holds on every later release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            am.restartPackage("syvanex.busfordriver");

        // Ends the process, so nothing after exitClient runs in the caller. This includes the
        // caller's own lifecycle callbacks that would have followed finish.
        System.exit(0);
    }

    // 添加Activity到容器中
    public static void AddActivityList(Activity activity) {
        // Appends without a duplicate check, so an activity added twice gets finish called twice
        // in exitClient.
        activityList.add(activity);
    }
    /**
     * 退出客户端
     */
    public void exitClientAlertDialg(final Context context){
        // A confirmation before leaving: confirming calls exitClient and closes the whole app,
        // while cancelling only dismisses the dialog through the superclass handler.
        boolean mIsLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(mIsLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                // Stretches the dialog to the full screen width, with height fitted to its
                // content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                exitClient(context);
            }
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message("是否退出黔出行？").title("提示框").positiveAction("确认")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
    }

    /**
     *  提示框，确认后关闭当前界面
     */
    public void exitRegAlertDialg(final Context context,String str){
        // Unlike exitClientAlertDialg, confirming finishes only the given activity, and the app
        // process keeps running. The str argument becomes the message text, and context must be an
        // AppCompatActivity for both the finish call and the show call.
        boolean mIsLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(mIsLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                ((AppCompatActivity)context).finish();
            }
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(str).title("提示框").positiveAction("确认")
                .negativeAction("取消");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
    }

    /**
     * 获取本地的DeviceId
     * @param context
     * @return
     */
    public String getLocalPhDeviceId(Context context){
        // Builds one long string from three parts and returns its MD5 hash as 32 uppercase hex
        // characters. The parts are the telephony device id, a 15-character string made of a fixed
        // "35" plus one digit per build field, and the ANDROID_ID setting. If getDeviceId returns
        // null, string concatenation inserts the text "null", so the hash is still computed.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
        String m_szImei = tm.getDeviceId();
        // Each digit is a field's length mod 10. For example, a MODEL of "Pixel 3" (7 characters)
        // adds "7" and a 12-character field adds "2". The 13 fields give 13 digits after the "35".
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        WifiManager wm = (WifiManager) context.getSystemService(Activity.WIFI_SERVICE);
        wm.getConnectionInfo().getMacAddress();

        if (BluetoothAdapter.getDefaultAdapter() != null)
            BluetoothAdapter.getDefaultAdapter().getAddress();

        String m_szLongID = m_szImei + m_szDevIDShort+ m_szAndroidID;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        // An MD5 digest is always 16 bytes, so the loop below produces exactly 32 hex characters.
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // The mask turns the signed byte into 0..255. For example, byte -1 becomes 255 and
            // prints as "ff". Values 0 to 15 print as a single hex digit, so a "0" is added first:
            // 0x0A becomes "0a".
            int b = (0xFF & p_md5Data[i]);
            if (b <= 0xF)// 如果是一位的话，补0
                m_szUniqueID += "0";
            m_szUniqueID += Integer.toHexString(b);// 十六进制
        }
        return m_szUniqueID.toUpperCase();
    }

    public  android.app.Dialog ShowMyDialog(Context context,String str){
        // Builds the dialog but does not show it, so the caller must call show and later dismiss
        // it. The back key can cancel it, but a touch outside it does not.
        android.app.Dialog progressDialog = new android.app.Dialog(context, R.style.theme_dialog_alert);
        View view = LayoutInflater.from(context).inflate(R.layout.window_layout, null);
        TextView msg = (TextView)view.findViewById(R.id.message);
        msg.setText(str);
        progressDialog.setContentView(view);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * 去掉字符串中的 null 和 []
     * @param mStringFilter
     * @return
     */
    public String filterString(String mStringFilter){
        // Removes every "null" first, including inside words, then every "[]". The order matters:
        // "[null]" becomes "[]" after the first replace and then "" after the second.
        // "nullable[]x" becomes "ablex".
        return mStringFilter.replace("null", "").replace("[]","");
    }

    public String filterJSONString(String mStringFilter){
        // Removes only the literal "[]" pairs, so "x[]y" becomes "xy" and any "null" text is kept.
        return mStringFilter.replace("[]","");
    }

    /**
     * 提示框，type 不为 0 时确认后关闭当前界面
     * @param context
     * @param str
     * @param err_code
     */
    public void genericAlertDialg(final Context context, String str, final int err_code){
        // Only a positive button label is set, so the dialog shows a single confirm action. When
        // err_code is nonzero, confirming finishes the current activity. When it is 0, confirming
        // only dismisses the dialog.
        boolean mIsLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder = null;
        builder = new SimpleDialog.Builder(mIsLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                if(err_code!=0){
                    ((AppCompatActivity)context).finish();
                }
            }
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        ((SimpleDialog.Builder)builder).message(str).title("提示框").positiveAction("确认");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
    }

    /**
     * rePlace Alert Error Messages
     * @param context
     * @param err_code
     * @param type
     */
    public void errorCodeAlertMessage(Context context, int err_code,int type){
        // Maps server error codes to fixed messages shown through genericAlertDialg. The type
        // argument is passed on as that method's err_code, so a nonzero type closes the activity
        // on confirm, whatever the error code is. Codes not listed here, such as 4 or 50, show no
        // dialog at all.
        switch (err_code) {
            case 1:
                genericAlertDialg(context, "无权限", type);
                break;
            case 2:
                genericAlertDialg(context, "接口不存在", type);
                break;
            case 3:
                genericAlertDialg(context, "参数错", type);
                break;
            case 10:
                genericAlertDialg(context, "验证码60秒内不重发", type);
                break;
            case 11:
                genericAlertDialg(context, "短信验证码发送失败", type);
                break;
            case 20:
                genericAlertDialg(context, "短信验证码错误", type);
                break;
            case 21:
                genericAlertDialg(context, "该账号审核中", type);
                break;
            case 22:
                genericAlertDialg(context, "该账号已存在", type);
                break;
            case 23:
                genericAlertDialg(context, "该账号被注销", type);
                break;
            case 24:
                genericAlertDialg(context, "该账号审核未通过", type);
                break;
            case 30:
                genericAlertDialg(context, "司机不存在", type);
                break;
            case 31:
                genericAlertDialg(context, "错误的设备号", type);
                break;
            case 40:
                genericAlertDialg(context, "上传信息错误", type);
                break;
            case 98:
                genericAlertDialg(context, "服务或网络问题", type);
                break;
            case 99:
                genericAlertDialg(context, "数据为空或网络问题", type);
                break;
            default:

                break;
        }
    }



    /**
     * users 表的 content provider
     */

    /**
     * 用户数据的添加
     * @param
     * @param context
     * @param token
     */

    public void storeUsersInfo(UsersInfo userInfo,Context context,String token,String pw){
        // Copies each UsersInfo field into a column of the same name. It then adds loginState
        // fixed to "1", plus token and personPsw taken from the arguments. userInfo.getPassword
        // goes into a separate "password" column. The method inserts without first checking for an
        // existing row.
        ContentValues values = new ContentValues();
        values.put("Id", userInfo.getId());
        values.put("mobile", userInfo.getMobile());
        values.put("device", userInfo.getDevice());
        values.put("flag", userInfo.getFlag());
        values.put("name", userInfo.getName());
        values.put("sex", userInfo.getSex());
        values.put("qq", userInfo.getQq());
        values.put("email",userInfo.getEmail());
        values.put("birthday", userInfo.getBirthday());
        values.put("selfintroduce", userInfo.getSelfintroduce());
        values.put("cardid", userInfo.getCardid());
        values.put("congyeid", userInfo.getCongyeid());
        values.put("congyedeadtime", userInfo.getCongyedeadtime());
        values.put("driverlicensedeadtime", userInfo.getDriverlicensedeadtime());
        values.put("lastgpstime", userInfo.getLastgpstime());
        values.put("lastlat", userInfo.getLastlat());
        values.put("lastlng", userInfo.getLastlng());
        values.put("lastspeed", userInfo.getLastspeed());
        values.put("lastdirection", userInfo.getLastdirection());
        values.put("jointime", userInfo.getJointime());
        values.put("photourl_card", userInfo.getPhotourl_card());
        values.put("photourl_driverlicense", userInfo.getPhotourl_driverlicense());
        values.put("photourl_congye", userInfo.getPhotourl_congye());
        values.put("photourl_headicon", userInfo.getPhotourl_headicon());
        values.put("belong2groupid", userInfo.getBelong2groupid());
        values.put("belong2groupname", userInfo.getBelong2groupname());
        values.put("star", userInfo.getStar());
        values.put("loginState","1");
        values.put("token",token);
        values.put("personPsw",pw);
        values.put("password",userInfo.getPassword());
        values.put("licencecode",userInfo.getLicencecode());

        context.getContentResolver().insert(CONTENT_URI, values);
    }



    /**
     * driverTask 表的 content provider
     *
     */

    public void storeDriverTaskInfo(DriverTaskEntity userInfo,Context context,String state){
        // The entity's flag is stored under the column "sumflag", and state comes from the
        // argument rather than from the entity. The key "id" is lowercase here, which matches the
        // lowercase selections that updateDriver and deleteDriverData use.
        ContentValues values = new ContentValues();
        values.put("id", userInfo.getId());
        values.put("linename", userInfo.getLinename());
        values.put("startpoint_name",userInfo.getStartpoint_name());
        values.put("endpoint_name",userInfo.getEndpoint_name());
        values.put("taskdate", userInfo.getTaskdate());
        values.put("maxseat", userInfo.getMaxseat());
        values.put("restseat", userInfo.getRestseat());
        values.put("miles", userInfo.getMiles());
        values.put("name", userInfo.getName());
        values.put("vehicle_no_code", userInfo.getVehicle_no_code());
        values.put("vehicle_no_col", userInfo.getVehicle_no_col());
        values.put("taskstarttime", userInfo.getTaskstarttime());
        values.put("taskendtime", userInfo.getTaskendtime());
        values.put("belong2groupname", userInfo.getBelong2groupname());
        values.put("sumflag", userInfo.getFlag());
        values.put("type", userInfo.getType());
        values.put("state",state);
        context.getContentResolver().insert(DRCONTENT_URI, values);

    }

    /**
     *
     * @param context
     * @param taskId
     * @param linename
     * @param startPoint
     * @param endPoint
     * @param taskdate
     * @param ticketPw
     * @param isInspect
     */
    public void storeInsTicketInfo(Context context,String taskId,String linename,
                                   String startPoint,String endPoint,
                                   String taskdate,String ticketPw,String isInspect,int type,String checktime){
        // The int type is stored as text by concatenation, so 2 becomes "2". The key "Id" matches
        // the selection in deleteInsTicketData.
        ContentValues values = new ContentValues();
        values.put("Id", taskId);
        values.put("linename",linename);
        values.put("startPoint",startPoint);
        values.put("endPoint",endPoint);
        values.put("taskdate", taskdate);
        values.put("ticketPw", ticketPw);
        values.put("isInspect", isInspect);
        values.put("type",type +"");
        values.put("checktime",checktime);

        context.getContentResolver().insert(INSCONTENT_URI,values);
    }
    /**
     * 任务表的获取
     * @param context
     * @param column
     * @param Id
     * @return
     */
    public String queryDriverData(Context context,String column,String Id) {
        String info = null;
        // Walks every row whose id matches and keeps overwriting info, so it returns the column
        // value of the last matching row. It returns null when no row matches.
        Cursor cursor = context.getContentResolver().query(DRCONTENT_URI, null, "id=?", new String[]{Id}, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            info = cursor.getString(cursor.getColumnIndex(column));
            cursor.moveToNext();
        }
        cursor.close();
        return info;
    }

    /**
     * 获取表格的记录数目
     * @param context
     * @param uri
     * @param table
     * @param lines
     * @param isInpec
     * @return
     */
    public int queryTableCount(Context context,Uri uri,String table,String[] lines,String[] isInpec){
        // The parameters map onto the query call by position. isInpec is the projection, table is
        // the selection clause, and lines holds the selection arguments. Only the row count is
        // read before the cursor is closed.
        Cursor cursor = context.getContentResolver().query(uri, isInpec, table, lines, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * 查询检票的记录
     * @param context
     * @param uri
     * @param table
     * @param lines
     * @param column
     * @return
     */
    public String queryInsData(Context context,Uri uri,String table,String[] lines,String column) {
        // Returns the last matching row's value of column. It returns "" when nothing matches,
        // unlike queryDriverData and queryData, which return null in that case.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, table, lines, null);
        String isInsTicket = "";
        if(cursor.getCount()!=0){
            if(cursor.moveToFirst()){
                do{
                    isInsTicket = cursor.getString(cursor.getColumnIndex(column));
                }while (cursor.moveToNext());

            }
        }
        cursor.close();
        return isInsTicket;
    }

    /**
     * insTicket_tb 表的内容的修改
     *
     */
    public void updateInsData(Context context,Uri uri,String table,String[] lines,String column,String newDate){
        ContentValues values = new ContentValues();
        values.put(column, newDate);

        // Updates the rows that the given selection matches under uri. The read-back that follows
        // always queries INSCONTENT_URI, not the uri argument, and its value only goes to the log.
        context.getContentResolver().update(uri, values, table, lines);
        String isInsTicket = queryInsData(context, INSCONTENT_URI, table, lines, column);
       Log.i(TAG, "queryInsData->" + isInsTicket);

    }

    /**
     * users 表的 content provider
     * @param column
     * @return
     */
    public String queryData(Context context,String column) {
        String info = null;
        // Queries the users table with no selection, so with several rows the value comes from the
        // last row the cursor returns. It returns null when the table is empty.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            info = cursor.getString(cursor.getColumnIndex(column));
            cursor.moveToNext();
        }
        cursor.close();
        return info;
    }
    /**
     * user 内容的修改
     *
     */
    public void update(Context context,String idColumn,String column,String newDate){
        ContentValues values = new ContentValues();
        values.put(column, newDate);

        // idColumn is the value matched against the Id column, not a column name. After the
        // update, the users table's photourl_headicon value is read back only for logging.
        context.getContentResolver().update(CONTENT_URI, values, "Id=?", new String[]{idColumn});
        String id = queryData(context, "photourl_headicon");
        Log.i(TAG, "photourl_headicon->" + id);

    }

    /**
     * drivertask 内容的修改
     *
     */
    public void updateDriver(Context context,String idColumn,String column,String newDate){

        ContentValues values = new ContentValues();
        values.put(column, newDate);

        // Updates the drivertask row whose lowercase id matches idColumn. The logged value
        // afterwards comes from the users table through queryData, not from the task row.
        context.getContentResolver().update(DRCONTENT_URI, values, "id=?", new String[]{idColumn});
        String id = queryData(context, "photourl_headicon");
        Log.i(TAG, "photourl_headicon->" + id);

    }

    /**
     * 删除用户数据
     *
     * @param Id
     */
    public void deleteData(Context context,String Id){
        // Uses the capitalised "Id" column of the users table, the same key storeUsersInfo writes.
        context.getContentResolver().delete(CONTENT_URI, "Id=?", new String[]{Id});
    }

    /**
     * 删除司机的任务
     *
     * @param Id
     */
    public void deleteDriverData(Context context, String Id) {
        // The drivertask table is keyed by lowercase "id", the same key storeDriverTaskInfo
        // writes.
        context.getContentResolver().delete(DRCONTENT_URI, "id=?", new String[]{Id});
    }

    public void deleteInsTicketData(Context context,String Id){
        // Deletes inspected-ticket rows by "Id", which holds the task id that storeInsTicketInfo
        // stored.
        context.getContentResolver().delete(INSCONTENT_URI, "Id=?", new String[]{Id});
    }

    /**
     * 判断sd卡是否存在
     * @return
     */
    public boolean hasSdcard() {
        // True only for MEDIA_MOUNTED. A card mounted read-only reports MEDIA_MOUNTED_READ_ONLY
        // and counts as absent.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 在缓存目录下创建文件夹
     *
     * @param DOWN_FILE_DIR
     * @return
     */
    public File createFileDir(Context context,String DOWN_FILE_DIR) {
        String apkFileDir = "";

        // Picks the external cache directory when external storage is mounted and otherwise the
        // internal cache. For example, DOWN_FILE_DIR "apk" gives "<external cache>/apk".
        if (hasSdcard()) {
            apkFileDir = context.getExternalCacheDir().getPath()
                    + File.separator + DOWN_FILE_DIR;
        } else {
            apkFileDir = context.getCacheDir().getPath() + File.separator
                    + DOWN_FILE_DIR;
        }

        File dest = new File(apkFileDir);
        if (!dest.exists()) {
            // mkdirs also creates any missing parent folders. Its result is only logged, so the
            // returned File may point to a directory that was not created.
            boolean isCreate = dest.mkdirs();
            Log.i(TAG, apkFileDir + " has created. " + isCreate);
        }
        return dest;
    }
    /**
     *
     * @param clazz
     * @return
     */
    public static String makeLogTag(Class<?> clazz){
        // Returns the fully qualified name, for example "syvanex.busfordriver.util.AssistantUtil"
        // for this class.
        return clazz.getName();
    }

    /**
     * 字符串的MD5值
     * @param info
     * @return
     */
    public String getMD5(String info){
        // Hashes the UTF-8 bytes of info and returns 32 lowercase hex characters, padding
        // single-digit bytes so that 0x05 becomes "05". getLocalPhDeviceId returns uppercase
        // instead. If either exception occurs, the catch blocks swallow it and the method returns
        // "".
        String re_md5 = new String();
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes("UTF-8"));
            byte[] encryption = md5.digest();

            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < encryption.length; i++)
            {
                if (Integer.toHexString(0xff & encryption[i]).length() == 1)
                {
                    strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
                }
                else
                {
                    strBuf.append(Integer.toHexString(0xff & encryption[i]));
                }
            }

            re_md5 = strBuf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {

        }
        catch (UnsupportedEncodingException e)
        {

        }
        return re_md5;
    }

    /**
     * 清除用户的数据
     * @param context
     */
    public void clearData(Context context){
        // Removes only the users row whose Id equals the value read from the last row the query
        // returns. When the table holds a single row, that is the whole table.
        String usersId = queryData(context, "Id");
        Log.i(TAG, "usersId->" + usersId);
        deleteData(context, usersId);
    }

    /**
     * 无数据时显示的 view
     * @param context
     */
    public View backNoDataView(Activity context){
        LayoutInflater mInflater = context.getLayoutInflater();
        // Inflating with a null root means the layout parameters from the XML root are not applied
        // until the caller adds the view to a parent.
        View mView = mInflater.inflate(R.layout.no_data_view,null);

        return mView;
    }

    /**
     * compare Depart Time
     * @param
     * @return 1 if now is within [depart - firstMunite, depart + lastMunite], 0 if after it, else -1
     */
    public int timeComparison(String departTime,int firstMunite ,int lastMunite){
        // Returns 1 when now lies inside [departTime - firstMunite, departTime + lastMunite],
        // bounds included, 0 after the window, and -1 before it or when departTime fails to parse.
        // For example, depart at 10:00:00 with 15 and 30 gives a window from 09:45:00 to 10:30:00.
        // At 09:50 the result is 1, at 10:31 it is 0, and at 09:40 it is -1.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mFormat.format(c.getTime());
        int result = -1;
        int lastResult = -1;
        int firstResult = -1;
        try {
            java.util.Date date1 = mFormat.parse(departTime);
            // Formatting and then parsing the current time drops the milliseconds, so both dates
            // compare at whole-second precision. Date.compareTo gives exactly -1, 0 or 1, which
            // the checks below rely on.
            java.util.Date date2 = mFormat.parse(mFormat.format(c.getTime()));

            java.util.Date firstDate = new java.util.Date(date1.getTime() - firstMunite * 60 * 1000);
            java.util.Date lastDate = new java.util.Date(date1.getTime() + lastMunite * 60 * 1000);

            firstResult = date2.compareTo(firstDate);
            lastResult = date2.compareTo(lastDate);
            if(1 == firstResult || firstResult == 0){
                if(-1 == lastResult || lastResult == 0){
                    result = 1;
                }
            }
            // Returns early once the upper bound has passed, so the later checks and logs are
            // skipped in that case.
            if(1 == lastResult){
                return  0;
            }
            if(-1 == firstResult){
                result = -1;
            }
            Log.i(TAG,"firstResult->"+firstResult);
            Log.i(TAG,"lastResult->"+lastResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * compare Depart Event Time
     * @param
     * @return 1 if now is not before depart - firstMunite, else -1
     */
    public int timeCompareEvent(String departTime,int firstMunite){
        // Checks only the lower bound of the window. It returns 1 once now reaches departTime
        // minus firstMunite minutes, and -1 before that or on a parse failure. For example, depart
        // at 10:00:00 with 20 gives 1 from 09:40:00 onward.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentTime1 = mFormat.format(c.getTime());
        int result = -1;
        int firstResult = -1;
        try {
            java.util.Date date1 = mFormat.parse(departTime);
            java.util.Date date2 = mFormat.parse(currentTime1);

            java.util.Date firstDate = new java.util.Date(date1.getTime() - firstMunite * 60 * 1000);
            firstResult = date2.compareTo(firstDate);

            if(1 == firstResult || firstResult == 0){
                result = 1;
            }

            if(-1 == firstResult){
                result = -1;
            }
            Log.i(TAG,"firstResult->"+firstResult);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
        * 得到当前精确到秒的日期
       * @return
       */
   public static String getCurrentHmsDate(){
        // Formats in the device's default time zone, in the same pattern that timeComparison and
        // timeCompareEvent parse.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date());
        return date;
    }

    /**
     * determine if the service is running
     * @param serviceClassName
     * @return
     */
    public boolean isServiceWork(Context mContext, String serviceClassName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Examines at most 40 running services and needs an exact match on the fully qualified
        // class name. On newer Android releases this call returns only the calling app's own
        // services.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceClassName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }
}
