/*
 * Runs the launch screen. onCreate picks a background for the current orientation and warns when
 * external storage is read-only or missing. It then calls STAT.stat(0) and starts the
 * UpdateManager service unless the static flag says it already ran. The enter button stores
 * today's date through LocalData and opens the image picker; the menu opens the camera. A picked
 * or taken image goes to Activity_ChooseAlbum as ACTION_SEND while this screen stays open. Back
 * asks for confirmation before killing the process.
 */
package com.lanrarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Net.STAT;
import com.lanrarel.Service.UpdateManager;
import com.lanrarel.View.ToastShow;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Activity_StartEnter extends Activity implements View.OnClickListener
{
	private final int Result_AddPhoto = 0x1001;
	private ImageButton btnEnter = null;
	/**
	 * Static, so one value is shared by every instance in the process; onCreate clears it before
	 * starting the update service and onDestroy sets it again, so a second instance created
	 * meanwhile does not start the service twice.
	 */
	private static boolean mbcheckUpdate = true;
	private static boolean mbFirst = false;
	
	/* 
	* Set the style of this activity 
	*/  
	@Override  
	public void onCreate(Bundle savedInstanceState) 
	{  
	    super.onCreate(savedInstanceState);  
        setContentView(R.layout.startenter);
         
        //请求开始按钮
        btnEnter = (ImageButton)findViewById(R.id.startenter_enter);
        if(btnEnter != null)
        	btnEnter.setOnClickListener(this);        
        RelativeLayout logoLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_startenter);  
        
        //设置拉伸背景
		//判断当前屏幕方向  
		if(this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE )
		{    
			//设置横屏   
			logoLayout.setBackgroundResource(R.drawable.back_w);    
		}else{    
			//设置竖屏   
			logoLayout.setBackgroundResource(R.drawable.back);    
		}   
		
		//判读是否存在SD卡
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
        	//只读
        	ToastShow.Show(this,R.string.Toast_readonly_sdcard, Toast.LENGTH_SHORT);
        }
        else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	//没有SD卡，提示
        	ToastShow.Show(this,R.string.Toast_no_sdcard, Toast.LENGTH_SHORT);
        }
        
		//发送启动PV数据
		STAT.stat(0);
		
        Log.e("Activity_StartEnter----mbcheckUpdate", mbcheckUpdate+"");
        if(mbcheckUpdate)
        {
        	// Cleared before startService so the check runs once until onDestroy resets it.
        	mbcheckUpdate = false;
        	
    		//启动服务进行软件版本升级检查
    		Intent serverIntent = new Intent(this, UpdateManager.class);
    		startService(serverIntent);
        }   
        
        // Lets the enter button take key focus, so it can be selected with keys.
        btnEnter.setFocusable(true);    	
	}  
	
	/*  
    * Reset the background when the screen orientation changes
    */  
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{  
        // This runs only for configuration changes the activity handles itself, so the background
        // is re-chosen in place with the same rule as onCreate.
        super.onConfigurationChanged(newConfig); 
        
	    RelativeLayout logoLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_startenter); 
        
        //设置拉伸背景
		//判断当前屏幕方向  
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{    
			//设置横屏   
			logoLayout.setBackgroundResource(R.drawable.back_w);    
		}else{    
			//设置竖屏   
			logoLayout.setBackgroundResource(R.drawable.back);    
		}   
	}     
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		Log.e("Start-----------", "onNewIntent");				
		super.onNewIntent(intent);
	}	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Re-arms the update check so the next onCreate starts the service again.
		mbcheckUpdate = true;
	}
	
	@Override
	protected void onRestart()
	{
		Log.e("Start---", "onRestart");
		
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		Log.e("Start---", "onResume");
		
		super.onResume();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; unlike the share result screen, this one does not finish, so
		// back from Activity_ChooseAlbum returns here.
		if(resultCode == RESULT_OK)
		{	
			switch (requestCode) 
			{  
	            case Result_AddPhoto: 
	            {
	            	Intent intent = new Intent(this, Activity_ChooseAlbum.class);
	    			
	                intent.setData(data.getData());
	                if(data.getExtras() != null)
	                {
	                	intent.putExtras(data.getExtras());
	                }	                
	                intent.setAction(android.content.Intent.ACTION_SEND);
	            	startActivity(intent);
	            } 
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
    public boolean onCreateOptionsMenu(Menu menu)
	{
        super.onCreateOptionsMenu(menu);
    	//填充menu资源
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
    	switch (item.getItemId())
    	{
	    	case R.id.menu_takepicture:
	    	{    		
	    		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");    
	        	startActivityForResult(intent, Result_AddPhoto);
	    	}	
			break;
	    }
	    
	    return false;
    }

	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.startenter_enter:
			{
				//获取系统当前日期
				Date dt = new Date();
				// The yyyy/MM/dd pattern always gives a zero-padded ten-character string, so the
				// length check below always passes.
				String nowTime = new SimpleDateFormat("yyyy/MM/dd").format(dt);	
				
	        	Log.e("nowTime----------", nowTime);
				
				if(nowTime.length() > 0)
				{
	            	//获取SharedPreferences对象
	    			LocalData.init(this);
	            	// LocalData.init is called first, the same order Activity_Register uses before
	            	// saving.
	            	LocalData.saveUpdatainfo(nowTime);
				}
				
				//添加照片
				addPhoto();
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;		
		// Requiring a repeat count of 0 means holding back opens one dialog, not one per repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(getApplicationContext().getString(R.string.Toast_title_0))
			.setMessage(getApplicationContext().getString(R.string.AlertDialog_ask_exit))
			.setPositiveButton(getApplicationContext().getString(R.string.AlertDialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Killing the process ends the app without running onDestroy; the static flags
				// start fresh in any new process.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			})
			.setNeutralButton(getApplicationContext().getString(R.string.AlertDialog_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
			})
			.create();
			dialog.show();
			// After showing the dialog the method returns false, and the key is not passed to
			// super, so back does not close the activity by itself.
			b = false;
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
		}
		
		return b;
	}
}
