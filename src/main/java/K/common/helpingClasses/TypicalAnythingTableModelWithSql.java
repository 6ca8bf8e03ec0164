/*
 * Keeps a per-id counter in a table model: an unknown id gets a new row with level 1, and a known
 * one has its level raised by 1. iLevelColumn must be set first; while it is -1 only an error
 * dialog appears.
 */
package K.common.helpingClasses;

import K.C;

import javax.swing.JOptionPane;

public class TypicalAnythingTableModelWithSql extends AnythingTableModelWithSql {

  public int iLevelColumn = -1;

  public TypicalAnythingTableModelWithSql(Class[] _classesColumns, String[] _namesColumns,String[] _namesSqlColumns) {
    super(_classesColumns, _namesColumns, _namesSqlColumns);
  }

   public void increaseTypicalLevel (Long id) {

     if (iLevelColumn < 0)
       JOptionPane.showMessageDialog (C.mainFrame, "Error increasing typical level. Level columns is not determined.", "", JOptionPane.ERROR_MESSAGE);
     else {
       int row = getKeyRow (id);

       if (row < 0) {
         // The row count read before addEmptyRow serves as the new row's index, and the id goes
         // into column 0.
         row = getRowCount();
         addEmptyRow();
         setValueAt (id, row, 0);
         setValueAt (1, row, iLevelColumn);
       }
       else setValueAt (getIntValue (row, iLevelColumn) + 1, row, iLevelColumn);
     }
   }


}
