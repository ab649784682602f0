/*
 * Holds a cloud's version number and its total and used space, and carries them across a Parcel as
 * three ints.
 */
package com.solletia.player.core.p2p.service.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 云基本信息
 */
public class CloudBaseInfo implements Parcelable {

	public int version;		// 云版本号
	public int totalSpace;	// 总空间
	public int usedSpace;	// 空间已使用量
	
	public static final Parcelable.Creator<CloudBaseInfo> CREATOR = new Parcelable.Creator<CloudBaseInfo>() {
		public CloudBaseInfo createFromParcel(Parcel in) {
			return new CloudBaseInfo(in);
		}
		
		public CloudBaseInfo[] newArray(int size) {
			return new CloudBaseInfo[size];
		}
	};	
	
	public CloudBaseInfo() {
	}
	
	/**
	 * Reads in the same order writeToParcel writes (version, totalSpace, usedSpace), so any new
	 * field must be added at the same place in both.
	 */
	public CloudBaseInfo(Parcel in) {
		version = in.readInt();
		totalSpace = in.readInt();
		usedSpace = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Refills an existing object from a Parcel instead of creating a new one, using the same field
	 * order as the constructor.
	 */
	public void readFromParcel(Parcel in) {
		version = in.readInt();
		totalSpace = in.readInt();
		usedSpace = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(version);
		dest.writeInt(totalSpace);
		dest.writeInt(usedSpace);
	}
}
