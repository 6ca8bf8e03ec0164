/*
 * Gives a patient a home number (area code 44) and a mobile, then starts the program. It dials the
 * patient from the left panel's popup (Contacts, then Call), picks the home number from the
 * two-row chooser, and checks the modem port received the ATD command. It then types the mobile
 * into the dialer window, presses Call and Cancel, and checks that ATD and then ATH follow. The
 * port is a file, so only bytes past the length recorded before each step count as new output.
 */
package K.common.helpingClasses.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import support.Bill;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;

/** A patient's number dialled from the left panel's popup, and the dialer window's own buttons. */
public class MainGUITest {

	static long patientId;
	/**
	 * The home number is "44" plus a six-digit number in 100000..999999, and the mobile is "5"
	 * plus a seven-digit one; a nanoTime ending in 123456 gives home "44223456".
	 */
	static String home = "44" + (100000 + System.nanoTime() % 900000), cell = "5" + (1000000 + System.nanoTime() % 9000000);

	@BeforeClass
	public static void start() throws Exception {
		patientId = Bill.patient("Dial" + Bill.SUFFIX, "2015-03-04");
		// substring(2) drops the leading "44", which goes into homephonecode instead; the chooser
		// shows code and number joined, matching home.
		Db.exec("update patient set homephonecode = 44, homephone = ?, cellular = ? where id = ?", home.substring(2), cell, patientId);
		Program.start();
	}

	@Test
	public void patientsNumberChosenInThePopupIsDialledAtThePortAndTheDialerDialsAndHangsUp() throws Exception {
		// The modem port is a file path; its length before dialling marks where the new output
		// begins.
		File port = new File(new Options().getModemPort());
		String prefix = new Options().getModemPrefix();
		long before = port.length();

		// getKeyRow is negative until the patient is in the model, and returning null keeps
		// waitFor polling; the model index is then turned into the table's view index.
		int row = Gui.waitFor(() -> {
			int model = C.tableModelPatient.getKeyRow(patientId, 1);
			return model < 0 ? null : C.leftPanel.tablePatient.convertRowIndexToView(model);
		}, 20000);
		Gui.clickRow(C.leftPanel.tablePatient, row, MouseEvent.BUTTON3, 1);
		Gui.click(showing(JMenu.class, Lang.getCaption("Kcontacts")));
		Gui.click(showing(JMenuItem.class, Lang.getCaption("Kcall")));
		// Home (area code 44 joined in front) and mobile: the number chooser asks which one.
		Gui.waitFor(() -> W.dicChoosePhone != null && W.dicChoosePhone.isShowing(), 20000);
		assertEquals(2, W.dicChoosePhone.dtm.getRowCount());
		Dics.pick(() -> W.dicChoosePhone, 1, home);

		// Exactly one command must appear: ATD, the prefix and the number, ended by a carriage
		// return.
		assertEquals("ATD" + prefix + home + "\r", Gui.waitFor(() -> written(port, before), 20000));
		MainGUI dialer = C.mainGUI;
		assertTrue(Gui.onEdt(() -> dialer.isShowing() && dialer.txtNumber.getText().equals(home)));

		// The length is taken again here so that only what Call and Cancel write is compared.
		long typed = port.length();
		Gui.onEdt(() -> {
			dialer.txtNumber.setText(cell);
			Gui.button(dialer, Lang.getCaption("Kcall")).doClick();
			Gui.button(dialer, Lang.getCaption("Kcancel")).doClick();
			return null;
		});
		// Call writes ATD for the mobile number and Cancel follows with ATH, each ended by a
		// carriage return.
		assertEquals("ATD" + prefix + cell + "\rATH\r", written(port, typed));
	}

	/** The showing menu item of the type with the text. */
	static <T extends JMenuItem> T showing(Class<T> type, String text) throws Exception {
		// Every open window is searched, and null keeps polling until a showing item of that type
		// with that text appears.
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				T m = Gui.first(w, type, c -> c.isShowing() && text.equals(c.getText()));
				if (m != null)
					return m;
			}
			return null;
		}, 20000);
	}

	/** What was written to the port after the given length, or null if nothing yet. */
	static String written(File port, long from) throws Exception {
		// Returns null while nothing new has been written, so waitFor keeps polling.
		if (port.length() <= from)
			return null;
		byte[] all = Files.readAllBytes(port.toPath());
		// The int casts hold for port files under 2 GB; only the bytes from the offset on are
		// decoded, as ASCII.
		return new String(all, (int) from, all.length - (int) from, "US-ASCII");
	}
}
