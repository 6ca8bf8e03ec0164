/*
 * A dialog for writing, changing or deleting a colour-levelled note on a selected Registry or
 * Rooms calendar row, or for adding a patient warning from the time tables when no day is given.
 * The constructor picks the tables and the note-flag column from the visible tab, then loads any
 * existing note. On save, saveAndDispose picks one of three paths. Calendar saves run in a single
 * transaction over the notes table and the parent registry or rooms row, then update the hasnote
 * cell and refresh the calendar.
 */
package K.tabs.registry;

import K.C;
import K.Lang;
import K.common.helpingClasses.JDialogForInput;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.tabs.rooms.DayRoom;

import V.classes.ColorComboBox;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

public class JDialogNote extends JDialogForInput {

	private static final long serialVersionUID = 1L;

	Day day;
	/**
	 * Stays -1 in time-table mode. The constructor also returns before building the dialog when a
	 * calendar has no selected row.
	 */
	int rowWithNote = -1;			// Calendar table row with note which is changed(clicked)

	/**
	 * Taken from the day being shown. Its date is stored as data_in or data_edit and compared with
	 * the calendar date before the hasnote cell is updated.
	 */
	KDate dateForNote;
	Integer doctorIdForNote = C.leftPanel.getDoctorId();
	Long registryIdForNote;
	Long patientIdForNote;
	JCheckBox jcheckPermanentNote;
	ColorComboBox cbLevel;

	/**
	 * The parent table ("registry" or "rooms") whose hasnote flag is set or whose row may be
	 * deleted. dbForNote and fieldRegisrtyOrRooms name the notes table and its key column.
	 */
	String db;
	String dbForNote;
	String fieldRegisrtyOrRooms;
	String noteBefore;
	Long warningIdInWarningsTable;
	ValuePair[] valuesWhere;
	/**
	 * Column of the hasnote flag in the calendar table: 2 for Registry, 1 for Rooms.
	 */
	int iNote;

	public JDialogNote(Point locationOnScreen, String title, Day day) {
		super(locationOnScreen, title, -1, -1);

		this.day = day;
		if (day != null) {
			this.dateForNote = day.date;	// Registry or Room calendars.
			rowWithNote = day.jtDay.getSelectedRow();
			if (rowWithNote < 0)
				return;
			// The selection is a view index, and the table may be sorted, so it is mapped to the
			// model before reading model columns 8 and 4.
			int rowInModel = day.jtDay.convertRowIndexToModel(rowWithNote);
			registryIdForNote = (Long) day.dtmDay.getValueAt(rowInModel, 8);	// registry id
			patientIdForNote = (Long) day.dtmDay.getValueAt(rowInModel, 4);
			if (C.tabRegistry != null && C.tabRegistry.isVisible()) {
				db = "registry";
				dbForNote = "registry_notes";
				fieldRegisrtyOrRooms = "registry_id";
				iNote = 2;
			}
			else if (C.tabRooms != null && C.tabRooms.isVisible()) {
				db = "rooms";
				dbForNote = "rooms_notes";
				fieldRegisrtyOrRooms = "rooms_id";
				iNote = 1;
			}
			else {
				JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2303: Tab Pane not determined", "", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else {		// Registry or Room time tables.
			// Column 1 is a model index converted to the view; with no highlighted row the dialog
			// is never shown.
			int row = C.leftPanel.tablePatient.getHighlightedRow();
			if (row >= 0) {
				// Column 1 of the patient table's model holds the patient id.
				patientIdForNote = (Long) C.leftPanel.tablePatient.getValueAt(row, C.leftPanel.tablePatient.convertColumnIndexToView(1));
				setTitle(getTitle() + ": " + C.leftPanel.getPatientNameById(patientIdForNote));
				welcomeLabel.setText(getTitle());
				db = "registry";
				dbForNote = "registry_notes";
				fieldRegisrtyOrRooms = "registry_id";
				iNote = 2;
			}
			else
				return;
		}

		cbLevel = new ColorComboBox();
	    DefaultComboBoxModel<Color> model = new DefaultComboBoxModel<Color>();
	    model.addElement(Color.WHITE);
	    model.addElement(Color.GREEN);
	    model.addElement(Color.YELLOW);
	    model.addElement(Color.RED);
	    cbLevel.setModel(model);
		try {
			// Level 3 (YELLOW) selects index 2. When day is null, or no level can be read, the
			// exception path selects index 0 (WHITE).
			cbLevel.setSelectedIndex(Day.getNoteLevel(day.jtDay, rowWithNote) - 1);		// Note level(1-4) - set in ComboBox by indexes (0-3)
		} catch (Exception e) {
			cbLevel.setSelectedIndex(0);
		}
		jcheckPermanentNote = new JCheckBox(Lang.getCaption("KpermanentNote"));
		jcheckPermanentNote.setSelected(true);		// New notes are "Permanent" by default
		// A note can be made permanent only on a calendar row with a real patient. Time-table mode
		// and rows with a null or 0 patient id get a disabled box.
		jcheckPermanentNote.setEnabled(day != null);
		if (patientIdForNote == null || patientIdForNote == 0)
			jcheckPermanentNote.setEnabled(false);
		// The button panel is removed and added again so that the level combo and the checkbox sit
		// above it.
		bottomPanel.remove(buttonPanel);
		bottomPanel.add(cbLevel, BorderLayout.NORTH);
		bottomPanel.add(jcheckPermanentNote, BorderLayout.NORTH);
		bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
		if (day != null) {
			jtpNote.setText(day.readNote(dbForNote, fieldRegisrtyOrRooms));
			noteBefore = jtpNote.getText();
			// A note stored without a patient_id was saved as non-permanent, so the checkbox shows
			// that instead of the default.
			if (!isPatientIdForNote())
				jcheckPermanentNote.setSelected(false);
		}

		changesAreSaved = true;
		setVisible(true);
	}

	/**
	 * Looks up the open note (data_out is null) for the row's registry id. It returns true when
	 * that note carries a patient_id, and false when there is no open note or the query fails.
	 */
	boolean isPatientIdForNote() {
		Long registryId = (Long) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(8));
		ResultSet rs = MyCon.executeQuery("select patient_id from " + dbForNote + " where " + fieldRegisrtyOrRooms + " =" + registryId + " and data_out is null");
		String patient_id = null;
		try {
			if (rs.next())
				patient_id = rs.getString(1);
		} catch (SQLException e) {
			MyCon.showError(e, "Error loading patient_id.", null);
			return false;
		} finally {
			Mysql.close(rs);
		}
		return (patient_id != null);
	}

	/**
	 * Reads view column 4, the patient column. It returns true when that value is neither null nor
	 * 0.
	 */
	boolean isPatientIdInRegistry() {
		Long registryId = (Long) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(4));
		return (registryId != null && registryId != 0);
	}

	@Override
	protected void saveAndDispose() {
		// With no patient, only the calendar note is saved. The dialog closes whatever the
		// outcome.
		if (patientIdForNote == null) {
			saveOnlyRegistryNotes();
			dispose();
			return;
		}
		boolean result;
		if (day != null)
			result = saveRegistryNotes();
		else
			result = saveWarning(patientIdForNote);
		if (result) {
			// The patient card's warnings are reloaded with flagForChangesFixation forced true.
			// The flag's earlier value is then put back.
			boolean tempFlagFixation = C.tabPatientCard.blankPacientCard.flagForChangesFixation;
			C.tabPatientCard.blankPacientCard.flagForChangesFixation = true;
			C.tabPatientCard.blankPacientCard.readWarnings();
			C.tabPatientCard.blankPacientCard.flagForChangesFixation = tempFlagFixation;
			dispose();
		}
	}

	/**
	 * Returns false without touching the database when the note was empty before and is still
	 * empty.
	 */
	boolean saveRegistryNotes() {
		String noteText = jtpNote.getText();
		if (noteBefore.equals("") && noteText.equals(""))
			return false;
		Integer noteValue = (Integer) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(iNote));
		Long registryId = (Long) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(8));
		// A hasnote value other than null or 0 means a note row exists, so the save updates it
		// instead of inserting.
		boolean noteExists = noteValue != null && noteValue != 0;
		valuesWhere = new ValuePair[] {new ValuePair(fieldRegisrtyOrRooms, registryId)};
		ValuePair[] values = new ValuePair[] {new ValuePair("note", noteText)};
		boolean result = false;
		// The old auto-commit mode is kept so that it can be restored on every exit after the
		// transaction starts, including the declined-delete path.
		boolean autoCommit = MyCon.getAutoCommit();
		if (!MyCon.setAutoCommit(false)) {
			JOptionPane.showMessageDialog(C.mainFrame, "AutoCommit error.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Integer hasNote = 0;

		if (noteText.equals("")) {
			if (noteExists) {
				// Clearing an existing note deletes it only after the user answers Yes. Any other
				// answer leaves the database unchanged.
				if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteNote"), 3) != JOptionPane.YES_OPTION) {
					MyCon.setAutoCommit(autoCommit);
					return false;		// No
				}
				result = Mysql.makeDelete(dbForNote, valuesWhere);
			}
		}
		else {
			hasNote = 1;
			if (noteExists) {
				values = new ValuePair[] { new ValuePair("note", noteText),
										   new ValuePair("note_level", cbLevel.getSelectedIndex() + 1),					// Note level(1-4) is set in ComboBox by its indexes (0-3)
										   new ValuePair("patient_id", jcheckPermanentNote.isSelected()? patientIdForNote: null),
										   new ValuePair("data_edit", dateForNote.date),
										   new ValuePair("user_id_edit", Password.userid) };
				result = Mysql.makeUpdate(dbForNote, values, null, valuesWhere);
			}		// if (noteExists) {
			else {
				ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
				additionalValues.add(values[0]);
				additionalValues.add(new ValuePair("note_level", cbLevel.getSelectedIndex() + 1));					// Note level(1-4) is set in ComboBox by its indexes (0-3)
				additionalValues.add(new ValuePair("data_in", dateForNote.date));
				additionalValues.add(new ValuePair("user_id_in", Password.userid));
				if (jcheckPermanentNote.isSelected()) {
					additionalValues.add(new ValuePair("patient_id", patientIdForNote));
				}
				// valuesWhere supplies the key column, and additionalValues the note fields. The
				// patient_id is added only when the note is permanent.
				result = Mysql.makeInsert(dbForNote, valuesWhere, additionalValues, true);
			}		// else if (noteExists) {
		}
		if (result) {
			ValuePair[] valuesWhereRegistry = new ValuePair[] {new ValuePair("id", registryId)};
			ValuePair[] valuesRegistry = new ValuePair[] { new ValuePair("hasnote", hasNote) };
			// When no note remains and the row has no patient, the registry or rooms row is
			// deleted. Otherwise only its hasnote flag is set to hasNote.
			if (hasNote == 0 && !isPatientIdInRegistry())
				result = Mysql.makeDelete(db, valuesWhereRegistry);
			else
				result = Mysql.makeUpdate(db, valuesRegistry, null, valuesWhereRegistry);
		}
		if (result)
			MyCon.commit();
		else
			MyCon.rollback();
		MyCon.setAutoCommit(autoCommit);
		if (result) {
			// The visible cell is changed only if the calendar still shows the note's date.
			if (day.date.equalsByDate(dateForNote.date))
				day.jtDay.setValueAt(noteText.equals("")? 0: 1, rowWithNote, iNote);		// hasnote
		}
		else
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KnoteWasNotSaved"), "", JOptionPane.ERROR_MESSAGE);
		// Runs and returns true after both success and failure, so the caller closes the dialog
		// even after the error message.
		day.tabRegistry.fillRegistry(true);
		day.tabRegistry.repaint();
		return true;
	}

	/**
	 * Inserts a new warning row stamped with the current time and user, and commits it. On failure
	 * it rolls back and shows an error.
	 */
	boolean saveWarning(Long patientId) {
		String noteText = jtpNote.getText();
		ValuePair[] values = new ValuePair[] { new ValuePair("patient_id", patientId),
											   new ValuePair("note", noteText),
											   new ValuePair("note_level", cbLevel.getSelectedIndex() + 1),				// Warning level(1-4) is set in ComboBox by its indexes (0-3)
											   new ValuePair("data_in", new Date()),
							    		       new ValuePair("user_id_in", Password.userid) };
		boolean result;
		if (Mysql.makeInsert(dbForNote, values) && MyCon.commit())
			result = true;
		else {
			MyCon.rollback(false);
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdataWasNotSaved"), "", JOptionPane.ERROR_MESSAGE);
			result = false;
		}
		return result;
	}

	/**
	 * The calendar entry is created first, with patient 0, visit type 0 and hasnote 1. Its
	 * registry id is then read back from column 8. An id of 0 ends the save with false.
	 */
	boolean saveOnlyRegistryNotes() {		// For notes entered just for Calendar for Registry or Room appointments.
		String noteText = jtpNote.getText();
		if (noteBefore.equals("") && noteText.equals(""))
			return false;
		Integer doctorId = C.leftPanel.getDoctorId();
		Long patientId = new Long(0);
		String patientName = "";
		Integer visitType = 0;
		Integer hasNote = 1;
		Integer iNoteLevel = cbLevel.getSelectedIndex() + 1;
		if (C.tabRegistry != null && C.tabRegistry.isVisible())
			day.insertEntry(rowWithNote, doctorId, patientId, patientName, visitType, hasNote);
		else if (C.tabRooms != null && C.tabRooms.isVisible())
			DayRoom.insertHasNoteFlag(rowWithNote, day, doctorId, patientId, patientName, visitType, hasNote);
		else {
			JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2304: Tab Pane not determined", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Long registryId = (Long) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(8));
		Integer registryHasNote = (Integer) day.jtDay.getValueAt(rowWithNote, day.jtDay.convertColumnIndexToView(iNote));
		boolean noteExists = registryHasNote != null && registryHasNote != 0;
		if (registryId == 0)
			return false;
		valuesWhere = new ValuePair[] {new ValuePair(fieldRegisrtyOrRooms, registryId)};
		System.out.println("rowWithNote = " + rowWithNote);
		System.out.println("registryId = " + registryId);
		System.out.println("noteValue = " + registryHasNote);
		ValuePair[] values = new ValuePair[] {new ValuePair("note", noteText)};
		boolean result = false;
		boolean autoCommit = MyCon.getAutoCommit();
		if (!MyCon.setAutoCommit(false)) {
			JOptionPane.showMessageDialog(C.mainFrame, "AutoCommit error.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (noteText.equals("")) {
			if (noteExists) {
				if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteNote"), 3) != JOptionPane.YES_OPTION) {
					MyCon.setAutoCommit(autoCommit);
					return false;		// No
				}
				result = Mysql.makeDelete(dbForNote, valuesWhere);
			}
		}
		else {
			// Unlike saveRegistryNotes, no patient_id is written, and the parent row's hasnote
			// flag is not updated here.
			if (noteExists) {
				values = new ValuePair[] { new ValuePair("note", noteText),
										   new ValuePair("note_level", iNoteLevel),					// Note level(1-4) is set in ComboBox by its indexes (0-3)
										   new ValuePair("data_edit", dateForNote.date),
										   new ValuePair("user_id_edit", Password.userid) };
				result = Mysql.makeUpdate(dbForNote, values, null, valuesWhere);
			}		// if (noteExists) {
			else {
				ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
				additionalValues.add(values[0]);
				additionalValues.add(new ValuePair("note_level", iNoteLevel));
				additionalValues.add(new ValuePair("data_in", dateForNote.date));
				additionalValues.add(new ValuePair("user_id_in", Password.userid));
				result = Mysql.makeInsert(dbForNote, valuesWhere, additionalValues, true);
			}		// else if (noteExists) {
		}
		if (result)
			MyCon.commit();
		else
			MyCon.rollback();
		MyCon.setAutoCommit(autoCommit);
		if (result) {
			if (day.date.equalsByDate(dateForNote.date))
				day.jtDay.setValueAt(noteText.equals("")? 0: 1, rowWithNote, iNote);		// hasnote
		}
		else
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KnoteWasNotSaved"), "", JOptionPane.ERROR_MESSAGE);
		// Always refreshes the days and returns true once the transaction is finished, whether it
		// committed or rolled back.
		day.tabRegistry.refreshDays();
		return true;
	}

}
