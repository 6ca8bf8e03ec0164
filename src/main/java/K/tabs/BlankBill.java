/*
 * Lays out a bill form for the visit selected on the patient card, fills it from that card and
 * from the database, and keeps a procedure table with prices and totals. readBills drives loading:
 * readMainBillInfo fills the header fields and looks up a saved bills row for the visit into
 * billInfo, then fillDtmBill either copies unpaid procedures from the patient card (no saved row)
 * or reads the stored ones (saved row), sets names and prices, computes row sums and appends a
 * final aggregate row. The table model recomputes a row's price and sum when a coefficient cell
 * changes, unless its silencer is on while rows are being written. billInfo, set during loading,
 * is shared by later steps to choose the new or saved path and the default structural unit.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModelWithSql;
import K.common.helpingClasses.CComponent;
import K.common.helpingClasses.CurrencyTableCellRenderer;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.TableCellRender;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.Dic;
import K.dictionaries.DicProcedures;
import K.dictionaries.DicUsers;

import V.Setups;
import V.sql;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Form panel for one bill; every field is rebuilt from the current patient, visit and patient card
 * each time readBills runs, so the panel holds no bill state between loads except billInfo and
 * specCode.
 */
public class BlankBill extends TabWithChanges
{
	private static final long serialVersionUID = 1L;
	/**
	 * Saved bills row for the current visit, or null when the visit has none; null selects the
	 * new-bill path in fillDtmBill and the "A32" default in getProcedureStructuralUnit.
	 */
	public BillInfo billInfo;


	static final float onePercentWidth = 1.1f; // window element width for 1 percent of panel width
	static final float buttonWidthInPercents = 2.8f; // button window element width in percents of panel width

	/**
	 * Shared tint for the panel, buttons, calendar buttons, selection-field buttons and the table
	 * header renderer.
	 */
	public static final Color background = new Color(243, 225, 235);
	public static final Color jtfBackground = Color.white;


	// label, insurance value, buttons and togglebuttons
	JLabel jlPatient, jlPatientCode, jlPatientAddress,  jlInsurance, jlLiikmekaart, jlArst, jlKood, jlEriala, jlNSCPCount, jlValtimatuAbi, jlToovoimetusleht, jlKokku, jlKokkuPatient, jlKokkuWhole;

	// selection fields and objects
	FieldWithSelection fwsElukohaKood, fwsRiik, fwsHaigeKassa, fwsPohimaksjaId, fwsSuunaja, fwsSuunajaEriala, fwsSuunamiseLiik, fwsDiagnose, fwsValispohjus;
	FieldWithSelection fwsOsakond, fwsRaviteenuseTuup, fwsSuunatud;

	// 	table with procedures
	TableModelBill dtmBill;
	JLabel jlInsuranceCheckDate;
	JTextField jtfArveSeria, jtfArveNumber;
	KDateChooser jtfArveAalustatud, jtfArveLopetatud;
	TableBill tblBill;
	JScrollPane scrollBill;

	/**
	 * Default first coefficient returned by getCoefficient1; it is used for new rows and whenever
	 * a stored first coefficient reads as 0.
	 */
	static final double coef1 = 1;
	/**
	 * Height of every label, text field, button and selection field; each form row advances y by
	 * labelHeight plus vertGap.
	 */
	static final float labelHeight = 2.8f;
	static final float vertGap = 0.9f;
	/**
	 * HTML captions for jlInsurance; setInsurance picks one of the two.
	 */
	static final String captionNotinsured = "<html><body><font color = red>Kindlustamata";
	static final String captionInsured = "<html><body><font color = green>Kindlustatud";
	static final Font fontForLabel = new Font("arial", Font.BOLD, 11), fontPlain = new Font("arial", Font.PLAIN, 10);

	/**
	 * Speciality code of the visit's doctor, set in readMainBillInfo from the speciality
	 * dictionary; it can be null, in which case the osakond default is looked up with "A32".
	 */
	String specCode;
	/**
	 * Set true only when readMainBillInfo finds no saved bill for the visit; the two setters below
	 * change it directly.
	 */
	boolean editionOfBillIsAllowed;


	void setEditionOfBIllAllowed()
	{
		editionOfBillIsAllowed = true;
	}

	void setEditionOfBillNotAllowed()
	{
		editionOfBillIsAllowed = false;
	}


	/**
	 * Builds the fixed layout row by row on a null layout, using the column starts x1 to x5 and
	 * advancing y after each row. Each W.makeDic... call comes before the matching W.dic... field
	 * is passed to a new selection field.
	 */
	@SuppressWarnings("serial")
	public BlankBill() 
	{
		setLayout(null);
		setBackground(background);

		// y starts at 1; after the first row it becomes 1 + 2.8 + 0.9 = 4.7, the next row 8.4, and
		// so on.
		float x, y = 1, labelWidth, cordX, width, height;
		final float x1 = 2, x2 = 20; 
		final float x3 = 39;
		final float x4 = 60;
		final float x5 = 79;  

		height = labelHeight;

		// patient
		labelWidth = 25;
		cordX = x = x1;
		jlPatient = new JLabel("");
		addComponent(jlPatient, x, y, labelWidth, height, 1, 14);
		labelWidth = 1.9f;
		addLabel("IK", x2, y, labelWidth);
		// The value label starts just past its caption: 20 + 1.9 + 0.3 = 22.2.
		x = x2 + labelWidth + 0.3f;
		labelWidth = 8.4f;
		jlPatientCode = getLabelValue(x, y, labelWidth);

		W.makeDicElukohaKood();
		fwsElukohaKood = new FieldWithSelectionBill(W.dicElukohaKood);
		addFws("Elukoha Kood", fwsElukohaKood, x3, y, 12, 7);
		W.makeDicRiik();
		fwsRiik = new FieldWithSelectionBill(W.dicRiik);
		addFws("Riik", fwsRiik, x4, y, 8, 8);
		labelWidth = 6.1f;
		addLabel("Aadress", x5, y, labelWidth);
		x = x5 + labelWidth + 0.1f;
		labelWidth = 24;
		jlPatientAddress = getLabelValue(x, y, labelWidth);

		y += height + vertGap;
		labelWidth = 10;
		jlInsurance = getLabelValue(x1, y, labelWidth);
		width = 7.2f;
		// The check button starts at 2 + 10 - 1 = 11, one unit before the insurance label's right
		// edge.
		cordX = x1 + labelWidth - 1f;
		JButton jlKontrolitud = addButton("Kontrolli", cordX, y, width); 
		jlKontrolitud.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// checkInsurance asks for confirmation first, so a click alone does not refresh
				// the label.
				checkInsurance();
			}
		});

		W.makeDicHaigeKassa();
		fwsHaigeKassa = new FieldWithSelectionBill(W.dicHaigeKassa);
		x = x2;
		labelWidth = 11;
		final float fwsHaigekassaKoodWidth = 5;
		width = (float) (fwsHaigekassaKoodWidth + 0.5);
		addFws("Haigekassa", fwsHaigeKassa, x, y, labelWidth, width);

		W.makeDicPohimaksjaId();
		fwsPohimaksjaId = new FieldWithSelectionBill(W.dicPohimaksjaId);
		x = x3; 
		labelWidth = 12;
		width = 7;
		addFws("P\u00f5himaksja ID", fwsPohimaksjaId, x, y, labelWidth, width);


		y += height + vertGap;

		W.makeDicDoctors();
		fwsSuunaja = new FieldWithSelectionBill(W.dicDoctors);
		// Whenever the sending-doctor field fires a "Kid" property change, the sender speciality
		// field is reselected from the chosen doctor's row.
		fwsSuunaja.addPropertyChangeListener("Kid", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				setSenderDocSpeciality();
			}
		});
		labelWidth = 7.5f;
		final float fwsSuunajaWidth = 8.3f;
		addFws("Suunaja", fwsSuunaja, x1, y, labelWidth, fwsSuunajaWidth); 
		W.makeDicSpecialities();
		fwsSuunajaEriala = new FieldWithSelectionBill(W.dicSpecialities);
		// Initial speciality code; fillDtmBill sets the same code again for a new bill after
		// choosing the doctor, so this code is what remains even if that doctor selection triggers
		// the "Kid" listener.
		fwsSuunajaEriala.setSelectionByCode("E16"); // Hard coded

		labelWidth = 11;
		final float fwsSuunajaErialaWidth = 5; 
		addFws("Suunaja Eriala", fwsSuunajaEriala, x2, y, labelWidth, 
				(float) (fwsSuunajaErialaWidth + 0.5));

		W.makeDicSuunamiseLiik();
		fwsSuunamiseLiik = new FieldWithSelectionBill(W.dicSuunamiseLiik);
		labelWidth = 12;
		width = 7;
		addFws("Suunamise Liik", fwsSuunamiseLiik, x3, y, labelWidth, width);

		W.makeDicDiagnoses();
		fwsDiagnose = new FieldWithSelectionBill(W.dicDiagnoses);
		labelWidth = 8;
		width = 8;
		addFws("Diagnoos", fwsDiagnose, x4, y, labelWidth, width);

		W.makeDicValispohjus();
		fwsValispohjus = new FieldWithSelectionBill(W.dicValispohjus);
		labelWidth = 9;
		final float fwsValispohjusWidth = 9.6f;
		addFws("V\u00e4lisp\u00f5hjus", fwsValispohjus, x5, y, labelWidth, fwsValispohjusWidth);

		y += height + vertGap;

		labelWidth = 3;
		addLabel("Arst", x1, y, labelWidth);
		cordX = x1 + labelWidth + 0.5f;
		final float jlArstWidth = 17.6f;
		jlArst = new JLabel();
		addComponent(jlArst, cordX, y, jlArstWidth, height, Font.PLAIN, 12);
		labelWidth = 11;
		addLabel("Arsti Kood", x2, y, labelWidth);
		cordX = x2 + labelWidth + 0.6f;
		// 1.1 * 6 = 6.6 width units; jlErialaWidth below is 1.1 * 3 = 3.3.
		final float jlKoodWidth = onePercentWidth * 6;
		jlKood = getLabelValue(cordX, y, jlKoodWidth);
		labelWidth = 11;
		addLabel("Arsti Eriala", x3, y, labelWidth);
		cordX = x3 + labelWidth + 0.8f;
		final float jlErialaWidth = onePercentWidth * 3;
		jlEriala = getLabelValue(cordX, y, jlErialaWidth);
		W.makeDicOsakond();
		fwsOsakond = new FieldWithSelectionBill(W.dicOsakond);
		labelWidth = 8;
		width = 8;
		addFws("Osakond", fwsOsakond, x4, y, labelWidth, width);
		labelWidth = 9;
		final float jlNSCPCountWidth = 3;
		addLabel("NSCP koode", x5, y, labelWidth);
		// The count label starts at 79 + 9 + 1 = 89.
		jlNSCPCount = getLabelValue(x5 + labelWidth + 1,  y, jlNSCPCountWidth);

		y += height + vertGap;

		// Arve Seeria, arve number, Raviteenuse tuup, Valtimatu abi, Toovoimetus leht  
		labelWidth = 8;
		addLabel("Arve Seeria", x1, y, labelWidth);
		cordX = x1 + labelWidth + 0.2f;
		// Reuses the sending-doctor field width (8.3) so the series field lines up with the field
		// in the row above.
		jtfArveSeria = getTextField(cordX, y, fwsSuunajaWidth);
		labelWidth = 7;
		addLabel("Number", x2, y, labelWidth);
		// Number field starts at 20 + 7 + 4.5 = 31.5.
		cordX = x2 + labelWidth + 4.5f;
		final float jtfArveNumberWidth = 5.5f;
		jtfArveNumber = getTextField(cordX, y, jtfArveNumberWidth);
		W.makeDicRaviteenuseTuup();
		fwsRaviteenuseTuup = new FieldWithSelectionBill(W.dicRaviteenuseTuup);
		labelWidth = 12; width = 7;
		addFws("Raviteenuse t\u00fc\u00fcp", fwsRaviteenuseTuup, x3, y, labelWidth, width);
		labelWidth = 10;
		addLabel("V\u00e4ltimatu abi", x4, y, labelWidth);
		cordX = x4 + labelWidth + 0.0f;
		final float jlValtimatuAbiWidth = 7;
		jlValtimatuAbi = getLabelValue(cordX, y, jlValtimatuAbiWidth);
		labelWidth = 13;
		addLabel("T\u00f6\u00f6v\u00f5imetusleht", x5, y, labelWidth);
		cordX = x5 + labelWidth + 1.0f;
		final float jlToovoimetuslehtWidth = 7;
		jlToovoimetusleht = getLabelValue(cordX, y, jlToovoimetuslehtWidth);


		// table with procedures
		y += height + vertGap * 2f;
		height = 40;
		dtmBill = new TableModelBill();
		tblBill = new TableBill(dtmBill);
		tblBill.setDefaultRenderer(Double.class, new CurrencyTableCellRenderer(2, 3));
		tblBill.setFont(new Font("arial", Font.PLAIN, 10));
		TableCellRender render = new TableCellRender();
		render.setBackground(background);
		render.setBorder(BorderFactory.createLineBorder(tblBill.getGridColor()));	
		C.makeHeaderRenderer(tblBill, render);
		// editors for coefficient columns
		tblBill.getColumnModel().getColumn(5).setCellEditor(new CoefCellEditor());
		tblBill.getColumnModel().getColumn(6).setCellEditor(new CoefCellEditor());
		// hide columns from view
		C.hideColumn(tblBill, TableModelBill.iProcedureId);
		C.hideColumn(tblBill, TableModelBill.iProcedureDicId);
		C.hideColumn(tblBill, TableModelBill.iProcedureSpecPriceFromSql);
		// column width
		int[] columnWidths = new int[] {0, 180, 600, 80, 180, 100, 100, 200, 200, 200, 200};
		for (int i = 0; i < columnWidths.length; i++)
			tblBill.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);

		scrollBill = new JScrollPane(tblBill);
		// The table spans from 1 to 100 across the panel.
		addComponent(scrollBill, 1f, y, 99f, height);

		// Arve alustatud, lõpetatud
		y += height + vertGap;
		final float jtfArveAalustatudWidth = 11f;
		labelWidth = 10;
		addLabel("Arve alustatud", x1, y, labelWidth);
		cordX = x1 + labelWidth + 1;
		jtfArveAalustatud = new KDateChooser();
		jtfArveAalustatud.getCalendarButton().setBackground(background);
		addComponent(jtfArveAalustatud, cordX, y, jtfArveAalustatudWidth, labelHeight, fontPlain);

		labelWidth = 8;
		addLabel("L\u00f5petatud", x2 + 5, y, labelWidth);
		cordX = x2 + 5 + labelWidth;
		final float jtfArveLopetatudWidth = 11f;
		jtfArveLopetatud = new KDateChooser();
		jtfArveLopetatud.getCalendarButton().setBackground(background);
		// Opening the closing-date calendar first requires a sending doctor; when none is chosen,
		// checkOnSuunaja shows a warning and the calendar popup is hidden.
		jtfArveLopetatud.getCalendarButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (!checkOnSuunaja())
					jtfArveLopetatud.getJCalendar().setVisible(false);
				else
					jtfArveLopetatud.getJCalendar().setVisible(true);
			}
		});
		// Dates the user picks go through setBillClosed, which can clear the date again when the
		// visit is not closed.
		jtfArveLopetatud.addUserDateListener(new KDateChooser.UserDateListener() {
			@Override
			public void dateHasChanged(java.util.Date newDate) {
				setBillClosed(newDate);
			}
		});
		addComponent(jtfArveLopetatud, cordX, y, jtfArveLopetatudWidth, labelHeight, fontPlain);


		// Suunatud
		labelWidth = 7.2f;
		W.makeDicSuunatud();
		fwsSuunatud = new FieldWithSelectionBill(W.dicSuunatud);
		x = x3 + 6;
		final float fwsSuunatudWidth = 5;
		addFws("Suunatud", fwsSuunatud, x, y, labelWidth, fwsSuunatudWidth);

		labelWidth = 22;
		addLabel("Haigekassa ja Patsient Kokku", x4, y, labelWidth);
		cordX = x4 + labelWidth + 0;
		final float jlKokkuWholeWidth = 10f;
		jlKokkuWhole = getLabelValue(cordX, y, jlKokkuWholeWidth);

		// Must stay the last constructor step: it flags only the components already in
		// componentList, so anything added after this call keeps its default font flag.
		setNotToChangeFont();
	}



	/**
	 *  checks if visit is closed
	 *  	if closed returns true
	 *  	if not shows a warning and returns false
	 */
	public boolean checkOnCaseClosed()
	{
		// Reads the visit closing date on the patient card; a null date means the case is open and
		// triggers the warning.
		if(C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dcVisitClosingDate.getDate() == null) 
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcaseIsNotClosed"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 *  Checks if there is any sending doctor in bill
	 *  if yes just returns true
	 *  if no message to user and false 
	 * 
	 */
	public boolean checkOnSuunaja()
	{
		// Null or empty text in the sending-doctor field counts as no doctor.
		if (fwsSuunaja.field.getText() == null || fwsSuunaja.field.getText().length() < 1)
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VsuunajaNotExist"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		else return true;
	}

	/**
	 *  checks if bill is closed
	 *  	if closed returns true
	 *  	if not closed shows a warning and returns false
	 */

	public boolean checkOnBillClosed()
	{
		// A bill counts as closed only when its closing date chooser holds a date.
		if(jtfArveLopetatud.getDate() == null) 
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KbillIsNotClosed"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * A cleared date (null) is accepted without marking changes. A real date is kept only if the
	 * visit is closed; otherwise the chooser is reset to null and false is returned, and only an
	 * accepted date marks the form as unsaved.
	 */
	boolean setBillClosed(java.util.Date newDate)
	{
		if (newDate == null) return true;

		if (!checkOnCaseClosed())
		{
			jtfArveLopetatud.setDate(null);
			return false;
		}
		setChangesAreUnsaved();
		return true;
	}


	/**
	 * Updates the insurance label only after the user answers yes and the patient check on the
	 * patient tab passes; either refusal returns false and leaves the label unchanged.
	 */
	boolean checkInsurance()
	{
		if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToCheckInsurance")) != JOptionPane.YES_OPTION) return false;
		if (!C.mainFrame.rightPanel.tab_Patient.checkPatient(C.mainFrame.rightPanel.tab_Patient.getRowWithPatient())) return false;
		setInsurance();
		return true;
	}


	void setSenderDocSpeciality()
	{
		// Column 3 of the selected doctor's row is read as a speciality id, and its code from the
		// speciality dictionary becomes the selection.
		Long specId = (Long) fwsSuunaja.getValueAt(3);
		fwsSuunajaEriala.setSelectionByCode(BlankBill.getSpecialityCodeById(specId));
	}



	/**
	 * Creates an empty plain-font label at the given place for a value that loading code fills in
	 * later.
	 */
	JLabel getLabelValue(float x, float y, float width)
	{
		JLabel label = new JLabel();
		addComponent(label, x, y, width, labelHeight, fontPlain);
		return label;
	}

	JTextField getTextField(float x, float y, float width)
	{
		JTextField field = new JTextField();
		field.setBackground(jtfBackground);
		addComponent(field, x, y, width, labelHeight);
		return field;
	}

	/**
	 * Walks every registered component and clears its toChangeFont flag.
	 */
	void setNotToChangeFont()
	{
		for (int i = 0; i < componentList.size(); i++)
		{
			CComponent ccomp = componentList.get(i);
			ccomp.toChangeFont = false;
		}
	}


	/**
	 * Adds label to BlankBill
	 * 
	 * @param x is gap in % from left border
	 * @param y is gap in % from top border
	 * @param labelWidth is width of label in % of all window width
	 */
	JLabel addLabel(String caption, float x, float y, float labelWidth)
	{
		JLabel label = new JLabel(caption, JLabel.LEFT);
		addComponent(label, x, y, labelWidth, labelHeight, BlankBill.fontForLabel);
		return label;
	}

	/**
	 * Adds button to BlankBill
	 * 
	 * @param caption is text displayed on button
	 * @param x is gap in % from left border
	 * @param y is gap in % from top border
	 * @param buttonWidth is width of button in % of all window width
	 */
	JButton addButton(String caption, float x, float y, float buttonWidth)
	{
		JButton button = new JButton(caption);
		button.setBackground(background);
		button.setMargin(new Insets(0, 0, 0, 0));
		addComponent(button, x, y, buttonWidth, labelHeight);
		return button;
	}




	/**
	 * Adds a FWS to BlankBill with label
	 * @param caption is text displayed on label
	 * @param fws is FieldWithSelection component
	 * @param x is gap in % from left border
	 * @param y is gap in % from top border
	 * @param labelWidth is width of label in % of all panel width
	 * @param fwsWidth is width of fws component in % of all panel width
	 */
	void addFws(String caption, FieldWithSelection fws, float x, float y, float labelWidth, float fwsWidth)
	{
		addLabel(caption, x, y, labelWidth);
		// The field begins half a unit after the caption; for x = 39 and labelWidth = 12 it starts
		// at 51.5.
		x = (float) (x + (labelWidth + 0.5)); // fws box start to right of lable box

		fws.field.setBackground(BlankBill.jtfBackground);
		fws.button.setBackground(background);

		addComponent(fws, x, y, fwsWidth, labelHeight);
	}




	/**
	 * Removes the totals row before adding and appends it afterwards, so the new procedure lands
	 * above the totals and the sums are recomputed. The index passed is the last row of the card's
	 * procedure table, where addNewProcedure is expected to have placed the new one.
	 */
	void selectAndAddNscp()
	{
		if (C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.addNewProcedure())
		{
			removeAggregateRow();
			addNewNscp(C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmProcedures.getRowCount() - 1);
			addAggregateRow();
		}
	}


	/**
	 * add new procedur to procedures table of the bill and add counter
	 * 
	 * @param rowInPatientCard is a row count in procedures table of patient card
	 * 
	 */
	boolean addNewNscp(int rowInPatientCard)
	{
		// Rejects indices outside the card's procedure rows; false means nothing was added.
		if (rowInPatientCard < 0 || rowInPatientCard >= C.tabPatientCard.blankPacientCard.dtmProcedures.getRowCount()) return false;

		Integer payed = C.tabPatientCard.blankPacientCard.dtmProcedures.getIntValue(rowInPatientCard, 7);
		Integer billed = C.tabPatientCard.blankPacientCard.dtmProcedures.getIntValue(rowInPatientCard, 8);

		// Columns 7 and 8 of the card row are paid and billed markers; if either is non-zero the
		// procedure is skipped but the call still reports success.
		if (payed != 0 || billed != 0) return true;

		int row = dtmBill.getRowCount();
		Long procedureId = (Long) C.tabPatientCard.blankPacientCard.dtmProcedures.getValueAt(rowInPatientCard, BlankPacientCard.iProcedureId);
		int foundRow = -1;
		// A procedure id already on the bill only raises that row's count, for example from 2 to
		// 3, instead of adding a duplicate row.
		foundRow = dtmBill.getKeyRow(procedureId, TableModelBill.iProcedureId);
		if (foundRow > -1)
		{
			int count = dtmBill.getIntValue(foundRow, TableModelBill.iProcedureCount);
			dtmBill.setValueAt(count + 1, foundRow, TableModelBill.iProcedureCount);
			return true;
		}


		dtmBill.setRowCount(row + 1);
		dtmBill.setValueAt(procedureId, row, TableModelBill.iProcedureId);
		dtmBill.setValueAt(C.tabPatientCard.blankPacientCard.dtmProcedures.getValueAt(rowInPatientCard, BlankPacientCard.iProcedureCode), row, TableModelBill.iProcedureCode);
		dtmBill.setValueAt(C.tabPatientCard.blankPacientCard.dtmProcedures.getValueAt(rowInPatientCard, BlankPacientCard.iProcedureText), row, TableModelBill.iProcedureName);
		dtmBill.setValueAt(C.tabPatientCard.blankPacientCard.dtmProcedures.getValueAt(rowInPatientCard, BlankPacientCard.iProcedureTime), row, TableModelBill.iProcedureTime);

		// With the silencer on, tableModelChanged returns early, so writing the coefficients does
		// not start a price calculation before the price columns are filled.
		dtmBill.setSilencer(true);
		dtmBill.setValueAt(getCoefficient1(), row, TableModelBill.iProcedureCoef1);
		dtmBill.setValueAt(getCoefficient2(), row, TableModelBill.iProcedureCoef2);
		dtmBill.setSilencer(false);

		// Written with the silencer off, but the listener reacts only to the coefficient columns,
		// so the count alone triggers no recalculation.
		dtmBill.setValueAt(1, row, TableModelBill.iProcedureCount);

		// Looks up the procedure's dictionary prices by id; if no row matches, both prices stay 0.
		String query = "select price, special_price from sl_procedures where id = " + procedureId;
		MyCon.resultset1 = MyCon.executeQuery(query);
		if (MyCon.resultset1 == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, "Error reading preocedure price. (" + procedureId + ")");
			return false;
		}
		try
		{
			double commonPrice=0, specPrice = 0;
			if (MyCon.resultset1.next())
			{
				commonPrice = MyCon.resultset1.getDouble(1);
				specPrice = MyCon.resultset1.getDouble(2);
			}
			dtmBill.setValueAt(commonPrice, row, TableModelBill.iProcedureCommonPrice);
			dtmBill.setValueAt(specPrice, row, TableModelBill.iProcedureSpecPriceFromSql);
			// Derives the unit price and row sum from the two prices just stored and the
			// coefficients written above.
			dtmBill.calculateProcedurePriceAndSum(row);
		}
		catch (SQLException e)
		{
			MyCon.showError(e, "Error reading procedure price.", query);
			return false;
		}

		setNscpCountToLabel();
		return true;		
	}




	/**
	 * fillDtmBill runs only after the header loads, because it depends on billInfo and the visit
	 * closing date that readMainBillInfo prepares.
	 */
	public boolean readBills()
	{
		if (!readMainBillInfo()) return false;
		fillDtmBill();
		return true;
	}




	boolean readMainBillInfo()
	{
		try
		{
			// Clears the grand total first so a failed or partial load does not show the previous
			// bill's total.
			removeKokku();

			long externalReason = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getBillExternalReason();
			// A negative external reason is shown as an empty field.
			fwsValispohjus.field.setText((externalReason < 0) ? "" : String.valueOf(externalReason));

			W.makeDicDoctors();
			W.getDicUsers();
			W.makeDicSpecialities();

			// Without a selected patient, loading stops here without a message and returns false.
			Long patientId = C.leftPanel.getPatientId();
			if (patientId == null) return false;

			String patientName = C.getBigLetters(C.leftPanel.getPatientName());
			int x = patientName.indexOf(" ");
			// A comma goes after the first word of the name, so "X Y" becomes "X, Y"; a name
			// without a space, or one starting with a space, is left as is.
			if (x > 0) patientName = patientName.substring(0, x) + "," + patientName.substring(x, patientName.length());
			jlPatient.setText(patientName);

			int patientRow = C.leftPanel.tablePatient.getSelectedRow();
			// Column 2 of the patient list in model order is converted to a view index before
			// reading from the selected row.
			jlPatientCode.setText(String.valueOf(C.leftPanel.tablePatient.getValueAt(patientRow, C.leftPanel.tablePatient.convertColumnIndexToView(2))));

			jlPatientAddress.setText(((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[4].jfield).getText());

			// insurance
			setInsurance();

			// Cities, Country and insurance - hard coded now !!!
			fwsRiik.field.setText(String.valueOf(1));
			fwsHaigeKassa.field.setText(String.valueOf(Setups.getMainSetupByName("MainBillHaigekassa", "String").toString()));
			fwsPohimaksjaId.setSelectionByCode(getDefaultPohimaksjaId());
			fwsSuunamiseLiik.setSelectionByCode(getDefaultSuunamiseLiik());

			setDiagnoseFromPatientCard();

			// 	Päev - Visit information
			int visitRowInTbl = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.jtVisits.lastRow;
			int visitRowInModel = (visitRowInTbl > -1) ? C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.jtVisits.convertRowIndexToModel(visitRowInTbl) : -1;
			Long visitId = null;
			if (visitRowInModel > -1) visitId = (Long) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmVisits.getValueAt(visitRowInModel, BlankPacientCard.iVisitId);
			Date visitClosingDate = C.tabPatientCard.blankPacientCard.dcVisitClosingDate.getDate();

			// Töövõimetusleht ? - Sickness leave
			if (visitRowInModel > -1) jlToovoimetusleht.setText(getSickLeaveYesNo(visitId));
			else jlToovoimetusleht.setText("");

			// Raviteenus Päev - Doctor name and specialn
			Integer doctorIdInt = (visitRowInModel > -1) 
					? (Integer) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmVisits.getValueAt(visitRowInModel, BlankPacientCard.iVisitDoctorId) 
							: null; 
					// The Integer doctor id is converted to Long before it is looked up in column
					// 0 of the users dictionary; docRow > -1 guards every lookup below.
					Long doctorIdLong = (doctorIdInt != null) ? new Long(doctorIdInt) : null;
					int docRow = W.dicUsers.dtm.getKeyRow(doctorIdLong, 0); 
					jlArst.setText((docRow > -1) ? C.getBigLetters(((String) W.dicUsers.dtm.getValueAt(docRow, DicUsers.iName)) + " " + W.dicUsers.dtm.getValueAt(docRow, DicUsers.iSurname)) :"");
					jlKood.setText((docRow > -1) ? (String) W.dicUsers.dtm.getValueAt(docRow, DicUsers.iCode) : "");
					W.makeDicSpecialities();
					Long docSpeciality = (docRow > -1) ? new Long((Integer) W.dicUsers.dtm.getValueAt(docRow, DicUsers.iSpec)) : null;
					// Looks up the speciality code in column 1 of the speciality dictionary; the
					// result may be null, which the osakond default below handles.
					specCode = (String) W.dicSpecialities.dtm.getKeyValue(docSpeciality, 1);
					jlEriala.setText(specCode);


					jtfArveSeria.setText(getArveSeria());

					if (visitRowInModel > -1) jtfArveAalustatud.setDate((Date) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmVisits.getValueAt(visitRowInModel, BlankPacientCard.iVisitDate));
					else jtfArveAalustatud.setDate(null);


					// if bill is written already it is in common list 
					billInfo = getSavedBillInfo(visitId);
					editionOfBillIsAllowed = (billInfo == null);
					jtfArveLopetatud.setDate((billInfo == null) ? null : billInfo.dateOfClosing);
					jtfArveNumber.setText((billInfo == null) ? "" : billInfo.savedBillArveNumber.toString());
					fwsElukohaKood.setSelectionByCode((billInfo == null) ? "" : billInfo.elukohaKood);
					fwsSuunatud.setSelectionByCode((billInfo == null) ? "" : billInfo.suunatud);

					W.makeDicOsakond();
					// With no speciality code, "A32" is passed; getDefaultOsakond maps only E23
					// and E37, so any other code yields a null selection for a new bill.
					String specCodeOsakond = (specCode != null) ? specCode : "A32";
					fwsOsakond.setSelectionByCode((billInfo == null) ? getDefaultOsakond(specCodeOsakond) : billInfo.osakond);
					fwsRaviteenuseTuup.setSelectionByCode("1");  //hardcoded
					jlValtimatuAbi.setText(C.getYesNo(false));
					// Called after all programmatic filling so the freshly loaded form starts in
					// the saved state.
					setChangesAreSaved();

					// save button
					JButton jbSaveBill = C.mainFrame.rightPanel.tabBill.managerBill.File;
					// Saving is enabled only when the visit has a closing date; otherwise the
					// tooltip explains why it is disabled.
					jbSaveBill.setEnabled(visitClosingDate != null);
					jbSaveBill.setToolTipText((visitClosingDate != null) ? jbSaveBill.getText() : Lang.getCaption("KtheCaseIsNotClosed"));


					return true;
		}
		catch (Exception e)
		{
			// Any exception during loading is reported and makes readBills stop before filling the
			// table.
			MyCon.showError(e, "Internal error while reading bill information.", null);
			return false;
		}			
	}


	boolean fillDtmBill()
	{
		// Field 17 of the patient tab is read as a doctor id and becomes the default sending
		// doctor for a new bill.
		Long familyDocId = (Long) C.mainFrame.rightPanel.tab_Patient.fields[17].value;
		dtmBill.setRowCount(0);

		// For a new bill, procedures are copied from the patient card only if the visit is closed;
		// otherwise the table stays empty apart from the sums step.
		if (billInfo == null)
		{
			if (C.tabPatientCard.blankPacientCard.dcVisitClosingDate.getDate() != null)
			{
				if (!fillProcedures()) JOptionPane.showMessageDialog(C.mainFrame, "Procedures for bill wheren't read.", "", JOptionPane.ERROR_MESSAGE);
			}
			fwsSuunaja.setSelectionById(familyDocId);
			fwsSuunajaEriala.setSelectionByCode("E16");
		}
		else
		{
			// A saved bill restores its own sending doctor and speciality and reads procedures
			// through the saved bill id.
			fwsSuunaja.setSelectionByCode(billInfo.suunaja);
			fwsSuunajaEriala.setSelectionByCode(billInfo.suunajaEriala);
			if (!readProcedures(billInfo.savedBillId))
				JOptionPane.showMessageDialog(C.mainFrame, "Procedures for bill wheren't read.", "", JOptionPane.ERROR_MESSAGE);
		}
		// Order matters: row sums are computed before the aggregate row is appended, so the totals
		// cover only procedure rows.
		setNscpCountToLabel();
		setSumsInDtmBill();
		addAggregateRow();

		// Rebuilds the header renderer after the model has been refilled.
		TableCellRender render = new TableCellRender();
		render.setBackground(background); render.setBorder(BorderFactory.createLineBorder(tblBill.getGridColor()));
		C.makeHeaderRenderer(tblBill, render);

		return true;		
	}



	/**
	 * Gets saved bill info from db
	 *
	 *@param visitId
	 *@return bill info if bill exists and info is OK and null otherwise
	 */
	static BillInfo getSavedBillInfo(Long visitId)
	{
		// Null is returned for a null visit id, when no bills row exists, or when reading fails;
		// only the first matching row is used.
		if (visitId == null) return null;

		String query = "select id, health_service_invoice_nr, invoice_ended, patient_place_of_residence_code, forwarded, main_spec_code, forwarding_person_spec, forwarding_person_code, suunaja_eriala from bills where id_visits = " + visitId;

		MyCon.resultset1 = MyCon.executeQuery(query);
		BillInfo billInfo = new BillInfo();

		try
		{
			if (!MyCon.resultset1.next()) return null;

			billInfo.savedBillId = MyCon.resultset1.getLong(1);
			billInfo.savedBillArveNumber = MyCon.resultset1.getLong(2);
			billInfo.dateOfClosing = MyCon.resultset1.getDate(3);
			billInfo.elukohaKood = MyCon.resultset1.getString(4);
			billInfo.suunatud = MyCon.resultset1.getString(5);
			billInfo.osakond = MyCon.resultset1.getString(6);
			billInfo.suunajaEriala = MyCon.resultset1.getString(7);
			billInfo.suunaja = MyCon.resultset1.getString(8);
			billInfo.suunajaEriala = MyCon.resultset1.getString(9);
		}
		catch (Exception e)
		{
			MyCon.showError(e, "Error extracting invoice number from bills table", query);
			return null;
		}

		return billInfo;		
	}




	/**
	 * Values read from one bills row; savedBillId is used later to read the bill's procedures and
	 * osakond feeds getProcedureStructuralUnit.
	 */
	static class BillInfo
	{
		public Long savedBillId, savedBillArveNumber;
		public Date dateOfClosing; 
		public String elukohaKood;
		public String suunatud;
		public String osakond;
		public String suunaja;
		public String suunajaEriala;

	}




	// methods to get default values for database fields

	public void setDiagnoseFromPatientCard()
	{
		// Uses the last diagnosis row on the patient card; with no rows the selection is cleared
		// with null.
		int diagnoseRow = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmDiagnoses.getRowCount() - 1;
		if (diagnoseRow < 0) fwsDiagnose.setSelectionById(null);
		else 
		{
			Long diagnoseId = (Long) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmDiagnoses.getValueAt(diagnoseRow, BlankPacientCard.iDiagnoseDictionaryId);
			fwsDiagnose.setSelectionById(diagnoseId);
		}
	}




	public String getSickLeaveYesNo(Long visitId)
	{
		// Yes when any row in the card's sick-leave model has this visit id in column 5.
		return C.getYesNo(C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmSeakLeave.getKeyRow(visitId, 5) > -1);
	}

	/**
	 * gets next bill number and sets it into screen arve numer TextField  
	 * 
	 */
	Long writeNextArveNumber()
	{
		// A null sequence number leaves the number field unchanged and is returned to the caller
		// as is.
		Long nextNumber = C.writeNextSeqNumber("last_number_arve", "last_number_arve");
		if (nextNumber != null) jtfArveNumber.setText(nextNumber.toString());

		return nextNumber;
	}


	boolean fillProcedures()
	{
		// Clears the table before copying from the card; an exception from addProcedures is
		// reported and prices are not set.
		dtmBill.setRowCount(0);
		W.makeDicProcedures();
		try
		{
			addProcedures();
		}
		catch (Exception e)
		{
			MyCon.showError(e, "Error while adding procedures to invoice.", null);
			return false;
		}

		setProcedureNamesAndPrices();
		return true;		
	}



	/**
	 * Reads procedures of the bill from db to bill table 
	 * 
	 */
	boolean readProcedures(Long billId)
	{
		// The table is cleared first, so a null bill id leaves it empty and returns false.
		dtmBill.setRowCount(0);
		if (billId == null) return false;

		W.makeDicProcedures();
		// Silenced so that writing stored coefficients does not recalculate and overwrite the
		// stored prices and sums.
		dtmBill.setSilencer(true);
		// Rows are grouped by procedure code, unit price and time, so counts and sums add up
		// within each group; coefficients come from visit_coefs matched on visit, code and time.
		String query = "select vp.id, slp.kod, sum(vp.proc_count), vp.sum, sum(vp.sum), vp.proc_time, vp.p_code, vc.coef1, vc.coef2 "
				+ " from visit_procedures vp left join sl_procedures slp on vp.p_code = slp.id "
				+ " LEFT JOIN visit_coefs vc ON vp.visit_id = vc.visit_id AND vp.p_code = vc.p_code AND vp.proc_time = vc.proc_time "
				+ " where vp.visit_id in (select id_visits from bills where id = " + billId + ")"
				+ " group by vp.p_code, vp.sum, vp.proc_time"
				+ " order by vp.proc_time, vp.p_code, vp.sum";
		try
		{
			MyCon.resultset1 = MyCon.executeQuery(query);

			while (MyCon.resultset1.next())
			{
				int row = dtmBill.getRowCount();  
				dtmBill.setRowCount(row + 1);

				// JDBC getDouble returns 0 for SQL NULL, so a missing or zero coefficient falls
				// back to the default.
				double procCoef1 = MyCon.resultset1.getDouble(8);
				if (procCoef1 == 0.0) procCoef1 = getCoefficient1();
				double procCoef2 = MyCon.resultset1.getDouble(9);
				if (procCoef2 == 0.0) procCoef2 = getCoefficient2();
				long procDicId = MyCon.resultset1.getLong(7);

				dtmBill.setValueAt(MyCon.resultset1.getLong(1), row, TableModelBill.iProcedureId);
				dtmBill.setValueAt(MyCon.resultset1.getString(2), row, TableModelBill.iProcedureCode);
				dtmBill.setValueAt(MyCon.resultset1.getInt(3), row, TableModelBill.iProcedureCount);
				dtmBill.setValueAt(procCoef1, row, TableModelBill.iProcedureCoef1);
				// The stored unit price and sum are used directly; the common price is filled
				// later by setProcedureNamesAndPrices.
				dtmBill.setValueAt(MyCon.resultset1.getDouble(4), row, TableModelBill.iProcedurePrice);
				dtmBill.setValueAt(MyCon.resultset1.getDouble(5), row, TableModelBill.iProcedureSum);
				dtmBill.setValueAt(MyCon.resultset1.getDate(6), row, TableModelBill.iProcedureTime);
				dtmBill.setValueAt(procDicId, row, TableModelBill.iProcedureDicId);
				dtmBill.setValueAt(procCoef2, row, TableModelBill.iProcedureCoef2);
			}
		}
		catch (Exception e)
		{
			// The silencer is turned off on the error path too, so the listener does not stay
			// disabled.
			dtmBill.setSilencer(false);
			MyCon.showError(e, "Error reading procedures of bill.", query);
			return false;
		}
		dtmBill.setSilencer(false);

		setProcedureNamesAndPrices();
		return true;		
	}




	void setProcedureNamesAndPrices()
	{
		// An open bill uses current dictionary prices, while a closed bill uses the prices that
		// were valid on its closing date.
		if (jtfArveLopetatud.getDate() == null) setProcedureNamesAndPricesAsNew();
		else setProcedureNamesAndPricesForClosingDate();
	}


	/**
	 * Sets proc code name and prices depending on their type.
	 * basic price and coefficients, proc names.
	 */
	void setProcedureNamesAndPricesForClosingDate()
	{
		Date closingDate = jtfArveLopetatud.getDate();

		for (int row = 0; row < dtmBill.getRowCount(); row++)
		{
			Long visitProcId = (Long) dtmBill.getValueAt(row, TableModelBill.iProcedureId); // visits procedures
			// Picks the price row whose validity range covers the closing date; a null data_close
			// counts as open-ended.
			String query = "select slp.price, slp.special_price, slp.proc, slp.manually_added from sl_procedures slp join visit_procedures vp on slp.kod = get_procedure_code(vp.p_code) "
					+ " where vp.id = " + visitProcId 
					+ " and slp.data_open <='" + KDate.getMysqlString(closingDate) + "'" 
					+ " and (slp.data_close is null or slp.data_close >= '" + KDate.getMysqlString(closingDate) + "')";
			MyCon.resultset1 = MyCon.executeQuery(query);
			try
			{
				// With no matching price row, the table row keeps its existing name and prices.
				if (MyCon.resultset1.next())
				{
					int manuallyAdded = MyCon.resultset1.getInt(4);
					double commonPrice, specPrice;
					// Manually added procedures get both prices set to 0, so
					// setProcedureSpecialPrices leaves them at 0.
					if (manuallyAdded == 0) // not manually added
					{
						commonPrice = MyCon.resultset1.getDouble(1);
						specPrice = MyCon.resultset1.getDouble(2);
					}
					else
					{
						commonPrice = 0;
						specPrice = 0;
					}

					dtmBill.setValueAt(commonPrice, row, TableModelBill.iProcedureCommonPrice);
					// The special price goes into the unit-price column; zero values are replaced
					// from the common price afterwards.
					dtmBill.setValueAt(specPrice, row, TableModelBill.iProcedurePrice);
					dtmBill.setValueAt(MyCon.resultset1.getString(3), row, TableModelBill.iProcedureName);
				}

			}
			catch (Exception e)
			{
				MyCon.showError(e, "Error reading procedure prices for bill. for row + (" + row + ").", query);
				// A read error stops the loop at that row, and the special-price pass below is
				// skipped.
				return;
			}
		}

		setProcedureSpecialPrices();
	}


	/**
	 * Sets proc code name and prices depending on their type.
	 * basic price and coefficients, proc names.
	 */
	void setProcedureNamesAndPricesAsNew()
	{
		for (int rowB = 0; rowB < dtmBill.getRowCount(); rowB++)
		{
			String procCode = (String) dtmBill.getValueAt(rowB, TableModelBill.iProcedureCode); // visits procedures
			// Matches the bill row's code against column 1 of the procedure dictionary; rows
			// without a match keep their current values.
			int dicRow = W.dicProcedures.dtm.getKeyRow(procCode, 1);
			if (dicRow > -1)
			{
				dtmBill.setValueAt(W.dicProcedures.dtm.getValueAt(dicRow, 2), rowB, TableModelBill.iProcedureName);
				int manuallyAdded = W.dicProcedures.dtm.getIntValue(dicRow, 7);
				// Column 7 flags manually added procedures; their common price is 0.
				Double commonPrice = (manuallyAdded == 0) ? (Double) W.dicProcedures.dtm.getValueAt(dicRow, DicProcedures.iPrice) : 0;
				dtmBill.setValueAt(commonPrice, rowB, TableModelBill.iProcedureCommonPrice);
			}
		}

		setProcedureSpecialPrices();
	}


	void setProcedureSpecialPrices()
	{
		// Only rows whose unit price is 0 or null are filled, from common price times each
		// non-zero coefficient; for example common 10, coef1 1 and coef2 1.2 give 12, while
		// non-zero prices are left unchanged.
		for (int rowB = 0; rowB < dtmBill.getRowCount(); rowB++)
		{
			Double commonPrice = (Double) dtmBill.getValueAt(rowB, TableModelBill.iProcedureCommonPrice);
			Double specPrice = (Double) dtmBill.getValueAt(rowB, TableModelBill.iProcedurePrice);
			if (commonPrice == null) commonPrice = 0D;
			if (specPrice == null) specPrice = 0D;
			if (specPrice == 0)
			{
				specPrice = commonPrice;
				double coef = dtmBill.getDoubleValue(rowB, TableModelBill.iProcedureCoef1);
				if (coef != 0)
				{
					specPrice = specPrice * coef;
				}
				double coef2 = dtmBill.getDoubleValue(rowB, TableModelBill.iProcedureCoef2);
				if (coef2 != 0)
				{
					specPrice = specPrice * coef2;
				}

				dtmBill.setValueAt(specPrice, rowB, TableModelBill.iProcedurePrice);
			}
		}
	}


	/**
	 * Method to add procedures from the patient card to the bill
	 */
	void addProcedures() throws Exception
	{
		// Copies each unpaid card procedure into the bill, merging rows with the same code and the
		// same time (both null also counts as the same).
		BlankPacientCard blankPC = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard;

		for (int rowPC = 0; rowPC < blankPC.dtmProcedures.getRowCount(); rowPC++)
		{
			Integer payed = (Integer) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedurePayed);
			// Rows marked paid with value 1 are skipped; null or any other value is copied.
			if (payed != null && payed == 1) continue;

			String procCode = (String) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureCode);
			Date date = (Date) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureTime);
			int foundRow = -1;

			// same procedure code with the same date
			for (int i = 0; i < dtmBill.getRowCount(); i++)
			{
				String rowCode = (String) dtmBill.getValueAt(i, TableModelBill.iProcedureCode);
				if (!procCode.equals(rowCode)) continue; 

				Date dateRow = (Date) dtmBill.getValueAt(i, TableModelBill.iProcedureTime);
				if (date == null && dateRow == null) foundRow = i;
				else if (date != null && dateRow != null && date.equals(dateRow)) foundRow = i;
				if (foundRow > -1) break;
			}
			
			// Merging adds the card count; for example card counts 1 and 2 for the same code and
			// day give one bill row with count 3.
			if (foundRow > -1)
			{
				Integer procedureCountInPC = (Integer) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureCount);
				int count = dtmBill.getIntValue(foundRow, TableModelBill.iProcedureCount);
				dtmBill.setValueAt(count + procedureCountInPC, foundRow, TableModelBill.iProcedureCount);
				continue;
			}

			int rowB = dtmBill.getRowCount();
			dtmBill.setRowCount(rowB + 1);
			Long procId = (Long) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureId);
			Long procDicId = (Long) blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureDictionaryId);

			dtmBill.setValueAt(procId, rowB, TableModelBill.iProcedureId); 
			dtmBill.setValueAt(procDicId, rowB, TableModelBill.iProcedureDicId);
			dtmBill.setValueAt(date, rowB, TableModelBill.iProcedureTime);
			dtmBill.setValueAt(procCode, rowB, TableModelBill.iProcedureCode);

			Integer procedureCountInPC = (Integer)blankPC.dtmProcedures.getValueAt(rowPC, BlankPacientCard.iProcedureCount);
			dtmBill.setValueAt(procedureCountInPC, rowB, TableModelBill.iProcedureCount);
			
			// Coefficients are looked up per new row; merged rows keep the coefficients of the row
			// they were merged into.
			setProcedureCoef(rowB, procDicId, date);
		}
	}



	/**
	 * gets coefficients of the visit procedure from database and writes them into table
	 * @throws Exception 
	 */
	void setProcedureCoef(int rowB, Long procDicId, Date procDate) throws Exception
	{
		// Defaults apply when there is no current visit id or no visit_coefs row for this visit,
		// dictionary id and time.
		double procCoef1 = getCoefficient1();
		double procCoef2 = getCoefficient2();
		Long visitId = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getVisitId();

		if (visitId != null)
		{
			String query = "select vc.coef1, vc.coef2"
					+ " FROM visit_coefs vc"
					+ " WHERE visit_id = " + visitId
					+ " AND p_code = " + procDicId
					+ " AND proc_time = '" + KDate.getMysqlString(procDate)
					+ "'";

			MyCon.resultset1 = MyCon.executeQuery(query);
			if (MyCon.resultset1.next())
			{
				procCoef1 = MyCon.resultset1.getDouble(1);
				procCoef2 = MyCon.resultset1.getDouble(2);
			}
		}

		dtmBill.setValueAt(procCoef1, rowB, TableModelBill.iProcedureCoef1);
		dtmBill.setValueAt(procCoef2, rowB, TableModelBill.iProcedureCoef2);
	}






	/**
	 * Sets insurance info
	 */
	void setInsurance()
	{
		// Only the value 1 counts as insured, not a cleared choice (null).
		Integer insurance = C.mainFrame.rightPanel.tab_Patient.bgroupInsurance.getValue();
		jlInsurance.setText((insurance != null && insurance == 1) ? BlankBill.captionInsured : BlankBill.captionNotinsured);
	}

	void removeAggregateRow()
	{
		// Drops the last row unconditionally, so callers must be sure it is the aggregate row.
		if (dtmBill.getRowCount() > 0) dtmBill.removeRow(dtmBill.getRowCount() - 1);
	}

	void addAggregateRow()
	{
		// An empty table gets no totals row, and the grand-total label is not updated.
		if (dtmBill.getRowCount() <= 0) return;

		dtmBill.setRowCount(dtmBill.getRowCount() + 1);
		setProceduresSum();
	}


	void setProceduresSum()
	{
		// Despite the name, the array holds column indices: the procedure sum and patient sum
		// columns.
		int[] rowsToCalculateSum = {TableModelBill.iProcedureSum, TableModelBill.iPatientSum};
		for (int i = 0; i < rowsToCalculateSum.length; i++)
		{
			C.calculateColumnSum(dtmBill, rowsToCalculateSum[i]);
		}

		setKokku();
	}



	void setKokku()
	{
		// Reads both sums from the last row, which must already be the totals row; for example
		// 12.00 plus 3.50 shows 15.50.
		int lastRow = dtmBill.getRowCount() - 1;
		double sum = dtmBill.getDoubleValue(lastRow, TableModelBill.iProcedureSum);
		double patientSum = dtmBill.getDoubleValue(lastRow, TableModelBill.iPatientSum);
		jlKokkuWhole.setText(String.valueOf(C.getMoneyNumberFormat().format(C.getMoneyFromDouble(sum + patientSum))));
	}

	void removeKokku()
	{
		jlKokkuWhole.setText("");
	}



	void setNscpCountToLabel()
	{
		// Shows the number of rows in the patient card's NSCP model.
		jlNSCPCount.setText(String.valueOf(C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmNSCP.getRowCount()));
	}


	/**
	 * Sets sums at start of form fiiling
	 */
	void setSumsInDtmBill()
	{
		for (int row = 0; row < dtmBill.getRowCount(); row++)
		{
			// Row sum is count times unit price, for example 3 × 12.0 = 36.0.
			double number = (Integer) dtmBill.getValueAt(row, TableModelBill.iProcedureCount);
			double specPrice = dtmBill.getDoubleValue(row, TableModelBill.iProcedurePrice);
			dtmBill.setValueAt(specPrice * number, row, TableModelBill.iProcedureSum);

			String procCode = (String) dtmBill.getValueAt(row, TableModelBill.iProcedureCode);

			// takes Doc id and visit date from the current row (lastRow) in visits table 
			int visitRowInTbl = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.jtVisits.lastRow;
			// The visit's doctor is looked up again for each row, the same way as in
			// readMainBillInfo.
			int visitRowInModel = (visitRowInTbl > -1) ? C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.jtVisits.convertRowIndexToModel(visitRowInTbl) : -1;
			Integer doctorId = (visitRowInModel > -1) 
					? (Integer) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmVisits.getValueAt(visitRowInModel, BlankPacientCard.iVisitDoctorId) 
							: null;

					KDate dateClose = new KDate(C.tabPatientCard.blankPacientCard.dcVisitClosingDate.getDate());
					int lenguage = 0;

					// The patient price comes from the procedure code, the visit doctor and the
					// visit closing date, with 0 passed as the language; null leaves the patient
					// sum cell unchanged.
					Double visitPrice = sql.getPatientPrice(procCode, doctorId, dateClose, lenguage);
					if (visitPrice != null) dtmBill.setValueAt((double)visitPrice * number, row, TableModelBill.iPatientSum);
		}
	}



	/**
	 * Bill table model with 13 columns addressed by the index constants below; the column types in
	 * the constructor must stay in the same order as these constants.
	 */
	class TableModelBill extends AnythingTableModelWithSql
	{
		private static final long serialVersionUID = 1L;

		private boolean silencerForListener = false;
		public static final int 
		iProcedureId = 0, 
		iProcedureCode = 1, 
		iProcedureName = 2,
		iProcedureCount = 3, 
		iProcedureTime = 4, 
		iProcedureCoef1 = 5,
		iProcedureCoef2 = 6,
		iProcedureCommonPrice = 7,
		iProcedurePrice = 8,
		iProcedureSum = 9,
		iPatientSum = 10,
		iProcedureDicId = 11,
		iProcedureSpecPriceFromSql = 12;

		public TableModelBill()
		{
			super(new Class[] {Long.class, String.class, String.class, Integer.class, Date.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Long.class, Double.class},
					new String[] {"procedure_id", Lang.getCaption("Kcode"), Lang.getCaption("Kname"),  Lang.getCaption("Knumber"), Lang.getCaption("Ktime"), Lang.getCaption("Kcoef"), Lang.getCaption("Kcoef2"), Lang.getCaption("KcommonPrice"), Lang.getCaption("Kprice"), Lang.getCaption("Ksum"), Lang.getCaption("Kpatient"), "id", "specPriceFromSql"},
					new String[] {"procedure_code", "kod", "proc", "", "", "", "", "", "", "", "", "", ""});

			tableName = "visit_procedures";
			// The visit id is fixed when the model is constructed, which happens once in the
			// BlankBill constructor.
			queryWhere = "visit_id = " + C.tabPatientCard.blankPacientCard.getVisitId();

			isCellEditable = 2;
			// Only the two coefficient columns are flagged as editable in cellsAreEditable.
			cellsAreEditable = new boolean[getColumnCount()];
			cellsAreEditable[iProcedureCoef1] = true;
			cellsAreEditable[iProcedureCoef2] = true;

			addTableModelListener(new TableModelListener()
			{
				@Override
				public void tableChanged(TableModelEvent event)
				{
					tableModelChanged(event);
				}
			});
		}

		private void tableModelChanged(TableModelEvent ev)
		{
			// Silenced writes are ignored; header events (row -1) and out-of-range rows are
			// rejected.
			if (silencerForListener) return;

			int row = ev.getFirstRow();
			if (row < 0 || row >= getRowCount()) return;

			int col = ev.getColumn();

			// Only changes to a single coefficient column lead on to recalculation; any other
			// column, including whole-row events, returns here.
			switch (col)
			{
			case iProcedureCoef1:
				break;
			case iProcedureCoef2:
				break;
			default:
				return;
			}

			// The row is repriced first, then the totals row and grand total are refreshed through
			// the outer form.
			calculateProcedurePriceAndSum(row);
			setProceduresSum();
		}

		/**
		 * @param value is true to stop listener, false to start listener
		 */
		public void setSilencer(boolean value)
		{
			// Callers must turn the silencer off again after their writes, or coefficient edits
			// will stop updating prices.
			silencerForListener = value;
		}


		/**
		 * Method calculates procedure price displays result in table
		 * set coefficients and count should be set in table model
		 * make appropriate calculations and sets results into the table
		 * @param row
		 */
		public void calculateProcedurePriceAndSum(int row)
		{
			// A non-zero special price from SQL overrides the coefficients. Otherwise price is
			// common × coef1 × coef2, skipping zero coefficients: common 10, coefs 1 and 1.2,
			// count 3 give price 12 and sum 36.
			double specPrice = getDoubleValue(row, iProcedureSpecPriceFromSql);
			double commonPrice = getDoubleValue(row, iProcedureCommonPrice);

			if (specPrice == 0)
			{
				specPrice = commonPrice;
				double coef = dtmBill.getDoubleValue(row, iProcedureCoef1);
				if (coef != 0) specPrice *= coef;

				double coef2 = dtmBill.getDoubleValue(row, iProcedureCoef2);
				if (coef2 != 0) specPrice *= coef2;
			}

			// Writing price and sum fires the listener, which ignores these columns, so no loop
			// occurs.
			dtmBill.setValueAt(specPrice, row, iProcedurePrice);

			int number = dtmBill.getIntValue(row, iProcedureCount);
			dtmBill.setValueAt(specPrice * number, row, iProcedureSum);
		}
	}



	class TableBill extends JTableWithToolTip
	{
		private static final long serialVersionUID = 1L;

		final Color rowWithSumColor = new Color(253, 255, 200);

		public TableBill(TableModel dtm)
		{
			super(dtm);
		}

		@Override
		public Component prepareRenderer (TableCellRenderer renderer, int row, int column)
		{
			Component comp = super.prepareRenderer(renderer, row, column);
			// The last row is drawn bold because, once addAggregateRow has run, it holds the
			// totals.
			if (row == getRowCount() - 1) comp.setFont(C.fontBold);
			return comp;
		}
	}




	class FieldWithSelectionBill extends FieldWithSelection
	{
		private static final long serialVersionUID = 1L;

		public FieldWithSelectionBill(Dic dic)
		{
			// Every selection field on this form is created through this subclass, so they all use
			// the same FieldWithSelection arguments.
			super(dic, null, new float[] {100, 0});
		}
	}


	@Override
	public boolean saveForm()
	{
		// Saving is refused until the bill has a closing date.
		if (jtfArveLopetatud.getDate() == null)
		{
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KbillIsNotClosed"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// The save itself is done by the bill tab; the form is then marked saved after that call
		// returns.
		C.mainFrame.rightPanel.tabBill.saveBillButtonPressed();
		setChangesAreSaved();
		return true;
	}





	/*
	 * Returns osakonna code according to doctors diciplier code
	 * 
	 */
	public static String getDefaultOsakond(String s)
	{
		// s must not be null; for example "E23" gives "A32", "E37" gives "A42", and any other code
		// gives null.
		if (s.equals("E23")) return "A32";
		if (s.equals("E37")) return "A42";
		return null;
	}

	/**
	 * @return default page type
	 */
	public static String getDefaultPageType()
	{
		return "A";

	}

	/**
	 * takes from main Setups table 
	 * 
	 * @return bill serial
	 */
	public static String getArveSeria()
	{
		// Read from the main setup entry "MainBillSerial".
		return (String) Setups.getMainSetupByName("MainBillSerial", "String");
	}


	/**
	 * takes from main Setups table 
	 * 
	 * @return registry nr of mediacal institution
	 */
	public static String getRegistryNr()
	{
		// Read from the main setup entry "MainClinicCode".
		return (String) Setups.getMainSetupByName("MainClinicCode", "String");
	}

	/**
	 * Returns user specialty code
	 * 
	 * @param userSpecId
	 * @return
	 */
	public static String getUserSpecCode(Long userSpecId)
	{
		W.makeDicSpecialities();
		if (userSpecId != null)
			return (String) W.dicSpecialities.dtm.getKeyValue(userSpecId, 0, 1);
		else 
			return null;
	}

	public static String getSpecialityCodeById(Long specId)
	{
		W.makeDicSpecialities();
		// Looks up the code in column 1 of the speciality dictionary, keyed by the speciality id.
		return (String) W.dicSpecialities.dtm.getKeyValue(specId, 1);		
	}
	/**
	 * @return country code
	 */
	public static String getCountryCode()
	{
		return "EST";
	}

	/**
	 * @return Jargavre
	 */
	public static String getJargavre()
	{
		return "E";
	}

	public String getProcedureStructuralUnit()
	{
		return (billInfo == null) ? "A32" : billInfo.osakond; // structural unit saved with the bill, default otherwise
	}

	public static String getUnavoidable()
	{
		return "E";
	}

	/**
	 * @return first coefficient
	 */
	public static double getCoefficient1()
	{
		return coef1;
	}

	/**
	 * takes from main Setups table 
	 * 
	 * @return second coefficient
	 */
	public static double getCoefficient2()
	{
		// Parsed again from the "MainBillKoef" setup on every call; a non-numeric value makes
		// Double.parseDouble throw NumberFormatException.
		return Double.parseDouble(Setups.getMainSetupByName("MainBillKoef", "String").toString());
	}

	/**
	 * @return default pohimaksja id
	 */
	public static String getDefaultPohimaksjaId()
	{
		return "5";
	}

	/**
	 * @return suunamiseLiik id as string
	 */
	public static String getDefaultSuunamiseLiik()
	{
		return "T0011";
	}
}
