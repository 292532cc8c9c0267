/*
 * Runs as a background service that checks a remote version file, downloads a newer APK into the
 * local update directory, checks its MD5 digest and asks the user, through a yes/no dialog
 * activity, whether to install it. onCreate registers a receiver for the setup action and starts a
 * worker thread that runs checkUpdate. hasNewVersion fills the shared fields newVersionCode,
 * newVersionName, strURL and apkMD5, which the download and dialog steps read later. If a matching
 * file is already on disk, the download is skipped. When the setup broadcast arrives, openFile
 * hands the file to the system installer only if it carries this package's name and signatures.
 */
package com.lanrarel.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.URLUtil;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Net.HttpHandle;
import com.lanrarel.R;
import com.lanrarel.Util.BaseUtil;
import com.lanrarel.Util.PublishManager;
import com.lanrarel.View.ErrorDialog;
import com.lanrarel.View.YesOrNoDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class UpdateManager extends Service
{
	public final static String UpdataVersionName = "android56_photo_update.apk";// 下载后的新版本文件名
	/**
	 * Action name the receiver registered in onCreate listens for; receiving it is what starts
	 * openFile on the downloaded file.
	 */
	public final static String android56_photo_START_SETUP = "start_setup_photo56";
	// only apps signed as this one hold it, so no other app can send the setup action
	public final static String START_SETUP_PERMISSION = "com.lanrarel.permission.START_SETUP";
	/**
	 * Defaults stay in place when the package lookup in getCurrentVersion fails.
	 */
	private String versionName = "1.0";
	private int versionCode = 1;
	private String newVersionName;
	private int newVersionCode;
	private String strURL = "";
	/**
	 * Expected hex digest of the APK, cut to its first 32 characters in hasNewVersion.
	 */
	private String apkMD5 = "";
	private String currentFilePath;// 用于记录当前正在下载的文件路径
	private String currentTempFilePath;// 用来记录当前下载时所产生的临时文件路径。
	/**
	 * Shared by checkUpdate, doDownloadTheFile and the receiver; the setup broadcast installs
	 * whatever file this last pointed to.
	 */
	private File myTempFile;
	/**
	 * Counts digest-mismatch retries in doDownloadTheFile and is never reset while this service
	 * instance lives.
	 */
	private int count = 0;

/*
* 获得当前程序的版本号和版本名
*/
	private void getCurrentVersion()
	{
		// On NameNotFoundException the fields keep the defaults "1.0" and 1.
		try
		{
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			Log.e("getCurrentVersion-------------", versionCode + "---"
					+ versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 注销安装广播接收器
	 */
	@Override
	public void onDestroy()
	{
		Log.e("onDestroy-------------------------", "service");
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(receiver);
	}

	@Override
	public void onCreate()
	{
		Log.e("onCreate-------------------------", "service");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android56_photo_START_SETUP);
		// Only senders holding START_SETUP_PERMISSION can deliver the setup action to this
		// receiver.
		this.registerReceiver(receiver, intentFilter, START_SETUP_PERMISSION, null);

		// Must run before checkUpdate starts, because hasNewVersion compares the remote code
		// against versionCode.
		getCurrentVersion();
		// the version check asks the network, so it runs off the main thread
		new Thread()
		{
			public void run()
			{
				checkUpdate();
			}
		}.start();
	}

	@SuppressWarnings("unused")
	public void checkUpdate()
	{
		// Without a network, nothing further happens.
		boolean bflag = BaseUtil.isNetworkAvailable(UpdateManager.this);
		if (bflag)
		{
			if (this.hasNewVersion())
			{
				try
				{
					LocalData.init(this);
					myTempFile = new File(
							LocalData.absoluteUpdatePath
									+ "/" + UpdataVersionName);

					// An earlier download is reused only if its digest matches apkMD5; otherwise
					// the file is fetched again and the FileOutputStream in doDownloadTheFile
					// overwrites it.
					if (myTempFile.exists())
					{
						MessageDigest md5 = MessageDigest
								.getInstance("MD5");
						byte[] buffer = new byte[1024];
						FileInputStream fis = new FileInputStream(
								myTempFile);
						int numRead = 0;
						while ((numRead = fis.read(buffer)) > 0)
						{
							md5.update(buffer, 0, numRead);
						}
						fis.close();
						// Both digests are lower-cased before comparing, so the case of the hex
						// letters in the version file does not matter.
						String strFileMD5 = BaseUtil.toHexString(md5.digest());

						if (!strFileMD5.toLowerCase().equals(
								apkMD5.toLowerCase()))
						{
							downloadTheFile(strURL);
						}
						else
						{
							showUpdateDialog();// 弹出升级提示框
						}
					}
					else
					{
						downloadTheFile(strURL);
					}
				}
				catch (NoSuchAlgorithmException e)
				{
					e.printStackTrace();
					showErrorDialog(e.getMessage());
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					showErrorDialog(e.getMessage());
				}
				catch (IOException e)
				{
					e.printStackTrace();
					showErrorDialog(e.getMessage());
				}
			}
			else
			{
				// Reached when the version file is empty, malformed or holds no higher version
				// code.
				this.stopSelf();
			}

		}
		
	}

	/**
	 * Fields are read by position, not by key. For "code=12&name=2.1&url=...&md5=...", part 0 is
	 * "code=12", indexOf("=") is 4, and substring(5) gives "12". A part with no "=" gives -1 + 1 =
	 * 0, so the whole part is kept.
	 */
	private boolean hasNewVersion()
	{
		boolean bflag = false;
		HttpHandle ul = new HttpHandle(this);
		ul.setGetParam(null);
		String resultString = ul
				.getMethod("http://v26.photoshare.example/android_photo/update/version_"
						+ PublishManager.getCurrentPublishVersion() + ".html");
		if (resultString != null && resultString.length() > 0)
		{
			String[] resultArr = resultString.split("&");
			// Fewer than four parts leaves the result false.
			if (resultArr.length >= 4)
			{
				try
				{
					newVersionCode = Integer.parseInt(resultArr[0]
							.substring(resultArr[0].indexOf("=") + 1));
					newVersionName = resultArr[1].substring(resultArr[1]
							.indexOf("=") + 1);

					strURL = resultArr[2].substring(resultArr[2]
							.indexOf("=") + 1);

					apkMD5 = resultArr[3].substring(resultArr[3]
							.indexOf("=") + 1);
					// A digest shorter than 32 characters throws here; the catch below shows the
					// error, and the method returns false.
					apkMD5 = apkMD5.substring(0, 32);
					// The URL arrives percent-encoded in the version file and is decoded before
					// use.
					strURL = URLDecoder.decode(strURL);
					Log.e("hasNewVersion-----------------------------------", strURL);
					// Only a strictly higher version code counts as an update.
					if (newVersionCode > versionCode)
					{
						bflag = true;
					}
				}
				catch (Exception e)
				{
					Log.e("UpdateError", e.getMessage());
					showErrorDialog(e.getMessage());
				}
			}
			Log.e("hasNewVersion-----------------------------------", "" + bflag);
		}
		else
		{
			bflag = false;
		}

		return bflag;
	}

	//For a new version
	private void showUpdateDialog()
	{
		// The dialog text is the string resource followed by the new version name.
		String titleString = String.valueOf(getText(R.string.AlertDialog_have_new_apk))
				+ newVersionName;

		Bundle bundle = new Bundle();
		bundle.putInt("ico", android.R.drawable.ic_dialog_info);
		bundle.putInt("title", R.string.AlertDialog_title);
		bundle.putString("content", titleString);
		bundle.putInt("onyes", R.string.AlertDialog_updeta_y);
		bundle.putInt("onno", R.string.AlertDialog_updeta_n);

		Intent intent = new Intent(this, YesOrNoDialog.class);
		// NEW_TASK is required to start an activity from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * 下载App文件
	 * 
	 * @param strPath
	 *            文件URL
	 */
	protected void downloadTheFile(final String strPath)
	{
		try
		{
			if (strPath.equals(currentFilePath))
			{
				doDownloadTheFile(strPath);
			}

			// Records the URL now being downloaded.
			currentFilePath = strPath;
			Runnable r = new Runnable()
			{
				public void run()
				{
					// Gives the worker thread a Looper, which Android needs before a Handler or
					// Toast can be created on that thread.
					Looper.prepare();
					try
					{
						doDownloadTheFile(strPath);
					}
					catch (Exception ex)
					{
						Log.e("UpdateError", ex.getMessage(), ex);
						showErrorDialog(ex.getMessage());
					}
				}
			};

			new Thread(r).start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			showErrorDialog(ex.getMessage());
		}
	}

	/**
	 * 下载App文件(无线程版)
	 * 
	 * @param strPath
	 *            文件URL
	 */
	@SuppressWarnings("unused")
	protected void doDownloadTheFile(final String strPath)
	{
		// URLUtil.isNetworkUrl accepts only http and https URLs; anything else is reported and
		// nothing is downloaded.
		if (!URLUtil.isNetworkUrl(strPath))
		{
			Log.i("UpdateError", "Wrong Source URL!");
			showErrorDialog(R.string.AlertDialog_update_wrong_url);
		}
		else
		{
			try
			{
				URL myFileUrl = new URL(strPath);
				URLConnection conn = myFileUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();

				if (is == null)
				{
					showErrorDialog(R.string.AlertDialog_update_error);
					throw new RuntimeException("stream is null");
				}

				LocalData.init(this);
				myTempFile = new File(
						LocalData.absoluteUpdatePath
								+ "/" + UpdataVersionName);

				// Recorded so that delTempFile removes this exact file after a bad digest.
				currentTempFilePath = myTempFile.getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(myTempFile);

				byte buf[] = new byte[128];
				// Copies 128 bytes at a time until read returns 0 or -1.
				do
				{
					int numread = is.read(buf);
					if (numread <= 0)
					{
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);
				fos.close();

				MessageDigest md5 = MessageDigest.getInstance("MD5");
				byte[] buffer = new byte[1024];
				FileInputStream fis = new FileInputStream(myTempFile);
				int numRead = 0;
				while ((numRead = fis.read(buffer)) > 0)
				{
					md5.update(buffer, 0, numRead);
				}
				fis.close();
				String strFileMD5 = BaseUtil.toHexString(md5.digest());

				// On a mismatch the file is deleted and the download is retried on the same thread
				// with strURL. With count at 0, 1 and 2 it retries, so there are four attempts in
				// all; at 3 the error dialog is shown.
				if (!strFileMD5.toLowerCase().equals(apkMD5.toLowerCase()))
				{
					is.close();
					// 提示错误信息，删除临时文件
					delTempFile();
					if (count < 3)
					{
						count++;
						doDownloadTheFile(strURL);
					}
					else
					{
						showErrorDialog(R.string.AlertDialog_update_error);
					}
					return;
				}
				else
				{
					is.close();
					// The install itself waits until the setup broadcast reaches the receiver.
					showUpdateDialog();// 弹出升级提示框
				}

			}
			catch (Exception ex)
			{
				Log.e("UpdateError", ex.getMessage(), ex);
				showErrorDialog(ex.getMessage());
			}
		}
	}

	private void showErrorDialog(String msg)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("ico", android.R.drawable.stat_notify_error);
		bundle.putInt("title", R.string.Toast_title_1);
		bundle.putString("content", msg);
		bundle.putInt("onerror", R.string.AlertDialog_First_Link_fail_s2);

		Intent intent = new Intent(this, ErrorDialog.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * Same dialog as the String overload, but "content" holds a string resource id instead of
	 * text.
	 */
	private void showErrorDialog(int resid)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("ico", android.R.drawable.stat_notify_error);
		bundle.putInt("title", R.string.Toast_title_1);
		bundle.putInt("content", resid);
		bundle.putInt("onerror", R.string.AlertDialog_First_Link_fail_s2);

		Intent intent = new Intent(this, ErrorDialog.class);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * 安装新版本
	 * 
	 * @param file
	 *            要安装的新版本文件
	 */
	private void openFile(File file)
	{
		// A file that fails the package and signature check is deleted, and the service stops
		// without installing.
		if (!isSignedAsCurrentPackage(file))
		{
			file.delete();
			showErrorDialog(R.string.AlertDialog_update_error);
			this.stopSelf();
			return;
		}

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = BaseUtil.getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		this.startActivity(intent);
		// The service stops once the install request is handed off.
		this.stopSelf();
	}

	/**
	 * Returns true only if the archive parses, carries signatures and has this app's package name,
	 * and Arrays.equals finds its signature array equal, element by element in the same order, to
	 * the installed package's array.
	 */
	private boolean isSignedAsCurrentPackage(File file)
	{
		PackageManager pm = this.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse as a package.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !this.getPackageName().equals(archive.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo current = pm.getPackageInfo(this.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(current.signatures, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Remove the downloaded temp file.
	 */
	public void delTempFile()
	{
		// Deletes only the path recorded by the latest doDownloadTheFile run.
		Log.i("UpdateInfo",
				"The TempFile(" + currentTempFilePath + ") was deleted.");

		File myFile = new File(currentTempFilePath);
		if (myFile.exists())
		{
			myFile.delete();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Runs on the main thread and installs the file myTempFile currently refers to.
			if (intent.getAction().equals(android56_photo_START_SETUP))
			{
				openFile(myTempFile);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Adds no transactions of its own; each call goes to the default Binder handling.
	 */
	private final IBinder mBinder = new Binder()
	{
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			return super.onTransact(code, data, reply, flags);
		}
	};
}
