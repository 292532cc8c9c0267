/*
 * Element names for album feeds, and the parse method subclasses implement.
 */
package com.lanrarel.Xml;

import java.util.List;

public abstract class BaseFeedParser {

	static final String ITEM = "album";
	static final String DID = "did";
	static final String TITLE = "title";

	public abstract List<XmlMessage> parseXml();
}
