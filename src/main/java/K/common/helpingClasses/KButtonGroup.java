/*
 * A button group that reports its selection as the index of the selected button in the order
 * buttons were added, and carries a field name.
 */
package K.common.helpingClasses;

import javax.swing.ButtonGroup;

public class KButtonGroup extends ButtonGroup {
	public String field;
	public KButtonGroup(String field) {
		super();
		this.field = field;
	}
	/**
	 * Returns null when no button is selected.
	 */
	public Integer getValue(){
		for (int i = 0; i < getButtonCount(); i++) {
			if (buttons.get(i).isSelected()) return i;
		}
		return null;
	}
	/**
	 * An index outside the range is ignored and leaves the selection as it was.
	 */
	public void setValue(int i){
		if (i < 0 || i >= getButtonCount()) return;
		buttons.get(i).setSelected(true);
	}
}
