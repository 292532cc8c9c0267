package com.lanrarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
		return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	}

	static Activity_ChooseAlbum open(Intent intent) {
		return Robolectric.buildActivity(Activity_ChooseAlbum.class, intent).setup().get();
	}

	static void waitForAlbums(Activity_ChooseAlbum act, int count) {
		Spinner spinner = act.findViewById(R.id.choosealbum_spinner);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
	}

	@Test
	public void savedSessionGoesStraightToTheAlbumsAndSelectsTheLastOne() throws Exception {
		savedLogin("carol", "pw");
		site.addAlbum("carol", "家庭");
		String did = site.addAlbum("carol", "旅行").did;
		site.addAlbum("dave", "别人的");
		LocalData.saveLastAlbum(did, "旅行");
		Activity_ChooseAlbum act = open(share(photo("p1.jpg", 100, 80)));
		waitForAlbums(act, 2);
		Spinner spinner = act.findViewById(R.id.choosealbum_spinner);
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("旅行", spinner.getSelectedItem());
		assertTrue(((TextView) act.findViewById(R.id.choosealbum_Title)).getText().toString().startsWith("carol,"));
		assertEquals("p1.jpg", ((EditText) act.findViewById(R.id.choosealbum_phototitle)).getText().toString());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
