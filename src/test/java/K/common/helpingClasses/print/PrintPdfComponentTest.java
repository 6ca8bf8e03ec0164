package K.common.helpingClasses.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.tabs.registry.Day;
import K.tabs.registry.Tab_Registry;
import V.TableManager;
import support.Db;
import support.Gui;
import support.PrintMail;
import support.Program;

/**
 * The prescription, the sick-leave sheet, the doctor card and the Registry's day printed
 * to the printer (CUPS' PDF printer, stubs/setup-printer.sh), saved with the File button and sent
 * with the Mail button; each PDF shows the form's values. The printed day holds the
 * whole working day, and the shown day is left as it was.
 */
public class PrintPdfComponentTest {

	static final String S = Db.SUFFIX;
	static final long CODE = 37000000000L + new Random().nextInt(999999999);
	static final String LAST = "Trykk" + S;

	@BeforeClass
	public static void start() throws Exception {
		long id = PrintMail.addPatient(CODE, "Vormi", LAST, "vorm" + S + "@example.ee", null, null);
		// a First visit (20 minutes) of the patient with the demo doctor today at 09:10
		Db.exec("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type) values (curdate(), 110, 4, 1, ?, 1)", id);
		// and a Secondary visit (15 minutes) late in the working day, at 17:30
		Db.exec("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type) values (curdate(), 210, 3, 1, ?, 2)", id);
		Program.start();
	}

	/** Selects the patient, shows the tab and waits until its form shows the patient's last name. */
	static TableManager showForm(JComponent tab) throws Exception {
		Gui.select(C.leftPanel.tablePatient, LeftPanel.iPatientCode, CODE);
		Gui.onEdt(() -> {
			C.leftPanel.setSelectedDoctorId(1);
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab);
			return null;
		});
		Gui.waitFor(() -> Gui.first(tab, JTextField.class, f -> f.getText().toUpperCase().contains(LAST.toUpperCase())), 20000);
		return Gui.onEdt(() -> Gui.first(tab, TableManager.class, t -> true));
	}

	/** Prints, saves and mails the form of the tab, and checks each PDF for the expected text. */
	static void printSaveMail(JComponent tab, String... expected) throws Exception {
		TableManager buttons = showForm(tab);
		String printed = PrintMail.printed(buttons.Print);
		String saved = PrintMail.saved(buttons.File, File.createTempFile("form", ".pdf"));
		Gui.click(buttons.Mail);
		String subject = "Form " + S + " " + System.nanoTime();
		PrintMail.send("apteek" + S + "@example.ee", subject, "Vorm kaasas", Lang.getCaption("KMessageSent"));
		String[] mail = PrintMail.bodyAndPdf(PrintMail.mailed(subject));
		assertNotNull("no attachment", mail[1]);
		assertTrue(mail[1], mail[1].startsWith("tempPdfFile.pdf"));
		for (String text : expected)
			for (String pdf : new String[] { printed, saved, mail[1] })
				assertTrue(text + " not in " + pdf, pdf.toUpperCase().contains(text.toUpperCase()));
	}

	@Test
	public void prescriptionIsPrintedSavedAndMailedWithThePatientAndDoctor() throws Exception {
		printSaveMail(C.mainFrame.rightPanel.tab_Recept, LAST, String.valueOf(CODE), "DOCTORDEMO", "D00001");
		// After printing the screen form is back in its screen look.
		assertTrue(Gui.onEdt(() -> Gui.first(C.mainFrame.rightPanel.tab_Recept.Recept, javax.swing.JTextArea.class,
				a -> a.getText().startsWith("Retsept kehtib")).isVisible()));
	}

	@Test
	public void sickLeaveSheetIsPrintedSavedAndMailedWithTheInsuredAndDoctor() throws Exception {
		printSaveMail(C.mainFrame.rightPanel.tab_SickLeave, LAST, String.valueOf(CODE));
		assertTrue(Gui.onEdt(() -> C.mainFrame.rightPanel.tab_SickLeave.SickLeave.getWidth() == 800));
		// a cancelled print dialog prints nothing and gives the form back as it was
		int printed = PrintMail.PRINTED.list().length;
		PrintMail.answerPrintDialog(showForm(C.mainFrame.rightPanel.tab_SickLeave).Print, "Cancel");
		Thread.sleep(3000);
		assertEquals(printed, PrintMail.PRINTED.list().length);
		assertTrue(Gui.onEdt(() -> C.mainFrame.rightPanel.tab_SickLeave.SickLeave.getWidth() == 800));
	}

	@Test
	public void doctorCardIsPrintedSavedAndMailed() throws Exception {
		PrintMail.popup(C.leftPanel.tableDoctor, Gui.onEdt(() -> {
			C.leftPanel.setSelectedDoctorId(1);
			return C.leftPanel.tableDoctor.getSelectedRow();
		}), Lang.getCaption("VframeDoctorTitle"));
		JDialog card = Gui.waitFor(() -> Gui.dialogWith(JTextField.class, f -> "D00001".equals(f.getText())), 20000);
		JButton[] buttons = Gui.onEdt(() -> new JButton[] {
				Gui.first(card, JButton.class, b -> Lang.getCaption("VbuttonPrint").equals(b.getText())),
				Gui.first(card, JButton.class, b -> Lang.getCaption("VbuttonFile").equals(b.getText())),
				Gui.first(card, JButton.class, b -> Lang.getCaption("VbuttonMail").equals(b.getText())) });
		String printed = PrintMail.printed(buttons[0]);
		String saved = PrintMail.saved(buttons[1], File.createTempFile("card", ".pdf"));
		Gui.click(buttons[2]);
		String subject = "Card " + S;
		PrintMail.send("kaart" + S + "@example.ee", subject, "Arsti kaart", Lang.getCaption("KMessageSent"));
		String[] mail = PrintMail.bodyAndPdf(PrintMail.mailed(subject));
		Gui.onEdt(() -> {
			card.dispose();
			return null;
		});
		for (String pdf : new String[] { printed, saved, mail[1] })
			assertTrue(pdf, pdf != null && pdf.contains("D00001") && pdf.contains("Tervise1"));
	}

	@Test
	public void registryDayIsPrintedWithTheDoctorAndTheBookedPatient() throws Exception {
		Gui.onEdt(() -> {
			C.leftPanel.setSelectedDoctorId(1);
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabRegistry);
			C.tabRegistry.setViewType(Tab_Registry.CViewDay);
			return null;
		});
		JButton print = Gui.waitFor(() -> Gui.first(C.tabRegistry, JButton.class, b -> b.getIcon() == C.imagePrint && b.isShowing()), 20000);
		String doctor = Gui.onEdt(() -> C.leftPanel.getDoctorName()).replaceAll("\\s", "");
		String shown = shownDay();
		String printed = PrintMail.printed(print);
		assertTrue(printed, printed.contains(doctor) && printed.contains("09:10") && printed.toUpperCase().contains(LAST.toUpperCase()) && printed.contains("Firstvisit"));
		assertTrue(printed, printed.contains("17:30") && printed.contains("Secondaryvisit"));
		assertEquals(shown, shownDay());
	}

	/** The rows of this test's visits on the shown day: their schedule cell (model column 11, -1 hides a visit's continuation row) and whether they are in sight. */
	static String shownDay() throws Exception {
		return Gui.onEdt(() -> {
			Day day = C.tabRegistry.days[0];
			String s = "";
			for (int row : new int[] { 110, 111, 112, 113, 210, 211, 212 })
				s += row + "=" + day.dtmDay.getValueAt(row, 11) + (day.jtDay.convertRowIndexToView(row) < 0 ? " hidden, " : " in sight, ");
			return s;
		});
	}
}
