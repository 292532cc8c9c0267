/*
 * Shows the outcome of a share. The "ok" flag from the launching intent picks the success or
 * failure image and texts. The return button opens the gallery picker and the menu opens the
 * camera, and both use one request code. A successful result forwards the image URI and any extras
 * to Activity_ChooseAlbum as ACTION_SEND, then closes this screen.
 */
package com.lanrarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity_ShareOk extends Activity 
{
	/**
	 * One request code serves both the picker and the camera, so onActivityResult handles both
	 * through one case.
	 */
	private final int Result_AddPhoto = 0x1001;
	private TextView txtTitle = null;
	private ImageView imageFlag = null;
	private TextView txtTextView1 = null;
	private TextView txtTextView2 = null;
	private ImageButton btnReturn = null;
	private TextView txtWeblink = null;
	private boolean mbOk = false;
	private int mextras = 0;
	
	
	/* 
	* Set the style of this activity 
	*/  
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.shareok);
        
        initView();
        
        // Each key is read only when present, so a missing "ok" keeps the default false and shows
        // the failure image and texts.
        Bundle bd = getIntent().getExtras();
        if(bd.containsKey("ok"))
        	mbOk = bd.getBoolean("ok");
        if(bd.containsKey("extras"))
        	mextras = bd.getInt("extras");
        
        if(mbOk)
        {
            imageFlag.setBackgroundResource(R.drawable.share1);
            txtTextView1.setText(R.string.ShareOk_Text1);
            txtTextView2.setText(R.string.ShareOk_Text2);
        }
        else
        {
            imageFlag.setBackgroundResource(R.drawable.share2);
            txtTextView1.setText(R.string.ShareOk_Text3);
            txtTextView2.setText(R.string.ShareOk_Text4);
        }
	}
	
	private void initView()
	{
		txtTitle = (TextView)findViewById(R.id.Share_Title);
		imageFlag = (ImageView)findViewById(R.id.Share_ImageView1);
		txtTextView1 = (TextView)findViewById(R.id.Share_TextView1);
		txtTextView2 = (TextView)findViewById(R.id.Share_TextView2);
		
        btnReturn = (ImageButton)findViewById(R.id.Share_return);
        txtWeblink = (TextView)findViewById(R.id.Share_weblink);
        
        if(btnReturn != null)
        	btnReturn.setOnClickListener(new OnbtnClickHandler());
        if(txtWeblink != null)
        {
        	// The HTML string puts a bold lead-in before an anchor; LinkMovementMethod on the next
        	// line is what makes the anchor tappable.
        	txtWeblink.setText(Html.fromHtml("<b>可登录</b><a href=\"http://photo.photoshare.example\">http://photo.photoshare.example</a> 浏览相片！"));
        	txtWeblink.setMovementMethod(LinkMovementMethod.getInstance());
        }
	}
	
	// 处理点击事件
	class OnbtnClickHandler implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// The return button does not close the screen; it starts another photo pick instead.
			if(v == btnReturn)
			{
				addPhoto();
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        super.onCreateOptionsMenu(menu);
    	//填充menu资源
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
    	switch (item.getItemId())
    	{
	    	case R.id.menu_takepicture:
	    	{    		
	    		// The camera capture intent uses the same request code, so a taken photo follows
	    		// the same path as a picked one.
	    		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");    
	        	startActivityForResult(intent, Result_AddPhoto);
	    	}	
			break;
	    }
	    
	    return false;
    }

	@Override
	protected void onNewIntent(Intent intent) { 
		Log.e("Activity_ShareOk-----------", "onNewIntent");
		super.onNewIntent(intent);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		{
        	// Only RESULT_OK acts; a cancelled pick or capture falls to default and leaves the
        	// screen as it is.
        	switch(resultCode)
        	{
        		//return ok.。。。
        		case RESULT_OK:  
	        	{
	        		Log.e("onClick----", "resultCode=RESULT_OK");
	        		
	        		switch (requestCode) 
	        		{  
	                case Result_AddPhoto: 					                	
	                	{
	            			Intent intent = new Intent(this, Activity_ChooseAlbum.class);
	            			
	                		// The image URI is copied, and the extras too when the result carries
	                		// any, so Activity_ChooseAlbum receives what the picker or camera
	                		// returned.
	                		intent.setData(data.getData());
	                		if(data.getExtras() != null)
	                		{
	                			intent.putExtras(data.getExtras());
	                		}
	                		
	    					intent.setAction(android.content.Intent.ACTION_SEND);
	    			    	startActivity(intent);
	    			    	
	    					// Finishing here means leaving Activity_ChooseAlbum with back skips
	    					// this result screen.
	    					finish();
	                	}
	                	break;  	            
	        		}
	        		
	        	}
	        	break; 
	        	
	        	default:
					break;
        	} 
		}
		
		super.onActivityResult(requestCode, resultCode, data);	
	}

	public void addPhoto()
    {
    	Log.e("StartEnter---", "addPhoto");
    	
		//创建新的intent，参数为ACTION_PICK
		Intent intent= new Intent(Intent.ACTION_PICK);
		//按相册路径进入相册
		intent.setType("image/*");
		startActivityForResult(intent, Result_AddPhoto);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		boolean bt = false;
		
		switch(keyCode)
		{	
			// Back finishes the screen and consumes the key; every other key returns false.
			case KeyEvent.KEYCODE_BACK:
			{
				finish();
				
				bt = true;
			}
		}
		
		return bt;
	}
}
