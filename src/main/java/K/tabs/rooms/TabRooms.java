/*
 * Loads the bookings of the room selected in the left panel from table `rooms` into the registry's
 * day grids. The constructor hides the month view, getDay supplies DayRoom cells, and fillRegistry
 * clears the days, queries the span of dates covered by the days array, and writes each booking
 * into the matching day's table model before repainting. Day.flagForDtmDay stays set for the whole
 * load and is reset in finally.
 */
package K.tabs.rooms;

import K.C;
import K.LeftPanel;
import K.W;
import K.common.helpingClasses.KDate;
import K.dictionaries.DicVisits;
import K.tabs.registry.Day;
import K.tabs.registry.Tab_Registry;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Rooms tab: the registry's week and day views for the room selected in the left panel, filled
 * from table `rooms`; its days are DayRoom.
 */
public class TabRooms extends Tab_Registry {

	private static final long serialVersionUID = 1L;

	public TabRooms() {
		// Rooms have no month charts.
		jbsView[CViewMonth].setVisible(false);
		setBackground(C.backgroundRooms);
		jpRegistry.setBackground(C.backgroundRooms);
	}

	@Override
	public Day getDay(int typeOfDay, float x, float y, float widthOfTable, float heightOfTable, int dayOfWeek, KDate date, Tab_Registry tabRegistry) {
		return new DayRoom(typeOfDay, x, y, widthOfTable, heightOfTable, dayOfWeek, date, this);
	}

	@Override
	public boolean fillRegistry(boolean toHighlightNearestTime) {
		// Month view has nothing to load and counts as success.
		if (currentViewType == CViewMonth) return true;
		setDatesInLabels();
		clearRegistry();
		int selRow = C.leftPanel.tableRooms.getSelectedRow();
		jlDoctorName.setText(selRow < 0 ? "" : C.leftPanel.tableRooms.getValueAt(selRow, C.leftPanel.tableRooms.convertColumnIndexToView(LeftPanel.iRoomCode))
				+ " " + C.leftPanel.tableRooms.getValueAt(selRow, C.leftPanel.tableRooms.convertColumnIndexToView(LeftPanel.iRoomDescription)));
		Long roomId = C.leftPanel.getRoomId();
		// With no room selected, the cleared days are still repainted, and false reports that
		// nothing was loaded.
		if (roomId == null) {
			repaintDays();
			return false;
		}
		// The first and last entries of days give the inclusive date bounds of the query.
		ResultSet resultSet = Mysql.makeSelectByQuery("select rooms.date, rooms.time, rooms.patient_id, rooms.visit_type, lastname, firstname, rooms.hasnote, rooms.id, rooms.doctor_id"
				+ " from rooms LEFT JOIN patient ON rooms.patient_id = patient.id WHERE rooms.room_id = ? AND rooms.date >= ? AND rooms.date <= ?",
				new ValuePair[] {new ValuePair("room_id", roomId), new ValuePair("date", days[0].date.date), new ValuePair("date", days[days.length - 1].date.date)});
		// A null result returns before the flag is set, so the cleared days are not repainted
		// here.
		if (resultSet == null) return false;
		Day.flagForDtmDay = true;
		try {
			while (resultSet.next()) {
				Day day = null;
				// There is no break, so if two days share a date the later one wins.
				for (int i = 0; i < days.length; i++) {
					if (days[i].date.equalsByDate(resultSet.getDate(1))) day = days[i];
				}
				int time = resultSet.getInt(2);
				// The time value is used as a row index, so bookings on unknown dates or outside
				// the day's rows are skipped.
				if (day == null || time < 0 || time >= day.dtmDay.getRowCount()) continue;
				long patientId = resultSet.getLong(3);
				int visitType = resultSet.getInt(4);
				int visitRow = W.dicVisits.dtm.getKeyRow(visitType, 0);
				// As in the registry: the first row carries the entry, the rows after it are filler.
				int rowCount = C.leftPanel.getRowCountForVisit(visitType);
				// The loop stops at the day's last row, so a visit of 3 rows starting at row 10 in
				// a 12-row day fills only rows 10 and 11.
				for (int i = 0; i < rowCount && time + i < day.dtmDay.getRowCount(); i++) {
					day.dtmDay.setValueAt(patientId, time + i, 4);
					day.dtmDay.setValueAt(i == 0 && patientId != 0 ? C.getBigFirstLetters(resultSet.getString(5)) + " " + C.getBigFirstLetters(resultSet.getString(6))
							: "--------//---------", time + i, 3);
					day.dtmDay.setValueAt(i == 0 && visitRow >= 0 ? W.dicVisits.dtm.getValueAt(visitRow, DicVisits.iVisitName) : "--------//---------", time + i, 5);
					day.dtmDay.setValueAt(visitType, time + i, 6);
					day.dtmDay.setValueAt(i > 0, time + i, 7);
					// Only patient bookings get column 11: the doctor id on the first row and -1
					// on filler rows.
					if (patientId != 0) day.dtmDay.setValueAt(i == 0 ? resultSet.getInt(9) : -1, time + i, 11);
				}
				// The note flag and record id go only on the booking's first row.
				day.dtmDay.setValueAt(resultSet.getInt(7), time, 1);
				day.dtmDay.setValueAt(resultSet.getLong(8), time, 8);
			}
		} catch (SQLException e) {
			MyCon.showError(e, "Error loading rooms!", null);
		} finally {
			Mysql.close(resultSet);
			// Resetting here clears the flag even when reading the rows fails.
			Day.flagForDtmDay = false;
		}
		repaintDays();
		return true;
	}
}
