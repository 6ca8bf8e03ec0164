/*
 * Creates a user the way the management tab does: a user row, a user_rang row with role 2, and a
 * database account made by GRANT on the demo schema. It then starts the program from its main
 * method and logs in with that account. The logged-in id and the frame title must belong to the
 * new user. The enabled tabs and the menu bar must match the role, with the main setup item
 * present but disabled. The left panel must select the new user as doctor.
 */
package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

import K.C;
import K.Lang;
import connection.Password;
import main.Clinicum;
import support.Db;
import support.Gui;
import support.Program;

/** A user made as the Management tab makes one (row, doctor role, account by GRANT) logs in and sees its role's tabs and menus. */
public class TabManagementNewUserLoginTest {

	@Test
	public void aNewDoctorLogsInWithTheDoctorsTabsAndMenus() throws Exception {
		// The suffix keeps the login unique between runs.
		String login = "MD" + Db.SUFFIX;
		Db.exec("insert into user (fam, im, user, birthday, address, city, state, zip, spec, schedule_interval, data_in, user_id_in) values (?, 'Test', ?, '1980-02-01', '', 'Tartu', '', '', 2, 15, now(), 1)",
				"Login" + Db.SUFFIX, login);
		// The id is read back by login and later compared as a string with the logged-in id.
		String id = Db.one("select id from user where user = ?", login);
		Db.exec("insert into user_rang (user_id, rang_id) values (?, 2)", id);
		// The login is concatenated into the statement, and the account gets its password from the
		// GRANT itself.
		Db.exec("GRANT all PRIVILEGES on clinicumdemo.* to '" + login + "' IDENTIFIED by 'pd'");

		// main brings up the login window that Program.login fills in with the new account.
		Clinicum.main(new String[0]);
		Program.login(login, "pd");
		// Up to three minutes are allowed for the main frame to appear after login.
		Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing(), 180000);

		assertEquals(id, String.valueOf(Password.userid));
		assertTrue(C.mainFrame.getTitle().contains("Login" + Db.SUFFIX));
		List<String> tabs = Gui.onEdt(() -> {
			List<String> t = new ArrayList<String>();
			// Only enabled tabs are collected, so a disabled tab counts as not offered.
			for (int i = 0; i < C.mainFrame.rightPanel.tabPane.getTabCount(); i++)
				if (C.mainFrame.rightPanel.tabPane.isEnabledAt(i))
					t.add(C.mainFrame.rightPanel.tabPane.getTitleAt(i));
			return t;
		});
		assertTrue(tabs.contains(Lang.getCaption("VtabStatistics")));
		assertTrue(tabs.contains(Lang.getCaption("KDoctorSchedule")));
		assertFalse(tabs.contains(Lang.getCaption("VtabManagement")));
		// For this role the management tab is not even created.
		assertNull(C.mainFrame.rightPanel.tab_Management);

		JMenuBar bar = C.mainFrame.getJMenuBar();
		List<String> menus = Gui.onEdt(() -> {
			List<String> m = new ArrayList<String>();
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i) != null)
					m.add(bar.getMenu(i).getText());
			return m;
		});
		assertFalse(menus.contains(Lang.getCaption("VmenuManagement")));
		assertTrue(menus.contains(Lang.getCaption("VmenuTuning")));
		JMenuItem mainSetup = Gui.onEdt(() -> {
			// Searches the first level of each menu only; the main setup item must exist but be
			// disabled.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i) instanceof JMenu)
					for (Component c : bar.getMenu(i).getMenuComponents())
						if (c instanceof JMenuItem && Lang.getCaption("VmenuMainSetup").equals(((JMenuItem) c).getText()))
							return (JMenuItem) c;
			return null;
		});
		assertNotNull(mainSetup);
		assertFalse(mainSetup.isEnabled());
		// the doctor is chosen in the left panel's doctor list
		assertEquals(id, String.valueOf(Gui.onEdt(() -> C.leftPanel.getDoctorIdSelected())));
	}
}
