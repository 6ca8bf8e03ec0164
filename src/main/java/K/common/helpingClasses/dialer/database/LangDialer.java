/*
 * Loads a language file into a static table, one string per line, which the rest of the program
 * reads by line index through getString.
 */
package K.common.helpingClasses.dialer.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class LangDialer {

	/**
	 * Shared by every caller; entry i is line i of the loaded file, and a second load appends
	 * after the lines already held.
	 */
	private static String[] lang = new String[0];

	public static void LoadLang(File filename){
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
			// Each line grows the array by exactly one slot by copying it, so the final length
			// equals the number of lines read.
			while (br.ready()) {
				String Param = br.readLine();
				int item = lang.length;
				String[] itemTemp = new String[lang.length];
				System.arraycopy(lang, 0, itemTemp, 0, itemTemp.length);
				lang = new String[item + 1];
				System.arraycopy(itemTemp, 0, lang, 0, itemTemp.length);
				// Turns the "<NEWLINE>" markers into real line breaks, since a line read from the
				// file cannot hold one.
				lang[lang.length - 1] = Param.replaceAll("<NEWLINE>", "\n");
			}
			br.close();
		}catch (FileNotFoundException e1) {
			System.err.println("Langpack not found");
			// Falls back to "English" once; the name check stops the recursion when the English
			// file itself is missing.
			if (!filename.getName().equals("English")){
				LoadLang(new File("data/jdialer/pbkLang"+File.separatorChar+"English"));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Any index outside the loaded table gives "" instead of throwing.
	 */
	public static String getString(int index){
		if (index<0)
			return "";
		if (index>=lang.length){
			return "";
		}
		return lang[index];
	}
	
}
