package support;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import K.C;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.Dic;

/** Rows and user steps of the dentist, prescription and sick-leave tests (issue 16). */
public class Tabs {

	public static final String SUFFIX = Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/clinicumdemo?characterEncoding=utf8", "DEMO", "demo");
	}

	/** Runs an insert or update with parameters; returns the generated key, else the update count. */
	public static long exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			int n = st.executeUpdate();
			ResultSet rs = st.getGeneratedKeys();
			return rs.next() ? rs.getLong(1) : n;
		}
	}

	/** The first column of the first row, or null. */
	public static Object one(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				st.setObject(i + 1, params[i]);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** A patient with today's visit to the demo doctor (a dentist) and the visit's diagnosis; returns {patient id, visit id}. */
	public static long[] patientWithVisit(String firstName, String lastName, long code, int diagnosisId) throws Exception {
		long id = exec("insert into patient (kod, firstname, lastname, birthday, address, city, state, homephone, gender, insurance, pensioneer, language, data_in, user_id_in)"
				+ " values (?, ?, ?, '1980-03-12', 'Tamme 1', 'Tartu', 'Tartumaa', '5551234', 1, 1, 0, 0, now(), 1)", code, firstName, lastName);
		long visit = exec("insert into visits (patient_id, doctor_id, vis_date, complaints) values (?, 1, curdate(), 'toothache')", id);
		exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, ?, '0', 0)", visit, diagnosisId);
		return new long[] { id, visit };
	}

	/** Presses No (discard) on a showing question to save the patient's changes. */
	static boolean discard() {
		for (Window w : Window.getWindows())
			if (w instanceof YesOrNoCancelDialog && w.isShowing())
				((YesOrNoCancelDialog) w).buttons[1].doClick();
		return true;
	}

	/** Opens the tab as a user does; a question to save the card's changes is answered No. */
	public static void show(JComponent tab) throws Exception {
		SwingUtilities.invokeLater(() -> C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab));
		Gui.waitFor(() -> discard() && C.mainFrame.rightPanel.tabPane.getSelectedComponent() == tab, 20000);
	}

	/** Selects the patient in the left panel, then opens the tab, as a user does. */
	public static void open(long patientId, JComponent tab) throws Exception {
		show(C.mainFrame.rightPanel.tab_Patient);
		Gui.waitFor(() -> {
			discard();
			if (Long.valueOf(patientId).equals(C.leftPanel.getPatientId()))
				return true;
			for (int row = 0; row < C.tableModelPatient.getRowCount(); row++)
				if (Long.valueOf(patientId).equals(C.tableModelPatient.getValueAt(row, 1))) {
					int view = C.leftPanel.tablePatient.convertRowIndexToView(row);
					SwingUtilities.invokeLater(() -> C.leftPanel.tablePatient.setRowSelectionInterval(view, view));
					break;
				}
			return false;
		}, 60000);
		show(tab);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			}
		throw new NoSuchFieldException(name);
	}

	/** Clicks the component at (x, y) with the button, later on the event thread, as the hand does. */
	public static void click(Component c, int x, int y, int button, int count) {
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, x, y, count, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, false, button));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, count, false, button));
		});
	}

	/** Waits for the dictionary window, picks the row with the code and presses Select. */
	public static void pick(Dic dic, String code) throws Exception {
		Gui.waitFor(() -> dic.isShowing(), 20000);
		Gui.onEdt(() -> {
			JTable table = dic.tbl;
			int column = table.convertColumnIndexToView(dic.dtm.iColumnWithCode);
			for (int row = 0; row < table.getRowCount(); row++)
				if (code.equals(String.valueOf(table.getValueAt(row, column)))) {
					table.setRowSelectionInterval(row, row);
					dic.getSelectButton().doClick();
					return null;
				}
			throw new AssertionError("no row " + code);
		});
		Gui.waitFor(() -> !dic.isShowing(), 20000);
	}

	/** Waits for the program's yes/no/cancel question and presses button 0 (yes), 1 (no) or 2 (cancel). */
	public static void answer(int button) throws Exception {
		YesOrNoCancelDialog d = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof YesOrNoCancelDialog && w.isShowing())
					return (YesOrNoCancelDialog) w;
			return null;
		}, 20000);
		Gui.click(d.buttons[button]);
		Gui.waitFor(() -> !d.isShowing(), 20000);
	}

	/** Waits for the open-file dialog and chooses the file. */
	public static void chooseFile(File file) throws Exception {
		JDialog d = Gui.waitFor(() -> Gui.dialogWith(JFileChooser.class, c -> true), 20000);
		Gui.onEdt(() -> {
			JFileChooser chooser = Gui.first(d, JFileChooser.class, c -> true);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}
}
