package support;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;

/** Helpers of the dictionary and left-panel tests: a second database connection, the dictionary window and its entry dialog. */
public class Dics {

	private static Connection db;

	/** The test's own connection: another user of the database, as the program sees it. */
	public static Connection db() throws Exception {
		if (db == null)
			db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?zeroDateTimeBehavior=convertToNull&characterEncoding=utf8", "DEMO", "demo");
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

	/** Runs the opener later on the event thread and waits until the dictionary window shows. */
	public static <D extends Dic> D open(Runnable opener, Callable<D> dic) throws Exception {
		javax.swing.SwingUtilities.invokeLater(opener);
		return Gui.waitFor(() -> {
			D d = dic.call();
			return d != null && d.isShowing() ? d : null;
		}, 30000);
	}

	/** The showing entry dialog of the dictionary. */
	public static AddingEntry entry() throws Exception {
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof AddingEntry && w.isShowing())
					return (AddingEntry) w;
			return null;
		}, 30000);
	}

	/** Types the texts into the entry dialog's fields (by model column; null leaves a field) and presses OK. */
	public static void fill(AddingEntry e, String... texts) throws Exception {
		Gui.onEdt(() -> {
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					((JTextComponent) e.fields[i]).setText(texts[i]);
			return null;
		});
		Gui.click(e.getButtonOk());
	}

	/** Selects the model row whose column holds the value in the dictionary's table. */
	public static void select(Dic dic, int column, Object value) throws Exception {
		Gui.onEdt(() -> {
			int model = dic.dtm.getKeyRow(value, column);
			if (model < 0)
				throw new AssertionError("no row with " + value);
			int row = dic.tbl.convertRowIndexToView(model);
			dic.tbl.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** Presses a button of the dictionary window: the press may open a modal dialog. */
	public static void press(JButton b) {
		Gui.click(b);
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

	/** True when the model holds a row whose column has the value (call it inside Gui.waitFor or Gui.onEdt). */
	public static boolean shows(Dic dic, int column, Object value) {
		return dic.dtm.getKeyRow(value, column) >= 0;
	}

	public static String suffix() {
		return Long.toString(System.nanoTime() % 1000000L);
	}

	/** Moves the pointer onto a component and clicks it there with the given button, later on the event thread (no hover pop-up is started). */
	public static void click(Component c, int x, int y, int button, int count) {
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, count, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count, false, button));
		});
	}

	/** Clicks a table row (view index) with the given button, as the hand does; a left click selects it. */
	public static void clickRow(JTable table, int viewRow, int button, int count) throws Exception {
		Rectangle r = Gui.onEdt(() -> table.getCellRect(viewRow, 0, true));
		if (button == MouseEvent.BUTTON1)
			Gui.onEdt(() -> {
				table.setRowSelectionInterval(viewRow, viewRow);
				return null;
			});
		click(table, r.x + 5, r.y + r.height / 2, button, count);
	}

	/** Presses the showing popup-menu item whose text is the given text. */
	public static void menu(String text) throws Exception {
		JMenuItem item = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					JMenuItem i = Gui.first(w, JMenuItem.class, m -> m.isShowing() && m.getParent() instanceof JPopupMenu && text.equals(m.getText()));
					if (i != null)
						return i;
				}
			return null;
		}, 20000);
		Gui.click(item);
	}

	/** A private field of the program's object, read by reflection. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}
}
