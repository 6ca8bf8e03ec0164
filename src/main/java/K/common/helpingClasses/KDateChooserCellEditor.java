package K.common.helpingClasses;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JDateChooserCellEditor;

public class KDateChooserCellEditor extends JDateChooserCellEditor {
    public KDateChooserCellEditor() {
		// jcalendar 1.4 keeps its chooser private; the editor component is that chooser.
		JDateChooser dateChooser = (JDateChooser) getTableCellEditorComponent(null, null, false, 0, 0);
		dateChooser.setBorder(null);
		// Day without padding, unlike KDateChooser's dd.MM.yyyy.
		dateChooser.setDateFormatString("d.MM.yyyy");
    }
}
