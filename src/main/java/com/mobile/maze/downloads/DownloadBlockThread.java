/*
 * Downloads one byte range (a block) of a file over HTTP on a background thread and records its
 * progress in that block's content-provider row. run hands off to processHttpScheme, which opens
 * the shared output file at the block's offset and sends a GET carrying Cookie, Referer, If-Match
 * and Range headers. It then vets the status code, stores the ETag and streams the body into the
 * file. Every step reports trouble by setting DownloadState.finalStatus and throwing
 * StopRequestException. The finally block in processHttpScheme then releases resources and writes
 * the outcome, retry delay, redirect count and failure count. BlockInfo is shared with other code:
 * this thread reads its mControl and mStatus and writes mBytesSoFar, mNumFailed and
 * mHasSubActiveThread.
 */
package com.mobile.maze.downloads;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.mobile.maze.downloads.util.HttpClientUtil;
import com.mobile.maze.downloads.util.Log;
import com.mobile.maze.downloads.util.StorageHelper;
import com.mobile.maze.plugin.DownloadSystemFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class DownloadBlockThread extends Thread {

	/**
	 * Response headers captured on a fresh download; of these, only headerETag is read again,
	 * seeded from the block row and sent back as If-Match.
	 */
	private static class HeaderState {
		String headerAcceptRanges = null;
		String headerContentDisposition = null;
		String headerContentLength = null;
		String headerContentLocation = null;
		String headerETag = null;
		String headerTransferEncoding = null;
	}

	/**
	 * Mutable state for one run, seeded from BlockInfo; finalStatus is what the finally block in
	 * processHttpScheme persists, whichever step threw.
	 */
	private static class DownloadState {
		int finalStatus = Downloads.STATUS_UNKNOWN_ERROR;
		boolean canRetry = false;
		int redirectCount;
		boolean gotData = false;
		int bytesSoFar = 0;
		String filename = null;
		int retryAfter = 0;
		String newUri = null;
		RandomAccessFile mAccessFile;
		boolean continuingDownload = false;
		Uri subContentUri = null;

		public DownloadState(BlockInfo info) {
			redirectCount = info.mRedirectCount;
			filename = info.mFileName;
			bytesSoFar = info.mBytesSoFar;
			// The block's own row, built as the block content URI plus the block id; the same row
			// notifyThroughDatabase updates via withAppendedId.
			subContentUri = Uri.parse(DownBlocks.CONTENT_URI_BLOCK + "/" + info.mId);
			newUri = info.mUri;
		}
	}

	private Context mContext;
	private BlockInfo mInfo;

	public DownloadBlockThread(Context context, BlockInfo info) {
		mContext = context;
		mInfo = info;
	}

	/**
	 * Falls back to a fixed agent string when the block carries none.
	 */
	private String userAgent() {
		String userAgent = mInfo.mUserAgent;
		if (userAgent == null) {
			userAgent = "AndroidDownloadManager";
		}
		return userAgent;
	}

	@Override
	public void run() {
		// Lowers the thread priority so block transfers yield to foreground work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		processHttpScheme();
	}

	private void processHttpScheme() {
		if (Log.isVloggable()) {
			Log.v("processHttpScheme >> Thread Status: " + this.mInfo.mStatus + " ,final name: " + this.mInfo.mFileName);
		}

		DownloadState state = new DownloadState(mInfo);
		HttpClient client = null;

		PowerManager.WakeLock wakeLock = null;

		// Starting from the stored status means an early exit, such as an open failure in
		// setupDestinationFile, writes back the status the block already had.
		state.finalStatus = mInfo.mStatus;

		// block has already completed
		if (Downloads.isStatusCompleted(mInfo.mStatus)) {
			// This return sits outside the try, so a completed block skips the finally and leaves
			// its row and mHasSubActiveThread untouched.
			return;
		}

		try {
			// Returning inside the try still runs the finally, which records RUNNING_PAUSED for
			// the block.
			if (!mInfo.canDownloadAtCurrentNetWork()) {
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				return;
			}

			client = HttpClientUtil.newInstance(userAgent());
			HeaderState headerState = new HeaderState();
			// One 8192-byte buffer is reused for every read in transferData.
			byte data[] = new byte[8192];

			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen may be off; it is
			// released in the finally.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
			wakeLock.acquire();
			if (Log.isVloggable()) {
				Log.v("download info uri:" + this.mInfo.mUri);
			}

			setupDestinationFile(state, headerState);

			HttpGet request = new HttpGet(mInfo.mUri);
			executeDownload(state, headerState, client, data, request);

		} catch (StopRequestException error) {
			if (Log.isDloggable()) {
				Log.d("StopRequestException: " + error);
			}
		} catch (IllegalArgumentException error) {
			if (Log.isDloggable()) {
				Log.d("IllegalArgumentException for " + state.filename + " : " + error);
			}
			state.finalStatus = Downloads.STATUS_BAD_REQUEST;
		} catch (FileNotFoundException e) {
			if (Log.isDloggable()) {
				Log.d("FileNotFoundException for " + state.filename + " : " + e);
			}
			if (StorageHelper.isSDCardAvailable() && StorageHelper.getAvailedStorageSize() > 8192L) {
				state.finalStatus = Downloads.STATUS_FILE_ERROR;
			} else {
				state.finalStatus = Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE;
			}
			if (Log.isDloggable()) {
				Log.d("Exception for id " + mInfo.mId + " ,fileName is # " + mInfo.mFileName + ", ex: " + e);
			}
			state.finalStatus = Downloads.STATUS_UNKNOWN_ERROR;
		} finally {

			// Release is wrapped so a failure here cannot stop the status writes below.
			if (wakeLock != null) {
				try {
					wakeLock.release();
				} catch (Exception e) {
					Log.e("Exception when release wakelock: " + e);
				}
			}
			if (client != null) {
				HttpClientUtil.closeInstance(client);
			}
			closeDestination(state);

			final ContentValues values = new ContentValues();
			// A zero count is not written, so the row's stored current_bytes is kept when nothing
			// was counted in this run.
			if (state.bytesSoFar != 0) {
				values.put("current_bytes", state.bytesSoFar);
			}
			values.put("status", state.finalStatus);
			mContext.getContentResolver().update(state.subContentUri, values, null, null);

			// Writes the same row again with retry delay, redirect count and failure bookkeeping.
			notifyThroughDatabase(state.finalStatus, state.canRetry, state.retryAfter, state.redirectCount, state.gotData,
					state.newUri);

			if (Log.isVloggable()) {
				Log.v("finalStatus：" + state.finalStatus + "  bytesSoFar:" + state.bytesSoFar);
			}

			// Marks that no thread is working on this block any more.
			mInfo.mHasSubActiveThread = false;
		}
	}

	private void setupDestinationFile(DownloadState state, HeaderState headerState) throws StopRequestException {
		try {
			// Opens in read-write mode without truncating, so data other blocks have written to
			// the same file stays intact.
			state.mAccessFile = new RandomAccessFile(state.filename, "rw");

			// Seeks to the block's start plus the bytes already saved. For example, start 1000
			// with 200 done resumes writing at offset 1200.
			state.mAccessFile.seek(mInfo.mStartBytes + state.bytesSoFar);
		} catch (FileNotFoundException fnfe) {
			// Both failures stop the run with finalStatus unchanged.
			throw new StopRequestException();
		} catch (IOException e) {
			throw new StopRequestException();
		}
	}

	/**
	 * Nulls the handle after closing so a second call does nothing.
	 */
	private void closeDestination(DownloadState state) {
		try {
			if (state.mAccessFile != null) {
				state.mAccessFile.close();
				state.mAccessFile = null;
			}
		} catch (IOException ex) {
			if (Log.isVloggable()) {
				Log.v("exception when closing the file after download : " + ex);
			}
		}
	}

	private void executeDownload(DownloadState state, HeaderState headerState, HttpClient client, byte data[],
			HttpGet request) throws FileNotFoundException, StopRequestException {
		if (Log.isVloggable()) {
			Log.v("executeDownload E, mInfo.mUri: " + mInfo.mUri);
		}

		Cursor cis_cursor = null;

		try {
			// Reads any ETag stored by an earlier run so the request can demand that the resource
			// is unchanged.
			cis_cursor = mContext.getContentResolver().query(state.subContentUri, new String[] { "etag" }, null, null,
					null);
			if (cis_cursor.moveToFirst()) {
				headerState.headerETag = cis_cursor.getString(cis_cursor.getColumnIndexOrThrow("etag"));
			}

			addHeaders(state, headerState.headerETag, request);

			HttpResponse response = sendRequest(state, client, request);

			// Only 200 or 206 get past this call; every other code throws with finalStatus already
			// set.
			handleExceptionStatus(state, response);

			if (Log.isVloggable()) {
				Log.v("received response for " + mInfo.mUri);
			}

			handleResponseHeaders(state, headerState, response);
			InputStream entityStream = openResponseEntity(state, response);
			// transferData never returns normally; it ends each path with StopRequestException, so
			// the status it sets is the one persisted.
			transferData(state, headerState, data, entityStream);

			if (Log.isVloggable()) {
				Log.v("download completed for " + mInfo.mUri);
			}

			state.finalStatus = Downloads.STATUS_SUCCESS;
		} finally {
			if (cis_cursor != null) {
				cis_cursor.close();
			}
		}
	}

	/**
	 * Maps the response code to a block status. Codes that may succeed later pause with a delay,
	 * redirects pause with the new URI, and everything except 200 or 206 stops the run.
	 */
	private int handleExceptionStatus(DownloadState state, HttpResponse response) throws StopRequestException {
		final int statusCode = response.getStatusLine().getStatusCode();
		if (Log.isVloggable()) {
			Log.v("handleExceptionStatus E, statusCode: " + statusCode + ", mInfo.mNumFailed: " + mInfo.mNumFailed);
		}
		// From the fifth failure on, a 503 skips this branch and is handled by the generic error
		// check below.
		if (statusCode == 503 && mInfo.mNumFailed < 5) {
			state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
			state.canRetry = true;
			Header header = response.getFirstHeader("Retry-After");
			if (header != null) {
				try {
					if (Log.isVloggable()) {
						Log.v("Retry-After :" + header.getValue());
					}
					state.retryAfter = Integer.parseInt(header.getValue());
					// A negative delay becomes 0. Otherwise it is clamped to 30–86400 seconds,
					// jittered by 0–30 seconds and converted to milliseconds: a Retry-After of 10
					// becomes 30 plus a random value, giving 30000–60000 ms.
					if (state.retryAfter < 0) {
						state.retryAfter = 0;
					} else {
						if (state.retryAfter < 30) {
							state.retryAfter = 30;
						} else if (state.retryAfter > 86400) {
							state.retryAfter = 86400;
						}
						state.retryAfter += Helpers.sRandom.nextInt(31);
						state.retryAfter *= 1000;
					}
				} catch (NumberFormatException ex) {
					// ignored - retryAfter stays 0 in this case.
				}
			}
			throw new StopRequestException();
		}
		if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
			if (Log.isVloggable()) {
				Log.v("handleExceptionStatus, got HTTP redirect " + statusCode);
			}
			// Five redirects have already been followed, so a sixth stops the block.
			if (state.redirectCount >= 5) {
				if (Log.isDloggable()) {
					Log.d("too many redirects for download " + mInfo.mId);
				}
				state.finalStatus = Downloads.STATUS_TOO_MANY_REDIRECTS;
				throw new StopRequestException();
			}
			Header header = response.getFirstHeader("Location");
			if (header != null) {
				if (Log.isVloggable()) {
					Log.v("Location :" + header.getValue());
				}
				try {
					state.newUri = new URI(mInfo.mUri).resolve(new URI(header.getValue())).toString();
					final ContentValues values = new ContentValues();
					values.put("status", state.finalStatus);
					values.put("uri", state.newUri);
				} catch (URISyntaxException ex) {
					if (Log.isDloggable()) {
						Log.d("Couldn't resolve redirect URI " + header.getValue() + " for " + mInfo.mUri);
					}
					state.finalStatus = Downloads.STATUS_BAD_REQUEST;
					throw new StopRequestException();
				}
				// The new URI reaches the row through notifyThroughDatabase; the retry delay is
				// 1000 ms, and the RUNNING_PAUSED status lets the block be restarted at that URI.
				++state.redirectCount;
				state.retryAfter = 1000;
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				throw new StopRequestException();
			}
		}

		// Only 200 and 206 get past this point, and 200 only for a range that starts at byte 0,
		// since its body starts there.
		boolean rangeIgnored = statusCode == 200 && mInfo.mEndBytes > 0
				&& mInfo.mStartBytes + state.bytesSoFar > 0;
		// A redirect without a Location header also ends up here and is classed as an unhandled
		// redirect.
		if ((statusCode != 200 && statusCode != 206) || rangeIgnored) {
			if (Log.isDloggable()) {
				Log.d("http error " + statusCode + " for " + mInfo.mUri);
			}
			if (Downloads.isStatusError(statusCode)) {
				state.finalStatus = statusCode;
			} else if (statusCode >= 300 && statusCode < 400) {
				state.finalStatus = Downloads.STATUS_UNHANDLED_REDIRECT;
			} else if ((state.continuingDownload || rangeIgnored) && statusCode == 200) {
				state.finalStatus = Downloads.STATUS_PRECONDITION_FAILED;
			} else {
				state.finalStatus = Downloads.STATUS_UNHANDLED_HTTP_CODE;
			}
			throw new StopRequestException();
		}
		return statusCode;
	}

	private void handleResponseHeaders(DownloadState state, HeaderState headerState, HttpResponse response)
			throws FileNotFoundException, StopRequestException {
		// Headers are read only on a fresh download; a continuing one keeps what it already has.
		if (!state.continuingDownload) {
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
			header = response.getFirstHeader("ETag");
			if (header != null) {
				headerState.headerETag = header.getValue();
			}
			header = response.getFirstHeader("Transfer-Encoding");
			if (header != null) {
				headerState.headerTransferEncoding = header.getValue();
			}
			// With Transfer-Encoding present, Content-Length is not kept, since a chunked body's
			// length is not given by that header.
			if (headerState.headerTransferEncoding == null) {
				header = response.getFirstHeader("Content-Length");
				if (header != null) {
					headerState.headerContentLength = header.getValue();
				}
			} else if (Log.isVloggable()) {
				Log.v("ignoring content-length because of xfer-encoding");
			}
			if (Log.isVloggable()) {
				Log.v("Accept-Ranges: " + headerState.headerAcceptRanges);
				Log.v("Content-Disposition: " + headerState.headerContentDisposition);
				Log.v("Content-Length: " + headerState.headerContentLength);
				Log.v("Content-Location: " + headerState.headerContentLocation);
				Log.v("Transfer-Encoding: " + headerState.headerTransferEncoding);
				Log.v("writing " + mInfo.mUri + " to " + state.filename);
			}

			// Persists the ETag so a later resume sends it as If-Match through executeDownload and
			// addHeaders.
			final ContentValues values = new ContentValues();
			if (headerState.headerETag != null) {
				values.put("etag", headerState.headerETag);
			}
			mContext.getContentResolver().update(state.subContentUri, values, null, null);
		}
	}

	private InputStream openResponseEntity(DownloadState state, HttpResponse response) throws StopRequestException {
		try {
			return response.getEntity().getContent();
		} catch (IOException ex) {
			if (Log.isIloggable()) {
				if (Helpers.isNetworkAvailable(mContext)) {
					Log.i("Get Failed " + mInfo.mId + ", Net Up");
				} else {
					Log.i("Get Failed " + mInfo.mId + ", Net Down");
				}
			}

			// Shared failure policy: with no network, pause without retry, which resets numfailed
			// to 0. With the network up and fewer than 5 failures, pause and allow a retry.
			// Otherwise fail with a data error.
			if (!Helpers.isNetworkAvailable(mContext)) {
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
			} else {
				if (mInfo.mNumFailed < 5) {
					state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
					state.canRetry = true;
				} else {
					if (Log.isDloggable()) {
						Log.d("IOException getting entity for " + mInfo.mUri + " : " + ex);
					}
					state.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
				}
			}

			throw new StopRequestException();
		}
	}

	private HttpResponse sendRequest(DownloadState state, HttpClient client, HttpUriRequest request)
			throws StopRequestException {
		try {
			return client.execute(request);
		} catch (IllegalArgumentException ex) {
			if (Log.isDloggable()) {
				Log.d("Arg exception trying to execute request for " + mInfo.mUri + " : " + ex);
			}
			// Aborting the request releases its connection before the run stops.
			state.finalStatus = Downloads.STATUS_BAD_REQUEST;
			request.abort();
			throw new StopRequestException();
		} catch (IOException ex) {
			if (Log.isIloggable()) {
				if (Helpers.isNetworkAvailable(mContext)) {
					Log.i("Execute Failed " + mInfo.mId + ", Net Up");
				} else {
					Log.i("Execute Failed " + mInfo.mId + ", Net Down");
				}
			}

			// Same network and failure-count policy as openResponseEntity.
			if (!Helpers.isNetworkAvailable(mContext)) {
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
			} else {
				if (mInfo.mNumFailed < 5) {
					state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
					state.canRetry = true;
				} else {
					if (Log.isDloggable()) {
						Log.d("IOException trying to execute request for " + mInfo.mUri + " : " + ex);
					}
					state.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
				}
			}

			request.abort();
			throw new StopRequestException();
		}
	}

	private void transferData(DownloadState state, HeaderState headerState, byte data[], InputStream entityStream)
			throws StopRequestException {
		// Progress is written to the row at most once a second, counted from here.
		long lastUpdateTime = SystemClock.elapsedRealtime();
		// The loop runs while mControl is 0. A value of 1 seen under the lock pauses inside the
		// loop, and any other nonzero value drops out to the pause after it.
		while (mInfo.mControl == 0) {
			int bytesRead;
			try {
				bytesRead = entityStream.read(data, 0, data.length);
			} catch (IOException ex) {
				if (Log.isIloggable()) {
					if (Helpers.isNetworkAvailable(mContext)) {
						Log.i("Read Failed " + mInfo.mId + ", Net Up");
					} else {
						Log.i("Read Failed " + mInfo.mId + ", Net Down");
					}
				}

				// A failed read follows the same network and failure-count policy as sending the
				// request.
				if (!Helpers.isNetworkAvailable(mContext)) {
					state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				} else {
					if (mInfo.mNumFailed < 5) {
						state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
						state.canRetry = true;
					} else {
						if (Log.isVloggable()) {
							Log.v("download IOException for " + mInfo.mUri + " : " + ex);
						}
						state.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
					}
				}

				throw new StopRequestException();
			}

			if (Log.isVloggable()) {
				Log.v("bytesRead: " + bytesRead + ", bytesSoFar: " + state.bytesSoFar);
			}

			if (bytesRead == -1) { // end of stream reached
				if (Log.isVloggable()) {
					Log.v("Block mInfo.mTotalBytes: " + mInfo.mTotalBytes);
					Log.v("Block downloadState.bytesSoFar: " + state.bytesSoFar);
				}

				// A block with no end offset covers the rest of the file, so end of stream counts
				// as success, and the row gets status 200 straight away.
				if (mInfo.mEndBytes <= 0) {
					final ContentValues values = new ContentValues();
					values.put("current_bytes", state.bytesSoFar);
					values.put("status", 200);
					mContext.getContentResolver().update(state.subContentUri, values, null, null);
					if (Log.isVloggable()) {
						Log.v("mInfo.mEndBytes <= 0, and read bytes: -1, assuming success");
					}
					state.finalStatus = Downloads.STATUS_SUCCESS;
					throw new StopRequestException();
				}

				// A bounded block that ended short of mTotalBytes is paused or failed. If the
				// counts match, finalStatus keeps the value set by the last chunk.
				if (state.bytesSoFar != mInfo.mTotalBytes) {
					if (!Helpers.isNetworkAvailable(mContext)) {
						state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
					} else {
						if (mInfo.mNumFailed < 5) {
							state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
							state.canRetry = true;
						} else {
							state.finalStatus = Downloads.STATUS_HTTP_DATA_ERROR;
						}
					}
				}

				if (Log.isVloggable()) {
					Log.v("downloadState.finalStatus: " + state.finalStatus);
				}

				final ContentValues values = new ContentValues();
				values.put("current_bytes", state.bytesSoFar);
				values.put("status", state.finalStatus);
				mContext.getContentResolver().update(state.subContentUri, values, null, null);

				throw new StopRequestException();
			}

			state.gotData = true;

			// Locking on mInfo lets code that sets mControl under the same lock see a consistent
			// pause request.
			synchronized (mInfo) {
				if (mInfo.mControl == 1) {

					if (Log.isVloggable()) {
						Log.v("paused " + mInfo.mUri);
					}
					final ContentValues values = new ContentValues();
					mContext.getContentResolver().update(state.subContentUri, values, null, null);

					state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
					throw new StopRequestException();
				}
			}

			// Checked after every chunk, so a network change stops the block at its next read.
			if (!mInfo.canDownloadAtCurrentNetWork()) {
				if (Log.isDloggable()) {
					Log.d("this download can not download at this network # " + mInfo.mUri);
				}
				{
					final ContentValues values = new ContentValues();
					mContext.getContentResolver().update(state.subContentUri, values, null, null);

				}
				state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
				throw new StopRequestException();
			}

			// cancel by user
			if (mInfo.mStatus == Downloads.STATUS_CANCELED) {

				if (Log.isDloggable()) {
					Log.d("canceled " + mInfo.mUri);
				}
				{
					final ContentValues values = new ContentValues();
					values.put("speed", 0);
					mContext.getContentResolver().update(state.subContentUri, values, null, null);
				}
				state.finalStatus = Downloads.STATUS_CANCELED;
				throw new StopRequestException();
			}

			writeToFile(state, data, bytesRead);

			state.bytesSoFar += bytesRead;
			// Mirrors the count into the shared BlockInfo so other code sees live progress.
			mInfo.mBytesSoFar = state.bytesSoFar;

			// The end offset is inclusive. Start 1000, end 1999 and 1000 bytes done gives
			// 1000+1000-1 = 1999, so the block is complete.
			if ((mInfo.mBytesSoFar + mInfo.mStartBytes - 1) == mInfo.mEndBytes) {
				state.finalStatus = Downloads.STATUS_SUCCESS;

			} else {
				state.finalStatus = Downloads.STATUS_RUNNING;
			}

			long now = SystemClock.elapsedRealtime();
			// Skips the database write inside the one-second window, except when the block has
			// just completed.
			if (Math.abs(now - lastUpdateTime) < 1000L && state.finalStatus != Downloads.STATUS_SUCCESS) {
				continue;
			}
			lastUpdateTime = now;

			if (Log.isVloggable()) {
				Log.v("update Block table and current status: " + state.finalStatus);
			}

			{
				final ContentValues values = new ContentValues();
				values.put("current_bytes", mInfo.mBytesSoFar);
				values.put("status", state.finalStatus);

				int result = mContext.getContentResolver().update(state.subContentUri, values, null, null);
				// No row was updated, so the block row is taken as gone and the transfer stops.
				if (result <= 0) {
					throw new StopRequestException();
				}
			}
		}
		state.finalStatus = Downloads.STATUS_RUNNING_PAUSED;
		if (Log.isVloggable()) {
			Log.v("Download Block has be paused or cancled, mInfo.mStatus: " + mInfo.mStatus);
		}
		throw new StopRequestException();
	}

	/**
	 * The file is checked before every chunk so a file deleted during the download stops the block
	 * with its own status instead of writing elsewhere.
	 */
	private void writeToFile(DownloadState state, byte[] data, int bytesRead) throws StopRequestException {
		try {
			File file = new File(state.filename);
			if (file.exists() == true) {
				state.mAccessFile.write(data, 0, bytesRead);
			} else {
				if (Log.isVloggable()) {
					Log.v("writeToFile, file not exist: " + state.filename);
				}
				state.finalStatus = Downloads.STATUS_HAS_DELETED_FILE;
				throw new StopRequestException();
			}
		} catch (IOException e) {
			if (Log.isVloggable()) {
				Log.v("writeToFile, File write IO exception");
			}

			// A write error is a file error when the SD card is present with more than 8192 bytes
			// free; otherwise it is treated as a pausable storage problem.
			if (StorageHelper.isSDCardAvailable() && StorageHelper.getAvailedStorageSize() > 8192L) {
				state.finalStatus = Downloads.STATUS_FILE_ERROR;
			} else {
				state.finalStatus = Downloads.STATUS_FILE_SD_NOT_AVAILABLE_PAUSE;
			}
			throw new StopRequestException();
		}
	}

	/**
	 * Adds request headers. For a bounded block it requests only the remaining bytes, capped at
	 * the section size the plugin factory gives.
	 */
	private void addHeaders(DownloadState state, String headerETag, HttpRequest request) throws StopRequestException {
		if (mInfo.mCookies != null) {
			request.addHeader("Cookie", mInfo.mCookies);
		}
		if (mInfo.mReferer != null) {
			request.addHeader("Referer", mInfo.mReferer);
		}

		if (headerETag != null) {
			request.addHeader("If-Match", headerETag);
		}

		if (mInfo.mEndBytes > 0) {
			// Example: start 1000, 200 bytes done, end 4999, section size 1000 gives start 1200.
			// The remaining 3800 bytes exceed the section, so the end becomes 2199 and the header
			// is bytes=1200-2199.
			int newStartBytes = mInfo.mStartBytes + state.bytesSoFar;
			int newEndBytes = mInfo.mEndBytes;
			int sectionDownloadSize = DownloadSystemFactory.getInstance().getSectionDownloadSize(mInfo);
			if (sectionDownloadSize < (newEndBytes - newStartBytes + 1)) {
				newEndBytes = newStartBytes + sectionDownloadSize - 1;
			}

			if (Downloads.isStatusCompleted(state.finalStatus) || newStartBytes > newEndBytes) {
				// nothing left to fetch for this block
				state.finalStatus = Downloads.STATUS_SUCCESS;
				throw new StopRequestException();
			}

			if (Log.isVloggable()) {
				Log.v("Set Request range:bytes=" + newStartBytes + "-" + newEndBytes);
			}

			if (mInfo.mEndBytes > 0 && newEndBytes > 0) {
				request.addHeader("Range", "bytes=" + newStartBytes + "-" + newEndBytes);
			} else {
				request.addHeader("Range", "bytes=" + newStartBytes + "-");
			}

		}

	}

	/**
	 * Lowercases, trims and drops parameters, so " Text/HTML; charset=UTF-8" becomes "text/html".
	 * A null input surfaces as NullPointerException and yields null.
	 */
	private String sanitizeMimeType(String mimeType) {
		try {
			mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);

			final int semicolonIndex = mimeType.indexOf(';');
			if (semicolonIndex != -1) {
				mimeType = mimeType.substring(0, semicolonIndex);
			}
			return mimeType;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * The type for the extension after the last dot wins over the given type when the platform map
	 * knows it. For "a.b.txt" the extension is "txt". With no dot or an unknown extension the
	 * given type is returned unchanged.
	 */
	private String fixMimeType(String mimeType, String filename) {
		final int lastDotIndex = filename.lastIndexOf('.');
		String typeFromExt = null;
		if (lastDotIndex != -1) {
			String extension = filename.substring(lastDotIndex + 1);
			typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (typeFromExt != null) {
				if (!typeFromExt.equalsIgnoreCase(mimeType)) {
					mimeType = typeFromExt;
				}
			}
		}
		return mimeType;
	}

	private void notifyThroughDatabase(int status, boolean canRetry, int retryAfter, int redirectCount, boolean gotData,
			String uri) {
		if (Log.isVloggable()) {
			Log.v("notifyThroughDatabase E, status: " + status + ", canRetry: " + canRetry + ", retryAfter: " + retryAfter
					+ ", redirectCount: " + redirectCount + ", gotData: " + gotData + ", uri: " + uri);
		}
		final ContentValues values = new ContentValues();
		values.put("status", status);
		if (uri != null) {
			values.put("uri", uri);
		}
		values.put("lastmod", System.currentTimeMillis());
		// Packs two values in one column: the redirect count above bit 28, the retry delay in ms
		// below. For example, 1 redirect and 1000 ms give 268435456 + 1000 = 268436456. The
		// largest delay, 86430000 ms, stays below 2^28.
		values.put("method", (redirectCount << 28) + retryAfter);
		// A non-retryable outcome resets the failure count. A retry after receiving data counts as
		// one failure. A retry with no data increments the stored count and the shared BlockInfo.
		if (!canRetry) {
			values.put("numfailed", 0);
		} else if (gotData) {
			values.put("numfailed", 1);
		} else {
			values.put("numfailed", mInfo.mNumFailed + 1);
			mInfo.mNumFailed += 1;
		}
		mContext.getContentResolver().update(ContentUris.withAppendedId(DownBlocks.CONTENT_URI_BLOCK, mInfo.mId), values,
				null, null);
	}
}
