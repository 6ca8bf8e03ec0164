package main;

import K.C;
import K.Lang;
import K.Updating;
import K.common.helpingClasses.mail.EMailSettings;
import K.dictionaries.Dic;

import V.MainFrame;
import V.Setups;
import V.frames.dialogBackgroundWorker;

import connection.Password;

import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Clinicum
{

  /**
   * ClinicumMain
   * 
   * Call the program.
   * 
   */

  public static void main(String[] args)
  {
    /* Schedule a job for the event-dispatching thread: creating and showing this application's GUI. */
    javax.swing.SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Runs on the event-dispatching thread, because every dialog and frame below is a Swing
        // component.
        createAndShowGUI();
      }
    });
  }

  /**
   * Create and show GUI of the program.
   */
  private static void createAndShowGUI()
  {
    
    System.out.println("Start programm "+new Date());
    
    // Before loading anything, read the settings for the language of the interface. 
    // If read is not completed, the program will be terminated.
    if(!Lang.determineLanguage())
    {
      // This text is in English because the language settings it would be translated with failed
      // to load; null is passed since no frame exists yet.
      JOptionPane.showMessageDialog(null, "Settings are not load. Program will be terminated.", "", JOptionPane.ERROR_MESSAGE);
      C.exitFromProgram();
    }
    
    // Check entrance user to program.
    if(!connection.Password.determineUser())
      // If user in not found - exit.
      C.exitFromProgram();

    // Load Setups of system by administrator and personal setup of current user.
    Setups.loadSetupAdmin();
    Setups.loadSetupUser();
    
    // Check for update the program.
    Updating.checkProgramForUpdates();
    
    // Read EMail settings for sending.
    EMailSettings.readEMailSettings();
    
    // Read the stored id of the last global dictionary update.
    Dic.readGlobalDicLastUpdateId();
    // Set timer for updates of dictionaries.
    Dic.setTimerForDicRefreshing();

    // Open the mainFrame in the background process.
    dialogBackgroundWorker backgroundTask = new dialogBackgroundWorker()
    { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void executeActionDo()
      {
        // Create main frame of the program.
        C.mainFrame = new MainFrame(Lang.getCaption("title")+": "+Password.userLastName+" "+Password.userFirstName);
      }

      @Override
      public void executeActionDone()
      {
        // Runs after executeActionDo, which assigns C.mainFrame.
        C.mainFrame.afterConstructor();
        C.mainFrame.setVisible(true);
      }
    };
    
    // The title is set before the dialog is shown.
    backgroundTask.setTitle(Lang.getCaption("Vloading")+"...");

    backgroundTask.setVisible(true);
  }
}
