/*
 * Panel that places its children from float coordinates stored in CComponent wrappers and
 * reapplies them through locateIt whenever the panel is resized. Every addComponent overload ends
 * in the float version, with plain style, size 11 and no family as defaults. That version records
 * the wrapper, adds the component to the panel and zeroes button margins. setNewBounds and setNewY
 * change only the stored values, which take effect at the next relocation. The class also has
 * empty action hooks for subclasses and a recursive way to end table cell edits.
 */
package K.common.helpingClasses;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class KPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept in insertion order, which is also the order relocateComponents applies positions.
	 */
	public ArrayList<CComponent> componentList;	

	public KPanel() {
		componentList = new ArrayList<CComponent>();
		addComponentListener(componentListener);
	}

	public CComponent addComponent(JComponent comp, int x, int y, int width, int height) {
		return addComponent(comp, x, y, width, height, Font.PLAIN, 11);
	}

	public CComponent addComponent(JComponent comp, int x, int y, int width, int height, int fontStyle) {
		return addComponent(comp, x, y, width, height, fontStyle, 11,(String) null);
	}

	public CComponent addComponent(JComponent comp, int x, int y, int width, int height, int fontStyle, int fontSize) {
		return addComponent(comp, x, y, width, height, fontStyle, fontSize,(String) null);
	}
	public CComponent addComponent(JComponent comp, int x, int y, int width, int height, int fontStyle, int fontSize,
			String fontFamily) {
		return addComponent(comp, (float) x, (float) y, (float) width, (float) height, fontStyle, fontSize, fontFamily);
	}

	public CComponent addComponent(JComponent comp, float x, float y, float width, float height) {
		return addComponent(comp, x, y, width, height, Font.PLAIN, 11);
	}

	public CComponent addComponent(JComponent comp, float x, float y, float width, float height, int fontStyle) {
		return addComponent(comp, x, y, width, height, fontStyle, 11, null);
	}

	public CComponent addComponent(JComponent comp, float x, float y, float width, float height, int fontStyle,
			int fontSize) {
		return addComponent(comp, x, y, width, height, fontStyle, fontSize, null);
	}

	/**
	 * Takes style, size and family from the given Font instead of separate arguments.
	 */
	public CComponent addComponent(JComponent comp, float x, float y, float width, float height, Font font) {
		return addComponent(comp, x, y, width, height, font.getStyle(), font.getSize(), font.getFamily());
	}

	public CComponent addComponent(JComponent comp, float x, float y, float width, float height, int fontStyle,
			int fontSize, String fontFamily) {
		CComponent cComp = new CComponent(comp, x, y, width, height, fontStyle, fontSize, fontFamily);
		componentList.add(cComp);
		add(cComp.comp);
		if (comp instanceof JButton) {
			((JButton) comp).setMargin(new Insets(0, 0, 0, 0));
		}
		return cComp;
	}

	/**
	 * Called by the resize listener below, and can also be called directly after changing stored
	 * bounds.
	 */
	public void relocateComponents() {
		for (int i = 0; i < componentList.size(); i++) {
			componentList.get(i).locateIt();
		}
	}

	/**
	 * An unregistered component is ignored silently. Nothing moves until relocateComponents runs.
	 */
	public void setNewBounds(JComponent comp, float x, float y, float widht, float height) {
		CComponent ccomp = getCComponent(comp);
		if (ccomp != null) {
			ccomp.cX = x;
			ccomp.cY = y;
			ccomp.cWidth = widht;
			ccomp.cHeight = height;
		}
	}

	/**
	 * Matches by identity and returns the first wrapper for the component, or null if it was never
	 * added.
	 */
	public CComponent getCComponent(Component component) {
		for (int i = 0; i < componentList.size(); i++) {
			CComponent comp = componentList.get(i);
			if (comp.comp == null)
				continue;
			if (comp.comp == component)
				return comp;
		}
		return null;
	}

	/**
	 * Stops at the first match and, like setNewBounds, does not relocate.
	 */
	public void setNewY(JComponent comp, int y) {
		for (int i = 0; i < componentList.size(); i++) {
			CComponent ccomp = componentList.get(i);
			if (ccomp.comp == comp) {
				ccomp.cY = y;
				break;
			}
		}
	}

	/**
	 * Default hooks for subclasses. saveForm reports success and the button hooks do nothing.
	 */
	public boolean saveForm() {
		return true;
	}

	public void newButton() {
	}

	public void editButton() {
	}

	public void deleteButton() {
	}

	public void printButton() {
	}

	public void mailButton() {
	}

	public void fileButton() {
	}

	public void lastButton() {
	}

	public void firstButton() {
	}

	public void prevButton() {
	}

	public void nextButton() {
	}

	/**
	 * Only resizing is handled. Moves and visibility changes do not affect layout.
	 */
	ComponentListener componentListener = new ComponentListener() {
		public void componentResized(ComponentEvent ce) {			
			relocateComponents();
		}

		public void componentMoved(ComponentEvent ce) {
		}

		public void componentHidden(ComponentEvent ce) {
		}

		public void componentShown(ComponentEvent ce) {
		}
	};

	/**
	 * Places the buttons in one row, centered horizontally.
	 */
	public void drawButtons(JButton[] buttons, int y, int buttonWidth, int buttonHeight, int buttonGap) {
		// Centers the row within a width of 100 units. For 3 buttons 20 wide with gap 5: (100 - 60
		// - 10) / 2 = 15, giving x = 15, 40, 65.
		int x = (100 - buttons.length * buttonWidth - buttonGap * (buttons.length - 1)) / 2;
		for (int i = 0; i < buttons.length; i++) {
			addComponent(buttons[i], x, y, buttonWidth, buttonHeight);
			x += buttonWidth + buttonGap;
		}
	}

	/**
	 * Commits pending cell edits in tables that are viewport children of scroll panes. It recurses
	 * into nested KPanels and into KPanels that are direct children of split panes.
	 */
	public void stopCellEditing() {
		for (int i = 0; i < componentList.size(); i++) {
			CComponent comp = componentList.get(i);
			if (comp.comp != null) {
				if (comp.comp instanceof JScrollPane) {
					Component[] cmps = ((JScrollPane) comp.comp).getViewport().getComponents();
					for (int j = 0; j < cmps.length; j++) {
						if (cmps[j] instanceof JTable) {
							CellEditor ce = ((JTable) cmps[j]).getCellEditor();
							if (ce != null)
								ce.stopCellEditing();
						}
					}
				} else if (comp.comp instanceof KPanel) {
					((KPanel) comp.comp).stopCellEditing();
				} else if (comp.comp instanceof JSplitPane) {
					Component[] splitComps = ((JSplitPane) comp.comp).getComponents();					
					for (int j = 0; j < splitComps.length; j++) {
						if (splitComps[j] instanceof KPanel) {
							((KPanel) splitComps[j]).stopCellEditing();
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the component from the Swing container only if it is a direct child, then drops its
	 * wrapper so relocation no longer touches it.
	 */
	public void removeComponent(Component component) {
		if (component == null)
			return;
		int componentCount = getComponentCount();
		for (int i = 0; i < componentCount; i++) {
			if (getComponent(i) == component) {
				remove(component);
				break;
			}
		}

		CComponent ccomp = getCComponent(component);
		if (ccomp != null)
			componentList.remove(ccomp);
	}

	public void removeCComponent(CComponent ccomp) {
		if (ccomp == null)
			return;
		componentList.remove(ccomp);
		if (ccomp.comp != null)
			remove(ccomp.comp);
	}

	public void removeAllComponents() {
		// Walks backwards because each removal shrinks componentList. A forward index would skip
		// every other entry.
		for (int i = componentList.size() - 1; i >= 0; i--) {
			removeCComponent(componentList.get(i));
		}
	}
}
