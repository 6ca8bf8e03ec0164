/*
 * Edits dates in table cells with a spinner that shows day.month.year and steps one day at a time.
 * The table gets the spinner, loaded with the cell's value, from getTableCellEditorComponent. It
 * later reads the result through getCellEditorValue, which first commits any typed text.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

public class DateTableCellEditor extends AbstractCellEditor implements
		TableCellEditor {
	private JSpinner editor;
	JFormattedTextField textDate;
	JTable table;

	public DateTableCellEditor(JTable table) {
		this.table = table;
		// Has no lower or upper bound. The spinner starts at the current date.
		SpinnerDateModel model = new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_MONTH);
		editor = new JSpinner(model);
		editor.setBorder(null);
		editor.setEditor(new JSpinner.DateEditor(editor, "dd.MM.yyyy"));
		editor.setFont(C.getCurrentFont());
		textDate = new JFormattedTextField(new SimpleDateFormat("dd.MM.yyyy"));	
		textDate.setBorder(null);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// A null cell leaves the spinner on whatever date it last held.
		if (value != null) {
			editor.setValue(value);
		}
		return editor;
	}

	@Override
	public Object getCellEditorValue() {
		// Committing moves typed but not yet accepted text into the spinner's value before that
		// value is returned.
		try {
			editor.commitEdit();
		} catch (ParseException e) {
			// invalid text: keep the last valid value
		}
		return editor.getValue();
	}
	class DateDocumentListener implements DocumentListener {

		JFormattedTextField field;
		
		public DateDocumentListener(JFormattedTextField field) {
			this.field = field;
		}
		
		@Override
		public void removeUpdate(DocumentEvent e) {
			setValueToTable();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			setValueToTable();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			setValueToTable();
		}
		
		/**
		 * Writes the field's value into the table's selected cell. Does nothing when no row or no
		 * column is selected.
		 */
		void setValueToTable() {
			int row = table.getSelectedRow();
			if(row >= 0 && row < table.getRowCount()) {
			} else {
				return;
			}
			int col = table.getSelectedColumn();
			if(col >= 0 && col < table.getColumnCount()) {
			} else {
				return;
			}
			table.setValueAt(field.getValue(), row, col);
		}
		
	}
}
