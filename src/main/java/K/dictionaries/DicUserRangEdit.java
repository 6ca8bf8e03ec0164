/*
 * Edits which rangs a user holds: the table lists every rang with an access checkbox, filled by
 * copying the rang list and then ticking the rows found in user_rang for one user. saveTable
 * writes the ticks back by deleting all of that user's user_rang rows and inserting one row per
 * ticked rang. listenerFlag is switched off around programmatic cell changes and afterwards set
 * back.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;

import connection.MyCon;

import java.awt.Rectangle;

import javax.swing.JOptionPane;

public class DicUserRangEdit extends Dic {

	private static final long serialVersionUID = 1L;
	public Long userId;
	public static final int iRangId = 0;
	public static final int iRangName = 1;
	public static final int iAccessGranted = 2;

	boolean listenerFlag = true;

	public DicUserRangEdit() {
		super(Lang.getCaption("Krangs"), new Rectangle(30, 25, 40, 50));
		dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { Long.class, String.class, Boolean.class }, new String[] { "rang_id", Lang.getCaption("Kgroup"), Lang.getCaption("Kaccess") }, new String[] { "rang_id", "rang_id", "access" });
		dtm.iColumnWithId = 0;
		dtm.tableName = "user_rang";
		dtm.iColumnWithCode = -1;
		dtm.iColumnWithName = 1;
		dtm.iColumnForSorting = -1;
	}

	public void prepare() {
		super.prepare();
		C.hideColumn(tbl, 0);
		tbl.getColumnModel().getColumn(iRangName).setPreferredWidth(8000);
		tbl.getColumnModel().getColumn(iAccessGranted).setPreferredWidth(2000);
		dtm.isCellEditable = iAccessGranted;
		dtm.cellsAreEditable = new boolean[] { false, false, true };

	}

	public void setDicSelectionOrEdition(int dicSelectionOrEdition) {
		removeDicEdition(dicSelectionOrEdition);
	}

	public void refreshTypicalValues(String queryWhereWWW) {
		// won't be used here
	}

	/**
	 * A null userId stops before any SQL runs; otherwise a false from saveTableReal is followed by
	 * MyCon.rollback.
	 */
	public boolean saveTable(Long userId) {
		if (userId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error user id = null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (saveTableReal(userId) == false) {
			MyCon.rollback();
			return false;
		}
		return true;
	}

	public boolean deleteRangsOfUser(Long userId) {
		String q = "delete from user_rang where user_id = " + userId;
		if (MyCon.executeUpdate(q, Lang.getCaption("KerrorRemovingRangForUser")) == false) {
			MyCon.rollback(false);
			return false;
		}
		return true;
	}

	private boolean saveTableReal(Long userId) {

		// Delete first, then re-insert: unticked rangs vanish simply by not being inserted again.
		// With rangs 3 and 7 ticked for user 12, this runs one delete and then two inserts.
		if (deleteRangsOfUser(userId) == false) {
			return false;
		}

		for (int row = 0; row < dtm.getRowCount(); row++) {
			boolean rangIsChecked = dtm.getBooleanValue(row, iAccessGranted);
			if (rangIsChecked == true) {
				// The rang has been checked - we have to write it to the user_rang
				// table into database
				Long rangId = (Long) dtm.getValueAt(row, iRangId);
				if (rangId == null) {
					JOptionPane.showMessageDialog(C.mainFrame, "Error rang id = null.", "", JOptionPane.ERROR_MESSAGE);
					return false;
				}
				String q = "insert into user_rang (user_id, rang_id) values(" + userId + ", " + rangId + ")";
				if (MyCon.executeUpdate(q, Lang.getCaption("KerrorSettingRangForUser")) == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Tests fixed row 0 of the access column, so it relies on the rang list keeping the row order
	 * of the source it was copied from.
	 */
	public boolean isAdmin() {
		if (dtm.getBooleanValue(0, 2) == true) {
			return true;
		}
		return false;
	}

	public boolean isRegistrator() {
		// Same as isAdmin, but for row 2.
		if (dtm.getBooleanValue(2, 2) == true) {
			return true;
		}
		return false;
	}

	public void updateWithoutListener(int row, Boolean val) {
		boolean oldOne = listenerFlag;
		switchListener(false);
		dtm.setValueAt(val, row, 2);
		switchListener(oldOne);
	}

	/**
	 * Clears all rows, then copies every cell of W.dicUserRangs.dtm into the same row and column;
	 * unlike the other bulk updates, it ends with the listener flag set to true instead of the
	 * earlier value.
	 */
	public boolean fillTableWithData() {

		W.makeDicUserRangs();

		switchListener(false);

		dtm.setRowCount(0);
		for (int i = 0; i < W.dicUserRangs.dtm.getRowCount(); i++) {
			dtm.addEmptyRow();
			for (int j = 0; j < W.dicUserRangs.dtm.getColumnCount(); j++) {
				dtm.setValueAt(W.dicUserRangs.dtm.getValueAt(i, j), i, j);
			}
		}

		switchListener(true);
		return true;
	}

	public void emptyTable() { // Make all rangs unchecked
		boolean oldOne = listenerFlag;
		switchListener(false);

		for (int row = 0; row < dtm.getRowCount(); row++) {
			dtm.setValueAt(null, row, iAccessGranted);
		}
		switchListener(oldOne);
	}

	/**
	 * Clears all ticks, then for a non-null id ticks each row whose rang id appears in user_rang
	 * for that user, skipping ids with no row here. userId is recorded even when reading fails; ok
	 * reports the failure.
	 */
	public boolean fillForUser(Long id) {

		emptyTable();
		if (id == null)
			return true;

		boolean oldOne = listenerFlag;
		switchListener(false);

		String q = "select rang_id from " + dtm.tableName + " where user_id = " + id;
		MyCon.resultset1 = MyCon.executeQuery(q);

		boolean ok = true;
		try {
			while (MyCon.resultset1.next()) {
				long rang_id = MyCon.resultset1.getLong(1);

				int row = dtm.getKeyRow(Long.valueOf(rang_id), iRangId);
				if (row < 0)
					continue;
				dtm.setValueAt(true, row, 2);
			}
		} catch (Exception e) {
			ok = false;
			MyCon.showError(e, "Error loading access for user.", q);
		} finally {
			switchListener(oldOne);
		}

		userId = id;
		return ok;

	}

	public void switchListener(boolean flag) {
		listenerFlag = flag;
	}

}
