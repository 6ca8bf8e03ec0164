/*
 * Refreshes a dictionary table from a source table. Each source row is matched to a dictionary row
 * by code, data_open and data_close, then either updated in place or inserted. updateDic asks the
 * user to confirm and checks that the model has id, code, data_open and data_close columns. It
 * then runs updateDicReal inside one transaction on connection1 and rolls back on failure.
 * updateDicReal reads the source using the dictionary's own select list, turns each row into
 * values through getValues, hands updates to updateRowInDic and commits only after the last row.
 * updateProcedures applies this to the procedures dictionary, with temp_sl_procedures as the
 * source.
 */
package K;

import K.common.helpingClasses.KDate;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.Dic;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

public class DicUpdate {

	/**
	 * Returns the number of source rows processed, or -1 if the user declines, a required column
	 * is missing or any row fails. additionalValues are added only to inserted rows, never to
	 * updated ones.
	 */
	public static int updateDic(Dic dic, String tableFrom, ArrayList<ValuePair> additionalValues) {

		// check
		if (YesOrNoCancelDialog.showIt("Do you want to update dictionary " + dic.getTitle() + "?") != 0)
			return -1;
		if (dic.dtm.iColumnWithId < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. Dic's column with id <0!", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		if (dic.dtm.iColumnWithCode < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. Dic's column with code <0!", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		// getColumnByName returns a negative index when the column is absent. Both date columns
		// are required because they take part in matching rows.
		int dateInColumn = dic.dtm.getColumnByName("data_open");
		if (dateInColumn < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. data_open column is not set", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		int dateOutColumn = dic.dtm.getColumnByName("data_close");
		if (dateOutColumn < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. data_close column is not set", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}

		// updateDicReal turns autocommit off. The saved state is restored after success, and after
		// the rollback of a failure.
		boolean autoCommit = MyCon.getAutoCommit();

		// update real
		int rowUpdated = updateDicReal(dic, dateInColumn, dateOutColumn, tableFrom, additionalValues);
		if (rowUpdated < 0) {
			MyCon.rollback(false);
			MyCon.setAutoCommit(autoCommit);
			JOptionPane.showMessageDialog(C.mainFrame, "<html><font color = red>Dictionary " + dic.getTitle()
					+ " wasn't updated.", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}

		MyCon.setAutoCommit(autoCommit);
		return rowUpdated;
	}

	private static int updateDicReal(Dic dic, int dateInColumn, int dateOutColumn, String tableFrom, ArrayList<ValuePair> additionalValues) {

		// The source table is queried with the dictionary's select list, so its columns must line
		// up in order with the dictionary's named fields; getValues reads them by position.
		String query = dic.dtm.getSelectPartOfQuery();
		query += " from " + tableFrom;
		MyCon.resultset1 = MyCon.executeQuery(query);

		int counter = 0;
		int addedCounter = 0;
		PreparedStatement stm = null;
		ResultSet rs = null;
		try {
			// will be commit or rollback in the end of updating
			MyCon.connection1.setAutoCommit(false);

			while (MyCon.resultset1.next()) {
				counter++;
				Object[] values = getValues(dic, MyCon.resultset1);
				String code = (String) values[dic.dtm.iColumnWithCode];
				Date dateIn = (Date) values[dateInColumn];
				Date dateOut = (Date) values[dateOutColumn];
				String dateOutField = dic.dtm.fieldList[dateOutColumn];
				// Matching rule: same code, same data_open, and a data_close that is either equal
				// or still null in the dictionary. For example, a source row that now has a
				// closing date matches the dictionary row with the same code and opening date
				// whose closing date is null, so that row is updated instead of a new one being
				// added.
				String queryForDic = "select " + dic.dtm.fieldList[dic.dtm.iColumnWithId] + " from " + dic.dtm.tableName + " where "
						+ dic.dtm.fieldList[dic.dtm.iColumnWithCode] + " = ?" + " and "
						+ dic.dtm.fieldList[dateInColumn] + " = ?" + " and (" + dateOutField + " = ?"
						+ " or " + dateOutField + " is null" + ")";

				// ищем, есть ли уже такая диагнозка. Если есть - обновляем,
				// если нет - вставляем.
				stm = MyCon.connection1.prepareStatement(queryForDic);
				stm.setString(1, code);
				stm.setString(2, KDate.getMysqlString(dateIn));
				stm.setString(3, KDate.getMysqlString(dateOut));
				rs = null;
				try {
					rs = stm.executeQuery();
				} catch (Exception e) {
					MyCon.showError(e, "Error selecting existed row.", queryForDic);
					stm.close();
					return -1;
				}
				// возможно нашли несколько значений, в этом случае уйдем не на
				// тот счет. Но это маловероятно.
				if (!rs.next()) {
					// вставляем
					rs.close();
					stm.close();

					// Counted before the insert so that the final message can report how many rows
					// were new.
					++addedCounter;
					ArrayList<ValuePair> valuesToInsert = new ArrayList<ValuePair>();
					int col = 0;
					// Every named field except the id column goes into the insert, including the
					// code and both dates.
					for (int i = 0; i < dic.dtm.fieldList.length; i++) {
						if (dic.dtm.fieldList[i] == null || i == dic.dtm.iColumnWithId)
							continue;
						++col;
						valuesToInsert.add(new ValuePair(dic.dtm.fieldList[i], values[i]));
					}
					if (additionalValues != null)
						valuesToInsert.addAll(additionalValues);
					// values2 = null, т.к. все значения уже внесены
					if (!Mysql.makeInsert(dic.dtm.tableName, null, valuesToInsert, true, false))
						return -1;
					
					rs.close();
					stm.close();
					continue;
				}

				// обновляем value row
				long idInDic = rs.getLong(1);
				// Only the first matching row's id is updated. A negative result aborts the loop,
				// and updateDic then rolls back.
				if (updateRowInDic(dic, values, idInDic) < 0)
					return -1;
				rs.close();
				stm.close();

			}

			MyCon.connection1.commit();
		} catch (Exception e1) {
			MyCon.showError(e1, "Error while updating Dic in row " + counter + ".", null);
			return -1;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stm != null)
					stm.close();
				if (MyCon.resultset1 != null)
					MyCon.resultset1.close();
			} catch (Exception e) {
			}
		}

		// Shown only after the commit has succeeded; the reported counter counts updated rows as
		// well as inserted ones.
		JOptionPane.showMessageDialog(C.mainFrame, "<html><body>Dictionary " + dic.getTitle() + " updated successfully!" + "<br>Proceeded: "
				+ counter + " rows." + "<br>Inserted: " + addedCounter + " rows.");
		return counter;
	}

	/**
	 * Builds an UPDATE that sets every named field except id and code, and binds values using the
	 * same skip rule so that parameter positions line up. With fields id, code, name, data_open,
	 * data_close, it sets name, data_open and data_close at positions 1 to 3. Returns -1 if no row
	 * changed; SQL errors propagate to the catch in updateDicReal.
	 */
	static int updateRowInDic(Dic dic, Object[] values, long idInDic) throws Exception {
		// update

		int col = 0;
		String queryForUpdate = "update " + dic.dtm.tableName + " set ";
		for (int i = 0; i < dic.dtm.fieldList.length; i++) {
			if (dic.dtm.fieldList[i] == null || i == dic.dtm.iColumnWithId || i == dic.dtm.iColumnWithCode)
				continue;
			++col;
			if (col > 1)
				queryForUpdate += ", ";
			queryForUpdate += (dic.dtm.fieldList[i] + " = ?");
		}
		// idInDic is a long read from the dictionary itself and is appended directly.
		queryForUpdate += (" where id = " + idInDic);
		PreparedStatement ps = MyCon.connection1.prepareStatement(queryForUpdate);
		try {
		col = 0;
		for (int i = 0; i < dic.dtm.fieldList.length; i++) {
			if (dic.dtm.fieldList[i] == null || i == dic.dtm.iColumnWithId || i == dic.dtm.iColumnWithCode)
				continue;
			++col;
			Mysql.putValue(ps, values[i], col);
		}
		int rowUpdated = ps.executeUpdate();
		if (rowUpdated < 1) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. updated " + rowUpdated + " rows.", "", JOptionPane.ERROR_MESSAGE);
			return -1;
		}
		// The commit is made once, after every source row has been processed.
		return rowUpdated;
		} finally {
			ps.close();
		}
	}

	/**
	 * @return values for dic rows from the next row in used mysql resultset
	 */
	static Object[] getValues(Dic dic, ResultSet rs) {
		// col counts only named fields, so field i is read from result position col. Upper-case
		// string wrappers are turned back into plain strings, FirstBigString through its view
		// form, so codes can be cast to String and compared.
		int col = 0;
		Object[] values = new Object[dic.dtm.fieldList.length];
		for (int i = 0; i < dic.dtm.fieldList.length; i++) {
			if (dic.dtm.fieldList[i] == null)
				continue;
			++col;
			Object value = Mysql.getValue(rs, dic.dtm.types[i], col);
			if (value instanceof MyCon.UpperString) {
				if (value instanceof MyCon.FirstBigString)
					value = ((MyCon.FirstBigString) value).getStringForView();
				else
					value = ((MyCon.UpperString) value).getString();
			}
			values[i] = value;
		}
		return values;
	}

	public static void updateProcedures() {
		// makeDicProcedures is called first so that W.dicProcedures exists. The two date columns
		// are added to its model if absent, because updateDic refuses to run without them.
		W.makeDicProcedures();
		if (!W.dicProcedures.dtm.containsColumnByName("data_open"))
			W.dicProcedures.dtm.addColumn(java.util.Date.class, "data_open", "");
		if (!W.dicProcedures.dtm.containsColumnByName("data_close"))
			W.dicProcedures.dtm.addColumn(java.util.Date.class, "data_close", "");

		ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
		// These values go only into rows that updateDic inserts.
		C.addDataInAndUserIdIn(additionalValues);
		
		DicUpdate.updateDic(W.dicProcedures, "temp_sl_procedures", additionalValues);
	}
}
