/*
 * Gathers device, SIM, network, screen, storage and app-version facts from platform services, and
 * falls back to defaults when a value is empty or unavailable. IMSI and IMEI are cached in static
 * fields once a lookup gives a non-empty value. The operator name and id, the time factor and the
 * hash methods all derive their results from those cached values. When no Android ID or IMEI is
 * available, a generated GUID is saved through PreferenceUtil under the system_info preferences,
 * so later lookups read the same value back.
 */
package com.mobile.maze.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import com.mimeren.eshore.util.TelephonyManagerUtil;
import com.mobile.maze.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SystemInfoUtil {
    private final static String PREF_SYSTEM_INFO = "system_info";
    private final static String KEY_IMEI = "imei";
    private final static String KEY_IMSI = "imsi";
    private final static String KEY_UUID = "key_uuid";
    /**
     * These are prefixes matched against the start of the IMSI. getChinaOperatorName,
     * getOperatorId and getIMSIType all branch on them. Both MOBILE heads map to the same operator
     * in the name and type lookups.
     */
    private final static String IMSI_CHINA_MOBILE_HEAD1 = "46000";
    private final static String IMSI_CHINA_UNICOM_HEAD = "46001";
    private final static String IMSI_CHINA_MOBILE_HEAD2 = "46002";
    private final static String IMSI_CHINA_TELECOM_HEAD = "46003";
    /**
     * getDensity returns this only when no WindowManager is obtained.
     */
    private final static float DEFAULT_DENSITY = 1.5f;
    /**
     * The SD-card size methods return this when no card is mounted or StatFs rejects the path.
     */
    private final static long UNKNOW_SIZE = 0;

    // ------------------------------------------
    // 个人信息
    // ------------------------------------------
    private static String mTelephonyIMSI = "";
    /**
     * Process-wide caches for IMSI and IMEI. An empty string means not loaded yet, so a lookup
     * that gave an empty result is retried on the next call.
     */
    private static String mTelephonyIMEI = "";

    public static String getClientVersionName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Falls back to "1.0" when the package lookup throws and pInfo stays null.
        // getClientVersionCode uses the same pattern with a default of 1.
        String strVersionName = "1.0";
        if (pInfo != null) {
            strVersionName = pInfo.versionName;
        }
        return strVersionName;
    }

    public static int getWidthPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getClientVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
        }

        int nVersionId = 1;
        if (pInfo != null) {
            nVersionId = pInfo.versionCode;
        }
        return nVersionId;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // An empty ANDROID_ID falls back to a GUID kept under KEY_UUID. The stored value is read
        // first, and a new GUID is generated and stored only when none was saved, so later calls
        // reading the same key return the same id.
        if (TextUtils.isEmpty(androidId)) {
            // 使用uuid作为替代
            androidId = PreferenceUtil.getString(context, PREF_SYSTEM_INFO, KEY_UUID, "");
            if (TextUtils.isEmpty(androidId)) {
                String defaultId = SecurityUtil.generateGUID();
                PreferenceUtil.setString(context, PREF_SYSTEM_INFO, KEY_UUID, defaultId);
                androidId = defaultId;
            }
        }
        return androidId;
    }

    public static String getAndroidIdMDHash(Context context) {
        String androidId = getAndroidId(context);
        // The result is SecurityUtil.md5Hash of whatever getAndroidId returned, including the GUID
        // fallback.
        String androidIdHash = SecurityUtil.md5Hash(androidId);
        return androidIdHash;
    }

    public static String getImsi(Context context) {
        // The TelephonyManager is queried only while the cache is empty. A null subscriber id is
        // stored as "", which leaves the cache empty, so the next call queries again.
        if (TextUtils.isEmpty(mTelephonyIMSI)) {
            TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }

            mTelephonyIMSI = imsi;
        }

        return mTelephonyIMSI;
    }

    public static String getImsiDESHash(Context context) {
        if (TextUtils.isEmpty(mTelephonyIMSI)) {
            // Fills the cache through getImsi, then passes the IMSI to DESUtil.encryptToString,
            // even when it is still empty.
            mTelephonyIMSI = getImsi(context);
        }
        return DESUtil.encryptToString(mTelephonyIMSI);
    }

    public static String getImei(Context context) {
        // Unlike getImsi, an empty device id is replaced by a GUID stored under KEY_IMEI. That key
        // is separate from the Android ID fallback. As a result, the cache holds a value after the
        // first call.
        if (TextUtils.isEmpty(mTelephonyIMEI)) {
            TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
            String imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                // 使用uuid做为替代
                imei = PreferenceUtil.getString(context, PREF_SYSTEM_INFO, KEY_IMEI, "");
                if (TextUtils.isEmpty(imei)) {
                    String defaultId = SecurityUtil.generateGUID();
                    PreferenceUtil.setString(context, PREF_SYSTEM_INFO, KEY_IMEI, defaultId);
                    imei = defaultId;
                }
            }

            mTelephonyIMEI = imei;
        }

        return mTelephonyIMEI;
    }

    public static String getImeiMD5Hash(Context context) {
        if (TextUtils.isEmpty(mTelephonyIMEI)) {
            // Makes sure the cache is filled, then hashes the IMEI, or its GUID fallback, with
            // SecurityUtil.md5Hash.
            mTelephonyIMEI = getImei(context);
        }

        return SecurityUtil.md5Hash(mTelephonyIMEI);
    }

    public static String getOSRelease() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneProductor() {
        return Build.MANUFACTURER;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Formats resource display metrics as width x height, for example a 1080 by 1920 screen
        // gives "1080x1920".
        return String.format("%dx%d", dm.widthPixels, dm.heightPixels);
    }

    public static String getPhoneModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        return model;
    }

    public static String getResolution(Context context) {
        WindowManager wManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        Display screen = wManager.getDefaultDisplay();
        // Reads the default display's size and joins the parts with '*', giving "1080*1920" for
        // the same screen, unlike getScreenSize, which uses resource metrics and 'x'.
        return String.valueOf(screen.getWidth()) + "*" + String.valueOf(screen.getHeight());
    }

    /**
     * 获取用户的手机号
     * 
     * @param context
     * @return
     */
    public static String getNativePhoneNumber(Context context) {
        String nativePhoneNumber = null;
        TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
        nativePhoneNumber = telephonyManager.getLine1Number();
        // getLine1Number can return null or an empty string, and both become "", so callers always
        // get a non-null string.
        if (TextUtils.isEmpty(nativePhoneNumber)) {
            nativePhoneNumber = "";
        }
        return nativePhoneNumber;
    }

    /**
     * 获取手机运行商名
     * 
     * @param context
     * @return
     */
    public static String getChinaOperatorName(Context context) {
        String strProviderName = "";
        String strImsi = getImsi(context);
        // Prefixes are tested in order against the cached IMSI. An empty IMSI matches none of them
        // and yields the operator_other string.
        if (strImsi.startsWith(IMSI_CHINA_MOBILE_HEAD1)
                || strImsi.startsWith(IMSI_CHINA_MOBILE_HEAD2)) { // 中国移动
            strProviderName = context.getResources().getString(R.string.operator_chinamobile);
        } else if (strImsi.startsWith(IMSI_CHINA_UNICOM_HEAD)) {// 中国联通
            strProviderName = context.getResources().getString(R.string.operator_chinaunicom);
        } else if (strImsi.startsWith(IMSI_CHINA_TELECOM_HEAD)) {// 中国电信
            strProviderName = context.getResources().getString(R.string.operator_chinatelecom);
        } else {// 其他
            strProviderName = context.getResources().getString(R.string.operator_other);
        }
        return strProviderName;
    }

    public static String getOperatorName(Context context) {
        String opName;
        TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
        // Tries the SIM operator name first, then the network operator name, and finally the
        // operator_other resource string.
        opName = telephonyManager.getSimOperatorName();
        if (TextUtils.isEmpty(opName)) {
            opName = telephonyManager.getNetworkOperatorName();
        }

        if (TextUtils.isEmpty(opName)) {
            opName = context.getResources().getString(R.string.operator_other);
        }
        return opName;
    }

    public static String getOperatorId(Context context) {
        String strImsi = getImsi(context);
        // Returns the matching prefix itself. An IMSI that matches none of them, including an
        // empty one, also returns IMSI_CHINA_MOBILE_HEAD1, so the result is never null.
        if (strImsi.startsWith(IMSI_CHINA_MOBILE_HEAD1)) // 中国移动
        {
            return IMSI_CHINA_MOBILE_HEAD1;
        } else if (strImsi.startsWith(IMSI_CHINA_MOBILE_HEAD2)) {// 中国移动
            return IMSI_CHINA_MOBILE_HEAD2;
        } else if (strImsi.startsWith(IMSI_CHINA_UNICOM_HEAD)) {// 中国联通
            return IMSI_CHINA_UNICOM_HEAD;
        } else if (strImsi.startsWith(IMSI_CHINA_TELECOM_HEAD)) {// 中国电信
            return IMSI_CHINA_TELECOM_HEAD;
        } else {// 其他
            return IMSI_CHINA_MOBILE_HEAD1;
        }
    }

    public static String getNetworkType(Context context) {
        String strNetworkType = "";
        TelephonyManager tm = TelephonyManagerUtil.getTelephonyManager(context);
        // Maps the telephony network type to a display label. Codes 11 and 12 are matched as plain
        // integers. Any type not listed, such as NETWORK_TYPE_LTE, gives "UNKNOWN".
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: {
                strNetworkType = "GPRS";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_EDGE: {
                strNetworkType = "EDGE";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_UMTS: {
                strNetworkType = "UMTS";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_CDMA: {
                strNetworkType = "CDMA";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                strNetworkType = "CDMA2000 EV-D0 v0";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                strNetworkType = "CDMA2000 EV-D0 vA";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                strNetworkType = "CDMA200 1xRTT";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_HSDPA: {
                strNetworkType = "HSDPA";
                break;
            }
            case TelephonyManager.NETWORK_TYPE_HSUPA: {
                strNetworkType = "HSUPA";
                break;
            }
            case 11: {
                strNetworkType = "IDEN";
                break;
            }
            case 12: {
                strNetworkType = "CDMA2000 EV-D0 vB";
                break;
            }
            default: {
                strNetworkType = "UNKNOWN";
                break;
            }
        }
        return strNetworkType;
    }

    public static String getCountryCode(Context context) {
        TelephonyManager tm = TelephonyManagerUtil.getTelephonyManager(context);
        // The SIM country ISO is preferred. When it is empty, the default locale's country is used
        // instead.
        String cc = tm.getSimCountryIso();
        if (TextUtils.isEmpty(cc)) {
            Locale locale = Locale.getDefault();
            cc = locale.getCountry();
        }
        return cc;
    }

    /**
     * 获取国际化语言
     * 
     * @return
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * 获取CPU名字
     * 
     * @return
     */
    public static String getCpuName() {
        // Stays "UNKNOWN" when the file is missing or unreadable, or when its first line has no
        // colon followed by whitespace.
        String strCpu = "UNKNOWN";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            if (text != null) {
                // Splits at the first colon plus whitespace into at most two parts. For example, a
                // first line "Processor\t: ARMv7 rev 0" gives "ARMv7 rev 0".
                String[] array = text.split(":\\s+", 2);
                if (array.length > 1) {
                    strCpu = array[1];
                }
            }
            fr.close();
            br.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return strCpu;
    }

    public static Location getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // 查找到服务信息
        Criteria criteria = new Criteria();
        // Together with the settings below, these criteria steer getBestProvider toward a provider
        // that offers coarse accuracy, skips altitude and bearing, may cost money and uses medium
        // power. The second argument of getBestProvider restricts the choice to enabled providers.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_MEDIUM); // 中等功耗

        String provider = locationManager.getBestProvider(criteria, true);
        // No enabled provider gives null. Otherwise the last cached fix is returned without
        // requesting a new one, and that fix can also be null.
        if (provider == null) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(provider);
        return location;
    }

    /**
     * 获取当前屏幕的密度
     * 
     * @return
     */
    public static float getDensity(Context context) {
        float resultDensity = DEFAULT_DENSITY;
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // resultDensity keeps DEFAULT_DENSITY only when the window service is unavailable.
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            resultDensity = dm.density;
        }
        return resultDensity;
    }

    /**
     * 获取时间因子
     * 
     * @param context
     * @return
     */
    public static int getTimeFactor(Context context) {
        // Starts at 60 and is replaced only when the IMSI's last two characters are digits. An
        // ending of "07" gives 7, because a leading '0' means only the last digit is used. An
        // ending of "75" gives 75 % 60 = 15. A non-digit ending keeps 60. The result therefore
        // lies between 0 and 60.
        int time = 60;
        String imsi = getImsi(context);

        if (!TextUtils.isEmpty(imsi)) {
            int len = imsi.length();
            String subStr = imsi.substring(len - 2);

            // 判断是否全部是数字
            if (TextUtils.isDigitsOnly(subStr)) {
                char begC = imsi.charAt(len - 2);
                // '0' == begC 那么就取最后1个数字做比较
                if ('0' == begC) {
                    time = Character.digit(imsi.charAt(len - 1), 10);
                } else {
                    // 取后2位
                    time = Integer.parseInt(subStr) % 60;
                }
            }
        }
        return time;
    }

    /**
     * 这里定义下IMSI代码结构
     * 
     * @return
     */
    public class IMSIType {
        /**
         * Return codes of getIMSIType. TYPE_UNKNOW covers a missing IMSI and any IMSI that matches
         * none of the prefixes.
         */
        public final static int TYPE_UNKNOW = 0;
        public final static int TYPE_CHINA_UNICOM = 1;
        public final static int TYPE_CHINA_TELECOM = 2;
        public final static int TYPE_CHINA_MOBILE = 3;
    }

    /**
     * 返回根据IMSI 返回用户手机属于那个运营商
     * 
     * @param context
     * @return
     */
    public static int getIMSIType(Context context) {
        TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
        // Reads the subscriber id directly instead of through the cached getImsi, so every call
        // queries the TelephonyManager.
        String imsi = telephonyManager.getSubscriberId();
        if (null != imsi) {
            if (imsi.startsWith(IMSI_CHINA_MOBILE_HEAD1) || imsi.startsWith(IMSI_CHINA_MOBILE_HEAD2)) {
                // 移动
                return IMSIType.TYPE_CHINA_MOBILE;
            } else if (imsi.startsWith(IMSI_CHINA_UNICOM_HEAD)) {
                // 联通
                return IMSIType.TYPE_CHINA_UNICOM;
            } else if (imsi.startsWith(IMSI_CHINA_TELECOM_HEAD)) {
                // 电信
                return IMSIType.TYPE_CHINA_TELECOM;
            }
        }
        return IMSIType.TYPE_UNKNOW;
    }

    /**
     * 获取UA
     * 
     * @param ctx
     * @return String
     */
    public static String getUserAgent(Context ctx) {
        WebView view = null;
        // Creates a WebView only to read its default user-agent string. WebView construction is
        // expected to happen on the UI thread, so callers need to be on it.
        view = new WebView(ctx);
        String user_agent = view.getSettings().getUserAgentString();
        return user_agent;
    }

    /**
     * 判断SIM卡是否可用
     * 
     * @return
     */
    public static boolean isSIMCanUse(Context context) {
        TelephonyManager telephonyManager = TelephonyManagerUtil.getTelephonyManager(context);
        // True only for SIM_STATE_READY. Absent, locked and unknown states all give false.
        return TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
    }

    /**
     * 判断SD卡是否存在
     * 
     * @return
     */
    public static boolean isHasSDCard() {
        // True only for MEDIA_MOUNTED, so a read-only mount counts as no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SD卡可用存储空间
     * 
     * @param context
     * @return
     */
    public static long getAvailableSDCardSize(Context context) {
        long availMemory = UNKNOW_SIZE;
        if (isHasSDCard()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlockSize = stat.getAvailableBlocks();
                // Block size and block count are widened to long before multiplying, so large
                // cards do not overflow. For example, 1000 available blocks of 4096 bytes give
                // 4,096,000 bytes.
                availMemory = availableBlockSize * blockSize;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return availMemory;
    }

    /**
     * 获取系统可用内存空间
     * 
     * @param context
     * @return
     */
    public static long getAvailableMemorySize(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills memoryInfo in place. availMem is the system's available RAM in bytes, which is
        // separate from storage space.
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * 获取SD卡总容量大小
     * 
     * @param context
     * @return 如果获取失败，返回0
     */
    public static long getTotalSDCardSize(Context context) {
        long totalMemory = UNKNOW_SIZE;

        if (isHasSDCard()) {
            try {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Total capacity is the block count times the block size, again computed in long.
                totalMemory = totalBlocks * blockSize;
            } catch (IllegalArgumentException e) {
            }
        }

        return totalMemory;
    }

    /**
     * 获取系统内部可用的内存
     * 
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        // Measures the data partition rather than external storage. Unlike the SD-card methods, it
        // makes no mounted check and catches nothing.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取系统内部总的内存
     * 
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Total bytes of the data partition, computed as the block count times the block size.
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

}
