/*
 * Entry point: loads the language strings, then opens the phone book window, which exits the
 * program when closed.
 */
package K.common.helpingClasses.dialer.database;

import java.io.File;

import javax.swing.WindowConstants;

public class Main {

	public static void main(String[] args) {
		System.out.println("To use a different language, use the command line: java Main langFileName");
		// The first command-line argument names the language file; without one, "English" is used.
		LangDialer.LoadLang(new File("data/jdialer/pbkLang"+File.separatorChar+(args.length > 0 ? args[0] : "English")));
		// Rendering GUI
		GUI phonebook = new GUI();
		// Setting close operation
		phonebook.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		// Set visible
		phonebook.setVisible(true);
	}

}
