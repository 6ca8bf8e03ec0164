/*
 * Shows one patient's active notes from registry_notes in a dictionary window and adjusts how its
 * rows are inserted, updated and deleted. The constructor builds a three-column table model, keeps
 * patient_id as an extra model value and limits the query to that patient's rows whose user_id_out
 * is null. prepare then hides the id column and sizes the other two. Deleting a note first reads
 * its registry_id so that, once the note row is gone, the matching registry row's hasnote flag can
 * be reset to 0.
 */
package K;

import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.dictionaries.Dic;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Rectangle;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class DicShowNotes extends Dic {
	private static final long serialVersionUID = 1L;
	/**
	 * Model column indexes for id, date and note text, in the order the constructor declares the
	 * three columns.
	 */
	public static final int iId = 0;
	public static final int iDate = 1;
	public static final int iText = 2;
	
	public DicShowNotes(Rectangle coords, Long patientId) {
		super(Lang.getCaption("KshowNotes") + ": " + C.leftPanel.getPatientNameById(patientId), coords);
		if (coords != null)
			this.setBounds(coords);
		dtm = new AnythingTableModelWithSqlAndSorting(
				new Class[]  { Long.class,                   Date.class,             String.class},
				new String[] { "id",                   Lang.getCaption("Kdate"),    Lang.getCaption("Kwarning")},
				new String[] { "id",                   "data_in",                   "note"           });

		// One entry per model column; the note text gets three rows, while id and date get one
		// each.
		rowCountsInFields = new int[] {1,1,3};

		dtm.valuesAdditional = new ArrayList<ValuePair>();
		// patient_id is kept as an extra value on the model, tying the rows of this window to the
		// patient named in its title.
		dtm.valuesAdditional.add (new ValuePair("patient_id", patientId));
		dtm.tableName = "registry_notes";
		// patientId is joined straight into the clause, and rows whose user_id_out is set are left
		// out of the list.
		dtm.queryWhere = " WHERE patient_id = " + patientId + " and user_id_out is null";

	}
	
	@Override
	public void prepare() {
		super.prepare();
		// Column 0 holds the id (iId); it stays in the model because delete reads it, but it is
		// hidden from view.
		C.hideColumn(tbl, 0);
		tbl.getColumnModel().getColumn(1).setPreferredWidth(110);
		tbl.getColumnModel().getColumn(2).setPreferredWidth(890);
		
	}
	/**
	 * Modifications for registry_notes. Sets registry.hasnote = 0
	 */
	@Override
	protected boolean deleteSelectedRecord() {
		// The view row is mapped to the model row so that sorting cannot pick the wrong record;
		// the id is read from model column 0.
		int rowForDelete = tbl.convertRowIndexToModel(tbl.getSelectedRow());
		Long id = (Long) this.dtm.getValueAt(rowForDelete, 0);
		// The registry link has to be read before deleteRecord removes the row. If no row is found
		// or the read fails, registry_id stays null and the registry update is skipped.
		ResultSet rs = MyCon.executeQuery("select registry_id from registry_notes where id =" + id);
		String registry_id = null;
		try {
			if (rs.next()) {
				registry_id = rs.getString(1);
			}
		} catch (SQLException e) {
			MyCon.showError(e, "Error loading registry_id.", null);
		}
		finally {
			Mysql.close(rs);
		}
		boolean deleted = this.dtm.deleteRecord(rowForDelete);
		if (deleted && registry_id != null) {
			ValuePair[] valuesWhereRegistry = { new ValuePair("id", registry_id)};
			ValuePair[] valuesRegistry = { new ValuePair("hasnote", 0 )};
			Mysql.makeUpdate("registry", valuesRegistry, null, valuesWhereRegistry);
		}
		// hasnote is cleared only after the note row itself is deleted; the registry tab is then refreshed.
		C.tabRegistry.fillRegistry(false);
		
		return deleted; 
	}
	
	@Override()
	public ArrayList<ValuePair> getAdditionalValuesForInsert() {
		ArrayList<ValuePair> values =
			ValuePair.addValuePair(super.getAdditionalValuesForInsert(), new ValuePair("user_id_in", Password.userid));
		return values;
	}
	
	
	@Override()
	public ArrayList<ValuePair> getAdditionalValuesForUpdate() {
		ArrayList<ValuePair> values =
			ValuePair.addValuePair(super.getAdditionalValuesForUpdate(), new ValuePair("user_id_edit", Password.userid));
		return values;
	}
}
