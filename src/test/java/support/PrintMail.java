package support;

import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import K.C;
import K.LeftPanel;

/**
 * Printing, saving and mailing helpers: the printer's PDFs (stubs/setup-printer.sh), the SMTP
 * server's Maildir (stubs/setup.sh), the print, file and mail dialogs, and the left panel's popups.
 */
public class PrintMail {

	public static final File PRINTED = new File("/var/lib/clinicum-printer");
	public static final File INBOX = new File("/var/mail/clinicum/inbox/new");

	/** Inserts a patient with the given values and returns its id. */
	public static long addPatient(long code, String first, String last, String email, Long cellular, String skype) throws Exception {
		return Db.exec("insert into patient (kod, firstname, lastname, birthday, address, city, state, email, cellular, skype, gender, insurance, pensioneer, language, data_in, user_id_in)"
				+ " values (?, ?, ?, '1980-05-06', 'Tamme 5', 'Tartu', 'Tartumaa', ?, ?, ?, 1, 1, 0, 1, now(), 1)", code, first, last, email, cellular, skype);
	}

	/** Opens the popup of a left-panel table's row with the pointer and presses its item with that caption. */
	public static void popup(LeftPanel.JTableWithHighlight table, int viewRow, String caption) throws Exception {
		Gui.onEdt(() -> {
			java.awt.Rectangle r = table.getCellRect(viewRow, 0, true);
			table.scrollRectToVisible(r);
			int x = r.x + 5, y = r.y + r.height / 2;
			// the pointer comes into the table from outside and rests on the row
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, -1, -1, 0, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, x, y, 0, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, y, 0, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON3));
			return null;
		});
		JMenuItem item = Gui.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing())
					for (JPopupMenu menu : Gui.all(w, JPopupMenu.class, m -> m.isShowing()))
						return find(menu, caption);
			return null;
		}, 10000);
		// as a release on the item does: the menu closes, then the item acts
		javax.swing.SwingUtilities.invokeLater(() -> {
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			for (JPopupMenu m : Gui.all(C.mainFrame.getLayeredPane(), JPopupMenu.class, m -> m.isShowing()))
				m.setVisible(false);
			item.doClick();
		});
	}

	/** The item with that caption in a menu or its submenus (whose items are not its children until shown). */
	static JMenuItem find(java.awt.Container menu, String caption) {
		for (java.awt.Component c : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents()) {
			if (c instanceof JMenuItem && caption.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
			if (c instanceof JMenu && find((JMenu) c, caption) != null)
				return find((JMenu) c, caption);
		}
		return null;
	}

	/** Answers the modal print dialog (java's ServiceDialog) with its Print button and returns the text of the PDF that the printer wrote. */
	public static String printed(AbstractButton printButton) throws Exception {
		Set<String> before = new HashSet<String>(Arrays.asList(PRINTED.list()));
		answerPrintDialog(printButton, "Print");
		File pdf = newFile(PRINTED, before, ".pdf", 60000);
		return pdfText(pdf);
	}

	/** Presses the button and answers the print dialog that it opens with its button of that text. */
	public static void answerPrintDialog(AbstractButton printButton, String answer) throws Exception {
		Gui.click(printButton);
		JDialog dialog = Gui.waitFor(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog"))
					return (JDialog) w;
			return null;
		}, 30000);
		Gui.click(Gui.onEdt(() -> Gui.first(dialog, AbstractButton.class, b -> answer.equals(b.getText()))));
		Gui.waitFor(() -> !dialog.isShowing(), 10000);
	}

	/** Presses the File button, answers the file chooser with the given file and returns the text of the saved PDF. */
	public static String saved(AbstractButton fileButton, File file) throws Exception {
		file.delete();
		Gui.click(fileButton);
		Gui.chooseFile(file);
		Gui.waitFor(() -> file.length() > 0, 20000);
		Thread.sleep(500);
		return pdfText(file);
	}

	/**
	 * Fills the shown mail dialog (KMailSender), with the recipient unless it is null, presses Send,
	 * answers the message that tells the result (it must contain the given text) and closes the
	 * dialog with its Cancel button; returns the recipient.
	 */
	public static String send(String to, String subject, String text, String result) throws Exception {
		JDialog dialog = Gui.waitFor(() -> Gui.dialogWith(JTextPane.class, p -> true), 20000);
		String recipient = Gui.onEdt(() -> {
			java.util.List<JTextField> fields = Gui.all(dialog, JTextField.class, f -> true);
			if (to != null)
				fields.get(0).setText(to);
			fields.get(2).setText(subject);
			Gui.first(dialog, JTextPane.class, p -> true).setText(text);
			return fields.get(0).getText();
		});
		Gui.click(Gui.onEdt(() -> Gui.first(dialog, AbstractButton.class, b -> "0".equals(b.getActionCommand()))));
		Gui.answerMessage(result);
		Gui.click(Gui.onEdt(() -> Gui.first(dialog, AbstractButton.class, b -> "3".equals(b.getActionCommand()))));
		Gui.waitFor(() -> !dialog.isShowing(), 10000);
		return recipient;
	}

	/** Waits for the message in the SMTP server's Maildir whose subject is the given one. */
	public static MimeMessage mailed(String subject) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			File[] files = INBOX.listFiles();
			if (files != null)
				for (File f : files)
					if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains(subject))
						try (InputStream in = new FileInputStream(f)) {
							return new MimeMessage(Session.getInstance(new Properties()), in);
						}
			Thread.sleep(300);
		}
		throw new AssertionError("no mail with subject " + subject);
	}

	/** The text of a message's first part and, when it has one, the text of its PDF attachment (else null). */
	public static String[] bodyAndPdf(MimeMessage message) throws Exception {
		Multipart mp = (Multipart) message.getContent();
		String body = (String) mp.getBodyPart(0).getContent();
		if (mp.getCount() < 2)
			return new String[] { body, null };
		MimeBodyPart attachment = (MimeBodyPart) mp.getBodyPart(1);
		File pdf = File.createTempFile("attachment", ".pdf");
		attachment.saveFile(pdf);
		return new String[] { body, attachment.getFileName() + "\n" + pdfText(pdf) };
	}

	/** The text of a PDF by pdftotext, with all white space taken out. */
	public static String pdfText(File pdf) throws Exception {
		Process p = new ProcessBuilder("pdftotext", pdf.getPath(), "-").redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.getInputStream().transferTo(out);
		p.waitFor();
		return out.toString(StandardCharsets.UTF_8).replaceAll("\\s", "");
	}

	static File newFile(File dir, Set<String> before, String ending, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (String name : dir.list())
				if (!before.contains(name) && name.endsWith(ending)) {
					File f = new File(dir, name);
					long size = -1;
					while (f.length() != size || size == 0) {
						size = f.length();
						Thread.sleep(500);
					}
					return f;
				}
			Thread.sleep(300);
		}
		throw new AssertionError("nothing new in " + dir);
	}
}
