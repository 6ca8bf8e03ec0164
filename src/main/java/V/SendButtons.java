/*
 * Panel of Print, Mail and File buttons that forwards each click to the KPanel passed to the
 * constructor, calling its printButton, mailButton or fileButton. One shared listener tells the
 * buttons apart by the event source.
 */
package V;

import K.Lang;
import K.common.helpingClasses.KPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class SendButtons extends KPanel {

	private static final long serialVersionUID = 1L;
	KPanel panel;
	JButton Print ;
	JButton Mail ;
	JButton File ;

	public SendButtons(KPanel kpanel) {
		panel = kpanel;
		initialize();
	}

	private void initialize() {

		setLayout(null);

		Print = new JButton();
		Print.setText(Lang.getCaption("VbuttonPrint"));
		Print.addActionListener(ActionForTable);
		// The buttons are laid out in sequence: the starts are 1, 34 and 67, each previous start
		// plus 33.
		addComponent(Print, 1, 1, 33, 99);

		Mail = new JButton();
		Mail.setText(Lang.getCaption("VbuttonMail"));
		Mail.addActionListener(ActionForTable);
		addComponent(Mail, 34, 1, 33, 99);

		File = new JButton();
		File.setText(Lang.getCaption("VbuttonFile"));
		File.addActionListener(ActionForTable);
		addComponent(File, 67, 1, 33, 99);
	}

	/**
	 * As a field initializer this is set before the constructor body calls initialize, so every
	 * button receives a non-null listener.
	 */
	ActionListener ActionForTable = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == Print) {
				panel.printButton();
			}
			if (e.getSource() == Mail) {
				panel.mailButton();
			}
			if (e.getSource() == File) {
				panel.fileButton();
			}
		}
	};

}
