/*
 * Serves drivertask_tb from the DBSQLite database through a ContentProvider. Every operation
 * matches the URI first and adds an _id filter for the single-row form. query routes columns
 * through usersMap and sorts by descending id unless told otherwise. update and delete notify
 * observers of the URI after writing. insert accepts only the whole-table URI and returns the new
 * row's URI built on DriverTaskToColumns.CONTENT_URI. Unknown URIs throw IllegalArgumentException.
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
 * Exposes drivertask_tb through two URI forms: ITEM for the whole table and ITEM_ID for one row
 * by _id.
 */
public class DriverTaskContentProvider extends ContentProvider {
	private DBSQLite mDbHelper;
	private static final UriMatcher sUriMatcher;
	/**
	 * Maps each exposed column to itself. With setProjectionMap, a null projection selects all of
	 * these columns, and a projection naming any other column makes the query throw
	 * IllegalArgumentException.
	 */
	private static HashMap<String, String> usersMap;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// 1: 整表，2: 单条记录
		sUriMatcher.addURI("syvanex.busfordriver.ContentProvider.DriverTaskContentProvider",
				"drivertask_tb", UsersMetaData.ITEM);
		// "#" matches only digits, so the row id later spliced into SQL from this segment is
		// numeric.
		sUriMatcher.addURI("syvanex.busfordriver.ContentProvider.DriverTaskContentProvider",
				"drivertask_tb/#",
				UsersMetaData.ITEM_ID);

		usersMap = new HashMap<String, String>();
		usersMap.put("_id",
				"_id");
		usersMap.put("id",
				"id");
		usersMap.put("linename",
				"linename");
		usersMap.put("startpoint_name",
				"startpoint_name");
		usersMap.put("endpoint_name",
				"endpoint_name");
		usersMap.put("taskdate",
				"taskdate");
		usersMap.put("maxseat",
				"maxseat");
		usersMap.put("restseat",
				"restseat");
		usersMap.put("miles",
				"miles");
		usersMap.put("name",
				"name");
		usersMap.put("vehicle_no_code",
				"vehicle_no_code");
		usersMap.put("vehicle_no_col",
				"vehicle_no_col");
		usersMap.put("taskstarttime",
				"taskstarttime");
		usersMap.put("taskendtime",
				"taskendtime");
		usersMap.put("belong2groupname",
				"belong2groupname");
		usersMap.put("sumflag",
				"sumflag");
		usersMap.put("type",
				"type");
		usersMap.put("state",
				"state");
	}

	/**
	 * 创建本地数据库
	 */
	@Override
	public boolean onCreate() {
		Log.i("DriverTaskProvider", "onCreate");
		// SQLiteOpenHelper does not open the file here. The database is opened, created or
		// upgraded on the first getReadableDatabase or getWritableDatabase call.
		mDbHelper = new DBSQLite(getContext(), UsersMetaData.DATABASE_NAME,
				null, UsersMetaData.DATABASE_VERSION);
		return true;
	}

	/**
	 * 查询数据库
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case UsersMetaData.ITEM:
			qb.setTables("drivertask_tb");
			qb.setProjectionMap(usersMap);
			break;
		case UsersMetaData.ITEM_ID:
			qb.setTables("drivertask_tb");
			qb.setProjectionMap(usersMap);
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}

		String orderBy;

		if (TextUtils.isEmpty(sortOrder)) {
			// SQLite column names ignore case, so "Id" sorts by the id column. Since id is text,
			// "9" comes before "10" in descending order.
			orderBy = "Id DESC";
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		return c;
	}

	/**
	 * 将数据插入数据库
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != UsersMetaData.ITEM) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// db.insert returns -1 on failure, so a null return from this method signals that the row
		// was not stored.
		long rowID = db.insert("drivertask_tb", null,
				values);
		if (rowID > 0) {
			Uri driverTaskUri = ContentUris.withAppendedId(
					UsersMetaData.DriverTaskToColumns.CONTENT_URI, rowID);
			return driverTaskUri;
		}
		return null;
	}

	/**
	 * 更新
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case UsersMetaData.ITEM:
			Log.i("mDbHelper", "sersMetaData.ITEM=1");
			count = db.update("drivertask_tb", values,
					selection, selectionArgs);
			break;
		case UsersMetaData.ITEM_ID:
			// For a single row, the caller's selection and arguments are ignored, and only the _id
			// from the URI filters the update.
			String rowID = uri.getPathSegments().get(1);
			Log.i("mDbHelper", "sersMetaData.ITEM_ID=2"
					+ ":rowID=" + rowID);
			count = db.update("drivertask_tb", values,
					"_id" + "=" + rowID, null);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI : " + uri);
		}
		// Observers of this exact URI are told after the write, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * 删除数据
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
			case UsersMetaData.ITEM:
				count = db.delete("drivertask_tb",
						selection, selectionArgs);
				break;
			case UsersMetaData.ITEM_ID:
				// As in update, a single-row delete uses only the URI's _id. Count is 0 when no
				// row has it.
				String rowID = uri.getPathSegments().get(1);
				count = db.delete("drivertask_tb",
						"_id" + "=" + rowID, null);
				break;
			default:
				throw new IllegalArgumentException("Unknow URI :" + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String refString;
		switch (sUriMatcher.match(uri)) {
		case UsersMetaData.ITEM:
			refString = "vnd.android.cursor.dir/syvanex.busfordriver.drivertask_tb";
			break;
		case UsersMetaData.ITEM_ID:
			refString = "vnd.android.cursor.item/syvanex.busfordriver.drivertask_tb";
			break;
		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
		return refString;
	}
}
