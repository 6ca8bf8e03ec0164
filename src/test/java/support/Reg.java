package support;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.toedter.calendar.JDateChooser;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.FieldWithSelection;
import K.dictionaries.AddingEntry;
import K.tabs.Tab_Patient;
import K.tabs.registry.Day;
import V.TableManager;

/** Registry helpers: the user's mouse on tables and popups, and data entered through the screens. */
public class Reg {

	/** The doctor, its visit type and the patient entered by enterDoctorVisitTypeAndPatient. */
	public static Integer doctor, visitType;
	public static Long patient;

	/**
	 * Starts the program and enters a doctor (interval 15 minutes) on the Management tab, its
	 * 30-minute visit type in the left panel and a patient on the Patient tab; leaves all three
	 * selected in the left panel.
	 */
	public static void enterDoctorVisitTypeAndPatient() throws Exception {
		Program.start();
		doctor = newDoctor("Regdoc" + Db.SUFFIX);
		Gui.select(C.leftPanel.tableDoctor, 1, doctor);
		visitType = newVisitType("Check " + Db.SUFFIX, 30);
		patient = newPatient("Anna" + Db.SUFFIX, "Anna");
		Gui.select(C.leftPanel.tableVisit, 0, visitType);
	}

	/** Sends one mouse event to the component later on the event thread, as the system would. */
	public static void mouse(Component c, int id, int x, int y, int button, int clicks, boolean popupTrigger) {
		int mods = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0;
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? mods : 0, x, y, clicks, popupTrigger, button)));
	}

	/** Clicks (1 or 2 times) with a button on the middle of a view row, scrolled into sight first. */
	public static void click(JTable table, int viewRow, int button, int clicks) throws Exception {
		Rectangle r = Gui.onEdt(() -> {
			Rectangle cell = table.getCellRect(viewRow, 0, true);
			table.scrollRectToVisible(cell);
			return cell;
		});
		int x = r.x + table.getWidth() / 2, y = r.y + r.height / 2;
		for (int i = 1; i <= clicks; i++) {
			mouse(table, MouseEvent.MOUSE_PRESSED, x, y, button, i, button != MouseEvent.BUTTON1);
			mouse(table, MouseEvent.MOUSE_RELEASED, x, y, button, i, false);
			mouse(table, MouseEvent.MOUSE_CLICKED, x, y, button, i, false);
		}
		Gui.onEdt(() -> null);
	}

	/** The view row of a day's model row (its time row). */
	public static int viewRow(Day day, int modelRow) throws Exception {
		return Gui.onEdt(() -> day.jtDay.convertRowIndexToView(modelRow));
	}

	/** Right-clicks a day's row and presses the popup item whose text starts with the caption. */
	public static void popup(Day day, int modelRow, String caption) throws Exception {
		click(day.jtDay, viewRow(day, modelRow), MouseEvent.BUTTON3, 1);
		release(caption);
	}

	/** Presses the showing popup item whose text starts with the caption as a release on it does: the menu closes, then the item acts. */
	public static void release(String caption) throws Exception {
		JMenuItem item = Gui.popupItem(caption);
		SwingUtilities.invokeLater(() -> {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			item.doClick(0);
		});
		Gui.onEdt(() -> null);
	}

	/** Drags over a day's rows (model rows, both inclusive, all in sight) with a mouse button held down. */
	public static void drag(Day day, int fromModelRow, int toModelRow, int button) throws Exception {
		int from = viewRow(day, fromModelRow), to = viewRow(day, toModelRow);
		JTable table = day.jtDay;
		int x = Gui.onEdt(() -> {
			table.scrollRectToVisible(table.getCellRect(from, 0, true).union(table.getCellRect(to, 0, true)));
			return table.getWidth() / 2;
		});
		mouse(table, MouseEvent.MOUSE_PRESSED, x, y(table, from), button, 1, false);
		for (int row = from; row <= to; row++)
			mouse(table, MouseEvent.MOUSE_DRAGGED, x, y(table, row), button, 0, false);
		mouse(table, MouseEvent.MOUSE_RELEASED, x, y(table, to), button, 1, false);
		Gui.onEdt(() -> null);
	}

	static int y(JTable table, int viewRow) throws Exception {
		return Gui.onEdt(() -> {
			Rectangle r = table.getCellRect(viewRow, 0, true);
			return r.y + r.height / 2;
		});
	}

	/** Whether the popup of a day's row offers an enabled (or disabled) item starting with the caption; the popup is closed after. */
	public static boolean popupOffers(Day day, int modelRow, String caption, boolean enabled) throws Exception {
		click(day.jtDay, viewRow(day, modelRow), MouseEvent.BUTTON3, 1);
		return Gui.onEdt(() -> {
			boolean found = false;
			for (Window w : Window.getWindows())
				found |= !Gui.all(w, JMenuItem.class, i -> i.isShowing() && i.isEnabled() == enabled && i.getText().startsWith(caption)).isEmpty();
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return found;
		});
	}

	/** Moves the mouse onto a view row of a table, then clicks it with the right button. */
	public static void rightClickHovered(JTable table, int viewRow) throws Exception {
		Rectangle r = Gui.onEdt(() -> table.getCellRect(viewRow, 0, true));
		mouse(table, MouseEvent.MOUSE_MOVED, r.x + 5, r.y + 5, MouseEvent.NOBUTTON, 0, false);
		click(table, viewRow, MouseEvent.BUTTON3, 1);
	}

	public static void showTab(Component tab) throws Exception {
		Gui.onEdt(() -> {
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab);
			return null;
		});
	}

	/** Enters a doctor on the Management tab (New, fields, doctor role, Save); returns its id. */
	public static Integer newDoctor(String lastName) throws Exception {
		Component tab = C.mainFrame.rightPanel.tab_Management;
		showTab(tab);
		TableManager manager = Gui.onEdt(() -> Gui.first((java.awt.Container) tab, TableManager.class, m -> true));
		Gui.click(manager.New);
		Gui.onEdt(() -> {
			String[][] texts = { { "TFIm", "Test" }, { "TFFam", lastName }, { "TFCity", "Tallinn" }, { "TFLogin", "DR" + Db.SUFFIX + lastName.length() } };
			for (String[] t : texts)
				((JTextComponent) Gui.field(tab, t[0])).setText(t[1]);
			((JTextField) Gui.field(tab, "TFBirthday")).setText("01.02.1980");
			((JPasswordField) Gui.field(tab, "PFPassword")).setText("pw");
			((JPasswordField) Gui.field(tab, "PFConfirmPassword")).setText("pw");
			((FieldWithSelection) Gui.field(tab, "TFSpec")).setSelectionById(1L);
			((JComboBox<?>) Gui.field(tab, "cbScheduleInterval")).setSelectedItem(15);
			return null;
		});
		Gui.click(Gui.field(tab, "BsetRole"));
		Gui.waitFor(() -> W.dicUserRangEdit.isShowing(), 10000);
		Gui.onEdt(() -> {
			W.dicUserRangEdit.dtm.setValueAt(true, W.dicUserRangEdit.dtm.getKeyRow(2L, 0), 2);
			W.dicUserRangEdit.setVisible(false);
			return null;
		});
		Gui.click(manager.Save);
		String login = "DR" + Db.SUFFIX + lastName.length();
		Integer id = Gui.waitFor(() -> (Integer) Db.value("select id from user where user = ?", login), 20000);
		Gui.waitFor(() -> C.tableModelDoctor.getKeyRow(id, 1) >= 0, 20000);
		return id;
	}

	/** Adds a visit type of the selected doctor from the left panel's visit list (right click below it); returns its id. */
	public static Integer newVisitType(String name, int minutes) throws Exception {
		Component list = C.leftPanel.scrollVisit;
		mouse(list, MouseEvent.MOUSE_CLICKED, 2, 2, MouseEvent.BUTTON3, 1, false);
		AddingEntry d = Dics.entry();
		Gui.onEdt(() -> {
			((JTextField) d.fields[1]).setText(name);
			((JComboBox<?>) d.fields[2]).setSelectedItem(String.valueOf(minutes));
			return null;
		});
		Gui.click(d.getButtonOk());
		Integer id = Gui.waitFor(() -> (Integer) Db.value("select id from sl_visits where name = ? and data_out is null", name), 20000);
		Gui.waitFor(() -> C.leftPanel.tableModelVisit.getKeyRow(id, 0) >= 0, 20000);
		return id;
	}

	/** Enters a patient on the Patient tab (Clear, fields, Save); returns its id. */
	public static Long newPatient(String lastName, String firstName) throws Exception {
		Tab_Patient tab = C.mainFrame.rightPanel.tab_Patient;
		showTab(tab);
		Gui.click(Gui.onEdt(() -> Gui.first(tab, AbstractButton.class, b -> Lang.getCaption("Kclear").equals(b.getText()))));
		Gui.answer(0);
		Gui.waitFor(() -> tab.patientId == null, 10000);
		fillPatient(lastName, firstName);
		Gui.click(Gui.onEdt(() -> Gui.first(tab, AbstractButton.class, b -> Lang.getCaption("Ksave").equals(b.getText()))));
		Gui.answerMessage(Lang.getCaption("KinsertingSuscessful"));
		return Gui.waitFor(() -> (Long) Db.value("select id from patient where lastname = ? and data_out is null", lastName.toUpperCase()), 20000);
	}

	/** Types a patient's compulsory fields on the Patient tab. */
	public static void fillPatient(String lastName, String firstName) throws Exception {
		Tab_Patient tab = C.mainFrame.rightPanel.tab_Patient;
		Gui.onEdt(() -> {
			((JTextField) tab.fields[Tab_Patient.iLName].jfield).setText(lastName);
			((JTextField) tab.fields[Tab_Patient.iFName].jfield).setText(firstName);
			((JTextField) tab.fields[Tab_Patient.iPhoneHome].jfield).setText("6001234");
			((JDateChooser) tab.fields[Tab_Patient.iBirthday].jfield).setDate(new java.util.Date(80, 1, 1));
			return null;
		});
	}
}
