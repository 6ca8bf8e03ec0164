/*
 * A JButton that keeps its one action listener, so code can run the same action through
 * doActionPerformed without a real click.
 */
package K.common.helpingClasses;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ButtonWithActionListener extends JButton {
	private static final long serialVersionUID = 1L;
	private ActionListener actionListener; 
	/**
	 * The listener is called with a null event.
	 */
	public void doActionPerformed() {
		if (actionListener != null)
		  actionListener.actionPerformed(null);
	}
	public ButtonWithActionListener(String text, ImageIcon icon, ActionListener actionListener) {
		super(text, icon);
		addActionListener(actionListener);
		this.actionListener = actionListener;
	}

}
