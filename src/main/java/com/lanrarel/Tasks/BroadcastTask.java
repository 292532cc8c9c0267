/*
 * Uploads a batch of images in the background. doInBackground unpacks nine positional parameters
 * and asks the UriHandle to collect the files. upload then sends each file over FTP and registers
 * it with the site through postphoto. The result is true only when every photo processed gets a
 * numeric id back. onPostExecute dismisses the progress dialog, posts a notification, then opens
 * the share-result screen with the outcome and finishes the calling activity.
 */
package com.lanrarel.Tasks;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanrarel.Activity_ShareOk;
import com.lanrarel.Image.UriHandle;
import com.lanrarel.Image.UriImage;
import com.lanrarel.Net.ContinueFTP;
import com.lanrarel.Net.GetHttpdata;
import com.lanrarel.Net.STAT;
import com.lanrarel.Net.UploadStatus;
import com.lanrarel.R;
import com.lanrarel.Util.BaseUtil;
import com.lanrarel.View.ToastShow;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class BroadcastTask extends AsyncTask<Object, Integer, Boolean>
{
	private UriHandle muhandle = null;
	private String mstrUsername = null;
	private String mstrFtp = null;
	private String mstrPort = null;
	private String mstrSelectAlbumID = null;
	private String mstrCookie = null;
	private String mstrPhotoTitle = null;
	/**
	 * When this is 1 and a title was given, upload uses the title in place of each file's original
	 * name.
	 */
	private int miExtras = 0;
	private boolean mbChecked = false;
	ProgressDialog mprogressDialog = null;
	NotificationManager mNM = null;
	Notification mnotification = null;
	private Activity mAct = null;
	private List<UriImage> mlistUriImage = new ArrayList<UriImage>();
	private final int Result_AddPhoto = 0x1001;

	public BroadcastTask(Activity act, ProgressDialog progressDialog)
	{
		mAct = act;
		mprogressDialog = progressDialog;
		mNM = (NotificationManager) mAct
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The site is contacted only after the FTP status is a fresh upload, a resumed upload or an
	 * existing remote file; any other status, or any exception, returns null.
	 */
	public String postphoto(UploadStatus status, String strFtp,
			String strAlbumid, String strRemotefile, String stroldfile,
			String strFileExt, String strCookie, String strWidth,
			String strHeight, Boolean bcheck)
	{
		GetHttpdata getdata = null;
		String strPhotoId = null;
		if (status == UploadStatus.Upload_From_Break_Success
				|| status == UploadStatus.Upload_New_File_Success
				|| status == UploadStatus.File_Exits)
		{
			try
			{
				getdata = new GetHttpdata(mAct, strCookie);
				getdata.getUploadphotodata(strFtp, strAlbumid, strRemotefile,
						stroldfile, strFileExt, strWidth, strHeight, bcheck);
				strPhotoId = getdata.getPid();
			}
			catch (Exception e)
			{
				Log.e("postphoto----------------", "" + e.getMessage());
				strPhotoId = null;
			}
		}
		return strPhotoId;
	}

	private boolean upload()	
	{
		Log.e("BroadcastTask---", "upload");
		// A non-numeric port throws here, outside upload's try; the catch in doInBackground turns
		// it into false.
		int iPort = Integer.parseInt(mstrPort);
		ContinueFTP ftp = new ContinueFTP();
		try
		{
			ftp.connect(mstrFtp, iPort, "ftp", "<FTP_PASSWORD>");
		}
		catch (UnknownHostException e1)
		{
			// A failed connection shows an alert and uploads nothing.
			ToastShow.showAlert(mAct, R.string.AlertDialog_FtpConnect_Error);
			return false;
		}
		catch (Exception e1)
		{
			ToastShow.showAlert(mAct, R.string.AlertDialog_FtpConnect_Error);
			return false;
		}
		// the upload succeeds only when the site records every photo sent
		boolean bAllRecorded = true;
		try
		{
			UriImage uImage;
			File file = null;
			// Null entries and entries without a file are skipped and do not count as failures.
			for (int i = 0; i < mlistUriImage.size(); i++)
			{
				uImage = mlistUriImage.get(i);
				if (uImage == null)
				{
					continue;
				}

				file = uImage.getFile();
				if (file == null)
				{
					continue;
				}
				String strFilepath = file.getAbsolutePath();
				Log.e("BroadcastTask---strFilepath", strFilepath);
				String strFileExt = uImage.getFileExt();
				// The remote name joins user name, file digest and extension: user "u1", digest D
				// and extension "jpg" give "u1_D.jpg".
				String strRemotefile = mstrUsername + "_" + uImage.getFileMd5()
						+ "." + strFileExt;
				Log.e("BroadcastTask---strRemotefile", strRemotefile);

				String stroldfile = uImage.getgFilename();
				if (miExtras == 1)
				{
					if (mstrPhotoTitle != null && mstrPhotoTitle.length() > 0)
					{
						stroldfile = mstrPhotoTitle;
					}
				}
				Log.e("BroadcastTask---stroldfile", stroldfile);

				UploadStatus status = ftp.upload(strFilepath, "/"
						+ strRemotefile);
				String strPhotoId = postphoto(status, mstrFtp,
						mstrSelectAlbumID, strRemotefile, stroldfile,
						strFileExt, mstrCookie, "" + uImage.getWidth(), ""
								+ uImage.getHeight(), mbChecked);
				// Only a non-empty, numeric photo id counts as recorded.
				boolean bIsnum = false;
				if (strPhotoId != null && strPhotoId.length() > 0)
				{
					bIsnum = BaseUtil.isNumeric(strPhotoId);
				}
				String strNotification = "";
				if (bIsnum)
				{
					STAT.stat(4);
					strNotification += mAct.getText(R.string.AlertDialog_UploadPhoto_OK);
				}
				else
				{
					STAT.stat(5);
					bAllRecorded = false;
					strNotification += mAct.getText(R.string.AlertDialog_UploadPhoto_Error);
				}

				// Logged in ten-thousandths: item 3 of 4 gives (3 / 4) * 10000 = 7500.
				Log.e("publishProgress---", ""
						+ (int) (((float) (i + 1) / (float) mlistUriImage.size()) * 10000));

				// Progress is the count of items handled so far, not a percentage.
				mprogressDialog.setProgress(i + 1);
			}
		}
		catch (Exception e1)
		{
			ToastShow.showAlert(mAct, R.string.AlertDialog_FtpConnect_Error);
			e1.printStackTrace();
			return false;
		}
		finally
		{
			// Runs on every path, including the early return after an exception; errors from
			// disconnect are only printed.
			if (ftp != null)
			{
				try
				{
					ftp.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return bAllRecorded;
	}

	@Override
	protected Boolean doInBackground(Object... parameters)
	{
		Boolean bOK = false;
		Log.e("BroadcastTask---", "doInBackground");
		// Expected order: handle, user name, FTP host, port, album id, cookie, title, extras mode
		// (Integer), checked flag (Boolean).
		muhandle = (UriHandle) parameters[0];
		mstrUsername = (String) parameters[1];
		mstrFtp = (String) parameters[2];
		mstrPort = (String) parameters[3];
		mstrSelectAlbumID = (String) parameters[4];
		mstrCookie = (String) parameters[5];
		mstrPhotoTitle = (String) parameters[6];
		miExtras = (Integer) parameters[7];
		mbChecked = (Boolean) parameters[8];
		Log.e("BroadcastTask---", mstrUsername);
		Log.e("BroadcastTask---mstrFtp", mstrFtp);
		Log.e("BroadcastTask---mstrPort", mstrPort);
		Log.e("BroadcastTask---mstrSelectAlbumID", mstrSelectAlbumID);
		Log.e("BroadcastTask---mstrCookie", "" + mstrCookie.length());
		Log.e("BroadcastTask---mstrPhotoTitle", "" + mstrPhotoTitle);
		Log.e("BroadcastTask---miExtras", miExtras + "");
		Log.e("BroadcastTask---mbChecked", mbChecked + "");
		try
		{
			if (muhandle != null)
			{
				// Nothing is uploaded and the result stays false unless the handle reports at
				// least one file.
				int size = muhandle.getUriFiles(mbChecked);
				Log.e("BroadcastTask---", size + "");
				if (size > 0)
				{
					mlistUriImage = muhandle.getlistUriImage();
					bOK = upload();
				}
			}
		}
		catch (Exception e)
		{
			bOK = false;
		}
		return bOK;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		Log.e("BroadcastTask---onProgressUpdate", "" + values[0]);
	}

	@Override
	protected void onPostExecute(Boolean bok)
	{
		Log.e("BroadcastTask---", "onPostExecute");

		// Runs on the UI thread after doInBackground returns.
		mprogressDialog.dismiss();
		int ico = android.R.drawable.stat_sys_upload_done;

		mnotification = new Notification(ico,
				mAct.getText(R.string.AlertDialog_UploadPhoto_OK),
				System.currentTimeMillis());
		mnotification.defaults = Notification.DEFAULT_VIBRATE;
		Intent intent = new Intent(mAct, Activity_ShareOk.class);

		Bundle bundle = new Bundle();
		// Activity_ShareOk gets the outcome and the extras mode both through the notification's
		// PendingIntent and through the direct start below.
		bundle.putBoolean("ok", bok);
		bundle.putInt("extras", miExtras);
		intent.putExtras(bundle);

		PendingIntent contentIntent = PendingIntent.getActivity(mAct, 0,
				intent, 0);
		mnotification.setLatestEventInfo(mAct,
				mAct.getText(R.string.AlertDialog_UploadPhoto_OK),
				mAct.getText(R.string.AlertDialog_UploadPhoto_OK),
				contentIntent);
		mNM.notify(0, mnotification);
		mNM.cancelAll();

		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mAct.startActivity(intent);
		// Closes the activity that launched the upload.
		mAct.finish();
	}
}
