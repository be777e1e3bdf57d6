/*
 * Reports whether a usable connection exists. It accepts only Wi-Fi or non-roaming UMTS mobile,
 * and the result is whether that network is connected. It also records the kind of network in
 * isWifi.
 */
package com.dalvetra.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 判断当前网络是否可用，并判断以什么方式联网
 */
public class NetWorkTool {
	
	/**
	 * Only JudgeNet assigns this: 1 or 2 on the matching branch. Paths that return false do not
	 * assign it.
	 */
	public int isWifi = 0;			//0联网失败，1wifi，2手机网络
	
	public boolean JudgeNet(Context mContext){
		ConnectivityManager mConnectivity=(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    TelephonyManager mTelephony= (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
	    //检查网络连接，如果无网络可用，就不需要进行连网操作等    
	    NetworkInfo info= mConnectivity.getActiveNetworkInfo();    
	    if (info== null ||!mConnectivity.getBackgroundDataSetting())
	    {              
	    	return false;
	    }      
	    //判断网络连接类型，只认可wifi或非漫游的3G(UMTS)网络
	    int netType=info.getType();      
	    int netSubtype= info.getSubtype();      
	    // isWifi is set to 1 even when Wi-Fi is still connecting. In that case the method returns
	    // false.
	    if (netType== ConnectivityManager.TYPE_WIFI){    
	    	isWifi = 1;
	    	return info.isConnected();
	    } 
	    else 
	    	if (netType== ConnectivityManager.TYPE_MOBILE 
	    		&& netSubtype== TelephonyManager.NETWORK_TYPE_UMTS
	    		&& !mTelephony.isNetworkRoaming()){
	    	isWifi = 2;
	    	System.out.println("不是无限网络-----------------");
	    	return info.isConnected();
		}
	    // Any other network falls through to false, for example mobile LTE or roaming UMTS.
	    return false;
	}
}
