package com.lanrarel.Xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomFeedParserTest {
	@Test
	public void albumListAsTheSiteSendsIt() throws Exception {
		String xml = "<albums><album><did>12</did><title>%E6%97%85%E8%A1%8C+2010</title></album>"
				+ "<album>\n <title>a%26b</title>\n <did>7</did></album><album><did>8</did><title/></album></albums>";
		List<XmlMessage> list = new DomFeedParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parseXml();
		assertEquals(3, list.size());
		assertEquals("12", list.get(0).getDid());
		assertEquals("旅行 2010", list.get(0).getTitle());
		assertEquals("7", list.get(1).getDid());
		assertEquals("a&b", list.get(1).getTitle());
		assertEquals("8", list.get(2).getDid());
		assertEquals("", list.get(2).getTitle());
	}
}
