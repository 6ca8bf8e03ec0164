/*
 * Configures the procedures dictionary over sl_procedures, limited to unclosed records and ordered
 * by kod. The constructor maps eight model columns to fields by index constant, links the Level
 * column to the current user's typical_proc_remarks rows and makes it the sorting column; prepare
 * hides five helper columns, sizes the rest and renders both price columns with the currency
 * renderer.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.CurrencyTableCellRenderer;

import connection.Password;

import java.awt.Rectangle;

public class DicProcedures extends Dic {
	private static final long serialVersionUID = 1L;

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;
	public static final int iType = 3;
	public static final int iPrice = 4;
	public static final int iSpecialPrice = 5;
	public static final int iLevel = 6;
	public static final int iManual = 7;

	public DicProcedures(Rectangle coords) {
		super(Lang.getCaption("KProcedures"), coords);
		dictionaryId = 1008;
		Class[] classes = { Long.class, String.class, String.class, String.class, Double.class, Double.class, Long.class, Integer.class };
		String[] headers = { "id", Lang.getCaption("Kcode"), Lang.getCaption("Kprocedure"), Lang.getCaption("Ktype"), Lang.getCaption("Kprice"), Lang.getCaption("KspecPrice"), "Level", "Manual" };
		// Filled by index constant so each field name sits at its column's position; slot iLevel
		// (6) is never assigned and stays null.
		String[] fldList = new String[8];
		fldList[iId] = "id";
		fldList[iCode] = "kod";
		fldList[iText] = "proc";
		fldList[iType] = "type";
		fldList[iPrice] = "price";
		fldList[iSpecialPrice] = "special_price";
		fldList[iManual] = "manually_added";
		dtm = new AnythingTableModelWithSqlAndSorting(classes, headers, fldList);
		dtm.tableName = "sl_procedures";
		dtm.orderField = "kod";
		dtm.tableNameTypical = "typical_proc_remarks";
		dtm.fieldNameTypicalId = "proc_code";
		dtm.fieldNameTypicalLevel = "level";
		dtm.queryWhereForTypical = " where id_doctor = " + Password.userid;
		dtm.iColumnForSorting = iLevel;
		dtm.useOnlyUnclosedRecords = true;

		// Columns 5 and 7, special price and the manually_added flag, are the ones marked
		// non-editable.
		dtm.nonEditableFields = new int[] { iSpecialPrice, iManual };
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iId);
		C.hideColumn(tbl, iType);
		C.hideColumn(tbl, iSpecialPrice);
		// Hides column 6, because the constructor set iColumnForSorting to iLevel.
		C.hideColumn(tbl, dtm.iColumnForSorting);
		C.hideColumn(tbl, iManual);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(200);
		tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
		tbl.getColumnModel().getColumn(iPrice).setPreferredWidth(200);
		tbl.getColumnModel().getColumn(iSpecialPrice).setPreferredWidth(200);
		tbl.getColumnModel().getColumn(iPrice).setCellRenderer(new CurrencyTableCellRenderer(2, 5));
		tbl.getColumnModel().getColumn(iSpecialPrice).setCellRenderer(new CurrencyTableCellRenderer(2, 5));
	}
}
