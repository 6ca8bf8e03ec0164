/*
 * JTextArea whose two constructors each register the shared PopupListener.POPUP mouse listener.
 */
package K.common.helpingClasses.dialer.database.utils;

import javax.swing.JTextArea;

/**
 * JTextArea with popup menu
 */
public class JPopupArea extends JTextArea {
	private static final long serialVersionUID = 5766733399980909134L;

	public JPopupArea() {
		super();
		addMouseListener(PopupListener.POPUP);
	}

	public JPopupArea(String str) {
		super(str);
		addMouseListener(PopupListener.POPUP);
	}

}
