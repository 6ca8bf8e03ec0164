package support;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.Dic;

/** Helpers of the patient and patient-card tests: the database, question dialogs, dictionaries, popups, file choosers. */
public class Pat {

	private static Connection db;

	/** The first column of the first row of a query, as a string, or null. */
	public static String one(String sql, Object... params) throws Exception {
		if (db == null)
			db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?zeroDateTimeBehavior=convertToNull", "DEMO", "demo");
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Waits for the program's yes/no/cancel question and presses button 0 (yes), 1 (no) or 2 (cancel). */
	public static void answer(int button) throws Exception {
		YesOrNoCancelDialog d = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof YesOrNoCancelDialog && w.isShowing())
					return (YesOrNoCancelDialog) w;
			return null;
		}, 20000);
		Gui.click(d.buttons[button]);
		Gui.waitFor(() -> !d.isShowing(), 20000);
	}

	/** Waits for the dictionary window, selects the model row whose column holds the value and presses Select. */
	public static void pick(Dic dic, int column, Object value) throws Exception {
		pick(() -> dic, column, value);
	}

	/** As pick, for a dictionary that the program makes when it opens it. */
	public static void pick(java.util.function.Supplier<Dic> dictionary, int column, Object value) throws Exception {
		Dic dic = Gui.waitFor(() -> dictionary.get() != null && dictionary.get().isShowing() ? dictionary.get() : null, 20000);
		Gui.onEdt(() -> {
			int row = dic.tbl.convertRowIndexToView(dic.dtm.getKeyRow(value, column));
			dic.tbl.setRowSelectionInterval(row, row);
			return null;
		});
		Gui.click(dic.getSelectButton());
		Gui.waitFor(() -> !dic.isShowing(), 20000);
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
	}

	/** Moves the pointer onto a table row and clicks it with the given button, as the hand does. */
	public static void clickRow(JTable table, int viewRow, int button, int count) throws Exception {
		clickRow(table, () -> viewRow, button, count);
	}

	/** As clickRow, on the view row of a model row at the moment of the click. */
	public static void clickModelRow(JTable table, int modelRow, int button, int count) throws Exception {
		clickRow(table, () -> table.convertRowIndexToView(modelRow), button, count);
	}

	static void clickRow(JTable table, java.util.function.IntSupplier row, int button, int count) throws Exception {
		// Later on the event thread, so that a modal dialog the click opens does not block the test.
		SwingUtilities.invokeLater(() -> {
			int viewRow = row.getAsInt();
			Rectangle r = table.getCellRect(viewRow, 0, true);
			int x = r.x + 5, y = r.y + r.height / 2;
			long now = System.currentTimeMillis();
			int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_EXITED, now, 0, -1, -1, 0, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_ENTERED, now, 0, x, y, 0, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
			if (button == MouseEvent.BUTTON1)
				table.setRowSelectionInterval(viewRow, viewRow);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, mask, x, y, count, button == MouseEvent.BUTTON3, button));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, false, button));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count, false, button));
			// The pointer goes on to the popup or elsewhere: the table's hover timer stops.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_EXITED, now, 0, -1, -1, 0, false));
		});
		Gui.onEdt(() -> null);
	}

	/** Presses the showing popup-menu item whose text starts with the given text. */
	public static void menu(String text) throws Exception {
		JMenuItem item = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					JMenuItem i = Gui.first(w, JMenuItem.class, m -> m.isShowing() && !(m instanceof javax.swing.JMenu) && m.getParent() instanceof javax.swing.JPopupMenu
							&& m.getText() != null && m.getText().startsWith(text));
					if (i != null)
						return i;
				}
			return null;
		}, 20000);
		Gui.click(item);
	}

	/** The showing button of a container with the given text. */
	public static JButton button(java.awt.Container root, String text) {
		return Gui.first(root, JButton.class, b -> b.isShowing() && text.equals(b.getText()));
	}

	/** Presses a button and waits until the event thread has run it (no dialog may open). */
	public static void press(AbstractButton b) throws Exception {
		Gui.onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	public static boolean showing(Component c) {
		return c != null && c.isShowing();
	}

	public static void idle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
