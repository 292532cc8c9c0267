/*
 * Exercises the app's network helpers directly against the site run by the base class: login
 * posts, plain POST and GET sends, bitmap fetches, the splitting of parameter strings, cookie
 * capture from response headers and the parsing of the upload-server answer. Private methods and
 * fields are reached by reflection so that their parsing can be fed exact inputs.
 */
package com.lanrarel.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lanrarel.AppTest;
import com.lanrarel.stubs.SiteStandIn;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class NetCallsTest extends AppTest {
	private static final String REGISTER = "http://reg.photoshare.example/newreg/register/index.php";

	@Test
	public void userLoginAnswersWhereTheSiteSendsIt() {
		site.addAccount("ul", "pw");
		String url = "http://space.56.com/php/urs.php";
		// The right password must return the success address passed in, and a wrong one the error
		// address; the test compares only the returned strings.
		assertEquals("http://x/loginok", new UserLogin("ul", "pw", "http://x/loginok", "http://x/err").postMethod(url));
		assertEquals("http://x/err", new UserLogin("ul", "no", "http://x/loginok", "http://x/err").postMethod(url));
	}

	@Test
	public void urlLoaderPostsAndGetsABitmap() {
		// The first registration of a name answers "1" and the repeat of the same name "0", so the
		// second call, with its explicit timeout, also shows that the site keeps the account
		// within the test.
		assertEquals("1", URLLoader.send(REGISTER, "action=register&username=loader&password=p", URLLoader.POST));
		assertEquals("0", URLLoader.send(REGISTER, "action=register&username=loader&password=p", URLLoader.POST, 2000));
		// An address the site does not serve must come back as text starting with "Error
		// Response", not as an exception or null.
		assertTrue(URLLoader.send("http://photo.56.com/nothing", "", URLLoader.GET, 2000).startsWith("Error Response"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG is offered as the package download so that the package address serves image
		// bytes, and the 30 by 20 bitmap must decode back to the same size.
		site.offerVersion(1, "1.0", png.toByteArray(), null);
		Bitmap bitmap = URLLoader.CreateBitmapFromUrl(SiteStandIn.PACKAGE_URL);
		assertEquals(30, bitmap.getWidth());
		assertEquals(20, bitmap.getHeight());
		assertNull(URLLoader.CreateBitmapFromUrl("no url"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void urlLoaderSplitsParameters() throws Exception {
		Method split = URLLoader.class.getDeclaredMethod("doParamFormat", String.class);
		split.setAccessible(true);
		// As the expected text shows, "a=b=c" keeps only "a=b", a bare "e" becomes "e=", an empty
		// value stays empty, and "%2" is kept undecoded.
		List<NameValuePair> pairs = (List<NameValuePair>) split.invoke(null, "a=1&b=%2&a=b=c&d=&e");
		assertEquals("[a=1, b=%2, a=b, d=, e=]", pairs.toString());
	}

	@Test
	public void everySetCookieIsKeptAlsoOneWithoutAttributes() throws Exception {
		// The first header has a null key, as a status line does; both Set-Cookie headers must be
		// kept, each cut at its first semicolon and followed by ";".
		String[][] headers = { { null, "HTTP/1.1 302 Found" }, { "Set-Cookie", "sid=abc; path=/" },
				{ "Location", "x" }, { "Set-Cookie", "lang=zh" } };
		// A connection that only answers header lookups, so saving cookies touches no network.
		HttpURLConnection answer = new HttpURLConnection(new URL("http://x/")) {
			public String getHeaderFieldKey(int n) {
				return n < headers.length ? headers[n][0] : null;
			}

			public String getHeaderField(int n) {
				return n < headers.length ? headers[n][1] : null;
			}

			public void connect() {
			}

			public void disconnect() {
			}

			public boolean usingProxy() {
				return false;
			}
		};
		HttpHandle http = new HttpHandle(context());
		Method save = HttpHandle.class.getDeclaredMethod("saveCookie", HttpURLConnection.class);
		save.setAccessible(true);
		save.invoke(http, answer);
		assertEquals("sid=abc;lang=zh;", http.getCookie());
	}

	@Test
	public void ftpListForms() throws Exception {
		GetHttpdata data = new GetHttpdata(context(), null);
		data.getFtpdata();
		assertEquals(SiteStandIn.UPLOAD_HOST, data.getstrFtp());
		assertEquals(String.valueOf(site.ftp.port), data.getlPort());

		Field answer = GetHttpdata.class.getDeclaredField("mstrFtpdata");
		answer.setAccessible(true);
		// Answers are "key=host:port&" entries, and the first entry gives host "h" and port
		// "2121"; each bad form below lacks the key, the host, the colon, the port or the trailing
		// "&", or has a non-digit port, and must give a null host.
		answer.set(data, "s=h:2121&t=x:1&");
		assertEquals("h", data.getstrFtp());
		assertEquals("2121", data.getlPort());
		for (String bad : new String[] { "", "h:21&", "s=h21&", "s=h:21", "s=:21&", "s=h:&", "s=h:2x&" }) {
			answer.set(data, bad);
			assertNull(bad, data.getstrFtp());
		}
	}
}
