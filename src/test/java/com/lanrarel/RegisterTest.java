/*
 * Drives the registration screen: a form is typed into its three fields and submitted, then the
 * test reads the toast, the finishing state and the result handed back. Empty username, empty
 * password, empty repeat and a mismatched repeat are each refused with their own message; a new
 * name registers and lets the login screen finish with it, and a taken name shows an error.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
	/**
	 * Builds a fresh screen on each call, so every form starts from empty fields.
	 */
	private Activity_Register submit(Intent intent, String username, String password, String password2) {
		Activity_Register act = Robolectric.buildActivity(Activity_Register.class, intent).setup().get();
		LoginTest.type(act, R.id.Register_Username, username);
		LoginTest.type(act, R.id.Register_Password, password);
		LoginTest.type(act, R.id.Register_Password2, password2);
		act.findViewById(R.id.Register_OK).performClick();
		return act;
	}

	@Test
	public void theFourChecksRefuseTheForm() {
		Intent intent = new Intent(context(), Activity_Register.class);
		int[] errors = { R.string.AlertDialog_no_inputUsername, R.string.AlertDialog_no_inputPassword,
				R.string.AlertDialog_no_inputPassword2, R.string.AlertDialog_error_inputPassword };
		// Each row fails exactly one check, and the row's index picks the matching message from
		// errors; the last row fills both passwords but with different values.
		String[][] forms = { { "", "a", "a" }, { "u", "", "a" }, { "u", "a", "" }, { "u", "a", "b" } };
		for (int i = 0; i < forms.length; i++) {
			Activity_Register act = submit(intent, forms[i][0], forms[i][1], forms[i][2]);
			assertEquals(act.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(act.isFinishing());
		}
	}

	@Test
	public void newNameRegistersAndTheLoginScreenLogsInAtOnce() {
		// The count is read before anything runs, so the final wait needs a rise over this
		// baseline rather than a fixed value.
		int pings = site.pings(2);
		Activity_Login login = LoginTest.open();
		login.findViewById(R.id.Login_Register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		Activity_Register act = submit(intent, "newcomer", "secret", "secret");
		waitFor(act::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// Hands the registration result to the login screen as the system would on return.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("newcomer", shadowOf(login).getResultIntent().getStringExtra("username"));
		waitFor(() -> site.pings(2) > pings);
	}

	@Test
	public void takenNameShowsTheError() {
		site.addAccount("taken", "x");
		Activity_Register act = submit(new Intent(context(), Activity_Register.class), "taken", "y", "y");
		String error = act.getString(R.string.AlertDialog_Register_Error);
		// The refusal arrives from the site's answer, so the test waits for the toast instead of
		// reading it at once.
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
	}
}
