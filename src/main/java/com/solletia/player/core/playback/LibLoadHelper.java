/*
 * Picks, for the CPU described by CpuUtil.getArchInfo, which bundled ffmpeg and player native
 * libraries exist in the app's native library directory, and returns each as a bare name such as
 * ffmpeg-7neon, the file being lib<name>.so. The two getters run the same search independently,
 * each caching a found name in its own static field so later calls skip the file checks.
 * areLibsLoaded combines both results, and BasePlayApplication calls both getters at startup.
 */
package com.solletia.player.core.playback;

import android.content.Context;

import com.solletia.player.utils.AppUtils;
import com.solletia.player.utils.CpuUtil;
import com.solletia.player.utils.FileUtils;
import com.solletia.player.utils.LogUtils;

public final class LibLoadHelper {
    /**
     * Cached result of getFfmpegLibName; null means nothing found yet, so a failed search is
     * repeated on every call.
     */
    private static String ffmpegLibName = null;
    private static String playerLibName = null;

    public static String getFfmpegLibName(Context context) {
        if (ffmpegLibName != null) {
            return ffmpegLibName;
        }

        // arch[0] is compared to "ARM" or "INTEL", arch[1] is cast to Integer and arch[2] to
        // String; in the ARM branch a failed cast is caught below and ends in null.
        Object[] arch = CpuUtil.getArchInfo();
        LogUtils.debug("LibLoadHelper", "arch[0]:" + arch[0]);
        LogUtils.debug("LibLoadHelper", "arch[1]:" + arch[1]);
        String nativeDir = AppUtils.getNativeLibDir(context);
        LogUtils.debug("LibLoadHelper", "arch[1]:" + nativeDir);

        // ffmpeg lib
        if ("ARM".equals(arch[0])) {
            String libName = "";
            try {
                // Tries the exact match first, e.g. arch {"ARM", 7, "neon"} gives ffmpeg-7neon and
                // checks <nativeDir>/libffmpeg-7neon.so.
                libName = String.format("ffmpeg-%d%s",
                        (Integer) arch[1], (String) arch[2]);
                String usrLibName = nativeDir + "/" + "lib" + libName + ".so";
                if (FileUtils.exists2(usrLibName)) {
                    return libName;
                }

                // Fallback order when the exact file is absent: a "neon" suffix, whatever the
                // version, tries 7neon, then 7, then 6; version 7 with an empty suffix tries 7,
                // then 6; version 6 tries only 6. Any other combination, e.g. version 8 with an
                // empty suffix, gets no fallback and ends in null.
                boolean isV7Neon = "neon".equals(arch[2]);
                boolean isV7 = (Integer) arch[1] == 7 && "".equals(arch[2]);
                boolean isV6 = (Integer) arch[1] == 6;

                if (isV7Neon) {
                    String libName2 = "ffmpeg-7neon";
                    usrLibName = nativeDir + "/" + "lib" + libName2
                            + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        ffmpegLibName = libName2;
                        return ffmpegLibName;
                    } else {
                        libName2 = "ffmpeg-7";
                        usrLibName = nativeDir + "/" + "lib" + libName2
                                + ".so";
                        if (FileUtils.exists2(usrLibName)) {
                            ffmpegLibName = libName2;
                            return ffmpegLibName;
                        } else {
                            libName2 = "ffmpeg-6";
                            usrLibName = nativeDir + "/" + "lib" + libName2
                                    + ".so";
                            if (FileUtils.exists2(usrLibName)) {
                                ffmpegLibName = libName2;
                                return ffmpegLibName;
                            }
                        }
                    }
                } else if (isV7) {
                    String libName2 = "ffmpeg-7";
                    usrLibName = nativeDir + "/" + "lib" + libName2
                            + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        ffmpegLibName = libName2;
                        return ffmpegLibName;
                    } else {
                        libName2 = "ffmpeg-6";
                        usrLibName = nativeDir + "/" + "lib" + libName2
                                + ".so";
                        if (FileUtils.exists2(usrLibName)) {
                            ffmpegLibName = libName2;
                            return ffmpegLibName;
                        }
                    }
                } else if (isV6) {
                    String libName2 = "ffmpeg-6";
                    usrLibName = nativeDir + "/" + "lib" + libName2
                            + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        ffmpegLibName = libName2;
                        return ffmpegLibName;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("INTEL".equals(arch[0])) {
            String libName2 = "ffmpeg-x86atom";
            String usrLibName = nativeDir + "/" + "lib" + libName2 + ".so";
            if (FileUtils.exists2(usrLibName)) {
                ffmpegLibName = libName2;
                return ffmpegLibName;
            }
        }

        // Reached when no candidate file exists or the CPU family is neither ARM nor INTEL; the
        // cache stays null.
        ffmpegLibName = null;
        return ffmpegLibName;
    }

    /**
     * Same search as getFfmpegLibName with the player- prefix, cached separately in playerLibName,
     * so one library can be found while the other is not.
     */
    public static String getPlayerLibName(Context context) {
        if (playerLibName != null) {
            return playerLibName;
        }

        Object[] arch = CpuUtil.getArchInfo();
        LogUtils.debug("LibLoadHelper", "arch[0]:" + arch[0]);
        LogUtils.debug("LibLoadHelper", "arch[1]:" + arch[1]);
        String nativeDir = AppUtils.getNativeLibDir(context);
        // player lib
        if ("ARM".equals(arch[0])) {
            String libName = "";
            try {
                libName = String.format("player-%d%s", (Integer) arch[1],
                        (String) arch[2]);
                String usrLibName = nativeDir + "/" + "lib" + libName + ".so";
                if (FileUtils.exists2(usrLibName)) {
                    return libName;
                }

                boolean isV7Neon = "neon".equals(arch[2]);
                boolean isV7 = (Integer) arch[1] == 7 && "".equals(arch[2]);
                boolean isV6 = (Integer) arch[1] == 6;

                if (isV7Neon) {
                    String libName2 = "player-7neon";
                    usrLibName = nativeDir + "/" + "lib" + libName2 + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        playerLibName = libName2;
                        return playerLibName;
                    } else {
                        libName2 = "player-7";
                        usrLibName = nativeDir + "/" + "lib" + libName2
                                + ".so";
                        if (FileUtils.exists2(usrLibName)) {
                            playerLibName = libName2;
                            return playerLibName;
                        } else {
                            libName2 = "player-6";
                            usrLibName = nativeDir + "/" + "lib" + libName2
                                    + ".so";
                            if (FileUtils.exists2(usrLibName)) {
                                playerLibName = libName2;
                                return playerLibName;
                            }
                        }
                    }
                } else if (isV7) {
                    String libName2 = "player-7";
                    usrLibName = nativeDir + "/" + "lib" + libName2 + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        playerLibName = libName2;
                        return playerLibName;
                    } else {
                        libName2 = "player-6";
                        usrLibName = nativeDir + "/" + "lib" + libName2
                                + ".so";
                        if (FileUtils.exists2(usrLibName)) {
                            playerLibName = libName2;
                            return playerLibName;
                        }
                    }
                } else if (isV6) {
                    String libName2 = "player-6";
                    usrLibName = nativeDir + "/" + "lib" + libName2 + ".so";
                    if (FileUtils.exists2(usrLibName)) {
                        playerLibName = libName2;
                        return playerLibName;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("INTEL".equals(arch[0])) {
            String libName2 = "player-x86atom";
            String usrLibName = nativeDir + "/" + "lib" + libName2 + ".so";
            if (FileUtils.exists2(usrLibName)) {
                playerLibName = libName2;
                return playerLibName;
            }
        }

        playerLibName = null;
        return playerLibName;
    }

    /**
     * True only when both searches return a name; this method only asks for the names and loads
     * nothing itself, and a null from either getter means that search runs again on the next call.
     */
    public static boolean areLibsLoaded(Context context) {
        String ffmpegLib = getFfmpegLibName(context);
        String playerLib = getPlayerLibName(context);
        boolean ok = (ffmpegLib != null && playerLib != null);

        return ok;
    }
}
