/*
 * Serves CRUD on the inspection ticket table. A URI is matched to the whole table or to one row by
 * id. where() and args() add the id clause and its value together for a row URI. query, update and
 * delete all go through them. update and delete notify observers of the given URI after writing.
 */
package syvanex.busfordriver.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import syvanex.busfordriver.contentprovider.UsersMetaData.InsTicketColumns;

/**
 * Exposes insTicket_tb, the tickets fetched for inspection: ITEM for the whole table and ITEM_ID
 * for one row by _id.
 */
public class InspecTicketProvider extends ContentProvider {
    private DBSQLite mDbHelper;
    /**
     * Maps the bare table path to ITEM and the table path plus a numeric id to ITEM_ID; anything
     * else is NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(InsTicketColumns.AUTHORITY, InsTicketColumns.TABLE_NAME, UsersMetaData.ITEM);
        sUriMatcher.addURI(InsTicketColumns.AUTHORITY, InsTicketColumns.TABLE_NAME + "/#", UsersMetaData.ITEM_ID);
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new DBSQLite(getContext(), UsersMetaData.DATABASE_NAME, null, UsersMetaData.DATABASE_VERSION);
        // Only builds the helper; the database itself is opened by the first getReadableDatabase
        // or getWritableDatabase call.
        return true;
    }

    /**
     * The caller's selection, narrowed to the row for a row URI; args() adds the row's id.
     */
    private String where(Uri uri, String selection) {
        switch (sUriMatcher.match(uri)) {
            case UsersMetaData.ITEM:
                return selection;
            case UsersMetaData.ITEM_ID:
                // Example: selection "isInspect=?" on a URI ending in /5 becomes "(isInspect=?)
                // AND (_id=?)", and args() turns ["0"] into ["0","5"]. A null selection yields
                // "_id=?" alone.
                return DatabaseUtils.concatenateWhere(selection, InsTicketColumns._ID + "=?");
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        // The id goes last, matching the placeholder that where() appends last.
        if (sUriMatcher.match(uri) != UsersMetaData.ITEM_ID) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = where(uri, selection);
        // A null or empty order falls back to the table's default.
        String orderBy = TextUtils.isEmpty(sortOrder) ? InsTicketColumns.DEFAULT_ORDERBY : sortOrder;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        return db.query(InsTicketColumns.TABLE_NAME, projection, where, args(uri, selectionArgs), null, null, orderBy);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting is allowed only on the table URI, not on a row URI.
        if (sUriMatcher.match(uri) != UsersMetaData.ITEM) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long rowID = mDbHelper.getWritableDatabase().insert(InsTicketColumns.TABLE_NAME, null, values);
        // SQLite returns -1 when the insert fails, which is reported as null instead of a row URI.
        return rowID > 0 ? ContentUris.withAppendedId(InsTicketColumns.CONTENT_URI, rowID) : null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        int count = mDbHelper.getWritableDatabase().update(InsTicketColumns.TABLE_NAME, values, where, args(uri, selectionArgs));
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        int count = mDbHelper.getWritableDatabase().delete(InsTicketColumns.TABLE_NAME, where, args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Same URI rules as where(): an unknown URI throws instead of returning null.
        switch (sUriMatcher.match(uri)) {
            case UsersMetaData.ITEM:
                return InsTicketColumns.CONTENT_TYPE;
            case UsersMetaData.ITEM_ID:
                return InsTicketColumns.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }
    }
}
