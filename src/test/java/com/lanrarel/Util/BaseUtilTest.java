package com.lanrarel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class BaseUtilTest {
	@Test
	public void rules() {
		assertTrue(BaseUtil.isNumeric("0123"));
		assertFalse(BaseUtil.isNumeric("12a"));
		assertFalse(BaseUtil.isNumeric(""));
		assertFalse(BaseUtil.isNumeric(null));
		assertTrue(BaseUtil.isMathch(BaseUtil.BLANK, " \t"));
		assertFalse(BaseUtil.isMathch(BaseUtil.BLANK, " a "));
		assertEquals("000fa0ff", BaseUtil.toHexString(new byte[] { 0, 15, (byte) 0xa0, (byte) 0xff }));
		assertEquals("application/vnd.android.package-archive", BaseUtil.getMIMEType(new File("x/Update.APK")));
	}
}
