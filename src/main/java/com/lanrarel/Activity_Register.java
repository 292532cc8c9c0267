/*
 * Runs the sign-up screen. It checks the entered username and the two password fields, then posts
 * a URL-encoded form on a background thread through HttpHandle and stores the reply in the shared
 * field mstrUrlRes. When the thread is done it sends message 0 to the handler built in onCreate,
 * which reads that field on the main thread and closes the progress dialog the thread opened. A
 * reply of exactly "1" saves the credentials, hands them back to the calling activity with
 * RESULT_OK and finishes this one; any other reply shows an error toast.
 */
package com.lanrarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Net.HttpHandle;
import com.lanrarel.Net.STAT;
import com.lanrarel.View.ToastShow;

import java.net.URLEncoder;

public class Activity_Register extends Activity
{
	/**
	 * Charset passed to every URLEncoder.encode call in buildParam.
	 */
	private  String strEncoding = "UTF-8";
	private EditText edtUsername = null;
	private EditText edtPassword = null;
	private EditText edtPassword2 = null;
	private ImageButton btnRegister = null;
	private ProgressDialog progress = null;
	/**
	 * Captured when the button is clicked and read again by the handler on success, both to save
	 * locally and to return to the caller.
	 */
	private String mstrUsername = null;
	private String mstrPassword = null;
	private Handler mhandler = null;
	/**
	 * Written by the worker thread in register() and read by the handler only after message 0
	 * arrives; null means every attempt threw.
	 */
	private String mstrUrlRes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        initView();
        
    	// The Handler is created on the main thread, so handleMessage runs there, where toasts,
    	// dialogs, setResult and finish are allowed.
    	mhandler = new Handler(){
    		public void handleMessage(Message msg) {
    			int iMsgId = msg.what;
    			
    			if(iMsgId == 0)
    			{
    				if(mstrUrlRes != null && mstrUrlRes.length() > 0)
    				{
    		        	Log.e("Register mstrUrlRes-------------", mstrUrlRes);
    		        	
    					// Only the exact text "1" counts as success; "0", "1 " with trailing space
    					// or any other reply takes the error branch.
    					if(mstrUrlRes.equals("1"))
    					{
    		    			STAT.stat(2);
    		    			
    		    			//获取SharedPreferences对象
    		    			LocalData.init(Activity_Register.this);	
    		            	LocalData.saveLogininfo(mstrUsername, mstrPassword,"",Activity_Register.this);	    						
    						
    		            	//提示注册成功
    		            	ToastShow.Show(Activity_Register.this, R.string.AlertDialog_Register_OK, Toast.LENGTH_SHORT);
    		            	
    		            	Intent intent = new Intent(Activity_Register.this, Activity_Login.class);
    		            	//把用户名、密码返回给登录界面
    		            	 Bundle b = new Bundle(); b.putString("username", mstrUsername);b.putString("password", mstrPassword); intent.putExtras(b); 
    		            	 Activity_Register.this.setResult(RESULT_OK, intent);
    		            	//结束
    		            	Activity_Register.this.finish();
    					}
    					else
    					{
    		            	ToastShow.Show(Activity_Register.this, R.string.AlertDialog_Register_Error, Toast.LENGTH_SHORT);   						
    					}  		        	
    				}
    				else
    				{
    		        	ToastShow.Show(Activity_Register.this, R.string.AlertDialog_Register_Error, Toast.LENGTH_SHORT); 
    				}
    				
    				// Runs on every branch of message 0, so the non-cancelable dialog always
    				// closes once the thread reports back.
    				progress.dismiss();			
    			}    			
    		}
    	};
    	
	}

	
	private void initView()
	{
		edtUsername = (EditText)findViewById(R.id.Register_Username);
		edtPassword = (EditText)findViewById(R.id.Register_Password);  
		edtPassword2 = (EditText)findViewById(R.id.Register_Password2);  
		
        btnRegister = (ImageButton)findViewById(R.id.Register_OK);
        if(btnRegister != null)
        	btnRegister.setOnClickListener(new OnbtnClickHandler());
	}
	
	// 处理点击事件
	class OnbtnClickHandler implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if(v == btnRegister)
			{
				mstrUsername = edtUsername.getText().toString();	
				mstrPassword = edtPassword.getText().toString();	
				String strPassword2 = edtPassword2.getText().toString();
				
				// Checks run in this order and stop at the first failure without sending a
				// request; for example, passwords "ab" and "ac" pass the three empty checks and
				// then show the mismatch toast.
				if(mstrUsername.length() <= 0)
				{
					ToastShow.Show(Activity_Register.this, R.string.AlertDialog_no_inputUsername, Toast.LENGTH_SHORT);	
				}					
				else if(mstrPassword.length() <= 0)
				{
					ToastShow.Show(Activity_Register.this, R.string.AlertDialog_no_inputPassword, Toast.LENGTH_SHORT);
				}
				else if(strPassword2.length() <= 0)
				{
					ToastShow.Show(Activity_Register.this, R.string.AlertDialog_no_inputPassword2, Toast.LENGTH_SHORT);
				}
				else if(!mstrPassword.equals(strPassword2))
				{
					ToastShow.Show(Activity_Register.this, R.string.AlertDialog_error_inputPassword, Toast.LENGTH_SHORT);
				}
				else
				{
					// 显示注册进度框
					RegisterThread thread = new RegisterThread(mhandler,mstrUsername,mstrPassword);
					// The network request runs off the main thread; the result only comes back
					// through mhandler.
					thread.start();

				}	
			}
		}
	}
	
	class RegisterThread extends Thread
	{
		/**
		 * Kept on the thread object, so it persists across the recursive register() calls and
		 * bounds the retries.
		 */
		private int tryCount = 0;
		private Handler mhandler = null;
		private String mstrUsername1 = null;
		private String mstrPassword1 = null;
		
		public RegisterThread(Handler thisHandler, String strUsername, String strPassword)
		{
			mhandler = thisHandler;
			mstrUsername1 = strUsername;
			mstrPassword1 = strPassword;
			
			// The constructor runs on the UI thread inside onClick, before start(), so the dialog
			// can be shown here; the final false makes it non-cancelable until the handler
			// dismisses it.
			progress = ProgressDialog.show(Activity_Register.this, "", getText(R.string.AlertDialog_Registering), false, false);			
		}
		
		public void run()
		{		
			register();
			
			// Sent whether register() succeeded or gave up, so the handler always sees a final
			// state.
			Message message = new Message();
			message.what = 0;
			mhandler.sendMessage(message);
		}
		
		/**
		 * Builds action=register&do=regForP2v&username=…&password=…&regstyle=phone, encoding each
		 * key and value, so a username "a b" is sent as "a+b"; any exception yields null.
		 */
		private String buildParam()
		{
			String Param = null;
			
			try {
							
				Param = URLEncoder.encode("action", strEncoding)+"="+URLEncoder.encode("register", strEncoding);
				Param += "&"+URLEncoder.encode("do", strEncoding)+"="+URLEncoder.encode("regForP2v", strEncoding);
				Param += "&"+URLEncoder.encode("username", strEncoding)+"="+URLEncoder.encode(mstrUsername1, strEncoding);	
				Param += "&"+URLEncoder.encode("password", strEncoding)+"="+URLEncoder.encode(mstrPassword1, strEncoding);
				Param += "&"+URLEncoder.encode("regstyle", strEncoding)+"="+URLEncoder.encode("phone", strEncoding);
			} catch (Exception e) {
				e.printStackTrace();
				Param = null;
			}
			
			return Param;
		}
		
		/**
		 * Each exception triggers a recursive retry while tryCount is 0 to 3, giving four retries
		 * and five attempts in all; after the fifth failure tryCount is 4 and mstrUrlRes is set to
		 * null.
		 */
		public void register()
		{
	        try {
	        	
	        	String url = "http://reg.photoshare.example/newreg/register/index.php";
	        	String strParam = buildParam();
	        	
	    		HttpHandle mul = new HttpHandle(Activity_Register.this);
	    		mul.setPostParam(strParam);
	    		mstrUrlRes = mul.postMethod_Register(url);

			} catch (Exception e) {
				e.printStackTrace();
				
				//失败后重试，最多重试4次
				if(tryCount <=3)
				{
					tryCount ++;
					register();
				}
				else
					mstrUrlRes = null;
			}
		}
	}
	
}
