/*
 * Serves the users table of a local SQLite database to other components through the
 * ContentProvider interface. A static UriMatcher sorts each incoming URI into either the whole
 * users collection or one row picked by its numeric _id. query, update, delete and getType branch
 * on that result and throw IllegalArgumentException for anything else, while insert accepts only
 * the collection form. The database helper is built once in onCreate, and each later call asks it
 * for a readable or writable database. After writing, update and delete notify observers
 * registered on the request URI.
 */
package syvanex.busfordriver.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * The platform must create this provider before use: query, insert, update and delete all read
 * mDbHelper, and only onCreate sets it.
 */
public class UsersContentProvider extends ContentProvider {
    private DBSQLite mDbHelper; //数据库
    /**
     * Built with NO_MATCH, so any URI not added below makes match() return -1, which falls to the
     * default branch of every switch.
     */
    private static final UriMatcher sUriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Filled once in the static block and shared by every query. SQLiteQueryBuilder only lets
     * callers name columns that are keys here, and a null projection selects all the values, so a
     * column added to the table must also be added below before it can be read through the
     * provider.
     */
    private  static HashMap<String ,String> usersMap;//所有的列投影  映射表

    /**
     * The two codes only need to differ from each other and from NO_MATCH.
     */
    private static final int COLLECTION_INDICATOR = 1;//集合指示符
    private static final int SINGLE_INDICATOR = 3;

    static {//给UrlMatcher添加匹配规则
        //匹配规则所匹配的URI如：content://syvanex.busfordriver.ContentProvider.UsersContentProvider/users
        sUriMatcher.addURI(UsersMetaData.AUTHORITY, "users", COLLECTION_INDICATOR);
        //匹配规则所匹配的URI如：content://syvanex.busfordriver.ContentProvider.UsersContentProvider/users/10 此处authority.之后的“/”是硬性要求
        sUriMatcher.addURI(UsersMetaData.AUTHORITY, "users/#",SINGLE_INDICATOR);
        //映射列名称
        usersMap=new HashMap<String, String>();
        // Each entry maps a name to itself, so requested columns pass through unchanged; the keys
        // cover every column in UserTableMetaData.SQL_CREATE_TABLE.
        usersMap.put(UsersMetaData.UserTableMetaData._ID, UsersMetaData.UserTableMetaData._ID);
        usersMap.put("Id", "Id");//用户ID
        usersMap.put("mobile","mobile");//手机号码
        usersMap.put("device", "device");//设备信息
        usersMap.put("flag","flag");//信息是否分享
        usersMap.put("name","name");//用户名字
        usersMap.put("sex","sex");//性别
        usersMap.put("qq", "qq");//qq
        usersMap.put("email","email");//电子邮件
        usersMap.put("birthday", "birthday");//生日
        usersMap.put("selfintroduce", "selfintroduce");//自我简介
        usersMap.put("cardid","cardid");//卡ID
        usersMap.put("cardid", "cardid");//卡ID
        usersMap.put("congyeid","congyeid");//从业资格证ID
        usersMap.put("congyedeadtime","congyedeadtime");//从业资格证的到期时间
        usersMap.put("driverlicensedeadtime", "driverlicensedeadtime");//驾驶证的到期时间
        usersMap.put("lastgpstime", "lastgpstime");//最新的gps时间
        usersMap.put("lastlat","lastlat");//最新的gps纬度信息
        usersMap.put("lastlng", "lastlng");//最新的gps经度信息
        usersMap.put("lastspeed", "lastspeed");//最新的gps速度
        usersMap.put("lastdirection", "lastdirection");//最新的gps方向
        usersMap.put("jointime", "jointime");//注册时间
        usersMap.put("photourl_card", "photourl_card");//身份证照片
        usersMap.put("photourl_driverlicense","photourl_driverlicense");//驾驶证照片
        usersMap.put("photourl_congye","photourl_congye");//从业资格证照片
        usersMap.put("photourl_headicon","photourl_headicon");//用户头像
        usersMap.put("belong2groupid","belong2groupid");//辖属球队ID
        usersMap.put("belong2groupname","belong2groupname");//辖属球队名称
        usersMap.put("star","star");//是否收藏
        usersMap.put("personPsw","personPsw");//用户本地密码
        usersMap.put("loginState","loginState");//登录状态
        usersMap.put("token","token");//登录令牌
        usersMap.put("password","password");//登录密码(服务器密码)
        usersMap.put("licencecode","licencecode");//驾驶证号
    }

    /**
     * onCreate():这个方法在provider对象被创建的时候被系统调用。
     * 这里只创建数据库帮助类，真正的数据库在第一次读写时才会打开。
     * 该方法运行在主线程上，不宜执行耗时操作。
     * @return 总是返回true
     */
    @Override
    public boolean onCreate() {
        Log.i("juetion","onCreate");
        // The file name and version come from UsersMetaData, so changing DATABASE_VERSION there
        // changes what this helper is opened with.
        mDbHelper=new DBSQLite(getContext(),UsersMetaData.DATABASE_NAME,null,UsersMetaData.DATABASE_VERSION);
        return true;
    }

    /**
     * 从数据库中获得指定的数据
     * @param uri 一个uri，用于指定查询的数据source
     * @param projection 返回的序列集合
     * @param selection  类似于SQL语句的WHERE
     * @param selectionArgs  同上“？”号的内容
     * @param sortOrder  排序内容，为空时按DEFAULT_ORDERBY排序
     * @return  返回一个Cursor
     */

   @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //首先通过queryBuilder构建查询字面量
        SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
        // Both matched cases limit the query to the users table and the projection map; the
        // single-row case adds an _id filter on top.
        switch (sUriMatcher.match(uri)){//匹配对应的Uri
            case COLLECTION_INDICATOR:
                queryBuilder.setTables(UsersMetaData.UserTableMetaData.TABLE_NAME);//设置表名
                queryBuilder.setProjectionMap(usersMap);//设置列名
                break;
            case SINGLE_INDICATOR://如果是SINGLE_INDICATOR 即是自定义的--》content://syvanex.busfordriver.ContentProvider.UsersContentProvider/users/#(#3)
                queryBuilder.setTables(UsersMetaData.UserTableMetaData.TABLE_NAME);//设置表名
                queryBuilder.setProjectionMap(usersMap);//设置列名
                queryBuilder.appendWhere(UsersMetaData.UserTableMetaData._ID + "=" + uri.getPathSegments().get(1));//讲UriMatch  UriID中的#的值包含进去
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);//非法URI
        }
        String orderBy;
        // isEmpty is true for both null and "", so either one falls back to "Id DESC".
        if(TextUtils.isEmpty(sortOrder)){
            orderBy=UsersMetaData.UserTableMetaData.DEFAULT_ORDERBY;//按数据库的DEFAULT_ORDERBY逆序排列
        }else{
            orderBy=sortOrder;
        }
       SQLiteDatabase db=mDbHelper.getReadableDatabase();//返回可读属性
        // No grouping or having is used; the returned cursor belongs to the caller, who must close
        // it.
        Cursor cursor=queryBuilder.query(db,projection,selection,selectionArgs,null,null,orderBy);

        return cursor;
    }

    /** 插入一条用户记录
     * @param uri
     * @param initialValues  设置插入的初始值
     * @return 新纪录的ID拼接在CONTENT_URI后的uri，插入失败时返回null
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // A single-row URI such as .../users/5 is rejected, because the new row's id comes from
        // SQLite and not from the URI.
        if(sUriMatcher.match(uri)!=COLLECTION_INDICATOR){//如果与初始化的集合匹配不上，抛出异常
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db=mDbHelper.getWritableDatabase();   //返回可读写属性
        // SQLiteDatabase.insert returns -1 instead of throwing when SQLite rejects the row, which
        // the check below turns into a null result.
        long insertRowID=db.insert(UsersMetaData.UserTableMetaData.TABLE_NAME,null,initialValues);   //插入新记录
        if(insertRowID>0){
            return ContentUris.withAppendedId(UsersMetaData.UserTableMetaData.CONTENT_URI,insertRowID);//对Uri进行重构  “CONTENT_URI into ContentURI” 即这段Uri的初始在CONTENT_URI中
        }
        //插入失败时返回null
        return null;
    }

    /**用于更新现成的Uri中的值
     * @param uri
     * @param values
     * @param selection
     * @param selectionArgs
     * @return 更新的数量
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db=mDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)){
            case COLLECTION_INDICATOR:
                // The caller's selection is applied as given, so a null selection updates every
                // row.
                count=db.update(UsersMetaData.UserTableMetaData.TABLE_NAME,values,selection,selectionArgs);
                break;
            case SINGLE_INDICATOR:
                String rowID=uri.getPathSegments().get(1);
                // This branch ignores the caller's selection and selectionArgs and matches only on
                // the _id taken from the URI.
                count=db.update(UsersMetaData.UserTableMetaData.TABLE_NAME,values,UsersMetaData.UserTableMetaData._ID+"="+rowID,null);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI : " + uri);
        }
        // Runs for both branches, even when count is 0.
        getContext().getContentResolver().notifyChange(uri,null);//通知更新
        return count;
    }

    /**用于删除一个或多个已给出的Uri中的数据库记录
     * @param uri
     * @param selection 所选条件
     * @param selectionArgs  “？”号传入的内容
     * @return 删除的数量
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db=mDbHelper.getWritableDatabase();//获得可读写状态的数据库
        switch (sUriMatcher.match(uri)){
            case COLLECTION_INDICATOR:
                // As with update, a null selection removes every row and returns how many were
                // removed.
                count=db.delete(UsersMetaData.UserTableMetaData.TABLE_NAME,selection,selectionArgs);
                break;
            case SINGLE_INDICATOR:
                String rowID=uri.getPathSegments().get(1);
                // Only the _id from the URI is used here; any selection passed in is dropped.
                count =db.delete(UsersMetaData.UserTableMetaData.TABLE_NAME,UsersMetaData.UserTableMetaData._ID+"="+rowID,null);
                break;
            default:
                throw new IllegalArgumentException("Unknow URI :" + uri);
        }
        // Sent after either branch, whether or not any row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);//通知更新
        return count;
    }

    /**每个Content Provider需要提供公共的数据类型定义，这可以用于在这个Provider上找寻
     * 相应的数据，例如是Picture则是image/jpeg，一段文字则是text/plain,而多组数据则
     * 返回Uri的MIME类型则是：vnd.android.cursor.dir数据类型。如果是单组数据，则则返回
     * vnd.android.cursor.item类型，因此该方法利用不同的Uri返回对应的MIME类型
     * @param uri
     * @return 对应的MIME类型
     */
    @Override
    public String getType(Uri uri) {
        // Gives the dir type for the collection and the item type for one row. An unknown URI
        // throws here too rather than returning null.
        switch (sUriMatcher.match(uri)){
            case COLLECTION_INDICATOR:
                return UsersMetaData.UserTableMetaData.CONTENT_TYPE;
            case SINGLE_INDICATOR:
                return UsersMetaData.UserTableMetaData.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
    }

}
