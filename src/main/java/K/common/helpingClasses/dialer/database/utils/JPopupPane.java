/*
 * JTextPane whose constructor registers the shared PopupListener.POPUP mouse listener.
 */
package K.common.helpingClasses.dialer.database.utils;

import javax.swing.JTextPane;

/**
 * JTextPane with popup menu
 */
public class JPopupPane extends JTextPane {
	private static final long serialVersionUID = 5717921183665653128L;

	public JPopupPane() {
		super();
		addMouseListener(PopupListener.POPUP);
	}
}
