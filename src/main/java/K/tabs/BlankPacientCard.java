/*
 * Loads, edits and saves one visit card of the patient chosen in C.leftPanel. fillFieldsWithValues
 * loads the patient's visits, sick leaves and prescriptions. Every change of the jtVisits
 * selection goes through visitHasChanged, which may ask to save the visit being left, and then
 * readCurrentVisit, which clears the card and reads warnings, complaints, treatment, diagnoses,
 * bills, results, procedures, their NSCPs and the selected procedure's remark. Edits are tracked
 * by AnythingTableModelWithListener, which marks the card unsaved and sets a per-row flag column,
 * while ids of deleted rows wait in the vectorDeleted lists. flagForChangesFixation,
 * listenerEnabled and nscpRemarkFixation are raised around programmatic fills so that loading is
 * not taken for editing, and saveForm writes the visit first, so its new id exists, and then each
 * part with auto-commit turned off.
 */
package K.tabs;

import K.C;
import K.DicShowNotes;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.DateTableCellRenderer;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.KDateChooserCellEditor;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;
import K.dictionaries.DicNSCP;
import K.dictionaries.DicProcedures;
import K.dictionaries.DicVisits;
import com.toedter.calendar.JDateChooser;
import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/** лист с информацией о лечении больного.
 * Состоит из левой и правой панелей.
 * Левая панель содержит жалобы, диагнозы, назначения и процедуры (с кодами NSCP и описанием процедуры).
 * На правой панели расположены случаи обращения, счета, листки нетрудоспособности, предписания
 * и результаты обследований, а также таблица предупреждений ("warnings").
 *
 * Patient card tab: diagnoses, procedures, NSCP entries, visits and navigation
 * between visits, and loading a patient's visit data into the tables.
 *
 * Tab with a visit's complaints, diagnoses, treatment and procedures in the left panel, and
 * warnings, visits, bills, sick leave, prescriptions and results in the right panel.
 *
 * Tab with one visit card of the current patient: complaints, diagnoses, procedures with their
 * NSCPs and remarks, and warnings. It reads the visit selected in jtVisits and saves it with all
 * its parts in one transaction.
 */
public class BlankPacientCard extends TabWithChanges {

    /**
     * Panel whose relatedComponents sit outside it but move with it: when the panel is one of the
     * stacked blocks, KPanelPatient.redrawJScrolls gives each of them the block's top y.
     * jpanelProcedures uses it so the NSCP and remark captions and the two add buttons stay on the
     * procedures caption line.
     */
    class KPanelWithRelated extends KPanel{
		private static final long serialVersionUID = 1L;
		public JComponent[] relatedComponents;
    	public KPanelWithRelated(JComponent[] _relatedComponents) {
        	relatedComponents = _relatedComponents;
		}
    }
	/** таблица, дополнительно запоминающая последнюю выбранную строку
	 *
	 */
	public class JTableWithLastRow extends JTableWithToolTip{

		private static final long serialVersionUID = 1L;
		/**
		 * Row last taken as current by this table's selection listeners, in view order, and -1
		 * until one is taken. Saving, getVisitId and closeRavilugu work on jtVisits.lastRow rather
		 * than the live selection, and promptAndSave selects it again when the user cancels.
		 */
		public int lastRow = -1;
		/**
		 * While false, visitHasChanged and the selection listeners of jtProcedures and jtNSCP
		 * still record lastRow but return before loading anything. readVisits, readProcedures and
		 * readNSCP lower it while they refill their models and raise it again afterwards.
		 */
		public boolean listenerEnabled = true;
		public JTableWithLastRow(AnythingTableModel dtm) {
			super(dtm);
		}

		/** расставить номера строк
		 * Writes 1-based row numbers into column colOrd, so three rows get 1, 2, 3. Each write
		 * fires a model event. On a listening model, numbering counts as an edit unless colOrd is
		 * in fieldsWithFlag or the silencer is set.
		 * 
		 * @param colOrd - в какую колонку
		 */
		public void countRows(int colOrd){
			TableModel tm = getModel();
			for (int i=0; i<tm.getRowCount(); i++)
				tm.setValueAt(i+1, i, colOrd);
		}


	}
  private static final long serialVersionUID = 1L;
  /**
   * Registry record the next new visit is created from. saveJustVisit writes it as registry_id of
   * the inserted visit and stores it in the visit row, checkValuesBeforeSaving refuses a visit
   * without id while it is null or 0, and updateVisitIdInRegistryTable links the record to the
   * visit and then sets it back to null.
   */
  public Long registryIdForNewVisit;
  /**
   * Date given to the row added by addNewVisit; when null, the row gets the current date and time.
   */
  public Date dateForNewVisit;
  /**
   * Raised around programmatic fills of the visits table and of the text panes. While it is true,
   * setChangesAreUnsaved does nothing, and AnythingTableModelWithListener neither clears
   * changesAreSaved nor writes the row flag, so filling does not count as editing.
   */
  public boolean flagForChangesFixation = false;
  /**
   * Set by setProcedureRemarkHasChanged when the remark pane changes; fixChangesInProcedureRemark
   * copies the pane into the previously selected procedure row only while it is true, then clears
   * it.
   */
  public boolean nscpRemarkHasChanged = false;
  /**
   * True only while readProcedureRemark puts text into the remark pane, so the pane's document
   * events are not taken as the user's edits.
   */
  boolean nscpRemarkFixation = false; 
  /**
   * External reason of the visit's bill, with -1 meaning none.
   * readComplaintsTreatmentsAndBillClosed passes ResultSet.getLong, which gives 0 for SQL NULL, so
   * a visit without a reason holds 0 there, while the setter maps a null argument to -1.
   */
  private long billExternalReason = -1;
  boolean complaintsChangedByUser = false;  //флажок изменения жалоб
  /**
   * saveJustVisit stores this text instead of the pane's when complaintsChangedByUser is false, so
   * a card the user has not typed in keeps the complaints as read, without the header line that
   * readCurrentVisit appends after loading.
   */
  String complaintsPrimarText = ""; //первичный текст жалоб
  public  void setBillExternalReason(Long newExternalReason){
    if (newExternalReason == null)
      newExternalReason = (long) -1;
    billExternalReason  = newExternalReason;
  }
  public long getBillExternalReason(){
    return billExternalReason;
  }
  /**
   * Called by the remark pane's document listener, makeTypicalRemark and addTypicalProcedure. It
   * marks the card unsaved and writes the pane text with a true remarkChanged into the selected
   * row; setValueAt on the table converts view indices to model indices, and both columns are flag
   * columns of dtmProcedures, so these writes do not raise the row's update flag.
   */
  void setProcedureRemarkHasChanged() {
    // While nscpRemarkFixation is true, not even the changed flag is raised. The card is not marked
    // unsaved and the table row keeps its old remark.
    if (!nscpRemarkFixation){
      nscpRemarkHasChanged = true;
      setChangesAreUnsaved();
      /*
       * Installing the remark text into the selected row of the table.
       */
      int row=jtProcedures.getSelectedRow();
      // The selected row is -1 when nothing is selected, and the upper bound keeps out an index
      // left over after rows were removed.
      if ((row>=0) && (row <jtProcedures.getRowCount())){
        jtProcedures.setValueAt(jtfProceduresText.getText(), row, jtProcedures.convertColumnIndexToView(iProcedureRemark));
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
  Vector<Long> vectorDeletedProcedures = new Vector(); // procedures that are clicked on "delete" cell and then "save" button
  /**
   * Ids of visit_nscps rows removed by deleteCurrentNSCP; saveNSCP deletes them and clears the
   * list, and readNSCP clears it whenever the rows are reloaded.
   */
  Vector<Long> vectorDeletedNSCP = new Vector<Long>();
  Vector<Long> vectorDeletedDiagnoses = new Vector(); // visit_diagnoses that are clicked on "delete" cell and then "save" button
  /**
   * Cleared by readBills each time a visit's bills are read.
   */
  Vector<Long> vectorDeletedBills = new Vector<Long>();
  Vector<Long> vectorDeletedSeakLeave = new Vector(); // visit_seak_leave
  Vector<Long> vectorDeletedPrescription = new Vector(); // visit_prescriptions
  /**
   * Cleared by readResults each time a visit's results are read.
   */
  Vector<Long> vectorDeletedResults = new Vector<Long>();
  /**
   * Kept as fields so clearAllFields can detach both selection listeners while it empties the
   * procedure and NSCP tables and attach them again afterwards.
   */
  ListSelectionListener nscpListSelectionListener; 
  ListSelectionListener proceduresListSelectionListener; 
  /*    Column numbers, start with zero */
  // list of CASES
  public static final int iVisitId = 0;
  public static final int iVisitOrd = 1;
  public static final int iVisitDate  = 2;
  public static final int iVisitText = 3;
  public static final int iVisitClosed = 4;
  public static final int iVisitDoctorId = 5;
  public static final int iVisitRegistryId = 6;


  /**
   * Model columns of dtmDiagnoses. The sign column holds the string "0" or "+" from
   * DiagnoseSignCellEditor, the final column holds 0 or 1, and the flag column is non-null for
   * rows that saveTable must update and whose typical level saveTypicalDiagnoses raises.
   */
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
  /**
   * Last temporary id handed out. Starting from -1 the first call yields -2, so -1 is never given
   * out, which setNSCPRowFilter relies on when no procedure is selected, and each unsaved
   * procedure gets a distinct negative id that saveTable treats as a row to insert.
   */
  long procedureTemporaryNextId = -1;
  // hands out decreasing negative ids, starting with -2
  long getProcedureTemporaryNextId(){
    return -- procedureTemporaryNextId;
  }
  /**
   * Left and right halves of the split pane; their initialize methods, run at the end of
   * initialize, list the blocks each one stacks.
   */
  public KPanelPatient patientLeftPanel = new KPanelPatientLeft();
  public KPanelPatient patientRightPanel = new KPanelPatientRight();
  /**
   * Patient whose visits are loaded. fillFieldsWithValues returns at once while C.leftPanel still
   * names this patient, readVisits selects the visits by it, and saveJustVisit writes it as
   * patient_id.
   */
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
  /**
   * False after any edit of the treatment pane. saveCurrentVisitReal then calls
   * makeTypicalTreatment, which stores the text as the user's typical treatment only when
   * jcbTypicalTreatment is ticked and otherwise succeeds without writing.
   */
  boolean typicalTreatmentIsSaved=true;
  KDateChooser dcVisitClosingDate;
  /**
   * True only while closeRavilugu saves the case it closes; setEditionEnabled and closeRavilugu
   * set it back to false.
   */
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
  /**
   * Dictionary form that adds and edits rows of dtmResults; its constructor takes over that model
   * and jtResults is handed to it as its table.
   */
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
  /**
   * Holds the procedures, NSCP and remark scrolls side by side and is stacked as the last block of
   * the left panel.
   */
  KPanelWithRelated jpanelProcedures;
  /**
   * Replaced by makeSplitPane during initialize.
   */
  public JSplitPane splitPane = new JSplitPane();
  final Color backgroundColor = new Color(253,252,170);
  /*****    CONSTRUCTOR ******/
  public BlankPacientCard(){
    initialize();
  }
  
  /**
   * The model listener and both text-pane listeners reach the base class only through this check,
   * so programmatic fills under flagForChangesFixation leave the saved state alone.
   */
  @Override public void setChangesAreUnsaved(){
    if (!flagForChangesFixation)
      super.setChangesAreUnsaved();
  }
  
  /**
   * The divider starts at the width kept in C.leftPanelWidthPatient, and the listener below writes
   * every new position back through C.writeIntegerSettings.
   */
  void makeSplitPane(){
    splitPane  = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, patientLeftPanel, patientRightPanel);
    splitPane.setBackground(backgroundColor);
    splitPane.setDividerLocation(C.leftPanelWidthPatient);
    splitPane.setContinuousLayout(true);
    splitPane.setOneTouchExpandable(true);
    splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, splitterPropertyChange);
    addComponent(splitPane, 0, 0, 100, 100);
  }
  /**
   * With continuous layout this runs on each divider move, storing the location and calling
   * C.writeIntegerSettings each time.
   */
  PropertyChangeListener splitterPropertyChange = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent pe) {
      C.leftPanelWidthPatient = splitPane.getDividerLocation();
      C.writeIntegerSettings();
    }   
  };
	
	
	/**
	 * Shows the sign centred, with null shown as "0". comboValues is not read by the renderer
	 * itself.
	 */
	class DiagnoseSignCellRenderer extends DefaultTableCellRenderer{
    	public String[] comboValues = {"0",  "+"};
		public DiagnoseSignCellRenderer() {
			super();
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value == null) value = "0";
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setText(value.toString());
			return label;
		}
    }
    
    /**
     * Only comboValues differs from the parent, so the final flag is drawn as its stored value, 0
     * or 1.
     */
    class DiagnoseFinalCellRenderer extends DiagnoseSignCellRenderer{
    	public DiagnoseFinalCellRenderer(){
    		super();
    		comboValues = new String[]{"", Lang.getCaption("Kfinal")};
    	}
    }

	/**
	 * Builds every component of both panels. The bounds given here are a first layout: the panels'
	 * initialize, called at the end, runs redrawJScrolls, which sets the bounds of every caption,
	 * add button, typical checkbox and block again, so components added with zero bounds get their
	 * place there. The panels are initialized last because their arrays refer to the fields
	 * created above.
	 */
	private void initialize() {
	    patientLeftPanel.setLayout(null);
	    patientRightPanel.setLayout(null);
	    
	    makeSplitPane();
	    addComponent(splitPane, 0,0,100,100);
	    this.setLayout(null);
	    
	    patientLeftPanel.setBackground(backgroundColor);
	    patientRightPanel.setBackground(backgroundColor);
	    
	    // первая строка: номер амбулаторного талона, ФИО больного, возраст
	    jlRaviluguCaption = new JLabel(Lang.getCaption("Kravilugu") + ":", JLabel.RIGHT);
	    // Header line of the left panel: the case caption takes 0 to 9, addJCheckRaviluguClosed
	    // places the case number and the closing date from 9 on, then the name starts at 25, the
	    // age caption at 68 and the age at 79.
	    int xbegin = 0,x;
	    xbegin = 0; 
	    patientLeftPanel.addComponent(jlRaviluguCaption, xbegin,0F,9F,4F, 1, C.fontSize+1, "Times New Roman");  xbegin += 9;
	    jlRaviluguNumber = new JLabel();
	    addJCheckRaviluguClosed(xbegin);
	    jlPatientName = new JLabel(); jlPatientName.setHorizontalAlignment(JLabel.RIGHT);
	    x = 25;
	    patientLeftPanel.addComponent(jlPatientName,  x,0F,42F,4F, 1, C.fontSize+1);
	    jlPatientAgeCaption = new JLabel(Lang.getCaption("Kage") + ":", JLabel.RIGHT); 
	    x += 43;
	    patientLeftPanel.addComponent(jlPatientAgeCaption, x,0F,10F,4F, 1, C.fontSize+1, "Times New Roman");
	    jlPatientAge = new JLabel(); 
	    x += 11;
	    patientLeftPanel.addComponent(jlPatientAge, x,0F,8F,4F, 1, C.fontSize+1);
	    //
	    jlWarnings = new JLabel(Lang.getCaption("Kwarnings"));
	    patientRightPanel.addComponent(jlWarnings, 0,0,0,0, 1, C.fontSize+1, "Times New Roman");
	    // A fieldsWithFlag of {-1} gives the model no flag column; -1 also equals the column of
	    // whole-row events, so its listener ignores row insertions and removals.
	    dtmWarnings = new AnythingTableModelWithListener(new Class[]{Integer.class, Integer.class, String.class}, new String[]{Lang.getCaption("KCaseNumber"),"type", Lang.getCaption("Kwarning")},new int[]{-1});
	    jtWarnings = new JTableWithLastRow(dtmWarnings);
	    C.hideColumn(jtWarnings, 1);
	    jtWarnings.getColumnModel().getColumn(0).setPreferredWidth(100);
	    jtWarnings.getColumnModel().getColumn(2).setPreferredWidth(1200);
	    C.makeHeaderRenderer(jtWarnings, new KDefaultTableCellRenderer());
	    jscrollWarnings = new KScrollPane(jtWarnings);
	    patientRightPanel.addComponent(jscrollWarnings, 0,0,0,0); 
	    
	    float y0 = 0;
	    int visitHeight = 10;
	    int visitWidth = (int)Math.floor(49.0);
	    // случаи обращения
	    jlVisits = new JLabel(Lang.getCaption("KCases"));
	    float yright = 1;
	    patientRightPanel.addComponent(jlVisits, 1, yright, 0,0, 1, C.fontSize+1, "Times New Roman");
	    yright = y0 + 4;	    
	    // Visits have no flag column either. Writes to their cells still mark the card unsaved
	    // unless flagForChangesFixation is raised, and readVisits, addNewVisit and addTodayVisit
	    // raise it while they write.
	    dtmVisits = new AnythingTableModelWithListener(new Class[]{Long.class, Integer.class, Date.class,
	    		String.class, Date.class, Integer.class, Long.class}, 
	    		new String[]{"id", Lang.getCaption("KCaseNumber"), Lang.getCaption("VMedHistData"),
	    		Lang.getCaption("VMedHistDiagnoz"), Lang.getCaption("Kclosed"), "doctor_id", "registry_id"}, new int[]{-1});
	    dtmVisits.isCellEditable = 2;
	    dtmVisits.cellsAreEditable = new boolean[6];
	    jtVisits = new JTableWithLastRow(dtmVisits);
	    C.hideColumn(jtVisits, 0);
	    C.hideColumn(jtVisits, 5);
	    C.hideColumn(jtVisits, 6);
	    jtVisits.getColumnModel().getColumn(1).setPreferredWidth(70);
	    jtVisits.getColumnModel().getColumn(2).setPreferredWidth(300);
	    jtVisits.getColumnModel().getColumn(3).setPreferredWidth(700);
	    jtVisits.getColumnModel().getColumn(4).setPreferredWidth(120);
	    C.makeHeaderRenderer(jtVisits, new KDefaultTableCellRenderer());
	    jtVisits.getColumnModel().getColumn(2).setCellRenderer(new DateTableCellRenderer());
	    jtVisits.setDefaultEditor(Date.class, new KDateChooserCellEditor());
	    
	    jscrollVisits = new KScrollPane(jtVisits);
	    
	    patientRightPanel.addComponent(jscrollVisits, 1, yright, 98, visitHeight);
	    // Every selection event, adjusting or not, reaches visitHasChanged, which may refuse the
	    // change and put the selection back on lastRow.
	    jtVisits.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent arg0) {
				visitHasChanged();
			}
	    });
	    jbAddVisit = new JButton("+");
	    jbAddVisit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewVisitClicked();
			}
			
		});
	    patientRightPanel.addComponent(jbAddVisit, 0,0,0,0);
	    
	    // жалобы
	    int y1 = 2 + visitHeight + 1;
	    jlComplaints = new JLabel(Lang.getCaption("Kcomplaints"));
	    patientLeftPanel.addComponent(jlComplaints, 1F, y1, 50F,4F, 1, C.fontSize+2, "Times New Roman");
	    jbAddComplaint = new JButton("+");
	    jbAddComplaint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addEmptyComplaint(true);
				}
		});
	    patientLeftPanel.addComponent(jbAddComplaint, 87F,y1,12F,4F);

	    float y2 = y1 + 4;
	    jtfComplaints = new JTextPaneComplaints();
	    jtfComplaints.setDisabledTextColor(Color.black);
	    jtfComplaints.setForeground(Color.black);
	    // The shared listener marks the card unsaved; the second one sets complaintsChangedByUser
	    // on every insertion and removal, including those made by code, and readCurrentVisit
	    // clears it again after loading.
	    jtfComplaints.getDocument().addDocumentListener(jTextPaneDocumentListener);
	    jtfComplaints.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {complaintsChangedByUser=true;}
			@Override
			public void insertUpdate(DocumentEvent e) {complaintsChangedByUser=true;}
			public void changedUpdate(DocumentEvent arg0) {
			}});
	    jscrollComplaints = new KScrollPane(jtfComplaints);
	    
	    patientLeftPanel.addComponent(jscrollComplaints, 1, y2, 98, 18, 0, C.fontSize+3);
	    
	    // диагнозы
	    float y3 = y2 + 18 + 1;
	    jlDiagnoses = new JLabel(Lang.getCaption("Kdiagnoses"));
	    patientLeftPanel.addComponent(jlDiagnoses, 1, y3,50, 4, 1, C.fontSize+2, "Times New Roman");
	    
	    jbAddDiagnose = new JButton("+");
	    jbAddDiagnose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewDiagnose();
			}
		});
	    patientLeftPanel.addComponent(jbAddDiagnose, 0, 0,0,0);
            
	    
	    int diagnoseHeight = 18;
	    float y4 = y3 + 4;
        // Column 6 is the flag. Writing it fires a model event for column 6, which the listener
        // ignores, so setting a flag does not start another write.
        dtmDiagnoses = new AnythingTableModelWithListener(new Class[]{Long.class, Long.class, String.class, 
        								Integer.class, Integer.class, String.class, Boolean.class},
        		                       new String[] {"id","dictionaryId", Lang.getCaption("Kcode"), Lang.getCaption("Ksign"), Lang.getCaption("Kfinal"), 
        								Lang.getCaption("Kdiagnose"), "flagChanged"},
        		                       new int[] {iDiagnoseFlagChange});
        dtmDiagnoses.isCellEditable = 2;
        dtmDiagnoses.cellsAreEditable = new boolean[6];
        dtmDiagnoses.cellsAreEditable[3] = true;
        dtmDiagnoses.cellsAreEditable[4] = true;
        // Extra listener for the sign and final columns: it calls setChangesAreUnsaved and flags
        // the row, writing the flag even while flagForChangesFixation is raised. The values
        // readDiagnoses writes into these columns flag every row this way, and readDiagnoses
        // clears the flags with nullAllFlagsChanged at its end.
        dtmDiagnoses.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getColumn() == iDiagnoseSign || e.getColumn() == iDiagnoseFinal){
					if (e.getFirstRow() >= 0 && 
							e.getFirstRow() < dtmDiagnoses.getRowCount()){
						setChangesAreUnsaved();
						dtmDiagnoses.setValueAt(true, e.getFirstRow(), iDiagnoseFlagChange);
					}
				}
			}});
        jtDiagnoses = new JTableWithLastRow(dtmDiagnoses);
        jtDiagnoses.getColumnModel().getColumn(3).setCellRenderer(new DiagnoseSignCellRenderer());
    	jtDiagnoses.getColumnModel().getColumn(3).setCellEditor(new DiagnoseSignCellEditor());
    	jtDiagnoses.getColumnModel().getColumn(4).setCellRenderer(new DiagnoseFinalCellRenderer());
    	jtDiagnoses.getColumnModel().getColumn(4).setCellEditor(new DiagnoseFinalCellEditor());
        // A double left click, like Enter, opens the diagnose dictionary on the selected row;
        // Delete removes the row after confirmation.
        jtDiagnoses.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent me) {
        		if (me.getButton() == me.BUTTON1 && me.getClickCount() == 2){
        			editCurrentDiagnose();
        		}
        	}
        });
        jtDiagnoses.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyChar() == '\n'){
					editCurrentDiagnose();
				}else if (ke.getKeyChar() == KeyEvent.VK_DELETE)
					deleteCurrentDiagnose();
			}
			});
        
        C.makeHeaderRenderer(jtDiagnoses, new KDefaultTableCellRenderer());
	    // Preferred widths for the first six model columns: code 1500, sign 700, final 90, text
	    // 7800; columns 0 and 1 get 0 and are hidden below, and column 6 keeps its default width.
	    int[] headerWidths = new int[6];
	    headerWidths[2] = 1500;
	    headerWidths[3] = 700;//sign
	    headerWidths[4] = 90;//final
	    headerWidths[5] = 7800;//diagnose
        for (int i=0; i<headerWidths.length; i++)
        	jtDiagnoses.getColumnModel().getColumn(i).setPreferredWidth(headerWidths[i]);
        C.hideColumn(jtDiagnoses, 0);
        C.hideColumn(jtDiagnoses, 1);
        C.hideColumn(jtDiagnoses, 6);
        jscrollDiagnoses = new KScrollPane(jtDiagnoses);
	    patientLeftPanel.addComponent(jscrollDiagnoses, 1, y4, 98, diagnoseHeight);

        // назначения
        float y5 = y4 + diagnoseHeight + 1;
	    jlTreatment = new JLabel(Lang.getCaption("Ktreatment"));
	    patientLeftPanel.addComponent(jlTreatment, 1, y5, 50,4, 1, C.fontSize+2, "Times New Roman");
	    jbAddTreatment = new JButton("+");
	    jbAddTreatment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addTreatment(true);
			}
		});
	    patientLeftPanel.addComponent(jbAddTreatment, 87,y5,12,4);
	    jcbTypicalTreatment = new JCheckBox(Lang.getCaption("Ktypical"));
	    jcbTypicalTreatment.setBackground(null);
	    jcbTypicalTreatment.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				makeTypicalTreatment();
			}
		});
	    patientLeftPanel.addComponent(jcbTypicalTreatment, 87,y5,12,4);
	    
	    
	    float y6 = y5 + 4;
	    jtfTreatment = new JTextPane();
	    jtfTreatment.getDocument().addDocumentListener(jTextPaneDocumentListener);
	    jtfTreatment.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void removeUpdate(DocumentEvent e) {
				typicalTreatmentIsSaved = false;
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				typicalTreatmentIsSaved = false;
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				typicalTreatmentIsSaved = false;
			}});
	    jtfTreatment.setDisabledTextColor(Color.black);
	    jtfTreatment.setForeground(Color.black);
	    jscrollTreatment = new KScrollPane(jtfTreatment);
	    patientLeftPanel.addComponent(jscrollTreatment, 1, y6, 98,18, 0, C.fontSize+3);

	    // процедуры
	    float y7 = y6 + 18 + 1;

	    jlProcedures = new JLabel(Lang.getCaption("KProcedures"));
		patientLeftPanel.addComponent(jlProcedures,    1, y7,   50,2, 1, C.fontSize+3, "Times New Roman");
	    jbAddProcedure = new JButton("+");
	    jbAddProcedure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewProcedure();
			}
		});
	    patientLeftPanel.addComponent(jbAddProcedure, 31,y7,4,2);
	    //
	    jlNSCP = new JLabel(Lang.getCaption("KNSCPCodes"));
	    patientLeftPanel.addComponent(jlNSCP,          35, y7,   10,2, 1, C.fontSize+2, "Times New Roman");
		jlProceduresText = new JLabel(Lang.getCaption("KProcedureDescription"));
		patientLeftPanel.addComponent(jlProceduresText,60, y7, 25,2, 1, C.fontSize+2, "Times New Roman");
	    //
	    jbAddNSCP = new JButton("+");
	    jbAddNSCP.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewNSCP();
			}
		});
	    patientLeftPanel.addComponent(jbAddNSCP, 56,y7,4,2);
	    
	    float y8 = y7 + 4;
	    jpanelProcedures = new KPanelWithRelated(new JComponent[]{jlNSCP, jlProceduresText, jbAddProcedure, jbAddNSCP});
	    jpanelProcedures.setLayout(null);
	    // Column 3 is the row flag. remarkChanged (6) and remark (5) are listed too, so loading or
	    // editing a remark writes those columns without raising the flag that makes saveTable
	    // update the row.
	    dtmProcedures = new AnythingTableModelWithListener(new Class[]{Long.class, String.class, String.class, Boolean.class, Long.class, String.class, 
	    		Boolean.class, Integer.class, Integer.class, Date.class, Boolean.class, Integer.class},
	    		new String[] {"id", Lang.getCaption("Kcode"), Lang.getCaption("Ktext"), "flagUpdate", "dictionaryId", "remark", "remarkHasChanged", "payed", "billed", 
	    		Lang.getCaption("Ktime"), "typicalRemark", Lang.getCaption("Knumber")},
	    		new int[] {iProcedureFlagChanged, iProcedureRemarkChanged, iProcedureRemark});
	    dtmProcedures.isCellEditable = 2;
	    dtmProcedures.cellsAreEditable = new boolean[12];
	    dtmProcedures.cellsAreEditable[9] = true;//время
	    dtmProcedures.cellsAreEditable[10] = true;//типовой комментарий
	    dtmProcedures.cellsAreEditable[11] = true;//номер процедуры
	    jbAddTypicalProcedure = new JButton("+");
	    jbAddTypicalProcedure.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addTypicalProcedure();
			}
		});
	    patientLeftPanel.addComponent(jbAddTypicalProcedure, 87, y8, 12,4);
	    jtProcedures = new JTableWithLastRow(dtmProcedures);
	    C.hideColumn(jtProcedures, 0);
	    C.hideColumn(jtProcedures, 3);
	    C.hideColumn(jtProcedures, 4);
	    C.hideColumn(jtProcedures, 5);
	    C.hideColumn(jtProcedures, 6);
	    C.hideColumn(jtProcedures, 7);
	    C.hideColumn(jtProcedures, 8);
	    C.hideColumn(jtProcedures, 10);
	    jtProcedures.getColumnModel().getColumn(1).setPreferredWidth(300);//code
	    jtProcedures.getColumnModel().getColumn(2).setPreferredWidth(700);//text
	    jtProcedures.getColumnModel().getColumn(9).setPreferredWidth(360);//time
	    jtProcedures.getColumnModel().getColumn(11).setPreferredWidth(200);//number
	    
	    // Runs for every selection event of jtProcedures, and re-selecting the row already
	    // recorded returns at once. Otherwise the pending remark is copied into lastRow before
	    // lastRow moves to the new row; then, unless listenerEnabled is false, the new row's
	    // remark, its NSCPs and its typical checkbox are shown.
	    proceduresListSelectionListener = new ListSelectionListener(){
	    	public void valueChanged(ListSelectionEvent e) {
	    		if (jtProcedures.lastRow > -1 && jtProcedures.getSelectedRow() == jtProcedures.lastRow) return;
	    		
	    		fixChangesInProcedureRemark();
	    		
	    		jtProcedures.lastRow = jtProcedures.getSelectedRow();
	    		if (!jtProcedures.listenerEnabled) return;
	    		readProcedureRemark();
	    		showNSCP();
	    		setJCheckTypicalProcedure();
	    	}
	    };
	    jtProcedures.getSelectionModel().addListSelectionListener(proceduresListSelectionListener);
	    jtProcedures.addMouseListener(new MouseAdapter(){
	    	public void mouseClicked(MouseEvent me){
	    		if (me.getButton() == me.BUTTON1 && me.getClickCount() == 2){
	    			editCurrentProcedure();
	    		}
	    	}
	    });
	    jtProcedures.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyChar() == '\n'){
	    			editCurrentProcedure();
				}else if (ke.getKeyChar() == KeyEvent.VK_DELETE)
					deleteCurrentProcedure();
			}
			});
	    jscrollProcedures = new KScrollPane(jtProcedures);
	    	    
	    // Column 5 is the flag. New rows have a null id and are inserted by saveNSCP; flagged rows
	    // that have an id are updated.
	    dtmNSCP = new AnythingTableModelWithListener(new Class[]{Long.class, Long.class, String.class, String.class, Long.class, String.class},
	    		new String[] {"id", "nscpId", Lang.getCaption("Kcode"), Lang.getCaption("Ktext"), "procId", "nscp text (name)"},
	    		new int[]{iNSCPFlagChanged});
	    jtNSCP = new JTableWithLastRow(dtmNSCP);
	    // The sorter carries the filter of setNSCPRowFilter; clearAllFields removes it and
	    // setNSCPRowSorter installs a new one when it is missing.
	    setNSCPRowSorter();
	    C.hideColumn(jtNSCP, 0);
	    C.hideColumn(jtNSCP, 1);
	    C.hideColumn(jtNSCP, 4);
	    C.hideColumn(jtNSCP, 5);
	    jtNSCP.getColumnModel().getColumn(2).setPreferredWidth(300);//code
	    jtNSCP.getColumnModel().getColumn(3).setPreferredWidth(700);//text
	    // Only records lastRow; selecting an NSCP loads nothing.
	    nscpListSelectionListener = new ListSelectionListener(){
	    	public void valueChanged(ListSelectionEvent e) {
	    		if (jtNSCP.lastRow > -1 && jtNSCP.getSelectedRow() == jtNSCP.lastRow) return;
	    		jtNSCP.lastRow = jtNSCP.getSelectedRow();
	    		if (!jtNSCP.listenerEnabled) return;
	  }};
	    jtNSCP.getSelectionModel().addListSelectionListener(nscpListSelectionListener);
        jtNSCP.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent me) {
        		if (me.getButton() == me.BUTTON1 && me.getClickCount() == 2){
        			editCurrentNSCP();
        		}
        	}
        });
        jtNSCP.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyChar() == '\n'){
					editCurrentNSCP();
				}else if (ke.getKeyChar() == KeyEvent.VK_DELETE)
					deleteCurrentNSCP();
			}
			});
	    jscrollNSCP = new KScrollPane(jtNSCP);
	    
	    jtfProceduresText = new JTextPane();
	    jtfProceduresText.setDisabledTextColor(Color.black);
	    jtfProceduresText.setForeground(Color.black);
	    jtfProceduresText.setText("");
	    
  
	    // Every insertion or removal, also when code replaces the text, goes to
	    // setProcedureRemarkHasChanged, which ignores it while nscpRemarkFixation is raised.
	    jtfProceduresText.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {}
			@Override
			public void removeUpdate(DocumentEvent e) {
				setProcedureRemarkHasChanged();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				setProcedureRemarkHasChanged();
			}
		});
	    jscrollProceduresText = new KScrollPane(jtfProceduresText);

	    // Across the block's 100 units the procedures take 0 to 35, the NSCPs 35 to 60 and the
	    // remark 60 to 100.
	    jpanelProcedures.addComponent(jscrollProcedures, 0, 0, 35, 100);
	    jpanelProcedures.addComponent(jscrollNSCP, 35, 0, 25,100);
	    jpanelProcedures.addComponent(jscrollProceduresText, 60, 0, 40,100, 0, C.fontSize+2);
	    patientLeftPanel.addComponent(jpanelProcedures, 1, y8, 98,18);
	    
	    jcbTypicalProcedureRemark = new JCheckBox(Lang.getCaption("Ktypical"));
	    jcbTypicalProcedureRemark.setBackground(null);
	    jcbTypicalProcedureRemark.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				makeTypicalRemark();
			}
		});
	    patientLeftPanel.addComponent(jcbTypicalProcedureRemark, 95,y5,5,4);
	  
	    // правая панель: счета
	    jlBill = new JLabel(Lang.getCaption("KBill"));
	    patientRightPanel.addComponent(jlBill, 1F, y1, 98F, 4F, 1, C.fontSize+1, "Times New Roman");
	    jbAddBill = new JButton("+");
	    jbAddBill.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewBill();
			}
		});
	    patientRightPanel.addComponent(jbAddBill, 0, 0, 0, 0);
	    // silencerForListener makes the bills model ignore its own events, so reading bills or
	    // adding one from the invoice blank never marks the card unsaved or flags a bill row.
	    dtmBills = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Double.class, Boolean.class, Boolean.class},
	    		new String[] {"id", Lang.getCaption("Kdate"), Lang.getCaption("Ksum"), Lang.getCaption("Kpayed"), "changedFlag"},
	    		new int[] {iBillFlagChanged});
	    dtmBills.silencerForListener = true;
	    jtBills = new JTableWithLastRow(dtmBills);
	    C.makeHeaderRenderer(jtBills, new KDefaultTableCellRenderer());
	    jtBills.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
	    C.hideColumn(jtBills, 0);//id
	    C.hideColumn(jtBills, 4);//flag changed
	    jtBills.getColumnModel().getColumn(1).setPreferredWidth(200);//date
	    jtBills.getColumnModel().getColumn(2).setPreferredWidth(180);//sum
	    jtBills.getColumnModel().getColumn(4).setPreferredWidth(80);//flag changed
	    // A double click only switches to the Bill tab; the clicked row is not passed on.
	    jtBills.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		    	if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
					showCurrentBill();
		    	}
			}});
	    jscrollBill = new KScrollPane(jtBills);
	    patientRightPanel.addComponent(jscrollBill, 1, y2, 98, 18);
	    // листки нетрудоспособности
	    jlSeakLeaveCaption = new JLabel(Lang.getCaption("KSeakLeave"));
	    patientRightPanel.addComponent(jlSeakLeaveCaption, 1,y3,90,4,1, C.fontSize+1, "Times New Roman");
	    jlSeakLeave = new JLabel();
	    patientRightPanel.addComponent(jlSeakLeave, 92, y3,7,4,1, C.fontSize+1, "Times New Roman");
	    jbAddSeakLeave = new JButton("+");
	    jbAddSeakLeave.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addNewSeakLeave();
			}
		});
	    patientRightPanel.addComponent(jbAddSeakLeave, 0,0,0,0);
	    // The flag is column 4; column 5 holds the id of the visit each sick leave belongs to.
	    dtmSeakLeave = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Integer.class, Boolean.class, Boolean.class, Long.class},
	    		new String[] {"id", Lang.getCaption("Kbegan"), Lang.getCaption("Klasts"), Lang.getCaption("Kfinished"), "changedFlag", "id_visits"},
	    		new int[] {iSeakLeaveFlagChanged});
	    dtmSeakLeave.isCellEditable = 0;
	    dtmSeakLeave.cellsAreEditable = new boolean[7];
	    dtmSeakLeave.cellsAreEditable[1] = true;
	    dtmSeakLeave.cellsAreEditable[3] = true;
	    
	    jtSeakLeave = new JTableWithLastRow(dtmSeakLeave);
	    C.makeHeaderRenderer(jtSeakLeave, new KDefaultTableCellRenderer());
	    jtSeakLeave.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
	    jtSeakLeave.getColumnModel().getColumn(1).setCellEditor(new KDateChooserCellEditor());
	    C.hideColumn(jtSeakLeave, 0);//id
	    C.hideColumn(jtSeakLeave, 4);//changed
	    C.hideColumn(jtSeakLeave, 5);//id visits
	    jtSeakLeave.getColumnModel().getColumn(1).setPreferredWidth(180);//began
	    jtSeakLeave.getColumnModel().getColumn(2).setPreferredWidth(120);//lasts
	    jtSeakLeave.getColumnModel().getColumn(4).setPreferredWidth(120);//changed
    // A double click opens the selected leave on the sick leave tab.
    jtSeakLeave.addMouseListener(new MouseAdapter() {
    	
    	public void mouseClicked(MouseEvent me) {
    		if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2){
    			openCurrentSickLeave();
    		}
    	}
	    });
	    jscrollSeakLeave = new KScrollPane(jtSeakLeave);
	    patientRightPanel.addComponent(jscrollSeakLeave,  1, y4, 98, 18);
	    
	    // предписания
	    jlPrescription = new JLabel(Lang.getCaption("KPrescription"));
	    patientRightPanel.addComponent(jlPrescription, 1, y5, 98,4,1, C.fontSize+1, "Times New Roman");
	    jbAddPrescription = new JButton("+");
	    jbAddPrescription.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				addNewPrescription();
			}
	    	
	    });
	    patientRightPanel.addComponent(jbAddPrescription, 0, 0, 0, 0);
	    
	    dtmPrescription = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Long.class, String.class, String.class, Boolean.class},
	    		new String[] {"id", Lang.getCaption("Kdate"), "medId", Lang.getCaption("Kcode"), Lang.getCaption("Kmedicine"), "changedFlag"},
	    		new int[] {iPrescriptionFlagChanged});
	    dtmPrescription.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getFirstRow() < dtmPrescription.getRowCount()){
					e.getColumn();
			}}});
	    
	    jtPrescription = new JTableWithLastRow(dtmPrescription);
	    jtPrescription.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1 && me.getClickCount() == 2){
					openCurrentPrescription();
				}
			}
		   });
	    C.makeHeaderRenderer(jtPrescription, new KDefaultTableCellRenderer());
	    jtPrescription.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
	    C.hideColumn(jtPrescription, 0);//id
	    C.hideColumn(jtPrescription, 3);//code
	    C.hideColumn(jtPrescription, 2);//medId
	    C.hideColumn(jtPrescription, 5);//flagChanged
	    jtPrescription.getColumnModel().getColumn(1).setPreferredWidth(80);//day
	    jtPrescription.getColumnModel().getColumn(4).setPreferredWidth(280);
	    jscrollPrescription = new KScrollPane(jtPrescription);
	    patientRightPanel.addComponent(jscrollPrescription,  1, y6, 98, 18);
	    // результаты обследований
	    jlResults = new JLabel(Lang.getCaption("KTestResults"));
	    patientRightPanel.addComponent(jlResults, 1, y7, 98, 4, 1, C.fontSize+1, "Times New Roman");
	    // When the values of a row are set up, entry 7 becomes photo_exists: 1 when the photo
	    // value at entry 5 is present, 0 otherwise. The method returns null.
	    dtmResults = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Long.class, 
	    		String.class, String.class, BufferedImage.class, Boolean.class, Integer.class}, 
	    		new String[]{"id", Lang.getCaption("Kdate"),Lang.getCaption("Kanalise"), Lang.getCaption("Kanalise"), Lang.getCaption("Ktext"), Lang.getCaption("Kphoto"), "changedFlag", Lang.getCaption("Kphoto")},
	    		new int[] {iResultFlagChanged}){
	    	// признак наличия фото вычисляется по колонке с изображением
	    	public ArrayList<ValuePair> getSetupValues(ValuePair[] values){
	    		values[7] = new ValuePair("photo_exists", (values[5] == null || values[5].value == null) ? 0 : 1);
	    		return null;
	    	}
	    };
		  
		  // Created after dtmResults, which its constructor takes over, and before jtResults,
		  // which is handed to it as tbl right after.
		  dicResults = new DicAnalise(jlResults.getText(), new Rectangle(25, 25, 50, 50));
		  jtResults = new JTableWithLastRow(dtmResults);
		  dicResults.tbl = jtResults;
		  // A double left click shows the clicked result with its photo, using the model row; the
		  // right button opens the view and edit menu.
		  jtResults.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
						jtResults.getSelectedColumn();
						int rowInTable = jtResults.getSelectedRow();
						if (rowInTable < 0) return;
						int row = jtResults.convertRowIndexToModel(rowInTable);
						showAnalisePhoto(row);
					}else if (e.getButton() == 3){
						showAnalisePopup(e);
					}
				}
			});
		  
		  C.makeHeaderRenderer(jtResults, new KDefaultTableCellRenderer());
		  // The photo column shows an icon decided by column 7, not the image itself.
		  jtResults.getColumnModel().getColumn(5).setCellRenderer(new PhotoTableCellRenderer());
		  C.hideColumn(jtResults, 0);
		  C.hideColumn(jtResults, 2);
		  C.hideColumn(jtResults, 6);
		  C.hideColumn(jtResults, 7);
		  
		  jtResults.getColumnModel().getColumn(3).setPreferredWidth(350);//название
		  jtResults.getColumnModel().getColumn(1).setPreferredWidth(180);//дата
		  jtResults.getColumnModel().getColumn(4).setPreferredWidth(300);//текст
		  jtResults.getColumnModel().getColumn(5).setPreferredWidth(50);//картинка
		  
		  jscrollResults = new KScrollPane(jtResults);
		  patientRightPanel.addComponent(jscrollResults, 1, y8, 98, 18);
		  //
		  jbAddAnalise = new JButton("+");
		  jbAddAnalise.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					addNewAnalise();
				}
		    	
		    });
		  patientRightPanel.addComponent(jbAddAnalise, 0, 0, 0, 0);

		// Runs before any patient is loaded, so the add buttons and panes start enabled or
		// disabled according to the current state of C.leftPanel and jtVisits.
		setDiagnosesAvailable();

		patientLeftPanel.initialize();
		patientRightPanel.initialize();
	}

    /**
     * Only switches to the Bill tab; which bill it shows is left to that tab.
     */
    void showCurrentBill() {
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tabBill);
    }

    /**
     * The add button of the visits block only shows this warning; new visits come through
     * addNewVisit.
     */
    void addNewVisitClicked() {
        JOptionPane.showMessageDialog(
                C.mainFrame, Lang.getCaption("KtoAddNewVisitYouMustCreateRegistryRecordFirst"), "",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Reads every sick leave of the patient, not of the visit, ordered by primary_date. The select
     * repeats disability1_begin, so the result indexes are 1 id, 2 and 3 first start, 4 first end,
     * 5 second start, 6 second end, 7 third start, 8 third end and 9 id_visits.
     */
    public boolean readSickLeaves() {
        ResultSet resultSet = MyCon.executeQuery(
                "SELECT " +
                        "id," +
                        "disability1_begin," +
                        "disability1_begin," +
                        "disability1_end," +
                        "disability2_begin," +
                        "disability2_end," +
                        "disability3_begin," +
                        "disability3_end, id_visits " +
                        " FROM sickleave" +
                        " WHERE id_patient = " + C.leftPanel.getPatientId() +
                        " ORDER BY `primary_date`"
        );
        if (resultSet == null) {
            JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2101: Select from SICKLEAVE table");
            return false;
        }
        try {
            int row;
            dtmSeakLeave.setRowCount(0);
            row = 0;
            while (resultSet.next()) {
                row = dtmSeakLeave.getRowCount();
                dtmSeakLeave.setRowCount(row + 1);
                dtmSeakLeave.setValueAt(resultSet.getLong(1), row, iSeakLeaveId);
                dtmSeakLeave.setValueAt(resultSet.getDate(2), row, iSeakLeaveBegan);
                // The last non-null date among indexes 4 to 8 decides: an end closes the leave, a
                // start opens it. With a first end and a second start but no second end, the leave
                // ends up open.
                boolean close = false;
                if (resultSet.getDate(4) != null)
                    close = true;
                if (resultSet.getDate(5) != null)
                    close = false;
                if (resultSet.getDate(6) != null)
                    close = true;
                if (resultSet.getDate(7) != null)
                    close = false;
                if (resultSet.getDate(8) != null)
                    close = true;
                dtmSeakLeave.setValueAt(close, row, iSeakLeaveFinished);
                long visitId = resultSet.getLong(9);
                dtmSeakLeave.setValueAt(visitId, row, iSickLeaveVisitId);
                // Only open leaves get a duration, counted in days from the first start to today.
                if (!close)
                    dtmSeakLeave.setValueAt(determineLasting((Date) dtmSeakLeave.getValueAt(row, iSeakLeaveBegan)), row, iSeakLeaveLasts);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2102: Reading RESULT of Select for SICKLEAVE table", "",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The fill fires model events that clear changesAreSaved, so it is set back here;
        // readBills, readPrescriptions and readResults end the same way.
        dtmSeakLeave.changesAreSaved = true;
        return true;
    }

    /**
     * Needs a selected row, whose view index is used as the model row. The id is read as a Long
     * and narrowed to int for the lookup in column 0 of the sick leave tab's model; newButton runs
     * before the lookup and the patient id is set before showOldSickLeave.
     */
    void openCurrentSickLeave() {
        int idOldSickLeave = ((Long) dtmSeakLeave.getValueAt(jtSeakLeave.getSelectedRow(), iSeakLeaveId)).intValue();
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.newButton();
        int rowOldSickLeave =
                C.mainFrame.rightPanel.tab_SickLeave.SickLeave.tableModelSickLeave.getKeyRow(idOldSickLeave, 0);
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.PatientID = C.leftPanel.getPatientId();
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.showOldSickLeave(rowOldSickLeave);
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_SickLeave);
    }

    /**
     * Shows the selected procedure's typical-remark flag in the checkbox; does nothing without a
     * selection.
     */
    void setJCheckTypicalProcedure() {
        int selProcRow = jtProcedures.getSelectedRow();
        if (selProcRow < 0) return;
        int procRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
        Boolean typicalChecked = dtmProcedures.getBooleanValue(procRowInModel, iProcedureTypicalRemark);
        jcbTypicalProcedureRemark.setSelected(typicalChecked);
    }

    /**
     * Only a doctor may mark a remark as typical. The checkbox state goes into the selected row's
     * typicalRemark column and setProcedureRemarkHasChanged copies the pane text into the row; on
     * save, saveTypicalRemark stores the remark of every row with that column true.
     */
    void makeTypicalRemark() {
        if (C.leftPanel.getDoctorId() == null) {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouAreNotADoctor"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selProcRow = jtProcedures.getSelectedRow();
        if (selProcRow < 0) return;
        int procRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
        dtmProcedures.setValueAt(jcbTypicalProcedureRemark.isSelected(), procRowInModel, iProcedureTypicalRemark);
        setProcedureRemarkHasChanged();
    }

    // ============================== ANALISES ===========================================
    void showAnalisePopup(final MouseEvent e) {
        int selRow = C.rowAtMouse(jtResults);
        if (selRow > -1) jtResults.setRowSelectionInterval(selRow, selRow);
        JPopupMenu analisePopup = new JPopupMenu();

        ActionListener listenerPopupAnalise = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Integer command = C.getIntegerFromString(e.getActionCommand(), "Internal Error Getting action command.");
                if (command == null) return;
                int rowInTable = jtResults.getSelectedRow();
                if (rowInTable < 0) return;
                int row = jtResults.convertRowIndexToModel(rowInTable);
                if (command == 0) showAnalisePhoto(row);
                else if (command == 1) editAnalise(row);
            }
        };

        C.addPopupItem(0, Lang.getCaption("Kview"), analisePopup, listenerPopupAnalise);
        C.addPopupItem(1, Lang.getCaption("Kedit"), analisePopup, listenerPopupAnalise);
        analisePopup.show((Component) e.getSource(), e.getPoint().x, e.getPoint().y);
    }

    /**
     * DicAnalise ignores the click while the visit has no id.
     */
    void addNewAnalise() {
        dicResults.addNewButtonClicked();
    }

    /**
     * The photo is loaded into the model before the edit form opens.
     */
    void editAnalise(int row) {
        dicResults.setPhoto(row);
        dicResults.editButtonClicked();
    }


    /**
     * Places the case number and the closing date chooser after the caption. With xbegin 9 the
     * number spans 9 to 17, its label 17 to 29 and the chooser 29 to 45; i1, i2 and i3 repeat
     * these widths. A date picked by the user goes to closeRavilugu.
     */
    void addJCheckRaviluguClosed(int xbegin) {
        int i1 = 8;
        patientLeftPanel.addComponent(jlRaviluguNumber, xbegin, 0, 8, 4, 1, C.fontSize + 1, "Times New Roman");
        xbegin = xbegin + 8;

        JLabel jlVisitClosingDate = new JLabel(Lang.getCaption("KraviluguClosed") + ":", SwingConstants.RIGHT);
        int i2 = 12;
        patientLeftPanel.addComponent(jlVisitClosingDate, xbegin, 0, 12, 4, 1, C.fontSize + 1, "Times New Roman");
        xbegin = xbegin + 12;

        dcVisitClosingDate = new KDateChooser();
        int i3 = 16;
        patientLeftPanel.addComponent(dcVisitClosingDate, xbegin, 0.5f, 16, 3);
        xbegin = xbegin + 16;

        dcVisitClosingDate.addUserDateListener(new KDateChooser.UserDateListener() {
            @Override
            public void dateHasChanged(Date newDate) {
                closeRavilugu();
            }
        });
    }

    /**
     * Runs when the user picks a closing date. Anything but yes in the dialog puts the previous
     * date back. On yes the card is saved with jcheckRaviluguJustClosed raised, and a failed save
     * also restores the date and shows an error. After the attempt the chooser's date, restored or
     * not, goes into the closed column of the visits row at lastRow, the chooser stays enabled
     * only while that date is null, and the card is marked saved.
     */
    void closeRavilugu() {
        if (dcVisitClosingDate.getDate() == null) return;
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToCloseTheCase"), 3, 3) != 0) {
            dcVisitClosingDate.restroreDateToPrevious();
            dcVisitClosingDate.setPreviousDate(null);
            return;
        }
        jcheckRaviluguJustClosed = true;
        if (!saveForm()) {
            dcVisitClosingDate.restroreDateToPrevious();
            dcVisitClosingDate.setPreviousDate(null);
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcaseWasnotClosed"), "",
                    JOptionPane.ERROR_MESSAGE);
        }
        jtVisits.setValueAt(dcVisitClosingDate.getDate(), jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitClosed));
        dcVisitClosingDate.setEnabled(dcVisitClosingDate.getDate() == null);
        setChangesAreSaved();
        jcheckRaviluguJustClosed = false;
    }

    /**
     * The save prompt comes first, while lastRow still names the visit being left; only then does
     * lastRow move. readVisits lowers listenerEnabled, so its own selection is recorded but not
     * read.
     */
    void visitHasChanged() {
        if (!checkForChangesAndSave()) return;
        jtVisits.lastRow = jtVisits.getSelectedRow();
        if (!jtVisits.listenerEnabled) return;
        readCurrentVisit();
    }

    void setNSCPRowSorter() {
        if (jtNSCP.getRowSorter() == null) jtNSCP.setRowSorter(new TableRowSorter<>(dtmNSCP));
    }

    /**
     * Availability is chained: a patient with a selected visit enables complaints and diagnoses,
     * at least one diagnose enables treatment and procedures, and at least one procedure enables
     * NSCPs and the remark pane.
     */
    protected void setDiagnosesAvailable() {
        final boolean patientChosen = C.leftPanel.getPatientId() != null && jtVisits.getSelectedRow() >= 0;
        jbAddDiagnose.setEnabled(patientChosen);
        jbAddComplaint.setEnabled(patientChosen);
        jtfComplaints.setEditable(patientChosen);
        setTreatmentAvailable();
    }

    protected void setTreatmentAvailable() {
        final boolean diagnoseChosen = dtmDiagnoses.getRowCount() > 0;
        jtfTreatment.setEditable(diagnoseChosen);
        jbAddTreatment.setEnabled(diagnoseChosen);
        jcbTypicalTreatment.setEnabled(diagnoseChosen);
        jcbTypicalProcedureRemark.setEnabled(diagnoseChosen);
        jbAddProcedure.setEnabled(diagnoseChosen);
        jbAddTypicalProcedure.setEnabled(diagnoseChosen);
        setNSCPEnabled();
    }

    protected void setNSCPEnabled() {
        final boolean procedureChosen = dtmProcedures.getRowCount() > 0;
        jbAddNSCP.setEnabled(procedureChosen);
        jtfProceduresText.setEditable(procedureChosen);
    }

    /**
     * Unticks the checkbox when storing fails or is declined; with the box unticked a later save
     * passes this step without writing.
     */
    boolean makeTypicalTreatment() {
        if (!getEditionEnabled()) return false;
        if (!makeTypicalTreatmentReal()) {
            jcbTypicalTreatment.setSelected(false);
            return false;
        }
        return true;
    }

    /**
     * Stores the treatment text as the current user's typical treatment for the selected diagnose,
     * or the first one when none is selected: an existing typical_diagnose row is updated,
     * otherwise one is inserted with level 0. It commits only when auto-commit is off, and inside
     * saveCurrentVisitReal that commit also makes the visit row written by saveJustVisit
     * permanent.
     */
    boolean makeTypicalTreatmentReal() {
        if (!jcbTypicalTreatment.isSelected()) return true;
        if (jtDiagnoses.getRowCount() < 1) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdiagnoseTableIsEmpty"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        int diagnoseRow = jtDiagnoses.getSelectedRow();
        if (diagnoseRow < 0) diagnoseRow = 0;
        String diagnoseCode = (String) jtDiagnoses.getValueAt(diagnoseRow, 2);
        Integer doctorId = Password.userid;
        if (doctorId == null) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdoctorIdIsNotDetermined"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Declining the confirmation returns false, which makes makeTypicalTreatment untick the
        // box.
        if (YesOrNoCancelDialog.showIt("<html>" + Lang.getCaption(
                "KdoYouWantToMakeThisTreatmentTheTypicalForThisDiagnose") + " (" + jtDiagnoses.getValueAt(diagnoseRow, 5) + ")",
                3, 2) != 0) return false;
        String query = "select text from typical_diagnose where id_doctor = " + doctorId + " and diagnose_code = ?";
        PreparedStatement stm = null;
        ResultSet rs = null;
        PreparedStatement pstm = null;
        boolean result = true;
        try {
            stm = MyCon.connection1.prepareStatement(query);
            stm.setString(1, diagnoseCode);
            rs = stm.executeQuery();
            // both statements take the text as the first parameter and the diagnose code as the second
            if (rs.next()) {
                query = "update typical_diagnose set text = ?" + " where id_doctor = " + doctorId + " and diagnose_code = ?";
            } else {
                query = "insert into typical_diagnose (id_doctor, text, diagnose_code, level) values (" + doctorId + ", ?, ?, 0)";
            }
            pstm = MyCon.connection1.prepareStatement(query);
            pstm.setString(1, jtfTreatment.getText());
            pstm.setString(2, diagnoseCode);
            pstm.executeUpdate();
            if (!MyCon.connection1.getAutoCommit()) MyCon.connection1.commit();
        } catch (SQLException e) {
            MyCon.rollback();
            MyCon.showError(e, Lang.getCaption("KerrorSavingTreatment"), query);
            result = false;
        } finally {
            Mysql.close(stm);
            Mysql.close(rs);
            Mysql.close(pstm);
        }
        if (result) {
            typicalTreatmentIsSaved = true;
        }
        return result;
    }

    /**
     * Called after diagnoses are read: an empty treatment pane gets the typical text without any
     * message, also when there is none.
     */
    void setTypicalTreatment() {
        if (jtfTreatment.getText().equals("") && jtDiagnoses.getRowCount() > 0) addTreatment(false);
    }

    /**
     * Appends the user's typical treatment for the selected diagnose, or the first one, on a new
     * line: a pane holding A with typical text B ends as A, a line break, then B. showError
     * decides whether a missing typical text is reported.
     */
    void addTreatment(boolean showError) {
        if (!getEditionEnabled()) return;
        if (jtDiagnoses.getRowCount() < 1) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdiagnoseTableIsEmpty"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        int diagnoseRow = jtDiagnoses.getSelectedRow();
        if (diagnoseRow < 0) diagnoseRow = 0;
        String diagnoseCode = (String) jtDiagnoses.getValueAt(diagnoseRow, 2);
        Integer doctorId = Password.userid;
        if (doctorId == null) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdoctorIdIsNotDetermined"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        String query = "select text from typical_diagnose where id_doctor = " + doctorId + " and diagnose_code = ?";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            stm = MyCon.connection1.prepareStatement(query);
            stm.setString(1, diagnoseCode);
            rs = stm.executeQuery();
            if (rs.next()) {
                String text = jtfTreatment.getText();
                if (text == null) text = "";
                if (!text.equals("")) text += "\n";
                String textRead = rs.getString(1);
                if (textRead == null) textRead = "";
                jtfTreatment.setText(text + textRead);
            } else {
                if (showError)
                    JOptionPane.showMessageDialog(
                            C.mainFrame, Lang.getCaption("KthereIsNoTypicalTreatmentForThisDiagnose") +
                                    " (" + jtDiagnoses.getValueAt(diagnoseRow, 5) + ")");
            }
        } catch (SQLException e) {
            MyCon.showError(e, Lang.getCaption("KerrorReadingTreatment"), query);
            return;
        } finally {
            Mysql.close(stm);
            Mysql.close(rs);
        }
    }

    Integer determineLasting(Date began) {
        if (began == null) return null;
        long beganDate = new KDate(began).getDateWithZeroHour().getTime();
        long nowDate = new KDate().getDateWithZeroHour().getTime();
        long distinction = nowDate - beganDate;
        // Both dates are cut to midnight first, so the difference is rounded to whole days: a
        // leave begun three days ago gives 3, one begun today gives 0. A null start gives null,
        // which leaves the duration cell empty.
        return (int) (Math.round(distinction / (86400.0 * 1000)));
    }

    /**
     * Starts a new prescription on the Recept tab and switches to it.
     */
    void addNewPrescription() {
        C.mainFrame.rightPanel.tab_Recept.newButton();
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Recept);
    }

    /**
     * Starts a new sick leave on its tab and switches there.
     */
    void addNewSeakLeave() {
        C.mainFrame.rightPanel.tab_SickLeave.newButton();
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_SickLeave);
    }

    void addNewBill() {
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tabBill);
    }

    /**
     * Appends a row with the bill's id, the end date from the invoice blank and the Bill tab's
     * total sum. The bills model is silenced, so this does not mark the card unsaved.
     */
    public void addNewBillFromInvoiceBlank(Long billId) {
        int row = dtmBills.getRowCount();
        dtmBills.setRowCount(row + 1);
        dtmBills.setValueAt(billId, row, iBillId);
        BlankBill blankBill = C.mainFrame.rightPanel.tabBill.blankBill;
        Date dateOfBill = blankBill.jtfArveLopetatud.getDate();
        dtmBills.setValueAt(dateOfBill, row, iBillDate);
        Double sumOfBill = C.mainFrame.rightPanel.tabBill.getTotalSum();
        dtmBills.setValueAt(sumOfBill, row, iBillSum);
    }

    /**
     * Copies a pending remark edit into jtProcedures.lastRow, the row that was selected while the
     * user typed, before the selection moves on. Besides remark and remarkChanged it raises the
     * row's update flag, and it resets nscpRemarkHasChanged so the same text is not written again.
     */
    void fixChangesInProcedureRemark() {
        if (!getProcedureRemarkHasChanged()) return;
        if (jtProcedures.lastRow < 0 || jtProcedures.lastRow >= jtProcedures.getRowCount()) return;
        jtProcedures.setValueAt(jtfProceduresText.getText(), jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(iProcedureRemark));
        jtProcedures.setValueAt(true, jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(iProcedureRemarkChanged));
        jtProcedures.setValueAt(true, jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(iProcedureFlagChanged));
        setProcedureRemarkUnchanged();
    }

    /**
     * showIt is followed by a read of selectedRow; a negative value means nothing was chosen and
     * the table stays as it was, apart from the availability refresh.
     */
    boolean addNewDiagnose() {
        if (!getEditionEnabled()) return false;
        prepareDicDiagnoses();
        W.dicDiagnoses.showIt();
        if (W.dicDiagnoses.selectedRow >= 0) {
            int row = dtmDiagnoses.getRowCount();
            dtmDiagnoses.setRowCount(row + 1);
            setValuesForNewDiagnose(row);
        }
        setTreatmentAvailable();
        return true;
    }

    void prepareDicDiagnoses() {
        W.makeDicDiagnoses();
    }

    void setValuesForNewDiagnose(int row) {
        // Model columns are 1 id, 2 code and 5 name. Column 3 gets the string "0", not a number,
        // column 4 (final) gets 0, and column 6 is set true.
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithId), row, iDiagnoseDictionaryId);
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithCode), row, iDiagnoseCode);
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithName), row, iDiagnoseText);
        dtmDiagnoses.setValueAt("0", row, iDiagnoseSign);
        dtmDiagnoses.setValueAt(0, row, iDiagnoseFinal);
        dtmDiagnoses.setValueAt(true, row, iDiagnoseFlagChange);
    }


  /**
   * Reopens the dictionary on the row's dictionary id. A new choice overwrites code, text and
   * dictionary id, resets sign and final and flags the row, while the row keeps its own id, so
   * saveTable updates the existing visit_diagnoses row.
   */
  boolean editCurrentDiagnose(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtDiagnoses.getSelectedRow();
    if (rowInTable >= jtDiagnoses.getRowCount() || rowInTable <0)
      return false;

    int row = jtDiagnoses.convertRowIndexToModel(rowInTable);
    Long diagnoseId = (Long)dtmDiagnoses.getValueAt(row, iDiagnoseDictionaryId);
    prepareDicDiagnoses();
    if (!W.dicDiagnoses.setSelectionById(diagnoseId)){
      JOptionPane.showMessageDialog(C.mainFrame, "Selected Diagnose not found in table.", "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.dicDiagnoses.showIt();
    if (W.dicDiagnoses.selectedRow >= 0) {
      setValuesForNewDiagnose(row);
    }

    return true;
  }

  /**
   * Rows that already have a database id are queued for deletion on save; rows never saved are
   * only removed. The same view index is selected again when a row still exists there, so repeated
   * Delete walks down the table.
   */
  boolean deleteCurrentDiagnose(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtDiagnoses.getSelectedRow();
    if (rowInTable >= jtDiagnoses.getRowCount() || rowInTable < 0)
      return false;

    if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteDiagnose"),3) !=
      JOptionPane.YES_OPTION) return false;

    int row = jtDiagnoses.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmDiagnoses.getValueAt(row, iDiagnoseId);
    if (id != null)
      vectorDeletedDiagnoses.add(id);
    dtmDiagnoses.removeRow(row);
    if (rowInTable < jtDiagnoses.getRowCount())
      jtDiagnoses.setRowSelectionInterval(rowInTable, rowInTable);
    setTreatmentAvailable();

    return true;
  }


  /**
   * Unlike the other edit actions, this one tells the user when editing is disabled.
   */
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


  /**
   * Appends a row filled from W.dicProcedures.selectedRow, selects it and scrolls to it. Selecting
   * it fires the selection listener, which loads its remark and filters the NSCPs to it. A row
   * hidden by a filter gives view index -1 and is left unselected.
   */
  void addSelectedProcedure(){
    int row = dtmProcedures.getRowCount();
    dtmProcedures.setRowCount(row + 1);
    setValuesForNewProcedure(row);
    int rowInTable = jtProcedures.convertRowIndexToView(row);
    if (rowInTable < 0)
      return;
    jtProcedures.setRowSelectionInterval(rowInTable, rowInTable);
    jtProcedures.scrollRectToVisible(jtProcedures.getCellRect(rowInTable, 0, true));
  }

  /**
   * The temporary negative id makes saveTable insert the row and lets NSCPs added before the save
   * refer to it. The count starts at 1 and the time at now; addProcedure3002 then overwrites the
   * time with the visit date.
   */
  void setValuesForNewProcedure(int row){
    dtmProcedures.setValueAt(getProcedureTemporaryNextId(), row, iProcedureId);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, DicProcedures.iCode), row, iProcedureCode);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, DicProcedures.iText), row, iProcedureText);
    dtmProcedures.setValueAt(W.dicProcedures.dtm.getValueAt(W.dicProcedures.selectedRow, DicProcedures.iId), row, iProcedureDictionaryId);
    dtmProcedures.setValueAt(true, row, iProcedureFlagChanged);

    dtmProcedures.setValueAt(1, row, iProcedureCount); //procedure count
    dtmProcedures.setValueAt(new java.util.Date(), row, iProcedureTime);
  }


  /**
   * Reopens the procedure dictionary on the row's current procedure; a new choice also resets the
   * count to 1 and the time to now.
   */
  boolean editCurrentProcedure(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtProcedures.getSelectedRow();
    if (rowInTable >= jtProcedures.getRowCount() || rowInTable <0)
      return false;
    int row = jtProcedures.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmProcedures.getValueAt(row, iProcedureId);
    W.makeDicProcedures();
    // The dictionary row is found by the procedure's dictionary id (column 4), not by the row's own id.
    if (!W.dicProcedures.setSelectionById((Long)dtmProcedures.getValueAt(row, iProcedureDictionaryId))){
      JOptionPane.showMessageDialog(C.mainFrame, "Selected Procedure not found in table.", "", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    W.dicProcedures.showIt();
    if (W.dicProcedures.selectedRow >= 0) {
      setValuesForNewProcedure(row);
      dtmProcedures.setValueAt(id, row, iProcedureId); // the row keeps its id, so it is updated, not saved again
    }

    return true;
  }

  /**
   * The id, saved or temporary, is queued; on save deleteDeletedRows removes the visit_procedures
   * row and the visit_nscps rows whose proc_id equals it.
   */
  boolean deleteCurrentProcedure(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtProcedures.getSelectedRow();
    if (rowInTable >= jtProcedures.getRowCount() || rowInTable < 0)
      return false;

    if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteProcedure"),3) !=
      JOptionPane.YES_OPTION) return false;

    int row = jtProcedures.convertRowIndexToModel(rowInTable);
    Long id = (Long)dtmProcedures.getValueAt(row, iProcedureId);
    if (id != null)
      vectorDeletedProcedures.add(id);
    dtmProcedures.removeRow(row);
    if (rowInTable < jtProcedures.getRowCount())
      jtProcedures.setRowSelectionInterval(rowInTable, rowInTable);
    setNSCPEnabled();

    return true;
  }



  /**
   * Id of the selected procedure read through the view, so it may be a temporary negative id; null
   * without a selection.
   */
  Long getProcedureId(){
    int row = jtProcedures.getSelectedRow();
    if (row < 0)
      return null;
    return (Long)jtProcedures.getValueAt(row, jtProcedures.convertColumnIndexToView(iProcedureId));
  }

  /**
   * The new row gets the selected procedure's id and a null id of its own, so saveNSCP inserts it.
   * The filter is applied again before the view index is looked up, because the filter decides
   * whether the new row is visible.
   */
  public boolean addNewNSCP(){
    if (!getEditionEnabled())
      return false;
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
      setNSCPRowFilter();
      int rowInTable = jtNSCP.convertRowIndexToView(row);
      if (rowInTable < 0)
        return true;
      jtNSCP.setRowSelectionInterval(rowInTable, rowInTable);

    }


    return true;
  }



  /**
   * Appends the current doctor's typical remark for the selected procedure's code to the pane
   * after a line break; nothing happens when none exists. The doctor comes from C.leftPanel here,
   * while readTypicalRemarkForProcedure uses Password.userid.
   */
  void addTypicalProcedure(){
    int selProcRow = jtProcedures.getSelectedRow();
    if (selProcRow < 0) {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidn'tChooseProcedure"),
          "", JOptionPane.WARNING_MESSAGE);
      return;
    }
    int selRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
    String procCode = (String)dtmProcedures.getValueAt(selRowInModel, iProcedureCode);
    // quotes are doubled so the code stays inside the SQL string literal
    String safeProcCode = procCode == null ? null : procCode.replace("'", "''");

    String query =
    "select text from typical_proc_remarks where id_doctor = " +
    C.leftPanel.getDoctorId() + " and proc_code = '" + safeProcCode +
    "'";
    MyCon.resultset1 = MyCon.executeQuery(query);
    try {
      if (!MyCon.resultset1.next())
        return;
      String remarkText;
      remarkText = MyCon.resultset1.getString(1);
      if (remarkText == null)
        remarkText = "";
      jtfProceduresText.setText(jtfProceduresText.getText() + "\n" + (remarkText));
      setProcedureRemarkHasChanged();
    }
    catch (Exception ex) {
      MyCon.showError(ex,    "Error loading typical procedure remark.",    query);
    }
  }


  /**
   * Takes id, code and text from the NSCP dictionary's selected row and ties the row to the
   * currently selected procedure.
   */
  void setValuesForNewNSCP(int row){
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, DicNSCP.iId), row, iNSCPNSCPId);
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, DicNSCP.iCode), row, iNSCPCode);
    dtmNSCP.setValueAt(W.dicNSCP.dtm.getValueAt(W.dicNSCP.selectedRow, DicNSCP.iText), row, iNSCPText);
    dtmNSCP.setValueAt(getProcedureId(), row, iNSCPProcId);
    dtmNSCP.setValueAt(true, row, iNSCPFlagChanged);
  }

  /**
   * A new choice overwrites the row and moves it to the currently selected procedure; the row
   * keeps its own id, so saveNSCP updates it.
   */
  boolean editCurrentNSCP(){
    if (!getEditionEnabled())
      return false;
    int rowInTable = jtNSCP.getSelectedRow();
    if (rowInTable >= jtNSCP.getRowCount() || rowInTable <0)
      return false;

    int row = jtNSCP.convertRowIndexToModel(rowInTable);
    // The dictionary row is found by the NSCP's dictionary id (column 1), not by the row's own id.
    Long id = (Long)dtmNSCP.getValueAt(row, iNSCPNSCPId);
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

  /**
   * Only rows with a database id are queued; unsaved rows are just removed.
   */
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
    Long id = (Long)dtmNSCP.getValueAt(row, iNSCPId);
    if (id != null)
      vectorDeletedNSCP.add(id);
    dtmNSCP.removeRow(row);
    if (rowInTable < jtNSCP.getRowCount())
      jtNSCP.setRowSelectionInterval(rowInTable, rowInTable);

    return true;
  }


  /**
   * Runs only when the selection has moved off lastRow; re-selecting the same row, or the first
   * selection while lastRow is -1, passes straight through.
   */
  boolean checkForChangesAndSave(){
    if (jtVisits.lastRow > -1 && jtVisits.lastRow != jtVisits.getSelectedRow()) {
      // A save reads the visits anew and chooses the last one, so the visit moved to is chosen again.
      int row = jtVisits.getSelectedRow();
      Long visitId = (row < 0) ? null : (Long) dtmVisits.getValueAt(jtVisits.convertRowIndexToModel(row), iVisitId);
      if (!promptAndSave()) return false;
      row = dtmVisits.getKeyRow(visitId, iVisitId);
      if (row > -1) jtVisits.setRowSelectionInterval(jtVisits.convertRowIndexToView(row), jtVisits.convertRowIndexToView(row));
    }
    return true;

  }
  /**
   * Returns true without asking when both this card and the invoice blank of the Bill tab are
   * saved. Cancel (-2) selects lastRow again and returns false, No (-1) drops the changes of both,
   * Yes (0) saves the visit.
   */
  public boolean promptAndSave(){
    if (getChangesAreSaved() && C.mainFrame.rightPanel.tabBill.blankBill.getChangesAreSaved())
      return true;
    switch (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToSaveChangesInRavilugu"),3)) {
    case -2: // cancel
      jtVisits.getSelectionModel().setSelectionInterval(jtVisits.lastRow, jtVisits.lastRow);
      return false;
    case -1: // no
      setChangesAreSaved();
      C.mainFrame.rightPanel.tabBill.blankBill.setChangesAreSaved();
      break;
    case 0: // yes
      if (!saveCurrentVisit(true))
        return false;
      break;
    default:
      break;
    }
    return true;
  }

  /**
   * Needs a patient and a previous card that is saved or discarded. The new row is appended under
   * flagForChangesFixation, numbered, and then selected, which runs visitHasChanged and
   * readCurrentVisit for a visit without id. With three visits the new row is index 3 and gets
   * number 4. If the selection did not reach the new row, the save prompt was cancelled and the
   * row is removed again; otherwise the visit type's procedure is added and the card marked
   * unsaved.
   */
  public boolean addNewVisit(Integer currentVisitType){
    if (C.leftPanel.getPatientId() == null){
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"),
              "", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    if (!this.promptAndSave())
      return false;
    // The visit is the selected patient's: a patient just saved on the Patient tab is selected
    // without the card being refilled.
    fillFieldsWithValues();
    int row = dtmVisits.getRowCount();
    flagForChangesFixation = true;
    dtmVisits.setRowCount(row + 1);
    dtmVisits.setValueAt(dateForNewVisit==null? new Date() : dateForNewVisit, row, iVisitDate);
    dtmVisits.setValueAt(null, row, iVisitClosed);
    dtmVisits.setValueAt(Password.userid, row, iVisitDoctorId);
    jtVisits.countRows(iVisitOrd);
    flagForChangesFixation = false;
    jtVisits.setRowSelectionInterval(row, row);
    if (jtVisits.getSelectedRow() < row)
      dtmVisits.setRowCount(row); // undo
    setEditionEnabled();
    addProcedure3002(currentVisitType);
    setChangesAreUnsaved();
    complaintsPrimarText = "";
    return true;
  }

  /**
   * Visit type 1 uses procedure 3002; any other type looks up its procedure code in the visit
   * dictionary by type id. A missing type, code or procedure adds nothing. The added procedure's
   * time is set to the selected visit's date.
   */
  void addProcedure3002(Integer currentVisitType){
    W.makeDicProcedures();
    String procedureCode = null;
    if (currentVisitType == 1)
      procedureCode = "3002";
    else{ // get procedure code from dicVisits
      int rowInVisits = W.dicVisits.dtm.getKeyRow(currentVisitType, DicVisits.iVisitId);
      if (rowInVisits < 0)
        return;
      procedureCode = (String)W.dicVisits.dtm.getValueAt(rowInVisits, DicVisits.iVisitProcedureCode);
    }
    if (procedureCode == null)
      return;
    W.dicProcedures.selectedRow = W.dicProcedures.dtm.getKeyRow((Object)procedureCode, DicProcedures.iCode);
    if (W.dicProcedures.selectedRow < 0)
      return;
    addSelectedProcedure();
    // set date
    dtmProcedures.setValueAt(
        jtVisits.getValueAt(jtVisits.getSelectedRow(), jtVisits.convertColumnIndexToView(iVisitDate)),
        dtmProcedures.getRowCount() - 1, iProcedureTime);
    setNSCPEnabled();

  }

  /**
   * Shared by the complaints and treatment panes: any change marks the card unsaved unless
   * flagForChangesFixation is raised.
   */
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


  /**
   * Action command "0" moves to the previous visit, any other command to the next.
   */
  ActionListener jbPrevNextListener =
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (e.getActionCommand().equals("0"))
            moveToPrevRavilugu();
          else
            moveToNextRavilugu();
         }
      };

  /**
   * At the first row nothing happens; moving the selection goes through visitHasChanged, which may
   * ask to save first. Always returns true.
   */
  boolean moveToPrevRavilugu(){
   int row = jtVisits.getSelectedRow();
   if (row > 0){
     jtVisits.getSelectionModel().setSelectionInterval(row-1,row-1);
     jtVisits.scrollRectToVisible(jtVisits.getCellRect(row-1, 0, true));
   }
   return true;
  }

  /**
   * At the last row nothing happens; moving the selection goes through visitHasChanged. Always
   * returns true.
   */
  boolean moveToNextRavilugu(){
   int row = jtVisits.getSelectedRow();
   if (row < jtVisits.getRowCount() - 1){
     jtVisits.getSelectionModel().setSelectionInterval(row+1,row+1);
     jtVisits.scrollRectToVisible(jtVisits.getCellRect(row+1, 0, true));
   }
   return true;
  }


  /**
   * Loads the patient chosen in C.leftPanel unless that patient is already loaded, in which case
   * it returns true without reading anything. readVisits runs here and once more inside
   * loadRightTables.
   */
  public boolean fillFieldsWithValues(){
      Long leftPanelPatientId = C.leftPanel.getPatientId();

      if (leftPanelPatientId == null)
        return false;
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
  /**
   * Empties the card without it counting as an edit: the procedure and NSCP selection listeners
   * are detached so clearing those tables loads no remark or NSCPs, and flagForChangesFixation
   * keeps the text panes from marking the card unsaved. The NSCP sorter is dropped with its filter
   * and rebuilt when needed. Visits, sick leaves and prescriptions are left as they are.
   */
  public void clearAllFields(){
    dtmWarnings.setRowCount(0);
    dtmResults.setRowCount(0);
    jtNSCP.getSelectionModel().removeListSelectionListener(nscpListSelectionListener);
    jtProcedures.getSelectionModel().removeListSelectionListener(proceduresListSelectionListener);
    flagForChangesFixation = true;

    jtfComplaints.setText("");
    jtfTreatment.setText("");
    // The header shows no case number and no closing date until a visit is read.
    jlRaviluguNumber.setText("");
    dcVisitClosingDate.setDateWithoutListeners(null);
    typicalTreatmentIsSaved = true;
    dtmDiagnoses.setRowCount(0);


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

  /**
   * Refills dtmVisits from the visits of lastPatientId with listenerEnabled lowered and fixation
   * raised, so the writes do not count as edits and selecting a row records lastRow without
   * loading it. The last row returned is selected and rows are numbered 1, 2, 3 in that order;
   * readCurrentVisit is then called directly. A null doctor id is read as 0 by getInt.
   */
  boolean readVisits(){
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
        dtmVisits.setValueAt(visitId,row, iVisitId);
        dtmVisits.setValueAt(MyCon.resultset1.getDate(2),row, iVisitDate);
        String diagnoseName = MyCon.resultset1.getString(3);
        dtmVisits.setValueAt(diagnoseName,row, iVisitText);

        dtmVisits.setValueAt(MyCon.resultset1.getDate(4),row, iVisitClosed);
        dtmVisits.setValueAt(MyCon.resultset1.getInt(5),row, iVisitDoctorId);
        dtmVisits.setValueAt(MyCon.resultset1.getLong(6),row, iVisitRegistryId);
      }
    }
    catch (SQLException ex) {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingVisits"));
      flagForChangesFixation = false;
      jtVisits.listenerEnabled = true;
      return false;
    }
    if (jtVisits.getRowCount()>0) {
      int lastRow = jtVisits.getRowCount()-1;
      jtVisits.setRowSelectionInterval(lastRow, lastRow);
    }
    jtVisits.countRows(iVisitOrd);
    flagForChangesFixation = false;
    jtVisits.listenerEnabled = true;
    readCurrentVisit();
    setChangesAreSaved();

    return true;
  }




  /**
   * When the last visit is dated today or has no date, no row is added: row 0 is selected and
   * false returned. Otherwise a row dated now is appended under fixation, the rows are renumbered
   * and the new row is selected, which loads it through visitHasChanged.
   */
  boolean addTodayVisit(){
    int lastRow = dtmVisits.getRowCount();
    if (lastRow > 0){
      java.util.Date date = (java.util.Date)dtmVisits.getValueAt(lastRow-1,iVisitDate);
      if (date == null || new KDate().equalsByDate(date)){
        jtVisits.setRowSelectionInterval(0,0);
        return false;
      }
    }

    flagForChangesFixation = true;
    dtmVisits.addEmptyRow();
    dtmVisits.setValueAt(new java.util.Date(),lastRow, iVisitDate );
    jtVisits.countRows(iVisitOrd);

    flagForChangesFixation = false;
    lastRow = dtmVisits.getRowCount()-1;
    jtVisits.setRowSelectionInterval(lastRow,lastRow);
    return true;
  }

  /**
   * Also runs after every save with showMessage, so the visit list and the patient's sick leaves
   * and prescriptions are read anew and the last visit is selected.
   */
  void loadRightTables(){
    readVisits();
    readSickLeaves();
    readPrescriptions();
  }

    
    /**
     * Appends a bold header "N) <today> <last name> <first name>:" for a new complaint entry and
     * puts the caret at the end. With addWithoutChecking false the header is skipped when the last
     * line is blank and the line before is already today's header. addStyledText ends a header
     * with a line break and a space, so that blank line is " ": String.split drops trailing empty
     * strings, and only such a whitespace line reaches the check.
     */
    void addEmptyComplaint(boolean addWithoutChecking){
    	if (!getEditionEnabled())
    		return;
    	String text = jtfComplaints.getText();    	
    	boolean flagToAddEmptyComplaint = true;    	
		String[] lines = text.split("\n");    		
    	if (!addWithoutChecking && lines.length >= 2){
			String lastLine = lines[lines.length - 1];
    		if (lastLine.trim().equals("")){
				String predLast = lines[lines.length - 2];
				if (containsTodayComplaintNumber(predLast)){
					flagToAddEmptyComplaint = false;
				}				
			}
		}
    	if (flagToAddEmptyComplaint){    		    		
			String complaintNumber = determineNextComplaintNumber(lines);    		
    		if (complaintNumber != null){    		
	    		String textToAdd = complaintNumber + ") " + (new KDate()).toString() 
	    							+ " " + Password.userLastName + " " + Password.userFirstName + ":"; 
	    		if (!text.equals(""))
	    			textToAdd = "\n " + textToAdd;
	    		jtfComplaints.addStyledText (textToAdd, true);
			}
    		
    	}
    	
    	jtfComplaints.setCaretPosition(jtfComplaints.getDocument().getLength());
    	jtfComplaints.requestFocus();
    }
    /**
     * A line counts as today's header when it has at least 7 characters, contains today's date as
     * KDate prints it, has ") " before index 9 and has a colon among its last three characters. "
     * 12) <date> <name>:" passes; a line with three or more characters after the colon does not.
     */
    boolean containsTodayComplaintNumber(String line){
    	if (line.length() < 7)
    		return false;
    	if ((line.indexOf((new KDate()).toString()) > -1) 
    			&& (line.indexOf(") ") > -1) //индекс для максимально возможного номера визита
    				&& (line.indexOf(") ") < 9) 
    						){
    		if (line.substring(line.length() - 3, line.length()).indexOf(":") < 0)
    			return false;
    		return true;
    	}    	
    	return false;
    }
    /**
     * Scans from the bottom for the nearest line whose text before ") " parses as an integer and
     * returns that number plus one; lines where ") " starts the line or the prefix is not a number
     * are passed over. With the lines "2) ..." and then "pain" the result is "3"; with no such
     * line it is "1".
     */
    String determineNextComplaintNumber(String[] lines){
		Integer number = 0;		
		for (int i = lines.length - 1; i >= 0; i--){
			int x = lines[i].indexOf(") ");
			if (x > 0){
				String numberSt = lines[i].substring(0, x).trim();
				try{					
					number = new Integer (numberSt);
					break;
				}catch (Exception e) {
					continue;
				}
			}		
		}					
		return String.valueOf(number+1);			
    }
    /**
     * Uses lastRow, the visit whose data is shown, converted to a model row; null when lastRow is
     * out of range or the visit is not saved yet.
     */
    public Long getVisitId(){
    	int row = jtVisits.lastRow;
    	if (row >= 0 && row < jtVisits.getRowCount()){
    		return getVisitId(jtVisits.convertRowIndexToModel(row));
		}
    	return null;    	
	}
    /**
     * Takes a model row index, not a view index.
     */
    public Long getVisitId(int rowInVisitModel){    	
    	return (Long) jtVisits.getModel().getValueAt(rowInVisitModel, iVisitId);
	}
    
    /**
     * Base of both panels: a column of blocks, each a caption, an optional add button and
     * checkbox, and a scroll or panel. Clicking a caption makes its block five times as tall as
     * the others, and clicking it again restores equal heights.
     */
    abstract class KPanelPatient extends KPanel{
        final int x0 = 1;
        final int width0 = 98;
    	
    	float buttonWidth = 4f;
    	int labelWidth;
    	
    	/**
    	 * Index of the enlarged block, -1 for none.
    	 */
    	public int selectedScroll = -1;
    	    	
    	public JComponent[] jscrolls;
    	public JLabel[] jlCaptions;
    	public JButton[] jbAdds;        
        JCheckBox[] jcbTypicals;
        
        public void initialize(){
			for (int i = 0; i < jlCaptions.length; i++) {
				jlCaptions[i].addMouseListener(mouseListener);				
			}
			redrawJScrolls();
		}
             
    	public void redrawJScrolls() {
    		// Both divisions are done in int before the result becomes float. Left panel, four
    		// blocks: 98/4 = 24 each, or with one enlarged 98/8 = 12 and the enlarged one 60.
    		// Right panel, six blocks: 100/6 = 16 each, or 100/10 = 10 and the enlarged one 50.
    		float blockHeight = (this == patientLeftPanel ? 98 : 100) / ((selectedScroll < 0) ? jscrolls.length : jscrolls.length + 4);
    		// The left column starts at 4, below the header line with case number, name and age.
    		int y = this == patientLeftPanel ? 4 : 0;
    		// For each block: the caption at the block top, the last caption half as wide; the add
    		// button flush right; the checkbox to its left; the scroll two units lower and two
    		// units shorter than the block; related components moved to the caption line.
    		for (int i = 0; i < jscrolls.length; i++) {
    			//позиция надписи
    			setNewBounds(jlCaptions[i], x0, y, i < jscrolls.length - 1 ? labelWidth : labelWidth / 2, 2f);
    			//позиция кнопок
    			if (jbAdds != null && jbAdds[i] != null)
    				setNewBounds(jbAdds[i], x0 + width0 - buttonWidth, y, buttonWidth, 2);
    			
    			// With the left panel's button width 4 the checkbox starts at 1 + 98 - 20 - 1 =
    			// 78, and the last block's at 82. The right panel has no checkboxes.
    			if (jcbTypicals != null && jcbTypicals[i] != null){    				
    				int xjcb = x0 + width0 - Math.round(buttonWidth * 5 ) - 1; 
    				if (i == (jcbTypicals.length - 1))
    					xjcb += buttonWidth;
    				setNewBounds(jcbTypicals[i], xjcb, y, Math.round(buttonWidth * 3) , 2);
    			}    			
    			float thisBlockHeight = (i == selectedScroll) ? blockHeight * 5 : blockHeight;
    			//bounds скроллов
    			setNewBounds(jscrolls[i], x0, y + 2f, width0, thisBlockHeight - 2);
    			//позиция присоединенных кнопок
    			if (jscrolls[i] instanceof KPanelWithRelated){
    				KPanelWithRelated panel = (KPanelWithRelated) jscrolls[i];
    				for (int j = 0; j < panel.relatedComponents.length; j++) {
    					setNewY(panel.relatedComponents[j], y);    					
    				}   				
    			}
    			y += thisBlockHeight;
    		}    		
    		relocateComponents();
    	}
    	/**
    	 * A left click on a caption toggles its block between enlarged and normal and redraws the
    	 * column; other buttons and other events do nothing.
    	 */
    	MouseListener mouseListener = new MouseListener() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				//реагируем только на левую кнопку
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				//определяем номер JLabel
				for (int i = 0; i < jlCaptions.length; i++) {
					JLabel caption = jlCaptions[i];
					if (caption == e.getSource()){
						//если этот уже нажат - то снимаем
						selectedScroll = (selectedScroll != i) ? i : -1;
						//перерисовываем все
						redrawJScrolls();
						return;
					}
				}				
			}
			
			@Override public void mousePressed(MouseEvent e) {								
			}
			@Override public void mouseReleased(MouseEvent e) {									
			}
			@Override public void mouseEntered(MouseEvent e) {	
			}
			@Override public void mouseExited(MouseEvent e) {
			}
		};
    }
    
    /**
     * Left column: complaints, diagnoses, treatment and the procedures panel, with typical
     * checkboxes for treatment and procedures. The procedures block's add button is
     * jbAddTypicalProcedure, while jbAddProcedure and jbAddNSCP move with the panel as related
     * components.
     */
    class KPanelPatientLeft extends KPanelPatient {
		private static final long serialVersionUID = 1L;
		@Override
		public void initialize() {
			labelWidth = 44;
			jscrolls = new JComponent[] {jscrollComplaints, jscrollDiagnoses, jscrollTreatment, jpanelProcedures};
			jlCaptions = new JLabel[] {jlComplaints, jlDiagnoses, jlTreatment, jlProcedures};
			jbAdds = new JButton[] {jbAddComplaint, jbAddDiagnose, jbAddTreatment, jbAddTypicalProcedure};
			jcbTypicals = new JCheckBox[] {null, null, jcbTypicalTreatment, jcbTypicalProcedureRemark};
			super.initialize();
		}
	}
    
    /**
     * Right column: warnings, visits, bills, sick leaves, prescriptions and results, with wider
     * captions and 16-unit add buttons; warnings have no add button.
     */
    class KPanelPatientRight extends KPanelPatient{    	
		private static final long serialVersionUID = 1L;
		@Override
		public void initialize() {
			        
			labelWidth = 82;
			buttonWidth = 16;
			jscrolls = new JScrollPane[] {jscrollWarnings, jscrollVisits, jscrollBill, jscrollSeakLeave, jscrollPrescription, jscrollResults};
			jlCaptions = new JLabel[] {jlWarnings, jlVisits, jlBill, jlSeakLeaveCaption, jlPrescription, jlResults};
			jbAdds = new JButton[] {null, jbAddVisit, jbAddBill, jbAddSeakLeave, jbAddPrescription, jbAddAnalise};
			super.initialize();
		}
		public static final int buttonWidthRightPanel = 16;
	}
    
    /**
     * Builds the warnings: the allergy text from field 16 of the patient tab when it is not empty,
     * then every note of the patient, then one row when the registry holds any entry of this
     * patient with visited = 2. Always returns true; a failed registry read only shows a message.
     */
    public boolean readWarnings(){    	        
        dtmWarnings.setRowCount(0);  
        Long patientId = C.leftPanel.getPatientId();
        //Непереносимость лекарств
        String allergy = ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[16].jfield).getText();
        if (!allergy.equals("")){
        	int row = dtmWarnings.getRowCount();
        	dtmWarnings.setRowCount(row + 1);
        	dtmWarnings.setValueAt(allergy, row, iWarningText);        
        }
        Dic dicShowNotes = new DicShowNotes(null, patientId);
        dicShowNotes.prepare();
        //Notes
        int row = dtmWarnings.getRowCount();
        for (int i = 0; i < dicShowNotes.dtm.getRowCount(); i++) {
        	dtmWarnings.setRowCount(row + 1);
        	dtmWarnings.setValueAt(dicShowNotes.dtm.getValueAt(i, DicShowNotes.iText), row, iWarningText);
        	row++;
		}
        //Пропущенные визиты
        MyCon.executeQuery("select * from registry where patient_id=" + patientId + " and visited=2");
        try {
			if (MyCon.resultset1.next()) {
				dtmWarnings.setRowCount(row + 1);
				dtmWarnings.setValueAt(Lang.getCaption("VpassedVisit"), row, iWarningText);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error riding passed visits from registry", "", JOptionPane.ERROR_MESSAGE);
		}
        dtmWarnings.countRows();        
        return true;
    }
    
    /**
     * Loads the complaints as styled text with numbered header lines in bold, the treatment plan
     * and the bill's external reason of the given visit. When the visit row is missing, an empty
     * complaint header is added instead. complaintsPrimarText receives the raw column value, which
     * may be null.
     */
    public boolean readComplaintsTreatmentsAndBillClosed(Long visitId){
    	jtfComplaints.setText("");
    	jtfTreatment.setText("");
    	typicalTreatmentIsSaved = true;
		MyCon.executeQuery("select complaints, treatment_plan, external_reason from visits where vis_id = " + visitId, 
				Lang.getCaption("KerrorReadingComplaintsTable"));				
		//jtfComplaints
			try {
				if (MyCon.resultset1.next()) {
					String complaints = MyCon.resultset1.getString(1);
					jtfComplaints.addStyledText(complaints == null ? "" : complaints, false);
					complaintsPrimarText = complaints;
					//jtfTreatment	
					String treatment = MyCon.resultset1.getString(2);		
					setBillExternalReason(MyCon.resultset1.getLong(3));
					if (treatment == null)
						treatment = "";
					jtfTreatment.setText(treatment);
					typicalTreatmentIsSaved = true;
				}
				else{//записи визита нет - добавим пустую жалобу
					addEmptyComplaint(false);
				}				
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingComplaintsTable"), "", JOptionPane.ERROR_MESSAGE);
				return false;
			}	
		return true;
	}
    
    /**
     * Bills of one visit; a payed value of 1 is shown as true, anything else as false.
     */
    public boolean readBills(Long visitId){    	
		//читаем счета
		dtmBills.setRowCount(0);
    	vectorDeletedBills.clear();
    	String query = "select b.id, b.invoice_ended, b.invoice_total_sum, b.payed" +
    			" from bills b WHERE id_visits = " + visitId;
    	MyCon.executeQuery(query, Lang.getCaption("KerrorReadingBillsTable"));
    	try {
			while (MyCon.resultset1.next()) {
				int row = dtmBills.getRowCount();
				dtmBills.setRowCount(row + 1);
				dtmBills.setValueAt(MyCon.resultset1.getLong(1), row, iBillId);
				dtmBills.setValueAt(Mysql.getValue(MyCon.resultset1, Date.class, 2), row, iBillDate);
				dtmBills.setValueAt(MyCon.resultset1.getDouble(3), row, iBillSum);				
				dtmBills.setValueAt(MyCon.resultset1.getInt(4) == 1, row, iBillPayed);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingBillsTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		dtmBills.changesAreSaved = true;
    	return true;
    }
    
    /**
     * Prescriptions of the whole patient, oldest first. The id is stored as an Integer, the type
     * openCurrentPrescription casts it to.
     */
    public boolean readPrescriptions(){
    	ResultSet resultSet = MyCon.executeQuery("SELECT id, medicament_name, `date` FROM recept_view WHERE patient_id = " 
    			+ C.leftPanel.getPatientId() + " ORDER BY `date`");
    	if (resultSet == null){
    		JOptionPane.showMessageDialog(C.mainFrame, "Error loading RECEPT_VIEW table");
    		return false;
    	}
    	int row = 0;
       	try {
    		dtmPrescription.setRowCount(0);
			while (resultSet.next()){
				row = dtmPrescription.getRowCount();
				dtmPrescription.setRowCount(row + 1);
				dtmPrescription.setValueAt(resultSet.getInt(1), row, iPrescriptionId); 
				dtmPrescription.setValueAt(resultSet.getString(2), row, iPrescriptionMedicineName);
				dtmPrescription.setValueAt(resultSet.getDate(3), row, iPrescriptionDate);				
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingPrescriptionTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}    	
    	dtmPrescription.changesAreSaved = true;
    	return true;
    }
    
    /**
     * Needs a selected row, whose view index is used as the model row. The prescription is looked
     * up by id in column 0 of the Recept tab's model and shown there.
     */
    void openCurrentPrescription(){
    	int idOldRecept = (Integer) dtmPrescription.getValueAt(jtPrescription.getSelectedRow(), iPrescriptionId);
    	int rowOldRecept = C.mainFrame.rightPanel.tab_Recept.Recept.tableModelRecept.getKeyRow(Integer.valueOf(idOldRecept), 0);     	 	
    	C.mainFrame.rightPanel.tab_Recept.Recept.showOldRecept(rowOldRecept);
    	C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Recept);
    }
    
    /**
     * Appends the given visit's results to the model passed in, which shadows the field of the
     * same name; the model is not emptied here, readCurrentVisit has done that through
     * clearAllFields. Only the photo_exists flag is read, and images are fetched later by
     * DicAnalise.setPhoto. Empty texts are then filled from the user's typical texts.
     */
    public boolean readResults(Long visitId, AnythingTableModelWithListener DtmResults){    	
    	AnythingTableModelWithListener dtmResults = DtmResults; 
    	
    	W.makeDicAnaliseTypes();
   	 
    	vectorDeletedResults.clear();

    	String query = "select rec_id, analise_id, sl_analise_types.name, date, text, photo_exists" +
    			" from visit_analises LEFT JOIN sl_analise_types ON analise_id = sl_analise_types.id" +
    			" WHERE vis_id = " + visitId;
    	MyCon.executeQuery(query, Lang.getCaption("KerrorReadingResultTable"));
    	try {
			while (MyCon.resultset1.next()) {
				int row = dtmResults.getRowCount(); 
				dtmResults.setRowCount(row + 1);
				dtmResults.setValueAt(MyCon.resultset1.getLong(1), row, iResultId);
				dtmResults.setValueAt(MyCon.resultset1.getLong(2), row, iResultAnaliseId);
				dtmResults.setValueAt(MyCon.resultset1.getString(3), row, iResultAnaliseText);
				dtmResults.setValueAt(Mysql.getValue(MyCon.resultset1, Date.class, 4), row, iResultDate);				
				dtmResults.setValueAt(MyCon.resultset1.getString(5), row, iResultText);
				dtmResults.setValueAt(MyCon.resultset1.getInt(6), row, iResultPhotoExists);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingResultTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
    	dtmResults.changesAreSaved = true;
    	if (!readTypicalResults())
    		return false;
		dtmResults.changesAreSaved = true;
    	return true;
    }
    /**
     * For each row with an empty text and a known analysis type, reads the current user's typical
     * text for that type and puts it in, one query per such row. Rows without a type are skipped,
     * and false comes only when a query returns no result set.
     */
    boolean readTypicalResults(){
    	if (!getEditionEnabled())
			return true;
		//берем таблицу typical_analise_texts для заполнения пустых текстов
		int rowCount = dtmResults.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			//пустой ли текст в строке
			String text = (String)dtmResults.getValueAt(i, iResultText);
			if (text == null || text.equals("")){
				//есть ли внесенный тип исследования в строке
				Long analiseId = (Long) dtmResults.getValueAt(i, iResultAnaliseId);
				if (analiseId != null){
					//ищем текст, соответствующий типу исследования
					MyCon.resultset1 = MyCon.executeQuery("select text from typical_analise_texts where id_doctor = " 
							+ Password.userid + " and id_analise = " + analiseId, "Error reading typical analise text");
					if (MyCon.resultset1 == null)
						return false;
					if (MyCon.next(MyCon.resultset1)){
						String readText = (String)Mysql.getValue(MyCon.resultset1, String.class, 1);
						dtmResults.setValueAt(readText, i, iResultText);						
					}
				}
			}
		}	
		return true;
    }

		/**
		 * Replaces all rows in dtmDiagnoses with diagnoses of the given visit.
		 */
		public boolean readDiagnoses(Long visitId) {
			// The sign is read as the stored string and final as an int. Writing them flags every
			// row through the sign and final listener, so the flags are cleared afterwards; then
			// treatment availability is refreshed and an empty treatment gets the typical text.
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
					dtmDiagnoses.setValueAt(MyCon.resultset1.getLong(1), row, iDiagnoseId);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(2), row, iDiagnoseCode);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(3), row, iDiagnoseSign);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getString(4), row, iDiagnoseText);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getLong(5), row, iDiagnoseDictionaryId);
					dtmDiagnoses.setValueAt(MyCon.resultset1.getInt(6), row, iDiagnoseFinal);
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingDiagnoseTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			this.nullAllFlagsChanged(dtmDiagnoses, iDiagnoseFlagChange);
			dtmDiagnoses.changesAreSaved = true;
			setTreatmentAvailable();
			setTypicalTreatment();
			return true;
		}

		/**
		 * Replaces all rows in dtmProcedures with procedures of the given visit.
		 */
		public boolean readProcedures(Long visitId) {
			// The selection listener is off while rows are filled and the first row is selected,
			// so no remark is read for a half-filled table; NSCPs and the remark are read
			// explicitly at the end. Clearing the remark column to null marks every remark as not
			// loaded, so readProcedureRemark fetches it from the database on first selection.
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
					dtmProcedures.setValueAt(MyCon.resultset1.getLong(1), row, iProcedureId);
					dtmProcedures.setValueAt(MyCon.resultset1.getString(2), row, iProcedureCode);
					dtmProcedures.setValueAt(MyCon.resultset1.getString(3), row, iProcedureText);
					dtmProcedures.setValueAt(MyCon.resultset1.getLong(4), row, iProcedureDictionaryId);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(5), row, iProcedurePayed);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(6), row, iProcedureBilled);
					dtmProcedures.setValueAt(MyCon.resultset1.getDate(7), row, iProcedureTime);
					dtmProcedures.setValueAt(MyCon.resultset1.getInt(8), row, iProcedureCount);
				}
			} catch (SQLException ex) {
				JOptionPane.showMessageDialog(C.mainFrame,
						Lang.getCaption("KerrorReadingProcedureTable"),
						"", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (jtProcedures.getSelectedRow() < 0 && jtProcedures.getRowCount() > 0)
				jtProcedures.getSelectionModel().setSelectionInterval(0, 0);
			jtProcedures.listenerEnabled = true;
			setNSCPEnabled();
			readNSCP();
			this.nullAllFlagsChanged(dtmProcedures, iProcedureFlagChanged);
			this.nullAllFlagsChanged(dtmProcedures, iProcedureRemarkChanged);
			this.nullAllFlagsChanged(dtmProcedures, iProcedureRemark);
			readProcedureRemark();
			return true;
		}
		
		/**
		 * Replaces all rows in dtmNSCP with NSCPs of the procedures in dtmProcedures.
		 */
		public boolean readNSCP() {
			// Reads the NSCPs of all procedures of the visit in one query joined with OR:
			// procedure ids 5 and 7 give "(proc_id = 5 OR proc_id = 7)". With no procedures it
			// returns after emptying the model. The first row is selected, then showNSCP filters
			// to the selected procedure.
			jtNSCP.listenerEnabled = false;
			dtmNSCP.setRowCount(0);
			vectorDeletedNSCP.clear();
			if (dtmProcedures.getRowCount()<=0) return true;
			StringBuffer whereProcIds = new StringBuffer("");
			whereProcIds.append("(");
			for (int i=0; i<dtmProcedures.getRowCount(); i++)
			{
				if(i>0) whereProcIds.append(" OR ");
				whereProcIds.append("proc_id = "+dtmProcedures.getValueAt(i, iProcedureId));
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
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(1), row, iNSCPId);
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(2), row, iNSCPNSCPId);
					dtmNSCP.setValueAt(MyCon.resultset1.getString(3), row, iNSCPCode);
					dtmNSCP.setValueAt(MyCon.resultset1.getString(4), row, iNSCPText);
					dtmNSCP.setValueAt(MyCon.resultset1.getLong(5), row, iNSCPProcId);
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
		
		/**
		 * Filters to the selected procedure and selects the first visible NSCP, if there is one.
		 */
		void showNSCP() {
			setNSCPRowFilter();
			if(jtNSCP.getRowCount()>0)
				jtNSCP.setRowSelectionInterval(0, 0);
		}
		
		/**
		 * Clears the old filter, then keeps only rows whose procId equals the selected procedure's
		 * id. Without a selection the id is -1, which no temporary id takes, since those start at
		 * -2.
		 */
		void setNSCPRowFilter() {
	        setNSCPRowSorter();    
	        ((TableRowSorter)jtNSCP.getRowSorter()).setRowFilter(null);
	        
	        int procRow = jtProcedures.getSelectedRow();
			Long procId;
			if (procRow < 0)
				procId = (long) -1;
			else
				procId = (Long) jtProcedures.getValueAt(procRow,
												jtProcedures.convertColumnIndexToView(iProcedureId));
	        RowFilter rowFilter = RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, procId, iNSCPProcId);
	        // Show only NSCPs of the selected procedure
	        ((TableRowSorter)jtNSCP.getRowSorter()).setRowFilter(rowFilter);
		}

		/**
		 * Shows the remark of the selected procedure, reading it from the
		 * database when it is not loaded yet.
		 */
		boolean readProcedureRemark() {
			// First copies any pending edit into the previous row, then clears the pane without it
			// counting as an edit. A row whose remark and remarkChanged are both null is not
			// loaded yet: its p_text is read, or, when empty, the user's typical remark for its
			// code, and the result is cached in the model. The cached remark is then shown, again
			// under nscpRemarkFixation, and the typical checkbox follows the row.
			fixChangesInProcedureRemark();
			nscpRemarkFixation = true;
			jtfProceduresText.setText("");
			nscpRemarkFixation = false;
			int procRow = jtProcedures.getSelectedRow();
			String remarkText;
			if (procRow < 0 || procRow >= jtProcedures.getRowCount())
				return true;
			int rowInModel = jtProcedures.convertRowIndexToModel(procRow);
			if (dtmProcedures.getValueAt(rowInModel, iProcedureRemarkChanged)==null 
					&& dtmProcedures.getValueAt(rowInModel, iProcedureRemark)==null)
			{
				Long procId = (Long) jtProcedures.getValueAt(procRow,
						jtProcedures.convertColumnIndexToView(iProcedureId));
				remarkText = readRemarkForProcedure(procId);
				if (remarkText == null || remarkText.equals("")) {
					String procCode = (String) jtProcedures.getValueAt(procRow,
										jtProcedures.convertColumnIndexToView(iProcedureCode));
					remarkText = readTypicalRemarkForProcedure(procCode);
					}
				if (remarkText == null) remarkText = "";
				dtmProcedures.setValueAt(remarkText, rowInModel, iProcedureRemark);
			}
			nscpRemarkFixation = true;
			String procedureRemark = (String) dtmProcedures.getValueAt(rowInModel, iProcedureRemark);
			if (procedureRemark==null) procedureRemark = "";
			jtfProceduresText.setText(procedureRemark);
			nscpRemarkFixation = false;
			Boolean remarkIsTypical = dtmProcedures.getBooleanValue(rowInModel, iProcedureTypicalRemark);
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
			// Returns the current user's typical remark for the code, or null when none exists or
			// the read fails.
			String query = "select text from typical_proc_remarks where id_doctor = "
					+ Password.userid
					+ " and proc_code = '" + safeProcCode + "'";
			MyCon.executeQuery(query, "Error reading typical remark for procedure.");			
			String remarkText = null;
			try {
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
			// Returns null when no row has this id or the read fails, and readProcedureRemark then
			// falls back to the typical remark.
			String query = "select visit_procedures.p_text from "
					+ "visit_procedures where id = " + procId;
			MyCon.executeQuery(query, Lang.getCaption("KerrorReadingRemarkFromNSCPTable"));		
			String remarkText = null;
			try {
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
			// Clears the card and takes the header number and closing date from the selected row;
			// the date chooser is editable only while the visit is open. An unsaved visit gets
			// just an empty complaint header. For a saved visit complaints, diagnoses, bills and
			// results are read, stopping at the first that fails, dicResults gets the visit id for
			// new results, procedures are read, a complaint header is appended unless today's is
			// already last, and the saved state and complaintsChangedByUser are reset because
			// loading fired their listeners.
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
					jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitOrd))));
			Long visitId = (Long) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitId));
			Date visitClosingDate = (Date) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitClosed));
			dcVisitClosingDate.setEnabled(visitClosingDate == null);
			dcVisitClosingDate.setDateWithoutListeners(visitClosingDate);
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
			setChangesAreSaved();
			complaintsChangedByUser = false;
			return true;		
		}

		/**
		 * Adds procedure 3004 and, if the given visit type has its own
		 * procedure, that procedure too.
		 */
		public void addSecondaryVisitProcedure(Integer currentVisitType) {
			// Procedure 3004 is always added; the visit type's own procedure code follows unless
			// it is missing, "0" or "3004", so 3004 is not added twice.
			if(!this.getEditionEnabled()) return;
			addProcedure3004("3004");
			int rowVisit = W.dicVisits.dtm.getKeyRow(currentVisitType,
					W.dicVisits.dtm.iColumnWithId);
			if (rowVisit > -1) {
				String procCode = (String) W.dicVisits.dtm.getValueAt(rowVisit, DicVisits.iVisitProcedureCode);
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
			// Leaves the table unchanged when the code is not in the procedure dictionary.
			W.makeDicProcedures();
			W.dicProcedures.selectedRow = W.dicProcedures.dtm.getKeyRow(
					procedureCode, DicProcedures.iCode);
			if (W.dicProcedures.selectedRow < 0)
				return;
			addSelectedProcedure();
			dtmProcedures.setValueAt(new Date(), dtmProcedures.getRowCount() - 1, iProcedureTime);
			setNSCPEnabled();
		}

		/**
		 * Checks whether a secondary visit of the current patient with the
		 * current doctor is registered for today.
		 *
		 * @return true if such a registry record exists
		 */
		boolean checkSecondaryVisitExistsToday() {
			// Looks for a registry entry dated today with visit_type 2 for the patient and doctor
			// chosen in C.leftPanel; false when the query or the read fails.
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
			// Compares by date only, so a 3004 procedure timed at any hour of today counts.
			KDate today = new KDate();
			for (int i = 0; i < dtmProcedures.getRowCount(); ++i) {
				String proccode = (String) dtmProcedures.getValueAt(i, iProcedureCode);
				if (proccode != null && proccode.equals("3004")) {
					Date startDate = (Date) dtmProcedures.getValueAt(i, iProcedureTime);
					if (startDate != null && today.equalsByDate(startDate))
						return true;
				}
			}
			return false;
		}

		@Override
		public boolean saveForm() {
			// Any exception thrown while saving is shown and reported as a failed save.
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
			// Checks, in order, that editing is enabled, that a closed visit is confirmed and that
			// lastRow names a visit. After the visit is saved, the Bill tab's invoice blank is
			// saved too when it has changes, and its failure is reported after the visit is
			// already committed. With showMessage the right-hand tables are reloaded before the
			// success message.
			if(!getEditionEnabled()) {
				JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("KyouDontHaveAcessForSavingThisVisit"),
					"", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if(isVisitClosed()) {
				int res = YesOrNoCancelDialog.showIt(Lang.getCaption("KthisVisitIsClosedDoYouWantToSaveChanges"));
				if(res!=0) return false;
			}
			if(jtVisits.lastRow<0) {
				JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("KthereIsNoVisitToSave"),
					"", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// Turned off after the checks and before saveCurrentVisitReal; a failure rolls back and
			// gives the auto-commit back.
			if(!MyCon.setAutoCommit(false)) return false;
			// saveCurrentVisitReal returns false at the first failing step. The diagnoses,
			// procedures, sick leaves and prescriptions each commit when they are saved, so the
			// rollback undoes only what was written after the last of those.
			if(!saveCurrentVisitReal()) {
				MyCon.rollback(false);
				MyCon.setAutoCommit(true);
				JOptionPane.showMessageDialog(C.mainFrame, new StringBuilder()
						.append("<html><font color=red>")
						.append(Lang.getCaption("KsavingUnSuscessful")).toString(), "",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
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
			// Cell editors are stopped first so values still being typed reach the models before
			// any check or write.
			if(!checkValuesBeforeSaving()) return false;
			if(!MyCon.setAutoCommit(false)) return false;
			// The visit row goes first: for a new visit saveJustVisit writes the generated id into
			// jtVisits, and every later step reads the visit id from there.
			if(!saveJustVisit()) return false; 
			// The typical treatment is stored only after the treatment text was edited.
			if (!typicalTreatmentIsSaved && !makeTypicalTreatment())
				return false;
			if (!saveDiagnoses()) return false;
			if (!saveProcedures()) return false;
			if (!saveNSCP()) return false;
			if(!saveSeakLeave()) return false;
			if (!savePrescriptions()) return false;
			if(!updateVisitIdInRegistryTable()) return false;
			// The bill is rebuilt and saved inside the same transaction only when both the visit
			// and its own bill have a closing date (a saved bill is closed); the Bill tab may still
			// show the bill of another visit.
			if(dcVisitClosingDate.getDate()!=null 
					&& BlankBill.getSavedBillInfo(getVisitId())!=null) {
				if(!C.mainFrame.rightPanel.tabBill.blankBill.readMainBillInfo()) return false;
				if(!C.mainFrame.rightPanel.tabBill.blankBill.fillDtmBill()) return false;
				if(C.mainFrame.rightPanel.tabBill.saveBill(false)==null) return false;
			}
			// Reached only when every step succeeded; each earlier return leaves the rollback to
			// saveCurrentVisit.
			if(!MyCon.commit()) return false;
			if(!MyCon.setAutoCommit(true)) return false;
			setEditionEnabled();
			setChangesAreSaved();
			return true;
		}

		boolean updateVisitIdInRegistryTable() {
			// Only a visit created from a registry record has a registry row to link: the new visit
			// that holds that record's id, not another visit saved before it.
			if(registryIdForNewVisit==null || !registryIdForNewVisit.equals(
					jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitRegistryId)))) return true;
			// The visit id comes from the row at lastRow, which saveJustVisit filled for a new
			// visit.
			Long visitId = getCurrentVisitId();
			if(visitId==null) return false;
			// The condition leaves a registry row that already points to this visit untouched.
			String query = "update registry set visit_id = "+visitId
				+" where id = "+registryIdForNewVisit
				+" and (visit_id is null or visit_id <>"+visitId+")";
			if(!MyCon.executeUpdate(query, 
				"Error updating registry id")) return false;
			// Update the visit id in the registry day tables too
			int rCurMonth;
			TableModel dtm;
			boolean flagToBreak;
			int row;
			Long regId;
			int iday;
			// The registry day tables are updated in memory too: in each day's model, column 8 is
			// compared with the registry id and column 12 receives the visit id, and the search
			// stops at the first match.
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
			// The entry has its visit now: saving this or another visit later leaves it alone.
			registryIdForNewVisit = null;
			return true;
		}
		
		/**
		 * Always returns true, so every edition check in this class passes.
		 */
		boolean getEditionEnabled() {
			return true;
		}
		
		/**
		 * A visit counts as closed while the chooser shows a closing date.
		 */
		boolean isVisitClosed() {
			return dcVisitClosingDate.getDate()!=null;
		}
		
		/**
		 * Tables get the flag through additionalCellsAreEditable, so their rows stay selectable;
		 * the other components are enabled or disabled.
		 */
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
				if(comp instanceof JTable) {
					tableModel = ((JTable)comp).getModel();
					if(tableModel instanceof AnythingTableModelWithListener)
						((AnythingTableModelWithListener)tableModel).additionalCellsAreEditable = editionEnabled;
				}
				else
					comp.setEnabled(editionEnabled);
			}
		}
    
    /**
     * Maps one database field for saveTable: fromField is the model column to read, or a negative
     * value to use the fixed value instead. Entry 0 of every array is the id column used as the
     * key.
     */
    class Column {
        Class type; 
        String fieldName; 
        int fromField;
        Object value;
        public Column(Class _type, String _fieldName, int _fromField){
            this(_type, _fieldName, _fromField, null);
        }
        public Column(Class _type, String _fieldName, int _fromField, Object _value){
            type = _type; fieldName = _fieldName; fromField = _fromField; value = _value; 
        }
    }
    

    
    
    /**
     * Doctor of the visit at lastRow; -1 when there is none.
     */
    int getDoctorId(){
        int row = jtVisits.lastRow;
        if (row < 0) return -1;
        Integer iDoctorId = (Integer) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitDoctorId));
        return iDoctorId == null ? -1 : iDoctorId;
    }


    /**
     * Writes null into one column of every row. Each write fires a model event, which the listener
     * ignores when the column is one of the model's flag columns.
     */
    void nullAllFlagsChanged(DefaultTableModel dtm, int fieldWithFlag){
        for (int i=0; i < dtm.getRowCount(); i++) dtm.setValueAt(null, i, fieldWithFlag);
    }

    /**
     * A new visit needs registryIdForNewVisit other than null and 0; a saved one needs a registry
     * id in its row. Every visit needs at least one diagnose.
     */
    boolean checkValuesBeforeSaving(){
           Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));
           Long registryId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitRegistryId));
           if (visitId == null){
               if (registryIdForNewVisit == null || registryIdForNewVisit == 0L){
                   JOptionPane.showMessageDialog(C.mainFrame, 
                           Lang.getCaption("KregistryIdCannotBeBlank"), "", JOptionPane.WARNING_MESSAGE);
                   return false;          
               }
           }else{
               if (registryId == null) {
                   JOptionPane.showMessageDialog(C.mainFrame, "Error: Registry id is null.", "", JOptionPane.ERROR_MESSAGE);
                   return false;                   
               }
           }
           if (dtmDiagnoses.getRowCount() < 1){        
                JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdiagnosisCannotBeBlank"), "", JOptionPane.WARNING_MESSAGE);
                return false;          
            }
           return true;
    }

    /**
     * Inserts the visit when the row has no id, otherwise updates it. doctor_id is written only on
     * insert, and registry_id is put into the insert text. For an insert the new id is fetched
     * with LAST_INSERT_ID and written with the registry id into the visits row, so the following
     * steps see a saved visit.
     */
    boolean saveJustVisit(){
           boolean result = true;
           Date visitDate = (Date) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitDate));
           Long visitId = getVisitId(); 
           String diagnoseText = (String) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitText));

           PreparedStatement stm = null;
           String query = null;
           if (visitId == null){
                query = "insert into visits (patient_id, vis_date, diagnose_text, complaints, treatment_plan, vis_closing_date, doctor_id, registry_id) VALUES(?, ?, ?, ?, ?, ?, ?, "+registryIdForNewVisit+")";           
           }else{
                query = "UPDATE visits set patient_id = ?, vis_date = ?, diagnose_text = ?, complaints = ?, treatment_plan = ?, vis_closing_date = ? WHERE vis_id = "+ visitId;
           }

           try {
               stm = MyCon.connection1.prepareStatement(query);
               if(!Mysql.putValue(stm, lastPatientId, 1))  result = false;
               if(!Mysql.putValue(stm, visitDate, 2)) result = false;
               if(!Mysql.putValue(stm, diagnoseText, 3)) result = false;
               // The pane's text is stored only when the user typed in it, otherwise the text read
               // from the database.
               if(!Mysql.putValue(stm, complaintsChangedByUser ? jtfComplaints.getText() : complaintsPrimarText, 4)) result = false;
               if(!Mysql.putValue(stm, jtfTreatment.getText(), 5)) result = false;

               if(!Mysql.putValue(stm, dcVisitClosingDate.getDate(), 6)) result = false;
               if (visitId == null) if(!Mysql.putValue(stm, Password.userid, 7)) result = false;
               if(stm.executeUpdate() < 1) {
                     result = false;
                     MyCon.rollback();
               }
               if (visitId == null){
                   //определяем новый индекс последнего вставленного значения
                    query = "select LAST_INSERT_ID() from visits";
                    MyCon.executeQuery(query);
                    MyCon.resultset1.next();
                    Long newVisitId = MyCon.resultset1.getLong(1);
                    jtVisits.setValueAt(newVisitId, jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));
                    jtVisits.setValueAt(registryIdForNewVisit, jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitRegistryId));
               }
            } catch (SQLException e) {
                MyCon.showError(e, "Error inserting visit data.", query);
                result = false;
                MyCon.rollback();
                return result;
            } finally{
                Mysql.close(stm);
          }
          return result;
    }


    /**
     * Queued deletions come first, then typical levels of flagged diagnoses, then inserts and
     * updates, then a commit. The deletion queue is emptied only after the commit succeeds.
     */
    boolean saveDiagnoses(){
        if (!deleteDeletedRows(vectorDeletedDiagnoses, "visit_diagnoses" , null, null)) return false;
        Long visitId = getCurrentVisitId();
        Column[] columns = new Column[]{
                   new Column(Long.class, "id", iDiagnoseId, null), new Column(Long.class, "d_code", iDiagnoseDictionaryId, null), 
                   new Column(Long.class, "visit_id", -1, visitId), new Column(String.class, "d_sign", iDiagnoseSign, null),
                   new Column(Integer.class, "is_final", iDiagnoseFinal, null)
            };
            if (!saveTypicalDiagnoses()) return false;
            if (!saveTable("visit_diagnoses", dtmDiagnoses, columns, iDiagnoseFlagChange)) return false;
            if (!MyCon.commit()) return false;
            vectorDeletedDiagnoses.clear();
            dtmDiagnoses.changesAreSaved = true;
            return true;
    }

    
    /**
     * Any exception, such as one from lastRow being -1, gives null.
     */
    public Long getCurrentVisitId(){
        try{
            return (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));         
        }catch(Exception e){
            return null;
        }
    }
    
        /**
         * Converts to java.sql.Date; any error prints a message to the console and gives null.
         */
        public java.sql.Date getCurrentVisitDate(){        
        try{
            Date visitDate = (Date) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitDate));
            return visitDate == null ? null : new java.sql.Date(visitDate.getTime());
        }catch(Exception e){
            System.out.println("Error "+e.getMessage());
            return null;
        }
    }
        
    /**
     * Raises the user's typical level for the code of every flagged diagnose, then resorts the
     * dictionary. A flagged row without a code stops the save.
     */
    boolean saveTypicalDiagnoses(){
           for (int i=0; i < dtmDiagnoses.getRowCount(); i++){
               if (dtmDiagnoses.getBooleanValue(i, iDiagnoseFlagChange)){
                   String diagnoseCode = (String) dtmDiagnoses.getValueAt(i, iDiagnoseCode);
                   if (diagnoseCode == null) {
                        JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical diagnoses for visit. Diagnose code is not determined.", "", JOptionPane.ERROR_MESSAGE);
                        return false;
                   }
                   if (!W.dicDiagnoses.dtm.increaseTypicalLevel(Password.userid, diagnoseCode)) return false;
               }
           }
           if (W.dicDiagnoses != null) W.dicDiagnoses.refreshSorting(); //обновить сортировку для того, чтобы сразу увидеть, если запись стала типичной
           return true;
    }

 
    /**
     * Same steps as saveDiagnoses for visit_seak_leave. saveTable does nothing while the model's
     * changesAreSaved is true, as readSickLeaves leaves it.
     */
    boolean saveSeakLeave(){
          // delete rows
          if (!deleteDeletedRows(vectorDeletedSeakLeave, "visit_seak_leave" , null, null)) return false;
          Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));
          Column[] columns = new Column[]{
                   new Column(Long.class, "id", iSeakLeaveId), new Column(Long.class, "visit_id", -1, visitId), 
                   new Column(Date.class, "began", iSeakLeaveBegan), new Column(Boolean.class, "finished", iSeakLeaveFinished)
            };
            if (!saveTable("visit_seak_leave", dtmSeakLeave, columns, iSeakLeaveFlagChanged)) return false;
            if (!MyCon.commit()) return false;
            vectorDeletedSeakLeave.clear();
            dtmSeakLeave.changesAreSaved = true;
            nullAllFlagsChanged(dtmSeakLeave, iSeakLeaveFlagChanged);
            return true;
    }


    /**
     * Same steps for visit_prescriptions, with the visit id as a fixed value.
     */
    boolean savePrescriptions(){
          // delete rows
          if (!deleteDeletedRows(vectorDeletedPrescription, "visit_prescriptions" , null, null)) return false;
          Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));
          Column[] columns = new Column[] { 
                  new Column(Long.class, "id", iPrescriptionId), new Column(Long.class, "visit_id", -1, visitId), 
                  new Column(Date.class, "date", iPrescriptionDate), new Column(Long.class, "medicine_id", iPrescriptionMedicineId) };
            if (!saveTable("visit_prescriptions", dtmPrescription, columns, iPrescriptionFlagChanged)) return false;
            if (!MyCon.commit()) return false;
            vectorDeletedPrescription.clear();
            dtmPrescription.changesAreSaved = true;
            nullAllFlagsChanged(dtmPrescription, iPrescriptionFlagChanged);
            return true;
    }

    /**
     * Deletes each queued id from tableName and, when secondTable is given, the rows of
     * secondTable whose secondTableField equals it. Null ids are skipped and an empty queue does
     * nothing. The queue is not cleared here; callers clear it after their commit.
     */
    boolean deleteDeletedRows(Vector<Long> vector, String tableName, String secondTable, String secondTableField){
            boolean result = true; PreparedStatement stmDelete = null;PreparedStatement stmDeleteSecond = null;
            if (vector.size() > 0){
                String query = "delete from "+tableName+" where id = ?";
                try {
                        stmDelete = MyCon.connection1.prepareStatement(query);
                        if (secondTable != null) 
                            stmDeleteSecond = MyCon.connection1.prepareStatement("delete from "+secondTable+" where "+ 
                                    secondTableField+" = ?");
                        for (int i=0; i < vector.size(); i++){
                            Long idToDelete = vector.get(i);
                            if (idToDelete != null) {
                                stmDelete.setLong(1, idToDelete);
                                stmDelete.executeUpdate(); 
                                if (secondTable != null) {
                                    stmDeleteSecond.setLong(1, idToDelete);
                                    stmDeleteSecond.executeUpdate(); 
                                }
                            }
                        }
                } catch (SQLException e) {
                    MyCon.showError(e, Lang.getCaption("KerrorSavingProcedureTable"), query);
                    result = false;
                } finally{
                    Mysql.close(stmDelete); Mysql.close(stmDeleteSecond);
                }
            }
            return result;
    }

    /**
     * The order matters: NSCP check for operation procedures, queued deletions with their NSCPs,
     * typical levels, the date check, then saveTable, which turns temporary ids into real ones and
     * passes them to the NSCP rows. saveProcedureTexts follows because it addresses rows by those
     * ids. The flags are cleared only after the commit.
     */
    boolean saveProcedures(){
            if (!checkForNscpCodesExisting()) return false;
            
            //delete deleted procedures
            if (!deleteDeletedRows(vectorDeletedProcedures, "visit_procedures" , "visit_nscps", "proc_id")) return false;
            
            //procedures in visit
            if (!saveTypicalProcedures()) return false;
            Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow, jtVisits.convertColumnIndexToView(iVisitId));
            Column[] columns = new Column[]{
                   new Column(Long.class, "id", iProcedureId, null), new Column(Long.class, "visit_id", -1, visitId), 
                   new Column(Long.class, "p_code", iProcedureDictionaryId, null), new Column(Long.class, "proc_time", iProcedureTime, null)
                    ,new Column(Integer.class, "proc_count", iProcedureCount, null)
                    };
            if (!checkOnProcedureDates()) return false;
            if (!saveTable("visit_procedures", dtmProcedures, columns, iProcedureFlagChanged)) return false;
            if (!saveProcedureTexts()) return false;
            if (!saveTypicalRemark()) return false;
            if (!MyCon.commit()) return false;
            nullAllChangeFlagsInProcedures();
            return true;
    }


    /**
     * Every procedure needs a time; the message names the row 1-based, so the first row is 1.
     */
    boolean checkOnProcedureDates(){
            for (int row=0; row  < dtmProcedures.getRowCount(); row++){
                 if (dtmProcedures.getValueAt(row, iProcedureTime) == null){
                    JOptionPane.showMessageDialog(C.mainFrame, 
                            Lang.getCaption("KyouDidCellProcedureTime")+(row+1), "", JOptionPane.WARNING_MESSAGE);
                    return false;
                 }
            }
            return true;
    }

     /**
      * Empties the deletion queue and clears both procedure flag columns once the procedures are
      * committed.
      */
     void nullAllChangeFlagsInProcedures(){
        vectorDeletedProcedures.clear();
        dtmNSCP.changesAreSaved = false; //We need always save the table to delete useless rows if they exists
        nullAllFlagsChanged(dtmProcedures, iProcedureFlagChanged);
        nullAllFlagsChanged(dtmProcedures, iProcedureRemarkChanged);
    }
     
     /**
      * Writes p_text for every row with remarkChanged true; the update statement is prepared once,
      * at the first such row. Rows inserted in the same save already carry their database ids
      * here.
      */
     boolean saveProcedureTexts(){
         PreparedStatement stm = null;
         boolean result = true;
         String query = null;
         try {
            for (int i = 0; i < dtmProcedures.getRowCount(); i++) {
                if (dtmProcedures.getBooleanValue(i, iProcedureRemarkChanged)){
                    //there is a new value or the old value was changed
                    if (stm == null) {
                        query = "update visit_procedures set p_text = ? where id = ?";
                        stm = MyCon.connection1.prepareStatement(query);
                    }
                    stm.setString(1, (String) dtmProcedures.getValueAt(i, iProcedureRemark));
                    stm.setLong(2, (Long) dtmProcedures.getValueAt(i, iProcedureId));
                    stm.executeUpdate();                         
                }
            }
         } catch (SQLException e) {
            MyCon.showError(e, "Error saving procedures remarks.", query);
            result = false;
        } finally {
            Mysql.close(stm); 
        }
         return result;
     }
     

    /**
     * Every procedure needs an id, and a procedure whose dictionary type is OPERATSIOONID needs at
     * least one row in dtmNSCP, visible under the filter or not, that carries its id.
     */
    boolean checkForNscpCodesExisting(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            Long procedureId = (Long) dtmProcedures.getValueAt(i, iProcedureId);
            if (procedureId == null) {
                JOptionPane.showMessageDialog(C.mainFrame, 
                        "Procedure id is not determined. "+dtmProcedures.getValueAt(i, iProcedureText), "", JOptionPane.ERROR_MESSAGE);
                return false;                
            }
            String procType = (String) W.dicProcedures.dtm.getKeyValue((Long) dtmProcedures.getValueAt(i, iProcedureDictionaryId), DicProcedures.iType);
             if (procType != null && procType.equals("OPERATSIOONID")) {
                if (dtmNSCP.getKeyRow(procedureId, iNSCPProcId) < 0) {
                    JOptionPane.showMessageDialog(C.mainFrame, 
                            Lang.getCaption("KyouDidNotDeterminedNSCPForProcedure")+
                            dtmProcedures.getValueAt(i, iProcedureText), "", JOptionPane.WARNING_MESSAGE);   
                    return false;
                }
             }
        }
        return true;
    }
    
    
    /**
     * For every row whose typicalRemark is true, stores its remark as the doctor's typical remark
     * for its code, updating an existing entry or inserting one. A failed write is shown in a
     * dialog and the loop goes on; the method returns true in every case.
     */
    boolean saveTypicalRemark(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            if (dtmProcedures.getBooleanValue(i, iProcedureTypicalRemark)){
                Integer doctorId = C.leftPanel.getDoctorId();
                String procedureCode = (String) dtmProcedures.getValueAt(i, iProcedureCode);
                if (procedureCode != null) {
                    // escaped for use inside SQL string literals
                    String escapedProcedureCode = procedureCode.replace("\\", "\\\\").replace("'", "''");
                    String query = "select id_doctor from typical_proc_remarks where id_doctor = "+doctorId+" and proc_code = '"+escapedProcedureCode+"'";
                    MyCon.resultset1 = MyCon.executeQuery(query);
                    if (MyCon.resultset1 != null){
                            if(MyCon.next(MyCon.resultset1)){//there is already this record in table
                                query = "update typical_proc_remarks set text = ? where id_doctor = "+doctorId+" and proc_code = '"+escapedProcedureCode+"'";
                            }else{
                                query = "insert into typical_proc_remarks (id_doctor, proc_code, text) values("+doctorId+", '"+escapedProcedureCode+"', ?)";
                            }
                            try{
                                MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
                                MyCon.preparedStatement1.setString(1, (String) dtmProcedures.getValueAt(i, iProcedureRemark));
                                MyCon.preparedStatement1.executeUpdate();
                            }catch(SQLException e){
                                MyCon.showError(e, "Error saving typical procedure remark", query);
                            }finally{
                                Mysql.close(MyCon.preparedStatement1);
                            }
                    }
                }
            }
        }
         return true;
    }
    
    /**
     * Raises the user's typical level for the code of every flagged procedure, then resorts the
     * dictionary; a flagged row without a code stops the save.
     */
    boolean saveTypicalProcedures(){
        for (int i=0; i < dtmProcedures.getRowCount(); i++){
            if (dtmProcedures.getBooleanValue(i, iProcedureFlagChanged)){
                String procedureCode = (String) dtmProcedures.getValueAt(i, iProcedureCode);
                if (procedureCode == null) {
                    JOptionPane.showMessageDialog(C.mainFrame, 
                                "Error saving typical procedure for visit. Procedure code is not determined.", "", JOptionPane.ERROR_MESSAGE);
                    return false;
                }                
                if (!W.dicProcedures.dtm.increaseTypicalLevel(Password.userid, procedureCode)) return false;
            }
        }
        if (W.dicProcedures != null) W.dicProcedures.refreshSorting(); //обновить сортировку для того, чтобы сразу увидеть, если запись стала типичной
        return true;        
    }
    
    /**
     * Runs only when the model has unsaved changes. Rows with a null or negative id are inserted
     * with values from columns 1 onwards, and the new LAST_INSERT_ID is written into the id
     * column. Rows with an id are updated only when their flag is set. A failed value binding
     * returns at once and a failed insert stops the loop; only full success clears the flags and
     * marks the model saved.
     */
    boolean saveTable(String tableName, AnythingTableModelWithListener dtm, Column[] columns, int flagChangedColumn){
        boolean result = true;
         if (!dtm.changesAreSaved) { //то есть что-нибудь да изменилось
            PreparedStatement stmInsert = null, stmSelect = null, stmUpdate = null;
            ResultSet rs = null;
            try {
                for(int i = 0; i < dtm.getRowCount(); i++){
                    Long primarId = (Long) dtm.getValueAt(i, columns[0].fromField);
                    if (primarId == null || primarId < 0L) { //insert rows
                        if (stmInsert == null) {
                            stmInsert = MyCon.connection1.prepareStatement(getQueryInsert(tableName, columns));
                            stmSelect = MyCon.connection1.prepareStatement("select LAST_INSERT_ID() from "+tableName);                               
                        }
                        for(int j = 1; j < columns.length; j++ ){
                            int col = columns[j].fromField;
                            Object value = col < 0 ? columns[j].value : dtm.getValueAt(i, col);  //column 0 is the primary key
                            if (!Mysql.putValue(stmInsert, value, j)) return false;   
                        }
                        if (stmInsert.executeUpdate() < 1) {
                            result = false;
                            break;
                        }
                        //determine new last inserted id
                        rs = stmSelect.executeQuery();
                        rs.next();
                        Long newId = rs.getLong(1);                                       
                        // Writing the new id fires the model listener, which sets the row's flag
                        // again; nullAllFlagsChanged at the end clears it.
                        dtm.setValueAt(newId, i, columns[0].fromField);
                        //NSCP rows that referred to the temporary negative procedure id get the new id
                        if (dtm == dtmProcedures && primarId != null && primarId < 0L) {
                            long primarIdValue = primarId.longValue();
                            for(int j = 0; j < dtmNSCP.getRowCount(); j++){
                                if ( ((Long)dtmNSCP.getValueAt(j, iNSCPProcId)).longValue() == primarIdValue) dtmNSCP.setValueAt(newId, j, iNSCPProcId);
                            }
                        }
                        Mysql.close(rs);                        
                    }else{ //update
                        //check if row have been changed
                        if (dtm.getValueAt(i, flagChangedColumn) != null) {
                            if (stmUpdate == null) stmUpdate = MyCon.connection1.prepareStatement(getQueryUpdate(tableName, columns));
                            int sqlColumn = 1;
                            for (int j = 1; j < columns.length; j++) {
                                    int col = columns[j].fromField;
                                    Object value = col < 0 ? columns[j].value : dtm.getValueAt(i, col); //column 0 is the primary key
                                    if (!Mysql.putValue(stmUpdate, value, sqlColumn++)) return false;                                    
                            }
                            // The id is bound last, for the where clause of the update.
                            int col = columns[0].fromField;
                            Object value = col < 0 ? columns[0].value : dtm.getValueAt(i, col);   //condition value 
                            Mysql.putValue(stmUpdate, value, sqlColumn++);
                            stmUpdate.executeUpdate();
                        }
                    }
                }
            } catch (SQLException e) {
                MyCon.showError(e, Lang.getCaption("KerrorSavingProcedureTable"), null);
                result = false;
            } finally{
                Mysql.close(stmInsert);    Mysql.close(stmSelect);    Mysql.close(stmUpdate);
                Mysql.close(rs);
            }
            if (!result) return false;
            nullAllFlagsChanged(dtm, flagChangedColumn);
            dtm.changesAreSaved = true;
        }
        return result;        
    }
    
      
     /**
      * For the diagnose columns this gives "insert into visit_diagnoses (d_code, visit_id, d_sign,
      * is_final) values (?, ?, ?, ?)"; column 0, the id, is left to the database.
      */
     String getQueryInsert(String tableName, Column[] columns){
         StringBuffer queryInsert = new StringBuffer("insert into "+tableName+" (");
         for(int j = 1; j < columns.length; j++ ){//0-th column is id
              if (j > 1) queryInsert.append(", ");
              queryInsert.append(columns[j].fieldName);
          }
          queryInsert.append(") values (");
          for(int j = 1; j < columns.length; j++ ){//0-th column is id
              if (j > 1) queryInsert.append(", ");
              queryInsert.append("?");
          }
          queryInsert.append(")");
         return queryInsert.toString();
     }

    /**
     * For the diagnose columns this gives "update visit_diagnoses set d_code = ?, visit_id = ?,
     * d_sign = ?, is_final = ? where id = ?".
     */
    String getQueryUpdate(String tableName, Column[] columns) {
        StringBuffer queryUpdate = new StringBuffer("update " + tableName + " set ");
        for (int j = 1; j < columns.length; j++) {
            if (j > 1)
                queryUpdate.append(", ");
            queryUpdate.append(columns[j].fieldName + " = ?");
        }
        queryUpdate.append(" where " + columns[0].fieldName + " = ?");
        return queryUpdate.toString();
    }

    /**
     * Deletes queued NSCPs, raises typical levels of flagged ones, inserts rows without an id and
     * updates flagged rows with one. Proc ids are bound with setLong, so every row needs a
     * procedure id here, which saveProcedures has already turned into a database id. The method
     * ends with changesAreSaved false, so the next save runs it again.
     */
    boolean saveNSCP() {
        boolean result = true;
        PreparedStatement stmInsert = null, stmSelect = null, stmUpdate = null;
        ResultSet rs = null;
        if (!dtmNSCP.changesAreSaved) {
            @SuppressWarnings("unused")
            Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow,
                    jtVisits.convertColumnIndexToView(iVisitId));
            if (!deleteDeletedRows(vectorDeletedNSCP, "visit_nscps", null, null))
                return false;
            if (!saveTypicalNSCP())
                return false;
            String query = null;
            try {
                for (int i = 0; i < dtmNSCP.getRowCount(); i++) {
                    if (dtmNSCP.getValueAt(i, iNSCPId) == null) { // inserting
                        if (stmInsert == null) {
                            stmInsert = MyCon.connection1.prepareStatement("insert into visit_nscps (proc_id, n_code) values(?, ?)");
                            stmSelect = MyCon.connection1.prepareStatement("select LAST_INSERT_ID() from visit_nscps");
                        }
                        stmInsert.setLong(1, (Long) dtmNSCP.getValueAt(i, iNSCPProcId));
                        stmInsert.setLong(2, (Long) dtmNSCP.getValueAt(i, iNSCPNSCPId));
                        if (stmInsert.executeUpdate() < 1) {
                            result = false;
                            break;
                        }
                        rs = stmSelect.executeQuery();
                        rs.next();
                        dtmNSCP.setValueAt(rs.getLong(1), i, iNSCPId);
                        Mysql.close(rs);
                    } else {
                        if (dtmNSCP.getValueAt(i, iNSCPFlagChanged) != null) { // updating
                            query = "update visit_nscps set proc_id = ?, n_code = ?  where id = ?";
                            stmUpdate = MyCon.connection1.prepareStatement(query);
                            int col = 1;
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, iNSCPProcId));
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, iNSCPNSCPId));
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, iNSCPId));
                            stmUpdate.executeUpdate();
                            stmUpdate.close();
                        }
                    }
                }
            } catch (SQLException e) {
                MyCon.showError(e, Lang.getCaption("KerrorSavingNSCPs"), query);
                result = false;
            } finally {
                Mysql.close(stmInsert);
                Mysql.close(stmSelect);
                Mysql.close(stmUpdate);
                Mysql.close(rs);
            }
            if (!result)
                return false;
            nullAllFlagsChanged(dtmNSCP, iNSCPFlagChanged);
            dtmNSCP.changesAreSaved = true;
            vectorDeletedNSCP.clear();
            dtmNSCP.changesAreSaved = false;
        }
        return result;
    }

    /**
     * The typical level is raised only while W.dicNSCP exists; a flagged row without a code stops
     * the save either way.
     */
    boolean saveTypicalNSCP() {
        for (int i = 0; i < dtmNSCP.getRowCount(); i++) {
            if (dtmNSCP.getBooleanValue(i, iNSCPFlagChanged)) { // WARNING: this is a
                // check/typical level
                // field!!!
                String nscpCode = (String) dtmNSCP.getValueAt(i, iNSCPCode);
                if (nscpCode == null) {
                    JOptionPane.showMessageDialog(C.mainFrame,
                            "Error saving typical NSCP for visit. NSCP code is not determined.",
                            "", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (W.dicNSCP != null &&
                        !W.dicNSCP.dtm.increaseTypicalLevel(Password.userid, nscpCode)) {
                    return false;
                }
            }
        }
        if (W.dicNSCP != null) {
            W.dicNSCP.refreshSorting();
        }
        return true;
    }

    /**
     * The four navigation buttons only move the jtVisits selection, and loading and the save
     * prompt happen in visitHasChanged. Nothing happens on an empty table or when the selection is
     * already at that end.
     */
    @Override
    public void lastButton() {
        int rowCount = jtVisits.getRowCount();
        if (rowCount > 0) {
            if (jtVisits.getSelectedRow() < rowCount - 1) {
                jtVisits.setRowSelectionInterval(rowCount - 1, rowCount - 1);
            }
        }
    }

    @Override
    public void firstButton() {
        int rowCount = jtVisits.getRowCount();
        if (rowCount > 0) {
            if (jtVisits.getSelectedRow() > 0) {
                jtVisits.setRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    public void prevButton() {
        int rowCount = jtVisits.getRowCount();
        int row = jtVisits.getSelectedRow();
        if (rowCount > 0) {
            if (row > 0) {
                jtVisits.setRowSelectionInterval(row - 1, row - 1);
            }
        }
    }

    @Override
    public void nextButton() {
        int rowCount = jtVisits.getRowCount();
        int row = jtVisits.getSelectedRow();
        if (rowCount > 0) {
            if (row < rowCount - 1) {
                jtVisits.setRowSelectionInterval(row + 1, row + 1);
            }
        }
    }

    /**
     * Table model that listens to itself. Any event outside the columns listed in fieldsWithFlag
     * calls setChangesAreUnsaved and, unless flagForChangesFixation is raised, clears
     * changesAreSaved and writes true into the first listed column of the event's first row.
     * Events on listed columns are ignored, so writing a flag does not start another round.
     */
    public class AnythingTableModelWithListener extends AnythingTableModelWithSqlAndSorting implements TableModelListener {
        private static final long serialVersionUID = 1L;
        /**
         * The first entry is the row flag column. -1 means none, and it also equals the column of
         * whole-row events, which are then ignored.
         */
        int[] fieldsWithFlag;
        public boolean changesAreSaved = true;
        /**
         * While true the listener ignores every event.
         */
        public boolean silencerForListener = false;
        /**
         * Set by setEditionEnabled; while false no cell is editable.
         */
        public boolean additionalCellsAreEditable = true;

        public AnythingTableModelWithListener(Class[] types, String[] headers, int[] fieldsWithFlag) {
            super(types, headers, null);
            this.fieldsWithFlag = fieldsWithFlag;
            addTableModelListener(this);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (!additionalCellsAreEditable)
                return false;
            return super.isCellEditable(row, col);
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            if (silencerForListener)
                return;
            for (int i = 0; i < fieldsWithFlag.length; i++)
                if (e.getColumn() == fieldsWithFlag[i])
                    return;
            BlankPacientCard.this.setChangesAreUnsaved();
            if (!BlankPacientCard.this.flagForChangesFixation) {
                changesAreSaved = false;
                // An insertion event has column -1, so on a model with a flag column a new row
                // gets its flag: growing dtmProcedures from 2 to 3 rows writes true into column 3
                // of row 2. The row count check is needed because a removal event can name a row
                // past the end.
                if (fieldsWithFlag[0] >= 0 && fieldsWithFlag[0] < getColumnCount())
                    if (e.getFirstRow() < getRowCount()) {
                        setValueAt(true, e.getFirstRow(), fieldsWithFlag[0]);
                    }
            }
        }
    }

    /**
     * Complaints pane that can append text with its header lines in bold.
     */
    public class JTextPaneComplaints extends JTextPane {
        /**
         * Each line is trimmed. A line longer than 12 characters that starts with a digit and ends
         * with a colon, like "3) <date> <name>:", is inserted in bold Times New Roman, and after
         * it the attributes switch to plain Ms Sans Serif for the lines that follow. Lines are
         * separated by a line break and a space, and with compulsoryCarret one follows the last
         * line too.
         */
        public void addStyledText(String textToAdd, boolean compulsoryCarret) {
            StyledDocument doc = getStyledDocument();
            SimpleAttributeSet bold = new SimpleAttributeSet();
            String[] texts = textToAdd.split("\n");
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i].trim();
                // lines starting with a digit and ending with a colon are headings
                if (text.length() > 12 && text.charAt(text.length() - 1) == ':' && C.isDigit(text.charAt(0))) {
                    StyleConstants.setBold(bold, true);
                    StyleConstants.setFontFamily(bold, "Times new roman");
                    StyleConstants.setFontSize(bold, C.fontSize + 5);
                    addString(text, bold);
                    StyleConstants.setBold(bold, false);
                    StyleConstants.setFontFamily(bold, "Ms sans serif");
                    StyleConstants.setFontSize(bold, C.fontSize + 5);
                } else {
                    addString(text, bold);
                }
                if (compulsoryCarret || i < texts.length - 1)
                    addString("\n ", bold);
            }
        }

        /**
         * Appends at the end of the document; a failure is only reported.
         */
        public void addString(String text, SimpleAttributeSet bold) {
            try {
                StyledDocument doc = getStyledDocument();
                doc.insertString(doc.getLength(), text, bold);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(C.mainFrame, "Error inserting text into complaints field.", "", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Draws no text, only an icon with a tooltip when column 7 of the same row says a photo
     * exists.
     */
    public static class PhotoTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel l = (JLabel) super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            l.setIcon(null);
            l.setText(null);
            Integer photoExists = (Integer) table.getValueAt(row, table.convertColumnIndexToView(7));
            if (photoExists == null || photoExists == 0)
                return l;
            l.setToolTipText(Lang.getCaption("KviewPhoto"));
            l.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            l.setIcon(C.getImageV());
            return l;
        }
    }

    /**
     * Loads the image into the model when needed, then opens an internal frame centred on the
     * desktop. With an image the frame takes 0.86 of the desktop height and 0.645 of its width: on
     * a 1000 by 800 desktop that is 645 by 688 at x 177, y 56. Without one the factors are 0.38
     * and 0.285 and the text panel takes the centre.
     */
    void showAnalisePhoto(int row) {
        Integer photoExists = (Integer) dtmResults.getValueAt(row, iResultPhotoExists);
        dicResults.setPhoto(row);
        BufferedImage image = null;
        if (photoExists != null && photoExists != 0)
            image = (BufferedImage) dtmResults.getValueAt(row, iResultPhoto);
        Date resultDate = (Date) dtmResults.getValueAt(row, iResultDate);
        String patientName = jlPatientName.getText().toUpperCase();
        KInternalFrame frame = new KInternalFrame(Lang.getCaption("KviewPhoto") + ": " +
                patientName + " " +
                new KDate(resultDate).toString());
        double coef = image != null ? 0.86 : 0.38;
        int width = (int) Math.round(C.mainFrame.desktop.getWidth() * coef * 0.75);
        int height = (int) Math.round(C.mainFrame.desktop.getHeight() * coef);
        int x = Math.round((C.mainFrame.desktop.getWidth() - width) / 2);
        int y = Math.round((C.mainFrame.desktop.getHeight() - height) / 2);
        frame.setBounds(x, y, width, height);
        String resultAnaliseText = (String) dtmResults.getValueAt(row, iResultAnaliseText);
        if (resultAnaliseText == null)
            resultAnaliseText = "";
        JPanel jpPatientInfo = new JPanel();
        JLabel labelPatientInfo = new JLabel("<html><body><b>" + patientName + " " +
                jlPatientAgeCaption.getText() + "</b> " + jlPatientAge.getText() + "<br>" +
                "<b>" + Lang.getCaption("Kdate") + ":</b> " + new KDate(resultDate).toString() + " " + resultAnaliseText);
        labelPatientInfo.setFont(C.fontDefault);
        jpPatientInfo.add(labelPatientInfo, BorderLayout.NORTH);
        String text = (String) dtmResults.getValueAt(row, iResultText);
        JTextPane jPaneText = new JTextPane();
        jPaneText.setText(text);
        jPaneText.setCaretPosition(0);
        jPaneText.setEditable(false);
        JScrollPane jScroll = new JScrollPane(jPaneText);
        jpPatientInfo.add(jScroll, BorderLayout.CENTER);
        if (image != null) {
            labelPatientInfo.setPreferredSize(new Dimension(frame.getWidth() - 2, 28));
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 4, 120));
            jpPatientInfo.setPreferredSize(new Dimension(frame.getWidth() - 2, 157));
        } else {
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 2, frame.getContentPane().getHeight() - 30));
        }
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(jpPatientInfo, image != null ? BorderLayout.NORTH : BorderLayout.CENTER);
        if (image != null) {
            KLabelWithImage jlImage = new KLabelWithImage(image);
            frame.getContentPane().add(jlImage, BorderLayout.CENTER);
        }
        frame.setVisible(true);
    }

    /**
     * Returns null for a null id or when no row is found, otherwise the stored photo as an image.
     */
    BufferedImage readPhoto(Long resultId) {
        if (resultId == null)
            return null;
        String query = "select photo from visit_analises where rec_id = " + resultId;
        MyCon.resultset1 = MyCon.executeQuery(query);
        if (!MyCon.next(MyCon.resultset1))
            return null;
        return (BufferedImage) Mysql.getValue(MyCon.resultset1, BufferedImage.class, 1);
    }

    /**
     * Edits the sign with a combo of "0" and "+"; any current value other than "0" preselects "+",
     * and the chosen string is stored.
     */
    class DiagnoseSignCellEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox box = new JComboBox(new String[]{"0", "+"});

        public DiagnoseSignCellEditor() {
            box.setFont(C.font);
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            if (value == null)
                value = "0";
            box.setSelectedIndex(value.toString().equals("0") ? 0 : 1);
            return box;
        }

        public Object getCellEditorValue() {
            return box.getSelectedItem();
        }
    }

    /**
     * Replaces the parent's box, so the font set in the parent constructor stays on the discarded
     * one. A value of 0 or null preselects the empty item, any other value the final item.
     */
    class DiagnoseFinalCellEditor extends DiagnoseSignCellEditor {

        public DiagnoseFinalCellEditor() {
            super();
            box = new JComboBox(new String[]{"", Lang.getCaption("Kfinal")});
        }

        // is_final is stored as 0 or 1, the index of the chosen item.
        public Object getCellEditorValue() {
            return box.getSelectedIndex();
        }

    }

    /**
     * Dictionary form over dtmResults itself, so rows it adds or edits appear in jtResults
     * directly. fieldList maps model columns to visit_analises fields, with the analysis name and
     * flag columns mapped to null. The analysis type is picked from W.dicAnaliseTypes and is
     * compulsory.
     */
    public class DicAnalise extends Dic {

        private static final long serialVersionUID = 1L;

        public DicAnalise(String title, Rectangle coords) {
            super(title, coords);

            dtm = BlankPacientCard.this.dtmResults;

            dtm.fieldList = new String[]{
                    "rec_id",
                    "date",
                    "analise_id",
                    null,
                    "text",
                    "photo",
                    null,
                    "photo_exists"
            };
            dtm.tableName = "visit_analises";

            rowCountsInFields = new int[]{1, 1, 1, 1, 6, 1, 1, 0};

            fieldsWithSelection = new FieldWithSelection[dtm.fieldList.length];

            W.makeDicAnaliseTypes();
            fieldsWithSelection[2] = new FieldWithSelection(W.dicAnaliseTypes, new int[]{2});
            fieldsWithSelection[2].highlightColumnTo = 3;

            dtm.compulsoryFields = new boolean[dtm.fieldList.length];
            dtm.compulsoryFields[2] = true;

        }

        /**
         * Results can only be added to a visit that has an id, taken from jtVisits.lastRow.
         */
        @Override
        public void addNewButtonClicked() {
            if (BlankPacientCard.this.getVisitId() == null)
                return;
            super.addNewButtonClicked();
        }

        @Override
        public AddingEntry getAddingEntry(boolean fillWithPrimarValues) {
            return new AddingEntryResults(this, fillWithPrimarValues);
        }

        /**
         * Returns when the model already holds the image; otherwise reads it by result id and
         * stores it, null included.
         */
        public void setPhoto(int row) {
            BufferedImage image = (BufferedImage) BlankPacientCard.this.dtmResults.getValueAt(row, iResultPhoto);
            if (image != null)
                return;
            Long resultId = (Long) BlankPacientCard.this.dtmResults.getValueAt(row, iResultId);
            if (image == null)
                image = BlankPacientCard.this.readPhoto(resultId);
            BlankPacientCard.this.dtmResults.setValueAt(image, row, iResultPhoto);
        }

        /**
         * Entry form with an extra checkbox that stores the result text as the user's typical text
         * for its analysis type.
         */
        class AddingEntryResults extends AddingEntry {

            JCheckBox jcheckTypicalText;

            public AddingEntryResults(Dic superDic, boolean fillWithPrimarValues) {
                super(superDic, fillWithPrimarValues);
                addCheckTypicalText();
            }

            /**
             * Components below field 1 are moved down one line, and the checkbox takes the freed
             * line under field 1.
             */
            void addCheckTypicalText() {
                moveDownComponents(fields[1].getY() + lineHeight + 1, lineHeight);
                jcheckTypicalText = new JCheckBox(Lang.getCaption("Ktypical"));
                jcheckTypicalText.setFont(C.fontDefault);
                jcheckTypicalText.setBounds(fields[1].getX(), fields[1].getY() + lineHeight * 2,
                        fields[1].getWidth(), fieldHeight);
                getContentPane().add(jcheckTypicalText);
            }

            @Override
            public boolean saveEntry() {
                boolean superSavingResult = super.saveEntry();
                if (superSavingResult)
                    saveTypicalText();
                return superSavingResult;
            }

            // A new result keeps its typical text too; the record inserted is the model's last row.
            @Override
            public boolean insertEntry() {
                if (!super.insertEntry())
                    return false;
                superDicDtmRow = superDic.dtm.getRowCount() - 1;
                saveTypicalText();
                return true;
            }

            /**
             * Unticked means nothing to do. Otherwise the text is inserted or updated in
             * typical_analise_texts keyed by user and analysis type; a row without a type returns
             * false.
             */
            boolean saveTypicalText() {
                if (!jcheckTypicalText.isSelected())
                    return true;
                Long analiseId = (Long) superDic.dtm.getValueAt(superDicDtmRow, iResultAnaliseId);
                if (analiseId == null)
                    return false;
                String text = (String) superDic.dtm.getValueAt(superDicDtmRow, iResultText);
                ValuePair[] values = new ValuePair[]{new ValuePair("text", text)};
                ValuePair[] valuesWhere = new ValuePair[]{new ValuePair("id_doctor", Integer.valueOf(Password.userid)), new ValuePair("id_analise", analiseId)};
                return MyCon.insertOrUpdate("typical_analise_texts", values, valuesWhere, true);
            }
        }
    }

    /**
     * A bill diagnose code starting with "S" needs an external reason chosen in the invoice blank;
     * otherwise the user is warned and false returned.
     */
    static boolean checkOnExternalReason() {
        String diagnoseCode = C.mainFrame.rightPanel.tabBill.blankBill.fwsDiagnose.getCodeAfterSelection();
        if (diagnoseCode != null
                && diagnoseCode.indexOf("S") == 0
                && C.mainFrame.rightPanel.tabBill.blankBill.fwsValispohjus.getSelectedRowInModel() < 0) {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidn'tSelectExternalReason"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
