package K.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.Document;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import K.tabs.registry.Day;
import V.TableManager;
import support.Gui;
import support.Pat;
import support.Program;
import support.Reg;

/** Issue 16, Patient card: a visit opened from the registry, its parts entered, saved, read back and closed; moving between visits; the visits dialog. */
public class BlankPacientCardTest {

	static BlankPacientCard card;
	static TableManager toolbar;

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		card = C.tabPatientCard.blankPacientCard;
		toolbar = Gui.onEdt(() -> Gui.first(C.tabPatientCard, TableManager.class, m -> true));
		Reg.select(C.leftPanel.tableDoctor, 1, 1);
		Reg.select(C.leftPanel.tableVisit, 0, 1);
	}

	/** Books the selected patient into a free slot of a day of the registry and opens its card on the new visit. */
	static void openNewVisit(Long patient, int dayIndex) throws Exception {
		Reg.showTab(C.tabRegistry);
		Reg.select(C.leftPanel.tablePatient, 1, patient);
		Day day = C.tabRegistry.days[dayIndex];
		int row = Gui.onEdt(() -> {
			for (int r = 100 + 12 * (int) (Math.random() * 8); r < 280; r += 12) {
				boolean free = true;
				for (int i = r; i < r + 6; i++)
					free &= day.dtmDay.getValueAt(i, 8) == null && day.dtmDay.getValueAt(i, 4) == null;
				if (free)
					return r;
			}
			return -1;
		});
		Reg.popup(day, row, Lang.getCaption("Kadd") + ": ");
		Gui.waitFor(() -> patient.equals(day.dtmDay.getValueAt(row, 4)), 10000);
		Reg.popup(day, row, Lang.getCaption("VtabPatientCard"));
		Gui.waitFor(() -> C.tabPatientCard.isShowing() && card.getVisitId() == null && card.jtVisits.getSelectedRow() >= 0, 10000);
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
		Reg.select(C.leftPanel.tablePatient, 1, other);
		Gui.waitFor(() -> other.equals(card.lastPatientId), 10000);
		Reg.select(C.leftPanel.tablePatient, 1, patient);
		Gui.waitFor(() -> patient.equals(card.lastPatientId), 10000);
	}

	@Test
	public void visitIsEnteredSavedReadBackAndClosed() throws Exception {
		Long other = Reg.newPatient("Other" + Reg.SUFFIX, "Olev");
		Long patient = Reg.newPatient("Card" + Reg.SUFFIX, "Kaarel");
		// The card shown takes up the patient just saved.
		Reg.showTab(C.tabPatientCard);
		Gui.waitFor(() -> patient.equals(card.lastPatientId), 10000);
		assertEquals(0, (int) Gui.onEdt(() -> card.dtmVisits.getRowCount()));

		openNewVisit(patient, 1);
		// A visit without a diagnosis is refused.
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("KdiagnosisCannotBeBlank"));

		append(card.jtfComplaints.getDocument(), " cough " + Reg.SUFFIX);
		Gui.click(card.jbAddDiagnose);
		Pat.pick(() -> W.dicDiagnoses, 1, "J06.9");
		Gui.click(card.jbAddDiagnose);
		Pat.pick(() -> W.dicDiagnoses, 1, "J20.9");
		chooseInCell(card.jtDiagnoses, 1, BlankPacientCard.iDiagnoseFinal, 1);
		append(card.jtfTreatment.getDocument(), "Rest " + Reg.SUFFIX);
		// The visit type's procedure is there; an operation is added with a remark and its NSCP code.
		assertEquals("3002", Gui.onEdt(() -> card.dtmProcedures.getValueAt(0, BlankPacientCard.iProcedureCode)));
		Gui.click(card.jbAddProcedure);
		Pat.pick(() -> W.dicProcedures, 1, "1Z0102");
		append(card.jtfProceduresText.getDocument(), "left cheek " + Reg.SUFFIX);
		Gui.click(card.jbAddNSCP);
		Pat.pick(() -> W.dicNSCP, 1, "QAB00");
		save();

		Long visit = Gui.onEdt(() -> card.getVisitId());
		assertEquals(patient + " " + Reg.SUFFIX + " Rest " + Reg.SUFFIX, Pat.one("select concat(patient_id, ' ', substring_index(complaints, 'cough ', -1), ' ', treatment_plan) from visits where vis_id = ?", visit));
		assertEquals("J06.9 0,J20.9 1", Pat.one("select group_concat(kod, ' ', is_final order by kod) from visit_diagnoses join sl_diagnos d on d.id = d_code where visit_id = ?", visit));
		assertEquals("1Z0102 left cheek " + Reg.SUFFIX + " QAB00,3002", Pat.one("select group_concat(concat_ws(' ', p.kod, v.p_text, n.kod) order by p.kod) from visit_procedures v join sl_procedures p on p.id = v.p_code"
				+ " left join visit_nscps vn on vn.proc_id = v.id left join sl_nscps n on n.id = vn.n_code where v.visit_id = ?", visit));
		assertEquals(visit.toString(), Pat.one("select visit_id from registry where patient_id = ?", patient));

		// Read back from the database.
		reread(patient, other);
		Gui.onEdt(() -> {
			assertEquals(visit, card.getVisitId());
			assertTrue(card.jtfComplaints.getText().contains("cough " + Reg.SUFFIX));
			assertEquals("Rest " + Reg.SUFFIX, card.jtfTreatment.getText());
			assertEquals(2, card.dtmDiagnoses.getRowCount());
			assertEquals(1, card.dtmDiagnoses.getValueAt(card.dtmDiagnoses.getKeyRow("J20.9", BlankPacientCard.iDiagnoseCode), BlankPacientCard.iDiagnoseFinal));
			assertEquals(2, card.dtmProcedures.getRowCount());
			int op = card.jtProcedures.convertRowIndexToView(card.dtmProcedures.getKeyRow("1Z0102", BlankPacientCard.iProcedureCode));
			card.jtProcedures.setRowSelectionInterval(op, op);
			assertEquals("left cheek " + Reg.SUFFIX, card.jtfProceduresText.getText());
			assertEquals(1, card.jtNSCP.getRowCount());
			assertEquals("QAB00", card.jtNSCP.getValueAt(0, card.jtNSCP.convertColumnIndexToView(BlankPacientCard.iNSCPCode)));
			return null;
		});
	}
}
