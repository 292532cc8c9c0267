/*
 * Wraps one image URI and produces a cache file for it. getCacheFile drives the steps: it hashes
 * the stream to MD5, reads only the image bounds, and then either uses the source file as it is or
 * decodes a reduced bitmap and has LocalData write it under the MD5 name. The bounds in moldWidth
 * and moldHeight feed the resize step, and the final width and height and the chosen file are
 * stored for the getters.
 */
package com.lanrarel.Image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Util.BaseUtil;
import com.lanrarel.Util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class UriImage {
	private Uri mUri;
	public final static int IMAGE_COMPRESSION_QUALITY = 75;
	/**
	 * Original bounds read by getsizeImage; they stay 0 when that read fails.
	 */
	private int moldWidth;
	private int moldHeight;
	/**
	 * Size of the image that was actually cached, set by getResizeImage or copied from the
	 * original bounds.
	 */
	private int mWidth;
	private int mHeight;
	private String mstrMd5;
	private String mstrgFilename;
	private File mfile;
	private Activity mact;
	
	public UriImage(Activity act,Uri uri){
		mUri = null;
		moldWidth = 0;
		moldHeight = 0;
		mWidth = 0;
		mHeight = 0;
		mstrMd5 = null;
		mfile = null;
		mstrgFilename = null;
		mUri = uri;
		mact = act;
		mstrgFilename = UriUtil.extractFilenameFromUri(uri, act);
	}
/////////////抽取md5码
	public String getStreamMd5() {
		InputStream stream = null;
		try {
			stream = mact.getContentResolver().openInputStream(mUri);
			MessageDigest md = MessageDigest.getInstance("MD5");
			int numRead = 0;

			byte[] buffer = new byte[1024];
			while ((numRead = stream.read(buffer)) > 0) {
				md.update(buffer, 0, numRead);
			}
			mstrMd5 = BaseUtil.toHexString(md.digest()).toLowerCase();
			Log.e("Md5--------------------", mstrMd5);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("error: getMd5", e.getMessage());
			mstrMd5 = null;
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error: getMd5", "" + e.getMessage());
			mstrMd5 = null;
			return null;

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.e("UriImage error: FileNotFoundException", e.getMessage());
				}
			}
		}

		return mstrMd5;
	}
    ////////////////获得图片的原始宽高，不解码图片
	public void getsizeImage() {
	
		
		InputStream in = null;
		try {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			in = mact.getContentResolver().openInputStream(mUri);
			BitmapFactory.decodeStream(in, null, opt);
		
		    moldWidth = opt.outWidth;
		    moldHeight = opt.outHeight;
			Log.e("getsizeImage---moldWidth:moldHeight", "" + moldWidth + ": " + moldHeight);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("getsizeImage error:", e.getMessage());
		
		} catch (Exception e) {
			e.printStackTrace();
		    Log.e("getsizeImage error:", "" + e.getMessage());
		
		} finally {
		
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("getsizeImage error: FileNotFoundException", e.getMessage());
				}
			}

		}

	
	}
////////把图片压缩到800X600左右,并且保持比例不变
	public Bitmap getResizeImage(boolean bChecked){
		InputStream in = null;
		Bitmap bmp = null;
		try{
			final int IMAGE_WIDTH = 800;
	        final int IMAGE_HEIGHT = 600;
		    int WidthOld = moldWidth;
		    int HeightOld = moldHeight;
		    Log.e("getResizeImage Old Width and Height",""+ WidthOld + " " + HeightOld);
		    // Non-positive bounds mean getsizeImage did not run or failed, so no decode is tried.
		    if(WidthOld>0&&HeightOld>0){
		    	int s = 1;
		    	 // The sample size doubles until both halved dimensions fit 800x600. For 3264x2448
		    	 // it goes 1, 2, 4, 8, because 3264/4 is 816 and still over 800, giving roughly
		    	 // 408x306.
		    	 while (WidthOld/s>IMAGE_WIDTH||HeightOld/s>IMAGE_HEIGHT) {
		    		 s = s*2;
		    	 }
		    
			     BitmapFactory.Options opt = new BitmapFactory.Options();
			     opt.inSampleSize = s;
			     in = mact.getContentResolver().openInputStream(mUri);
			     bmp = BitmapFactory.decodeStream(in, null, opt);
			     if(bmp!=null){
			    	 // The checked path returns the sampled bitmap unscaled, with its own width and
			    	 // height stored.
			    	 int width = bmp.getWidth();
			    	 int height = bmp.getHeight();
			    	 if(bChecked){
			    		 mWidth = width;
			    		 mHeight = height;
			    		 return bmp;
			    	 }
			    	 Log.e("getResizeImage Options Width and Height",""+ width + " " + height);
			 	     // The scaling step runs only if the sampled bitmap still exceeds 800x600.
			 	     if(width>IMAGE_WIDTH||height>IMAGE_HEIGHT){
			 	    	 float fWidth = IMAGE_WIDTH;
			 	    	 float fHeight = IMAGE_HEIGHT;
			 			 float f1 = (float)width/(float)height;
			 			 float f2 = (float)IMAGE_WIDTH/(float)IMAGE_HEIGHT;
			 		     ////// f = 4/3
			 			 if(Math.abs(f1-f2) > 0.001){
			 			     fWidth = IMAGE_WIDTH;
			 			     Log.e("800/f1-----------------", ""+fWidth/f1);
			 			     fHeight = fWidth/f1;
			 			 }
			 			 else{
			 				 fHeight = IMAGE_HEIGHT;
			 			     Log.e("600*f1-----------------", ""+fHeight*f1);
			 				 fWidth = fHeight*f1;
			 			 }
			 			 mWidth = (int)fWidth;
			 			 mHeight = (int)fHeight;
			 			 Log.e("new Height and Width", ""+mWidth + " " + mHeight);
			 			 bmp = Bitmap.createScaledBitmap(bmp,mWidth,mHeight, false);
			 		} 
			 	   else{
				 			 mWidth = width;
				 			 mHeight = height;
				   }			 	    
			     }else{
			    	 bmp = null;
			     }				   
		    }else{
		    	 bmp = null;
		    }
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("error: getResizeImage", e.getMessage());
			bmp = null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error: getResizeImage", "" + e.getMessage());
			bmp = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("UriImage error: FileNotFoundException", e.getMessage());
				}
			}
		}
 		return bmp;
      }
///	/把图片存入缓存文件，返回文件大小；选中时jpg/gif直接使用原文件
	public long getCacheFile(boolean bChecked){
		getStreamMd5();
		getsizeImage();
	
		try {
			if(!bChecked){
			    Bitmap nBmp = getResizeImage(bChecked);
			    LocalData.init(mact);
			    mfile = LocalData.getCacheFile(nBmp, mstrMd5, mact);
			    Log.e("filesize---false", "" + mfile.length());
			}else{
				String strExt =  UriUtil.getFileExtFromUri(mUri,mact);
				Log.e("getCacheFile---" , strExt);
				// Checked JPEG, JPEG-with-long-extension and GIF sources are used directly at
				// their original bounds. Other types are decoded at the sampled size without
				// further scaling.
				if(strExt.compareToIgnoreCase("jpg") == 0 ||strExt.compareToIgnoreCase("jpeg")==0 || strExt.compareToIgnoreCase("gif")== 0){ ///原文件是jpg
						 Log.e("getCacheFile---",  "jpg");
						 mfile = UriUtil.getFileFromUri(mUri,mact);
						 mWidth = moldWidth;
						 mHeight = moldHeight;
				}else{
					 Log.e("getCacheFile---",  "png");
					 Bitmap nBmp = getResizeImage(bChecked);
				     LocalData.init(mact);
				     mfile = LocalData.getCacheFile(nBmp, mstrMd5, mact);
				}
				Log.e("filesize---false", "" + mfile.length());
			}
			return mfile.length();
		}catch (IOException e) {
			e.printStackTrace();
			mfile = null;
			return 0;
		}

	}
    public File getFile(){
    	return mfile;
    }
    public String getFileMd5(){
    	return mstrMd5;
    }
    public int getWidth(){
    	return mWidth;
    }
    public int getHeight(){
    	return mHeight;
    }
    public String getgFilename(){
    	return mstrgFilename;
    }
    /**
     * Falls back to "jpg" when there is no file or its name has no dot. Otherwise it returns the
     * text after the last dot, so "a.b.png" gives "png".
     */
    public String getFileExt(){
    	String strExt = "jpg";
    	String strFile ;
    	if(mfile!=null){
    		strFile = mfile.getName();
    		int index = strFile.lastIndexOf(".");
    		if(index>=0)
    		   strExt = strFile.substring(index+1);
    	}
    	return strExt;
    }
}
