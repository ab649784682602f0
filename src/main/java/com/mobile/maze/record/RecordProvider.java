/*
 * Serves one SQLite table to content resolvers. Every operation first matches the URI against the
 * lazily built static matcher. Item URIs are narrowed to their row by getSelection and
 * getSelectionArgs, while list URIs pass the caller's selection through unchanged. Writes announce
 * a change on the URI they were given, and queries return a wrapper that refuses row edits and
 * watches that same URI. The helper is created in onCreate, but the database file is only opened
 * by the first read or write.
 */
package com.mobile.maze.record;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.mobile.maze.util.Log;

/**
 * Content provider over the single "records" table, reached by a list URI ("record") or an item
 * URI ("record/<row id>"). Every insert and every update stamps last_modification with the
 * current time, so an update with no values just marks the record as seen again.
 */
public class RecordProvider extends ContentProvider {

    private static final String TAG = RecordProvider.class.getSimpleName();

    private static final String DB_NAME = "record.db";
    private static final String RECORD_LIST_TYPE = "vnd.android.cursor.dir/record_list";
    private static final String RECORD_ITEM_TYPE = "vnd.android.cursor.item/record_item";

    private static final int DB_VERSION = 1;

    private static final int MATCH_RECORD_LIST = 1;
    private static final int MATCH_RECORD_ITEM = 2;

    private static final String RECORD_TABLE = "records";

    /**
     * Built on first use by getUriMatcher and shared by every provider instance.
     */
    private static UriMatcher sUriMatcher;

    private SQLiteOpenHelper mHelper;

    /**
     * Any version change, up or down, drops the table and creates it again.
     */
    private final class RecordHelper extends SQLiteOpenHelper {

        public RecordHelper(Context context) {
            // Raising DB_VERSION wipes the stored records, because onUpgrade drops the table.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            // The table is dropped first because the CREATE statement has no IF NOT EXISTS and
            // would fail on an existing table.
            dropTable(db);
            createTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldversion, int newversion) {
            // Overridden so that opening with an older version rebuilds the table and discards its
            // rows, instead of the helper's default failure.
            dropTable(db);
            createTable(db);
        }

    }

    /**
     * _id AUTOINCREMENT means ids of deleted rows are never handed out again; content_id NOT NULL
     * makes an insert without it fail, which insert() reports by returning null.
     */
    private void createTable(SQLiteDatabase db) {
        // content_id is not unique: Records inserts a new row for an item seen again after its
        // record interval.
        String sql = "CREATE TABLE " + RECORD_TABLE + "("
                + Records._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Records.COLUMN_CONTENT_ID + " TEXT NOT NULL, "
                + Records.COLUMN_TITLE + " TEXT, "
                + Records.COLUMN_ICON_URL + " TEXT, "
                + Records.COLUMN_TYPE + " TEXT, "
                + Records.COLUMN_DATA + " TEXT, "
                + Records.COLUMN_LAST_MODIFICATION + " INTEGER)";
        db.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase db) {
        String sqlString = "DROP TABLE IF EXISTS " + RECORD_TABLE;
        db.execSQL(sqlString);
    }

    private static UriMatcher getUriMatcher() {
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            String authority = Records.AUTHORITIES;
            // The # wildcard matches only numeric segments, so record/abc matches nothing and
            // getType throws for it.
            sUriMatcher.addURI(authority, "record", MATCH_RECORD_LIST);
            sUriMatcher.addURI(authority, "record/#", MATCH_RECORD_ITEM);
        }
        return sUriMatcher;
    }

    @Override
    public boolean onCreate() {
        mHelper = new RecordHelper(getContext());
        // The database file is not touched here; it is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        int match = getUriMatcher().match(uri);
        switch (match) {
            case MATCH_RECORD_LIST:
                type = RECORD_LIST_TYPE;
                break;
            case MATCH_RECORD_ITEM:
                type = RECORD_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("invalid uri # " + uri
                        + "at RecordProvider#getType");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("db is null at RecordProvider#insert");
        }
        int match = getUriMatcher().match(uri);

        // Rows can only be inserted through the list URI; an item URI throws here.
        if (match != MATCH_RECORD_LIST) {
            throw new IllegalArgumentException("invalid uri #" + uri
                    + "at RecordProvider#insert");
        }
        // Only the five known columns are copied; the time is always the provider's own.
        ContentValues finalValues = new ContentValues();

        copyString(Records.COLUMN_TITLE, values, finalValues);
        copyString(Records.COLUMN_CONTENT_ID, values, finalValues);
        copyString(Records.COLUMN_ICON_URL, values, finalValues);
        copyString(Records.COLUMN_TYPE, values, finalValues);
        copyString(Records.COLUMN_DATA, values, finalValues);
        finalValues.put(Records.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, e.g. for
        // a missing content_id; then null is returned and no change is announced.
        long rowid = db.insert(RECORD_TABLE, null, finalValues);

        Uri ret = null;
        if (rowid != -1) {
            // The returned item URI is built from Records.CONTENT_URI and the new row id, not from
            // the URI the caller passed.
            ret = ContentUris.withAppendedId(Records.CONTENT_URI, rowid);
            Context context = getContext();
            context.getContentResolver().notifyChange(uri, null    /* observer */);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("db is null at RecordProvider#query");
        }
        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final int match = getUriMatcher().match(uri);
        // Both URI kinds read the same table; the item case is narrowed only by the selection
        // built below.
        switch (match) {
            case MATCH_RECORD_LIST:
                qb.setTables(RECORD_TABLE);
                break;
            case MATCH_RECORD_ITEM:
                qb.setTables(RECORD_TABLE);
                break;
            default:
                throw new IllegalArgumentException("invalid uri at RecordProvider#query");
        }

        // No GROUP BY or HAVING is applied; the sort order is passed through as given.
        ret = qb.query(db, projection, getSelection(match, selection),
                getSelectionArgs(match, uri, selectionArgs), null, null, sortOrder);
        if (ret != null) {
            // Wrapped so that callers can't delete or commit rows through the cursor.
            ret = new ReadOnlyCursorWrapper(ret);
        }

        if (ret != null) {
            // Observed on the list URI by the history tab, which every change below announces.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
            Log.v(TAG, "created cursor " + ret + " on behalf of " + Binder.getCallingPid());
        } else {
            Log.v(TAG, "query failed in record database");
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        final int match = getUriMatcher().match(uri);

        switch (match) {
        // Both URI kinds share this branch; the item case limits the delete to its row through the
        // selection helpers.
        case MATCH_RECORD_LIST:
        case MATCH_RECORD_ITEM: {
            // A list URI with a null selection removes every record.
            count = db.delete(RECORD_TABLE, getSelection(match, selection),
                    getSelectionArgs(match, uri, selectionArgs));
            // The change is announced even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);

            break;
        }

        default:
            // Unlike insert and query, an unknown URI is only logged and 0 rows are reported.
            Log.w(TAG, "deleting unknown/invalid URI: " + uri);
            break;
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("db is null at RecordProvider#update");
        }
        int count = 0;
        final int match = getUriMatcher().match(uri);

        switch (match) {
        case MATCH_RECORD_LIST:
        case MATCH_RECORD_ITEM: {

            // The time is set on every update, also on one without values.
            ContentValues extras = values == null ? new ContentValues() : new ContentValues(values);
            // Any last_modification the caller sent is overwritten; working on a copy leaves the
            // caller's ContentValues untouched.
            extras.put(Records.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
            // Unlike insert, every column the caller sent is written, not only the five known
            // ones.
            count = db.update(RECORD_TABLE, extras, getSelection(match, selection),
                    getSelectionArgs(match, uri, selectionArgs));

            getContext().getContentResolver().notifyChange(uri, null);
        }
            break;

        default:
            Log.w(TAG, "updating unknown/invalid URI: " + uri);
            break;
        }
        return count;
    }

    /**
     * An item URI adds "_id = ?" to the selection; its id goes last in the arguments.
     */
    private static String getSelection(int match, String selection) {
        if (match == MATCH_RECORD_LIST) {
            return selection;
        }
        // The caller's selection is parenthesised so an OR inside it can't escape the row check:
        // type = 'a' OR type = 'b' becomes (type = 'a' OR type = 'b') AND _id = ?.
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] getSelectionArgs(int match, Uri uri, String[] selectionArgs) {
        if (match == MATCH_RECORD_LIST) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        // Path segment 1 is the row id: for record/7 with args [video] the result is [video, 7],
        // matching the ? that getSelection appends last.
        args[count] = uri.getPathSegments().get(1);
        return args;
    }

    private static final void copyString(String key, ContentValues from, ContentValues to) {
        // getAsString turns other value types into text, e.g. a Long 5 into 5; a missing key gives
        // null, so the column is left out of the insert.
        String val = from.getAsString(key);
        if (val != null) {
            to.put(key, val);
        }
    }

    /**
     * A read-only cursor wrapper.
     */
    private static class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {

        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            // The cast assumes the wrapped cursor implements CrossProcessCursor, as the SQLite
            // cursors from the query builder do; any other cursor throws ClassCastException here.
            mCursor = (CrossProcessCursor) cursor;
        }

        /**
         * Both row-editing entry points throw SecurityException instead of reaching the wrapped
         * cursor.
         */
        public boolean deleteRow() {
            throw new SecurityException("Record manager cursors are read-only");
        }

        public boolean commitUpdates() {
            throw new SecurityException("Record manager cursors are read-only");
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            // The window methods are forwarded to the wrapped cursor so that filling a
            // CursorWindow for another process still reads its rows.
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(int oldp, int newp) {
            return mCursor.onMove(oldp, newp);
        }
    }
}
