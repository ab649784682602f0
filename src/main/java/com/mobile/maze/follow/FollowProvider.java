/*
 * Stores followed content entries in a local SQLite table and serves them through a content
 * provider that knows two URI shapes: the whole list ("follow") and one row ("follow/#"). Each
 * operation resolves the URI through a lazily built static matcher and opens the database through
 * the helper created in onCreate. Writes notify observers of the request URI. Inserts keep only
 * the five known columns from the caller's values. Queries return a wrapper cursor that refuses
 * row deletes and commits but forwards window filling to the SQLite cursor. Any schema version
 * change drops and recreates the table, discarding stored rows.
 */
package com.mobile.maze.follow;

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

import com.mobile.maze.util.Log;

public class FollowProvider extends ContentProvider {

    private static final String TAG = FollowProvider.class.getSimpleName();

    private static final String DB_NAME = "follow.db";
    private static final String FOLLOW_LIST_TYPE = "vnd.android.cursor.dir/follow_list";
    private static final String FOLLOW_ITEM_TYPE = "vnd.android.cursor.item/follow_item";

    private static final int DB_VERSION = 1;

    /**
     * Codes returned by the matcher for the list URI and the single-row URI; the switch statements
     * in every operation branch on them.
     */
    private static final int MATCH_FOLLOW_LIST = 1;
    private static final int MATCH_FOLLOW_ITEM = 2;

    private static final String FOLLOW_TABLE = "follows";

    /**
     * Built on the first call to getUriMatcher and then shared by every provider instance.
     */
    private static UriMatcher sUriMatcher;

    private SQLiteOpenHelper mHelper;

    private final class FollowHelper extends SQLiteOpenHelper {

        public FollowHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            // Any version change, up or down, rebuilds the table empty, so every followed entry
            // stored under the old schema is lost.
            dropTable(db);
            createTable(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldversion, int newversion) {
            dropTable(db);
            createTable(db);
        }

    }

    private void createTable(SQLiteDatabase db) {
        // Because content_id is UNIQUE, inserting a content id that is already followed makes
        // db.insert fail and return -1. Because title, content_id and total_count are NOT NULL,
        // values that lack any of them fail the same way.
        String sql = "CREATE TABLE " + FOLLOW_TABLE + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "video_type INTEGER, title TEXT NOT NULL, icon_url TEXT, content_id TEXT NOT NULL UNIQUE, total_count INTEGER NOT NULL)";
        db.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase db) {
        String sqlString = "DROP TABLE IF EXISTS " + FOLLOW_TABLE;
        db.execSQL(sqlString);
    }

    private static UriMatcher getUriMatcher() {
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            String authority = Follow.AUTHORITY;
            sUriMatcher.addURI(authority, "follow", MATCH_FOLLOW_LIST);
            sUriMatcher.addURI(authority, "follow/#", MATCH_FOLLOW_ITEM);
        }
        return sUriMatcher;
    }

    @Override
    public boolean onCreate() {
        mHelper = new FollowHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        int match = getUriMatcher().match(uri);
        switch (match) {
            case MATCH_FOLLOW_LIST:
                type = FOLLOW_LIST_TYPE;
                break;
            case MATCH_FOLLOW_ITEM:
                type = FOLLOW_ITEM_TYPE;
                break;
            default:
                // Unknown URIs throw here rather than yielding a null type.
                throw new IllegalArgumentException("invalid uri # " + uri
                        + "at followProvider#getType");
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("db is null at FollowProvider#insert");
        }
        int match = getUriMatcher().match(uri);

        // Only the list URI accepts inserts, so a row URI such as follow/7 is rejected.
        if (match != MATCH_FOLLOW_LIST) {
            throw new IllegalArgumentException("invalid uri #" + uri
                    + "at FollowProvider#insert");
        }
        // Copying only the table's columns keeps unknown keys in the caller's values away from
        // SQLite. A key that is absent, or whose value can't be converted to the column type, is
        // simply left out.
        ContentValues finalValues = new ContentValues();

        copyInt("video_type", values, finalValues);
        copyString("title", values, finalValues);
        copyString("icon_url", values, finalValues);
        copyString("content_id", values, finalValues);
        copyInt("total_count", values, finalValues);
        long rowid = db.insert(FOLLOW_TABLE, null, finalValues);

        Uri ret = null;
        // -1 marks a failed insert, such as a duplicate content_id; in that case null is returned
        // and no change is broadcast. Otherwise the row URI is built on Follow.CONTENT_URI, so row
        // 12 gives CONTENT_URI/12.
        if (rowid != -1) {
            ret = ContentUris.withAppendedId(Follow.CONTENT_URI, rowid);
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
            throw new IllegalArgumentException("db is null at FollowProvider#query");
        }
        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final int match = getUriMatcher().match(uri);
        switch (match) {
            case MATCH_FOLLOW_LIST:
                qb.setTables(FOLLOW_TABLE);
                break;
            case MATCH_FOLLOW_ITEM: {
                qb.setTables(FOLLOW_TABLE);
                // For follow/7, path segment 1 is "7", which gives the clause _id==7; the query
                // builder ANDs this with any selection the caller passes.
                qb.appendWhere("_id==");
                qb.appendWhere(uri.getPathSegments().get(1));
            }
                break;
            default:
                throw new IllegalArgumentException("invalid uri at followProvider#query");
        }

        ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (ret != null) {
            // Wrapping makes the returned cursor refuse row deletes and commits while reads pass
            // through.
            ret = new ReadOnlyCursorWrapper(ret);
        }

        if (ret != null) {
            // Registering the request URI lets the notifyChange calls in insert, delete and update
            // refresh this cursor.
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
        case MATCH_FOLLOW_LIST:
        case MATCH_FOLLOW_ITEM: {
            // The clause becomes "( selection )" for the list, or "( selection ) AND ( _id = N )"
            // for an item. For a list URI with no selection it stays empty, so
            // SQLiteDatabase.delete removes every row.
            String myWhere = "";

            if (selection != null) {
                if (match == MATCH_FOLLOW_LIST)
                    myWhere = "( " + selection + " )";
                else
                    myWhere = "( " + selection + " ) AND ";
            }

            if (match == MATCH_FOLLOW_ITEM) {
                String segment = uri.getPathSegments().get(1);
                // Parsing the segment as a long puts only a number into the clause; the matcher's
                // # has already required digits.
                long _id = Long.parseLong(segment);
                myWhere += " ( _id = " + _id + " ) ";
            }
            count = db.delete(FOLLOW_TABLE, myWhere, selectionArgs);
            // Observers are notified even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);

            break;
        }

        // Unknown URIs are only logged and report 0 rows, whereas insert and query throw for them.
        default:
            Log.w(TAG, "deleting unknown/invalid URI: " + uri);
            break;
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("db is null at FollowProvider#update");
        }
        int count = 0;
        final int match = getUriMatcher().match(uri);

        switch (match) {
        case MATCH_FOLLOW_LIST:
        case MATCH_FOLLOW_ITEM: {
            String myWhere = "";

            if (selection != null) {
                if (match == MATCH_FOLLOW_LIST)
                    myWhere = "( " + selection + " )";
                else
                    myWhere = "( " + selection + " ) AND ";
            }

            ContentValues extras = values;
            if (match == MATCH_FOLLOW_ITEM) {
                String segment = uri.getPathSegments().get(1);
                long _id = Long.parseLong(segment);
                myWhere += " ( _id = " + _id + " ) ";
                // For an item URI, null values become an empty set, so the update is skipped and 0
                // is returned.
                if (extras == null) {
                    extras = new ContentValues();
                }
            }

            // SQLiteDatabase.update rejects an empty value set, so this branch reports 0 instead
            // of calling it.
            if (extras.size() > 0) {
                count = db.update(FOLLOW_TABLE, extras, myWhere, selectionArgs);
            } else {
                count = 0;
            }

            // Observers are notified even when no row changed.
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
     * Each copy helper writes the key only when the source holds a value convertible to the target
     * type; otherwise the destination is left without that key.
     */
    private static final void copyString(String key, ContentValues from, ContentValues to) {
        String val = from.getAsString(key);
        if (val != null) {
            to.put(key, val);
        }
    }

    private static final void copyInt(String key, ContentValues from, ContentValues to) {
        Integer val = from.getAsInteger(key);
        if (val != null) {
            to.put(key, val);
        }
    }

    private static final void copyBoolean(String key, ContentValues from, ContentValues to) {
        Boolean val = from.getAsBoolean(key);
        if (val != null) {
            to.put(key, val);
        }
    }

    private static final void copyLong(String key, ContentValues from, ContentValues to) {
        Long val = from.getAsLong(key);
        if (val != null) {
            to.put(key, val);
        }
    }

    /**
     * A read-only cursor wrapper.
     *
     */
    private static class ReadOnlyCursorWrapper extends CursorWrapper implements CrossProcessCursor {

        /**
         * Refers to the same object as the wrapped cursor, cast once so the window calls can reach
         * it. The constructor throws ClassCastException for a cursor that is not a
         * CrossProcessCursor.
         */
        private CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(Cursor cursor) {
            super(cursor);
            mCursor = (CrossProcessCursor) cursor;
        }

        /**
         * Both mutation entry points always throw, so callers can't change rows through cursors
         * returned by query.
         */
        public boolean deleteRow() {
            throw new SecurityException("Record manager cursors are read-only");
        }

        public boolean commitUpdates() {
            throw new SecurityException("Record manager cursors are read-only");
        }

        /**
         * Forwarding these lets cross-process transport fill CursorWindows straight from the
         * wrapped SQLite cursor.
         */
        @Override
        public void fillWindow(int position, CursorWindow window) {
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
