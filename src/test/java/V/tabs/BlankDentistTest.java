/*
 * Creates three patients with visits and starts the program, then drives the dentist tab. In the
 * first test, a click on a tooth zone plus a picked diagnosis must colour the zone, add a history
 * row and store a patient_teeth row. The next patient must see none of this, and switching back
 * must read it all again. The second test adds an X-ray result with a photo through the results
 * dictionary and opens it in a viewer after switching patients. openPatient, marked and history
 * are shared helpers; the tab and its blank are kept in static fields set once in start.
 */
package V.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.FieldWithImage;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.dictionaries.AddingEntry;
import V.classes.VImage;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;
import support.Tabs;

/** The dentist tab's tooth chart, tooth history and X-ray results on visits to the demo dentist. */
public class BlankDentistTest {

	/**
	 * Each holds what Tabs.patientWithVisit returns: index 0 is used as the patient id and index 1
	 * as the visit id.
	 */
	static long[] first, second, third;
	static Tab_Dentist tab;
	static Blank_Dentist dentist;

	@BeforeClass
	public static void start() throws Exception {
		// A fixed base plus nanoTime mod 10000 gives a code that differs between runs; the last
		// argument is passed through unchanged.
		first = Tabs.patientWithVisit("Kaarel", "Hammas" + Db.SUFFIX, 38003120000L + System.nanoTime() % 10000, 4);
		second = Tabs.patientWithVisit("Liis", "Igemed" + Db.SUFFIX, 49107050000L + System.nanoTime() % 10000, 5);
		third = Tabs.patientWithVisit("Mati", "Rontgen" + Db.SUFFIX, 36002020000L + System.nanoTime() % 10000, 4);
		Program.start();
		tab = C.mainFrame.rightPanel.tab_Dentist;
		dentist = tab.Dentist;
	}

	static void openPatient(long patientId) throws Exception {
		Tabs.open(patientId, tab);
		// Opening runs asynchronously; the blank counts as switched once its PatientID equals the
		// requested id.
		Gui.waitFor(() -> dentist.PatientID == patientId, 20000);
	}

	/** True when the chart pixel is in the damage colour (100, 200, 255), false for the crown colour (224, 244, 255). */
	static boolean marked(VImage chart, int x, int y) {
		// Only red and green are compared, each within 10 of the reference; blue is not used to
		// tell the two colours apart.
		Color c = new Color(chart.getImagePrimar().getRGB(x, y));
		if (Math.abs(c.getRed() - 224) < 10 && Math.abs(c.getGreen() - 244) < 10)
			return false;
		// Any third colour fails with the colour in the message instead of counting as unmarked.
		assertTrue(c.toString(), Math.abs(c.getRed() - 100) < 10 && Math.abs(c.getGreen() - 200) < 10);
		return true;
	}

	/** The history table's rows as "code diagnosis tooth;". */
	static String history() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Columns 2, 3 and 4 give code, name and tooth, so one row reads "K02.1 CARIES OF DENTINE
		// 16;" and no rows give the empty string.
		Blank_Dentist.AnythingTableModelWithListener dtm = Gui.field(dentist, "dtmDiagnoses");
		for (int row = 0; row < dtm.getRowCount(); row++)
			sb.append(dtm.getValueAt(row, 2)).append(' ').append(dtm.getValueAt(row, 3)).append(' ').append(dtm.getValueAt(row, 4)).append(';');
		return sb.toString();
	}

	@Test
	public void toothZoneMarkedStoredUnmarkedAndReadBackForEachPatient() throws Exception {
		VImage chart = Gui.field(dentist, "lImageTeeth");
		openPatient(first[0]);
		// tooth 16, zone 1, surface 5 lies at (85, 98) of the chart; the patient's diagnosis is offered first
		Gui.click(chart, 85, 98, MouseEvent.BUTTON1, 1);
		Dics.pick(W.dicDiagnoses, "K02.1");
		// The zone is repainted asynchronously, so the pixel is polled rather than read once.
		Gui.waitFor(() -> marked(chart, 85, 98), 20000);
		assertEquals("K02.1 CARIES OF DENTINE 16;", Gui.onEdt(() -> history()));
		// The stored row is keyed by patient, visit, tooth, zone and zone number, the same place
		// the click hit.
		assertEquals("K02.1", Db.value("select diagnos_code from patient_teeth where id_patient = ? and id_visit = ?"
				+ " and n_tooth = 16 and n_tooth_zone = 1 and n_tooth_zone_number = 5", first[0], first[1]));

		// the second patient sees neither the first one's history nor its marked zone
		openPatient(second[0]);
		// An empty history shows the second patient's data has replaced the first's before the
		// chart pixel is read.
		Gui.waitFor(() -> history().isEmpty(), 20000);
		assertTrue(!Gui.onEdt(() -> marked(chart, 85, 98)));
		// tooth 21, zone 1, surface 5 at (262, 98)
		Gui.click(chart, 262, 98, MouseEvent.BUTTON1, 1);
		Dics.pick(W.dicDiagnoses, "K04.0");
		Gui.waitFor(() -> marked(chart, 262, 98), 20000);
		assertEquals("K04.0 PULPITIS 21;", Gui.onEdt(() -> history()));

		// back to the first patient: history and chart are read back from patient_teeth
		openPatient(first[0]);
		Gui.waitFor(() -> history().equals("K02.1 CARIES OF DENTINE 16;"), 20000);
		// Both zones are checked: the first patient's own mark is back, and the second patient's
		// mark is not shown.
		assertTrue(Gui.onEdt(() -> marked(chart, 85, 98) && !marked(chart, 262, 98)));
		// a right click unmarks the zone on the chart; the history row stays
		Gui.click(chart, 85, 98, MouseEvent.BUTTON3, 1);
		Gui.waitFor(() -> !marked(chart, 85, 98), 20000);
		// A count of 1 shows that the right click left the stored diagnosis row in place.
		assertEquals(1L, Db.value("select count(*) from patient_teeth where id_patient = ?", first[0]));
	}

	@Test
	public void xRayWithPhotoIsAddedToTheVisitAndViewed() throws Exception {
		// Builds a 120×90 JPEG with a filled oval to attach as the photo.
		File photo = File.createTempFile("xray", ".jpg");
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillOval(30, 20, 60, 50);
		ImageIO.write(image, "jpg", photo);
		openPatient(third[0]);
		// The add button is the one whose text is "+".
		JButton add = Gui.onEdt(() -> Gui.first(dentist, JButton.class, b -> "+".equals(b.getText())));
		Gui.click(add);
		AddingEntry entry = Dics.entry();
		String text = "periapical lesion " + Db.SUFFIX;
		// Field 4 of the entry form takes the result text; the analysis type is still empty at
		// this point.
		Gui.onEdt(() -> {
			((JTextComponent) entry.fields[4]).setText(text);
			return null;
		});
		// the analysis is compulsory
		Gui.click(entry.getButtonOk());
		Gui.answerMessage(Lang.getCaption("KyouDidn'tFillAllCompulsoryFields"));
		// No visit_analises row may exist after the refused OK.
		assertNull(Db.value("select rec_id from visit_analises where vis_id = ?", third[1]));

		Blank_Dentist.DicAnalise results = Gui.field(dentist, "dicResults");
		// Field 2 of the results dictionary's selection fields opens the analysis type list.
		Gui.click(results.fieldsWithSelection[2].button);
		Dics.pick(W.dicAnaliseTypes, "RTG");
		FieldWithImage photoField = (FieldWithImage) entry.fields[5];
		Gui.click(photoField.buttonAdd);
		Gui.chooseFile(photo);
		// The photo loads asynchronously; OK is pressed only once the label holds an image.
		Gui.waitFor(() -> photoField.label.getImagePrimar() != null, 20000);
		Gui.click(entry.getButtonOk());
		Gui.waitFor(() -> !entry.isShowing(), 20000);
		assertEquals(Db.value("select id from sl_analise_types where kod = 'RTG'"),
				Db.value("select analise_id from visit_analises where vis_id = ?", third[1]));
		// Both sides are compared in upper case, so the stored case does not matter.
		assertEquals(text.toUpperCase(), Db.value("select upper(text) from visit_analises where vis_id = ?", third[1]));
		assertTrue(((Number) Db.value("select length(photo) from visit_analises where vis_id = ? and photo_exists = 1", third[1])).longValue() > 0);

		// read back when the tab opens again, and viewed with its photo by a double click
		openPatient(second[0]);
		openPatient(third[0]);
		JTable results2 = Gui.field(dentist, "jtResults");
		// Exactly one row whose column 3 in the model shows the analysis type name.
		Gui.waitFor(() -> results2.getRowCount() == 1 && "X-RAY".equals(results2.getModel().getValueAt(0, 3)), 20000);
		Gui.onEdt(() -> {
			results2.setRowSelectionInterval(0, 0);
			return null;
		});
		// A double click on the selected row opens an internal frame whose title contains the
		// patient's upper-case surname.
		Gui.click(results2, 5, 5, MouseEvent.BUTTON1, 2);
		KInternalFrame viewer = Gui.waitFor(() -> Gui.first(C.mainFrame.getRootPane(), KInternalFrame.class,
				f -> f.isVisible() && f.getTitle().contains("RONTGEN" + Db.SUFFIX)), 20000);
		KLabelWithImage shown = Gui.onEdt(() -> Gui.first(viewer, KLabelWithImage.class, l -> true));
		assertNotNull(shown);
		assertNotNull(Gui.onEdt(() -> shown.getImagePrimar()));
		Gui.onEdt(() -> {
			// Disposed on the event thread, so the viewer stays out of the way of later lookups in
			// the main frame.
			viewer.dispose();
			return null;
		});
	}
}
