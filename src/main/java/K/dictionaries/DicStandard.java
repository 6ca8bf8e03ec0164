/*
 * Builds a generic code-and-text dictionary from a DicStandardDefPair: the pair's title names the
 * window, and its id serves both as dictionaryId and as the model's dicIdInSlMain, with rows
 * ordered by code.
 */
package K.dictionaries;

import K.C;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import java.awt.Rectangle;

public class DicStandard extends Dic {
	private static final long serialVersionUID = 1L;

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;

	protected static final Rectangle coordsPrimar = new Rectangle(30, 25, 40, 50);

	public DicStandard(DicStandardDefPair dicPair) {
		super(dicPair.dicTitle, coordsPrimar);
		dictionaryId = dicPair.dicId;
		dtm = new AnythingTableModelWithSqlAndSorting(null, null, null);
		dtm.dicIdInSlMain = dicPair.dicId;
		dtm.orderField = "code";
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iId);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(250);
		tbl.getColumnModel().getColumn(iText).setPreferredWidth(750);
	}
}
