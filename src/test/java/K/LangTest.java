/*
 * Checks the language data. One test chooses Estonian at login and compares the first main tab
 * title with the Estonian text of its key. The other checks that each language file has one line
 * per caption key, with no blank text except for keys starting with "K.". A text is found by
 * position: the line of a key in the captions file is the line of its text in each language file.
 */
package K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import main.Clinicum;
import support.Gui;
import support.Program;

/** The language chosen at login is the language of the main window, and every caption has a text in each language. */
public class LangTest {

	@After
	public void backToEnglish() {
		// Restores English and saves the settings after each test, so later tests start in
		// English.
		Lang.language = Lang.langEnglish;
		C.writeSettings();
	}

	@Test
	public void estonianChosenAtLoginShowsInTheMainWindow() throws Exception {
		Clinicum.main(new String[0]);
		JDialog login = Program.loginDialog();
		JComboBox<?> languages = Gui.onEdt(() -> Gui.first(login, JComboBox.class, c -> true));
		// Selected with invokeLater because the change shows a message. answerMessage expects that
		// message in Estonian, under the langCanged key.
		SwingUtilities.invokeLater(() -> languages.setSelectedIndex(Lang.langEstonian));
		Gui.answerMessage(text("data/langEstK.dat", "data/langCaptionsK.dat", "langCanged"));
		Program.login("DEMO", "demo");
		// Allows up to 180 s for login and the main window.
		Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing(), 180000);
		assertEquals(text("data/langEstV.dat", "data/langCaptionsV.dat", "VtabRegistratura"),
				Gui.onEdt(() -> C.mainFrame.rightPanel.tabPane.getTitleAt(0)));
	}

	@Test
	public void everyCaptionHasATextInEachLanguage() throws Exception {
		for (String letter : new String[] { "K", "V" }) {
			List<String> keys = Files.readAllLines(Paths.get("data/langCaptions" + letter + ".dat"), StandardCharsets.UTF_8);
			for (String file : Lang.langFilesNew) {
				List<String> texts = Files.readAllLines(Paths.get(file + letter + ".dat"), StandardCharsets.UTF_8);
				// The failure message names the file and letter, for example data/langEstK.
				assertEquals(file + letter, keys.size(), texts.size());
				// the "K." keys are word endings of amounts in words, empty where a language has none
				for (int i = 0; i < keys.size(); i++)
					if (!keys.get(i).startsWith("K."))
						assertFalse(file + letter + ": " + keys.get(i), texts.get(i).trim().isEmpty());
			}
		}
	}

	/**
	 * The key's index in captionsFile picks the same line in textFile. An absent key gives index
	 * -1, and get then throws.
	 */
	static String text(String textFile, String captionsFile, String key) throws Exception {
		List<String> keys = Files.readAllLines(Paths.get(captionsFile), StandardCharsets.UTF_8);
		return Files.readAllLines(Paths.get(textFile), StandardCharsets.UTF_8).get(keys.indexOf(key));
	}
}
