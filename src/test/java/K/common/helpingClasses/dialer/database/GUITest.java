package K.common.helpingClasses.dialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import K.common.helpingClasses.dialer.database.dataType.Record;
import support.Bill;
import support.Gui;
import support.Program;

/**
 * The phonebook program from its first start (no phonebook.pbk): records added, searched,
 * exported and imported as vCard and as text, removed, and read back after a restart. A
 * phonebook.pbk of the working directory is kept aside and put back afterwards.
 */
public class GUITest {

	static final File BOOK = new File("phonebook.pbk");
	static File kept;
	static final String ALPHA = "Alpha" + Bill.SUFFIX, BETA = "Beta" + Bill.SUFFIX;

	@BeforeClass
	public static void keepTheUsersBook() throws Exception {
		if (BOOK.exists()) {
			kept = File.createTempFile("phonebook", ".pbk");
			Files.move(BOOK.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@AfterClass
	public static void putTheUsersBookBack() throws Exception {
		BOOK.delete();
		if (kept != null)
			Files.move(kept.toPath(), BOOK.toPath());
	}

	@Test
	public void recordsAreAddedFoundExchangedAsVCardAndTextRemovedAndKeptOverARestart() throws Exception {
		GUI gui = start();
		assertEquals(1, gui.items.length); // the first start opens an empty book
		add(gui, ALPHA, "Ann", "Prof.", "5550101", "5550102");
		add(gui, BETA, "Bob", "Dr.", "5550201", "5550202");

		Gui.onEdt(() -> {
			gui.txtSearch.setText(ALPHA.toLowerCase());
			return null;
		});
		Gui.click(gui.cmdSearch);
		SearchResult found = Gui.waitFor(() -> Gui.window(SearchResult.class), 20000);
		Gui.onEdt(() -> {
			assertEquals(1, found.lstItems.getModel().getSize());
			found.lstItems.setSelectedIndex(0);
			found.dispose();
			return null;
		});
		assertEquals(ALPHA, gui.items[gui.CourrentIndex].getmVisualizzato());

		File vcf = File.createTempFile("alpha", ".vcf"), txt = File.createTempFile("beta", ".txt");
		vcf.deleteOnExit();
		txt.deleteOnExit();
		Gui.click(gui.mnuEsportaVCard);
		Gui.chooseFile(vcf);
		Gui.waitFor(() -> vcf.length() > 0, 20000);
		Gui.click(gui.mnuImportaVCard);
		Gui.chooseFile(vcf);
		Gui.waitFor(() -> gui.items.length == 4, 20000);
		assertSame(gui.items[1], gui.items[3]);

		// Beta as text: display name, surname, name, work phone, separated by semicolons.
		Gui.onEdt(() -> select(gui, BETA));
		Gui.click(gui.mnuEsportaRecTesto);
		Gui.chooseFile(txt);
		JFrame export = Gui.waitFor(() -> Gui.window(K.common.helpingClasses.dialer.database.utils.TextExporterWizard.class), 20000);
		wizard(export);
		Gui.press(Gui.onEdt(() -> button(export, LangDialer.getString(93))));
		assertEquals(BETA + ";" + BETA + ";Bob;5550201\n", new String(Files.readAllBytes(txt.toPath())));
		Gui.click(gui.mnuImportaRecsTesto);
		Gui.chooseFile(txt);
		JFrame imp = Gui.waitFor(() -> Gui.window(K.common.helpingClasses.dialer.database.utils.TextImporterWizard.class), 20000);
		wizard(imp);
		Gui.press(Gui.onEdt(() -> button(imp, LangDialer.getString(10))));
		assertEquals(5, gui.items.length);
		Record copy = gui.items[4];
		assertEquals(Arrays.asList(BETA, BETA, "Bob", "5550201"),
				Arrays.asList(copy.getmVisualizzato(), copy.getmCognome(), copy.getmNome(), copy.getmWorkTel().getmVoice()));

		Gui.onEdt(() -> {
			gui.cmbSelector.setSelectedIndex(2);
			gui.mnuRemove.doClick();
			return null;
		});
		close(gui);

		GUI again = start();
		String[] names = new String[again.items.length];
		for (int i = 0; i < names.length; i++)
			names[i] = again.items[i].getmVisualizzato();
		assertArrayEquals(new String[] { "", ALPHA, ALPHA, BETA }, names);
		assertSame(again.items[1], again.items[2]);
		assertEquals(copy.getEntire(), again.items[3].getEntire());
		// A removal alone is saved too.
		Gui.onEdt(() -> {
			again.mnuRemove.doClick();
			return null;
		});
		close(again);
		GUI third = start();
		assertEquals(3, third.items.length);
		assertEquals(ALPHA, third.items[0].getmVisualizzato());
		// removing every record leaves one blank record in the form
		Gui.onEdt(() -> {
			for (int i = 0; i < 3; i++)
				third.mnuRemove.doClick();
			return null;
		});
		assertEquals("", third.items[0].getmVisualizzato());
		assertEquals(1, third.items.length);
		close(third);
	}

	@Test
	public void anEmptyBookOpensAsABlankRecordAndABookThatCannotBeWrittenIsReported() throws Exception {
		BOOK.delete();
		assertTrue(BOOK.createNewFile());
		GUI empty = start();
		assertEquals(1, empty.items.length);
		close(empty);
		BOOK.delete();
		assertTrue(BOOK.mkdir()); // a phonebook.pbk that no file can be written to
		try {
			GUI unwritable = start();
			add(unwritable, ALPHA, "Ann", "Prof.", "5550101", "5550102");
			close(unwritable, LangDialer.getString(111));
		} finally {
			BOOK.delete();
		}
	}

	/** Starts the phonebook program as its start command does and returns its window. */
	static GUI start() throws Exception {
		Main.main(new String[0]);
		return Gui.waitFor(() -> Gui.window(GUI.class), 20000);
	}

	/** New contact, typed into the form; the form is written back when another record is chosen. */
	static void add(GUI gui, String display, String name, String title, String workPhone, String homeCell) throws Exception {
		Gui.onEdt(() -> {
			gui.mnuAdd.doClick();
			gui.txtVisualizzato.setText(display);
			gui.txtCognome.setText(display);
			gui.txtNome.setText(name);
			gui.txtTitolo.setSelectedItem(title);
			gui.txtTel.setText(workPhone);
			gui.txtCellH.setText(homeCell);
			gui.txtVia.setText(display + " street 1");
			gui.txtCitta.setText("Tartu");
			return null;
		});
	}

	static Object select(GUI gui, String display) {
		for (int i = 0; i < gui.items.length; i++)
			if (display.equals(gui.items[i].getmVisualizzato()))
				gui.cmbSelector.setSelectedIndex(i);
		return null;
	}

	/** Steps through a text wizard: semicolon as separator; display name, surname, name and work phone as fields. */
	static void wizard(JFrame wizard) throws Exception {
		Gui.onEdt(() -> {
			JList<?> fields = null, separators = null;
			for (JList<?> l : Gui.all(wizard.getContentPane(), JList.class, l -> true)) {
				if (l.getModel().getSize() == 42)
					fields = l;
				if (l.getModel().getSize() == 3 && LangDialer.getString(47).equals(l.getModel().getElementAt(2)))
					separators = l;
			}
			separators.setSelectedIndex(2);
			AbstractButton next = button(wizard, LangDialer.getString(90));
			next.doClick();
			for (int field : new int[] { 0, 3, 4, 11 }) {
				fields.setSelectedIndex(field);
				button(wizard, ">").doClick();
			}
			next.doClick();
			return null;
		});
	}

	static JButton button(Window w, String text) {
		return Gui.first(w, JButton.class, b -> text.equals(b.getText()));
	}

	static void assertSame(Record a, Record b) {
		assertEquals(fields(a), fields(b));
	}

	static List<String> fields(Record r) {
		return Arrays.asList(r.getmVisualizzato(), r.getmCognome(), r.getmNome(), r.getmTitolo(), r.getmWorkTel().getmVoice(),
				r.getmHomeTel().getmCellular(), r.getmWorkAddress().getIndirizzo(), r.getmWorkAddress().getCitta());
	}

	/** Closes the window as the user does; it saves the book (the program's exit is held back). */
	static void close(GUI gui) throws Exception {
		close(gui, null);
	}

	/** Closes the window, answering the message box with the given text that the save shows first. */
	static void close(GUI gui, String message) throws Exception {
		// Closing the phonebook ends the program (EXIT_ON_CLOSE): the test JVM stays.
		int[] exitStatus = Program.holdExit();
		try {
			SwingUtilities.invokeLater(() -> {
				try {
					gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException e) {
				}
				gui.dispose();
			});
			if (message != null)
				Gui.answerMessage(message);
			Gui.waitFor(() -> exitStatus[0] != -1, 20000);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
