package K.common.helpingClasses.dialer.database.utils;

import javax.swing.JTextField;

/**
 * Plain JTextField; no popup listener is attached
 */
public class JPopupField extends JTextField {
	private static final long serialVersionUID = 2739109735646806834L;

	public JPopupField() {
		super();
	}

	public JPopupField(String str) {
		super(str);
	}
}
