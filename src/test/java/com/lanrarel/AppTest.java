package com.lanrarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanrarel.Data.DataHelper;
import com.lanrarel.Data.LocalData;
import com.lanrarel.Net.HttpHandle;
import com.lanrarel.stubs.SiteStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Base of the tests that run the screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected SiteStandIn site;

	@Before
	public void startStandIns() throws Exception {
		site = SiteStandIn.get();
		site.servers = null;
		site.versionFile = null;
		site.delay = 0;
		site.offerVersion(1, "1.0", new byte[0], null);
		// the database helper is a singleton that would keep the previous test's context
		Field instance = DataHelper.class.getDeclaredField("__instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Logs in on the site as the app does, and saves the account with its cookie. */
	protected String savedLogin(String username, String password) {
		site.addAccount(username, password);
		HttpHandle http = new HttpHandle(context());
		http.setPostParam("username=" + username + "&password=" + password + "&ourl=loginok&errurl=loginerror");
		http.postMethod_Login("http://space.56.com/php/urs.php");
		LocalData.init(context());
		LocalData.saveLogininfo(username, password, http.getCookie(), context());
		return http.getCookie();
	}

	protected static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A photo of the given size, saved as JPEG or PNG after its name. */
	protected static File photo(String name, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(width % 256, height % 256, name.length() * 40));
		File file = new File(context().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** How long the call takes, in milliseconds. */
	protected static long millis(Runnable call) {
		long start = System.currentTimeMillis();
		call.run();
		return System.currentTimeMillis() - start;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
