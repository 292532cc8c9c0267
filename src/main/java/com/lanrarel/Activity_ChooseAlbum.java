/*
 * An Android screen that receives shared photos, makes sure the user is logged in, lets them pick
 * a server album and then starts the upload. If a cookie is cached, it is checked on a worker
 * thread; otherwise the login screen opens. Only after login does getIntentFile read the shared
 * files, because it needs mstrUsername. getAlbumThread fetches the FTP target and the album list
 * off the UI thread, then posts message 2 to mhandler. mhandler fills the spinner and dismisses
 * the progress dialog. The OK button checks the album list, the FTP host and the chosen album id,
 * then hands the collected state to BroadcastTask.
 */
package com.lanrarel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.Data.Albuminfo;
import com.lanrarel.Data.LocalData;
import com.lanrarel.Data.Logininfo;
import com.lanrarel.Image.UriHandle;
import com.lanrarel.Net.GetHttpdata;
import com.lanrarel.Net.NetHelper;
import com.lanrarel.Net.STAT;
import com.lanrarel.Service.UpdateManager;
import com.lanrarel.Tasks.BroadcastTask;
import com.lanrarel.View.ToastShow;
import com.lanrarel.Xml.XmlMessage;

import java.util.ArrayList;
import java.util.List;

public class Activity_ChooseAlbum extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult routes each child screen's result
	 * by matching these values.
	 */
	private final int Result_AddPhoto = 4097;
	private final int Result_CreateAlbum = 4098;
	private final int Result_Login = 4099;

	private Spinner spinner = null;
	private ArrayAdapter<String> adapter;
	private TextView textChangeuser = null;
	private ImageView btnCreate = null;
	private ImageView btnAddphotoinfo = null;
	private TextView TextView1 = null;
	private EditText edtPhototitle = null;
	/**
	 * Whether the count label and title field are shown. getIntentFile sets it true, and the
	 * add-info button toggles it.
	 */
	private boolean bWriteinfo = false;
	private TextView txtTitle = null;
	private ImageButton btnOk = null;
	private CheckBox cbxOldPhoto = null;

	private ProgressDialog mprogressUpload = null;
	private ProgressDialog mprogressAlbum = null;

	/**
	 * Static, so it is shared by every instance. Set after a new album is created so that
	 * SetSpinner skips restoring the saved album; SetSpinner then clears it.
	 */
	private static boolean bCreateAlbum = false;
	/**
	 * Static and cleared before the check runs, so the update check in initView happens at most
	 * once per process, however many times the screen is recreated.
	 */
	private static Boolean mbcheckUpdate = true;

	/**
	 * Id and title of the spinner's selected album. They are set by SpinnerSelectedListener and
	 * must be non-empty before an upload starts.
	 */
	private String mstraid = null;
	private String mstraname = null;
	/**
	 * Filled by getFtpdata. Both become null if that fetch throws, and a null or empty host makes
	 * the OK button refuse to upload.
	 */
	private String mstrFtp = null;
	private String mstrPort = "21";
	private String mstrUsername = null;
	private String mstrPassword = null;
	private String mstrCookie = null;
	private String mstrPhotoTitle = null;
	/**
	 * getAlbum replaces this reference rather than filling it. Spinner positions index straight
	 * into it, so its order must match the adapter's list.
	 */
	private List<XmlMessage> mlistXmlMsg = new ArrayList<XmlMessage>();
	private Handler mhandler = null;

	boolean mbisLogin = false;
	/**
	 * Result of UriHandle.handlerIntent: 0 means the intent gave nothing usable. 2 shows a file
	 * count with a shortened, locked name. 3 hides the old-photo checkbox and forces its value to
	 * false on upload.
	 */
	int miExtras = 0;

	UriHandle muhandle = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu1, menu);
		return true;
	}

	/**
	 * Mirrors the create-album and change-user branches of OnChooseAlbumClickHandler. It returns
	 * false whatever item was chosen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_createalbum:
			Intent intent1 = new Intent(Activity_ChooseAlbum.this,
					Activity_CreateAlbum.class);
			Bundle bundle = new Bundle();
			bundle.putString("myCookie", mstrCookie);
			intent1.putExtras(bundle);
			startActivityForResult(intent1, Result_CreateAlbum);
			break;
		case R.id.menu_changeuser:
			Intent intent2 = new Intent(Activity_ChooseAlbum.this,
					Activity_Login.class);
			startActivityForResult(intent2, Result_Login);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A new album is not yet in the cached list, so the list is fetched again. bCreateAlbum
		// keeps the saved last album from overriding the spinner's default selection.
		if (requestCode == Result_CreateAlbum) {
			if (resultCode == RESULT_OK) {
				Log.e("create onActivityRest-------", "onActivityRest");
				bCreateAlbum = true;
				getAlbumThread thread = new getAlbumThread(mhandler);
				thread.start();
			}
		} else if (requestCode == Result_Login) {
			if (resultCode == RESULT_OK) {
				mbisLogin = true;
				Bundle b = intent.getExtras();
				mstrUsername = b.getString("username");
				mstrCookie = b.getString("cookie");
				Log.e("login onActivityRest-------",
						mstrUsername + "  " + mstrCookie);
				// The shared files are read again because handlerIntent takes the newly returned
				// username.
				if (!getIntentFile()) {
					ToastShow.Show(this, R.string.AlertDialog_GetPhoto_Error, Toast.LENGTH_SHORT);
					return;
				}
				txtTitle.setText(mstrUsername + ","
						+ getText(R.string.ChooseAlbum_Title));
				getAlbumThread thread = new getAlbumThread(mhandler);
				thread.start();
			} else {
				// A cancelled login only closes the screen when no login has ever succeeded. A
				// cancelled user switch keeps the current session.
				if (!mbisLogin) {
					this.finish();
				}
			}
		} else if (requestCode == Result_AddPhoto) {
			if (resultCode == RESULT_OK) {
				// The returned data and extras are resent to this activity as a new ACTION_SEND
				// request.
				Intent intent2 = new Intent(this, Activity_ChooseAlbum.class);
				intent2.setData(intent.getData());
				if (intent.getExtras() != null)
					intent2.putExtras(intent.getExtras());
				intent2.setAction(Intent.ACTION_SEND);
				startActivity(intent2);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every clickable view gets its own OnChooseAlbumClickHandler, which dispatches by comparing
	 * the clicked view with the fields. The storage checks only show a toast and never stop the
	 * screen.
	 */
	private void initView() {
		btnCreate = (ImageView) findViewById(R.id.choosealbum_create);

		textChangeuser = (TextView) findViewById(R.id.choosealbum_changeuser);

		btnAddphotoinfo = (ImageView) findViewById(R.id.choosealbum_addphotoinfo);

		TextView1 = (TextView) findViewById(R.id.choosealbum_TextView1);

		txtTitle = (TextView) findViewById(R.id.choosealbum_Title);
		edtPhototitle = (EditText) findViewById(R.id.choosealbum_phototitle);

		cbxOldPhoto = (CheckBox) findViewById(R.id.choosealbum_CheckBox1);

		btnOk = (ImageButton) findViewById(R.id.choosealbum_Ok);

		txtTitle.setText(getText(R.string.ChooseAlbum_Title));

		if (btnCreate != null) {
			btnCreate.setOnClickListener(new OnChooseAlbumClickHandler());
		}
		if (textChangeuser != null) {
			textChangeuser.setOnClickListener(new OnChooseAlbumClickHandler());
		}
		if (btnAddphotoinfo != null) {
			btnAddphotoinfo.setOnClickListener(new OnChooseAlbumClickHandler());
		}
		if (btnOk != null) {
			btnOk.setOnClickListener(new OnChooseAlbumClickHandler());
		}
		if (spinner == null) {
			spinner = (Spinner) findViewById(R.id.choosealbum_spinner);
		}
		bWriteinfo = false;
		setViewVisibility();

		// 判断如果没有sd卡或只读
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ToastShow.Show(this, R.string.Toast_no_sdcard, Toast.LENGTH_SHORT);
		} else if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			ToastShow.Show(this, R.string.Toast_readonly_sdcard, Toast.LENGTH_SHORT);
		}

		// 检查更新
		Log.e("Activity_ChooseAlbum mbcheckUpdate-----------------", "" + mbcheckUpdate);
		// When LocalData.getUpdatainfo() returns true, the method returns without starting
		// UpdateManager; otherwise the service starts.
		if (mbcheckUpdate) {
			mbcheckUpdate = false;
			LocalData.init(this);
			boolean bflag = LocalData.getUpdatainfo();
			Log.e("Activity_ChooseAlbum bflag-----------------", "" + bflag);
			if (bflag) {
				return;
			} else {
				Intent serverIntent = new Intent(this, UpdateManager.class);
				this.startService(serverIntent);
			}
		}

	}

	// Cache 读取Cookie
	private boolean getCacheCookie() {
		// Returns true only when both the cached username and cookie are non-empty. The password
		// is loaded but plays no part in the test.
		boolean bflag = false;
		LocalData.init(this);
		Logininfo logininfo = LocalData.getLogininfo(this);
		if (logininfo != null) {
			mstrUsername = logininfo.getUsername();
			mstrPassword = logininfo.getPassword();
			mstrCookie = logininfo.getCookie();
			if (mstrUsername != null && mstrUsername.length() > 0
					&& mstrCookie != null && mstrCookie.length() > 0) {
				bflag = true;
			}
		}
		return bflag;
	}

	// 已在运行，收到新的Intent
	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("Activity_ChooseAlbum-----------", "onNewIntent");
		super.onNewIntent(intent);
		// setIntent is needed because getIntentFile reads getIntent(). Without it the files from
		// the original intent would be handled again. The album list is not reloaded here.
		setIntent(intent);
		if (!getIntentFile()) {
			ToastShow.Show(this, R.string.AlertDialog_GetPhoto_Error, Toast.LENGTH_SHORT);
		}
	}

	// 第一次显示界面，登录并获取相册信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosealbum);
		initView();
		// 检测网络情况
		if (!NetHelper.WarningNetWork(this)) {
			return;
		}

		// Created on the main thread, so handleMessage runs there and can touch views. Message 2
		// comes from getAlbumThread.run and dismisses the dialog that thread's constructor showed.
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					finish();
				} else if (msg.what == 2) {
					txtTitle.setText(mstrUsername + ","
							+ getText(R.string.ChooseAlbum_Title));
					SetSpinner();

					mprogressAlbum.dismiss();
				}
			}
		};

		// No usable cached cookie sends the user straight to login. The result then continues in
		// onActivityResult under Result_Login.
		mbisLogin = getCacheCookie();
		if (!mbisLogin) {
			Log.e("getAlbumData-----------", "mbisLogin false");
			Intent intent2 = new Intent(this, Activity_Login.class);
			startActivityForResult(intent2, Result_Login);

		} else {
			Log.e("getAlbumData-----------", "mbisLogin true");
			// A cached cookie is checked with the server before use, off the UI thread, and the
			// answer is taken on it. If it is rejected, the login screen opens as if there were no
			// cookie.
			final GetHttpdata getdata = new GetHttpdata(this, mstrCookie);
			new Thread() {
				public void run() {
					mbisLogin = getdata.isLogin();
					runOnUiThread(new Runnable() {
						public void run() {
							if (!mbisLogin) {
								Log.e("getAlbumData-----------", "isLogin false");
								Intent intent2 = new Intent(Activity_ChooseAlbum.this, Activity_Login.class);
								startActivityForResult(intent2, Result_Login);
							} else {
								//统计
								STAT.stat(1);

								// Albums are fetched only after the shared files have been read
								// successfully.
								if (!getIntentFile()) {
									ToastShow.Show(Activity_ChooseAlbum.this, R.string.AlertDialog_GetPhoto_Error, Toast.LENGTH_SHORT);
								}else{
									getAlbumThread thread = new getAlbumThread(mhandler);
									thread.start();
								}
							}
						}
					});
				}
			}.start();
		}

	}

	/**
	 * Rebuilds UriHandle from the current intent on each call, so a new intent or username gives a
	 * fresh result. Worked example with iLen 16: a 20-character name becomes its first 15
	 * characters plus "...", 18 in all. A name of exactly 16 is cut the same way, while 15 or
	 * fewer stays whole.
	 */
	private boolean getIntentFile() {
		muhandle = null;
		muhandle = new UriHandle(this, getIntent());
		miExtras = muhandle.handlerIntent(mstrUsername);
		if (miExtras == 0) {
			return false;
		}
		Log.e("startUploadService----miExtras", "" + miExtras);
		if (miExtras == 2) {
			bWriteinfo = true;
			setViewVisibility();
			String str = "" + muhandle.getFileCount();
			str += getText(R.string.picture_label1);
			TextView1.setText(str);
			int iLen = 16;
			String strFilenames = muhandle.getFilename();
			if (strFilenames.length() >= iLen) {
				strFilenames = strFilenames.substring(0, iLen - 1);
				strFilenames += "...";
			}
			edtPhototitle.setSingleLine(true);
			edtPhototitle.setText(strFilenames);
			edtPhototitle.setEnabled(false);
		} else {
			bWriteinfo = true;
			setViewVisibility();
			// In this branch the title stays editable, prefilled with the file name.
			edtPhototitle.setText(muhandle.getFilename());
			if (miExtras == 3) {
				cbxOldPhoto.setVisibility(View.INVISIBLE);
			}
		}
		return true;
	}

	// 把MessageList填入Spinner中
	void SetSpinner() {
		// Titles are added in list order, so spinner position i corresponds to mlistXmlMsg.get(i).
		// SpinnerSelectedListener relies on that mapping.
		List<String> list = new ArrayList<String>(mlistXmlMsg.size());
		for (XmlMessage msg : mlistXmlMsg) {
			Log.e("Activity_ChooseAlbum: list", "" + msg.getDid() + " "
					+ msg.getTitle());
			list.add(msg.getTitle());
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

		spinner.setVisibility(View.VISIBLE);

		// Restoring the saved album is skipped right after creating one. The flag is cleared
		// unconditionally so the next reload restores again.
		if (!bCreateAlbum) {
			SpinnerSelectLastAlbum();
		}
		bCreateAlbum = false;
	}

	void SpinnerSelectLastAlbum() {
		// Falls back to position 0 when nothing is saved or no id matches. The scan runs from the
		// end and stops at the first hit, so with duplicate ids the highest index is chosen.
		int pos = 0;
		LocalData.init(this);
		Albuminfo info = LocalData.getLastAlbum();
		if (info != null) {
			for (int i = mlistXmlMsg.size() - 1; i >= 0; i--) {
				XmlMessage msg = mlistXmlMsg.get(i);
				String straid = msg.getDid();
				if (straid.equalsIgnoreCase(info.getaid())) {
					pos = i;
					break;
				}
			}
		}
		Log.e("SpinnerSelectLastAlbum---: ", "" + pos);
		spinner.setSelection(pos);
	}

	// 获取FTP
	public void getFtpdata() {
		// Exceptions are swallowed here and both values set to null. The retry in getmyAlbum
		// therefore never sees an FTP failure.
		try {
			GetHttpdata getdata = new GetHttpdata(this, mstrCookie);
			getdata.getFtpdata();
			mstrFtp = getdata.getstrFtp();
			mstrPort = getdata.getlPort();
		} catch (Exception e) {
			e.printStackTrace();
			mstrFtp = null;
			mstrPort = null;
		}
	}

	// 获取相册信息
	private void getAlbum() {
		// Clears the old list first, then takes whatever list GetHttpdata produced after
		// getAlbumdata.
		mlistXmlMsg.clear();
		GetHttpdata getdata = new GetHttpdata(this, mstrCookie);
		getdata.getAlbumdata();
		mlistXmlMsg = getdata.getlistXmlMessage();
	}

	void setViewVisibility() {
		if (!bWriteinfo) {
			TextView1.setVisibility(View.INVISIBLE);
			edtPhototitle.setVisibility(View.INVISIBLE);

		} else {
			TextView1.setVisibility(View.VISIBLE);
			edtPhototitle.setVisibility(View.VISIBLE);
		}
	}

	class OnChooseAlbumClickHandler implements View.OnClickListener {
		public void onClick(View v) {

			if (v == btnCreate) {
				Intent intent1 = new Intent(Activity_ChooseAlbum.this,
						Activity_CreateAlbum.class);
				Bundle bundle = new Bundle();
				bundle.putString("myCookie", mstrCookie);
				intent1.putExtras(bundle);
				startActivityForResult(intent1, Result_CreateAlbum);

			} else if (v == textChangeuser) {

				Intent intent2 = new Intent(Activity_ChooseAlbum.this,
						Activity_Login.class);
				startActivityForResult(intent2, Result_Login);

			} else if (v == btnAddphotoinfo) {
				// Toggles the title and count views on each tap.
				bWriteinfo = !bWriteinfo;
				setViewVisibility();

			} else if (v == btnOk) {
				Log.e("btnOk-----------------------", "btnOk");
				// Checks run in this order: albums loaded, FTP host known, album chosen. The first
				// failure shows its own toast and stops the upload.
				if (mlistXmlMsg == null || mlistXmlMsg.size() <= 0) {
					ToastShow.Show(Activity_ChooseAlbum.this,
							R.string.AlertDialog_GetAlbuminfo_Error, Toast.LENGTH_SHORT);
					return;
				}
				if (mstrFtp == null || mstrFtp.length() <= 0) {
					ToastShow.Show(Activity_ChooseAlbum.this,
							R.string.AlertDialog_Ftp_Error, Toast.LENGTH_SHORT);
					return;
				}
				if (mstraid == null || mstraid.length() <= 0) {
					ToastShow.Show(Activity_ChooseAlbum.this,
							R.string.AlertDialog_ChoeseAlbum_Error, Toast.LENGTH_SHORT);
					return;
				}

				LocalData.init(Activity_ChooseAlbum.this);
				// The chosen album is saved here so SpinnerSelectLastAlbum can preselect it next
				// time.
				LocalData.saveLastAlbum(mstraid, mstraname);

				NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				int ico = android.R.drawable.stat_sys_upload_done;
				Notification notification = new Notification(ico,getText(R.string.AlertDialog_UploadPhotoStart), System.currentTimeMillis());
				Intent intent1 = new Intent();
				PendingIntent contentIntent = PendingIntent.getActivity(Activity_ChooseAlbum.this, 0, intent1, 0);
				notification.setLatestEventInfo(Activity_ChooseAlbum.this,
												getText(R.string.AlertDialog_UploadPhotoStart),
												getText(R.string.AlertDialog_UploadPhotoStart),
												contentIntent);
				mNM.notify(0, notification);
				mNM.cancelAll();


				boolean bChecked = cbxOldPhoto.isChecked();
				// In case 2 the full name from UriHandle is used, not the shortened text in the
				// locked field. Otherwise the typed title is used, or the file name when the field
				// is empty.
				if (miExtras == 2) {
					mstrPhotoTitle = muhandle.getFilename();
				} else {
					mstrPhotoTitle = edtPhototitle.getText().toString();
					if (mstrPhotoTitle.length() <= 0) {
						mstrPhotoTitle = muhandle.getFilename();
					}
					if (miExtras == 3)
						bChecked = false;
				}


				if (muhandle != null) {
					mprogressUpload = new ProgressDialog(Activity_ChooseAlbum.this);
					mprogressUpload.setTitle(R.string.Toast_title_0);
					mprogressUpload.setMessage(getString(R.string.AlertDialog_UploadPhotoing));
					mprogressUpload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mprogressUpload.setCancelable(true);
					mprogressUpload.setProgress(0);
					// The bar's maximum is the file count; BroadcastTask receives the dialog so it
					// can advance it.
					mprogressUpload.setMax(muhandle.getFileCount());
					mprogressUpload.show();

					BroadcastTask task = new BroadcastTask(Activity_ChooseAlbum.this,mprogressUpload);
					task.execute(muhandle, mstrUsername, mstrFtp, mstrPort,
							mstraid, mstrCookie, mstrPhotoTitle, miExtras,
							bChecked);
				}
			}
		}

	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Guards against selection events arriving before any albums are loaded.
			if (mlistXmlMsg == null || mlistXmlMsg.size() <= 0) {
				return;
			}
			XmlMessage msg = mlistXmlMsg.get(position);
			Log.e("SpinnerSelectedListener: item", "" + msg.getDid() + " "
					+ msg.getTitle());

			mstraid = msg.getDid();
			mstraname = msg.getTitle();
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	class getAlbumThread extends Thread {
		private int tryCount = 0;
		private Handler mhandler = null;

		/**
		 * The constructor runs on the calling UI thread and shows a dialog that cannot be
		 * cancelled. Only mhandler's message 2 dismisses it.
		 */
		public getAlbumThread(Handler thisHandler) {
			this.mhandler = thisHandler;
			mprogressAlbum = ProgressDialog
					.show(Activity_ChooseAlbum.this,
							getText(R.string.Toast_title_0),
							getText(R.string.AlertDialog_GetAlbuminfoing),
							false, false);
		}

		public void run() {
			getmyAlbum();
			// Message 2 is sent whether the fetch succeeded or not, so the dialog always closes,
			// possibly over an empty spinner.
			Message message = new Message();
			message.what = 2;
			mhandler.sendMessage(message);
		}

		public void getmyAlbum() {
			try {
				getFtpdata();
				getAlbum();
			} catch (Exception e) {
				e.printStackTrace();
				// tryCount starts at 0 and is tested before it is incremented. Worked trace:
				// failures at counts 0, 1, 2 and 3 each retry, and the fifth failure finds 4 > 3.
				// That gives five attempts in all before the list is cleared. Each retry also
				// re-fetches the FTP data.
				if (tryCount <= 3) {
					tryCount++;
					getmyAlbum();
				} else {
					mlistXmlMsg.clear();
				}
			}

		}

	}

}
