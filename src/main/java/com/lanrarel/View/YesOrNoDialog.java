/*
 * An activity drawn as a title-less confirm dialog with yes and no buttons. It reads its icon,
 * title, message and button labels from the intent extras, taking a String or a string resource
 * id, with defaults when a key is absent. Yes broadcasts UpdateManager's start-setup action and
 * closes the dialog. No stops the UpdateManager service and closes it. onCreate stores the views
 * and the bundle before filling and wiring them.
 */
package com.lanrarel.View;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.R;
import com.lanrarel.Service.UpdateManager;

public class YesOrNoDialog extends Activity {
	private ImageView icoImageView;
	private TextView titleTextView;
	private TextView contentTextView;
	private Button yesButton;
	private Button noButton;
	private Bundle thisBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_yes_or_not);
		// initDialog reads both the view fields and thisBundle, so these two calls must come
		// first.
		getViews();
		getBundle();
		initDialog();
		initDialogActions();
	}
	
	private void initDialogActions() {
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service is not stopped on this path. The broadcast hands control to whatever
				// receiver is registered for this action, so that it can continue the setup.
				Intent yesIntent = new Intent(UpdateManager.android56_photo_START_SETUP);
				sendBroadcast(yesIntent);
				YesOrNoDialog.this.finish();
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining stops the UpdateManager service, so the update ends here.
				Intent serviceIntent = new Intent(YesOrNoDialog.this, UpdateManager.class);
				stopService(serviceIntent);
				YesOrNoDialog.this.finish();
			}
		});
	}

	private void initDialog() {
		// "ico" must hold a drawable resource id; otherwise the platform alert icon is used.
		if (thisBundle.containsKey("ico"))
			icoImageView.setBackgroundResource(this.thisBundle.getInt("ico"));
		else
			icoImageView.setBackgroundResource(android.R.drawable.ic_dialog_alert);
		
		// An Integer is resolved as a string resource id, and a value of any type other than
		// String or Integer keeps the layout's text.
		if (thisBundle.containsKey("title")) {
			if (thisBundle.get("title") instanceof String)
				titleTextView.setText(thisBundle.getString("title"));
			else if (thisBundle.get("title") instanceof Integer)
				titleTextView.setText(thisBundle.getInt("title"));
		} else
			titleTextView.setText(R.string.Toast_title_0);
		
		if (thisBundle.containsKey("content")) {
			if (thisBundle.get("content") instanceof String)
				contentTextView.setText(thisBundle.getString("content"));
			else if (thisBundle.get("content") instanceof Integer)
				contentTextView.setText(thisBundle.getInt("content"));
		} else
			contentTextView.setText(R.string.Toast_title_0);
		
		if (thisBundle.containsKey("onyes")) {
			if (thisBundle.get("onyes") instanceof String)
				yesButton.setText(thisBundle.getString("onyes"));
			else if (thisBundle.get("onyes") instanceof Integer)
				yesButton.setText(thisBundle.getInt("onyes"));
		} else
			yesButton.setText(R.string.AlertDialog_yes);
		
		// a String label for the "no" button is ignored; only resource ids are applied
		if (thisBundle.containsKey("onno")) {
			// Values of other types, like Strings, fall through, and the button keeps its layout
			// label.
			if (!(thisBundle.get("onno") instanceof String)
					&& thisBundle.get("onno") instanceof Integer)
				noButton.setText(thisBundle.getInt("onno"));
		} else
			noButton.setText(R.string.AlertDialog_no);
		
		// Flags the root to be measured again on the next layout pass, so that labels set above
		// can resize the buttons.
		noButton.getRootView().forceLayout();
	}
	
	private void getBundle(){
		// getExtras is null when the intent has no extras, and initDialog calls containsKey
		// without a null check, so extras are required.
		thisBundle = this.getIntent().getExtras();
	}
	
	private void getViews() {
		icoImageView = (ImageView)findViewById(R.id.ico);
		// Unlike the error dialog, this looks the title up by the app's own id.
		titleTextView = (TextView)findViewById(R.id.title);
		contentTextView = (TextView)findViewById(R.id.MessageTextView);
		yesButton = (Button)findViewById(R.id.btnYes);
		noButton = (Button)findViewById(R.id.btnNo);
	}
}
