package K.events;

import K.FrameEvents;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Column 0 of the events table: where the row comes from (1 patient, 2 contact, 3 user, 4 event)
 * as its caption in FrameEvents.captionsFromWhere.
 */
public class TableCellRendererFromTable extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	protected void setValue(Object value) {
		setText(value == null ? "" : FrameEvents.captionsFromWhere[(Integer) value]);
	}
}
