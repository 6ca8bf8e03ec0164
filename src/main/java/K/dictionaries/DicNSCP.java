/*
 * Sets up the NSCP dictionary over sl_nscps, ordered by kod: the constructor builds a model with
 * id, code, text and Level columns and links it to typical_nscp rows, and prepare hides the id and
 * sorting columns and widens code and text.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.Password;

import java.awt.Rectangle;

public class DicNSCP extends Dic {

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;

	public DicNSCP(Rectangle coords) {
		super("NSCP", coords);
		dictionaryId = 1007;
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { Long.class, String.class, String.class, Long.class }, new String[] { "id", Lang.getCaption("Kcode"), "NSCP", "Level" }, new String[] { "id", "kod", "nscp" });
		dtm.tableName = "sl_nscps";
		dtm.orderField = "kod";
		dtm.tableNameTypical = "typical_nscp";
		dtm.fieldNameTypicalId = "nscp_code";
		dtm.fieldNameTypicalLevel = "level";
		// Password.userid is concatenated into the filter text when the dictionary is built, so
		// the typical rows follow the user logged in at that moment.
		dtm.queryWhereForTypical = " where id_doctor = " + Password.userid;

	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iId);
		C.hideColumn(tbl, dtm.iColumnForSorting);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
		tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
	}
}
