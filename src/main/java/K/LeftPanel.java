/*
 * Builds the left-hand panel of the main window and ties its tables to the right-hand tabs and the
 * registry. A search field filters whichever table is marked as focused. Selecting a patient,
 * doctor or room reloads the patient tabs, refills the registry or the rooms view, and re-filters
 * the visit types by doctor. Hover timers and right clicks open pop-up menus whose items send
 * numeric action commands to shared listeners. Unsaved patient, card and bill edits must be saved
 * or discarded before another patient is shown, and the sections are stacked in percent of the
 * panel height, re-laid out whenever a section label is clicked.
 */
package K;

import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.AnythingTableModelWithSql;
import K.common.helpingClasses.CComponent;
import K.common.helpingClasses.JDialogForInput;
import K.common.helpingClasses.JTableWithHighlightedRow;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.TimerForPopup;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.common.helpingClasses.mail.EMail;
import K.dictionaries.Dic;
import K.dictionaries.DicContacts;
import K.tabs.registry.Day;
import K.tabs.registry.JDialogNote;

import V.Access;
import V.MainFrame;
import V.frames.dialogBill;
import V.frames.dialogDoctor;

import K.common.helpingClasses.KCalendar;

import connection.KStatementWithResultSet;
import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Instance field initializers run before the constructor body. These include the listeners
 * declared below the constructor, focusListenerForTables, calendarHeight and labelFoldableHeight,
 * so every make* method called from the constructor can already use them.
 */
public class LeftPanel extends KPanel {
	private static final long serialVersionUID = 1L;
	public static final int CVisitTypeFirst = 1;
	public static final int CVisitTypeSecondary = 2;
	// delay before the popup of a table is shown, in milliseconds
	static final int delayForTimer = 1000;
	/**
	 * Last pointer position over any JTableWithHighlight. It is shared by all of them, written on
	 * every mouse move and read when a hover timer fires.
	 */
	Point mouseLastPoint;

	/**
	 * Add, edit and delete buttons carrying the action commands "1", "2" and "3", which reach
	 * cases 1 to 3 of listenerPatient.
	 */
	public JButton buttonsPatient[];
	MainFrame superFrame;

	/**
	 * Column indexes in the patient table model: display name, database id (hidden from view) and
	 * the numeric patient code.
	 */
	public static final int iPatientName = 0;
	public static final int iPatientId = 1;
	public static final int iPatientCode = 2;
	public JTableWithHighlight tablePatient;
	public JTableWithHighlight tableDoctor;
	public JTableWithHighlight tableSpec;
	public JTableWithHighlight tableContacts;
	public JTableWithHighlight tableRooms;
	public int lastPatientRow = 0;
	public final int patientRowCountPerTime = 100;
	public TextFieldFindPatient jtfFindPatient;
	protected JButton jbFindAddPatient;
	public TableVisit tableVisit;
	
	/**
	 * Call order matters here. makeDoctorTable creates tabDoctor, and the speciality and contacts
	 * tables are then added to it as further tabs. Each LabelFoldable places itself under the last
	 * added component, so the sections stack in the order they are built. The arrays below can
	 * only be filled once every table exists.
	 */
	public LeftPanel(MainFrame superFrame) {
		super();
		this.superFrame = superFrame;
		setLayout(null);
		setLocation(0, 0);
		makePatientButtons();
		makePatientTable();

		makeDoctorTable();
		makeSpecialityTable();
		makeContactsTable();

		makeVisitTable();		

		makeRoomsTable();
		makeCalendar();

		// Index k of tablesLeftPanel, scrollsLeftPanel and jlsLeftPanel describes the same
		// section: 0 patients, 1 doctor tabs, 2 rooms, 3 visit types. locateLeftPanelComponents
		// and the label click handler rely on this alignment.
		tablesLeftPanel = new JComponent[] { tablePatient, tabDoctor, tableRooms, tableVisit };
		scrollsLeftPanel = new JComponent[] { scrollPatient, tabDoctor, scrollRooms, scrollVisit };
		// allTables and allScrolls are parallel, with six entries each, so
		// setBorderForFocusedTable can frame allScrolls[i] when allTables[i] is focused.
		// isCurrentTableFocusable also indexes this order directly.
		allTables = new JTable[] { tablePatient, tableDoctor, tableSpec,  tableContacts, tableRooms, tableVisit };
		for (int i = 0; i < allTables.length; i++) {
			// A digit or letter typed in any of these tables is moved into the search field.
			allTables[i].addKeyListener(allTablesKeyListener);
		}
		allScrolls = new JScrollPane[] { scrollPatient, scrollDoctor, scrollSpec, scrollContacts, scrollRooms, scrollVisit };
		jlsLeftPanel = new LabelFoldable[] { jlPatient, jlDoctor, jlRooms, jlVisit };
		// Draws the red frame around the patient scroll pane, because focusedTable was set to the
		// patient table in makePatientTable.
		focusListenerForTables.setBorderForFocusedTable();
		addAncestorListener(Active);
	} // Constructor

	// when the panel is shown, filter the visits for the selected doctor
	AncestorListener Active = new AncestorListener() {
		public void ancestorMoved(AncestorEvent event) {
		}

		public void ancestorRemoved(AncestorEvent event) {
		}

		public void ancestorAdded(AncestorEvent event) {
			setFiltersForDoctorsVisits(null);
		}
	};

	/**
	 * Column indexes in the rooms model, in the doctor model built in makeDoctorTable, and in the
	 * specialities model.
	 */
	public static final int iRoomId = 0;
	public static final int iRoomCode = 1;
	public static final int iRoomDescription = 2;

	public static final int iDoctorName = 0;
	public static final int iDoctorId = 1;
	public static final int iDoctorSpecialId = 2;
	public static final int iDoctorSpecialName = 3;
	public static final int iDoctorCode = 4;
	public static final int iSpecId = 0;
	public static final int iSpecCode = 1;
	public static final int iSpecName = 2;

	void makePatientButtons() {
		buttonsPatient = makeButtons(0, listenerPatient);
	} // makePatientButtons

	/**
	 * Each command string is the button index plus one, so add, edit and delete send "1", "2" and
	 * "3". Pop-up item 0 uses command 0 instead.
	 */
	JButton[] makeButtons(int yPercent, ActionListener listener) {
		JButton buttons[] = { new JButton(Lang.getCaption("add")), new JButton(Lang.getCaption("edit")),
				new JButton(Lang.getCaption("delete")) };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setToolTipText(buttons[i].getText() + " " + Lang.getCaption("ofPatient"));

			buttons[i].setActionCommand((i + 1) + "");
			buttons[i].addActionListener(listener);
		}
		return buttons;
	} // makeButtons

	void makePatientTable() {

		jtfFindPatient = new TextFieldFindPatient();
		jtfFindPatient.setFont(C.fontBold);
		// Pressing Enter in the field runs the same add-by-code flow as the button beside it.
		// Every insert into or removal from its text re-filters the focused table.
		jtfFindPatient.addActionListener(findAddPatientButtonListener);
		jtfFindPatient.getDocument().addDocumentListener(findPatientDocumentListener);
		// A right click empties the field, and the document listener then re-runs the filter on
		// the focused table with an empty sample.
		jtfFindPatient.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					jtfFindPatient.setText("");
				} // if
			} // mouseClicked
		}); // MouseAdapter
		// The layout arguments are x, y, width and height in percent. The field takes the left 70%
		// of the top 3% band, and the button takes the remaining 30% at the same y.
		addComponent(jtfFindPatient, 0, 0, 70, 3, 1);

		jbFindAddPatient = new JButton();
		jbFindAddPatient.setToolTipText(Lang.getCaption("KaddFind"));
		jbFindAddPatient.setIcon(C.imageFind);
		jbFindAddPatient.setFont(C.font);
		// cY of the last added component is the search field's, so the button lines up with the
		// field.
		addComponent(jbFindAddPatient, 70f, (componentList.get(componentList.size() - 1)).cY, 30f, 3f, 1);
		jbFindAddPatient.addActionListener(findAddPatientButtonListener);

		jlPatient = new LabelFoldable(Lang.getCaption("Kpatients"));
		W.makeDicPatients();
		// The patient model comes from the patients dictionary and is shared through
		// C.tableModelPatient. Rows added to it or removed from it elsewhere show up in this
		// table.
		C.tableModelPatient = W.dicPatients.dtm;
		tablePatient = new JTableWithHighlight(C.tableModelPatient, iPatientId, -1, "patient");
		// Column 1 is iPatientId. It stays in the model for lookups but is hidden from view.
		C.hideColumn(tablePatient, 1);
		setRowSorter(tablePatient);
		C.makeHeaderRenderer(tablePatient, new KDefaultTableCellRenderer());
		scrollPatient = new KScrollPane(tablePatient);

		tablePatient.getColumnModel().getColumn(0).setPreferredWidth(320);
		tablePatient.getColumnModel().getColumn(2).setPreferredWidth(180);

		// Height 0 is a placeholder. locateLeftPanelComponents assigns the real share when the
		// panel is laid out.
		addComponent(scrollPatient, 0f, getCurrentYForComponent(), 100f, 0f);

		// Pressing the scroll bar does not give the table keyboard focus, so the table is marked
		// as focused here and the search field then filters it.
		scrollPatient.getVerticalScrollBar().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				focusListenerForTables.setFocusedTable(tablePatient);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		tablePatient.getSelectionModel().addListSelectionListener(tablePatientListSelectionListener);

		tablePatient.addFocusListener(focusListenerForTables);
		// Patients are the search target before any focus event has occurred.
		focusedTable = tablePatient;
	} // makePatientTable

	void setRowSorter(JTable table) {
		table.setRowSorter(new TableRowSorter<>(table.getModel()));
	}

	void removeRowSorter(JTable table) {
		table.setRowSorter(null);
	}

	DocumentListener findPatientDocumentListener = new DocumentListener() {

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			setFilterForPatient();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			setFilterForPatient();
		}
	};

	public void setFilterForPatient() {
		// filter the focused table by the search text
		int zeroValue = 0;
		int oneValue = 1;

		int toUseLetters = 0;

		String findSample = jtfFindPatient.getText();

		JTable tables[] = new JTable[] { tablePatient, tableDoctor, tableSpec, tableContacts, tableRooms,
				W.dicVisits.tbl };
		// per table: column for digits, column for letters, letters mode
		int fields[][] = { { iPatientCode, iPatientName, zeroValue }, { iDoctorCode, iDoctorName, zeroValue },
				{ iSpecCode, iSpecName, oneValue }, { oneValue, oneValue, oneValue },
				{ iRoomCode, iRoomDescription, zeroValue }, { 1, 1, 1 } };
		// Example: with the doctor table focused (row 1 of fields), typing "Ann" starts with a
		// letter, so iDoctorName (0) is filtered in letter mode 0. Typing "7" picks iDoctorCode
		// (4) instead. If focusedTable is not one of the six tables, iTable stays -1.
		int iTable = -1;
		for (int i = 0; i < tables.length; i++) {
			if (tables[i] == focusedTable) {
				iTable = i;
				break;
			} // if
		} // for i

		int col;
		// An empty sample keeps the column the user has selected in the table; when nothing is
		// selected, it falls back to column 0 below.
		if (findSample.length() == 0) {
			col = focusedTable.getSelectedColumn();
		} else {
			char firstChar = findSample.charAt(0);
			if (C.isDigit(firstChar)) {
				// codeColumn
				col = fields[iTable][0];

			} else {
				// letter
				col = fields[iTable][1];
			} // else
		} // else

		// Mode 0 passes the sample through C.getBigFirstLetters and any other mode through
		// C.getBigLetters. Specialities, contacts and visits use mode 1.
		toUseLetters = fields[iTable][2];
		String sampleToUse;
		if (toUseLetters == 0) {
			sampleToUse = C.getBigFirstLetters(findSample);
		} else {
			sampleToUse = C.getBigLetters(findSample);
		} // else

		if (col < 0) {
			col = 0;
		} // if
		// The visit table is not filtered on a single column. Its sample is combined with the
		// doctor filter in setFiltersForDoctorsVisits.
		if (focusedTable == tableVisit) {
			setFiltersForDoctorsVisits(sampleToUse);
		} else {
			C.setRowFilter(focusedTable, sampleToUse, col);
		} // else
	} // setFilterForPatient

	ListSelectionListener tablePatientListSelectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent le) {
			patientSelectionChanged();

		} // valueChanged

	}; // ListSelectionListener

	/**
	 * Runs on every selection change of the patient table. It first stops cell editing in the
	 * patient card, then resolves unsaved edits. Only when the selected id differs from the one
	 * already in the form does it load the newly selected patient into the right-hand tabs.
	 */
	public void patientSelectionChanged() {

		// A cleared selection (row -1) changes nothing on the right-hand side.
		if (C.leftPanel.tablePatient.getSelectedRow() < 0) {
			return;
		}
		// for values in tab Patient Card need to stop cell editing
		if(C.mainFrame.rightPanel.tabPatientCard!=null)
			C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.stopCellEditing();

		// When the user cancels the save prompt, the selection is moved back to the patient still
		// shown in the form.
		if (!checkPatientUnsavedChanges()) {
			// if rightPanel.tabPatient.patientId is null, it means, that the
			// form have not any patient
			// now it means, that we put cursor on left panel patient table at
			// start of program
			if (C.mainFrame.rightPanel.tab_Patient.patientId == null) {
				return;
			} // if

			// selection patient take back to row, where patient was found
			for (int i = 0; i < C.tableModelPatient.getRowCount(); i++) {
				Long id = (Long) C.tableModelPatient.getValueAt(i, iPatientId);
				if (id != null) {
					if (id.longValue() == C.mainFrame.rightPanel.tab_Patient.patientId.longValue()) {
						int rowToSelect = tablePatient.convertRowIndexToView(i);
						tablePatient.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
						return;
					} // if
				} // if
			} // for
			return;
		} // if

		// The right-hand tabs are refilled from the new id in this order: patient tab, patient
		// card, then the Recept, Dentist and SickLeave tabs, and finally the bills.
		if (!patientIdsAreEqual()) {
			// fill tab patient and clear patients card with new patient
			C.mainFrame.rightPanel.tab_Patient.patientId = C.leftPanel.getPatientId();
			C.mainFrame.rightPanel.tab_Patient.fillFieldsWithValues();
			C.mainFrame.rightPanel.tabPatientCard.fillFieldsWithValues();
			C.mainFrame.rightPanel.tab_Recept.Recept.activeRecept();
			C.mainFrame.rightPanel.tab_Dentist.Dentist.activeDentist();
			C.mainFrame.rightPanel.tab_SickLeave.SickLeave.activeSickLeave();
			C.mainFrame.rightPanel.tabBill.blankBill.readBills();
		} // if
	} // patientSelectionChanged

	ActionListener findAddPatientButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			checkPatientAndFillForm();
		} // actionPerformed
	}; // ActionListener

	/**
	 * Empties the patient form and card and marks them and the bill as saved. This means later
	 * selection changes do not prompt about data of a patient who is no longer shown.
	 */
	void clearAllPatientTabs() {

		C.mainFrame.rightPanel.tab_Patient.clearForm(false);
		C.mainFrame.rightPanel.tab_Patient.patientId = null;
		C.mainFrame.rightPanel.tab_Patient.setChangesAreSaved(true);

		C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.clearAllFields();
		C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.lastPatientId = null;
		C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.setChangesAreSaved();

		C.mainFrame.rightPanel.tabBill.blankBill.setChangesAreSaved();
	} // clearAllPatientTabs( )

	/**
	 * Adds a patient by the code typed in the search field. Unsaved edits are resolved first. The
	 * trimmed text must then be exactly 11 characters and parse as a Long: "12345678901" passes,
	 * while "1234567890A" is 11 characters long but fails parsing and gets the invalid-code
	 * message. A code already in the patient model is refused. Otherwise the tabs are cleared, the
	 * data is fetched with Access.getPacientData, and it is loaded into the patient tab.
	 */
	boolean checkPatientAndFillForm() {
		if (!showDialogAndSavePatientData()) {
			return false;
		} // if
		String newPatientCodeString = jtfFindPatient.getText().trim();
		if (newPatientCodeString.length() != 11) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KlengOfPatientCodeMustBe11Symbols"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		} // if
		Long newPatientCode = null;
		try {
			newPatientCode = new Long(newPatientCodeString);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouEnteredInvalidPatientCode"));
			return false;
		} // catch

		if (newPatientCode == null) {
			return false;
		} // if
			// is this patient already exist?

		if (isThisPatientExist(newPatientCode)) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientWithCode") + " " + newPatientCode
					+ " " + Lang.getCaption("KalreadyIsInTheTable"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		} // if

		clearAllPatientTabs();

		// If the code has a model row that the current filter hides, the filter is cleared by
		// emptying the search field and the conversion is repeated.
		int rowInModel = C.tableModelPatient.getKeyRow(newPatientCode, iPatientCode);
		if (rowInModel >= 0) {
			int rowInTable = tablePatient.convertRowIndexToView(rowInModel);
			if (rowInTable < 0) {
				turnOffFilterInPatientTable();
				rowInTable = tablePatient.convertRowIndexToView(rowInModel);
			} // if
			tablePatient.setRowSelectionInterval(rowInTable, rowInTable);
			C.mainFrame.rightPanel.tab_Patient.patientId = C.leftPanel.getPatientId();

		} // if

		// A null result means the code is unknown, and the flow ends with a not-found message.
		Properties p = Access.getPacientData(newPatientCode);
		if (p == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientWthCode") + newPatientCode + " "
					+ Lang.getCaption("KNotFound"));
			return false;
		} // if

		C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Patient);
		if (rowInModel < 0) {
			C.mainFrame.rightPanel.tab_Patient.setPatientDataFromPropertiesAsNew(String.valueOf(newPatientCode), p);
		} else {
			C.mainFrame.rightPanel.tab_Patient.setPatientDataFromProperties(String.valueOf(newPatientCode), p,
					rowInModel);
		} // else

		// The found message shows the "im" and "fam" properties, each defaulting to an empty
		// string.
		JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientFound") + ": " + p.getProperty("im", "")
				+ " " + p.getProperty("fam", ""));

		// Removing the selection fires patientSelectionChanged with no selected row, which returns
		// at once and leaves the loaded form untouched.
		int selRow = C.leftPanel.tablePatient.getSelectedRow();
		if (selRow > -1) {
			C.leftPanel.tablePatient.removeRowSelectionInterval(selRow, selRow);
		}
		return true;
	} // checkPatientAndFillForm

	/**
	 * Looks the code up in the patients dictionary model, which is the same model held in
	 * C.tableModelPatient.
	 */
	boolean isThisPatientExist(Long newPatientCode) {
		int patientRow = W.dicPatients.dtm.getKeyRow(newPatientCode, iPatientCode);
		if (patientRow > -1) {
			return true;
		} // if
		return false;
	} // isThisPatientExist

	/**
	 * Emptying the field fires the document listener, which re-filters the focused table with an
	 * empty sample.
	 */
	void turnOffFilterInPatientTable() {
		jtfFindPatient.setText("");
	} // turnOffFilterInPatientTable

	/**
	 * Dispatches commands from the buttons ("1" to "3"), the patient pop-up (0 to 8 and 13) and
	 * its contacts submenu (9 to 12). Most items act on the highlighted row, meaning the row under
	 * the pointer when the pop-up opened. Edit and delete first copy a highlighted row into the
	 * selection and stop if it is out of range. After the switch the pop-up flags and highlights
	 * are reset; the early returns skip that reset.
	 */
	ActionListener listenerPatient = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			tablePatient.popupIsShown = false;
			switch (Integer.valueOf(ae.getActionCommand())) {
			case 0:
				if (!tablePatient.setSelectedRow(tablePatient.getHighlightedRow())) {
					return;
				} // if
				showPatientForm(tablePatient.getSelectedRow());
				break;
			case 1: // add patient
				editPatient(true); // add
				break;
			case 2: // edit patient
				if (tablePatient.getHighlightedRow() > -1
						&& !tablePatient.setSelectedRow(tablePatient.getHighlightedRow())) {
					return;
				} // if
				editPatient(false); // false - it is not an add event
				break;
			case 3: // delete patient :
				if (tablePatient.getHighlightedRow() > -1
						&& !tablePatient.setSelectedRow(tablePatient.getHighlightedRow())) {
					return;
				} // if
				deletePatient();
				break;
			case 4:
				new JDialogNote(MouseInfo.getPointerInfo().getLocation(), Lang.getCaption("KnoteEdition"), null);
				break;
			case 5:
				showNotes(tablePatient.getHighlightedRow());
				break;
			case 6:
				showVisits(tablePatient.getHighlightedRow());
				break;
			case 7:
				Access.getImageBank(getPatientCodeHighlighted());
				break;
			case 8:
				dialogBill.ShowLast();
				break;
			case 9:
				EMail.sendMail(tablePatient.getHighlightedRow(), tablePatient, "email");
				break;
			case 10:
				EMail.sendSMS(tablePatient.getHighlightedRow(), tablePatient, "cellular");
				break;
			case 11:
				Access.callSkype(tablePatient.getHighlightedRow(), tablePatient);
				break;
			case 12:
				callPatient(tablePatient.getHighlightedRow());
				break;
			case 13:
				// Makes sure the CITO dictionary exists before opening its add dialog with the
				// new-entry flag set.
				W.makeDicCITO();
				W.dicCITO.isNewButton = true;
				W.dicCITO.showAddingEntryDialog(true);
				break;
			} // switch

			setPopupsUnshown();
		} // actionPerformed

	}; // listenerPatient

	/**
	 * Converts a view row to a patient id and dials that patient. Negative rows are ignored, and a
	 * row without an id shows an error.
	 */
	public void callPatient(int rowInTbl) {
		if (rowInTbl < 0) {
			return;
		}
		Long patientId = getPatientIdByRowInTbl(rowInTbl);
		if (patientId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Patient id is null.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		callPatientById(patientId);
	}

	/**
	 * Reads three numbers of one patient and passes them to C.makeDial in the order home,
	 * business, cellular. JDBC getLong returns 0 for SQL NULL, so a missing area code is skipped:
	 * code 37 with number 612345 gives "37612345", while code 0 gives "612345". If reading fails,
	 * the error is shown and the values still null are passed on.
	 */
	public void callPatientById(Long patientId) {
		String query = "select homephonecode, homephone, businessphonecode, businessphone, cellular from patient "
				+ "where id = " + patientId;
		MyCon.resultset1 = MyCon.executeQuery(query);
		String phone = null;
		String busPhone = null;
		String cell = null;
		try {
			if (!MyCon.resultset1.next()) {
				JOptionPane.showMessageDialog(C.mainFrame, "Patient not found.", "", JOptionPane.WARNING_MESSAGE);
				return;
			}
			long phoneCode = MyCon.resultset1.getLong(1);
			long phoneNumber = MyCon.resultset1.getLong(2);
			long busPhoneCode = MyCon.resultset1.getLong(3);
			long busPhoneNumber = MyCon.resultset1.getLong(4);
			long cellular = MyCon.resultset1.getLong(5);
			phone = String.valueOf(phoneNumber);
			if (phoneCode != 0) {
				phone = phoneCode + phone;
			}
			busPhone = String.valueOf(busPhoneNumber);
			if (busPhoneCode != 0) {
				busPhone = busPhoneCode + busPhone;
			}
			cell = String.valueOf(cellular);
		} catch (Exception e) {
			MyCon.showError(e, "Error reading patient phone.", query);
		}
		C.makeDial(new String[] {phone, busPhone, cell}, null);
	}

	/**
	 * Same flow for a doctor row. It reads the tel_d, tel_r and tel_m columns of user as strings,
	 * so a NULL column stays null here.
	 */
	public void callDoctor(int rowInTbl) {
		if (rowInTbl < 0) {
			return;
		}
		Integer doctorId = getDoctorIdByRowInTbl(rowInTbl);
		if (doctorId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Doctor id is null.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String query = "select tel_d, tel_r, tel_m from user " + "where id = " + doctorId;
		MyCon.resultset1 = MyCon.executeQuery(query);
		String phoneNumber = null;
		String busPhoneNumber = null;
		String mobilePhoneNumber = null;
		try {
			if (!MyCon.resultset1.next()) {
				JOptionPane.showMessageDialog(C.mainFrame, "Doctor not found.", "", JOptionPane.WARNING_MESSAGE);
				return;
			}
			phoneNumber = MyCon.resultset1.getString(1);
			busPhoneNumber = MyCon.resultset1.getString(2);
			mobilePhoneNumber = MyCon.resultset1.getString(3);
		} catch (Exception e) {
			MyCon.showError(e, "Error reading doctor phone.", query);
		}
		C.makeDial(new String[] {phoneNumber, busPhoneNumber, mobilePhoneNumber}, null);
	}

	/**
	 * Contact rows are addressed by view row. Model column 0 holds the contact id, and the phones
	 * come from the same three columns as for doctors.
	 */
	public void callContact(int rowInTbl) {
		if (rowInTbl < 0) {
			return;
		}
		if (rowInTbl < 0 || rowInTbl >= tableContacts.getRowCount()) {
			return;
		}
		Long pId = (Long) tableContacts.getValueAt(rowInTbl, tableContacts.convertColumnIndexToView(0));
		if (pId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Contact id is null.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String query = "select tel_d, tel_r, tel_m from contacts "
				+ "where id = " + pId;
		MyCon.resultset1 = MyCon.executeQuery(query);
		String phoneNumber = null;
		String busPhoneNumber = null;
		String mobilePhoneNumber = null;
		try {
			if (!MyCon.resultset1.next()) {
				JOptionPane.showMessageDialog(C.mainFrame, "Contact not found.", "", JOptionPane.WARNING_MESSAGE);
				return;
			}
			phoneNumber = MyCon.resultset1.getString(1);
			busPhoneNumber = MyCon.resultset1.getString(2);
			mobilePhoneNumber = MyCon.resultset1.getString(3);
		} catch (Exception e) {
			MyCon.showError(e, "Error reading contact phone.", query);
		}
		C.makeDial(new String[] {phoneNumber, busPhoneNumber, mobilePhoneNumber}, null);
	}

	/**
	 * Centres a 520×400 notes dictionary over the main frame. For a frame at x 100 with width
	 * 1200, the left edge is 100 + (1200 − 520) / 2 = 440. The dictionary is disposed once showIt
	 * returns, and a null id from an out-of-range row is passed on as it is.
	 */
	public void showNotes(int rowInTable) {
		Long patientId = getPatientIdByRowInTbl(rowInTable);
		int width = 520;
		int height = 400;
		Dic dicShowNotes = new DicShowNotes(new Rectangle(
				(C.mainFrame.getX() + (C.mainFrame.getWidth() - width) / 2), C.mainFrame.getY()
						+ (C.mainFrame.getHeight() - height) / 2, width, height), patientId);
		dicShowNotes.prepare();
		dicShowNotes.showIt(2);
		if (dicShowNotes != null) {
			dicShowNotes.dispose();
		} // if
	} // showNotes

	public void showVisits(int rowInTable) {
		Long patientId = getPatientIdByRowInTbl(rowInTable);
		showVisitsById(patientId);
	} // showVisits

	/**
	 * A null id, which comes from a row out of range, opens nothing.
	 */
	public void showVisitsById(Long patientId) {
		if (patientId == null) {
			return;
		}
		new JDialogShowVisits(patientId);
	} // showVisitsById

	/**
	 * Commands 0 and 1 come from the doctor pop-up and 2 to 5 from its contacts submenu. Each acts
	 * on the highlighted doctor row.
	 */
	ActionListener listenerDoctor = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			tableDoctor.popupIsShown = false;
			switch (Integer.valueOf(ae.getActionCommand())) {
			case 0: // show doctor form
				if (!tableDoctor.setSelectedRow(tableDoctor.getHighlightedRow())) {
					return;
				} // if
				// The doctor id is read from the hidden iDoctorId column of the highlighted view
				// row.
				dialogDoctor doctorDialog = new dialogDoctor(C.mainFrame, (Integer) tableDoctor.getValueAt(
						tableDoctor.getHighlightedRow(), tableDoctor.convertColumnIndexToView(iDoctorId)));

				doctorDialog.setVisible(true);
				break;
			case 1: // find first visit time available
				findFirstAvailableVisitForDoctor();
				break; // find
			case 2:
				EMail.sendMail(tableDoctor.getHighlightedRow(), tableDoctor, "email");
				break;
			case 3:
				EMail.sendSMS(tableDoctor.getHighlightedRow(), tableDoctor, "tel_m");
				break;
			case 4:
				Access.callSkype(tableDoctor.getHighlightedRow(), tableDoctor);
				break;
			case 5:
				callDoctor(tableDoctor.getHighlightedRow());
				break;
			} // switch

			setPopupsUnshown();
		} // actionPerformed
	}; // listenerDoctor

	/**
	 * Needs both a highlighted doctor and a selected visit type. Selecting the doctor fires
	 * doctorSelectionListener, which refills the registry for that doctor before the registry
	 * searches for the nearest free time.
	 */
	void findFirstAvailableVisitForDoctor() {
		Integer doctorId = getDoctorIdHighlighted();
		if (doctorId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Doctor is not selected.", "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		setSelectedDoctorId(doctorId);
		if (getSelectedVisitDuration() == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidntSelectVisit"), "",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		C.tabRegistry.determineNearestTime(doctorId.intValue());
	}

	/**
	 * Items 9 to 12 reuse listenerPatient, so their numbers must match the cases there.
	 */
	public JMenu getSubMenuContacts() {
		JMenu contacts = new JMenu(Lang.getCaption("Kcontacts"));
		C.addMenuItem(9, Lang.getCaption("KsendEmail"), contacts, listenerPatient, C.imageEMail);
		C.addMenuItem(10, Lang.getCaption("KsendSMS"), contacts, listenerPatient, C.imageSMS);
		C.addMenuItem(11, Lang.getCaption("KcallSkype"), contacts, listenerPatient, C.imageSkype);
		C.addMenuItem(12, Lang.getCaption("Kcall"), contacts, listenerPatient, C.imagePhone);
		contacts.setIcon(C.imageContacts);
		return contacts;
	}

	/**
	 * Each item number is the action command handled by listenerPatient. The menu opens 10 px left
	 * of and 8 px above the pointer, so the pointer starts inside it, and PopupMouseListener
	 * closes the menu as soon as the pointer leaves.
	 */
	public void showPopupPatient(Point point) {
		JPopupMenu patientPopupMenu = new JPopupMenu("");
		C.addPopupItem(0, Lang.getCaption("KshowPatientForm"), patientPopupMenu, listenerPatient, C.imagePatientInfo);
		C.addPopupItem(1, buttonsPatient[0].getText(), patientPopupMenu, listenerPatient, C.imagePatientAdd);
		C.addPopupItem(2, buttonsPatient[1].getText(), patientPopupMenu, listenerPatient, C.imagePatientEdit);
		C.addPopupItem(3, buttonsPatient[2].getText(), patientPopupMenu, listenerPatient, C.imagePatientDelete);
		C.addPopupItem(4, Lang.getCaption("KaddNote"), patientPopupMenu, listenerPatient, C.imageAddNote);
		C.addPopupItem(5, Lang.getCaption("KshowNotes"), patientPopupMenu, listenerPatient, C.imageShowNotes);
		C.addPopupItem(6, Lang.getCaption("KshowVisits"), patientPopupMenu, listenerPatient, C.imageShowVisits);
		C.addPopupItem(7, Lang.getCaption("KimageBank"), patientPopupMenu, listenerPatient, C.imageBank);
		C.addPopupItem(8, Lang.getCaption("Kinvoice"), patientPopupMenu, listenerPatient, C.imageMoney);
		JMenu contacts = getSubMenuContacts();
		patientPopupMenu.add(contacts);
		C.addPopupItem(13, "CITO", patientPopupMenu, listenerPatient, C.imageCITO);

		// The flag stays true until setPopupsUnshown runs, whether from a chosen item, a cancel or
		// the pointer leaving the menu.
		tablePatient.popupIsShown = true;
		patientPopupMenu.addMouseListener(new PopupMouseListener());
		// A pop-up closed with Escape or a click elsewhere frees the table's hover again.
		patientPopupMenu.addPopupMenuListener(popupMenuListener);
		patientPopupMenu.show(tablePatient, point.x - 10, point.y - 8);
	} // showPopupPatient

	/**
	 * Numbers 2 to 5 map to the contact cases of listenerDoctor.
	 */
	public JMenu getSubMenuContactsDoctor() {
		JMenu contacts = new JMenu("Contacts");
		C.addMenuItem(2, Lang.getCaption("KsendEmail"), contacts, listenerDoctor, C.imageEMail);
		C.addMenuItem(3, Lang.getCaption("KsendSMS"), contacts, listenerDoctor, C.imageSMS);
		C.addMenuItem(4, Lang.getCaption("KcallSkype"), contacts, listenerDoctor, C.imageSkype);
		C.addMenuItem(5, Lang.getCaption("Kcall"), contacts, listenerDoctor, C.imagePhone);
		contacts.setIcon(C.imageContacts);
		return contacts;
	}

	/**
	 * Besides cancel and pointer exit, this menu also resets the flags when it is hidden as a
	 * component, through popupComponentListener.
	 */
	void showPopupDoctor(Point point) {
		JPopupMenu doctorPopupMenu = new JPopupMenu("Doctor");
		doctorPopupMenu.addMouseListener(new PopupMouseListener());
		doctorPopupMenu.addPopupMenuListener(popupMenuListener);
		doctorPopupMenu.addComponentListener(popupComponentListener);
		C.addPopupItem(0, Lang.getCaption("VframeDoctorTitle"), doctorPopupMenu, listenerDoctor, C.imagePatientInfo);
		C.addPopupItem(1, Lang.getCaption("KfirstAvailableVisit"), doctorPopupMenu, listenerDoctor, C.imageFind);
		JMenu contacts = getSubMenuContactsDoctor();
		doctorPopupMenu.add(contacts);

		tableDoctor.popupIsShown = true;
		TimerForPopup timer = new TimerForPopup(doctorPopupMenu, tableDoctor.popupIsShown);
		doctorPopupMenu.show(tableDoctor, point.x - 10, point.y - 8);
	} // showPopupDoctor

	/**
	 * Hiding a menu that registered this listener resets the pop-up flags and highlights, whatever
	 * closed it.
	 */
	ComponentListener popupComponentListener = new ComponentAdapter() {
		public void componentHidden(ComponentEvent componentEvent) {
			setPopupsUnshown();
		}
	};

	/**
	 * Only cancellation is handled here. A chosen item in the patient or doctor menu resets the
	 * flags in its own action listener.
	 */
	PopupMenuListener popupMenuListener = new PopupMenuListener() {

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
			setPopupsUnshown();

		}

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}
	};

	/**
	 * Resets the popup flags of the patient, doctor and contacts tables and clears the hover
	 * highlight on the patient and doctor tables. The repaint removes the drawn highlight.
	 */
	public void setPopupsUnshown() {
		tablePatient.popupIsShown = false;
		tableDoctor.popupIsShown = false;
		tableContacts.popupIsShown = false;

		tablePatient.highlightedRow = -1;
		tableDoctor.highlightedRow = -1;

		tablePatient.repaint();
		tableDoctor.repaint();
	}

	/**
	 * Attached to the patient, doctor and contacts menus. Leaving the menu with the pointer hides
	 * it and resets the flags.
	 */
	class PopupMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
			((JPopupMenu) e.getSource()).setVisible(false);
			setPopupsUnshown();
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

	}

	/**
	 * Switches to the patient tab before the unsaved check. For editing, the highlighted row is
	 * preferred and the selected row is the fallback; with neither, the form stays cleared. For
	 * adding, the id is set to null so the form holds no patient.
	 */
	void editPatient(boolean enteringNewPatient) {
		C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Patient);
		if (!checkPatientUnsavedChanges()) {
			return;
		} // if
		C.mainFrame.rightPanel.tab_Patient.clearForm(false);

		if (enteringNewPatient) {
			C.mainFrame.rightPanel.tab_Patient.patientId = null;
		} else {
			Long patientId = C.leftPanel.getHighlightedPatientId();
			if (patientId == null) {
				patientId = C.leftPanel.getPatientId();
				if (patientId == null) {
					return;
				} // if
			} // if
			C.mainFrame.rightPanel.tab_Patient.patientId = patientId;

			C.mainFrame.rightPanel.tab_Patient.fillFieldsWithValues();
		} // else
	} // editPatient

	/**
	 * No prompt is needed when the form already shows the selected patient. Otherwise unsaved
	 * edits in any of the three tabs must be resolved. Returns false only when the user cancels or
	 * a save fails.
	 */
	public boolean checkPatientUnsavedChanges() {
		if (patientIdsAreEqual()) {
			return true;
		} // if
		return showDialogAndSavePatientData();
	} // checkUnsavedChanges

	/**
	 * Returns true at once when the patient tab, card and bill all report saved. Otherwise the
	 * question names the patient from form fields 0 and 2 and lists the tabs with changes, for
	 * example "(<field0> <field2> (<patient tab>, <bill>))" when only the card is saved.
	 */
	public boolean showDialogAndSavePatientData() {
		if (C.mainFrame.rightPanel.tab_Patient.getChangesAreSaved()
				&& C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getChangesAreSaved()
				&& C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved()) {
			return true;
		} // if

		C.ancestorPatientSilencer = true;
		String message = "<center>" + Lang.getCaption("KdoYouWantToSaveChangesInPatient") + "<br>" + "("
				+ ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[0].jfield).getText() + " "
				+ ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[2].jfield).getText();
		message += " (";
		int counter = 0;

		// counter only controls the separator: the first listed tab gets no comma and later ones
		// are prefixed with ", ".
		if (!C.mainFrame.rightPanel.tab_Patient.getChangesAreSaved()) {
			if (counter > 0) {
				message += ", ";
			} // if
			message += Lang.getCaption("KtabPatient");
			counter++;
		} // if

		if (!C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getChangesAreSaved()) {
			if (counter > 0) {
				message += ", ";
			} // if
			message += Lang.getCaption("VtabPatientCard");
			counter++;
		} // if

		if (!C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved()) {
			if (counter > 0) {
				message += ", ";
			} // if
			message += Lang.getCaption("Kbill");
			counter++;
		} // if

		message += "))";
		// Any answer other than the three handled ones leaves the data as it is and returns true.
		int answer = YesOrNoCancelDialog.showIt(message, 3, 2);
		// -2: cancel, -1: discard the changes, 0: save them
		switch (answer) {
		case -2:
			return false;
		case -1:
			C.mainFrame.rightPanel.tab_Patient.setChangesAreSaved(true);
			C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.setChangesAreSaved();
			C.mainFrame.rightPanel.tabBill.blankBill.setChangesAreSaved();
			break;
		case 0:
			return savePatientData();
		} // switch

		return true;
	} // showDialogAndSavePatientData

	/**
	 * Saves only the parts with pending changes, in the order patient, card, bill. It stops at the
	 * first failure without saving the rest, so the success message appears only when every
	 * pending part has saved. The card is saved as the current visit with argument false.
	 */
	boolean savePatientData() {
		if (!C.mainFrame.rightPanel.tab_Patient.getChangesAreSaved()
				&& !C.mainFrame.rightPanel.tab_Patient.saveForm(false)) {
			return false;
		} // if
		if (C.mainFrame.rightPanel.tabPatientCard != null
				&& !C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getChangesAreSaved()) {
			if (!C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.saveCurrentVisit(false)) {
				return false;
			} // if

		} // if
		if (C.mainFrame.rightPanel.tabBill != null
				&& !C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved()) {
			if (!C.mainFrame.rightPanel.tabBill.saveForm()) {
				return false;
			} // if

		} // if

		JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#009900>" + Lang.getCaption("KsavingSuscessful"));
		return true;
	} // savePatientData

	/**
	 * True only when the form holds a patient and that patient is the one selected in the table.
	 * An empty form or no selection gives false, which makes checkPatientUnsavedChanges prompt.
	 */
	boolean patientIdsAreEqual() {
		if (C.mainFrame.rightPanel.tab_Patient.patientId == null) {
			return false;
		} // if
		Long patientId = getPatientId();
		if (patientId == null
				|| C.mainFrame.rightPanel.tab_Patient.patientId.longValue() != patientId
						.longValue()) {
			return false;
		} // if
		return true;
	} // patientIdsAreEqual()

	/**
	 * Deletes the selected patient after confirmation (answer 0). The row is a view row, so it is
	 * converted to a model row before removal; with a sort or filter active the two can differ,
	 * for example view row 0 may be model row 57. If the database delete fails, nothing is removed
	 * from the table.
	 */
	void deletePatient() {
		int row = tablePatient.getSelectedRow();
		if (row < 0 || row >= tablePatient.getRowCount()) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"));
			return;
		} // if

		Long patientId = (Long) tablePatient.getValueAt(row, tablePatient.convertColumnIndexToView(iPatientId));
		String patientName = (String) tablePatient.getValueAt(row, tablePatient.convertColumnIndexToView(iPatientName));
		int answer = YesOrNoCancelDialog.showIt(Lang.getCaption("KtoDeletePatient") + " \"" + patientName + "\"",
				3, 2);
		if (answer == 0) {
			ValuePair []valuesWhere = { new ValuePair("id", patientId) };

			if (Mysql.makeDelete("patient", valuesWhere, true)) {
				int rowModel = tablePatient.convertRowIndexToModel(row);
				C.tableModelPatient.removeRow(rowModel);
				clearAllPatientTabs();

				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientDeleted") + " ("
						+ patientName + ")");
			} else {
				JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#770000>"
						+ Lang.getCaption("KpatientWasNotDeleted") + " (" + patientName + ")", "",
						JOptionPane.ERROR_MESSAGE);
			} // else
		} // if
	} // deletePatient

	/**
	 * Only checks that the row has an id and brings the patient tab to the front. The data itself
	 * is loaded by patientSelectionChanged when the selection changes.
	 */
	public void showPatientForm(int rowInTbl) {

		Long patientId = getPatientIdByRowInTbl(rowInTbl);
		if (patientId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientIsNotDetermined"));
			return;
		} // if
		if (C.mainFrame.rightPanel.tab_Patient != null) {
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Patient);
		} // if
	} // showpatientForm

	/**
	 * set selection for patient table
	 * 
	 * @param lPatientID
	 * @return true if a row with this patient was found
	 */
	public boolean setSelectedPatientByID(Long lPatientID) {
		Integer row = C.tableModelPatient.getRowByValue(lPatientID, iPatientId); 
		// A null or negative row both mean that no patient with this id is in the model.
		if (row == null) {
			return false;
		} // if
		if (row < 0) {
			return false;
		} // if
		tablePatient.setSelectedRow(row);
		return true;
	} // setSelectedPatientByID

	/**
	 * Builds the doctor model with five columns (name, id, speciality id, speciality name, code)
	 * and hides the id, speciality id and code. The table becomes the first tab of tabDoctor, and
	 * its rows are loaded at the end.
	 */
	void makeDoctorTable() {
		jlDoctor = new LabelFoldable(Lang.getCaption("KprovidersContacts"));
		C.tableModelDoctor = new AnythingTableModel(new Class[] { String.class, Integer.class, Long.class,
				String.class, String.class }, new String[] { Lang.getCaption("Kprovider"), "doctorId", "specialId",
				Lang.getCaption("Kspeciality"), Lang.getCaption("Kcode") });

		// The id column is iDoctorId and -1 means the table has no e-mail column.
		tableDoctor = new JTableWithHighlight(C.tableModelDoctor, iDoctorId, -1, "user");
		tableDoctor.setRowSorter(new TableRowSorter<>(C.tableModelDoctor));
		tableDoctor.getColumnModel().getColumn(0).setPreferredWidth(500);
		tableDoctor.getColumnModel().getColumn(3).setPreferredWidth(500);
		C.hideColumn(tableDoctor, iDoctorId);
		C.hideColumn(tableDoctor, iDoctorSpecialId);
		C.hideColumn(tableDoctor, iDoctorCode);

		// Registered before loadTableUsers runs, so that method's final selection of the user's
		// own row goes through this listener.
		tableDoctor.getSelectionModel().addListSelectionListener(doctorSelectionListener);

		C.makeHeaderRenderer(tableDoctor, new KDefaultTableCellRenderer());
		scrollDoctor = new KScrollPane(tableDoctor);
		tableDoctor.addFocusListener(focusListenerForTables);
		tabDoctor = new JTabbedPaneDoctor();
		tabDoctor.add(Lang.getCaption("Kproviders"), scrollDoctor);

		scrollDoctor.getVerticalScrollBar().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				focusListenerForTables.setFocusedTable(tableDoctor);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		addComponent(tabDoctor, 0f, getCurrentYForComponent(), 100f, 0f);

		loadTableUsers();
	} // makeDoctorTable

	/**
	 * Appends one row per user holding rang 2, ordered by fam and im, with the name shown as fam
	 * and im passed through C.getBigFirstLetters. Rows are appended rather than replaced, which is
	 * why refreshTableUsers empties the model first. A read error is reported, but the rows read
	 * so far stay and true is still returned. The user's own row is then selected.
	 */
	public boolean loadTableUsers() {
		ResultSet resultSet = MyCon
				.executeQuery("select user.id, fam, im, spec, sl_spec.name, user.kod  from user join user_rang on"
						+ " user_rang.user_id = user.id left join sl_spec on user.spec = sl_spec.id "
						+ " where user_rang.rang_id = 2 order by fam, im");
		if (resultSet == null) {
			Mysql.close(resultSet);
			JOptionPane.showMessageDialog(C.mainFrame, "Error loading doctor table");
			return false;
		} // if

		try {
			while (resultSet.next()) {
				// setRowCount grows the model by one empty row, which is then filled cell by cell.
				int row = C.tableModelDoctor.getRowCount();
				C.tableModelDoctor.setRowCount(row + 1);
				C.tableModelDoctor.setValueAt(
						C.getBigFirstLetters(resultSet.getString(2)) + " "
								+ C.getBigFirstLetters(resultSet.getString(3)), row, 0);

				C.tableModelDoctor.setValueAt(resultSet.getInt(1), row, iDoctorId);
				C.tableModelDoctor.setValueAt(resultSet.getLong(4), row, iDoctorSpecialId);
				C.tableModelDoctor.setValueAt(resultSet.getString(5), row, iDoctorSpecialName);
				C.tableModelDoctor.setValueAt(resultSet.getString(6), row, iDoctorCode);
			} // while
		} // try
		catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from doctor table");
		} // catch
		finally {
			Mysql.close(resultSet);
		} // finally
		selectDoctorByUserid();
		return true;
	} // loadTableUsers

	public boolean refreshTableUsers() {
		C.tableModelDoctor.setRowCount(0);
		if (loadTableUsers()) {
			return true;
		}
		return false;
	}

	/**
	 * The speciality rows come from the dictionary's model, and the id column is hidden. The table
	 * becomes the second tab of tabDoctor.
	 */
	void makeSpecialityTable() {
		W.makeDicSpecialitiesOfUsers();
		tableSpec = new JTableWithHighlight(W.dicSpecialitiesOfUsers.dtm, iSpecId, -1, null);
		tableSpec.addFocusListener(focusListenerForTables);
		tableSpec.setRowSorter(new TableRowSorter<>(W.dicSpecialitiesOfUsers.dtm));
		C.makeHeaderRenderer(tableSpec, new KDefaultTableCellRenderer());
		tableSpec.getColumnModel().getColumn(iSpecCode).setPreferredWidth(300);
		tableSpec.getColumnModel().getColumn(iSpecName).setPreferredWidth(700);
		C.hideColumn(tableSpec, iSpecId);
		tableSpec.addMouseListener(tableSpecMouseListener);
		scrollSpec = new KScrollPane(tableSpec);
		scrollSpec.getVerticalScrollBar().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				focusListenerForTables.setFocusedTable(tableSpec);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		tabDoctor.add(Lang.getCaption("Kspecialities"), scrollSpec);
	} // makeSpecialityTable
	

	/**
	 * Contacts use model column 0 as the id and column 13 as the e-mail column for
	 * JTableWithHighlight. The hidden columns are chosen by DicContacts.hideContactColumns.
	 */
	void makeContactsTable() {
		W.dicContacts = W.getDicContacts();
		tableContacts = new JTableWithHighlight(W.dicContacts.dtm, 0, 13, "contacts");
		tableContacts.addFocusListener(focusListenerForTables);
		tableContacts.setRowSorter(new TableRowSorter<>(W.dicContacts.dtm));
		C.makeHeaderRenderer(tableContacts, new KDefaultTableCellRenderer());

		tableContacts.getColumnModel().getColumn(3).setPreferredWidth(500);
		tableContacts.getColumnModel().getColumn(1).setPreferredWidth(500);
		DicContacts.hideContactColumns(tableContacts);
		scrollContacts = new KScrollPaneWithDic(tableContacts, W.dicContacts);
		// When the contacts tab is shown, contacts become the search target. The tab index is
		// stored in activeTable, which the label click handler uses to pick this section's focused
		// table.
		scrollContacts.addAncestorListener(new AncestorListener() {

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}

			@Override
			public void ancestorAdded(AncestorEvent event) {
				focusListenerForTables.setFocusedTable(tableContacts);
				tabDoctor.activeTable = tabDoctor.getSelectedIndex();
			}
		}); // KScrollPane
		// Right clicks open the contacts menu. JTableWithHighlight's own right-click handler also
		// runs, and for this table it only sets the highlighted row, which the menu actions read.
		tableContacts.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					showPopupContacts(e.getPoint());
				}
			}
		});
		tabDoctor.add(Lang.getCaption("Kcontacts"), scrollContacts);
		// The order matches the tab order, so activeTable indexes this array directly.
		tabDoctor.doctorTables = new JTable[] { tableDoctor, tableSpec, tableContacts };
	} // makeContactsTable

	/**
	 * Item numbers 0 to 5 are the commands parsed in getPopupContactsActionListener. Each acts on
	 * the highlighted contact row set by the right click.
	 */
	void showPopupContacts(Point point) {
		JPopupMenu popup = new JPopupMenu("Contacts");
		popup.addMouseListener(new PopupMouseListener());
		popup.addPopupMenuListener(popupMenuListener);
		popup.addComponentListener(popupComponentListener);
		ActionListener actionListener = getPopupContactsActionListener();
		C.addPopupItem(0, Lang.getCaption("KaddEdit"), popup, actionListener);
		C.addPopupItem(1, Lang.getCaption("KsendEmail"), popup, actionListener);
		C.addPopupItem(2, Lang.getCaption("KsendSMS"), popup, actionListener);
		C.addPopupItem(3, Lang.getCaption("KcallSkype"), popup, actionListener);
		C.addPopupItem(4, Lang.getCaption("Kcall"), popup, actionListener);
		C.addPopupItem(5, Lang.getCaption("KaddNote"), popup, actionListener);
		tableContacts.popupIsShown = true;
		TimerForPopup timer = new TimerForPopup(popup, tableContacts.popupIsShown);
		popup.show(tableContacts, point.x - 10, point.y - 8);
	}
	
	ActionListener getPopupContactsActionListener() {
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String actionCommand = e.getActionCommand();
				// A command that does not parse as an integer is ignored.
				Integer actionCommandInt = C.getIntegerFromString(actionCommand, null, false);
				if(actionCommandInt == null) return;				
				switch (actionCommandInt) {
				case 0: 
					editContacts();
					break;
				case 1:
					EMail.sendMail(tableContacts.getHighlightedRow(), tableContacts, "email");
					break;
				case 2:
					EMail.sendSMS(tableContacts.getHighlightedRow(), tableContacts, "tel_m");
					break;
				case 3:
					Access.callSkype(tableContacts.getHighlightedRow(), tableContacts);
					break;
				case 4:
					callContact(tableContacts.getHighlightedRow());
					break;
				case 5:
					editNoteForContact(tableContacts.getHighlightedRow());
					break;
				} // switch				
			} // actionPerformed
		};
		return listener;
	} // getPopupContactsActionListener
	
	void editNoteForContact(int highlightedRow) {
		new NoteDialogForContact(highlightedRow);
	}
	
	/**
	 * Edits the note column of one contacts row. The id is taken from the row given to the
	 * constructor, so later changes of the table highlight do not affect which contact is saved.
	 */
	class NoteDialogForContact extends JDialogForInput {

		private static final long serialVersionUID = 1L;
		static final int width = 400;
		static final int height = 300;
		private Long contactId;
		
		public NoteDialogForContact(int highlightedRow) {
			// getContactName runs inside the super call, before contactId is set, and reads the
			// row directly.
			super(new Point(0, 0), Lang.getCaption("KnoteEdition") + ": " + getContactName(highlightedRow), width, height);
			poseInCenter(width, height);
			contactId = (Long) tableContacts.getValueAt(highlightedRow, tableContacts.convertColumnIndexToView(0));
			jtpNote.setText(loadNote());
			setVisible(true);
		}
		
		
		/**
		 * Returns an empty string when there is no id, no result set, no row, a NULL note or a
		 * read error, so the text pane never receives null.
		 */
		String loadNote() {
			if(contactId == null) return "";
			String query = "select note FROM contacts WHERE id = " + contactId;
			MyCon.resultset1 = MyCon.executeQuery(query);
			if(MyCon.resultset1 == null) return "";
			try {
				if(!MyCon.resultset1.next()) return "";
				String note = MyCon.resultset1.getString(1);
				if(note == null) note = "";
				return note;
			} catch (SQLException e) {
				MyCon.showError(e, "Internal error. Error reading note.", query);
				return "";
			}
		}


		@Override
		protected void saveAndDispose() {
			if(contactId == null) return;
			String query = "update contacts set note = ? where id = " + contactId;
			MyCon.checkConectionAndStatement();
			boolean autoCommit = MyCon.getAutoCommit();
			// The update runs with auto-commit off and is committed explicitly. The earlier
			// setting is restored whatever the outcome.
			MyCon.setAutoCommit(false);
			try {
				MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
				Mysql.putValue(MyCon.preparedStatement1, jtpNote.getText(), 1);
				if(MyCon.preparedStatement1.executeUpdate() < 1) {
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KnoteWasnotEntered"));
					return;
				}
				MyCon.connection1.commit();
			} catch (SQLException e) {
				MyCon.rollback(false);
				MyCon.showError(e, Lang.getCaption("KerrorInsertingNote"), query);
				return;
			} finally {
				MyCon.setAutoCommit(autoCommit);
			}
			dispose();
		} // saveAndDispose
	}
	
	void editContacts() {
		W.dicContacts.showIt(2);
	}

	/**
	 * Joins the values of model columns 3 and 1 of the row, separated by a space.
	 */
	String getContactName(int highlightedRow) {
		return tableContacts.getValueAt(highlightedRow, tableContacts.convertColumnIndexToView(3)) +
				" " +
				tableContacts.getValueAt(highlightedRow, tableContacts.convertColumnIndexToView(1));
	}

	MouseListener tableSpecMouseListener = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				findNearestFreeTimeForSpecialist();
			}
		}
	};
	
	void findNearestFreeTimeForSpecialist() {
		JOptionPane.showMessageDialog(C.mainFrame, "Under construction");
	}

	private void determineAndHighlightNearestTimeForSelectedDoctors(
			TableModelWithFirstTimes dtmDoctors, int visitDuration, Long speciality) {
		fillDtmDoctorsWithFirstTimes(dtmDoctors, visitDuration);
		int rowWithFirstTime = determineRowWithTheFirstTime(dtmDoctors);
		if(rowWithFirstTime < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KthereIsNoFreeTimeForThisSpeciality"), "",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		Integer doctorId = (Integer) dtmDoctors.getValueAt(rowWithFirstTime, TableModelWithFirstTimes.iDoctorId);
		KDate nearestDate = (KDate) dtmDoctors.getValueAt(rowWithFirstTime, TableModelWithFirstTimes.iFirstDate);
		int nearestTime = (Integer) dtmDoctors.getValueAt(rowWithFirstTime, TableModelWithFirstTimes.iFirstTime);
		highlightNearestTime(doctorId, nearestDate, nearestTime, speciality, visitDuration);
	}

	private void highlightNearestTime(Integer doctorId, KDate nearestDate,
			int nearestTime, Long speciality, int visitDuration) {
		tableDoctor.getSelectionModel().removeListSelectionListener(doctorSelectionListener);
		setDoctorById(doctorId);
		selectedDoctorHasChanged(false);
		tableDoctor.getSelectionModel().addListSelectionListener(doctorSelectionListener);
		tabDoctor.setSelectedIndex(0); 
		if(speciality != null) {
			C.setNumberFilter(tableDoctor, speciality, iDoctorSpecialId);  
		}
		setHiglightForNearestTimeForSpeciality(nearestDate, nearestTime, visitDuration);
		focusListenerForTables.silencer = true;
	}
	
	/**
	 * Picks the row with the earliest date and, within the same date, the lowest time; rows with
	 * no time are skipped. The starting bound lies two months ahead, so -1 results when every row
	 * is empty or later than that. Example: (day 1, 40), (day 1, 36), (day 2, 10) gives row 1.
	 */
	int determineRowWithTheFirstTime(AnythingTableModel dtmDoctors) {
		int rowWithMinTime = -1;
		int minTime = 1000000;
		KDate dateFuture = new KDate();
		dateFuture.increaseMonth();
		dateFuture.increaseMonth();
		KDate minDate = dateFuture;
		for (int row = 0; row < dtmDoctors.getRowCount(); row++) {
			KDate date = (KDate) dtmDoctors.getValueAt(row, TableModelWithFirstTimes.iFirstDate);
			Integer time = (Integer) dtmDoctors.getValueAt(row, TableModelWithFirstTimes.iFirstTime);
			if(time == null) continue;
			boolean flagToChange = false;
			if(date.before(minDate.date)) {
				flagToChange = true;
			} else
			if(date.getDateWithZeroHour().getTime() == minDate.getDateWithZeroHour().getTime()) {
				if(time < minTime) {
					flagToChange = true;
				} // if 
			} // else
			if(flagToChange) {
				rowWithMinTime = row;
				minDate = date;
				minTime = time;
			} // if
		} // for row		
		return rowWithMinTime;
	} // determineRowWithNearestTime

	/**
	 * Fills the first free date and time for each doctor row in turn, and returns false at the
	 * first row whose search hit an error.
	 */
	boolean fillDtmDoctorsWithFirstTimes(AnythingTableModel dtmDoctors, int visitDuration) {
		for (int iDoc = 0; iDoc < dtmDoctors.getRowCount(); iDoc++) {
			if(!fillRowInDtmDoctors(dtmDoctors, iDoc, visitDuration)) return false;
		}
		return true;
	} // fillDtmDoctorsWithFirstTimes

	/**
	 * Searches up to 30 days ahead, starting today, and stops at the first day with a free slot.
	 * Today is searched from the start of the next hour, for example at 14:35 from row 15 ×
	 * Day.rowsInHour; later days are searched from the start of their schedule. A row with no slot
	 * in 30 days keeps its empty date and time, and true is still returned.
	 */
	boolean fillRowInDtmDoctors(AnythingTableModel dtmDoctors, int row, int visitDuration) {
		Integer doctorId = (Integer) dtmDoctors.getValueAt(row, ((TableModelWithFirstTimes.iDoctorId)));
		for (int iDay = 0; iDay < 30; iDay ++) {
			int nextTime = 0;
			if(iDay == 0) {				
				nextTime  = (new KDate().cal.get(Calendar.HOUR_OF_DAY) + 1) * Day.rowsInHour;
			}
			// A fresh KDate is moved iDay days forward, and its time is resynced from the calendar
			// field.
			KDate currentDate = new KDate();
			currentDate.cal.add(Calendar.DATE, iDay);
			currentDate.setTime(currentDate.cal.getTimeInMillis());
			AnythingTableModel dtmSchedule = getDtmScheduleForDoctor(doctorId, currentDate);
			trimDtmScheduleForDoctor(dtmSchedule, nextTime);
			try {
				if(!determineNearestTime(dtmDoctors, row, doctorId, currentDate, dtmSchedule, visitDuration)) continue;
			} catch (Exception e) {
				MyCon.showDefaultError(e);
				return false;
			}
			return true;
		}
		return true;
	} // fillRowInDtmDoctors

	/**
	 * Finds the earliest gap of visitDuration rows in the day's schedule intervals by walking the
	 * day's bookings in time order. lastTimeFrom is the earliest start still free. A booking that
	 * starts at least visitDuration after it, inside the current interval, proves a gap. Otherwise
	 * lastTimeFrom moves past the booking's end, and past an interval's end on to the next
	 * interval. The schedule must be read before this query, because both use MyCon.resultset1.
	 */
	boolean determineNearestTime(AnythingTableModel dtmDoctors, int row, Integer doctorId, KDate currentDate,
			AnythingTableModel dtmSchedule, int visitDuration) throws Exception {
		if(dtmSchedule.getRowCount() == 0) return false;
		int rowInDtmSchedule = 0;
		int lastTimeFrom = (Integer) (dtmSchedule.getValueAt(rowInDtmSchedule, 0));
		int timeTo = (Integer) (dtmSchedule.getValueAt(rowInDtmSchedule, 1));
		String query = "select time, visit_type from registry where doctor_id = " +
				doctorId + " and date = '" + KDate.getMysqlString(currentDate.date) + "' order by time";
		MyCon.resultset1 = MyCon.executeQuery(query);
		while(MyCon.resultset1.next()) {	
			int timeInRegistry = MyCon.resultset1.getInt(1);
			int visitTypeIdInRegistry = MyCon.resultset1.getInt(2);
			// A booking's length in rows is the duration of its visit type divided by Day.rowTime,
			// rounded up.
			int visitDurationInRegistry = C.leftPanel.getRowCountForVisit(visitTypeIdInRegistry);
			if(timeInRegistry >= lastTimeFrom + visitDuration &&
					timeInRegistry <= timeTo) {
				// Columns 1 and 2 are iFirstDate and iFirstTime of TableModelWithFirstTimes.
				dtmDoctors.setValueAt(currentDate, row, 1);
				dtmDoctors.setValueAt(lastTimeFrom, row, 2);						
				return true;
			} 
			if(lastTimeFrom < timeInRegistry + visitDurationInRegistry) { 
				lastTimeFrom = timeInRegistry + visitDurationInRegistry ;
			}
			if(lastTimeFrom >= timeTo) {
				rowInDtmSchedule ++;
				if(rowInDtmSchedule >= dtmSchedule.getRowCount())  {
					// all schedule is checked
					return false;
				} 
				int timeFromInSchedule = (Integer) dtmSchedule.getValueAt(rowInDtmSchedule, 0);
				timeTo = (Integer) dtmSchedule.getValueAt(rowInDtmSchedule, 1);
				if(timeFromInSchedule > lastTimeFrom) lastTimeFrom = timeFromInSchedule;
			} // if 
		} // while next
		// Example: interval [40, 60], bookings at 40 and 44 taking 2 rows each, visitDuration 3.
		// The booking at 40 moves lastTimeFrom to 42, the one at 44 (before 45) moves it to 46,
		// and here 60 ≥ 49 records time 46. Otherwise each later interval is tried as a whole.
		if(timeTo >= lastTimeFrom + visitDuration) {
			dtmDoctors.setValueAt(currentDate, row, 1);
			dtmDoctors.setValueAt(lastTimeFrom, row, 2);						
			return true;
		}
		rowInDtmSchedule ++;
		while(rowInDtmSchedule < dtmSchedule.getRowCount()) {
			lastTimeFrom = (Integer) dtmSchedule.getValueAt(rowInDtmSchedule, 0);
			timeTo = (Integer) dtmSchedule.getValueAt(rowInDtmSchedule, 1);
			if(lastTimeFrom + visitDuration <= timeTo) {
				dtmDoctors.setValueAt(currentDate, row, 1);
				dtmDoctors.setValueAt(lastTimeFrom, row, 2);						
				return true;				
			}
			rowInDtmSchedule ++;
		} // while
		return false;
	} // determineNearestTime

	/**
	 * Drops schedule intervals that end before nextTime and moves the start of an interval that
	 * spans it up to nextTime. Intervals are sorted by start, so the scan stops at the first one
	 * starting at or after nextTime. Example with nextTime 60: [40, 50] is removed, [55, 70]
	 * becomes [60, 70], and [80, 90] ends the scan. nextTime 0 leaves the day whole.
	 */
	void trimDtmScheduleForDoctor(AnythingTableModel dtmScheduleForDoctor, int nextTime) {
		if(nextTime == 0) return;
		for (int row = 0; row < dtmScheduleForDoctor.getRowCount(); row++) {
			int timeFrom = (Integer) dtmScheduleForDoctor.getValueAt(row, 0);
			if(timeFrom >= nextTime) return;
			int timeTo = (Integer) dtmScheduleForDoctor.getValueAt(row, 1);
			if(timeTo < nextTime) {
				dtmScheduleForDoctor.removeRow(row);
				// The index steps back because removeRow shifts the next interval into this row.
				row --;
			} else {
				if(timeFrom < nextTime) {
					dtmScheduleForDoctor.setValueAt(nextTime, row, 0);
				} // if
			} // else
		} // for row 
	} // trimDtmScheduleForDoctor

	/**
	 * Returns the doctor's intervals for one date as (time_from, time_to) rows sorted by start, or
	 * null after showing an error.
	 */
	AnythingTableModel getDtmScheduleForDoctor(Integer doctorId,
			KDate currentDate) {
		String query = "select time_from , time_to from doctor_schedule where doctor_id = " + doctorId + " and date = '" +
				KDate.getMysqlString(currentDate.date) + "' order by time_from";
		MyCon.resultset1 = MyCon.executeQuery(query);	
		AnythingTableModel dtmSchedule = new AnythingTableModel(new Class[] {Integer.class, Integer.class}, new String[] {"", ""});
		try {
			while(MyCon.resultset1.next()) {
				int row = dtmSchedule.getRowCount();
				dtmSchedule.setRowCount(row + 1);
				dtmSchedule.setValueAt(MyCon.resultset1.getInt(1), row, 0);
				dtmSchedule.setValueAt(MyCon.resultset1.getInt(2), row, 1);
			}
			return dtmSchedule;
		} catch (Exception e) {
			MyCon.showDefaultError(e);
			return null;
		}
	} // getDtmScheduleForDoctor

	void findNearestFreeTimeForSpecialist_Old() {
		if(Password.userRang.contains(2L)) return;
		int row = tableSpec.getSelectedRow();
		if(row < 0 || row >= tableSpec.getRowCount()) return;
		Long speciality = (Long) tableSpec.getValueAt(row, tableSpec.convertColumnIndexToView(0));
		if(speciality == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Speciality Id is not determined.", "",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		AnythingTableModel dtmDoctors = getTableModelForSpeciality(speciality);
		if(dtmDoctors == null) return;
		int currentTime = (new KDate().cal.get(Calendar.HOUR_OF_DAY) + 1) * Day.rowsInHour;
		for (int iDay = currentTime < Day.rowEndOfWork ? 0 : 1; iDay < 30; iDay ++) {
			KDate currentDate = new KDate();
			currentDate.cal.add(Calendar.DATE, iDay);
			currentDate.setTime(currentDate.cal.getTimeInMillis());
			int beginTime = iDay > 0 ? Day.rowBeginOfWork : currentTime;  
			for (int j = 0; j <dtmDoctors.getRowCount(); j++) {
				dtmDoctors.setValueAt(beginTime, j, 1);
			}
			String query = "select r.doctor_id, r.time, sl_visits.duration from  registry r "
					+ " join user on r.doctor_id = user.id "
					+ " join sl_visits on sl_visits.id = r.visit_type"
					+ " join doctor_schedule d_s on r.doctor_id = d_s.doctor_id "
					+ " where user.spec = " + speciality + 
					" and r.date = '" + currentDate.toMysqlString() + "' "
					+ " and r.time >= d_s.time_from "
					+ " and r.time< d_s.time_to "
					+ " order by time";
			System.out.println(query);
			MyCon.resultset1 = MyCon.executeQuery(query);	
			int visitFound = Day.rowEndOfWork + 100;
			try {
				int doctorId = -1;
				int visitTime = Day.rowBeginOfWork;
				int doctorFound = -1;
				boolean flagAllAreFree = false;
				while(MyCon.resultset1.next()) {	
					flagAllAreFree = false;
					doctorId = MyCon.resultset1.getInt(1);
					visitTime = MyCon.resultset1.getInt(2);
					for (int j = 0; j <dtmDoctors.getRowCount(); j++) {
						int lastVisit = (Integer) dtmDoctors.getValueAt(j, 1);
						if(lastVisit < visitTime && lastVisit >= beginTime ) {
							visitFound = lastVisit;
							doctorFound = (Integer) dtmDoctors.getValueAt(j, 0);
							break;
						}
					} // for j 
					if(doctorFound >= 0) break;
					int rowWithDoctor = dtmDoctors.getKeyRow(Integer.valueOf(doctorId));
					if(rowWithDoctor > -1) {
						int visitDuration = MyCon.resultset1.getInt(3);
						int visitTimeToCell = visitTime + visitDuration/Day.rowTime;  
						dtmDoctors.setValueAt(visitTimeToCell, rowWithDoctor, 1);
					} // if
				} // while next
				if(flagAllAreFree) {
					doctorFound = (Integer) dtmDoctors.getValueAt(0, 0);
				}
				if(doctorFound > -1) {
					int lastVisit = (Integer) dtmDoctors.getValueAt(dtmDoctors.getKeyRow(Integer.valueOf(doctorFound)), 1);
					for (int i = 0; i < dtmDoctors.getRowCount(); i++) {
						int currentLastVisit = (Integer) dtmDoctors.getValueAt(i, 1);
						if(currentLastVisit < lastVisit) {  
							lastVisit = currentLastVisit;
							doctorFound = (Integer) dtmDoctors.getValueAt(i, 0);
						} // if
					} // for i
					tableDoctor.getSelectionModel().removeListSelectionListener(doctorSelectionListener);
					setDoctorById(doctorFound);
					selectedDoctorHasChanged(false);
					tableDoctor.getSelectionModel().addListSelectionListener(doctorSelectionListener);
					setHiglightForNearestTimeForSpeciality(currentDate, visitFound, 1);
					if(tableVisit.getSelectedRow() != 0 ) {
						tableVisit.setRowSelectionInterval(0, 0);
					}
					tabDoctor.setSelectedIndex(0);
					C.setNumberFilter(tableDoctor, speciality, iDoctorSpecialId);
					focusListenerForTables.silencer = true;
					return;
				}
			} catch (SQLException e) {
				MyCon.showError(e, "Error reading registry for doctors.", query);
				return;
			}
		} // for iDay
		JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KthereIsNoFreeTimeForThisSpeciality"), "",
				JOptionPane.WARNING_MESSAGE);

	} // findNearestFreeTimeForSpecialist_Old
	
	/**
	 * Returns the largest value in model column 2 of the visit types, skipping nulls; 0 when the
	 * table is empty or every value is null.
	 */
	int getLongestVisitTypeDuration() {
		int maxDuration = 0;
		for (int i = 0; i < tableModelVisit.getRowCount(); i++) {
			Integer newDuration = (Integer) tableModelVisit.getValueAt(i,2);
			if(newDuration != null &&
				newDuration > maxDuration) maxDuration = newDuration;
		}// for i
		return maxDuration;
	} // getLongestVisitTypeDuration

	/**
	 * Selects the doctor's row unless it is already selected. If the current filter hides the row,
	 * the filter is removed and the view index is recomputed before selecting, and the selection
	 * change fires doctorSelectionListener.
	 */
	void setDoctorById(int doctorId) {
		int newDoctorRow = C.tableModelDoctor.getKeyRow(Integer.valueOf(doctorId), iDoctorId);
		if(tableDoctor.getSelectedRow() < 0 ||
				(newDoctorRow >= 0 && newDoctorRow != tableDoctor.convertRowIndexToModel(tableDoctor.getSelectedRow()))){
			int doctorRowInTable = tableDoctor.convertRowIndexToView(newDoctorRow);
			if(doctorRowInTable < 0) {
				((TableRowSorter)tableDoctor.getRowSorter()).setRowFilter(null);
				doctorRowInTable = tableDoctor.convertRowIndexToView(newDoctorRow);
			} // if
			tableDoctor.setRowSelectionInterval(doctorRowInTable, doctorRowInTable);
		}		
	} // setDoctorById

	/**
	 * Shows the registry at currentDate with rows visitFound to visitFound + visitDuration − 1
	 * highlighted. The calendar is moved only when the date falls in another week, comparing
	 * Mondays at midnight. When non-working time is hidden, the rows shift down by
	 * Day.rowBeginOfWork: with a begin row of 32, rows 36 to 38 become 4 to 6. Every day table is
	 * repainted, and the matching day scrolls to the first highlighted row.
	 */
	void setHiglightForNearestTimeForSpeciality(KDate currentDate, int visitFound, int visitDuration) {
		KDate calendarDate = new KDate(calendar.getDate());
		Date calendarMonday =  calendarDate.getMonday().getDateWithZeroHour();
		Date currentMonday =  currentDate.getMonday().getDateWithZeroHour();
		if(!currentMonday.equals(calendarMonday)) {
			calendar.setDate(currentDate.date);
			C.updateRegistryWithNewDate();
		} // if
		C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabRegistry);
		for (int i = 0; i < C.tabRegistry.days.length; i++) {
			Day day = C.tabRegistry.days[i];
			if(day.date.equalsByDate(currentDate.date)) {
				C.tabRegistry.highlightDay = i;
				C.tabRegistry.highlightTimeFrom = visitFound;
				C.tabRegistry.hightlightTimeTo = visitFound + visitDuration - 1;
				if(!Day.toShowUnWorkTime()) {
					C.tabRegistry.highlightTimeFrom -= Day.rowBeginOfWork;
					C.tabRegistry.hightlightTimeTo -= Day.rowBeginOfWork;
				} // if
				
				for (int j = 0; j < C.tabRegistry.days.length; j++) {
					C.tabRegistry.days[j].jtDay.repaint();
				}				
				C.tabRegistry.days[i].jsDay.setFirstVisibleRow(C.tabRegistry.highlightTimeFrom);
				
				return;
			} // if
		} // for i
	} // setHiglightForNearestTimeForSpeciality

	/**
	 * Returns a TableModelWithFirstTimes holding the ids of all rang 2 users of the given
	 * speciality, or null after a read error or when there are none.
	 */
	TableModelWithFirstTimes getTableModelForSpeciality(Long speciality) {
		TableModelWithFirstTimes dtm = new TableModelWithFirstTimes();
		String query = "select user.id, fam, im, spec, sl_spec.name, user.kod  from user join user_rang on"
				+ " user_rang.user_id = user.id left join sl_spec on user.spec = sl_spec.id "
				+ " where user_rang.rang_id = 2 and spec = " + speciality;
		MyCon.resultset1 = MyCon.executeQuery(query);
		try {
			while(MyCon.resultset1.next()) {
				int row = dtm.getRowCount();
				dtm.setRowCount(row + 1);
				dtm.setValueAt(MyCon.resultset1.getInt(1), row, TableModelWithFirstTimes.iDoctorId);
			} // while
		} catch (Exception e) {
			MyCon.showError(e, "Error reading doctor list", query);
			return null;
		} // catch
		if(dtm.getRowCount() == 0) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KthereIsNoDoctorOfThisSpeciality"), "",
					JOptionPane.WARNING_MESSAGE);
			return null;
		}
		
		return dtm;
	} // getTableModelForSpeciality
	
	/**
	 * One row per doctor: the id, then the first free date and time once a search has filled them.
	 */
	class TableModelWithFirstTimes extends AnythingTableModel {
		private static final long serialVersionUID = 1L;
		public static final int iDoctorId = 0;
		public static final int iFirstDate = 1;
		public static final int iFirstTime = 2;
		public TableModelWithFirstTimes() {
			super(new Class[] {Integer.class, Date.class, Integer.class},
					new String[] {"doctorId", "firstDate", "firstTime"});
		}
		
	}

	/**
	 * Each selection change refills the registry, re-filters the visit types for the new doctor
	 * and calls SickLeave.setDoctor. Any exception from that last call is ignored.
	 */
	ListSelectionListener doctorSelectionListener = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent le) {
			selectedDoctorHasChanged(false);
			setFiltersForDoctorsVisits(null);
			try {
				C.mainFrame.rightPanel.tab_SickLeave.SickLeave.setDoctor();
			} catch (Exception e) {
				
			} // catch
		} // valueChanged
	}; // ListSelectionListener

	/**
	 * Users with "ChangeDoctor" select access get the registry and calendar days refreshed. Other
	 * users are held to their own row: any other selection, or none, is replaced by the logged-in
	 * user's row, which fires this listener again and then passes the check with nothing further
	 * done.
	 */
	void selectedDoctorHasChanged(boolean toHighlightNearestTime) {
		if(Access.getAccess("ChangeDoctor", "select")) {
			if (C.tabRegistry != null) {
				C.tabRegistry.fillRegistry(toHighlightNearestTime);
			} // if
			if (C.leftPanel != null) {
				C.leftPanel.calendar.getDayChooser().updateDays();
			} // if
		} // if
		else {
			Integer doctorId = getDoctorId();
			if(doctorId == null || doctorId.intValue() != Password.userid ) {
				selectDoctorByUserid();
				return;
			}
		}
	} // selectedDoctorHasChanged

	/**
	 * Only users whose rang set contains 2, the rang loaded into the doctor table, are moved to
	 * their own row.
	 */
	void selectDoctorByUserid() {
		if(!Password.userRang.contains(2L)) return;
		setSelectedDoctorId(Password.userid);
	}

	/**
	 * Scans view rows for the id, so a row hidden by the filter is not found, and without a match
	 * the current selection is cleared. Objects.equals also matches a null id to a null cell.
	 */
	public void setSelectedDoctorId(Integer doctorId) {
		for (int i = 0; i < tableDoctor.getRowCount(); i++) {
			if (Objects.equals(tableDoctor.getValueAt(i, tableDoctor.convertColumnIndexToView(iDoctorId)), doctorId)) {
				tableDoctor.getSelectionModel().setSelectionInterval(i, i);
				return;
			} // if
		} // for i
		int selectedRow = tableDoctor.getSelectedRow();
		if (selectedRow > -1) {
			tableDoctor.removeRowSelectionInterval(selectedRow, selectedRow);
		} // if
	} // setSelectedDoctorById

	public String getDoctorName() {
		int selRow = tableDoctor.getSelectedRow();
		if (selRow < 0 || selRow >= tableDoctor.getRowCount()) {
			return null;
		} // if
		return (String) tableDoctor.getValueAt(selRow, tableDoctor.convertColumnIndexToView(iDoctorName));
	} // getDoctorName

	public String getDoctorNameById(Long doctorId) {
		int docRow = C.tableModelDoctor.getKeyRow(doctorId);
		if (docRow < 0) {
			return null;
		} // if
		return (String) C.tableModelDoctor.getValueAt(docRow, iDoctorName);
	} // getDoctorNameById

	/**
	 * getDoctorId and getDoctorIdSelected both read the selected view row; null means no
	 * selection.
	 */
	public Integer getDoctorId() {
		int selRow = tableDoctor.getSelectedRow();
		if (selRow < 0 || selRow >= tableDoctor.getRowCount()) {
			return null;
		} // if
		Integer docId = (Integer) tableDoctor.getValueAt(selRow,
				tableDoctor.convertColumnIndexToView(iDoctorId));
		return docId;
	} // getDoctorId
	
	public Integer getDoctorIdSelected() {
		int selRow = tableDoctor.getSelectedRow();
		if (selRow < 0 || selRow >= tableDoctor.getRowCount()) {
			return null;
		} // if
		Integer docId = (Integer) tableDoctor.getValueAt(selRow,
				tableDoctor.convertColumnIndexToView(iDoctorId));
		return docId;
	} // getDoctorIdSelected

	/**
	 * Reads the hovered row instead of the selected one, as the doctor pop-up actions do.
	 */
	public Integer getDoctorIdHighlighted() {
		int highlightedRow = tableDoctor.getHighlightedRow();
		if (highlightedRow < 0 || highlightedRow >= tableDoctor.getRowCount()) {
			return null;
		} // if
		Integer docId = (Integer) tableDoctor.getValueAt(highlightedRow,
				tableDoctor.convertColumnIndexToView(iDoctorId));
		return docId;
	} // getDoctorIdHighlighted

	public Long getRoomId() {
		int selRow = tableRooms.getSelectedRow();
		if (selRow < 0 || selRow >= tableRooms.getRowCount()) {
			return null;
		} // if
		return (Long) tableRooms.getValueAt(selRow, tableRooms.convertColumnIndexToView(iRoomId));
	} // getRoomId

	/**
	 * The patient getters take view rows and convert only the column index, because the id and
	 * code sit in model columns; a row out of range gives null.
	 */
	public Long getPatientIdByRowInTbl(int rowInTbl) {
		if (rowInTbl < 0 || rowInTbl >= tablePatient.getRowCount()) {
			return null;
		} // if
		return (Long) tablePatient.getValueAt(rowInTbl, tablePatient.convertColumnIndexToView(iPatientId));
	} // getPatientIdByRowInTbl
	
	/**
	 * Linear search over view rows. The Long cell unboxes against the primitive id, so equal
	 * values match even when they are different Long objects. Returns -1 when the id is absent or
	 * filtered out.
	 */
	public int getPatientRowInTblById(long id) {
		int columnWithId = tablePatient.convertColumnIndexToView(iPatientId);
		for (int row = 0; row < tablePatient.getRowCount(); row++) {
			Long idInTbl = (Long) tablePatient.getValueAt(row,  columnWithId);
			if(idInTbl == null) continue;
			if(idInTbl != id) continue;
			return row;
		} // for row
		return -1;
	} // getPatientRowInTblById

	public int getContactRowInTblById(long id) {
		int columnWithId = tableContacts.convertColumnIndexToView(0);
		for (int row = 0; row < tableContacts.getRowCount(); row++) {
			Long idInTbl = (Long) tableContacts.getValueAt(row,  columnWithId);
			if(idInTbl == null) continue;
			if(idInTbl != id) continue;
			return row;
		} // for row
		return -1;
	} // getContactRowInTblById
	
	public Integer getDoctorIdByRowInTbl(int rowInTbl) {
		if (rowInTbl < 0 || rowInTbl >= tableDoctor.getRowCount()) {
			return null;
		} // if
		Integer pId = (Integer) tableDoctor.getValueAt(rowInTbl,
				tableDoctor.convertColumnIndexToView(iDoctorId));
		return pId;
	} // getDoctorIdByRowInTbl

	public Long getHighlightedPatientId() {
		int selRow = tablePatient.getHighlightedRow();
		if (selRow < 0 || selRow >= tablePatient.getRowCount()) {
			return null;
		} // if
		return (Long) tablePatient.getValueAt(selRow, tablePatient.convertColumnIndexToView(iPatientId));
	} // getHighlightedPatientId

	public Long getPatientId() {
		int selRow = tablePatient.getSelectedRow();
		if (selRow < 0 || selRow >= tablePatient.getRowCount()) {
			return null;
		} // if
		// Reads the model directly, so the selected view row is converted first.
		int rowInModel = tablePatient.convertRowIndexToModel(selRow);
		return (Long) C.tableModelPatient.getValueAt(rowInModel, iPatientId);
	} // getPatientId

	public Long getPatientCodeHighlighted() {
		int selRow = tablePatient.getHighlightedRow();
		if (selRow < 0 || selRow >= tablePatient.getRowCount()) {
			return null;
		} // if
		return (Long) tablePatient.getValueAt(selRow, tablePatient.convertColumnIndexToView(iPatientCode));
	} // getPatientCodeHighlighted

	public Long getPatientCodeSelected() {
		int selRow = tablePatient.getSelectedRow();
		if (selRow < 0 || selRow >= tablePatient.getRowCount()) {
			return null;
		} // if
		return (Long) tablePatient.getValueAt(selRow, tablePatient.convertColumnIndexToView(iPatientCode));
	} // getPatientCodeSelected

	public Long getPatientCodeByID(Long patientId) {
		int row = C.tableModelPatient.getKeyRow(patientId, iPatientId);
		if (row < 0) {
			return null;
		} // if
		return (Long) C.tableModelPatient.getValueAt(row, iPatientCode);
	} // getPatientCodeByID

	public String getPatientName() {
		int selRow = tablePatient.getSelectedRow();
		if (selRow < 0 || selRow >= tablePatient.getRowCount()) {
			return null;
		} // if
		return (String) tablePatient.getValueAt(selRow, tablePatient.convertColumnIndexToView(iPatientName));
	} // getPatientName

	public String getPatientNameById(Long patientId) {
		int row = C.tableModelPatient.getKeyRow(patientId, iPatientId);
		if (row < 0) {
			return null;
		} // if
		return (String) C.tableModelPatient.getValueAt(row, iPatientName);
	} // getPatientNameById

	/**
	 * Returns the visit type id from view column 0 of the selected row, accepted as Integer or
	 * Long and returned as Integer; any other cell type gives null.
	 */
	public Integer getVisitType() {
		int selRow = tableVisit.getSelectedRow();
		if (selRow < 0 || selRow >= tableVisit.getRowCount()) {
			return null;
		} // if

		Object visitTypeObj = tableVisit.getValueAt(selRow, 0);
		if(visitTypeObj == null) return null;
		if(visitTypeObj instanceof Integer) {
			return (Integer) visitTypeObj;
		} else
		if(visitTypeObj instanceof Long) {
			return ((Long) visitTypeObj).intValue();
		} else {
			return null;
		} // else
	} // getVisitType

	/**
	 * Looks up the duration of a visit type in model column 2 and parses it through toString, so
	 * any numeric cell type works. An unknown type or an empty duration falls back to Day.rowTime.
	 */
	public Integer getVisitDuration(int visitId) {
		int row = tableModelVisit.getKeyRow(Integer.valueOf(visitId), 0);
		if (row < 0) {
			return Day.rowTime;
		} // if
		Object durationObj = tableModelVisit.getValueAt(row, 2);
		Integer vDuration = durationObj == null ? null : new Integer(durationObj.toString());
		if (vDuration == null) {
			return Day.rowTime;
		} else {
			return vDuration;
		}// else
	} // getVisitDuration

	public Integer getSelectedVisitDuration() {
		Integer visitId = getVisitType();
		if (visitId == null) {
			return null;
		} // if
		return getVisitDuration(visitId);
	} // getSelectedVisitDuration

	/**
	 * Returns the number of rows a visit occupies, rounded up: if Day.rowTime were 15, a duration
	 * of 45 gives 3 and 50 gives 4.
	 */
	public Integer getRowCountForVisit(int visitType) {
		Integer duration = getVisitDuration(visitType);
		return (int) Math.ceil((double)duration / (double)Day.rowTime);
	} // getRowCountForVisit

	public String getVisitReason() {
		int selRow = tableVisit.getSelectedRow();
		if (selRow < 0 || selRow >= tableVisit.getRowCount()) {
			return null;
		} // if
		return (String) tableVisit.getValueAt(selRow, 1);
	} // getVisitReason

	/**
	 * Starts with length 3 and is replaced by the four-section array in the constructor.
	 */
	public JComponent[] tablesLeftPanel = new JComponent[3];
	public JTable allTables[];
	public JScrollPane allScrolls[];
	public JTable focusedTable;
	public KScrollPane scrollPatient, scrollDoctor, scrollSpec, scrollContacts, scrollRooms, scrollVisit;
	
	JTabbedPaneDoctor tabDoctor;
	/**
	 * scrollPatient, tabDoctor, scrollRooms, scrollVisit
	 */
	JComponent[] scrollsLeftPanel;

	/**
	 * jlCalendar is kept out of jlsLeftPanel and laid out separately at the bottom.
	 */
	public LabelFoldable jlPatient, jlDoctor, jlVisit, jlRooms, jlCalendar;
	LabelFoldable[] jlsLeftPanel;

	public AnythingTableModelWithSql tableModelVisit;
	protected JTextField dayTF;
	KPanel weekPanel;

	void makeVisitTable() {

		jlVisit = new LabelFoldable(Lang.getCaption("Kvisits"));
		W.makeDicVisits();
		tableModelVisit = W.dicVisits.dtm;
		
		// The visit table is the visits dictionary's own table cast to TableVisit, the same object
		// setFilterForPatient reaches as W.dicVisits.tbl.
		tableVisit = (TableVisit) W.dicVisits.tbl;
		C.makeHeaderRenderer(tableVisit, new KDefaultTableCellRenderer());
		scrollVisit = new KScrollPane(tableVisit);
		// The listener goes on both the scroll pane and the table, and mouseClicked tells them
		// apart by the event's component.
		scrollVisit.addMouseListener(mouseListenerVisits);
		tableVisit.addFocusListener(focusListenerForTables);
		tableVisit.addMouseListener(mouseListenerVisits);		
		addComponent(scrollVisit, 0f, getCurrentYForComponent(), 100f, 0f);

		scrollVisit.getVerticalScrollBar().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				focusListenerForTables.setFocusedTable(tableVisit);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});
	} // makeVisitTable

	MouseListener mouseListenerVisits = new MouseListener() {

		@Override
		public void mouseReleased(MouseEvent me) {
		}
		
		@Override
		public void mousePressed(MouseEvent me) {
		}
		
		@Override
		public void mouseExited(MouseEvent me) {
			// The hover highlight is kept while the visit table's pop-up is open.
			if(tableVisit.getPopupIsShown()) return;
			tableVisit.highlightedRow = -1;
			tableVisit.lastHighlightedRow = -1;
			LeftPanel.this.repaint();
		} // mouseExited

		@Override
		public void mouseEntered(MouseEvent arg0) {
		}// mouseEntered

		@Override
		public void mouseClicked(MouseEvent me) {
			if (me.getButton() == MouseEvent.BUTTON1) {
				if(me.getComponent() instanceof KScrollPane) {
					focusListenerForTables.setFocusedTable(tableVisit);
					return;
				} // if

				// A left click on a visit row asks the registry for the nearest free time.
				if (!C.tabRegistry.determineNearestTime()) {
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VnearestTimeNotDetermine"));
				} // if
			} // if

			else if(me.getComponent() instanceof KScrollPane){ // other button on the empty area
					W.dicVisits.showAddingEntryDialog(false);
				}

		} // mouseClicked

	}; // MouseListener

	/**
	 * Rebuilds the visit filter from two parts. The first keeps rows whose model column 5 equals
	 * the selected doctor id. When a sample is given, the second keeps rows whose column 1 matches
	 * it as a regex. Backslashes are removed and parentheses are escaped, so "Cons (1)" becomes
	 * the pattern "Cons \(1\)".
	 */
	public void setFiltersForDoctorsVisits(String sample) {
		// Returns at once while C.leftPanel is unset, because the doctor id is read through it.
		if(C.leftPanel == null) return;
		if (sample != null) {
			if (sample.indexOf("\\") > -1) {
				sample = sample.replace("\\", "");
			} // if
			if (sample.indexOf("(") > -1) {
				sample = sample.replace("(", "\\(");
			}// if
			if (sample.indexOf(")") > -1) {
				sample = sample.replace(")", "\\)");
			}// if
		} // if
		// A new sorter replaces the old one on every call, so any sort order on the visit table is
		// reset.
		tableVisit.setRowSorter(new TableRowSorter<>(tableVisit.getModel()));
		
		ArrayList<RowFilter<Object,Object>> filters = new ArrayList<>(2);
		try {
			int doctorId = C.leftPanel.getDoctorIdSelected();
			// With no doctor selected, getDoctorIdSelected returns null and unboxing it into an
			// int throws. The fallback then keeps only rows whose column 1 holds the number 0.
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, doctorId, 5));
		} catch (Exception e) {
			filters.add(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, 0, 1));
		} // catch
		try {
			// regexFilter throws for a null sample or an invalid pattern such as "[", and then
			// only the doctor filter applies.
			filters.add(RowFilter.regexFilter(sample, 1));
		} catch (Exception e) {
			
		}
		RowFilter<Object,Object> andFilter = RowFilter.andFilter(filters);
		TableRowSorter<DefaultTableModel> sorter = (TableRowSorter<DefaultTableModel>)tableVisit.getRowSorter();
		sorter.setRowFilter(andFilter);
	} // setFiltersForDoctorsVisits

	/**
	 * The room id is hidden. Selecting a room refills the rooms view, and a click with any button
	 * but the left one opens the rooms dictionary.
	 */
	void makeRoomsTable() {
		jlRooms = new LabelFoldable(Lang.getCaption("Krooms"));
		W.makeDicRooms();

		tableRooms = new JTableWithHighlight(W.dicRooms.dtm, iRoomId, -1, "rooms");
		tableRooms.setRowSorter(new TableRowSorter<>(W.dicRooms.dtm));
		C.makeHeaderRenderer(tableRooms, new KDefaultTableCellRenderer());
		scrollRooms = new KScrollPane(tableRooms);
		tableRooms.addFocusListener(focusListenerForTables);
		scrollRooms.addMouseListener(mouseListenerRooms);

		addComponent(scrollRooms, 0f, getCurrentYForComponent(), 100f, 0f);

		scrollRooms.getVerticalScrollBar().addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent arg0) {
			}

			@Override
			public void mousePressed(MouseEvent arg0) {
				focusListenerForTables.setFocusedTable(tableRooms);
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});

		C.hideColumn(tableRooms, iRoomId);
		tableRooms.getColumnModel().getColumn(iRoomCode).setPreferredWidth(200);
		tableRooms.getColumnModel().getColumn(iRoomDescription).setPreferredWidth(800);
		tableRooms.getSelectionModel().addListSelectionListener(roomSelectionListener);
		tableRooms.addMouseListener(mouseListenerRooms);
	} // makeRoomsTable

	MouseListener mouseListenerRooms = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent me) {
			if (me.getButton() != MouseEvent.BUTTON1) {
				editRooms();
			}
		} // mouseClicked

		@Override
		public void mousePressed(MouseEvent me) {
		}

		@Override
		public void mouseReleased(MouseEvent me) {
		}

		@Override
		public void mouseExited(MouseEvent me) {
		} // mouseExited

		@Override
		public void mouseEntered(MouseEvent arg0) {
		}// mouseEntered
	};

	void showRoomsPopup(Point point) {
		// Only users whose rang set contains 1 get the edit menu.
		if(!Password.userRang.contains(1L)) return;
		JPopupMenu popupMenu = new JPopupMenu("Krooms");
		C.addPopupItem(0, Lang.getCaption("edit"), popupMenu, listenerRooms);
		popupMenu.show(tableRooms, point.x - 10, point.y - 8);
	} // showRoomsPopup
	
	ActionListener listenerRooms = new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
			editRooms();
		} // actionPerformed
	}; // listenerRooms

	void editRooms() {
		W.dicRooms.showIt(2);
	}
	
	ListSelectionListener roomSelectionListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent le) {
			selectedRoomHasChanged();
		} // valueChanged
	};

	void selectedRoomHasChanged() {
		C.tabRooms.fillRegistry(true);
	}

	public KCalendar calendar;
	public JButton buttonToDay;
	public JButton jbEvents;

	void makeCalendar() {
		jlCalendar = new LabelFoldable(Lang.getCaption("Kcalendar"));
		calendar = new KCalendar() {
			private static final long serialVersionUID = 1L;

			// A picked date, Today, the Registry's "<" and ">" and the nearest-time search all
			// change the date here, and the tabs follow it.
			protected void calendarPropertyWasFired() {
				Organizer.setColorsOfMonth(this);
				C.updateRegistryWithNewDate();
			}
		};
		// The locale is built from the "Vlanguage" caption.
		calendar.setLocale(new Locale(Lang.getCaption("Vlanguage")));
		// calendarHeight is a field initialised before the constructor body, so its value 24 is
		// already set here.
		addComponent(calendar, 1, 76, 99, calendarHeight - 3);
		Organizer.setColorsOfMonth(calendar);
		// A double click on a day opens that day's organizer.
		MouseAdapter dayDoubleClicked = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) Organizer.showOrganizer((JButton) e.getSource());
			}
		};
		for (Component day : calendar.getDayChooser().getDayPanel().getComponents())
			if (day instanceof KCalendar.KButton) day.addMouseListener(dayDoubleClicked);
		
		buttonToDay = new JButton(Lang.getCaption("VbuttonToDay"));
		addComponent(buttonToDay, 0, 97, 33, 3);
		// Moves the calendar to today using the deprecated Date getters: getMonth is zero-based
		// and getYear counts from 1900. dayTF is created below but only read when the button is
		// clicked. The text is the day, a "0" when the month index is below 9, then month + 1 and
		// the year, so day 5 of month index 2 gives "5.03.<year>".
		buttonToDay.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				Date now = new Date();
				calendar.getDayChooser().setDay(now.getDate());
				calendar.getMonthChooser().setMonth(now.getMonth());
				calendar.getYearChooser().setYear(now.getYear() + 1900);
				dayTF.setText(calendar.getDayChooser().getDay() + ".");		
				if(calendar.getMonthChooser().getMonth() < 9){
					dayTF.setText(dayTF.getText()+"0");
				}
				dayTF.setText( dayTF.getText()+(calendar.getMonthChooser().getMonth() + 1) +
				 "." + calendar.getYearChooser().getYear());
			}
		});
		
		dayTF = new JTextField();
		dayTF.setEditable(false);
		// The initial text uses the same format as the Today button.
		dayTF.setText(calendar.getDayChooser().getDay() + ".");		
		if(calendar.getMonthChooser().getMonth() < 9){
			dayTF.setText(dayTF.getText()+"0");
		}
		dayTF.setText( dayTF.getText()+(calendar.getMonthChooser().getMonth() + 1) +
		 "." + calendar.getYearChooser().getYear());
		dayTF.setHorizontalAlignment(JTextField.CENTER);
		dayTF.setFont(new Font("Times New Roman", Font.BOLD, 14));

		addComponent(dayTF, 33, 97, 34, 3);
		jbEvents = new JButton(Lang.getCaption("Kevents"));
		jbEvents.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0) {
				showFrameEvents();				
			}			
		});
		addComponent(jbEvents, 67, 97, 33, 3);

	} // makeCalendar

	public int calendarHeight = 24;

	protected void showFrameEvents() {
		FrameEvents frameEvents = new FrameEvents();
		frameEvents.setVisible(true);
		
	} // showFrameEvents

	class WeekButton extends JButton {
		private static final long serialVersionUID = 1L;

		public WeekButton() {
			super();
			setBorder(null);
			setBackground(Color.green);
		} // constructor
	} // WeekButton

	/**
	 * Pads both day and month to two digits, so day 5 of month index 2 gives "05.03.<year>".
	 */
	public void drawSelectedDate() {
		int day = calendar.getDayChooser().getDay();
		int month = calendar.getMonthChooser().getMonth() + 1;
		dayTF.setText(
				(day > 9 ? day : ("0" + day)) + "." + 
				(month > 9 ? month : ("0" + month)) + "." +
				calendar.getYearChooser().getYear());
		
	}

	void showTab_Administer() {
	} // showTab_Administer

	/**
	 * doctorTables holds the tab tables in tab order, and activeTable holds the index of the tab
	 * last recorded as shown.
	 */
	class JTabbedPaneDoctor extends JTabbedPane {
		private static final long serialVersionUID = 1L;
		public int activeTable = 0;
		public JTable[] doctorTables;
		public JTabbedPaneDoctor() {
			super();
			getInsets().set(0, 0, 0, 0);
		}

		
		@Override
		public Component add(Component comp) {
			return super.add(comp);
		} // add
	} // class JTabbedPaneDoctor

	/**
	 * A scroll pane whose area offers an add item for its dictionary on a right click.
	 */
	class KScrollPaneWithDic extends KScrollPane {
		private static final long serialVersionUID = 1L;
		Dic dic;
		JTable tbl;

		public KScrollPaneWithDic(JTable tbl, Dic dic) {
			super(tbl);
			this.dic = dic;
			this.tbl = tbl;
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON3) {
						showPopup(e.getPoint());
					} // if
				} // mouseClicked
			});
		} // KScrollPaneWithDic
		
		void showPopup(Point point) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(getMenuItemAdd());
			menu.show(tbl, (int)point.getX(), (int)point.getY());
		} // showPopup
		
		JMenuItem getMenuItemAdd() {
			JMenuItem item = new JMenuItem(Lang.getCaption("Kadd"));
			item.addActionListener(getActionListenerAdd());
			return item;
		} // getMenuItemAdd
		
		ActionListener getActionListenerAdd() {
			return new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dic.addNewButtonClicked();
				} // actionPerformed
			};
		} // getActionListenerAdd
	} // class KScrollPaneWithDic

	/**
	 * Loads one patient by id from the database and appends that patient as a new model row with
	 * name, id and code. Returns the new model row, or -1 when the query failed or no patient has
	 * that id. After a read error, the returned row may already have been added.
	 */
	public int findNewPatient(Long newPatientId) {
		ResultSet resultSet = Mysql.makeSelect("patient", new String[] { "id", "lastname",
				"firstname", "kod" }, null, null, null, " WHERE id = " + newPatientId);

		if (resultSet == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error loading patient table");
			return -1;
		} // if
		int row = -1;
		try {
			if (resultSet.next()) {
				row = C.tableModelPatient.getRowCount();
				C.tableModelPatient.setRowCount(row + 1);
				C.tableModelPatient.setValueAt(
						C.getBigFirstLetters(resultSet.getString(2)) + " "
								+ C.getBigFirstLetters(resultSet.getString(3)), row, iPatientName);

				C.tableModelPatient.setValueAt(resultSet.getLong(1), row, iPatientId);
				C.tableModelPatient.setValueAt(resultSet.getLong(4), row, iPatientCode);
			} // if
		} // try
		catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from patient table");
			return row;
		} // catch
		finally {
			Mysql.close(resultSet);
		}// finally

		return row;
	} // findNewPatient

	/**
	 * A table with a hover highlight and a hover pop-up. mouseEnteredIntoPatinetTable tracks
	 * whether the pointer is inside. A one-shot timer shows the pop-up once the pointer has rested
	 * for delayForTimer ms, but only the patient and doctor tables have menus for it.
	 */
	public class JTableWithHighlight extends JTableWithHighlightedRow {
		private static final long serialVersionUID = 1L;
		public int columnWithEmail = -1;
		public int columnWithId = -1;
		Date timerTime;
		Timer timer;
		boolean timerIsFired = false;

		boolean mouseEnteredIntoPatinetTable = false;
		public String tableName;

		public RowSorter primarRowSorter;
		
		/**
		 * columnWithId and columnWithEmail are model columns, and -1 means the table has no e-mail
		 * column.
		 */
		public JTableWithHighlight(AnythingTableModel dtm, int columnWithIdPar, int columnWithEMailPar, String tableNamePar) {			
			super(dtm);
			columnWithId = columnWithIdPar;
			columnWithEmail = columnWithEMailPar;
			tableName = tableNamePar;
			// needed to analyse selected row
			addMouseMotionListener(tableMouseMotionListener);
			addMouseMotionListener(tablePatientMouseMotionListener);
			addMouseListener(tablePatientMouseListener);
		} // constructor
		
		/**
		 * Reads the e-mail of the given view row; a negative row gives null.
		 */
		public String getEMail(int selRowInTable) {
			if (selRowInTable < 0) {
				return null;
			} // if
			return (String) getValueAt(selRowInTable, convertColumnIndexToView(columnWithEmail));
		} // getEMail

		@Override
		protected void useSpecialRendering(Component cmp, int row, int column) {

			
		}
				
		public int getHighlightedRow() {
			return highlightedRow;
		}
		
		/**
		 * The row is a view row. A row out of range leaves the selection unchanged and returns
		 * false.
		 */
		public boolean setSelectedRow(int row) {
			if (row < 0 || row >= getRowCount()) {
				return false;
			} // if
			getSelectionModel().setSelectionInterval(row, row);
			return true;
		}

		MouseMotionListener tableMouseMotionListener = new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent arg0) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				 mouseLastPoint = e.getPoint();
			}

		}; // MouseMotionListener
		
		MouseMotionListener tablePatientMouseMotionListener = new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent arg0) {
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// The first move only creates the timer, and later moves restart it, so the pop-up
				// appears after the pointer rests for delayForTimer ms. Moves are ignored while
				// the pointer is outside.
				if(!mouseEnteredIntoPatinetTable) return;
				mouseLastPoint = e.getPoint();
				// restart the popup delay on every move
				if(timer != null) {
					timer.stop();
					timer.setDelay(delayForTimer);
					timer.start();
				}
				else {
					timer = new Timer(delayForTimer, timerActionListener);
					timer.setRepeats(false);
				}
			} // mouseMoved
		}; // MouseMotionListener

		ActionListener timerActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(timer.isRunning()) {
					timer.stop();
				}
				// The pop-up is shown only if the pointer is still inside and over a row.
				if(!mouseEnteredIntoPatinetTable) return;
				int row = rowAtPoint(mouseLastPoint);
				if(row < 0 || row >= getRowCount()) return;

				showPopup(mouseLastPoint);
			} // actionPerformed
		}; // ActionListener
		
		void showPopup(Point mouseLastPoint) {
			// The pop-up acts on the row under the pointer, however the one before was closed.
			highlightedRow = lastHighlightedRow = rowAtPoint(mouseLastPoint);
			// For tables other than patients and doctors, only the highlight is set.
			if(this == tablePatient) {
				showPopupPatient(mouseLastPoint);
			} //  if 
			if(this == tableDoctor) {
				showPopupDoctor(mouseLastPoint);
			}
		} // showPopup
		
		/**
		 * Handles clicks for every JTableWithHighlight, including the contacts and rooms tables.
		 */
		MouseListener tablePatientMouseListener = new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1) {
					if(me.getClickCount() == 1) {
						if(me.getSource() != tablePatient &&
								me.getSource() == tableDoctor) {
							showTab_Administer();
						} // if
					} // if
				} else // if click
					if (me.getButton() == MouseEvent.BUTTON3) {
					// A right click opens the same menu as hovering, at once.
					showPopup(me.getPoint());
				}
				// A double click jumps to the related right-hand tab: the patient card, the
				// registry or the rooms tab.
				if (me.getButton() == MouseEvent.BUTTON1 &&
						me.getClickCount() == 2) {
					if(me.getSource() == tablePatient) {
						if (C.mainFrame.rightPanel.tabPatientCard != null) {
							C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tabPatientCard);
						}
					} else 
					if(me.getSource() == tableDoctor) {
						if(C.tabRegistry != null)
							C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabRegistry);						
					} else 
					if(me.getSource() == tableRooms) {
						if(C.tabRooms != null)
							C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabRooms);						
					} 
				} // if
			} // mouseClicked

			@Override
			public void mouseEntered(MouseEvent me) {
				mouseEnteredIntoPatinetTable = true;
			} // mouseEntered

			@Override
			public void mouseExited(MouseEvent me) {
				// Leaving the table stops a pending timer, so no pop-up opens outside it.
				mouseEnteredIntoPatinetTable = false;
				if(timer == null) return;
				timer.stop();
			} // mouseExited

			@Override
			public void mousePressed(MouseEvent me) {
			} // mousePressed

			@Override
			public void mouseReleased(MouseEvent me) {
			} // mouseReleased
		}; // MouseListener		
	} // class JTableWithHighlight

	/**
	 * Returns the bottom edge of the last added component, cY + cHeight, so components added in
	 * sequence stack downward.
	 */
	public float getCurrentYForComponent() {
		return (componentList.get(componentList.size() - 1)).cHeight +
				(componentList.get(componentList.size() - 1)).cY;
	} // getCurrentYForComponent

	@Override
	public void relocateComponents() {
		// Section positions are recomputed first, so the base class places the components from the
		// new values.
		locateLeftPanelComponents();
		super.relocateComponents();
	} // relocateComponents
	
	int labelFoldableHeight = 2;
	
	/**
	 * All values are percent of panel height. The sections share 97 minus one label height for
	 * each section and for the calendar label, less the calendar when it is shown: 97 − 2 × 5 =
	 * 87, and minus 24 gives 63, so four open sections get 15.75 each. When the patient list is
	 * open, the other sections shrink to their content and give the rest to it.
	 */
	void locateLeftPanelComponents() {
		int labelTop = 3;
		float commonHeight = 97 - labelFoldableHeight * (jlsLeftPanel.length + 1);
		if(jlCalendar.shown) commonHeight -= calendarHeight;  
		
		int visibleScrollsCount = 0;
		for (int iScroll = 0; iScroll < jlsLeftPanel.length; iScroll++) {
			setUpOrDownIconForLabel(jlsLeftPanel[iScroll]);
			if(jlsLeftPanel[iScroll].shown) visibleScrollsCount ++;
		} // for i
		float scrollHeight = visibleScrollsCount == 0 ? 0 : (commonHeight / visibleScrollsCount);
		float[] scrollHeights = new float[jlsLeftPanel.length];
		for (int iScroll = 0; iScroll < jlsLeftPanel.length; iScroll++) {
			if(jlsLeftPanel[iScroll].shown) scrollHeights[iScroll] = scrollHeight;
		} // for i
		
		if(jlsLeftPanel[0].shown) { // patient table is shown - shrink other tables to their content
			for (int iScroll = 1; iScroll < jlsLeftPanel.length; iScroll++) {
				if(jlsLeftPanel[iScroll].shown == false) {
					scrollHeights[iScroll] = 0;
					continue;
				} // if
				// The content height in pixels is the row count plus a header row, counting at
				// least one row, plus 3 px. A tabbed section adds two rows for the tab strip and
				// takes its tallest tab.
				JComponent scroll = scrollsLeftPanel[iScroll];
				int tableRealHeight;
				if(scroll instanceof JScrollPane) {					
					Component comp = ((JScrollPane)scroll).getViewport().getComponent(0);				
					if(!(comp instanceof JTable)) continue;
					JTable table = (JTable) comp;
					int rowCount = table.getModel().getRowCount();
					if(rowCount < 1) rowCount = 1;
					tableRealHeight = ((rowCount + 1) * table.getRowHeight()) + 3; 
				} 
				else if(scroll instanceof JTabbedPane){
					tableRealHeight = -1;
					for (int j = 0; j < ((JTabbedPane)scroll).getComponentCount(); j++) {
						Component cm = ((JTabbedPane)scroll).getComponent(j);
						if(!(cm instanceof JScrollPane)) continue;
						Component table = ((JScrollPane)cm).getViewport().getComponent(0);
						if(!(table instanceof JTable)) continue;
						int rowCount = ((JTable)table).getModel().getRowCount();
						if(rowCount < 1) rowCount = 1;
						int tHeight = ((rowCount + 1 + 2) * ((JTable)table).getRowHeight()) + 3;
						if(tHeight > tableRealHeight) tableRealHeight = tHeight;
					}
					if(tableRealHeight < 0) continue;
				}
				else continue;
				// Example: 5 rows of 16 px give 6 × 16 + 3 = 99 px, which is 11% of a 900 px
				// panel, so with a share of 15.75 the section gets 11 and the patient list gets
				// 4.75 more.
				float tableRealHeightInPercents = (float)(tableRealHeight * 100) / getHeight();
				if(tableRealHeightInPercents < scrollHeight) {
					scrollHeights[iScroll] = tableRealHeightInPercents;
					scrollHeights[0] += (scrollHeight - tableRealHeightInPercents); 
				} // if 
			} // for iScroll
		}

		// first label
		float cYLast = 3f;
		// Stacks a label and then its section for each index, starting at 3% under the search
		// field. A closed section has height 0, so the next label follows directly below the
		// closed section's label.
		for (int iScroll = 0; iScroll < scrollsLeftPanel.length; iScroll++) {
			CComponent ccomp = getCComponent(jlsLeftPanel[iScroll]);
			if(ccomp == null) continue;
			ccomp.cY = cYLast;
			cYLast += labelFoldableHeight;
			ccomp = getCComponent(scrollsLeftPanel[iScroll]);
			if(ccomp == null) continue;
			ccomp.cY = cYLast;
			ccomp.cHeight = scrollHeights[iScroll];
			cYLast = ccomp.cY + ccomp.cHeight; 
		} // for iScroll 
		CComponent ccomp = getCComponent(jlCalendar);
		if(ccomp != null) {
			// The calendar label sits calendarHeight above the 98% line when open, and at 98 when
			// closed.
			ccomp.cY = jlCalendar.shown ? (98 - calendarHeight) : 98;
		} // if
		setUpOrDownIconForLabel(jlCalendar);
		calendar.setVisible(jlCalendar.shown);
		buttonToDay.setVisible(jlCalendar.shown);
		dayTF.setVisible(jlCalendar.shown);
		jbEvents.setVisible(jlCalendar.shown);
	} // locateLeftPanelComponents

	void setUpOrDownIconForLabel(LabelFoldable label) {
		label.setIcon(label.shown ? C.getImageDownSmall() : C.getImageUpSmall());
	} // setIconForLabel

	FocusListenerLeftPanel focusListenerForTables = new FocusListenerLeftPanel();

	/**
	 * Keeps focusedTable, the table the search field filters, and draws a red 2 px border around
	 * its scroll pane.
	 */
	class FocusListenerLeftPanel implements FocusListener {
		public boolean silencer = false;
		final 	Border borderFocused = BorderFactory.createLineBorder(new Color(200, 0, 0), 2);
		/**
		 * The default scroll pane border of the current look and feel.
		 */
		final 	Border borderUnfocused =  (Border)UIManager.get ("ScrollPane.border");


		@Override
		public void focusGained(FocusEvent e) {

			// Keyboard focus is handed to the search field, so a table that gains focus gets the
			// border and becomes the filter target while typing goes to the field. The text is
			// cleared while the old table is still the target, and setFocusedTable then removes
			// that table's filter.
			if(focusedTable == (JTable) e.getSource()) return;
			jtfFindPatient.setText("");
			jtfFindPatient.requestFocus();		
			setFocusedTable((JTable) e.getSource());
		} // focusGained

		@Override
		public void focusLost(FocusEvent e) {
			// The silencer flag is cleared by the next focus loss of the doctor table; nothing
			// else happens on focus loss.
			if(e.getSource() == tableDoctor &&
					silencer) {
				silencer  = false;
				return;
			} // if
		} // focusLost
					
		public void setBorderForFocusedTable() {
			for (int i = 0; i < allTables.length; i++) {
				if(allScrolls[i] == null) continue;
				allScrolls[i].setBorder(allTables[i] == focusedTable ? borderFocused : borderUnfocused);
			} // for i
		}

		/**
		 * The old table's filter is removed before switching, so the old table is not left
		 * filtered by a sample that the field no longer shows.
		 */
		public void setFocusedTable(JTable tableForFocus) {
			if(focusedTable != null && focusedTable != tableForFocus) {
				removeRowFilter(focusedTable);
			} // if 
			focusedTable = tableForFocus;
			focusListenerForTables.setBorderForFocusedTable();				
		} // setFocusedTable
	} // class FocusListenerLeftPanel

	void removeRowFilter( JTable table) {
		// The visit table keeps its doctor filter. Other tables get an empty sample on column 1
		// and scroll the selected row into view.
		if(table == tableVisit) return;
		C.setRowFilter(table, "", 1);

		int selRow = table.getSelectedRow(); 
		if(selRow > -1) {
			table.scrollRectToVisible(table.getCellRect(selRow, 0, true));
		} // if
	} // removeRowFilter

	/**
	 * Toggles the clicked section. If the focused table belongs to that section, focus moves to
	 * the first open section in panel order, using the table of the active tab for the doctor
	 * tabs; this happens whether the section was opened or closed. A calendar click toggles
	 * jlCalendar, and the layout is recomputed in either case.
	 */
	MouseAdapter labelFoldableMouseAdapter = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			for (int i = 0; i < jlsLeftPanel.length; i++) {
				if(e.getSource() != jlsLeftPanel[i]) continue;
				jlsLeftPanel[i].shown = !jlsLeftPanel[i].shown;
				if(isCurrentTableFocusable(i)) {
					for (int j = 0; j < tablesLeftPanel.length; j++) {
						if(jlsLeftPanel[j].shown) {
							if(tablesLeftPanel[j] instanceof JTable) {
								focusedTable = (JTable) tablesLeftPanel[j];
							} else {
								focusedTable = 
									tabDoctor.doctorTables[tabDoctor.activeTable];
							}							
							focusListenerForTables.setBorderForFocusedTable();
							break;
						} // if 
					} // for j
				} // if
				break;
			} // for i
			if(e.getSource() == jlCalendar) {
				jlCalendar.shown = !jlCalendar.shown;
			} // if
			relocateComponents();
		} // mouseClicked
	}; //MouseAdapter
	
	/**
	 * checks whether the focused table belongs to the label with index i
	 */
	boolean isCurrentTableFocusable(int i) {
		// Maps a label index to allTables: 0 → 0 (patients), 1 → 2 (specialities), 2 → 4 (rooms),
		// 3 → 5 (visits). Label 1 also owns allTables[1] and [3], the doctor and contacts tables.
		int iInTables = i;
		if(i >= 1) iInTables++;
		if(i >= 2) iInTables++;
		if(allTables[iInTables] == focusedTable) return true;
		if(i == 1) {
			if(allTables[i] == focusedTable || allTables[3] == focusedTable) return true; 
			else return false;
		} // if
		else return false;
	}
	
	KeyListener allTablesKeyListener = new KeyListener() {
		@Override
		public void keyPressed(KeyEvent e) {
			// A digit, or a character from 'A' to 'z', moves focus to the search field and
			// replaces its text with that character. The range also includes the six ASCII signs
			// between 'Z' and 'a'.
			char ch = e.getKeyChar();
			if (C.isDigit(ch) || 
					(ch >= 'A' && ch <= 'z')) {
				jtfFindPatient.requestFocus();		
				jtfFindPatient.setText(String.valueOf(ch));
			} // if
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}
	}; // KeyListener
	
	/**
	 * A section header. Constructing it adds it under the last component, so it must be created
	 * just before its section's component is added.
	 */
	class LabelFoldable extends JLabel {
		private static final long serialVersionUID = 1L;

		Border labelBorder = BorderFactory.createRaisedBevelBorder();
		public boolean shown = true;

		public LabelFoldable(String caption) {
			super(caption, JLabel.CENTER);
			addMouseListener(labelFoldableMouseAdapter);
			setBorder(labelBorder);
			addComponent(this, 00f, getCurrentYForComponent(), 100f, labelFoldableHeight, 1,
					C.fontSize, "Times New Roman");
		} // constructor

	} // class LabelFoldable

	/**
	 * text field for searching patients;
	 * also loads patient rows into the patient table model
	 */
	public class TextFieldFindPatient extends JTextField {
		private static final long serialVersionUID = 1L;
		ArrayList<Character> selectedLetters = new ArrayList<>();
		/**
		 * The next model row to fill. It is kept between calls, so another full load appends after
		 * the earlier rows.
		 */
		int loadedRows = 0;
		final static int limitRows = 100;
		Character lastLoadedChar;
		boolean endOfTablePatientReached = false;
		boolean silencer = false;
		
		public TextFieldFindPatient() {
			super();
		} // constructor
		
		/**
		 * Loads every patient ordered by lastname and firstname, inserting each one at loadedRows,
		 * and stops with false at the first row that fails. The result set and statement are
		 * closed in every case.
		 */
		public boolean fillPatientTableFull() {
			KStatementWithResultSet swrs = makeSelect("", "");
			if (swrs == null) {
				return false;
			} // if
			boolean result = true;
			try {
				while (swrs.resultSet.next()) {
					if(! jtfFindPatient.setRow(loadedRows, swrs.resultSet)) {result = false; return result;}
					loadedRows++;
				} // while
				
			} catch (Exception e) {
				MyCon.showError(e, "Error loading next patients from table.", null);
				result = false;
			} finally {
				Mysql.close(swrs.resultSet);
				Mysql.close(swrs.pStatement);
			} // finally
			return result;
		} // fillPatientTableFull
		
		/**
		 * where and limit are passed through: limit is appended after the order clause, and empty
		 * strings select all patients.
		 */
		public KStatementWithResultSet makeSelect(String where, String limit) {
			  KStatementWithResultSet swrs = 
					  Mysql.makeStatementWithResultSet("patient",
				new String[] { "id", "lastname", "firstname", "kod" }, null, 
				null, " order by lastname, firstname " + limit, where);
			  if (swrs == null) {
				JOptionPane.showMessageDialog(C.mainFrame, "Error loading patient table");
				return null;
			  } // if
			  return swrs;
			} // makeSelect
		
		/**
		 * Inserts an empty row at the given model index and fills in name, id and code. The name
		 * always contains the joining space, so charAt(0) stays in range even when both parts are
		 * empty.
		 */
		public boolean setRow(int row, ResultSet resultSet) {
			try {
				C.tableModelPatient.insertEmptyRow(row);
				String patientName = C.getBigFirstLetters(resultSet.getString(2)) + " "
								+ C.getBigFirstLetters(resultSet.getString(3));
				char firstLetter = patientName.charAt(0);
				// lastLoadedChar ends up holding the first letter of the most recently loaded
				// name.
				if(lastLoadedChar == null) {
					lastLoadedChar = firstLetter;
				} else {				
					if(lastLoadedChar != firstLetter) {
						lastLoadedChar = firstLetter;
					} // if
				} // else
				C.tableModelPatient.setValueAt(patientName, row, iPatientName);

				C.tableModelPatient.setValueAt(resultSet.getLong(1), row, iPatientId);
				C.tableModelPatient.setValueAt(resultSet.getLong(4), row, iPatientCode);
			} // try
			catch (Exception e) {
				MyCon.showError(e, "Error loading patient data.", null);
				return false;
			} // catch
			return true;
		} // setRow

	} // class TextFieldFindPatient
	
} // class LeftPanel
