package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanrarel.Data.LocalData;
import com.lanrarel.Data.Logininfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private Activity_Login open(String username, String password) {
		Activity_Login act = Robolectric.buildActivity(Activity_Login.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		((EditText) act.findViewById(R.id.Login_Username)).setText(username);
		((EditText) act.findViewById(R.id.Login_Password)).setText(password);
		act.findViewById(R.id.Login_OK).performClick();
		return act;
	}

	@Test
	public void loginSavesTheAccountAndHandsBackTheCookie() {
		site.addAccount("alice", "pw1");
		Activity_Login act = open("alice", "pw1");
		waitFor(act::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		String cookie = shadowOf(act).getResultIntent().getStringExtra("cookie");
		assertTrue(cookie, cookie.startsWith("sid="));
		LocalData.init(act);
		Logininfo saved = LocalData.getLogininfo(act);
		assertEquals("alice", saved.getUsername());
		assertEquals("pw1", saved.getPassword());
		assertEquals(cookie, saved.getCookie());
	}

	@Test
	public void wrongPasswordShowsTheLoginError() {
		site.addAccount("bob", "right");
		Activity_Login act = open("bob", "wrong");
		String error = act.getString(R.string.AlertDialog_Login_Error);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
	}
}
