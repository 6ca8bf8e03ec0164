/*
 * Drives the Registry's day tables the way a user does, with popup items, double clicks and
 * dialogs, and checks each result in two places: the table model cell on the event thread and the
 * registry row in the database. start builds the doctor, visit type and patients once, and the
 * static helpers read a day's cell or one patient's registry column. The tests book different
 * patients, so entry can find each test's booking by doctor and patient alone.
 */
package K.tabs.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDateChooser;
import K.dictionaries.AddingEntry;
import K.dictionaries.DicCITO;
import K.tabs.BlankPacientCard;
import V.TableManager;
import support.Db;
import support.Dics;
import support.Gui;
import support.Reg;

/** The Registry's cells, as a user works them with the popup and double clicks, on a doctor and patients entered here. */
public class DayTest {

	/**
	 * Copied from Reg after it has entered them, so that every test and helper uses the same
	 * doctor and the same visit type.
	 */
	static Integer doctor, visitType;
	static Long anna, boris, dora;

	@BeforeClass
	public static void start() throws Exception {
		Reg.enterDoctorVisitTypeAndPatient();
		doctor = Reg.doctor;
		visitType = Reg.visitType;
		anna = Reg.patient;
		boris = Reg.newPatient("Boris" + Db.SUFFIX, "Boris");
		dora = Reg.newPatient("Dora" + Db.SUFFIX, "Dora");
		// The Registry tab is shown once here, and every test starts its popups on its day tables.
		Reg.showTab(C.tabRegistry);
	}

	/**
	 * The row is the slot's model row, such as 108. From the tests below, column 3 holds the name,
	 * 4 the patient id, 1 the visited state, 2 the note flag and 12 the visit id.
	 */
	static Object cell(int day, int row, int column) throws Exception {
		return Gui.onEdt(() -> C.tabRegistry.days[day].dtmDay.getValueAt(row, column));
	}

	static Day day(int i) {
		return C.tabRegistry.days[i];
	}

	static String date(int day) {
		return day(day).date.toMysqlString();
	}

	/**
	 * The column text is pasted into the SQL, so a caller can pass an expression such as
	 * concat(date, ' ', time) and compare a whole booking in one string.
	 */
	static Object entry(String column, Long patient) throws Exception {
		return Db.value("select " + column + " from registry where doctor_id = ? and patient_id = ?", doctor, patient);
	}

	@Test
	public void bookingIsMovedThenCancelled() throws Exception {
		Gui.select(C.leftPanel.tablePatient, 1, anna);
		// Without a visit type nothing is booked.
		Gui.onEdt(() -> {
			C.leftPanel.tableVisit.clearSelection();
			return null;
		});
		// The left panel's visit type selection was cleared just above, so this Add is refused
		// with a message and no row is stored.
		Reg.popup(day(0), 108, Lang.getCaption("Kadd") + ": ");
		Gui.answerMessage(Lang.getCaption("KyouDidntSelectVisit"));
		assertNull(entry("id", anna));
		Gui.select(C.leftPanel.tableVisit, 0, visitType);

		Reg.popup(day(0), 108, Lang.getCaption("Kadd") + ": ");
		assertEquals("Anna" + Db.SUFFIX.toLowerCase() + " Anna", cell(0, 108, 3));
		// A booking on slot 108 is stored as time 108 with row_count 6 and the chosen visit type.
		assertEquals(date(0) + " 108 6 " + visitType, Db.value("select concat(date, ' ', time, ' ', row_count, ' ', visit_type) from registry where doctor_id = ? and patient_id = ?", doctor, anna));

		// A reschedule takes two popups: the plain item on the source cell picks the booking, and
		// the item with ": " on the target cell puts it there.
		Reg.popup(day(0), 108, Lang.getCaption("Kreschedule"));
		Reg.popup(day(1), 120, Lang.getCaption("Kreschedule") + ": ");
		assertEquals(date(1) + " 120", entry("concat(date, ' ', time)", anna));
		assertNull(cell(0, 108, 4));
		assertEquals(anna, cell(1, 120, 4));

		Reg.popup(day(1), 120, Lang.getCaption("KdeleteEntry"));
		Gui.answer(0);
		// The delete is polled for up to 10 seconds before the cell is checked.
		Gui.waitFor(() -> entry("id", anna) == null, 10000);
		assertNull(cell(1, 120, 4));
	}

	@Test
	public void visitedNotVisitedAndNote() throws Exception {
		Gui.select(C.leftPanel.tablePatient, 1, boris);
		Reg.popup(day(2), 132, Lang.getCaption("Kadd") + ": ");
		Reg.popup(day(2), 132, Lang.getCaption("Kvisited"));
		// Visited stores 1 and Unvisited stores 2, in the database and in cell column 1 alike.
		assertEquals(1, entry("visited", boris));
		assertEquals(1, cell(2, 132, 1));
		Reg.popup(day(2), 132, Lang.getCaption("Kunvisited"));
		assertEquals(2, entry("visited", boris));
		assertEquals(2, cell(2, 132, 1));

		Reg.popup(day(2), 132, Lang.getCaption("KaddNote"));
		JDialog note = Gui.waitFor(() -> Gui.dialogWith(AbstractButton.class, b -> b == noteDialog().buttonOk), 10000);
		Gui.onEdt(() -> {
			noteDialog().jtpNote.setText("Bring X-ray " + Db.SUFFIX);
			return null;
		});
		Gui.click(noteDialog().buttonOk);
		Gui.waitFor(() -> !note.isShowing(), 10000);
		assertEquals(1, entry("hasnote", boris));
		assertEquals("Bring X-ray " + Db.SUFFIX, Db.value("select note from registry_notes n join registry r on r.id = n.registry_id where r.patient_id = ?", boris));
		assertEquals(1, cell(2, 132, 2));

		// A note on a free slot keeps the slot; a booking there takes the noted entry. The save shows
		// the Registry again, with a booking that another workplace made meanwhile.
		long eva = Db.exec("insert into patient (firstname, lastname, data_in) values ('Eva', ?, now())", "Eva" + Db.SUFFIX);
		// This row is written straight into the database, in the way another workplace would book,
		// so that it only reaches the table when the view reloads.
		Db.exec("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type) values (?, 150, 6, ?, ?, ?)", date(2), doctor, eva, visitType);
		Reg.popup(day(2), 138, Lang.getCaption("KaddNote"));
		Gui.waitFor(() -> noteDialog() != null, 10000);
		Gui.onEdt(() -> {
			noteDialog().jtpNote.setText("Keep free " + Db.SUFFIX);
			return null;
		});
		Gui.click(noteDialog().buttonOk);
		String slot = "select concat(patient_id, ' ', hasnote) from registry where doctor_id = ? and date = ? and time = 138";
		// Patient id 0 with hasnote 1 is a slot held by a note with no patient in it.
		Gui.waitFor(() -> "0 1".equals(Db.value(slot, doctor, date(2))), 10000);
		assertEquals(1, cell(2, 138, 2));
		// The Eva booking is polled because it only shows once the note save has reloaded the day.
		assertEquals(eva, Gui.waitFor(() -> day(2).dtmDay.getValueAt(150, 4), 10000));
		Reg.popup(day(2), 138, Lang.getCaption("Kadd") + ": ");
		// The booking takes over the noted row: the patient becomes Boris and hasnote stays 1.
		assertEquals(boris + " 1", Db.value(slot, doctor, date(2)));
		assertEquals(boris, cell(2, 138, 4));
	}

	static JDialogNote noteDialog() {
		return Gui.window(JDialogNote.class);
	}

	@Test
	public void newPatientIsAddedThenBookedAndItsVisitOpenedFromTheSlot() throws Exception {
		Gui.onEdt(() -> {
			C.leftPanel.tablePatient.clearSelection();
			return null;
		});
		Reg.popup(day(3), 150, Lang.getCaption("KnewPatient"));
		Gui.waitFor(() -> C.mainFrame.rightPanel.tab_Patient.isShowing(), 10000);
		Reg.fillPatient("Cyril" + Db.SUFFIX, "Cyril");
		Gui.click(Gui.onEdt(() -> Gui.first(C.mainFrame.rightPanel.tab_Patient, AbstractButton.class, b -> Lang.getCaption("Ksave").equals(b.getText()))));
		Gui.answerMessage(Lang.getCaption("KinsertingSuscessful"));
		// The patient is looked up by the upper-cased last name.
		Long cyril = Gui.waitFor(() -> (Long) Db.value("select id from patient where lastname = ?", ("Cyril" + Db.SUFFIX).toUpperCase()), 10000);
		Gui.waitFor(() -> C.tabRegistry.isShowing(), 10000);
		assertEquals(date(3) + " 150", entry("concat(date, ' ', time)", cyril));
		assertEquals(cyril, cell(3, 150, 4));

		// A double click on the booking opens the patient's card on a new visit of that slot; saved
		// with a diagnosis, the visit is tied to the booking.
		Reg.click(day(3).jtDay, Reg.viewRow(day(3), 150), MouseEvent.BUTTON1, 2);
		Gui.waitFor(() -> C.tabPatientCard.isShowing(), 10000);
		BlankPacientCard card = C.tabPatientCard.blankPacientCard;
		// The card's last visit row has the date of the booked day.
		assertEquals(day(3).date.date, Gui.onEdt(() -> card.dtmVisits.getValueAt(card.dtmVisits.getRowCount() - 1, 2)));
		Gui.click(card.jbAddDiagnose);
		Gui.waitFor(() -> W.dicDiagnoses.isShowing(), 10000);
		Gui.onEdt(() -> {
			W.dicDiagnoses.tbl.setRowSelectionInterval(0, 0);
			return null;
		});
		Gui.click(W.dicDiagnoses.selectButton);
		Gui.waitFor(() -> card.dtmDiagnoses.getRowCount() == 1, 10000);
		Gui.click(Gui.onEdt(() -> Gui.first(C.tabPatientCard, TableManager.class, m -> true)).Save);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		// The saved visit is found through its registry_id, and then the registry row's visit_id
		// and cell column 12 must both point back to it.
		Object visit = Gui.waitFor(() -> Db.value("select vis_id from visits where patient_id = ? and registry_id = ?", cyril, entry("id", cyril)), 20000);
		assertEquals(visit, entry("visit_id", cyril));
		assertEquals(visit, cell(3, 150, 12));
		Reg.showTab(C.tabRegistry);
		// Once a visit is tied to the booking, its popup no longer offers Delete entry.
		assertFalse(Reg.popupOffers(day(3), 150, Lang.getCaption("KdeleteEntry"), true));
	}

	@Test
	public void citoOfThePatientIsPlacedIntoASlot() throws Exception {
		// A CITO entered for the patient from its popup in the left panel.
		Gui.select(C.leftPanel.tablePatient, 1, dora);
		// The CITO item comes from the right-click popup on the selected patient's row in the left
		// panel.
		Reg.rightClickHovered(C.leftPanel.tablePatient, C.leftPanel.tablePatient.getSelectedRow());
		Reg.release("CITO");
		AddingEntry entry = Dics.entry();
		Gui.onEdt(() -> {
			((KDateChooser) entry.fields[DicCITO.iDate]).setDate(day(4).date.date);
			return null;
		});
		Gui.click(entry.getButtonOk());
		Gui.waitFor(() -> Db.value("select id from cito where id_patient = ? and id_doctor = ? and data_out is null", dora, doctor), 10000);
		Gui.waitFor(() -> day(4).jbCito.isEnabled(), 10000);

		// The day's CITO button lists it; "Add to registry" takes it, a right click on a free slot places it.
		Gui.click(day(4).jbCito);
		Gui.waitFor(() -> W.dicCITO.isShowing() && W.dicCITO.tbl.getRowCount() > 0, 10000);
		Gui.onEdt(() -> {
			// Names are compared in upper case. If several rows match Dora's name, the last one
			// stays selected.
			for (int row = 0; row < W.dicCITO.tbl.getRowCount(); row++)
				if (String.valueOf(W.dicCITO.tbl.getValueAt(row, W.dicCITO.tbl.convertColumnIndexToView(DicCITO.iPatient))).toUpperCase().startsWith(("Dora" + Db.SUFFIX).toUpperCase()))
					W.dicCITO.tbl.setRowSelectionInterval(row, row);
			return null;
		});
		Gui.click(W.dicCITO.addNewButton);
		Gui.waitFor(() -> !W.dicCITO.isShowing(), 10000);
		// After Add to registry has taken the CITO, the popup on free slot 100 places it there
		// with the doctor's visit type.
		Reg.popup(day(4), 100, Lang.getCaption("VcitoInsertFuture"));
		assertEquals(date(4) + " 100 " + visitType, entry("concat(date, ' ', time, ' ', visit_type)", dora));
		assertTrue(Db.value("select data_out from cito where id_patient = ? and id_doctor = ?", dora, doctor) != null);
		assertEquals(dora, cell(4, 100, 4));
		// Placing the CITO sets data_out on it and puts IdCITO back to -1.
		assertEquals(-1, C.tabRegistry.IdCITO);
	}
}
