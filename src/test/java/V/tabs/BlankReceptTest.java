/*
 * Writes prescriptions on the prescription tab for one patient's visit and checks several things
 * about them. The form takes the name, code and diagnosis, and a medicine sets the dose and
 * allowed discounts. A term over 60 days is refused, and each save stores a recept row and raises
 * the doctor's typical-medicine counter. The toolbar then browses both saved prescriptions. A
 * second patient's form must show its own data and none of these prescriptions. level reads the
 * counter and pickRamipril chooses the medicine through its list; both are reused across the
 * steps.
 */
package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import V.TableManager;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;
import support.Tabs;

/** Prescriptions written with the visit's diagnosis and a medicine, saved, browsed; the doctor's typical medicines counted. */
public class BlankReceptTest {

	/**
	 * Computed once when the class loads, from fixed bases plus nanoTime mod 10000, and compared
	 * later with the form's code field.
	 */
	static long codeA = 38505050000L + System.nanoTime() % 10000, codeB = 46012120000L + System.nanoTime() % 10000;
	static long[] a, b;

	@BeforeClass
	public static void start() throws Exception {
		a = Tabs.patientWithVisit("Peeter", "Retsept" + Db.SUFFIX, codeA, 2);
		b = Tabs.patientWithVisit("Anne", "Rohi" + Db.SUFFIX, codeB, 1);
		Program.start();
	}

	static String text(Blank_Recept recept, String field) throws Exception {
		return ((JTextComponent) Gui.field(recept, field)).getText();
	}

	/**
	 * Reads the counter for doctor 1 and medicament 4; a missing row counts as 0, so a first
	 * prescription moves it from 0 to 1.
	 */
	static long level() throws Exception {
		Object level = Db.value("select level from typical_medicament where id_doctor = 1 and id_medicament = 4");
		return level == null ? 0 : ((Number) level).longValue();
	}

	/** Opens the medicine list from the form and picks RAMIPRIL (C09AA05: 50% and 75% allowed, 100% not). */
	static void pickRamipril(Blank_Recept recept) throws Exception {
		// A click at (5, 5) on the label opens the list; the wait on the medicine text confirms
		// the choice reached the form.
		Gui.click((JLabel) Gui.field(recept, "openerMedicamentsList"), 5, 5, MouseEvent.BUTTON1, 1);
		Dics.pick(W.dicMedicine, "C09AA05");
		Gui.waitFor(() -> text(recept, "paneMedicament").equals("RAMIPRIL 5MG TBL"), 20000);
	}

	@Test
	public void prescriptionsAreWrittenSavedBrowsedAndTheMedicineCounted() throws Exception {
		Tab_Recept tab = C.mainFrame.rightPanel.tab_Recept;
		Blank_Recept recept = tab.Recept;
		TableManager toolbar = Gui.onEdt(() -> Gui.first(tab, TableManager.class, t -> true));
		// Read before any save, so the later counts are relative to whatever earlier runs stored.
		long before = level();
		Tabs.open(a[0], tab);
		Gui.waitFor(() -> text(recept, "TNimi").equals("PEETER RETSEPT" + Db.SUFFIX), 20000);
		assertEquals(String.valueOf(codeA), Gui.onEdt(() -> text(recept, "TIsikukood")));
		assertEquals("J06.9", Gui.onEdt(() -> text(recept, "TDiagnoz")));

		// the medicine sets the dose and the discounts it allows: 50% is proposed, 100% is not allowed
		pickRamipril(recept);
		assertEquals("1 tbl a day", Gui.onEdt(() -> text(recept, "paneDose")));
		JCheckBox check50 = Gui.field(recept, "Check50"), check75 = Gui.field(recept, "Check75"), check100 = Gui.field(recept, "Check100");
		// Three checks at once: the proposed 50% is ticked, 75% can be chosen and 100% cannot.
		assertTrue(Gui.onEdt(() -> check50.isSelected() && check75.isEnabled() && !check100.isEnabled()));

		// a validity term over 60 days is refused
		JTextField term = Gui.field(recept, "TKuupaevS");
		Gui.onEdt(() -> {
			term.setText("61");
			return null;
		});
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("VreceptTermError"));
		// No recept row for the patient shows the 61-day term stopped the save.
		assertNull(Db.value("select id from recept where id_patient = ?", a[0]));

		Gui.onEdt(() -> {
			term.setText("30");
			return null;
		});
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		// The saved row must carry every chosen value; with no match Db.value gives null and
		// longValue throws, failing the test.
		long first = ((Number) Db.value("select id from recept where id_patient = ? and diagnos_id = 2 and discont = 50"
				+ " and medicament_id = 4 and dose = '1 tbl a day' and term = 30", a[0])).longValue();
		assertEquals(before + 1, level());

		// a second one at 75%
		Gui.click(toolbar.New);
		// An empty medicine field shows the form was cleared before the medicine is picked again.
		Gui.waitFor(() -> text(recept, "paneMedicament").isEmpty(), 20000);
		pickRamipril(recept);
		// one click moves the discount from the proposed 50% to 75%
		Gui.click(check75);
		Gui.waitFor(() -> check75.isSelected() && !check50.isSelected(), 20000);
		Gui.click(toolbar.Save);
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		// max(id) picks the newest 75% row, the one just saved.
		long second = ((Number) Db.value("select max(id) from recept where id_patient = ? and discont = 75", a[0])).longValue();
		assertEquals(before + 2, level());
		// Column 7 of the medicine dictionary row with key 4 must show the same counter as the
		// database, so the loaded list is updated too.
		assertEquals(before + 2, (long) Gui.onEdt(() -> ((Number) W.dicMedicine.dtm.getValueAt(W.dicMedicine.dtm.getKeyRow(4L, 0), 7)).longValue()));

		// browsed with the toolbar
		JLabel number = Gui.field(recept, "lNomberRecept");
		Gui.click(toolbar.First);
		// Browsing is checked on both the number label and the discount box, which must follow the
		// shown prescription.
		Gui.waitFor(() -> number.getText().equals(String.valueOf(first)) && check50.isSelected(), 20000);
		Gui.click(toolbar.Next);
		Gui.waitFor(() -> number.getText().equals(String.valueOf(second)) && check75.isSelected(), 20000);
		Gui.click(toolbar.Prev);
		Gui.waitFor(() -> number.getText().equals(String.valueOf(first)), 20000);
		Gui.click(toolbar.Last);
		Gui.waitFor(() -> number.getText().equals(String.valueOf(second)), 20000);

		// the other patient's form has its own name, code and diagnosis and none of these prescriptions
		Tabs.open(b[0], tab);
		Gui.waitFor(() -> text(recept, "TNimi").equals("ANNE ROHI" + Db.SUFFIX), 20000);
		assertEquals(String.valueOf(codeB), Gui.onEdt(() -> text(recept, "TIsikukood")));
		assertEquals("I10", Gui.onEdt(() -> text(recept, "TDiagnoz")));
		Gui.click(toolbar.Last);
		// Last on a patient with no prescriptions leaves the table empty and the number label
		// blank.
		Gui.waitFor(() -> recept.tableModelRecept.getRowCount() == 0 && number.getText().isEmpty(), 20000);
		// the counted medicine is offered again
		pickRamipril(recept);
		// The pick for the second patient still proposes 50%.
		assertTrue(Gui.onEdt(() -> check50.isSelected()));
	}
}
