/*
 * Checks the rules beneath the UI: the character classes and length of genPassword's output and
 * how it depends on each input, the inputs dialogPage.checkData refuses, and manageDB's unique
 * site names along with renaming by the old name.
 */
package com.norvedor.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class rulesTest extends windowTest {
	
	@Test
	void passwordFollowsArrangeAndItsInputs() {
		// 72 letters in both cases, longer than a 32-byte SHA-256 digest, so the rehashed digest
		// is exercised too.
		String strArrange = "LUNAluna".repeat(9);
		// An empty key is accepted and still gives a full-length password.
		String strPw = genPassword.getPassword("Mail", "me", "2020/01/02", "", strArrange);
		assertEquals(strArrange.length(), strPw.length());
		for( int i = 0; i < strPw.length(); i++ ) {
			String strSet = switch( Character.toUpperCase(strArrange.charAt(i)) ) {
				case 'L' -> "[a-z]";
				case 'U' -> "[A-Z]";
				case 'N' -> "[0-9]";
				default -> "[a-zA-Z0-9]";
			};
			assertTrue(strPw.substring(i, i + 1).matches(strSet), strPw + " at " + i);
		}
		// the second digest gives other characters than the first
		assertNotEquals(strPw.substring(0, 32), strPw.substring(32, 64));
		
		String strKeyed = genPassword.getPassword("Mail", "me", "2020/01/02", "secret", "LLLLLNNN");
		assertEquals(strKeyed, genPassword.getPassword("Mail", "me", "2020/01/02", "secret", "LLLLLNNN"));
		// Changing the case of one letter of the key, or moving the date by one day, gives another
		// password.
		assertNotEquals(strKeyed, genPassword.getPassword("Mail", "me", "2020/01/02", "secreT", "LLLLLNNN"));
		assertNotEquals(strKeyed, genPassword.getPassword("Mail", "me", "2020/01/03", "secret", "LLLLLNNN"));
	}
	
	@Test
	void checkDataRefusesEmptyFieldsAndOtherLetters() {
		genPassPage page = open();
		// With null as the second argument, the dialog opens with the title New.
		dialogPage dialog = new dialogPage(page, null);
		ArrayList<Text> texts = texts(dialog("New"));
		texts.get(1).setText("me");
		assertFalse(dialog.checkData());
		texts.get(0).setText("Mail");
		assertTrue(dialog.checkData());
		// The arrange field starts with a value that passes; an empty one is refused.
		texts.get(2).setText("");
		assertFalse(dialog.checkData());
		// X isn't one of L, U, N or A, while mixed case passes.
		texts.get(2).setText("lunaX");
		assertFalse(dialog.checkData());
		texts.get(2).setText("lunaLUNA");
		assertTrue(dialog.checkData());
	}
	
	@Test
	void siteNamesAreUniqueAndUpdateFindsTheOldName() {
		assertTrue(manageDB.setValues("Mail", "me", "2020/01/02", "LLLLLNNN"));
		// A second entry with a site name already held is refused.
		assertFalse(manageDB.setValues("Mail", "you", "2021/01/02", "NNNN"));
		// The entry is found by its old name and renamed.
		assertTrue(manageDB.updateData("Mail", "Post", "you", "2021/01/02", "nnnn"));
		ArrayList<listData> list = manageDB.getValues();
		assertEquals(1, list.size());
		assertEquals("Post you 2021/01/02 NNNN", list.get(0).toString());
	}
}
