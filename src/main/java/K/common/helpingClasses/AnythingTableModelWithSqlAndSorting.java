package K.common.helpingClasses;

import K.C;

import connection.MyCon;
import connection.Mysql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.swing.JOptionPane;

/**
 * Table model that also fills iColumnForSorting with "typical" levels read from a second table,
 * matching rows by code or id.
 */
public class AnythingTableModelWithSqlAndSorting extends AnythingTableModelWithSql {
	private static final long serialVersionUID = 1L;

	// по колонке 
	public final static int CByUnknownColumn = 0;
	public final static int CByColumnWithId = 1;
	public final static int CByColumnWithCode = 2;
	
	// если null , то - типичные значения не читаются
	public String tableNameTypical; /**< tableNameTypical - название таблицы из базы данных, которая содержит
	                                     типичные значения и их уровни */
	public String fieldNameTypicalId;
	public String fieldNameTypicalLevel;
	public String queryWhereForTypical;
	public String queryWhereForTypicalLast; // условие, с которым типичные были прочитаны последний раз
	
	public int iTypicalId = 0; 
	public int iTypicalLevel = 1;
	
	public AnythingTableModelWithSqlAndSorting(Class[] types, String[] headerStrings, String[] queryFieldNamesList) {
		super(types, headerStrings, queryFieldNamesList);
	} 

	
	/** читаем таблицу и типичные значения из другой таблицы
	 * @return boolean
	 */
	public boolean readTable() {
		// The base table must be loaded first, because typical levels are written into rows that
		// already exist; tableIsRead is set only when both reads succeed.
		if (!super.readTable())
			return false;
		if (!readTypicalValues())
			return false;
		
		tableIsRead	= true;
		return true;
	}

	/** обнуление колонки уровней для нового заполнения
	 */
	public void nullTypicalValues() {
		// Clears the level column so that rows missing from the new result keep null rather than a
		// stale level.
		int iLen = getRowCount();
		for (int i = 0; i < iLen; i++) {
			setValueAt(null, i, iColumnForSorting);
		}
	}
	
	/** читаем типичные значения
	 * @return boolean
	 */
	public boolean readTypicalValues() {
	
		// queryWhereForTypical is appended as is, so it must contain its own "where"; null means
		// no condition. The id or code must stay first and the level second.
		String sQuery = "select "+fieldNameTypicalId+", "+fieldNameTypicalLevel+" from "+tableNameTypical+" "+
				(queryWhereForTypical != null ? queryWhereForTypical : "");
		
		return readTypicalValuesByQuery(sQuery);
	}

	public boolean readTypicalValuesByQuery(String sQuery) {
		// колонка ключа определяется автоматически: код, если есть, иначе id
		return readTypicalValuesByQuery(sQuery, CByUnknownColumn);		
	}
	/**
	 * With tableNameTypical null nothing is read and true is returned. Result rows whose key is
	 * not in the model are skipped.
	 */
	public boolean readTypicalValuesByQuery(String sQuery, int byColumnKey) {
		if (tableNameTypical != null) {
			nullTypicalValues();
			
			MyCon.resultset1 = MyCon.executeQuery(sQuery);
			if (MyCon.resultset1 == null)
				return false;

			int iColumnKey;	// колонка, по которой определяется строка для заполнения
			switch (byColumnKey) {
			case CByColumnWithId:
				iColumnKey = iColumnWithId;
				break;
			case CByColumnWithCode:
				iColumnKey = iColumnWithCode;
				break;
			case CByUnknownColumn:
				// An unknown or any other value picks the code column if it exists (index >= 0),
				// otherwise the id column.
				iColumnKey = iColumnWithCode >= 0 ? iColumnWithCode : iColumnWithId;
				break;
			default:
				iColumnKey = iColumnWithCode >= 0 ? iColumnWithCode : iColumnWithId;
			}
			
			try {
				
		    	while (MyCon.resultset1.next()) { 
		    		int iRow; 
		    		if (iColumnKey == iColumnWithId) {
						Long id = MyCon.resultset1.getLong(1);
			    		iRow = getKeyRow(id, iColumnWithId);
		    		} else {
			    		// columnWithCode
		    			String code = MyCon.resultset1.getString(1);
		    			iRow = getKeyRow(code, iColumnWithCode);
		    		}
					// A negative row means the key is not in the model.
					if (iRow >= 0) {
						int iTypicalLevel = MyCon.resultset1.getInt(2); // второе - уровень
						setValueAt(iTypicalLevel, iRow, iColumnForSorting);
					}
		    	} // while read resultset1
				
			} catch (SQLException e) {
				MyCon.showError(e, "Error reading "+tableNameTypical, sQuery);
				return false;
			}
		} // if tableNameTypical
		// Saved only when the read did not fail, so it always holds the condition the current
		// levels came from.
		queryWhereForTypicalLast = queryWhereForTypical;
		return true;
	}

	/** добавляем или увеличиваем уровень типичного
	 * @param idDoctor
	 * @param sTypicalCode
	 * @return boolean
	 */
	public boolean increaseTypicalLevel(Integer idDoctor, String sTypicalCode) {
		// Update first. If no row matched, insert with level 1. If the insert fails, try the
		// update once more. The in-memory level changes only after one database step succeeded.
		if (!increaseTypicalLevelOnly(idDoctor, sTypicalCode))
			if (!insertTypicalLevelOnly(idDoctor, sTypicalCode))
				if (!increaseTypicalLevelOnly(idDoctor, sTypicalCode))
					return false;

		// если увеличили или вставили , то увеличиваем и в дтм
		increaseTypicalLevelInDtm(sTypicalCode);
		return true;
	}
	/** первый этап увеличения уровня типичного
	 * @param idDoctor
	 * @param sTypicalCode
	 * @return boolean
	 */
	boolean increaseTypicalLevelOnly(Integer idDoctor, String sTypicalCode) {
		if (tableNameTypical == null)
			return false;

		PreparedStatement stm = null;
		// idDoctor is concatenated into the SQL and only the code is bound. The increment happens
		// in SQL, so no prior read is needed.
		String sQuery = "update "+tableNameTypical+" set "+fieldNameTypicalLevel+" = "+fieldNameTypicalLevel+" + 1"
				+" where id_doctor = "+idDoctor+" and "+fieldNameTypicalId+" = ?"
				;
		boolean bResult = false;
		try {
			stm = MyCon.connection1.prepareStatement(sQuery);
			stm.setString(1, sTypicalCode);
			int n = stm.executeUpdate();
			// True only if at least one row matched; zero rows sends the caller on to the insert.
			bResult = n > 0;
		} catch (SQLException e) {
			MyCon.showError(e, "Error updating typical level.", sQuery);
			return bResult;
		} finally {
			Mysql.close(stm);
		}
		return bResult;
	}

	/** второй этап увеличения уровня типичного
	 * @param idDoctor
	 * @param sTypicalCode
	 * @return boolean
	 */
	boolean insertTypicalLevelOnly(Integer idDoctor, String sTypicalCode) {
		
		PreparedStatement stm = null;
		// A new row starts at level 1, the same value increaseTypicalLevelInDtm gives a new model
		// row.
		String sQuery = "insert into "+tableNameTypical+" (id_doctor, "+fieldNameTypicalId+", "+fieldNameTypicalLevel+") values"
				+"("+idDoctor+", ?, 1"+")";
		boolean bResult = false;
		try {
			stm = MyCon.connection1.prepareStatement(sQuery);
			stm.setString(1, sTypicalCode);
			int n = stm.executeUpdate();
			bResult = n > 0;
		} catch (SQLException e) {
			// Errors give no message here; the caller's second update attempt decides the result.
			return bResult;
		} finally {
			Mysql.close(stm);
		}
		return bResult;
	}
	
	
	/** увеличиваем уровень по коду в дтм; если кода нет, добавляем строку с уровнем 1
	 * @param sTypicalCode
	 */
	public void increaseTypicalLevelInDtm(String sTypicalCode) {
		if (iColumnForSorting < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error increasing typical level. Level columns is not determined.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Rows are matched by the code column only, never by id.
		int iRow = getKeyRow(sTypicalCode, iColumnWithCode);
		if (iRow < 0) {
			// добавляем строку  
			iRow = getRowCount();
			addEmptyRow();
			setValueAt(sTypicalCode, iRow, iColumnWithCode);
			setValueAt(1, iRow, iColumnForSorting);
		} else {
			// увеличиваем на 1
			setValueAt(getIntValue(iRow, iColumnForSorting)+1, iRow, iColumnForSorting);
		}
	}

}
