/*
 * Reports whether the device has a connected network by asking the system ConnectivityManager for
 * its active network.
 */
package com.velrovo.obvidex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//用于判断网络连接状态
public class NetConnectionStateUtil {

	//**判断网络是否连接
	public static boolean NetConnection(Context context) {
		boolean flag = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// A null active network means there is no default network, so the result stays false.
		if (mNetworkInfo != null) {
			flag = mNetworkInfo.isConnected(); 
		}
		return flag;
	}		
}
