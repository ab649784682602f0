/*
 * Startup statistics record that is serialized in two ways. Jackson maps its fields to the numeric
 * JSON keys "12", "77" and "78" plus inherited fields such as type. Parcelable carries only type,
 * battery status, network type and offline flag, for example through an Intent extra. The
 * constructor stamps type 30, which StatApi later uses to pick this class back out of saved JSON.
 */
package com.solletia.plugin.core.api.mapping.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.solletia.player.utils.json.JacksonUtils;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 播放器启动统计请求参数
 */
@SuppressWarnings("unchecked")
public class StartStatParam extends CommonStatBaseParam implements Parcelable {
	/**
	 * 启动统计的类型值
	 */
	public static final int TYPE = 30;

	static final long serialVersionUID = 7910331958479298954L;

	/**
	 * 是否离线数据
	 */
	private int mOffline = 0;

	/**
	 * 网络类型
	 */
	private int mNetworkType = 0;

	/**
	 * 电量状态
	 */
	private int mBatteryStatus = 0;

	public StartStatParam() {
		super();
		// The type must stay 30 so findParamClass can map saved offline lines back to this class.
		this.setType(TYPE);
	}

	/**
	 * The getter and setter share key "12", so JSON written and JSON read back use the same field.
	 */
	@JsonProperty("12")
	public void setOffline(int value) {
		this.mOffline = value;
	}
	
	@JsonProperty("12")
	public int getOffline() {
		return mOffline;
	}

	@JsonProperty("77")
	public void setNetworkType(int value) {
		this.mNetworkType = value;
	}

	@JsonProperty("77")
	public int getNetworkType() {
		return mNetworkType;
	}

    @JsonProperty("78")
    public void setBatteryStatus(int value) {
    	this.mBatteryStatus = value;
    }

    @JsonProperty("78")
    public int getBatteryStatus() {
    	return mBatteryStatus;
    }
    
	@Override
	public String toString() {
		// The JSON text returned here is what StatService writes as an offline line, so changing
		// toString changes the saved format.
		JacksonUtils jacksonUtils = JacksonUtils.shareJacksonUtils();
		String json = jacksonUtils.parseObj2Json(this);
		return json;
	}
	
	// Parcelable 的实现
	private StartStatParam(Parcel in) {
		// Reads in exactly the order writeToParcel writes: type, battery, network, offline.
		// Inherited fields other than type are not carried.
		int type = in.readInt();
		this.setType(type);
		this.mBatteryStatus = in.readInt();
		this.mNetworkType = in.readInt();
		this.mOffline = in.readInt();
	}

    /**
     * 从 Parcel 中恢复对象
     */
    public static final Parcelable.Creator<StartStatParam> CREATOR =
           new Parcelable.Creator() {
    	//从 Parcel 创建实例
        public StartStatParam createFromParcel(Parcel in) {
        	return new StartStatParam(in);
        }
           
       //创建数组
        public StartStatParam[] newArray(int size) {
        	return new StartStatParam[size];
        }
    };

	/**
	 * 序列化内容描述
	 */
	public int describeContents() {
		return 0;
	}

    /**
     * 序列化
     */
    public void writeToParcel(Parcel paramParcel, int paramInt) {
    	// This order must match the Parcel constructor; reordering would swap values on read.
    	paramParcel.writeInt(this.getType());
    	paramParcel.writeInt(this.mBatteryStatus);
    	paramParcel.writeInt(this.mNetworkType);
    	paramParcel.writeInt(this.mOffline);
	}
    
}
