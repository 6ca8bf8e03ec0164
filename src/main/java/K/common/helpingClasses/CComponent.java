/*
 * Places a Swing component inside its parent, using a position and size given as percentages of
 * the parent's inner area, and sets fonts that follow the application's scaling. Each constructor
 * stores the percentages and calls locateIt. locateIt does nothing until the component has a
 * parent, so it must be called again after the component is added and whenever the parent is
 * resized. Labels, buttons, text fields and similar get the scaled font. Tables, whether in a
 * KScrollPane or on tab pages, get the table font and row height from C.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;

public class CComponent { // x,y,width,height are in percent of the parent
	
	public JComponent comp;
	/**
	 * These are percentages of the parent. For example, cX 50 and cWidth 25 in a 400-pixel-wide
	 * parent give x 200 and width 100.
	 */
	public float cX, cY, cWidth, cHeight;
	
	public String fontFamily = "MS Sans Serif";
	public int fontSize = 11;
	public int fontStyle = Font.PLAIN;
	/**
	 * When false, fonts ignore C.fontMultiplier, and tables use size 11 with a row height of 14.
	 */
	public boolean toChangeFont = true; 
	
	// constructors
	public CComponent(JComponent comp, int cX, int cY, int cWidth, int cHeight) {
		this.comp = comp;
		this.cX = cX;		this.cY = cY;		this.cWidth = cWidth;		this.cHeight = cHeight;
		locateIt();
	}
	public CComponent(JComponent comp, int cX, int cY, int cWidth, int cHeight, int fontStyle) {
		this(comp, cX, cY, cWidth, cHeight);
		this.fontStyle = fontStyle;
	}
	public CComponent(JComponent comp, int cX, int cY, int cWidth, int cHeight, int fontStyle, int fontSize) {
		this(comp, cX, cY, cWidth, cHeight);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}
	public CComponent(JComponent comp, int cX, int cY, int cWidth, int cHeight, int fontStyle, int fontSize, String fontFamily) {
		this(comp, cX, cY, cWidth, cHeight, fontStyle, fontSize);
		if(fontFamily != null) {
			this.fontFamily = fontFamily;
		}
	}
	
	public CComponent(JComponent comp, float cX, float cY, float cWidth, float cHeight) {
		this.comp = comp;
		this.cX = cX;		this.cY = cY;		this.cWidth = cWidth;		this.cHeight = cHeight;
		locateIt();
	}
	public CComponent(JComponent comp, float cX, float cY, float cWidth, float cHeight, int fontStyle) {
		this(comp, cX, cY, cWidth, cHeight);
		this.fontStyle = fontStyle;
	}
	public CComponent(JComponent comp, float cX, float cY, float cWidth, float cHeight, int fontStyle, int fontSize) {
		this(comp, cX, cY, cWidth, cHeight);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
	}
	public CComponent(JComponent comp, float cX, float cY, float cWidth, float cHeight, int fontStyle, int fontSize, String fontFamily) {
		this(comp, cX, cY, cWidth, cHeight, fontStyle, fontSize);
		if(fontFamily != null) {
			this.fontFamily = fontFamily;
		}
	}
	/**
	 * Copies the style, size and family from the given font, so font must not be null.
	 */
	public CComponent(JComponent comp, float cX, float cY, float cWidth, float cHeight, Font font) {
		this(comp, cX, cY, cWidth, cHeight, font.getStyle(), font.getSize(), font.getFamily());
	}
	
	public void locateIt() { // does nothing until the component has a parent
		if(comp == null) {
			return;
		}
		JComponent owner = (JComponent) comp.getParent();
		if(owner == null) {
			return;
		}
		// The left and top insets are used for both sides. Width loses twice the left inset and
		// height twice the top inset, so a 2-pixel left inset turns a 200-wide parent into 196.
		Border border = owner.getBorder();
		int width = owner.getWidth();
		int height = owner.getHeight();
		int insetx = 0,insety = 0;
		if(border != null) { // Correct dimentions if parent has border
			insetx = border.getBorderInsets(owner).left;
			insety = border.getBorderInsets(owner).top;
			width -= insetx * 2;
			height -= insety * 2;
		}
		float viewPortCoef = 0.f;
		if(comp instanceof KScrollPane && comp.getHeight() > 0  ) {
			viewPortCoef = ((KScrollPane)comp).getViewport().getViewPosition().y / comp.getHeight();
		}
		// Positions are rounded to whole pixels. For example, width 196 with cX 10 gives 19.6,
		// which rounds to 20, and the inset of 2 makes x 22.
		comp.setLocation(Math.round(insetx + (float) width * cX / 100), insety + Math.round((float) height * cY / 100)); 
		comp.setSize(Math.round((float) width * cWidth / 100), Math.round((float) height * cHeight / 100)); 
		if(comp instanceof JLabel 
				|| comp instanceof JButton 
				|| comp instanceof JTabbedPane 
				|| comp instanceof JTextField 
				|| comp instanceof JComboBox 
				|| comp instanceof JTextArea 
				|| comp instanceof JCheckBox
				) {
			comp.setFont(getCurrentFont());
		} else if(comp instanceof KScrollPane) {
			JComponent compInner = ((KScrollPane)comp).comp;
			if(compInner instanceof JTable) {
				renderTable((JTable)compInner);
				int posvScr = Math.round(viewPortCoef * comp.getHeight());
				((KScrollPane)comp).scrollViewport();
			} else if(compInner instanceof JTextArea) {
				((JTextArea)compInner).setFont(getCurrentFont());
			} else if(compInner instanceof JTextPane) {
				((JTextPane)compInner).setFont(getCurrentFont());
			} else if(compInner instanceof JCheckBox) {
				((JCheckBox)compInner).setFont(getCurrentFont());
			}
		}
		
		// Tables on tab pages also get the table font and row height, whether they sit there
		// directly or wrapped in a KScrollPane.
		if(comp instanceof JTabbedPane) {
			for(int i = 0 ; i < ((JTabbedPane)comp).getComponentCount() ; i++) {
				Component innerComp = ((JTabbedPane)comp).getComponent(i);
				if(innerComp instanceof JTable) {
					renderTable((JTable)innerComp);
				}
				if(innerComp instanceof KScrollPane) {
					Component compInScroll = ((KScrollPane)innerComp).comp;
					if(compInScroll instanceof JTable) {
						renderTable((JTable)compInScroll);
					}
				}
			}			
		}
	}
	
	void renderTable(JTable tbl) { // render rows
		tbl.setFont(getFontForTable());
		tbl.setRowHeight(getCurrentRowHeight());
	}
	Font getFontForTable() {
		if(toChangeFont) {
			return C.getFontForTable();
		} else {
			return C.getFontBySize(11);
		}
	}
	int getCurrentRowHeight() {
		if(toChangeFont) {
			return C.getCurrentRowHeight();
		} else {
			return 14;
		}
	}
	
	/**
	 * With fontSize 11 and a multiplier of 1.5, the size is 16.5, which rounds to 17.
	 */
	Font getCurrentFont() {
		return new Font(fontFamily, fontStyle, Math.round((float) fontSize * (toChangeFont ? C.fontMultiplier : 1.f)));
	}
	
	/**
	 * Only stores the values. The component's font changes at the next locateIt call.
	 */
	public void setFont(String fontFamily, int fontStyle, int fontSize) {
		this.fontSize = fontSize;
		setFont(fontFamily, fontStyle);
	}
	
	public void setFont(String fontFamily, int fontStyle) {
		this.fontFamily = fontFamily;
		this.fontStyle = fontStyle;
	}
	
}
