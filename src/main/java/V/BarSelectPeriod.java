/*
 * Builds a fixed-layout bar that turns a period choice into a pair of SQL date strings. The period
 * field and the two read-only date fields are linked. A date picked in either calendar switches
 * the period to the custom code "0". Choosing any row but the first disables both calendars and
 * empties the fields. Emptying a field clears its calendar's date. When asked, getPeriod reads
 * this state, takes the code from column 1 of the dictionary's selected row, and computes both
 * ends from today's date or from the fields.
 */
package V;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.SelectionListener;
import K.dictionaries.DicStandard;
import K.dictionaries.DicStandardDefPair;

import V.classes.VFieldWithSelection;

import com.toedter.calendar.JDateChooser;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Bar for choosing a period: the period dictionary (sl_main 11), two date fields for a custom
 * period (code "0") and the button that asks for the report. Used by the statistics tab and the
 * sick-leave export. The bar is 490 x 20 pixels.
 */
public class BarSelectPeriod extends KPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The dictionary behind cmbPeriod. getPeriod reads the code of its selected row, which is why
	 * the calendar listeners set the selection in both.
	 */
	private DicStandard dicPeriod;
	private VFieldWithSelection cmbPeriod;
	/**
	 * Code of the period last computed by getPeriod; each call rewrites it.
	 */
	private String sPeriod;
	/**
	 * Text of the custom dates in KDate form. A calendar fills them, and a right click or choosing
	 * another period empties them.
	 */
	private VTextField TFPeriod1;
	private VTextField TFPeriod2;
	private VdateChooser jdcDatePeriod1;
	private VdateChooser jdcDatePeriod2;
	public JButton btnGetReport;

	/**
	 * Not editable, so a custom date is entered only through the matching calendar.
	 */
	public static class VTextField extends JTextField {

		private static final long serialVersionUID = 2L;

		public VTextField() {
			super();

			setFont(C.fontBold);
			setEditable(false);
		}
	}

	public static class VdateChooser extends JDateChooser {
		private static final long serialVersionUID = 3L;

		public VdateChooser() {
			super();
			
			calendarButton.setBackground(C.backgroundStatistic);
			calendarButton.setBorder(null);
		}
	}

	/**
	 * A right click empties the field. The removal reaches the field's document listener, which
	 * also clears the matching calendar's date.
	 */
	MouseListener clearDate = new MouseListener() {

		@Override
		public void mouseClicked(MouseEvent me) {
			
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

	/**
	 * Row index 0 is the custom period, and only then can the calendars be used. Any other row
	 * disables them and empties both fields, so an earlier custom range is not kept.
	 */
	SelectionListener slPeriod = new SelectionListener() {

		@Override
		public void selectionChanged(int i) {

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

	public BarSelectPeriod() {
		// With no layout manager, every child is placed by the absolute bounds set below.
		setLayout(null);

		dicPeriod = new DicStandard(new DicStandardDefPair("Sl Period", 11));
		dicPeriod.setLanguage();
		dicPeriod.prepare();
		dicPeriod.setSelectionByCode("1");
		
		cmbPeriod = new VFieldWithSelection(dicPeriod);
		cmbPeriod.setBounds(new Rectangle(0,1,170,18));
		cmbPeriod.button.setToolTipText(Lang.getCaption("VselectPeriod"));
		cmbPeriod.textField.setText(Lang.getCaption("VselectPeriod"));
		cmbPeriod.addSelectionListener(slPeriod);		
		add(cmbPeriod);
		cmbPeriod.textField.setBounds(new Rectangle(0, 0, 150,18));
		
		JLabel lWDot = new JLabel(":");
		lWDot.setBounds(new Rectangle(171,1, 5, 18));
		add(lWDot);
		
		getFieldsPeriod();
		
		btnGetReport = new JButton(Lang.getCaption("VgenerateReport"));
		btnGetReport.setBounds(new Rectangle(380, 1, 110, 18));
		add(btnGetReport);
	}

	/**
	 * The chosen period as {period1, period2} for SQL: "yyyy-MM-dd", where a period that starts
	 * with a month or year has day "00" (and month "00" for a year), and a period that ends with
	 * last year or last year's quarter has period2 "yyyy" (the current year). Null, after a
	 * message, when the custom period is not entered or ends before it starts.
	 */
	public String[] getPeriod() {
		String period1 = "";
		String period2 = "";

		// Any text that sorts after a single space counts as a chosen period. An empty field falls
		// back to code "01", today.
		if( cmbPeriod.field.getText().compareTo(" ")>0 ){
			sPeriod = dicPeriod.dtm.getValueAt(dicPeriod.tbl.getSelectedRow(), 1).toString();	
		}else{
			sPeriod = "01";
		}
		
		KDate d = new KDate();

		// For the custom range, an empty field gives a message and null, and so does a start later
		// than the end. The dates are compared as "yyyy-MM-dd" strings, whose text order matches
		// date order.
		if(sPeriod.compareTo("0") == 0){
			if(TFPeriod1.getText().compareTo(" ") < 0 || TFPeriod2.getText().compareTo(" ") < 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VnotSelectedPeriod"));
				return null;
			}else if(new KDate(TFPeriod1.getText()).toMysqlString().compareTo(new KDate(TFPeriod2.getText()).toMysqlString()) > 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VnotCorrectPeriod"));
				return null;
			}else{
				d.setDateFromString(TFPeriod1.getText());
				period1 = KDate.getMysqlString(d.getDate());
				
				d.setDateFromString(TFPeriod2.getText());
				period2 = KDate.getMysqlString(d.getDate());
			}
		}
		// An empty code is treated like "01", so both ends are today.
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
		// Example: on a Wednesday, d moves to this Monday and then back one day to Sunday, which
		// is period2. Six more days back give the Monday before it as period1.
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
			// substring(0, 8) keeps "yyyy-MM-", so period1 is this month with day "00" and period2
			// is today.
			period1 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "00";
			period2 = KDate.getMysqlString(d.getDate());
		}
		if( sPeriod.compareTo("06") == 0){ // prev month
			// Day "31" is written for every month, whatever its length.
			d.setDateFromString(d.getPreviousPeriodValue());
			period1 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "00";
			period2 = KDate.getMysqlString(d.getDate()).substring(0, 8) + "31";
		}		
		if( sPeriod.compareTo("07") == 0){ // kvartal
			// Example: getMonth 4 gives iKvartal 4/3 + 1 = 2, and the start month is getMonthe(2*3
			// - 2) = "04".
			int iKvartal = (d.getMonth()/3) + 1;
			period1 = d.getYear() + "-" + getMonthe(iKvartal*3 - 2) + "-00";
			period2 = KDate.getMysqlString(d.getDate()); 			
		}
		
		if( sPeriod.compareTo("08") == 0){ // prev kvartal
			// Example: getMonth 7 gives iKvartal 2, so the range runs from month "04" day "00" to
			// month "06" day "31". iKvartal 0 means the current quarter is the first, so the
			// previous one starts in October of last year and period2 is just the current year.
			int iKvartal = (d.getMonth()/3);
			if(iKvartal == 0){
				period1 = (d.getYear() - 1) + "-10-00";
				period2 = (d.getYear()) + ""; 	
			}else{
				period1 = d.getYear() + "-" + getMonthe(iKvartal*3 - 2) + "-00";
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

		return new String[] { period1, period2 };
	}

	/**
	 * Builds the custom-date pairs of read-only field and calendar. Removing text from a field
	 * clears its calendar's date, and a date set in a calendar switches the period to "0" and
	 * writes the date into the field. The null check in each calendar listener stops the cleared
	 * date from running that switch again.
	 */
	private void getFieldsPeriod(){
		
		TFPeriod1 = new VTextField();
		TFPeriod1.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				jdcDatePeriod1.setDate(null);
			}
			@Override
			public void insertUpdate(DocumentEvent e) {	}
			@Override
			public void changedUpdate(DocumentEvent e) {}
		});
		
		TFPeriod1.setBounds(new Rectangle(180,1,68,18));
		TFPeriod1.addMouseListener(clearDate);
		
		jdcDatePeriod1 = new VdateChooser();
		jdcDatePeriod1.getDateEditor().addPropertyChangeListener("date",
	            new PropertyChangeListener() {
	                public void propertyChange(PropertyChangeEvent e) {

	                	// Picking a date switches the period to code "0", the custom range, and
	                	// copies the date into the matching text field. A date emptied with its
	                	// field leaves the period chosen.
	                	if (jdcDatePeriod1.getDate() == null) return;
	                	dicPeriod.setSelectionByCode("0");
	                	cmbPeriod.setSelectionByCode("0");
	                	TFPeriod1.setText(new KDate(jdcDatePeriod1.getDate()).toString());                	
	                }
	            });
		jdcDatePeriod1.setBounds(new Rectangle(248,2,17,16));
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
		
		TFPeriod2.setBounds(new Rectangle(270,1,68,18));
		TFPeriod2.addMouseListener(clearDate);
		this.add(TFPeriod2);
					
		jdcDatePeriod2 = new VdateChooser();
		jdcDatePeriod2.getDateEditor().addPropertyChangeListener("date",
	            new PropertyChangeListener() {
	                public void propertyChange(PropertyChangeEvent e) {

		                   	if (jdcDatePeriod2.getDate() == null) return;
		                   	dicPeriod.setSelectionByCode("0");
		                   	cmbPeriod.setSelectionByCode("0");
		                	TFPeriod2.setText(new KDate(jdcDatePeriod2.getDate()).toString());                	
	                }
	            });
		jdcDatePeriod2.setBounds(new Rectangle(338,2,17,16));
		this.add(jdcDatePeriod2);
	}
	
	/**
	 * Gives two-digit month text for the quarter cases: 4 gives "04" and 10 gives "10". Values
	 * outside 0 to 12 show a message and give an empty string instead.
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
