/*
 * Fills and displays a printable bill for one patient visit from a JasperReports template.
 * ShowLast and ShowCurent read the patient from the left table and store the identity, address and
 * visit in static fields. Only then do they construct the dialog, whose initialize calls
 * ReportGenerator to read those statics. ShowLast uses the patient's most recent visit, while
 * ShowCurent uses the visit open in the patient card. The report also receives clinic settings,
 * the current date and the doctor's signature image, and it is filled over MyCon.connection1.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KImage;
import K.common.helpingClasses.KPanel;

import V.Setups;
import V.classes.VJRViewer;
import V.sql;

import connection.MyCon;
import connection.Mysql;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

public class dialogBill extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private VJRViewer JV; // Режим просмотра

	private KPanel ButtonSet = null; // Панель с кнопками	
	private int DoctorID;
	/**
	 * These are static so the Show methods can set them before the constructor runs. Each new
	 * dialog reads the last values written.
	 */
	private static Long PatientID;
	private static Long VisitID;
	private static String PatientName;
	private static String PatientAddress;
	
	public static void ShowLast() {
		int hightlightRow = C.leftPanel.tablePatient.getHighlightedRow();
        // Falls back to the selected row when the highlighted index is outside the table, for
        // example -1 when nothing is highlighted.
        if (hightlightRow < 0 || hightlightRow >= C.leftPanel.tablePatient.getRowCount()) {
            hightlightRow = C.leftPanel.tablePatient.getSelectedRow();	
        }        
        if (hightlightRow >= 0 && hightlightRow < C.leftPanel.tablePatient.getRowCount()) {
            // The view may be sorted, so the index is mapped to the model. Column 1 holds the id
            // and column 0 holds the name.
            int rowInModel = C.leftPanel.tablePatient.convertRowIndexToModel(hightlightRow);
            PatientID = (Long) C.tableModelPatient.getValueAt(rowInModel, 1);
            PatientName = (String) C.tableModelPatient.getValueAt(rowInModel, 0);
            PatientAddress = sql.getPatientAddress(PatientID);
			VisitID = sql.getVisitIdLast(PatientID);
			// A visit id of 0 from getVisitIdLast means the patient has no visits, and no dialog
			// is opened.
			if (VisitID == 0) {
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VdialogBillPatientNotHaveVisits"));
				return;
			}
			dialogBill bill = new dialogBill(C.mainFrame, C.leftPanel.getDoctorId());
			bill.setVisible(true);
            
        }else {
        	JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KpatientIsNotDetermined"));
        }
	}
	
	public static void ShowCurent() {
		int hightlightRow = C.leftPanel.tablePatient.getSelectedRow();
        if (hightlightRow >= 0 && hightlightRow < C.leftPanel.tablePatient.getRowCount()) {
            int rowInModel = C.leftPanel.tablePatient.convertRowIndexToModel(hightlightRow);
            PatientID = (Long) C.tableModelPatient.getValueAt(rowInModel, 1);
            PatientName = (String) C.tableModelPatient.getValueAt(rowInModel, 0);
            PatientAddress = sql.getPatientAddress(PatientID);
			VisitID = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getVisitId();
			// Here a missing visit is null rather than 0.
			if (VisitID == null) {
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VdialogBillPatientNotHaveVisits"));
				return;
			}	
			dialogBill bill = new dialogBill(C.mainFrame, C.leftPanel.getDoctorId());
			bill.setVisible(true);
            
        }else {
        	JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KpatientIsNotDetermined"));
        }
	}	

	public dialogBill(Frame owner, int doctorID) {
		 super(owner);
		 this.DoctorID = doctorID;
	     initialize();
	 }

	private void initialize() {
		setSize( 610,600);
		setTitle(Lang.getCaption("VframeBillFormPrint"));
		setModal(true);
		setLocation(100, 100);
        setContentPane(getButtonSet());	
        // вызов заполнения бланка
        ReportGenerator();        
    }

	private JPanel getButtonSet() {
		if ( ButtonSet == null ) {
			ButtonSet = new KPanel();		
		}
		ButtonSet.setLayout(null);
		ButtonSet.setSize(1, 1);
		return ButtonSet;		
	}

	
	
	/**
	 * Returns false when the template file is missing or Jasper reports an error, which is shown.
	 */
	public boolean ReportGenerator() {
		
		// Проверим что есть шаблон
		File fReport = new File("data/jasper/" + "PatientBill" + ".xml");
		// The same path is compiled below, so a missing file is reported before any query runs.
		if (!fReport.exists()) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error CL-2203: "+ Lang.getCaption("VerrorXMLfileOfReportNotFound") ); 			
			return false;			
		}
		
		KDate date = new KDate();

		Map<String,Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("patient_name", PatientName);
		parameterMap.put("patient_adres", PatientAddress);
		parameterMap.put("visit_number", VisitID);
		parameterMap.put("date_curent", date.toString() );
		parameterMap.put("language", Lang.language );
		// tax and sum_word are fixed values passed to every bill.
		parameterMap.put("tax", 0 );
		parameterMap.put("sum_word", "__________________________________________________" );
		BufferedImage image = null;
        // Only the first row is used. If the doctor has no row, signature stays null.
        ResultSet resultSet = MyCon.executeQuery("select signature from user where id = "+ DoctorID);
        try {
			if(resultSet.next()) {
				// The stored stream is turned into an image of 100 by 100.
				image = KImage.getImageFromStream((InputStream)Mysql.getValue(resultSet, InputStream.class, 1) , new Dimension(100, 100));
			}
		} catch (SQLException e) {
			// An SQL error is shown, but the report is still built without a signature.
			MyCon.showError(e,null,null);
		}
		parameterMap.put("signature", image);		
	    parameterMap.put("clinic_name", Setups.getMainSetupByName("MainClinicName","String"));
	    parameterMap.put("clinic_address", Setups.getMainSetupByName("MainClinicAddress","String"));
	    parameterMap.put("clinic_phone", Setups.getMainSetupByName("MainClinicPhone","String"));
	    parameterMap.put("clinic_fax", Setups.getMainSetupByName("MainClinicFax","String"));
	    parameterMap.put("clinic_reg_nr", Setups.getMainSetupByName("MainClinicCode","String"));
		
		try {
			// The XML template is compiled again on every call.
			JasperReport jasperReport = JasperCompileManager.compileReport("data/jasper/" + "PatientBill" + ".xml");
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, parameterMap, MyCon.connection1);

			// The previous viewer is cleared before a new one is created and added.
			if (JV != null) {
				JV.clear();
			}
			
			JV = new VJRViewer(jasperPrint);
			ButtonSet.addComponent(JV, 0, 0, 100, 100); 
						
		} catch (JRException e2) {
			JOptionPane.showMessageDialog(C.mainFrame,"Error: "+ e2.getMessage() ); 
			e2.printStackTrace();
			return false;
		}
  
		// Revalidation lays out the newly added viewer.
		ButtonSet.revalidate();
		return true;
	}
}
