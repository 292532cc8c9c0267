/*
 * Tests that UriImage.getCacheFile writes a cache copy scaled to fit 800x600. The decoded size of
 * the written file and the width and height the object reports must both match the expected size,
 * and the file is named by the image's md5.
 */
package com.lanrarel.Image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanrarel.AppTest;
import com.lanrarel.Data.LocalData;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UriImageTest extends AppTest {
	private static UriImage cache(String name, int width, int height, boolean original) throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UriImage image = new UriImage(act, Uri.fromFile(photo(name, width, height)));
		image.getCacheFile(original);
		return image;
	}

	private static String size(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options.outWidth + "x" + options.outHeight;
	}

	@Test
	public void sampleFactorAndScalingFit800x600() throws Exception {
		// Each case gives width, height and expected size. 1000x750 is wider than 800 and comes
		// out halved to 500x375, while 700x500 already fits and is kept. The 1601 cases expect an
		// exact fit on one side with the other rounded down: 1601x1201 gives 799x600.
		String[][] cases = { { "3264", "2448", "408x306" }, { "1000", "750", "500x375" }, { "700", "500", "700x500" },
				{ "2000", "1000", "500x250" }, { "1000", "1200", "500x600" }, { "1601", "1201", "799x600" },
				{ "1601", "1000", "800x499" } };
		for (String[] c : cases) {
			UriImage image = cache("s.jpg", Integer.parseInt(c[0]), Integer.parseInt(c[1]), false);
			assertEquals(c[2], size(image.getFile()));
			assertEquals(c[2], image.getWidth() + "x" + image.getHeight());
			assertEquals(new File(LocalData.absoluteCachePath, image.getFileMd5()), image.getFile());
		}
	}

	@Test
	public void theOriginalIsKeptForJpegOnly() throws Exception {
		// With original set, a JPEG is kept under its own name. A PNG is still re-encoded and
		// scaled like a non-original.
		UriImage jpeg = cache("o.jpg", 1000, 750, true);
		assertEquals("o.jpg", jpeg.getFile().getName());
		assertEquals("jpg", jpeg.getFileExt());
		UriImage png = cache("o.png", 1000, 750, true);
		assertNotEquals("o.png", png.getFile().getName());
		assertEquals("500x375", size(png.getFile()));
		assertEquals("500x375", png.getWidth() + "x" + png.getHeight());
	}
}
