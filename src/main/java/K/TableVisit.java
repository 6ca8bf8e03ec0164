/*
 * Visit table that tints each row by the procedure code in its fifth column and tracks the row
 * under the mouse pointer. prepareRenderer leaves the selected row and the hovered row with the
 * superclass rendering. Every other row is reset to white and then tinted by useSpecialRendering.
 * The motion listener stores the hovered row in highlightedRow and repaints only when that row
 * changes.
 */
package K;

import K.common.helpingClasses.JTableWithHighlightedRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class TableVisit extends JTableWithHighlightedRow {
	private static final long serialVersionUID = 1L;
	public static final Color[] visitColors = new Color[] {
		new Color(210, 250, 210),
		new Color(255, 255, 200)
	};
	public int highlightedRow = -1;
	public int lastHighlightedRow = -1;
	public Point mouseLastPoint;
	
	public TableVisit(DefaultTableModel dtm) {
		super(dtm);
		addMouseMotionListener(tableMouseMotionListener);
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component cmp = super.prepareRenderer(renderer, row, column);
		if (row == getSelectedRow()) return cmp;
		if (row == highlightedRow) return cmp;
		// Resetting to white first matters because renderer components are reused between cells,
		// so a tint from an earlier row would otherwise carry over.
		cmp.setBackground(Color.white);
		useSpecialRendering(cmp, row, column);
		return cmp;
	}
	
	@Override
	protected void useSpecialRendering(Component cmp, int row, int column) {
		try {
			// A null or non-numeric value in column 4 throws here and is swallowed, leaving the
			// row white, as do codes other than 3002 and 3004.
			Integer procCode = new Integer(getValueAt(row, 4).toString());
			if (procCode == 3002) cmp.setBackground(visitColors[0]);
			if (procCode == 3004) cmp.setBackground(visitColors[1]);
		} catch (Exception ignore) {}
	}
	
	
	public int getHighlightedRow() {
		return highlightedRow;
	}
	
	MouseMotionListener tableMouseMotionListener = new MouseMotionListener() {
		public void mouseDragged(MouseEvent e) {}
		
		public void mouseMoved(MouseEvent e) {
			mouseLastPoint = e.getPoint();
			int row = rowAtPoint(e.getPoint());
			if (row > -1 && row != lastHighlightedRow) {
				lastHighlightedRow = row;
				highlightedRow = row;
				repaint();
			}
		}
	};
}
