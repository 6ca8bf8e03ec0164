/*
 * Adds a patient with an e-mail address and a mobile number, then starts the program. It sends an
 * e-mail and an SMS from the patient's popup in the left panel, using the PrintMail helpers. Each
 * sent message is fetched by its subject to check the recipient, the sender and the body. An SMS
 * goes out as mail to the number at the operator gateway; an unrecognised number is warned about
 * first. A final SMS typed with an invalid address must end in the send error.
 */
package K.common.helpingClasses.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.LeftPanel;
import support.Db;
import support.Gui;
import support.PrintMail;
import support.Program;

/**
 * E-mail and SMS from the patient's popup reach the SMTP server (postfix of
 * stubs/setup.sh, setup MainMailSMTPServer) with the text typed. The PDF attachment of the forms'
 * Mail button is tested in PrintPdfComponentTest.
 */
public class KMailSenderTest {

	/**
	 * Lower-cased because it becomes part of the e-mail address and the subjects.
	 */
	static final String S = Db.SUFFIX.toLowerCase();
	/**
	 * An 11-digit patient code in 35000000000..35999999998, used both to add the patient and to
	 * find their row.
	 */
	static final long CODE = 35000000000L + new Random().nextInt(999999999);
	/**
	 * The mobile number lies in 372500000000..372599999998, so it always begins with 3725.
	 */
	static final long CELLULAR = 372500000000L + new Random().nextInt(99999999);

	@BeforeClass
	public static void start() throws Exception {
		PrintMail.addPatient(CODE, "Kiri", "Mail" + S, "patsient." + S + "@example.ee", CELLULAR, null);
		Program.start();
	}

	static int rowOfPatient() throws Exception {
		// The row is looked up by the code column of the model and converted to the view index on
		// the EDT.
		return Gui.onEdt(() -> C.leftPanel.tablePatient.convertRowIndexToView(C.tableModelPatient.getKeyRow(CODE, LeftPanel.iPatientCode)));
	}

	@Test
	public void emailGoesToThePatientsAddressWithTheTypedText() throws Exception {
		PrintMail.popup(C.leftPanel.tablePatient, rowOfPatient(), Lang.getCaption("KsendEmail"));
		String subject = "Meeldetuletus " + S;
		String to = PrintMail.send(null, subject, "Tere! Vastuv\u00f5tt homme kell 10.", Lang.getCaption("KMessageSent"));
		assertEquals("patsient." + S + "@example.ee", to);
		MimeMessage mail = PrintMail.mailed(subject);
		assertEquals(to, mail.getAllRecipients()[0].toString());
		assertEquals("clinic@localhost", mail.getFrom()[0].toString());
		String[] body = PrintMail.bodyAndPdf(mail);
		assertEquals("Tere! Vastuv\u00f5tt homme kell 10.", body[0]);
		// A plain e-mail carries no PDF attachment.
		assertNull(body[1]);
	}

	@Test
	public void smsGoesToTheNumberAtTheOperatorsGatewayAndAWrongAddressIsReported() throws Exception {
		PrintMail.popup(C.leftPanel.tablePatient, rowOfPatient(), Lang.getCaption("KsendSMS"));
		// an Estonian number is no operator of the program's list: it warns and takes the default gateway
		assertTrue(Gui.answerMessage(Lang.getCaption("KabonentNotDetermined")).contains("(" + String.valueOf(CELLULAR).substring(2, 5) + ")"));
		String subject = "SMS " + S;
		String to = PrintMail.send(null, subject, "Aeg muudetud: 11.00", Lang.getCaption("KMessageSent"));
		// The number is sent as mail to the default gateway domain.
		assertEquals(CELLULAR + "@sms.emt.ee", to);
		MimeMessage sms = PrintMail.mailed(subject);
		assertEquals(to, sms.getAllRecipients()[0].toString());
		assertEquals("Aeg muudetud: 11.00", PrintMail.bodyAndPdf(sms)[0]);

		PrintMail.popup(C.leftPanel.tablePatient, rowOfPatient(), Lang.getCaption("KsendSMS"));
		Gui.answerMessage(Lang.getCaption("KabonentNotDetermined"));
		// The address field is given "no address", so sending must fail with "Error sending
		// message".
		PrintMail.send("no address", "SMS " + S + " 2", "x", "Error sending message");
	}
}
