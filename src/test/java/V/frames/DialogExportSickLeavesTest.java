/*
 * Sends the sick-leave sheets of one day through the export dialog and checks each sheet's result
 * in the table and in the database. The setup makes a patient and two sheets beginning on DAY, one
 * with a kind of treatment and one without, and starts the program. The test lists the period,
 * tries a send with the card file moved away, sends again with a PIN and reads each result, then
 * opens the refused sheet's error from its table cell.
 */
package V.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import V.BarSelectPeriod;
import support.Bill;
import support.Db;
import support.Gui;
import support.Program;

/** The unsent sheets of a period go to the e-health service with the ID card's key; each one's result is shown and stored. */
public class DialogExportSickLeavesTest {

	/**
	 * N comes from Bill.SUFFIX, so that suffix must be a number.
	 */
	static final int N = Integer.parseInt(Bill.SUFFIX);
	/**
	 * Year is 2030 plus N mod 25, month 1 plus (N/25) mod 12, day 10 plus N mod 18; for N = 137
	 * that is 2042-06-21. Days run 10 to 27, valid in every month and always two digits, and a day
	 * per run keeps other runs' sheets out of the period.
	 */
	static final String DAY = (2030 + N % 25) + "-" + String.format("%02d", 1 + N / 25 % 12) + "-" + (10 + N % 18);
	static final File CARD = new File("/var/lib/clinicum-card/idcard.properties");
	static long accepted, refused;

	@BeforeClass
	public static void start() throws Exception {
		long patient = Bill.patient("Sick" + Bill.SUFFIX, DAY);
		accepted = sheet(patient, "A");
		refused = sheet(patient, ""); // no kind of treatment (raviliik)
		Program.start();
	}

	/** A sheet as the sick-leave tab saves it: a disease of the patient, begun on DAY. */
	static long sheet(long patient, String therapy) throws Exception {
		// therapy1 takes the given kind, and the first disability runs from DAY to six days later.
		return Db.exec("insert into sickleave (id_patient, id_doctor, disease, delivery, nursing, adopting, `primary`, `continue`, nursing_im, nursing_fam,"
				+ " id_disability_reason, therapy1, therapy2, therapy3, disability1_begin, disability1_end, using_alcohol, therapy_ignoring_other, skip_visit,"
				+ " disability_pension, id_decision, decision_text, AEK_decision_prolong, user_id_in)"
				+ " values (?, 1, 1, 0, 0, 0, 1, 0, '', '', 1, ?, '', '', ?, date_add(?, interval 6 day), 0, 0, 0, 0, 2, '', 0, 1)", patient, therapy, DAY, DAY);
	}

	@Test
	public void sheetsOfThePeriodAreSentOneAcceptedOneRefused() throws Exception {
		Gui.menu(Lang.getCaption("VmenuExportSickLeaves"));
		dialogExportSickLeaves export = Gui.waitFor(() -> Gui.first(C.mainFrame.getContentPane(), dialogExportSickLeaves.class, f -> f.isShowing()), 20000);
		BarSelectPeriod bar = Gui.field(export, "bspPeriodForSelect");
		AnythingTableModel sheets = Gui.field(export, "tableModelSickLeave");
		JButton send = Gui.field(export, "bSend");
		Gui.onEdt(() -> {
			for (String chooser : new String[] { "jdcDatePeriod1", "jdcDatePeriod2" })
				((BarSelectPeriod.VdateChooser) Gui.field(bar, chooser)).setDate(new SimpleDateFormat("yyyy-MM-dd").parse(DAY));
			// Both choosers are set to DAY, so the report must list exactly this run's two sheets.
			bar.btnGetReport.doClick();
			assertEquals(2, sheets.getRowCount());
			return null;
		});

		// without the card nothing is sent
		File out = new File(CARD.getPath() + ".out");
		// Renaming the card file away makes Send report a missing card; the finally block moves it
		// back even if the answer fails, as the next send needs it.
		assertTrue(CARD.renameTo(out));
		try {
			Gui.click(send);
			Gui.answerMessage(Lang.getCaption("VcardNotCard"));
		} finally {
			assertTrue(out.renameTo(CARD));
		}
		// Without the card, row 0 gets no result.
		assertNull(Gui.onEdt(() -> sheets.getValueAt(0, dialogExportSickLeaves.iModelResult)));

		// with the card: the PIN, then each ticked sheet is posted
		Gui.click(send);
		// The PIN prompt is found by its message; its first text field gets the PIN and its first
		// button is pressed.
		JDialog pin = Gui.waitFor(() -> Gui.dialogWith(JOptionPane.class, p -> "PIN".equals(p.getMessage())), 20000);
		Gui.onEdt(() -> {
			Gui.first(pin, JTextField.class, t -> true).setText("1234");
			Gui.first(pin, JButton.class, b -> true).doClick();
			return null;
		});
		// One refused sheet brings the summary message about errors once the sending ends.
		Gui.answerMessage("When exporting errors were found");

		// Rows are found by sheet id in model column 1, so the checks hold however the sheets are
		// ordered.
		int okRow = Gui.onEdt(() -> sheets.getRowByValue((int) accepted, 1)), badRow = Gui.onEdt(() -> sheets.getRowByValue((int) refused, 1));
		assertEquals("Ok", Gui.onEdt(() -> sheets.getValueAt(okRow, dialogExportSickLeaves.iModelResult)));
		String error = Gui.onEdt(() -> (String) sheets.getValueAt(badRow, dialogExportSickLeaves.iModelResult));
		assertTrue(error, error.contains("E101") && error.contains("raviliik"));
		// The accepted sheet is marked sent, with a send date and no errors; the refused one keeps
		// is_send 0 and no date, and stores the same error text the table shows.
		assertEquals(1, ((Number) Db.value("select is_send from sickleave where id = ?", accepted)).intValue());
		assertTrue(Db.value("select date_success_send from sickleave where id = ?", accepted) != null);
		assertNull(Db.value("select send_errors from sickleave where id = ?", accepted));
		assertEquals(error, Db.value("select send_errors from sickleave where id = ? and is_send = 0 and date_success_send is null", refused));

		// a click on the Results cell shows the error
		JTable table = Gui.field(export, "tableSickLeave");
		Rectangle cell = Gui.onEdt(() -> table.getCellRect(table.convertRowIndexToView(badRow), dialogExportSickLeaves.iModelResult, true));
		// Listeners get a synthetic click one pixel inside the cell; invokeLater keeps the test
		// thread free while the listener's dialog is open.
		SwingUtilities.invokeLater(() -> {
			for (MouseListener l : table.getMouseListeners())
				l.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false, MouseEvent.BUTTON1));
		});
		JDialog shown = Gui.waitFor(() -> Gui.dialogWith(JTextPane.class, p -> p.isShowing()), 20000);
		Gui.onEdt(() -> {
			String text = Gui.first(shown, JTextPane.class, p -> true).getText();
			assertTrue(text, text.contains("raviliik"));
			// The dialog is closed with its first button.
			Gui.first(shown, JButton.class, b -> true).doClick();
			return null;
		});
	}
}
