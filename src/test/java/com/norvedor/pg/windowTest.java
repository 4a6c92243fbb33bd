/*
 * Gives each UI test a window like the application's and a database of its own: before each test,
 * user.dir points at a fresh temporary folder, which is where memberdb.db is created. open builds
 * genPassPage in a new shell, press fires selection listeners without real input, and pump runs
 * the event loop until a condition holds. The finders search a shell's child shells and controls.
 */
package com.norvedor.pg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens genPassPage in a shell as genPassPage.main does, each test with its own memberdb.db.
 */
abstract class windowTest {
	
	/**
	 * One display shared by all tests, on the thread that loads the class.
	 */
	static Display m_display = Display.getDefault();
	@TempDir Path m_dir;
	/**
	 * The last shell open() made, disposed after each test.
	 */
	Shell m_shell;
	
	@BeforeEach
	void useOwnDatabase() {
		System.setProperty("user.dir", m_dir.toString());
	}
	
	@AfterEach
	void closeWindow() {
		if( m_shell != null )
			m_shell.dispose();
	}
	
	genPassPage open() {
		m_shell = new Shell(m_display);
		m_shell.setText("Password Generator");
		genPassPage page = new genPassPage(m_shell);
		m_shell.open();
		return page;
	}
	
	static void press(Widget widget) {
		// Calls the listeners directly, so no real click or focus is needed, and an empty event is
		// enough for them.
		widget.notifyListeners(SWT.Selection, new Event());
	}
	
	/** Runs the UI events until done, as the main loop would; fails after 10 s. */
	void pump(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while( !done.getAsBoolean() && System.currentTimeMillis() < end ) {
			// readAndDispatch returns false when no event is waiting; the short sleep keeps the
			// loop from spinning while worker threads make progress.
			if( !m_display.readAndDispatch() )
				Thread.sleep(10);
		}
		// Fails the test if the condition still doesn't hold when time runs out.
		assertTrue(done.getAsBoolean());
	}
	
	Shell dialog(String title) {
		// Searches only child shells of the main window and skips disposed ones; returns null if
		// none has the title.
		for( Shell shell : m_shell.getShells() )
			if( !shell.isDisposed() && shell.getText().equals(title) )
				return shell;
		return null;
	}
	
	static ArrayList<Text> texts(Shell shell) {
		ArrayList<Text> list = new ArrayList<Text>();
		// Direct children only, in creation order, so index 0 is the first Text the dialog made.
		for( Control control : shell.getChildren() )
			if( control instanceof Text )
				list.add((Text) control);
		return list;
	}
	
	static Button button(Shell shell, String text) {
		for( Control control : shell.getChildren() )
			if( control instanceof Button && ((Button) control).getText().equals(text) )
				return (Button) control;
		return null;
	}
}
