package com.lanrarel.Xml;

/**
 * One album of the site's album list: its did and its title.
 */
public class XmlMessage {
	private String mstrDid = null;
	private String mstrTitle = null;

	public String getDid() {
		return mstrDid;
	}

	public void setDid(String did) {
		mstrDid = did;
	}

	public String getTitle() {
		return mstrTitle;
	}

	public void setTitle(String title) {
		mstrTitle = title;
	}
}
