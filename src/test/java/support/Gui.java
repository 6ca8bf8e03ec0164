package support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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
}
