package V.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.SelectionListener;
import K.dictionaries.Dic;
import K.dictionaries.DicReports;
import K.dictionaries.DicStandard;
import K.dictionaries.DicStandardDefPair;

import V.classes.VJRViewer;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Представление вкладки 'Статистика'.
 */
public class Tab_Statistics extends KPanel{
	private static final long serialVersionUID = 1L;
	private DicReports dicReports;
	private DicStandard dicPeriod;
	private VFieldWithSelection cmbReport;
	private VFieldWithSelection cmbPeriod;
	private KPanel panReportPanel;
	private VJRViewer JV;
	
	private String sReport = "";
	private String sPeriod;
	private VTextField TFPeriod1;
	private VTextField TFPeriod2;
	private VdateChooser jdcDatePeriod1;
	private VdateChooser jdcDatePeriod2;
	
	private class VFieldWithSelection extends FieldWithSelection {

		private static final long serialVersionUID = 2L;
		public VTextField textField;

		public VFieldWithSelection(Dic dic) {
			// The inherited field is hidden and keeps the selected code. The read-only textField
			// is what the user sees.
			super(dic, null, new float[] { 0f, 0f });
			
			textField = new VTextField();
			textField.setEditable(false);
			add(textField);
			field.setVisible(false);
			field.getDocument().addDocumentListener(fieldDocumentListener);			
		}

		/**
		 * Any change to the hidden field copies column 2 of the selected row into the visible
		 * text.
		 */
		DocumentListener fieldDocumentListener = new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));
			
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));			
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				textField.setText(String.valueOf(dic.dtm.getValueAt(getSelectedRowInModel(), 2)));			
			}

		};
	}

	private class VTextField extends JTextField {

		private static final long serialVersionUID = 2L;

		public VTextField() {
			super();

			setFont(C.fontBold);
			setEditable(false);
		}
	}

	public class VdateChooser extends JDateChooser {
		private static final long serialVersionUID = 3L;

		public VdateChooser() {
			super();
			
			calendarButton.setBackground(C.backgroundStatistic);
			calendarButton.setBorder(null);
		}
	}

	MouseListener clearDate = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent me) {
			
			// A right-click empties the date field, and its document listener then clears the
			// chooser.
			if (me.getButton() == MouseEvent.BUTTON3){  
			    VTextField text = (VTextField) me.getComponent();  
			    text.setText("");
			    me.getClickCount();
			}
		}

		@Override
		public void mousePressed(MouseEvent me) {
		}

		@Override
		public void mouseReleased(MouseEvent me) {
		}

		@Override
		public void mouseEntered(MouseEvent me) {
		}

		@Override
		public void mouseExited(MouseEvent me) {
		}
	};
	
	public Tab_Statistics() {
		initialize();
	}

	private void initialize() {
		setLayout(null);
		setBackground(C.backgroundStatistic);
  
		addAncestorListener(Active);
		    
		addComponent(getStatBar(), 0, 1, 100, 3);
		addComponent(getReportPanel(), 0, 4, 100, 97);
	}
	
	AncestorListener Active = new AncestorListener() {
	
		@Override
		public void ancestorMoved(AncestorEvent e) {		
		}
	
		@Override
		public void ancestorRemoved(AncestorEvent e) {
		}
	
		@Override
		public void ancestorAdded(AncestorEvent e) {
		}
	};
	
	SelectionListener slPeriod = new SelectionListener() {

		@Override
		public void selectionChanged(int i) {

			// Only selection 0 enables the date choosers. Any other choice disables them and
			// empties both custom date fields.
			if(i == 0){
				jdcDatePeriod1.setEnabled(true);
				jdcDatePeriod2.setEnabled(true);
			}else{
				jdcDatePeriod1.setEnabled(false);
				jdcDatePeriod2.setEnabled(false);
				TFPeriod1.setText("");
				TFPeriod2.setText("");
			}				
		}
	};

	private KPanel getStatBar() {
		KPanel StatBar = new KPanel();
		StatBar.setBackground(C.backgroundStatistic);
		StatBar.setLayout(null);

		dicReports = new DicReports(new Rectangle(25,12,30,35));
		dicReports.prepare();
		
		cmbReport = new VFieldWithSelection(dicReports);
		cmbReport.setBounds(new Rectangle(1, 1, 170,18));
		cmbReport.button.setToolTipText(Lang.getCaption("VselectReport"));
		cmbReport.textField.setText(Lang.getCaption("VselectReport"));
		
		StatBar.add(cmbReport);
		cmbReport.textField.setBounds(new Rectangle(0, 0, 150,18));
		
		dicPeriod = new DicStandard(new DicStandardDefPair("Sl Period", 11));
		dicPeriod.setLanguage();
		dicPeriod.prepare();
		dicPeriod.setSelectionByCode("1");
		
		cmbPeriod = new VFieldWithSelection(dicPeriod);
		cmbPeriod.setBounds(new Rectangle(180,1,170,18));
		cmbPeriod.button.setToolTipText(Lang.getCaption("VselectPeriod"));
		cmbPeriod.textField.setText(Lang.getCaption("VselectPeriod"));
		cmbPeriod.addSelectionListener(slPeriod);		
		StatBar.add(cmbPeriod);
		cmbPeriod.textField.setBounds(new Rectangle(0, 0, 150,18));
		
		JLabel lWDot = new JLabel(":");
		lWDot.setBounds(new Rectangle(351,1, 5, 18));
		StatBar.add(lWDot);
		
		// The date fields are added to the tab itself, not to the bar, so their bounds are in tab
		// coordinates.
		getFieldsPeriod();
		
		JButton btnGetReport = new JButton(Lang.getCaption("VgenerateReport"));
		btnGetReport.setBounds(new Rectangle(560, 1, 110, 18));
		btnGetReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				ReportGenerator();				
			}
		});
		StatBar.add(btnGetReport);
		
		return StatBar;
	}

	private KPanel getReportPanel(){
		panReportPanel = new KPanel();
		panReportPanel.setLayout( new BorderLayout());
		panReportPanel.setBackground(C.backgroundStatistic);
		panReportPanel.setOpaque(false);
	
		return panReportPanel;
	}

	/**
	 * Закачивет формирование отчёта.
	 */
	public boolean ReportGenerator(){
		String period1 = "";
		String period2 = "";

		// A non-empty field text sorts after a space, while an empty one sorts before it, so an
		// empty field means no report has been chosen.
		if(cmbReport.field.getText().compareTo(" ") > 0){
			// The row is found by the field's key in column 1, and the same column gives the
			// report name that is used as the XML file name under data/jasper.
			sReport = dicReports.dtm.getValueAt( 
						dicReports.dtm.getKeyRow( 
								cmbReport.field.getText() ,1) ,1).toString();

			File fReport = new File( "data/jasper/" + sReport + ".xml");
			if( !fReport.exists() ){
				JOptionPane.showMessageDialog( 
						C.mainFrame, 
						"Error CL-2203: " + Lang.getCaption("VerrorXMLfileOfReportNotFound"));
				return false;
			}
			
			// Column 4 holds the flag text. Only the exact value "true" requires a doctor to be
			// selected in the left panel before the report runs.
			String flag = dicReports.dtm.getValueAt( 
					dicReports.dtm.getKeyRow( 
							cmbReport.field.getText(), 1), 4).toString();
			
			if(flag.compareTo("true") == 0){
				if(C.leftPanel.tableDoctor.getSelectedRow() < 0 ){
					JOptionPane.showMessageDialog(
							C.mainFrame, 
							"Error CL-2204: " + Lang.getCaption("VerrorDoctorNotSelected") );
					return false;
					}
			}
		}else{
			JOptionPane.showMessageDialog( 
					C.mainFrame, 
					"Error CL-2205: " + Lang.getCaption("VerrorReportNotSelected"));
			return false;
		}
		
		// The period code comes from column 1 of the selected row. An empty field falls back to
		// "01", which is today.
		if( cmbPeriod.field.getText().compareTo(" ")>0 ){
			sPeriod = dicPeriod.dtm.getValueAt(dicPeriod.tbl.getSelectedRow(), 1).toString();	
		}else{
			sPeriod = "01";
		}
		
		KDate d = new KDate();

		if(sPeriod.compareTo("0") == 0){
			// An empty text sorts below a space, so this treats either date field left blank as no
			// period chosen.
			if(TFPeriod1.getText().compareTo(" ") < 0 || TFPeriod2.getText().compareTo(" ") < 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VnotSelectedPeriod"));
				return false;
			}else if(TFPeriod1.getText().compareTo(TFPeriod2.getText()) > 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VnotCorrectPeriod"));
				return false;
			}else{
				d.setDateFromString(TFPeriod1.getText());
				period1 = KDate.getMysqlString(d.getDate());
				
				d.setDateFromString(TFPeriod2.getText());
				period2 = KDate.getMysqlString(d.getDate());
			}
		}
		if( ( sPeriod.compareTo("")==0) ||
			( sPeriod.compareTo("01") == 0)){ // day		
			period1 = KDate.getMysqlString(d.getDate());
			period2 = KDate.getMysqlString(d.getDate());
		}
		if( sPeriod.compareTo("02") == 0){ // prev day
			d.decreaseDate();
			period1 = KDate.getMysqlString(d.getDate());
			period2 = KDate.getMysqlString(d.getDate());
		}
		if( sPeriod.compareTo("03") == 0){ // week
			period1 = KDate.getMysqlString(d.getMonday().getDate());
			period2 = KDate.getMysqlString(d.getDate() );
		}
		// Stepping back one day from this week's Monday gives last Sunday as the end date. Six
		// more steps back then land on last Monday as the start date.
		if( sPeriod.compareTo("04") == 0){ // prev week

			d.setDate(d.getMonday().getDate());
			d.decreaseDate();
			period2 = KDate.getMysqlString(d.getDate());

			for( int i = 0; i < 6; i++){
				d.decreaseDate();
			}
			period1 = KDate.getMysqlString(d.getDate());
		}
		if( sPeriod.compareTo("05") == 0){ // month
			// The first 8 characters keep the year and month. The day is replaced with "00", so
			// the lower bound sits below day 01 of the month.
			period1 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "00";
			period2 = KDate.getMysqlString(d.getDate());
		}
		if( sPeriod.compareTo("06") == 0){ // prev month
			d.setDateFromString(d.getPreviousPeriodValue());
			period1 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "00";
			// "31" is used as the upper day for every month, whatever its real length.
			period2 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "31";
		}		
		if( sPeriod.compareTo("07") == 0){ // kvartal
			// If getMonth() returns 0..11, this yields quarters 1..4. The quarter's first month is
			// iKvartal*3 - 2, so quarter 3 starts at 07.
			int iKvartal = (d.getMonth()/3) + 1;
			period1 = d.getYear() + "-" + getMonthe(iKvartal*3 - 2) + "-00";
			period2 = KDate.getMysqlString(d.getDate()); 			
		}
		
		if( sPeriod.compareTo("08") == 0){ // prev kvartal
			// This index is the current quarter minus one. A value of 0 means the previous quarter
			// lies in last year and starts in October.
			int iKvartal = (d.getMonth()/3);
			if(iKvartal == 0){
				period1 = (d.getYear() - 1) + "-10-00";
				period2 = (d.getYear()) + ""; 	
			}else{
				period1 = d.getYear() + "-" + getMonthe(iKvartal*3 - 2) + "-00";
				// The end month is iKvartal*3. For example, iKvartal 2 covers months 04 to 06.
				period2 = d.getYear() + "-" + getMonthe(iKvartal*3 ) + "-31"; 
			}
		}
		
		if( sPeriod.compareTo("09") == 0){ // year
			period1 = d.getYear() + "-00-00";
			period2 = KDate.getMysqlString(d.getDate()); 
					
		}
		
		if( sPeriod.compareTo("10") == 0){ // prev year
			period1 =  (d.getYear() - 1) + "-00-00";
			period2 = (d.getYear()) + ""; 		
		}
		
		// These keys must match the parameter names declared in the report XML, or the report will
		// not receive them.
		HashMap parameterMap = new HashMap();
		parameterMap.put("doctor_id", C.leftPanel.getDoctorId());
		parameterMap.put("doctor_name", C.leftPanel.getDoctorName());
		parameterMap.put("period1", period1);
		parameterMap.put("period2", period2);
 
		try {
			// The XML is compiled again on every run, from a path relative to the working
			// directory.
			JasperReport jasperReport = JasperCompileManager.compileReport("data/jasper/"+sReport+ ".xml" );
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameterMap, MyCon.connection1);
            
			// An exception from compile or fill skips this block. In that case the previous viewer
			// stays in place, and the method still returns true.
			if(JV != null){
				JV.clear();
			}
  
			JV = new VJRViewer(jasperPrint);
			panReportPanel.add(JV, BorderLayout.CENTER);
          
		} catch (JRException e) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error: " + e.getMessage());
			e.printStackTrace();
		}		
		
		panReportPanel.revalidate();		
		
		return true;
	}
	
	private void getFieldsPeriod(){
		
		TFPeriod1 = new VTextField();
		TFPeriod1.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				// Removing text from the field also clears the date chooser.
				jdcDatePeriod1.setDate(null);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {	}
			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		
		TFPeriod1.setBounds(new Rectangle(360,9,68,18));
		TFPeriod1.addMouseListener(clearDate);
		
		jdcDatePeriod1 = new VdateChooser();
		jdcDatePeriod1.getDateEditor().addPropertyChangeListener("date",
	            new PropertyChangeListener() {
	                public void propertyChange(PropertyChangeEvent e) {

	                	// Picking a date switches the period to code "0", the custom range, and
	                	// copies the date into the matching text field.
	                	dicPeriod.setSelectionByCode("0");
	                	TFPeriod1.setText(new KDate(jdcDatePeriod1.getDate()).toString());                	
	                }
	            });
		jdcDatePeriod1.setBounds(new Rectangle(428,10,17,16));
		this.add(jdcDatePeriod1);
		this.add(TFPeriod1);
		
		TFPeriod2 = new VTextField();
		TFPeriod2.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {

				jdcDatePeriod2.setDate(null);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {	}

			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		
		TFPeriod2.setBounds(new Rectangle(450,9,68,18));
		TFPeriod2.addMouseListener(clearDate);
		this.add(TFPeriod2);
					
		jdcDatePeriod2 = new VdateChooser();
		jdcDatePeriod2.getDateEditor().addPropertyChangeListener("date",
	            new PropertyChangeListener() {
	                public void propertyChange(PropertyChangeEvent e) {

		                   	dicPeriod.setSelectionByCode("0");
		                	TFPeriod2.setText(new KDate(jdcDatePeriod2.getDate()).toString());                	
	                }
	            });
		jdcDatePeriod2.setBounds(new Rectangle(518,10,17,16));
		this.add(jdcDatePeriod2);
	}
	
	/**
	 * This returns a two-digit month, such as 4 becoming "04". A value outside 0..12 shows a
	 * dialog and returns "".
	 */
	private String getMonthe(int m){
		
		if( (m<0) || (m>12)){
			JOptionPane.showMessageDialog(C.mainFrame, "Error monthe: " + m);
			return "";
		}
		if( m > 9 ){
			return m + "";
		}else{
			return "0" + m;
		}
	}
}
