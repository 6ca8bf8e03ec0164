package K.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.DateTableCellRenderer;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDateChooserCellEditor;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import connection.ValuePair;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/** лист с информацией о лечении больного.
 * Состоит из левой и правой панелей.
 * Левая панель содержит жалобы, диагнозы, назначения и процедуры (с кодами NSCP и описанием процедуры).
 * На правой панели расположены случаи обращения, счета, листки нетрудоспособности, предписания
 * и результаты обследований, а также таблица предупреждений ("warnings").
 */
public class BlankPacientCard extends TabWithChanges {

    /**
     * Set true by any insert or remove in the complaints text.
     */
    boolean complaintsChangedByUser = false;
    
    ListSelectionListener nscpListSelectionListener;
    ListSelectionListener proceduresListSelectionListener;

    public KPanelPatient patientLeftPanel = new KPanelPatientLeft();
    public KPanelPatient patientRightPanel = new KPanelPatientRight();
	public  JLabel jlRaviluguCaption;
	public  JLabel jlRaviluguNumber;
	public  JLabel jlPatientName;
	public  JLabel jlPatientAgeCaption;
	public  JLabel jlPatientAge;
	public  JLabel jlVisits;
	public  JLabel jlComplaints;
	public  JLabel jlDiagnoses;
	public  JLabel jlTreatment;
	public  JLabel jlProcedures;
	public  JLabel jlProceduresText;
	public  JLabel jlNSCP;
	public  JLabel jlWarnings;

	public  JLabel jlBill;
	public  JLabel jlSeakLeaveCaption;
	public  JLabel jlSeakLeave;
	
	public JLabel jlPrescription;
	public JLabel jlResults;
	
	public  JButton jbAddVisit;
	public  JButton jbAddComplaint;
	public  JButton jbAddDiagnose;
	public  JButton jbAddTreatment;
	public  JButton jbAddProcedure;
	public  JButton jbAddNSCP;
	public  JButton jbAddBill;
	public  JButton jbAddSeakLeave;
    public JButton jbAddPrescription;
    public JButton jbAddAnalise;
    public JButton jbAddTypicalProcedure;
	public  JCheckBox jcbTypicalTreatment;
	public  JCheckBox jcbTypicalProcedureRemark;
	
	/**
	 * Starts true. Any change to the treatment text sets it false.
	 */
	boolean typicalTreatmentIsSaved=true;
	
	public  AnythingTableModelWithListener dtmProcedures;
	public  AnythingTableModelWithListener dtmNSCP;
	public  AnythingTableModelWithListener dtmVisits;
	public  AnythingTableModelWithListener dtmDiagnoses;

	public AnythingTableModelWithListener dtmBills;
	public  AnythingTableModelWithListener dtmSeakLeave;
	public  AnythingTableModelWithListener dtmPrescription;
	public AnythingTableModelWithListener dtmResults;
	public AnythingTableModelWithListener dtmWarnings;

	public DicAnalise dicResults;

    public  JTableWithLastRow jtDiagnoses;
	public  JTableWithLastRow jtVisits;
	public  JTableWithLastRow jtProcedures;
	public  JTableWithLastRow jtNSCP;
	public JTableWithLastRow jtBills;
	public  JTableWithLastRow jtSeakLeave;
	public JTableWithLastRow jtPrescription;
	public JTableWithLastRow jtResults;
	public JTableWithLastRow jtWarnings;    
    
    public  JTextPane jtfTreatment;
    public  JTextPane jtfProceduresText;
    
    public JTextPaneComplaints jtfComplaints;

    public  KScrollPane jscrollComplaints;
    public  KScrollPane jscrollDiagnoses;
    public  KScrollPane jscrollTreatment;
    public  KScrollPane jscrollProcedures;
    public  KScrollPane jscrollNSCP;
    public  KScrollPane jscrollProceduresText;
    public  KScrollPane jscrollVisits;
    public  KScrollPane jscrollBill;
    public  KScrollPane jscrollSeakLeave;
    public KScrollPane jscrollPrescription;
    public KScrollPane jscrollResults;
    public KScrollPane jscrollWarnings;

    KPanelWithRelated jpanelProcedures;

    public JSplitPane splitPane = new JSplitPane();
    
    final Color backgroundColor = new Color(253, 252, 170);

    
    /**
     * Panel that keeps references to components tied to it but placed in another container.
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
		 * lastRow holds the view index returned by getSelectedRow. It is -1 until a row is
		 * remembered. With a row sorter the view index can differ from the model row. The
		 * selection listeners here check listenerEnabled only after updating lastRow.
		 */
		public int lastRow = -1;
		public boolean listenerEnabled = true;
		public JTableWithLastRow(AnythingTableModel dtm) {
			super(dtm);
		}

		/** расставить номера строк
		 * 
		 * @param colOrd - в какую колонку
		 */
		public void countRows(int colOrd){
			// Numbers are written in model row order, starting at 1: three rows get 1, 2, 3. Each
			// setValueAt fires a model change event.
			TableModel tm = getModel();
			for (int i=0; i<tm.getRowCount(); i++)
				tm.setValueAt(i+1, i, colOrd);
		}


	}
	
	
	/**
	 * Renders the sign column centered. comboValues is not read by this renderer.
	 */
	class DiagnoseSignCellRenderer extends DefaultTableCellRenderer{
    	public String[] comboValues = {"0",  "+"};
		public DiagnoseSignCellRenderer() {
			super();
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
													   boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// A null value shows as "0". The final column renderer inherits this, since its
			// subclass only changes comboValues.
			if (value == null) value = "0";
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setText(value.toString());
			return label;
		}
    }
    
    /**
     * Renders like the sign column; only comboValues differs.
     */
    class DiagnoseFinalCellRenderer extends DiagnoseSignCellRenderer{
    	public DiagnoseFinalCellRenderer(){
    		super();
    		comboValues = new String[]{"", Lang.getCaption("Kfinal")};
    	}
    }

	/**
	 * Builds every label, table, text pane and button of both panels and attaches their listeners.
	 * Sections on both panels are stacked using the same y values.
	 */
	private void initialize() {
	    patientLeftPanel.setLayout(null);
	    patientRightPanel.setLayout(null);
	    
	    // The split pane is prepared before it is added to fill the whole tab (0, 0, 100, 100).
	    makeSplitPane();
	    addComponent(splitPane, 0,0,100,100);
	    this.setLayout(null);
	    
	    patientLeftPanel.setBackground(backgroundColor);
	    patientRightPanel.setBackground(backgroundColor);
	    
	    // первая строка: номер амбулаторного талона, ФИО больного, возраст
	    jlRaviluguCaption = new JLabel(Lang.getCaption("Kravilugu") + ":", JLabel.RIGHT);
	    int xbegin = 0,x;
	    xbegin = 0; 
	    patientLeftPanel.addComponent(jlRaviluguCaption, xbegin,0F,9F,4F, 1, C.fontSize+1, "Times New Roman");  xbegin += 9;
	    jlRaviluguNumber = new JLabel();
	    addJCheckRaviluguClosed(xbegin);
	    jlPatientName = new JLabel(); jlPatientName.setHorizontalAlignment(JLabel.RIGHT);
	    // Header row x ranges: caption 0–9, name 25–67, age caption 68–78 (25 + 43), age 79–87 (68
	    // + 11). Each step leaves a gap of one unit.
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
	    // Column 1 (type) is hidden, so the table shows the case number and the warning text.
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
	    // yright becomes 4. The visits caption sits at 1, and the table starts at 4 and, with
	    // height 10, ends at 14.
	    yright = y0 + 4;	    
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
	    // The editor is registered for the Date class, so it covers both the date column (2) and
	    // the closed column (4).
	    jtVisits.setDefaultEditor(Date.class, new KDateChooserCellEditor());
	    
	    jscrollVisits = new KScrollPane(jtVisits);
	    
	    patientRightPanel.addComponent(jscrollVisits, 1, yright, 98, visitHeight);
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
	    jtfComplaints.getDocument().addDocumentListener(jTextPaneDocumentListener);
	    // Only insert and remove set the flag; attribute-only changes do not. Text set from code
	    // fires these events too, so the flag becomes true for programmatic loads as well.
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
        dtmDiagnoses = new AnythingTableModelWithListener(new Class[]{Long.class, Long.class, String.class, 
        								Integer.class, Integer.class, String.class, Boolean.class},
        		                       new String[] {"id","dictionaryId", Lang.getCaption("Kcode"), Lang.getCaption("Ksign"), Lang.getCaption("Kfinal"), 
        								Lang.getCaption("Kdiagnose"), "flagChanged"},
        		                       new int[] {6});
        dtmDiagnoses.isCellEditable = 2;
        // Only sign (3) and final (4) are flagged editable here; edits to them mark the row
        // through the listener below.
        dtmDiagnoses.cellsAreEditable = new boolean[6];
        dtmDiagnoses.cellsAreEditable[3] = true;
        dtmDiagnoses.cellsAreEditable[4] = true;
        dtmDiagnoses.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) {
				// Only edits to the sign (3) and final (4) columns count. The bounds check drops
				// events whose first row is -1 (a header or structure change) or lies past the end
				// after rows were removed. Writing true into column 6 fires another event, for
				// column 6, which this test ignores, so the listener does not recurse.
				if (e.getColumn() == 3 || e.getColumn() == 4){
					if (e.getFirstRow() >= 0 && 
							e.getFirstRow() < dtmDiagnoses.getRowCount()){
						setChangesAreUnsaved();
						dtmDiagnoses.setValueAt(true, e.getFirstRow(), 6);
					}
				}
			}});
        jtDiagnoses = new JTableWithLastRow(dtmDiagnoses);
        jtDiagnoses.getColumnModel().getColumn(3).setCellRenderer(new DiagnoseSignCellRenderer());
    	jtDiagnoses.getColumnModel().getColumn(3).setCellEditor(new DiagnoseSignCellEditor());
    	jtDiagnoses.getColumnModel().getColumn(4).setCellRenderer(new DiagnoseFinalCellRenderer());
    	jtDiagnoses.getColumnModel().getColumn(4).setCellEditor(new DiagnoseFinalCellEditor());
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
				// Enter arrives as key char '\n'. The Delete key has key char 0x7F, the same value
				// as KeyEvent.VK_DELETE, so comparing the key char with that constant catches
				// Delete.
				if (ke.getKeyChar() == '\n'){
					editCurrentDiagnose();
				}else if (ke.getKeyChar() == KeyEvent.VK_DELETE)
					deleteCurrentDiagnose();
			}
			});
        
        C.makeHeaderRenderer(jtDiagnoses, new KDefaultTableCellRenderer());
	    int[] headerWidths = new int[6];
	    headerWidths[2] = 1500;
	    headerWidths[3] = 700;//sign
	    headerWidths[4] = 90;//final
	    headerWidths[5] = 7800;//diagnose
        // Preferred widths act mainly as ratios between columns, so the diagnose text (7800) gets
        // most of the width. Columns 0 and 1 get 0, and column 6 lies outside the array; all three
        // are hidden below.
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
	    // Unlike the complaints flag, attribute changes (changedUpdate) also clear
	    // typicalTreatmentIsSaved.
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
	    // The listed labels and buttons are placed on patientLeftPanel above this panel, not
	    // inside it; relatedComponents only keeps references to them.
	    jpanelProcedures = new KPanelWithRelated(new JComponent[]{jlNSCP, jlProceduresText, jbAddProcedure, jbAddNSCP});
	    jpanelProcedures.setLayout(null);
	    dtmProcedures = new AnythingTableModelWithListener(new Class[]{Long.class, String.class, String.class, Boolean.class, Long.class, String.class, 
	    		Boolean.class, Integer.class, Integer.class, Date.class, Boolean.class, Integer.class},
	    		new String[] {"id", Lang.getCaption("Kcode"), Lang.getCaption("Ktext"), "flagUpdate", "dictionaryId", "remark", "remarkHasChanged", "payed", "billed", 
	    		Lang.getCaption("Ktime"), "typicalRemark", Lang.getCaption("Knumber")},
	    		new int[] {3, 6, 5});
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
	    
	    proceduresListSelectionListener = new ListSelectionListener(){
	    	public void valueChanged(ListSelectionEvent e) {
	    		// A repeated selection of the row already remembered is ignored.
	    		// fixChangesInProcedureRemark runs before lastRow is updated, so while it runs
	    		// lastRow still names the row being left, not the newly selected one.
	    		if (jtProcedures.lastRow > -1 && jtProcedures.getSelectedRow() == jtProcedures.lastRow) return;
	    		
	    		fixChangesInProcedureRemark();
	    		
	    		jtProcedures.lastRow = jtProcedures.getSelectedRow();
	    		// lastRow is updated even while listenerEnabled is false. That keeps the same-row
	    		// check above correct once the listener is turned back on. Only the reloading of
	    		// the remark, the NSCP rows and the typical checkbox is suppressed.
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
	    	    
	    dtmNSCP = new AnythingTableModelWithListener(new Class[]{Long.class, Long.class, String.class, String.class, Long.class, String.class},
	    		new String[] {"id", "nscpId", Lang.getCaption("Kcode"), Lang.getCaption("Ktext"), "procId", "nscp text (name)"},
	    		new int[]{5});
	    jtNSCP = new JTableWithLastRow(dtmNSCP);
	    setNSCPRowSorter();
	    C.hideColumn(jtNSCP, 0);
	    C.hideColumn(jtNSCP, 1);
	    C.hideColumn(jtNSCP, 4);
	    C.hideColumn(jtNSCP, 5);
	    jtNSCP.getColumnModel().getColumn(2).setPreferredWidth(300);//code
	    jtNSCP.getColumnModel().getColumn(3).setPreferredWidth(700);//text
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
	    
  
	    // This listener is attached after the setText("") above, so that initial clearing is not
	    // counted as a remark change. Later setText calls do fire it, because insert and remove
	    // events come from any document change, not only typing.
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

	    // Inner ranges 0–35, 35–60 and 60–100 follow the header row above. The procedure + button
	    // ends at 35, where the NSCP caption starts. The NSCP + button ends at 60, where the
	    // description caption starts.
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
	    dtmBills = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Double.class, Boolean.class, Boolean.class},
	    		new String[] {"id", Lang.getCaption("Kdate"), Lang.getCaption("Ksum"), Lang.getCaption("Kpayed"), "changedFlag"},
	    		new int[] {4});
	    dtmBills.silencerForListener = true;
	    jtBills = new JTableWithLastRow(dtmBills);
	    C.makeHeaderRenderer(jtBills, new KDefaultTableCellRenderer());
	    jtBills.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
	    C.hideColumn(jtBills, 0);//id
	    C.hideColumn(jtBills, 4);//flag changed
	    jtBills.getColumnModel().getColumn(1).setPreferredWidth(200);//date
	    jtBills.getColumnModel().getColumn(2).setPreferredWidth(180);//sum
	    jtBills.getColumnModel().getColumn(4).setPreferredWidth(80);//flag changed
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
	    dtmSeakLeave = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Integer.class, Boolean.class, Boolean.class, Long.class},
	    		new String[] {"id", Lang.getCaption("Kbegan"), Lang.getCaption("Klasts"), Lang.getCaption("Kfinished"), "changedFlag", "id_visits"},
	    		new int[] {4});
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
	    		new int[] {5});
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
	    dtmResults = new AnythingTableModelWithListener(new Class[]{Long.class, Date.class, Long.class, 
	    		String.class, String.class, BufferedImage.class, Boolean.class, Integer.class}, 
	    		new String[]{"id", Lang.getCaption("Kdate"),Lang.getCaption("Kanalise"), Lang.getCaption("Kanalise"), Lang.getCaption("Ktext"), Lang.getCaption("Kphoto"), "changedFlag", Lang.getCaption("Kphoto")},
	    		new int[] {6}){
	    	// признак наличия фото вычисляется по колонке с изображением
	    	public ArrayList<ValuePair> getSetupValues(ValuePair[] values){
	    		// values[7] is overwritten with photo_exists: 1 when column 5 holds a value, 0
	    		// when the pair or its value is null. For example, a result row without an image
	    		// gives photo_exists = 0. values must have at least 8 entries.
	    		values[7] = new ValuePair("photo_exists", (values[5] == null || values[5].value == null) ? 0 : 1);
	    		return null;
	    	}
	    };
		  
		  dicResults = new DicAnalise(jlResults.getText(), new Rectangle(25, 25, 50, 50));
		  jtResults = new JTableWithLastRow(dtmResults);
		  dicResults.tbl = jtResults;
		  jtResults.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
						jtResults.getSelectedColumn();
						int rowInTable = jtResults.getSelectedRow();
						if (rowInTable < 0) return;
						// The selected index is a view index. It is converted so showAnalisePhoto
						// receives the model row even when the table is sorted. With no selection
						// nothing is shown.
						int row = jtResults.convertRowIndexToModel(rowInTable);
						showAnalisePhoto(row);
					}else if (e.getButton() == 3){
						showAnalisePopup(e);
					}
				}
			});
		  
		  C.makeHeaderRenderer(jtResults, new KDefaultTableCellRenderer());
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

		// Called after the diagnoses label, button and table exist.
		setDiagnosesAvailable();

		// Both panels are initialized only after every component has been added to them.
		patientLeftPanel.initialize();
		patientRightPanel.initialize();
	}

}
