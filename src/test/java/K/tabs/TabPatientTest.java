package K.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDateChooser;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;
import support.Reg;

/** Patient tab: entering, checking, saving, editing, clearing a patient; photo; family doctor; delete and search from the left panel. Program → Save saves the tab. An emptied postal code stores none. */
public class TabPatientTest {

	static Tab_Patient tab;
	static final Random random = new Random();

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
		tab = C.mainFrame.rightPanel.tab_Patient;
		Reg.showTab(tab);
	}

	static String name() {
		StringBuilder s = new StringBuilder("T");
		for (int i = 0; i < 7; i++)
			s.append((char) ('a' + random.nextInt(26)));
		return s.toString();
	}

	static String code() {
		return "4" + String.format("%010d", (long) (random.nextDouble() * 1e10));
	}

	static void type(int field, String text) throws Exception {
		Gui.onEdt(() -> {
			Object f = tab.fields[field].jfield;
			JTextField t = f instanceof KDateChooser ? (JTextField) ((KDateChooser) f).getDateEditor() : (JTextField) f;
			t.setText(text);
			return null;
		});
	}

	static JButton button(String key) {
		return Gui.button(tab, Lang.getCaption(key));
	}

	/** Clears the form (as the Clear button does) and types a patient; returns nothing, the form holds it. */
	static void enter(String first, String last, String birthday, String phone, String code) throws Exception {
		Gui.click(button("Kclear"));
		Gui.answer(0);
		type(Tab_Patient.iFName, first);
		type(Tab_Patient.iLName, last);
		type(Tab_Patient.iBirthday, birthday);
		type(Tab_Patient.iPhoneHome, phone);
		type(Tab_Patient.iCode, code);
	}

	static int viewRowOf(String id) throws Exception {
		return Gui.onEdt(() -> C.leftPanel.tablePatient.convertRowIndexToView(C.tableModelPatient.getKeyRow(Long.valueOf(id), 1)));
	}

	/** Enters a patient and saves it; code "0" is a patient without a code. Returns its id. */
	static String saveNew(String first, String last, String code) throws Exception {
		enter(first, last, "12.03.1985", "5551234", code);
		Gui.click(button("Ksave"));
		if (!code.equals("0"))
			Gui.answerMessage(Lang.getCaption("KcheckingForInsuranceWasNotPerformed"));
		Gui.answerMessage(Lang.getCaption("KinsertingSuscessful"));
		return Db.one("select max(id) from patient where lastname = ? and data_out is null", last);
	}

	/** Selects the patient in the left panel, waits for the form and presses Edit. */
	static void select(String id) throws Exception {
		Gui.clickRow(C.leftPanel.tablePatient, viewRowOf(id), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> Long.valueOf(id).equals(tab.patientId) ? true : null, 20000);
		Gui.click(button("Kedit"));
	}

	static void save() throws Exception {
		Gui.click(button("Ksave"));
		Gui.answerMessage(Lang.getCaption("KinsertingSuscessful"));
	}

	@Test
	public void newPatientIsCheckedAndSaved() throws Exception {
		String first = name(), last = name(), code = code();
		// An empty compulsory field, a bad date and no phone are refused and nothing is stored.
		enter("", last, "12.03.1985", "5551234", code);
		Gui.click(button("Ksave"));
		Gui.answerMessage(Lang.getCaption("KcompulsoryField"));
		// Escape, and Yes to saving: the refused save leaves the form as it was
		SwingUtilities.invokeLater(() -> {
			JComponent f = (JComponent) tab.fields[Tab_Patient.iLName].jfield;
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_ESCAPE));
		});
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("KcompulsoryField"));
		assertEquals(last, Gui.onEdt(() -> ((JTextField) tab.fields[Tab_Patient.iLName].jfield).getText()));
		enter(first, last, "31.13.1985", "5551234", code);
		Gui.click(button("Ksave"));
		Gui.answerMessage(Lang.getCaption("KcompulsoryField"));
		enter(first, last, "12.03.1985", "", code);
		Gui.click(button("Ksave"));
		Gui.answerMessage(Lang.getCaption("KyouDidntCellAnyPhone"));
		assertNull(Db.one("select id from patient where kod = ?", code));

		// A proper patient is saved (the insurance register does not know the code: the program says so and saves).
		String id = saveNew(first, last, code);
		assertEquals("1985-03-12 5551234", Db.one("select concat(birthday, ' ', homephone) from patient where id = ? and kod = ?", id, code));
		assertEquals(Long.valueOf(id), Gui.onEdt(() -> C.leftPanel.getPatientId()));
		assertTrue(Gui.onEdt(() -> tab.getChangesAreSaved()));

		// A second patient with the same code is refused.
		enter(name(), name(), "01.01.1990", "5550000", code);
		Gui.click(button("Ksave"));
		Gui.answerMessage(Lang.getCaption("KrowWithThisCodeAlreadyExists"));
		assertEquals("1", Db.one("select count(*) from patient where kod = ?", code));
	}

	@Test
	public void patientsAreEditedAndSavedAgain() throws Exception {
		String first = name();
		String id = saveNew(first, name(), code());
		// A patient without a code, saved and edited: its own row is no duplicate.
		String id2 = saveNew(name(), name(), "0");
		select(id2);
		type(Tab_Patient.iAddress, "Kase 2");
		// Program → Save saves the form as its Save button does.
		Gui.menu(Lang.getCaption("VmenuSave"));
		Gui.answerMessage(Lang.getCaption("KinsertingSuscessful"));
		assertEquals("Kase 2", Db.one("select address from patient where id = ?", id2));

		select(id);
		assertEquals(first, Gui.onEdt(() -> ((JTextField) tab.fields[Tab_Patient.iFName].jfield).getText()));
		type(Tab_Patient.iAddress, "Pikk 1");
		type(Tab_Patient.iPhoneMobile, "5559876");
		type(Tab_Patient.iZip, "51003");
		Gui.click(tab.jrbGenderM);
		Gui.click((JCheckBox) tab.fields[Tab_Patient.iAddToReminder].jfield);
		save();
		assertEquals("Pikk 1 5559876 0 1 51003", Db.one("select concat(address, ' ', cellular, ' ', gender, ' ', vip, ' ', zipcode) from patient where id = ?", id));
		// A new patient entered after it, the postal code left empty, gets none.
		assertNull(Db.one("select zipcode from patient where id = ?", saveNew(name(), name(), "0")));
	}

	@Test
	public void clearEmptiesTheFormAndItsChoices() throws Exception {
		String id = saveNew(name(), name(), code());
		select(id);
		Gui.click(tab.jrbGenderF);
		Gui.click((JCheckBox) tab.fields[Tab_Patient.iAddToReminder].jfield);
		save();
		Gui.click(button("Kclear"));
		Gui.answer(0);
		Gui.onEdt(() -> {
			assertEquals("", ((JTextField) tab.fields[Tab_Patient.iLName].jfield).getText());
			assertNull(tab.bgroupGender.getValue());
			assertFalse(((JCheckBox) tab.fields[Tab_Patient.iAddToReminder].jfield).isSelected());
			assertNull(tab.patientId);
			return null;
		});
		assertEquals("1 1", Db.one("select concat(gender, ' ', vip) from patient where id = ? and data_out is null", id));
	}

	@Test
	public void photoIsLoadedSavedAndRemoved() throws Exception {
		File png = File.createTempFile("patient", ".png");
		// a picture with an alpha channel, which the JPEG writer does not take as it is
		BufferedImage image = new BufferedImage(40, 56, BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().fillRect(5, 5, 20, 20);
		ImageIO.write(image, "png", png);

		String id = saveNew(name(), name(), code());
		select(id);
		Gui.click(tab.jImageButtons[0]);
		Gui.chooseFile(png);
		Gui.waitFor(() -> tab.jLabelImage.getImagePrimar() != null, 20000);
		save();
		assertNotNull(Db.one("select id from patient where id = ? and length(image) > 0", id));

		// Another patient saved afterwards keeps no photo.
		String id2 = saveNew(name(), name(), "0");
		select(id2);
		save();
		assertNull(Db.one("select id from patient where id = ? and image is not null", id2));

		// The photo is removed from the first patient.
		select(id);
		assertNotNull(Gui.onEdt(() -> tab.jLabelImage.getImagePrimar()));
		Gui.click(tab.jImageButtons[1]);
		Gui.answer(0);
		save();
		assertNull(Db.one("select id from patient where id = ? and image is not null", id));
		assertEquals(C.imageFoto, Gui.onEdt(() -> tab.jLabelImage.getIcon()));
	}

	@Test
	public void familyDoctorIsPicked() throws Exception {
		String id = saveNew(name(), name(), code());
		select(id);
		Gui.click(tab.fields[Tab_Patient.iFamilyDocID].dicButton);
		Dics.pick(() -> W.dicDoctors, 1, "D10002");
		assertEquals("JAAN TAMM", Gui.onEdt(() -> ((JTextField) tab.fields[Tab_Patient.iFamilyDocID].jfield).getText()));
		save();
		assertEquals("D10002", Db.one("select f.kod from patient p join family_doc f on f.id = p.family_doc_id where p.id = ?", id));
	}

	@Test
	public void patientIsFoundByNameAndCodeAndDeletedFromThePopup() throws Exception {
		String last = name(), code = code();
		String id = saveNew(name(), last, code);
		JTable table = C.leftPanel.tablePatient;
		Gui.onEdt(() -> {
			table.requestFocusInWindow();
			return null;
		});
		Gui.waitFor(() -> C.leftPanel.focusedTable == table, 20000);
		Gui.onEdt(() -> {
			C.leftPanel.jtfFindPatient.setText(last.toLowerCase());
			assertEquals(1, table.getRowCount());
			assertEquals(Long.valueOf(id), table.getModel().getValueAt(table.convertRowIndexToModel(0), 1));
			C.leftPanel.jtfFindPatient.setText(code.substring(0, 9));
			assertEquals(1, table.getRowCount());
			assertEquals(Long.valueOf(code), table.getModel().getValueAt(table.convertRowIndexToModel(0), 2));
			C.leftPanel.jtfFindPatient.setText("");
			return null;
		});

		Gui.clickRow(table, viewRowOf(id), MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("delete")));
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("KpatientDeleted"));
		assertNotNull(Db.one("select data_out from patient where id = ?", id));
		assertEquals(-1, (int) Gui.onEdt(() -> C.tableModelPatient.getKeyRow(Long.valueOf(id), 1)));
	}
}
