/*
 * Drives the sick-leave tab for one patient with a visit. A save without a reason is refused. With
 * a reason, an end date and a reminder, the save stores a sickleave row and one organizer entry.
 * The sheet is then browsed and edited to store a nursed person. A sheet marked as sent cannot be
 * deleted, while an unsent one is deleted by setting data_out, and the next entry is stored as a
 * new row. The shared helpers text, reason and save act on the static blank and toolbar found once
 * in start.
 */
package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.dictionaries.DicStandard;
import V.TableManager;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;
import support.Tabs;

/** A sick-leave sheet entered with its reminder, saved, browsed, edited and deleted; a sent sheet is kept. */
public class BlankSickLeaveTest {

	/**
	 * Index 0 is used as the patient id and index 1 as the visit id.
	 */
	static long[] a, b;
	static Tab_SickLeave tab;
	static Blank_SickLeave sheet;
	static TableManager toolbar;

	@BeforeClass
	public static void start() throws Exception {
		a = Tabs.patientWithVisit("Marja", "Haige" + Db.SUFFIX, 48811110000L + System.nanoTime() % 10000, 2);
		b = Tabs.patientWithVisit("Jaan", "Terve" + Db.SUFFIX, 37707070000L + System.nanoTime() % 10000, 3);
		Program.start();
		tab = C.mainFrame.rightPanel.tab_SickLeave;
		sheet = tab.SickLeave;
		// The toolbar is the first TableManager inside the tab, looked up once for all steps.
		toolbar = Gui.onEdt(() -> Gui.first(tab, TableManager.class, t -> true));
	}

	static String text(String field) throws Exception {
		return ((JTextField) Gui.field(sheet, field)).getText();
	}

	/**
	 * The reason dictionary field is polled after the click that opens it; the wait on the first
	 * reason field confirms the code reached the form.
	 */
	static void reason(String code) throws Exception {
		Gui.click((JLabel) Gui.field(sheet, "openerReason"), 5, 5, java.awt.event.MouseEvent.BUTTON1, 1);
		DicStandard dic = Gui.waitFor(() -> Gui.field(sheet, "dicReason"), 20000);
		Dics.pick(dic, code);
		Gui.waitFor(() -> text("TFReasonDisability1").equals(code), 20000);
	}

	/**
	 * Each save is followed by answering the message that is expected, so the caption passed in
	 * decides whether a refused or a successful save is asserted.
	 */
	static void save(String message) throws Exception {
		Gui.click(toolbar.Save);
		Gui.answerMessage(message);
	}

	@Test
	public void sheetIsEnteredWithReminderBrowsedEditedAndDeletedUnlessSent() throws Exception {
		Tabs.open(a[0], tab);
		Gui.waitFor(() -> text("TFLastNInsured").equals("HAIGE" + Db.SUFFIX), 20000);
		// the new sheet has the doctor selected in the left panel
		assertEquals(Gui.onEdt(() -> C.leftPanel.getDoctorName()), Gui.onEdt(() -> text("TFDoctorName")));
		// the reason is compulsory
		save(Lang.getCaption("VsickleaveNeedReasonDisability"));
		// No sickleave row for the patient shows the save without a reason stored nothing.
		assertNull(Db.value("select id from sickleave where id_patient = ?", a[0]));

		reason("01");
		// End three days and reminder five days from now; 86400000 ms is one day.
		Date end = new Date(System.currentTimeMillis() + 3 * 86400000L), remind = new Date(System.currentTimeMillis() + 5 * 86400000L);
		Gui.onEdt(() -> {
			((Blank_SickLeave.VdateChooser) Gui.field(sheet, "jdcDatePeriod12")).setDate(end);
			((Blank_SickLeave.VdateChooser) Gui.field(sheet, "jdcDateRemaind")).setDate(remind);
			return null;
		});
		String remindText = new SimpleDateFormat("dd.MM.yyyy").format(remind);
		// The reminder chooser fills its text field asynchronously in dd.MM.yyyy, the same format
		// the organizer text uses.
		Gui.waitFor(() -> text("TFRemaindDate").equals(remindText), 20000);
		save(Lang.getCaption("KsavingSuscessful"));
		// The row must carry reason 1, the left panel's doctor, this visit, today as begin date
		// and the chosen end date as yyyy-MM-dd.
		long first = ((Number) Db.value("select id from sickleave where id_patient = ? and id_disability_reason = 1 and id_doctor = ?"
				+ " and id_visits = ? and disability1_begin = curdate() and disability1_end = ?", a[0], Gui.onEdt(() -> C.leftPanel.getDoctorIdSelected()), a[1],
				new SimpleDateFormat("yyyy-MM-dd").format(end))).longValue();
		// Exactly one organizer entry on the reminder date, with the text built from the
		// upper-case name and the dd.MM.yyyy reminder date.
		assertEquals(1L, Db.value("select count(*) from organizer o join organizer_text t on t.id = o.textid where o.date = ? and t.text = ?",
				new SimpleDateFormat("yyyy-MM-dd").format(remind), "Sick leave of MARJA HAIGE" + Db.SUFFIX + ", on " + remindText));

		// browsed, edited: the nursed person is stored
		Gui.click(toolbar.Last);
		Gui.waitFor(() -> text("TFNamber").equals(String.valueOf(first)) && text("TFReasonDisability1").equals("01"), 20000);
		Gui.click(toolbar.Edit);
		// Fields are written only once allowEdit is true.
		Gui.waitFor(() -> sheet.allowEdit, 20000);
		Gui.onEdt(() -> {
			((JTextField) Gui.field(sheet, "TFPersonalIDNursing")).setText("51801010033");
			((JTextField) Gui.field(sheet, "TFFirstNNursing")).setText("Mari");
			((JTextField) Gui.field(sheet, "TFLastNNursing")).setText("Haige");
			return null;
		});
		save(Lang.getCaption("KsavingSuscessful"));
		// concat_ws joins code, first name and last name with single spaces.
		assertEquals("51801010033 Mari Haige", Db.value("select concat_ws(' ', nursing_code, nursing_im, nursing_fam) from sickleave where id = ?", first));

		// a second sheet; the first one is sent (as the export does) and cannot be deleted, the second can
		Gui.click(toolbar.New);
		Gui.waitFor(() -> text("TFNamber").isEmpty() && sheet.allowEdit, 20000);
		reason("02");
		save(Lang.getCaption("KsavingSuscessful"));
		long second = ((Number) Db.value("select max(id) from sickleave where id_patient = ?", a[0])).longValue();
		// Only the first sheet gets is_send = 1; the second stays unsent.
		Db.exec("update sickleave set is_send = 1, date_success_send = curdate() where id = ?", first);
		Gui.click(toolbar.New);
		Gui.click(toolbar.First);
		Gui.waitFor(() -> text("TFNamber").equals(String.valueOf(first)), 20000);
		Gui.click(toolbar.Delete);
		// Deleting a sent sheet shows a refusal message with no confirmation question.
		Gui.answerMessage(Lang.getCaption("VsickleaveHadSentActionDeny"));
		Gui.click(toolbar.Next);
		Gui.waitFor(() -> text("TFNamber").equals(String.valueOf(second)), 20000);
		Gui.click(toolbar.Delete);
		// Option 0 confirms the delete question, and the success message follows.
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("VsickleaveDeleted"));
		// Delete sets data_out instead of removing the row: the sent sheet keeps a null data_out
		// and the deleted one gets a value.
		assertNull(Db.value("select data_out from sickleave where id = ?", first));
		assertNotNull(Db.value("select data_out from sickleave where id = ?", second));
		// a sheet entered after the delete is stored as a new one
		reason("02");
		save(Lang.getCaption("KsavingSuscessful"));
		// Exactly one live sheet above the deleted id shows that the entry made after the delete
		// was inserted as a new row.
		assertEquals(1L, Db.value("select count(*) from sickleave where id_patient = ? and id > ? and data_out is null", a[0], second));

		// the other patient's sheet is a new one with that patient's data
		Tabs.open(b[0], tab);
		Gui.waitFor(() -> text("TFLastNInsured").equals("TERVE" + Db.SUFFIX) && text("TFNamber").isEmpty(), 20000);
		// The other patient's list must be empty, not the first patient's sheets.
		assertEquals(0, (int) Gui.onEdt(() -> sheet.tableModelSickLeave.getRowCount()));
	}
}
