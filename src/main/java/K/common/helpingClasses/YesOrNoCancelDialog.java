/*
 * Asks a question in a modal dialog and returns iResultYes, iResultNo or iResultCancel. showIt
 * builds a new instance, keeps it in the static dialog and calls setVisible(true), which blocks
 * until the dialog closes. A click or Enter on a button runs choiceIsMade, which stores the result
 * and disposes the dialog, and showIt then returns that result. numberOfButtons takes the first
 * entries of yes, no, cancel, so it must be 0 to 3.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class YesOrNoCancelDialog extends JDialog {

	public static final int iResultYes = 0, iResultNo = -1, iResultCancel = -2;

    /**
     * dialogResult starts as iResultNo, so closing without pressing a button returns no.
     */
    int width = 480, height = 90, labelHeight, buttonWidth = 110, buttonGape = 15, dialogResult = iResultNo;

	static YesOrNoCancelDialog dialog;
	JLabel questionLabel;

    final String[] captions = {Lang.getCaption("yes"), Lang.getCaption("no"), Lang.getCaption("cancel")};
    final ImageIcon[] images = {C.imageOK, C.imageDelete, C.imageExit};

    public JButton[] buttons;


    YesOrNoCancelDialog(String questionSt, int numberOfButtons, int numberOfLines) {
		super (C.mainFrame, Lang.getCaption("KQuestion"), true);
		initialize(questionSt, numberOfButtons, numberOfLines);
	}

	YesOrNoCancelDialog(JDialog caller, String questionSt, int numberOfButtons, int numberOfLines) {
		super (caller, Lang.getCaption("KQuestion"), true);
		initialize(questionSt, numberOfButtons, numberOfLines);
	}

	void initialize (String questionSt, int numberOfButtons, int numberOfLines) {
		getContentPane().setLayout(null);
        // The label takes 18 pixels per line and the dialog grows by the same amount: 2 lines give
        // a 36-pixel label and a height of 126.
        labelHeight = numberOfLines * 18;
        height = height + labelHeight;
		setBounds ((Toolkit.getDefaultToolkit().getScreenSize().width - width) / 2,
                ((Toolkit.getDefaultToolkit().getScreenSize().height - height)/2)-10, width, height);
		int x = 8, y = 10;
        questionLabel = C.makeLabel("<html>" + C.getHTMLFontBySize(C.fontSize) + questionSt, x, y, getWidth()-x*2, labelHeight, SwingConstants.CENTER, getContentPane());
		buttons = new JButton[numberOfButtons];
        // Centres the button row: with width 480 and 3 buttons, (480 - 4 - 330 - 30) / 2 gives x =
        // 58.
        int xcur=Math.round ((getWidth() - 4 - numberOfButtons * buttonWidth - (numberOfButtons - 1) * buttonGape)/2);
		y=questionLabel.getY() + questionLabel.getHeight()+12;
		for(int i = 0; i < numberOfButtons; i++) {
            // Each button's action command is its index, which listener parses back to choose the
            // result.
            buttons[i] = C.makeButton(captions[i], images[i], listener, String.valueOf(i), getContentPane(), xcur, y, buttonWidth, 20);
			buttons[i].setFont(C.font);
            buttons[i].setToolTipText(captions[i]);
			buttons[i].addKeyListener(keyListener);
            xcur+=buttonWidth+buttonGape;
		}
	}

    public static int showIt (String questionSt){
		return showIt(questionSt, 3, 1);
	}

	public static int showIt (String questionSt, int numberOfButtons) {
		return showIt(questionSt, numberOfButtons, 1);
	}

    public static int showIt (String questionSt, int numberOfButtons, int numberOfLines){
        dialog = new YesOrNoCancelDialog (questionSt, numberOfButtons, numberOfLines);
		dialog.setVisible(true);
		return dialog.dialogResult;
	}

	public static int showIt (JDialog caller, String questionSt, int numberOfButtons, int numberOfLines){
		dialog = new YesOrNoCancelDialog (caller, questionSt, numberOfButtons, numberOfLines);
		dialog.setVisible(true);
		return dialog.dialogResult;
	}

	ActionListener listener = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
			choiceIsMade (new Integer(e.getActionCommand()).intValue());
		}
	};

	/**
	 * Writes through the static dialog, which showIt sets to this instance before showing it.
	 * dispose ends the blocking setVisible call in showIt.
	 */
	void choiceIsMade (int option) {
		switch (option) {
			case 0:
                dialog.dialogResult = iResultYes;
                break;
			case 1:
                dialog.dialogResult = iResultNo;
                break;
            case 2:
                dialog.dialogResult = iResultCancel;
                break;
        }
        dispose();
	}

	KeyListener keyListener = new KeyListener () {
		public void keyTyped (KeyEvent e) {}
		
		// Left and Right move focus to the neighbouring button and stop at the ends. Enter picks
		// the focused button just as a click does.
		public void keyPressed (KeyEvent e) {
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_LEFT) {
				for (int i = 1; i < buttons.length; i++)
					if (e.getSource() == buttons[i]) buttons[i-1].requestFocus();
				return;
			}

			if (keyCode == KeyEvent.VK_RIGHT) {
				for (int i = 0; i < buttons.length-1; i++)
					if (e.getSource() == buttons[i]) buttons[i+1].requestFocus();
				return;
			}

			if (keyCode == KeyEvent.VK_ENTER) {
				for (int i = 0; i < buttons.length; i++)
					if (e.getSource() == buttons[i]) {
						choiceIsMade(i);
						return;
					}
			}
		}
		
		public void keyReleased (KeyEvent e) {}
	};
}
