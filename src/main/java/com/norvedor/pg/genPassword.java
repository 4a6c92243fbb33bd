package com.norvedor.pg;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Makes a site's password from its entry and the key value. The same inputs always give the same
 * password, so it can be made again on every selection, and the mobile side makes the same one.
 */
public class genPassword {
	
	private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
	private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String NUMBER = "0123456789";
	
	/**
	 * One character per letter of arrange, in either case: L lower case, U upper case, N a digit,
	 * A any of the three. Each character is taken from a SHA-256 digest of the four values, hashed
	 * again when arrange is longer than one digest.
	 */
	public static String getPassword(String siteName, String id, String regDate, String key, String arrange)
	{
		String strPw = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The values are joined with a 0 character, so "ab"+"c" and "a"+"bc" differ.
			byte []digest = md.digest((siteName + "\0" + id + "\0" + regDate + "\0" + key).getBytes(StandardCharsets.UTF_8));
			String str = arrange.toUpperCase();
			for( int i = 0; i < str.length(); i++ )
			{
				if( i > 0 && i % digest.length == 0 )
					digest = md.digest(digest);
				
				String strSet = LOWER + UPPER + NUMBER;
				if( str.charAt(i) == 'L' ) strSet = LOWER;
				else if( str.charAt(i) == 'U' ) strSet = UPPER;
				else if( str.charAt(i) == 'N' ) strSet = NUMBER;
				strPw += strSet.charAt( (digest[i % digest.length] & 0xff) % strSet.length() );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strPw;
	}
}
