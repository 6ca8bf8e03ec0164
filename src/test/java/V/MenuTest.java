/*
 * Drives the main menu of a running program: Save on the Management tab's user form, the Edit
 * items on the menu bar's search field, the registration dialog and the search button. The class
 * setup inserts a user with login LOGIN and a matching database account, then starts the program
 * once, and the tests share that user and program. Each step acts on the event thread through
 * Gui.onEdt and then polls for the result rather than asserting at once.
 */
package V;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import V.frames.dialogRegInfo;
import V.tabs.Tab_Management;
import support.Browser;
import support.Db;
import support.Gui;
import support.Program;

/** The menu — Program's Save, Edit's cut, copy, paste and bold, Help's registration dialog, the search field. */
public class MenuTest {

	static final String LOGIN = "MS" + Db.SUFFIX;

	@BeforeClass
	public static void start() throws Exception {
		Db.exec("insert into user (fam, im, user, birthday, address, city, state, zip, spec, schedule_interval, data_in, user_id_in) values (?, 'Test', ?, '1980-02-01', '', 'Tartu', '', '', 2, 15, now(), 1)",
				"Menu" + Db.SUFFIX, LOGIN);
		// The grant gives LOGIN a database account with password pm in the schema the program
		// uses.
		Db.exec("GRANT all PRIVILEGES on clinicumdemo.* to '" + LOGIN + "' IDENTIFIED by 'pm'");
		Program.start();
	}

	static String clipboard() throws Exception {
		// Reads the system clipboard as text; getData throws if it holds no string.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	public void saveSavesTheShownTabsFormAndOutsideEditModeSaysSo() throws Exception {
		Gui.menu(Lang.getCaption("VmenuUser"));
		Tab_Management tab = C.mainFrame.rightPanel.tab_Management;
		JTable list = Gui.field(tab, "tableUser");
		JTextField login = Gui.field(tab, "TFLogin"), city = Gui.field(tab, "TFCity");
		Gui.onEdt(() -> {
			// getRowByValue finds the model row with LOGIN in the login column; the view
			// conversion keeps the selection right when the list is sorted.
			int view = list.convertRowIndexToView(tab.tableModelUser.getRowByValue(LOGIN, tab.iLogin));
			list.setRowSelectionInterval(view, view);
			return null;
		});
		// Waiting for the login text makes sure the form shows this user before Save is tried.
		Gui.waitFor(() -> LOGIN.equals(login.getText()), 20000);

		Gui.menu(Lang.getCaption("VmenuSave"));
		// Save outside edit mode must only show the not-in-edit-mode message.
		Gui.answerMessage(Lang.getCaption("VerrorNoEditMode"));

		// Edit on the tab's first TableManager switches the form to edit mode, which makes the
		// city field editable.
		Gui.click(Gui.onEdt(() -> Gui.first(tab, V.TableManager.class, t -> true).Edit));
		Gui.waitFor(() -> city.isEditable(), 20000);
		Gui.onEdt(() -> {
			city.setText("Viljandi");
			return null;
		});
		Gui.menu(Lang.getCaption("VmenuSave"));
		Gui.waitFor(() -> "Viljandi".equals(Db.one("select city from user where user = ?", LOGIN)), 20000);
		// After the save the form leaves edit mode and still shows the same user.
		Gui.waitFor(() -> !city.isEditable() && LOGIN.equals(login.getText()), 20000);
	}

	@Test
	public void cutCopyPasteAndBoldActOnTheFocusedText() throws Exception {
		JTextField field = Gui.field(C.mainFrame.getJMenuBar(), "tfSearch");
		Gui.onEdt(() -> {
			C.mainFrame.toFront();
			field.requestFocus();
			return null;
		});
		Gui.waitFor(() -> field.isFocusOwner(), 20000);
		Gui.onEdt(() -> {
			field.setText("abc def");
			// Selecting characters 0 to 3 takes "abc", so Cut leaves " def" and puts "abc" on the
			// clipboard.
			field.select(0, 3);
			return null;
		});
		Gui.menu(Lang.getCaption("VmenuCut"));
		Gui.waitFor(() -> " def".equals(field.getText()), 20000);
		assertEquals("abc", clipboard());

		Gui.onEdt(() -> {
			// With the caret at the end, Paste appends: " def" plus "abc" gives " defabc".
			field.setCaretPosition(field.getText().length());
			return null;
		});
		Gui.menu(Lang.getCaption("VmenuPaste"));
		Gui.waitFor(() -> " defabc".equals(field.getText()), 20000);

		Gui.onEdt(() -> {
			// Characters 1 to 4 of " defabc" are "def"; Copy must put them on the clipboard and
			// leave the text unchanged.
			field.select(1, 4);
			return null;
		});
		Gui.menu(Lang.getCaption("VmenuCopy"));
		Gui.waitFor(() -> "def".equals(clipboard()), 20000);
		assertEquals(" defabc", field.getText());

		Gui.menu(Lang.getCaption("VmenuBold"));
		// Bold on a text field shows as the selected text colour turning red.
		Gui.waitFor(() -> Color.RED.equals(field.getSelectedTextColor()), 20000);
	}

	@Test
	public void theRegistrationDialogReportsTheUnregisteredState() throws Exception {
		// Reads the global RegInfo setup (user_id -1), both to compare with the dialog's owner
		// label and to confirm that the failed check left it unchanged.
		String regInfo = Db.one("select cast(value as char) from setups where user_id = '-1' and name = 'RegInfo'");
		Gui.menu(Lang.getCaption("VmenuRegistration"));
		dialogRegInfo dialog = Gui.waitFor(() -> Gui.window(dialogRegInfo.class), 20000);
		JLabel owner = Gui.field(dialog, "lOwnerInfo");
		assertEquals(regInfo, owner.getText());

		// the shipped registration is empty: the check reports an error and shows no owner
		Gui.click((JButton) Gui.field(dialog, "bRegistration"));
		Gui.answerMessage(Lang.getCaption("VregError"));
		assertEquals(regInfo, Gui.onEdt(() -> owner.getText()));
		assertEquals(regInfo, Db.one("select cast(value as char) from setups where user_id = '-1' and name = 'RegInfo'"));

		Gui.click((JButton) Gui.field(dialog, "bCancel"));
		Gui.waitFor(() -> !dialog.isShowing(), 20000);
	}

	@Test
	public void theSearchFieldOpensTheSearchPageOfItsWords() throws Exception {
		JTextField field = Gui.field(C.mainFrame.getJMenuBar(), "tfSearch");
		Gui.onEdt(() -> {
			field.setText("clinic " + LOGIN);
			return null;
		});
		Gui.click(Gui.onEdt(() -> Gui.first(C.mainFrame.getJMenuBar(), JButton.class, b -> b.getIcon() == C.imageGoogle)));
		// The search words reach the opened page joined by plus signs.
		Gui.waitFor(() -> Browser.opened("http://www.google.com.ua/#q=clinic+" + LOGIN), 20000);
	}
}
