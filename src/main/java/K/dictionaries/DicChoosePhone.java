/*
 * Dialog that lists phone numbers with their captions so the user can choose one. Its table model
 * never reads from the database: showIt fills it from two parallel lists, then opens the dialog in
 * mode 1.
 */
package K.dictionaries;

import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import java.awt.Rectangle;
import java.util.ArrayList;

public class DicChoosePhone extends Dic {
	
	public static final int iCaption          = 0;
	public static final int iPhoneNumber      = 1;
	
	public DicChoosePhone() {
		super(Lang.getCaption("KselectAPhone"), new Rectangle(30, 25, 40, 50));
		dtm = new AnythingTableModelWithSqlAndSorting(
				new Class[] {String.class, String.class}, 
				new String[] {Lang.getCaption("Kphone"), Lang.getCaption("Knumber")}, 
				null) {
					// readTable does nothing and reports success, so the rows put in by showIt are
					// not replaced.
					@Override
					public boolean readTable() {
						return true;
					}
				};
	}
	
	/** Заносим в таблицу найденные в тексте телефоны.
	 * @param phoneNumbers массив, состоящий из телефонов.
	 * @param captions массив, состоящий из надписей к телефонам.
	 */
	public void showIt(ArrayList<String> phoneNumbers, ArrayList<String> captions) {
		// Clears the old rows, then grows the model one row at a time. captions must have at least
		// as many entries as phoneNumbers.
		dtm.setRowCount(0);
		int row;
		final int countPhones = phoneNumbers.size();
		for (row = 0; row < countPhones; row++) {
			dtm.setRowCount(row + 1);
			dtm.setValueAt(captions.get(row), row, iCaption);
			dtm.setValueAt(phoneNumbers.get(row), row, iPhoneNumber);
		}
		showIt();
	}
	
	@Override
	public void showIt(int dicSelectionOrEdition, String queryWhereForTypical) {
		// Resets the selection flag so that a previous choice is not reported.
		this.selectedButtonWasClicked = false;
		renderDicAndSetVisible(1);
	}
	
	@Override
	public void setDicSelectionOrEdition(int dicSelectionOrEdition) {
		dicSelectionOrEdition = 1;
	}
}
