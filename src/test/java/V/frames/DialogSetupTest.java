/*
 * Drives the main settings dialog through its tree pages and changes one value on several pages.
 * It then checks that the `setups` rows of the global user id '-1' hold the new values, and that
 * the dialer, the registry and a cleared patient form use them. The helpers work together: setup
 * reads a stored value, page selects a tree node by caption, and hours reads the registry's first
 * and last time slot. The old values are recorded first and written back in a finally block, so
 * the shared database is restored even when an assertion fails.
 */
package V.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import K.C;
import K.Lang;
import K.common.helpingClasses.dialer.Options;
import K.tabs.Tab_Patient;
import V.Setups;
import support.Db;
import support.Gui;
import support.Program;

/** Settings → Main setup — page values saved to `setups` and used where the program reads them. */
public class DialogSetupTest {

	/**
	 * Reads the global row (user_id '-1') by name, cast to char so the result compares as a string
	 * with the values the test writes.
	 */
	static String setup(String name) throws Exception {
		return Db.one("select cast(value as char) from setups where user_id = '-1' and name = ?", name);
	}

	/**
	 * Walks every node depth-first and selects each one whose user object equals the caption. If
	 * none matches, nothing is selected, and the next isShowing wait runs out its 20 s.
	 */
	static void page(dialogSetup dialog, String caption) throws Exception {
		JTree tree = Gui.field(dialog, "tree");
		// The tree model and selection are touched only on the event thread; onEdt is used in its
		// value-returning form, hence the null.
		Gui.onEdt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				if (caption.equals(node.getUserObject()))
					tree.setSelectionPath(new TreePath(node.getPath()));
			}
			return null;
		});
	}

	/** The first and the last time that Monday's registry shows (bookings of other tests hide only rows inside them). */
	static String hours() throws Exception {
		return Gui.onEdt(() -> {
			JTable day = C.tabRegistry.days[0].jtDay;
			return day.getValueAt(0, 0) + "-" + day.getValueAt(day.getRowCount() - 1, 0);
		});
	}

	@Test
	public void patientAndRegistryPagesAreSavedAndUsedAndAnUnconfirmedPasswordIsKept() throws Exception {
		// The old values are read after start and before any change, so they are what the finally
		// block writes back.
		Program.start();
		String[] names = { "PatientCity", "ScheduleWorkTimeFrom", "ScheduleWorkTimeTo", "MainPasverification", "MainClinicName",
				"MainProgramSkype", "ReceptStamp", "MainBillSerial", "ServiseModemPrefix" };
		String[] old = new String[names.length];
		for (int i = 0; i < names.length; i++)
			old[i] = setup(names[i]);
		// The suffix makes the city differ from any stored one, which the last assertion relies
		// on.
		String city = "City" + Db.SUFFIX;
		try {
			// Checks the registry before any change. Stored hours 8 and 18 give "08:00-17:55": the
			// first slot is the start hour, and the last shown slot is minute 55 of the hour
			// before the end. parseInt throws if either stored value is not a plain number.
			assertEquals(String.format("%02d:00-%02d:55", Integer.parseInt(old[1]), Integer.parseInt(old[2]) - 1), hours());

			Gui.menu(Lang.getCaption("VmenuMainSetup"));
			// The menu opens the dialog asynchronously, so it is polled for up to 20 s.
			dialogSetup dialog = Gui.waitFor(() -> Gui.window(dialogSetup.class), 20000);
			page(dialog, Lang.getCaption("VtabPatientInfo"));
			JTextField tfCity = Gui.field(dialog, "tfCity");
			// A page's field is written only once it is showing, i.e. once the page chosen by
			// page() is really displayed.
			Gui.waitFor(() -> tfCity.isShowing(), 20000);
			Gui.onEdt(() -> {
				tfCity.setText(city);
				return null;
			});
			page(dialog, Lang.getCaption("VtabRegistratura"));
			JComboBox<?> from = Gui.field(dialog, "cbTimeFrom"), to = Gui.field(dialog, "cbTimeTo");
			Gui.waitFor(() -> from.isShowing(), 20000);
			Gui.onEdt(() -> {
				// The hours are passed as Integer objects; the stored "9" and "17" checked later
				// depend on these matching the combos' items.
				from.setSelectedItem(9);
				to.setSelectedItem(17);
				return null;
			});
			// one value on each of the other pages
			String[][] pages = { { "VsetupMainInfo", "ClinicName", "Clinic" + Db.SUFFIX }, { "VsetupMainProgram", "tfSkype", "skype" + Db.SUFFIX },
					{ "Kbill", "tfBillSerial", "S" + Db.SUFFIX }, { "VmenuServise", "tfModemPrefix", "9" } };
			// Each row holds a caption key, a field name and a new value; the select, wait and
			// write steps above repeat for every page.
			for (String[] p : pages) {
				page(dialog, Lang.getCaption(p[0]));
				JTextField field = Gui.field(dialog, p[1]);
				Gui.waitFor(() -> field.isShowing(), 20000);
				Gui.onEdt(() -> {
					field.setText(p[2]);
					return null;
				});
			}
			page(dialog, Lang.getCaption("VtabRecept"));
			JCheckBox stamp = Gui.field(dialog, "chekStamp");
			Gui.waitFor(() -> stamp.isShowing(), 20000);
			Gui.onEdt(() -> {
				// Inverts the stored stamp option: "1" becomes unticked, and anything else,
				// including null, becomes ticked. The later check expects the inverted flag to be
				// stored.
				stamp.setSelected(!"1".equals(old[6]));
				return null;
			});
			// The connection page's two password fields get different texts, so the save raises
			// the not-confirmed message.
			page(dialog, Lang.getCaption("VsetupMainConnect"));
			Gui.onEdt(() -> {
				((JTextField) Gui.field(dialog, "pfPasCheckPatient")).setText("one");
				((JTextField) Gui.field(dialog, "pfPasCheckPatientConfirm")).setText("other");
				return null;
			});
			Gui.click((JButton) Gui.field(dialog, "buttonSave"));
			// Answering that message lets the dialog still save the other pages and close, while
			// the password check keeps its old value.
			Gui.answerMessage(Lang.getCaption("VerrorPasswordNotConfirm"));
			Gui.waitFor(() -> !dialog.isShowing(), 20000);

			assertEquals(city, setup("PatientCity"));
			assertEquals("9", setup("ScheduleWorkTimeFrom"));
			assertEquals("17", setup("ScheduleWorkTimeTo"));
			assertEquals(old[3], setup("MainPasverification"));
			// Both the table row and the value read back through Setups must still be the old one.
			assertEquals(old[3], Setups.getMainSetupByName("MainPasverification", "String"));
			assertEquals("Clinic" + Db.SUFFIX, setup("MainClinicName"));
			assertEquals("skype" + Db.SUFFIX, setup("MainProgramSkype"));
			assertEquals("1".equals(old[6]) ? "0" : "1", setup("ReceptStamp"));
			assertEquals("S" + Db.SUFFIX, setup("MainBillSerial"));
			assertEquals("9", setup("ServiseModemPrefix"));
			// the dialer dials with the new prefix
			assertEquals("9", new Options().getModemPrefix());
			// the registry shows the new work hours at once
			assertEquals("09:00-16:55", hours());
			// a cleared patient form takes the new city
			Tab_Patient patient = C.mainFrame.rightPanel.tab_Patient;
			// The patient tab's clear button is found by its action command "2"; answer(0) takes
			// the first option of the question it raises.
			JButton clear = Gui.onEdt(() -> Gui.first(patient, JButton.class, b -> "2".equals(b.getActionCommand())));
			Gui.click(clear);
			Gui.answer(0);
			assertEquals(city, Gui.onEdt(() -> ((JTextField) patient.fields[Tab_Patient.iCity].jfield).getText()));
			// Without this, an old city equal to the new one would let the city checks pass
			// without any change.
			assertFalse(city.equals(old[0]));
		} finally {
			// Every recorded value is written back as UTF-8 bytes, matching the char cast used
			// when reading.
			for (int i = 0; i < names.length; i++)
				Db.exec("update setups set value = ? where user_id = '-1' and name = ?", old[i].getBytes("utf8"), names[i]);
		}
	}
}
