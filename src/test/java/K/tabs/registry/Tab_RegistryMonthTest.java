package K.tabs.registry;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.AbstractButton;

import org.junit.Test;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import main.Clinicum;
import support.Gui;
import support.Program;
import support.Reg;

/** Issue 8: the Registry's month view for a doctor's account, which has no Management tab. */
public class Tab_RegistryMonthTest {

	@Test
	public void monthViewShowsTheVisitedShareOfADayWithoutTheManagementTab() throws Exception {
		// A doctor's account as the Management tab makes it, with a visited 20-minute visit today.
		String login = "RM" + Reg.SUFFIX, today = new KDate().toMysqlString();
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?useSSL=false", "DEMO", "demo");
				Statement st = db.createStatement()) {
			st.executeUpdate("insert into user (user, fam, im, birthday, address, city, state, zip, spec, schedule_interval) values ('" + login + "', 'Month', 'Doctor', '1980-02-01', '', 'Tartu', '', '', 1, 15)");
			st.executeUpdate("insert into user_rang (user_id, rang_id) select id, 2 from user where user = '" + login + "'");
			st.executeUpdate("grant all privileges on clinicumdemo.* to '" + login + "' identified by 'pw'");
			st.executeUpdate("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type, visited) select '" + today
					+ "', 108, 4, id, 1, 1, 1 from user where user = '" + login + "'");
		}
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
	}
}
