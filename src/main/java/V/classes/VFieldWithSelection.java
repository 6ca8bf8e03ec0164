/*
 * Shows a dictionary selection in a bold, read-only text field in place of the inherited field.
 * The inherited field stays hidden but still receives selections. Each change to its document
 * copies column 2 of the dictionary's table model, for the row from getSelectedRowInModel, into
 * the visible text field.
 */
package V.classes;

import K.C;
import K.common.helpingClasses.FieldWithSelection;
import K.dictionaries.Dic;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VFieldWithSelection extends FieldWithSelection {
	private static final long serialVersionUID = 1L;
	public VTextField textField;

	public class VTextField extends JTextField {
		private static final long serialVersionUID = 1L;
		public VTextField() {
			setFont(C.fontBold);
			setEditable(false);
		}

	}

	DocumentListener fieldDocumentListener = new DocumentListener() {
		@Override
		public void removeUpdate(DocumentEvent e) {
			// String.valueOf turns a null cell into the text "null".
			textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));
		}
	};

	public VFieldWithSelection(Dic dic) {
		super(dic, null, new float[]{0, 0});
		textField = new VTextField();
		textField.setEditable(false);
		add(textField);
		// The inherited field is hidden, not removed, so its document listener keeps firing
		// whenever its text is set.
		field.setVisible(false);
		field.getDocument().addDocumentListener(fieldDocumentListener);
	}

}
