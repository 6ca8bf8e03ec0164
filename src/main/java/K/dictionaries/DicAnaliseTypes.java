/*
 * Defines a dictionary over table sl_analise_types with id, kod and name columns, sorted by kod.
 * prepare hides the id column after the parent setup and widens the code and name columns.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import java.awt.Rectangle;

public class DicAnaliseTypes extends Dic
{	
	/**
	 * Column indices in the order of the arrays given to the table model.
	 */
	public static final int iId = 0, iCode = 1, iText = 2;

	public DicAnaliseTypes(Rectangle coords)
	{  super(Lang.getCaption("Kanalise"), coords);
	   dictionaryId = 1002;
	   dtm =
	     new AnythingTableModelWithSqlAndSorting(
		   new Class[]
		    {Long.class, String.class, String.class}
		   , new String[]{"id"
		   , Lang.getCaption("Kcode"), Lang.getCaption("Kanalise")}
		   , new String[]{"id", "kod", "name"}
	     );
	   dtm.tableName = "sl_analise_types";
	   dtm.orderField = "kod";
	}

	public void prepare()
	{  super.prepare();
	   C.hideColumn(tbl, iId);
	   tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
	   tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
	}

}
