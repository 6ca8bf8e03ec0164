/*
 * Shows the table "user" as a dictionary whose model reads the columns id, kod, fam, ot, im and
 * spec, ordered by surname, given name and middle name. The view hides id, code, middle name and
 * speciality. Deleting is handed to the base class only after the selected row's id is found to be
 * non-null and different from the logged-in user's id.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.MyCon;
import connection.Password;

import javax.swing.JOptionPane;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DicUsers extends Dic{

	// Model column indexes, in the order of the types, headers and field names passed in
	// AnythingTableModelUsers.
	public static final int iId = 0;	
	public static final int iCode = 1;	
	public static final int iSurname = 2;
	public static final int iMiddleName = 3;
	public static final int iName = 4;
	public static final int iSpec = 5;
	
	public DicUsers(){
		super(Lang.getCaption("Kusers"), null);
		dictionaryId = 1013;
		// The model comes from the overridable factory method below, which builds the
		// user-specific model.
		dtm = getAnythingTableModelWithSqlAndSorting();
	}
	
	public void prepare(){
		super.prepare();
		C.hideColumn(tbl, iId);
		C.hideColumn(tbl, iCode);
		C.hideColumn(tbl, iMiddleName);
		C.hideColumn(tbl, iSpec);
		tbl.getColumnModel().getColumn(1).setPreferredWidth(120);
	}

	public void setDicSelectionOrEdition(int s){
		super.removeDicEdition(s);
	}

	public void deleteButtonClicked(){
		if (!checkForRowSelected()) return;
		// The view row is converted because the table can be sorted; checkForRowSelected has
		// already returned when no row is selected.
		Long userId = (Long)dtm.getValueAt(tbl.convertRowIndexToModel(tbl.getSelectedRow()), iId);
		if (userId == null){
			MyCon.showError(null, "Error. Userid is null.", null);
			return;
		}
		// Both sides are compared as long values, so the logged-in user cannot delete their own
		// entry here.
		if (userId == (long)Password.userid){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouCanNotDeleteYourself"),
					"", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		super.deleteButtonClicked();
	}

	public AnythingTableModelWithSqlAndSorting getAnythingTableModelWithSqlAndSorting(){
		return new AnythingTableModelUsers();
	}

	public class AnythingTableModelUsers extends AnythingTableModelWithSqlAndSorting{

		public AnythingTableModelUsers(){

			super(new Class[]{Long.class, String.class, String.class, String.class, 
					String.class, Integer.class},
					new String[]{"id", Lang.getCaption("Kcode"), Lang.getCaption("Ksurname"),
					Lang.getCaption("Kmiddlename"), Lang.getCaption("Kname"), Lang.getCaption("Kspeciality")},
					new String[]{"id", "kod", "fam", "ot", "im","spec"});

			iColumnForSorting = -1;
			tableName = "user";
			orderField = "fam, im, ot";
		}
	}
}
