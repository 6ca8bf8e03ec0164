package K.tabs.rooms;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.JTableWithHighlightedRow;
import K.common.helpingClasses.KDate;
import K.tabs.registry.ColorTableRegistry;
import K.tabs.registry.Day;
import K.tabs.registry.Reschedule;
import K.tabs.registry.Tab_Registry;

import connection.ValuePair;

import java.util.ArrayList;

/**
 * A day of the Rooms tab: entries live in table `rooms` for the room selected in the left panel,
 * their note flag in column 1, their notes in `rooms_notes`.
 */
public class DayRoom extends Day {

	public DayRoom(int typeOfDay, float x, float y, float widthOfTable, float heightOfTable, int dayOfWeek, KDate date, Tab_Registry tabRegistry) {
		super(typeOfDay, x, y, widthOfTable, heightOfTable, dayOfWeek, date, tabRegistry);
	}

	/**
	 * Rooms twin of Day.insertEntry: a `rooms` row at the table row, its id into column 8.
	 */
	public static void insertHasNoteFlag(int row, Day day, Integer doctorId, Long patientId, String patientName, Integer visitType, Integer hasNote) {
		day.insertEntry(row, doctorId, patientId, patientName, visitType, hasNote);
	}

	@Override
	public JTableWithHighlightedRow getTbl(AnythingTableModel dtm, int dayId, Tab_Registry tabRegistry) {
		JTableWithHighlightedRow tbl = new ColorTableRegistry(dtm, dayId, tabRegistry);
		insertRowsIntoModel(dtm);
		brushTableUp(tbl);
		return tbl;
	}

	@Override
	protected void brushTableUp(JTableWithHighlightedRow tbl) {
		super.brushTableUp(tbl);
		tbl.getColumnModel().getColumn(1).setCellRenderer(new IconCellRenderer(null, C.imageStaple));
		tbl.getColumnModel().getColumn(1).setHeaderValue(Lang.getCaption("Vnote"));
		C.hideColumn(tbl, 2);
	}

	@Override
	protected String getEntryTable() {
		return C.tableNameRooms;
	}

	@Override
	protected int getNoteColumn() {
		return 1;
	}

	@Override
	protected int getTabId() {
		return Reschedule.CTabIdRooms;
	}

	@Override
	protected ArrayList<ValuePair> getOwnerValues(Integer doctorId) {
		ArrayList<ValuePair> values = super.getOwnerValues(doctorId);
		values.add(new ValuePair("room_id", C.leftPanel.getRoomId()));
		return values;
	}
}
