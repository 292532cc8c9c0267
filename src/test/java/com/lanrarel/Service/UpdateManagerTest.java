/*
 * Runs the update service against the site's version file and follows the dialogs it starts. A
 * newer version is downloaded and a yes-or-no dialog asks about it; a yes on a package that cannot
 * be installed, a wrong checksum or a malformed version file ends in an error dialog, and no newer
 * version makes the service stop itself. Each test starts the service fresh, with the offer reset
 * to version 1 by the base class.
 */
package com.lanrarel.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lanrarel.AppTest;
import com.lanrarel.R;
import com.lanrarel.View.ErrorDialog;
import com.lanrarel.View.YesOrNoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UpdateManagerTest extends AppTest {
	/**
	 * Bytes that form no valid package, so installing the download must fail.
	 */
	private static final byte[] APK = "not a signed package".getBytes();

	private static UpdateManager start() {
		return Robolectric.buildService(UpdateManager.class, new Intent(context(), UpdateManager.class)).create().get();
	}

	private static Intent nextDialog() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand the intent it found back out of the wait.
		waitFor(() -> (next[0] = shadowOf(context()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static void waitForStop(UpdateManager service) {
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noNewerVersionStopsTheServiceAndASlowCheckDoesNotHoldItsStart() {
		site.delay = 2000;
		UpdateManager[] service = new UpdateManager[1];
		// With the site answering two seconds late, creating the service must still return in
		// under 1.5 seconds, so the version check cannot run on the calling thread.
		long took = millis(() -> service[0] = start());
		assertTrue(took + " ms", took < 1500);
		site.delay = 0;
		waitForStop(service[0]);
	}

	@Test
	public void anotherAppsSetupBroadcastIsNotTaken() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		shadowOf(context().getPackageManager()).installPackage(other);
		// The service must first stop on its own, with no newer version, before the other
		// package's broadcast is sent.
		waitForStop(start());
		// taken, it would start the install with no downloaded file and fail on it
		context().createPackageContext(other.packageName, 0).sendBroadcast(new Intent(UpdateManager.android56_photo_START_SETUP));
		// The test passes as long as handling the broadcast throws nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsDownloadedAndYesEndsInErrorDialogForAForeignPackage() {
		site.offerVersion(2, "2.0", APK, null);
		start();
		Intent ask = nextDialog();
		assertEquals(YesOrNoDialog.class.getName(), ask.getComponent().getClassName());
		YesOrNoDialog dialog = Robolectric.buildActivity(YesOrNoDialog.class, ask).setup().get();
		// The question must end with the offered version name, here "2.0".
		assertTrue(((TextView) dialog.findViewById(R.id.MessageTextView)).getText().toString().endsWith("2.0"));
		dialog.findViewById(R.id.btnYes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent error = nextDialog();
		assertEquals(ErrorDialog.class.getName(), error.getComponent().getClassName());
		// The error dialog receives its message as a string resource id in the "content" extra,
		// which it then shows as text.
		assertEquals(R.string.AlertDialog_update_error, error.getIntExtra("content", 0));
		ErrorDialog shown = Robolectric.buildActivity(ErrorDialog.class, error).setup().get();
		assertEquals(shown.getString(R.string.AlertDialog_update_error),
				((TextView) shown.findViewById(R.id.MessageTextView)).getText().toString());
	}

	@Test
	public void noStopsTheService() {
		site.offerVersion(2, "2.0", APK, null);
		start();
		YesOrNoDialog dialog = Robolectric.buildActivity(YesOrNoDialog.class, nextDialog()).setup().get();
		dialog.findViewById(R.id.btnNo).performClick();
		// Answering no must stop the service from the dialog and close the dialog too.
		assertEquals(UpdateManager.class.getName(),
				shadowOf(context()).getNextStoppedService().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aWrongMd5IsDownloadedAgain() throws Exception {
		// The checksum cannot match the offered bytes; the test expects exactly four downloads in
		// all, with no fifth after a short pause, and then the error dialog.
		site.offerVersion(3, "3.0", APK, "0123456789abcdef0123456789abcdef");
		int downloads = site.downloads;
		start();
		waitFor(() -> site.downloads == downloads + 4);
		// The pause and the idle give any further download time to happen before the count is
		// checked again.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(downloads + 4, site.downloads);
		assertEquals(ErrorDialog.class.getName(), nextDialog().getComponent().getClassName());
	}

	@Test
	public void theVersionFileForms() {
		// Without an md5 entry the service just stops; a non-numeric code or a too-short md5 gives
		// the error dialog.
		site.versionFile = "versionCode=2&versionName=2.0&url=x";
		waitForStop(start());
		site.versionFile = "versionCode=two&versionName=2.0&url=x&md5=0123456789abcdef0123456789abcdef";
		start();
		assertEquals(ErrorDialog.class.getName(), nextDialog().getComponent().getClassName());
		site.versionFile = "versionCode=2&versionName=2.0&url=x&md5=short";
		start();
		assertEquals(ErrorDialog.class.getName(), nextDialog().getComponent().getClassName());
		// An ftp address must be refused with the wrong-url message rather than the general update
		// error.
		site.versionFile = "versionCode=2&versionName=2.0&url=ftp%3A%2F%2Fx&md5=0123456789abcdef0123456789abcdef";
		start();
		assertEquals(R.string.AlertDialog_update_wrong_url, nextDialog().getIntExtra("content", 0));
	}
}
