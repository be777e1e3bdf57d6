/*
 * Each broadcast this receiver gets makes it check connectivity once and pass that true or false
 * to every listener in a static list shared by the whole process. Listeners register by adding
 * themselves to networkStateListListener and are called in list order.
 */
package com.dalvetra.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvetra.teacher.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isNetWorkConnected = NetworkUtil.isNetworkConnected(context);
		if(networkStateListListener != null){
			// The loop reads size() on each pass, so a listener added during a callback is also
			// notified in the same round.
			for(int i = 0 ; i < networkStateListListener.size();i++){
				networkStateListListener.get(i).onNetWorkChanged(isNetWorkConnected);
			}
		}
	}
	/**
	 * 网络状态监听事件
	 */
	public static List<NetWorkStateListener> networkStateListListener = new ArrayList<NetworkStateReceiver.NetWorkStateListener>();
	/**
	 * 网络状态监听器
	 */
	public interface NetWorkStateListener {
		public void onNetWorkChanged(boolean isNetWorkConnected);
	}
}
