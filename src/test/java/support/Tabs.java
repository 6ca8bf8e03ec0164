package support;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import K.C;

/** Rows and user steps of the dentist, prescription and sick-leave tests. */
public class Tabs {

	/** A patient with today's visit to the demo doctor (a dentist) and the visit's diagnosis; returns {patient id, visit id}. */
	public static long[] patientWithVisit(String firstName, String lastName, long code, int diagnosisId) throws Exception {
		long id = Db.exec("insert into patient (kod, firstname, lastname, birthday, address, city, state, homephone, gender, insurance, pensioneer, language, data_in, user_id_in)"
				+ " values (?, ?, ?, '1980-03-12', 'Tamme 1', 'Tartu', 'Tartumaa', '5551234', 1, 1, 0, 0, now(), 1)", code, firstName, lastName);
		long visit = Db.exec("insert into visits (patient_id, doctor_id, vis_date, complaints) values (?, 1, curdate(), 'toothache')", id);
		Db.exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, ?, '0', 0)", visit, diagnosisId);
		return new long[] { id, visit };
	}

	/** Opens the tab as a user does; a question to save the card's changes is answered No. */
	public static void show(JComponent tab) throws Exception {
		SwingUtilities.invokeLater(() -> C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab));
		Gui.waitFor(() -> Gui.discard() && C.mainFrame.rightPanel.tabPane.getSelectedComponent() == tab, 20000);
	}

	/** Selects the patient in the left panel, then opens the tab, as a user does. */
	public static void open(long patientId, JComponent tab) throws Exception {
		show(C.mainFrame.rightPanel.tab_Patient);
		Gui.waitFor(() -> {
			Gui.discard();
			if (Long.valueOf(patientId).equals(C.leftPanel.getPatientId()))
				return true;
			for (int row = 0; row < C.tableModelPatient.getRowCount(); row++)
				if (Long.valueOf(patientId).equals(C.tableModelPatient.getValueAt(row, 1))) {
					int view = C.leftPanel.tablePatient.convertRowIndexToView(row);
					SwingUtilities.invokeLater(() -> C.leftPanel.tablePatient.setRowSelectionInterval(view, view));
					break;
				}
			return false;
		}, 60000);
		show(tab);
	}
}
