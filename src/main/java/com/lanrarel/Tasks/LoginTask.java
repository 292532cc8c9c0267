/*
 * Logs a user in over an HTTP POST in the background and, on success, stores the credentials and
 * session cookie. doInBackground builds a form body with the user name, password and two redirect
 * addresses, posts it and keeps the returned cookie. onPostExecute counts as success only a
 * response containing "loginok" together with a non-empty cookie; every other outcome shows the
 * same alert.
 */
package com.lanrarel.Tasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Net.HttpHandle;
import com.lanrarel.R;
import com.lanrarel.View.ToastShow;

import java.net.URLEncoder;

public class LoginTask extends AsyncTask<Object, Object, String>
{
	private final String strEncoding = "UTF-8";
	private String mstrUsername = null;
	private String mstrPassword = null;
	private String mstrCookie = null;
	private Context context = null;
	private Dialog progressDialog = null;
	private HttpHandle mul = null;

	public LoginTask(Context context, Dialog progressDialog)
	{
		super();
		this.context = context;
		this.progressDialog = progressDialog;
		mul = new HttpHandle(context);
	}

	@Override
	protected String doInBackground(Object... parameters)
	{
		Log.e("login---", "doInBackground");
		String strResMessage = null;
		String url = "";
		String strParam = "";
		String strOk = "";
		String strError = "";
		try
		{
			// Parameters are positional: user name first, then password.
			mstrUsername = (String) parameters[0];
			mstrPassword = (String) parameters[1];
			Log.e("doInBackground-------------", mstrUsername + " : ***");

			url = "http://space.photoshare.example/php/urs.php";
			strOk = "http://www.photoshare.example/loginok";
			strError = "http://www.photoshare.example/loginerror";

			strParam = buildParam(strOk, strError);
			mul.setPostParam(strParam);
			// Clears any cookie first, so no earlier session is sent with the login request.
			mul.setCookie(null);
			Log.e("login-------------", "param length " + strParam.length());

			strResMessage = mul.postMethod_Login(url);
			mstrCookie = mul.getCookie();
			Log.e("login-------------", "cookie length " + mstrCookie.length());

		}
		catch (Exception e)
		{
			// Any failure, including a null cookie hitting length(), gives null, and onPostExecute
			// shows the alert.
			strResMessage = null;
		}
		return strResMessage;
	}

	@Override
	protected void onPostExecute(String strResMessage)
	{
		Log.e("login---", "onPostExecute");

		if (strResMessage == null)
		{
			ToastShow
					.showAlert(context, R.string.AlertDialog_setting_username_password);
		}
		else if (strResMessage.indexOf("loginok") != -1)// 登录成功
		{
			if (mstrCookie.length() > 0)
			{
				Log.e("login ok-----", mstrUsername + "");
				LocalData.init(context);
				Log.e("saveLogininfo-----", "saveLogininfo");
				LocalData.saveLogininfo(mstrUsername, mstrPassword,
						mstrCookie, context);
			}
			else
			{
				ToastShow.showAlert(context,
						R.string.AlertDialog_setting_username_password);
			}
		}
		else
		// 登录失败
		{
			ToastShow.showAlert(context,
					R.string.AlertDialog_setting_username_password);
		}
		// Dismissed on every branch, after the result has been handled.
		progressDialog.dismiss();
	}

	/**
	 * Each name and value is URL-encoded as UTF-8 and the pairs are joined with "&"; user "a b"
	 * yields "username=a+b&password=...". Any encoding exception makes the result null.
	 */
	private String buildParam(String strOk, String strError)
	{
		String Param = null;
		try
		{
			Param = URLEncoder.encode("username", strEncoding)
					+ "="
					+ URLEncoder.encode(mstrUsername, strEncoding);
			Param += "&" + URLEncoder.encode("password", strEncoding) + "="
					+ URLEncoder.encode(mstrPassword, strEncoding);
			Param += "&" + URLEncoder.encode("ourl", strEncoding) + "="
					+ URLEncoder.encode(strOk, strEncoding);
			Param += "&" + URLEncoder.encode("errurl", strEncoding) + "="
					+ URLEncoder.encode(strError, strEncoding);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Param = null;
		}
		return Param;
	}
}
