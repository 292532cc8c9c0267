/*
 * Robolectric tests of Activity_ChooseAlbum, run against SiteStandIn from AppTest. Each test saves
 * or omits a login, adds albums for users on the site, opens the screen with an intent carrying
 * photos, and then reads views or started activities. Album loading finishes after setup returns,
 * so waitForAlbums idles the main looper until the spinner's adapter reaches the expected count.
 * Results from the login and create-album screens are fed back by hand through receiveResult.
 */
package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrarel.Data.LocalData;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChooseAlbumTest extends AppTest {
	static Intent share(File file) {
		// The file URI goes in EXTRA_STREAM with type image/jpeg, the same shape as a single-photo
		// share.
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	}

	static Activity_ChooseAlbum open(Intent intent) {
		// setup() runs create, start and resume, so any login the screen starts on opening is
		// already recorded.
		return Robolectric.buildActivity(Activity_ChooseAlbum.class, intent).setup().get();
	}

	static Spinner waitForAlbums(Activity_ChooseAlbum act, int count) {
		Spinner spinner = act.findViewById(R.id.choosealbum_spinner);
		// This waits for an adapter with exactly count entries; a count of 0 still waits for the
		// adapter to be set, so it covers a finished load with no albums.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
		return spinner;
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void savedSessionGoesStraightToTheAlbumsAndSelectsTheLastOne() throws Exception {
		savedLogin("carol", "pw");
		site.addAlbum("carol", "家庭");
		String did = site.addAlbum("carol", "旅行").did;
		// Carol has two albums and dave has one; the spinner is expected to hold 2, so only the
		// logged-in user's albums are listed.
		site.addAlbum("dave", "别人的");
		// Saving the second album as the last one used should make it the preselected spinner
		// item.
		LocalData.saveLastAlbum(did, "旅行");
		ActivityController<Activity_ChooseAlbum> screen = Robolectric.buildActivity(Activity_ChooseAlbum.class,
				share(photo("p1.jpg", 100, 80))).setup();
		Activity_ChooseAlbum act = screen.get();
		Spinner spinner = waitForAlbums(act, 2);
		assertEquals("旅行", spinner.getSelectedItem());
		assertEquals("carol," + act.getString(R.string.ChooseAlbum_Title), text(act, R.id.choosealbum_Title));
		assertEquals("p1.jpg", text(act, R.id.choosealbum_phototitle));
		// No started activity means the saved cookie was accepted without a trip to the login
		// screen.
		assertNull(shadowOf(act).getNextStartedActivity());
		// newIntent delivers a second share to the same instance, and the photo title must follow
		// it.
		screen.newIntent(share(photo("p5.jpg", 10, 10)));
		assertEquals("p5.jpg", text(act, R.id.choosealbum_phototitle));
	}

	@Test
	public void noOrRejectedSessionOpensTheLoginAndCancellingItClosesTheScreen() throws Exception {
		// No account is saved yet, so the login screen is started straight from setup.
		Activity_ChooseAlbum act = open(share(photo("p2.jpg", 10, 10)));
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
		// Cancelling that first login leaves no session, and the screen finishes.
		shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(act.isFinishing());

		// The site rejects this saved cookie only after a request, so the login screen shows up
		// later. The one-element array lets the lambda store the intent it saw.
		LocalData.saveLogininfo("erin", "pw", "sid=stale;", context());
		Activity_ChooseAlbum rejected = open(share(photo("p2.jpg", 10, 10)));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(rejected).getNextStartedActivity()) != null);
		assertEquals(Activity_Login.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void aSlowSessionCheckDoesNotHoldTheScreen() throws Exception {
		savedLogin("lena", "pw");
		site.addAlbum("lena", "l1");
		Intent intent = share(photo("p6.jpg", 10, 10));
		// The 2000 ms site delay tests that opening the screen returns in under 1500 ms, so the
		// session check must not hold setup. The delay is reset afterwards so the album load can
		// finish.
		site.delay = 2000;
		Activity_ChooseAlbum[] act = new Activity_ChooseAlbum[1];
		long took = millis(() -> act[0] = open(intent));
		assertTrue(took + " ms", took < 1500);
		site.delay = 0;
		waitForAlbums(act[0], 1);
	}

	@Test
	public void receivesSeveralPhotosACameraBitmapOrNothingUsable() throws Exception {
		savedLogin("frank", "pw");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(photo("first.jpg", 10, 10)));
		uris.add(Uri.fromFile(photo("second.jpg", 10, 10)));
		Activity_ChooseAlbum several = open(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
		waitForAlbums(several, 0);
		// The count label is the number 2 followed by the picture label string.
		assertEquals("2" + several.getString(R.string.picture_label1), text(several, R.id.choosealbum_TextView1));
		// Both names are joined with ";" and cut to their first 15 characters plus "...". The
		// title is disabled because several files share it.
		assertEquals("first.jpg;secon...", text(several, R.id.choosealbum_phototitle));
		assertFalse(several.findViewById(R.id.choosealbum_phototitle).isEnabled());

		Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		// An intent with a Bitmap under "data" and no URI is expected to be saved into the cache
		// under a name starting with the user name and "_".
		Activity_ChooseAlbum camera = open(new Intent(Intent.ACTION_SEND).putExtra("data", shot));
		waitForAlbums(camera, 0);
		String name = text(camera, R.id.choosealbum_phototitle);
		assertTrue(name, name.startsWith("frank_") && new File(LocalData.absoluteCachePath, name).length() > 0);
		assertEquals(View.INVISIBLE, camera.findViewById(R.id.choosealbum_CheckBox1).getVisibility());

		// An intent with neither stream nor data ends in the photo error toast.
		open(new Intent(Intent.ACTION_SEND));
		String error = camera.getString(R.string.AlertDialog_GetPhoto_Error);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeUserReloadsTheNewUsersAlbumsAndCancellingKeepsTheOldSession() throws Exception {
		savedLogin("gina", "pw");
		site.addAlbum("gina", "g1");
		Activity_ChooseAlbum act = open(share(photo("p3.jpg", 10, 10)));
		waitForAlbums(act, 1);
		act.findViewById(R.id.choosealbum_changeuser).performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		shadowOf(act).receiveResult(login, Activity.RESULT_CANCELED, null);
		// Cancelling a user change, unlike cancelling the first login, keeps the screen open with
		// the old session.
		assertFalse(act.isFinishing());

		// hank's account is saved with his cookie, and the same cookie is returned in the login
		// result below.
		String cookie = savedLogin("hank", "pw");
		site.addAlbum("hank", "h1");
		site.addAlbum("hank", "h2");
		shadowOf(act).clickMenuItem(R.id.menu_changeuser);
		login = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), login.getComponent().getClassName());
		shadowOf(act).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("username", "hank").putExtra("cookie", cookie));
		// The OK result carries the new user name and cookie, and the list reloads with hank's two
		// albums.
		assertEquals("h2", waitForAlbums(act, 2).getItemAtPosition(1));
		assertEquals("hank," + act.getString(R.string.ChooseAlbum_Title), text(act, R.id.choosealbum_Title));
	}

	@Test
	public void createAlbumMakesItOnTheSiteAndTheListShowsIt() throws Exception {
		savedLogin("ivy", "pw");
		site.addAlbum("ivy", "i1");
		// This snapshot of site.pings(3) is compared at the end, where the count is expected to
		// rise after the album is created.
		int pings = site.pings(3);
		Activity_ChooseAlbum act = open(share(photo("p4.jpg", 10, 10)));
		waitForAlbums(act, 1);
		act.findViewById(R.id.choosealbum_create).performClick();
		Intent create = shadowOf(act).getNextStartedActivity();
		// Robolectric records the started intent but does not launch it, so the create screen is
		// built from that intent here.
		Activity_CreateAlbum screen = Robolectric.buildActivity(Activity_CreateAlbum.class, create).setup().get();
		screen.findViewById(R.id.createalbum_Ok).performClick();
		assertEquals(act.getString(R.string.AlertDialog_no_Albumname), ShadowToast.getTextOfLatestToast());
		View info = screen.findViewById(R.id.createalbum_info);
		assertEquals(View.INVISIBLE, info.getVisibility());
		// Each click on the add-info control toggles the description field between invisible and
		// visible.
		screen.findViewById(R.id.createalbum_addalbuminfo).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		screen.findViewById(R.id.createalbum_addalbuminfo).performClick();
		assertEquals(View.INVISIBLE, info.getVisibility());

		LoginTest.type(screen, R.id.createalbum_Albumname, "新相册");
		LoginTest.type(screen, R.id.createalbum_info, "说明");
		screen.findViewById(R.id.createalbum_Ok).performClick();
		// Creation runs off the main thread, so the test waits for the screen to finish before
		// checking the result and the site's newest album.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("说明", site.albums.get(site.albums.size() - 1).desc);
		// Returning OK to the chooser reloads the list, and the new album appears second.
		shadowOf(act).receiveResult(create, Activity.RESULT_OK, null);
		assertEquals("新相册", waitForAlbums(act, 2).getItemAtPosition(1));
		waitFor(() -> site.pings(3) > pings);
	}
}
