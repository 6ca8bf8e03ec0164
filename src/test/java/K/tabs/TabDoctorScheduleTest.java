package K.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import K.tabs.registry.Day;
import connection.MyCon;
import support.Db;
import support.Gui;
import support.Reg;

/** The doctor's working time drawn on the Doctor schedule tab, copied over the year, and shown in the Registry. */
public class TabDoctorScheduleTest {

	@BeforeClass
	public static void start() throws Exception {
		Reg.enterDoctorVisitTypeAndPatient();
	}

	static String schedule(KDate date) throws Exception {
		return (String) Db.value("select group_concat(time_from, '-', time_to order by time_from) from doctor_schedule where doctor_id = ? and date = ?",
				Reg.doctor, date.toMysqlString());
	}

	static Object busy(int day, int row) throws Exception {
		return Gui.onEdt(() -> C.tabRegistry.days[day].dtmDay.getValueAt(row, 11));
	}

	static void press(java.awt.Container panel, String caption) throws Exception {
		Gui.click(Gui.onEdt(() -> Gui.first(panel, AbstractButton.class, b -> caption.equals(b.getText()))));
		Gui.onEdt(() -> null);
	}

	@Test
	public void workingTimeDrawnShowsInTheRegistryAndForAllCopiesItOverTheYear() throws Exception {
		Reg.showTab(C.tabDoctorSchedule);
		Day monday = C.tabDoctorSchedule.days[0], tuesday = C.tabDoctorSchedule.days[1];
		// Working time 9:00-9:55 drawn with the left button, then 9:30-9:40 freed with the right one.
		Reg.drag(monday, 108, 119, MouseEvent.BUTTON1);
		Gui.waitFor(() -> "108-119".equals(schedule(monday.date)), 10000);
		Reg.drag(monday, 114, 116, MouseEvent.BUTTON3);
		Gui.waitFor(() -> "108-113,117-119".equals(schedule(monday.date)), 10000);
		assertNull(schedule(tuesday.date));
		// the connection is left with its auto-commit on
		assertTrue(MyCon.connection1.getAutoCommit());

		// The Registry's week: the doctor's rows on the 15-minute grid, the rows between hidden, the rest free (grey).
		Reg.showTab(C.tabRegistry);
		assertEquals(Reg.doctor, busy(0, 108));
		assertEquals(-1, busy(0, 109));
		assertEquals(-1, Reg.viewRow(C.tabRegistry.days[0], 109));
		assertNull(busy(0, 114));
		assertEquals(Reg.doctor, busy(0, 117));
		assertNull(busy(1, 108));

		// The day view shows the schedule of the day it shows.
		press(C.tabRegistry, Lang.getCaption("Kday"));
		Gui.onEdt(() -> {
			C.leftPanel.calendar.setDate(monday.date.date);
			return null;
		});
		assertEquals(Reg.doctor, busy(0, 108));
		press(C.tabRegistry, ">");
		assertTrue(C.tabRegistry.days[0].date.equalsByDate(tuesday.date.date));
		assertNull(busy(0, 108));

		// "For all" copies the Monday (the day last pressed) to every date of its year.
		Reg.showTab(C.tabDoctorSchedule);
		Gui.click(Gui.field(C.tabDoctorSchedule, "jbForAllDays"));
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("KscheduleMadeForAllDays"));
		int year = monday.date.cal.get(Calendar.YEAR);
		assertEquals(daysIn(year), ((Number) Db.value("select count(distinct date) from doctor_schedule where doctor_id = ? and year(date) = ?", Reg.doctor, year)).longValue());
		assertEquals("108-113,117-119", schedule(tuesday.date));
		Gui.waitFor(() -> MyCon.connection1.getAutoCommit(), 10000);
		Reg.showTab(C.tabRegistry);
		assertEquals(Reg.doctor, busy(0, 108));
		assertNull(busy(0, 114));
	}

	static long daysIn(int year) {
		return new GregorianCalendar(year, 0, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
	}
}
