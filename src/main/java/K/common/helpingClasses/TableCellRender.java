package K.common.helpingClasses;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Header renderer of the bill table: the caption centred in the header's font, on the
 * background and inside the border that the caller sets.
 */
public class TableCellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public TableCellRender() {
		setHorizontalAlignment(CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setFont(table.getTableHeader().getFont());
		setText(value == null ? "" : value.toString());
		return this;
	}
}
