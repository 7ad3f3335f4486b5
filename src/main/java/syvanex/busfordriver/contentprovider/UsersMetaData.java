/*
 * Holds the constants that tie the database, its tables and their content URIs together: an
 * authority, the database file name and version, and one nested BaseColumns class per table. Each
 * nested class carries its table name, content URI, MIME types, default sort order, column names
 * and CREATE TABLE text. UsersContentProvider reads the authority, name, version and
 * UserTableMetaData values, and its match rules, insert result URIs and column map must agree with
 * what is declared here. InsTicketColumns and DriverTaskToColumns each declare their own
 * authority, apart from the users one. Every column besides _ID is created as VARCHAR, which
 * SQLite stores with TEXT affinity and does not limit by length.
 */
package syvanex.busfordriver.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

/**抽取公用（API）的数据库U'R'I  [可参考系统ContactsContract.Contacts]
 * 声明授权，内容URI，等常量   因为URI是    scheme://authority/path/id
 * 给外部的应用程序提供数据的借口
 */
public class UsersMetaData {
    /**
     * UsersContentProvider registers its URI patterns under this value, and CONTENT_URI is built
     * from it, so changing it moves both together.
     */
    public static final String AUTHORITY = "syvanex.busfordriver.ContentProvider.UsersContentProvider";//可考虑使用包名
    /**
     * The name and DATABASE_VERSION are both passed to DBSQLite in UsersContentProvider.onCreate.
     */
    public static final String DATABASE_NAME = "BusdriverDb.db";
    public static final int DATABASE_VERSION = 6;
    /**
     * These are 1 and 2, while UsersContentProvider's matcher uses its own codes, 1 and 3.
     */
    public static final int ITEM = 1;
    public static final int ITEM_ID = 2;



    //用户表定义
    public static final class UserTableMetaData implements BaseColumns {//实现BaseColumns以获得_ID列

    //表明定义
    public static final String TABLE_NAME = "users";

    //URI定义
    public static final Uri CONTENT_URI=Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME);

    /**
     * 多条数据的MIME类型
     */
    //返回结果属于存放多条数据的容器类   重要的type类型
    public static final String CONTENT_TYPE="vnd.android.cursor.dir/vnd.charity.user";//目录类型返回多条数据
    /**
     * 单一站点的类型
     */
    //返回结果属于存放单一数据的容器类
    public static final String CONTENT_ITEM_TYPE="vnd.android.cursor.item/vnd.charity.user";//单条数据类型只返回一条数据
    /**
     *列定义
     */
    public static final String DEFAULT_ORDERBY="Id DESC";   //  order by Id DESC
    /**
     * Id is a text column kept apart from _ID: _ID is the integer primary key that single-row URIs
     * and insert results use, while Id is what DEFAULT_ORDERBY sorts on. Because Id is VARCHAR,
     * that sort compares text, so descending order puts "9" before "10".
     */
    public static final String USERID="Id";               //用户ID
    public static final String MOBILE="mobile";           //手机号码
    public static final String DEVICE="device";           //设备信息
    public static final String FLAG="flag";               //信息是否分享
    public static final String NAME="name";               //用户名字
    public static final String SEX="sex";                 //性别
    public static final String QQ="qq";                   //qq
    public static final String EMAIL="email";             //电子邮件
    public static final String BIRTHDAY="birthday";       //生日
    public static final String SELFINTODUCE="selfintroduce"; //自我简介
    public static final String CARDID="cardid";           //卡ID
    public static final String CONGYEID="congyeid";         //从业资格证ID
    public static final String CONGYEDEADTIME="congyedeadtime"; // 从业资格证到期时间
    public static final String DRIVERLICTIM="driverlicensedeadtime";  //驾驶证的到期时间
    public static final String LASTGPSTIME="lastgpstime";       //最新的gps时间
    public static final String LASTLAT="lastlat";               //最新的gps纬度信息
    public static final String LASTLNG="lastlng";               //最新的gps经度信息
    public static final String SPEED="lastspeed";               //最新的gps速度
    public static final String LASTDIRECTION="lastdirection";   //最新的gps方向
    public static final String JOINTIME="jointime";             //注册时间
    public static final String PHOTOURLCARD="photourl_card";    //身份证照片
    public static final String PHOTODRILICE="photourl_driverlicense";//驾驶证照片
    public static final String PHOTOURL_CONGYE="photourl_congye";    //从业资格证照片
    public static final String PHOTOURL_HEADICON="photourl_headicon";//用户头像
    public static final String BELONG2GROUPID="belong2groupid";       //辖属球队ID
    public static final String BELONG2GROUPNAME="belong2groupname";  //辖属球队名称
    /**
     * The constant named START holds the column name "star", the same key UsersContentProvider
     * maps for it.
     */
    public static final String START="star";      //是否收藏
    public static final String PERSONPSW="personPsw";       //用户本地密码
    public static final String LOGINSTATE="loginState";   //登录状态
    public static final String TOKEN="token";           // 登录令牌
    public static final String PASSWORD="password";     //登录密码（服务器密码）
    public static final String LICENCECODE="licencecode"; //驾驶证号

    /**
     * _ID INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so the id returned by
     * SQLiteDatabase.insert is exactly the _id later matched by users/# URIs. SQLite does not
     * enforce declared lengths such as VARCHAR(500) for PERSONPSW and VARCHAR(50) for LOGINSTATE.
     * A column added here also needs a key in UsersContentProvider's usersMap before queries
     * through the provider can name it.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID +" INTEGER PRIMARY KEY," +
                    USERID + " VARCHAR(100)," +
                    MOBILE + " VARCHAR(100)," +
                    DEVICE + " VARCHAR(100)," +
                    FLAG + " VARCHAR(100)," +
                    NAME + " VARCHAR(100)," +
                    SEX + " VARCHAR(100)," +
                    QQ + " VARCHAR(100)," +
                    EMAIL + " VARCHAR(100)," +
                    BIRTHDAY + " VARCHAR(100)," +
                    SELFINTODUCE + " VARCHAR(100)," +
                    CARDID + " VARCHAR(100)," +
                    CONGYEID + " VARCHAR(100)," +
                    CONGYEDEADTIME + " VARCHAR(100)," +
                    DRIVERLICTIM + " VARCHAR(100)," +
                    LASTGPSTIME + " VARCHAR(100)," +
                    LASTLAT + " VARCHAR(100)," +
                    LASTLNG + " VARCHAR(100)," +
                    SPEED + " VARCHAR(100)," +
                    LASTDIRECTION + " VARCHAR(100)," +
                    JOINTIME + " VARCHAR(100)," +
                    PHOTOURLCARD + " VARCHAR(100)," +
                    PHOTODRILICE + " VARCHAR(100)," +
                    PHOTOURL_CONGYE + " VARCHAR(100)," +
                    PHOTOURL_HEADICON + " VARCHAR(100)," +
                    BELONG2GROUPID + " VARCHAR(100)," +
                    BELONG2GROUPNAME + " VARCHAR(100)," +
                    START + " VARCHAR(100)," +
                    PERSONPSW + " VARCHAR(500)," +
                    PASSWORD + " VARCHAR(100)," +
                    LICENCECODE + " VARCHAR(100)," +
                    TOKEN + " VARCHAR(100)," +
                    LOGINSTATE + " VARCHAR(50)" +
                    ");";

}

    //巡检车票管理表
    public static final class InsTicketColumns implements BaseColumns {
        /**
         * The DEFAULT_ORDERBY below sorts on V_ID, a VARCHAR column, so rows are ordered as text
         * rather than as numbers.
         */
        public static final String TABLE_NAME = "insTicket_tb";//巡检车票管理表名

        /**
         * This authority differs from UsersMetaData.AUTHORITY, so URIs built from this CONTENT_URI
         * never match UsersContentProvider's rules.
         */
        public static final String AUTHORITY = "syvanex.busfordriver.ContentProvider.InspecTicketProvider";

        // InsTickets URI 的定义
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        // InsTickets 站点的类型
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/syvanex.busfordriver.insTicket_tb";

        //单一站点的类型
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/syvanex.busfordriver.insTicket_tb";

        //列定义
        public static final String DEFAULT_ORDERBY = "Id DESC";//这是排序方式的默认值
        /**
         * As in the users table, V_ID is a text "Id" column kept apart from the integer _ID
         * primary key.
         */
        public static final String V_ID = "Id";//ID
        public static final String V_LINENAME = "linename";//line name
        public static final String V_STARTPOINT = "startPoint";//start point
        public static final String V_ENDPOINT = "endPoint";//end point
        public static final String V_TASKDATE = "taskdate";//task date
        public static final String V_TICKETPW = "ticketPw";//验票密码
        /**
         * isInspect is stored as VARCHAR, so whatever flag values callers write are compared as
         * text.
         */
        public static final String V_TICKBOOL = "isInspect";//是否验票
        public static final String V_TYPE = "type";//0为预留 1为巡检
        public static final String V_CHECKTIME = "checktime";//车票检查时间

        //创建表的SQL
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID +" INTEGER PRIMARY KEY," +
                        V_ID + " VARCHAR(100)," +
                        V_LINENAME + " VARCHAR(100)," +
                        V_STARTPOINT + " VARCHAR(100)," +
                        V_ENDPOINT + " VARCHAR(100)," +
                        V_TASKDATE + " VARCHAR(100)," +
                        V_TICKETPW + " VARCHAR(100)," +
                        V_TICKBOOL + " VARCHAR(100)," +
                        V_TYPE + " VARCHAR(100)," +
                        V_CHECKTIME + " VARCHAR(100)" +
                        ");";
    }
    //巡检司机任务管理表（司机调度待巡或已巡任务表）
    public static final class DriverTaskToColumns implements BaseColumns{

        public static final String TABLE_NAME = "drivertask_tb";//司机巡检安排表名

        /**
         * As with InsTicketColumns, this authority is separate from the users one, so its URIs
         * fall to the default branch in UsersContentProvider.
         */
        public static final String AUTHORITY = "syvanex.busfordriver.ContentProvider.DriverTaskContentProvider";//授权

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);//内容URI

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/syvanex.busfordriver.drivertask_tb";//站点类型

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/syvanex.busfordriver.drivertask_tb";//单一站点

        /**
         * The sort names "Id" while the column below is declared as "id". SQLite resolves column
         * names without regard to case, so this still sorts on DR_ID and compares text values.
         */
        public static final String DEFAULT_ORDERBY = "Id DESC";

        public static final String DR_ID = "id";//ID
        public static final String DR_LINENAME = "linename";//线路名字
        public static final String DR_STARTPOINTNAME = "startpoint_name";//起点
        public static final String DR_ENDPOINTNAME = "endpoint_name";//终点
        public static final String DR_TASKDATE = "taskdate";//日期
        /**
         * Counts such as maxseat and restseat sit in VARCHAR columns, so SQL comparisons on them
         * without a CAST compare text, where "9" sorts above "10".
         */
        public static final String DR_MAXSEAT = "maxseat";//最大座位数
        public static final String DR_RESTSEAT = "restseat";//剩余载客量
        public static final String DR_MILES = "miles";//里程
        public static final String DR_NAME = "name";//车子名字
        public static final String DR_VRHICLENOCODE = "vehicle_no_code";//车子编号
        public static final String DR_VEHICLENOCOL = "vehicle_no_col";//车子编号颜色
        public static final String DR_TASKSTARTTIME = "taskstarttime";//任务开始时间
        public static final String DR_TASKENDTIME = "taskendtime";//任务结束时间
        public static final String DR_BELONG2GROUPNAME = "belong2groupname";//所属球队名字
        public static final String DR_SUMFLAG = "sumflag";//汇总标志
        public static final String DR_TYPE = "type";//1-预留班次 0-正常班次
        public static final String DR_STATE = "state";//状态
        /**
         * Same layout as the other tables: _ID aliases the rowid and all 17 other columns are
         * VARCHAR(100).
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID +" INTEGER PRIMARY KEY," +
                        DR_ID + " VARCHAR(100)," +
                        DR_LINENAME + " VARCHAR(100)," +
                        DR_STARTPOINTNAME + " VARCHAR(100)," +
                        DR_ENDPOINTNAME + " VARCHAR(100)," +
                        DR_TASKDATE + " VARCHAR(100)," +
                        DR_MAXSEAT + " VARCHAR(100)," +
                        DR_RESTSEAT + " VARCHAR(100)," +
                        DR_MILES + " VARCHAR(100)," +
                        DR_NAME + " VARCHAR(100)," +
                        DR_VRHICLENOCODE + " VARCHAR(100)," +
                        DR_VEHICLENOCOL + " VARCHAR(100)," +
                        DR_TASKSTARTTIME + " VARCHAR(100)," +
                        DR_TASKENDTIME + " VARCHAR(100)," +
                        DR_BELONG2GROUPNAME + " VARCHAR(100)," +
                        DR_SUMFLAG + " VARCHAR(100)," +
                        DR_TYPE + " VARCHAR(100)," +
                        DR_STATE + " VARCHAR(100)" +
                        ");";
    }


}
