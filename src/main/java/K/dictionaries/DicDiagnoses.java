/*
 * Diagnoses dictionary that reads code and name from sl_diagnos, sorted by code. It points the
 * model at typical_diagnose, with a level field, for the current user's typical diagnoses. showIt
 * always goes through showItForDoctor, which passes a where clause on the user's doctor id.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.Password;

import java.awt.Rectangle;

/**
 * Словарь диагнозов
 *
 */
public class DicDiagnoses extends Dic {

	private static final long serialVersionUID = 2L;
	
	public DicDiagnoses(Rectangle coords) {
		super(Lang.getCaption("Kdiagnoses"), coords);
		dictionaryId = 1004;
		dtm = new AnythingTableModelWithSqlAndSorting(
				new Class[] {Long.class, String.class, String.class, Long.class}, 
				new String[] { "id", Lang.getCaption("Kcode"), Lang.getCaption("Kdiagnose"), "ForSorting" }, 
				new String[] { "id", "kod", "diagnos" });
		dtm.tableName = "sl_diagnos";
		dtm.orderField = "kod";
		
		// Служебная информация для вывода вначале таблицы часто встречающихся диагнозов.
        dtm.tableNameTypical = "typical_diagnose";
        dtm.fieldNameTypicalId = "diagnose_code";
        dtm.fieldNameTypicalLevel = "level";
        // !!! Хранение личных настроек для каждого пользователя. 
        dtm.queryWhereForTypical = " where id_doctor = " + Password.userid;
	}
	
	@Override
	public void prepare() {
        super.prepare();
        // The hidden columns and the widths use the model's index fields rather than fixed
        // numbers.
        C.hideColumn (tbl, dtm.iColumnWithId);
        C.hideColumn (tbl, dtm.iColumnForSorting);
        
        tbl.getColumnModel().getColumn(dtm.iColumnWithCode).setPreferredWidth(150);
        tbl.getColumnModel().getColumn(dtm.iColumnWithName).setPreferredWidth(850);
	}
	
	/**
     * Заносит в таблицу диагнозы, которые использовал текущий пользователь.
     */
    public void showItForDoctor(int dicSelectionOrEdition) {
    	// The clause uses Password.userid, the same condition stored in queryWhereForTypical.
    	this.showIt(dicSelectionOrEdition, " where id_doctor = " + Password.userid);
    }
	
	@Override
	public void showIt(int dicSelectionOrEdition) {
		this.showItForDoctor(dicSelectionOrEdition);
	}
}
