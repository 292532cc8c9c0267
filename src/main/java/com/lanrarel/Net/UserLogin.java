/*
 * Builds a URL-encoded login form when constructed, and postMethod posts it and treats a 302 reply
 * as success by returning its Location header. mparam is set only by the constructor; if
 * buildParam failed it is null, the body write throws, and postMethod returns null. getCookie
 * walks the response headers for Set-Cookie entries.
 */
package com.lanrarel.Net;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class UserLogin {

	/**
	 * The same charset is used to URL-encode the fields and to turn the body into bytes.
	 */
	String strEncoding = "UTF-8";

	private String mcookie;
	private Map<String, String> cookieMap;

	private String mparam = null;

	public UserLogin(String strname, String strPassword, String strOk, String strError) {
		// 根据用户登陆参数产生登陆所需的约定参数格式
		mparam = buildParam(strname, strPassword, strOk, strError);

	}

	public String buildParam(String strname, String strPassword, String strOk, String strError) {

		String param = null;

		try {

			// A null argument makes URLEncoder throw, and the catch turns that into a null result.
			// Example: name "a b" and password "p&q" give
			// "username=a+b&password=p%26q&ourl=...&errurl=...".
			param = URLEncoder.encode("username", strEncoding) + "=" + URLEncoder.encode(strname, strEncoding);

			param = param + "&" + URLEncoder.encode("password", strEncoding) + "="
					+ URLEncoder.encode(strPassword, strEncoding);

			param = param + "&" + URLEncoder.encode("ourl", strEncoding) + "=" + URLEncoder.encode(strOk, strEncoding);
			param = param + "&" + URLEncoder.encode("errurl", strEncoding) + "="
					+ URLEncoder.encode(strError, strEncoding);

		} catch (Exception e) {
			// 打印错误信息

			e.printStackTrace();
			param = null;
		}

		return param;
	}

	/**
	 * 通过URL，post请求,得到cookie，响应为302时return跳转地址，否则会return 空;
	 * 
	 * @param url
	 *            请求的url
	 * @return 跳转地址
	 */
	public String postMethod(String url) {

		String strResult = null;
		HttpURLConnection httpURLConnection = null;

		try {

			httpURLConnection = getHttpURLConnection(url);

			settingHttpRequestHeader(httpURLConnection);
			httpURLConnection.setRequestMethod("POST");
			// The 302 is the answer itself, so it must not be followed.
			httpURLConnection.setInstanceFollowRedirects(false);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.connect();
			OutputStream httpOutputStream = httpURLConnection.getOutputStream();
			// The body goes out after connect(); getOutputStream gives the stream for the request
			// body.
			httpOutputStream.write(mparam.getBytes(strEncoding));// 指定编码方式
			httpOutputStream.flush();
			httpOutputStream.close();

			// 判断网络连接情况
			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				// 得到response内容
				@SuppressWarnings("unused")
				InputStream httpInputStream = httpURLConnection.getInputStream();
				// 得到cookie内容
				getCookie(httpURLConnection);
				// Location can be absent, and then the result is null.
				strResult = httpURLConnection.getHeaderField("Location"); // 获取跳转地址

			}

		} catch (Exception e) {
			e.printStackTrace();

			return null;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return strResult;
	}

	// ========================= private method

	private void settingHttpRequestHeader(HttpURLConnection httpURLConnection) {

		if (httpURLConnection != null) {
			httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		}
	}

	private HttpURLConnection getHttpURLConnection(String url) throws IOException {
		URL urlObj = new URL(url);
		URLConnection urlConnection = urlObj.openConnection();
		if (!(urlConnection instanceof HttpURLConnection)) {
			// A URL whose scheme is not HTTP(S), such as file:, fails here and postMethod returns
			// null.
			throw new MalformedURLException();
		}
		return (HttpURLConnection) urlConnection;
	}

	private void clearCookie(Context context) {
		// The context is not used; every cookie held by the WebView CookieManager is removed.
		CookieManager.getInstance().removeAllCookie();
	}

	private void getCookie(HttpURLConnection httpURLConnection) {

		String cookieKey = null;
		String cookieValue = null;
		String cookie = null;

		// Index 0 is the status line, which has no key, so the scan starts at 1 and stops at the
		// first index without a key.
		for (int i = 1;; i++) {
			// 按照索引 循环得到所有 cookie
			cookieKey = httpURLConnection.getHeaderFieldKey(i);
			if (cookieKey == null) {
				break;
			}
			if (cookieKey.equalsIgnoreCase("set-cookie")) {
				cookie = httpURLConnection.getHeaderField(i);
				// "sid=abc; Path=/" gives key "sid" and value "abc"; an entry with no ";" such as
				// "sid=abc" is skipped. Overwriting cookieKey does not affect the loop, since the
				// next pass reloads it.
				int indexE = cookie.indexOf("=");
				int indexSeparator = cookie.indexOf(";");
				if (indexE == -1 || indexSeparator == -1) {
					continue;
				}
				cookieKey = cookie.substring(0, indexE);
				cookieValue = cookie.substring(indexE + 1, indexSeparator);
			}

		}

	}

}
