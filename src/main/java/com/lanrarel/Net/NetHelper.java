package com.lanrarel.Net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lanrarel.R;

/**
 * 
 * 该类提供网络相关的工具接口.
 * 
 */
public class NetHelper {

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param mActivity
	 * @return
	 */
	public static boolean isNetworkAvailable(Activity mActivity) {
		// The application context is used only to reach the system service, so the Activity is not
		// held beyond this call.
		Context context = mActivity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service means the network is reported as unavailable.
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			// True as soon as any one network is CONNECTED, whatever its type; an empty or null
			// list gives false.
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * 该方法提供网络异常时弹出确认框接口
	 * 
	 * @param act
	 * @return
	 */
	public static boolean WarningNetWork(final Activity act) {

		// Returns the result of the first check only; the dialog runs on later user input and
		// cannot change this value.
		boolean bConnect = false;
		try {
			bConnect = isNetworkAvailable(act);
			if (!bConnect) {
				AlertDialog.Builder builders = new AlertDialog.Builder(act);
				builders.setMessage(R.string.AlertDialog_no_network);
				builders.setTitle(R.string.AlertDialog_net_error);

				DialogInterface.OnClickListener listenerNo = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the calling Activity.
						dialog.dismiss();
						act.finish();
					}
				};
				// Retry checks again and may show a fresh dialog, repeating until connected or
				// cancelled.
				DialogInterface.OnClickListener listenerYes = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 递归调用
						WarningNetWork(act);
					}
				};
				// YES is 重试
				builders.setPositiveButton("重试", listenerYes);
				builders.setNeutralButton("取消", listenerNo);
				builders.show();
			}

		} catch (Exception e) {
			Log.w("CheckNetWork()-------------------------------------------------/n", String.valueOf(bConnect));
			// Any failure while checking or showing the dialog also closes the Activity.
			act.finish();
		}

		return bConnect;
	}
}
