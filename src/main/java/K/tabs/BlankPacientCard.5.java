package K.tabs;

import K.C;
import K.DicShowNotes;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.dictionaries.Dic;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * Tab with a visit's complaints, diagnoses, treatment and procedures in the left panel, and
 * warnings, visits, bills, sick leave, prescriptions and results in the right panel.
 */
public class BlankPacientCard extends TabWithChanges{
	
	String complaintsPrimarText = "";
    
	Vector<Long> vectorDeletedBills = new Vector<Long>();
	Vector<Long> vectorDeletedResults = new Vector<Long>();

	final float labelWidth = 50f;
    
    public KPanelPatient patientLeftPanel = new KPanelPatientLeft();
    
    
    public JLabel jlVisits, jlComplaints, jlDiagnoses, jlTreatment, jlProcedures,
    		jlWarnings, jlBill, jlSeakLeaveCaption, jlPrescription, jlResults;
    public JButton jbAddVisit, jbAddComplaint, jbAddDiagnose, jbAddTreatment, jbAddBill,
    		jbAddSeakLeave, jbAddPrescription, jbAddAnalise, jbAddTypicalProcedure;
    public JCheckBox jcbTypicalTreatment, jcbTypicalProcedureRemark;
    boolean typicalTreatmentIsSaved = true;
    public AnythingTableModelWithListener dtmBills, dtmPrescription, dtmResults, dtmWarnings;
    public JTableWithLastRow jtVisits, jtPrescription;
    public JTextPane jtfTreatment;
    public JTextPaneComplaints jtfComplaints;
    public KScrollPane jscrollComplaints, jscrollDiagnoses, jscrollTreatment, jscrollVisits, jscrollBill,
    	jscrollSeakLeave, jscrollPrescription, jscrollResults, jscrollWarnings;
    KPanelWithRelated jpanelProcedures;

    
    /**
     * Appends a numbered header such as "3) <today> <last name> <first name>:" for a new
     * complaint. It does nothing when editing is disabled. Unless addWithoutChecking is set, it
     * skips the header when the last line is blank and the line above is already today's header
     * with nothing typed after it.
     */
    void addEmptyComplaint(boolean addWithoutChecking){
    	if (!getEditionEnabled())
    		return;
    	String text = jtfComplaints.getText();    	
    	boolean flagToAddEmptyComplaint = true;    	
		// String.split drops trailing empty strings, so a text ending in a bare newline has no
		// blank last element. Only a whitespace-only last line, such as the space after "\n ",
		// passes the check below. Empty text gives one element, so the check is skipped.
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
	    		// The leading space matches the indent that determineNextComplaintNumber trims
	    		// off.
	    		if (!text.equals(""))
	    			textToAdd = "\n " + textToAdd;
	    		jtfComplaints.addStyledText (textToAdd, true);
			}
    		
    	}
    	
    	jtfComplaints.setCaretPosition(jtfComplaints.getDocument().getLength());
    	jtfComplaints.requestFocus();
    }
    /**
     * True only for a header dated today whose ") " comes before index 9 and which still has a
     * colon in its last three characters, meaning nothing was typed after the header. Lines under
     * 7 characters are rejected, which keeps the substring below in range.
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
     * Scans upward for the nearest line whose text before ") " parses as an integer and returns
     * that number plus one. For example, " 2) ..." gives "3". With no numbered line it returns
     * "1", never null.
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
     * lastRow is a view index. It is converted to a model index because sorting can reorder the
     * rows. Returns null when no valid row is remembered.
     */
    public Long getVisitId(){
    	int row = jtVisits.lastRow;
    	if (row >= 0 && row < jtVisits.getRowCount()){
    		return getVisitId(jtVisits.convertRowIndexToModel(row));
		}
    	return null;    	
	}
    public Long getVisitId(int rowInVisitModel){    	
    	return (Long) jtVisits.getModel().getValueAt(rowInVisitModel, 0);
	}
    
    abstract class KPanelPatient extends KPanel{
        final int x0 = 1;
        final int width0 = 98;
    	
    	float buttonWidth = 4f;
    	int labelWidth;
    	
    	public int selectedScroll = -1;
    	    	
    	/**
    	 * jscrolls, jlCaptions, jbAdds and jcbTypicals are parallel arrays in layout order. A null
    	 * entry means that block has no button or checkbox.
    	 */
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
             
    	/**
    	 * Integer division first. With 4 left blocks and none selected, 98/4 = 24 each. With one
    	 * selected, 98/8 = 12: the selected block gets 60 and the others get 12 each. On the
    	 * right, 6 blocks give 100/6 = 16, or 100/10 = 10 and 50 for the selected one.
    	 */
    	public void redrawJScrolls() {
    		float blockHeight = (this == patientLeftPanel ? 98 : 100) / ((selectedScroll < 0) ? jscrolls.length : jscrolls.length + 4);
    		int y = this == patientLeftPanel ? 4 : 0;
    		for (int i = 0; i < jscrolls.length; i++) {
    			//позиция надписи
    			setNewBounds(jlCaptions[i], x0, y, i < jscrolls.length - 1 ? labelWidth : labelWidth / 2, 2f);
    			//позиция кнопок
    			if (jbAdds != null && jbAdds[i] != null)
    				setNewBounds(jbAdds[i], x0 + width0 - buttonWidth, y, buttonWidth, 2);
    			
    			if (jcbTypicals != null && jcbTypicals[i] != null){    				
    				// With buttonWidth 4 this is 1+98-20-1 = 78. The last checkbox shifts to 82
    				// and is 12 wide.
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
    				// Related components stay on the caption row of their panel.
    				for (int j = 0; j < panel.relatedComponents.length; j++) {
    					setNewY(panel.relatedComponents[j], y);    					
    				}   				
    			}
    			y += thisBlockHeight;
    		}    		
    		relocateComponents();
    	}
    	MouseListener mouseListener = new MouseListener() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				//реагируем только на левую кнопку
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				//определяем номер JLabel
				for (int i = 0; i < jlCaptions.length; i++) {
					JLabel caption = jlCaptions[i];
					// Clicking the selected caption again collapses it. Clicking another caption
					// enlarges that block fivefold.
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
    
    class KPanelPatientLeft extends KPanelPatient {
		private static final long serialVersionUID = 1L;
		@Override
		public void initialize() {
			// The arrays must be filled before super.initialize, which registers listeners on the
			// captions and lays out the blocks.
			labelWidth = 44;
			jscrolls = new JComponent[] {jscrollComplaints, jscrollDiagnoses, jscrollTreatment, jpanelProcedures};
			jlCaptions = new JLabel[] {jlComplaints, jlDiagnoses, jlTreatment, jlProcedures};
			jbAdds = new JButton[] {jbAddComplaint, jbAddDiagnose, jbAddTreatment, jbAddTypicalProcedure};
			jcbTypicals = new JCheckBox[] {null, null, jcbTypicalTreatment, jcbTypicalProcedureRemark};
			super.initialize();
		}
	}
    
    class KPanelPatientRight extends KPanelPatient{    	
		private static final long serialVersionUID = 1L;
		@Override
		public void initialize() {
			        
			labelWidth = 82;
			buttonWidth = 16;
			// The runtime array type is JScrollPane[], so only scroll panes can be stored in it.
			jscrolls = new JScrollPane[] {jscrollWarnings, jscrollVisits, jscrollBill, jscrollSeakLeave, jscrollPrescription, jscrollResults};
			jlCaptions = new JLabel[] {jlWarnings, jlVisits, jlBill, jlSeakLeaveCaption, jlPrescription, jlResults};
			jbAdds = new JButton[] {null, jbAddVisit, jbAddBill, jbAddSeakLeave, jbAddPrescription, jbAddAnalise};
			super.initialize();
		}
		public static final int buttonWidthRightPanel = 16;
	}
    
    class KPanelWithRelated extends KPanel{
    	private static final long serialVersionUID = 1L;
		public JComponent[] relatedComponents;
		public KPanelWithRelated(JComponent[] relatedComponents) {
			this.relatedComponents = relatedComponents;
		}		
    }
    
    /**
     * Rebuilds warnings in column 2: the allergy field first, then each note, then a single line
     * if any registry entry has visited=2.
     */
    public boolean readWarnings(){    	        
        dtmWarnings.setRowCount(0);  
        Long patientId = C.leftPanel.getPatientId();
        //Непереносимость лекарств
        String allergy = ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[16].jfield).getText();
        if (!allergy.equals("")){
        	int row = dtmWarnings.getRowCount();
        	dtmWarnings.setRowCount(row + 1);
        	dtmWarnings.setValueAt(allergy, row, 2);        
        }
        Dic dicShowNotes = new DicShowNotes(null, patientId);
        dicShowNotes.prepare();
        //Notes
        int row = dtmWarnings.getRowCount();
        for (int i = 0; i < dicShowNotes.dtm.getRowCount(); i++) {
        	dtmWarnings.setRowCount(row + 1);
        	dtmWarnings.setValueAt(dicShowNotes.dtm.getValueAt(i, 2), row, 2);
        	row++;
		}
        //Пропущенные визиты
        MyCon.executeQuery("select * from registry where patient_id=" + patientId + " and visited=2");
        try {
			if (MyCon.resultset1.next()) {
				dtmWarnings.setRowCount(row + 1);
				dtmWarnings.setValueAt(Lang.getCaption("VpassedVisit"), row, 2);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error riding passed visits from registry", "", JOptionPane.ERROR_MESSAGE);
		}
        dtmWarnings.countRows();        
        return true;
    }
    
    public boolean readComplaintsTreatmentsAndBillClosed(Long visitId){
    	// Fields are cleared first, so a visit without a row does not show the previous visit's
    	// text.
    	jtfComplaints.setText("");
    	jtfTreatment.setText("");
    	typicalTreatmentIsSaved = true;
		MyCon.executeQuery("select complaints, treatment_plan, external_reason from visits where vis_id = " + visitId, 
				Lang.getCaption("KerrorReadingComplaintsTable"));				
		//jtfComplaints
			try {
				if (MyCon.resultset1.next()) {
					String complaints = MyCon.resultset1.getString(1);
					jtfComplaints.addStyledText(complaints, false);
					complaintsPrimarText = complaints;
					//jtfTreatment	
					String treatment = MyCon.resultset1.getString(2);		
					// JDBC getLong returns 0 for SQL NULL.
					setBillExternalReason(MyCon.resultset1.getLong(3));
					if (treatment == null)
						treatment = "";
					jtfTreatment.setText(treatment);
					// Set again after the text is loaded, so loaded text counts as saved.
					typicalTreatmentIsSaved = true;
				}
				else{//записи визита нет - добавим пустую жалобу
					// Editing must be enabled for this to add anything.
					addEmptyComplaint(false);
				}				
			} catch (SQLException e) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingComplaintsTable"), "", JOptionPane.ERROR_MESSAGE);
				return false;
			}	
		return true;
	}
    
    public boolean readBills(Long visitId){    	
		//читаем счета
		dtmBills.setRowCount(0);
    	vectorDeletedBills.clear();
    	// Columns are 0 id, 1 invoice end date, 2 total and 3 paid. Paid is true only when the
    	// stored value is 1.
    	String query = "select b.id, b.invoice_ended, b.invoice_total_sum, b.payed" +
    			" from bills b WHERE id_visits = " + visitId;
    	MyCon.executeQuery(query, Lang.getCaption("KerrorReadingBillsTable"));
    	try {
			while (MyCon.resultset1.next()) {
				int row = dtmBills.getRowCount();
				dtmBills.setRowCount(row + 1);
				dtmBills.setValueAt(MyCon.resultset1.getLong(1), row, 0);
				dtmBills.setValueAt(Mysql.getValue(MyCon.resultset1, Date.class, 2), row, 1);
				dtmBills.setValueAt(MyCon.resultset1.getDouble(3), row, 2);				
				dtmBills.setValueAt(MyCon.resultset1.getInt(4) == 1, row, 3);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingBillsTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Marked saved after filling, so rows read from the database are not treated as edits.
		dtmBills.changesAreSaved = true;
    	return true;
    }
    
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
			// Columns are 0 id, 1 date and 4 medicament name, ordered by date.
			while (resultSet.next()){
				row = dtmPrescription.getRowCount();
				dtmPrescription.setRowCount(row + 1);
				dtmPrescription.setValueAt(resultSet.getInt(1), row, 0); 
				dtmPrescription.setValueAt(resultSet.getString(2), row, 4);
				dtmPrescription.setValueAt(resultSet.getDate(3), row, 1);				
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingPrescriptionTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}    	
    	dtmPrescription.changesAreSaved = true;
    	return true;
    }
    
    void openCurrentPrescription(){
    	// A row must be selected. The id was stored as an Integer by readPrescriptions.
    	int idOldRecept = (Integer) dtmPrescription.getValueAt(jtPrescription.getSelectedRow(), 0);
    	int rowOldRecept = C.mainFrame.rightPanel.tab_Recept.Recept.tableModelRecept.getKeyRow(Integer.valueOf(idOldRecept), 0);     	 	
    	C.mainFrame.rightPanel.tab_Recept.Recept.showOldRecept(rowOldRecept);
    	C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Recept);
    }
    
    /**
     * Appends rows to the given model without clearing it. Columns are 0 rec_id, 1 date, 2 analise
     * type id, 3 type name, 4 text and 7 photo flag.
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
				dtmResults.setValueAt(MyCon.resultset1.getLong(1), row, 0);
				dtmResults.setValueAt(MyCon.resultset1.getLong(2), row, 2);
				dtmResults.setValueAt(MyCon.resultset1.getString(3), row, 3);
				dtmResults.setValueAt(Mysql.getValue(MyCon.resultset1, Date.class, 4), row, 1);				
				dtmResults.setValueAt(MyCon.resultset1.getString(5), row, 4);
				dtmResults.setValueAt(MyCon.resultset1.getInt(6), row, 7);
			}
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingResultTable"), "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
    	dtmResults.changesAreSaved = true;
    	// readTypicalResults fills the field dtmResults, not the model passed in.
    	if (!readTypicalResults())
    		return false;
		// Set again so texts filled from the doctor's typical texts are not counted as unsaved
		// edits.
		dtmResults.changesAreSaved = true;
    	return true;
    }
    /**
     * Only in edit mode: for each row with empty text and a type id, takes the first typical text
     * of the current user for that type. Returns false only when the query yields no result set.
     */
    boolean readTypicalResults(){
    	if (!getEditionEnabled())
			return true;
		//берем таблицу typical_analise_texts для заполнения пустых текстов
		int rowCount = dtmResults.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			//пустой ли текст в строке
			String text = (String)dtmResults.getValueAt(i, 4);
			if (text == null || text.equals("")){
				//есть ли внесенный тип исследования в строке
				Long analiseId = (Long) dtmResults.getValueAt(i, 2);
				if (analiseId != null){
					//ищем текст, соответствующий типу исследования
					MyCon.resultset1 = MyCon.executeQuery("select text from typical_analise_texts where id_doctor = " 
							+ Password.userid + " and id_analise = " + analiseId, "Error reading typical analise text");
					if (MyCon.resultset1 == null)
						return false;
					if (MyCon.next(MyCon.resultset1)){
						String readText = (String)Mysql.getValue(MyCon.resultset1, String.class, 1);
						dtmResults.setValueAt(readText, i, 4);						
					}
				}
			}
		}	
		return true;
    }
}
