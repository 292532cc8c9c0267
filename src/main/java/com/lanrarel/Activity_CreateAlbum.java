/*
 * Lets a signed-in user name a new album, optionally with a description, and creates it by posting
 * a form to a web endpoint with the cookie passed in by the starting screen. A click on the OK
 * button reads the fields and starts a worker thread, which shows a progress dialog, posts the
 * request, stores the outcome in mbCreateOK and sends message 0 to the handler built in onCreate.
 * That handler, back on the UI thread, either records the event, returns RESULT_OK and closes the
 * screen, or shows an error toast; it then clears the flag and dismisses the dialog. A second
 * button toggles whether the description field is shown.
 */
package com.lanrarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.Net.HttpHandle;
import com.lanrarel.Net.STAT;
import com.lanrarel.View.ToastShow;

import java.net.URLEncoder;

public class Activity_CreateAlbum extends Activity
{
	private String strEncoding = "UTF-8";
	private Handler mhandler = null;
	/**
	 * Written by the worker thread and read by the handler only after the worker's message
	 * arrives; reset to false after each handled result.
	 */
	private boolean mbCreateOK = false;
	private String mstrAlbumname = null;
	private String mstrAlbumdesc = null;
	/**
	 * Session cookie from the intent extra "myCookie"; stays null if the extra is absent and is
	 * sent as-is with the create request.
	 */
	private String mstrCookie = null;
	/**
	 * Created in the worker's constructor and dismissed by the handler, so one dialog covers one
	 * create attempt.
	 */
	private ProgressDialog progress = null;
	
	//UI
	private EditText editAlbumname = null;
	/**
	 * True while the description field and its label are shown; toggled by the add-info button.
	 */
	private boolean bWriteinfo = false;
	private EditText editInfo = null;
	private ImageButton btnOkCreate = null;
	private ImageView btnAddalbuminfo = null;
	private TextView txtInfo = null;
	
	
	
	
	// ///////////////////////////////////////////////////////////////////////////
	// UI

	private void initView()
	{
		editAlbumname = (EditText)findViewById(R.id.createalbum_Albumname);
		editInfo = (EditText)findViewById(R.id.createalbum_info);
		btnOkCreate = (ImageButton)findViewById(R.id.createalbum_Ok);
		btnAddalbuminfo = (ImageView)findViewById(R.id.createalbum_addalbuminfo);
		txtInfo = (TextView)findViewById(R.id.TextView2); 
		if(btnOkCreate != null)
		{
			btnOkCreate.setOnClickListener(new OnCreateAlbumClickHandler());
		}
		if(btnAddalbuminfo != null)
		{
			btnAddalbuminfo.setOnClickListener(new OnCreateAlbumClickHandler());
		}
		// Start with the description hidden so the screen opens with only the name field.
		bWriteinfo = false;
		setViewVisibility();
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createalbum);
		
		initView();
		  
		Bundle bd = getIntent().getExtras();
		if (bd.containsKey("myCookie"))
		{
  		mstrCookie = bd.getString("myCookie");
      Log.e("Activity_CreateAlbum: cookie", String.valueOf(mstrCookie.length()));
		}
		
		mhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Message 0 is the only one sent, by CreateAlbumThread.run once create() has
				// returned.
				if (msg.what == 0)
				{
					try {
						if(mbCreateOK)
						{
							STAT.stat(3);   //新建相册
							setResult(RESULT_OK);
							Activity_CreateAlbum.this.finish();
						}
						else
						{
						  Log.e("error-----------------------------","Create Album");
						  ToastShow.Show(Activity_CreateAlbum.this, R.string.AlertDialog_CreateAlbum_Error, Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Cleared so a later attempt starts from failure rather than a stale success.
					mbCreateOK = false;				    
	        progress.dismiss();
				}
			}
		};	
	}
	

	void setViewVisibility()
	{
		// INVISIBLE hides the views but keeps their space in the layout, so the rest of the screen
		// does not move when toggling.
		if(!bWriteinfo)
		{
			editInfo.setVisibility(RelativeLayout.INVISIBLE);
			txtInfo.setVisibility(RelativeLayout.INVISIBLE);
		}
		else
		{
			editInfo.setVisibility(RelativeLayout.VISIBLE);
			txtInfo.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////
	class CreateAlbumThread extends Thread
	{
		/**
		 * Counts retries after exceptions in create(); it belongs to one thread, so each click
		 * starts again at zero.
		 */
		private int tryCount = 0;
		private Handler mhandler = null;			

		public CreateAlbumThread(Handler thisHandler)
		{
			mhandler = thisHandler;	
			// Runs on the UI thread because the thread is constructed in the click handler; the
			// dialog is not cancelable, so it stays until the handler dismisses it.
			progress = ProgressDialog.show(Activity_CreateAlbum.this, "", getText(R.string.AlertDialog_CreateAlbuming), false, false);
		}

		@Override
		public void run()
		{
			create();	
			Message message = new Message();
			message.what = 0;
			mhandler.sendMessage(message);
		}		

		/**
		 * Builds a form-encoded body with every key and value passed through URLEncoder; for name
		 * "My Album" and an empty description it yields title=My+Album&desc=&style=phone. Returns
		 * null if encoding throws.
		 */
		private String buildParam()
		{
			String Param = null;
			try {
				Param = URLEncoder.encode("title",strEncoding);
        Param += "=";
        Param += URLEncoder.encode(mstrAlbumname,strEncoding);
        Param += "&";
        Param += URLEncoder.encode("desc",strEncoding);
        Param += "=";
        Param += URLEncoder.encode(mstrAlbumdesc,strEncoding);
        Param += "&";
        Param += URLEncoder.encode("style",strEncoding);
        Param += "=";
        Param += URLEncoder.encode("phone",strEncoding);
			} catch (Exception e) {
				e.printStackTrace();
				Param = null;
			}			
			return Param;
		}
		
		void create()
		{
			try {				
	  	  String url = "http://photo.56.com/album/api/createAlbum.php";
	  	  String strParam = buildParam();         
	  	  
        Log.e("CreateAlbumThread-----------------------------",strParam);

        HttpHandle ul = new HttpHandle(Activity_CreateAlbum.this);
        ul.setPostParam(strParam);
        ul.setCookie(mstrCookie);
        // Posts the body with the cookie; the boolean result becomes the outcome the handler
        // reports.
        mbCreateOK = ul.postMethod_Create(url);
			} catch (Exception e) {
				e.printStackTrace();
				
				//再次尝试
				if (tryCount <= 3)
				{
					// On an exception the whole request is retried recursively: tryCount goes 0,
					// 1, 2, 3, 4, so up to five attempts run before mbCreateOK is forced false.
					tryCount++;					
					create();
				}
				else
				{
					mbCreateOK = false;
				}
			}						
		}		
	}	
	
	
	///////////////////////////////////////////////////////////////////////
	class OnCreateAlbumClickHandler implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if(v == btnOkCreate)
			{
				// Both fields are read on the UI thread before the worker starts; the description
				// is sent even when its field is hidden.
				mstrAlbumname = editAlbumname.getText().toString();
				mstrAlbumdesc = editInfo.getText().toString();
				// Only an empty name blocks creation; a name of just spaces passes this check.
				if(mstrAlbumname.length()>0)
				{

          Log.e("create strParam-----------------",mstrAlbumname+" "+mstrAlbumdesc);

					new CreateAlbumThread(mhandler).start();
				}
				else
				{
					ToastShow.Show(Activity_CreateAlbum.this, R.string.AlertDialog_no_Albumname, Toast.LENGTH_SHORT);
				}
			}
			else if(v == btnAddalbuminfo)
			{
				bWriteinfo = !bWriteinfo;
				setViewVisibility();
			}
		}
	}
	
}
