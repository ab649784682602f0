/*
 * Asks the launcher to add or remove home-screen shortcuts by sending install and uninstall
 * broadcasts. It also checks whether a shortcut with a given title exists by querying launcher
 * favorites providers. Every method is a standalone static call with no shared state. The two
 * create methods differ only in how the icon is supplied, and the two delete methods differ only
 * in which target intent they attach.
 */
package com.mobile.maze.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mobile.maze.ui.MainActivity;

public class ShortcutUtil {

    private final static String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final static String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private final static String TAG = ShortcutUtil.class.getSimpleName();
    /**
     * IsShortcutInstalled queries these two favorites providers in this order, looking for rows
     * whose title matches.
     */
    private final static String SHORTCUT_CONTENT_URI1 = "content://com.android.launcher2.settings/favorites?notify=true";
    private final static String SHORTCUT_CONTENT_URI2 = "content://com.android.launcher.settings/favorites?notify=true";

    // 创建带图标的快捷方式
    public static boolean createShortcut(Context context, String shortcutName, Intent intent,
            int iconId) {
        // Stays false if building or sending the broadcast throws. True means only that the
        // broadcast was sent, not that a shortcut appeared, because the launcher handles the
        // request on its own.
        boolean ret = false;
        try {
            Intent shortcutLauncherintent = new Intent(INSTALL_SHORTCUT);
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            // The icon is passed as a resource reference resolved against this context's package,
            // so iconId has to be a resource of that package.
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconId));
            // Asks the receiving launcher not to add a second shortcut with the same name.
            shortcutLauncherintent.putExtra("duplicate", false);
            context.sendBroadcast(shortcutLauncherintent);
            ret = true;
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString());
        }
        return ret;
    }

    // 创建快捷方式
    public static boolean createShortByBitmap(Context ctx, Intent intent, Bitmap Icon,
            String lable) {
        boolean ret = false;
        try {
            Intent shortcutLauncherintent = new Intent(INSTALL_SHORTCUT);
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, lable);
            // Unlike createShortcut, the icon is carried inside the intent as a Bitmap rather than
            // as a resource reference.
            shortcutLauncherintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Icon);
            shortcutLauncherintent.putExtra("duplicate", false);
            ctx.sendBroadcast(shortcutLauncherintent);
            ret = true;
        } catch (Exception e) {
            LogUtil.w(TAG, e.toString());
        }
        return ret;
    }

    public static boolean IsShortcutInstalled(Context context, String shortcurName) {
        Uri CONTENT_URI1 = Uri.parse(SHORTCUT_CONTENT_URI1);
        Cursor c1 = null;
        Uri CONTENT_URI2 = Uri.parse(SHORTCUT_CONTENT_URI2);
        Cursor c2 = null;
        try {
            // The selection matches rows whose title column equals shortcurName. A null or empty
            // cursor means this provider has no such shortcut.
            c1 = context.getContentResolver().query(CONTENT_URI1,
                    new String[] {
                            "title", "iconResource"
                    }, "title=?", new String[] {
                        shortcurName
                    }, null);
            if (c1 == null || c1.getCount() <= 0) {
                // The second provider is queried only when the first returned no cursor or no
                // rows.
                c2 = context.getContentResolver().query(CONTENT_URI2,
                        new String[] {
                                "title", "iconResource"
                        }, "title=?", new String[] {
                            shortcurName
                        }, null);
                if (c2 == null || c2.getCount() <= 0) {
                    return false;
                }
                return true;
            }
            return true;
        } catch (SecurityException e) {
            // A SecurityException from either query is logged and falls through to return false,
            // so missing read access is reported as not installed.
            LogUtil.i(TAG, "we have ask for read-permission ,but not useful");
        } finally {
            // The finally block runs even after the early returns above, so every cursor that was
            // opened gets closed on every path.
            if (c1 != null) {
                c1.close();
            }
            if (c2 != null) {
                c2.close();
            }
        }

        return false;
    }

    public static void delShortcut(Context context, String shortcutName) {
        Intent intent = new Intent(UNINSTALL_SHORTCUT);
        // 设置快捷方式的名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // The uninstall request describes the shortcut by both its name and a target intent for
        // MainActivity in a new task.
        Intent intent2 = new Intent(context, MainActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        context.sendBroadcast(intent);
    }

    public static void deleteShortcutByUrl(Context context, String shortcutName, String url) {
        Intent intent = new Intent(UNINSTALL_SHORTCUT);
        // 设置快捷方式的名称
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // Here the target intent is built by LinkUtils.getOpenUrlIntent for url, instead of
        // pointing at MainActivity.
        Intent intent2 = LinkUtils.getOpenUrlIntent(context, url);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        context.sendBroadcast(intent);
    }
}
