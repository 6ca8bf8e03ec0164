/*
 * Scroll pane that can scroll a wrapped JTable so a chosen row sits at the top of the viewport.
 * The row is stored, -1 meaning none, and setFirstVisibleRow scrolls at once.
 */
package K.common.helpingClasses;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Class for setting firstVisibleRow of a JTable
 */
public class KScrollPane extends JScrollPane {

	public JComponent comp;

	public KScrollPane(JComponent comp) {
		super(comp);
		this.comp = comp;
	}
	
	public void componentResized() {
		if (firstVisibleRow == -1)
			return;		
	}
	int firstVisibleRow = -1;

	public void setFirstVisibleRow(int newVal) {
		firstVisibleRow = newVal;		
		scrollViewport();
	}

	public int getFirstVisibleRow() {
		return firstVisibleRow;
	}

	/**
	 * Does nothing for a non-table view or a negative row. Otherwise it moves the viewport to x 0
	 * and the top y of that row's cell.
	 */
	public void scrollViewport() {
		if (!(comp instanceof JTable))
			return;
		if (firstVisibleRow < 0)
			return;
		
		JTable tbl = (JTable) comp;
		tbl.getCellRect(firstVisibleRow, 0, true);
		
		Rectangle viewPort = ((JTable) comp).getCellRect(firstVisibleRow, 0, true);
		Point point = new Point(0, viewPort.y + 0);
		getViewport().setViewPosition(point);		
	}
}
