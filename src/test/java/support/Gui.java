package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import K.C;
import K.common.helpingClasses.YesOrNoCancelDialog;

/** Finds, reads and presses the program's components as a user would, from the test thread. */
public class Gui {

	public static <T> T waitFor(Callable<T> what, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			T t = onEdt(what);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(100);
		}
	}

	public static <T> T onEdt(Callable<T> what) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = what.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null)
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type, test));
		}
		return found;
	}

	public static <T extends Component> T first(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The showing dialog that holds a component of the given type passing the test, or null. */
	public static <T extends Component> JDialog dialogWith(Class<T> type, Predicate<T> test) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && first((JDialog) w, type, test) != null)
				return (JDialog) w;
		return null;
	}

	/** Waits for a message box whose text contains the given text, presses its first button and returns its text. */
	public static String answerMessage(String text) throws Exception {
		JDialog d = waitFor(() -> dialogWith(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text)), 20000);
		return onEdt(() -> {
			JOptionPane pane = first(d, JOptionPane.class, p -> true);
			String message = String.valueOf(pane.getMessage());
			AbstractButton ok = first(d, AbstractButton.class, b -> true);
			SwingUtilities.invokeLater(ok::doClick);
			return message;
		});
	}

	/** Presses the button later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Presses a button and waits until the event thread has run it (no dialog may open). */
	public static void press(AbstractButton b) throws Exception {
		onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/** The showing button of a container with the given text. */
	public static JButton button(Container root, String text) {
		return first(root, JButton.class, b -> b.isShowing() && text.equals(b.getText()));
	}

	/** The showing window of the type, or null. */
	public static <T extends Window> T window(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** A private field of the program's object (of its class or a superclass), read by reflection. */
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

	/** Moves the real pointer onto the middle of a component's rectangle. */
	public static void pointAt(Robot robot, Component c, Rectangle r) throws Exception {
		Point p = onEdt(() -> {
			Point q = new Point(r.x + r.width / 2, r.y + r.height / 2);
			SwingUtilities.convertPointToScreen(q, c);
			return q;
		});
		robot.mouseMove(p.x, p.y);
	}

	/** Waits for the program's yes/no/cancel question and presses button 0 (yes), 1 (no) or 2 (cancel). */
	public static void answer(int button) throws Exception {
		YesOrNoCancelDialog d = waitFor(() -> window(YesOrNoCancelDialog.class), 30000);
		click(d.buttons[button]);
		waitFor(() -> !d.isShowing(), 20000);
	}

	/** Presses No (discard) on a showing question to save changes, if there is one; true. */
	public static boolean discard() {
		for (Window w : Window.getWindows())
			if (w instanceof YesOrNoCancelDialog && w.isShowing())
				((YesOrNoCancelDialog) w).buttons[1].doClick();
		return true;
	}

	/** Waits for the open or save file dialog, chooses the file and waits until the dialog is gone. */
	public static void chooseFile(File file) throws Exception {
		JDialog d = waitFor(() -> dialogWith(JFileChooser.class, c -> true), 20000);
		onEdt(() -> {
			JFileChooser chooser = first(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		waitFor(() -> !d.isShowing(), 20000);
	}

	/** Closes a window as its title-bar close button does. */
	public static void close(Window w) throws Exception {
		onEdt(() -> {
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	/** Presses the item of the main window's menu bar with the given text. */
	public static void menu(String text) throws Exception {
		JMenuBar bar = C.mainFrame.getJMenuBar();
		click(onEdt(() -> {
			JMenuItem item = first(bar, JMenuItem.class, i -> text.equals(i.getText()));
			for (int m = 0; item == null && m < bar.getMenuCount(); m++)
				for (Component c : bar.getMenu(m).getMenuComponents())
					if (item == null && c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
						item = (JMenuItem) c;
			return item;
		}));
	}

	/** Waits for the showing popup-menu item whose text starts with the given text; Gui.click presses it and leaves the menu up (the left panel's timer closes its menus). */
	public static JMenuItem popupItem(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					JMenuItem i = first(w, JMenuItem.class, m -> m.isShowing() && !(m instanceof JMenu) && m.getParent() instanceof JPopupMenu
							&& m.getText() != null && m.getText().startsWith(text));
					if (i != null)
						return i;
				}
			return null;
		}, 20000);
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

	/** Moves the pointer onto a table row (view index) and clicks it with the given button, as the hand does; a left click selects it. */
	public static void clickRow(JTable table, int viewRow, int button, int count) throws Exception {
		clickRow(table, () -> viewRow, button, count);
	}

	/** As clickRow, on the view row of a model row at the moment of the click. */
	public static void clickModelRow(JTable table, int modelRow, int button, int count) throws Exception {
		clickRow(table, () -> table.convertRowIndexToView(modelRow), button, count);
	}

	static void clickRow(JTable table, IntSupplier row, int button, int count) throws Exception {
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
		onEdt(() -> null);
	}

	/** Selects the row whose model column holds the value (compared as text) as the keyboard does: no click listener runs. */
	public static void select(JTable table, int modelColumn, Object value) throws Exception {
		int row = waitFor(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (value.toString().equals(String.valueOf(table.getModel().getValueAt(table.convertRowIndexToModel(r), modelColumn))))
					return r;
			return null;
		}, 20000);
		SwingUtilities.invokeLater(() -> table.setRowSelectionInterval(row, row));
		onEdt(() -> null);
	}
}
