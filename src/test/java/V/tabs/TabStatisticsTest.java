package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.text.SimpleDateFormat;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.LeftPanel;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KDate;
import V.BarSelectPeriod;
import V.classes.VJRViewer;
import support.Bill;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;

/** Each statistics report counts the rows entered for the period chosen on the bar. A preset period chosen after a custom one is kept. The previous report's viewer is removed. */
public class TabStatisticsTest {

	static final int N = Integer.parseInt(Bill.SUFFIX);
	static final String DAY = (1960 + N % 25) + "-" + String.format("%02d", 1 + N / 25 % 12) + "-" + (10 + N % 18);
	static final String LATER = (1961 + N % 25) + DAY.substring(4);
	static String first, second;

	@BeforeClass
	public static void start() throws Exception {
		first = "Stat" + Bill.SUFFIX;
		second = "Stbt" + Bill.SUFFIX;
		long a = Bill.patient(first, DAY), b = Bill.patient(second, DAY);
		procedure(visit(a, DAY), DAY, 1, 1, 22.43, 3, 2, 3.62);
		procedure(visit(b, DAY), DAY, 1, 1, 22.43);
		procedure(visit(b, LATER), LATER, 3, 5, 3.62); // outside the period
		Program.start();
	}

	static long visit(long patient, String day) throws Exception {
		return Db.exec("insert into visits (patient_id, doctor_id, vis_date, vis_closing_date, complaints, treatment_plan) values (?, 1, ?, ?, '', '')", patient, day, day);
	}

	/** Procedures of the visit, as the bill's save leaves them: dictionary id, count and price, in threes. */
	static void procedure(long visit, String day, Object... idCountPrice) throws Exception {
		for (int i = 0; i < idCountPrice.length; i += 3)
			Db.exec("insert into visit_procedures (visit_id, p_code, proc_time, proc_count, sum) values (?, ?, ?, ?, ?)", visit, idCountPrice[i], day, idCountPrice[i + 1], idCountPrice[i + 2]);
	}

	/** Picks the report and the period as a user does, presses the button and returns the report's texts. */
	static String report(Tab_Statistics tab, String code) throws Exception {
		FieldWithSelection report = Gui.field(tab, "cmbReport");
		Gui.click(report.button);
		Dics.pick(report.dic, code);
		BarSelectPeriod bar = Gui.field(tab, "barSelectPeriod");
		Gui.onEdt(() -> {
			((BarSelectPeriod.VdateChooser) Gui.field(bar, "jdcDatePeriod1")).setDate(new SimpleDateFormat("yyyy-MM-dd").parse(DAY));
			((BarSelectPeriod.VdateChooser) Gui.field(bar, "jdcDatePeriod2")).setDate(new SimpleDateFormat("yyyy-MM-dd").parse(DAY));
			bar.btnGetReport.doClick();
			return null;
		});
		VJRViewer viewer = Gui.field(tab, "JV");
		return Bill.texts(viewer).replace('\n', '|');
	}

	@Test
	public void eachReportShowsTheNumbersOfTheChosenPeriod() throws Exception {
		Tab_Statistics tab = C.mainFrame.rightPanel.tab_Statistics;
		Gui.onEdt(() -> {
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab);
			int demo = C.leftPanel.tableDoctor.convertRowIndexToView(C.tableModelDoctor.getRowByValue(1, LeftPanel.iDoctorId));
			C.leftPanel.tableDoctor.setRowSelectionInterval(demo, demo);
			return null;
		});
		String period = "Period: " + DAY + " - " + DAY + "|";
		String a = first + " Ann|", b = second + " Ann|";
		String day = DAY.substring(8) + "." + DAY.substring(5, 7) + "." + DAY.substring(0, 4) + "|";

		String report = report(tab, "VisitsByDoctor");
		assertTrue(report, report.contains(period + "Doctor|Visits|Patients|DEMO DOCTOR|2|2|Total: 1|2|"));
		report = report(tab, "DoctorVisits");
		assertTrue(report, report.toUpperCase().contains("DOCTOR: DEMO DOCTOR|" + period.toUpperCase()));
		assertTrue(report, report.contains(day + a + "3|29.67|") && report.contains(day + b + "1|22.43|") && report.endsWith("Total: 2|4|52.10|"));
		report = report(tab, "Procedures");
		assertTrue(report, report.contains(period + "Code|Procedure|Count|Sum|3002|ERIARSTI ESMANE VASTUVÕTT|2|44.86|6062|VERE ÜLDANALÜÜS|2|7.24|Total: 2|4|52.10|"));
		report = report(tab, "NewPatients");
		assertTrue(report, report.contains(period) && report.contains(a) && report.contains(b) && report.endsWith("Total: 2|"));
		// only the last report's viewer is in the panel
		Container panel = Gui.field(tab, "panReportPanel");
		assertEquals(1, (int) Gui.onEdt(() -> panel.getComponentCount()));

		// A preset period chosen after the custom one is kept: This year, from its start to today.
		BarSelectPeriod bar = Gui.field(tab, "barSelectPeriod");
		FieldWithSelection preset = Gui.field(bar, "cmbPeriod");
		Gui.click(preset.button);
		Dics.pick(preset.dic, "09");
		assertEquals("09", Gui.onEdt(() -> preset.field.getText()));
		Gui.press(bar.btnGetReport);
		report = Bill.texts(Gui.field(tab, "JV"));
		String today = new KDate().toMysqlString();
		assertTrue(report, report.contains("Period: " + today.substring(0, 4) + "-") && report.contains(" - " + today));
	}
}
