package K.common.helpingClasses.dialer;

import K.C;
import K.Lang;
import K.common.helpingClasses.dialer.database.GUI;
import K.common.helpingClasses.dialer.database.LangDialer;
import K.common.helpingClasses.dialer.database.event.FaxEvents;
import K.common.helpingClasses.dialer.database.event.TelEvents;
import K.common.helpingClasses.dialer.database.event.WebEvent;

import connection.MyCon;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The dialer window: a number, Dial, Hang up, and the phonebook, whose dial, fax, e-mail and web
 * buttons hand their numbers and addresses back here.
 */
public class MainGUI extends JFrame implements ActionListener, TelEvents, FaxEvents, WebEvent {
	private static final long serialVersionUID = 1L;

	public Options options;
	public Modem modem;
	public JTextField txtNumber = new JTextField(15);
	private JButton cmdDial = new JButton(Lang.getCaption("Kcall"), C.imagePhone);
	private JButton cmdHangUp = new JButton(Lang.getCaption("Kcancel"), C.imageWorkStop);
	private JButton cmdPhonebook = new JButton(C.imageContacts);
	/** Made on first use; closing it only hides it, and it saves its book then. */
	private GUI phonebook = null;

	public MainGUI(Options options) {
		this.options = options;
		modem = new Modem(options);
		setTitle(Lang.getCaption("VmenuDialer"));
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel(Lang.getCaption("Knumber")));
		getContentPane().add(txtNumber);
		txtNumber.addActionListener(this);
		getContentPane().add(cmdDial);
		cmdDial.addActionListener(this);
		getContentPane().add(cmdHangUp);
		cmdHangUp.addActionListener(this);
		getContentPane().add(cmdPhonebook);
		cmdPhonebook.setToolTipText(Lang.getCaption("Kcontacts"));
		cmdPhonebook.addActionListener(this);
		pack();
		setLocationRelativeTo(C.mainFrame);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == cmdDial || e.getSource() == txtNumber) {
				modem.Dial(txtNumber.getText());
			} else if (e.getSource() == cmdHangUp) {
				modem.HangUp();
			} else if (e.getSource() == cmdPhonebook) {
				if (phonebook == null) {
					// The phonebook reads its strings, phonebook.pbk and titoli.txt from the working
					// directory, as its own program (dialer.database.Main) does.
					if (LangDialer.getString(0).equals(""))
						LangDialer.LoadLang(new File("data/jdialer/pbkLang" + File.separatorChar + "English"));
					phonebook = new GUI();
					phonebook.setActionTelListener(this);
					phonebook.setActionFaxListener(this);
					phonebook.setActionWebListener(this);
				}
				phonebook.setVisible(true);
			}
		} catch (Exception ex) {
			MyCon.showError(ex, "Error of dial.", null);
		}
	}

	/** A phonebook number: shown in the number field and dialled. */
	public void numberCalled(String number, String name, byte type) {
		txtNumber.setText(number);
		setVisible(true);
		try {
			modem.Dial(number);
		} catch (Exception ex) {
			MyCon.showError(ex, "Error of dial.", null);
		}
	}

	/** A fax number is dialled like any other number. */
	public void faxCalled(String fax, String name, byte type) {
		numberCalled(fax, name, type);
	}

	public void WebCalled(String webAddress, String name, byte type) {
		try {
			Desktop.getDesktop().browse(new URI(webAddress));
		} catch (Exception ex) {
			MyCon.showError(ex, null, null);
		}
	}

	public void EmailCalled(String email, String name, byte type) {
		try {
			Desktop.getDesktop().mail(new URI("mailto:" + email));
		} catch (Exception ex) {
			MyCon.showError(ex, null, null);
		}
	}
}
