/*
 * Defines the patients dictionary, whose model reads a combined name, the id and the code from
 * table patient and reshapes each name as rows are read; the id, code and name column roles are
 * set explicitly.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import java.sql.ResultSet;

public class DicPatients extends Dic {
	private static final long serialVersionUID = 1L;

	public static final int iPatientName = 0;
	public static final int iPatientId = 1;
	public static final int iPatientCode = 2;

	public DicPatients() {
		super(Lang.getCaption("Kpatients"), null);
		dictionaryId = 1001;
		// The name column is an SQL expression aliased patient_name, and orderField below refers
		// to that alias, not to a table column.
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { String.class, Long.class, Long.class }, new String[] { Lang.getCaption("patient"), Lang.getCaption("id"), Lang.getCaption("code") }, new String[] { "concat(lastname, ' ', firstname) as patient_name", "id", "kod" }) {
			public Object[] readRow(ResultSet rs) {
				Object[] val = super.readRow(rs);
				if (val != null) {
					// Capitalize the patient name
					val[0] = C.getBigFirstLetters((String) val[0]);
				}
				return val;
			}
		};
		dtm.dataOutFieldExists = true;
		dtm.iColumnWithId = iPatientId;
		dtm.iColumnWithCode = iPatientCode;
		dtm.iColumnWithName = iPatientName;
		dtm.iColumnForSorting = -1;
		dtm.tableName = "patient";
		dtm.orderField = "patient_name";
	}
}
