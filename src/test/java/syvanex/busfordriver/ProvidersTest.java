/*
 * Drives each of three content providers through a full cycle of insert, type lookup, update,
 * query and delete via the application's ContentResolver, then checks that an unmatched path and
 * an insert on a row URI are refused. checkProvider takes the table URI, the id column, one data
 * column and the expected directory MIME type, so one routine covers every provider. Each cycle
 * inserts rows A1 and A2 and deletes both, so a passing run leaves the table as it found it. A
 * second test opens AssistantUtil's network, error-code and progress dialogs on a login screen and
 * reads back their texts.
 */
package syvanex.busfordriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static syvanex.busfordriver.Support.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import syvanex.busfordriver.activity.LoginAccountActivity;
import syvanex.busfordriver.contentprovider.UsersMetaData;
import syvanex.busfordriver.util.AssistantUtil;

/** Job 16: the three local providers, and the dialogs AssistantUtil offers. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Built from the Robolectric application context; every provider call in this class goes
     * through it.
     */
    private final ContentResolver resolver = context().getContentResolver();

    /** Table and row URIs of one provider: insert, query, update, delete, getType. */
    void checkProvider(Uri table, String idColumn, String column, String type) {
        // One ContentValues serves both inserts: only the id changes, so A1 and A2 both carry
        // "old", and the last value A2 is reused for the row-URI insert at the end.
        ContentValues values = new ContentValues();
        values.put(idColumn, "A1");
        values.put(column, "old");
        Uri row = resolver.insert(table, values);
        values.put(idColumn, "A2");
        resolver.insert(table, values);
        assertEquals(type, resolver.getType(table));
        // The row type only has to match the table type once ".dir/" becomes ".item/", e.g.
        // vnd.android.cursor.dir/x and vnd.android.cursor.item/x compare equal; the next line then
        // demands that the row type really is an item type.
        assertEquals(type.replace(".dir/", ".item/"), resolver.getType(row).replace(".dir/", ".item/"));
        assertTrue(resolver.getType(row).startsWith("vnd.android.cursor.item/"));
        ContentValues change = new ContentValues();
        change.put(column, "new");
        // An update through the row URI with no selection must touch exactly the one row, A1.
        assertEquals(1, resolver.update(row, change, null, null));
        // The projection fixes the column order, so index 0 is the id and index 1 the data column.
        try (Cursor cursor = resolver.query(row, new String[]{idColumn, column}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("A1", cursor.getString(0));
            assertEquals("new", cursor.getString(1));
        }
        // A table-level update is narrowed to A2 by the selection and must report one row.
        assertEquals(1, resolver.update(table, change, idColumn + "=?", new String[]{"A2"}));
        // Deleting A1 by its row URI leaves A2 as the single remaining row, checked by the count
        // below.
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor cursor = resolver.query(table, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals(1, resolver.delete(table, idColumn + "=?", new String[]{"A2"}));
        // path() replaces the whole path, giving the same authority with a path no provider
        // matches; the query must throw IllegalArgumentException.
        Uri unknown = table.buildUpon().path("other").build();
        try {
            resolver.query(unknown, null, null, null, null);
            fail("unknown URI accepted: " + unknown);
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Inserting into a single-row URI (id 1 appended) must be refused with
            // IllegalArgumentException.
            resolver.insert(ContentUris.withAppendedId(table, 1), values);
            fail("insert on a row URI accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void providersServeTheirTablesAndRows() {
        // The id column is "Id" for the user and ticket providers but "id" for the driver-task
        // provider.
        checkProvider(AssistantUtil.CONTENT_URI, "Id", "name", UsersMetaData.UserTableMetaData.CONTENT_TYPE);
        checkProvider(AssistantUtil.DRCONTENT_URI, "id", "state", UsersMetaData.DriverTaskToColumns.CONTENT_TYPE);
        checkProvider(AssistantUtil.INSCONTENT_URI, "Id", "isInspect", UsersMetaData.InsTicketColumns.CONTENT_TYPE);
    }

    @Test
    public void assistantDialogsOpenWithTheirTexts() throws Exception {
        LoginAccountActivity activity = Robolectric.setupActivity(LoginAccountActivity.class);
        AssistantUtil util = AssistantUtil.getInstance();
        // The network dialog is expected to show the web_set string among its texts.
        util.NetWorkStatus(activity);
        assertTrue(dialogTexts(activity).contains(activity.getString(R.string.web_set)));
        dialog(activity).dismiss();
        // Runs the dismissal on the main looper before the error dialog is opened and looked up.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        util.errorCodeAlertMessage(activity, 22, 0);
        assertTrue(dialogTexts(activity).contains("该账号已存在"));
        // ShowMyDialog returns the dialog unshown; the test shows it and reads the message view of
        // the newest dialog.
        android.app.Dialog progress = util.ShowMyDialog(activity, "加载中...");
        progress.show();
        assertEquals("加载中...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
