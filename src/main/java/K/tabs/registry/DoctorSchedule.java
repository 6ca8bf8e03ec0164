/*
 * Moves doctor schedule records, one week at a time, between the doctor_schedule table and the day
 * grids of the registry and doctor schedule tabs. loadAllSchedules clears both grids and marks the
 * selected doctor's busy rows in column 11. The doctor's interval decides which rows get the
 * doctor id and which get -1. makeScheduleForAllDoctorsAsCurrent copies the doctor schedule tab's
 * current grid to every doctor for the week. clearDoctorScheduleExceptLastDay drops the selected
 * doctor's other days. Both writing paths run in a transaction and restore the connection's
 * previous auto-commit setting.
 */
package K.tabs.registry;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.YesOrNoCancelDialog;

import V.sql;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DoctorSchedule {
	private static final long serialVersionUID = 1L;
	/**
	 * Row spacing read by the one-argument isVisibleRow; loadAllSchedules sets it for the selected
	 * doctor before marking any rows.
	 */
	static int iScheduleInterval;
	public static final int iScheduleDayOrd = 0;
	public static final int iScheduleTimeFrom = 1;
	public static final int iScheduleTimeTo = 2;

	/**
	 * Loads the selected doctor's schedule for the week starting at dateFrom
	 * into the registry and doctor schedule tabs.
	 * @param dateFrom
	 * @return
	 */
	public static boolean loadAllSchedules(Date dateFrom) {


		// With neither tab open there is nothing to fill, and that counts as success.
		if(C.tabRegistry==null&&C.tabDoctorSchedule==null)
			return true;
		if (C.tabRegistry != null) {
			clearDoctorSchedule(C.tabRegistry);
		}
		if (C.tabDoctorSchedule != null) {
			clearDoctorSchedule(C.tabDoctorSchedule);
		}
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		// The grids are already cleared at this point, so with no doctor selected they stay empty
		// and false is returned.
		if(doctorId==null)return false;
		if (C.mainFrame != null && C.mainFrame.rightPanel != null
				&& C.mainFrame.rightPanel.tab_Management != null)
			iScheduleInterval = C.mainFrame.rightPanel.tab_Management
					.getScheduleIntervalById(doctorId);
		else
			iScheduleInterval = sql.getDoctorInteval(doctorId);

		String[] fields = { "date", "time_from", "time_to" };
		// where
		ValuePair[] values = { new ValuePair("doctor_id", doctorId) };

		// Selects only this doctor's records within the week from dateFrom; the
		// getDateWhereForSchedule fragment is appended to the where clause.
		MyCon.resultset1 = Mysql.makeSelect("doctor_schedule",
				fields, null, values, getDateWhereForSchedule(dateFrom), null);

		try {
			while (MyCon.resultset1.next()) {
				/*getDate(int columnIndex) Retrieves the value of the
				 * designated column in the current row of this ResultSet
				 * object as a java.sql.Date object in the Java
				 * programming language.*/
				KDate kDate = new KDate(MyCon.resultset1.getDate(1));
				int dayOfWeek = kDate.getDayOfWeekForDays();
				int timeFrom = MyCon.resultset1.getInt(2);
				int timeTo = MyCon.resultset1.getInt(3);
				
				int dayOrd = dayOfWeek;
				if (dayOrd < 0) {
					JOptionPane.showMessageDialog(C.mainFrame,
							"Day of week is undetermined.", "",
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
				// Every row from time_from to time_to inclusive is marked, so the stored times act
				// as row indices.
				for (int row = timeFrom; row <= timeTo; row++) {
					// View type 0 skips the registry tab. In the day view, a record for the shown
					// date goes to days[0] and any other record gets index 7, which
					// setBusyTimeInDay ignores when the tab has at most seven days.
					if(C.tabRegistry!=null&&C.tabRegistry.currentViewType!=0)
					// The day view's one table takes only the schedule of the day it shows.
					setBusyTimeInDay(C.tabRegistry.currentViewType!=Tab_Registry.CViewDay? dayOrd: C.tabRegistry.days[0].date.equalsByDate(kDate.date)? 0: 7, row,doctorId,C.tabRegistry);
					setBusyTimeInDay(dayOrd, row,doctorId,C.tabDoctorSchedule);
				}
			}
		} catch (Exception e) {
			MyCon.showError(e, "Error loading schedule for current doctor", null);
			return false;
		}
		if(C.tabRegistry!=null)
		C.tabRegistry.repaintDays();
		if(C.tabDoctorSchedule!=null)
		C.tabDoctorSchedule.repaintDays();
		return true;
	}

	/**
	 * Ignores a missing tab and a day index past the end of days. Rows on the interval grid get
	 * the doctor id, and the rows between them get -1, which insertBusySelectionsForDoctor never
	 * starts a run on.
	 */
	static void setBusyTimeInDay(int dayOrd, int row, Integer doctorId,Tab_Registry tabRegistry) {
		
		if(tabRegistry== null) return;
		if(dayOrd>=tabRegistry.days.length) return;
		if (isVisibleRow(row)) {
			tabRegistry.days[dayOrd].dtmDay.setValueAt(doctorId, row,11);
		}
		else {
			tabRegistry.days[dayOrd].dtmDay.setValueAt(-1, row, 11);
		}
	}

	public static boolean isVisibleRow(int row) {

		// Integer division: when the interval is three times Day.rowTime, rowInterval is 3 and
		// rows 0, 3, 6 and so on pass. Adding rowInterval first leaves the result unchanged for
		// non-negative rows.
		int rowInterval = iScheduleInterval / Day.rowTime;
		if ((row + rowInterval ) % rowInterval == 0)
			return true;
		return false;
	}
	
	/**
	 * Same test, but with the interval passed by the caller instead of the static field.
	 */
	public static boolean isVisibleRow(int row,int iScheduleInterval
			) {

		int rowInterval =iScheduleInterval/Day.rowTime;
		if ((row + rowInterval ) % rowInterval == 0)
			return true;
		return false;
	}

	/**
	 * The fragment begins with "and", so it must follow an existing condition. It covers seven
	 * days from dateFrom, including dateFrom and excluding the eighth day.
	 */
	public static String getDateWhereForSchedule(Date dateFrom) {
		String mysqlDateFrom=KDate.getMysqlString(dateFrom);
		return " and date>='" + mysqlDateFrom
				+ "' and date<date_add('"+mysqlDateFrom
				+"', INTERVAL 7 DAY)";
	}
	
	/**
	 * Converts the selected view row to the model row, so sorting cannot pick the wrong doctor. It
	 * writes the upper-cased name into the label, creating the label if needed, and returns
	 * quietly when a part is missing or no row is selected.
	 */
	static void setDoctorName(Tab_Registry tabRegistry) {
		if (C.leftPanel == null || tabRegistry == null
				|| C.leftPanel.tableDoctor == null) {
			return;
		}
		int rowWithDoctor = C.leftPanel.tableDoctor.getSelectedRow();
		if (rowWithDoctor < 0) {
			return;
		}
		int rowWithDoctorInModel = C.leftPanel.tableDoctor
				.convertRowIndexToModel(rowWithDoctor);
		String doctorName = (String) C.tableModelDoctor.getValueAt(
				rowWithDoctorInModel, 0);
		if (tabRegistry.jlDoctorName == null) {
			tabRegistry.jlDoctorName = new JLabel();
		}
		tabRegistry.jlDoctorName.setText(doctorName.toUpperCase());
	}
	
	static void clearDoctorSchedule(Tab_Registry tabRegistry) {
		if (tabRegistry == null)
			return;
		for (int i = 0; i < tabRegistry.days.length; i++) {
			Day day = tabRegistry.days[i];
			day.clearSchedule();
		}
	}
	
	public static boolean makeScheduleForAllDoctorsAsCurrent(Date dateFrom) {

		// Any answer other than yes leaves the data unchanged and counts as success.
		if (YesOrNoCancelDialog
				.showIt(Lang
						.getCaption("KdoyYouWantToMakeCurrentSchedultForAllDays")) != JOptionPane.YES_OPTION)
			return true;
		// What a failure left in the transaction is rolled back, and the connection gets back the
		// auto-commit it had.
		boolean autoCommit = MyCon.getAutoCommit();
		boolean made = makeScheduleForAllDoctorsAsCurrentReal(dateFrom);
		if(!made) MyCon.rollback(false);
		MyCon.setAutoCommit(autoCommit);
		if(!made){
		JOptionPane.showMessageDialog(C.mainFrame,
				Lang.getCaption("KscheduleForAllDaysWasn'tMade"), "",
				JOptionPane.ERROR_MESSAGE);
		return false;
		}
		return true;
	}

	/**
	 * 1) deletes other records from db
	 * 2) inserts current days with record doctor
	 * @return
	 */
	static boolean makeScheduleForAllDoctorsAsCurrentReal(Date dateFrom) {

		// keeps current doctor id
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		// A doctor must be selected before anything is deleted.
		if (doctorId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Doctor is not selected.",
					"", JOptionPane.WARNING_MESSAGE);
			return false;
		}


		// deletes the week's schedules of all doctors (from db)
		String whereDate = getDateWhereForSchedule(dateFrom);
		// disable autocommit
		if (!MyCon.setAutoCommit(false)) {
			return false;
		}		
		// The always-true 1>0 gives the date fragment a condition to follow. The delete removes
		// the week's records of every doctor, not only the selected one.
		if (!
				MyCon.executeUpdate(
				"delete from doctor_schedule where 1>0 " + whereDate,
				"Error deleting doctor schedules.")) {
			return false;
		}

		// add current days-records with doctor id taken for all doctors
		for (int iDay = 0; iDay < C.tabDoctorSchedule.days.length; iDay++) {
			for (int iDoc = 0; iDoc < C.tableModelDoctor.getRowCount(); iDoc++) {
				Integer dId = (Integer) C.tableModelDoctor.getValueAt(iDoc, 1);

				if (!((DayDoctorSchedule) C.tabDoctorSchedule.days[iDay]
						).insertBusySelectionsForDoctor(dId)) {
					return false;
				}
			}
		}

		// ok
		if (!MyCon.commit()) {
			return false;
		}
		return true;
	}	

	/**
	 * @param dateFrom
	 * @return OPERATION SUCCESS
	 */
	static boolean clearDoctorScheduleExceptLastDay(Date dateFrom) {
		// Keeps the selected doctor's records whose day_of_week equals the tab's lastDayClicked,
		// and deletes the rest within the week.
		String query = "delete from doctor_schedule where doctor_id = "
				+ C.leftPanel.getDoctorIdSelected()
				+ " and day_of_week <> "
				+ C.tabDoctorSchedule.lastDayClicked
				+ DoctorSchedule.getDateWhereForSchedule(dateFrom);
		// Each failure rolls back and restores the saved auto-commit before returning false.
		boolean autoCommit = MyCon.getAutoCommit();
		// disable autocommit
		if (!MyCon.setAutoCommit(false)) {
			return false;
		}
		if (!MyCon.executeUpdate(query, "Error deleting other days of doctor")) {
			MyCon.rollback(false);
			MyCon.setAutoCommit(autoCommit);
			return false;
		}
		// ok
		if (!MyCon.commit()) {
			// rollback anyway
			MyCon.rollback(false);
			MyCon.setAutoCommit(autoCommit);
			return false;
		}
		MyCon.setAutoCommit(autoCommit);
		// The grids are reloaded after the commit so that they show the records that remain.
		loadAllSchedules(dateFrom);
		return true;
	}

}
