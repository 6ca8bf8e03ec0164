/*
 * Left-aligned header renderer: the parent supplies the header's colours, border and caption, then
 * a fixed font replaces the header's.
 */
package K.common.helpingClasses;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * Header renderer with the caption left-aligned in the given font.
 */
public class KTableHeaderRendereLeftAlignment extends KDefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final Font font;

	public KTableHeaderRendereLeftAlignment(JTable table, Font font) {
		this.font = font;
		setHorizontalAlignment(LEFT);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Must follow the super call, which sets the header's font each time.
		setFont(font);
		return this;
	}
}
