/*
 * Manages the rooms dictionary, where a room's number lives in sl_rooms and its description in
 * sl_room_descriptions, one row per language. The model reads both through a left join for the
 * current language, and the inner model subclass overrides insert and save to write the two tables
 * inside one transaction, restoring the earlier auto-commit mode afterwards. deleteSelectedRecord
 * removes the selected room and its descriptions the same way, and prepare hides the id column.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class DicRooms extends Dic {

	public static final int iId = 0;
	public static final int iCode = 1;
	public static final int iText = 2;

	public DicRooms(Rectangle coords) {
		super(Lang.getCaption("Krooms"), coords);
		dictionaryId = 1010;

		dtm = new AnythingTableModelWithSqlAndSortingRooms(new Class[] { Long.class, Integer.class, MyCon.FirstBigString.class }, new String[] { "id", Lang.getCaption("Knumber"), Lang.getCaption("Kdescription") }, new String[] { "sl_rooms.id", "number", "sl_room_descriptions.description" });
		// Putting the language condition in the join rather than a WHERE clause keeps rooms that
		// have no description in the current language; their description cell is null, which
		// saveRecord relies on.
		dtm.tableName = "sl_rooms left join sl_room_descriptions on sl_rooms.id = sl_room_descriptions.room_id AND sl_room_descriptions.language = " + Lang.language;
		dtm.orderField = "number";
	}

	class AnythingTableModelWithSqlAndSortingRooms extends AnythingTableModelWithSqlAndSorting {

		public AnythingTableModelWithSqlAndSortingRooms(Class[] classes, String[] columnNames, String[] fieldList) {
			super(classes, columnNames, fieldList);
		}

		/**
		 * Inserts the number into sl_rooms, writes the new id from the database into the id pair
		 * of val, inserts the description and commits; a failure after auto-commit is switched off
		 * rolls back, restores the mode and returns false without touching the model.
		 */
		public boolean insertRecord(ValuePair[] val, ArrayList<ValuePair> valuesAdditional) {

			if (checkValuesOnException(val) == false) {
				return false;
			}

			// Only the number pair at index 1 goes to sl_rooms; id and description are handled
			// separately.
			ValuePair[] value = new ValuePair[] { val[1] };

			boolean autoCommitMode = MyCon.getAutoCommit();
			if (MyCon.setAutoCommit(false) == false) {
				return false;
			}

			if (Mysql.makeInsertWithoutAutoCommit("sl_rooms", value) == false) {
				rollbackAndRestoreAutoCommit(autoCommitMode);
				return false;
			}

			if (iColumnWithId > -1) {
				Long lastInsertedId = Mysql.getLastInsertedId();
				if (lastInsertedId == null) {
					rollbackAndRestoreAutoCommit(autoCommitMode);
					return false;
				}
				// insert last id for new data into val in order to update the table model correctly
				val[iColumnWithId].value = lastInsertedId;
			}
			// insertDescription has already rolled back on failure, so this only returns.
			if (insertDescription(val, autoCommitMode) == false) {
				return false;
			}

			if (MyCon.commit() == false) {
				rollbackAndRestoreAutoCommit(autoCommitMode);
				return false;
			}
			MyCon.setAutoCommit(autoCommitMode);

			updateDtmWithNewRow(val);
			return true;
		}

		boolean insertDescription(ValuePair[] val, boolean autoCommitMode) {

			ValuePair[] value = getValuesForInsertingDescription(val);

			if (Mysql.makeInsertWithoutAutoCommit("sl_room_descriptions", value) == false) {
				rollbackAndRestoreAutoCommit(autoCommitMode);
				return false;
			}
			return true;
		}

		/**
		 * Reads the room id from val[0], so insertRecord must have stored the new id there first;
		 * the language pair ties the text in val[2] to Lang.language.
		 */
		ValuePair[] getValuesForInsertingDescription(ValuePair[] val) {

			return new ValuePair[] { new ValuePair("room_id", val[0].value), new ValuePair("language", Lang.language), val[2] };
		}

		public boolean saveRecord(ValuePair[] val, int row, ArrayList<ValuePair> valuesAdditional) {
			if (iColumnWithId < 0) {
				JOptionPane.showMessageDialog(C.mainFrame, "Field with ID is not determined. (From AnythingTableModelWithSQL).", "", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (checkValuesOnException(val) == false) {
				return false;
			}

			boolean autoCommitMode = MyCon.getAutoCommit();
			if (MyCon.setAutoCommit(false) == false) {
				return false;
			}

			ValuePair[] valuesWhere = new ValuePair[] { val[0] };
			ValuePair[] value = new ValuePair[] { val[1] };

			if (Mysql.makeUpdate("sl_rooms", value, null, valuesWhere) == false) {
				rollbackAndRestoreAutoCommit(autoCommitMode);
				return false;
			}

			// Is there a record for this language?
			if (DicRooms.this.dtm.getValueAt(row, iText) != null) { // If so, update this description

				value = new ValuePair[] { val[2] };
				valuesWhere = new ValuePair[] { new ValuePair("room_id", val[0].value), new ValuePair("language", Lang.language) };

				if (Mysql.makeUpdate("sl_room_descriptions", value, null, valuesWhere) == false) {
					rollbackAndRestoreAutoCommit(autoCommitMode);
					return false;
				}

			} else { // If no data in description - insert!
				if (insertDescription(val, autoCommitMode) == false) {
					return false;
				}
			}

			if (MyCon.commit() == false) {
				rollbackAndRestoreAutoCommit(autoCommitMode);
				return false;
			}
			MyCon.setAutoCommit(autoCommitMode);

			updateExistingRowInDtm(val, row);
			return true;
		}

	}// end class

	/**
	 * Deletes the room and then its descriptions in every language within one transaction; the row
	 * is the selected view row mapped through the sorter to the model.
	 */
	protected boolean deleteSelectedRecord() {
		String q;
		int row = tbl.convertRowIndexToModel(tbl.getSelectedRow());
		Long rowId = (Long) dtm.getValueAt(row, dtm.iColumnWithId);

		q = "delete from sl_rooms where " + dtm.fieldList[dtm.iColumnWithId] + " = " + rowId;

		boolean autoCommitMode = MyCon.getAutoCommit();
		if (MyCon.setAutoCommit(false) == false) {
			dtm.rollbackAndRestoreAutoCommit(autoCommitMode);
			return false;
		}

		if (MyCon.executeUpdate(q, Lang.getCaption("KdataWeren'tDeleted") + ". Error deleting from AnythingTableModel \"sl_rooms\"") == false) {
			dtm.rollbackAndRestoreAutoCommit(autoCommitMode);
			return false;
		}
		q = "delete from sl_room_descriptions where room_id = " + rowId;

		if (MyCon.executeUpdate(q, Lang.getCaption("KdataWeren'tDeleted") + ". Error deleting from AnythingTableModel \"sl_room_descriptions\"") == false) {
			dtm.rollbackAndRestoreAutoCommit(autoCommitMode);
			return false;
		}

		if (MyCon.commit() == false) {
			dtm.rollbackAndRestoreAutoCommit(autoCommitMode);
			return false;
		}
		MyCon.setAutoCommit(autoCommitMode);
		return true;
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, iId);
		tbl.getColumnModel().getColumn(iCode).setPreferredWidth(150);
		tbl.getColumnModel().getColumn(iText).setPreferredWidth(850);
	}
}
