package K.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JComboBox;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.JTable;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

import com.toedter.calendar.JDateChooser;

import K.C;
import K.DicShowNotes;
import K.JDialogShowVisits;
import K.Lang;
import K.W;
import K.common.helpingClasses.FieldWithImage;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.dictionaries.AddingEntry;
import K.tabs.registry.Day;
import K.tabs.registry.JDialogNote;
import V.TableManager;
import connection.MyCon;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;
import support.Reg;

/** Patient card: a visit opened from the registry, its parts entered, saved, read back and closed; moving between visits; the visits dialog. A new booking's visit over an unsaved card, auto-commit after a refused save, the header of a patient without visits. A new case left unsaved for another booking's card keeps its own booking; the case moved to is shown after the save. A case whose save failed there keeps its own booking. */
public class BlankPacientCardTest {

	static BlankPacientCard card;
	static TableManager toolbar;

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		card = C.tabPatientCard.blankPacientCard;
		toolbar = Gui.onEdt(() -> Gui.first(C.tabPatientCard, TableManager.class, m -> true));
		Gui.select(C.leftPanel.tableDoctor, 1, 1);
		Gui.select(C.leftPanel.tableVisit, 0, 1);
	}

	/** Books the patient into a free slot shown in the registry (from the given day on) and opens its card on the new visit. */
	static int[] openNewVisit(Long patient, int fromDay) throws Exception {
		int[] slot = book(patient, fromDay);
		Gui.clickModelRow(C.tabRegistry.days[slot[0]].jtDay, slot[1], MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("VtabPatientCard")));
		Gui.waitFor(() -> C.tabPatientCard.isShowing() && card.getVisitId() == null && card.jtVisits.getSelectedRow() >= 0, 10000);
		return slot;
	}

	/** Books the patient again and opens the new booking's card over the unsaved case, which is saved at the question. */
	static void openNewBookingSavingTheCase(Long patient) throws Exception {
		int[] slot = book(patient, 0);
		Gui.clickModelRow(C.tabRegistry.days[slot[0]].jtDay, slot[1], MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("VtabPatientCard")));
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		Gui.waitFor(() -> card.getVisitId() == null, 10000);
	}

	/** Books the patient into a free slot shown in the registry (from the given day on); returns {day, row}. */
	static int[] book(Long patient, int fromDay) throws Exception {
		Reg.showTab(C.tabRegistry);
		Gui.select(C.leftPanel.tablePatient, 1, patient);
		int[] slot = Gui.onEdt(() -> {
			for (int d = fromDay; d < C.tabRegistry.days.length; d++)
				for (int r = 96 + (int) (Math.random() * 60); r < 280; r++) {
					boolean free = C.tabRegistry.days[d].jtDay.convertRowIndexToView(r) >= 0;
					for (int i = r; i < r + 6; i++)
						free &= C.tabRegistry.days[d].dtmDay.getValueAt(i, 8) == null && C.tabRegistry.days[d].dtmDay.getValueAt(i, 4) == null;
					if (free)
						return new int[] { d, r };
				}
			return null;
		});
		Day day = C.tabRegistry.days[slot[0]];
		int row = slot[1];
		Gui.clickModelRow(day.jtDay, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("Kadd") + ": "));
		Gui.waitFor(() -> patient.equals(day.dtmDay.getValueAt(row, 4)), 10000);
		return slot;
	}

	static void append(Document doc, String text) throws Exception {
		Gui.onEdt(() -> {
			doc.insertString(doc.getLength(), text, null);
			return null;
		});
	}

	/** Edits a table cell through its own cell editor, as a click in the cell does, choosing the combo item. */
	static void chooseInCell(JTable table, int viewRow, int modelColumn, int item) throws Exception {
		Gui.onEdt(() -> {
			table.editCellAt(viewRow, table.convertColumnIndexToView(modelColumn));
			((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(item);
			table.getCellEditor().stopCellEditing();
			return null;
		});
	}

	static void save() throws Exception {
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
	}

	/** Selects another patient and the patient again, so the card reads the patient's visits anew. */
	static void reread(Long patient, Long other) throws Exception {
		Gui.select(C.leftPanel.tablePatient, 1, other);
		Gui.waitFor(() -> other.equals(card.lastPatientId), 10000);
		Gui.select(C.leftPanel.tablePatient, 1, patient);
		Gui.waitFor(() -> patient.equals(card.lastPatientId), 10000);
	}

	/** A new patient with a visit opened from the registry, given a diagnosis and saved; returns {patient, visit}. */
	static Long[] patientWithVisit(String name, String diagnosis) throws Exception {
		Long patient = Reg.newPatient(name + Db.SUFFIX, "Kaarel");
		openNewVisit(patient, 0);
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, diagnosis);
		save();
		return new Long[] { patient, Gui.onEdt(() -> card.getVisitId()) };
	}

	static <T extends Window> T window(Class<T> type) throws Exception {
		return Gui.waitFor(() -> Gui.window(type), 10000);
	}

	static final String PROCEDURES = "select group_concat(concat_ws(' ', p.kod, nullif(v.p_text, ''), n.kod) order by p.kod) from visit_procedures v join sl_procedures p on p.id = v.p_code"
			+ " left join visit_nscps vn on vn.proc_id = v.id left join sl_nscps n on n.id = vn.n_code where v.visit_id = ?";

	@Test
	public void visitOfTheSelectedPatientIsEnteredSavedAndReadBack() throws Exception {
		Long other = Reg.newPatient("Aother" + Db.SUFFIX, "Olev");
		Long patient = Reg.newPatient("Card" + Db.SUFFIX, "Kaarel");
		// The card shown takes up the patient just saved.
		Reg.showTab(C.tabPatientCard);
		Gui.waitFor(() -> patient.equals(card.lastPatientId), 10000);
		assertEquals(0, (int) Gui.onEdt(() -> card.dtmVisits.getRowCount()));

		openNewVisit(patient, 0);
		// A visit without a diagnosis is refused; the connection gets its auto-commit back.
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("KdiagnosisCannotBeBlank"));
		Gui.answerMessage(Lang.getCaption("KsavingUnSuscessful"));
		assertTrue(Gui.onEdt(() -> MyCon.getAutoCommit()));

		append(card.jtfComplaints.getDocument(), " cough " + Db.SUFFIX);
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J06.9");
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J20.9");
		chooseInCell(card.jtDiagnoses, 1, BlankPacientCard.iDiagnoseFinal, 1);
		append(card.jtfTreatment.getDocument(), "Rest " + Db.SUFFIX);
		// The visit type's procedure is there; an operation is added with a remark and its NSCP code.
		assertEquals("3002", Gui.onEdt(() -> card.dtmProcedures.getValueAt(0, BlankPacientCard.iProcedureCode)));
		Gui.click(card.jbAddProcedure);
		Dics.pick(() -> W.dicProcedures, 1, "1Z0102");
		Gui.onEdt(() -> {
			card.jtfProceduresText.setText("left cheek " + Db.SUFFIX); // over the doctor's typical remark, if there is one
			return null;
		});
		Gui.click(card.jbAddNSCP);
		Dics.pick(() -> W.dicNSCP, 1, "QAB00");
		save();

		Long visit = Gui.onEdt(() -> card.getVisitId());
		assertEquals(patient + " " + Db.SUFFIX + " Rest " + Db.SUFFIX, Db.one("select concat(patient_id, ' ', substring_index(complaints, 'cough ', -1), ' ', treatment_plan) from visits where vis_id = ?", visit));
		assertEquals("J06.9 0,J20.9 1", Db.one("select group_concat(kod, ' ', is_final order by kod) from visit_diagnoses join sl_diagnos d on d.id = d_code where visit_id = ?", visit));
		assertEquals("1Z0102 left cheek " + Db.SUFFIX + " QAB00,3002", Db.one(PROCEDURES, visit));
		assertEquals(visit.toString(), Db.one("select visit_id from registry where patient_id = ?", patient));

		// Read back from the database.
		reread(patient, other);
		Gui.onEdt(() -> {
			assertEquals(visit, card.getVisitId());
			assertTrue(card.jtfComplaints.getText().contains("cough " + Db.SUFFIX));
			assertEquals("Rest " + Db.SUFFIX, card.jtfTreatment.getText());
			assertEquals(2, card.dtmDiagnoses.getRowCount());
			assertEquals(1, card.dtmDiagnoses.getValueAt(card.dtmDiagnoses.getKeyRow("J20.9", BlankPacientCard.iDiagnoseCode), BlankPacientCard.iDiagnoseFinal));
			assertEquals(2, card.dtmProcedures.getRowCount());
			int op = card.jtProcedures.convertRowIndexToView(card.dtmProcedures.getKeyRow("1Z0102", BlankPacientCard.iProcedureCode));
			card.jtProcedures.setRowSelectionInterval(op, op);
			assertEquals("left cheek " + Db.SUFFIX, card.jtfProceduresText.getText());
			assertEquals(1, card.jtNSCP.getRowCount());
			assertEquals("QAB00", card.jtNSCP.getValueAt(0, card.jtNSCP.convertColumnIndexToView(BlankPacientCard.iNSCPCode)));
			return null;
		});

		// A procedure and an NSCP code are changed with a double click (the dictionary opens on the row's own entry).
		Gui.clickModelRow(card.jtProcedures, Gui.onEdt(() -> card.dtmProcedures.getKeyRow("3002", BlankPacientCard.iProcedureCode)), MouseEvent.BUTTON1, 2);
		Gui.waitFor(() -> W.dicProcedures.isShowing() && "3002".equals(W.dicProcedures.dtm.getValueAt(W.dicProcedures.tbl.convertRowIndexToModel(W.dicProcedures.tbl.getSelectedRow()), 1)), 10000);
		Dics.pick(() -> W.dicProcedures, 1, "3004");
		Gui.clickModelRow(card.jtProcedures, Gui.onEdt(() -> card.dtmProcedures.getKeyRow("1Z0102", BlankPacientCard.iProcedureCode)), MouseEvent.BUTTON1, 1);
		Gui.clickRow(card.jtNSCP, 0, MouseEvent.BUTTON1, 2);
		Gui.waitFor(() -> W.dicNSCP.isShowing() && "QAB00".equals(W.dicNSCP.dtm.getValueAt(W.dicNSCP.tbl.convertRowIndexToModel(W.dicNSCP.tbl.getSelectedRow()), 1)), 10000);
		Dics.pick(() -> W.dicNSCP, 1, "QBB00");
		save();
		assertEquals("1Z0102 left cheek " + Db.SUFFIX + " QBB00,3004", Db.one(PROCEDURES, visit));
	}

	@Test
	public void doctorsTypicalTextsAreKeptAndOffered() throws Exception {
		Long[] first = patientWithVisit("Typical", "K02.1");
		Gui.onEdt(() -> {
			card.jtfTreatment.setText("Fluoride " + Db.SUFFIX); // over an earlier typical treatment, if there is one
			return null;
		});
		Gui.click(card.jcbTypicalTreatment);
		Gui.answer(0);
		Gui.click(card.jbAddProcedure);
		Dics.pick(() -> W.dicProcedures, 1, "4401");
		Gui.onEdt(() -> {
			card.jtfProceduresText.setText("upper left " + Db.SUFFIX);
			return null;
		});
		Gui.click(card.jcbTypicalProcedureRemark);
		save();
		assertEquals("Fluoride " + Db.SUFFIX, Db.one("select text from typical_diagnose where id_doctor = 1 and diagnose_code = 'K02.1'"));
		assertEquals("upper left " + Db.SUFFIX, Db.one("select text from typical_proc_remarks where id_doctor = 1 and proc_code = '4401'"));

		// Another patient's visit takes them: the treatment when the visit is read with the diagnosis, the remark with a new procedure.
		patientWithVisit("Typicaltwo", "K02.1");
		Gui.waitFor(() -> card.jtfTreatment.getText().equals("Fluoride " + Db.SUFFIX), 10000);
		Gui.click(card.jbAddProcedure);
		Dics.pick(() -> W.dicProcedures, 1, "4401");
		Gui.waitFor(() -> card.jtfProceduresText.getText().equals("upper left " + Db.SUFFIX), 10000);
		save();
		Long visit = Gui.onEdt(() -> card.getVisitId());
		assertEquals("Fluoride " + Db.SUFFIX, Db.one("select treatment_plan from visits where vis_id = ?", visit));
		assertEquals("3002,4401", Db.one(PROCEDURES, visit)); // the typical remark is shown, not stored
		assertTrue(visit > first[1]);
	}

	@Test
	public void analysisWithPhotoIsSavedAndViewed() throws Exception {
		Long visit = patientWithVisit("Xray", "J06.9")[1];
		File png = File.createTempFile("xray", ".png");
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		Gui.click(card.jbAddAnalise);
		AddingEntry entry = window(AddingEntry.class);
		Gui.onEdt(() -> {
			((JDateChooser) entry.fields[1]).setDate(new Date());
			card.dicResults.fieldsWithSelection[2].setSelectionById(1L);
			((JTextPane) entry.fields[4]).setText("No fracture " + Db.SUFFIX);
			Gui.first(entry, JCheckBox.class, b -> Lang.getCaption("Ktypical").equals(b.getText())).setSelected(true);
			return null;
		});
		Gui.click(((FieldWithImage) entry.fields[5]).buttonAdd);
		Gui.chooseFile(png);
		Gui.waitFor(() -> ((FieldWithImage) entry.fields[5]).label.getImagePrimar() != null, 10000);
		Gui.click(entry.getButtonOk());
		Gui.waitFor(() -> !entry.isShowing(), 10000);
		assertEquals("RTG NO FRACTURE " + Db.SUFFIX + " 1 1", Db.one("select concat_ws(' ', t.kod, upper(a.text), a.photo_exists, a.photo is not null) from visit_analises a"
				+ " join sl_analise_types t on t.id = a.analise_id where a.vis_id = ?", visit));
		assertEquals("NO FRACTURE " + Db.SUFFIX, Db.one("select upper(text) from typical_analise_texts where id_doctor = 1 and id_analise = 1"));

		Gui.clickRow(card.jtResults, 0, MouseEvent.BUTTON1, 2);
		KInternalFrame viewer = Gui.waitFor(() -> Gui.first(C.mainFrame.getContentPane(), KInternalFrame.class,
				f -> f.isShowing() && f.getTitle().startsWith(Lang.getCaption("KviewPhoto"))), 10000);
		assertNotNull(Gui.onEdt(() -> Gui.first(viewer, KLabelWithImage.class, l -> l.getImagePrimar() != null)));
		Gui.onEdt(() -> {
			viewer.dispose();
			return null;
		});
		save(); // the card counts the analysis as its change
	}

	@Test
	public void warningIsAddedAndListed() throws Exception {
		Long patient = patientWithVisit("Warning", "J06.9")[0];
		String text = "Allergic to penicillin " + Db.SUFFIX;
		int row = Gui.onEdt(() -> C.leftPanel.tablePatient.getSelectedRow());
		Gui.clickRow(C.leftPanel.tablePatient, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KaddNote")));
		JDialogNote note = window(JDialogNote.class);
		Gui.onEdt(() -> {
			note.jtpNote.setText(text);
			return null;
		});
		Gui.click(note.buttonOk);
		Gui.waitFor(() -> !note.isShowing(), 10000);
		assertEquals(text, Db.one("select note from registry_notes where patient_id = ? and registry_id is null", patient));
		assertEquals(text, Gui.onEdt(() -> card.dtmWarnings.getValueAt(0, BlankPacientCard.iWarningText)));

		Gui.clickRow(C.leftPanel.tablePatient, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KshowNotes")));
		DicShowNotes notes = window(DicShowNotes.class);
		assertEquals(text, Gui.onEdt(() -> notes.tbl.getValueAt(0, notes.tbl.convertColumnIndexToView(DicShowNotes.iText))));
		Gui.click(notes.getCancelButton());
		Gui.waitFor(() -> !notes.isShowing(), 10000);
	}

	@Test
	public void visitIsClosed() throws Exception {
		Long visit = patientWithVisit("Closed", "J06.9")[1];
		SwingUtilities.invokeLater(() -> card.dcVisitClosingDate.setDate(new Date()));
		Gui.answer(0);
		Gui.answer(0); // saving the closed visit
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		assertEquals(new java.sql.Date(System.currentTimeMillis()).toString(), Db.one("select vis_closing_date from visits where vis_id = ?", visit));
		assertFalse(Gui.onEdt(() -> card.dcVisitClosingDate.isEnabled()));
		assertNotNull(Gui.onEdt(() -> card.dtmVisits.getValueAt(card.jtVisits.convertRowIndexToModel(card.jtVisits.getSelectedRow()), BlankPacientCard.iVisitClosed)));
		// A patient without visits shows no case number and no closing date.
		Long other = Reg.newPatient("Closednone" + Db.SUFFIX, "Olev");
		Reg.showTab(C.tabPatientCard);
		Gui.waitFor(() -> other.equals(card.lastPatientId), 10000);
		assertEquals("", Gui.onEdt(() -> card.jlRaviluguNumber.getText()));
		assertNull(Gui.onEdt(() -> card.dcVisitClosingDate.getDate()));
	}

	@Test
	public void visitsAreBrowsedWithTheToolbar() throws Exception {
		Long other = Reg.newPatient("Browseother" + Db.SUFFIX, "Olev");
		Long[] first = patientWithVisit("Browse", "I10");
		Long patient = first[0], visit1 = first[1];
		// The first visit, changed and kept unsaved (choosing another patient is cancelled, after which a change
		// of tab asks nothing), is saved as it was at the question of the card opened from a new booking; the new
		// entry waits for the new visit.
		append(card.jtfComplaints.getDocument(), " cough " + Db.SUFFIX);
		Gui.select(C.leftPanel.tablePatient, 1, other);
		Gui.answer(2);
		openNewBookingSavingTheCase(patient);
		String entries = "select group_concat(ifnull(visit_id, '-') order by id) from registry where patient_id = ?";
		assertEquals(visit1 + ",-", Db.one(entries, patient));
		assertTrue(Db.one("select complaints from visits where vis_id = ?", visit1).contains("cough " + Db.SUFFIX));
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J06.9");
		save();
		Long visit2 = Gui.onEdt(() -> card.getVisitId());
		assertEquals(visit1 + "," + visit2, Db.one(entries, patient));
		assertTrue(Gui.onEdt(() -> MyCon.getAutoCommit()));

		Gui.click(toolbar.First);
		Gui.waitFor(() -> visit1.equals(card.getVisitId()), 10000);
		Gui.click(toolbar.Next);
		Gui.waitFor(() -> visit2.equals(card.getVisitId()), 10000);
		Gui.click(toolbar.Prev);
		Gui.waitFor(() -> visit1.equals(card.getVisitId()), 10000);
		Gui.click(toolbar.Last);
		Gui.waitFor(() -> visit2.equals(card.getVisitId()), 10000);
		// The first visit, changed and saved again, leaves the second one's registry entry as it was.
		String entry2 = Db.one("select id from registry where visit_id = ?", visit2);
		Gui.click(toolbar.First);
		Gui.waitFor(() -> visit1.equals(card.getVisitId()), 10000);
		append(card.jtfComplaints.getDocument(), " headache " + Db.SUFFIX);
		save();
		assertTrue(Db.one("select complaints from visits where vis_id = ?", visit1).contains("headache " + Db.SUFFIX));
		assertEquals(visit2.toString(), Db.one("select visit_id from registry where id = ?", entry2));
		// New tells how a visit is added; the card offers no Edit and Delete.
		Gui.click(toolbar.New);
		Gui.answerMessage(Lang.getCaption("KtoAddNewVisitYouMustCreateRegistryRecordFirst"));
		assertFalse(Gui.onEdt(() -> toolbar.Edit.isShowing() || toolbar.Delete.isShowing()));
	}

	@Test
	public void aNewCaseSavedAtTheCardOfAnotherBookingIsLinkedToItsOwnBooking() throws Exception {
		Long patient = Reg.newPatient("Twocases" + Db.SUFFIX, "Kaarel");
		openNewVisit(patient, 0);
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J06.9");
		openNewBookingSavingTheCase(patient);
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J20.9");
		save();
		assertEquals("2", Db.one("select count(*) from registry r join visits v on v.vis_id = r.visit_id and v.registry_id = r.id where r.patient_id = ?", patient));
		// A change saved at the question of a move to the first case: the card then shows the first case.
		Long first = Gui.onEdt(() -> (Long) card.dtmVisits.getValueAt(card.jtVisits.convertRowIndexToModel(0), 0));
		append(card.jtfComplaints.getDocument(), " moved " + Db.SUFFIX);
		Gui.click(toolbar.First);
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		Gui.waitFor(() -> first.equals(card.getVisitId()), 10000);
	}

	@Test
	public void aCaseWhoseSaveFailedAtTheCardOfAnotherBookingKeepsItsOwnBooking() throws Exception {
		Long patient = Reg.newPatient("Failedcase" + Db.SUFFIX, "Kaarel");
		openNewVisit(patient, 0);
		int[] slot = book(patient, 0);
		Gui.clickModelRow(C.tabRegistry.days[slot[0]].jtDay, slot[1], MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("VtabPatientCard")));
		Gui.answer(0); // save the case with no diagnosis
		Gui.answerMessage(Lang.getCaption("KdiagnosisCannotBeBlank"));
		Gui.answerMessage(Lang.getCaption("KsavingUnSuscessful"));
		Gui.click(card.jbAddDiagnose);
		Dics.pick(() -> W.dicDiagnoses, 1, "J06.9");
		save();
		// the first booking and the case point at each other, with its date; the second booking has no case
		String entries = "select group_concat(ifnull(v.registry_id = r.id and v.vis_date = r.date, '-') order by r.id) from registry r left join visits v on v.vis_id = r.visit_id where r.patient_id = ?";
		assertEquals("1,-", Db.one(entries, patient));
	}

	@Test
	public void visitsDialogListsAndSelectsThePatientsBookings() throws Exception {
		Long patient = Reg.newPatient("Dialog" + Db.SUFFIX, "Vilma");
		int[] first = book(patient, 0);
		book(patient, 0);
		// The first booking was visited.
		Gui.clickModelRow(C.tabRegistry.days[first[0]].jtDay, first[1], MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("Kvisited")));
		Gui.waitFor(() -> "1".equals(Db.one("select count(*) from registry where patient_id = ? and visited = 1", patient)), 10000);
		String visitedDate = Db.one("select date from registry where patient_id = ? and visited = 1", patient);

		Gui.clickModelRow(C.leftPanel.tablePatient, Gui.onEdt(() -> C.tableModelPatient.getKeyRow(patient, 1)), MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KshowVisits")));
		JDialog visits = window(JDialogShowVisits.class);
		JTable table = Gui.onEdt(() -> Gui.first(visits, JTable.class, t -> true));
		JComboBox<?> type = Gui.onEdt(() -> Gui.first(visits, JComboBox.class, c -> true));
		Gui.press(dialogButton(visits, "KshowAll"));
		Gui.onEdt(() -> {
			assertEquals(2, table.getRowCount());
			assertEquals("DEMO DOCTOR", table.getValueAt(0, table.convertColumnIndexToView(JDialogShowVisits.iDoctorName)));
			type.setSelectedIndex(1);
			return null;
		});
		Gui.press(dialogButton(visits, "Kselect"));
		assertEquals(1, (int) Gui.onEdt(() -> table.getRowCount()));
		assertEquals(visitedDate, Gui.onEdt(() -> new java.sql.Date(((Date) table.getValueAt(0, table.convertColumnIndexToView(JDialogShowVisits.iDate))).getTime()).toString()));
		Gui.onEdt(() -> {
			type.setSelectedIndex(2);
			return null;
		});
		Gui.press(dialogButton(visits, "Kselect"));
		assertEquals(0, (int) Gui.onEdt(() -> table.getRowCount()));
		Gui.onEdt(() -> {
			type.setSelectedIndex(0);
			return null;
		});
		Gui.press(dialogButton(visits, "KshowLast"));
		assertEquals(1, (int) Gui.onEdt(() -> table.getRowCount()));
		Gui.press(dialogButton(visits, "Knext"));
		assertEquals(Db.one("select count(*) from registry where patient_id = ? and date > curdate()", patient).equals("0") ? 0 : 1, (int) Gui.onEdt(() -> table.getRowCount()));
		Gui.click(dialogButton(visits, "Kclose"));
		Gui.waitFor(() -> !visits.isShowing(), 10000);
	}

	static JButton dialogButton(JDialog d, String key) {
		return Gui.button(d, Lang.getCaption(key));
	}
}
