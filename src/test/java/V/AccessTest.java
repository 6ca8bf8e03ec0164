/*
 * Runs the left panel's patient lookup, and the image-bank and Skype items of the patient table's
 * popup, against a running program, checking the dialogs, form fields and log files that result.
 * The class setup adds one patient with a random personal code CODE and starts the program once,
 * so all three tests share that patient and program state. check, patientField and rowOfPatient
 * reach Swing parts on the event thread. The insurance test changes a main setup and puts it back
 * in a finally block, so later tests see the original value.
 */
package V;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.LeftPanel;
import support.Browser;
import support.Db;
import support.Gui;
import support.PrintMail;
import support.Program;

/**
 * The insurance check by personal code, the image bank and the Skype call, against the
 * stand-ins of stubs/setup.sh (setups of db/clinicumdemo.sql point at them).
 */
public class AccessTest {

	static final String S = Db.SUFFIX.toLowerCase();
	/**
	 * CODE is 36000000000 plus a random value below 999999999, so it is an eleven-digit code
	 * starting with 36 that separate runs rarely share.
	 */
	static final long CODE = 36000000000L + new Random().nextInt(999999999);

	@BeforeClass
	public static void start() throws Exception {
		// The last argument carries the lower-cased suffix, so the Skype test can find this
		// patient's own call in a log shared by all runs.
		PrintMail.addPatient(CODE, "Kontakt", "Access" + S, null, null, "clinicum.test." + S);
		Program.start();
	}

	/** Types the code into the left panel's find field and presses the find/add button. */
	static void check(String code) throws Exception {
		Gui.onEdt(() -> {
			// The field is matched by its class's simple name, so renaming that class would leave
			// first with nothing to set.
			Gui.first(C.leftPanel, JTextField.class, f -> f.getClass().getSimpleName().equals("TextFieldFindPatient")).setText(code);
			return null;
		});
		// The find button is found by the identity of its icon with C.imageFind, not by its text.
		Gui.click(Gui.onEdt(() -> Gui.first(C.leftPanel, javax.swing.JButton.class, b -> b.getIcon() == C.imageFind)));
	}

	static String patientField(int i) throws Exception {
		// i indexes the Patient tab's fields array; the asserts read 0 as first name, 2 as surname
		// and 15 as personal code, and each jfield is cast to JTextField.
		return Gui.onEdt(() -> ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[i].jfield).getText());
	}

	static int rowOfPatient() throws Exception {
		// getKeyRow gives the model row holding CODE, and converting it to a view row keeps the
		// popup on the right line when the table is sorted.
		return Gui.onEdt(() -> C.leftPanel.tablePatient.convertRowIndexToView(C.tableModelPatient.getKeyRow(CODE, LeftPanel.iPatientCode)));
	}

	@Test
	public void insuranceCheckRefusesWrongPasswordTellsUnknownCodeAndFillsTheFormOfAKnownOne() throws Exception {
		// The current password is saved first so the finally block can restore it even if an
		// answer fails; otherwise later lookups would run with the wrong one.
		String password = (String) Gui.onEdt(() -> Setups.getMainSetupByName("MainPasverification", "String"));
		Gui.onEdt(() -> {
			Setups.setMainSetupByName("MainPasverification", "vale" + S);
			return null;
		});
		try {
			// With a wrong password the lookup shows a password error and then a not-found
			// message, answered in that order.
			check("34503030036");
			Gui.answerMessage(Lang.getCaption("VerrorPassword"));
			Gui.answerMessage(Lang.getCaption("KNotFound"));
		} finally {
			Gui.onEdt(() -> {
				Setups.setMainSetupByName("MainPasverification", password);
				return null;
			});
		}

		// A code the service does not know gives a not-found message that repeats the code.
		check("49912319998");
		assertTrue(Gui.answerMessage(Lang.getCaption("KNotFound")).contains("49912319998"));

		check("34503030036");
		assertTrue(Gui.answerMessage(Lang.getCaption("KpatientFound")).contains("Ants \u0160midt"));
		assertEquals("Ants", patientField(0));
		assertEquals("\u0160midt", patientField(2));
		assertEquals("34503030036", patientField(15));
		assertTrue(Gui.onEdt(() -> C.mainFrame.rightPanel.tab_Patient.getPensioneer() && C.mainFrame.rightPanel.tab_Patient.getInsurance()));
	}

	@Test
	public void imageBankLogsInAndOpensThePatientPage() throws Exception {
		java.nio.file.Path log = Paths.get("/var/lib/clinicum-stubs/webservices.log");
		// The log's size before the call marks where this test's requests start; the substring
		// below keeps only text written after it.
		long before = Files.size(log);
		PrintMail.popup(C.leftPanel.tablePatient, rowOfPatient(), Lang.getCaption("KimageBank"));
		// after the login the browser (stubs/bin/browser) opens the patient's page with the session
		String page = Gui.waitFor(() -> Browser.opened("personalCode=" + CODE), 20000);
		// The opened page must carry a filled-in session id, not a literal question mark.
		assertTrue(page, page.contains("pildipank.kliinikum.ee/pp/patientBTG.do;jsessionid=") && !page.contains("jsessionid=?"));
		String requests = new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) before);
		assertTrue(requests, requests.contains("GET pildipank.kliinikum.ee/pp/login.do?username=clinicum&password=pildid2024"));
	}

	@Test
	public void skypeCallReachesTheProgramWithTheContactsName() throws Exception {
		java.nio.file.Path log = Paths.get("/var/lib/clinicum-stubs/skype-calls.log");
		PrintMail.popup(C.leftPanel.tablePatient, rowOfPatient(), Lang.getCaption("KcallSkype"));
		// Passes once the call log exists and names a call to this patient's contact.
		Gui.waitFor(() -> Files.exists(log) && new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("/callto:clinicum.test." + S), 20000);
	}
}
