/*
 * Builds a statistics tab with a top bar for choosing a report and a period, and a lower panel
 * that shows the filled report. Pressing the bar's report button runs ReportGenerator. It looks up
 * the chosen report's file name and a doctor-required flag in the report dictionary, and checks
 * that the XML file exists and that a doctor is selected. It then compiles and fills the
 * JasperReports template with doctor and period parameters over a shared database connection. The
 * new viewer replaces the previous one, and the sReport and JV fields carry state between runs.
 */
package V.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KPanel;
import K.dictionaries.Dic;
import K.dictionaries.DicReports;

import V.BarSelectPeriod;
import V.BarSelectPeriod.VTextField;
import V.classes.VJRViewer;

import connection.MyCon;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;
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
	private VFieldWithSelection cmbReport;
	private KPanel panReportPanel;
	/**
	 * Viewer currently shown in the report panel; null until the first successful run.
	 */
	private VJRViewer JV;
	
	/**
	 * Report name read from column 1 of the selected dictionary row; the path
	 * data/jasper/<name>.xml is built from it.
	 */
	private String sReport = "";
	private BarSelectPeriod barSelectPeriod;
	
	/**
	 * Selector that hides the inherited field and shows a read-only text field holding column 2 of
	 * the selected dictionary row.
	 */
	private class VFieldWithSelection extends FieldWithSelection {

		private static final long serialVersionUID = 2L;
		public VTextField textField;

		public VFieldWithSelection(Dic dic) {
			super(dic, null, new float[] { 0f, 0f });
			
			textField = new VTextField();
			textField.setEditable(false);
			add(textField);
			// The hidden field still holds the selected key, which ReportGenerator reads.
			field.setVisible(false);
			field.getDocument().addDocumentListener(fieldDocumentListener);			
		}

		DocumentListener fieldDocumentListener = new DocumentListener() {

			// All three handlers do the same refresh, so any kind of edit to the key text updates
			// the visible label.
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
	
	private KPanel getStatBar() {
		KPanel StatBar = new KPanel();
		StatBar.setBackground(C.backgroundStatistic);
		StatBar.setLayout(null);

		dicReports = new DicReports(new Rectangle(25,12,30,35));
		dicReports.prepare();
		
		cmbReport = new VFieldWithSelection(dicReports);
		cmbReport.setBounds(new Rectangle(1, 1, 170,18));
		cmbReport.button.setToolTipText(Lang.getCaption("VselectReport"));
		// The prompt caption stays until a selection changes the hidden field and the document
		// listener replaces it.
		cmbReport.textField.setText(Lang.getCaption("VselectReport"));
		
		StatBar.add(cmbReport);
		// The text field takes 150 of the selector's 170 px width.
		cmbReport.textField.setBounds(new Rectangle(0, 0, 150,18));
		
		// The period part of the bar: its dictionary, the two date fields and the button.
		barSelectPeriod = new BarSelectPeriod();
		barSelectPeriod.setBackground(C.backgroundStatistic);
		barSelectPeriod.setBounds(new Rectangle(180, 0, 490, 20));
		StatBar.add(barSelectPeriod);
		
		barSelectPeriod.btnGetReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// The boolean result is ignored here, because every failure has already been
				// reported by a dialog or by the period bar.
				ReportGenerator();				
			}
		});
		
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

		// Empty text compares as -1 and a single space as 0, so both count as no report chosen,
		// while a key such as "5" gives a positive result.
		if(cmbReport.field.getText().compareTo(" ") > 0){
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
			
			// Column 4 of the same row is a flag; the exact string "true" requires a selected
			// doctor in the left panel's table, and any other value skips that check.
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
		
		// A null period stops the run without a dialog from this method.
		String[] period = barSelectPeriod.getPeriod();
		if(period == null){
			return false;
		}
		period1 = period[0];
		period2 = period[1];
		
		// These keys are the parameter names the report template receives; the doctor values are
		// put in even when the report's flag does not require a doctor.
		HashMap parameterMap = new HashMap();
		parameterMap.put("doctor_id", C.leftPanel.getDoctorId());
		parameterMap.put("doctor_name", C.leftPanel.getDoctorName());
		parameterMap.put("period1", period1);
		parameterMap.put("period2", period2);
 
		try {
			// The template is compiled again from the XML file on every run.
			JasperReport jasperReport = JasperCompileManager.compileReport("data/jasper/"+sReport+ ".xml" );
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameterMap, MyCon.connection1);
            
			// An exception from compile or fill skips this block. In that case the previous viewer
			// stays in place, and the method returns false.
			if(JV != null){
				JV.clear();
				panReportPanel.remove(JV);
			}
  
			// The new viewer only appears after the revalidate call below lays out the panel
			// again.
			JV = new VJRViewer(jasperPrint);
			panReportPanel.add(JV, BorderLayout.CENTER);
          
		} catch (JRException e) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}		
		
		// Re-lays out the report panel so that the newly added viewer is sized and displayed.
		panReportPanel.revalidate();		
		
		return true;
	}
}
