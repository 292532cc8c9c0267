/*
 * Runs the whole upload from the album screen: the saved login, the album list, the server list
 * and the FTP transfer all go through the site. Results are read from the site's recorded photos
 * and the files in its FTP root. The tests cover the default scaling, the keep-original box,
 * failures after the upload starts and the checks that refuse to start it.
 */
package com.lanrarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanrarel.stubs.SiteStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTest {
	/**
	 * Checksum of the photo's bytes, used to predict the name the upload is stored under.
	 */
	static String md5(File file) throws Exception {
		return SiteStandIn.md5(Files.readAllBytes(file.toPath()));
	}

	private Intent upload(Activity_ChooseAlbum act) {
		act.findViewById(R.id.choosealbum_Ok).performClick();
		waitFor(act::isFinishing);
		// The upload is done once the album screen finishes; the result screen then gets "ok" as
		// true or false.
		Intent result = shadowOf(act).getNextStartedActivity();
		assertEquals(Activity_ShareOk.class.getName(), result.getComponent().getClassName());
		return result;
	}

	@Test
	public void photoIsScaledSentAndRecordedInTheChosenAlbum() throws Exception {
		savedLogin("erin", "pw");
		site.addAlbum("erin", "一");
		// Selecting index 1 picks the second album, so its did, not the first's, must be recorded.
		String did = site.addAlbum("erin", "二").did;
		File photo = photo("big.jpg", 1000, 750);
		Activity_ChooseAlbum act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo));
		ChooseAlbumTest.waitForAlbums(act, 2);
		((android.widget.Spinner) act.findViewById(R.id.choosealbum_spinner)).setSelection(1);
		((EditText) act.findViewById(R.id.choosealbum_phototitle)).setText("海边");
		int before = site.photos.size();
		Intent result = upload(act);
		assertTrue(result.getBooleanExtra("ok", false));
		SiteStandIn.Photo recorded = site.photos.get(before);
		assertEquals(did, recorded.fields.get("did"));
		assertEquals("海边", recorded.fields.get("title"));
		// The stored name is the username, an underscore, the md5 of the source photo's bytes and
		// the extension, computed from the photo before scaling.
		assertEquals("erin_" + md5(photo) + ".jpg", recorded.fields.get("file"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(site.ftp.root, recorded.fields.get("file")).getPath(), size);
		// A 1000 by 750 photo arrives as 500 by 375, both sides halved so the 4:3 shape is kept,
		// and the reported width matches the scaled file.
		assertEquals(500, size.outWidth);
		assertEquals(375, size.outHeight);
		assertEquals("500", recorded.fields.get("width"));
		waitFor(() -> site.pings(4) > 0);
	}

	@Test
	public void theOriginalJpegIsSentAsItIsAndAFailedConnectionOrARefusedPhotoEndsInFailure() throws Exception {
		savedLogin("jack", "pw");
		site.addAlbum("jack", "j1");
		File photo = photo("orig.jpg", 1000, 750);
		Activity_ChooseAlbum act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo));
		ChooseAlbumTest.waitForAlbums(act, 1);
		((CheckBox) act.findViewById(R.id.choosealbum_CheckBox1)).setChecked(true);
		int before = site.photos.size();
		assertTrue(upload(act).getBooleanExtra("ok", false));
		assertEquals("1000", site.photos.get(before).fields.get("width"));
		assertEquals("750", site.photos.get(before).fields.get("height"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(site.ftp.root, "jack_" + md5(photo) + ".jpg").toPath()));

		act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo));
		ChooseAlbumTest.waitForAlbums(act, 1);
		// The user's albums are removed after the list has loaded, so the site refuses the photo
		// record and the result is a failure.
		site.albums.removeIf(album -> album.owner.equals("jack"));
		assertFalse(upload(act).getBooleanExtra("ok", true));

		site.addAlbum("jack", "j2");
		// A server list naming port 1 makes the connection fail, which must also end with "ok"
		// false.
		site.servers = "ftp1=" + SiteStandIn.UPLOAD_HOST + ":1&";
		act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo));
		ChooseAlbumTest.waitForAlbums(act, 1);
		assertFalse(upload(act).getBooleanExtra("ok", true));
	}

	@Test
	public void theChecksBeforeTheUpload() throws Exception {
		savedLogin("kate", "pw");
		Activity_ChooseAlbum act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo("c.jpg", 10, 10)));
		ChooseAlbumTest.waitForAlbums(act, 0);
		// With no albums listed, OK gives the album-info error before anything is sent.
		act.findViewById(R.id.choosealbum_Ok).performClick();
		assertEquals(act.getString(R.string.AlertDialog_GetAlbuminfo_Error), ShadowToast.getTextOfLatestToast());

		site.addAlbum("kate", "k1");
		// A server answer with no usable entry gives the FTP error instead.
		site.servers = "none";
		act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo("c.jpg", 10, 10)));
		ChooseAlbumTest.waitForAlbums(act, 1);
		act.findViewById(R.id.choosealbum_Ok).performClick();
		assertEquals(act.getString(R.string.AlertDialog_Ftp_Error), ShadowToast.getTextOfLatestToast());

		site.servers = null;
		act = ChooseAlbumTest.open(ChooseAlbumTest.share(photo("c.jpg", 10, 10)));
		ChooseAlbumTest.waitForAlbums(act, 1);
		Field aid = Activity_ChooseAlbum.class.getDeclaredField("mstraid");
		aid.setAccessible(true);
		// Clearing the chosen album id makes the next check fail with the choose-album error, and
		// the screen stays open.
		aid.set(act, null);
		act.findViewById(R.id.choosealbum_Ok).performClick();
		assertEquals(act.getString(R.string.AlertDialog_ChoeseAlbum_Error), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}
}
