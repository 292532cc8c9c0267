/*
 * Checks the no-network dialog that the login screen raises at start. Every network is set
 * disconnected first; the retry button must then raise a fresh dialog while the screen stays open,
 * and the neutral button must finish the screen.
 */
package com.lanrarel.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lanrarel.Activity_Login;
import com.lanrarel.AppTest;
import com.lanrarel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class NetHelperTest extends AppTest {
	@Test
	public void withoutNetworkTheDialogShowsRetryAsksAgainAndCancelClosesTheScreen() {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each known network is marked disconnected so that none reports connected when the screen
		// starts.
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Activity_Login act = Robolectric.buildActivity(Activity_Login.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.AlertDialog_no_network), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the click run before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object shows that retry checked again instead of leaving the first
		// one up.
		assertNotSame(dialog, again);
		assertFalse(act.isFinishing());
		again.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}
}
