/*
 * Doctors dictionary over family_doc, sorted by name. The speciality column is linked to the
 * specialities dictionary and shows that dictionary's name column. prepare rewrites each loaded
 * doctor name through C.getBigLetters and hides every column except code and name.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.FieldWithSelection;

import java.awt.Rectangle;

/**
 * Словарь врачей
 *
 */
public class DicDoctors extends Dic {
	
	private static final long serialVersionUID = 1L;
	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;
	public static final int iSpec = 3;
	
	public DicDoctors(Rectangle coords) {
		super(Lang.getCaption("Kdoctors"), coords);
		dictionaryId = 1005;
		// family_doc.spec_id holds the speciality's id (a Long column stores the chosen row's id).
		this.dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { 
				Long.class, String.class, String.class, Long.class, 
				String.class, String.class, String.class }, new String[] { 
				"id", Lang.getCaption("Kcode"), Lang.getCaption("Kdoctor"), 
				Lang.getCaption("Kspeciality"), 
				Lang.getCaption("address"), 
				Lang.getCaption("KEMail"), Lang.getCaption("Kphone") }, 
				new String[] { "id", "kod", "fio", "spec_id", "address", "email", "phon" });
		this.dtm.tableName = "family_doc";
		this.dtm.orderField = "fio";
		// One slot per model column; only the speciality slot is filled.
		fieldsWithSelection = new FieldWithSelection[this.dtm.getColumnCount()];
		
		// Must run first, because the next line reads W.dicSpecialities.
		W.makeDicSpecialities();
		fieldsWithSelection[iSpec] = new FieldWithSelection(W.dicSpecialities, 
				new int[] { W.dicSpecialities.dtm.iColumnWithName });
	}
	
	@Override
	public void prepare() {
		super.prepare();
		// Rewrites the name in the model itself for every row, after super.prepare.
		for (int i = 0; i < this.dtm.getRowCount(); i++)
			this.dtm.setValueAt(C.getBigLetters(
					((String) this.dtm.getValueAt(i, iText))), i, iText);
		
		C.hideColumn (tbl, iId);
		C.hideColumn (tbl, iSpec);
			
       	tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
    	tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
		
		// Эти данные не оказывают помощи при работе со списком докторов в качестве выбора.
		C.hideColumn (tbl, 4);
		C.hideColumn (tbl, 5);
		C.hideColumn (tbl, 6);
	}
}
