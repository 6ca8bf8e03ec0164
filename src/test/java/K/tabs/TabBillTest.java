package K.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.view.JRViewer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import K.C;
import K.Lang;
import V.TableManager;
import V.classes.VJRViewer;
import connection.MyCon;
import support.Bill;
import support.Db;
import support.Gui;
import support.PrintMail;
import support.Program;
import support.Reg;

/**
 * The bill of a closed visit saved, previewed and printed; the unpaid bills sent as a package; the package state set.
 * The Bill tab shows the visit of the Patient card; auto-commit back after a save or a send; the package carries the patient's part; the send list counts the diagnoses; the Patient card saves its closed visit while the Bill tab holds the bill of another visit; the Bill tab shown after the Patient tab's Clear.
 * A bill saved at the question of a move to another visit is the bill of the visit left.
 * A bill save that ends in an exception gives the auto-commit back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TabBillTest {

	static final int N = Integer.parseInt(Bill.SUFFIX);
	static final String DAY = (1990 + N % 25) + "-" + String.format("%02d", 1 + N / 25 % 12) + "-" + (10 + N % 18);
	static final String EARLY = (1989 + N % 25) + DAY.substring(4);
	static long patientId, visitId, earlyVisitId, noGenderPatientId;

	@BeforeClass
	public static void start() throws Exception {
		patientId = Bill.patient("Bill" + Bill.SUFFIX, DAY);
		Db.exec("update patient set family_doc_id = 1 where id = ?", patientId);
		// an earlier closed visit of the patient, for the card to move to
		long earlyEntry = Db.exec("insert into registry (date, time, row_count, doctor_id, patient_id, visit_type) values (?, 110, 4, 1, ?, 1)", EARLY, patientId);
		earlyVisitId = Db.exec("insert into visits (patient_id, doctor_id, vis_date, vis_closing_date, complaints, treatment_plan, registry_id)"
				+ " values (?, 1, ?, ?, 'cough', 'rest', ?)", patientId, EARLY, EARLY, earlyEntry);
		Db.exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, 3, '1', 1)", earlyVisitId);
		Db.exec("insert into visit_procedures (visit_id, p_code, proc_time, proc_count) values (?, 1, ?, 1)", earlyVisitId, EARLY);
		visitId = Db.exec("insert into visits (patient_id, doctor_id, vis_date, vis_closing_date, complaints, treatment_plan)"
				+ " values (?, 1, ?, ?, 'cough', 'rest')", patientId, DAY, DAY);
		Db.exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, 3, '1', 1)", visitId);
		Db.exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, 4, null, 0), (?, 5, '0', 0)", visitId, visitId);
		Db.exec("insert into visit_procedures (visit_id, p_code, proc_time, proc_count) values (?, 1, ?, 1)", visitId, DAY);
		Db.exec("insert into visit_procedures (visit_id, p_code, proc_time, proc_count) values (?, 3, ?, 2)", visitId, DAY);
		// a patient with a closed visit and no bill, whose bill is saved with no gender chosen
		noGenderPatientId = Bill.patient("Nogender" + Bill.SUFFIX, DAY);
		long noGenderVisitId = Db.exec("insert into visits (patient_id, doctor_id, vis_date, vis_closing_date, complaints, treatment_plan)"
				+ " values (?, 1, ?, ?, 'cough', 'rest')", noGenderPatientId, DAY, DAY);
		Db.exec("insert into visit_diagnoses (visit_id, d_code, d_sign, is_final) values (?, 3, '1', 1)", noGenderVisitId);
		Db.exec("insert into visit_procedures (visit_id, p_code, proc_time, proc_count) values (?, 1, ?, 1)", noGenderVisitId, DAY);
		// the package sent before this one was accepted, so a new package may be sent
		Db.exec("update last_number_arve set last_package_accepted = 1");
		Program.start();
	}

	/** Shows the tab; a question that the change of tab asks for unsaved changes of the card is answered No, so that it cannot block the test. */
	static void show(java.awt.Component tab) throws Exception {
		SwingUtilities.invokeLater(() -> C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab));
		Gui.waitFor(() -> Gui.discard() && tab.isShowing(), 10000);
	}

	@Test
	public void a_billOfClosedVisitIsSavedAndPreviewed() throws Exception {
		Gui.select(C.leftPanel.tablePatient, 1, patientId);
		TabBill tab = C.mainFrame.rightPanel.tabBill;
		// The Bill tab shows the visit chosen on the Patient card: the earlier one, then this one again.
		BlankPacientCard card = C.tabPatientCard.blankPacientCard;
		for (long visit : new long[] { earlyVisitId, visitId }) {
			show(C.tabPatientCard);
			Gui.clickModelRow(card.jtVisits, Gui.onEdt(() -> card.dtmVisits.getKeyRow(visit, 0)), MouseEvent.BUTTON1, 1);
			Gui.waitFor(() -> Gui.discard() && Long.valueOf(visit).equals(card.getVisitId()), 10000);
			show(tab);
			assertEquals(visit == visitId ? DAY : EARLY, Gui.onEdt(() -> new SimpleDateFormat("yyyy-MM-dd").format(tab.blankBill.jtfArveAalustatud.getDate())));
		}
		Gui.onEdt(() -> {
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab);
			tab.blankBill.jtfArveLopetatud.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(DAY));
			return null;
		});
		Gui.click(tab.managerBill.File);
		Gui.answerMessage(Lang.getCaption("KbillSaved"));
		Gui.waitFor(() -> Db.value("select id from bills where id_visits = ?", visitId) != null, 20000);
		assertTrue(Gui.onEdt(() -> MyCon.getAutoCommit()));
		assertEquals(29.67, (Double) Db.value("select invoice_total_sum from bills where id_visits = ?", visitId), 0.001);
		assertEquals(5.0, (Double) Db.value("select patient_paid_sum from bills where id_visits = ?", visitId), 0.001);
		assertEquals(DAY, String.valueOf(Db.value("select invoice_ended from bills where id_visits = ?", visitId)));
		assertEquals(3.62, (Double) Db.value("select sum from visit_procedures where visit_id = ? and p_code = 3", visitId), 0.001);

		// preview: the bill of the visit, with its procedures and total
		Gui.click(tab.managerBill.Print);
		VJRViewer viewer = Gui.waitFor(() -> {
			JDialog d = Gui.dialogWith(VJRViewer.class, v -> v.isShowing());
			return d == null ? null : Gui.first(d, VJRViewer.class, v -> true);
		}, 60000);
		String bill = Bill.texts(viewer);
		assertTrue(bill, bill.contains("Bill" + Bill.SUFFIX) && bill.contains("Bill no. " + visitId));
		assertTrue(bill, bill.contains("ERIARSTI ESMANE VASTUV") && bill.contains("VERE ÜLDANALÜÜS") && bill.contains("29.67"));
		// print: the viewer's print button, then Print in the printing dialog
		Field print = JRViewer.class.getDeclaredField("btnPrint");
		print.setAccessible(true);
		long since = System.currentTimeMillis();
		Gui.click((JButton) print.get(viewer));
		JDialog printing = Gui.waitFor(() -> Gui.dialogWith(JButton.class, b -> b.getText().equals("Print") && b.isShowing()), 20000);
		Gui.click(Gui.onEdt(() -> Gui.first(printing, JButton.class, b -> b.getText().equals("Print"))));
		// cups-pdf writes the file while it prints: wait until its text holds the bill
		String page = Gui.waitFor(() -> {
			File[] pdfs = PrintMail.PRINTED.listFiles((d, n) -> n.contains("PatientBill") && n.endsWith(".pdf"));
			for (File f : pdfs == null ? new File[0] : pdfs)
				if (f.lastModified() >= since - 1000 && PrintMail.pdfText(f).contains("Bill" + Bill.SUFFIX))
					return PrintMail.pdfText(f);
			return null;
		}, 60000);
		assertTrue(page, page.contains("29.67"));
		Gui.onEdt(() -> {
			SwingUtilities.getWindowAncestor(viewer).dispose();
			return null;
		});
	}

	@Test
	public void b_unpaidBillsAreSentAsPackageAndArchived() throws Exception {
		TabBill tab = C.mainFrame.rightPanel.tabBill;
		for (String f : new String[] { "SAADETIS.ARJ", "SAADETIS.HDR", "SAADETIS.ITM" })
			new File("data/exportBill/" + f).delete();
		Gui.click(tab.managerBill.Mail);
		TabBill.KDialogSendUnpayedSavedBills send = Gui.waitFor(() -> Gui.window(TabBill.KDialogSendUnpayedSavedBills.class), 20000);
		Date day = new SimpleDateFormat("yyyy-MM-dd").parse(DAY);
		Gui.onEdt(() -> {
			send.dcBegin.setDate(day);
			send.dcEnd.setDate(day);
			Gui.first(send, JButton.class, b -> b.getText().equals(Lang.getCaption("KselectBills"))).doClick();
			return null;
		});
		int row = Gui.onEdt(() -> send.dtmWithSelectedBills.getKeyRow(visitId, TabBill.KDialogSendUnpayedSavedBills.iVisId));
		assertTrue(row >= 0);
		// the visit's two diagnoses not marked with sign 1
		assertEquals(2, ((Number) Gui.onEdt(() -> send.dtmWithSelectedBills.getValueAt(row, TabBill.KDialogSendUnpayedSavedBills.iDiagnosis))).intValue());
		Gui.click(send.jbOk);
		JDialog results = Gui.waitFor(() -> Gui.dialogWith(JLabel.class, l -> l.getText().equals(Lang.getCaption("KbillsExportedSuccessfully"))), 60000);
		Gui.onEdt(() -> {
			assertTrue(Gui.first(results, JLabel.class, l -> l.getText().startsWith(Lang.getCaption("KtotalSum"))).getText().endsWith("29.67"));
			Gui.first(results, JButton.class, b -> b.getText().equals(Lang.getCaption("exit"))).doClick();
			return null;
		});
		assertTrue(Gui.onEdt(() -> MyCon.getAutoCommit()));

		// the package: the bill marked with it, the state pending, the files packed into SAADETIS.ARJ
		long packageId = (Long) Db.value("select max(id) from bill_packages");
		assertEquals(packageId, Db.value("select package_id from bills where id_visits = ?", visitId));
		assertEquals(1, ((Number) Db.value("select bill_count from bill_packages where id = ?", packageId)).intValue());
		assertEquals(0, ((Number) Db.value("select last_package_accepted from last_number_arve")).intValue());
		assertTrue(new File("data/exportBill/SAADETIS.HDR").isFile() && new File("data/exportBill/SAADETIS.ITM").isFile());
		assertTrue(!new File("data/exportBill/LEHED.DAT").exists());
		Process list = new ProcessBuilder("arj", "l", "data/exportBill/SAADETIS.ARJ").start();
		String archive = new String(list.getInputStream().readAllBytes());
		assertTrue(archive, archive.contains("LEHED.DAT") && archive.contains("DGN.DAT") && archive.contains("ARVED.DAT") && archive.contains("NSCP.DAT"));
		// the bill's line in LEHED.DAT: the total sum, then the patient's paid sum
		Path dir = Files.createTempDirectory("lehed");
		new ProcessBuilder("arj", "e", new File("data/exportBill/SAADETIS.ARJ").getAbsolutePath(), "LEHED.DAT").directory(dir.toFile()).start().waitFor();
		String lehed = new String(Files.readAllBytes(dir.resolve("LEHED.DAT")));
		assertTrue(lehed, lehed.contains("\t29.67\t5.0\t"));
	}

	@Test
	public void c_packageStateIsSetToAccepted() throws Exception {
		TabBill tab = C.mainFrame.rightPanel.tabBill;
		Gui.click(tab.managerBill.Edit);
		JDialogForInputPackageState state = Gui.waitFor(() -> Gui.window(JDialogForInputPackageState.class), 20000);
		Gui.onEdt(() -> {
			assertEquals(String.valueOf(Db.value("select max(id) from bill_packages")), state.jtfLastNumber.getText());
			assertEquals(Lang.getCaption("KnotSent"), state.jcbResult.getSelectedItem());
			state.jcbResult.setSelectedIndex(JDialogForInputPackageState.ComboBoxResult.CAccepted);
			return null;
		});
		Gui.click(state.buttonOk);
		Gui.answerMessage(Lang.getCaption("KthePackageSendingResultIsSavedAs") + ": \"" + Lang.getCaption("Kaccepted"));
		assertEquals(1, ((Number) Db.value("select last_package_accepted from last_number_arve")).intValue());
	}

	@Test
	public void d_theCardSavesItsClosedVisitWhileTheBillTabHoldsAnotherVisitsBill() throws Exception {
		BlankPacientCard card = C.tabPatientCard.blankPacientCard;
		Reg.showTab(C.tabPatientCard);
		Gui.clickModelRow(card.jtVisits, Gui.onEdt(() -> card.dtmVisits.getKeyRow(earlyVisitId, 0)), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> Gui.discard() && Long.valueOf(earlyVisitId).equals(card.getVisitId()), 10000);
		Gui.click(Gui.onEdt(() -> Gui.first(C.tabPatientCard, TableManager.class, m -> true)).Save);
		Gui.answer(0); // saving the closed visit
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		assertEquals(null, Db.value("select id from bills where id_visits = ?", earlyVisitId));
	}

	@Test
	public void e_aBillSavedWhileMovingToAnotherVisitIsTheBillOfTheVisitLeft() throws Exception {
		BlankPacientCard card = C.tabPatientCard.blankPacientCard;
		TabBill tab = C.mainFrame.rightPanel.tabBill;
		show(C.tabPatientCard);
		Gui.clickModelRow(card.jtVisits, Gui.onEdt(() -> card.dtmVisits.getKeyRow(earlyVisitId, 0)), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> Gui.discard() && Long.valueOf(earlyVisitId).equals(card.getVisitId()), 10000);
		show(tab);
		Gui.onEdt(() -> {
			tab.blankBill.jtfArveLopetatud.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(EARLY));
			int row = card.jtVisits.convertRowIndexToView(card.dtmVisits.getKeyRow(visitId, 0));
			SwingUtilities.invokeLater(() -> tab.moveInVisits(row));
			return null;
		});
		Gui.answer(0); // save the changes in the case
		Gui.answer(0); // of a closed visit
		Gui.answerMessage(Lang.getCaption("KbillSaved"));
		Gui.answerMessage(Lang.getCaption("KsavingSuscessful"));
		assertEquals(EARLY, String.valueOf(Db.value("select invoice_ended from bills where id_visits = ?", earlyVisitId)));
		assertEquals("1", Db.one("select count(*) from bills where id_visits = ?", visitId));
		assertEquals(DAY, Gui.onEdt(() -> new SimpleDateFormat("yyyy-MM-dd").format(tab.blankBill.jtfArveAalustatud.getDate())));
	}

	@Test
	public void e_afterTheClearOfThePatientTabTheBillTabReadsTheBillAsNotInsured() throws Exception {
		Reg.showTab(C.mainFrame.rightPanel.tab_Patient);
		Gui.click(Gui.button(C.mainFrame.rightPanel.tab_Patient, Lang.getCaption("Kclear")));
		Gui.answer(0);
		Reg.showTab(C.mainFrame.rightPanel.tabBill);
		assertEquals(BlankBill.captionNotinsured, Gui.onEdt(() -> C.mainFrame.rightPanel.tabBill.blankBill.jlInsurance.getText()));
	}

	@Test
	public void f_aBillSaveThatEndsInAnExceptionGivesTheAutoCommitBack() throws Exception {
		Gui.select(C.leftPanel.tablePatient, 1, noGenderPatientId);
		TabBill tab = C.mainFrame.rightPanel.tabBill;
		show(tab);
		Gui.onEdt(() -> {
			// no gender chosen on the Patient tab, as after the patient was saved there without one
			C.mainFrame.rightPanel.tab_Patient.bgroupGender.clearSelection();
			tab.blankBill.jtfArveLopetatud.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(DAY));
			return null;
		});
		Gui.click(tab.managerBill.File);
		Gui.answerMessage(Lang.getCaption("KerrorWhileMakingOperation"));
		Gui.answerMessage("getValue()");
		assertTrue(Gui.onEdt(() -> MyCon.getAutoCommit()));
	}
}
