/*
 * Writes a referral form for a visit through the patient card's Mail button and checks the row
 * stored in referrals. The setup creates a patient and one visit on the same day, then starts the
 * program. The test selects the patient, saves a note in the form, then reopens the form to check
 * that the note is shown again and that an edit replaces it rather than adding a row.
 */
package V.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import V.TableManager;
import support.Bill;
import support.Db;
import support.Gui;
import support.Program;
import support.Reg;

/** The patient card's "create form" button writes the referral form of the open visit. */
public class DialogSendTest {

	static long patientId, visitId;

	@BeforeClass
	public static void start() throws Exception {
		patientId = Bill.patient("Form" + Bill.SUFFIX, "2015-03-04");
		visitId = Db.exec("insert into visits (patient_id, doctor_id, vis_date, complaints, treatment_plan) values (?, 1, '2015-03-04', '', '')", patientId);
		Program.start();
	}

	@Test
	public void createFormWritesTheVisitsReferralAndShowsItAgain() throws Exception {
		// The patient is selected by id in column 1 of the left panel's patient table.
		Gui.select(C.leftPanel.tablePatient, 1, patientId);
		Reg.showTab(C.tabPatientCard);
		TableManager manager = Gui.onEdt(() -> Gui.first(C.tabPatientCard, TableManager.class, t -> true));
		// On this tab the TableManager's Mail button carries the create-form caption.
		assertEquals(Lang.getCaption("KcreateForm"), manager.Mail.getText());

		String note = "Referral to X-ray " + Bill.SUFFIX;
		Gui.click(manager.Mail);
		JDialog form = Gui.waitFor(() -> Gui.dialogWith(JTextArea.class, t -> true), 20000);
		Gui.onEdt(() -> {
			assertTrue(form.getTitle().equals(Lang.getCaption("KcreateForm")));
			Gui.first(form, JTextArea.class, t -> true).setText(note);
			return null;
		});
		// The OK button is found by the identity of its icon with C.imageOK.
		Gui.click(Gui.onEdt(() -> Gui.first(form, JButton.class, b -> b.getIcon() == C.imageOK)));
		Gui.waitFor(() -> !form.isShowing(), 20000);
		assertEquals(note, Db.value("select note from referrals where visit_id = ? and patient_id = ?", visitId, patientId));

		// opened again, the form shows the visit's note; an edit updates the same row
		Gui.click(manager.Mail);
		// The second wait asks for a showing text area, so it does not return the form that was
		// just closed.
		JDialog again = Gui.waitFor(() -> Gui.dialogWith(JTextArea.class, t -> t.isShowing()), 20000);
		Gui.onEdt(() -> {
			JTextArea text = Gui.first(again, JTextArea.class, t -> true);
			assertEquals(note, text.getText());
			text.setText(note + " it's urgent");
			return null;
		});
		Gui.click(Gui.onEdt(() -> Gui.first(again, JButton.class, b -> b.getIcon() == C.imageOK)));
		Gui.waitFor(() -> !again.isShowing(), 20000);
		// group_concat over all of the visit's rows equals only the edited note, so exactly one
		// row remains after the second save.
		assertEquals(note + " it's urgent", Db.value("select group_concat(note) from referrals where visit_id = ?", visitId));
	}
}
