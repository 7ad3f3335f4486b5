/*
 * Opens the app's local SQLite database and creates the users, drivertask_tb and insTicket_tb
 * tables on first use. When DATABASE_VERSION rises, onUpgrade drops all three tables and recreates
 * them, so rows stored locally do not survive an upgrade.
 */
package syvanex.busfordriver.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 管理本地数据库，
 * 完成创建和版本升级任务
 */

public class DBSQLite extends SQLiteOpenHelper {
    private static final String TAG = "===DBSQLite===";

    /**
     * The name, factory and version arguments are ignored. The file is always DATABASE_NAME at
     * DATABASE_VERSION, and raising that number runs onUpgrade.
     */
    public DBSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, UsersMetaData.DATABASE_NAME, null, UsersMetaData.DATABASE_VERSION);

    }

    /**
     * 本地数据库不存在时，创建的表
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only the insTicket_tb statement is logged. The other two tables are created without a
        // log line.
        Log.e("DatabaseHelper", "create table: CREATE TABLE insTicket_tb (_id INTEGER PRIMARY KEY,Id VARCHAR(100),linename VARCHAR(100),startPoint VARCHAR(100),endPoint VARCHAR(100),taskdate VARCHAR(100),ticketPw VARCHAR(100),isInspect VARCHAR(100),type VARCHAR(100),checktime VARCHAR(100));");
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so it is filled automatically when an
        // insert leaves it out. Every other column is VARCHAR, which gives text affinity.
        sqLiteDatabase.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY,Id VARCHAR(100),mobile VARCHAR(100),device VARCHAR(100),flag VARCHAR(100),name VARCHAR(100),sex VARCHAR(100),qq VARCHAR(100),email VARCHAR(100),birthday VARCHAR(100),selfintroduce VARCHAR(100),cardid VARCHAR(100),congyeid VARCHAR(100),congyedeadtime VARCHAR(100),driverlicensedeadtime VARCHAR(100),lastgpstime VARCHAR(100),lastlat VARCHAR(100),lastlng VARCHAR(100),lastspeed VARCHAR(100),lastdirection VARCHAR(100),jointime VARCHAR(100),photourl_card VARCHAR(100),photourl_driverlicense VARCHAR(100),photourl_congye VARCHAR(100),photourl_headicon VARCHAR(100),belong2groupid VARCHAR(100),belong2groupname VARCHAR(100),star VARCHAR(100),personPsw VARCHAR(500),password VARCHAR(100),licencecode VARCHAR(100),token VARCHAR(100),loginState VARCHAR(50));");
        // Its columns are the ones DriverTaskContentProvider lists in its projection map. Seat
        // counts and type are stored as text.
        sqLiteDatabase.execSQL("CREATE TABLE drivertask_tb (_id INTEGER PRIMARY KEY,id VARCHAR(100),linename VARCHAR(100),startpoint_name VARCHAR(100),endpoint_name VARCHAR(100),taskdate VARCHAR(100),maxseat VARCHAR(100),restseat VARCHAR(100),miles VARCHAR(100),name VARCHAR(100),vehicle_no_code VARCHAR(100),vehicle_no_col VARCHAR(100),taskstarttime VARCHAR(100),taskendtime VARCHAR(100),belong2groupname VARCHAR(100),sumflag VARCHAR(100),type VARCHAR(100),state VARCHAR(100));");
        sqLiteDatabase.execSQL("CREATE TABLE insTicket_tb (_id INTEGER PRIMARY KEY,Id VARCHAR(100),linename VARCHAR(100),startPoint VARCHAR(100),endPoint VARCHAR(100),taskdate VARCHAR(100),ticketPw VARCHAR(100),isInspect VARCHAR(100),type VARCHAR(100),checktime VARCHAR(100));");
    }

    /**
     * 本地表升级时调用的表
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drops from failing when a table is absent. All three go before
        // onCreate runs, because CREATE TABLE fails if the table is still there.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS users");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS drivertask_tb");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS insTicket_tb");
        onCreate(sqLiteDatabase);
        Log.i(TAG, "oldVersion=" + oldVersion + ":newVersion=" + newVersion);
    }
}
