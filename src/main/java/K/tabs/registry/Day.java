package K.tabs.registry;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.JTableWithHighlightedRow;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.tabs.BlankPacientCard;
import K.tabs.Tab_Patient;
import K.tabs.rooms.TabRooms;

import V.Setups;
import V.sql;

import connection.KStatementWithResultSet;
import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * One day of a registry tab: its caption with the CITO button, and a table of rowCountInDay rows
 * of rowTime minutes (week and day views) or three percent bars (month view), placed into
 * tabRegistry.jpRegistry. Model columns: 0 time, 1 visited (1 yes, 2 no), 2 hasnote, 3 patient
 * name, 4 patient id, 5 visit caption, 6 visit type, 7 continuation row, 8 registry id, 9 row
 * index (the key, equal to registry.time), 10 extra row, 11 schedule (doctor id, -1 for a hidden
 * row, 1 while drawn), 12 visit id. Rows whose column 11 holds -1 are hidden.
 */
public class Day {

	public static final String[] dayCaptions = {"KMonday", "KTuesday", "KWednesday", "KThursday", "KFriday", "KSaturday", "KSunday"};
	public static final int rowTime = 5;							// minutes in a row
	public static final int rowsInHour = 60 / rowTime;
	public static final int rowCountInDay = 24 * rowsInHour;
	// Work hours come from the setups ScheduleWorkTimeFrom/To, read again by every setFilters.
	public static int hourBeginOfWork = 0, hourEndOfWork = 24;
	public static int rowBeginOfWork = 0, rowEndOfWork = rowCountInDay;
	public static float holidayHeight = 21f;
	/**
	 * Set while the registry fills the day models from the database.
	 */
	public static boolean flagForDtmDay = false;

	public AnythingTableModel dtmDay;
	public JTableWithHighlightedRow jtDay;
	public KScrollPane jsDay;
	public JLabel jlDay;
	public JButton jbCito;
	public JLabel[] jlPercentCaptions;
	public KPanel jpChart;
	public JComponent[] jpCharts;
	public Component jpDayForMonth;
	public int dayOfWeek;
	public KDate date;
	public Tab_Registry tabRegistry;
	/**
	 * Model row chosen for a patient who is being added on the Patient tab, -1 for none.
	 */
	int rowForRezerv = -1;
	int popupRow = -1;

	public Day(int typeOfDay, float x, float y, float widthOfTable, float heightOfTable, int dayOfWeek, KDate date, Tab_Registry tabRegistry) {
		this.dayOfWeek = dayOfWeek;
		this.date = new KDate(date.date);
		this.tabRegistry = tabRegistry;
		dtmDay = getAnythingTableModel();
		// The table's dayId is the index that Tab_Registry.highlightDay uses.
		jtDay = getTbl(dtmDay, typeOfDay == Tab_Registry.CViewWeek ? dayOfWeek : 0, tabRegistry);
		jtDay.addMouseListener(getMouseListenerForTable());

		// The narrow tables of the month view show only the date; its weekday is the column's.
		jlDay = new JLabel(typeOfDay == Tab_Registry.CViewMonth ? this.date.toString() : Lang.getCaption(dayCaptions[dayOfWeek]) + "   " + this.date.toString());
		jbCito = new JButton(C.imageCITO);
		jbCito.setToolTipText("CITO");
		jbCito.setEnabled(false);
		jbCito.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				W.makeDicCITO();
				W.dicCITO.date = Day.this.date;
				W.dicCITO.showIt();
			}
		});
		float citoWidth = Math.min(5f, widthOfTable / 4);
		tabRegistry.jpRegistry.addComponent(jlDay, x, y, widthOfTable - citoWidth, 3f, Font.BOLD, C.fontSize, "Arial");
		tabRegistry.jpRegistry.addComponent(jbCito, x + widthOfTable - citoWidth, y, citoWidth, 3f);

		if (typeOfDay == Tab_Registry.CViewMonth) {
			jsDay = new KScrollPane(makeChart());
			jsDay.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			jsDay.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		else jsDay = getScrollPane(jtDay);
		tabRegistry.jpRegistry.addComponent(jsDay, x, y + 3, widthOfTable, heightOfTable);
	}

	/**
	 * Month view: bars of visited, unvisited and free time with their percent captions below.
	 */
	KPanel makeChart() {
		KPanel panel = new KPanel();
		panel.setLayout(null);
		panel.setBackground(Color.white);
		jpChart = new KPanel();
		jpChart.setLayout(null);
		jpChart.setBackground(Color.white);
		jpCharts = new JComponent[3];
		jlPercentCaptions = new JLabel[3];
		Color[] colors = {Color.green, Color.red, Color.lightGray};
		for (int i = 0; i < 3; i++) {
			jpCharts[i] = new JPanel();
			jpCharts[i].setBackground(colors[i]);
			jpChart.addComponent(jpCharts[i], 5 + i * 32f, 100f, 26f, 0f);
			jlPercentCaptions[i] = new JLabel("", SwingConstants.CENTER);
			panel.addComponent(jlPercentCaptions[i], i * 33f, 75f, 33f, 25f);
		}
		panel.addComponent(jpChart, 0f, 0f, 100f, 75f);
		jpDayForMonth = panel;
		return panel;
	}

	public static AnythingTableModel getAnythingTableModelStatic() {
		return new AnythingTableModel(
				new Class[] {String.class, Integer.class, Integer.class, String.class, Long.class, String.class, Integer.class,
						Boolean.class, Long.class, Integer.class, Object.class, Integer.class, Long.class},
				new String[] {Lang.getCaption("Ktime"), Lang.getCaption("Kvisited"), Lang.getCaption("Vnote"), Lang.getCaption("Kpatient"),
						"patient_id", Lang.getCaption("VvisitType"), "visit_type", "continuation", "id", "row", "", "busy", "visit_id"});
	}

	public AnythingTableModel getAnythingTableModel() {
		return getAnythingTableModelStatic();
	}

	public JTableWithHighlightedRow getTbl(AnythingTableModel dtm, int dayId, Tab_Registry tabRegistry) {
		// Rows off the doctor's schedule are grey; the selected row keeps its colour.
		JTableWithHighlightedRow tbl = new ColorTableRegistry(dtm, dayId, tabRegistry) {
			private static final long serialVersionUID = 1L;

			protected void useSpecialRendering(Component cmp, int row, int column) {
				if (row != getSelectedRow()) setBackgroundToRenderer(cmp, row);
				super.useSpecialRendering(cmp, row, column);
			}
		};
		insertRowsIntoModel(dtm);
		brushTableUp(tbl);
		return tbl;
	}

	/**
	 * One row per rowTime minutes of the day; column 9 holds the row index.
	 */
	protected void insertRowsIntoModel(AnythingTableModel dtm) {
		for (int row = 0; row < rowCountInDay; row++) {
			Object[] values = new Object[dtm.getColumnCount()];
			values[0] = String.format("%02d:%02d", row * rowTime / 60, row * rowTime % 60);
			values[9] = row;
			dtm.addRow(values);
		}
	}

	protected void brushTableUp(JTableWithHighlightedRow tbl) {
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.getTableHeader().setReorderingAllowed(false);
		C.makeHeaderRenderer(tbl, new KDefaultTableCellRenderer());
		int[] hiddenColumns = {4, 6, 7, 8, 9, 10, 11, 12};
		for (int col : hiddenColumns) C.hideColumn(tbl, col);
		tbl.getColumnModel().getColumn(0).setPreferredWidth(45);
		tbl.getColumnModel().getColumn(1).setPreferredWidth(20);
		tbl.getColumnModel().getColumn(2).setPreferredWidth(20);
		tbl.getColumnModel().getColumn(3).setPreferredWidth(250);
		tbl.getColumnModel().getColumn(5).setPreferredWidth(150);
		tbl.getColumnModel().getColumn(1).setCellRenderer(new IconCellRenderer(null, C.getImageOkSmall(), C.getImageRemoveSmall()));
		tbl.getColumnModel().getColumn(2).setCellRenderer(new IconCellRenderer(null, C.imageStaple));
		// The sorter only filters: rows keep the model's order.
		tbl.setRowSorter(new TableRowSorter<TableModel>(tbl.getModel()) {
			public void toggleSortOrder(int column) {}
		});
		setFilters(tbl);
	}

	/**
	 * Shows icons[value] for an Integer value, nothing otherwise.
	 */
	protected static class IconCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		ImageIcon[] icons;

		public IconCellRenderer(ImageIcon... icons) {
			this.icons = icons;
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		protected void setValue(Object value) {
			int i = value instanceof Integer ? (Integer) value : 0;
			setIcon(i > 0 && i < icons.length ? icons[i] : null);
		}
	}

	public static KScrollPane getScrollPane(JTable table) {
		KScrollPane scroll = new KScrollPane(table);
		scroll.getViewport().setBackground(Color.white);
		return scroll;
	}

	public static boolean toShowUnWorkTime() {
		return Setups.getMainSetupByName("ScheduleUnWorkTimeShow", "String").equals("1");
	}

	/**
	 * Reads the work hours from the setups and hides the rows marked -1 in column 11 and, unless
	 * non-working time is shown, the rows outside the work hours (by the row index in column 9).
	 */
	public static void setFilters(JTable table) {
		hourBeginOfWork = Integer.parseInt(Setups.getMainSetupByName("ScheduleWorkTimeFrom", "String").toString());
		hourEndOfWork = Integer.parseInt(Setups.getMainSetupByName("ScheduleWorkTimeTo", "String").toString());
		rowBeginOfWork = hourBeginOfWork * rowsInHour;
		rowEndOfWork = hourEndOfWork * rowsInHour;
		final boolean showUnWorkTime = toShowUnWorkTime();
		@SuppressWarnings("unchecked")
		TableRowSorter<TableModel> sorter = (TableRowSorter<TableModel>) table.getRowSorter();
		sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
			public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
				int row = (Integer) entry.getValue(9);
				return !Integer.valueOf(-1).equals(entry.getValue(11))
						&& (showUnWorkTime || (row >= rowBeginOfWork && row < rowEndOfWork));
			}
		});
	}

	/**
	 * Note level 1-4 of the open note of a table row (a view row), 1 when there is none.
	 */
	public static int getNoteLevel(JTable table, int row) {
		boolean rooms = ((ColorTableRegistry) table).tabRegistry instanceof TabRooms;
		String level = readNoteField(rooms ? "rooms_notes" : "registry_notes", rooms ? "rooms_id" : "registry_id", table.getValueAt(row, 8), "note_level");
		return level == null ? 1 : Integer.parseInt(level);
	}

	/**
	 * The open note (data_out is null) of the selected row, "" when there is none.
	 */
	public String readNote(String notesTable, String fkField) {
		String note = readNoteField(notesTable, fkField, jtDay.getValueAt(jtDay.getSelectedRow(), 8), "note");
		return note == null ? "" : note;
	}

	static String readNoteField(String notesTable, String fkField, Object entryId, String field) {
		KStatementWithResultSet swrs = Mysql.makeStatementWithResultSet(notesTable, new String[] {field}, null,
				new ValuePair[] {new ValuePair(fkField, entryId)}, null, "and data_out is null");
		String value = null;
		try {
			if (swrs.resultSet.next()) value = swrs.resultSet.getString(1);
		} catch (SQLException e) {
			MyCon.showError(e, "Error loading note.", null);
		} finally {
			Mysql.close(swrs.resultSet);
			Mysql.close(swrs.pStatement);
		}
		return value;
	}

	public void clearSchedule() {
		for (int row = 0; row < dtmDay.getRowCount(); row++) dtmDay.setValueAt(null, row, 11);
	}

	/**
	 * A day without any schedule gets the selected doctor's interval grid over the work hours.
	 */
	public void setDefaultScheduleIfEmpty() {
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		if (doctorId == null) return;
		for (int row = 0; row < dtmDay.getRowCount(); row++) {
			if (dtmDay.getValueAt(row, 11) != null) return;
		}
		int interval = sql.getDoctorInteval(doctorId);
		for (int row = rowBeginOfWork; row < rowEndOfWork && row < dtmDay.getRowCount(); row++) {
			dtmDay.setValueAt(DoctorSchedule.isVisibleRow(row, interval) ? doctorId : -1, row, 11);
		}
	}

	// Rooms (DayRoom) override these four.
	protected String getEntryTable() {
		return C.tableNameRegistry;
	}

	protected int getNoteColumn() {
		return 2;
	}

	protected int getTabId() {
		return Reschedule.CTabIdRegistry;
	}

	/**
	 * Values that tie an entry to the grid it is shown in.
	 */
	protected ArrayList<ValuePair> getOwnerValues(Integer doctorId) {
		ArrayList<ValuePair> values = new ArrayList<ValuePair>();
		values.add(new ValuePair("doctor_id", doctorId));
		return values;
	}

	/**
	 * Inserts an entry at a table row (a view row, as JDialogNote passes it) and puts its id,
	 * patient and visit type into the model. The note column is left to the caller.
	 */
	public boolean insertEntry(int row, Integer doctorId, Long patientId, String patientName, Integer visitType, Integer hasNote) {
		return insertEntryAtModelRow(jtDay.convertRowIndexToModel(row), doctorId, patientId, patientName, visitType, hasNote);
	}

	boolean insertEntryAtModelRow(int row, Integer doctorId, Long patientId, String patientName, Integer visitType, Integer hasNote) {
		ValuePair[] values = {new ValuePair("date", date.date), new ValuePair("time", row),
				new ValuePair("row_count", C.leftPanel.getRowCountForVisit(visitType)), new ValuePair("patient_id", patientId),
				new ValuePair("visit_type", visitType), new ValuePair("hasnote", hasNote)};
		if (!Mysql.makeInsert(getEntryTable(), values, getOwnerValues(doctorId), true)) return false;
		dtmDay.setValueAt(Mysql.getLastInsertedId(), row, 8);
		dtmDay.setValueAt(patientId, row, 4);
		dtmDay.setValueAt(patientName, row, 3);
		dtmDay.setValueAt(visitType, row, 6);
		return true;
	}

	/**
	 * A free row books the patient selected in the left panel. A booked row shows the patient
	 * (its card in the registry) or, with false, is cancelled. The row is the one reserved for a
	 * patient added on the Patient tab, else the selected one.
	 */
	public void showPatientOrToggleEntry(boolean toShowPatient) {
		int row = rowForRezerv;
		rowForRezerv = -1;
		if (row < 0 && jtDay.getSelectedRow() >= 0) row = jtDay.convertRowIndexToModel(jtDay.getSelectedRow());
		if (row < 0) return;
		row = getEntryRow(row);
		if (!isBooked(row)) bookSelectedPatient(row);
		else if (!toShowPatient) cancelEntry(row);
		else if (getTabId() == Reschedule.CTabIdRegistry) openPatientCard(row);
		else C.leftPanel.setSelectedPatientByID((Long) dtmDay.getValueAt(row, 4));
	}

	/**
	 * First row of the entry that a continuation row belongs to.
	 */
	int getEntryRow(int row) {
		while (row > 0 && Boolean.TRUE.equals(dtmDay.getValueAt(row, 7))) row--;
		return row;
	}

	boolean isBooked(int row) {
		Long patientId = (Long) dtmDay.getValueAt(row, 4);
		return patientId != null && patientId != 0;
	}

	boolean hasVisit(int row) {
		Long visitId = (Long) dtmDay.getValueAt(row, 12);
		return visitId != null && visitId != 0;
	}

	void bookSelectedPatient(int row) {
		Long patientId = C.leftPanel.getPatientId();
		if (patientId == null) {
			if (getTabId() == Reschedule.CTabIdRegistry) addNewPatientForSlot(row);
			else JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Integer visitType = C.leftPanel.getVisitType();
		if (visitType == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidntSelectVisit"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		if (doctorId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdoctorIsNotSelected"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		Long entryId = (Long) dtmDay.getValueAt(row, 8);
		// A row that holds only a note gets the patient into its entry.
		if (entryId == null)
			insertEntryAtModelRow(row, doctorId, patientId, C.leftPanel.getPatientName(), visitType, 0);
		else
			Mysql.makeUpdate(getEntryTable(), new ValuePair[] {new ValuePair("patient_id", patientId), new ValuePair("visit_type", visitType),
					new ValuePair("row_count", C.leftPanel.getRowCountForVisit(visitType))}, getOwnerValues(doctorId), new ValuePair[] {new ValuePair("id", entryId)});
		tabRegistry.refreshDays();
	}

	/**
	 * The Patient tab takes a new patient; saving it books the patient into this row.
	 */
	void addNewPatientForSlot(int row) {
		if (!C.leftPanel.showDialogAndSavePatientData()) return;
		Tab_Patient tabPatient = C.mainFrame.rightPanel.tab_Patient;
		tabPatient.clearForm(false);
		tabPatient.isForRezervTime = true;
		tabPatient.day = this;
		rowForRezerv = row;
		C.mainFrame.rightPanel.tabPane.setSelectedComponent(tabPatient);
	}

	void cancelEntry(int row) {
		if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdeleteEntry") + "?") != JOptionPane.YES_OPTION) return;
		Mysql.makeDelete(getEntryTable(), new ValuePair[] {new ValuePair("id", dtmDay.getValueAt(row, 8))});
		tabRegistry.refreshDays();
	}

	void setVisited(int row, Integer visited) {
		Mysql.makeUpdate(getEntryTable(), new ValuePair[] {new ValuePair("visited", visited)}, null, new ValuePair[] {new ValuePair("id", dtmDay.getValueAt(row, 8))});
		tabRegistry.refreshDays();
	}

	/**
	 * Moves the entry marked by the tab's Reschedule to this row of this day (and this grid).
	 */
	void moveEntry(int row) {
		Reschedule reschedule = tabRegistry.reschedule;
		if (Mysql.makeUpdate(getEntryTable(), new ValuePair[] {new ValuePair("date", date.date), new ValuePair("time", row)},
				getOwnerValues(C.leftPanel.getDoctorIdSelected()), new ValuePair[] {new ValuePair("id", reschedule.registryRecordId)}))
			reschedule.clearRescheduling();
		tabRegistry.refreshDays();
	}

	void putCitoEntry(int row) {
		sql.CITOtoRegistry(C.tabRegistry.IdCITO, date, row);
		C.tabRegistry.IdCITO = -1;
		tabRegistry.refreshDays();
	}

	/**
	 * Selects the booked patient and opens the card on the entry's visit; an entry without a visit
	 * gets a new one, tied to the entry when the card saves it.
	 */
	void openPatientCard(int row) {
		Long patientId = (Long) dtmDay.getValueAt(row, 4);
		C.leftPanel.setSelectedPatientByID(patientId);
		if (!patientId.equals(C.leftPanel.getPatientId())) return;
		C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabPatientCard);
		BlankPacientCard card = C.tabPatientCard.blankPacientCard;
		Long visitId = (Long) dtmDay.getValueAt(row, 12);
		if (!hasVisit(row)) {
			// The case being left is saved (or its changes dropped) first, still with the registry record
			// and date it was opened for; a case whose save failed stays, with them.
			if (!card.promptAndSave()) return;
			card.registryIdForNewVisit = (Long) dtmDay.getValueAt(row, 8);
			card.dateForNewVisit = date.date;
			card.addNewVisit((Integer) dtmDay.getValueAt(row, 6));
			return;
		}
		int visitRow = card.dtmVisits.getKeyRow(visitId, 0);
		if (visitRow < 0) return;
		visitRow = card.jtVisits.convertRowIndexToView(visitRow);
		card.jtVisits.setRowSelectionInterval(visitRow, visitRow);
	}

	protected MouseListener getMouseListenerForTable() {
		return new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() != 2) return;
				rowForRezerv = -1;
				showPatientOrToggleEntry(true);
			}
		};
	}

	void showPopup(MouseEvent e) {
		int viewRow = jtDay.rowAtPoint(e.getPoint());
		if (!e.isPopupTrigger() || viewRow < 0) return;
		jtDay.setRowSelectionInterval(viewRow, viewRow);
		popupRow = getEntryRow(jtDay.convertRowIndexToModel(viewRow));
		boolean registry = getTabId() == Reschedule.CTabIdRegistry;
		JPopupMenu popup = new JPopupMenu();
		if (isBooked(popupRow)) {
			if (registry) {
				C.addPopupItem(5, Lang.getCaption("VtabPatientCard"), popup, popupListener, C.imagePatientInfo);
				C.addPopupItem(6, Lang.getCaption("Kvisited"), popup, popupListener, C.getImageOkSmall());
				C.addPopupItem(7, Lang.getCaption("Kunvisited"), popup, popupListener, C.getImageRemoveSmall());
			}
			C.addPopupItem(8, Lang.getCaption("Kreschedule"), popup, popupListener, C.imageReschedule);
			C.addPopupItem(9, Lang.getCaption("KdeleteEntry"), popup, popupListener, C.imageDelete);
			// An entry whose visit was opened stays.
			popup.getComponent(popup.getComponentCount() - 1).setEnabled(!hasVisit(popupRow));
		} else {
			if (C.leftPanel.getPatientId() != null)
				C.addPopupItem(0, Lang.getCaption("Kadd") + ": " + C.leftPanel.getPatientName(), popup, popupListener, C.imageAdd);
			if (registry) C.addPopupItem(1, Lang.getCaption("KnewPatient"), popup, popupListener, C.imagePatientAdd);
			if (tabRegistry.reschedule.isRescheduled(getTabId()))
				C.addPopupItem(2, Lang.getCaption("Kreschedule") + ": " + tabRegistry.reschedule.patientName, popup, popupListener, C.imageReschedule);
			if (registry && C.tabRegistry.IdCITO >= 0) C.addPopupItem(3, Lang.getCaption("VcitoInsertFuture"), popup, popupListener, C.imageCITO);
		}
		C.addPopupItem(4, Lang.getCaption("KaddNote"), popup, popupListener, C.imageAddNote);
		popup.show(jtDay, e.getX(), e.getY());
	}

	ActionListener popupListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			int row = popupRow;
			switch (Integer.valueOf(ae.getActionCommand())) {
			case 0:
				bookSelectedPatient(row);
				break;
			case 1:
				addNewPatientForSlot(row);
				break;
			case 2:
				moveEntry(row);
				break;
			case 3:
				putCitoEntry(row);
				break;
			case 4:
				new JDialogNote(MouseInfo.getPointerInfo().getLocation(), Lang.getCaption("KnoteEdition"), Day.this);
				break;
			case 5:
				openPatientCard(row);
				break;
			case 6:
				setVisited(row, 1);
				break;
			case 7:
				setVisited(row, 2);
				break;
			case 8:
				tabRegistry.reschedule.setReschedule(getTabId(), (Long) dtmDay.getValueAt(row, 8), date, row, C.leftPanel.getDoctorIdSelected(),
						(Long) dtmDay.getValueAt(row, 4), (String) dtmDay.getValueAt(row, 3), (Integer) dtmDay.getValueAt(row, 6),
						(Integer) dtmDay.getValueAt(row, getNoteColumn()));
				break;
			case 9:
				cancelEntry(row);
				break;
			}
		}
	};
}
