package K.events;

import K.Lang;
import K.common.helpingClasses.AnythingTableModel;

// columns of this model
public class AnythingTableModelEvents extends AnythingTableModel {
	private static final long serialVersionUID = 1L;
	
	public final static int iTableId = 0; // one of values 1, 2, 4
	public final static int iId = 1; // id (patient or contact id, or event id from table 'events')
	public final static int iText = 2; // text shown for the row
	
	public AnythingTableModelEvents () {
		super (
				new Class[] { Integer.class, Integer.class, String.class },
				new String[] { Lang.getCaption("KfromWhere"), "id", Lang.getCaption("Kcontent") }
		);
	}
	
	//=============================================================================================================
	
	
	public void addRow (int tableId, long id, String text) {	
		int row = getRowCount();
		setRowCount(row + 1);
		setValueAt(tableId, row, iTableId);
		setValueAt(id, row, iId);
		setValueAt(text, row, iText);
	} // addRow()
	
	
	//=============================================================================================================
} // class AnythingTableModelEvents
