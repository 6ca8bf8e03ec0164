/*
 * Opens KMailSender dialogs for e-mail or SMS, with the recipient taken from a selected table row,
 * a patient id or a caller-given address, and maps a phone number's prefix to an SMS gateway
 * domain.
 */
package K.common.helpingClasses.mail;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.common.helpingClasses.export.PdfComponent;

import javax.swing.JOptionPane;

public class EMail
{

	public static class Pair
	{
		public String val1;
		public String val2;

		public Pair(String val1, String val2)
		{
			this.val1 = val1;
			this.val2 = val2;
		}
	}


	/**
	 * Message kinds passed to KMailSender, which uses them to pick the dialog caption and the
	 * recipient lookup.
	 */
	public static final int emailMessage  = 0;
	public static final int smsMessage    = 1;

	/**
	 * Each Pair holds a three-character prefix in val1 and the gateway domain in val2.
	 */
	public static final Pair[] smsAbonents = {
	new Pair("067","sms@kyivstar2.net"),

	};

	public static final String sDefaultOperator = "@sms.emt.ee";

	
	
  public static void sendMail(int selRow,LeftPanel.JTableWithHighlight jtable,String fieldName)
  {
    new KMailSender(emailMessage,selRow,jtable,fieldName);
  }

  public static void sendSMS(int selRow,LeftPanel.JTableWithHighlight jtable,String fieldName)
  {
    new KMailSender(smsMessage,selRow,jtable,fieldName);
  }

  public static void sendPdf(PdfComponent component)
  {
    // A null address leaves the recipient field empty.
    sendPdf(component,(String)null);
  }

  public static void sendPdf(PdfComponent component, String emailAddress)
  {
    new KMailSender(component,emailAddress);
  }

  public static void sendMailById(Long patientId,String tableName,String fieldName)
  {
	new KMailSender(emailMessage,patientId,tableName,fieldName);
  }

  public static void sendSMSById(Long patientId,String tableName,String fieldName)
  {
    new KMailSender(smsMessage,patientId,tableName,fieldName);
  }

  public static String determineSMSAbonent(String phoneNumber)
  {
    // Takes the characters at indexes 2 to 4, so "38067..." yields "067"; numbers shorter than
    // five characters throw.
    String code = phoneNumber.substring(2,5);

    for(int i=0;i<smsAbonents.length;i++)
      if(smsAbonents[i].val1.equals(code)) return smsAbonents[i].val2;

    // An unmatched prefix warns the user, then falls back to sDefaultOperator.
    JOptionPane.showMessageDialog(C.mainFrame,
                            Lang.getCaption("KabonentNotDetermined")+
                            " ("+code+")"+
                            Lang.getCaption("VsmsSendDefault"),"",JOptionPane.WARNING_MESSAGE);

    return sDefaultOperator;
  }

}
