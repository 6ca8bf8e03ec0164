package support;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JTable;

import K.C;
import K.common.helpingClasses.FieldWithSelection;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

/** Rows of the tests' own, read back with plain JDBC, and a few user steps the bill, statistics and card tests share. */
public class Bill {

	public static final String SUFFIX = Long.toString(System.nanoTime() % 1000000);

	public static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?characterEncoding=utf8", "DEMO", "demo");
	}

	/** Runs an insert or update with parameters; returns the generated key (or the update count). */
	public static long sql(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			int n = st.executeUpdate();
			ResultSet rs = st.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : n;
		}
	}

	/** The first column of the first row, or null. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** An insured patient entered on the given day; returns its id. */
	public static long patient(String lastName, String day) throws Exception {
		long code = 30000000000L + Math.abs(System.nanoTime() % 9999999999L);
		return sql("insert into patient (kod, firstname, lastname, birthday, address, city, gender, insurance, language, data_in, user_id_in)"
				+ " values (?, ?, ?, '1970-05-06', 'Tamme 1', 'Tartu', 1, 1, 0, ?, 1)", code, "Ann", lastName, day);
	}

	/** Selects the patient in the left panel as a click does: the patient tabs are filled. */
	public static void selectPatient(long patientId) throws Exception {
		Gui.waitFor(() -> {
			for (int row = 0; row < C.tableModelPatient.getRowCount(); row++)
				if (Long.valueOf(patientId).equals(C.tableModelPatient.getValueAt(row, 1))) {
					int view = C.leftPanel.tablePatient.convertRowIndexToView(row);
					C.leftPanel.tablePatient.setRowSelectionInterval(view, view);
					return true;
				}
			return false;
		}, 20000);
	}

	/** Presses the field's "..." button and picks the dictionary row with the code, as a user does. */
	public static void pick(FieldWithSelection field, String code) throws Exception {
		Gui.click(field.button);
		JDialog dic = Gui.waitFor(() -> field.dic.isShowing() ? field.dic : null, 20000);
		Gui.onEdt(() -> {
			JTable table = field.dic.tbl;
			for (int row = 0; row < table.getRowCount(); row++)
				if (code.equals(String.valueOf(table.getValueAt(row, table.convertColumnIndexToView(field.dic.dtm.iColumnWithCode))))) {
					table.setRowSelectionInterval(row, row);
					field.dic.selectButton.doClick();
					return null;
				}
			throw new AssertionError("no row " + code + " in " + dic.getTitle());
		});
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
