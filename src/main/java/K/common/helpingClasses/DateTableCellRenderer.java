/*
 * Table cell renderer that formats Date cells with one formatter built per renderer.
 */
package K.common.helpingClasses;

import K.C;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * A date as C.dateFormatString (dd.MM.yyyy); null shows empty.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final SimpleDateFormat format = new SimpleDateFormat(C.dateFormatString);

	protected void setValue(Object value) {
		// Other values, null included, go to the parent, which shows their text or nothing.
		if (value instanceof Date) setText(format.format((Date) value));
		else super.setValue(value);
	}
}
