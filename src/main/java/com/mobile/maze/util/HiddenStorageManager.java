/*
 * Calls StorageManager and storage-volume methods by name at runtime through
 * Reflector.invokeMethod, and wraps each call in a static helper. Each wrapper catches any
 * exception, prints it and returns a fallback: null for arrays and strings, false for flags, -1
 * for the storage id. getMountedVolumeInfoList combines getVolumePaths and getVolumeState. It
 * keeps only paths whose state equals MEDIA_MOUNTED and stores each one as a VolumeInfo record.
 */
package com.mobile.maze.util;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class HiddenStorageManager {

    /**
     * Plain holder of one volume's path and state; getMountedVolumeInfoList only creates it with
     * the state MEDIA_MOUNTED.
     */
    public static class VolumeInfo{
        public VolumeInfo() {
        }
        public String path;
        public String state;
        @Override
        public String toString() {
            return "VolumeInfo [path=" + path + ", state=" + state + "]";
        }
    }

    public static List<VolumeInfo> getMountedVolumeInfoList(StorageManager manager) {
        List<VolumeInfo> mountedVolumeList = new ArrayList<VolumeInfo>();
        // A null path array, as getVolumePaths returns on any exception, yields an empty list; the
        // method never returns null.
        String[] paths = HiddenStorageManager.getVolumePaths(manager);
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                // Empty paths are skipped. A null state from a failed lookup fails the equals
                // check, so that volume is left out.
                if (!TextUtils.isEmpty(path)) {
                    String state = HiddenStorageManager.getVolumeState(manager, path);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        VolumeInfo volume = new VolumeInfo();
                        volume.path = path;
                        volume.state = state;
                        mountedVolumeList.add(volume);
                    }
                }
            }
        }
        return mountedVolumeList;
    }

    public static Object[] getVolumeList(Object instance){
        Object[] volumeArray = null;
        try{
            // The cast sits inside the try, so a result of the wrong type also ends in the catch
            // and returns null.
            volumeArray = (Object[]) Reflector.invokeMethod(instance, "getVolumeList", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumeArray;
    }

    public static String[] getVolumePaths(Object instance){
        String[] volumeArray = null;
        try{
            volumeArray = (String[]) Reflector.invokeMethod(instance, "getVolumePaths", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumeArray;
    }

    public static String getVolumeState(Object instance, String mountPoint){
        String state = null;
        try{
            // The parameter type array selects the overload that takes a single String, and
            // mountPoint is passed as that argument.
            state = (String) Reflector.invokeMethod(instance, "getVolumeState",
                                                                new Class[]{String.class},
                                                                new Object[]{mountPoint});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static boolean isRemovable(Object instance){
        boolean isRemovable = false;
        try{
            // A null result would throw NullPointerException on unboxing; the catch turns that
            // into false as well.
            isRemovable = (Boolean) Reflector.invokeMethod(instance, "isRemovable", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRemovable;
    }

    public static boolean isPrimary(Object instance){
        boolean isPrimary = false;
        try{
            isPrimary = (Boolean) Reflector.invokeMethod(instance, "isPrimary", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPrimary;
    }

    public static boolean isEmulated(Object instance){
        boolean isEmulated = false;
        try{
            isEmulated = (Boolean) Reflector.invokeMethod(instance, "isEmulated", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEmulated;
    }

    public static int getStorageId(Object instance){
        // -1 is returned when the call fails, so it marks an unknown id.
        int storageId = -1;
        try{
            storageId = (Integer) Reflector.invokeMethod(instance, "getStorageId", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return storageId;
    }
}
