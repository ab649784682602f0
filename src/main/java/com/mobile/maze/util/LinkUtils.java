/*
 * Builds and starts ACTION_VIEW intents that open a URL. The first installed package in
 * DOLPHIN_PACKAGE_NAMES is preferred; otherwise the intent falls back to the activities the system
 * resolves for the URI. getDolphinIntent and getNonDolphinIntent build the intents,
 * getOpenUrlIntent chains them, and the open methods start the result. Every intent carries
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it. Empty URLs give null intents, so
 * each open method then returns false without starting anything.
 */
package com.mobile.maze.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * External link helper
 */
public class LinkUtils {
    private static final String TAG = "LinkUtils";

    private static final String[] DOLPHIN_PACKAGE_NAMES = {
            "com.mimeren.browser.xf"
    };

    private LinkUtils() {
    }

    /**
     * 默认逻辑即打开url，如果系统中有dolphin browser并且可以打开url，使用dolphin browser打开，
     * 否则使用系统中第一个非本应用的浏览器打开。
     */
    public static boolean openUrl(Context context, String url) {
        // Returns true as soon as startActivity is called; an ActivityNotFoundException from it is
        // not caught here.
        Intent intent = getOpenUrlIntent(context, url);
        boolean result = false;
        if (intent != null) {
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * 优先从dolphin browser中查找该intent，如果没有该intent，
     * 再从系统中查找非dolphin browser的intent，若都没查到，无intent返回，
     * 打开url失败，若有符合intent则打开url，打开时dolphin browser
     * 具有最高优先级。
     */
    public static boolean openUrlWithChooser(Context context, String url) {
        boolean result = false;
        Intent intent = getDolphinIntent(context, url);
        if (intent == null) {
            // Passing false leaves the component unset, so when several apps match the system can
            // show its chooser instead of one app being forced.
            intent = getNonDolphinIntent(context, url, false);
        }
        if (intent != null) {
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * 使用指定的浏览器打开指定的url，如果不支持，返回false
     */
    public static boolean openUrlWithDolphin(Context context, String url) {
        boolean result = false;
        Intent intent = getDolphinIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * 优先从dolphin browser中查找该intent，若没找到再从系统中非dolphin browser中
     * 查找，若都没找到则返回null。当
     * getDolphinIntent(Context, String) == null 时，返回
     * getNonDolphinIntent(...) 的结果
     */
    public static Intent getOpenUrlIntent(Context context, String url) {
        Intent intent = getDolphinIntent(context, url);
        if (intent == null) {
            // Passing true pins the intent to the first resolved activity that is outside this
            // app.
            intent = getNonDolphinIntent(context, url, true);
        }

        return intent;
    }

    /**
     * 返回在dolphin biowser中打开此url的intent，如果没找到，返回null
     * <p/>
     * 按照 DOLPHIN_PACKAGE_NAMES 顺序查询可用的 dolphin browser
     */
    public static Intent getDolphinIntent(Context context, String url) {
        Intent intent = null;
        Uri uri = parseUri(url);
        if (uri != null) {
            PackageManager pm = context.getPackageManager();
            // Packages are tried in array order, and the loop stops at the first one that is
            // installed.
            for (String pkgName : DOLPHIN_PACKAGE_NAMES) {
                try {
                    // getApplicationInfo throws NameNotFoundException for a package that is not
                    // installed; that is logged and the next name is tried.
                    ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                    if (info != null) {
                        // The package's launch intent is reused with the URL as data and the
                        // action switched to VIEW, so it targets that app's launcher component.
                        intent = pm.getLaunchIntentForPackage(pkgName);
                        intent.setData(uri);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LogUtil.v(TAG, "use " + pkgName + " to open url " + url);
                        break;
                    }
                } catch (PackageManager.NameNotFoundException ignore) {
                    LogUtil.w(TAG, "Package not found: " + ignore);
                }
            }
        }

        return intent;
    }

    public static Intent getNonDolphinIntent(Context context, String url, boolean firstOne) {
        Intent intent = null;

        Uri uri = parseUri(url);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = context.getPackageManager();
            // Resolving first shows whether any app can handle the URI; with no match the method
            // returns null rather than an intent nothing can receive.
            List<ResolveInfo> packages = pm.queryIntentActivities(intent, 0);
            if (packages != null && packages.size() != 0) {
                if (firstOne) {
                    for (ResolveInfo info : packages) {
                        ActivityInfo activity = info.activityInfo;
                        ApplicationInfo ai = activity.applicationInfo;

                        // exclude self package
                        if (ai.packageName.equals(context.getPackageName())) {
                            continue;
                        }

                        // use first package
                        ComponentName component = new ComponentName(ai.packageName, activity.name);
                        // Setting the component makes the intent explicit. If every match belongs
                        // to this app, the loop ends without a component and the intent stays
                        // implicit.
                        intent.setComponent(component);
                        break;
                    }
                }
            } else {
                intent = null;
            }
        }

        return intent;
    }

    public static Uri parseUri(String url) {
        // Null or empty strings give null; any other text is passed to Uri.parse.
        return (TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }
}
