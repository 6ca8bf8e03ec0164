package support;

import java.lang.reflect.Field;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/** Rows of the bill, statistics and card tests, and the texts of the reports that they show. */
public class Bill {

	/** Tells this run's rows from other runs' rows; digits only, read as a number for the tests' dates. */
	public static final String SUFFIX = Long.toString(System.nanoTime() % 1000000);

	/** An insured patient entered on the given day; returns its id. */
	public static long patient(String lastName, String day) throws Exception {
		long code = 30000000000L + Math.abs(System.nanoTime() % 9999999999L);
		return Db.exec("insert into patient (kod, firstname, lastname, birthday, address, city, gender, insurance, language, data_in, user_id_in)"
				+ " values (?, ?, ?, '1970-05-06', 'Tamme 1', 'Tartu', 1, 1, 0, ?, 1)", code, "Ann", lastName, day);
	}

	/** All texts of the report a JasperReports viewer shows, one per line. */
	public static String texts(JRViewer viewer) throws Exception {
		Field f = JRViewer.class.getDeclaredField("jasperPrint");
		f.setAccessible(true);
		JasperPrint print = (JasperPrint) f.get(viewer);
		StringBuilder sb = new StringBuilder();
		for (JRPrintPage page : print.getPages())
			for (JRPrintElement e : page.getElements())
				if (e instanceof JRPrintText)
					sb.append(((JRPrintText) e).getFullText()).append('\n');
		return sb.toString();
	}
}
