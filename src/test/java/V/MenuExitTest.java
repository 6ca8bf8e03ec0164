/*
 * Checks that the Exit menu item ends with exit status 0 and rewrites the settings file.
 */
package V;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import K.Lang;
import support.Gui;
import support.Program;

/** Program → Exit writes the settings and ends the program. */
public class MenuExitTest {

	@Test
	@SuppressWarnings("removal")
	public void exitWritesTheSettingsAndEndsTheProgram() throws Exception {
		Program.start();
		File settings = new File("data/clinicum.prv");
		// Setting the time to 0 lets the last wait see any rewrite as a later modification time.
		settings.setLastModified(0);
		int[] exitStatus = Program.holdExit();
		try {
			Gui.menu(Lang.getCaption("VmenuExit"));
			Gui.waitFor(() -> exitStatus[0] == 0, 20000);
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exitStatus[0]);
		Gui.waitFor(() -> settings.lastModified() > 0, 20000);
	}
}
