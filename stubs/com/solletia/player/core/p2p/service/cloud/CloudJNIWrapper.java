/*
 * Stand-in for the native cloud storage binding. The cloud service is not here: files and folders
 * are kept in memory for this process, and every change raises the cloud version by one. A
 * cleaned session fails with error code 1.
 */
package com.solletia.player.core.p2p.service.cloud;

import java.util.ArrayList;
import java.util.List;

public final class CloudJNIWrapper {
    private static final List<CloudFile> entries = new ArrayList<CloudFile>();
    private static int version = 0;

    public static synchronized void getCloudVersion(Session session, CloudBaseInfo info)
            throws CloudServiceException {
        check(session);
        info.version = version;
    }

    /**
     * Adds every file under the location in one page and returns 0 (no next page).
     */
    public static synchronized short getFilesByLocation(Session session, int location, short next,
            List<CloudFile> files) throws CloudServiceException {
        return list(session, location, 0, files);
    }

    public static synchronized short getFoldersByLocation(Session session, int location, short next,
            List<CloudFile> folders) throws CloudServiceException {
        return list(session, location, 1, folders);
    }

    public static synchronized int uploadFile(Session session, CloudFile file)
            throws CloudServiceException {
        check(session);
        file.isFolder = 0;
        entries.add(file);
        return ++version;
    }

    public static synchronized int uploadFolder(Session session, CloudFile folder)
            throws CloudServiceException {
        check(session);
        folder.isFolder = 1;
        entries.add(folder);
        return ++version;
    }

    public static synchronized int deleteFile(Session session, List<CloudFile> files)
            throws CloudServiceException {
        return delete(session, files);
    }

    public static synchronized int deleteFolder(Session session, List<CloudFile> folders)
            throws CloudServiceException {
        return delete(session, folders);
    }

    private static short list(Session session, int location, int isFolder, List<CloudFile> out)
            throws CloudServiceException {
        check(session);
        for (CloudFile entry : entries) {
            if (entry.parentId == location && entry.isFolder == isFolder) {
                out.add(entry);
            }
        }
        return 0;
    }

    private static int delete(Session session, List<CloudFile> targets) throws CloudServiceException {
        check(session);
        for (CloudFile target : targets) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).id == target.id) {
                    entries.remove(i);
                }
            }
        }
        return ++version;
    }

    private static void check(Session session) throws CloudServiceException {
        if (session == null || session.sessionId == null) {
            throw new CloudServiceException(1);
        }
    }
}
