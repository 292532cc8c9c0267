/*
 * Robolectric tests of Activity_Login against SiteStandIn. A successful login finishes with
 * RESULT_OK, a result intent carrying the user name and cookie, and the account saved through
 * LocalData. Requests run off the main thread, so the tests wait on isFinishing or on the latest
 * toast instead of asserting at once. open and type are also used by ChooseAlbumTest to drive
 * other screens.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Data.Logininfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	static Activity_Login open() {
		// An explicit intent to the login screen, fully set up by setup().
		return Robolectric.buildActivity(Activity_Login.class, new Intent(context(), Activity_Login.class)).setup().get();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private Activity_Login login(String username, String password) {
		Activity_Login act = open();
		type(act, R.id.Login_Username, username);
		type(act, R.id.Login_Password, password);
		act.findViewById(R.id.Login_OK).performClick();
		return act;
	}

	@Test
	public void loginSavesTheAccountAndHandsBackTheCookie() {
		site.addAccount("alice", "pw1");
		// This snapshot of site.pings(1) is expected to rise once the login has gone through.
		int pings = site.pings(1);
		Activity_Login act = login("alice", "pw1");
		waitFor(act::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		String cookie = shadowOf(act).getResultIntent().getStringExtra("cookie");
		// The cookie comes from the site's reply and is expected to start with "sid=".
		assertTrue(cookie, cookie.startsWith("sid="));
		assertEquals("alice", shadowOf(act).getResultIntent().getStringExtra("username"));
		Logininfo saved = LocalData.getLogininfo(act);
		assertEquals("alice", saved.getUsername());
		assertEquals("pw1", saved.getPassword());
		assertEquals(cookie, saved.getCookie());
		waitFor(() -> site.pings(1) > pings);
	}

	@Test
	public void wrongPasswordShowsTheLoginErrorAndEmptyFieldsAreRefused() {
		site.addAccount("bob", "right");
		Activity_Login act = login("bob", "wrong");
		String error = act.getString(R.string.AlertDialog_Login_Error);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());

		// Resetting the toast means the next check sees only a toast from the empty-password
		// attempt. That toast is read without waiting, so the refusal happens before any request.
		ShadowToast.reset();
		login("bob", "").findViewById(R.id.Login_OK).performClick();
		assertEquals(act.getString(R.string.AlertDialog_no_inputUsername_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedAccountsFillTheFormAndAnUntickedPasswordIsNotSaved() {
		site.addAccount("new", "p2");
		LocalData.init(context());
		// Both accounts have empty cookies; the form is expected to prefill the newest one, "new"
		// with "p2", and to list both names newest first.
		LocalData.saveLogininfo("old", "p1", "", context());
		LocalData.saveLogininfo("new", "p2", "", context());
		Activity_Login act = open();
		AutoCompleteTextView username = act.findViewById(R.id.Login_Username);
		assertEquals("new", username.getText().toString());
		assertEquals("p2", ((EditText) act.findViewById(R.id.Login_Password)).getText().toString());
		assertEquals(2, username.getAdapter().getCount());
		assertEquals("old", username.getAdapter().getItem(1));

		((CheckBox) act.findViewById(R.id.Login_Savepasswrod)).setChecked(false);
		// With the save-password box unticked, the account is stored with an empty password.
		act.findViewById(R.id.Login_OK).performClick();
		waitFor(act::isFinishing);
		assertEquals("", LocalData.getLogininfo(act).getPassword());
	}

	@Test
	public void aNamePickedFromTheFilteredListFillsThatAccountsPassword() {
		LocalData.init(context());
		LocalData.saveLogininfo("olga", "p1", "", context());
		LocalData.saveLogininfo("nina", "p2", "", context());
		Activity_Login act = open();
		AutoCompleteTextView username = act.findViewById(R.id.Login_Username);
		username.requestFocus();
		// Typing "ol" into the focused field filters the suggestions down to olga. Picking her
		// from the drop-down fills her saved password.
		username.setText("ol");
		waitFor(() -> username.getAdapter().getCount() == 1);
		username.showDropDown();
		waitFor(username::isPopupShowing);
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		assertEquals("olga", username.getText().toString());
		assertEquals("p1", ((EditText) act.findViewById(R.id.Login_Password)).getText().toString());
	}

	@Test
	public void aLoginAfterTheNetworkCameBackOnRetryIsAnswered() {
		site.addAccount("ned", "pw");
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			// Every network is marked disconnected before the screen opens, so opening shows an
			// alert. The networks are reconnected before the positive button retries, and the
			// login that follows succeeds.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		Activity_Login act = open();
		for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.CONNECTED);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(act, R.id.Login_Username, "ned");
		type(act, R.id.Login_Password, "pw");
		act.findViewById(R.id.Login_OK).performClick();
		waitFor(act::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}
}
