/*
 * A Swing table model that keeps its own column-class array and header array beside
 * DefaultTableModel's columns, and answers editability from one of three modes. When no types or
 * headers are given, it falls back to a shared id/code/name layout. Rows are found by scanning a
 * key column (column 0 by default) and comparing cells by type, and typed getters unwrap cells by
 * casting or by parsing their string form. addColumn(Class, String) grows types, headers and the
 * column count together, so the three stay in step.
 */
package K.common.helpingClasses;

import K.Lang;

import connection.MyCon;

import javax.swing.table.DefaultTableModel;

public class AnythingTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Modes for the isCellEditable field; any value other than the first two uses the per-column
	 * array.
	 */
	public final static int iNoneditable = 0;
	public final static int iEditable = 1;
	public final static int iByArray = 2;

	public final static String fieldListCommon[] = { "id", "code", "name" };
	public final static String[] headersCommon = { "id", Lang.getCaption("Kcode"), Lang.getCaption("Kname") };

	/**
	 * Parallel to headersCommon and fieldListCommon: a Long id, a String code and a FirstBigString
	 * name.
	 */
	public final static Class[] typesCommon = new Class[] { Long.class, String.class, MyCon.FirstBigString.class };
	// Field types

	public Class[] types;

	/**
	 * Under iByArray, cellsAreEditable must be set, because isCellEditable reads its length
	 * without a null check.
	 */
	public int isCellEditable = iNoneditable;

	public boolean[] cellsAreEditable; // used if cells are editable by array

	public String[] headers;

	/**
	 * Read by isFieldCompulsory; null or a shorter array means the missing columns are not
	 * compulsory.
	 */
	public boolean[] compulsoryFields; // fields wich user must fill

	public boolean tableIsRead = false;
	// indicates if table is readed from data base

	// Add a column to the model.
	public void addColumn(Class newType, String newHeader) {
		// The new count comes from types.length, not from getColumnCount, so types must already
		// cover every column.
		Class[] newTypes = new Class[this.types.length + 1];

		for (int col = 0; col < this.types.length; col++) {
			newTypes[col] = this.types[col];
		}

		newTypes[newTypes.length - 1] = newType;

		this.types = newTypes;

		// Header code
		this.setColumnCount(newTypes.length);

		String[] headers = new String[this.getColumnCount()];
		for (int col = 0; col < this.getColumnCount(); col++) {
			headers[col] = this.getColumnName(col);
		}
		// setColumnCount gives the new column a default name, which is overwritten here;
		// setColumnIdentifiers then installs the full list and the headers field mirrors it.
		headers[headers.length - 1] = newHeader;
		this.setColumnIdentifiers(headers);
		this.headers = headers;

	}

	public boolean containsColumnByHeader(String header) {
		if (getColumnByHeader(header) > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches the headers field for an exact match and returns the first index, or -1; a null
	 * header throws NullPointerException.
	 */
	public int getColumnByHeader(String header) {
		for (int i = 0; i < this.headers.length; i++) {
			if (header.equals(headers[i])) {
				return i;
			}
		}
		return -1;
	}

	// CONSTRUCTORS: ****************************************************************

	public AnythingTableModel(Class[] types, String[] headers) {
		// Null data starts the model with no rows. Null types and null headers fall back
		// independently, so passing four headers alone keeps three common types, and column 3 then
		// gets its class from kGetColumnClass.
		super(null, headers != null ? headers : AnythingTableModel.headersCommon);
		this.types = types != null ? types : AnythingTableModel.typesCommon;
		this.headers = headers != null ? headers : AnythingTableModel.headersCommon;
	}

	public AnythingTableModel(Class[] types, String[] headers, int isCellEditable) {
		this(types, headers);
		this.isCellEditable = isCellEditable;
	}

	public AnythingTableModel(String[] headers) {
		this(null, headers);
	}

	// Types: ***********************************************************************
	// ------------------------------------------------------------------------------

	public Class getColumnClass(int col) {
		// The types entry wins whenever the array covers the column; only columns beyond it are
		// inferred from data.
		if ((this.types != null) && (this.types.length > col)) {
			return this.types[col];
		} else {
			return kGetColumnClass(col);
		}
	}

	/**
	 * Returns the class of the first non-null cell, top to bottom; with no rows or only nulls it
	 * falls back to DefaultTableModel, which gives Object.class.
	 */
	public Class kGetColumnClass(int col) {
		// Try to find the class of the first value not null in the column
		for (int i = 0; i < this.getRowCount(); i++) {
			Object val = this.getValueAt(i, col);
			if (val != null) {
				return val.getClass();
			}
		}
		return super.getColumnClass(col);
	}

	// Editable: ********************************************************************
	// ------------------------------------------------------------------------------
	public boolean isCellEditable(int row, int col) {

		switch (isCellEditable) {

		case iNoneditable:
			return false;

		case iEditable:
			return true;

		default: // iByArray
			// Columns past the end of the array are read-only.
			if ((this.cellsAreEditable.length > col)) {
				return this.cellsAreEditable[col];
			} else {
				return false;
			}
		}
	}

	// DTM: **************************************************************************
	// -------------------------------------------------------------------------------

	public void addEmptyRow() {
		// Growing the row count appends one row filled with nulls.
		this.setRowCount(this.getRowCount() + 1);
	}

	/**
	 * Looks the key up in column 0 and returns null when the key is null or not found.
	 */
	public Object getKeyValue(Integer key, int col) {
		int keyRow = this.getKeyRow(key);

		if (keyRow == -1) {
			return null;
		}
		return this.getValueAt(keyRow, col);
	}

	public Object getKeyValue(Long key, int col) {
		int keyRow = this.getKeyRow(key);

		if (keyRow == -1) {
			return null;
		}
		return this.getValueAt(keyRow, col);
	}

	/**
	 * Dispatches on the key's runtime type; any other type, such as Double, leaves keyRow at -1
	 * and returns null.
	 */
	public Object getKeyValue(Object key, int colWithKey, int colWithValue) {
		if (key == null) {
			return null;
		}
		int keyRow = -1;
		if (key instanceof String) {
			keyRow = this.getKeyRow((String) key, colWithKey);
		} else if (key instanceof Long) {
			keyRow = this.getKeyRow((Long) key, colWithKey);
		} else if (key instanceof Integer) {
			keyRow = this.getKeyRow((Integer) key, colWithKey);
		}
		if (keyRow == -1) {
			return null;
		}

		return this.getValueAt(keyRow, colWithValue);
	}

	public int getKeyRow(Integer key) {
		return this.getKeyRow(key, 0);
	}

	public int getKeyRow(Long key) {
		return this.getKeyRow(key, 0);
	}

	public int getKeyRow(Integer key, int col) {
		if (key == null) {
			return -1;
		}
		int keyVal = key.intValue();
		int i;
		for (i = 0; i < this.getRowCount(); i++) {
			// Each cell is parsed from its string form, so a Long 42 or a String "42" matches an
			// Integer key 42; a null cell throws NullPointerException and non-numeric text throws
			// NumberFormatException.
			Integer val = new Integer(this.getValueAt(i, col).toString());
			if ((val != null) && (val.intValue() == keyVal)) {
				return i;
			}
		}
		return -1;
	}

	public int getKeyRow(Long key, int col) {
		if (key == null) {
			return -1;
		}
		long keyVal = key.longValue();
		int i;
		for (i = 0; i < this.getRowCount(); i++) {
			// The cast needs Long cells; an Integer cell throws ClassCastException, which is why
			// insertRecord stores ids in the column's own class.
			Long val = (Long) this.getValueAt(i, col);
			if ((val != null) && (val.longValue() == keyVal)) {
				return i;
			}
		}
		return -1;
	}

	public int getKeyRow(String key, int col) {
		if (key == null) {
			return -1;
		}
		int i;
		for (i = 0; i < this.getRowCount(); i++) {

			// The cast needs String cells in the key column.
			String val = (String) this.getValueAt(i, col);

			if ((val != null) && (val.equals(key))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Uses equals, so a Long 5 cell does not match an Integer 5 key.
	 */
	public int getKeyRow(Object key, int col) {
		if (key == null) {
			return -1;
		}

		int i;
		for (i = 0; i < this.getRowCount(); i++) {

			Object val = this.getValueAt(i, col);

			if ((val != null) && (val.equals(key))) {
				return i;
			}
		}
		return -1;
	}

	public boolean containsKey(Integer key) {
		if (this.getKeyRow(key) != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares string forms ignoring case, so "ABC" matches a cell "abc" and a Long 7 matches "7";
	 * a null cell throws NullPointerException.
	 */
	public int getRowByValue(Object value, int column) {
		if (value == null) {
			return -1;
		}

		String v = value.toString();
		int i;
		for (i = 0; i < this.getRowCount(); i++) {

			String o = this.getValueAt(i, column).toString();

			if (v.equalsIgnoreCase(o)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * A null cell gives null instead of the text "null".
	 */
	String getValuesAsString(int row, int col) {
		return (this.getValueAt(row, col) != null) ? this.getValueAt(row, col).toString() : null;
	}

	public double getDoubleValue(int row, int column) {
		// The cast needs a Double cell; a null cell reads as 0.
		Double val = (Double) this.getValueAt(row, column);
		if (val == null) {
			val = new Double(0);
		}
		return val.doubleValue();
	}

	public int getIntValue(int row, int column) {
		Integer val = (Integer) this.getValueAt(row, column);
		if (val == null) {
			return 0;
		}
		return val.intValue();
	}

	public long getLongValue(int row, int column) {
		// Parses the string form, so Integer, Long and numeric String cells all work; a null cell
		// throws NullPointerException.
		Long val = new Long(this.getValueAt(row, column).toString());
		if (val == null) {
			return 0;
		}
		return val.longValue();
	}

	public boolean getBooleanValue(int row, int column) {
		Boolean val = (Boolean) this.getValueAt(row, column);
		if (val == null) {
			return false;
		}
		return val.booleanValue();
	}

	public void countRows() {
		this.countRows(0);
	}

	/**
	 * Writes a 1-based sequence as Integer values: rows 0, 1, 2 get 1, 2, 3.
	 */
	public void countRows(int column) {
		for (int i = 0; i < this.getRowCount(); i++) {
			this.setValueAt(i + 1, i, column);
		}
	}

	public void insertEmptyRow(int row) {
		// Inserts a row of nulls at the index and shifts later rows down.
		Object[] rowValues = new Object[this.getColumnCount()];

		this.insertRow(row, rowValues);
	}

	public boolean isFieldCompulsory(int col) {
		if ((this.compulsoryFields != null) && (this.compulsoryFields.length > col) && this.compulsoryFields[col]) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts cells equal to value by equals, with null matching null; an Integer 1 is not counted
	 * for a Long 1.
	 */
	public int getRowCountWithValue(int col, Object value) {
		int rowCount = 0;

		for (int row = 0; row < getRowCount(); row++) {
			Object dtmValue = getValueAt(row, col);
			if (dtmValue == null) {
				if (value == null) {
					rowCount++;
				}
			} else if (dtmValue.equals(value)) {
				rowCount++;
			}
		}

		return rowCount;
	}

}
