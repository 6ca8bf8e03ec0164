package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.MyCon;
import connection.Password;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Tab with one visit card of the current patient: complaints, diagnoses, procedures with their
 * NSCPs and remarks, and warnings. It reads the visit selected in jtVisits and saves it with all
 * its parts in one transaction.
 */
public class BlankPacientCard extends TabWithChanges{

  public Long registryIdForNewVisit;
  boolean nscpRemarkFixation = false;
  boolean complaintsChangedByUser = false;
  
  Vector<Long> vectorDeletedProcedures = new Vector<Long>();
  Vector<Long> vectorDeletedNSCP = new Vector<Long>();
  Vector<Long> vectorDeletedDiagnoses = new Vector<Long>();
  public JLabel jlRaviluguNumber;
  public JCheckBox jcbTypicalTreatment;
  public JCheckBox jcbTypicalProcedureRemark;
  boolean typicalTreatmentIsSaved = true;
  KDateChooser dcVisitClosingDate;
  private boolean jcheckRaviluguJustClosed = false;

		public JTextPaneComplaints jtfComplaints;

		public JTableWithLastRow jtDiagnoses;

		public JTextPane jtfTreatment;

		public JTableWithLastRow jtWarnings;

		public JTableWithLastRow jtVisits;

		public JTableWithLastRow jtProcedures;

		public JTextPane jtfProceduresText;

		public JTableWithLastRow jtNSCP;

		public DicAnalise dicResults;
		public AnythingTableModelWithListener dtmResults;

		public AnythingTableModelWithListener dtmProcedures;

		public AnythingTableModelWithListener dtmNSCP;

		public AnythingTableModelWithListener dtmDiagnoses;

		/**
		 * Replaces all rows in dtmDiagnoses with diagnoses of the given visit.
		 */
		public boolean readDiagnoses(Long visitId) {
			// A fresh read drops any rows queued for deletion.
			dtmDiagnoses.setRowCount(0);
			vectorDeletedDiagnoses.clear();
			String query = "select visit_diagnoses.id, sl_diagnos.kod, d_sign, diagnos, sl_diagnos.id, is_final from "
					+ "visit_diagnoses left join sl_diagnos on d_code = sl_diagnos.id WHERE visit_id = "
					+ visitId;

			MyCon.executeQuery(query, Lang.getCaption("KerrorReadingDiagnoseTable"));
			try {
				while (MyCon.resultset1.next()) {
					int row = dtmDiagnoses.getRowCount();
					dtmDiagnoses.setRowCount(row + 1);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getLong(1), row, 0);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(2), row, 2);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(3), row, 3);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(4), row, 5);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getLong(5), row, 1);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getInt(6), row, 4);
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingDiagnoseTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Rows just loaded must not count as unsaved changes.
			this.nullAllFlagsChanged(dtmDiagnoses, 6);
			dtmDiagnoses.changesAreSaved = true;
			setTreatmentAvailable();
			setTypicalTreatment();
			return true;
		}

		/**
		 * Replaces all rows in dtmProcedures with procedures of the given visit.
		 */
		public boolean readProcedures(Long visitId) {
			jtProcedures.listenerEnabled = false;
			dtmProcedures.setRowCount(0);
			vectorDeletedProcedures.clear();
			String query = "select visit_procedures.id, kod, proc, sl_procedures.id, payed, billed,"
					+ " proc_time, proc_count from "
					+ "visit_procedures"
					+ " left join sl_procedures on p_code = sl_procedures.id where visit_id = "
					+ visitId;
			MyCon.executeQuery(query, Lang.getCaption("KerrorReadingProcedureTable"));
			try {
				while (MyCon.resultset1.next()) {
					int row = dtmProcedures.getRowCount();
					dtmProcedures.setRowCount(row + 1);
					dtmProcedures.setValueAt(MyCon.resultset1.getLong(1), row, 0);
					dtmProcedures.setValueAt(MyCon.resultset1.getString(2), row, 1);
					dtmProcedures.setValueAt(MyCon.resultset1.getString(3), row, 2);
					dtmProcedures.setValueAt(MyCon.resultset1.getLong(4), row, 4);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(5), row, 7);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(6), row, 8);
					dtmProcedures.setValueAt(MyCon.resultset1.getDate(7), row, 9);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(8), row, 11);
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingProcedureTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Selects the first procedure when none is selected, so that readNSCP and
			// readProcedureRemark have a procedure to show.
			if (jtProcedures.getSelectedRow() < 0 && jtProcedures.getRowCount() > 0)
				jtProcedures.getSelectionModel().setSelectionInterval(0, 0);
			jtProcedures.listenerEnabled = true;
			// readNSCP needs dtmProcedures filled, because it builds its query from the procedure
			// ids.
			setNSCPEnabled();
			readNSCP();
			// readProcedureRemark below queries the database only for a row whose columns 5 and 6
			// are both null, so these columns are reset first. Column 5 then holds the loaded
			// remark text.
			this.nullAllFlagsChanged(dtmProcedures, 3);
			this.nullAllFlagsChanged(dtmProcedures, 6);
			this.nullAllFlagsChanged(dtmProcedures, 5);
			readProcedureRemark();
			return true;
		}
		
		/**
		 * Replaces all rows in dtmNSCP with NSCPs of the procedures in dtmProcedures.
		 */
		public boolean readNSCP() {
			jtNSCP.listenerEnabled = false;
			dtmNSCP.setRowCount(0);
			vectorDeletedNSCP.clear();
			// With no procedures the where clause would be "()", so the method returns before
			// building it. The NSCP table is left empty.
			if (dtmProcedures.getRowCount()<=0) return true;
			StringBuffer whereProcIds = new StringBuffer("");
			whereProcIds.append("(");
			// For procedure ids 5 and 9 this builds "(proc_id = 5 OR proc_id = 9)". Column 0 of
			// dtmProcedures holds the visit_procedures id.
			for (int i=0; i<dtmProcedures.getRowCount(); i++)
			{
				if(i>0) whereProcIds.append(" OR ");
				whereProcIds.append("proc_id = "+dtmProcedures.getValueAt(i, 0));
			}
			whereProcIds.append(")");
			String query = "select visit_nscps.id, n_code, kod, nscp, proc_id from "
				+ "visit_nscps left join sl_nscps on n_code = sl_nscps.id where "
				+ whereProcIds.toString();
			MyCon.executeQuery(query, Lang.getCaption("KerrorReadingNSCPTable"));
			
			try {
				while (MyCon.resultset1.next()) {
					int row = dtmNSCP.getRowCount();
					dtmNSCP.setRowCount(row + 1);
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(1), row, 0);
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(2), row, 1);
					dtmNSCP.setValueAt(MyCon.resultset1.getString(3), row, 2);
					dtmNSCP.setValueAt(MyCon.resultset1.getString(4), row, 3);
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(5), row, 4);
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingNSCPTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			jtNSCP.listenerEnabled = true;
			if (jtNSCP.getSelectedRow() < 0 && jtNSCP.getRowCount() > 0) {
				jtNSCP.getSelectionModel().setSelectionInterval(0, 0);
			}
			showNSCP();
			return true;
		}
		
		void showNSCP() {
			setNSCPRowFilter();
			if(jtNSCP.getRowCount()>0)
				jtNSCP.setRowSelectionInterval(0, 0);
		}
		
		void setNSCPRowFilter() {
	        // The cast below needs a TableRowSorter on jtNSCP. The old filter is cleared before
	        // the new one is set.
	        setNSCPRowSorter();    
	        ((TableRowSorter)jtNSCP.getRowSorter()).setRowFilter(null);
	        
	        int procRow = jtProcedures.getSelectedRow();
			Long procId;
			// -1 matches no NSCP, so with no procedure selected the NSCP table shows no rows.
			if (procRow < 0)
				procId = (long) -1;
			else
				procId = (Long) jtProcedures.getValueAt(procRow,
												jtProcedures.convertColumnIndexToView(0));
	        // Column 4 of dtmNSCP holds proc_id, filled by readNSCP.
	        RowFilter rowFilter = RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, procId, 4);
	        // Show only NSCPs of the selected procedure
	        ((TableRowSorter)jtNSCP.getRowSorter()).setRowFilter(rowFilter);
		}

		/**
		 * Shows the remark of the selected procedure, reading it from the
		 * database when it is not loaded yet.
		 */
		boolean readProcedureRemark() {
			// Pending edits of the previous remark are kept before the pane is cleared.
			fixChangesInProcedureRemark();
			// nscpRemarkFixation is raised around each setText made by code, so that the change
			// can be told apart from typing.
			nscpRemarkFixation = true;
			jtfProceduresText.setText("");
			nscpRemarkFixation = false;
			int procRow = jtProcedures.getSelectedRow();
			String remarkText;
			// With no valid selection the pane stays empty and the method still returns true.
			if (procRow < 0 || procRow >= jtProcedures.getRowCount())
				return true;
			int rowInModel = jtProcedures.convertRowIndexToModel(procRow);
			// The remark is loaded once per row and kept in column 5. If the saved remark is null
			// or empty, the current user's typical remark for the procedure code is used instead.
			if (dtmProcedures.getValueAt(rowInModel, 6)==null 
					&& dtmProcedures.getValueAt(rowInModel, 5)==null)
			{
				Long procId = (Long) jtProcedures.getValueAt(procRow,
						jtProcedures.convertColumnIndexToView(0));
				remarkText = readRemarkForProcedure(procId);
				if (remarkText == null || remarkText.equals("")) {
					String procCode = (String) jtProcedures.getValueAt(procRow,
										jtProcedures.convertColumnIndexToView(1));
					remarkText = readTypicalRemarkForProcedure(procCode);
					}
				if (remarkText == null) remarkText = "";
				// Stored as "" when nothing is found, so that selecting the row again does not
				// query the database again.
				dtmProcedures.setValueAt(remarkText, rowInModel, 5);
			}
			nscpRemarkFixation = true;
			String procedureRemark = (String) dtmProcedures.getValueAt(rowInModel, 5);
			if (procedureRemark==null) procedureRemark = "";
			jtfProceduresText.setText(procedureRemark);
			nscpRemarkFixation = false;
			Boolean remarkIsTypical = dtmProcedures.getBooleanValue(rowInModel, 10);
			jcbTypicalProcedureRemark.setSelected(remarkIsTypical);
			return true;
		}

		/**
		 * Finds and returns typical remark of the current user for given procedure.
		 */
		String readTypicalRemarkForProcedure(String procCode) {
			// Escape the code so that it cannot break out of the string literal
			String safeProcCode = procCode == null ? null
					: procCode.replace("\\", "\\\\").replace("'", "''");
			String query = "select text from typical_proc_remarks where id_doctor = "
					+ Password.userid
					+ " and proc_code = '" + safeProcCode + "'";
			MyCon.executeQuery(query, "Error reading typical remark for procedure.");			
			String remarkText = null;
			try {
			// Only the first matching row is used. Null is returned when there is no row or the
			// read fails.
			if (MyCon.resultset1.next())
				remarkText = MyCon.resultset1.getString(1);
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						"Error reading typical remark for procedure.",
						"", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return remarkText;
		}

		/**
		 * Finds and returns remark text for given procedure.
		 */
		String readRemarkForProcedure(Long procId) {
			String query = "select visit_procedures.p_text from "
					+ "visit_procedures where id = " + procId;
			MyCon.executeQuery(query, Lang.getCaption("KerrorReadingRemarkFromNSCPTable"));		
			String remarkText = null;
			try {
			// Null is returned when the procedure row is missing or the read fails.
			if (MyCon.resultset1.next())
				remarkText = MyCon.resultset1.getString(1);
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingRemarkFromNSCPTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return remarkText;
		}

		/**
		 * Reads the visit selected in jtVisits with all its parts.
		 */
		public boolean readCurrentVisit() {
			setDiagnosesAvailable();
			jcbTypicalTreatment.setSelected(false);
			clearAllFields();
			if (!readWarnings()) {
				JOptionPane.showMessageDialog(C.mainFrame, "Error ridding warnings", "", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			int row = this.jtVisits.getSelectedRow();
			if(row<0 || row>=jtVisits.getRowCount()) return true;
				// There is no visit in visits table
			jlRaviluguNumber.setText(String.valueOf(
					jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(1))));
			Long visitId = (Long) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(0));
			Date visitClosingDate = (Date) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(4));
			// The closing date can be edited only while the visit is still open.
			dcVisitClosingDate.setEnabled(visitClosingDate == null);
			dcVisitClosingDate.setDateWithoutListeners(visitClosingDate);
			// An unsaved visit has nothing to read. It only gets an empty complaint row.
			if(visitId == null) {
				this.addEmptyComplaint(false);
				return true; // The visit is not saved yet
			}
			if(!readComplaintsTreatmentsAndBillClosed(visitId)) return false;
			if(!readDiagnoses(visitId)) return false;
			if(!readBills(visitId)) return false;
			if(!readResults(visitId, this.dtmResults)) return false;
			dicResults.dtm.setValueAdditional("vis_id", visitId);
			
			readProcedures(visitId);
			setEditionEnabled();
			this.addEmptyComplaint(false);
			// Marked as saved after all reads, so loading is not taken for a user change.
			setChangesAreSaved();
			complaintsChangedByUser = false;
			return true;		
		}

		/**
		 * Adds procedure 3004 and, if the given visit type has its own
		 * procedure, that procedure too.
		 */
		public void addSecondaryVisitProcedure(Integer currentVisitType) {
			if(!this.getEditionEnabled()) return;
			addProcedure3004("3004");
			int rowVisit = W.dicVisits.dtm.getKeyRow(currentVisitType,
					W.dicVisits.dtm.iColumnWithId);
			if (rowVisit > -1) {
				String procCode = (String) W.dicVisits.dtm.getValueAt(rowVisit, 4);
				// "0" means the visit type has no procedure of its own. 3004 is skipped because it
				// was already added.
				if (procCode != null && !procCode.equals("0")
						&& !procCode.equals("3004"))
					addProcedure3004(procCode);
			}
		}

		/**
		 * Adds procedure with given code and sets its time to now.
		 *
		 * @param procedureCode
		 */
		void addProcedure3004(String procedureCode) {
			// Any procedure code is accepted despite the method name. A code not found in the
			// dictionary adds nothing.
			W.makeDicProcedures();
			W.dicProcedures.selectedRow = W.dicProcedures.dtm.getKeyRow(
					procedureCode, 1);
			if (W.dicProcedures.selectedRow < 0)
				return;
			addSelectedProcedure();
			// The new procedure is taken to be the last row, and its time (column 9) is set to
			// now.
			dtmProcedures.setValueAt(new Date(), dtmProcedures.getRowCount() - 1, 9);
			setNSCPEnabled();
		}

		/**
		 * Checks whether a secondary visit of the current patient with the
		 * current doctor is registered for today.
		 *
		 * @return true if such a registry record exists
		 */
		boolean checkSecondaryVisitExistsToday() {
			KDate today = new KDate();
			String query = "select id from registry" + " where doctor_id = "
					+ C.leftPanel.getDoctorId() + " and patient_id = "
					+ C.leftPanel.getPatientId() + " and date = '"
					+ today.toMysqlString() + "'" + " and visit_type = 2";
			MyCon.resultset1 = MyCon.executeQuery(query);
			if (MyCon.resultset1 == null)
				return false;
			try {
				if (MyCon.resultset1.next())
					return true;
			} catch (SQLException ex) {
				MyCon.showError(ex, "Error determining secondary visits.", query);
				return false;
			}
			return false;
		}

		/**
		 * Checks if there is a procedure with code 3004 in table dtmProcedures
		 * for current date.
		 *
		 * @return true if procedure with code 3004 exists else false
		 */
		boolean checkProcedure3004Exists() {
			KDate today = new KDate();
			for (int i = 0; i < dtmProcedures.getRowCount(); ++i) {
				String proccode = (String) dtmProcedures.getValueAt(i, 1);
				if (proccode != null && proccode.equals("3004")) {
					Date startDate = (Date) dtmProcedures.getValueAt(i, 9);
					// Only the date part of the procedure time is compared with today.
					if (startDate != null && today.equalsByDate(startDate))
						return true;
				}
			}
			return false;
		}

		@Override
		public boolean saveForm() {
			try {
				return saveCurrentVisit(true);
			} catch (Exception e) {
				MyCon.showDefaultError(e);
				return false;
			}
		}

		/**
		 * Makes appropriate checks, asks some questions, and updates visit with all
		 * its internals in the database. (The latter is done by
		 * saveCurrentVisitReal)
		 */
		public boolean saveCurrentVisit(boolean showMessage) {
			// Turned off before the checks, so everything written by saveCurrentVisitReal stays in
			// one transaction.
			if(!MyCon.setAutoCommit(false)) return false;
			if(!getEditionEnabled()) {
				JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("KyouDontHaveAcessForSavingThisVisit"),
					"", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(isVisitClosed()) {
				int res = YesOrNoCancelDialog.showIt(Lang.getCaption("KthisVisitIsClosedDoYouWantToSaveChanges"));
				// Only the answer 0 continues saving a closed visit.
				if(res!=0) return false;
			}
			if(jtVisits.lastRow<0) {
				JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("KthereIsNoVisitToSave"),
					"", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// saveCurrentVisitReal returns false at the first failing step without committing, so
			// the rollback undoes every part already written.
			if(!saveCurrentVisitReal()) {
				MyCon.rollback(false);
				JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder()
						.append("<html><font color=red>")
						.append(Lang.getCaption("KsavingUnSuscessful")).toString(), "",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The bill is saved only after saveCurrentVisitReal has committed and turned
			// autocommit back on. A failure here therefore leaves the visit changes saved.
			if(!C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved()) {
				if(!C.mainFrame.rightPanel.tabBill.blankBill.saveForm()) {
					JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder()
						.append("<html><font color=red>")
						.append(Lang.getCaption("KsavingUnSuscessful"))
						.append(". Error saving changes in bill.").toString(), "",
						JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			setEditionEnabled();
			if(showMessage) {
				loadRightTables();
				JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder()
					.append("<html><font color=#009900>")
					.append(Lang.getCaption("KsavingSuscessful")).toString(), "",
					JOptionPane.INFORMATION_MESSAGE);
			}
			return true;
		}

		/**
		 * Checks the values and saves the visit with all its parts in one
		 * transaction.
		 */
		boolean saveCurrentVisitReal() {
			// If fields are in editing mode, we save values of this fields
			// into their TableModels.
			// Must be before any checks and updates
			stopCellEditing();
			// Checks run before any database write, and after stopCellEditing so that they see the
			// values being typed.
			if(!checkValuesBeforeSaving()) return false;
			if(!MyCon.setAutoCommit(false)) return false;
			if(!saveJustVisit()) return false; 
			if (!typicalTreatmentIsSaved && !makeTypicalTreatment())
				return false;
			if (!saveDiagnoses()) return false;
			if (!saveProcedures()) return false;
			if (!saveNSCP()) return false;
			if(!saveSeakLeave()) return false;
			if (!savePrescriptions()) return false;
			if(!updateVisitIdInRegistryTable()) return false;
			// The bill is rebuilt and saved inside the same transaction only when both the visit
			// and the bill have a closing date.
			if(dcVisitClosingDate.getDate()!=null 
					&& C.mainFrame.rightPanel.tabBill.blankBill.jtfArveLopetatud.getDate()!=null) {
				if(!C.mainFrame.rightPanel.tabBill.blankBill.readMainBillInfo()) return false;
				if(!C.mainFrame.rightPanel.tabBill.blankBill.fillDtmBill()) return false;
				if(C.mainFrame.rightPanel.tabBill.saveBill(false)==null) return false;
			}
			// Autocommit is turned back on only after a successful commit.
			if(!MyCon.commit()) return false;
			if(!MyCon.setAutoCommit(true)) return false;
			setEditionEnabled();
			setChangesAreSaved();
			return true;
		}

		boolean updateVisitIdInRegistryTable() {
			// Only a visit created from a registry record has a registry row to link.
			if(registryIdForNewVisit==null) return true;
			Long visitId = getCurrentVisitId();
			if(visitId==null) return false;
			String query = "update registry set visit_id = "+visitId
				+" where id = "+registryIdForNewVisit
				+" and visit_id <>"+visitId;
			if(!MyCon.executeUpdate(query, 
				"Error updating registry id")) return false;
			// Update the visit id in the registry day tables too
			int rCurMonth;
			TableModel dtm;
			boolean flagToBreak;
			int row;
			Long regId;
			int iday;
			// Keeps the registry day tables in memory in step with the database. Column 8 is the
			// registry id and column 12 the visit id. Only the first matching row is updated, and
			// the search then stops in all days.
			for(iday=0;iday<C.tabRegistry.days.length; iday++) {
				dtm = C.tabRegistry.days[iday].dtmDay;
				rCurMonth = dtm.getRowCount();
				flagToBreak=false;
				for(row=0; row<rCurMonth; row++) {
					regId = (Long) dtm.getValueAt(row, 8);
					if(regId!=null && regId.equals(registryIdForNewVisit)) {
						dtm.setValueAt(visitId, row, 12);
						flagToBreak=true;
						break;
					}
				}
				if(flagToBreak) break;
			}
			return true;
		}
		
		/**
		 * Always true, so the access check in saveCurrentVisit never stops a save.
		 */
		boolean getEditionEnabled() {
			return true;
		}
		
		boolean isVisitClosed() {
			return dcVisitClosingDate.getDate()!=null;
		}
		
		void setEditionEnabled() {
			this.jcheckRaviluguJustClosed=false;
			boolean editionEnabled = this.getEditionEnabled();
			JComponent[] componentsForEdition = {
				jtfComplaints, jtDiagnoses, jtfTreatment, jcbTypicalTreatment, jtProcedures,
				jtNSCP, jtfProceduresText, jtWarnings
			};
			TableModel tableModel;
			JComponent comp;
			for(int i=0; i<componentsForEdition.length; i++) {
				comp = componentsForEdition[i];
				// Tables are not disabled. Only their model's additionalCellsAreEditable follows
				// the edit right.
				if(comp instanceof JTable) {
					tableModel = ((JTable)comp).getModel();
					if(tableModel instanceof AnythingTableModelWithListener)
						((AnythingTableModelWithListener)tableModel).additionalCellsAreEditable = editionEnabled;
				}
				else
					comp.setEnabled(editionEnabled);
			}
		}
}
