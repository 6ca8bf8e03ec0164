/*
 * A table that paints the row under the mouse pointer in a highlight color. Mouse motion records
 * the hovered row, and leaving the table clears it; while popupIsShown is true both are ignored,
 * so the highlight stays on the row the popup was opened for. Rendering gives the hovered row the
 * highlight color, leaves the selected row's background to the renderer, and paints all other rows
 * white.
 */
package K.common.helpingClasses;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class JTableWithHighlightedRow extends JTableWithToolTip {
	private static final long serialVersionUID = 1L;
	public static final Color highlightColorForTable = new Color(240,200,245); 
	public static final Color[] visitColors = {
		new Color(210,250,210),
		new Color(255,255,200)
	}; 	
	
	/**
	 * lastHighlightedRow lets the table repaint only when the pointer enters a different row.
	 */
	public int highlightedRow = -1, lastHighlightedRow = -1;
	public boolean popupIsShown = false;

	public JTableWithHighlightedRow(DefaultTableModel dtm) {
		super(dtm);
		this.addMouseListener(mouseListenerTable);	
		this.addMouseMotionListener(tableMouseMotionListener);
	}
	
	@Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component cmp = super.prepareRenderer(renderer, row, column);           
    	// The hover color wins over the selection color when the hovered row is also selected.
    	if (row == highlightedRow){
    		cmp.setBackground(highlightColorForTable);
    	} else if (row == getSelectedRow()){
    		return cmp;
    	} else {
    		cmp.setBackground(Color.white);
    	}
        return cmp;
    }
	
	protected void useSpecialRendering(Component cmp, int row, int column){
	}
	
	MouseListener mouseListenerTable = new MouseListener() {		
		public void mouseReleased(MouseEvent e) {}		
		public void mousePressed(MouseEvent e) {}		
		public void mouseExited(MouseEvent e) {
			if (getPopupIsShown()) return;
			highlightedRow = -1;
			lastHighlightedRow = -1;
			repaint();
		}		
		public void mouseEntered(MouseEvent e) {}		
		public void mouseClicked(MouseEvent e) {}
	};
	MouseMotionListener tableMouseMotionListener = new MouseMotionListener() {		
		public void mouseMoved(MouseEvent e) {
			if (getPopupIsShown()) return;
			int row = rowAtPoint(e.getPoint());
			// rowAtPoint returns -1 below the last row, so there the previous highlight stays.
			if (row > -1 && row != lastHighlightedRow){
				lastHighlightedRow = row;
				highlightedRow = row;
				repaint();
			}
		}		
		public void mouseDragged(MouseEvent e) {
		}
	};
	
	public boolean getPopupIsShown() {
		return popupIsShown;
	}

	public void setPopupShown(boolean popupIsShown) {
		this.popupIsShown = popupIsShown;
	}

}
