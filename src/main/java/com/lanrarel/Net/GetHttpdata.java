/*
 * Wraps the HTTP calls made with one stored cookie string: a login check and an album-list fetch
 * against a fixed album endpoint, a lookup of an upload server, and a form post that registers an
 * uploaded file. Each call builds a fresh HttpHandle, hands it the cookie, and keeps its result in
 * a field that a getter reads back. getFtpdata must run before getstrFtp, because getstrFtp parses
 * the text that getFtpdata stored. getUploadphotodata then takes that host and stores the returned
 * id for getPid. Failed album, server and upload calls retry themselves by recursion, and the
 * per-instance counters they use are never reset.
 */
package com.lanrarel.Net;

import android.content.Context;
import android.util.Log;

import com.lanrarel.Util.BaseUtil;
import com.lanrarel.Xml.XmlMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GetHttpdata {
	
	String strEncoding = "UTF-8";
	private Context mcontext;
	private List<XmlMessage> mlistXmlMsg = new ArrayList<XmlMessage>();
	private String mstrCookie = null;
	/**
	 * Retry counters, one per kind of call; each is only ever incremented, so an instance allows
	 * at most four attempts of that call over its whole life, not four per call.
	 */
	int mCountGetAlbumdata = 0;
	int mCountGetFtpdata = 0;
	int mCountGetPhotodata = 0;
	private String mstrFtpdata = null;
    private String mstrFtp = null;
    private String mstrPid = null;
    /**
     * Default port, overwritten by ParseFtpdata once it has found a non-empty host.
     */
    private String mstrPort = "21";
	
	public GetHttpdata(Context context,String Cookie) {
		super();
		mcontext = context;
		mstrCookie = Cookie;
	}
	
	
	/**
	 * A 200 answer to the album-list request, sent with the stored cookie, counts as a valid
	 * session; any other status or an exception gives false.
	 */
	public boolean isLogin()
	{
		Log.e("isLogin--------------------", "isLogin");
		HttpHandle httphandle = new HttpHandle(mcontext);
		String strUrl = "http://photo.56.com/album/api/albumsList.php";
		
		httphandle.setGetParam("");
		httphandle.setCookie(mstrCookie);
		
		boolean bResult;
		try {
			bResult = httphandle.getMethod_IsLogin(strUrl);
		} catch (Exception e) {
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;		
	}
	
	public void getAlbumdata()
	{
		HttpHandle httphandle = new HttpHandle(mcontext);
		String strUrl = "http://photo.56.com/album/api/albumsList.php";
		mlistXmlMsg.clear();
		httphandle.setGetParam("");
		httphandle.setCookie(mstrCookie);
		
		try 
		{
			// getParser returns null on errors, so a null list and an empty list both take the
			// retry path.
			mlistXmlMsg = httphandle.getParser(strUrl);
			if((mlistXmlMsg != null) && (mlistXmlMsg.size() > 0))
			{
				
			}
			else
			{
				throw new Exception("error:getAlbumdata");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Keeps the list non-null so that getlistXmlMessage and the later clear() have an
			// object to work on.
			if(mlistXmlMsg == null)
			{
				mlistXmlMsg = new ArrayList<XmlMessage>();
			}
			
			mCountGetAlbumdata++;
			// With the counter at 1, 2 and 3 the method recurses; on the fourth failure the list
			// is left empty.
			if(mCountGetAlbumdata <= 3)
			{
				getAlbumdata();
			}
			else
			{
				mlistXmlMsg.clear();
			}
		}
	}
	
	public List<XmlMessage> getlistXmlMessage()
	{
		return mlistXmlMsg;
	}

	/**
	 * Returns null when nothing was fetched or the text lacks the '=', ':' and '&' markers; after
	 * a successful parse, the port is read through getlPort.
	 */
	public String getstrFtp()
	{
		if(ParseFtpdata())
		{
			return mstrFtp;
		}
		
		return null;
	}
	
	public String getlPort()
	{
		return mstrPort;
	}
	
	public String getPid()
	{
		return mstrPid;
	}
	
	/**
	 * Each name and value is URL-encoded as UTF-8 and joined as name=value pairs separated by '&',
	 * which is the body HttpHandle writes as a form post; if encoding throws, the method returns
	 * null.
	 */
	public String buildParam(String strAlbumdid,String strRemotefile,String strtype,String strtitle,String strwidth,String strheight,String strPrefix)
	{
		try {
			String strParam = URLEncoder.encode("did",strEncoding) + "=" + URLEncoder.encode(strAlbumdid, strEncoding);
			strParam += "&" + URLEncoder.encode("file",strEncoding) + "=" + URLEncoder.encode(strRemotefile, strEncoding);
			strParam += "&" + URLEncoder.encode("type",strEncoding) + "=" + URLEncoder.encode(strtype, strEncoding);
			strParam += "&" + URLEncoder.encode("title",strEncoding) + "=" + URLEncoder.encode(strtitle, strEncoding);
			strParam += "&" + URLEncoder.encode("width",strEncoding) + "=" + URLEncoder.encode(strwidth, strEncoding);
			strParam += "&" + URLEncoder.encode("height",strEncoding) + "=" + URLEncoder.encode(strheight, strEncoding);
			strParam += "&" + URLEncoder.encode("prefix",strEncoding) + "=" + URLEncoder.encode(strPrefix, strEncoding);
			
			return strParam;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Posts the upload description to the given server host and stores the response body as the
	 * pid; bCheck chooses which of the two prefix values is sent.
	 */
	public void getUploadphotodata(String strFtp,String strAlbumdid,String strRemotefile,String strtitle,String strtype,String strwidth,String strheight,boolean bCheck)
	{
		String strUrl = "http://";
		strUrl += strFtp;
		strUrl += "/album/api/mobileUpload.php";
		String strPrefix;
		if(bCheck)
		{
			strPrefix = "orgin";
		}
		else
		{
			strPrefix = "rebill";
		}
		String param = buildParam(strAlbumdid,strRemotefile,strtype,strtitle,strwidth,strheight,strPrefix);
		Log.e("getUploadphotodata--------param", param);
		
		HttpHandle httphandle = new HttpHandle(mcontext);
		httphandle.setPostParam(param);
		httphandle.setCookie(mstrCookie);
		
		try 
		{
			mstrPid = httphandle.postMethod_Upload(strUrl);
			// A null or empty body counts as a failure and leads to up to three retries through
			// the shared counter; after that the pid is null.
			if((mstrPid != null) && (mstrPid.length() > 0))
			{
				
			}
			else
			{
				throw new Exception("error:getUploadphotodata");
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			mCountGetPhotodata++;
			if(mCountGetPhotodata <= 3)
			{
				getUploadphotodata(strFtp,strAlbumdid,strRemotefile,strtitle,strtype,strwidth,strheight,bCheck);
			}
			else
			{	
				mstrPid = null;
			}
		}
	}
	
	
	public void getFtpdata()
	{
		HttpHandle httphandle = new HttpHandle(mcontext);
		mstrFtpdata = null;
		String strUrl = "http://pxml.56.com/get_servers_ican";
		
		httphandle.setGetParam("");
		// The server list is requested without any cookie.
		httphandle.setCookie(null);
		
		try 
		{
			mstrFtpdata = httphandle.getMethod(strUrl);
			if(mstrFtpdata == null)
			{
				throw new Exception("error:getFtpdata");
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			mCountGetFtpdata++;
			if(mCountGetFtpdata <= 3)
			{
				getFtpdata();
			}
			else
			{
				mstrFtpdata = null;
			}
		}
	}
	
	
	private boolean ParseFtpdata()
	{
		// expected form: key=host:port&...
		if((mstrFtpdata != null) && (mstrFtpdata.length() > 0))
		{
			int nBeginIP = mstrFtpdata.indexOf('=');
			if(nBeginIP > -1)
			{
				int nComma = mstrFtpdata.indexOf(':');
				if(nComma > -1)
				{
					int nAnd = mstrFtpdata.indexOf('&');
					if(nAnd > -1)
					{
						mstrFtp = mstrFtpdata.substring(nBeginIP+1, nComma);
						if(mstrFtp.length() > 0)
						{
							mstrPort = mstrFtpdata.substring(nComma+1, nAnd);
							if(mstrPort.length() > 0)
							{
								// The port must pass BaseUtil.isNumeric for the host to be
								// reported.
								boolean bIsnum = BaseUtil.isNumeric(mstrPort);
								if(bIsnum)
								{
									Log.e("ParseFtpdata()-------------",mstrFtp + " : " + mstrPort);
									return true;
								}
							}
						}
					}
				}
			}
		}
		
		return false;
	}
}
