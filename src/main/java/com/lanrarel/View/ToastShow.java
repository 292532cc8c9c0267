/*
 * Static helpers that show a message either as a centered toast or as a modal alert whose only
 * button closes it. The overloads that take a resource id resolve the text through the given
 * context and pass it on.
 */
package com.lanrarel.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrarel.R;

public class ToastShow {

	public static void Show(Context mContext, int resid, int duration) {
		Toast toastShow = Toast.makeText(mContext, mContext.getText(resid),
				duration);
		// Moves the toast from its default position to the middle of the screen, with no offset.
		toastShow.setGravity(Gravity.CENTER, 0, 0);
		toastShow.show();
	}

	public static void Show(Context mContext, String strText, int duration) {
		Toast toastShow = Toast.makeText(mContext, strText, duration);
		toastShow.setGravity(Gravity.CENTER, 0, 0);
		toastShow.show();
	}

	public static void showAlert(final Context mContext, final int resid) {
		String strAlertMSG = "";
		// String concatenation turns the CharSequence into a plain String, so the String overload
		// below is the one called.
		strAlertMSG += mContext.getText(resid);
		showAlert(mContext, strAlertMSG);
	}

	public static void showAlert(final Context mContext,
			final String strAlertMSG) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.Toast_title_0).setMessage(strAlertMSG)
				.setPositiveButton(R.string.AlertDialog_yes1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// The button only closes the alert and triggers no other action.
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
