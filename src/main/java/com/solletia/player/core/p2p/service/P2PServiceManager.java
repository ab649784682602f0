/*
 * Keeps three hash queues (downloading, waiting and paused) in step with the native P2P engine
 * reached through P2PJniWrapper, trying to run up to maxDownloadTaskNum tasks while the rest wait
 * or stay paused. Calls such as createTaskFromUrl, runTask, pauseTask, deleteTask,
 * setMaxDownloadTaskNum and setPlayingHash move hashes between the queues and issue the matching
 * native run or pause. refreshTasks and the six-second timer from startRefreshTimer reconcile the
 * queues with the engine's task list and promote a waiting task when one finishes. manageTask then
 * overwrites each queried task's status from queue membership, so callers see the queue view
 * rather than the engine's own status. Native events arrive through postEventFromNative, which may
 * move downloads to another SD card, and registered remote callbacks are broadcast to on errors or
 * through notifyCallbacks.
 */
package com.solletia.player.core.p2p.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.mobile.maze.util.NetworkUtil;
import com.solletia.player.core.cache.CacheCleaner;
import com.solletia.player.core.config.DownloadPathConfig;
import com.solletia.player.core.p2p.P2pBuilder;
import com.solletia.player.core.p2p.P2pUtil;
import com.solletia.player.core.p2p.VipUserInfo;
import com.solletia.player.utils.LogUtils;
import com.solletia.player.utils.NetworkUtils;
import com.solletia.player.utils.StorageUtils;
import com.solletia.player.utils.StringUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class P2PServiceManager {
    /**
     * Log tag for most LogUtils calls here; manageTask logs under its own literal tag instead.
     */
    String TAG = "P2PServiceManager";

    /**
     * Used for broadcasts, SharedPreferences, network checks and storage paths; several methods
     * skip that work when it is null.
     */
    Context context;
    
    /**
     * Supplies the download subdirectory that is appended to an SD card root to form the download
     * path, and stripped from a saved path to recover the card root.
     */
    P2pBuilder p2pConfig;
    
    /**
     * Cap on the size of downloadingTask. readConfig lowers it to 1 and setMaxDownloadTaskNum
     * rebalances the queues when it changes.
     */
    int maxDownloadTaskNum = 2;

    // 任务状态: 1 下载中, 2 已暂停, 5 等待下载, 6 下载完成
    private List<String> waitingDownloadTask = Collections
            .synchronizedList(new ArrayList<String>());
    /**
     * Order matters in both this list and waitingDownloadTask: hashes are inserted at positions
     * derived from findTaskIndex so they follow the engine's list order, and the head of the
     * waiting list is the next task to be promoted. Both are synchronized lists, so single calls
     * are atomic, but check-then-act sequences across calls are not.
     */
    private List<String> downloadingTask = Collections
            .synchronizedList(new ArrayList<String>());
    /**
     * Hashes the user paused. refreshTasks empties it on every call, and manageTask reports status
     * 2 only for hashes still listed here.
     */
    private List<String> pauseTask = Collections
            .synchronizedList(new ArrayList<String>());

    /**
     * Only the keys are consulted: manageTask reports vipAccStatus 1 for listed hashes, and
     * pauseTask and deleteTask drop them.
     */
    private HashMap<String, Boolean> vipAccTasks = new HashMap<String, Boolean>();
    private List<String> removedTasks = new ArrayList<String>();

    /**
     * Volatile because startRefreshTimer and release may run on different threads from the code
     * that reads it.
     */
    private volatile boolean stopped = false;

    /**
     * Sent to the engine by setPlayingStatus, and matched against the hash in a task-created event
     * so the engine learns that a newly created task is the one being played.
     */
    String playingHash = null;
    /**
     * While true, manageTask never marks a finished task complete, and the next refreshTasks takes
     * its playing branch and clears the flag.
     */
    boolean playingStatus = false;

    /**
     * Read on the timer thread when the queue empties and handed to listener.onQueueFinished,
     * hence volatile.
     */
    private volatile boolean networkAvailable = false;
    private TaskQueueListener listener;
    private Timer refreshTimer = null;

    boolean autoAccWhenDownloading = false;
    boolean autoAccWhenPlaying = false;

    private volatile boolean running = false;

    String cacheRoot;
    private String currentHash;

    /**
     * Set by initDownloadPath or markSdcardChanged and consumed and reset by
     * recreateTasksIfSdcardChanged.
     */
    boolean sdCardChanged = false;

    /**
     * setCanUse3G pushes a network status to the engine only while this is true.
     */
    boolean p2pStarted = false;

    boolean p2pReady = false;
    
    /**
     * Only value 1 lets filterVisibleTasks include private tasks owned by privateOwner; any other
     * value hides every private task.
     */
    private int privateOwnerMode = 0;
    
    private String privateOwner = "";

    /**
     * Together with the live network type this decides, in setCanUse3G and onWifiDisconnected,
     * whether the engine may download without Wi-Fi.
     */
    boolean canUse3G = false;
    
    /**
     * RemoteCallbackList drops callbacks whose process has died. A broadcast must be bracketed by
     * beginBroadcast and finishBroadcast, and only one may run at a time, which is why both
     * broadcast sites lock on this object.
     */
    RemoteCallbackList<IP2PServiceCallback> callbacks = new RemoteCallbackList<IP2PServiceCallback>();
  
    private boolean initialized = false;
    
    /**
     * Only stores its arguments; no engine work happens until startAsync launches the init thread.
     */
    public P2PServiceManager(Context context,P2pBuilder p2pConfig) {
        this.context = context;
        this.p2pConfig = p2pConfig;
    }
    
    /**
     * Returns the engine's createTask result, or "" for a null URL, a zero or unparsable size, or
     * a task that already exists. A parsed hash is passed to runTask, which starts it or queues it
     * depending on free slots, and a broadcast announces the new task.
     */
    public final String createTaskFromUrl(String url) {
        String hash = null;
        // Null input returns "" before any engine call.
        if (url == null) {
            return "";
        }
        if (url.startsWith("qvod://")) {
            String[] items = url.replaceAll("qvod://", "").replace("|", ";")
                    .split(";");
            // With fewer than two fields the hash stays null, yet creation still goes ahead; only
            // the runTask step is skipped further down.
            if (items.length >= 2) {
                try {
                    hash = items[1];
                    // A non-numeric size, or one beyond int range, throws and is caught below,
                    // returning "" just as a zero size does.
                    int size = Integer.parseInt(items[0]);
                    if (size == 0) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
        } else if (url.startsWith("http://")) {
            // After the scheme, every "/" becomes a separator, so the segments are host, size and
            // hash-bearing text; field 1 is parsed as the size and field 2 is converted to the
            // internal hash form.
            String[] items = url.replaceAll("http://", "").replace("/", ";")
                    .split(";");
            if (items.length >= 3) {
                try {
                    // The hash is assigned before the size check, but a failing size still returns
                    // "" before the hash is used.
                    hash = P2pUtil.httpHash2QvodHash(items[2]);
                    int size = Integer.parseInt(items[1]);
                    if (size == 0) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
        }
        String ret = "";
        // The duplicate check goes through the engine, so an existing task yields "" and no
        // broadcast, even if it is absent from every local queue.
        if (!hasTask(hash)) {
            ret = P2PJniWrapper.createTask(url, 3);
            if (hash != null) {
                runTask(hash);
            }
            sendAddTaskBroadcast();
        }

        return ret;
    }

    /**
     * Parses the URL exactly as createTaskFromUrl does; the difference is that the new task is
     * handed to runTask only for type 1 or 2, while other types leave it created but outside every
     * queue.
     */
    public final String createTaskWithType(String url, int type) {
        String hash = null;
        if (url == null) {
            return "";
        }
        if (url.startsWith("qvod://")) {
            String[] items = url.replaceAll("qvod://", "").replace("|", ";")
                    .split(";");
            if (items.length >= 2) {
                try {
                    hash = items[1];
                    int size = Integer.parseInt(items[0]);
                    if (size == 0) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
        } else if (url.startsWith("http://")) {
            String[] items = url.replaceAll("http://", "").replace("/", ";")
                    .split(";");
            if (items.length >= 3) {
                try {
                    hash = P2pUtil.httpHash2QvodHash(items[2]);
                    int size = Integer.parseInt(items[1]);
                    if (size == 0) {
                        return "";
                    }
                } catch (Exception e) {
                    return "";
                }
            }
        }
        String ret = "";
        // Same duplicate rule as createTaskFromUrl: an existing task returns "" with no broadcast.
        if (!hasTask(hash)) {
            ret = P2PJniWrapper.createTask(url, 3);
            // 类型为 1 或 2 时立即运行任务
            if (type == 2 || type == 1) {
                runTask(hash);
            }
            sendAddTaskBroadcast();
        }

        return ret;
    }
    
    /**
     * Re-queries the engine, rebalances the queues, applies manageTask to every task and returns
     * the tasks the current owner may see. oldVec is the caller's previous result and is used only
     * to reseed the queues when all three are empty.
     */
    public final List<NetTaskInfo> refreshTasks(List<NetTaskInfo> oldVec) {
        // This snapshot is edited in place by setTaskStatus and manageTask; nothing is written
        // back to the engine except through explicit run or pause calls.
        List<NetTaskInfo> currentTasks = P2PJniWrapper.queryTaskList();

        // With all queues empty but a previous list available, the downloading and waiting queues
        // are rebuilt from the statuses in that list, and collectHashesByStatus also issues the
        // matching run and pause calls.
        if (oldVec != null && oldVec.size() != 0
                && downloadingTask.size() == 0
                && waitingDownloadTask.size() == 0 && pauseTask.size() == 0) {
            collectHashesByStatus(downloadingTask, 1, oldVec);
            collectHashesByStatus(waitingDownloadTask, 5, oldVec);
        }

        // The pause list is emptied on every refresh, so afterwards a paused task keeps the
        // engine's own status unless a queue says otherwise.
        pauseTask.clear();

        // Playing branch, run once per setPlayingStatus(true). Example with max 2, downloading [A]
        // and waiting [B, C]: the list becomes [A, B], both are marked status 1, and
        // downloadingTask is rebuilt from every status-1 task in engine order, each re-run and
        // removed from the other queues.
        if (playingStatus) {
            playingStatus = false;
            if (waitingDownloadTask.size() != 0) {
                // Starts from the downloading hashes and tops the list up from the head of the
                // waiting queue until it reaches maxDownloadTaskNum.
                List<String> list = new ArrayList<String>(downloadingTask);
                for (String s : waitingDownloadTask) {
                    if (list.size() < maxDownloadTaskNum && s != null) {
                        list.add(s);
                    }
                }
                for (String s : list) {
                    setTaskStatus(s, (byte) 1, currentTasks);
                }
                // Rebuilding from the snapshot also picks up tasks the engine already reported as
                // status 1, so the queue can end up longer than maxDownloadTaskNum.
                downloadingTask.clear();
                for (NetTaskInfo task : currentTasks) {
                    if (task != null && task.status == 1) {
                        String hash = task.getHash();
                        if (hash != null) {
                            downloadingTask.add(hash);
                            P2PJniWrapper.runTask(hash);
                            waitingDownloadTask.remove(hash);
                            pauseTask.remove(hash);
                        }
                    }
                }
            }
        } else if (downloadingTask.size() > maxDownloadTaskNum) {

            // Over-cap branch. Example with max 1, downloading [A, B] and waiting [C]: B is
            // trimmed from the tail, [C, B] are marked 5, and the waiting queue is rebuilt from
            // every status-5 task in engine order, each paused in the engine.
            List<String> list = new ArrayList<String>(waitingDownloadTask);

            // Trims from the tail, so the earliest-positioned downloads keep running.
            while (downloadingTask.size() > maxDownloadTaskNum) {
                String s = downloadingTask.remove(downloadingTask.size() - 1);
                if (s != null) {
                    list.add(s);
                }
            }
            for (String s : list) {
                setTaskStatus(s, (byte) 5, currentTasks);
                pauseTask.remove(s);
                downloadingTask.remove(s);
            }
            // The waiting queue is rebuilt from the snapshot rather than appended to, so its order
            // follows the engine's list.
            waitingDownloadTask.clear();
            for (NetTaskInfo task : currentTasks) {
                if (task != null && task.status == 5) {
                    String hash = task.getHash();
                    if (hash != null) {
                        waitingDownloadTask.add(hash);
                        P2PJniWrapper.pauseTask(hash);
                    }
                }
            }
        } else {
            // Fill branch: free slots are filled from the head of the waiting queue. With max 2,
            // downloading [A] and waiting [B, C], count becomes min(2, 2 - 1) = 1, so only B
            // starts.
            if (downloadingTask.size() < maxDownloadTaskNum
                    && waitingDownloadTask.size() > 0) {
                int count = waitingDownloadTask.size();

                // Caps count at the number of free slots so the loop never takes more waiting
                // hashes than can run.
                if (count > (maxDownloadTaskNum - downloadingTask.size())) {
                    count = maxDownloadTaskNum - downloadingTask.size();
                }
                while (count > 0) {
                    count--;
                    String hash = waitingDownloadTask.remove(0);
                    P2PJniWrapper.runTask(hash);

                    // The index is the number of status-1 tasks listed before this hash in the
                    // snapshot. Computing it before setTaskStatus marks this hash does not change
                    // it, because counting stops at the hash itself.
                    int index = findTaskIndex(hash, 1, currentTasks);
                    setTaskStatus(hash, (byte) 1, currentTasks);

                    // An index of -1 (hash not in the snapshot) inserts at the front; an index
                    // past the end appends; otherwise the hash is placed at its engine-order
                    // position.
                    if (!downloadingTask.contains(hash)) {
                        if (index < 0) {
                            downloadingTask.add(0, hash);
                        } else if (index > downloadingTask.size()) {
                            downloadingTask.add(hash);
                        } else {
                            downloadingTask.add(index, hash);
                        }
                    }

                    pauseTask.remove(hash);
                }
            }
        }

        // manageTask runs after the rebalancing so that reported statuses reflect the final
        // queues; it may also mark tasks complete and promote further waiting tasks.
        for (NetTaskInfo task : currentTasks) {
            manageTask(task);
        }

        // The full snapshot is used for queue work; only the filtered copy goes back to the
        // caller.
        return filterVisibleTasks(currentTasks);
    }
    
    /**
     * Returns how many tasks with the given status precede hash in tasks, or -1 when hash is
     * absent. For [X(1), Y(5), Z(1), H] and status 1 the result is 2, which callers use as the
     * hash's insertion position in a queue.
     */
    private static int findTaskIndex(String hash, int status,
            List<NetTaskInfo> tasks) {
        int index = 0;
        for (NetTaskInfo task : tasks) {
            if (hash.equals(task.getHash())) {
                return index;
            }
            if (task != null && task.status == status
                    && !hash.equals(task.getHash())) {
                index++;
            }
        }
        return -1;
    }
    
    /**
     * Builds a new list and leaves the input unchanged: public tasks (isPriv 0) always pass;
     * private ones (isPriv 1) pass only in mode 1 with a non-empty owner equal to the task's
     * owner.
     */
    private List<NetTaskInfo> filterVisibleTasks(List<NetTaskInfo> tasks) {
        List<NetTaskInfo> oldVec = new ArrayList<NetTaskInfo>();
        for (NetTaskInfo task : tasks) {
            if (task.getIsPriv() == 0
                    || (privateOwnerMode == 1
                            && privateOwner != null
                            && privateOwner.length() != 0
                            && privateOwner.equals(task.getOwner()) 
                            && task.getIsPriv() == 1
                            )) {
                oldVec.add(task);
            }
        }
        return oldVec;
    }
    
    /**
     * Rewrites a queried task's status in place from local queue membership and returns the same
     * object, or null for a null task or a missing hash.
     */
    private NetTaskInfo manageTask(NetTaskInfo currentTask) {
        if (currentTask == null) {
            return null;
        }
        String hash = currentTask.getHash();
        if (hash == null) {
            return null;
        }
        LogUtils.debug("manageTask", "name = " + currentTask.szFileName
                + "  DownloadSize = " + currentTask.totaldownload + "  Size = "
                + currentTask.filelen);

        // Completion needs a known non-zero length, so a task whose filelen is still 0 is never
        // treated as finished; while playing, finished tasks keep their queue status.
        if (currentTask.totaldownload >= currentTask.filelen
                && currentTask.filelen != 0 && !playingStatus) {
            if (downloadingTask.contains(hash)) {
                downloadingTask.remove(hash);
            }

            if (waitingDownloadTask.contains(hash)) {
                waitingDownloadTask.remove(hash);
            }

            if (pauseTask.contains(hash)) {
                pauseTask.remove(hash);
            }

            // Status 6 and cleared acceleration are written only to this object; the queues simply
            // drop the hash.
            currentTask.vipAccStatus = 0;
            currentTask.status = 6;

            // 一个任务下载完毕之后 再下载下一个
            if ((downloadingTask.size() < maxDownloadTaskNum)
                    && (waitingDownloadTask.size() > 0)) {
                // A finished task frees a slot, so at most one waiting hash is promoted per
                // completion, placed at its position among the engine's status-1 tasks, or re-run
                // if it is already queued as downloading.
                String otherHash = pollWaitingTask();
                if (otherHash != null) {
                    if (!downloadingTask.contains(otherHash)) {
                        List<NetTaskInfo> taskList = P2PJniWrapper
                                .queryTaskList();
                        P2PJniWrapper.runTask(otherHash);
                        int indexDown = findTaskIndex(otherHash, 1, taskList);
                        if (indexDown < 0) {
                            downloadingTask.add(0, otherHash);
                        } else if (indexDown > downloadingTask.size()) {
                            downloadingTask.add(otherHash);
                        } else {
                            downloadingTask.add(indexDown, otherHash);
                        }
                    } else {
                        P2PJniWrapper.runTask(otherHash);
                    }
                    waitingDownloadTask.remove(otherHash);
                    pauseTask.remove(otherHash);
                }
            }
        } else {
            // Unfinished tasks take the acceleration flag from vipAccTasks.
            if (vipAccTasks.containsKey(hash)) {
                currentTask.vipAccStatus = 1;
            } else {
                currentTask.vipAccStatus = 0;
            }

            // Precedence is waiting, then downloading, then paused. A hash found in both the
            // waiting and downloading queues keeps whatever status the engine reported, and a hash
            // in no queue is left untouched.
            if (waitingDownloadTask.contains(hash)) {
                if (!downloadingTask.contains(hash)) {
                    currentTask.status = 5;
                }
            } else if (downloadingTask.contains(hash)) {
                currentTask.status = 1;
            } else if (pauseTask.contains(hash)) {
                currentTask.status = 2;
            }

        }

        return currentTask;
    }
    
    /**
     * Changes only the in-memory list; the engine is not told. Every entry with the hash is
     * updated, and null arguments are ignored.
     */
    private static void setTaskStatus(String hash, byte status,
            List<NetTaskInfo> taskList) {
        if (hash == null || taskList == null) {
            return;
        }
        for (NetTaskInfo task : taskList) {
            if (hash.equals(task.getHash())) {
                task.status = status;
            }
        }
    }
    /**
     * 按照相应状态查询任务列表
     * @param tasks          目标存储容器
     * @param status         任务的状态
     * @param taskList       查询到的任务列表
     */
    private void collectHashesByStatus(List<String> tasks, int status, List<NetTaskInfo> taskList) {
        // Locks on this object, as rotateWaitingTasks and getTaskInfo do. A null taskList returns
        // before the target list is cleared, leaving it unchanged.
        synchronized (this) {
            if (taskList == null) {
                return;
            }
            // Clearing first makes the target hold exactly the matching hashes, in the order of
            // taskList.
            tasks.clear();
            for (NetTaskInfo task : taskList) {
                String hash = task.getHash();
                if (hash != null && task.status == status) {
                    tasks.add(hash);
                    // 使正在下载状态的任务全部开始
                    if (task.status == 1 || task.status == 4) {
                        runTask(hash);
                    }
                    // 暂停等待中和已暂停的任务
                    else if (task.status == 5 || task.status == 2) {
                        P2PJniWrapper.pauseTask(hash);
                    }
                }
            }
        }
    }
    
    /**
     * Asks the engine directly, so a task is found even when it sits in no local queue.
     */
    private static boolean hasTask(String hash) {
        return P2PJniWrapper.queryTask(hash) != null;
    }
    
    /**
     * Removes and returns the head of the waiting queue, or null when it is empty.
     */
    private String pollWaitingTask() {
        // Locking the synchronized list itself makes the size check and the removal one step with
        // respect to other code holding the same lock.
        synchronized (waitingDownloadTask) {
            if (waitingDownloadTask.size() == 0) {
                return null;
            }
            return waitingDownloadTask.remove(0);
        }
    }
    
    /**
     * timer task
     */
    public final void startRefreshTimer() {
        // Runs on the Timer's own thread, first immediately and then every 6000 ms, until release
        // cancels it.
        stopped = false;
        refreshTimer = new java.util.Timer();

        // Anonymous task; its two fields persist across runs and are reused each tick.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {

            ArrayList<String> hashesCopy = new ArrayList<String>();

            VipUserInfo vipUserInfo = new VipUserInfo();
            
            public final void run() {
                hashesCopy.clear();
                // Iterating over a copy lets the loop remove hashes from downloadingTask without
                // disturbing the iteration.
                hashesCopy.addAll(downloadingTask);
                for (String hash : hashesCopy) {
                    if (hash == null) {
                        continue;
                    }
                    NetTaskInfo task = P2PJniWrapper.queryTask(hash);
                    if (task == null) {
                        continue;
                    }
                    
                    // Unlike manageTask, this completion check ignores playingStatus.
                    if (task.totaldownload >= task.filelen && task.filelen != 0) {
                        
                    	LogUtils.debug(TAG,
                                "timer run task finished "
                                        + " hash = " + hash
                                        + " downloadingTask = "
                                        + downloadingTask
                                        + " waitingDownloadTask = "
                                        + waitingDownloadTask);

                        if (downloadingTask.contains(hash)) {
                            downloadingTask.remove(hash);
                        }

                        if (waitingDownloadTask.contains(hash)) {
                            waitingDownloadTask.remove(hash);
                        }

                        if (pauseTask.contains(hash)) {
                            pauseTask.remove(hash);
                        }

                        // One waiting task is promoted for each finished one without rechecking
                        // maxDownloadTaskNum; its index comes from a fresh engine list queried
                        // before it is run.
                        String other_hash = pollWaitingTask();
                        if (other_hash != null) {
                            List<NetTaskInfo> taskList = P2PJniWrapper
                                    .queryTaskList();
                            P2PJniWrapper.runTask(other_hash);
                            int indexDown = findTaskIndex(other_hash, 1, taskList);
                            if (!downloadingTask.contains(other_hash)) {
                                if (indexDown < 0) {
                                    downloadingTask.add(0, other_hash);
                                } else if (indexDown > downloadingTask.size()) {
                                    downloadingTask.add(other_hash);
                                } else {
                                    downloadingTask.add(indexDown, other_hash);
                                }
                            }
                            waitingDownloadTask.remove(other_hash);
                            pauseTask.remove(other_hash);
                        } else {
                            // Fires only when a finished task had no successor. Because that task
                            // has left downloadingTask, later ticks do not report it again.
                            if (listener != null) {
                                listener.onQueueFinished(networkAvailable);
                            }
                        }
                    }
                }
            }
        }, 0, 6000);

    }
    
    
    /**
     * Moves each element to the tail in turn, processing index i on the already modified list.
     * Traced for [A, B, C]: i=0 gives [B, C, A], i=1 gives [B, A, C], i=2 leaves [B, A, C]. For
     * [A, B] the result is [B, A]; lists shorter than two are left as they are.
     */
    private void rotateWaitingTasks() {
        synchronized (this) {
            if (waitingDownloadTask.size() < 2) {
                return;
            }
            int count = waitingDownloadTask.size();
            for (int i = 0; i < count; i++) {
                String hash = waitingDownloadTask.remove(i);
                waitingDownloadTask.add(hash);
            }
        }
    }

    /**
     * Same procedure as rotateWaitingTasks, applied to the downloading queue.
     */
    private void rotateDownloadingTasks() {
        synchronized (this) {
            if (downloadingTask.size() < 2) {
                return;
            }
            int count = downloadingTask.size();
            for (int i = 0; i < count; i++) {
                String hash = downloadingTask.remove(i);
                downloadingTask.add(hash);
            }
        }
    }
    
    /**
     * The intent carries no extras, so receivers learn only that some task was added.
     */
    private void sendAddTaskBroadcast() {
        if (context != null) {
            // Fixed action string; receivers must register for exactly this action.
            Intent it = new Intent("QvodPlayer.ADD_NET_TASK");
            context.sendBroadcast(it);
        }
    }

    /**
     * Registration goes through RemoteCallbackList, so a callback whose process dies is dropped by
     * that list.
     */
    public final void registerCallback(IP2PServiceCallback callback) {
        callbacks.register(callback);
    }
    
    /**
     * The listener is called from the refresh timer thread, not the caller's thread.
     */
    public final void setListener(TaskQueueListener listener) {
        this.listener = listener;
    }
    
    /**
     * Stores the new cap, then moves tail downloads into the waiting queue if over the cap, and
     * fills free slots from the head of the waiting queue if under it.
     */
    public final void setMaxDownloadTaskNum(int maxDownloadTaskNum) {
        LogUtils.debug(TAG, "begin setMaxDownloadTaskNum ****** downloadingTask = "
                + downloadingTask);
        LogUtils.debug(TAG, "begin setMaxDownloadTaskNum ****** waitingDownloadTask = "
                + waitingDownloadTask);
        LogUtils.debug(TAG, "begin setMaxDownloadTaskNum ****** pauseTask = "
                + pauseTask);
        LogUtils.debug(TAG, "begin setMaxDownloadTaskNum ****** premax number = "
                + this.maxDownloadTaskNum
                + " current max number = " + maxDownloadTaskNum);

        // The field is updated before rebalancing, so a concurrent runTask already sees the new
        // cap.
        this.maxDownloadTaskNum = maxDownloadTaskNum;

        List<NetTaskInfo> taskList = P2PJniWrapper.queryTaskList();
        P2PJniWrapper.getDownloadingTaskCount(taskList);
        List<String> tempList = new ArrayList<String>();

        // Over cap. Example with max 1 and downloading [A, B, C]: B and C are removed from the
        // tail, and inserting each at index 0 makes tempList [B, C] in original order.
        if (downloadingTask.size() > maxDownloadTaskNum) {
            while (downloadingTask.size() > maxDownloadTaskNum) {
                String hashToPause = downloadingTask.remove(downloadingTask
                        .size() - 1);
                // Front insertion undoes the reverse order of tail removal.
                tempList.add(0, hashToPause);
            }

            for (String s : tempList) {
                P2PJniWrapper.pauseTask(s);
                LogUtils.debug(TAG, "*** setMaxDownloadTaskNum ****** pauseTask hash = "
                        + s);
                if (!waitingDownloadTask.contains(s)) {
                    int index = findTaskIndex(s, 5, taskList);
                    // Marking the moved task as status 5 in taskList makes the index computed for
                    // the next moved task count it, so tasks moved back keep their relative order.
                    setTaskStatus(s, (byte) 5, taskList);
                    if (index < 0) {
                        waitingDownloadTask.add(0, s);
                    } else if (index > waitingDownloadTask.size()) {
                        waitingDownloadTask.add(s);
                    } else {
                        waitingDownloadTask.add(index, s);
                    }
                }
                downloadingTask.remove(s);
                pauseTask.remove(s);
            }
        }

        // Under cap: waiting heads are started until the cap is reached or the waiting queue is
        // empty, each marked status 1 in taskList so later insertion indexes count it.
        if (maxDownloadTaskNum > downloadingTask.size()) {
            if (waitingDownloadTask.size() > 0) {
                while (maxDownloadTaskNum > downloadingTask.size() 
                           && waitingDownloadTask.size() > 0) {
                    String hash = waitingDownloadTask.remove(0);
                    int index = findTaskIndex(hash, 1, taskList);
                    setTaskStatus(hash, (byte) 1, taskList);
                    P2PJniWrapper.runTask(hash);
                    LogUtils.debug(TAG, "*** setMaxDownloadTaskNum ****** runTask hash = "
                            + hash);
                    if (!downloadingTask.contains(hash)) {
                        if (index < 0) {
                            downloadingTask.add(0, hash);
                        } else if (index > downloadingTask.size()) {
                            downloadingTask.add(hash);
                        } else {
                            downloadingTask.add(index, hash);
                        }
                    }
                    waitingDownloadTask.remove(hash);
                    pauseTask.remove(hash);
                }
            }
        }

        LogUtils.debug(TAG, "end setMaxDownloadTaskNum ****** downloadingTask = "
                + downloadingTask);
        LogUtils.debug(TAG, "end setMaxDownloadTaskNum ****** waitingDownloadTask = "
                + waitingDownloadTask);
        LogUtils.debug(TAG, "end setMaxDownloadTaskNum ****** pauseTask = "
                + pauseTask);
    }
    
    /**
     * Stores the flag; the engine's network status changes only when Wi-Fi is not connected, so
     * while on Wi-Fi this has no effect beyond the stored value.
     */
    public final void setCanUse3G(boolean isUse3G) {
        LogUtils.debug(TAG, "Debug 3G setCanUse3G:" + isUse3G);
        canUse3G = isUse3G;
        boolean isWifi = NetworkUtil.isWiFiConnected(context);
        if (!isWifi) {
            boolean isNetwork3G = NetworkUtils.isNetwork3G(context);
            LogUtils.debug(TAG, "Debug 3G setCanUse3G use 3G to download"
                    + " use_3G = " + isUse3G
                    + " isNetwork3G = " + isNetwork3G);
            // Without Wi-Fi, downloading is switched on only when 3G is both allowed and currently
            // in use, and any engine call needs p2pStarted.
            if (canUse3G && isNetwork3G) {
                if (p2pStarted) {
                    LogUtils.debug(TAG, "Debug 3G use 3G to download "
                            + "**************************"
                            + " !!!!!!!!!!!!!!!" + isUse3G + " isNetwork3G = "
                            + isNetwork3G);
                    P2PJniWrapper.setNetworkStatus(true);
                } else {
                    LogUtils.debug(TAG, "Debug 3G P2P is not started "
                            + "**************************"
                            + " !!!!!!!!!!!!!!!" + isUse3G + " isNetwork3G = "
                            + isNetwork3G);
                }
            } else {
                // On any other non-Wi-Fi connection, or with 3G disallowed, a started engine is
                // told to stop downloading.
                if (p2pStarted) {
                    P2PJniWrapper.setNetworkStatus(false);
                }
            }
        }
    }
    
    public final boolean isP2pStarted() {
        return p2pStarted;
    }
    
    /**
     * 暂停任务
     * @param hash  任务的唯一标识码
     */
    public final int pauseTask(String hash) {
        LogUtils.debug(TAG, "\n");
        LogUtils.debug(TAG, "pauseTask method start @@@@@@@@@@@@@@@@@@@@@@ ");
        LogUtils.debug(TAG, "pauseTask method pause hash = " + hash);

        // Pausing a hash already in the pause list adds no duplicate.
        if (!pauseTask.contains(hash)) {
            pauseTask.add(hash);
        }

        boolean toRunAnother = false;
        // The return values record which queue held the hash, since that decides whether a waiting
        // task should take its slot.
        boolean inDownload = downloadingTask.remove(hash);
        boolean isWaiting = waitingDownloadTask.remove(hash);

        // Only a task that was downloading frees a slot; pausing a waiting or unknown hash
        // promotes nothing.
        if (inDownload) {
            if (waitingDownloadTask.size() == 0) {
                toRunAnother = false;
            } else {
                toRunAnother = true;
            }
        }

        // The head of the waiting queue replaces the paused task at its engine-order position
        // among status-1 tasks. The engine is asked to run it before the paused hash is itself
        // paused on the last line.
        if (toRunAnother) {
            List<NetTaskInfo> list = P2PJniWrapper.queryTaskList();
            // Marks the paused hash as 2 in the local list only; it does not affect the status-1
            // index computed next.
            setTaskStatus(hash, (byte) 2, list);
            String hashToRun = waitingDownloadTask.remove(0);
            if (hashToRun != null) {
                int runningIndex = findTaskIndex(hashToRun, 1, list);
                P2PJniWrapper.runTask(hashToRun);
                LogUtils.debug(TAG, "pauseTask method run task hashToRun = "
                        + hashToRun + " runningIndex = " + runningIndex);
                if (!downloadingTask.contains(hashToRun)) {
                    if (runningIndex < 0) {
                        downloadingTask.add(0, hashToRun);
                    } else if (runningIndex > downloadingTask.size()) {
                        downloadingTask.add(hashToRun);
                    } else {
                        downloadingTask.add(runningIndex, hashToRun);
                    }
                }
                pauseTask.remove(hashToRun);
            }
        }
        // A hash found in the waiting queue is still removed and paused; this only logs that it
        // was there.
        if (isWaiting) {
            LogUtils.debug(TAG, "pauseTask method there is something wrong hash = "
                    + hash + " in the waiting queue !");
        }
        LogUtils.debug(TAG, "pauseTask method end downloadingTask = "
                + downloadingTask);
        LogUtils.debug(TAG, "pauseTask method end waitingDownloadTask = "
                + waitingDownloadTask);
        LogUtils.debug(TAG, "pauseTask method end pauseTask = " + pauseTask);
        LogUtils.debug(TAG, "pauseTask method end ^^^^^");

        // don't acc
        P2PJniWrapper.setVipTaskAccelerate(hash, false);
        // Acceleration is switched off in the engine and the hash dropped locally, so manageTask
        // reports vipAccStatus 0 for it afterwards.
        if (vipAccTasks.containsKey(hash)) {
            vipAccTasks.remove(hash);
        }
        // The result of the engine's pause call is returned unchanged.
        return P2PJniWrapper.pauseTask(hash);
    }

    /**
     * Re-checks the connection instead of trusting the event, enabling upload and download only if
     * Wi-Fi is really connected.
     */
    public final void onWifiConnected() {
        LogUtils.debug(TAG, "Debug 3G wifiConnected enableDownload"
                + " use 3G to download mUse3G = " + canUse3G 
                + " isNetwork3G = " + NetworkUtils.isNetwork3G(context));

        if (NetworkUtil.isWiFiConnected(context)) {
            P2PJniWrapper.setUploadStatus(true);
            P2PJniWrapper.setNetworkStatus(true);
        }
    }

    public final void unregisterCallback(IP2PServiceCallback callback) {
        callbacks.unregister(callback);
    }
    
    /**
     * A null name is stored as "". The int argument named hash is stored as privateOwnerMode,
     * where only 1 lets private tasks through filterVisibleTasks.
     */
    public final void setPrivateOwner(String name, int hash) {
        privateOwner = name;
        if (privateOwner == null) {
            privateOwner = "";
        }
        privateOwnerMode = hash;
    }
    
    public final void setAutoAccWhenDownloading(boolean autoAccWhenDownloading) {
        this.autoAccWhenDownloading = autoAccWhenDownloading;
    }
    
    /**
     * Upload is always switched off; downloading stays on only when 3G is allowed and the current
     * network is 3G.
     */
    public final void onWifiDisconnected() {
        if (canUse3G && NetworkUtils.isNetwork3G(context)) {
            LogUtils.debug(TAG, "Debug 3G wifiDisconnect enableDownload"
                    + " use 3G to download mUse3G = " + canUse3G
                    + " isNetwork3G = " + NetworkUtils.isNetwork3G(context));
            P2PJniWrapper.setNetworkStatus(true);
        } else {
            LogUtils.debug(TAG, "Debug 3G wifiDisconnect disableDownload"
                    + " use 3G to download mUse3G = " + canUse3G
                    + " isNetwork3G = " + NetworkUtils.isNetwork3G(context));
            P2PJniWrapper.setNetworkStatus(false);
        }
        P2PJniWrapper.setUploadStatus(false);
    }
    
    /**
     * Sends onEvent(num) to every registered callback.
     */
    public final void notifyCallbacks(int num) {
        // Lock shared with the error broadcast in postEventFromNative, so the two broadcasts never
        // overlap.
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    // A RemoteException from one callback is logged and the loop goes on to the
                    // next.
                    callbacks.getBroadcastItem(i).onEvent(num);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Must run after every beginBroadcast, or the next broadcast cannot begin.
            callbacks.finishBroadcast();
        }
    }
    

    public final void setAutoAccWhenPlaying(boolean autoAccWhenPlaying) {
        this.autoAccWhenPlaying = autoAccWhenPlaying;
    }

    /**
     * Removes the hash from every queue and deletes it in the engine; if it was downloading, the
     * head of the waiting queue takes its place. Returns the engine's delete result.
     */
    public final int deleteTask(String hash) {

        // Removing it from the waiting queue before promotion ensures the deleted hash cannot be
        // chosen as the replacement.
        if (waitingDownloadTask.contains(hash)) {
            waitingDownloadTask.remove(hash);
        }
        int ret = P2PJniWrapper.deleteTask(hash);

        if (vipAccTasks.containsKey(hash)) {
            vipAccTasks.remove(hash);
        }

        if (downloadingTask.contains(hash)) {
            downloadingTask.remove(hash);
            // The replacement is placed at its engine-order index among status-1 tasks, using a
            // list queried after it was started.
            if (waitingDownloadTask.size() > 0) {
                String other_hash = waitingDownloadTask.remove(0);
                P2PJniWrapper.runTask(other_hash);
                List<NetTaskInfo> taskList = P2PJniWrapper.queryTaskList();
                int indexDown = findTaskIndex(other_hash, 1, taskList);

                if (indexDown < 0) {
                    downloadingTask.add(0, other_hash);
                } else if (indexDown > downloadingTask.size()) {
                    downloadingTask.add(other_hash);
                } else {
                    downloadingTask.add(indexDown, other_hash);
                }
            }
        }

        if (pauseTask.contains(hash)) {
            pauseTask.remove(hash);
        }

        removedTasks.remove(hash);

        return ret;
    }
    
    
    static long parseFileSize(String link) {
        if (link != null) {
            int start = "qvod://".length();
            String url = link.substring(start);
            String[] items = url.replace("|", ";").split(";");
            // Accepted only when the size field is numeric, the hash field is exactly 40
            // characters and there are two or three fields.
            if (items != null && StringUtil2.isNumeric(items[0])
                    && items[1].length() == 40
                    && (items.length == 2 || items.length == 3)) {
                try {
                    return Long.parseLong(items[0]);
                } catch (Exception e) {

                }
            }
        }
        return -1;
    }

    // 首次运行时清除 SD 卡上的 P2P 缓存
    void checkP2pCache() {
        // Without a context, firstRun stays true and nothing is stored, so the cache cleanup
        // repeats on each call while a card is mounted.
        boolean firstRun = true;
        if (context != null) {
            firstRun = context.getSharedPreferences("ServiceUsedSharedPreference", 0)
                    .getBoolean("application_first_run", true);
        }
        // The flag is stored as false before any deletion, and commit writes it synchronously, so
        // a failure during deletion does not cause a retry on the next run.
        if (firstRun && context != null) {
            context.getSharedPreferences("ServiceUsedSharedPreference", 0).edit()
                    .putBoolean("application_first_run", false).commit();
        }
        LogUtils.debug(TAG, "P2PServiceManager checkP2pCache ! firstRun = " + firstRun);
        // Cleanup runs only on first run and only while an SD card is mounted; it removes cache
        // files under the download directory on each card path.
        if (firstRun && StorageUtils.isSdcardMounted()) {
            String[] cardPaths = StorageUtils.getSdcardPaths(context);
            LogUtils.debug(TAG, " sd card path --> " + Arrays.toString(cardPaths));
            CacheCleaner.deleteCacheFiles(cardPaths, p2pConfig.getDownloadDir());
            LogUtils.debug(TAG, " delete cache file!");
        }
    }

    /**
     * Overrides the field defaults: 3G is disallowed and the cap drops from 2 to 1. The
     * auto-acceleration flags are only logged.
     */
    void readConfig() {
        LogUtils.debug(TAG, "readConfig");
        canUse3G = false;
        // Any value set earlier through setMaxDownloadTaskNum is replaced here without rebalancing
        // the queues.
        maxDownloadTaskNum = 1;
        LogUtils.debug(TAG, "config readed, can use 3g :" + canUse3G
                + " max task count:" + maxDownloadTaskNum
                + " auto acc when downloading : " + autoAccWhenDownloading
                + " auto acc when playing on line : " + autoAccWhenPlaying);
    }

    // 确定下载目录, 所用 SD 卡已不存在时改用默认 SD 卡
    String initDownloadPath() {
        // Tracks whether the path must be rebuilt from a card root and saved; an unchanged saved
        // path is returned as it is.
        boolean changed = false;
        String path = DownloadPathConfig.getDownloadPath(context);
        if (path == null) {
            path = StorageUtils.getDefaultSdcardPath(context);
            changed = true;
        } else {
            // With saved path R + D, where D is the download dir, R is recovered and must equal
            // one of the current card paths, or the default card is used and sdCardChanged is set.
            String[] cardPaths = StorageUtils.getSdcardPaths(context);
            if (cardPaths != null && cardPaths.length != 0) {
                // String replace removes every occurrence of the download dir, not only a trailing
                // one.
                String currentSdcardPath = path.replace(p2pConfig.getDownloadDir(), "");
                boolean found = false;
                for (String cardPath : cardPaths) {
                    if (currentSdcardPath.equals(cardPath)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    path = StorageUtils.getDefaultSdcardPath(context);
                    sdCardChanged = true;
                    changed = true;
                }
            } else {
                // No card paths at all: the path becomes null and falls through to the fixed
                // fallback below.
                sdCardChanged = false;
                path = null;
                changed = true;
            }
        }
        // Covers both a null default card path and the no-cards case.
        if (path == null) {
            path = "mnt/sdcard";
            changed = true;
        }
        // Every new path gets the download dir appended and is saved, so the next call sees it as
        // the saved path.
        if (changed) {
            path = path + p2pConfig.getDownloadDir();
            DownloadPathConfig.setDownloadPath(context, path);
        }
        return path;
    }

    void markSdcardChanged() {
        sdCardChanged = true;
    }

    // SD 卡变更后重新创建所有任务并暂停
    void recreateTasksIfSdcardChanged() {
        // Each engine task is deleted and re-created from a link built from its hash and name,
        // then paused, so it must be started again through runTask or a refresh. The flag is reset
        // even when there are no tasks.
        if (sdCardChanged) {
            List<NetTaskInfo> tasks = P2PJniWrapper.queryTaskList();
            if (tasks != null && tasks.size() != 0) {
                LogUtils.debug(TAG, "user change sdcard that we used , we should recreate task!");
                for (NetTaskInfo task : tasks) {
                    String hash = task.getHash();
                    if (hash != null) {
                        P2PJniWrapper.deleteTask(hash);
                        LogUtils.debug(TAG, "delete task hash = " + hash);
                        String name = task.getName();
                        if (name == null || name.length() == 0) {
                            name = hash;
                        }
                        // The name falls back to the hash when empty; the size field in this link
                        // is a fixed value.
                        String url = "qvod://100000|" + hash + "|" + name + "|";
                        LogUtils.debug(TAG, "delete task url = " + url);
                        P2PJniWrapper.createTask(url, 3);
                        P2PJniWrapper.pauseTask(hash);
                    }
                }
            }
            sdCardChanged = false;
        }
    }
    
    /**
     * Handles each native event on a new thread, so the native caller returns at once. Only what
     * == 3 with a context is acted on.
     */
    public void postEventFromNative(final int what, final int arg1,final int arg2, final String arg3) {
        new Thread(new Runnable() {
            public void run() {
                int errortype = arg1;
                LogUtils.debug(TAG, "postEventFromNative P2P Error errortype:" + errortype
                        + " what = " + what + " arg1 = "
                        + arg1 + " arg2 = " + arg2 + " arg3 = " + arg3);
                // Error event 9999. When arg2 is 1 and arg3 is a qvod link, the download is moved
                // to another card with enough room; if that fails, every callback receives
                // onP2pError.
                if (context != null && what == 3 && arg1 == 9999) {
                    if (arg2 == 1 && arg3 != null && arg3.startsWith("qvod://")) {
                        
                        long maxSpace = -1;
                        String cardPath = null;
                        String defaultDownPath = DownloadPathConfig.getDownloadPath(context);
                        String[] cardPaths = StorageUtils.getSdcardPaths(context);
                        // An alternative is looked for only when more than one card path exists.
                        if (cardPaths != null && cardPaths.length > 1) {
                            for (int i = 0; i < cardPaths.length; i++) {
                                String temp = cardPaths[i];
                                // Card paths are given or stripped of a leading "/" to match the
                                // saved path's form, so the equality test against the current card
                                // compares like with like.
                                if (temp != null && temp.startsWith("/") && !defaultDownPath.startsWith("/")) {
                                    cardPaths[i] = temp.substring(1);
                                } else if (temp != null && !temp.startsWith("/") && defaultDownPath.startsWith("/")) {
                                    cardPaths[i] = "/" + temp;
                                }
                            }
                            String currentSdcardPath = defaultDownPath.replace(p2pConfig.getDownloadDir(), "");
                            for (String cardpath : cardPaths) {
                                // The current card is skipped; among the others the one with the
                                // most free space is kept. Both branches below test the old
                                // maxSpace, so the chosen path and maxSpace advance together.
                                if (cardpath != null && StorageUtils.isSdcardMounted() && !currentSdcardPath.equals(cardpath)) {
                                    long space = StorageUtils.getAvailableSpace(cardpath);
                                    LogUtils.debug(TAG, 
                                            "currentSdcardPath : " + currentSdcardPath 
                                            + "  cardpath : " + cardpath);
                                    if (maxSpace < space) {
                                        cardPath = cardpath;
                                    }
                                    if (maxSpace < space) {
                                        maxSpace = space;
                                    }
                                }
                            }
                        }
                        // Requires free space of at least the link's size plus 1 MiB. Example: a
                        // 500 MiB file needs 501 MiB free; a link that parseFileSize rejects gives
                        // -1 + 1048576, so 1048575 bytes suffice.
                        if (cardPath != null && StorageUtils.getAvailableSpace(cardPath) >= (parseFileSize(arg3) + 1024 * 1024)) {
                            if (cardPath.endsWith("/")) {
                                cardPath = cardPath.substring(0, cardPath.lastIndexOf("/"));
                            }
                            // A trailing "/" is dropped first so the download dir is appended to
                            // the card root without a doubled separator.
                            cardPath = cardPath + p2pConfig.getDownloadDir();
                            P2PJniWrapper.setDefaultDownPath(cardPath);
                            DownloadPathConfig.setDownloadPath(context, cardPath);
                            LogUtils.debug(TAG, "P2P use new sd card to download path :" + cardPath);
                            PlayTaskParam param = new PlayTaskParam();
                            param.createTime = System.currentTimeMillis();
                            param.isPrivate = false;
                            param.fromType = 1;
                            param.refUrl = null;
                            param.refUrlTitle = null;
                            // The engine and the saved config both point at the new card before
                            // the task is re-created, so the new task is stored there.
                            createTaskFromUrl(arg3);
                            LogUtils.debug(TAG, "P2P use new sd card to download create task : " + arg3);
                            // Marks playback as active, which also re-sends playingHash to the
                            // engine.
                            setPlayingStatus(true);
                            // Returning here skips the error broadcast, since the download was
                            // moved instead.
                            return;
                        }
                    }
                    // Reached when the event is not a movable qvod link or no card has enough
                    // space.
                    synchronized (callbacks) {
                        final int N = callbacks.beginBroadcast();
                        for (int i = 0; i < N; i++) {
                            try {
                                callbacks.getBroadcastItem(i).onP2pError();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        callbacks.finishBroadcast();
                    }
                } else if (context != null && what == 3 && arg1 == 10000) {
                    LogUtils.debug(TAG, "postEventFromNative called from P2P ,hash为" + arg3 + "的网络任务已经下载完毕！");
                } else if (context != null && what == 3 && arg1 == 9000) {
                    LogUtils.debug(TAG, "postEventFromNative called from P2P ,hash为" + arg3 
                            + "的网络任务创建成功！");
                    // Task-created event: if this task is the one being played, the engine is told
                    // again, so a task created after setPlayingStatus still gets flagged.
                    if (playingStatus && arg3 != null && arg3.equals(playingHash)) {
                        P2PJniWrapper.qnet_setPlayingTask(arg3, playingStatus);
                        LogUtils.debug(TAG, "postEventFromNative called from P2P ,通知hash为" + arg3 
                                + "网络任务处于播放状态！");
                    }
                }
            }
        }).start();
    }
    
    public static VipUserInfo getVipUserInfo() {
        return null;
    }
    
    public static int setPlayFileRate(String url, int rate) {
        return P2PJniWrapper.qnet_setPlayFileRate(url, rate);
    }
    
    public static int setOnWhichPage(int pageName) {
        return P2PJniWrapper.qnet_setOnWhichPage(pageName);
    }
    
    /**
     * Unlike setPrivateOwner, a null owner is stored as null; filterVisibleTasks then hides
     * private tasks.
     */
    public final void setOwner(String owner) {
        privateOwner = owner;
    }

    public final void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
    
    /**
     * The engine receives the current playingHash, so setPlayingHash should come first or the
     * previous hash is sent.
     */
    public final void setPlayingStatus(boolean playingStatus) {
        this.playingStatus = playingStatus;
        LogUtils.error(TAG, "setPlayingStatus playingStatus : "
                + playingStatus + "  mPlayingTaskHash : "
                + playingHash);
        P2PJniWrapper.qnet_setPlayingTask(playingHash, playingStatus);
    }
    
    /**
     * Starts the hash if a slot is free; if the queue is full and the hash is waiting, it swaps
     * with the last download; otherwise it queues it. Returns the engine's run result, or -1 when
     * the hash is only queued.
     */
    public final int runTask(String hash) {
        List<NetTaskInfo> currentTasks = P2PJniWrapper.queryTaskList();
        int ret = -1;

        // Marks queued-waiting hashes as status 5 in the snapshot so findTaskIndex with status 5
        // counts them even when the engine reports another status.
        synchronized (waitingDownloadTask) {
            for (String s : waitingDownloadTask) {
                for (NetTaskInfo task : currentTasks) {
                    if (s.equals(task.getHash())) {
                        task.status = 5;
                    }
                }
            }
        }

        LogUtils.debug(TAG, "runTask method start ##########################################################################################");

        for (NetTaskInfo task : currentTasks) {
            LogUtils.debug(TAG, "query result hash = " + task.getHash()
                    + ", status = " + (int) task.status
                    + ", speed = " + task.downloadrate);
        }
        
        // Both indexes are computed before any change, and they set where the hash lands in
        // whichever queue it joins.
        int indexDownloading = findTaskIndex(hash, 1, currentTasks);
        int indexWaiting = findTaskIndex(hash, 5, currentTasks);
        LogUtils.debug(TAG, "runTask start hash = " + hash + ", indexWaiting = "
                + indexWaiting + ", indexDownloading = " + indexDownloading);

        // Free slot: the hash is run and placed among the downloads by its engine order, then
        // removed from the waiting and paused queues.
        if (downloadingTask.size() < maxDownloadTaskNum) {
            ret = P2PJniWrapper.runTask(hash);

            if (!downloadingTask.contains(hash)) {
                if (indexDownloading < 0) {
                    downloadingTask.add(0, hash);
                } else if (indexDownloading > downloadingTask.size()) {
                    downloadingTask.add(hash);
                } else {
                    downloadingTask.add(indexDownloading, hash);
                }
            }

            LogUtils.debug(TAG, "runTask method run task hash = " + hash
                    + ", indexWaiting = " + indexWaiting
                    + ", indexDownloading = " + indexDownloading);
            waitingDownloadTask.remove(hash);
            pauseTask.remove(hash);
        } else {
            if (downloadingTask.size() >= maxDownloadTaskNum) {
                // Full and the hash is waiting: the last download gives way. With max 1,
                // downloading [A] and waiting [B], runTask(B) pauses A and returns it to the
                // waiting queue, so downloading becomes [B] and waiting [A].
                if (waitingDownloadTask.contains(hash)) {
                    String hashToPause = null;
                    if (downloadingTask.size() > 0) {
                        // The tail of the downloading queue is the one displaced; with an empty
                        // queue (cap 0) no task is paused and the hash still runs.
                        hashToPause = downloadingTask.get(downloadingTask.size() - 1);
                    }
                    if (hashToPause != null) {
                        int indexPause = findTaskIndex(hashToPause, 5, currentTasks);
                        LogUtils.debug(TAG, "runTask method pause task hash = "
                                + hashToPause + " waiting index = " + indexPause);
                        P2PJniWrapper.pauseTask(hashToPause);
                        LogUtils.debug(TAG, "runTask method pause task hash = "
                                + hashToPause);
                        // The displaced hash goes back to the waiting queue at its position among
                        // status-5 tasks, or to the front if the snapshot lacks it.
                        if (!waitingDownloadTask.contains(hashToPause)) {
                            if (indexPause < 0) {
                                waitingDownloadTask.add(0, hashToPause);
                            } else if (indexPause > waitingDownloadTask.size()) {
                                waitingDownloadTask.add(hashToPause);
                            } else {
                                waitingDownloadTask.add(indexPause, hashToPause);
                            }
                        }
                        pauseTask.remove(hashToPause);
                        downloadingTask.remove(hashToPause);
                    }
                    // The swap keeps the downloading queue at the same size.
                    ret = P2PJniWrapper.runTask(hash);

                    if (!downloadingTask.contains(hash)) {
                        if (indexDownloading < 0) {
                            downloadingTask.add(0, hash);
                        } else if (indexDownloading > downloadingTask.size()) {
                            downloadingTask.add(hash);
                        } else {
                            downloadingTask.add(indexDownloading, hash);
                        }
                    }

                    LogUtils.debug(TAG, "runTask method run task hash = " + hash
                            + ", indexWaiting = " + indexWaiting
                            + ", indexDownloading = " + indexDownloading);
                    waitingDownloadTask.remove(hash);
                } else if (downloadingTask.contains(hash)) {
                    LogUtils.debug(TAG, "runTask method  hash = " + hash
                            + "in downloading queue !");
                    ret = P2PJniWrapper.runTask(hash);
                } else {
                    // Full and not queued: the hash joins the waiting queue without any engine
                    // call, so the return value stays -1.
                    if (indexWaiting < 0) {
                        waitingDownloadTask.add(0, hash);
                    } else if (indexWaiting > waitingDownloadTask.size()) {
                        waitingDownloadTask.add(hash);
                    } else {
                        waitingDownloadTask.add(indexWaiting, hash);
                    }
                    LogUtils.debug(TAG, "Run task in wait state hash = " + hash
                            + ", indexWaiting = " + indexWaiting
                            + ", indexDownloading = " + indexDownloading);
                }
            }
        }
        // In every branch the hash ends up out of the pause list.
        pauseTask.remove(hash);

        LogUtils.debug(TAG, "runTask method end downloadingTask = "
                + downloadingTask);
        LogUtils.debug(TAG, "runTask method end waitingDownloadTask = "
                + waitingDownloadTask);
        LogUtils.debug(TAG, "runTask method end pauseTask = " + pauseTask);
        LogUtils.debug(TAG, "runTask method end ********************************************************************************************");

        return ret;
    }

    /**
     * Returns at once; engine start-up happens on the P2PInitThread started here.
     */
    public final void startAsync() {
        Thread thread = new P2PInitThread(this);
        thread.start();
    }

    /**
     * Cancels the timer before releasing the engine, so no refresh tick queries a released engine.
     * The queues are left as they are.
     */
    public final void release() {

        stopped = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // Clearing the reference lets a later startRefreshTimer create a fresh Timer, since a
        // cancelled one cannot schedule again.
        refreshTimer = null;

        P2PJniWrapper.release(true);
    }

    public static int getZero() {
        return 0;
    }

    public static int getZeroValue() {
        return 0;
    }
    
    public static String getP2pVersion() {
        return P2PJniWrapper.qnet_getP2pVersion();
    }

    /**
     * Locks on this object. Returns null for an unknown hash; otherwise the queue view from
     * manageTask, which may also mark the task complete and promote a waiting task.
     */
    public final NetTaskInfo getTaskInfo(String hash) {
        synchronized (this) {
            NetTaskInfo task = P2PJniWrapper.queryTask(hash);

            if (task == null || task.getHash() == null) {
                return null;
            }

            return manageTask(task);
        }
    }

    public final void clearOwner() {
        privateOwner = "";
    }

    /**
     * Stores the hash, then reorders both queues as traced on rotateWaitingTasks.
     */
    public final void setCurrentHash(String hash) {
        this.currentHash = hash;
        rotateWaitingTasks();
        rotateDownloadingTasks();
    }

    /**
     * Returns the saved path as stored, without the card checks of initDownloadPath.
     */
    public final String getDownloadPath() {
        return DownloadPathConfig.getDownloadPath(context);
    }

    /**
     * Makes the playing hash the only download. Example with downloading [A, B], waiting [C] and
     * playing P: A and B are paused and put in front of the waiting queue in their old order,
     * giving [A, B, C], and downloading becomes [P].
     */
    public final void setPlayingHash(String playingHash) {
        this.playingHash = playingHash;
        downloadingTask.remove(playingHash);
        waitingDownloadTask.remove(playingHash);
        pauseTask.remove(playingHash);
        ArrayList<String> tempList = new ArrayList<String>(downloadingTask);
        // Taking from the tail and inserting at index 0 keeps the original order at the head of
        // the waiting queue.
        while (tempList.size() > 0) {
            String hashtemp = tempList.remove(tempList.size() - 1);
            waitingDownloadTask.remove(hashtemp);
            waitingDownloadTask.add(0, hashtemp);
            P2PJniWrapper.pauseTask(hashtemp);
            LogUtils.debug(TAG, "##### setPlayingHash  waitingDownloadTask add hash = "
                    + hashtemp);
        }
        // After clearing, the playing hash is always added and run, regardless of
        // maxDownloadTaskNum.
        downloadingTask.clear();
        if (!downloadingTask.contains(playingHash)) {
            downloadingTask.add(0, playingHash);
            P2PJniWrapper.runTask(playingHash);
        }
    }

    /**
     * Moves both queues into the pause list and empties them; addAll does not check for hashes
     * already listed.
     */
    public final void pauseAllTasks() {
        pauseTask.addAll(downloadingTask);
        pauseTask.addAll(waitingDownloadTask);
        waitingDownloadTask.clear();
        downloadingTask.clear();
        // One engine call stops every task, including any the queues did not track.
        P2PJniWrapper.stopAllTask();
    }

    public final boolean isPlayingStatus() {
        return playingStatus;
    }
    
    /**
     * Sets only the engine's download path; unlike the card switch in postEventFromNative, the
     * saved config is not updated.
     */
    public static int setDefaultDownPath(String downpath) {
        return P2PJniWrapper.setDefaultDownPath(downpath);
    }
}
