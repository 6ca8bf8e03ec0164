/*
 * Ties the table model to a database table: fieldList gives a column name per model column, with
 * null entries skipped, and readTable builds a select from fieldList, tableName, the filter fields
 * and orderField, then fills rows through readRow. insertRecord and saveRecord first reject values
 * holding a parse-failure marker, then each of the insert, save and delete paths turns auto-commit
 * off, runs one statement through MyCon or Mysql, commits and restores the previous auto-commit,
 * rolling back on any failure. After a commit, insert appends the new row to the model and save
 * rewrites the given row. valuesAdditional holds extra field/value pairs written with inserts and
 * updates, and setLanguage both filters reads and adds a language pair there.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AnythingTableModelWithSql extends AnythingTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, reads skip rows whose data_out is set, and deleteRecord marks rows with data_out
	 * and user_id_out instead of deleting them.
	 */
	public boolean dataOutFieldExists = false;
	/**
	 * When true, reads keep only rows whose data_close is null.
	 */
	public boolean useOnlyUnclosedRecords = false;

	// Additional fields which determine operation of this model
	public boolean dtmIsRead = false;
	public Class columnWithIdClass = Long.class;
	/**
	 * Index of the id column. At -1 insertRecord leaves ids alone and saveRecord refuses to run;
	 * deleteRecord uses it without checking.
	 */
	public int iColumnWithId = 0;
	public int iColumnWithCode = 1;
	public int iColumnWithName = 2;
	/**
	 * insertRecord(Object[], ...) leaves this column out of the insert.
	 */
	public int iColumnForSorting = 3;
	/**
	 * When 0 or more, reads filter on id_sl, and inserts add id_sl and language pairs unless they
	 * are already given.
	 */
	public int dicIdInSlMain = -1;
	/**
	 * Parallel to types and headers; a null entry keeps that column out of the select and leaves
	 * its cells null.
	 */
	public String[] fieldList;
	public String tableName = "sl_main";
	/**
	 * Appended right after the table name, before the generated filters, which are joined with "
	 * and ", so the text must begin with a space and its own where keyword.
	 */
	public String queryWhere;
	public String orderField;
	public ArrayList<ValuePair> valuesAdditional;
	public int nonEditableFields[];

	// Remember language when setLanguage() is called and filter records by
	// selected language
	private int language = -1;

	/**
	 * Extends fieldList with the new column's field name, keeping it the same length as types and
	 * headers.
	 */
	public void addColumn(Class newType, String name, String newHeader) {
		super.addColumn(newType, newHeader);
		String[] newFieldList = new String[this.fieldList.length + 1];

		for (int col = 0; col < this.fieldList.length; col++) {
			newFieldList[col] = this.fieldList[col];
		}
		newFieldList[newFieldList.length - 1] = name;

		fieldList = newFieldList;
	}

	public boolean containsColumnByName(String name) {
		if (getColumnByName(name) > -1) {
			return true;
		} else {
			return false;
		}
	}

	public int getColumnByName(String name) {
		for (int i = 0; i < this.fieldList.length; i++) {
			if (name.equals(fieldList[i])) {
				return i;
			}
		}
		return -1;
	}

	// CONSTRUCTORS: ****************************************************************

	public AnythingTableModelWithSql(Class[] types, String[] headers, String[] fieldList) {
		super(types, headers);
		this.fieldList = fieldList != null ? fieldList : AnythingTableModel.fieldListCommon;
	}

	public void setLanguage(int languagePar) {
		this.language = languagePar;
		// Each call also appends a language pair, so calling it twice leaves two such pairs in
		// valuesAdditional.
		this.addAdditionalValue(new ValuePair("language", language));
	}

	public void setLanguage() {
		setLanguage(Lang.language);
	}

	public void addAdditionalValue(ValuePair valuePair) {
		if (valuesAdditional == null) {
			valuesAdditional = new ArrayList();
		}
		valuesAdditional.add(valuePair);
	}

	/**
	 * Reads data from data base to DefaultTableModel
	 * 
	 * @return false if error, true otherwise
	 */
	public boolean readTable() {
		// For example, fieldList {"id","code","name"}, tableName sl_main, dicIdInSlMain 4 and
		// language 1 give "select id, code, name from sl_main where id_sl = 4 and language = 1".
		StringBuffer query = new StringBuffer(getSelectPartOfQuery());
		query.append(" from " + tableName);
		query.append(getWhereForQuery());
		if (orderField != null) {
			query.append(" order by " + orderField);
		}

		boolean result = true;
		Statement stm = null;
		ResultSet rs = null;

		// Rows are cleared before the query, so a failed read leaves the model empty.
		setRowCount(0);
		try {
			stm = MyCon.connection1.createStatement();
			rs = stm.executeQuery(query.toString());

			while (rs.next()) {
				Object[] values = readRow(rs);
				addRow(values);
			}
		} catch (SQLException e) {
			MyCon.showError(e, "Error reading table.", query.toString());
			result = false;
		} finally {
			Mysql.close(stm);
			Mysql.close(rs);
		}

		return result;
	}

	public String getWhereForQuery() {
		StringBuffer query = new StringBuffer();
		boolean flagWhere = false;

		if ((queryWhere != null) && !queryWhere.trim().equals("")) {
			query.append(queryWhere);
			flagWhere = true;
		}

		if (dicIdInSlMain > -1) {
			// Each active filter is joined with " where " if it is the first and " and "
			// otherwise.
			query.append(flagWhere ? " and " : " where ");
			query.append("id_sl = " + dicIdInSlMain);
			flagWhere = true;
		}

		if (language > -1) {
			query.append(flagWhere ? " and " : " where ");
			query.append("language = " + language);
			flagWhere = true;
		}

		if (useOnlyUnclosedRecords) {
			query.append(flagWhere ? " and " : " where ");
			query.append("(data_close is null)");
			flagWhere = true;
		}

		if (dataOutFieldExists) {
			query.append(flagWhere ? " and " : " where ");
			query.append("(data_out is null)");
			flagWhere = true;
		}

		return query.toString();
	}

	public Object[] readRow(ResultSet rs) {
		Object[] values = new Object[fieldList.length];

		int col = 0;
		for (int i = 0; i < fieldList.length; i++) {
			if (fieldList[i] != null) {
				// Result-set columns are numbered by the non-null names counted so far, while
				// types is indexed by model column: for fieldList {"id", null, "name"}, result
				// column 2 fills model column 2.
				Object value = Mysql.getValue(rs, this.types[i], ++col);

				// Wrapper values are unwrapped so that cells hold plain strings; a FirstBigString
				// gives its view form.
				if (value instanceof MyCon.UpperString) {
					if (value instanceof MyCon.FirstBigString) {
						value = ((MyCon.FirstBigString) value).getStringForView();
					} else {
						value = ((MyCon.UpperString) value).getString();
					}
				}
				values[i] = value;
			}
		}
		return values;
	}

	/**
	 * Returns the select part of the query: select field1, field2 (without from)
	 */
	public String getSelectPartOfQuery() {
		StringBuffer query = new StringBuffer("select ");

		int col = 0;
		for (int i = 0; i < fieldList.length; i++) {
			if (fieldList[i] != null) {

				// Adds a comma before every selected name after the first.
				if (++col > 1) {
					query.append(", ");
				}
				query.append(fieldList[i]);
			}
		}
		return query.toString();
	}

	public boolean insertRecord(ValuePair[] values, ArrayList<ValuePair> valuesAdditionalPar) {
		if (!checkValuesOnException(values)) {
			return false;
		}

		// The previous auto-commit setting is kept so that each exit path can restore it.
		boolean autoCommit = MyCon.getAutoCommit();
		if (!MyCon.setAutoCommit(false)) {
			return false;
		}

		if (this.iColumnWithId > -1) {
			if (values[this.iColumnWithId] == null) {
				values[this.iColumnWithId] = new ValuePair(this.fieldList[this.iColumnWithId], null);
			}
			// The id pair, created if missing, gets a Mysql.ThisFieldWithId marker for the insert;
			// after the insert it is replaced by the last inserted id.
			values[this.iColumnWithId].value = new Mysql.ThisFieldWithId();
		}

		// Per-call pairs come before the model's own pairs, and the id_sl and language pairs are
		// added below only when neither list already holds them.
		ArrayList<ValuePair> valuesAdditionalCommon = new ArrayList();
		if (valuesAdditionalPar != null) {
			valuesAdditionalCommon.addAll(valuesAdditionalPar);
		}
		if (valuesAdditional != null) {
			valuesAdditionalCommon.addAll(valuesAdditional);
		}

		if (dicIdInSlMain > -1) {
			if (!C.arrayContainsField("id_sl", valuesAdditionalCommon)) {
				valuesAdditionalCommon.add(new ValuePair("id_sl", dicIdInSlMain));
			}

			if (!C.arrayContainsField("language", valuesAdditionalCommon)) {
				valuesAdditionalCommon.add(new ValuePair("language", Lang.language));
			}
		}

		// A nonzero result rolls back; 1062, MySQL's duplicate-key code, also shows a
		// duplicate-code warning first.
		int insertResult = Mysql.makeInsertWithErrorCode(this.tableName, values, valuesAdditionalCommon, getSetupValues(values), true, false);
		if (insertResult != 0) {
			if (insertResult == 1062) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KrowWithThisCodeAlreadyExists"), "", JOptionPane.WARNING_MESSAGE);
			}
			this.rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}

		if (this.iColumnWithId > -1) {
			Long lastId = Mysql.getLastInsertedId();

			if (lastId == null) {
				this.rollbackAndRestoreAutoCommit(autoCommit);
				return false;
			} else {
				// The model keeps the id in its column's class, so that getKeyRow finds it.
				values[this.iColumnWithId].value = (this.types[this.iColumnWithId] == Integer.class) ? (Object) lastId.intValue() : lastId;
			}
		}

		if (!MyCon.commit()) {
			this.rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}
		MyCon.setAutoCommit(autoCommit);

		// The new row is appended to the model only after the commit succeeds.
		this.updateDtmWithNewRow(values);

		return true;
	}

	public boolean insertRecord(Object[] values, ArrayList<ValuePair> valuesAdditional) {
		// values needs one entry per fieldList entry; the sorting column's pair stays null, so
		// neither the insert nor the appended row sets it.
		ValuePair[] valuePairs = new ValuePair[this.fieldList.length];

		for (int col = 0; col < this.fieldList.length; col++) {
			if (col != iColumnForSorting) { // on insert, don't need the column for sorting
				valuePairs[col] = new ValuePair(fieldList[col], values[col]);
			}
		}

		return this.insertRecord(valuePairs, valuesAdditional);
	}

	/**
	 * Returns null here, so no setup values are passed to the insert or update statements.
	 */
	public ArrayList<ValuePair> getSetupValues(ValuePair[] values) {
		return null;
	}

	protected void updateDtmWithNewRow(ValuePair[] values) {
		// Appends one row at the end; null pairs leave their cells null, and FirstBigString text
		// is reformatted through C.getBigFirstLetters.
		int row = getRowCount();

		this.setRowCount(row + 1);

		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				if ((this.types[i] == MyCon.FirstBigString.class) && (values[i].value != null) && values[i].value instanceof String) {
					values[i].value = C.getBigFirstLetters((String) values[i].value);
				}
				this.setValueAt(values[i].value, row, i);
			}
		}
	}

	public boolean saveRecord(ValuePair[] values, int row) {
		return saveRecord(values, row, null);
	}

	public boolean saveRecord(ValuePair[] values, int row, ArrayList<ValuePair> additionalValuesForUpdate) {
		if (this.iColumnWithId < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, "Field with ID is not determined. (From AnythingTableModelWithSQL).", "",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (!checkValuesOnException(values)) {
			return false;
		}

		boolean autoCommit = MyCon.getAutoCommit();
		if (!MyCon.setAutoCommit(false)) {
			return false;
		}

		// The id pair moves into the where clause and is nulled in the caller's array, so the
		// update never sets the id and updateExistingRowInDtm leaves that cell as it is.
		ValuePair[] valuesWhere = new ValuePair[] { values[this.iColumnWithId] };
		values[this.iColumnWithId] = null;
		ArrayList<ValuePair> additionalValuesCombined = ValuePair.combineArrays(additionalValuesForUpdate, this.valuesAdditional);
		if (!Mysql.makeUpdate(tableName, values, additionalValuesCombined, getSetupValues(values), valuesWhere, null)) {
			rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}

		if (!MyCon.commit()) {
			rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}
		MyCon.setAutoCommit(autoCommit);

		this.updateExistingRowInDtm(values, row);
		return true;
	}

	public boolean deleteRecord(int row) {
		return deleteRecord(row, null);
	}

	public boolean deleteRecord(int row, ArrayList<ValuePair> additionalValuesForDelete) {
		// Delete
		String query;
		if (!dataOutFieldExists) {
			query = "delete from " + tableName;
		} else {
			query = "update " + tableName + " set data_out = now(), user_id_out = " + Password.userid;
		}
		// The row's id cell is concatenated into the query. With dataOutFieldExists, userid 12 and
		// id 5 this gives "update t set data_out = now(), user_id_out = 12 where id = 5". The row
		// stays in the model either way.
		query += " where " + this.fieldList[iColumnWithId] + " = " + this.getValueAt(row, iColumnWithId);

		boolean autoCommit = MyCon.getAutoCommit();
		if (!MyCon.setAutoCommit(false)) {
			rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}

		if (!MyCon.executeUpdate(query, Lang.getCaption("KdataWeren'tDeleted") + ". Error deleting from AnythingTableModel \"" + tableName + "\"")) {
			rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}

		if (!MyCon.commit()) {
			rollbackAndRestoreAutoCommit(autoCommit);
			return false;
		}
		MyCon.setAutoCommit(autoCommit);

		return true;
	}

	public void rollbackAndRestoreAutoCommit(boolean autoCommit) {
		MyCon.rollback(false);
		MyCon.setAutoCommit(autoCommit);
	}

	/**
	 * Null pairs and the id column are skipped, so those cells keep their values; string wrappers
	 * are reduced to plain text before being stored.
	 */
	protected void updateExistingRowInDtm(ValuePair[] values, int row) {
		for (int i = 0; i < values.length; i++) {
			if ((values[i] != null) && (i != this.iColumnWithId)) {
				Object value = values[i].value;
				// if FirstBigString - get first big letters
				if ((types != null) && (types.length > i)) {
					if ((types[i] == MyCon.FirstBigString.class) && (value != null) && value instanceof String) {
						value = MyCon.FirstBigString.getFirstBigLetters((String) value);
					}
					if (((types[i] == MyCon.UpperString.class) || (types[i] == MyCon.LowerString.class)) && (value != null) && value instanceof MyCon.UpperString) {
						value = ((MyCon.UpperString) value).getString();
					}
				}
				this.setValueAt(value, row, i);
			}
		}
	}

	protected boolean checkValuesOnException(ValuePair[] values) {
		for (int i = 0; i < values.length; i++) {
			// A C.ExceptionGettingValueFromString value marks input that could not be parsed, and
			// one such value stops the whole insert or save.
			if ((values[i] != null) && (values[i].value != null) && (values[i].value instanceof C.ExceptionGettingValueFromString)) {
				return false;
			}
		}
		return true;
	}

	public void setValueAdditional(String field, Object value) {
		if (this.valuesAdditional == null) {
			valuesAdditional = new ArrayList();
		}
		// Replaces the value of an existing pair with the same field; a new field is appended,
		// unlike addAdditionalValue, which always appends.
		for (int i = 0; i < this.valuesAdditional.size(); i++) {
			if (this.valuesAdditional.get(i).field.equals(field)) {
				this.valuesAdditional.get(i).value = value;
				return;
			}
		}
		this.valuesAdditional.add(new ValuePair(field, value));
	}
}
