package K.common.helpingClasses.mail;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.common.helpingClasses.KDialog;
import K.common.helpingClasses.export.ExportPDF;
import K.common.helpingClasses.export.PdfComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Scanner;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/**
 * Dialog for composing and sending e-mail or SMS messages via JavaMail
 */
class KMailSender extends KDialog
{
  private static final long serialVersionUID = 1L;

  private static Scanner in;
  private static PrintWriter out;

  PdfComponent pdfComponent;

  /**
   * The last caption labels the text pane, so fields has one slot fewer: 0 recipient, 1 sender, 2
   * subject.
   */
  final String[] captions = {"KSendTo",   "KSendFrom", "KSubject",         "KSendText"};
  JLabel[]       labels           = new JLabel[captions.length];
  JTextField[]   fields           = new JTextField[captions.length-1];
  JLabel         jlWelcome;
  
  JTextPane      textPane;
  JScrollPane    scrollPane;

  /**
   * Order matches the switch cases in initialiseDialogFrame: send, clear, settings, cancel.
   */
  final String[] buttonCaptions    = {"Ksend",  "Kclear",  "KSettings",   "cancel"};
  final ImageIcon[] buttonIcons   = {C.imageOK, C.imageClear,C.imageSettings,C.imageDelete};
  JButton[]      buttons          = new JButton[buttonCaptions.length];


  
  /**
   * Конструктор
   */
  public KMailSender(PdfComponent pdfComponent,String emailAddress)
  {
    super(Lang.getCaption("KsendingEMail"),50,42);// KDialog class

    initialiseDialogFrame(EMail.emailMessage);

    // Null leaves the recipient empty.
    if(emailAddress != null) fields[0].setText(emailAddress);

    // Read when Send is pressed; null means the mail goes without an attachment.
    this.pdfComponent = pdfComponent;

    setVisible(true);
  }

  /**
   * Конструктор
   *
   * @param kindOfMessage - e-mail or SMS
   * @param selRow - selected row (if negative, no recipient is filled in)
   * @param jtable
   * @param fieldName
   */
  public KMailSender(int kindOfMessage, int selRow,LeftPanel.JTableWithHighlight jtable,String fieldName)
  {
    super(kindOfMessage == EMail.emailMessage?
    		  Lang.getCaption("KsendingEMail"):Lang.getCaption("KsendingSMS"),50,42);// KDialog class

    initialiseDialogFrame(kindOfMessage);

    // The recipient is looked up as an e-mail or SMS address according to kindOfMessage.
    if(selRow >= 0)
        fields[0].setText(kindOfMessage == EMail.emailMessage?
        						C.mainFrame.rightPanel.tab_Patient.getEMail(selRow,jtable,fieldName):
        						C.mainFrame.rightPanel.tab_Patient.getSMS(selRow,jtable,fieldName));

    setVisible(true);
  }

  /**
   * Конструктор
   *
   * @param kindOfMessage - e-mail or SMS
   * @param patientId - ID пациента (если null, то никакой юзер не будет подставлен в письмо)
   * @param tableName
   * @param fieldName
   */
  public KMailSender(int kindOfMessage,Long patientId,String tableName,String fieldName)
  {
    super(kindOfMessage == EMail.emailMessage?
    		Lang.getCaption("KsendingEMail"):Lang.getCaption("KsendingSMS"),50,42);// KDialog class

    initialiseDialogFrame(kindOfMessage);

    // check user
    if(patientId != null)
        fields[0].setText(kindOfMessage==EMail.emailMessage?
        						C.mainFrame.rightPanel.tab_Patient.getEMailOrSMSFromDatabaseById(patientId,tableName,fieldName):
        						C.mainFrame.rightPanel.tab_Patient.getSMSById(patientId,tableName,fieldName));
    setVisible(true);
  }

  void fillValuesFromEMailSettings()
  {
    // Only the sender is prefilled, from mailSettings index 1; fails if settings were never
    // loaded.
    fields[1].setText(EMailSettings.mailSettings.get(1));
  }

  void initialiseDialogFrame(int kindOfMessage)
  {
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    int x,y,height,width;

    // preparations
    x = (getWidth()-4)*4/100;
    width = (getWidth()-4)*20/100;
    // Fields start a quarter margin after the labels; e.g. at 500 px: x=19, labels 99 wide, fields
    // from 122, 355 wide.
    int x2 = x+width + x/4;
    int width2 = getWidth()-4-x-x2;
    height = (getHeight()-36)/16;
    // The message pane is six rows tall; each row is one sixteenth of the usable height.
    int hPane = height*6;

    // welcome label
    y = height/4;
    jlWelcome = C.makeLabel(kindOfMessage == EMail.emailMessage?
    		Lang.getCaption("KsendingEMail"):Lang.getCaption("KsendingSMS"),
    		0,y,getWidth(),height,JLabel.CENTER,mainPanel,C.fontBold);

    // first field position
    y += height+height/2;

    // put all labels and fields to mainPanel
    for(int i=0 ; i<captions.length ; i++)
    {
      C.makeLabel(Lang.getCaption(captions[i]),x,y,width,height,JLabel.RIGHT,mainPanel,C.font);
      // Every caption but the last gets a one-line field; the last gets the scrollable text pane.
      if(i < captions.length-1)
      {
        fields[i] = C.makeField(x2,y,width2,height,true,mainPanel,C.font);
        y+=height+height/2;
      }
      else
      {
        textPane = new JTextPane();
        textPane.setFont(C.font);
        scrollPane = new JScrollPane(textPane);
        scrollPane.setBounds(x2,y,width2,hPane);
        mainPanel.add(scrollPane);
        y += hPane + height/2;
      }
    }

    // Runs only after the loop, because it writes fields[1].
    fillValuesFromEMailSettings();

    // initialyse buttons
    ActionListener buttonListenerMail = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The action command is the button index set below.
        switch(new Integer(e.getActionCommand()).intValue())
        {
          case 0: sendMessageReal();
                  break;
          case 1: clearFields();
                  break;
          case 2: makeEMailSettings();
                  break;
          case 3: dispose();
                  break;
        }
      }
    };

    // initialyse buttons
    y += height/2;

    for(int i=0 ; i <buttons.length ; i++)
    {
      buttons[i] = new JButton(Lang.getCaption(buttonCaptions[i]),buttonIcons[i]);
      buttons[i].setActionCommand(String.valueOf(i));
      buttons[i].addActionListener(buttonListenerMail);
    }

    // draw buttons
    width = (getWidth()-4)*20/100;
    x2 = (getWidth()-4)*2/100;
    C.drawButtons(buttons,y,mainPanel,width,height,x2,getWidth()-4);
  }

  void sendMessageReal()
  {
    try
    {
      System.out.println(fields[0].getText()+" / "+fields[2].getText()+" / "+textPane.getText()+" / "+fields[1].getText());
      // The recipient field goes through as one address, and the attachment is rendered anew on
      // every Send.
      postMail(new String[] {fields[0].getText()},fields[2].getText(),textPane.getText(),fields[1].getText(),getAttachedFileName(pdfComponent));
    }
    catch (Exception e)
    {
      // postMail reports its own errors; this catches failures while building its arguments.
      JOptionPane.showMessageDialog(C.mainFrame,"Error sending message. ("+e.getMessage()+")","",JOptionPane.ERROR_MESSAGE);

    }
  }

  String getAttachedFileName(PdfComponent pdfComponent)
  {
    if(pdfComponent == null) return null;

    String s = "data/tempPdfFile.pdf";
    // A fixed path, so each send overwrites the previous file; a failed export sends the mail
    // without an attachment.
    if(ExportPDF.sendToPdf(pdfComponent,"data/tempPdfFile.pdf")) return "data/tempPdfFile.pdf";

    return null;
  }

  void clearFields()
  {
    // clear fields
    fields[0].setText("");
    // The sender field is kept.
    fields[2].setText("");
    textPane.setText("");
  }

  void makeEMailSettings()
  {
    new EMailSettings();
    // Reloads the sender from mailSettings once the settings dialog's constructor has returned.
    fillValuesFromEMailSettings();
  }
  /**
   * Send mail with attached file
   * @param recipients
   * @param subject
   * @param message
   * @param from
   * @param fileName
   * @throws MessagingException
   */
  public static void postMail(String recipients[ ], String subject,
                              String message , String from, String fileName) throws MessagingException
  {
    boolean debug = false;

    try {

      //Set the host smtp address (look at mailSettings)
      Properties props = new Properties();
      // SMTP host from mailSettings index 0. A new session is created on every send, so the
      // current host setting is always used.
      props.put("mail.smtp.host", EMailSettings.mailSettings.get(0));
      System.out.println(EMailSettings.mailSettings.get(0));
      System.out.println(EMailSettings.mailSettings.get(1));
      // create some properties and get a new Session
      Session session = Session.getInstance(props, null);

      session.setDebug(debug);

     // create a message
      Message msg = new MimeMessage(session);

      // set the from and to address
      InternetAddress addressFrom = new InternetAddress(from);
      msg.setFrom(addressFrom);

      // Each recipient must parse as an address, or the whole send fails and is reported below.
      InternetAddress[ ] addressTo = new InternetAddress[recipients.length];
      for (int i = 0; i < recipients.length; i++)
      {
        addressTo[i] = new InternetAddress(recipients[i]);
      }
      msg.setRecipients(Message.RecipientType.TO, addressTo);

      // Optional : You can also set your custom headers in the Email if you Want

      msg.addHeader("MyHeaderName", "myHeaderValue");

      // Setting the Subject and Content Type
      msg.setSubject(subject);

      // create the first part of the message
      MimeBodyPart mbp1 = new MimeBodyPart();
      // The body text is the first part; the optional attachment follows it.
      mbp1.setText(message);

      //Разбивка на части не обязательна, но можно таким способом прикрепить и еще какое-то вложение
      // Create the Multipart.  Add BodyParts to it.
      Multipart mp = new MimeMultipart();
      mp.addBodyPart(mbp1);

      // create the second part of the message (attached file)
      if(fileName != null)
      {
          MimeBodyPart mbp2 = new MimeBodyPart();
          FileDataSource fds = new FileDataSource(fileName);
          mbp2.setDataHandler(new DataHandler(fds));
          // Only the bare file name is sent, e.g. "tempPdfFile.pdf", not the directory.
          mbp2.setFileName(fds.getName());
          // add the Multipart to the message
          mp.addBodyPart(mbp2);
      }

      msg.setContent(mp);

      // send the message
      Transport.send(msg);

      // display the message
      JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KMessageSent"));

    }
    catch (Exception e)
    {
      // Every failure is shown here and not rethrown, so callers never receive the declared
      // MessagingException.
      JOptionPane.showMessageDialog(C.mainFrame,"Error sending message. ("+e.getMessage()+")","",JOptionPane.ERROR_MESSAGE);

    }

  }

  public void send(String s) throws IOException
  {

        // Line breaks become CRLF and a closing CRLF is added, as SMTP lines require.
        out.print(s.replaceAll("\n", "\r\n"));
        out.print("\r\n");
        out.flush();
  }

  /**
   * Reads one reply line and discards it.
   */
  public void receive() throws IOException
  {
          if(in.hasNextLine());
          in.nextLine();
  }

}
