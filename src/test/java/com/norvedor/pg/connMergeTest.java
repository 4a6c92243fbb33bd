/*
 * Checks connMerge end to end against stubs/MobileSide.java, run as a child process on the
 * loopback address, and then feeds its list paging methods canned replies. startPhone launches the
 * phone together with a thread that collects everything the phone prints into m_said. The tests
 * poll m_said and the UI through pump to learn which requests arrived and how the phone's list
 * changed. connect and disconnect drive the page's merge button, and compares finds the dialogs
 * the merge opens for sites whose entries differ.
 */
package com.norvedor.pg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Connect and the merge, with the stand-in from stubs/ as the phone; then connMerge's rules on
 * given replies.
 */
class connMergeTest extends windowTest {
	
	/**
	 * The phone's process, destroyed after each test so its port and loop don't outlive the test.
	 */
	Process m_phone;
	int m_port;
	/**
	 * Holds the lines the phone printed: its startup line, the command of each request, and "list:
	 * ..." after each change. The reader thread writes it while the UI thread polls it, hence a
	 * copy-on-write list.
	 */
	List<String> m_said = new CopyOnWriteArrayList<String>();
	
	@AfterEach
	void stopPhone() {
		if( m_phone != null )
			m_phone.destroy();
	}
	
	void startPhone(String... entries) throws Exception {
		// One entry a line, in the form MobileSide reads at start.
		Path file = Files.write(m_dir.resolve("phone.txt"), Arrays.asList(entries));
		// Binds port 0 to get a free port from the system, then closes it so the phone can bind
		// the same number.
		try( ServerSocket free = new ServerSocket(0) ) {
			m_port = free.getLocalPort();
		}
		// Runs the phone in single-file source mode with target/classes on the class path, which
		// supplies genPassword and listData. "secret" is the key value the phone derives its key
		// from, and the merged stderr lets stack traces land in m_said too.
		m_phone = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/MobileSide.java", "" + m_port, "secret", file.toString()).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try( BufferedReader in = new BufferedReader(new InputStreamReader(m_phone.getInputStream())) ) {
				for( String line = in.readLine(); line != null; line = in.readLine() )
					m_said.add(line);
			} catch( Exception e ) {
			}
		});
		// A daemon thread, so a reader still blocked on the stream can't keep the test JVM
		// running.
		reader.setDaemon(true);
		reader.start();
		// The first printed line comes only after the phone's server socket is bound, so connect
		// can't run before the phone listens.
		pump(() -> m_said.size() > 0);
	}
	
	/** The phone's list as it printed it last. */
	String phoneList() {
		// Stays null until the phone changes its list, because the startup line begins "listening
		// on" and not "list: ".
		String strList = null;
		for( String line : m_said )
			if( line.startsWith("list: ") )
				strList = line;
		return strList;
	}
	
	genPassPage connect(String key) {
		genPassPage page = open();
		page.m_txtKey.setText(key);
		page.m_txtIp.setText("127.0.0.1");
		page.m_txtPort.setText("" + m_port);
		press(page.m_btnMerge);
		return page;
	}
	
	void disconnect(genPassPage page) throws Exception {
		press(page.m_btnMerge);
		// The phone prints a bare DISCON because that request has no separator; the button text
		// shows the page has noticed the link is down.
		pump(() -> m_said.contains("DISCON") && page.m_btnMerge.getText().equals("Connect"));
	}
	
	ArrayList<Shell> compares() {
		ArrayList<Shell> list = new ArrayList<Shell>();
		// A dialogCompare is told apart by its "<<" button; disposed ones, already settled, are
		// skipped.
		for( Shell shell : m_shell.getShells() )
			if( !shell.isDisposed() && button(shell, "<<") != null )
				list.add(shell);
		return list;
	}
	
	/** The site name in the MobileData group of a dialogCompare. */
	static String site(Shell compare) {
		// Relies on child order: the group is the shell's first child and the site label is its
		// second.
		return ((Label) ((Composite) compare.getChildren()[0]).getChildren()[1]).getText();
	}
	
	static BufferedReader replies(String... lines) {
		// Each line ends with a newline, so the last one also reads as a full line.
		return new BufferedReader(new StringReader(String.join("\n", lines) + "\n"));
	}
	
	/**
	 * Builds one GET_LIST page as the phone sends it, four fields and a separator per entry;
	 * entries(3, 2) gives Site3 and Site4, each with id me and arrange LLLLLNNN.
	 */
	static String entries(int from, int count) {
		String message = "";
		for( int i = from; i < from + count; i++ )
			message += "Site" + i + "!@!me!@!2020/01/02!@!LLLLLNNN!@!";
		return message;
	}
	
	@Test
	void connectMergesBothListsAndKeepsAlive() throws Exception {
		// Bank differs from the phone's Bank by id, Shop is the same on both sides, Own is local
		// only, and Mail below exists only on the phone.
		manageDB.setValues("Bank", "localid", "2021/03/04", "ULNA");
		manageDB.setValues("Shop", "same", "2022/05/06", "NNNN");
		manageDB.setValues("Own", "me", "2023/07/08", "LLLLLNNN");
		startPhone("Mail!@!phone@mail!@!2020/01/02!@!LLLLLNNN", "Bank!@!phoneid!@!2021/03/04!@!ULNA",
				"Shop!@!same!@!2022/05/06!@!NNNN");
		genPassPage page = connect("secret");
		assertEquals("Disconnect", page.m_btnMerge.getText());
		// Four rows means Mail was added locally; a keep-alive means the merge pass is over.
		pump(() -> m_said.contains("KEEP_ALIVE") && page.m_tbList.getItemCount() == 4 && compares().size() > 0);
		while( m_display.readAndDispatch() );
		assertEquals(1, compares().size());
		assertEquals("Bank", site(compares().get(0)));
		// Mail, found only on the phone, is now in the local database.
		assertEquals("Mail phone@mail 2020/01/02 LLLLLNNN", manageDB.getValues().get(1).toString());
		// Own was sent to the phone, and Bank keeps the phone's id there while its dialog is still
		// open.
		assertEquals("list: [Mail phone@mail 2020/01/02 LLLLLNNN, Bank phoneid 2021/03/04 ULNA, "
				+ "Shop same 2022/05/06 NNNN, Own me 2023/07/08 LLLLLNNN]", phoneList());
		disconnect(page);
	}
	
	@Test
	void blankPortOrWrongKeyMergesNothing() throws Exception {
		genPassPage page = open();
		// With blank fields the connect fails and the button falls back to Connect.
		press(page.m_btnMerge);
		pump(() -> page.m_btnMerge.getText().equals("Connect"));
		// open() replaces m_shell and closeWindow disposes only the last shell, so the first
		// window is disposed here.
		m_shell.dispose();
		
		startPhone("Mail!@!phone@mail!@!2020/01/02!@!LLLLLNNN");
		// The phone derives its key from "secret", so every request carrying the key made from
		// "wrong" gets FAIL. The phone still prints each command, which is why KEEP_ALIVE is seen.
		genPassPage wrong = connect("wrong");
		pump(() -> m_said.contains("KEEP_ALIVE"));
		assertEquals(0, manageDB.getValues().size());
		// Null means the phone's list never changed.
		assertNull(phoneList());
		disconnect(wrong);
	}
	
	@Test
	void compareDialogSettlesEitherWay() throws Exception {
		manageDB.setValues("Bank", "localid", "2021/03/04", "ULNA");
		manageDB.setValues("Post", "localpost", "2021/03/04", "NNNN");
		manageDB.setValues("Shop", "localshop", "2022/05/06", "NNNN");
		startPhone("Bank!@!phoneid!@!2021/03/04!@!ULNA", "Post!@!phonepost!@!2021/03/04!@!NNNN", "Shop!@!phoneshop!@!2022/05/06!@!NNNN");
		genPassPage page = connect("secret");
		// All three sites differ by id, so each one gets a dialog.
		pump(() -> m_said.contains("KEEP_ALIVE") && compares().size() == 3);
		// both "<<" go before the worker's next pass, and both must reach the phone
		for( Shell compare : compares() )
			press(button(compare, site(compare).equals("Bank") ? ">>" : "<<"));
		// ">>" takes the phone's entry into the local list at once, on the UI thread.
		assertEquals("phoneid", page.m_tbList.getItem(0).getText(1));
		// The two "<<" presses pushed the local ids of Post and Shop to the phone.
		pump(() -> phoneList().equals("list: [Bank phoneid 2021/03/04 ULNA, Post localpost 2021/03/04 NNNN, Shop localshop 2022/05/06 NNNN]"));
		disconnect(page);
	}
	
	@Test
	void compareSetWhileKeepAliveWaitsIsStillSent() throws Exception {
		manageDB.setValues("Bank", "localid", "2021/03/04", "ULNA");
		// Here the test itself plays the phone, answering each request by hand so that a reply can
		// be held back.
		try( ServerSocket phone = new ServerSocket(0) ) {
			m_port = phone.getLocalPort();
			genPassPage page = connect("secret");
			Socket link = phone.accept();
			// A request that never comes fails the test after 10 s instead of hanging it.
			link.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
			PrintWriter out = new PrintWriter(link.getOutputStream(), true);
			// Answers the first three requests in order: a size of 1, a one-entry page with Bank
			// under another id, then OK.
			for( String reply : new String[]{ "1", "Bank!@!phoneid!@!2021/03/04!@!ULNA!@!", "OK" } ) {
				in.readLine();
				out.println(reply);
			}
			// Requests carry the key first, so only the end of the line is checked.
			assertTrue(in.readLine().endsWith("KEEP_ALIVE"));
			// "<<" is pressed while the worker still waits for this keep-alive's reply
			pump(() -> compares().size() == 1);
			press(button(compares().get(0), "<<"));
			// Releases the held keep-alive; the set made in the meantime must come out as the next
			// request.
			out.println("OK");
			assertTrue(in.readLine().endsWith("!@!EDIT!@!Bank!@!localid!@!2021/03/04!@!ULNA"));
			press(page.m_btnMerge);
			// Answers whatever request is pending, so the worker can see the disconnect and stop.
			out.println("OK");
			pump(() -> page.m_btnMerge.getText().equals("Connect"));
		}
	}
	
	@Test
	void changesWhileConnectedReachThePhone() throws Exception {
		// No entries, so the phone starts with an empty list.
		startPhone();
		genPassPage page = connect("secret");
		pump(() -> m_said.contains("KEEP_ALIVE"));
		press(page.m_btnNew);
		Shell dialog = dialog("New");
		// Only site and id are set; the dialog's default arrange passes its check.
		texts(dialog).get(0).setText("Mail");
		texts(dialog).get(1).setText("me");
		press(button(dialog, "OK"));
		// The phone's list shows the site and then the id, so this confirms the ADD arrived.
		pump(() -> phoneList().startsWith("list: [Mail me "));
		
		page.m_tbList.setSelection(0);
		press(page.m_btnEdit);
		dialog = dialog("Edit");
		texts(dialog).get(1).setText("you");
		press(button(dialog, "OK"));
		// The EDIT replaced the phone's entry, matched by site name.
		pump(() -> phoneList().startsWith("list: [Mail you "));
		
		page.m_tbList.setSelection(0);
		press(page.m_btnDel);
		// Checks both that the list emptied and that the request was a DELETE.
		pump(() -> phoneList().equals("list: []") && m_said.contains("DELETE"));
		disconnect(page);
	}
	
	@Test
	void mobileListIsReadPageByPageUntilItStops() throws Exception {
		// Port 0 and no connect: makeMobileList and addDataListToMobile are handed their streams
		// directly.
		connMerge merge = new connMerge(open(), "127.0.0.1", 0);
		StringWriter sent = new StringWriter();
		// A size of 25 gives three pages of 10, 10 and 5 entries, requested as pages 0, 1 and 2.
		ArrayList<listData> list = merge.makeMobileList(replies("25", entries(0, 10), entries(10, 10), entries(20, 5)), new PrintWriter(sent, true));
		assertEquals(25, list.size());
		assertEquals("Site24", list.get(24).strSiteName);
		assertTrue(sent.toString().contains("GET_LIST!@!2!@!"));
		assertFalse(sent.toString().contains("GET_LIST!@!3!@!"));
		
		// A FAIL in place of the second page stops the read, keeping the first page's 10 entries.
		assertEquals(10, merge.makeMobileList(replies("25", entries(0, 10), "FAIL"), new PrintWriter(sent)).size());
		// A page holding only three fields of an entry adds nothing from that page.
		assertEquals(10, merge.makeMobileList(replies("25", entries(0, 10), "Site!@!me!@!2020/01/02!@!"), new PrintWriter(sent)).size());
		// A new writer, so the check below sees only this call's requests.
		sent = new StringWriter();
		// A size that isn't a number gives an empty list before any page is requested.
		assertEquals(0, merge.makeMobileList(replies("many"), new PrintWriter(sent, true)).size());
		assertFalse(sent.toString().contains("GET_LIST"));
	}
	
	@Test
	void localListGoesToThePhoneInPagesOfTen() throws Exception {
		for( int i = 0; i < 23; i++ )
			manageDB.setValues("Site" + i, "me", "2020/01/02", "LLLLLNNN");
		connMerge merge = new connMerge(open(), "127.0.0.1", 0);
		StringWriter sent = new StringWriter();
		// The 23 entries go as pages of 10, 10 and 3, each answered with OK.
		merge.addDataListToMobile(new PrintWriter(sent, true), replies("OK", "OK", "OK"));
		String[] lines = sent.toString().split("\\R");
		assertEquals(3, lines.length);
		// split drops the trailing empty field, so a line holds the key and command plus four
		// fields per entry: 2 + 10 × 4 = 42, and 2 + 3 × 4 = 14 for the last page.
		assertEquals(2 + 40, lines[0].split("!@!").length);
		assertEquals(2 + 40, lines[1].split("!@!").length);
		assertEquals(2 + 12, lines[2].split("!@!").length);
	}
}
