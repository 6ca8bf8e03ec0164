package support;

import java.awt.Toolkit;
import java.security.Permission;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import K.C;
import connection.Password;
import main.Clinicum;

/** Starts the clinic program through main.Clinicum and logs in through its login dialog, as a user does. */
public class Program {

	public static final String HOST = "127.0.0.1";

	/** Starts the program and logs in with the demo account, once per test JVM. */
	public static void start() throws Exception {
		if (C.mainFrame != null)
			return;
		Clinicum.main(new String[0]);
		login("DEMO", "demo");
		Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing(), 180000);
		// The tabs are laid out by a chain of resize events after the window shows (a patient loaded
		// before that has its card marked changed by the font the layout sets): a user acts once it has settled.
		Gui.waitFor(() -> Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null, 20000);
	}

	/** Waits for the login dialog (answering a message shown before it), types the account and presses OK. */
	public static void login(String user, String password) throws Exception {
		JDialog dialog = loginDialog();
		Gui.onEdt(() -> {
			List<JTextField> fields = Gui.all(dialog, JTextField.class, f -> !(f instanceof JPasswordField));
			fields.get(0).setText(user);
			fields.get(1).setText(HOST);
			Gui.first(dialog, JPasswordField.class, f -> true).setText(password);
			return null;
		});
		Gui.click(Password.buttonOK);
	}

	/** Waits for the login dialog, answering a message shown before it (the first start has no settings file). */
	public static JDialog loginDialog() throws Exception {
		return Gui.waitFor(() -> {
			JDialog d = Gui.dialogWith(JPasswordField.class, f -> f.isShowing() && f.isEnabled());
			JDialog message = Gui.dialogWith(JOptionPane.class, p -> true);
			if (d == null && message != null)
				Gui.first(message, javax.swing.AbstractButton.class, b -> true).doClick();
			return d;
		}, 60000);
	}

	/** Holds back System.exit (the test JVM stays): the returned cell gets the exit status, -1 until then. Undone by System.setSecurityManager(null). */
	@SuppressWarnings("removal")
	public static int[] holdExit() {
		int[] exitStatus = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		return exitStatus;
	}
}
