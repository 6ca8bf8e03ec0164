/*
 * Runs the modal login dialog and fills static session state for whoever signs in. determineUser
 * builds the dialog and blocks on setVisible until the dialog is disposed. The OK button, the
 * Enter key or the card button then set userName, userPassword and connectionHost and call
 * Mysql.openConnection, first opening an SSH tunnel if the advanced section is expanded. On
 * success the user row is looked up by name or by card digest, the rank ids are loaded into
 * userRang, the entered values are written back to C.localSettings and the dialog is disposed, so
 * determineUser returns passwordResult. The handlers share these static fields, and other code
 * reads the user fields after login.
 */
package connection;

import K.C;
import K.Lang;
import K.W;

import V.Access;
import V.classes.PortForwardingL;
import V.frames.dialogBackgroundWorker;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Password {

	// dialogPane - ќчевидно это "окошечко" дл€ диалоговой панельки
	public static Container dialogPane;
	/**
	 * Rank ids that UserRang.contains compares against; userRangs pairs each one with a localized
	 * caption.
	 */
	public static final long userRangAdmin = 1;
	public static final long userRangDoctor = 2;
	public static final long userRangRegistrator = 3;
	public static final ValuePair[] userRangs = {
			new ValuePair(Lang.getCaption("Kadministrators"), userRangAdmin),
			new ValuePair(Lang.getCaption("Kdoctors"), userRangDoctor),
			new ValuePair(Lang.getCaption("Kregistrators"), userRangRegistrator)
	};

	/**
	 * Stays 0 until a lookup by name or card succeeds.
	 */
	public static int userid = 0;
	public static UserRang userRang;
	/**
	 * A value of -1 means no row is cached, so getUserRowInDicUsers searches again on each call.
	 */
	static int userRowInDicUsers = -1;

	public static String userFirstName, userLastName, userPhone, userKod;

	/**
	 * Returns the cached row when it is above -1. Otherwise it loads the users dictionary through
	 * W.getDicUsers and searches column 0 of its table model for userid, boxed as a Long.
	 */
	public static int getUserRowInDicUsers() {
		if (userRowInDicUsers > -1)
			return userRowInDicUsers;
		W.getDicUsers();
		return W.dicUsers.dtm.getKeyRow(new Long(userid), 0);
	}

	public static String userName = "";
	public static String userPassword, connectionHost;
	/**
	 * Counts failed connection attempts for both the OK path and the card path, and is not reset
	 * by determineUser. With counter++ > 1, the first failure leaves 1, the second leaves 2, and
	 * the third sees 2 > 1 and exits the program.
	 */
	static int counter = 0;
	public static JButton buttonOK;
	/**
	 * Set true by a successful handler and read by determineUser after the modal dialog closes.
	 */
	public static boolean passwordResult = false;
	public static int loopCounter = 0;
	static JComboBox jcbLang;
	static JPasswordField textPwd;
	/**
	 * Created once when the class loads, so the same field is reused by every dialog that
	 * determineUser builds.
	 */
	static JPasswordField textSecPwd = new JPasswordField();
	static JDialog pwDialog;
	static JTextField jtfUser, jtfSecLogin, jtfHost, jtfSecHost;
	static JLabel labelHeader, jlHost, jlLang;
	/**
	 * True while the advanced section is expanded. It decides whether a tunnel is opened and which
	 * settings entries are saved.
	 */
	static boolean flagSSH = false;

	/**
	 * Shows the modal login dialog.
	 * 
	 * @return true if the user has been authorized
	 */
	public static boolean determineUser() {

		// Both flags are reset so that a result or SSH state left from an earlier dialog does not
		// carry over.
		passwordResult = false;
		flagSSH = false;

			pwDialog = new JDialog(C.mainFrame, Lang.getCaption("title"), true);
			int dialogWidth = 415, dialogHeight = 270;
			// Centers the dialog on the screen; for example, a 1920-pixel-wide screen gives x =
			// (1920 - 415) / 2 = 752.
			pwDialog.setBounds(Math.round((Toolkit.getDefaultToolkit()
					.getScreenSize().width - dialogWidth) / 2), Math
					.round((Toolkit.getDefaultToolkit().getScreenSize().height - dialogHeight) / 2),
					dialogWidth, dialogHeight);

			dialogPane = pwDialog.getContentPane();
			// With no layout manager, every component below is placed by absolute setBounds
			// coordinates.
			dialogPane.setLayout(null);
			// создание картинки.
			ImageIcon imageLogo = new ImageIcon("pictures/logo.jpg");
			JLabel jlLogo = C.makeLabel("", 0, 5, pwDialog.getWidth() - 8, 70,
					0, dialogPane);
			// помещению картинки на входную форму
			jlLogo.setIcon(imageLogo);

			// Must run after dialogPane is assigned, because getCardButton adds its button to it.
			getCardButton();

			JLabel labelName = new JLabel(Lang.getCaption("user"));
			labelName.setBounds(10, 85, 80, 20);
			labelName.setFont(C.getBoldFontBySize(11));
			dialogPane.add(labelName);

			jtfUser = C.makeField(100, labelName.getY(), 140, 20, true,
					dialogPane);
			// Settings indices as the handlers write them: 0 is the user name, 1 the database
			// host, 2 the SSH login and 3 the SSH host.
			jtfUser.setText(C.localSettings.get(0));

			JLabel labelPwd = new JLabel(Lang.getCaption("password"));
			labelPwd.setFont(C.getBoldFontBySize(11));
			labelPwd.setBounds(10, 113, 80, 20);
			dialogPane.add(labelPwd);

			// JPasswordField represents a password text box (text field that
			// doesn't show the characters).
			textPwd = new JPasswordField();
			textPwd.setBounds(100, 113, 140, 20);
			dialogPane.add(textPwd);

			jlHost = C.makeLabel(Lang.getCaption("server"), labelName.getX(),
					labelPwd.getY() + labelPwd.getHeight() + 5,
					labelPwd.getWidth(), textPwd.getHeight(), 2, dialogPane);
			jlHost.setFont(C.getBoldFontBySize(11));
			jtfHost = C.makeField(textPwd.getX(), jlHost.getY(), 230,
					textPwd.getHeight(), true, dialogPane);
			jtfHost.setText(C.localSettings.get(1));

			jlLang = C.makeLabel(Lang.getCaption("language"), jlHost.getX(),
					jlHost.getY() + jlHost.getHeight() + 5, jlHost.getWidth(),
					jlHost.getHeight(), 2, dialogPane);
			jlLang.setFont(C.getBoldFontBySize(11));
			jcbLang = C.makeComboBox(textPwd.getX(), jlLang.getY(), 230,
					textPwd.getHeight(), dialogPane, null);
			for (int i = 0; i < Lang.langFiles.length; i++)
				jcbLang.addItem(Lang.langFiles[i].caption);
			// Items are added in langFiles order, so the index of the current language selects the
			// matching item.
			jcbLang.setSelectedIndex(Lang.language);
			jcbLang.setFont(C.getBoldFontBySize(11));
			// The listener is attached after setSelectedIndex, so setting the initial selection
			// does not call changeLanguage.
			jcbLang.addActionListener(languageChanged);

			buttonOK = new JButton(Lang.getCaption("enter"), C.imageEnter);
			buttonOK.setBounds(10, 200, 110, 23);
			// Enter in the button, user, password or host field goes through keyListener to
			// OKAction.
			buttonOK.addKeyListener(keyListener);
			loopCounter = 0;
			buttonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					OKAction();
				}
			});
			dialogPane.add(buttonOK);
			jtfUser.addKeyListener(keyListener);
			textPwd.addKeyListener(keyListener);
			jtfHost.addKeyListener(keyListener);

			JButton buttonCancel = new JButton(Lang.getCaption("exit"),C.imageExit);
			buttonCancel.setBounds(130, 200, 110, 23);
			buttonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Disposing without setting passwordResult makes determineUser return false.
					pwDialog.dispose();
				}
			});
			dialogPane.add(buttonCancel);

			// ƒополнительна€ кнопка - доп. (скрыта€) часть входной формы

			 int advancedHeight = 400;
			JButton buttonAdvance = new JButton(Lang.getCaption("advance"), C.getImageDownSmall());
			buttonAdvance.setBounds(250, 200, 140, 23);
			buttonAdvance.addActionListener(new ActionListener() {
				// The SSH fields are made on the first expand only; later ones show them again.
				boolean secureFieldsMade = false;
				public void actionPerformed(ActionEvent ae) {
					flagSSH = !flagSSH;
					if (flagSSH) {
						// While SSH is on, the database host is fixed to localhost and locked
						// against editing.
						jtfHost.setText("localhost");
						jtfHost.setEditable(false);
						int dialogWidth_ = dialogWidth;

						int dialogHeight_ = advancedHeight;
						pwDialog.setBounds(Math.round((Toolkit
								.getDefaultToolkit().getScreenSize().width - dialogWidth_) / 2), Math
								.round((Toolkit.getDefaultToolkit()
										.getScreenSize().height - dialogHeight_) / 2),
								dialogWidth_, dialogHeight_);
						// After the first expand the SSH components already exist in the pane, so
						// resizing the dialog is enough.
						if (secureFieldsMade) return;
						secureFieldsMade = true;

						JLabel labelSecure = new JLabel(
								Lang.getCaption("SecureConnection"));
						labelSecure.setBounds(0, 230, 415, 20);
						labelSecure
								.setHorizontalAlignment(JLabel.CENTER);
						dialogPane.add(labelSecure);

						JLabel labelSecLogin = new JLabel(
								Lang.getCaption("user"));
						labelSecLogin.setBounds(10, 260, 80, 20);
						labelSecLogin.setFont(C.getBoldFontBySize(11));
						dialogPane.add(labelSecLogin);

						jtfSecLogin = C.makeField(100, labelSecLogin.getY(),
								230, 20, true, dialogPane);
						jtfSecLogin.setText(C.localSettings.get(2));

						JLabel labelSecPwd = new JLabel(
								Lang.getCaption("password"));
						labelSecPwd.setFont(C.getBoldFontBySize(11));
						labelSecPwd.setBounds(10, 290, 80, 20);
						dialogPane.add(labelSecPwd);

						textSecPwd.setBounds(100, 290, 230, 20);
						// Because textSecPwd outlives each dialog, removing the listener before
						// adding it keeps at most one copy attached.
						textSecPwd.removeKeyListener(keyListener);
						textSecPwd.addKeyListener(keyListener);
						dialogPane.add(textSecPwd);

						JLabel labelSecHost = C.makeLabel(Lang.getCaption("server"),
								labelSecLogin.getX(), labelSecPwd.getY()
										+ labelSecPwd.getHeight() + 10,
								labelSecPwd.getWidth(),
								textSecPwd.getHeight(), 2, dialogPane);
						labelSecHost.setFont(C.getBoldFontBySize(11));
						jtfSecHost = C.makeField(textSecPwd.getX(),
								labelSecHost.getY(), textSecPwd.getWidth(),
								textSecPwd.getHeight(), true, dialogPane);
						jtfSecHost.setText(C.localSettings.get(3));
					} else {
						int dialogWidth_ = dialogWidth;
						int dialogHeight_ = dialogHeight;
						pwDialog.setBounds(Math.round((Toolkit
								.getDefaultToolkit().getScreenSize().width - dialogWidth_) / 2), Math
								.round((Toolkit.getDefaultToolkit()
										.getScreenSize().height - dialogHeight_) / 2),
								dialogWidth_, dialogHeight_);
						jtfHost.setEditable(true);
						// Replaces the localhost value with the saved host when the section
						// collapses.
						jtfHost.setText(C.localSettings.get(1));
					}
				}
			});
			dialogPane.add(buttonAdvance);
			// A modal dialog blocks here until a handler or Cancel disposes it, so the next line
			// reads the final result.
			pwDialog.setVisible(true);
		return passwordResult;
	}

	static List<CardTerminal> terminals;
	static Card card;

	/**
	 * Adds the smart-card login button. A click reads a digest through Access.getDigestCard and
	 * opens the SSH tunnel if needed. It then logs in to the database with the first 16 characters
	 * of the digest as the user and the whole digest as the password, and finds the user row by
	 * the card column.
	 */
	private static void getCardButton() {
		JButton bCard = new JButton();
		bCard.setIcon(C.imageCard);
		bCard.setBounds(250, 85, 80, 46);
		// Clicking it does not pull keyboard focus away from the text fields.
		bCard.setFocusable(false);
		bCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				String sDigest = Access.getDigestCard();
				if (flagSSH) {
					if (PortForwardingL.setSSHtunel(jtfSecLogin.getText(),
							new String(textSecPwd.getPassword()),
							jtfSecHost.getText()) == false) {
						JOptionPane.showMessageDialog(C.mainFrame, Lang
								.getCaption("VerrorSSHnotStart"));
						return;
					}
				}

				// в полезный компонет по любому повесим цифру
				userName = sDigest.substring(0, 16);
				userPassword = sDigest;
				connectionHost = jtfHost.getText();
				if ((Mysql.openConnection()) == true) {
					// When the lookup fails the dialog stays open and passwordResult stays false.
					// On success, determineUserByCard has replaced userName with the account's
					// user column, and that value is what gets saved to settings index 0.
					if (determineUserByCard(sDigest) == false)
						return;
					passwordResult = true;
					C.localSettings.set(0, userName);
					if (flagSSH) {
						C.localSettings.set(2, jtfSecLogin.getText());
						C.localSettings.set(3, jtfSecHost.getText());
					} else {
						C.localSettings.set(1, jtfHost.getText());
					}
					C.writeSettings();
					pwDialog.dispose();
				} else if (counter++ > 1) {
					pwDialog.dispose();
					System.exit(0); // do you want this or not? Could put a
									// confirm panel here
				}
			}
		});
		dialogPane.add(bCard);
	}

	/**
	 * Disables the dialog and runs OKActionExecute inside a dialogBackgroundWorker. Its
	 * executeActionDone hook enables the dialog again and puts it back on top.
	 */
	public static void OKAction() {
		// блокируем доступ к основной форме и диалогу до полной авторизации
		pwDialog.setAlwaysOnTop(false);
		// Keeps the dialog from taking input while a login attempt is running.
		pwDialog.setEnabled(false);
		// invocer action...
		dialogBackgroundWorker worker = new dialogBackgroundWorker() {
			private static final long serialVersionUID = 1L;

			public void executeActionDo() {
				OKActionExecute();
			}

			@Override
			public void executeActionDone() {
				pwDialog.setEnabled(true);
				pwDialog.setAlwaysOnTop(true);
			}
		};
		worker
				.setTitle(Lang.getCaption("Vauthorization") + "...");
		worker.setVisible(true);
	}

	/**
	 * Performs the password login. The SSH tunnel must come first, because with it on the database
	 * host is localhost. Any failure returns early and leaves the dialog open.
	 */
	private static void OKActionExecute() {
		if (flagSSH) {
			if (PortForwardingL.setSSHtunel(jtfSecLogin.getText(),
					new String(textSecPwd.getPassword()), jtfSecHost.getText()) == false) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang
						.getCaption("VerrorSSHnotStart"));
				return;
			}
		}
		// The typed name is passed through C.getBigLetters and then used both as the database
		// login and as the lookup key.
		userName = C.getBigLetters(jtfUser.getText());
		userPassword = new String(textPwd.getPassword());
		connectionHost = jtfHost.getText();
		if ((Mysql.openConnection()) == true) {
			if (determineUserByUserName(userName) == false)
				return;
			passwordResult = true;
			C.localSettings.set(0, userName);
			if (flagSSH) {
				C.localSettings.set(2, jtfSecLogin.getText());
				C.localSettings.set(3, jtfSecHost.getText());
			} else {
				C.localSettings.set(1, jtfHost.getText());
			}
			C.writeSettings();
			pwDialog.dispose();
		} else if (counter++ > 1) {
			pwDialog.dispose();
			System.exit(0); // do you want this or not? Could put a confirm
							// panel here
		}
	}

	/**
	 * Selects id, fam, im, tel_r and kod from user where the user column equals userName wrapped
	 * in MyCon.UpperString, and copies the first row into the static user fields. It returns false
	 * after a warning when no row matches, after an error dialog on an exception, or when the rank
	 * lookup fails.
	 */
	public static boolean determineUserByUserName(String userName) {
		try {
			MyCon.resultset1 = Mysql.makeSelect("user", new String[] { "id",
					"fam", "im", "tel_r", "kod" }, new ValuePair[] {
					new ValuePair("user", new MyCon.UpperString(userName)), },
					null);
			if (!MyCon.resultset1.next()) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang
						.getCaption("KuserNotFoundInUserTable"), "",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			userid = MyCon.resultset1.getInt(1);
			userLastName = MyCon.resultset1.getString(2);
			userFirstName = MyCon.resultset1.getString(3);
			userPhone = MyCon.resultset1.getString(4);
			userKod = MyCon.resultset1.getString(5);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang
					.getCaption("KundeterminedUserId"), "",
					JOptionPane.ERROR_MESSAGE);
			System.err.println(e.getMessage() + ". " + e.getStackTrace());
			return false;
		}
		// Ranks are read after the try block, so a rank-query failure is reported by the error of
		// getUserRangs rather than by KundeterminedUserId.
		userRang = getUserRangs(userid);
		if (userRang == null)
			return false;
		return true;
	}

	/**
	 * Works like determineUserByUserName, but matches the card column against the digest and also
	 * reads the account's user column into userName.
	 */
	public static boolean determineUserByCard(String sDigest) {
		try {
			MyCon.resultset1 = Mysql.makeSelect("user", new String[] { "id",
					"fam", "im", "tel_r", "kod", "user" },
					new ValuePair[] { new ValuePair("card", sDigest) }, null);
			if (!MyCon.resultset1.next()) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang
						.getCaption("KuserNotFoundInUserTable"), "",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			userid = MyCon.resultset1.getInt(1);
			userLastName = MyCon.resultset1.getString(2);
			userFirstName = MyCon.resultset1.getString(3);
			userPhone = MyCon.resultset1.getString(4);
			userKod = MyCon.resultset1.getString(5);
			userName = MyCon.resultset1.getString(6);

		} catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang
					.getCaption("KundeterminedUserId"), "",
					JOptionPane.ERROR_MESSAGE);
			System.err.println(e.getMessage() + ". " + e.getStackTrace());
			return false;
		}
		userRang = getUserRangs(userid);
		if (userRang == null)
			return false;
		return true;
	}

	/**
	 * Collects every rang_id for the user. A user with no rows gets an empty UserRang, and null is
	 * returned only when reading the result throws.
	 */
	public static UserRang getUserRangs(int userId) {
		UserRang rang = new UserRang();
		String query = "select rang_id from user_rang where user_id = " + userId;

		// Overwrites the shared MyCon.resultset1, so callers must finish reading their own result
		// set before calling this method.
		MyCon.resultset1 = MyCon.executeQuery(query);
		try {
			while (MyCon.resultset1.next()) {
				long rangId = MyCon.resultset1.getLong(1);
				rang.add(rangId);
			}
			return rang;
		} catch (Exception e) {
			MyCon.showError(e, Lang.getCaption("KerrorReadingUserRangs"),
					query);
			return null;
		}
	}

	/**
	 * Holds the user's rank ids with no duplicates; add checks contains first, so adding 2 twice
	 * keeps one entry.
	 */
	public static class UserRang {
		public ArrayList<Long> rangs = new ArrayList<Long>();

		public boolean contains(long rang) {
			for (int i = 0; i < rangs.size(); i++)
				if (rangs.get(i).longValue() == rang)
					return true;
			return false;
		}

		public void add(long rang) {
			if (!rangs.contains(rang))
				rangs.add(rang);
		}

		public void clear() {
			rangs.clear();
		}
	}

	/**
	 * One listener is shared by all login fields, and a typed newline character starts OKAction.
	 */
	static KeyListener keyListener = new KeyListener() {
		public void keyPressed(KeyEvent ke) {
		}

		public void keyReleased(KeyEvent ke) {
		}

		public void keyTyped(KeyEvent ke) {
			if (ke.getKeyChar() == '\n')
				OKAction();
		}
	};

	/**
	 * Switches Lang to the language at the selected combo index, which follows langFiles order.
	 */
	static ActionListener languageChanged = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			Lang.changeLanguage(jcbLang.getSelectedIndex());
		}
	};

}
