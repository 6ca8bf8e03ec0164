/*
 * Medicines dictionary over sl_medicament, sorted by code. It points the model at
 * typical_medicament, with a level field, for the current user's typical medicines. prepare leaves
 * only the code and name columns visible.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.Password;

import java.awt.Rectangle;

/**
 * Dictionary of medicines
 *
 */
public class DicMedicine extends Dic {

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;
	public static final int iDose = 3;
	public static final int iS50 = 4;
	public static final int iS75 = 5;
	public static final int iS100 = 6;
	public static final int iLevel = 7;

	public DicMedicine(Rectangle coords) {
		super(Lang.getCaption("Kmedicine"), coords);
		dictionaryId = 1006;
		// Eight columns but seven source fields; the last column, a Long at index 7, is the
		// sorting column set below and has no select expression.
		this.dtm = new AnythingTableModelWithSqlAndSorting(new Class[] {
				Long.class, String.class, String.class, 
				String.class, Boolean.class, Boolean.class, 
				Boolean.class, Long.class}, new String[] {
				"id", Lang.getCaption("Kcode"), 
				Lang.getCaption("Kmedicine"), "dose", "s50",
				"s75", "s100", "sorting" },
				new String[] { 
				"id", "kod", "name", "dose", "s50", "s75", "s100" });
		this.dtm.tableName = "sl_medicament";
		this.dtm.orderField = "kod";
		// Index 7 is the same position as iLevel.
		this.dtm.iColumnForSorting = 7;
		
		/* Служебная информация для вывода вначале таблицы часто 
		 * встречающихся медикаментов. */
        this.dtm.tableNameTypical = "typical_medicament";
        this.dtm.fieldNameTypicalId = "id_medicament";
        this.dtm.fieldNameTypicalLevel = "level";
        /* !!! Хранение личных настроек для каждого пользователя. */ 
        this.dtm.queryWhereForTypical = " where id_doctor=" + Password.userid;
	}

	@Override
	public void prepare() {
		super.prepare();
		// These fixed numbers equal iId, iDose, iS50, iS75, iS100 and iLevel, and the widths below
		// go to iCode and iText.
		C.hideColumn (tbl, 0);
	    C.hideColumn (tbl, 3);
	    C.hideColumn (tbl, 4);
	    C.hideColumn (tbl, 5);
	    C.hideColumn (tbl, 6);
	    C.hideColumn (tbl, 7);
	        
	    tbl.getColumnModel().getColumn(1).setPreferredWidth(250);
	    tbl.getColumnModel().getColumn(2).setPreferredWidth(750);
	}
}
