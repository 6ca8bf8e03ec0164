/*
 * Dialog that edits the SMTP host and the sender address, and stores them both in the shared
 * static mailSettings list and in Setups. mailSettings keeps the host at index 0 and the sender at
 * index 1, and KMailSender reads both from it. readEMailSettings must fill the list before this
 * dialog is built, because the constructor reads each entry.
 */
package K.common.helpingClasses.mail;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDialog;

import V.Setups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class EMailSettings extends KDialog
{

  private static final long   serialVersionUID = 1L;
  /**
   * The order fixes each field's index in mailSettings and the Setups name it is saved under.
   */
  final String[] fieldCaptions = {"Ksmtp", "KSentFromAddress"};
  public static final String[] primarMailSettings =
  {
	  "smtp.rambler.ru",
	  "sender@mail.example"	  
  };

  /**
   * Null until readEMailSettings or applySettings builds it.
   */
  public static ArrayList<String> mailSettings = null;

  public static final String fileWithMailSettings = "data/mailsettings.prv";

  JLabel     jlWelcome;

  /**
   * Parallel with buttonIcons; each button's index is also its action command.
   */
  final String[] buttonCaptions    = {"KOK" ,        "Kapply",       "cancel"};
  final ImageIcon[] buttonIcons   = {C.imageOK,      null,           C.imageDelete};
  JButton[]      buttons          = new JButton[buttonCaptions.length];

  JLabel[]       labels           = new JLabel[fieldCaptions.length];
  JTextField[]   fields           = new JTextField[fieldCaptions.length];

  public EMailSettings()
  {
    super(Lang.getCaption("KEMailSettings"),55,25);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    int x,y,height,width;

    // preparations
    x = (getWidth()-4)*4/100;
    // Layout is in percent of the inner width: for a 504-pixel dialog, x = 20, width = 105, x2 =
    // 145 and width2 = 335.
    width = (getWidth()-4)*21/100;
    int x2 = x+width + x;
    int width2 = getWidth()-4-x-x2;
    // Eight rows share the height that is left after 36 pixels are taken off.
    height = (getHeight()-36)/8;

    // welcome label
    y = height/4;
    jlWelcome = C.makeLabel(Lang.getCaption("KEMailSettings"),0,y,getWidth(),height,JLabel.CENTER,mainPanel,C.fontBold);

    // first field position
    y += height+height/2;

    // put all labels and fields to mainPanel
    for(int i=0 ; i<fieldCaptions.length ; i++)
    {
      C.makeLabel(Lang.getCaption(fieldCaptions[i]),x,y,width,height,JLabel.RIGHT,mainPanel,C.font);
      fields[i] = C.makeField(x2,y,width2,height,true,mainPanel,C.font);
      // Throws if mailSettings is null or has fewer entries than fieldCaptions.
      fields[i].setText(mailSettings.get(i));

      y+=height+height/2;
    }

    y+= height/2;

    // initialyse buttons
    ActionListener buttonListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        switch(new Integer(e.getActionCommand()).intValue())
        {
          case 0: saveSettings();
                  break;
          case 1: applySettings();
                  break;
          case 2: dispose();
                  break;
        }
      }
    };

    for(int i=0 ; i <buttons.length ; i++)
    {
      buttons[i] = new JButton(Lang.getCaption(buttonCaptions[i]),buttonIcons[i]);
      buttons[i].setActionCommand(String.valueOf(i));
      buttons[i].addActionListener(buttonListener);
    }

    // draw buttons
    width = (getWidth()-4)*19/100;
    x2 = (getWidth()-4)*2/100;
    C.drawButtons(buttons,y,mainPanel,width,height,x2,getWidth()-4);

    setVisible(true);
  }

  /**
   * Disposes only when applySettings succeeds, which in this code is every time.
   */
  boolean saveSettings()
  {
    if(applySettings())
    {
      dispose();
      return true;
    }
    else return false;
  }

  boolean applySettings()
  {
    
    // A new list replaces the old one, so a KMailSender sees the new host on its next send.
    mailSettings = new ArrayList<String>();
    for(int i=0 ; i<fields.length ; i++)
    {
      mailSettings.add(fields[i].getText());      
    }
    
    
    Setups.setMainSetupByName("MainMailSMTPServer", fields[0].getText());  
    Setups.setMainSetupByName("MainMailFrom", fields[1].getText());  
      
    

    Setups.saveSetupAdmin();
    
    return true;
  }

  public static void readEMailSettings()
  {  
	  
 
	 // Rebuilds the list from Setups in the same index order that applySettings writes.
	 mailSettings = new ArrayList<String>();   
	 mailSettings.add((String) Setups.getMainSetupByName("MainMailSMTPServer", "String"));
	 mailSettings.add((String) Setups.getMainSetupByName("MainMailFrom", "String"));
  }

}
