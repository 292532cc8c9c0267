/*
 * Parses a whole XML stream into a DOM and turns each "album" element into an XmlMessage. Its did
 * and title come from the album's direct children, URL-decoded as UTF-8. Any parse or decoding
 * failure is rethrown wrapped in a RuntimeException, so callers get either a complete list or an
 * exception.
 */
package com.lanrarel.Xml;

import android.util.Log;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomFeedParser extends BaseFeedParser {

	private InputStream mInputStream;

	public DomFeedParser(final InputStream inputStream) {
		// A null stream is rejected at construction, not later in parseXml.
		if (inputStream == null)
			throw new RuntimeException("InputStream==null");

		this.mInputStream = inputStream;
	}

	@Override
	public List<XmlMessage> parseXml() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so external entities are never resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		List<XmlMessage> list = new ArrayList<XmlMessage>();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(mInputStream);
			Element docElement = dom.getDocumentElement();
			// Matches "album" elements at any depth below the root, in document order.
			NodeList items = docElement.getElementsByTagName(ITEM);
			for (int i = 0; i < items.getLength(); i++) {
				XmlMessage xmlMessage = new XmlMessage();
				Node item = items.item(i);
				NodeList properties = item.getChildNodes();
				// Only direct children are examined. Text nodes, whose names start with "#", match
				// neither branch. A repeated did or title overwrites the earlier value.
				for (int j = 0; j < properties.getLength(); j++) {
					Node property = properties.item(j);
					String name = property.getNodeName();

					if (name.equalsIgnoreCase(DID)) {
						// Decoding turns "+" into a space and %xx sequences into UTF-8 characters,
						// e.g. "My+Album%21" becomes "My Album!". A malformed escape throws and is
						// wrapped below.
						String did = URLDecoder.decode(property
								.getTextContent(),"UTF-8");
						Log.e("parseXml---------UTF", did);
						xmlMessage.setDid(did);
					} else if (name.equalsIgnoreCase(TITLE)) {
						String title = URLDecoder.decode(property
								.getTextContent(), "UTF-8");
						Log.e("parseXml---------UTF", title);
						xmlMessage.setTitle(title);
					}
					
				}
				// An album without did or title children is still added, with those fields left
				// unset.
				list.add(xmlMessage);
				Log.e("album--------", xmlMessage.getDid() + " "
						+ xmlMessage.getTitle());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return list;
	}
}
