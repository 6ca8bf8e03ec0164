/*
 * Lists rangs taken from Password.userRangs rather than from a database query, hiding the id
 * column.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.Password;

public class DicUserRangs extends Dic {

	public static final int iRangId = 0;
	public static final int iRangName = 1;

	public DicUserRangs() {
		super(Lang.getCaption("Krangs"), null);
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { Long.class, String.class }, new String[] { "id", Lang.getCaption("Kgroup") }, new String[] { "id", "name" });
		dtm.iColumnWithId = iRangId;
		dtm.iColumnWithCode = -1;
		dtm.iColumnWithName = iRangName;
		dtm.iColumnForSorting = -1;
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iRangId);
	}

	public void setDicSelectionOrEdition(int s) {
		super.removeDicEdition(s);
	}

	/**
	 * Adds one row per entry in order, with the entry's value as id and its field as name, then
	 * marks tableIsRead true.
	 */
	public boolean fillTableWithData() {

		dtm.setRowCount(0);
		for (int i = 0; i < Password.userRangs.length; i++) {
			int row = dtm.getRowCount();
			dtm.setRowCount(row + 1);
			dtm.setValueAt(Password.userRangs[i].value, row, iRangId);
			dtm.setValueAt(Password.userRangs[i].field, row, iRangName);
		}
		dtm.tableIsRead = true;
		return true;
	}
}
