/*
 * Edits dates in table cells with a formatted text field that uses the day.month.year pattern.
 * Each time editing starts, the field takes the table font and the cell's value. The field's
 * parsed value is returned as the edited result.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DateTableCellEditor_Bad extends AbstractCellEditor implements
		TableCellEditor {
	
	JFormattedTextField textDate;
	public DateTableCellEditor_Bad() {
		super();
		textDate = new JFormattedTextField(new SimpleDateFormat("dd.MM.yyyy"));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		textDate.setFont(C.getFontForTable());
		textDate.setBorder(null);
		textDate.setValue(value);
		return textDate;
	}

	@Override
	public Object getCellEditorValue() {
		return textDate.getValue();
	}
}
