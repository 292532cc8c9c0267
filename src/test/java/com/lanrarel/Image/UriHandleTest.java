/*
 * Checks UriHandle.handlerIntent's return code for each intent kind: 1 for one usable file, 2 for
 * several, and 0 for nothing usable, with the file names and counts handed on.
 */
package com.lanrarel.Image;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrarel.AppTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UriHandleTest extends AppTest {
	private Activity act;

	private UriHandle handle(Intent intent, int code) {
		UriHandle handle = new UriHandle(act, intent);
		assertEquals(code, handle.handlerIntent("u"));
		return handle;
	}

	@Test
	public void returnCodesAndTheFilesTheyHandOn() throws Exception {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		Uri a = Uri.fromFile(photo("a.jpg", 10, 10)), b = Uri.fromFile(photo("b.png", 10, 10));
		assertEquals("a.jpg", handle(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, a), 1).getFilename());
		assertEquals("b.png", handle(new Intent(Intent.ACTION_SEND, b), 1).getFilename());
		handle(new Intent(Intent.ACTION_SEND), 0);
		handle(new Intent(Intent.ACTION_SEND).putExtra("data", "not a bitmap"), 0);
		handle(new Intent(Intent.ACTION_SEND_MULTIPLE), 0);
		// A view action with a valid URI still gives 0; only send actions are handled.
		handle(new Intent(Intent.ACTION_VIEW, a), 0);

		UriHandle several = handle(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(
				Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(a, null, b))), 2);
		assertEquals(2, several.getFileCount());
		assertEquals("a.jpg;b.png;", several.getFilename());
		assertEquals(2, several.getUriFiles(false));
		// A second call returns 4, so getUriFiles adds to a running count instead of resetting it.
		assertEquals(4, several.getUriFiles(false));
	}
}
