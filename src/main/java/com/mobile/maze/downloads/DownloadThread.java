/*
 * Runs one download on its own thread. An inline data: URI is decoded straight into a file; any
 * other URI goes through a multi-stage HTTP download. For HTTP, the plugin factory first
 * preprocesses the URL. One GET then reads redirects and an expected hash, a ranged GET reads
 * length, type and range support, and the destination file is named and preallocated. The file is
 * split into one or two byte-range rows in the block table, each fetched by a DownloadBlockThread
 * on a small per-download executor, while this thread polls every three seconds to merge block
 * progress into the download row. Every stage signals its end by throwing StopRequestException,
 * after which closeDownloadThread stops the blocks and writes the final status.
 */
package com.mobile.maze.downloads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mobile.maze.downloads.util.HttpClientUtil;
import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.plugin.DownloadSystemFactory;
import com.solletia.player.utils.MD5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A Thread can be started only once, and every field below belongs to a single download and a
 * single run, so a new instance is needed for each attempt.
 */
class DownloadThread extends Thread {

	private Context mContext;
	/**
	 * The download's in-memory record; its mControl and mStatus are read on every polling pass to
	 * decide whether to keep going, and notifyDownloadCompleted writes the final status back into
	 * it.
	 */
	private DownloadInfo mInfo;
	/**
	 * Built fresh in processHttpScheme and shut down in closeDownloadThread; the data: path never
	 * creates it.
	 */
	private ExecutorService mExecutor;
	/**
	 * Value of the package_hash response header seen in processRedirect; null or empty means
	 * checkFileHash skips verification.
	 */
	private String mExpectedHash;
	/**
	 * Response headers collected by getContentLength for generateFile, which uses
	 * Content-Disposition and Content-Location to name the file; the other fields are only logged.
	 */
	private static class HeaderState {
        String headerETag = null;
        String headerContentLocation = null;
        String headerAcceptRanges = null;
        String headerContentDisposition = null;
        String headerContentLength = null;
        String headerTransferEncoding = null;
    }
	/**
	 * Files of at least 1,048,576 bytes that the server serves in byte ranges are split into two
	 * blocks; smaller files get a single block.
	 */
	private static final long MIN_BLOCK_SIZE = 1 * 1024 * 1024;
	/**
	 * Polling interval of the main loop in milliseconds, and also the shortest window over which a
	 * speed value is stored.
	 */
	private static final long THREAD_SLEEP_TIMES = 3000;
	/**
	 * Cache of this download's block rows. Each BlockInfo is handed to its DownloadBlockThread,
	 * and the polling loop refreshes the same objects from the database.
	 */
	private ArrayList<BlockInfo> mBlocks;
	
	/**
	 * Pool size per download; it equals the two blocks insertData2TabBlocks creates, so every
	 * block of a download can run at once.
	 */
	private static final int MAX_CONCURRENT_DOWNLOADS_ALLOWED = 2;

	/**
	 * At most 2 sub threads download meanwhile for one thread
	 */
	private static ExecutorService buildDownloadExecutor() {
        final int maxConcurrent = MAX_CONCURRENT_DOWNLOADS_ALLOWED;

        // Core and maximum size are both 2 and the queue is unbounded, so extra tasks wait instead
        // of being rejected; a ThreadPoolExecutor built like this rejects only after shutdown.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                maxConcurrent, maxConcurrent, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        // allowCoreThreadTimeOut exists from API level 9; with it the two idle threads end after
        // 10 seconds instead of living until shutdown.
        if (Build.VERSION.SDK_INT >= 9) {
        	 executor.allowCoreThreadTimeOut(true);
		}
        
        return executor;
    }

	/**
	 * Only stores its inputs; no executor or network work happens until run is called.
	 */
	public DownloadThread(Context context, DownloadInfo info) {
		mContext = context;
		mInfo = info;
		mBlocks = new ArrayList<BlockInfo>();
	}
	
	/**
	 * The download's own agent string wins; otherwise every request made here uses the fixed
	 * default.
	 */
	private String userAgent() {
        String userAgent = mInfo.mUserAgent;
        if (userAgent == null) {
            userAgent = "AndroidDownloadManager";
        }
        return userAgent;
    }

	/**
	 * Used when preprocessing yields no URL. With numFailed below five (e.g. 4) the download is
	 * paused with canRetry and a 1000 ms retryAfter; at 5 or more it gets a terminal status. It
	 * always throws, so processHttpScheme closes the thread.
	 */
	private void processUrlFail(DownloadState downloadState) throws StopRequestException {		
		if(Log.isVloggable()) Log.v("processUrlFail E, downloadState.numFailed: " + downloadState.numFailed);			
		if (downloadState.numFailed < 5) {
			if(Log.isVloggable()) Log.v("downloadState.numFailed < Constants.MAX_RETRIES");			
			downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
            downloadState.canRetry = true;
            downloadState.retryAfter = 1000;
		} else {
			downloadState.finalStatus = Downloads.STATUS_INVALID_JS_REDIRECT_FAILED;					
		}
		throw new StopRequestException();
	}
	
	/**
	 * Adopts the preprocessed URL when the stored URI is empty or differs, and writes it to the
	 * row's uri column; when they match, newUri keeps its current value and nothing is written.
	 */
	private void processUrlSuccess(String newUrl, DownloadState downloadState) throws StopRequestException {
		if (TextUtils.isEmpty(mInfo.mUri) 
				|| (!TextUtils.isEmpty(mInfo.mUri) && !newUrl.equals(mInfo.mUri))) {
			if(Log.isVloggable()) Log.v("processUrlSuccess, use new url: " + newUrl);	
			downloadState.newUri = newUrl;
			ContentValues values = new ContentValues();
			values.put("uri", downloadState.newUri);

	        mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
		} 
		if(Log.isVloggable()) Log.v("processUrlSuccess, use old url");	
	}
	
	@Override
	public void run() {
		if(Log.isVloggable()) Log.v("run E, download uri：" + mInfo.mUri);		
		// Lowers the thread to background priority, then chooses the pipeline by scheme: data:
		// URIs are decoded locally, everything else goes over HTTP.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
  
        if (mInfo.mUri.startsWith("data:")) {
        	processDataScheme();
        } else {
        	processHttpScheme();
        }
	}
	
	/**
	 * Runs the HTTP stages in order. Each stage reports failure by setting finalStatus and
	 * throwing StopRequestException, and each catch closes the thread and returns, so later stages
	 * never run on a failed state.
	 */
	private void processHttpScheme() {
		// The executor must exist before any closeDownloadThread call, because that method shuts
		// it down.
		mExecutor = buildDownloadExecutor();
		DownloadState downloadState = new DownloadState(mInfo);
		HeaderState headerState = new HeaderState();
		if(Log.isVloggable()) Log.v("processHttpScheme E, downloadState: " + downloadState);		
        try {
        	if(Log.isVloggable()) Log.v("onPreprocessUrl >>> " + mInfo.mUri);		            
        	// The plugin may rewrite the URL; an empty result counts as a failure.
        	String newUrl = DownloadSystemFactory.getInstance().onPreprocessUrl(mInfo);        	
        	if(Log.isVloggable()) Log.v("onPreprocessUrl <<< " + newUrl);		
        	
        	if (TextUtils.isEmpty(newUrl)) {        		
        		processUrlFail(downloadState);
        	} else {
        		processUrlSuccess(newUrl, downloadState);		
        	}
        } catch (StopRequestException error) {
        	if(Log.isVloggable()) Log.v("processHttpScheme X, downloadState: " + downloadState);
            closeDownloadThread(downloadState);
            return;
        }
        // process redirect 
		try {
            // Redirect probing reads newUri, so it must follow preprocessing; it may replace
            // newUri with a Location target.
            processRedirect(downloadState);
            
            if(Log.isVloggable()) Log.v("downloadState.totalBytes: " + downloadState.totalBytes);	
            // The length is probed only when the row has none, so a resumed download whose size is
            // already known skips the second request.
            if (downloadState.totalBytes <= 0) {
            	getContentLength(downloadState, headerState); 
            	if(Log.isVloggable()) Log.v("getContentLength <<< downloadState.totalBytes: " + downloadState.totalBytes);	
            }            
        } catch (StopRequestException error) {
        	if(Log.isVloggable()) Log.v("processHttpScheme X, downloadState: " + downloadState);		
        	closeDownloadThread(downloadState);
            return;
        }
        // generate the file
        try {
            // Naming and preallocation need the headers and totalBytes gathered above, so this
            // stage must come after them.
            generateFile(downloadState, headerState);
        } catch (StopRequestException error) {
        	if(Log.isVloggable()) Log.v("processHttpScheme X, downloadState: " + downloadState);		
        	closeDownloadThread(downloadState);
            return;
        }        
        if(Log.isVloggable()) Log.v("generateFile fileName is # " + downloadState.filename);	
        // download the data
        if (!Downloads.isStatusError(downloadState.finalStatus) && downloadState.finalStatus != Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE) {
        	// Seeds the speed baseline so the first synchronize pass measures from now and from
        	// the bytes already counted.
        	downloadState.timeLastNotification = SystemClock.elapsedRealtime();
            downloadState.bytesNotified = downloadState.bytesSoFar;

            try {
				// Leaves only by exception: synchronizeTabDownloadAndBlock throws when the
				// download completes, is stopped or canceled, or its row is gone, and sleep throws
				// on interruption.
				while (true) {
					if (Log.isVloggable())
						Log.v("in for loop mInfo.mControl:" + mInfo.mControl + ", mInfo.mStatus: " + mInfo.mStatus);					
                    // With a nonzero control, a canceled status or success, no new block threads
                    // are started; the pass only merges block state and lets that step decide to
                    // stop.
                    if (mInfo.mControl != 0 || Downloads.isStatusCanceled(mInfo.mStatus)
                            || Downloads.isStatusSuccess(downloadState.finalStatus)) {
						synchronizeTabDownloadAndBlock(downloadState);					
					} else {
						// Reloads the block rows, merges them into the download row, starts
						// threads for blocks without one, then waits one interval.
						updateBlocks2Download(downloadState);
						sleep(THREAD_SLEEP_TIMES);
					}
	        	}
			} catch (StopRequestException e) {
				if (Log.isVloggable()) Log.v("break for loop: " + e);
			} catch (InterruptedException e) {
				if (Log.isVloggable())Log.v("break for loop: " + e);
			} finally{
				// The finally clause makes every exit from the loop, interruption included, stop
				// the blocks and write the status.
				closeDownloadThread(downloadState);
			}
        	if(Log.isVloggable()) Log.v("processHttpScheme X, downloadState: " + downloadState);					
        } else {         	
        	if(Log.isVloggable()) Log.v("download aborted, downloadState.finalStatus: " + downloadState.finalStatus);
        	// The status from the earlier stage is stored before closing, so the row shows why no
        	// data was fetched.
        	ContentValues values = new ContentValues();
            values.put("status", downloadState.finalStatus);
            mContext.getContentResolver().update(downloadState.contentUri, values, null, null);			
            closeDownloadThread(downloadState);
            if(Log.isVloggable()) Log.v("processHttpScheme X, downloadState: " + downloadState);	
        }
	}
	
	/**
	 * turn off thread
	 */
	private boolean closeDownloadThread(DownloadState downloadState) {
		if (Log.isVloggable())Log.v( "closeDownloadThread E, downloadState: " + downloadState);
		for(BlockInfo blockInfo : mBlocks){
			blockInfo.mControl = 1;
		}
		mInfo.mHasActiveThread = false;
		mBlocks.clear();
		mExecutor.shutdown();
        notifyDownloadCompleted(downloadState);        
		return false;
	}
	
	/**
	 * update blocks from DB
	 */
	private void updateBlocks2Download(DownloadState downloadState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("updateBlocks2Download E, downloadState: " + downloadState);	
		Cursor cursor = null;
        try {        	
        	cursor = mContext.getContentResolver().query(DownBlocks.CONTENT_URI_BLOCK, null, 
        		"download_id = ?", 
        		new String[] { String.valueOf(mInfo.mId) }, null);            
            
            updateArrayBlocks(cursor, downloadState);            
            synchronizeTabDownloadAndBlock(downloadState);  
            startOrUpdateBlockThread();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * start or update thread
	 */
	private void startOrUpdateBlockThread(){
		for (BlockInfo blockInfo : mBlocks) {
            if (!blockInfo.mHasSubActiveThread) {
            	if(Log.isVloggable()) Log.v("startOrUpdateBlockThread, blockInfo.mStartBytes: " + blockInfo.mStartBytes 
                		+ ", blockInfo.mEndBytes: " + blockInfo.mEndBytes + ", blockInfo.mBytesSoFar:" + blockInfo.mBytesSoFar);
            	DownloadBlockThread thread = new DownloadBlockThread(mContext, blockInfo);            	
            	blockInfo.mHasSubActiveThread = true;          	
            	try {
					mExecutor.execute(thread);
				} catch (RejectedExecutionException e) {
					blockInfo.mHasSubActiveThread = false;	
				}
            }
        }
	}
	
    /**
     *  incorporate the download state in time
     */
    private void synchronizeTabDownloadAndBlock(DownloadState downloadState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("synchronizeTabDownloadAndBlock E, downloadState: " + downloadState + ", mInfo.mStatus: " + mInfo.mStatus);
		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			if (Log.isVloggable())Log.v("Download has been canceled");
			Downloads.clearDownload(mContext.getContentResolver(), mInfo.mId);
			throw new StopRequestException();
		}
		// Status starts as 200 and is replaced by every block not at STATUS_SUCCESS, so the last
		// such block in list order decides. Failures take the maximum over the blocks, e.g. counts
		// 1 and 3 give 3. Bytes are the sum of all blocks.
		int downLoadStatus = 200;
		int failedNumber = 0;
		int byteSofa = 0;
		long newSpeed = 0l;

		if(Log.isVloggable()) Log.v("download name is # " 
					+ mInfo.mTitle + "; start synchronize the download status" );
			for (BlockInfo blockInfo : mBlocks) {
				if(Log.isVloggable()) Log.v( "download name is # " 
						+ mInfo.mTitle + "  ; synchronize : status is # " 
						+ blockInfo.mStatus + " , byteSofa is # " 
						+ blockInfo.mBytesSoFar);
				byteSofa += blockInfo.mBytesSoFar;
				// any unfinished block decides the download status
				if (blockInfo.mStatus != Downloads.STATUS_SUCCESS) {
					downLoadStatus = blockInfo.mStatus;
				}
				if (failedNumber <= blockInfo.mNumFailed) {
					failedNumber = blockInfo.mNumFailed;
				}
			}
			// The merged values go into the thread's state before any database write, so the reset
			// branch and later steps see them.
			downloadState.bytesSoFar = byteSofa;
			downloadState.finalStatus = downLoadStatus;
			downloadState.numFailed = failedNumber;

			if(Log.isVloggable()) Log.v("download name is # " 
						+ mInfo.mTitle + "File synchronized status：" 
						+ downLoadStatus + "  failed Number: " 
						+ failedNumber);
			// File does not exist: reset the download so it can be retried
			if (498 == downLoadStatus) {
				// The block rows are deleted, so the next run rebuilds them from byte 0; throwing
				// ends this run.
				resetDatabaseWhenFileBeDeleted(downloadState, downLoadStatus);
				throw new StopRequestException();
			}

			final long now = SystemClock.elapsedRealtime();
			// Example: 600,000 new bytes over 3,000 ms gives 600000 * 1000 / 3000 = 200,000 bytes
			// per second. The baseline moves on every pass, but speed is stored only for windows
			// of at least THREAD_SLEEP_TIMES, so a shorter pass leaves the stored speed unchanged.
			long deltaBytes = byteSofa - downloadState.bytesNotified;
			long deltaTime = now - downloadState.timeLastNotification;
			downloadState.bytesNotified = byteSofa;
			downloadState.timeLastNotification = now;

			// store the failure count only if it changed,
			// and the speed only if it is not negative
			int sendMun = mInfo.mNumFailed;
			final ContentValues updateValues = new ContentValues();
			if (sendMun != failedNumber) {
				updateValues.put("numfailed",
						failedNumber);
			}
			if (deltaTime >= THREAD_SLEEP_TIMES) {
				newSpeed = deltaBytes * 1000 / deltaTime;
				if (newSpeed >= 0) {
					updateValues.put("speed", newSpeed);
				}
			}
			//set download values
			updateValues.put("current_bytes", byteSofa);
			// A control value of 1 forces status 193 into the row. Otherwise, five or more
			// failures on any block delete all block rows and force status 495. Control takes
			// precedence when both hold.
			if (mInfo.mControl == 1) {
				downLoadStatus = 193;
			}else if(failedNumber >= 5){
				int deleteNum = mContext
						.getContentResolver()
						.delete(DownBlocks.CONTENT_URI_BLOCK,
								"download_id"
										+ "=" + mInfo.mId, null);
				if(Log.isVloggable()) Log.v( "retry count is MAX, stop current Download, delete block table: " + deleteNum);	
				downLoadStatus = 495;
			}
			updateValues.put("status",
					downLoadStatus);
			// The update count is checked below: zero rows means the download row no longer
			// exists, which also ends the thread.
			int updateTabDownloadNum = mContext
					.getContentResolver().update(
							downloadState.contentUri,
							updateValues, null, null);
			if(Log.isVloggable()) Log.v( "update to download table, Current Bytes= " + byteSofa
						+ ", Current Speed: " + newSpeed
						+ ", Current Status: " + downLoadStatus
						+ ", result: " + updateTabDownloadNum
					);
			downloadState.finalStatus = downLoadStatus;
			// download process abort
			if (Downloads.isStatusCompleted(downLoadStatus)
					|| mInfo.mControl == 1 || downloadState.finalStatus == Downloads.STATUS_CANCELED
					|| downloadState.finalStatus == Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE
					|| downLoadStatus == 193
					|| updateTabDownloadNum <= 0) {
				
				if(Log.isVloggable()) Log.v( "block download abort, finalStatus: " + downLoadStatus);

				if (Downloads.isStatusCompleted(downLoadStatus)) {
					if(Log.isVloggable()) Log.v( "download complete, downloadState: " + downloadState);
					if (Downloads.isStatusSuccess(downLoadStatus)) {
						checkFileHash(downloadState);
						if (Downloads.isStatusSuccess(downloadState.finalStatus)) {
							DownloadSystemFactory.getInstance().onPostprocessSuccessDownload(mInfo);
						}
					}
				}

				throw new StopRequestException();
			}				
		
	}

    /**
     * Verifies a successful download against mExpectedHash. Nothing happens when the status isn't
     * success or no hash header was seen. On a mismatch, STATUS_FILE_ERROR_HASH_MISMATCH is set in
     * both the state and the row, which also keeps onPostprocessSuccessDownload from running.
     */
    public void checkFileHash(DownloadState downloadState) {
        if (!Downloads.isStatusSuccess(downloadState.finalStatus)) {
            return;
        }
        if (shouldCheckFileHash(mExpectedHash)) {
            boolean hashMatches = isFileHashMatch(mExpectedHash, downloadState.filename);
            if (!hashMatches) {
                downloadState.finalStatus = Downloads.STATUS_FILE_ERROR_HASH_MISMATCH;
                ContentValues values = new ContentValues();
                values.put("status", downloadState.finalStatus);                
                mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
            }
        }
    }

    private boolean shouldCheckFileHash(String expectedFileHash) {
    	 // Verification is switched on only by a non-empty header value.
    	 boolean shouldCheck = !TextUtils.isEmpty(expectedFileHash);
         if (Log.isVloggable()) {
             Log.v("shouldCheckFileHash: " + shouldCheck);
         }
		return shouldCheck;
    }
    
    /**
     * Compares the file's MD5 with the expected value ignoring case, so upper-case hex in the
     * header matches a lower-case digest. Returns true when no hash is expected or when md5Hash
     * returns null, so only an actual mismatch rejects the file.
     */
    private boolean isFileHashMatch(String expectedHash, String filePath) {
        boolean isMatch = true;
        if (!TextUtils.isEmpty(expectedHash)) {
            File file = new File(filePath);
            String fileHash = md5Hash(file);
            if (Log.isVloggable()) {
                Log.d("isFileHashMatch, expected hash: " + expectedHash
                        + ", actual hash: " + fileHash);
            }
            if (fileHash != null) {
                isMatch = expectedHash.equalsIgnoreCase(fileHash);
            }
        }
        return isMatch;
    }

    /**
     * Wraps the MD5 helper and turns an IOException into null, which the caller treats as having
     * no digest.
     */
    private static String md5Hash(File file) {
        String hashString = null;
        try {
            hashString = MD5Utils.getFileMd5(file);
        } catch (IOException e) {
        }
        return hashString;
    }

	/**
	 * File does not exist: drop the blocks and reset the progress
	 * so the download restarts from the beginning
	 */
	private void resetDatabaseWhenFileBeDeleted(DownloadState downloadState, int downLoadStatus) {
		// The caller's status is stored as given, together with current_bytes 0 and speed 0. A
		// timeLastNotification of 0 means the next speed window is measured from 0 on the
		// elapsedRealtime clock.
		mContext.getContentResolver().delete(
				DownBlocks.CONTENT_URI_BLOCK,
				"download_id" + "="
						+ mInfo.mId, null);
		downloadState.timeLastNotification = 0;
		downloadState.bytesSoFar = 0;
		downloadState.finalStatus = downLoadStatus;
		ContentValues values = new ContentValues();
		values.put("current_bytes",
				downloadState.bytesSoFar);
		values.put("speed", 0);
		values.put("status",
				downloadState.finalStatus);
		mContext.getContentResolver().update(downloadState.contentUri, values,
				null, null);
	}	

	/**
	 * update database blocks, if blocks from database not query, generate new
	 * blocks and incorporate into the database
	 */
	private void updateArrayBlocks(Cursor cursor, DownloadState downloadState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("updateArrayBlocks E, downloadState: " + downloadState + ", mInfo.mStatus: " + mInfo.mStatus);	
		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			throw new StopRequestException();
		}
		Cursor currentBlocks = null;
		try {
			currentBlocks = mContext.getContentResolver().query(
					downloadState.contentUri,null, null, null, null);	

			if(Log.isVloggable()) Log.v("start execute updateArrayBlocks--1: " + (currentBlocks == null || !currentBlocks.moveToFirst()));				
			if (currentBlocks == null || !currentBlocks.moveToFirst()) {
				throw new StopRequestException();
			}
			if(Log.isVloggable()) Log.v("start execute updateArrayBlocks--2: " + (cursor == null || !cursor.moveToFirst()));		
			if (cursor == null || !cursor.moveToFirst()) {
				insertData2TabBlocks(downloadState);
			} else if (cursor != null && cursor.moveToFirst()
					&& mBlocks.size() == 0) {
				insertData2Cache(cursor);
			} else {
				removeCompeletedBlocksFromCache(cursor);
				addNewBlock2Cache(cursor);
			}
		} finally {
			if (currentBlocks != null) {
				currentBlocks.close();
			}
		}
	}
	
	/**
     * add new block to cache
     */
    private void addNewBlock2Cache(Cursor cursor){
		if(Log.isVloggable()) Log.v("addNewBlock2Cache E, mInfo.mStatus: " + mInfo.mStatus);	
		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			return;
		}
		// Earlier scans moved the cursor, so it is rewound first; the do-while relies on the
		// caller having checked that the cursor is not empty.
		cursor.moveToFirst();
		do {
			int currentBlockId = cursor.getInt(
					cursor.getColumnIndexOrThrow("_id"));
			boolean exists = false;
			for (BlockInfo blockInfo : mBlocks) {
				if (blockInfo.mId == currentBlockId) {
					exists = true;
					break;
				}
			}
			int currentStatus = cursor.getInt(
					cursor.getColumnIndexOrThrow("status"));
			if (!exists && !Downloads.isStatusCompleted(currentStatus)) {
				BlockInfo blockInfo = new BlockInfo(cursor,mInfo.mFileName);
				blockInfo.mSupportByteRange = mInfo.mSupportByteRange;
				blockInfo.mDownloadNetwork = mInfo.mDownloadNetwork;
				mBlocks.add(blockInfo);
				if(Log.isVloggable()) Log.v("addNewBlock2Cache, Insert Block thread to cache: download status: " + mInfo.mStatus
						+ ", Block Status: " + blockInfo.mStatus
						+ ", fileName is #" + blockInfo.mFileName);
			}
		} while (cursor.moveToNext());
	}
    
    /**
     * remove the blocks no longer in the database from mBlocks
     */
    private void removeCompeletedBlocksFromCache(Cursor cursor){
		if(Log.isVloggable()) Log.v("removeCompeletedBlocksFromCache E, mInfo.mStatus: " + mInfo.mStatus);	
		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			return;
		}
		
		// i advances only when a block is kept, because removal shifts the next block into slot i.
		// Example: cache [A, B] with only B's row left removes A at i 0, then finds B at i 0 and
		// moves to 1.
		for (int i = 0; i < mBlocks.size();) {
			cursor.moveToFirst();
			BlockInfo blockInfo = mBlocks.get(i);
			boolean remove = true;
			do {
				int currentBlockId =  cursor.getInt(
						cursor.getColumnIndexOrThrow("_id"));
				if (currentBlockId == blockInfo.mId) {
					remove = false;
					blockInfo.mStartBytes = cursor.getInt(
							cursor.getColumnIndexOrThrow("start_byte"));
					blockInfo.mEndBytes = cursor.getInt(
							cursor.getColumnIndexOrThrow("end_byte"));
					blockInfo.mDownLoadId = cursor.getInt(
							cursor.getColumnIndexOrThrow("download_id"));
					blockInfo.mBytesSoFar = cursor.getInt(cursor.getColumnIndexOrThrow(
									"current_bytes"));
					blockInfo.mStatus = cursor.getInt(
							cursor.getColumnIndexOrThrow("status"));
					blockInfo.mControl = cursor.getInt(
							cursor.getColumnIndexOrThrow("control"));
				}
			} while (cursor.moveToNext());
			if (remove) {
				// The dropped object is the same one handed to its DownloadBlockThread, so it is
				// marked stopped, successful and threadless before it leaves the cache.
				blockInfo.mControl = 1;
				blockInfo.mStatus = Downloads.STATUS_SUCCESS;
				blockInfo.mHasSubActiveThread = false;
				mBlocks.remove(blockInfo);
			} else {
				i++;
			}
		}
	}
    
	/**
     * insert Data to mBlocks
     */
    private void insertData2Cache(Cursor cursor) throws StopRequestException {
		if(Log.isVloggable()) Log.v( "insertData2Cache E, mInfo.mStatus: " 
					+ mInfo.mStatus);

		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			throw new StopRequestException();
		}
		do {
			BlockInfo blockInfo = new BlockInfo(cursor,mInfo.mFileName);
			blockInfo.mSupportByteRange = mInfo.mSupportByteRange;
			blockInfo.mDownloadNetwork = mInfo.mDownloadNetwork;
			blockInfo.mStatus = mInfo.mStatus;
			if (Log.isVloggable()) {
				String fileName = TextUtils.isEmpty(blockInfo.mFileName) ? "null"
						: blockInfo.mFileName;
				Log.v( "Insert Block thread to cach:"
							+ "download status:  "
							+ mInfo.mStatus + "  Block Status:  "
							+ blockInfo.mStatus + " , fileName is #" + fileName);
			}
			mBlocks.add(blockInfo);
		} while (cursor.moveToNext());
	}
    
    /**
     * create the destination file, or check the existing one
     */
	private void generateFile(DownloadState downloadState, HeaderState headerState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("E, downloadState: " + downloadState);	
		try {
			if (TextUtils.isEmpty(downloadState.filename)) {
				DownloadFileInfo info;
				// The lock is on the class, so no two DownloadThread instances in the process
				// generate names at the same time.
				synchronized (DownloadThread.class) {
					info = Helpers.generateSaveFile(mContext, 
							downloadState.newUri, 
							mInfo.mHint, 
							headerState.headerContentDisposition, 
							headerState.headerContentLocation,
							downloadState.mimeType,
							downloadState.destination, 
							downloadState.totalBytes,
                            mInfo.mDownloadDir);
					
					// A storage error or an unavailable card goes to the FileNotFoundException
					// handler, so both follow the retry rule in processNumFailed.
					if (info.mStatus == Downloads.STATUS_FILE_ERROR
							|| info.mStatus == Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE) {
						throw new FileNotFoundException();
					}
				}
				downloadState.filename = info.mFileName;
				// The type is checked against the generated name's extension, which may disagree
				// with the reported type.
				downloadState.mimeType = fixMimeType(downloadState.mimeType, downloadState.filename);
				if(Log.isVloggable()) Log.v( "writing " + mInfo.mUri + " to " + downloadState.filename);
				ContentValues values = new ContentValues();
				values.put("_data", downloadState.filename);
				values.put("hint", new File(downloadState.filename).getName());
				mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
			} else {
				File file = new File(downloadState.filename);
				if (file.exists()) {
					if (downloadState.supportByteRange) {
						if(Log.isVloggable()) Log.v("supportByteRange true, resume download");
						// Returning here skips preallocation, so the existing partial data is left
						// in place.
						return;
					} else {
						boolean ret = file.delete();
						if(Log.isVloggable()) Log.v("supportByteRange false, delete old RandomAccessFile: " + ret);
                        resetDatabaseWhenFileBeDeleted(downloadState, downloadState.finalStatus);
					}
				} else {
					if(Log.isVloggable()) Log.v("file not exist, " + downloadState.filename);	
					resetDatabaseWhenFileBeDeleted(downloadState, downloadState.finalStatus);
				}
			}
			
			if(Log.isVloggable()) Log.v("downloadState.totalBytes: " + downloadState.totalBytes);
			// With an unknown size (a Transfer-Encoding header or no Content-Length) the file is
			// not preallocated.
			if (downloadState.totalBytes > 0) {
				createRandomAccessFile(downloadState, downloadState.filename);
			}
		} catch (FileNotFoundException exc) {
			if(Log.isVloggable()) Log.v("generateFile, exception - " + exc);
            processNumFailed(downloadState);
		} catch (IOException exc) {
			if(Log.isVloggable()) Log.v("generateFile, exception - " + exc);
            processNumFailed(downloadState);
		}
	}
	
	/**
	 * At six or more failures the error is terminal; up to five the download pauses with canRetry
	 * and a 1000 ms retryAfter. Example: numFailed 5 pauses, 6 fails. It always throws, so the
	 * caller stops.
	 */
	private void processNumFailed(DownloadState downloadState) throws StopRequestException{
        if(downloadState.numFailed > 5) {
            downloadState.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
        }else {
        	downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
            downloadState.retryAfter = 1000;
            downloadState.canRetry = true;
         }
        throw new StopRequestException();
	}
	
	/**
	 * Preallocates the whole file so each block can write at its own offset. Mode rw creates the
	 * file if absent; setLength sizes it, then one byte is written at the last offset. For
	 * totalBytes 1000 the length becomes 1000 and offset 999 is written.
	 */
	private void createRandomAccessFile(DownloadState downloadState, String fileame) throws FileNotFoundException, IOException{
		if(Log.isVloggable()) Log.v("createRandomAccessFile E, fileame : " + fileame);	
		RandomAccessFile raf = new RandomAccessFile(fileame, "rw");
		raf.setLength(downloadState.totalBytes);
		raf.seek(downloadState.totalBytes - 1);
		raf.write(1);
		raf.close();
	}
	
	/**
	 * Sends one plain GET to newUri to read its status and headers; the body is not read and the
	 * request is aborted in finally. An error status pauses without retry when offline, pauses
	 * with retry below five failures, and otherwise fails with STATUS_HTTP_DATA_ERROR. For 301,
	 * 302, 303 and 307 the Location value replaces newUri and is stored; that target is not probed
	 * here.
	 */
	private void processRedirect(DownloadState downloadState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("processRedirect E, downloadState: " + downloadState);	
		HttpGet request = null;
        HttpClient client = null;
        try {
            client = HttpClientUtil.newInstance(userAgent());
            request = new HttpGet(downloadState.newUri);
            HttpResponse response = sendRequest(downloadState, client, request);
        	if (response != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                if(Log.isVloggable()) Log.v("processRedirect, statusCode: " + statusCode);
                
                if (Downloads.isStatusError(statusCode)) {
                	if(!Helpers.isNetworkAvailable(mContext)){
                		downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
                	} else if (downloadState.numFailed < 5) {
                		downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
                		downloadState.canRetry = true;
                		downloadState.retryAfter = 1000;
                	}else {
                		downloadState.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
                	} 
                	throw new StopRequestException();
                }
                
                // get the hash value that we will check later
                Header header = response.getFirstHeader("package_hash");
                if (header != null) {
                	mExpectedHash = header.getValue();
                    if (Log.isVloggable()) {
                        Log.v("processRedirect, Header package_hash: " 
                                + mExpectedHash);
                    }
                } else {
                    if (Log.isVloggable()) {
                        Log.v("processRedirect, Header package_hash not found");
                    }
                }
                
                if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
                		|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
                		|| statusCode == HttpStatus.SC_SEE_OTHER
                		|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT ) {
                	header = response.getFirstHeader("Location");
                	if (header != null) {
                		downloadState.newUri = header.getValue();
                        if (Log.isVloggable()) {
                            Log.v("processRedirect, Location: " + downloadState.newUri);
                        }
                        if (!TextUtils.isEmpty(downloadState.newUri)) {	
                        	ContentValues values = new ContentValues();
                			values.put("uri", downloadState.newUri);

                	        mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
                		}
                	}
                }                
            }
        } finally {
        	if (request != null) {
        		request.abort();
            }
            HttpClientUtil.closeInstance(client);
        }
	}
	
	/**
     * insert data to database
     */
	private void insertData2TabBlocks(DownloadState downloadState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("insertData2TabBlocks E, downloadState: " + downloadState + ", mInfo.mStatus: " + mInfo.mStatus);	
		if (mInfo.mStatus == Downloads.STATUS_CANCELED) {
			throw new StopRequestException();
		}
		
		int totalSize = downloadState.totalBytes;
		if(Log.isVloggable()) Log.v("insertData2TabBlocks, TotalSize = " + totalSize  + ", supportRange: " + downloadState.supportByteRange);
		int startBytes = 0;
		int endBytes = 0;
		ContentValues contentValues = new ContentValues();
		int threadNum = 2;
		
		if (totalSize >= MIN_BLOCK_SIZE && downloadState.supportByteRange) {
			if (Log.isVloggable()) Log.v("insertData2TabBlocks >> insert multiple blocks: " + totalSize);		
			// divide into threadNum blocks to download meanwhile
			int blockSize = (int) (totalSize / threadNum);
			endBytes = startBytes + blockSize - 1;
			//insert threadNum -1 row
			for (int i = 0; i < threadNum - 1; i++) {
				contentValues.put("control", mInfo.mControl);
				contentValues.put("current_bytes", 0);
				contentValues.put("download_id", mInfo.mId);
				contentValues.put("start_byte",startBytes);
				contentValues.put("end_byte",endBytes);
				contentValues.put("status", downloadState.finalStatus);
				//attention, here downloadState.newUri
				contentValues.put("uri", downloadState.newUri);				
				Uri uri = mContext.getContentResolver().insert(
						DownBlocks.CONTENT_URI_BLOCK, contentValues);
				
				BlockInfo blockInfo =new BlockInfo((int)ContentUris.parseId(uri), 
						downloadState.newUri, downloadState.filename, 
						mInfo.mControl, downloadState.finalStatus, 0, mInfo.mRetryAfter, 0, 
						mInfo.mCookies,  mInfo.mUserAgent,  mInfo.mReferer, 
						startBytes , endBytes, 
						0, (String) null, mInfo.mDownloadNetwork, mInfo.mLastMod, mInfo.mId);
				blockInfo.mSupportByteRange = downloadState.supportByteRange;
				mBlocks.add(blockInfo);
				
				startBytes = startBytes + blockSize;
				endBytes = endBytes + blockSize;
			}
			//last block
			endBytes = totalSize - 1;
			contentValues.put("control", mInfo.mControl);
			contentValues.put("current_bytes", 0);
			contentValues.put("download_id", mInfo.mId);
			contentValues.put("start_byte",startBytes);
			contentValues.put("end_byte",endBytes);
			contentValues.put("status", downloadState.finalStatus);
			contentValues.put("uri", downloadState.newUri);	
			
			Uri uri = mContext.getContentResolver().insert(
					DownBlocks.CONTENT_URI_BLOCK, contentValues);
			BlockInfo blockInfo =new BlockInfo((int)ContentUris.parseId(uri), 
					downloadState.newUri, downloadState.filename, 
					mInfo.mControl, downloadState.finalStatus, 0, mInfo.mRetryAfter, 0, 
					mInfo.mCookies,  mInfo.mUserAgent,  mInfo.mReferer, 
					startBytes , endBytes, 
					0, (String) null, mInfo.mDownloadNetwork, mInfo.mLastMod, mInfo.mId);
			
			blockInfo.mSupportByteRange = downloadState.supportByteRange;
			mBlocks.add(blockInfo);
			
		} else {
			// small files or no range support: download in a single block
			if (Log.isVloggable()) Log.v( "insertData2TabBlocks >> insert single blocks: " + totalSize);
			// A single block spans 0 to totalSize - 1, e.g. 500,000 bytes gives 0 to 499,999.
			startBytes = 0;
			endBytes = startBytes + totalSize - 1;
			contentValues = new ContentValues();
			
			contentValues.put("control", mInfo.mControl);
			contentValues.put("current_bytes", 0);
			contentValues.put("download_id", mInfo.mId);
			contentValues.put("start_byte",startBytes);
			contentValues.put("end_byte",endBytes);
			contentValues.put("status", downloadState.finalStatus);			
			contentValues.put("uri", downloadState.newUri);	
			
			Uri uri = mContext.getContentResolver().insert(
							DownBlocks.CONTENT_URI_BLOCK, contentValues);
			
			BlockInfo blockInfo = new BlockInfo((int)ContentUris.parseId(uri), 
					downloadState.newUri, downloadState.filename, 
					mInfo.mControl, downloadState.finalStatus, 0, mInfo.mRetryAfter, 0, 
					mInfo.mCookies,  mInfo.mUserAgent,  mInfo.mReferer, 
					startBytes , endBytes, 
					0, (String) null, mInfo.mDownloadNetwork, mInfo.mLastMod, mInfo.mId);
			blockInfo.mSupportByteRange = downloadState.supportByteRange;
			mBlocks.add(blockInfo);
		}
	}
	
	/**
     * get the file's format
     * @throws StopRequestException
     *
     */
    @SuppressWarnings("deprecation")
	public void getContentLength(DownloadState downloadState, HeaderState headerState) throws StopRequestException {
		if(Log.isVloggable()) Log.v("getContentLength E, downloadState: " + downloadState);	
		// A null state or empty URL returns without probing and leaves totalBytes unknown.
		if (downloadState == null || TextUtils.isEmpty(downloadState.newUri)) {
			return;
		}
        HttpClient client = null;
        HttpGet request = null;
        try {
			client = HttpClientUtil.newInstance(userAgent());
			// Unlike processRedirect, this client follows redirects, so the headers read below
			// come from the final responder.
			client.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
			request = new HttpGet(downloadState.newUri);
			
			// ask for the whole range to learn whether byte ranges are supported
			request.addHeader("Range", "bytes=0-");

			// The body is not read, and the request is aborted in finally. Error statuses and
			// IOExceptions use the same pause, retry or fail rule as processRedirect, except that
			// an error status after five failures is stored as the raw HTTP code.
			HttpResponse response = client.execute(request);
			
			int statusCode = response.getStatusLine().getStatusCode();
			if(Log.isVloggable()) Log.v("getContentLength, statusCode: " + statusCode);
			if (Downloads.isStatusError(statusCode)) {
				if (!Helpers.isNetworkAvailable(mContext)) {
					downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				} else if (downloadState.numFailed < 5) {
					downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
					downloadState.canRetry = true;
					downloadState.retryAfter = 1000;
				} else {
					downloadState.finalStatus = statusCode;
				}
				throw new StopRequestException();
			}
			
			confirmIsSupportRange(response, downloadState);
			
			Header header = response.getFirstHeader("Accept-Ranges");
            if (header != null) {
                headerState.headerAcceptRanges = header.getValue();
            }
			header = response.getFirstHeader("Content-Disposition");
			if (header != null) {
				headerState.headerContentDisposition = header.getValue();
			}
			header = response.getFirstHeader("Content-Location");
			if (header != null) {
				headerState.headerContentLocation = header.getValue();
			}

			// A type already on the download is kept; only a missing one is taken from
			// Content-Type and stored.
			if (downloadState.mimeType == null) {
				header = response.getFirstHeader("Content-Type");
				if (header != null) {
					downloadState.mimeType = Helpers.sanitizeMimeType(header
							.getValue());
					ContentValues values = new ContentValues();
					values.put("mimetype", downloadState.mimeType);

			        mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
				}
			}
			header = response.getFirstHeader("ETag");
			if (header != null) {
				headerState.headerETag = header.getValue();
			}
			header = response.getFirstHeader("Transfer-Encoding");
			if (header != null) {
				headerState.headerTransferEncoding = header.getValue();
			}
			// With Transfer-Encoding present, Content-Length is ignored and totalBytes stays
			// unset, which later leads to a single block and no preallocation.
			if (headerState.headerTransferEncoding == null) {
				header = response.getFirstHeader("Content-Length");
				if (header != null) {
					headerState.headerContentLength = header.getValue();
					try {
						// Integer.valueOf caps the length at Integer.MAX_VALUE; a larger or
						// malformed value throws NumberFormatException and fails the download with
						// STATUS_HTTP_DATA_ERROR.
						downloadState.totalBytes = Integer.valueOf(headerState.headerContentLength);
					} catch (NumberFormatException e) {
						if (Log.isWloggable()) {
							Log.w("getContentLength, invalid Content-Length: " + headerState.headerContentLength);
						}
						downloadState.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
						throw new StopRequestException();
					}
					ContentValues values = new ContentValues();
					values.put("total_bytes", downloadState.totalBytes);
			        mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
				}
			} else {
			    if (Log.isVloggable()) {
                    Log.v("ignoring content-length because of xfer-encoding");
                }
			}
			if (Log.isVloggable()) {
				Log.v("Accept-Ranges: " + headerState.headerAcceptRanges);
				Log.v("Content-Disposition: " + headerState.headerContentDisposition);
				Log.v("Content-Length: " + headerState.headerContentLength);
				Log.v("Content-Location: " + headerState.headerContentLocation);
	            Log.v("Content-Type: " + downloadState.mimeType);
	            Log.v("ETag: " + headerState.headerETag);
	            Log.v("Transfer-Encoding: " + headerState.headerTransferEncoding);
			}
		} catch (IOException e) {
			if (Log.isWloggable()) {
				Log.w("getContentLength, Exception: " + e);
			}
			if(!Helpers.isNetworkAvailable(mContext)){
        		downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
        	} else if (downloadState.numFailed < 5) {
        		downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
        		downloadState.canRetry = true;
        		downloadState.retryAfter = 1000;
        	} else {
        		downloadState.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
        	}        	
			throw new StopRequestException();
		}finally{
			if (request != null) {
				request.abort();				
            }
			HttpClientUtil.closeInstance(client);
		}
	}
    
    /**
     * get the confirm the connection is support range GET or not
     */
    private void confirmIsSupportRange(HttpResponse response, DownloadState downloadState){
		// Only a 206 answer to the bytes=0- request counts as range support; a 200 means the
		// server ignored the range and sent the whole body. mInfo, the state and the row are
		// updated only when the flag changes.
		int responseCode = response.getStatusLine().getStatusCode();
		boolean isSupportrRange = false;
		if (responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
			isSupportrRange = true;
		}
		if (downloadState.supportByteRange != isSupportrRange) {
			mInfo.mSupportByteRange = downloadState.supportByteRange = isSupportrRange;
			ContentValues values = new ContentValues();
			values.put("support_byte_range", isSupportrRange);
	        mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
		}
		if(Log.isVloggable()) Log.v("confirmIsSupportRange: " + isSupportrRange);	
	}
    
    /**
     * Decodes an inline data: URI into a file with no network transfer. It stops early, still
     * passing through finally, when the current network is not allowed or no file name could be
     * generated. The finally block writes status, path, size and type, clears mHasActiveThread,
     * closes the stream, deletes or syncs the file by status and sends the completion notice.
     */
    private void processDataScheme() {
    	if(Log.isVloggable()) Log.v("processDataScheme E");		
    	DownloadState downloadState = new DownloadState(mInfo);
        Uri uri = ContentUris.withAppendedId(Downloads.CONTENT_URI, mInfo.mId);
        try {
        	 if(!mInfo.canDownloadAtCurrentNetWork()){
             	downloadState.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
             	return;
             }
        	
        	DownloadFileInfo info = Helpers.generateSaveFile(mContext, 
						mInfo.mUri, 
						mInfo.mHint, 
						null, 
						null,
						downloadState.mimeType,
						mInfo.getDestination(), 
						0,
                        mInfo.mDownloadDir);
        	if(info.mFileName == null) {
				downloadState.finalStatus = info.mStatus;
				return;
			}
			downloadState.filename = info.mFileName;
			downloadState.stream = info.mStream;
			downloadState.mimeType = fixMimeType(downloadState.mimeType, downloadState.filename);
            
            // The offset 7 is the length of "base64,", so decoding starts at the first character
            // after that marker.
            boolean flag = Helpers.generateFile(mInfo.mUri.substring(mInfo.mUri.indexOf("base64,") + 7), 
					downloadState.stream);
            
            if (flag) {
            	downloadState.finalStatus = Downloads.STATUS_SUCCESS;
			} else {
				downloadState.finalStatus = Downloads.STATUS_UNKNOWN_ERROR;
			}
        } catch (FileNotFoundException ex) {
        	downloadState.finalStatus = Downloads.STATUS_FILE_ERROR;
		} finally {
			ContentValues values = new ContentValues();
			values.put("status", downloadState.finalStatus);
			values.put("_data", downloadState.filename);
			
			// total_bytes is 0 when there is no name or no file; otherwise it is whatever
			// FileUtils.getFormatFileSize returns for the file.
			if (TextUtils.isEmpty(downloadState.filename)) {
				values.put("total_bytes", 0);
			}else {
                File file = new File(downloadState.filename);
                if (file !=null && file.exists()) {
                    values.put("total_bytes", FileUtils.getFormatFileSize(new File(downloadState.filename)));
                } else {
                    values.put("total_bytes", 0);
                }
            }
        	
			values.put("mimetype", downloadState.mimeType);
			mContext.getContentResolver().update(uri, values, null, null);

			mInfo.mHasActiveThread = false;

			closeDestination(downloadState);
			finalizeDestinationFile(downloadState);
			notifyDownloadCompleted(downloadState);
		}
    }


	/**
	 * Deletes the file on an error status, or on any non-success status when ranges aren't
	 * supported, since such a partial file cannot be resumed. The filename is then cleared, so the
	 * later database notice stores a null _data. On success the file is opened in append mode,
	 * which leaves its content unchanged, only to fsync it.
	 */
	private void finalizeDestinationFile(DownloadState downloadState) {
		 if (downloadState.filename != null) {
	            if (Downloads.isStatusError(downloadState.finalStatus)
	                    || (!Downloads.isStatusSuccess(downloadState.finalStatus) 
	                    		&& !downloadState.supportByteRange)) {
					(new File(downloadState.filename)).delete();
					downloadState.filename = null;
				} else if (Downloads.isStatusSuccess(downloadState.finalStatus)) {
					try {
						FileOutputStream f = new FileOutputStream(
								downloadState.filename, true);
						f.getFD().sync();
					} catch (FileNotFoundException e) {
						Log.w("file " + downloadState.filename
										+ " not found: " + e);
					} catch (SyncFailedException e) {
						Log.w( "file " + downloadState.filename + " sync failed: " + e);
					} catch (IOException e) {
						Log.w("IOException trying to sync "
									+ downloadState.filename + ": " + e);
					} catch (RuntimeException e) {
						Log.w( "IOException ex");
					}
				}
			}
	}
	
	private void closeDestination(DownloadState downloadState) {
		// Closes the stream from generateSaveFile and nulls the field, so a second call does
		// nothing; close failures are only logged.
		try {
            // close the file
			if (downloadState.stream != null) {
				downloadState.stream.close();
				downloadState.stream = null;
			}
		} catch (IOException ex) {
			if(Log.isVloggable()) Log.v("exception when closing the file after download : " + ex);
		}
	}
	
	/**
     * Execute the request, turning failures into a stop status.
     */
    private HttpResponse sendRequest(DownloadState state, HttpClient client, HttpUriRequest request) 
    		throws StopRequestException {
        // Executes the request and turns failures into a status plus StopRequestException,
        // aborting the request first. A malformed request becomes STATUS_BAD_REQUEST. An
        // IOException pauses when offline, pauses with canRetry while mInfo.mNumFailed is under
        // five, and otherwise fails with STATUS_HTTP_DATA_ERROR. Unlike the other retry paths,
        // retryAfter is not set here.
        try {
			return client.execute(request);
		} catch (IllegalArgumentException ex) {
			if (Log.isVloggable()) {
                Log.v("Arg exception trying to execute request for " 
                        + mInfo.mUri + " : " + ex);
            }
			state.finalStatus = Downloads.STATUS_BAD_REQUEST;
			request.abort();
            throw new StopRequestException();
		} catch (IOException ex) {
			if(Log.isVloggable()) Log.v("Execute Failed " + mInfo.mId + ", isNetworkAvailable: " + Helpers.isNetworkAvailable(mContext));
			if (!Helpers.isNetworkAvailable(mContext)) {
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;			
			} else if (mInfo.mNumFailed < 5) {
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				state.canRetry = true;
			} else {
				if(Log.isVloggable()) Log.v("IOException trying to execute request for " 
					    	+ mInfo.mUri + " : " + ex);
				state.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
			}
			request.abort();
			throw new StopRequestException();
		}
    }
    
    /**
     * check if the media type don't match the filename
     * 
     * @param mimeType
     *            original mime type
     * @param filename
     * @return
     */
    private String fixMimeType(String mimeType, String filename) {
		// check the exts
		int dotIndex = filename.lastIndexOf('.');
		// The extension is everything after the last dot. When the platform map knows it and gives
		// a different type, ignoring case, that type wins. Example: "clip.mp4" reported as
		// application/octet-stream returns the map's type for mp4. With no dot or an unknown
		// extension, mimeType comes back unchanged, even null.
		if (dotIndex != -1) {
			// yes, has exts
			final String fileExts = filename.substring(dotIndex + 1);
			// find the map
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			final String multiTypeString = mimeTypeMap
					.getMimeTypeFromExtension(fileExts);
			if (multiTypeString != null) {
				// yes
				if (!multiTypeString.equalsIgnoreCase(mimeType)) {
					return multiTypeString;
				}
			}
		}
		// return the original type
		return mimeType;
	}
    
    /**
     * notify finish
     */
    private void notifyDownloadCompleted(DownloadState downloadState) {
    	if(Log.isVloggable()) Log.v("notifyDownloadCompleted E, downloadState: " + downloadState);	
        if (downloadState != null) {
        	// A canceled status on mInfo overrides the thread's result; otherwise mInfo takes the
        	// thread's final status. The row is always updated, and the intent goes out only for
        	// completed statuses. A null state does nothing.
        	if(Downloads.isStatusCanceled(mInfo.mStatus)){
        		downloadState.finalStatus = mInfo.mStatus;
        	}else {
        		mInfo.mStatus = downloadState.finalStatus;
        	}
			
			notifyThroughDatabase(downloadState);
	        if (Downloads.isStatusCompleted(downloadState.finalStatus)) {
	            notifyThroughIntent(downloadState);
	        }
        }
    }

    /**
     * inform the user updating through the database
     */
    private void notifyThroughDatabase(DownloadState downloadState) {
    	if(Log.isVloggable()) Log.v("notifyThroughDatabase E, downloadState: " + downloadState);	
        // Writes the final row fields and resets speed to 0. The method column packs redirectCount
        // from bit 28 up and retryAfter below it: retryAfter 1000 with one redirect gives 1000 +
        // (1 << 28) = 268,436,456.
        ContentValues values = new ContentValues();
        values.put("status", downloadState.finalStatus);
        values.put("_data", downloadState.filename);
        values.put("speed", 0);
        if (downloadState.newUri != null) {
            values.put("uri", downloadState.newUri);
        }
        values.put("mimetype", downloadState.mimeType);
        values.put("lastmod", System.currentTimeMillis());
        values.put("method", downloadState.retryAfter
                + (downloadState.redirectCount << 28));
        // numfailed is 0 when no retry is planned, 1 when data arrived, and otherwise one more
        // than the count stored on mInfo.
        if (!downloadState.canRetry) {
            values.put("numfailed", 0);
        } else if (downloadState.gotData) {
            values.put("numfailed", 1);
        } else {
            values.put("numfailed", mInfo.mNumFailed + 1);
        }
		mContext.getContentResolver().update(downloadState.contentUri, values, null, null);
    }

    /**
     * inform the user by intent
     */
    private void notifyThroughIntent(DownloadState downloadState) {
    	if(Log.isVloggable()) Log.v("notifyThroughIntent E, downloadState: " + downloadState);
        // Passes the row URI to mInfo, which decides whether an intent is actually sent.
        mInfo.sendIntentIfRequested(downloadState.contentUri, mContext);
    }
}
