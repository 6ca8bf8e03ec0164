/*
 * Configures the reports dictionary over sl_reports, ordered by name, whose model also carries
 * each report's query text and two boolean flags. prepare rewrites every loaded name through
 * C.getBigLetters, then hides the id, query and flag columns so only code and name are shown.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import java.awt.Rectangle;

public class DicReports extends Dic {
	private static final long serialVersionUID = 1L;

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iName = 2;
	public static final int iQuery = 3;
	public static final int ifDoctor = 4;
	public static final int ifPeriod = 5;

	public DicReports(Rectangle coords) {
		super(Lang.getCaption("Vreports"), coords);
		dictionaryId = 1009;
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { Long.class, String.class, String.class, String.class, Boolean.class, Boolean.class }, new String[] { "id", Lang.getCaption("Kcode"), Lang.getCaption("Vreports"), "query", "ifdoctor", "ifperiod" }, new String[] { "id", "code", "name", "query", "ifdoctor", "ifperiod" });
		dtm.tableName = "sl_reports";
		dtm.orderField = "name";
	}

	public void prepare() {
		super.prepare();
		// Runs after super.prepare and changes only the rows the model holds at that moment; rows
		// added later keep their text as read.
		for (int row = 0; row < dtm.getRowCount(); row++) {
			String s = (String) dtm.getValueAt(row, iName);
			dtm.setValueAt(C.getBigLetters(s), row, iName);
		}
		C.hideColumn(tbl, iId);
		C.hideColumn(tbl, iQuery);
		C.hideColumn(tbl, ifDoctor);
		C.hideColumn(tbl, ifPeriod);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
		tbl.getColumnModel().getColumn(iName).setPreferredWidth(750);
	}
}
