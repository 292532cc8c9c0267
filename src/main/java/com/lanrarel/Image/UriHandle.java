/*
 * Turns an incoming share or camera intent into a list of image URIs and then into cached image
 * files. handlerIntent must run first: it reads the intent's action and extras, fills the URI
 * list, the file count and the display filename, and returns a code telling which case matched.
 * getUriFiles then wraps each stored URI in a UriImage, asks it for a cache file, and keeps only
 * the images whose file is non-empty, adding their sizes to a running total. The getters expose
 * these results once both calls have run.
 */
package com.lanrarel.Image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Util.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UriHandle {
	private Intent mintent;
	private Activity mact;
	/**
	 * Filled only by handlerIntent; stays null until then, which makes getUriFiles return 0.
	 */
	private ArrayList<Uri> muris;
	private List<UriImage> mlistUriImage;
	/**
	 * Sum of the cache file lengths that getUriFiles accepted; it is never reset, so it keeps
	 * growing across calls.
	 */
	private int mfileallsize;
	private int mnfiles;
	private String mimeType;
	private String mstrFilename;
	private String mExtrasAction;
	 final int MAX_COUNT=10;
	public UriHandle(Activity act,Intent intent){
		 mExtrasAction = null;
		 mintent = null;
		 mlistUriImage = new ArrayList<UriImage>();
		 mfileallsize = 0;
		 mnfiles = 0;
		 mimeType = null;
		 mstrFilename = "";
		 mact = act;
		 mintent = intent;
	}
	public long getfileallsize(){
		return mfileallsize;
	}
	public List<UriImage> getlistUriImage(){
		 return mlistUriImage;
	}
	public String getFilename(){
		return mstrFilename;
	}
	public int getFileCount(){
		return mnfiles;
	}
/////////////处理外部intent传来的消息
	public int handlerIntent(String strUsername) {
		int ret=0;
		
		mExtrasAction = mintent.getAction();
		Log.e("handleSendIntent---------", "" + mExtrasAction);
		String filename = "SENT_FILENAME";			
		Bundle extras = mintent.getExtras();
		Uri uri = null;
		if (Intent.ACTION_SEND.equals(mExtrasAction)||Intent.ACTION_CAMERA_BUTTON.equals(mExtrasAction)) {
			
			if (extras != null || mintent.getData() != null) {
				if (extras != null) {
					uri = extras.getParcelable(Intent.EXTRA_STREAM);
					if(uri==null){
						Object obj = extras.get("data");
						// A bitmap in the "data" extra is used only when the extras carry no
						// EXTRA_STREAM URI.
						if(obj!=null&&obj instanceof Bitmap){
							Bitmap bitmap = (Bitmap)obj;
							try {
								
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								int newWidth = 600;
								int newHeight = 480;
								// Landscape and square bitmaps get 600x480 and portrait ones get
								// 480x600. Each axis is scaled on its own, so the aspect ratio is
								// not kept: 1200x900 scales by 0.5 and about 0.533.
								if (width < height) {
									newWidth = 480;
									newHeight = 600;
								}

								// 计算缩放比例
								float scaleWidth = ((float) newWidth) / width;
								float scaleHeight = ((float) newHeight) / height;

								// 取得想要缩放的matrix参数
								Matrix matrix = new Matrix();
								matrix.postScale(scaleWidth, scaleHeight);

								Bitmap imgthumb = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
								if (imgthumb == null) {
									return 0;
								}

								// ///save file to cache
								File imageFromCamera = new File(LocalData.absoluteCachePath + "/" + strUsername
										+ "_" + System.currentTimeMillis() + ".jpg");
								FileOutputStream fos = new FileOutputStream(imageFromCamera);
								try {
									imgthumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
									fos.flush();
								} finally {
									fos.close();
								}

								uri = Uri.fromFile(imageFromCamera);
								
								if (uri != null) {
									if (filename.equals("SENT_FILENAME")) {
										filename = UriUtil.extractFilenameFromUri(uri, mact);
									}
									mstrFilename = filename;
									muris = new ArrayList<Uri>();
									muris.add(uri);
									mnfiles = 1;
									return 3;
								}
							} catch (FileNotFoundException e) {
								Log.e("handlerIntent FileNotFoundException",e.getMessage());
							} catch (IOException e) {
								Log.e("handlerIntent FileNotFoundException",e.getMessage());
							}

						}
					}

				} else {
					uri = mintent.getData();
				}
			}
			if (uri != null) {
				if (filename.equals("SENT_FILENAME")) {

					filename = UriUtil.extractFilenameFromUri(uri, mact);
				}
				mstrFilename = filename;

				muris = new ArrayList<Uri>();
				muris.add(uri);
				mnfiles = 1;
				ret = 1;
			}
		}
		else if(Intent.ACTION_SEND_MULTIPLE.equals(mExtrasAction)&&extras!= null && extras.containsKey(Intent.EXTRA_STREAM)){
			mimeType =  mintent.getType() ;
			Log.e("handleSendIntent mimeType---------", "" + mimeType);
			muris = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
			int nCount = muris.size();
			for(int i=0;i<nCount;i++){
				uri = muris.get(i);
				if(uri != null){
					UriImage uimage = new UriImage(mact,uri);
					if(uimage!= null){
						mnfiles++;
						// Joins the names with a trailing separator, so two files named a and b
						// give "a;b;".
						mstrFilename = mstrFilename + uimage.getgFilename();
						mstrFilename = mstrFilename + ";";
					}
				}
			}
			ret = 2;
		}
		return ret;
	}
//把外部传来的图片存入缓存，返回成功的个数
	public int getUriFiles(boolean bChecked) {
		if(muris!=null){
			int importCount = muris.size();
			Log.e("getUriFiles-----------------", "" + importCount);
			for(int i=0;i<importCount;i++){
				Uri uri = muris.get(i);
				if(uri != null){
					UriImage uimage = new UriImage(mact,uri);
					if(uimage != null){
						long filesize = uimage.getCacheFile(bChecked);
						Log.e("getUriFiles-----------filesize", "" + filesize);
						// A zero length means the image could not be cached, so it is left out of
						// the list and the total.
						if(filesize > 0){
							mfileallsize +=filesize;
							mlistUriImage.add(uimage);
						}
					}
				}
			}
			int size = mlistUriImage.size();
			Log.e("getUriFiles  list size-------------", "" +size );
			return size;
		}

		return 0;
	}
}
