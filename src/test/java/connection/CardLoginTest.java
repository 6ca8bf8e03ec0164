/*
 * Registers a new user with a role row, starts the program and frees the card in the reader from
 * every user row and from the database account named by the digest's first 16 characters. The test
 * then activates the card through the Management tab and checks that the digest is stored and
 * opens a database login. It logs in with the card, returns to DEMO, deactivates the card and
 * checks that card login is refused. Each step needs the login state that the step before it
 * leaves.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import V.Access;
import V.tabs.Tab_Management;
import support.Bill;
import support.Db;
import support.Gui;
import support.Mgmt;
import support.Program;

/** A card activated on the Management tab logs in from the login dialog; deactivated, it no longer does. */
public class CardLoginTest {

	static final String LOGIN = "CARD" + Bill.SUFFIX;
	static long userId;
	static String digest;

	@BeforeClass
	public static void start() throws Exception {
		userId = Db.exec("insert into user (user, fam, im, kod, spec, birthday, address, city, state, zip, schedule_interval)"
				+ " values (?, 'Kaart', 'Karl', 'D99', 1, '1975-01-02', 'Kase 1', 'Tartu', 'Tartumaa', '50101', 15)", LOGIN);
		Db.exec("insert into user_rang (user_id, rang_id) values (?, 2)", userId);
		Program.start();
		// the card in the reader belongs to nobody yet
		digest = Gui.onEdt(() -> Access.getDigestCard());
		// The activation below relies on starting from a card that no user row and no database
		// account holds.
		Db.exec("update user set card = null where card = ?", digest);
		Db.exec("drop user if exists '" + digest.substring(0, 16) + "'@'%'");
	}

	/** Selects the user on the Management tab and presses its card button. */
	static JButton pressCardButton() throws Exception {
		Tab_Management tab = C.mainFrame.rightPanel.tab_Management;
		JButton card = Gui.field(tab, "BIDCard");
		Gui.onEdt(() -> {
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(tab);
			JTable users = Gui.field(tab, "tableUser");
			// The model row holding the login is mapped to its view index, since the table's view
			// order can differ from the model's.
			int row = users.convertRowIndexToView(tab.tableModelUser.getRowByValue(LOGIN, tab.iLogin));
			users.setRowSelectionInterval(row, row);
			return null;
		});
		Gui.click(card);
		return card;
	}

	/** Opens the login dialog again and presses its card button. */
	static void cardLogin() throws Exception {
		// invokeLater keeps the test thread free to find and press the dialog's card button while
		// determineUser runs on the event thread.
		SwingUtilities.invokeLater(Password::determineUser);
		JButton card = Gui.waitFor(() -> {
			JDialog d = Gui.dialogWith(JButton.class, b -> b.getIcon() == C.imageCard && b.isShowing());
			return d == null ? null : Gui.first(d, JButton.class, b -> b.getIcon() == C.imageCard);
		}, 20000);
		Gui.click(card);
	}

	static void demoLogin() throws Exception {
		SwingUtilities.invokeLater(Password::determineUser);
		Program.login("DEMO", "demo");
		Gui.waitFor(() -> Password.passwordResult && Password.userName.equals("DEMO") && !Password.pwDialog.isShowing(), 20000);
	}

	@Test
	public void activatedCardLogsInAndDeactivatedCardNoLonger() throws Exception {
		JButton card = pressCardButton();
		Gui.waitFor(() -> card.getText().equals(Lang.getCaption("VcardActivated")), 20000);
		assertEquals(digest, Db.value("select card from user where id = ?", userId));
		assertTrue(Mgmt.logsIn(digest.substring(0, 16), digest));

		cardLogin();
		Gui.waitFor(() -> Password.passwordResult && !Password.pwDialog.isShowing(), 20000);
		assertEquals(LOGIN, Password.userName);
		assertEquals(userId, Password.userid);
		// DEMO is logged in again before the Management tab is used to deactivate the card.
		demoLogin();

		pressCardButton();
		Gui.answer(0);
		Gui.answerMessage(Lang.getCaption("VcardDeactivatedSuccessfull"));
		assertEquals(Lang.getCaption("VcardActivate"), card.getText());
		// A deactivated card leaves an empty string in the column, not null.
		assertEquals("", Db.value("select card from user where id = ?", userId));

		cardLogin();
		Gui.answerMessage(Lang.getCaption("wronLoginPassword"));
		assertFalse(Password.passwordResult);
		assertTrue(Password.pwDialog.isShowing());
		Program.login("DEMO", "demo");
		Gui.waitFor(() -> Password.passwordResult && !Password.pwDialog.isShowing(), 20000);
	}
}
