/*
 * Keeps the current language index and the map from caption keys to texts that getCaption reads.
 * determineLanguage, run at startup, and changeLanguage, run on a switch, both end in
 * reloadLangFiles. reloadLangFiles builds a new map from the "V" and "K" file pairs, swaps it in
 * only when both reads succeed, and then pushes file-chooser texts into UIManager. getCaption
 * needs a completed reload first, because mapCaptions has no map until then.
 */
package K;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Lang
{
   /**
    * These indices select entries in langFiles and langFilesNew; language holds one of them.
    */
   public static final int langEnglish = 0;
   public static final int langEstonian = 1;
   public static final int langRussian = 2;
   
   static final String developerPath = "";
   
   public static LangFile[] langFiles = new LangFile[] { new LangFile("English", "data/langEng.dat", "data/pointerEng.dat"),
                   											             new LangFile("Estonian", "data/langEst.dat", "data/pointerEst.dat"), 
                   											             new LangFile("Russian", "data/langRus.dat", "data/pointerRus.dat") };

   /**
    * These paths have no suffix; readLangFile adds the letter and ".dat".
    */
   public static String[] langFilesNew = new String[] { "data/langEng", "data/langEst", "data/langRus" };
   public static String fileWithCaptions = "data/langCaptions";
   	
   public static HashMap mapCaptions;
   
   public static int pointerLength = 12;
   
   public static int language = langEnglish;
   
   public static RandomAccessFile fileText;
   public static RandomAccessFile filePointer;
   
   
   public static class LangFile 
   {
      public String fileText;
      public String filePointer;
      public String caption;
   
      public LangFile(String caption, String fileText, String filePointer) 
      {
         this.caption = caption;
         this.fileText = fileText;
         this.filePointer = filePointer;
      }
   }

	public static String getCaption(String caption)
	{
	   // An unknown key returns an empty string, not null.
	   if (mapCaptions.containsKey(caption))
	      return (String)mapCaptions.get(caption);
	   else
	      return "";
	}
	
	/**
	 * Seeks to the byte offset and reads exactly length bytes; any IOException, including running
	 * past the end of the file, is printed and returns null.
	 */
	public static String readCaption(int pointer, int length)
   {
      try 
      {
         fileText.seek(pointer);
         byte[] bytes = new byte[length];
         for (int j = 0; j < length; j++) 
         {
            bytes[j] = fileText.readByte();
         }

         return new String(bytes);
      } 
      catch (IOException ioe) 
      {
         System.out.println("Error retrieving caption number " + String.valueOf(pointer) + ". " + ioe.getMessage());
         return null;
      }
   }

   public static boolean reloadLangFiles() 
   {
      // The new map is assigned only after both reads succeed, so a failed reload keeps the
      // previous captions.
      HashMap captionsNew = new HashMap();
      
      if (!readLangFile("V", captionsNew))
         return false;
      
      if (!readLangFile("K", captionsNew))
         return false;
      
      mapCaptions = captionsNew;
      // This runs after the swap, so the UIManager texts come from the new map.
      setLangForUIManager();
      
      return true;
   }
	
   /**
    * For example, language 1 with "K" reads data/langEstK.dat and data/langCaptionsK.dat. Line n
    * of the captions file is the key for line n of the text file, and reading stops at the end of
    * either file.
    */
   public static boolean readLangFile(String letterKV, HashMap newCaptions)
   {
      FileReader fileReaderText = null;
      FileReader fileReaderCaptions = null;

      BufferedReader bufText = null;
      BufferedReader bufCaptions = null;

      try 
      {
		   fileReaderText = new FileReader(langFilesNew[language] + letterKV + ".dat");
         bufText = new BufferedReader(fileReaderText);

         fileReaderCaptions = new FileReader(fileWithCaptions + letterKV + ".dat");
         bufCaptions = new BufferedReader(fileReaderCaptions);
			
         String caption, text;
			
         while ((caption = bufCaptions.readLine()) != null) 
         {
            text = bufText.readLine();
            if (text == null)
               break;
            // The line is turned back into bytes with the platform default charset and then
            // decoded as UTF-8.
            text = new String(text.getBytes(),"utf8");
            
            // A repeated key keeps the later line; because "K" is read after "V", a "K" text
            // replaces a "V" text that has the same key.
            newCaptions.put(caption, text);
         }
      } 
      catch (IOException ioe) 
      {
         // On failure a message is shown and false is returned; reloadLangFiles then drops
         // whatever was already put into newCaptions.
         JOptionPane.showMessageDialog(C.mainFrame, "Error loading language file" + ioe.getMessage());
         return false;
      } 
      finally 
      {
         // Errors while closing are ignored and do not change the result.
         try 
         {
            if (bufText != null) bufText.close();
            if (fileReaderText != null) fileReaderText.close();
            
            if (bufCaptions != null) bufCaptions.close();
            if (fileReaderCaptions != null) fileReaderCaptions.close();
         } 
         catch (IOException ioe) 
         {
         }
      }
      
      return true;
   }
   
   public static boolean changeLanguage(int newLang)
   {
      // language is changed before settings are written or files reloaded, and it is not reset if
      // either step fails.
      language = newLang;
      
      if (!C.writeSettings())
         return false;

      if (!reloadLangFiles())
         return false;

      // The reload has already run, so this message appears in the new language.
      JOptionPane.showMessageDialog(C.mainFrame, getCaption("langCanged"));
      
      return true;
   }
   
   public static boolean determineLanguage()
   {
      // If reading the settings fails, defaults are restored and written; the result of that write
      // is ignored before the reload.
      if (!C.readSettings())
      {
         C.restoreDefaultSettings();
         C.writeSettings();
      }
      
      return reloadLangFiles();
   }
   
   private static void setLangForUIManager()
   { 
      UIManager.put("FileChooser.fileNameLabelText", Lang.getCaption("VbuttonFile"));
      UIManager.put("FileChooser.lookInLabelText", Lang.getCaption("Vfolder"));
      UIManager.put("FileChooser.filesOfTypeLabelText", Lang.getCaption("Vtype"));
      UIManager.put("FileChooser.cancelButtonText", Lang.getCaption("cancel"));
      UIManager.put("FileChooser.saveButtonText", Lang.getCaption("VbuttonSave"));
      UIManager.put("FileChooser.saveButtonToolTipText", Lang.getCaption("VbuttonSaveToolTipText"));
      UIManager.put("FileChooser.saveInLabelText", Lang.getCaption("VsaveIn"));
      UIManager.put("FileChooser.upFolderToolTipText", Lang.getCaption("VupFolder"));
      UIManager.put("FileChooser.newFolderToolTipText", Lang.getCaption("VcreateNewFolder"));
      UIManager.put("FileChooser.listViewButtonToolTipText", Lang.getCaption("Vlist"));
      UIManager.put("FileChooser.detailsViewButtonToolTipText", Lang.getCaption("Vdetails"));      
   }
	
}
