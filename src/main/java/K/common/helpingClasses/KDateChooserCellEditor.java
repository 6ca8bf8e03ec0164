package K.common.helpingClasses;

import com.toedter.calendar.JDateChooserCellEditor;

public class KDateChooserCellEditor extends JDateChooserCellEditor {
    public KDateChooserCellEditor() {
		dateChooser.setBorder(null);
		// Day without padding, unlike KDateChooser's dd.MM.yyyy.
		dateChooser.setDateFormatString("d.MM.yyyy");
    }
}
