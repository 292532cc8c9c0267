/*
 * Holds one album record's id, name and flag strings, set once by the constructor and only read
 * back through the getters.
 */
package com.lanrarel.Data;

public class Albuminfo {
	private String maid = null;
	private String maname = null;
	private String maflag = null;
	public Albuminfo(String aid, String aname, String aflag) {
		maid = aid;
		maname = aname;
		maflag = aflag;
	}
	public String getaid(){
		return maid;
	}
	public String getaname(){
		return maname;
	}
	public String getaflag(){
		return maflag;
	}
}
