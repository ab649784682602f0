/*
 * Decides whether device info needs reporting again. collectDeviceInfo uses initPreInfo to read
 * four cheap values into the DeviceStatParam: OS release, operator, MAC and Google Maps presence.
 * It compares them with the values kept in DeviceInfoStore and saves any that differ. Only if at
 * least one changed does it fill the costlier screen, CPU, memory, brand and model fields through
 * initAllInfo and return the param; otherwise it returns null. The store is updated before the
 * caller sends, so a failed send is not detected as a change later.
 */
package com.solletia.plugin.core.stat;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mobile.maze.util.SystemInfoUtil;
import com.solletia.player.utils.CpuUtil;
import com.solletia.player.utils.LogUtils;
import com.solletia.plugin.core.api.mapping.params.DeviceStatParam;
import com.solletia.plugin.core.config.DeviceInfoStore;

/**
 * 设备信息统计收集构造类
 */
public final class DeviceStatCollector {
	private static final String TAG = "DeviceStatCollector";
	
    private Context context;

	/**
	 * 设备统计参数
	 */
	private DeviceStatParam deviceParam;

    public DeviceStatCollector(Context mContext) {
        context = mContext;
        deviceParam = new DeviceStatParam();
    }

    /**
     * 检测设备信息是否发生改变.如果设备信息未改变,返回Null
     */
    public final DeviceStatParam collectDeviceInfo() {
    	LogUtils.debug(TAG, "isDeviceInfoChanged ");
        
        if (deviceParam != null) {
        	initPreInfo(context);
        }
        
        //读取已保存的设备信息
        String currOsVersion = DeviceInfoStore.getString(context, 1);
        String currMac = DeviceInfoStore.getString(context, 3);
        int currOperator = DeviceInfoStore.getInt(context, 2);
        int currHasGGMap = DeviceInfoStore.getInt(context, 5);
        
        //取正在发送的信息
        String osVersion = this.deviceParam.getOsVersion();
        String mac = this.deviceParam.getMac();
        int op = this.deviceParam.getOperator();
        int hasGGMap = this.deviceParam.getHasGoogleMap();
        
        int count = 0;
        
        //比较并保存发生变化的信息
    	if (osVersion != null) {
    		if (!osVersion.equals(currOsVersion)) {
	    		count++;
	    		DeviceInfoStore.putString(context, 1, osVersion);
    		}
    	}
    	
        // Ints are compared directly, e.g. operator saved as 1 and now 2 raises count and saves 2.
        if (op != currOperator) {
        	count++;
        	DeviceInfoStore.putInt(context, 2, op);
        }
        
        if (mac != null) {
        	if (!mac.equals(currMac)) {
        		count++;
        		DeviceInfoStore.putString(context, 3, mac);
        	}
        }

        if (hasGGMap != currHasGGMap) {
        	count++;
            DeviceInfoStore.putInt(context, 5, hasGGMap);	
        }
        
        // Any single difference triggers a full report.
        boolean isDeviceInfoChanged = count != 0;
        LogUtils.debug(TAG, "isDeviceInfoChanged: " + isDeviceInfoChanged);
        
        if (isDeviceInfoChanged) {
        	
        	if (deviceParam != null) {
        		initAllInfo(context);
        	}
        	
        } else {
        	//无需发送
        	return null;
        }

        return deviceParam;
    }
    
    /**
     * 收集用于比较的基础设备信息
     */
    private void initPreInfo(Context context) {
    	LogUtils.debug(TAG, "initPreInfo");
    	String os = SystemInfoUtil.getOSRelease();
    	LogUtils.debug(TAG, "initPreInfo os end");
    	int oper = SystemInfoUtil.getIMSIType(context);
    	LogUtils.debug(TAG, "initPreInfo oper end");
    	String mac = CpuUtil.getMac(context);
    	LogUtils.debug(TAG, "initPreInfo mac end");
    	boolean hasGGMap = CpuUtil.hasGoogleMap();
    	LogUtils.debug(TAG, "initPreInfo google end");
    	
    	deviceParam.setOsVersion(os);
    	deviceParam.setOperator(oper);
    	deviceParam.setMac(mac);
    	// Stored as 1 or 0 so it compares with the int saved under key 5.
    	deviceParam.setHasGoogleMap(hasGGMap ? 1 : 0);
    }
    
    private void initAllInfo(Context context) {
    	
    	//屏幕分辨率
    	DisplayMetrics dm = new DisplayMetrics();
    	WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(dm);
    	int w = dm.widthPixels;
    	int h = dm.heightPixels;
    	// Width becomes the shorter side and height the longer, so orientation doesn't matter:
    	// 1920x1080 in landscape gives w 1080 and h 1920.
    	w = w < h ? w : h;
    	h = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
    	float density = dm.density;
    	LogUtils.debug(TAG, "initPreInfo w h end");
    	
    	//处理器
    	Object[] cpuOjb = CpuUtil.getArchInfo();
    	String cpuType = "";
    	String cpuArch = "";//架构
    	// The CPU type is element 0, and the architecture is elements 1 and 2 joined. With fewer
    	// than three elements both fields stay empty strings.
    	if (cpuOjb != null && cpuOjb.length >= 3) {
    		cpuType = String.valueOf(cpuOjb[0]);
    		cpuArch = String.valueOf(cpuOjb[1]) + String.valueOf(cpuOjb[2]);
    	}
    	
    	//是否平板设备
    	boolean isPad = CpuUtil.isPad(context);
    	LogUtils.debug(TAG, "initPreInfo isPad end: " + (isPad ? 1 : 0));
    	
    	//其他
    	String brand = SystemInfoUtil.getPhoneProductor();
    	String model = SystemInfoUtil.getPhoneModel();
    	LogUtils.debug(TAG, "initPreInfo model end");
    	long ram = CpuUtil.getRamSize();
    	LogUtils.debug(TAG, "initPreInfo getRamInfo end");
    	int cpuFre = CpuUtil.getMaxCpuFreq();
    	LogUtils.debug(TAG, "initPreInfo getMaxCpuFreq end");
    	long rom = SystemInfoUtil.getTotalInternalMemorySize();
    	LogUtils.debug(TAG, "initPreInfo getRomInfo end");
    	
    	deviceParam.setWidth(w);
    	deviceParam.setHeight(h);
    	deviceParam.setDensity(density);
    	deviceParam.setCpuType(cpuType);
    	deviceParam.setCpuArch(cpuArch);
    	deviceParam.setBrand(brand);
    	deviceParam.setModel(model);
    	deviceParam.setRam(ram);
    	deviceParam.setRom(rom);
    	deviceParam.setCpuFrequency(cpuFre);
    	
    }

}
