/*
 * Signs a user in by posting username and password to a login endpoint, then hands the session
 * back to the calling screen. Saved accounts from LocalData prefill the fields and feed the
 * username drop-down, where picking a name loads its password and cookie. The login button, or a
 * successful return from the registration screen, runs login(), which reads both fields and starts
 * LoginThread; the thread shows a progress dialog, posts the form, stores the response text and
 * cookie in mstrUrlRes and mstrCookie, and sends message 0. The handler then checks response and
 * cookie, saves the account and finishes with RESULT_OK and an intent carrying username and
 * cookie, or shows an error toast, and dismisses the dialog either way.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Data.Logininfo;
import com.lanrarel.Net.HttpHandle;
import com.lanrarel.Net.NetHelper;
import com.lanrarel.Net.STAT;
import com.lanrarel.View.ToastShow;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Activity_Login extends Activity
{
  private String strEncoding = "UTF-8";
  private String mstrUrlRes = null;
  private ArrayAdapter<String> apUsername; 
  private ProgressDialog progress = null;

  // UI
  private ImageButton btnLogin = null;
  private ImageButton btnRegister = null;
  private Handler mhandler = null;
  private AutoCompleteTextView edtUsername = null;
  private CheckBox cbxSavepasswrod;
  /**
   * Accounts loaded by SetAdapter; the drop-down listeners look names up here.
   */
  private List<Logininfo> mlistLogininfo = new ArrayList<Logininfo>();
  private EditText edtPassword = null;
  private String mstrUsername = null;
  private String mstrPassword = null;// user input
  /**
   * One HttpHandle shared by every LoginThread this screen starts.
   */
  private HttpHandle mul = new HttpHandle(this);
  private String mstrCookie = null;

  // /////////////////////////////////////////////////////////////////////////
  // OnActivityResult

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only a successful return from the register screen, started with RETURN_REGISTER, is handled
    // here; anything else goes straight to the base class.
    if (requestCode != Activity_Login.RETURN_REGISTER || resultCode != RESULT_OK)
    {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }

    // 取注册成功后返回的用户名和密码：
    Bundle b = data.getExtras(); //data为B中回传的Intent
    String str1 = b.getString("username");
    String str2 = b.getString("password");

    // 新注册的用户名、密码填入到控件中
    edtUsername.setText(str1);
    // The views are filled before login() because it reads username and password back from them,
    // not from these variables.
    edtPassword.setText(str2);

    mstrUsername = str1;
    mstrPassword = str2;
    
    //直接进行登录！
    login();

    super.onActivityResult(requestCode, resultCode, data);
  }

  //设置自动完成的属性
  void SetAdapter(){
    LocalData.init(this);
		// getAllLogininfo fills mlistLogininfo and returns a count; with zero entries no adapter
		// or listeners are attached and the fields stay empty.
		int size = LocalData.getAllLogininfo(this, mlistLogininfo);
    if(size>0)
    {
      List<String> lists = new ArrayList<String>(mlistLogininfo.size());  
      
      for(Logininfo info:mlistLogininfo)
      {
        Log.e("Activity_Login: list",String.valueOf(info.getUsername()));

        lists.add(info.getUsername());
      }

      // The first stored account prefills both fields, so a returning user can log in without
      // typing.
      Logininfo info = mlistLogininfo.get(0);
      edtUsername.setText(info.getUsername());
      edtPassword.setText(info.getPassword());

      apUsername =  
           new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lists);  

      edtUsername.setAdapter(apUsername);  

      // Three separate listener instances share the outer fields, so selecting an entry, clicking
      // one or tapping the field all act on the same state.
      edtUsername.setOnItemSelectedListener(new AdapterSelectedListener());

      edtUsername.setOnItemClickListener(new AdapterSelectedListener());

      edtUsername.setOnClickListener(new AdapterSelectedListener());

      edtUsername.setVisibility(RelativeLayout.VISIBLE);
    }

  }


  // ///////////////////////////////////////////////////////////////////
  // UI
  private void initView()
  {
    // 登录按钮
    btnLogin = (ImageButton) findViewById(R.id.Login_OK);
    // 注册按钮
    btnRegister = (ImageButton) findViewById(R.id.Login_Register);
    edtUsername = (AutoCompleteTextView) findViewById(R.id.Login_Username);
    edtPassword = (EditText) findViewById(R.id.Login_Password);
    cbxSavepasswrod = (CheckBox) findViewById(R.id.Login_Savepasswrod);
    // The save-password box starts checked, so by default the password is stored after a
    // successful login.
    cbxSavepasswrod.setChecked(true);

		// Runs after the views are found because it writes to edtUsername and edtPassword.
		SetAdapter();

    if (btnLogin != null)
    {
      btnLogin.setOnClickListener(new OnbtnClickHandler());
    }
    if (btnRegister != null)
    {
      btnRegister.setOnClickListener(new OnbtnClickHandler());
    }
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);

    initView(); 

    // 没有网络时报警看看; the handler is made either way, so a login after 重试 still gets its answer
    NetHelper.WarningNetWork(this);
    mhandler = new Handler()
    {

      public void handleMessage(Message msg)
      {
        // Message 0 comes from LoginThread.run after its login attempt, so mstrUrlRes and
        // mstrCookie hold that attempt's results.
        if (msg.what == 0)
        {  

						if(mstrUrlRes == null)
						{
							ToastShow.Show(Activity_Login.this, R.string.AlertDialog_Login_Error, Toast.LENGTH_SHORT);
						}
						else
						{
							String strOK = "loginok";
							// Success is detected only by the text loginok appearing somewhere in
							// the response.
							if (mstrUrlRes.indexOf(strOK) != -1) 
							{
			          // A login also needs a non-empty cookie; without one it is reported as an
			          // error.
			          if (mstrCookie.length() > 0)    
			          {     	
									//保存用户信息
									STAT.stat(1); //登录
							
									Log.e("login ok-----",String.valueOf(mstrUsername));

			            LocalData.init(Activity_Login.this);
			            Log.e("saveLogininfo-----","saveLogininfo");
			            // With the box unchecked the account is saved with an empty password.
			            String strPasswordTmp="";
			            if(cbxSavepasswrod.isChecked())
			              strPasswordTmp = mstrPassword;
			            LocalData.saveLogininfo( mstrUsername, strPasswordTmp, mstrCookie,Activity_Login.this );
			            
			            
			            Intent intent = new Intent(Activity_Login.this,com.lanrarel.Activity_ChooseAlbum.class);  
									Bundle b = new Bundle();  
					        b.putString("username", mstrUsername);  
					        b.putString("cookie", mstrCookie);   
					        intent.putExtras(b); 
			            
			            // The result intent carries username and cookie back to the caller; this
			            // screen only returns it and starts nothing itself.
			            setResult(RESULT_OK,intent);
									Activity_Login.this.finish();
								}
								else
								{  							
									ToastShow.Show(Activity_Login.this, R.string.AlertDialog_Login_Error, Toast.LENGTH_SHORT);
								}								
							} 
							else
							{  							
								ToastShow.Show(Activity_Login.this, R.string.AlertDialog_Login_Error, Toast.LENGTH_SHORT);
							}							
						}

        }
        
        // Dismissed for every message, since the dialog shown by LoginThread's constructor is not
        // cancelable.
        progress.dismiss();
      }

    };

  }
	///////////////////////////////////////////////////////////////////////////
  //点击AdapterItem时填入对应项目的Password
	class AdapterSelectedListener implements AdapterView.OnItemSelectedListener,AdapterView.OnItemClickListener,View.OnClickListener
	{	
		
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

      if(mlistLogininfo == null)
        return;

      if(mlistLogininfo.size()>0)
      {      
        // Copies the stored account's password and cookie into the shared fields and shows the
        // password.
        Logininfo info = findLogininfo((String) parent.getItemAtPosition(position));
        mstrUsername = info.getUsername();
        mstrPassword = info.getPassword();
        mstrCookie = info.getCookie();
        edtPassword.setText(mstrPassword);

        Log.e("Activity_Login: onItemSelected",String.valueOf(info.getUsername()));
      }
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

    // The drop-down shows only the names that match what is typed, so a position in it is no
    // index into mlistLogininfo: the account is found by the name picked.
    private Logininfo findLogininfo(String username)
    {
      for (Logininfo info : mlistLogininfo)
      {
        if (info.getUsername().equals(username))
          return info;
      }
      return null;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
 
      if(mlistLogininfo == null)
        return;

      if(mlistLogininfo.size()>0)
      {      
        // Does the same work as onItemSelected for a tapped entry.
        Logininfo info = findLogininfo((String) parent.getItemAtPosition(position));
        mstrUsername = info.getUsername();
        mstrPassword = info.getPassword();
        mstrCookie = info.getCookie();
        edtPassword.setText(mstrPassword);

        Log.e("Activity_Login: onItemClick",String.valueOf(info.getUsername()));
      }
    }

		/**
		 * Tapping the username field opens the saved-account list, as long as one exists.
		 */
		public void onClick(View v) {
			if(mlistLogininfo.size()>0)
      {      
        edtUsername.showDropDown();
      }
		}
		
	}	

  // ///////////////////////////////////////////////////////////////////////
  class LoginThread extends Thread
  {
    /**
     * Counts retries after exceptions in this thread's login(); each new thread starts at zero.
     */
    private int tryCount = 0;
    private Handler mhandler = null;
    /**
     * Copies taken at construction, shadowing the outer fields, so buildParam sends the values
     * present when the thread started.
     */
    private String mstrUsername = null;
    private String mstrPassword = null;

    public LoginThread(Handler thisHandler, String strUsername,
        String strPassword)
    {
      mhandler = thisHandler;
      mstrUsername = strUsername;
      mstrPassword = strPassword;

      // Shown from the constructor, which runs on the UI thread inside the activity's login().
      progress = ProgressDialog.show(Activity_Login.this, "", getText(R.string.AlertDialog_Logining), false, false);
    }

    @Override
    public void run()
    {
      // Resolves to this thread's own login(), not the activity's, so no new thread is started.
      login();
      Message message = new Message();
      message.what = 0;
      mhandler.sendMessage(message);
    }

    /**
     * Form body with URL-encoded keys and values; for user "a b" and password x it gives
     * username=a+b&password=x&ourl=...&errurl=... with both URLs encoded. Returns null on an
     * encoding error.
     */
    private String buildParam(String strOk, String strError)
    {
      String Param = null;
      try
      {
        Param = URLEncoder.encode("username", strEncoding);
        Param += "=";
        Param += URLEncoder.encode(mstrUsername, strEncoding);
        Param += "&";
        Param += URLEncoder.encode("password", strEncoding);
        Param += "=";
        Param += URLEncoder.encode(mstrPassword, strEncoding);
        Param += "&";
        Param += URLEncoder.encode("ourl", strEncoding);
        Param += "=";
        Param += URLEncoder.encode(strOk, strEncoding);
        Param += "&";
        Param += URLEncoder.encode("errurl", strEncoding);
        Param += "=";
        Param += URLEncoder.encode(strError, strEncoding);
      } catch (Exception e)
      {
        e.printStackTrace();
        Param = null;
      }
      return Param;
    }

    // get Cookie from Http
    public void login()
    {
      try
      {
        String url = "http://space.56.com/php/urs.php";
        String strOk = "http://www.56.com/loginok";
        String strError = "http://www.56.com/loginerror";
        String strParam = buildParam(strOk, strError);
        mul.setPostParam(strParam);
        // setCookie(null) before posting, then getCookie after it supplies the cookie the handler
        // checks and saves.
        mul.setCookie(null);
        Log.e("login-------------",url);
        mstrUrlRes = mul.postMethod_Login(url);
        mstrCookie = mul.getCookie();

        Log.e("login-------------",String.valueOf(mstrCookie.length()));

      } catch (Exception e)
      {
        e.printStackTrace();

        // 再次尝试
        if (tryCount <= 3)
        {
          // Any exception restarts the whole request: tryCount passes 0 through 4, giving up to
          // five attempts before mstrUrlRes is set null, which the handler reports as an error.
          tryCount++;
          login();
        }
        else
        {
          mstrUrlRes = null;
        }
      }
    }

  }

  // ///////////////////////////////////////////////////////////////////////
  private static final int RETURN_REGISTER = 145;

  class OnbtnClickHandler implements View.OnClickListener
  {
    public void onClick(View v)
    {
      if (v == btnRegister)
      {
        // 启动注册Activity：
        Intent intent1 = new Intent(Activity_Login.this, Activity_Register.class);
        // The request code lets onActivityResult pick out the register screen's reply.
        startActivityForResult(intent1, RETURN_REGISTER);
      }
      else if (v == btnLogin)
      {
        login();
      }
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  // 登录
  void login()
  {
    mstrUsername = edtUsername.getText().toString();
    mstrPassword = edtPassword.getText().toString();

    // Both fields must be non-empty; otherwise a toast asks for input and no thread starts.
    if ((mstrUsername != null) && (mstrUsername.length() > 0) &&
        (mstrPassword != null) && (mstrPassword.length() > 0))
    {
      new LoginThread(mhandler, mstrUsername, mstrPassword).start();
    }
    else
    {
      ToastShow.Show(this, R.string.AlertDialog_no_inputUsername_password, Toast.LENGTH_SHORT);
    }

  }

}
