/*
 * Runs cloud actions through native calls, using a session built from the VIP user's cloud session
 * ID and key. beginCloudAction must come before the list, add and delete methods, since they all
 * use the shared mSession; endCloudAction cleans it and sets it to null. Each action catches
 * CloudServiceException and returns its error code, or 0 when nothing was thrown. Add and delete
 * store the version returned by the native call in the given CloudBaseInfo.
 */
package com.solletia.player.core.p2p.service.cloud;

import com.solletia.player.core.p2p.VipUserInfo;

import java.util.List;

public class CloudServiceManager {
	private VipUserInfo mVipUserInfo;
	private Session mSession;

	public CloudServiceManager(VipUserInfo userInfo) {
		mVipUserInfo = userInfo;
	}
	
	/**
	 * Cleans any earlier session before replacing it, so calling this twice does not leave the old
	 * session behind uncleaned.
	 */
	public void beginCloudAction() {
		if (mSession != null) {
			mSession.cleanSession();
		}
		
		mSession = new Session(mVipUserInfo.szCloudSessionID, mVipUserInfo.iKey);
	}

	public void endCloudAction() {
		if (mSession != null) {
			mSession.cleanSession();
			mSession = null;
		}
	}
	
	/**
	 * With fromOtherThread false, the shared session is used, so beginCloudAction must have been
	 * called first.
	 */
	public int getCloudBaseInfo(CloudBaseInfo cloudBaseInfo, boolean fromOtherThread) {
		int errorCode = 0;
		Session session = null;
		
		try {
			// Uses a session of its own, cleaned in finally. The shared session is left as it is.
			session = fromOtherThread
					? new Session(mVipUserInfo.szCloudSessionID, mVipUserInfo.iKey) : mSession;
			CloudJNIWrapper.getCloudVersion(session, cloudBaseInfo);			
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		} finally {
			// Only a session made by this call is cleaned; the shared one stays open for later
			// actions.
			if (fromOtherThread && session != null) {
				session.cleanSession();
			}
		}
		
		return errorCode;
	}
	
	/**
	 * Pages through the listing: next starts at 0, and each native call returns the next start
	 * position, until it returns 0 or less. For example, returns of 3 and then 0 mean two calls.
	 */
	public int getCloudFiles(int locationId, List<CloudFile> cloudFiles) {
		int errorCode = 0;
		short next = 0;
		
		try {
			do {
				next = CloudJNIWrapper.getFilesByLocation(mSession, locationId, next, cloudFiles);
			} while (next > 0);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
	
	/**
	 * Same paging loop as getCloudFiles, but for folders.
	 */
	public int getCloudFolders(int locationId, List<CloudFile> cloudFolders) {
		int errorCode = 0;
		short next = 0;
		
		try {
			do {
				next = CloudJNIWrapper.getFoldersByLocation(mSession, locationId, next, cloudFolders);
			} while (next > 0);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
	
	public int cloudAddFile(CloudFile cloudFile, CloudBaseInfo cloudBaseInfo) {
		int errorCode = 0;
		
		try {
			// The version is set only if the upload returns normally; on an exception,
			// cloudBaseInfo keeps its old value.
			cloudBaseInfo.version = CloudJNIWrapper.uploadFile(mSession, cloudFile);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
	
	public int cloudAddFolder(CloudFile cloudFolder, CloudBaseInfo cloudBaseInfo) {
		int errorCode = 0;
		
		try {
			cloudBaseInfo.version = CloudJNIWrapper.uploadFolder(mSession, cloudFolder);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
	
	public int cloudDeleteFiles(List<CloudFile> cloudFiles, CloudBaseInfo cloudBaseInfo) {
		int errorCode = 0;
		
		try {
			cloudBaseInfo.version = CloudJNIWrapper.deleteFile(mSession, cloudFiles);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
	
	public int cloudDeleteFolders(List<CloudFile> cloudFolders, CloudBaseInfo cloudBaseInfo) {
		int errorCode = 0;
		
		try {
			cloudBaseInfo.version = CloudJNIWrapper.deleteFolder(mSession, cloudFolders);
		} catch (CloudServiceException e) {
			errorCode = e.getErrorCode();
		}
		
		return errorCode;
	}
}
