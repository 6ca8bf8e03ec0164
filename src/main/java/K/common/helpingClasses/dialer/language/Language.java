package K.common.helpingClasses.dialer.language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds caption lines from a language file; getText(n) returns line n+1 of the loaded text.
 */
public final class Language{
	
	/**
	 * Array which store all Captions and Words
	 */
	private static String[] lang = new String[0];
	

    /**
     * 
     * Function which load Resource file for choosen language.
     * lang.ru or lang.en for example
     * @param filename
     * 
     */
	public static void LoadLang(File filename){
		try{		  		
		   BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filename),"UTF-8"));		 
		   while (br.ready())
		   {
			   
		      String Param = br.readLine();			     
		      // Lines are appended after any already loaded, because lang is never reset here;
		      // each line costs a full array copy.
		      int item=lang.length;		     
		      String[] itemTemp = lang;
		      lang = new String[item+1];		     
		      System.arraycopy(itemTemp, 0, lang, 0, itemTemp.length);		 
		      // The literal token <NEWLINE> inside a line becomes a real line break.
		      lang[lang.length-1]=Param.replaceAll("<NEWLINE>", "\n");		    
		   }		 
		   br.close();  
		  }catch (FileNotFoundException e1){
		   e1.printStackTrace();		  
		  }catch (IOException e1){
		   e1.printStackTrace();		 
		  }
	}
	
	/**
	 * Function to obtain word from resource file(*.lang)
	 * @param index
	 * @return String
	 */
	public static String getText(int index){
		// An index past the last line gives null; a negative index throws.
		if(index>=lang.length) return null;
		return lang[index];
	}
	
}
