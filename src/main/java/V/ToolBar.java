/*
 * Builds a horizontal toolbar holding a BOLD and an UNDERLINE button, with fixed bounds and a
 * 5-pixel magenta border. Instances come only from makeToolBar, because the constructor is
 * private, and no listener is attached to either button here.
 */
package V;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;
	private JButton jButtonBold = null;
	private JButton jButtonUnderline = null;
	
	/**
	 * @return a new ToolBar
	 */
	public static ToolBar makeToolBar() {
		return new ToolBar();
	}
	/**
	 * This is the default constructor
	 */
	private ToolBar() {
		super();
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBounds(new Rectangle(100, 100, 300, 24));
		
		this.setBorder(BorderFactory.createLineBorder(Color.magenta, 5));
		this.add(getJButtonBold());
		this.add(getJButtonUnderline());
	}
	
	/**
	 * This method initializes jButtonBold	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonBold() {
		// The button is created on the first call only, so later calls return the same instance.
		if (jButtonBold == null) {
			jButtonBold = new JButton();
			jButtonBold.setText("BOLD");

		}
		return jButtonBold;
	}

	/**
	 * This method initializes jButtonUnderline	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonUnderline() {
		if (jButtonUnderline == null) {
			jButtonUnderline = new JButton();
			jButtonUnderline.setText("UNDERLINE");
		}
		return jButtonUnderline;
	}

}
