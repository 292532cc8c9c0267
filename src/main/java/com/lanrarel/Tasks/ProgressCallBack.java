/*
 * Pushes a progress value into a ProgressDialog and shows the dialog on every call.
 */
package com.lanrarel.Tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

public class ProgressCallBack
{
	private ProgressDialog mprogressDialog = null;
	private AsyncTask<Object, Integer, String> mtask = null;

	public ProgressCallBack(ProgressDialog progressDialog,
			AsyncTask<Object, Integer, String> task)
	{
		this.mprogressDialog = progressDialog;
		this.mtask = task;
	}

	public void showProgress(long lprogress)
	{
		Log.e("ProgressCallBack---showProgress", "" + lprogress);
		// Values above Integer.MAX_VALUE wrap around on the cast to int.
		mprogressDialog.setProgress((int) lprogress);
		mprogressDialog.show();
	}
}
