/*
 * Sends HTTP GET or POST requests with the Apache client and returns either the response body or
 * the text of an error message, both as a plain String. The two send overloads take the same steps
 * and differ only in the timeout, caller-chosen or fixed at 30000 ms. For POST, doParamFormat
 * turns an "a=1&b=2" string into form pairs. CreateBitmapFromUrl separately downloads and decodes
 * an image through HttpURLConnection.
 */
package com.lanrarel.Net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanrarel.Util.BaseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class URLLoader {
	/**
	 * send compares the method with ==, so callers pass these constants; any other value leaves
	 * the request null.
	 */
	public static final String POST = "post";// 请求方式
	public static final String GET = "get";

	/**
	 * 发送网络请求(请求方式POST或GET),超时时间由调用方指定.
	 * 
	 * @param urlRequest
	 * @param param
	 * @param method
	 * @param timeoutTime
	 * @return
	 */
	public static String send(String urlRequest, String param, String method, int timeoutTime) {

		String strResult = "";
		String url = urlRequest;
		String params = param;

		HttpRequestBase request = null;
		HttpClient client = null;

		if (method == URLLoader.POST) {
			request = new HttpPost(url);
		} else if (method == URLLoader.GET) {
			url += "?" + params;
			request = new HttpGet(url);
		}

		/* 发送验证请求 */
		try {
			// Only POST gets a body, and only when params are non-null and do not match
			// BaseUtil.BLANK.
			if (param != null && !BaseUtil.isMathch(BaseUtil.BLANK, params) && method == URLLoader.POST) {
				// 设置请求参数,并且对URL参数值,进行编码转换.
				List<NameValuePair> fomatedParams = doParamFormat(params);
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(fomatedParams, "UTF-8"));
			}
			HttpParams httpParameters = new BasicHttpParams();
			// timeoutTime is in milliseconds and limits both the connect and each wait for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutTime); // 请求超时
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutTime); // 等待数据超时

			client = new DefaultHttpClient(httpParameters);

			/* 获取请求结果 */
			HttpResponse httpResponse = client.execute(request);
			Log.i("Http Status=", httpResponse.getStatusLine().toString());// 输出返回请求状态

			/* 读取返回结果 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = "Error Response" + httpResponse.getStatusLine();
				request.abort();

				/* 抛出错误信息 */
				throw new Exception(strResult);
			}

		} catch (ClientProtocolException e) {
			// On failure the exception's message is returned in place of a body, so callers cannot
			// tell an error from content by type.
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (IOException e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (Exception e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} finally {
			// 关闭所有连接
			if (client != null) {
				// Each call creates its own client, so shutting down its connection manager here
				// releases the connections whether or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
		}

		Log.i("strResult=", strResult);
		return strResult;
	}

	/**
	 * 发送网络请求(请求方式POST或GET),当网络不佳时,会阻塞最多30秒.
	 * 
	 * @param urlRequest
	 * @param param
	 * @param method
	 * @return
	 */
	public static String send(String urlRequest, String param, String method) {

		// Same steps as the overload above, with both timeouts fixed at 30000 ms; its non-200
		// message starts with a lowercase "error Response".
		String strResult = "";
		String url = urlRequest;
		String params = param;

		HttpRequestBase request = null;
		HttpClient client = null;

		if (method == URLLoader.POST) {
			request = new HttpPost(url);
		} else if (method == URLLoader.GET) {
			url += "?" + params;
			request = new HttpGet(url);
		}


		/* 发送验证请求 */
		try {
			if (param != null && !BaseUtil.isMathch(BaseUtil.BLANK, params) && method == URLLoader.POST) {
				// 设置请求参数,并且对URL参数值,进行编码转换.
				List<NameValuePair> fomatedParams = doParamFormat(params);
				((HttpPost) request).setEntity(new UrlEncodedFormEntity(fomatedParams, "UTF-8"));
			}

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000); // 请求超时
			HttpConnectionParams.setSoTimeout(httpParameters, 30000); // 等待数据超时
			client = new DefaultHttpClient(httpParameters);

			/* 获取请求结果 */
			HttpResponse httpResponse = client.execute(request);
			Log.i("Http Status=", httpResponse.getStatusLine().toString());// 输出返回请求状态

			/* 读取返回结果 */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				strResult = "error Response" + httpResponse.getStatusLine();
				request.abort();

				/* 抛出错误信息 */
				throw new Exception(strResult);
			}

		} catch (ClientProtocolException e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (IOException e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} catch (Exception e) {
			strResult = e.getMessage().toString();
			e.printStackTrace();
		} finally {
			// 关闭所有连接
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		Log.i("strResult=", strResult);
		return strResult;
	}

	/**
	 * Splits "a=1&b=2" into (a,1) and (b,2); "a=" and "a" give an empty value, and "a=b=c" keeps
	 * only "b".
	 */
	private static List<NameValuePair> doParamFormat(String params) {
		List<NameValuePair> resultList = new ArrayList<NameValuePair>();
		String[] pairs = params.split("&");
		for (String pair : pairs) {
			String[] nameAndValue = pair.split("=");
			// Pairs keep input order and repeated names give repeated entries;
			// UrlEncodedFormEntity encodes them, so values are passed in unencoded.
			resultList.add(new BasicNameValuePair(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : ""));
		}
		return resultList;
	}

	/**
	 * 通过URL来创建一个Bitmap
	 * 
	 * @param strUrl
	 * @return
	 */
	public static Bitmap CreateBitmapFromUrl(String strUrl) {

		URL urlPic = null;
		Bitmap bmp = null;

		try {
			urlPic = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL yields null without any network access.
			return null;
		}

		try {

			HttpURLConnection urlConn = (HttpURLConnection) urlPic.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			// decodeStream returns null when the data is not a decodable image, and an IOException
			// also leaves bmp null, so callers must handle null.
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}
}
