/*
 * Defines the record table's column contract and client-side helpers that write to it through a
 * ContentResolver. The authority is resolved once, at class initialisation, by scanning this app's
 * declared providers for a RecordProvider subclass, and CONTENT_URI is built from it. record()
 * validates an IRecordable, then either updates the newest row with the same content id or inserts
 * a new one, depending on the recordable's minimum interval. delete() removes one row or targets
 * the whole table URI.
 */
package com.mobile.maze.record;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.mobile.maze.downloads.AppContext;
import com.mobile.maze.model.IRecordable;

public class Records implements BaseColumns {
    /**
     * provider authority
     */
    public static final String AUTHORITIES = getRecordAuthority();

    /**
     * the content:// style URL for the table
     */
    public static final Uri CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
            + AUTHORITIES + "/record");

    /**
     * the column name for record content id
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COLUMN_CONTENT_ID = "content_id";

    /**
     * The column name for record title
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COLUMN_TITLE = "title";

    /**
     * the column name for record icon url
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COLUMN_ICON_URL = "icon_url";

    /**
     * the column name for record own type
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COLUMN_TYPE = "type";

    /**
     * the column name for record data in data column
     * <P>
     * Type: TEXT
     * </P>
     */
    public static final String COLUMN_DATA = "_data";

    /**
     * the column name for last update time of a record
     */
    public static final String COLUMN_LAST_MODIFICATION = "last_modification";

    /**
     * Newest first, so the query in record() sees the latest row for a content id at the first
     * cursor position.
     */
    private static final String ORDER_UPDATE = "last_modification DESC";

    /**
     * Column order matters: record() reads index 0 as the row id and index 1 as the last
     * modification time.
     */
    private static final String[] PROJECTION_UPDATE = new String[]{_ID,
            COLUMN_LAST_MODIFICATION};

    /**
     * Runs during static initialisation of AUTHORITIES, so AppContext.getInstance() must already
     * return a usable context before Records is first touched. The first provider whose class can
     * be loaded and cast to RecordProvider supplies the authority; others are skipped, and null is
     * returned when none match.
     */
    private static String getRecordAuthority() {
        Context context = AppContext.getInstance();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        ProviderInfo[] providers = packageInfo.providers;
        if (providers != null) {
            for (int i = 0; i < providers.length; i++) {
                ProviderInfo provider = providers[i];
                try {
                    Class<?> clazz = Class.forName(provider.name);
                    try {
                        Class<? extends RecordProvider> recordProviderClass =
                                clazz.asSubclass(RecordProvider.class);
                        if (recordProviderClass != null) {
                            return provider.authority;
                        }
                    } catch (ClassCastException e) {

                    }
                } catch (ClassNotFoundException e) {

                }
            }
        }
        return null;
    }

    public static boolean record(final ContentResolver resolver,
                                 final IRecordable recordable) {
        boolean flag = false;
        if (null != resolver && null != recordable) {
            String title = recordable.getTitle();
            String contentId = recordable.getRecordContentId();
            String imgUrl = recordable.getIconUrl();
            String recordString = recordable.getRecordString();
            long duration = recordable.getMinRecordInterval();

            // The icon URL may be empty; title, content id and record string may not, otherwise
            // nothing is written and false is returned.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(contentId)
                    && !TextUtils.isEmpty(recordString)) {
                // The concrete class name of the recordable is stored as the type.
                String type = recordable.getClass().getName();
                flag = record(resolver, title, contentId, imgUrl, type,
                        recordString, duration);
            }
        }
        return flag;
    }

    private static boolean record(ContentResolver resolver, String title,
                                  String contentId, String imgUrl, String type, String recordString,
                                  long duration) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTENT_URI, PROJECTION_UPDATE,
                    Records.COLUMN_CONTENT_ID + "=?",
                    new String[]{contentId}, ORDER_UPDATE);

            if (cursor != null && cursor.moveToFirst()) {
                long updateTime = cursor.getLong(1);
                // Within the interval the existing row is refreshed. For example, with duration
                // 60000 and a row modified 30 seconds ago the row is updated, while at 2 minutes
                // ago a new row is inserted alongside it. A duration of zero or less always
                // inserts, and Math.abs also treats a timestamp in the future as recent.
                if (duration > 0
                        && Math.abs(System.currentTimeMillis() - updateTime) < duration) {
                    return updateRecord(resolver, title, contentId, imgUrl,
                            type, recordString, cursor.getInt(0));
                }

                return insertRecord(resolver, title, contentId, imgUrl, type,
                        recordString);
            }
            return insertRecord(resolver, title, contentId, imgUrl, type,
                    recordString);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean updateRecord(ContentResolver resolver,
                                        String title, String contentId, String imgUrl, String type,
                                        String recordString, int recordId) {
        // Targets the single row by appending its id to the table URI; last_modification is reset
        // to now so the interval restarts.
        Uri.Builder builder = Records.CONTENT_URI.buildUpon();
        builder.appendPath(String.valueOf(recordId));
        ContentValues values = new ContentValues();
        values.put(Records.COLUMN_TITLE, title);
        values.put(Records.COLUMN_ICON_URL, imgUrl);
        values.put(Records.COLUMN_TYPE, type);
        values.put(Records.COLUMN_DATA, recordString);
        values.put(Records.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        int ret = resolver.update(builder.build(), values, null, null);
        return ret > 0 ? true : false;
    }

    private static boolean insertRecord(ContentResolver resolver,
                                        String title, String contentId, String imgUrl, String type,
                                        String recordString) {
        ContentValues values = new ContentValues();
        values.put(Records.COLUMN_TITLE, title);
        values.put(Records.COLUMN_CONTENT_ID, contentId);
        values.put(Records.COLUMN_ICON_URL, imgUrl);
        values.put(Records.COLUMN_TYPE, type);
        values.put(Records.COLUMN_DATA, recordString);

        Uri uri = resolver.insert(Records.CONTENT_URI, values);

        // Success is judged by the provider returning a non-null row URI.
        return null != uri ? true : false;
    }

    public static boolean delete(ContentResolver resolver, int recordId) {

        Uri.Builder builder = Records.CONTENT_URI.buildUpon();
        // Passing -1 leaves the id off, sending the delete to the table URI itself.
        if (recordId != -1) {
            builder.appendPath(String.valueOf(recordId));
        }

        int ret = resolver.delete(builder.build(), null, null);
        // True only if at least one row was removed.
        return ret > 0 ? true : false;
    }
}
