package support;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import K.C;
import K.common.helpingClasses.YesOrNoCancelDialog;

/** Helpers of the management, setup, menu and update tests: the database, private fields, menus, question dialogs, file choosers. */
public class Mgmt {

	public static final String SUFFIX = Long.toString(new Random().nextInt(1 << 30), 36).toUpperCase();

	private static Connection db;

	public static Connection db() throws Exception {
		if (db == null)
			db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?zeroDateTimeBehavior=convertToNull", "DEMO", "demo");
		return db;
	}

	/** The first column of the first row of a query, as a string, or null. */
	public static String one(String sql, Object... params) throws Exception {
		try (PreparedStatement st = db().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	public static int exec(String sql, Object... params) throws Exception {
		try (PreparedStatement st = db().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			return st.executeUpdate();
		}
	}

	/** The grants of a database account joined in one string, or "" when it has none. */
	public static String grants(String account) throws Exception {
		StringBuilder all = new StringBuilder();
		try (ResultSet rs = db().createStatement().executeQuery("show grants for '" + account + "'")) {
			while (rs.next())
				all.append(rs.getString(1)).append('\n');
		} catch (java.sql.SQLException noSuchAccount) {
		}
		return all.toString();
	}

	/** Whether the account logs in to the database with the password. */
	public static boolean logsIn(String account, String password) {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo", account, password)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** Presses the item of the main window's menu bar with the given text. */
	public static void menu(String text) throws Exception {
		JMenuItem item = Gui.onEdt(() -> Gui.first(C.mainFrame.getJMenuBar(), JMenuItem.class, i -> text.equals(i.getText())));
		if (item == null)
			item = Gui.onEdt(() -> {
				for (int m = 0; m < C.mainFrame.getJMenuBar().getMenuCount(); m++)
					for (Component c : C.mainFrame.getJMenuBar().getMenu(m).getMenuComponents())
						if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
							return (JMenuItem) c;
				return null;
			});
		Gui.click(item);
	}

	/** Waits for the program's yes/no/cancel question and presses button 0 (yes), 1 (no) or 2 (cancel). */
	public static void answer(int button) throws Exception {
		YesOrNoCancelDialog d = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof YesOrNoCancelDialog && w.isShowing())
					return (YesOrNoCancelDialog) w;
			return null;
		}, 30000);
		Gui.click(d.buttons[button]);
		Gui.waitFor(() -> !d.isShowing(), 20000);
	}

	/** Waits for the open-file dialog and chooses the file. */
	public static void chooseFile(File file) throws Exception {
		JDialog d = Gui.waitFor(() -> Gui.dialogWith(JFileChooser.class, c -> true), 20000);
		Gui.onEdt(() -> {
			JFileChooser chooser = Gui.first(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		Gui.waitFor(() -> !d.isShowing(), 20000);
	}

	/** A double click with the left button, later on the event thread (it may open a modal dialog). */
	public static void doubleClick(Component c) {
		javax.swing.SwingUtilities.invokeLater(() -> c.dispatchEvent(
				new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
	}

	/** Closes a window as its title-bar close button does. */
	public static void close(Window w) throws Exception {
		Gui.onEdt(() -> {
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}
}
