package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.MyCon;
import connection.Password;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/*
 * Patient card tab: diagnoses, procedures, NSCP entries, visits and navigation
 * between visits, and loading a patient's visit data into the tables.
 */
public class BlankPacientCard extends TabWithChanges {
  public Date dateForNewVisit;
  public boolean flagForChangesFixation = false;
  String complaintsPrimarText ="";

  Vector<Long> vectorDeletedProcedures = new Vector<Long>();
  Vector<Long> vectorDeletedNSCP = new Vector<Long>();
  Vector<Long> vectorDeletedDiagnoses = new Vector<Long>();

  ListSelectionListener nscpListSelectionListener;

  ListSelectionListener proceduresListSelectionListener;

  public Long lastPatientId=null;

  public JLabel jlPatientName;
  public JLabel jlPatientAge;


  boolean typicalTreatmentIsSaved =true;

  public AnythingTableModelWithListener dtmProcedures;
  public AnythingTableModelWithListener dtmNSCP;
  public AnythingTableModelWithListener dtmVisits;
  public AnythingTableModelWithListener dtmDiagnoses;
  public AnythingTableModelWithListener dtmBills;
  public AnythingTableModelWithListener dtmResults;
  public AnythingTableModelWithListener dtmWarnings;

  public JTableWithLastRow jtDiagnoses  ;
  public JTableWithLastRow jtVisits     ;
  public JTableWithLastRow jtProcedures ;
  public JTableWithLastRow jtNSCP       ;
  public JTextPane jtfTreatment   ;
  public JTextPane jtfProceduresText;
  public JTextPaneComplaints jtfComplaints;

  public KScrollPane jscrollProcedures;


  boolean editCurrentDiagnose(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtDiagnoses.getSelectedRow();
    if (rowInTable >= jtDiagnoses.getRowCount() || rowInTable <0)
      return false;

    // Selection is in view order, and the model row is needed for the values. The diagnose id is
    // read from column 1 here, while deletion takes column 0.
    int row = jtDiagnoses.convertRowIndexToModel(rowInTable);
    Long diagnoseId = (Long)dtmDiagnoses.getValueAt(row, 1);
    prepareDicDiagnoses();
    if (!W.dicDiagnoses.setSelectionById(diagnoseId)){
      JOptionPane.showMessageDialog(C.mainFrame, "Selected Diagnose not found in table.", "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.dicDiagnoses.showIt();
    // A negative selectedRow means the dialog closed without a choice, and the row is left
    // unchanged.
    if (W.dicDiagnoses.selectedRow >= 0) {
      setValuesForNewDiagnose(row);
    }

    return true;
  }

  boolean deleteCurrentDiagnose(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtDiagnoses.getSelectedRow();
    if (rowInTable >= jtDiagnoses.getRowCount() || rowInTable < 0)
      return false;

    if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteDiagnose"),3) !=
      JOptionPane.YES_OPTION) return false;

    int row = jtDiagnoses.convertRowIndexToModel(rowInTable);
    // Only rows that already have an id are recorded as deleted. Rows without one are just
    // dropped.
    Long id = (Long)dtmDiagnoses.getValueAt(row, 0);
    if (id != null)
      vectorDeletedDiagnoses.add(id);
    dtmDiagnoses.removeRow(row);
    // The same view index is selected again so the selection moves to the following row. If the
    // last row was removed, nothing is selected.
    if (rowInTable < jtDiagnoses.getRowCount())
      jtDiagnoses.setRowSelectionInterval(rowInTable, rowInTable);
    setTreatmentAvailable();

    return true;
  }


  public boolean addNewProcedure(){
    if (!getEditionEnabled()){
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KeditionIsDisable"),
              "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.makeDicProcedures();
    W.dicProcedures.showIt();
    if (W.dicProcedures.selectedRow < 0)
      return false;
    addSelectedProcedure();

    setNSCPEnabled();
    return true;
  }


  void addSelectedProcedure(){
    int row = dtmProcedures.getRowCount();
    dtmProcedures.setRowCount(row + 1);
    setValuesForNewProcedure(row);
    // The row is appended at the model end. With a sorter it can appear elsewhere in the view, and
    // if it is filtered out the index is -1 and nothing is selected.
    int rowInTable = jtProcedures.convertRowIndexToView(row);
    if (rowInTable < 0)
      return;
    jtProcedures.setRowSelectionInterval(rowInTable, rowInTable);
    jscrollProcedures.scrollRectToVisible(jtProcedures.getCellRect(rowInTable, 0, true));
  }

  void setValuesForNewProcedure(int row){
    // A new procedure row gets an id in column 0 before it is saved. getProcedureId reads that
    // column, and the value becomes the procedure link in column 4 of new NSCP rows.
    dtmProcedures.setValueAt(getProcedureTemporaryNextId(), row, 0);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, 1), row, 1);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, 2), row, 2);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, 0), row, 4);
    dtmProcedures.setValueAt(true, row, 3); // is_active

    // A new procedure starts with count 1 (column 11) and the current time (column 9).
    dtmProcedures.setValueAt(1, row, 11); //procedure count
    dtmProcedures.setValueAt(new java.util.Date(), row, 9);
  }


  boolean editCurrentProcedure(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtProcedures.getSelectedRow();
    if (rowInTable >= jtProcedures.getRowCount() || rowInTable <0)
      return false;
    int row = jtProcedures.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmProcedures.getValueAt(row, 0);
    W.makeDicProcedures();
    if (!W.dicProcedures.setSelectionById(id)){
      JOptionPane.showMessageDialog(C.mainFrame, "Selected Procedure not found in table.", "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.dicProcedures.showIt();
    if (W.dicProcedures.selectedRow >= 0) {
      setValuesForNewProcedure(row);
    }

    return true;
  }

  boolean deleteCurrentProcedure(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtProcedures.getSelectedRow();
    if (rowInTable >= jtProcedures.getRowCount() || rowInTable < 0)
      return false;

    if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteProcedure"),3) !=
      JOptionPane.YES_OPTION) return false;

    int row = jtProcedures.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmProcedures.getValueAt(row, 0);
    if (id != null)
      vectorDeletedProcedures.add(id);
    dtmProcedures.removeRow(row);
    if (rowInTable < jtProcedures.getRowCount())
      jtProcedures.setRowSelectionInterval(rowInTable, rowInTable);
    setNSCPEnabled();

    return true;
  }



  Long getProcedureId(){
    int row = jtProcedures.getSelectedRow();
    if (row < 0)
      return null;
    // getValueAt on the table takes view indices, so model column 0 is converted to its view
    // position.
    return (Long)jtProcedures.getValueAt(row, jtProcedures.convertColumnIndexToView(0));
  }

  public boolean addNewNSCP(){
    if (!getEditionEnabled())
      return false;
    // An NSCP entry is tied to the selected procedure, so one must be selected first.
    if (jtProcedures.getSelectedRow() < 0){
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouHaveNotChoosenAProcedure"),
              "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.makeDicNSCP();
    W.dicNSCP.showIt();
    if (W.dicNSCP.selectedRow >= 0) {

      int row = dtmNSCP.getRowCount();
      dtmNSCP.setRowCount(row + 1);
      setValuesForNewNSCP(row);
      // The filter is reapplied after the row is filled. If the new row is filtered out, it is
      // kept but not selected.
      setNSCPRowFilter();
      int rowInTable = jtNSCP.convertRowIndexToView(row);
      if (rowInTable < 0)
        return true;
      jtNSCP.setRowSelectionInterval(rowInTable, rowInTable);

    }


    return true;
  }



  void addTypicalProcedure(){
    int selProcRow = jtProcedures.getSelectedRow();
    if (selProcRow < 0) {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidn'tChooseProcedure"),
          "", JOptionPane.WARNING_MESSAGE);
      return;
    }
    int selRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
    String procCode = (String)dtmProcedures.getValueAt(selRowInModel, 1);
    // quotes are doubled so the code stays inside the SQL string literal
    String safeProcCode = procCode == null ? null : procCode.replace("'", "''");

    String query =
    "select text from typical_proc_remarks where id_doctor = " +
    C.leftPanel.getDoctorId() + " and proc_code = '" + safeProcCode +
    "'";
    MyCon.resultset1 = MyCon.executeQuery(query);
    try {
      // Only the first matching remark is used. If there is none, the text stays as it is.
      if (!MyCon.resultset1.next())
        return;
      String remarkText;
      remarkText = MyCon.resultset1.getString(1);
      if (remarkText == null)
        remarkText = "";
      // The remark is appended to the existing text after a newline rather than replacing it.
      jtfProceduresText.setText(jtfProceduresText.getText() + "\n" + (remarkText));
      setProcedureRemarkHasChanged();
    }
    catch (Exception ex) {
      MyCon.showError(ex,    "Error loading typical procedure remark.",    query);
    }
  }


  void setValuesForNewNSCP(int row){
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, 0), row, 1);
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, 1), row, 2);
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, 2), row, 3);
    dtmNSCP.setValueAt(getProcedureId(), row, 4);
    dtmNSCP.setValueAt(true, row, 5);
  }

  boolean editCurrentNSCP(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtNSCP.getSelectedRow();
    if (rowInTable >= jtNSCP.getRowCount() || rowInTable <0)
      return false;

    int row = jtNSCP.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmNSCP.getValueAt(row, 0);
    W.makeDicNSCP();
    if (!W.dicNSCP.setSelectionById(id)){
      JOptionPane.showMessageDialog(C.mainFrame, "Selected NSCP not found in table.", "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.dicNSCP.showIt();
    if (W.dicNSCP.selectedRow >= 0) {
      setValuesForNewNSCP(row);
    }
    return true;
  }

  boolean deleteCurrentNSCP(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtNSCP.getSelectedRow();
    if (rowInTable >= jtNSCP.getRowCount() || rowInTable < 0)
      return false;

    if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteNSCP"),3) !=
          JOptionPane.YES_OPTION)
      return false;
    int row = jtNSCP.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmNSCP.getValueAt(row, 0);
    if (id != null)
      vectorDeletedNSCP.add(id);
    dtmNSCP.removeRow(row);
    if (rowInTable < jtNSCP.getRowCount())
      jtNSCP.setRowSelectionInterval(rowInTable, rowInTable);

    return true;
  }


  boolean checkForChangesAndSave(){
    // A prompt appears only when a previous visit row exists (lastRow above -1) and the selection
    // has moved off it.
    if (jtVisits.lastRow > -1 && jtVisits.lastRow != jtVisits.getSelectedRow())
      return promptAndSave();
    return true;

  }
  boolean promptAndSave(){
    // The prompt is skipped only when both this card and the bill tab report no unsaved changes.
    if (getChangesAreSaved() && C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved())
      return true;
    // YesOrNoCancelDialog returns -2 for cancel, -1 for no and 0 for yes. Cancel puts the
    // selection back on the previous visit row and returns false so the caller stops. No marks
    // both this card and the bill as saved, so their edits are dropped.
    switch (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToSaveChangesInRavilugu"),3)) {
    case -2: // cancel
      jtVisits.getSelectionModel().setSelectionInterval(jtVisits.lastRow, jtVisits.lastRow);
      return false;
    case -1: // no
      setChangesAreSaved();
      C.mainFrame.rightPanel.tabBill.blankBill.setChangesAreSaved();
      break;
    case 0: // yes
      saveCurrentVisit(true);
      break;
    default:
      break;
    }
    return true;
  }

  /**
   * currentVisitType must not be null, because the comparison with 1 unboxes it.
   */
  public boolean addNewVisit(Integer currentVisitType){
    if (C.leftPanel.getPatientId() == null){
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"),
              "", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    if (!this.promptAndSave())
      return false;
    int row = dtmVisits.getRowCount();
    flagForChangesFixation = true;
    dtmVisits.setRowCount(row + 1);
    // A new visit uses dateForNewVisit when it is set, otherwise the current time.
    dtmVisits.setValueAt(dateForNewVisit==null? new Date() : dateForNewVisit, row, 2);
    dtmVisits.setValueAt(null, row, 4);
    dtmVisits.setValueAt(Password.userid, row, 5);
    jtVisits.countRows(1);
    flagForChangesFixation = false;
    // If the selection ends up before the appended row, that row is removed again and the table
    // goes back to its earlier row count.
    jtVisits.setRowSelectionInterval(row, row);
    if (jtVisits.getSelectedRow() < row)
      dtmVisits.setRowCount(row); // undo
    setEditionEnabled();
    addProcedure3002(currentVisitType);
    setChangesAreUnsaved();
    complaintsPrimarText = "";
    return true;
  }

  void addProcedure3002(Integer currentVisitType){
    W.makeDicProcedures();
    String procedureCode = null;
    // Type 1 always uses procedure code 3002. Other types take the code from column 4 of the
    // dicVisits row keyed by the type. If there is no such row, or the code is null, no procedure
    // is added.
    if (currentVisitType == 1)
      procedureCode = "3002";
    else{ // get procedure code from dicVisits
      int rowInVisits = W.dicVisits.dtm.getKeyRow(currentVisitType, 0);
      if (rowInVisits < 0)
        return;
      procedureCode = (String)W.dicVisits.dtm.getValueAt(rowInVisits, 4);
    }
    if (procedureCode == null)
      return;
    W.dicProcedures.selectedRow = W.dicProcedures.dtm.getKeyRow((Object)procedureCode, 1);
    if (W.dicProcedures.selectedRow < 0)
      return;
    addSelectedProcedure();
    // set date
    dtmProcedures.setValueAt(
        jtVisits.getValueAt(jtVisits.getSelectedRow(), jtVisits.convertColumnIndexToView(2)),
        dtmProcedures.getRowCount() - 1, 9);
    setNSCPEnabled();

  }

  DocumentListener jTextPaneDocumentListener =
  new DocumentListener() {
    public void removeUpdate(DocumentEvent e) {
      setChangesAreUnsaved();
    }
    public void insertUpdate(DocumentEvent e) {
      setChangesAreUnsaved();
    }
    public void changedUpdate(DocumentEvent e) {
      setChangesAreUnsaved();
    }
  };


  ActionListener jbPrevNextListener =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Action command "0" moves to the previous visit, and any other command moves to the
          // next.
          if (e.getActionCommand().equals("0"))
            moveToPrevRavilugu();
          else
            moveToNextRavilugu();
         }
      };

  boolean moveToPrevRavilugu(){
   int row = jtVisits.getSelectedRow();
   if (row > 0){
     jtVisits.getSelectionModel().setSelectionInterval(row-1,row-1);
     jtVisits.scrollRectToVisible(jtVisits.getCellRect(row, 0, true));
   }
   return true;
  }

  boolean moveToNextRavilugu(){
   int row = jtVisits.getSelectedRow();
   if (row < jtVisits.getRowCount() - 1){
     jtVisits.getSelectionModel().setSelectionInterval(row+1,row+1);
     jtVisits.scrollRectToVisible(jtVisits.getCellRect(row, 0, true));
   }
   return true;
  }


  public boolean fillFieldsWithValues(){
      Long leftPanelPatientId = C.leftPanel.getPatientId();

      if (leftPanelPatientId == null)
        return false;
      // The panel is reloaded only when the patient id differs from lastPatientId. Because
      // lastPatientId is set before loading, a later call for the same patient returns true
      // without reading again, even if this load returned false.
      if (lastPatientId != null && leftPanelPatientId != null && leftPanelPatientId.longValue() == lastPatientId.longValue())
          return true;
      lastPatientId = leftPanelPatientId;
      clearAllFields();

      jlPatientName.setText(C.leftPanel.getPatientName());
      jlPatientAge.setText(String.valueOf(C.mainFrame.rightPanel.tab_Patient.getAge()));
      if (!readVisits())
        return false;
      loadRightTables();
      setChangesAreSaved();

      return true;
  }
  public void clearAllFields(){
    dtmWarnings.setRowCount(0);
    dtmResults.setRowCount(0);
    // Both selection listeners are detached while the tables are emptied, then attached again at
    // the end of this method.
    jtNSCP.getSelectionModel().removeListSelectionListener(nscpListSelectionListener);
    jtProcedures.getSelectionModel().removeListSelectionListener(proceduresListSelectionListener);
    flagForChangesFixation = true;

    jtfComplaints.setText("");
    jtfTreatment.setText("");
    typicalTreatmentIsSaved = true;
    dtmDiagnoses.setRowCount(0);


    // The NSCP sorter, with any filter, is removed before clearing, and nothing in this method
    // installs it again.
    jtNSCP.setRowSorter(null);
    dtmNSCP.setRowCount(0);


    dtmBills.setRowCount(0);

    dtmProcedures.setRowCount(0);
    jtfProceduresText.setText("");

      flagForChangesFixation = false;
      jtNSCP.getSelectionModel().addListSelectionListener(nscpListSelectionListener);
      jtProcedures.getSelectionModel().addListSelectionListener(proceduresListSelectionListener);

      setChangesAreSaved();
  }

  boolean readVisits(){
    // The visits listener is off and the change flag is raised while rows are filled, so each
    // inserted row does nothing on its own. readCurrentVisit is then called once, after both are
    // restored.
    jtVisits.listenerEnabled = false;
    flagForChangesFixation = true;
    dtmVisits.setRowCount(0);
    String query =
        "select vis_id, vis_date, get_visit_diagnosis_name(vis_id), vis_closing_date, doctor_id, registry_id from visits where patient_id = "+ lastPatientId;
    Long visitId;
    MyCon.executeQuery(query);
    try {
      int row;
      while(MyCon.resultset1.next()){
        row = dtmVisits.getRowCount();
        dtmVisits.setRowCount(row+1);
        visitId = MyCon.resultset1.getLong(1);
        dtmVisits.setValueAt(visitId,row, 0);
        dtmVisits.setValueAt(MyCon.resultset1.getDate(2),row, 2);
        String diagnoseName = MyCon.resultset1.getString(3);
        dtmVisits.setValueAt(diagnoseName,row, 3);

        dtmVisits.setValueAt(MyCon.resultset1.getDate(4),row, 4);
        // JDBC getInt and getLong return 0 for SQL NULL, so a missing doctor or registry id is
        // stored as 0. getDate returns null instead.
        dtmVisits.setValueAt(MyCon.resultset1.getInt(5),row, 5);
        dtmVisits.setValueAt(MyCon.resultset1.getLong(6),row, 6);
      }
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingVisits"));
      return false;
    }
    if (jtVisits.getRowCount()>0) {
      int lastRow = jtVisits.getRowCount()-1;
      jtVisits.setRowSelectionInterval(lastRow, lastRow);
    }
    jtVisits.countRows(1);
    flagForChangesFixation = false;
    jtVisits.listenerEnabled = true;
    readCurrentVisit();
    setChangesAreSaved();

    return true;
  }




  boolean addTodayVisit(){
    int lastRow = dtmVisits.getRowCount();
    if (lastRow > 0){
      java.util.Date date = (java.util.Date)dtmVisits.getValueAt(lastRow-1,2);
      // If the last visit is dated today or has no date, the first row is selected and no visit is
      // added.
      if (date == null || new KDate().equalsByDate(date)){
        jtVisits.setRowSelectionInterval(0,0);
        return false;
      }
    }

    flagForChangesFixation = true;
    dtmVisits.addEmptyRow();
    // lastRow was taken before addEmptyRow, so it is the index of the new row. Example: with 3
    // rows the new row is 3.
    dtmVisits.setValueAt(new java.util.Date(),lastRow, 2 );
    jtVisits.countRows(1);

    flagForChangesFixation = false;
    lastRow = dtmVisits.getRowCount()-1;
    jtVisits.setRowSelectionInterval(lastRow,lastRow);
    return true;
  }

  void loadRightTables(){
    readVisits();
    readSickLeaves();
    readPrescriptions();
  }

}
