/*
 * An activity drawn as a title-less dialog that reports an error and offers a single button. Its
 * icon, title, message and button label come from the launching intent's extras, and each text can
 * be a literal String or a string resource id, with a default when the key is absent. Pressing the
 * button stops the UpdateManager service and closes the dialog. The views and the extras bundle
 * are stored in fields first, then read while filling the dialog.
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

public class ErrorDialog extends Activity {
	private ImageView icoImageView;
	private TextView titleTextView;
	private TextView contentTextView;
	private Button errorButton;
	private Bundle thisBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);
		// Order matters: initDialog dereferences both the view fields and thisBundle, so these two
		// calls must come first.
		getViews();
		getBundle();
		initDialog();
		initDialogActions();
	}

	private void initDialogActions() {
		errorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing the error also ends the UpdateManager service instead of leaving it
				// running.
				Intent serviceIntent = new Intent(ErrorDialog.this, UpdateManager.class);
				stopService(serviceIntent);
				ErrorDialog.this.finish();
			}
		});
	}

	private void initDialog() {
		// "ico" must hold a drawable resource id; without it the platform's alert icon is shown.
		if (thisBundle.containsKey("ico"))
			icoImageView.setBackgroundResource(this.thisBundle.getInt("ico"));
		else
			icoImageView.setBackgroundResource(android.R.drawable.ic_dialog_alert);
		
		// A String is shown as-is, and an Integer is resolved as a string resource id, e.g. an id
		// of R.string.Toast_title_0 shows that resource's text. A value of any other type leaves
		// the layout's own text.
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
		
		// The button label defaults to R.string.AlertDialog_yes when no "onerror" key is given.
		if (thisBundle.containsKey("onerror")) {
			if (thisBundle.get("onerror") instanceof String)
				errorButton.setText(thisBundle.getString("onerror"));
			else if (thisBundle.get("onerror") instanceof Integer)
				errorButton.setText(thisBundle.getInt("onerror"));
		} else
			errorButton.setText(R.string.AlertDialog_yes);
	}
	
	private void getBundle(){
		// getExtras returns null when the intent carries no extras, and initDialog calls
		// containsKey on this bundle without a null check, so callers must supply extras.
		thisBundle = this.getIntent().getExtras();
	}
	
	private void getViews() {
		icoImageView = (ImageView)findViewById(R.id.ico);
		// The title uses the platform id android.R.id.title, while the other views use the app's
		// own ids.
		titleTextView = (TextView)findViewById(android.R.id.title);
		contentTextView = (TextView)findViewById(R.id.MessageTextView);
		errorButton = (Button)findViewById(R.id.btnOK);
	}
}
