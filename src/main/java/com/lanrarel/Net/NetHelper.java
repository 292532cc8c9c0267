/*
 * Checks connectivity through BaseUtil and, when offline, shows a dialog whose retry button runs
 * the same check again and whose cancel button finishes the calling Activity. The boolean returned
 * is the result of the first check only, because the dialog does not block and later retries
 * happen after this method has returned.
 */
package com.lanrarel.Net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lanrarel.R;
import com.lanrarel.Util.BaseUtil;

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
		return BaseUtil.isNetworkAvailable(mActivity.getApplicationContext());
	}

	/**
	 * 
	 * 该方法提供网络异常时弹出确认框接口
	 * 
	 * @param act
	 * @return
	 */
	public static boolean WarningNetWork(final Activity act) {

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
						dialog.dismiss();
						act.finish();
					}
				};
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
			// An exception can only come from the check itself or from building the dialog, and in
			// both cases bConnect is still false, so false is logged and returned and the Activity
			// is closed.
			Log.w("CheckNetWork()-------------------------------------------------/n", String.valueOf(bConnect));
			act.finish();
		}

		return bConnect;
	}
}
