/*
 * A table whose tooltip is the string form of the cell under the mouse, and which shows and edits
 * Date columns with its own date renderer and a date chooser editor.
 */
package K.common.helpingClasses;

import K.C;

import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JTableWithToolTip extends JTable {

	/**
	 * Static, so every instance of this table shares one editor.
	 */
	public static final KDateChooserCellEditor dateChooserCellEditor = new KDateChooserCellEditor();
	
	public JTableWithToolTip(TableModel dtm) {
		super(dtm);
		this.setDefaultRenderer(Date.class, new DateTableCellRenderer());
		this.setDefaultEditor(Date.class, dateChooserCellEditor);
	}

	//generate toolTip 
	@Override
	public String getToolTipText() {
		int tableRow = C.rowAtMouse(this);
		int column = C.columnAtMouse(this);
		// The row bound check rejects a row index beyond the current row count.
		if (tableRow >= 0 && tableRow < this.getRowCount() && column >= 0){
			Object value = getValueAt(tableRow, column);
			if (value == null) return null;
			return value.toString();
		}
		return null;
    }	
}
