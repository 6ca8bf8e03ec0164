/*
 * Starts the program through its main method, answers the message shown for a wrong password, logs
 * in as DEMO and checks that the main window shows its panels, at least eight tabs and at least
 * five menus. Closing the window must end the program with exit status 0, which holdExit records
 * in the array it returns.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import K.C;
import K.Lang;
import support.Gui;
import support.Program;

/** The start through main.Clinicum, the login dialog, the main window and its closing. */
public class ClinicumStartTest {

	@Test
	public void wrongPasswordIsRefusedThenDemoOpensMainWindowAndClosingEndsTheProgram() throws Exception {
		int[] exitStatus = Program.holdExit();

		try {
			startLoginAndClose(exitStatus);
		} finally {
			// Runs whether the test passes or fails, so the security manager does not outlast this
			// test.
			System.setSecurityManager(null);
		}
	}

	private void startLoginAndClose(int[] exitStatus) throws Exception {
		Clinicum.main(new String[0]);
		Program.login("DEMO", "not-the-password");
		Gui.answerMessage(Lang.getCaption("wronLoginPassword"));
		Program.login("DEMO", "demo");
		JFrame frame = Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing() ? C.mainFrame : null, 180000);

		Gui.onEdt(() -> {
			assertTrue(C.leftPanel.isShowing());
			assertTrue(C.mainFrame.rightPanel.isShowing());
			assertTrue(C.mainFrame.statusPanel.isShowing());
			assertTrue(C.mainFrame.rightPanel.tabPane.getTabCount() >= 8);
			JMenuBar bar = frame.getJMenuBar();
			assertTrue(bar.getMenuCount() >= 5);
			return null;
		});

		// The closing event is sent on the event thread.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Gui.waitFor(() -> exitStatus[0] == 0, 20000);
		assertEquals(0, exitStatus[0]);
	}
}
