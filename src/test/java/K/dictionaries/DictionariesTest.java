/*
 * Starts the program once and drives dictionary dialogs (Dic) opened from fields that use them. It
 * covers sick-leave reasons in sl_main, medicines in sl_medicament with yes/no columns, and family
 * doctors whose speciality comes from a nested dictionary. It also covers the organizer's
 * choose-only role picker, CITO rows added from the patient popup, and rows changed by another
 * connection reaching open dictionaries. Each case checks the dialog's table, the rows read back
 * with Db.one, and the field filled by Select. Names are stored upper-cased while the table shows
 * them capitalised. After each test, any dialog still showing is hidden.
 */
package K.dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.Organizer;
import K.W;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.tabs.Tab_Patient;
import support.Bill;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;

/** Dictionaries: each way a dictionary keeps its rows, opened from a field that uses it; the refresh timer. */
public class DictionariesTest {

	/**
	 * Appended to every code and text written here, so this run's rows can be told apart from
	 * others.
	 */
	static final String S = Bill.SUFFIX;

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	/** A failed test leaves no window of it open for the next one. */
	@After
	public void closeDialogs() throws Exception {
		// Runs on the EDT and hides every showing JDialog, so a modal dictionary left open cannot
		// block the next test.
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.setVisible(false);
			return null;
		});
	}

	/** Clicks a ► opener label of a form; its dictionary opens modal. */
	static void clickOpener(Object form, String label) throws Exception {
		JLabel opener = Gui.field(form, label);
		// A single left click at (3, 3) inside the label.
		Gui.click(opener, 3, 3, MouseEvent.BUTTON1, 1);
	}

	static void close(Dic dic) throws Exception {
		Gui.click(dic.getExitButton());
		Gui.waitFor(() -> !dic.isShowing(), 10000);
	}

	/** sl_main dictionaries (DicStandard): the sick-leave reason, opened by its ► on the sick-leave form. */
	@Test
	public void sickLeaveReasonsAreAddedEditedDeletedAndChosen() throws Exception {
		Object form = C.mainFrame.rightPanel.tab_SickLeave.SickLeave;
		clickOpener(form, "openerReason");
		// The form's dicReason field stays null until the opener creates it, so waitFor polls
		// until it is set.
		Dic dic = Gui.waitFor(() -> (Dic) Gui.field(form, "dicReason"), 20000);
		Gui.waitFor(() -> dic.isShowing(), 20000);
		Gui.onEdt(() -> {
			// With no row selected, Edit must answer with the "edited row is not determined"
			// message.
			dic.tbl.clearSelection();
			return null;
		});
		Gui.click(dic.getEditButton());
		Gui.answerMessage(Lang.getCaption("KeditedRowIsNotDetermined"));

		for (String n : new String[] { "A", "B" }) {
			Gui.click(dic.getAddNewButton());
			Dics.fill(Dics.entry(), null, n + S, "reason " + n + S);
			Gui.waitFor(() -> Dics.shows(dic, 1, n + S), 10000);
		}
		// sl_main keeps the name upper-cased, under id_sl 1 and language 0.
		assertEquals("REASON A" + S, Db.one("select name from sl_main where code = ? and id_sl = 1 and language = 0", "A" + S));
		Dics.select(dic, 1, "B" + S);
		Gui.click(dic.getEditButton());
		Dics.fill(Dics.entry(), null, null, "changed reason " + S);
		// The database holds the upper-cased name, while the table shows "Changed Reason" with
		// each word capitalised.
		Gui.waitFor(() -> "CHANGED REASON ".concat(S).equals(Db.one("select name from sl_main where code = ?", "B" + S)), 10000);
		assertEquals("Changed Reason " + S, Gui.onEdt(() -> dic.dtm.getValueAt(dic.dtm.getKeyRow("B" + S, 1), 2)));

		Dics.select(dic, 1, "A" + S);
		Gui.click(dic.getDeleteButton());
		// Option 0 confirms the deletion.
		Gui.answer(0);
		Gui.waitFor(() -> !Dics.shows(dic, 1, "A" + S), 10000);
		assertNull(Db.one("select id from sl_main where code = ?", "A" + S));

		Dics.select(dic, 1, "B" + S);
		Gui.click(dic.getSelectButton());
		JTextField code = Gui.field(form, "TFReasonDisability1");
		// Select copies the chosen row's code into TFReasonDisability1.
		Gui.waitFor(() -> ("B" + S).equals(code.getText()), 10000);
	}

	/** Dictionaries read and written through their own table (here medicines, with yes/no columns), opened by ► on the prescription. */
	@Test
	public void medicinesAreAddedEditedDeletedAndChosen() throws Exception {
		Object form = C.mainFrame.rightPanel.tab_Recept.Recept;
		clickOpener(form, "openerMedicamentsList");
		// W.dicMedicine is null until the opener builds it, so both null and a hidden dialog keep
		// polling.
		Dic dic = Gui.waitFor(() -> W.dicMedicine != null && W.dicMedicine.isShowing() ? W.dicMedicine : null, 20000);

		Gui.click(dic.getAddNewButton());
		// The extra "true" ticks the first yes/no column, so s50 is read back as 1 and s75 as 0.
		Dics.fill(Dics.entry(), null, "MA" + S, "first med " + S, "1 tbl", "true");
		Gui.waitFor(() -> Dics.shows(dic, 1, "MA" + S), 10000);
		Gui.click(dic.getAddNewButton());
		Dics.fill(Dics.entry(), null, "MB" + S, "second med " + S, "2 tbl");
		Gui.waitFor(() -> Dics.shows(dic, 1, "MB" + S), 10000);
		assertEquals("FIRST MED " + S + ",1,0", Db.one("select concat_ws(',', name, s50, s75) from sl_medicament where kod = ?", "MA" + S));

		// A second MA code is refused with three messages in turn: the insert error, the
		// database's duplicate entry and the code-exists notice.
		Gui.click(dic.getAddNewButton());
		AddingEntry twin = Dics.entry();
		Dics.fill(twin, null, "MA" + S, "twin");
		Gui.answerMessage(Lang.getCaption("KerrorInsert"));
		Gui.answerMessage("Duplicate entry");
		Gui.answerMessage(Lang.getCaption("KrowWithThisCodeAlreadyExists"));
		Gui.click(twin.getButtonCancel());
		// Option 1 answers the question shown after Cancel; only one MA row may remain.
		Gui.answer(1);
		assertEquals("1", Db.one("select count(*) from sl_medicament where kod = ?", "MA" + S));

		Dics.select(dic, 1, "MB" + S);
		Gui.click(dic.getEditButton());
		Dics.fill(Dics.entry(), null, null, "second med changed " + S);
		Gui.waitFor(() -> ("SECOND MED CHANGED " + S).equals(Db.one("select name from sl_medicament where kod = ?", "MB" + S)), 10000);
		Dics.select(dic, 1, "MA" + S);
		Gui.click(dic.getDeleteButton());
		Gui.answer(0);
		Gui.waitFor(() -> !Dics.shows(dic, 1, "MA" + S), 10000);
		assertNull(Db.one("select id from sl_medicament where kod = ?", "MA" + S));

		// Filtering with the lower-case "mb" text must leave exactly one row, the upper-cased MB
		// medicine.
		assertEquals(1, (int) Gui.onEdt(() -> {
			dic.filterField.setText("mb" + S);
			return dic.tbl.getRowCount();
		}));
		Dics.select(dic, 1, "MB" + S);
		Gui.click(dic.getSelectButton());
		JTextComponent medicine = Gui.field(form, "paneMedicament");
		// Select puts the medicine's stored upper-case name into paneMedicament.
		Gui.waitFor(() -> ("SECOND MED CHANGED " + S).equals(medicine.getText()), 10000);
	}

	/** Family doctors: their speciality is chosen in a dictionary field inside the entry dialog; opened by ".." on the patient form. */
	@Test
	public void familyDoctorsKeepTheSpecialityChosenForThem() throws Exception {
		Tab_Patient tab = C.mainFrame.rightPanel.tab_Patient;
		Gui.click(tab.fields[Tab_Patient.iFamilyDocID].dicButton);
		Dic dic = Gui.waitFor(() -> W.dicDoctors.isShowing() ? W.dicDoctors : null, 20000);
		Gui.onEdt(() -> {
			dic.tbl.clearSelection();
			return null;
		});
		// Delete with no selection gives the same "not determined" message as Edit.
		Gui.click(dic.getDeleteButton());
		Gui.answerMessage(Lang.getCaption("KeditedRowIsNotDetermined"));

		// Each pair holds a doctor code and the code of the speciality picked for that doctor.
		String[][] docs = { { "FA" + S, "E300" }, { "FB" + S, "E120" } };
		for (String[] d : docs) {
			Gui.click(dic.getAddNewButton());
			AddingEntry e = Dics.entry();
			FieldWithSelection spec = dic.fieldsWithSelection[DicDoctors.iSpec];
			// The speciality button inside the entry dialog opens dicSpecialities over it; Select
			// fills spec.field with the chosen code.
			Gui.click(spec.button);
			Gui.waitFor(() -> W.dicSpecialities.isShowing(), 10000);
			Dics.select(W.dicSpecialities, 1, d[1]);
			Gui.click(W.dicSpecialities.getSelectButton());
			Gui.waitFor(() -> d[1].equals(spec.field.getText()), 10000);
			Dics.fill(e, null, d[0], "doctor " + d[0]);
			Gui.waitFor(() -> Dics.shows(dic, 1, d[0]), 10000);
		}
		// FA's row keeps the picked speciality as its id, and FB's row joins back to the E120
		// code.
		assertEquals("DOCTOR FA" + S + ",16", Db.one("select concat_ws(',', f.fio, f.spec_id) from family_doc f where f.kod = ?", "FA" + S));
		assertEquals("E120", Db.one("select s.kod from family_doc f join sl_spec s on s.id = f.spec_id where f.kod = ?", "FB" + S));

		Dics.select(dic, 1, "FB" + S);
		Gui.click(dic.getEditButton());
		AddingEntry edit = Dics.entry();
		// Editing shows the stored speciality's name, THERAPIST, in the highlight field.
		assertEquals("THERAPIST", Gui.onEdt(() -> dic.fieldsWithSelection[DicDoctors.iSpec].highlightField.getText()));
		// Only the address is changed; the next check shows the speciality stays E120.
		Dics.fill(edit, null, null, null, null, "Tartu");
		Gui.waitFor(() -> "TARTU".equals(Db.one("select address from family_doc where kod = ?", "FB" + S)), 10000);
		assertEquals("E120", Db.one("select s.kod from family_doc f join sl_spec s on s.id = f.spec_id where f.kod = ?", "FB" + S));

		Dics.select(dic, 1, "FA" + S);
		Gui.click(dic.getSelectButton());
		// Select writes the doctor's stored name into the patient form's family doctor field.
		Gui.waitFor(() -> ("DOCTOR FA" + S).equals(((JTextField) tab.fields[Tab_Patient.iFamilyDocID].jfield).getText()), 10000);
	}

	/** The organizer's group picker lists the roles of the program, which are no table: it offers choosing only. */
	@Test
	public void rolePickerOfTheOrganizerOffersNoEditing() throws Exception {
		// The Organizer constructor taking a KDate is not accessible from here, so it is called
		// through reflection with setAccessible.
		Constructor<Organizer> make = Organizer.class.getDeclaredConstructor(KDate.class);
		make.setAccessible(true);
		Organizer organizer = Gui.onEdt(() -> make.newInstance(new KDate()));
		FieldWithSelection group = Gui.field(organizer, "fwsGroup");
		Gui.click(group.button);
		Dic dic = Gui.waitFor(() -> W.dicUserRangs.isShowing() ? W.dicUserRangs : null, 20000);
		// Neither the delete nor the edit button is among the dictionary's buttons.
		assertFalse(Gui.onEdt(() -> dic.buttons.contains(dic.deleteButton) || dic.buttons.contains(dic.editButton)));
		// Choosing rang id 2 must put "2" into the group field.
		Dics.select(dic, DicUserRangs.iRangId, 2L);
		Gui.click(dic.getSelectButton());
		Gui.waitFor(() -> "2".equals(group.field.getText()), 10000);
		Gui.onEdt(() -> {
			organizer.dispose();
			return null;
		});
	}

	/** CITO added from the patient popup of the left panel for the patient, doctor and visit type chosen there. */
	@Test
	public void citoIsAddedFromThePatientPopup() throws Exception {
		// The patient with the lowest id whose data_out is null.
		Long patientId = Long.valueOf(Db.one("select min(id) from patient where data_out is null"));
		// Two actions are saved; the empty third one checks the compulsory-fields message and then
		// breaks out of the loop, so only two rows match at the end.
		for (String action : new String[] { "first cito " + S, "second cito " + S, "" }) {
			Gui.onEdt(() -> {
				C.leftPanel.setSelectedDoctorId(1);
				int row = C.leftPanel.tablePatient.convertRowIndexToView(C.tableModelPatient.getKeyRow(patientId, 1));
				// The highlighted patient row and the first visit row are set directly, so the
				// popup works on this patient and visit type.
				C.leftPanel.tablePatient.highlightedRow = row;
				C.leftPanel.tableVisit.setRowSelectionInterval(0, 0);
				return null;
			});
			Gui.onEdt(() -> {
				C.leftPanel.showPopupPatient(new java.awt.Point(20, 20));
				return null;
			});
			Gui.click(Gui.popupItem("CITO"));
			AddingEntry e = Dics.entry();
			if (action.isEmpty()) {
				Gui.onEdt(() -> {
					((KDateChooser) e.fields[DicCITO.iDate]).setDate(null);
					return null;
				});
				Gui.click(e.getButtonOk());
				Gui.answerMessage(Lang.getCaption("KyouDidn'tFillAllCompulsoryFields"));
				Gui.onEdt(() -> {
					e.dispose();
					return null;
				});
				break;
			}
			// The doctor field comes filled with the doctor chosen in the left panel.
			assertEquals(C.leftPanel.getDoctorName(), Gui.onEdt(() -> ((JTextComponent) e.fields[DicCITO.iDoctor]).getText()));
			Dics.fill(e, null, null, null, null, null, action);
			Gui.waitFor(() -> !e.isShowing(), 10000);
			// The row stores the patient, doctor and visit type chosen in the left panel, for
			// today.
			assertEquals(patientId + "," + C.leftPanel.getDoctorIdSelected() + "," + C.leftPanel.getVisitType(),
					Db.one("select concat_ws(',', id_patient, id_doctor, id_visit) from cito where action = ? and date = curdate()", action));
			assertTrue(Gui.onEdt(() -> Dics.shows(W.dicCITO, DicCITO.iAction, action)));
		}
		// The pattern matches both "first cito" and "second cito"; the empty action was never
		// saved.
		assertEquals("2", Db.one("select count(*) from cito where action like ?", "%cito " + S));
	}

	/** Rows written by another connection reach the open program's dictionaries on the next tick of the refresh timer. */
	@Test
	public void rowsChangedElsewhereReachTheOpenDictionaries() throws Exception {
		Gui.onEdt(() -> {
			// Both dictionaries are created first, so they are already open when the rows change.
			W.makeDicDiagnoses();
			W.makeDicCITO();
			return null;
		});
		// The first diagnosis's code, whose text is renamed below.
		String old = Db.one("select kod from sl_diagnos order by id limit 1");
		Db.exec("insert into sl_diagnos (kod, diagnos) values (?, ?), (?, ?)", "RA" + S, "NEW ONE " + S, "RB" + S, "NEW TWO " + S);
		Db.exec("update sl_diagnos set diagnos = ? where kod = ?", "RENAMED " + S, old);
		Db.exec("insert into cito (date, id_patient, id_doctor, id_visit, action) values (curdate(), 1, 1, 1, ?)", "elsewhere " + S);
		// Up to 150 seconds are allowed for the refresh timer's next tick to bring the new rows
		// in.
		Gui.waitFor(() -> Dics.shows(W.dicDiagnoses, 1, "RA" + S) && Dics.shows(W.dicDiagnoses, 1, "RB" + S), 150000);
		// The renamed text replaces the old one in the row the dictionary already showed.
		assertEquals("RENAMED " + S, Gui.onEdt(() -> W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.dtm.getKeyRow(old, 1), 2)));
		Gui.waitFor(() -> Dics.shows(W.dicCITO, DicCITO.iAction, "elsewhere " + S), 10000);
	}
}
