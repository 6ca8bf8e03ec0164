/*
 * A registry tab that edits one doctor's schedule. It hides the view buttons and adds a "for all"
 * button. A mouse listener on every day table records which day was pressed last and outlines only
 * that day's scroll pane. "For all" copies that day's busy selections to every date of its year
 * for the doctor selected in the left panel. It deletes the year's rows, re-inserts the rows date
 * by date in one transaction, commits, and reloads all schedules.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.CComponent;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.tabs.registry.Day;
import K.tabs.registry.DayDoctorSchedule;
import K.tabs.registry.DoctorSchedule;
import K.tabs.registry.Tab_Registry;

import connection.MyCon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class TabDoctorSchedule extends Tab_Registry {

	private static final long serialVersionUID = 1L;
	public static final Color colorTabDoctorSchedule = new Color(250, 230, 210); 
	private JButton jbForAllDays;
	/**
	 * Index into days of the day pressed last. A negative value makes the copy stop with a
	 * message.
	 */
	public int lastDayClicked;
	MouseListener mouseListenerForLastDayClicked;
	Border borderUnfocused = (Border) UIManager.get("ScrollPane.border"),
			borderFocused = BorderFactory.createLineBorder(new Color(255,90,70),2);
	
	public TabDoctorSchedule() {
		for(int i=0; i<jbsView.length; i++)
			jbsView[i].setVisible(false);
		CComponent ccompRefresh = addComponent(jbRefresh, 86F, 1F, 6F, 2F, 1, C.fontSize, "Arial");
		jbForAllDays = new JButton(Lang.getCaption("KforAll"));
		jbForAllDays.addActionListener(getActionListenerJbForAllDays());
		addComponent(jbForAllDays, 
				60F, ccompRefresh.cY, ccompRefresh.cWidth, ccompRefresh.cHeight,
				1,
				C.fontSize, "Arial");
		if(jlDoctorName ==null)
			jlDoctorName = new JLabel();
		setBackground(colorTabDoctorSchedule);
		jpRegistry.setBackground(colorTabDoctorSchedule);
		// This must run after the superclass has built days, because a listener is added to each
		// day's table.
		this.addMouseListenerForLastDayClicked();
	}
	
	@Override
	public Day getDay(int typeOfDay, float x, float y, float widthOfTable, float heightOfTable,
			int dayOfWeek, KDate date, Tab_Registry tabRegistry) {
		return new DayDoctorSchedule(typeOfDay, x, y, widthOfTable, heightOfTable,
				dayOfWeek, date, this);
	}
	
	void addMouseListenerForLastDayClicked() {
		// Each table gets the same cached listener instance.
		for(int i=0; i<this.days.length; i++)
			days[i].jtDay.addMouseListener(getMouseListenerForLastDayClicked());
	}
	
	ActionListener getActionListenerJbForAllDays() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					setScheduleForAllDays();
				} catch (Exception exc) {
					MyCon.showError(exc, "Internal error while making schedule for all days", null);
				}
			}
		};
	}
	
	public void setScheduleForAllDays() {
		if(YesOrNoCancelDialog.showIt(Lang.getCaption("KdoyYouWantToMakeCurrentSchedultForAllDays")) != JOptionPane.YES_OPTION)
			return;
		// The auto-commit state is saved first because the real method switches it off. It is
		// restored on both the success and failure paths.
		boolean autoCommit = MyCon.getAutoCommit();
		if(!setScheduleForAllDaysReal()) {
			// The real method may already have switched off autocommit and deleted rows. Every
			// failure is rolled back here, and the connection gets back the auto-commit it had.
			MyCon.rollback(false);
			MyCon.setAutoCommit(autoCommit);
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KscheduleForAllDaysWasn'tMade"),
					"", JOptionPane.ERROR_MESSAGE);
			return;
		}
		MyCon.setAutoCommit(autoCommit);
	}
	
	boolean setScheduleForAllDaysReal() {
		if(lastDayClicked < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidNotSelectTheDay"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		KDate curDate = this.days[lastDayClicked].date;
		// The year is taken as a half-open range: a date in year Y gives Y's first date and, after
		// adding one year, the first date of Y+1.
		KDate firstDate = curDate.getFirstDateOfYear();
		KDate nextYear = new KDate(firstDate.date);
		nextYear.cal.add(Calendar.YEAR, 1);
		// Copies the advanced calendar time into the date, which is what the query and the loop
		// read.
		nextYear.date.setTime(nextYear.cal.getTimeInMillis());

		// With auto-commit off, the delete and all inserts commit together, or the caller rolls
		// them all back.
		if(!MyCon.setAutoCommit(false))
			return false;

		//deleting existing recordings
		String query = "delete from doctor_schedule where doctor_id = "+doctorId+" and date >='"+KDate.getMysqlString(firstDate.date)+
			"' and date < '"+KDate.getMysqlString(nextYear.date)+"'";
		if(!MyCon.executeUpdate(query, "Error deleting schedule.")) return false;

		curDate = days[lastDayClicked].date;
		KDate idate = new KDate(firstDate.date);
		boolean result = true;
		while(idate.before(nextYear.date)) {
			// The clicked Day object is reused: its date is switched to each date in turn, so
			// insertBusySelectionsForDoctor writes the same selections for that date. idate is
			// advanced in place, and the original date is put back below, even after a failed
			// insert.
			days[lastDayClicked].date = idate;
			if(!((DayDoctorSchedule)days[lastDayClicked]).insertBusySelectionsForDoctor(doctorId)) {
				result = false; break;
			}
			idate.increaseDate();
		}
		days[lastDayClicked].date = curDate;
		if(!result)
			return false;
		if(!MyCon.commit())
			return false;

		// Reloads the schedules around the date still shown, so the tab reflects the new rows.
		DoctorSchedule.loadAllSchedules(curDate.date);

		JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KscheduleMadeForAllDays"), "", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}
	
	MouseListener getMouseListenerForLastDayClicked() {
		if(mouseListenerForLastDayClicked == null)
			mouseListenerForLastDayClicked = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					Object source = e.getSource();
					for(int i=0; i<TabDoctorSchedule.this.days.length; i++) {
						KScrollPane scroll = days[i].jsDay;
						// The event source is the day's table, found as the view component of that
						// day's scroll pane.
						if(scroll.getViewport().getComponent(0) == source) {
							lastDayClicked = i;
							// Clearing every border first leaves only the pressed day outlined.
							clearBorderFromDays();
							scroll.setBorder(borderFocused);
							break;
						}
					}
				}
			};
		return mouseListenerForLastDayClicked;
	}
	
	void clearBorderFromDays() {
		for(int i=0; i<days.length; i++)
			days[i].jsDay.setBorder(borderUnfocused);
	}
	
}
