/*
 * Configures the specialities dictionary over sl_spec, ordered by kod, with id, code and name
 * columns; prepare hides the id and sizes the other two.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.KDate;

import connection.Password;
import connection.ValuePair;

import java.awt.Rectangle;
import java.util.ArrayList;

public class DicSpecialities extends Dic {

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;

	public DicSpecialities(Rectangle coords) {
		super(Lang.getCaption("Kspecialities"), coords);
		dictionaryId = 1011;
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { Long.class, String.class, String.class }, new String[] { "id", Lang.getCaption("Kcode"), Lang.getCaption("Kmedicine") }, new String[] { "sl_spec.id", "sl_spec.kod", "sl_spec.name" });
		dtm.tableName = "sl_spec";
		dtm.orderField = "kod";
		// Extra pairs held on the model beside the edited columns: data_in set to the date parsed
		// from 01.01.2000, and user_id_in taken from Password.userid when the dictionary is built.
		dtm.valuesAdditional = new ArrayList<ValuePair>();
		dtm.valuesAdditional.add(new ValuePair("data_in", new KDate("01.01.2000").date));
		dtm.valuesAdditional.add(new ValuePair("user_id_in", Password.userid));
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iId);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
		tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
	}
}
