/*
 * Performs single HTTP requests over HttpURLConnection, each on a new connection that a finally
 * block disconnects. Callers first set the query string, form body and cookie through the setters;
 * the request methods read those fields, send the cookie only when it is non-empty, and mark every
 * request as form-encoded. The GET variants return a status flag, the body as one string, or a
 * list parsed from XML. The POST variants write the form body and return a flag, the body, or the
 * redirect target. Login is the only path that replaces the stored cookie, rebuilding it from the
 * response's Set-Cookie headers for getCookie.
 */
package com.lanrarel.Net;

import android.content.Context;
import android.util.Log;

import com.lanrarel.Xml.BaseFeedParser;
import com.lanrarel.Xml.DomFeedParser;
import com.lanrarel.Xml.XmlMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpHandle {
	String strEncoding = "UTF-8";
	Context mcontext;
	/**
	 * Form body for the POST methods; they call length() on it without a null check, so it must be
	 * set before any POST.
	 */
	private String mPostParam = null;
	/**
	 * Query string that is appended after '?' to GET URLs when it is non-empty.
	 */
	private String mGetParam = null;
	/**
	 * Each cookie saved at login is also added here as a name/value Cookie object.
	 */
	private List<Cookie> mCookies = new LinkedList<Cookie>();
	String mstrname = null;
	String mstrPassword = null;
	/**
	 * Value of the Cookie header; it starts empty, so a handle sends no cookie until setCookie or
	 * a login fills it.
	 */
	String mstrCookie = "";
	
	public HttpHandle(Context context) {
		super();
		mcontext = context;
	}
	
	public void setPostParam(String param)
	{
		mPostParam = param;
	}

	public void setGetParam(String param)
	{
		mGetParam = param;
	}

	public String getCookie()
	{
		return mstrCookie;
	}
	
	public void setCookie(String Cookie)
	{
		mstrCookie = Cookie;
	}
	
	/**
	 * Only the status code matters here: 200 gives true, while any other code or an exception
	 * gives false, and the body is never read.
	 */
	public boolean getMethod_IsLogin(String purl)
	{
		 boolean bResult = false;
		 String strurl = purl;
		 HttpURLConnection httpturl = null;
		 
		 try
		 {
			 if((mGetParam != null) && (mGetParam.length() > 0))
			 {
				 strurl = strurl + "?" + mGetParam; 
			 }	
			 
			 httpturl = getHttpURLConnection(strurl);
			 settingHttpRequestHeader(httpturl);
			 httpturl.setRequestMethod("GET"); 
			 if(mstrCookie != null && mstrCookie.length() > 0)
			 {
			 	httpturl.setRequestProperty("Cookie", mstrCookie);  
			 }
			 httpturl.connect(); 
			
			 int ncode;
			 ncode =  httpturl.getResponseCode();
			 Log.e("getMethod_IsLogin code-------",""+httpturl.getResponseCode()); 
			 if(ncode == HttpURLConnection.HTTP_OK)
			 {
				 bResult = true;
			 } 
			 else
			 {
				 bResult = false;
			 }
			 
		 } 
		 catch (Exception e) 
		 {
			 e.printStackTrace();
			 bResult = false;
		 }
		 finally
		 {
			 if(httpturl != null)
			 {
				 httpturl.disconnect(); 
			 }
		 }
		 
		return bResult;
	}

	public String getMethod(String purl)
	{
		 String strurl = purl;
		 String strResult = "";
		 HttpURLConnection httpturl = null;
		
		 try
		 {
			 if((mGetParam != null) && (mGetParam.length() > 0))
			 {
				 strurl = strurl + "?" + mGetParam; 
			 }	
			 
			 httpturl = getHttpURLConnection(strurl);
			 settingHttpRequestHeader(httpturl);
			 httpturl.setRequestMethod("GET"); 
			 if(mstrCookie != null && mstrCookie.length() > 0)
			 {
			 	httpturl.setRequestProperty("Cookie", mstrCookie);  
			 }
			 httpturl.connect(); 
			 
			 // Lines are joined without separators, so the returned text loses its line breaks; a
			 // non-200 status or any exception returns null, while a 200 with an empty body
			 // returns an empty string.
			 if(httpturl.getResponseCode() ==  HttpURLConnection.HTTP_OK)
			 {
				 String line;
				 InputStream httpInputStream = httpturl.getInputStream();
				 BufferedReader in = new BufferedReader(new InputStreamReader(httpInputStream, strEncoding));
				
				 while ((line = in.readLine()) != null)
				 {                             				
					 strResult += line;
				 }
				 in.close();
				 Log.e("getMethod() strResult-----",strResult);   
			 }  
			 else
			 {
				 strResult = null;
			 }
		 }	 
		 catch (Exception e) 
		 {
			e.printStackTrace(); 
			strResult = null;
		 }
		 finally
		 {
			 if(httpturl != null)
			 {
					httpturl.disconnect(); 
			 }
		 }
		
		return strResult;
	}
	
	public List<XmlMessage> getParser(String purl)
	{
		String strurl = purl;
		BaseFeedParser parser = null;
		List<XmlMessage> msgs = null;
		InputStream is = null;
		HttpURLConnection httpturl = null;
		
		try
		{
			if((mGetParam != null) && (mGetParam.length() > 0))
			{
				strurl = strurl + "?" + mGetParam; 
			}	
			
			httpturl = getHttpURLConnection(strurl);
			settingHttpRequestHeader(httpturl);
			httpturl.setRequestMethod("GET"); 
			if(mstrCookie != null && mstrCookie.length() > 0)
			{
				httpturl.setRequestProperty("Cookie", mstrCookie);  
			}
			httpturl.connect(); 
			 
			// A non-200 status leaves msgs null without throwing, so callers see null for both
			// HTTP failures and parse failures.
			if(httpturl.getResponseCode() ==  HttpURLConnection.HTTP_OK)
			{
				is = httpturl.getInputStream(); 
				parser = new DomFeedParser(is);
				msgs = parser.parseXml(); 
			 }  
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			msgs = null;
		}
		finally
		{
			 if(httpturl != null)
			 {
				 httpturl.disconnect(); 
			 }
		}

		return msgs;
	}
	
	
	/**
	 * Sends the form body with the cookie and reports only whether the status is 200.
	 */
	public boolean postMethod_Create(String purl)
	{
	
		HttpURLConnection httpturl = null;
		int ncode;
		
		try 
		{  
			
		       httpturl = getHttpURLConnection(purl);
		       settingHttpRequestHeader(httpturl);
		       httpturl.setRequestMethod("POST");  
		       
		       httpturl.setDoOutput(true);  
		       httpturl.setDoInput(true);   
		      
		       httpturl.setUseCaches(false);  
		       if(mstrCookie != null && mstrCookie.length() > 0)
		  	   {
			      httpturl.setRequestProperty("Cookie", mstrCookie);
		  	   }
		       httpturl.connect();
		      
		       // The body is written after connect(); nothing is sent when mPostParam is empty.
		       OutputStream httpOutputStream = httpturl.getOutputStream();
		       if(mPostParam.length() > 0)
		       {
			       httpOutputStream.write(mPostParam.getBytes(strEncoding));
			       httpOutputStream.flush();
			       httpOutputStream.close();
		       }  
					
		       // Reading the status completes the request, so it must come after the body is
		       // written.
		       ncode = httpturl.getResponseCode();
		       if(ncode == HttpURLConnection.HTTP_OK)
		       {          
		           return true;		           
		       } 
		       else
		       {
		    	   return false;
		       }
					        
		} 
		catch (Exception e) 
		{     
			e.printStackTrace();
			return false;
		} 
		finally
		{
			if(httpturl != null)
			{
				httpturl.disconnect(); 
			}
		}       
    }
	
	
	
	/**
	 * Works like postMethod_Upload but sends no cookie; a non-200 status returns an empty string,
	 * whereas an exception returns null.
	 */
	public String postMethod_Register(String purl)
	{
	
		String strResult = "";
		HttpURLConnection httpturl = null;
		int ncode;
		
		try 
		{  
			
		       httpturl = getHttpURLConnection(purl);
		       settingHttpRequestHeader(httpturl);
		       httpturl.setRequestMethod("POST");  
		       
		       httpturl.setDoOutput(true);  
		       httpturl.setDoInput(true);   
		      
		       httpturl.setUseCaches(false);  
		       httpturl.connect();
		      
		       OutputStream httpOutputStream = httpturl.getOutputStream();
		       if(mPostParam.length() > 0)
		       {
			       httpOutputStream.write(mPostParam.getBytes(strEncoding));
			       httpOutputStream.flush();
			       httpOutputStream.close();
		       }  
					
		       ncode = httpturl.getResponseCode();
		       Log.e("postMethod code-------------------",""+ncode); 
		       if(ncode == HttpURLConnection.HTTP_OK)
		       {          
			   //读取所有服务器发送过来的response内容字串  
		           InputStream httpInputStream = httpturl.getInputStream();  
		           BufferedReader in = new BufferedReader(new InputStreamReader(httpInputStream, strEncoding));  
		           
		           String line;
				   while ((line = in.readLine()) != null)
				   {                             				
					   strResult += line;
						Log.e("line-----",line); 
				   }
				   in.close();
				   Log.e("postMethod_Register() strResult-----",strResult);
		       } 
					        
		} 
		catch (Exception e) 
		{     
			strResult = null;
			e.printStackTrace();
		} 
		finally
		{
			if(httpturl != null)
			{
				httpturl.disconnect(); 
			}
		}

       return strResult;
    }
	
	
	/**
	 * Returns the response body joined without line breaks; on a non-200 status the result stays
	 * empty, which GetHttpdata treats as a failure and retries.
	 */
	public String postMethod_Upload(String purl)
	{
	
		String strResult = "";
		HttpURLConnection httpturl = null;
		int ncode;
		
		try 
		{  
			
		       httpturl = getHttpURLConnection(purl);
		       settingHttpRequestHeader(httpturl);
		       httpturl.setRequestMethod("POST");  
		       
		       httpturl.setDoOutput(true);  
		       httpturl.setDoInput(true);   
		      
		       httpturl.setUseCaches(false);  
		       if(mstrCookie != null && mstrCookie.length() > 0)
		  	   {
			      httpturl.setRequestProperty("Cookie", mstrCookie);
		  	   }
		       httpturl.connect();
		      
		       OutputStream httpOutputStream = httpturl.getOutputStream();
		       if(mPostParam.length() > 0)
		       {
			       httpOutputStream.write(mPostParam.getBytes(strEncoding));
			       httpOutputStream.flush();
			       httpOutputStream.close();
		       }  
					
		       ncode = httpturl.getResponseCode();
		       Log.e("postMethod code-------------------",""+ncode); 
		       if(ncode == HttpURLConnection.HTTP_OK)
		       {          
			   //读取所有服务器发送过来的response内容字串  
		           InputStream httpInputStream = httpturl.getInputStream();  
		           BufferedReader in = new BufferedReader(new InputStreamReader(httpInputStream, strEncoding));  
		           
		           String line;
				   while ((line = in.readLine()) != null)
				   {                             				
					   strResult += line;
						Log.e("line-----",line); 
				   }
				   in.close();
				   Log.e("postMethod_Upload() strResult-----",strResult);
		       } 
					        
		} 
		catch (Exception e) 
		{     
			strResult = null;
			e.printStackTrace();
		} 
		finally
		{
			if(httpturl != null)
			{
				httpturl.disconnect(); 
			}
		}

       return strResult;
    }

	
	
	/**
	 * Returns the Location header of a 302 answer and captures its cookies; any other status or an
	 * exception returns null.
	 */
	public String postMethod_Login(String purl)
	{
		String strResult = null;
		HttpURLConnection httpturl = null;
		int ncode; 
		try 
		{  
			httpturl = getHttpURLConnection(purl);
			settingHttpRequestHeader(httpturl);
	       	httpturl.setRequestMethod("POST");  
	       	// the 302 is the answer itself, so it must not be followed
	       	httpturl.setInstanceFollowRedirects(false);
	       	httpturl.setDoOutput(true);  
	       	httpturl.setDoInput(true);   
	       	//设置是否使用缓存   
	       	httpturl.setUseCaches(false);  
	      
	       	if(mstrCookie != null && mstrCookie.length() > 0)
	       	{
	       		httpturl.setRequestProperty("Cookie", mstrCookie);
	       	}
			httpturl.connect();
			OutputStream httpOutputStream = httpturl.getOutputStream();
	
	        if(mPostParam.length() > 0)
	        {
	        	httpOutputStream.write(mPostParam.getBytes(strEncoding));
	        	httpOutputStream.flush();
	        	httpOutputStream.close();
	        }  
			ncode = httpturl.getResponseCode();
	       	Log.e("postMethod_Login code-------------------",""+ncode); 
		  	// a successful login answers with a redirect
		  	if(ncode == HttpURLConnection.HTTP_MOVED_TEMP)
			{          
	           httpturl.getInputStream();
	           // saveCookie replaces mstrCookie, so a later getCookie returns the cookies set by
	           // this response rather than the ones that were sent.
	           saveCookie(httpturl);
	           strResult = httpturl.getHeaderField("Location");
			  Log.e("postMethod_Login() strResult-----",strResult);
		}
		else
		{
			strResult = null; 
		}		
	} 
	    catch (Exception e) 
		{     
	    	strResult = null;
	    	e.printStackTrace();
		} 
		finally
		{
			if(httpturl != null)
			{
			 httpturl.disconnect(); 
			}
		}


		return strResult;
    }
	
	
	/**
	 * Every request, GET included, is labelled as form-encoded.
	 */
	private void settingHttpRequestHeader(HttpURLConnection purl)
	{
		if(purl != null)
		{
			purl.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
		}
	}
	
	/**
	 * Rejects URLs whose connection is not HTTP, such as a file: URL, by throwing
	 * MalformedURLException, which the request methods catch and turn into their failure value;
	 * HTTPS connections pass because they are HttpURLConnection subclasses.
	 */
	private HttpURLConnection getHttpURLConnection(String strurl) throws IOException 
	{  
		URL url = new URL(strurl);   
		URLConnection urlconnection = url.openConnection();  
		if(!(urlconnection instanceof HttpURLConnection))
		{  
			throw new MalformedURLException();
		}  
		
		return (HttpURLConnection)urlconnection;
	}  
	
	
	// collects the name=value part of every Set-Cookie header into mstrCookie
	private void saveCookie(HttpURLConnection httpturl)
	{
		
			// Earlier cookies are discarded. The loop starts at index 1 because index 0 holds the
			// status line, whose key is null and would end the loop at once.
			mstrCookie = "";
			int i = 1;
			String strKey;
			// The loop stops at the first index that has no key, which is after the last header.
			while((strKey = httpturl.getHeaderFieldKey(i)) != null)
			{
				if(strKey.equalsIgnoreCase("set-cookie"))
				{
			   		String strValue = httpturl.getHeaderField(i);
			   		// a cookie without attributes has no ';' of its own
			   		if(strValue.indexOf(";") == -1)
			   		{
			   			strValue += ";";
			   		}
			   		// For "sid=abc; Path=/", begin is 3 and end is 7, which gives name "sid" and
			   		// value "abc" and appends "sid=abc;", so several cookies join as "a=1;b=2;".
			   		int begin = strValue.indexOf("=");
			   		int end = strValue.indexOf(";");
			   		if(begin != -1 && end != -1)
			   		{
			   			String key = strValue.substring(0, begin);
			   			
			   			String value = strValue.substring(begin+1, end);
			   			Cookie mycookie = new BasicClientCookie(key,value);
			   			mCookies.add(mycookie);
			   			mstrCookie += strValue.substring(0, end+1); 
			   		}
				}
				i++;
			}
	}	
}
