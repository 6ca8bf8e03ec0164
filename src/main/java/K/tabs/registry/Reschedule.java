/*
 * Holds one pending reschedule: the calendar row, date, record and appointment details copied from
 * a Rooms or Registry calendar. The pending state is keyed by tab id and record id. isRescheduled
 * reports it only to the tab it was set for.
 */
package K.tabs.registry;

import K.C;
import K.common.helpingClasses.KDate;

import javax.swing.JOptionPane;

public class Reschedule {

	public static final int CTabIdRooms = 0;
	public static final int CTabIdRegistry = 1;

	/**
	 * Matches CTabIdRooms or CTabIdRegistry. -1 means nothing is pending.
	 */
	public int tabId = -1;				// 0 - for Rooms and 1 - for Registry
	public int rowToReschedule = -1;
	public KDate dateToReschedule;
	public Long registryRecordId;
	public Integer doctorId;
	public Long patientId;
	public String patientName;
	public Integer visitType;
	public Integer note;
	
	public void setReschedule(int tabId, Long recordId, KDate date, int rowInModel, Integer doctorId, Long patientId, String patientName, Integer visitType, Integer note) {
		// A null record id shows an error and clears any earlier pending reschedule instead of
		// storing the new one.
		if (recordId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Internal Error. Record ID for rescheduling isn't determined.", "", JOptionPane.ERROR_MESSAGE);
			clearRescheduling();
			return;
		}
		this.tabId = tabId;
		this.dateToReschedule = date;
		this.rowToReschedule = rowInModel;
		this.registryRecordId = recordId;
		this.doctorId = doctorId;
		this.patientId = patientId;
		this.patientName = patientName;
		this.visitType = visitType;
		this.note = note;
	}

	/**
	 * Only the record id and tab id are reset. That is enough to make isRescheduled false, and the
	 * other fields keep their old values.
	 */
	public void clearRescheduling() {
		this.registryRecordId = null;
		this.tabId = -1;
	}

	/**
	 * True only when tabId matches the stored tab and a record id is set. Calling it with -1 after
	 * a clear gives false, because the record id is null.
	 */
	public boolean isRescheduled(int tabId) {
		if (this.tabId != tabId)
			return false;
		if (registryRecordId != null)
			return true;
		else
			return false;
	}

}
