/*
 * Drives genPassPage as a user would, through Selection events on its buttons and table, and
 * checks both the rows shown and what manageDB stores. The tests cover opening on an empty and on
 * a filled database, and the New, Edit and Del actions along with the inputs they refuse. They
 * also cover the password shown for a selected row, its copy to the clipboard, and manageDB's
 * console listing.
 */
package com.norvedor.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class genPassPageTest extends windowTest {
	
	@Test
	void startCreatesTheTableAndListsTheEntries() {
		genPassPage page = open();
		// Opening creates the database file in the test's own folder even when there is nothing to
		// list.
		assertTrue(Files.exists(m_dir.resolve("memberdb.db")));
		assertEquals(0, page.m_tbList.getItemCount());
		// The first window is closed before the entry is stored, so a fresh window is the one that
		// lists it.
		m_shell.dispose();
		
		manageDB.setValues("Mail", "me", "2020/01/02", "LLLLLNNN");
		page = open();
		assertEquals(1, page.m_tbList.getItemCount());
		assertEquals("Mail", page.m_tbList.getItem(0).getText(0));
		assertEquals("LLLLLNNN", page.m_tbList.getItem(0).getText(3));
	}
	
	@Test
	void newStoresAValidEntryOnly() {
		genPassPage page = open();
		press(page.m_btnNew);
		Shell dialog = dialog("New");
		ArrayList<Text> texts = texts(dialog);
		texts.get(0).setText("Mail");
		// Without an id, OK is refused: the dialog stays open and nothing is stored.
		press(button(dialog, "OK"));
		assertFalse(dialog.isDisposed());
		assertEquals(0, manageDB.getValues().size());
		
		texts.get(1).setText("me");
		press(button(dialog, "OK"));
		assertTrue(dialog.isDisposed());
		assertEquals("Mail", page.m_tbList.getItem(0).getText(0));
		assertEquals("me", manageDB.getValues().get(0).strId);
		
		press(page.m_btnNew);
		dialog = dialog("New");
		texts(dialog).get(0).setText("Bank");
		press(button(dialog, "Cancel"));
		assertTrue(dialog.isDisposed());
		assertEquals(1, manageDB.getValues().size());
	}
	
	@Test
	void editFillsTheDialogFromTheRowAndUpdates() {
		manageDB.setValues("Mail", "me", "2020/01/02", "LLLLLNNN");
		genPassPage page = open();
		press(page.m_btnEdit);
		// With no row selected, Edit opens no dialog.
		assertNull(dialog("Edit"));
		
		page.m_tbList.setSelection(0);
		press(page.m_btnEdit);
		Shell dialog = dialog("Edit");
		ArrayList<Text> texts = texts(dialog);
		// The site name can't be changed in Edit.
		assertFalse(texts.get(0).getEditable());
		assertEquals("me", texts.get(1).getText());
		// The date widget is the dialog's sixth child; SWT's DateTime counts months from 0, so
		// month 01 reads as 0.
		DateTime date = (DateTime) dialog.getChildren()[5];
		assertEquals(2020, date.getYear());
		assertEquals(0, date.getMonth());
		assertEquals(2, date.getDay());
		
		texts.get(1).setText("you");
		texts.get(2).setText("ua");
		press(button(dialog, "OK"));
		assertEquals("you", page.m_tbList.getItem(0).getText(1));
		// The arrange typed as "ua" comes back upper-cased.
		assertEquals("Mail you 2020/01/02 UA", manageDB.getValues().get(0).toString());
	}
	
	@Test
	void delRemovesTheSelectedRowOnly() {
		manageDB.setValues("Mail", "me", "2020/01/02", "LLLLLNNN");
		manageDB.setValues("Bank", "me", "2020/01/02", "NNNN");
		genPassPage page = open();
		// Del with no selection removes nothing.
		press(page.m_btnDel);
		assertEquals(2, page.m_tbList.getItemCount());
		
		page.m_tbList.setSelection(0);
		press(page.m_btnDel);
		assertEquals(1, page.m_tbList.getItemCount());
		// Row 0 held Bank, so Mail is the entry that remains.
		assertEquals("Mail", manageDB.getValues().get(0).strSiteName);
		assertEquals(1, manageDB.getValues().size());
	}
	
	@Test
	void selectingARowShowsItsPasswordAndCopyTakesIt() {
		manageDB.setValues("Mail", "me", "2020/01/02", "LLLLLNNN");
		genPassPage page = open();
		page.m_txtKey.setText("secret");
		page.m_tbList.setSelection(0);
		// Setting the selection in code sends no event, so press fires one to fill the labels.
		press(page.m_tbList);
		assertEquals("Mail", page.m_lbSiteName.getText());
		assertEquals("me", page.m_lbId.getText());
		assertEquals("2020/01/02", page.m_lbRegDate.getText());
		String strPw = page.m_lbPw.getText();
		// The password shown is genPassword's result for the row's values and the typed key.
		assertEquals(genPassword.getPassword("Mail", "me", "2020/01/02", "secret", "LLLLLNNN"), strPw);
		
		press(page.m_btnCopy);
		Clipboard clip = new Clipboard(m_display);
		assertEquals(strPw, clip.getContents(TextTransfer.getInstance()));
		clip.dispose();
		
		page.m_txtKey.setText("other");
		press(page.m_tbList);
		// The password is made again on each selection, from the current key.
		assertNotEquals(strPw, page.m_lbPw.getText());
	}
	
	@Test
	void consoleListingPrintsEveryEntry() {
		manageDB.setValues("Mail", "me", "2020/01/02", "ulna");
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures System.out; the finally block restores it even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			manageDB.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		// Four lines per entry, with %n standing for the platform's line ending; the arrange
		// stored as "ulna" prints upper-cased.
		assertEquals(String.format("sitename = Mail%nid = me%ndate = 2020/01/02%narrange = ULNA%n"), printed.toString());
	}
}
