/*
 * Describes one cloud file or folder and carries it across a Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so both must change together or every
 * later field is read shifted.
 */
package com.solletia.player.core.p2p.service.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CloudFile - 云文件信息
 */
public class CloudFile implements Parcelable {

	public int id;
	public String name;
	public int createDate;
	public int parentId;
	public String hash;
	public int format;
	public int duration;
	public int rate;
	public short videoWidth;
	public short videoHeight;
	public int lastTime;
	public long size;
	public int version;
	/**
	 * A new object starts at 0 here; the Parcel constructor overwrites it with the value that was
	 * sent.
	 */
	public int isFolder = 0;
	
	public static final Parcelable.Creator<CloudFile> CREATOR = new Parcelable.Creator<CloudFile>() {
		public CloudFile createFromParcel(Parcel in) {
			return new CloudFile(in);
		}
		
		public CloudFile[] newArray(int size) {
			return new CloudFile[size];
		}
	};
	
	public CloudFile() {}
	
	public CloudFile(Parcel in) {
		id = in.readInt();
		name = in.readString();
		createDate = in.readInt();
		parentId = in.readInt();
		hash = in.readString();
		format = in.readInt();
		duration = in.readInt();
		rate = in.readInt();
		// Width and height are written with writeInt after widening from short, so the cast back
		// to short returns the original value.
		videoWidth = (short)in.readInt();
		videoHeight = (short)in.readInt();
		lastTime = in.readInt();
		// Size travels as a double and is cast back to long, which is exact up to 2^53 bytes; the
		// fractional part is dropped by the cast.
		size = (long)in.readDouble();
		version = in.readInt();
		isFolder = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Shows only name, id and parent id, for logging.
		return "(name:" + name + " id:" + id + " pid:" + parentId + ")";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(createDate);
		dest.writeInt(parentId);
		dest.writeString(hash);
		dest.writeInt(format);
		dest.writeInt(duration);
		dest.writeInt(rate);
		dest.writeInt(videoWidth);
		dest.writeInt(videoHeight);
		dest.writeInt(lastTime);
		dest.writeDouble(size);
		dest.writeInt(version);
		dest.writeInt(isFolder);
	}
}
