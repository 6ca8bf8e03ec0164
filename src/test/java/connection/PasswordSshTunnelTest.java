package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import K.C;
import K.Lang;
import V.classes.PortForwardingL;
import main.Clinicum;
import support.Archive;
import support.Gui;
import support.Program;

/**
 * The login dialog's SSH part. Runs in the network namespace of stubs/setup-ssh.sh
 * (surefire jvm stubs/bin/java-sshclient), where the database is reached only through the tunnel
 * to Debian's sshd on 10.231.7.1. The SSH fields shown after "Advanced" is opened again are
 * those the login reads.
 */
public class PasswordSshTunnelTest {

	@Test
	public void wrongSshPasswordIsRefusedThenTheTunnelReachesTheMainWindow() throws Exception {
		Clinicum.main(new String[0]);
		JDialog dialog = Program.loginDialog();
		JButton advance = Gui.onEdt(() -> Gui.first(dialog, JButton.class, b -> Lang.getCaption("advance").equals(b.getText())));
		// opened, closed and opened again
		for (int i = 0; i < 3; i++)
			Gui.click(advance);
		Gui.waitFor(() -> Password.jtfSecHost != null && Password.jtfSecHost.isShowing(), 10000);

		login("clinicumssh", "not-the-password");
		Gui.answerMessage(Lang.getCaption("VerrorSSHnotStart"));
		Gui.waitFor(() -> Password.buttonOK.isEnabled(), 10000);
		login("not-clinicumssh", "clinicumssh");
		Gui.answerMessage(Lang.getCaption("VerrorSSHnotStart"));
		Gui.waitFor(() -> Password.buttonOK.isEnabled(), 10000);
		assertNull(C.mainFrame);
		assertTrue(dialog.isShowing());

		login("clinicumssh", "clinicumssh");
		Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing(), 180000);
		assertTrue(PortForwardingL.session.isConnected());
		assertEquals("localhost", Password.connectionHost);
		// The SSH login and host are kept in their own slots; the database host slot is left alone.
		assertEquals("clinicumssh", C.localSettings.get(2));
		assertEquals("10.231.7.1", C.localSettings.get(3));

		// The archive copy dumps through the tunnel too (mysqldump to host "localhost").
		File dump = new File("data/exportBase/cliniqum.sql");
		dump.delete();
		Archive.run();
		Gui.answerMessage(Lang.getCaption("VexportBaseOk"));
		assertTrue(dump.length() > 0);
	}

	/** Types the SSH user into the field shown at its place, the one a user clicks. */
	private void login(String sshUser, String sshPassword) throws Exception {
		Gui.onEdt(() -> {
			Password.jtfUser.setText("DEMO");
			Password.textPwd.setText("demo");
			Rectangle r = Password.jtfSecLogin.getBounds();
			((JTextField) SwingUtilities.getDeepestComponentAt(Password.pwDialog.getContentPane(), r.x + 5, r.y + 5)).setText(sshUser);
			Password.textSecPwd.setText(sshPassword);
			Password.jtfSecHost.setText("10.231.7.1");
			return null;
		});
		Gui.click(Password.buttonOK);
	}
}
