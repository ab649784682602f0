/*
 * Stand-in for the native P2P engine's Java binding. The engine library is not here: tasks are
 * kept in memory for this process, created from qvod links or play urls, and only change status
 * when asked (run, pause, stop); nothing is downloaded, shared or uploaded, and no events come
 * back to P2PServiceManager.postEventFromNative.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.P2pUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class P2PJniWrapper {
    /** Tasks by upper-case hash, in creation order like the engine's list. */
    private static final Map<String, NetTaskInfo> tasks = new LinkedHashMap<String, NetTaskInfo>();
    private static String downPath = "";

    /**
     * Takes qvod://size|hash|name| or http://host/size/hash/name and returns the task's hash, or
     * "" when the link has no size and hash.
     */
    public static synchronized String createTask(String url, int type) {
        String[] items;
        int first;
        if (url.startsWith("qvod://")) {
            items = url.substring("qvod://".length()).split("\\|");
            first = 0;
        } else {
            items = url.substring(url.indexOf("://") + 3).split("/");
            first = 1;
        }
        if (items.length < first + 2) {
            return "";
        }
        String hash = P2pUtil.httpHash2QvodHash(items[first + 1]);
        if (hash == null) {
            return "";
        }
        if (!tasks.containsKey(hash)) {
            NetTaskInfo task = new NetTaskInfo();
            task.hash = hash;
            task.name = items.length > first + 2 ? items[first + 2] : hash;
            task.owner = "";
            task.filelen = Long.parseLong(items[first]);
            task.szFileName = downPath + hash + "/" + task.name;
            task.status = 2;
            tasks.put(hash, task);
        }
        return hash;
    }

    public static synchronized List<NetTaskInfo> queryTaskList() {
        List<NetTaskInfo> list = new ArrayList<NetTaskInfo>();
        for (NetTaskInfo task : tasks.values()) {
            list.add(copy(task));
        }
        return list;
    }

    public static synchronized NetTaskInfo queryTask(String hash) {
        NetTaskInfo task = hash == null ? null : tasks.get(hash);
        return task == null ? null : copy(task);
    }

    public static synchronized int runTask(String hash) {
        return setStatus(hash, (byte) 1);
    }

    public static synchronized int pauseTask(String hash) {
        return setStatus(hash, (byte) 2);
    }

    public static synchronized int deleteTask(String hash) {
        return tasks.remove(hash) != null ? 0 : -1;
    }

    public static synchronized void stopAllTask() {
        for (NetTaskInfo task : tasks.values()) {
            if (task.status == 1) {
                task.status = 2;
            }
        }
    }

    public static int getDownloadingTaskCount(List<NetTaskInfo> taskList) {
        int count = 0;
        for (NetTaskInfo task : taskList) {
            if (task.status == 1) {
                count++;
            }
        }
        return count;
    }

    public static void setNetworkStatus(boolean enabled) {
    }

    public static void setUploadStatus(boolean enabled) {
    }

    public static void setVipTaskAccelerate(String hash, boolean accelerate) {
    }

    public static int setDefaultDownPath(String path) {
        downPath = path;
        return 0;
    }

    public static void qnet_setPlayingTask(String hash, boolean playing) {
    }

    public static int qnet_setPlayFileRate(String url, int rate) {
        return 0;
    }

    public static int qnet_setOnWhichPage(int page) {
        return 0;
    }

    public static String qnet_getP2pVersion() {
        return "stand-in";
    }

    /**
     * The engine stops: every task is paused; the tasks themselves are kept.
     */
    public static void release(boolean saveTasks) {
        stopAllTask();
    }

    private static int setStatus(String hash, byte status) {
        NetTaskInfo task = hash == null ? null : tasks.get(hash);
        if (task == null) {
            return -1;
        }
        task.status = status;
        return 0;
    }

    private static NetTaskInfo copy(NetTaskInfo task) {
        NetTaskInfo c = new NetTaskInfo();
        c.status = task.status;
        c.szFileName = task.szFileName;
        c.totaldownload = task.totaldownload;
        c.filelen = task.filelen;
        c.hash = task.hash;
        c.name = task.name;
        c.owner = task.owner;
        c.isPriv = task.isPriv;
        return c;
    }
}
