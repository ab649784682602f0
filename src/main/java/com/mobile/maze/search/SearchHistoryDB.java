/*
 * Stores search keywords with their timestamps in a private SQLite table and offers the two most
 * recent distinct matches for a typed key. A lazily created single instance holds an
 * SQLiteOpenHelper built on the application context, and every method opens the database through
 * it. Keywords are unique in the table, so saving an existing keyword replaces its row and
 * refreshes the timestamp.
 */
package com.mobile.maze.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mobile.maze.util.LogUtil;

import java.util.LinkedHashSet;

/**
 * 管理最近最过的搜索历史
 */
public class SearchHistoryDB {
    private static final String TAG = "SearchHistoryDB";
    private static final String DATABASE_NAME = "search_history.db";
    private static final String TABLE_NAME = "history";
    private static final int DATABASE_VERSION = 1;

    public interface Columns extends BaseColumns {
        /**
         * 关键字
         */
        public static final String KEYWORD = "keyword";

        /**
         * 当时添加时间
         */
        public static final String TIMESTAMP = "timestamp";
    }

    private static SearchHistoryDB sDb;

    private OpenHelper mHelper;

    /**
     * Created on first call and reused afterwards; the application context is taken so the helper
     * does not keep a reference to the caller's context.
     */
    public static SearchHistoryDB get(Context context) {
        if (sDb == null) {
            sDb = new SearchHistoryDB(context);
        }
        return sDb;
    }

    private SearchHistoryDB(Context context) {
        mHelper = new OpenHelper(context.getApplicationContext());
    }

    public Cursor query(String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.query(TABLE_NAME, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    public long insert(ContentValues initialValues) {
        // Because keyword is UNIQUE, replace deletes the conflicting row and inserts a new one, so
        // the keyword also gets a new _ID; KEYWORD is passed as the null-column hack for empty
        // values.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        //Replace, so that if the keyword is already there, just update the timestamp!!
        return db.replace(TABLE_NAME, Columns.KEYWORD, initialValues);
    }

    public long insertKeyword(String keyword) {
        ContentValues values = new ContentValues(2);
        values.put(Columns.KEYWORD, keyword);
        values.put(Columns.TIMESTAMP, System.currentTimeMillis());
        return insert(values);
    }

    public int delete(String where, String[] whereArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        return db.delete(TABLE_NAME, where, whereArgs);
    }

    public int deleteById(long id) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The id is a long, so concatenating it into the where clause yields a plain numeric
        // comparison.
        return db.delete(TABLE_NAME, Columns._ID + "=" + id, null);
    }

    public int deleteByContent(String content) {
        int ret = 0;
        // Empty or null content deletes nothing and returns 0.
        if (!TextUtils.isEmpty(content)) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            ret = db.delete(TABLE_NAME, Columns.KEYWORD + "=?",
                    new String[]{content});
        }

        return ret;
    }

    /**
     * 按照时间倒序，获取匹配key的前几条搜索记录
     */
    public LinkedHashSet<String> fetchMatchedSearchHistory(String key) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        Cursor c = null;
        String lastKeyword = "";
        SQLiteDatabase db = mHelper.getReadableDatabase();

        // The key is wrapped in % on both sides, so any keyword containing it matches, newest
        // first; % or _ inside the key also act as LIKE wildcards.
        String sql = "select keyword from " + TABLE_NAME + " where keyword" + " like ? order by " + Columns.TIMESTAMP + " desc";
        String[] selecArgs = new String[]{"%" + key + "%"};
        try {
            c = db.rawQuery(sql, selecArgs);
            if (c != null && c.moveToFirst()) {
                do {
                    String current = c.getString(0);
                    // The newest match is always kept and becomes the reference; later rows are
                    // added only if they differ from it ignoring case, and scanning stops at two
                    // entries. For rows Maze, maze, mazes the result is Maze, mazes.
                    if (set.isEmpty()) {
                        set.add(current);
                        lastKeyword = current;
                    } else {
                        //检查是相和最近的一条一样,却大小写不同
                        if (!lastKeyword.equals("") && !current.equalsIgnoreCase(lastKeyword)) {
                            set.add(current);
                        }
                    }
                    if (set.size() >= 2) {
                        break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // On a query error whatever was collected so far, possibly nothing, is returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return set;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE " + TABLE_NAME + " (" + Columns._ID
                    + " INTEGER PRIMARY KEY," + Columns.KEYWORD
                    + " TEXT UNIQUE NOT NULL," + Columns.TIMESTAMP
                    + " INTEGER" + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.d(TAG, "onUpgrade, oldVersion: " + oldVersion
                    + ", newVersion: " + newVersion);
            // Upgrading drops the table and recreates it, so all stored history is lost.
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(sql);
            onCreate(db);
        }
    }
}
