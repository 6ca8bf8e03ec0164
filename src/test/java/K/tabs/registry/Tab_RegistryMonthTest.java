package K.tabs.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;

import org.junit.Test;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import main.Clinicum;
import support.Db;
import support.Gui;
import support.Program;
import support.Reg;

/** The Registry's month view for a doctor's account, which has no Management tab. Each day's caption shows its date. */
public class Tab_RegistryMonthTest {

	@Test
	public void monthViewShowsTheVisitedShareOfADayWithoutTheManagementTab() throws Exception {
		// A doctor's account as the Management tab makes it, with a visited 20-minute visit today.
		String login = "RM" + Db.SUFFIX, today = new KDate().toMysqlString();
		long id = Db.exec("insert into user (user, fam, im, birthday, address, city, state, zip, spec, schedule_interval) values (?, 'Month', 'Doctor', '1980-02-01', '', 'Tartu', '', '', 1, 15)", login);
		Db.exec("insert into user_rang (user_id, rang_id) values (?, 2)", id);
		Db.exec("grant all privileges on clinicumdemo.* to '" + login + "' identified by 'pw'");
		Db.exec("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type, visited) values (?, 108, 4, ?, 1, 1, 1)", today, id);
		Clinicum.main(new String[0]);
		Program.login(login, "pw");
		Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing() && C.tabRegistry != null, 180000);
		assertNull(C.mainFrame.rightPanel.tab_Management);

		Reg.showTab(C.tabRegistry);
		Gui.click(Gui.onEdt(() -> Gui.first(C.tabRegistry, AbstractButton.class, b -> Lang.getCaption("Kmonth").equals(b.getText()))));
		Day day = Gui.waitFor(() -> {
			for (Day d : C.tabRegistry.days)
				if (C.tabRegistry.currentViewType == Tab_Registry.CViewMonth && d.date.toMysqlString().equals(today))
					return d;
			return null;
		}, 20000);
		// The day's chart shows a visited share.
		String visited = Gui.waitFor(() -> "".equals(day.jlPercentCaptions[0].getText()) ? null : day.jlPercentCaptions[0].getText(), 10000);
		assertTrue(visited, visited.matches("[1-9][0-9]*%"));
		// Each day's caption shows its date, whole in the narrow label.
		for (Day d : C.tabRegistry.days)
			assertEquals(d.date.toString(), Gui.onEdt(() -> (d.jlDay.getPreferredSize().width > d.jlDay.getWidth() ? "cut: " : "") + d.jlDay.getText()));
	}

	/** The nearest-time search reads a month ahead: from the last days of January that is February's last day. */
	@Test
	public void aMonthAfterJanuaryThe31stIsTheLastDayOfFebruary() {
		KDate date = new KDate(new GregorianCalendar(2027, Calendar.JANUARY, 31, 10, 0).getTime());
		date.increaseMonth();
		assertEquals("28.02.2027", date.toString());
	}
}
