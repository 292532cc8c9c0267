/*
 * Checks the screen shown after an upload: the "ok" extra picks the image and the two texts for
 * success or failure. The return button asks for another picture, which is forwarded as a send to
 * the album screen before this screen finishes.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareOkTest extends AppTest {
	private Activity_ShareOk open(boolean ok) {
		Intent intent = new Intent(context(), Activity_ShareOk.class).putExtra("ok", ok).putExtra("extras", 1);
		return Robolectric.buildActivity(Activity_ShareOk.class, intent).setup().get();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void successAndFailureShowTheirOwnMarkAndWords() {
		Activity_ShareOk ok = open(true);
		// The background's resource id tells which mark was set: share1 for success, share2 for
		// failure.
		assertEquals(R.drawable.share1, shadowOf(ok.findViewById(R.id.Share_ImageView1).getBackground()).getCreatedFromResId());
		assertEquals(ok.getString(R.string.ShareOk_Text1), text(ok, R.id.Share_TextView1));
		assertEquals(ok.getString(R.string.ShareOk_Text2), text(ok, R.id.Share_TextView2));
		Activity_ShareOk failed = open(false);
		assertEquals(R.drawable.share2, shadowOf(failed.findViewById(R.id.Share_ImageView1).getBackground()).getCreatedFromResId());
		// The expected strings are read through the first screen, which uses the same app
		// resources as the failed one.
		assertEquals(ok.getString(R.string.ShareOk_Text3), text(failed, R.id.Share_TextView1));
		assertEquals(ok.getString(R.string.ShareOk_Text4), text(failed, R.id.Share_TextView2));
	}

	@Test
	public void returnAsksForAnotherPictureThatGoesToTheAlbumScreen() {
		Activity_ShareOk act = open(true);
		act.findViewById(R.id.Share_return).performClick();
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("file:///sdcard/next.jpg");
		// The picked file need not exist, as only its URI is passed on as the send's data.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent send = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_ChooseAlbum.class.getName(), send.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(picked, send.getData());
		assertTrue(act.isFinishing());
	}
}
