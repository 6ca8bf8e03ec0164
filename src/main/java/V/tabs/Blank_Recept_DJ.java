/*
 * Lays out a panel with absolute positioning that holds a single AWT label, placed at (30, 166)
 * and sized 420 by 25 pixels.
 */
package V.tabs;

import K.common.helpingClasses.KPanel;

import java.awt.Label;
import java.awt.Rectangle;

public class Blank_Recept_DJ extends KPanel {

	private static final long serialVersionUID = 1L;

	public Blank_Recept_DJ() {
		super();
		
		setLayout(null);
		
		Label Eesti = new Label(" 8.");
		Eesti.setBounds(new Rectangle(30, 166, 420, 25));
		add(Eesti);
		
	}

}
