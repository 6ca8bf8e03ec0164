package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KLabelWithImage;
import K.dictionaries.DicSpecialities;
import V.TableManager;
import support.Db;
import support.Dics;
import support.Gui;
import support.Mgmt;
import support.Program;

/** The Management tab — users added with their accounts and roles, edited, passwords changed, deleted, pictures loaded. The stamp stored, no picture of another user saved, the highlighted row is the user shown, also in the filtered list after a save. The photo placeholder, the saved user shown after a save, the filter after the save question. */
public class TabManagementTest {

	static final int DOCTOR = 1, REGISTRAR = 2; // rows of the role table (administrators, doctors, registrars)
	static Tab_Management tab;
	static TableManager bar;
	static JTable list;

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		Gui.menu(Lang.getCaption("VmenuUser"));
		tab = Gui.waitFor(() -> C.mainFrame.rightPanel.tabPane.getSelectedComponent() == C.mainFrame.rightPanel.tab_Management
				? C.mainFrame.rightPanel.tab_Management : null, 20000);
		bar = Gui.onEdt(() -> Gui.first(tab, TableManager.class, t -> true));
		list = Gui.field(tab, "tableUser");
	}

	static JTextField text(String name) throws Exception {
		return Gui.field(tab, name);
	}

	static void type(String name, String value) throws Exception {
		Gui.onEdt(() -> {
			((JTextField) Gui.field(tab, name)).setText(value);
			return null;
		});
	}

	/** New, the form, a speciality from its dictionary, the roles and the password, then Save. */
	static void add(String fam, String login, String password, String city, int... roles) throws Exception {
		add(fam, login, password, city, "E120", roles);
	}

	/** The same with the speciality of the given code, or none for null. */
	static void add(String fam, String login, String password, String city, String spec, int... roles) throws Exception {
		Gui.click(bar.New);
		Gui.waitFor(() -> text("PFPassword").isShowing() && text("TFIm").getText().isEmpty(), 20000);
		type("TFIm", "Test");
		type("TFFam", fam);
		type("TFLogin", login);
		type("TFBirthday", "01.02.1980");
		type("TFCity", city);
		type("PFPassword", password);
		type("PFConfirmPassword", password);
		FieldWithSelection specField = Gui.field(tab, "TFSpec");
		DicSpecialities dic = Gui.field(tab, "dicSpec");
		if (spec != null) {
			Gui.click(specField.button);
			Dics.pick(() -> dic, 1, spec);
		}
		roles(roles);
		Gui.click(bar.Save);
		if (!city.isEmpty())
			Gui.waitFor(() -> tab.tableModelUser.getRowByValue(login, tab.iLogin) >= 0, 20000);
	}

	/** Set privileges: ticks the given rows of the role table and closes it with its window button. */
	static void roles(int... rows) throws Exception {
		Gui.click((JButton) Gui.field(tab, "BsetRole"));
		Gui.waitFor(() -> W.dicUserRangEdit.isShowing(), 20000);
		Gui.onEdt(() -> {
			for (int row : rows)
				W.dicUserRangEdit.tbl.setValueAt(true, row, 2);
			return null;
		});
		Gui.close(W.dicUserRangEdit);
		Gui.waitFor(() -> !W.dicUserRangEdit.isShowing(), 20000);
	}

	/** Clicks the user's row in the list and waits until the form shows it, not saving an unsaved form. */
	static void show(String login) throws Exception {
		SwingUtilities.invokeLater(() -> {
			int view = list.convertRowIndexToView(tab.tableModelUser.getRowByValue(login, tab.iLogin));
			if (list.getSelectedRow() == view)
				list.clearSelection();
			list.setRowSelectionInterval(view, view);
		});
		Gui.waitFor(() -> Gui.discard() && login.equals(text("TFLogin").getText()), 20000);
	}

	static String id(String login) throws Exception {
		return Db.one("select id from user where user = ?", login);
	}

	@Test
	public void newUsersGetTheirRowRolesAndAccountAndAFormWithoutCityIsRefused() throws Exception {
		String doctor = "MA" + Db.SUFFIX, registrar = "MB" + Db.SUFFIX, refused = "MC" + Db.SUFFIX;
		add("Doc" + Db.SUFFIX, doctor, "pa", "Tartu", DOCTOR);
		add("Reg" + Db.SUFFIX, registrar, "pb", "Narva", REGISTRAR);
		// the new user is the one highlighted and shown
		assertTrue(Gui.onEdt(() -> list.getSelectedRow() >= 0 && registrar.equals(list.getValueAt(list.getSelectedRow(), 1)) && registrar.equals(text("TFLogin").getText())));

		assertEquals("Tartu", Db.one("select city from user where user = ?", doctor));
		assertEquals("2", Db.one("select spec from user where user = ?", doctor));
		assertEquals("2", Db.one("select group_concat(rang_id) from user_rang where user_id = ?", id(doctor)));
		assertEquals("3", Db.one("select group_concat(rang_id) from user_rang where user_id = ?", id(registrar)));
		assertTrue(Mgmt.grants(doctor).contains("ON `clinicumdemo`.*"));
		assertFalse(Mgmt.grants(doctor).contains("GRANT OPTION"));
		assertTrue(Mgmt.grants(registrar).contains("ALL PRIVILEGES ON *.*"));
		assertTrue(Mgmt.grants(registrar).contains("GRANT OPTION"));
		assertTrue(Mgmt.logsIn(doctor, "pa"));
		assertTrue(Mgmt.logsIn(registrar, "pb"));
		// the doctor is in the left panel's doctor list, the registrar is not
		Gui.waitFor(() -> C.tableModelDoctor.getRowByValue(id(doctor), 1) >= 0, 20000);
		assertTrue(Gui.onEdt(() -> C.tableModelDoctor.getRowByValue(id(registrar), 1) < 0));

		add("Ref" + Db.SUFFIX, refused, "pc", "", DOCTOR);
		Gui.answerMessage(Lang.getCaption("VerrorNeedFillField"));
		assertNull(id(refused));
		assertEquals("", Mgmt.grants(refused));
		show(doctor);
		// a user added without a speciality after one with a speciality was shown has none
		String none = "MN" + Db.SUFFIX;
		add("Nos" + Db.SUFFIX, none, "pd", "Tartu", null, DOCTOR);
		assertNull(Db.one("select spec from user where user = ?", none));
	}

	@Test
	public void aUserChosenInTheFilteredListIsEditedWithItsRoles() throws Exception {
		String first = "ME" + Db.SUFFIX, second = "MF" + Db.SUFFIX;
		// the second user last in the list, which is ordered by surname
		String fam = "Zz" + System.currentTimeMillis() + "Ed" + Db.SUFFIX;
		add(fam + "a", first, "pe", "Tartu", DOCTOR);
		add(fam + "b", second, "pf", "Tartu", DOCTOR);
		type("tfUserFiltr", ("ed" + Db.SUFFIX).toLowerCase());
		assertEquals(2, (int) Gui.onEdt(() -> list.getRowCount()));
		// The first filter after the list was loaded again: the highlighted row is the user the form shows, or none.
		assertTrue(Gui.onEdt(() -> {
			int row = list.getSelectedRow();
			return row < 0 || row < list.getRowCount() && text("TFLogin").getText().equals(list.getValueAt(row, 1));
		}));
		show(second);
		// the left panel follows with the same doctor
		assertEquals(id(second), String.valueOf(Gui.onEdt(() -> C.leftPanel.getDoctorIdSelected())));

		Gui.click(bar.Edit);
		Gui.waitFor(() -> text("TFCity").isEditable(), 20000);
		type("TFCity", "Parnu");
		type("TFFam", fam + "0"); // the user moves before the other one in the list
		roles(REGISTRAR);
		Gui.click(bar.Save);
		Gui.waitFor(() -> !text("TFCity").isEditable(), 20000);

		assertEquals("Parnu", Db.one("select city from user where user = ?", second));
		assertEquals("Tartu", Db.one("select city from user where user = ?", first));
		assertEquals("2,3", Db.one("select group_concat(rang_id order by rang_id) from user_rang where user_id = ?", id(second)));
		assertTrue(Mgmt.grants(second).contains("GRANT OPTION")); // a registrar's account may grant
		assertEquals(second, text("TFLogin").getText());
		assertEquals("Parnu", text("TFCity").getText());
		// the filtered list after the save: both users, the saved one highlighted
		assertTrue(Gui.onEdt(() -> list.getRowCount() == 2 && second.equals(list.getValueAt(list.getSelectedRow(), 1))));
		// a change left unsaved when another user is chosen: after the question the filter still takes typing
		Gui.click(bar.Edit);
		Gui.waitFor(() -> text("TFCity").isEditable(), 20000);
		type("TFCity", "Tallinn");
		show(first);
		assertTrue(text("tfUserFiltr").isEditable());
		type("tfUserFiltr", "");
	}

	@Test
	public void aChangedPasswordLogsInAndAnUnconfirmedOneIsRefused() throws Exception {
		String login = "MG" + Db.SUFFIX;
		add("Pw" + Db.SUFFIX, login, "old", "Tartu", DOCTOR);
		show(login);

		Gui.click((JButton) Gui.field(tab, "BPassword"));
		Gui.waitFor(() -> text("PFPassword").isShowing(), 20000);
		type("PFPassword", "new1");
		type("PFConfirmPassword", "new2");
		Gui.click((JButton) Gui.field(tab, "BEnterPassword"));
		Gui.answerMessage(Lang.getCaption("VerrorPasswordNotConfirm"));
		assertTrue(Mgmt.logsIn(login, "old"));

		type("PFPassword", "new1");
		type("PFConfirmPassword", "new1");
		Gui.click((JButton) Gui.field(tab, "BEnterPassword"));
		Gui.waitFor(() -> !((JPasswordField) Gui.field(tab, "PFPassword")).isShowing(), 20000);
		assertTrue(Mgmt.logsIn(login, "new1"));
		assertFalse(Mgmt.logsIn(login, "old"));
	}

	@Test
	public void aDeletedUserLosesRowRolesAndAccountAndDeleteWithoutAChosenUserIsRefused() throws Exception {
		String kept = "MK" + Db.SUFFIX, deleted = "ML" + Db.SUFFIX;
		add("Del" + Db.SUFFIX + "a", kept, "pk", "Tartu", DOCTOR);
		add("Del" + Db.SUFFIX + "b", deleted, "pl", "Tartu", DOCTOR);
		String deletedId = id(deleted);
		show(deleted);

		Gui.click(bar.Delete);
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("VmanagerUserDeleted"));
		Gui.waitFor(() -> Mgmt.grants(deleted).isEmpty(), 20000);
		assertNotNull(Db.one("select data_out from user where id = ?", deletedId));
		assertNull(Db.one("select rang_id from user_rang where user_id = ?", deletedId));
		assertTrue(Mgmt.logsIn(kept, "pk"));
		assertTrue(Gui.onEdt(() -> tab.tableModelUser.getRowByValue(deleted, tab.iLogin) < 0 && tab.tableModelUser.getRowByValue(kept, tab.iLogin) >= 0));
		assertTrue(Gui.onEdt(() -> C.tableModelDoctor.getRowByValue(deletedId, 1) < 0));

		type("tfUserFiltr", ("Del" + Db.SUFFIX + "b").toLowerCase());
		Gui.click(bar.Delete);
		Gui.answerMessage(Lang.getCaption("VmanagerUserNotChosen"));
		type("tfUserFiltr", "");
	}

	@Test
	public void photoSignatureAndStampAreLoadedAndPhotoAndSignatureStored() throws Exception {
		String login = "MP" + Db.SUFFIX, plain = "MQ" + Db.SUFFIX;
		add("Pic" + Db.SUFFIX, login, "pp", "Tartu", DOCTOR);
		add("Pid" + Db.SUFFIX, plain, "pq", "Tartu", DOCTOR);
		File picture = File.createTempFile("photo", ".jpg");
		picture.deleteOnExit();
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(10, 10, 20, 20);
		ImageIO.write(image, "jpg", picture);

		show(login);
		Gui.click(bar.Edit);
		Gui.waitFor(() -> text("TFCity").isEditable(), 20000);
		for (String label : new String[] { "Foto", "Signature", "Stamp" }) {
			KLabelWithImage l = Gui.field(tab, label);
			Gui.click(l, 5, 5, MouseEvent.BUTTON1, 2);
			Gui.chooseFile(picture);
			Gui.waitFor(() -> l.getImagePrimar() != null && l.getIcon() != null, 20000);
		}
		KLabelWithImage photo = Gui.field(tab, "Foto");
		Gui.click(photo, 5, 5, MouseEvent.BUTTON1, 2);
		Gui.chooseFile(new File(picture.getPath() + "-missing.jpg"));
		Gui.answerMessage(Lang.getCaption("KerrorLoadingImage"));

		Gui.click(bar.Save);
		Gui.waitFor(() -> !text("TFCity").isEditable(), 20000);
		assertEquals("1", Db.one("select foto is not null and signature is not null and stamp is not null from user where user = ?", login));
		// a user without pictures, shown next and saved, gets none of the other user's
		KLabelWithImage stamp = Gui.field(tab, "Stamp");
		show(plain);
		Gui.waitFor(() -> !photo.getText().isEmpty() && stamp.getIcon() == null, 20000);
		assertNotNull(photo.getIcon()); // the placeholder picture
		Gui.click(bar.Edit);
		Gui.waitFor(() -> text("TFCity").isEditable(), 20000);
		Gui.click(bar.Save);
		Gui.waitFor(() -> !text("TFCity").isEditable(), 20000);
		assertEquals("1", Db.one("select foto is null and stamp is null from user where user = ?", plain));
		show(login);
		Gui.waitFor(() -> photo.getText().isEmpty() && stamp.getIcon() != null, 20000);
	}
}
