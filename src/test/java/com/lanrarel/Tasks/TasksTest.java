/*
 * Runs the login and progress tasks outside their screens. A login task gets a bare activity and a
 * progress dialog, and its outcome is read from the saved login data or from the latest alert.
 */
package com.lanrarel.Tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanrarel.AppTest;
import com.lanrarel.Data.LocalData;
import com.lanrarel.Data.Logininfo;
import com.lanrarel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TasksTest extends AppTest {
	private static ProgressDialog runLogin(Activity act, String username, String password) {
		ProgressDialog progress = ProgressDialog.show(act, "", "");
		new LoginTask(act, progress).execute(username, password);
		// The task dismisses the dialog when it is done, so the wait keys on that.
		waitFor(() -> !progress.isShowing());
		return progress;
	}

	@Test
	public void loginTaskSavesTheAccountOrShowsTheAlert() {
		site.addAccount("task", "pw");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		runLogin(act, "task", "pw");
		LocalData.init(act);
		Logininfo saved = LocalData.getLogininfo(act);
		assertEquals("task", saved.getUsername());
		// A saved cookie beginning with "sid=" shows that the site's session cookie was captured
		// with the account.
		assertTrue(saved.getCookie().startsWith("sid="));

		runLogin(act, "task", "bad");
		assertEquals(act.getString(R.string.AlertDialog_setting_username_password),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void progressCallBackShowsTheProgress() {
		ProgressDialog progress = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(10);
		progress.show();
		// Hiding the dialog first shows that showProgress makes it visible again, not only sets
		// the value.
		progress.hide();
		new ProgressCallBack(progress, null).showProgress(4);
		assertTrue(progress.isShowing());
		assertEquals(4, progress.getProgress());
	}
}
