package K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import K.common.helpingClasses.KDate;
import K.tabs.registry.Tab_Registry;
import support.Db;
import support.Gui;
import support.Reg;

/** The left calendar (a picked day, Today, the Registry's arrows, the nearest free time) moves Registry, Rooms and Doctor schedule. */
public class LeftPanelCalendarTest {

	@BeforeClass
	public static void start() throws Exception {
		Reg.enterDoctorVisitTypeAndPatient();
		Reg.showTab(C.tabRegistry);
	}

	/** Asserts that the three tabs show the week of the date. */
	static void showWeekOf(KDate date) throws Exception {
		KDate monday = date.getMonday();
		Gui.onEdt(() -> {
			for (Tab_Registry tab : new Tab_Registry[] { C.tabRegistry, C.tabRooms, C.tabDoctorSchedule })
				assertTrue(tab.getClass().getSimpleName(), tab.days[0].date.equalsByDate(monday.date));
			return null;
		});
	}

	static void press(AbstractButton button) throws Exception {
		Gui.click(button);
		Gui.onEdt(() -> null);
	}

	@Test
	public void pickedDayTodayAndArrowsMoveTheThreeTabs() throws Exception {
		Reg.showTab(C.tabRegistry);
		// A day of this month in another week than today, picked with its button.
		KDate today = new KDate(new Date());
		int dayOfMonth = today.cal.get(Calendar.DAY_OF_MONTH);
		int picked = dayOfMonth > 14 ? dayOfMonth - 7 : dayOfMonth + 7;
		press(Gui.onEdt(() -> C.leftPanel.calendar.getButtonByDayOrd(picked)));
		KDate date = new KDate(new Date());
		date.cal.set(Calendar.DAY_OF_MONTH, picked);
		date.date.setTime(date.cal.getTimeInMillis());
		showWeekOf(date);
		int day = date.getDayOfWeekForDays();

		// A booking there, then Today leaves that week and the arrow comes back to it.
		Reg.popup(C.tabRegistry.days[day], 126, Lang.getCaption("Kadd") + ": ");
		assertEquals(Reg.patient, C.tabRegistry.days[day].dtmDay.getValueAt(126, 4));
		press(C.leftPanel.buttonToDay);
		showWeekOf(today);
		assertNull(C.tabRegistry.days[day].dtmDay.getValueAt(126, 4));
		press(Gui.onEdt(() -> Gui.first(C.tabRegistry, AbstractButton.class, b -> (picked > dayOfMonth ? ">" : "<").equals(b.getText()))));
		showWeekOf(date);
		assertEquals(Reg.patient, C.tabRegistry.days[day].dtmDay.getValueAt(126, 4));
	}

	@Test
	public void nearestFreeTimeOfTheVisitTypeMovesTheTabsToIt() throws Exception {
		// Working time drawn next week on Wednesday, 9:00 to 9:55.
		press(C.leftPanel.buttonToDay);
		Reg.showTab(C.tabDoctorSchedule);
		press(Gui.onEdt(() -> Gui.first(C.tabDoctorSchedule, AbstractButton.class, b -> ">".equals(b.getText()))));
		KDate wednesday = new KDate(C.tabDoctorSchedule.days[2].date.date);
		Reg.drag(C.tabDoctorSchedule.days[2], 108, 119, MouseEvent.BUTTON1);
		Gui.waitFor(() -> Db.value("select id from doctor_schedule where doctor_id = ?", Reg.doctor), 10000);
		press(C.leftPanel.buttonToDay);
		Reg.showTab(C.tabRegistry);

		// A click on the visit type finds 9:00 there and moves the tabs.
		Reg.click(C.leftPanel.tableVisit, C.leftPanel.tableVisit.getSelectedRow(), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> C.tabRegistry.highlightDay == 2, 10000);
		showWeekOf(wednesday);
		assertTrue(new KDate(C.leftPanel.calendar.getDate()).equalsByDate(wednesday.date));
		assertEquals(Reg.viewRow(C.tabRegistry.days[2], 108), C.tabRegistry.highlightTimeFrom);
	}
}
