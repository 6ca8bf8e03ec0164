/*
 * Lets a table cell be edited by choosing one of two coefficients in a combo box: 1, or the number
 * read from the main setup "MainBillKoef" when the class loads. The editor preselects the entry
 * equal to the cell's value and returns the chosen Double.
 */
package K.tabs;

import K.C;

import V.Setups;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CoefCellEditor extends AbstractCellEditor implements TableCellEditor {
	public static final Double[] items = {
		(double)1,
		Double.parseDouble(Setups.getMainSetupByName("MainBillKoef", "String").toString())
	};
	JComboBox box = new JComboBox(items);
	public CoefCellEditor() {
		box.setFont(C.font);
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		box.setSelectedIndex(0);
		Double coef = null;
		if(value == null)
			return box;
		if(value instanceof Integer)
			coef = new Double((int)(Integer)value);
		else
		if(value instanceof Double)
			coef = (Double) value;
		if(coef != null) 
		for(int i=0; i<items.length; i++) {
			// The comparison is exact, so an Integer 2 matches only an entry of 2.0. A null,
			// unmatched or non-numeric value leaves the first entry selected.
			if(items[i].doubleValue() == coef.doubleValue()) {
				box.setSelectedIndex(i);
				break;
			} 
		}
		return box; 
	}

	public Object getCellEditorValue() {
		int i = box.getSelectedIndex();
		if(i < 0)
			return null;
		return items[i];
	}

}
