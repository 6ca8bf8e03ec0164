package K.tabs;

import K.C;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class BlankPacientCard extends TabWithChanges {

  class KPanelWithRelated extends KPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the array as passed; the array is not copied.
     */
    public JComponent relatedComponents[];

    public KPanelWithRelated(JComponent relatedComponents[]) {
      super();
      this.relatedComponents = relatedComponents;
    }
  }
  public class JTableWithLastRow extends JTableWithToolTip {
    private static final long serialVersionUID = 1L;
    /**
     * -1 means no row has been recorded yet.
     */
    public int lastRow = -1;
    /**
     * A plain flag that the table itself never reads.
     */
    public boolean listenerEnabled = true;
    
    public JTableWithLastRow(AnythingTableModel dtm) {
      super(dtm);
    }

    /**
     * Writes a 1-based ordinal into model column colOrd, in model row order. For example, three
     * rows get 1, 2 and 3.
     */
    public void countRows(int colOrd) {
      TableModel tm = this.getModel();
      for (int i = 0; i < tm.getRowCount(); i++) {
        // The value is boxed as an Integer.
        tm.setValueAt(i+1, i, colOrd);
      }
    }
  }
  private static final long serialVersionUID = 1L;
  public Long registryIdForNewVisit;
  public Date dateForNewVisit;
  public boolean flagForChangesFixation = false;
  public boolean nscpRemarkHasChanged = false;
  boolean nscpRemarkFixation = false; 
  private long billExternalReason = -1;
  boolean complaintsChangedByUser = false;
  String complaintsPrimarText = "";
  public  void setBillExternalReason(Long newExternalReason){
    // A null reason becomes -1, the same value the field starts with, so callers always read a
    // plain long.
    if (newExternalReason == null)
      newExternalReason = (long) -1;
    billExternalReason  = newExternalReason;
  }
  public long getBillExternalReason(){
    return billExternalReason;
  }
  void setProcedureRemarkHasChanged() {
    nscpRemarkHasChanged = true;
    // While nscpRemarkFixation is true, only the changed flag is raised. The card is not marked
    // unsaved and the table row keeps its old remark.
    if (!nscpRemarkFixation){
      setChangesAreUnsaved();
      /*
       * Installing the remark text into the selected row of the table.
       */
      int row=jtProcedures.getSelectedRow();
      // Skips the write when no row is selected (-1) or the selection is past the last row.
      if ((row>=0) && (row <jtProcedures.getRowCount())){
        // Column constants are model indices, while JTable.setValueAt takes a view column, so they
        // are converted in case the columns were reordered.
        jtProcedures.setValueAt(jtfProceduresText.getText(), row, jtProcedures.convertColumnIndexToView(iProcedureRemark));
        // Flags the row so the edited remark is known to differ from the stored one.
        jtProcedures.setValueAt(true, row, jtProcedures.convertColumnIndexToView(iProcedureRemarkChanged));
      }
    }
  }
  void setProcedureRemarkUnchanged() {
    nscpRemarkHasChanged = false;
  }
  boolean getProcedureRemarkHasChanged() {
    return nscpRemarkHasChanged;
  }
  Vector<Long> vectorDeletedProcedures = new Vector<Long>();
  Vector<Long> vectorDeletedNSCP = new Vector<Long>();
  Vector<Long> vectorDeletedDiagnoses = new Vector<Long>();
  Vector<Long> vectorDeletedBills = new Vector<Long>();
  Vector<Long> vectorDeletedSeakLeave = new Vector<Long>();
  Vector<Long> vectorDeletedPrescription = new Vector<Long>();
  Vector<Long> vectorDeletedResults = new Vector<Long>();
  ListSelectionListener nscpListSelectionListener; 
  ListSelectionListener proceduresListSelectionListener; 
  /*    Column numbers, start with zero */
  // list of CASES
  public static final int iVisitId = 0;
  /**
   * Each group below lists column indices in the table model of one list. The groups restart at
   * zero and are independent of each other.
   */
  public static final int iVisitOrd = 1;
  public static final int iVisitDate  = 2;
  public static final int iVisitText = 3;
  public static final int iVisitClosed = 4;
  public static final int iVisitDoctorId = 5;
  public static final int iVisitRegistryId = 6;


  public static final int iDiagnoseId = 0;
  public static final int iDiagnoseDictionaryId  = 1;
  public static final int iDiagnoseCode = 2;
  public static final int iDiagnoseSign = 3;
  public static final int iDiagnoseFinal = 4;
  public static final int iDiagnoseText = 5;
  public static final int iDiagnoseFlagChange = 6;
  //list of PROCEDURES
  public static final int iProcedureId = 0;
  public static final int iProcedureCode = 1;
  public static final int iProcedureText = 2;
  public static final int iProcedureFlagChanged = 3;
  public static final int iProcedureDictionaryId = 4;
  public static final int iProcedureRemark = 5;
  public static final int iProcedureRemarkChanged = 6;
  public static final int iProcedurePayed = 7;
  public static final int iProcedureBilled = 8;
  public static final int iProcedureTime = 9;
  public static final int iProcedureTypicalRemark = 10;
  public static final int iProcedureCount = 11;
  //list of NSCP
  public static final int iNSCPId = 0;
  public static final int iNSCPNSCPId  = 1;
  public static final int iNSCPCode = 2;
  public static final int iNSCPText = 3;
  public static final int iNSCPProcId = 4;
  public static final int iNSCPFlagChanged = 5;
  //list of BILLS    
  public static final int iBillId = 0;
  public static final int iBillDate = 1;
  public static final int iBillSum = 2;
  public static final int iBillPayed = 3;
  public static final int iBillFlagChanged = 4;
  //list of SEAK LEAVE
  public static final int iSeakLeaveId = 0;
  public static final int iSeakLeaveBegan = 1;
  public static final int iSeakLeaveLasts = 2;
  public static final int iSeakLeaveFinished = 3;
  public static final int iSeakLeaveFlagChanged = 4;
  public static final int iSickLeaveVisitId = 5;
  //list of PRESCRIPTION
  public static final int iPrescriptionId = 0;
  public static final int iPrescriptionDate = 1;
  public static final int iPrescriptionMedicineId = 2;
  public static final int iPrescriptionMedicineCode = 3;
  public static final int iPrescriptionMedicineName = 4;
  public static final int iPrescriptionFlagChanged = 5;
  //list of RESULTS
  public static final int iResultId = 0;
  public static final int iResultDate = 1;
  public static final int iResultAnaliseId = 2;
  public static final int iResultAnaliseText = 3;
  public static final int iResultText = 4;
  public static final int iResultPhoto = 5;
  public static final int iResultFlagChanged = 6;
  public static final int iResultPhotoExists = 7;
  //list of WARNINGS
  public static final int iWarningOrder = 0;
  public static final int iWarningType = 1;
  public static final int iWarningText = 2;

/*    Y-> Main pane text sizes    */
  final float y0 = (float) 0.0;
  final float height0 = (float) 4.0;
  final float col0x = (float) 1.0;
  final float col0Width = (float) 98.0;
  final float col1Width = (float) 98.0;
  final float col1x = (float) 1.0;
  final float textPaneHeight = (float) 18.0;
  final float captionHeight = (float) 2.0;
  final float buttonWidthPrimar = (float) 4.0;
  final float labelWidth = (float) 50.0;
  long procedureTemporaryNextId = -1;
  // hands out decreasing negative ids, starting with -2
  long getProcedureTemporaryNextId(){
    // The counter is decremented before it is returned, so each call gives a value one lower than
    // the last: -2, -3, -4.
    return -- procedureTemporaryNextId;
  }
  public KPanelPatient patientLeftPanel = new KPanelPatientLeft();
  public KPanelPatient patientRightPanel = new KPanelPatientRight();
  public Long lastPatientId = null;
  public JLabel jlRaviluguCaption;
  public JLabel jlRaviluguNumber;
  public JLabel jlPatientName;
  public JLabel jlPatientAgeCaption;
  public JLabel jlPatientAge;
  public JLabel jlVisits;
  public JLabel jlComplaints;
  public JLabel jlDiagnoses;
  public JLabel jlTreatment;
  public JLabel jlProcedures;
  public JLabel jlProceduresText;
  public JLabel jlNSCP;
  public JLabel jlWarnings;
  public JLabel jlBill;
  public JLabel jlSeakLeaveCaption;
  public JLabel jlSeakLeave;
  public JLabel jlPrescription;
  public JLabel jlResults;
  public JButton jbAddVisit;
  public JButton jbAddComplaint;
  public JButton jbAddDiagnose;
  public JButton jbAddTreatment;
  public JButton jbAddProcedure;
  public JButton jbAddNSCP;
  public JButton jbAddBill;
  public JButton jbAddSeakLeave;
  public JButton jbAddPrescription;
  public JButton jbAddAnalise;
  public JButton jbAddTypicalProcedure;
  public JCheckBox jcbTypicalTreatment;
  public JCheckBox jcbTypicalProcedureRemark;
  boolean typicalTreatmentIsSaved = true;
  KDateChooser dcVisitClosingDate;
  private boolean jcheckRaviluguJustClosed = false;
  public AnythingTableModelWithListener dtmProcedures;
  public AnythingTableModelWithListener dtmNSCP;
  public AnythingTableModelWithListener dtmVisits;
  public AnythingTableModelWithListener dtmCases;
  public AnythingTableModelWithListener dtmDiagnoses;
  public AnythingTableModelWithListener dtmBills;
  public AnythingTableModelWithListener dtmSeakLeave;
  public AnythingTableModelWithListener dtmPrescription;
  public AnythingTableModelWithListener dtmResults;
  public AnythingTableModelWithListener dtmWarnings;
  public DicAnalise dicResults;
  public JTableWithLastRow jtDiagnoses; /* diagnosu tabula */
  public JTableWithLastRow jtVisits; /* reija tabula */
  public JTableWithLastRow jtProcedures; /* procedura tabula */
  public JTableWithLastRow jtNSCP; /* medikamentu norakstu tabula */
  public JTableWithLastRow jtBills; /* norekinu tabula */
  public JTableWithLastRow jtSeakLeave;
  public JTableWithLastRow jtPrescription;
  public JTableWithLastRow jtResults;
  public JTableWithLastRow jtWarnings;
  public JTextPane jtfTreatment;
  public JTextPane jtfProceduresText;
  public JTextPaneComplaints jtfComplaints;
  public KScrollPane jscrollComplaints;
  public KScrollPane jscrollDiagnoses;
  public KScrollPane jscrollTreatment;
  public KScrollPane jscrollProcedures;
  public KScrollPane jscrollNSCP;
  public KScrollPane jscrollProceduresText;
  public KScrollPane jscrollVisits;
  public KScrollPane jscrollBill;
  public KScrollPane jscrollSeakLeave;
  public KScrollPane jscrollPrescription;
  public KScrollPane jscrollResults;
  public KScrollPane jscrollWarnings;
  KPanelWithRelated jpanelProcedures;
  public JSplitPane splitPane = new JSplitPane();
  final Color backgroundColor = new Color(253,252,170);
  /*****    CONSTRUCTOR ******/
  public BlankPacientCard(){
    // Field initializers have already run here, so the patient panels and splitterPropertyChange
    // exist when initialize() builds the split pane that uses them.
    initialize();
  }
  
  /**
   * While flagForChangesFixation is true, every request to mark the card unsaved is ignored,
   * including those from setProcedureRemarkHasChanged.
   */
  @Override public void setChangesAreUnsaved(){
    if (!flagForChangesFixation)
      super.setChangesAreUnsaved();
  }
  
  void makeSplitPane(){
    // Replaces the JSplitPane created by the field initializer. The listener reads the splitPane
    // field, so it always sees the pane built here.
    splitPane  = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, patientLeftPanel, patientRightPanel);
    splitPane.setBackground(backgroundColor);
    // The divider is positioned before the listener is attached, so this initial placement does
    // not write the settings back.
    splitPane.setDividerLocation(C.leftPanelWidthPatient);
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(true);
    splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, splitterPropertyChange);
    addComponent(splitPane, 0, 0, 100, 100);
  }
  PropertyChangeListener splitterPropertyChange = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent pe) {
      // Fires on every divider move, including each step of a drag or a one-touch expand. Each one
      // stores the width and rewrites the integer settings.
      C.leftPanelWidthPatient = splitPane.getDividerLocation();
      C.writeIntegerSettings();
    }   
  };
}
