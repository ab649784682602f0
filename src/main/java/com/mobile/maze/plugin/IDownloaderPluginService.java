/*
 * Defines the download plugin's remote interface and its Binder plumbing: Stub is the service-side
 * base that unpacks incoming calls, and Proxy is the client side that packs them. asInterface
 * returns the local Stub directly when the binder lives in the caller's process and otherwise
 * wraps it in a Proxy, so callers use the same interface either way. Each remote call writes the
 * interface token, then each parcelable argument as an int presence flag (1 or 0) followed by its
 * contents. It then sends a fixed transaction code and reads an exception marker before any
 * result. Stub and Proxy must stay in step: same codes and the same order of writes and reads.
 */
package com.mobile.maze.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mobile.maze.downloads.BlockInfo;
import com.mobile.maze.downloads.DownloadInfo;
import com.mobile.maze.downloads.DownloadNetworkInfo;

public interface IDownloaderPluginService extends IInterface {
    public static abstract class Stub extends Binder implements IDownloaderPluginService {
        /**
         * Written as the interface token by Proxy, checked by Stub, and used to look up the local
         * object in asInterface.
         */
        private static final String DESCRIPTOR = "com.mobile.maze.plugin.IDownloaderPluginService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, 0 through 5 above it; a code maps
         * to the same method only while client and service are built with the same numbering.
         */
        static final int TRANSACTION_processUrl = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_canDownloadAtCurrentNetwork = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_updateNotifications = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelCertainNotification = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyCompleteByIntent = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSectionDownloadSize = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it for
            // in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloaderPluginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder belongs to this process, in which case calls go
            // straight to the object with no parceling.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof IDownloaderPluginService) {
                return (IDownloaderPluginService)iIn;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers descriptor queries from remote callers with the interface name.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_processUrl: {
                    // Throws SecurityException if the caller's token differs from DESCRIPTOR, so
                    // parcels meant for another interface are rejected.
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo downloadInfo;
                    // A zero flag means the client passed null, and the implementation then
                    // receives null.
                    if (data.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        downloadInfo = null;
                    }
                    String _result = this.processUrl(downloadInfo);
                    // Marks a normal return so Proxy's readException finds no exception before
                    // reading the result.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_canDownloadAtCurrentNetwork: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadNetworkInfo downloadNetworkInfo;
                    if (data.readInt() != 0) {
                        downloadNetworkInfo = DownloadNetworkInfo.CREATOR.createFromParcel(data);
                    } else {
                        downloadNetworkInfo = null;
                    }

                    boolean _result = this.canDownloadAtCurrentNetwork(downloadNetworkInfo);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_updateNotifications: {
                    data.enforceInterface(DESCRIPTOR);

                    this.updateNotifications();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelCertainNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo dinfo;
                    if (data.readInt() != 0) {
                        dinfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        dinfo = null;
                    }
                    this.cancelCertainNotification(dinfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyCompleteByIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    DownloadInfo dinfo;
                    if (data.readInt() != 0) {
                        dinfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        dinfo = null;
                    }
                    this.notifyCompleteByIntent(dinfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSectionDownloadSize: {
                    data.enforceInterface(DESCRIPTOR);
                    BlockInfo blockInfo;
                    if (data.readInt() != 0) {
                        blockInfo = BlockInfo.CREATOR.createFromParcel(data);
                    } else {
                        blockInfo = null;
                    }
                    int result = this.getSectionDownloadSize(blockInfo);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloaderPluginService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than itself, so asBinder on a Proxy leads back
                // to the service's object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String processUrl(DownloadInfo downloadInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadInfo != null) {
                        // The flag lets the service tell null from a present argument; it must
                        // come before the object data because Stub reads it first.
                        _data.writeInt(1);
                        downloadInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call that waits for the reply.
                    mRemote.transact(TRANSACTION_processUrl, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise the result
                    // string follows.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels return to the pool in finally, also when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo downloadNetworkInfo)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadNetworkInfo != null) {
                        _data.writeInt(1);
                        downloadNetworkInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_canDownloadAtCurrentNetwork, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateNotifications() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // No arguments follow the token, matching the Stub case that reads nothing
                    // else.
                    mRemote.transact(TRANSACTION_updateNotifications, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void cancelCertainNotification(DownloadInfo dinfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (dinfo != null) {
                        _data.writeInt(1);
                        dinfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_cancelCertainNotification, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyCompleteByIntent(DownloadInfo dinfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (dinfo != null) {
                        _data.writeInt(1);
                        dinfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_notifyCompleteByIntent, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSectionDownloadSize(BlockInfo blockInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (blockInfo != null) {
                        _data.writeInt(1);
                        blockInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_getSectionDownloadSize, _data, _reply, 0);
                    _reply.readException();

                    // The int read here is whatever the service's implementation returned, passed
                    // through unchanged.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

        }
    }

    /**
     * Declared in the same order as the transaction codes, though only the constants in Stub
     * decide which code reaches which method.
     */
    public String processUrl(DownloadInfo dinfo) throws RemoteException;

    public boolean canDownloadAtCurrentNetwork(DownloadNetworkInfo downloadNetworkInfo)
            throws RemoteException;

    public void updateNotifications() throws RemoteException;

    public void cancelCertainNotification(DownloadInfo dinfo) throws RemoteException;

    public void notifyCompleteByIntent(DownloadInfo dinfo) throws RemoteException;

    public int getSectionDownloadSize(BlockInfo blockInfo) throws RemoteException;

}
