/*
 * Holds one saved site entry as four public strings, joined by single spaces in toString.
 */
package com.norvedor.pg;

public class listData {
	public String strSiteName;
	public String strId;
	public String strRegDate;
	public String strArrange;

	public listData(String siteName, String id, String regDate, String arrange){
		this( siteName, id, regDate );
		// arrange is stored uppercased; the three-argument form defaults it to "LLLLLNNN".
		strArrange = arrange.toUpperCase();
	}

	public listData(String siteName, String id, String regDate) {
		strSiteName = siteName;
		strId = id;
		strRegDate = regDate;
		strArrange = "LLLLLNNN";
	}

	@Override
	public String toString() {
		return strSiteName + " " + strId + " " + strRegDate + " " + strArrange;
	}
	
}
