/*
 * Drives the launcher screen. Enter opens an image picker and stores today's date in the updata
 * table, and the picked picture is passed as a send to the album screen; the menu opens the
 * camera, and back asks whether to quit.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;

import com.lanrarel.Data.DataHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartEnterTest extends AppTest {
	private Activity_StartEnter launch() {
		// The launch intent comes from the package manager, as the manifest declares it.
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("com.lanrarel");
		return (Activity_StartEnter) Robolectric.buildActivity(Activity_StartEnter.class, launch).setup().get();
	}

	@Test
	public void enterStoresTodayAndThePickedPictureGoesToTheAlbumScreen() throws Exception {
		// Baseline taken before launch, so the enter path must add at least one ping of this kind.
		int pings = site.pings(0);
		Activity_StartEnter act = launch();
		act.findViewById(R.id.startenter_enter).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Column 1 of the returned cursor must hold today's date in the yyyy/MM/dd form used
		// below.
		Cursor updata = DataHandler.select(act, "updata", null, null, null, null, null, null, null);
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), updata.getString(1));

		Uri picked = Uri.fromFile(photo("picked.jpg", 20, 20));
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent send = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_ChooseAlbum.class.getName(), send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(picked, send.getData());
		waitFor(() -> site.pings(0) > pings);
	}

	@Test
	public void menuAsksTheCameraAndBackAsksWhetherToQuit() {
		Activity_StartEnter act = launch();
		shadowOf(act).clickMenuItem(R.id.menu_takepicture);
		assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(act).getNextStartedActivity().getAction());
		// Back is sent through onKeyDown directly, so the screen's own key handling is what must
		// raise the question.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.AlertDialog_ask_exit), shadowOf(dialog).getMessage().toString());
	}
}
