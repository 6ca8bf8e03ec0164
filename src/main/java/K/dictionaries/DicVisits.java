/*
 * Keeps the visit types of table sl_visits (name, duration, price, procedure code, doctor id) and
 * the add/edit dialog that ties each visit to an entry of the procedures dictionary
 * W.dicProcedures. The dialog draws its fields through drawLine, loads them through
 * fillFieldWithPrimarValue and reads them back through getValuesFromFields, which sets the doctor
 * id from the doctor selected in the left panel. Before a visit is inserted or saved, a procedure
 * step runs. It either creates a procedure numbered from dic_last_numbers, or closes the open
 * manually added procedure with the same code and inserts it again with the current price. After
 * OK, the visits dictionary and the left panel's doctor filters are refreshed.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.TableVisit;
import K.W;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.CurrencyTableCellRenderer;
import K.common.helpingClasses.FieldWithImage;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;

import V.sql;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Password;
import connection.ValuePair;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

public class DicVisits extends Dic {
	private static final long serialVersionUID = 1L;

	/**
	 * Model column indexes, matching the order of the types, headers and field names given to the
	 * model in the constructor.
	 */
	public static final int iVisitId = 0;
	public static final int iVisitName = 1;
	public static final int iVisitDuration = 2;
	public static final int iVisitPrice = 3;
	public static final int iVisitProcedureCode = 4;
	public static final int iDoctorId = 5;

	public DicVisits(Rectangle coords){
		super(Lang.getCaption("Kspecialities"), coords);
		dictionaryId = 1014;

		dtm = new AnythingTableModelWithSqlAndSorting(
				new Class[]{Integer.class, String.class, Integer.class, Double.class,
				String.class, Integer.class},
				new String[]{"id", Lang.getCaption("VvisitType"), Lang.getCaption("VvisitTerm"), 
				Lang.getCaption("Kprice"), Lang.getCaption("Kprocedure"), "doctor_id"},
				new String[]{"id", "name", "duration", "price", "proc_code", "doctor_id"});

		// Name and duration are compulsory; doctor_id is not editable, so drawLine draws no field
		// for it and getValuesFromFields fills it itself.
		dtm.compulsoryFields = new boolean[]{false,true,true,false,false,false};
		dtm.tableName = "sl_visits";
		dtm.orderField = "id";
		dtm.dataOutFieldExists = true;
		dtm.nonEditableFields = new int[]{iDoctorId};

		setLanguage();
		setDicSelectionOrEdition(2);

		// The procedures dictionary must exist before the selection field for the procedure code
		// is built on it.
		W.makeDicProcedures();
		fieldsWithSelection = new FieldWithSelection[dtm.getColumnCount()];
		fieldsWithSelection[iVisitProcedureCode] = new FieldWithSelection(W.dicProcedures,
				new int[]{W.dicProcedures.dtm.iColumnWithName},new float[]{15,15}, new int[]{1,0,2}){
			private static final long serialVersionUID = 1L;
			// After a procedure is chosen, its highlighted text becomes the visit name; this
			// writes into addingEntry's fields, so it needs the dialog to be built.
			protected void selectButtonClicked(){
				super.selectButtonClicked();
				FieldWithSelection fwsVisitProcedure = fieldsWithSelection[iVisitProcedureCode];
				JTextField jtfVisitName = (JTextField)addingEntry.fields[iVisitName];
				jtfVisitName.setText(fwsVisitProcedure.highlightField.getText());
			}
		};
	}

	public void showAddingEntryDialog(boolean fillWithPrimarValues){
		super.showAddingEntryDialog(fillWithPrimarValues);
		// With no selected row nothing is converted; otherwise a Long id in the selected row and
		// in the last row is replaced by its int value, as the model declares the id column as
		// Integer.
		int selRow = tbl.getSelectedRow();
		if (selRow<0) return;
		int rowInModel = tbl.convertRowIndexToModel(selRow); 
		setIntegerInModel(rowInModel);
		setIntegerInModel(dtm.getRowCount() - 1);
	}

	public AddingEntry getAddingEntry(boolean fillWithPrimarValues){
		return new AddingEntryDicVisits(this, fillWithPrimarValues);
	}

	class AddingEntryDicVisits extends AddingEntry{
		private static final long serialVersionUID = 1L;
		/**
		 * Procedure code as the field held it when this object was built; field initializers run
		 * after the base constructor, so any values that constructor filled in are already there.
		 * saveEntry compares against it to see whether the procedure was changed.
		 */
		private String primarProcCode = getCodeOfProcedure();
		
		public AddingEntryDicVisits(Dic superDic, boolean fillWithPrimarValues) {
			super(superDic, fillWithPrimarValues);
		}

		public void drawLine(int row){
			if (superDic.dtm.fieldList[row] == null) return;
			if (superDic.rowCountsInFields != null &&
					superDic.rowCountsInFields[row] == 0) return;
			if (C.arrayContainsInt(row, superDic.dtm.nonEditableFields)) return;
			int line = (row >= superDic.dtm.iColumnWithId)?(row-1):row;
			int y = computeY(line);

			// Only the id column is passed no container.
			Container pane = (row != superDic.dtm.iColumnWithId)?getContentPane() : null;
			labels[row] = C.makeLabel(superDic.dtm.headers[row] + ":", xbegin,y, labelWidth, fieldHeight, JLabel.RIGHT,
					pane, C.font);

			Class fieldClass = superDic.dtm.types[row];
			int widthForField = fieldWidth;
			int widthForImage = lineHeight*20/3;
			// Numeric and date fields get half the normal width; images get lineHeight*20/3 and
			// four lines of height.
			if (fieldClass == Double.class || fieldClass == Integer.class || fieldClass == Long.class
					|| fieldClass==Date.class) widthForField /= 2;
			
			if (row == iVisitDuration){
				// A combo box, so getValuesFromFields reads the selected item instead of parsing
				// text.
				fields[row] = new JComboBox();
				((JComboBox)fields[row]).setFont(C.fontDefault);
				int doctorId = C.leftPanel.getDoctorIdSelected();
				int interval = sql.getDoctorInteval(doctorId);
				// Items are the multiples of the doctor's interval up to 600: with an interval of
				// 15 they are 15, 30, …, 600. They are strings, so the duration is read back as a
				// String.
				for (int i = interval; i < 601; i+=interval)
					((JComboBox)fields[row]).addItem(i + "");
				fields[row].setBounds(xbegin + labelWidth,y,widthForField, fieldHeight);
				pane.add(fields[row]);
			}
			else if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[row] != null){
				fields[row] = superDic.fieldsWithSelection[row].field;
				superDic.fieldsWithSelection[row].setBounds(xbegin + labelWidth,y,fieldWidth, fieldHeight);
				superDic.fieldsWithSelection[row].relocateComponents();
				pane.add(superDic.fieldsWithSelection[row]);
			}
			else if (fieldClass == Date.class){
				fields[row] = new KDateChooser();
				fields[row].setBounds(xbegin + labelWidth,y,widthForField, fieldHeight);
				pane.add(fields[row]);
			}
			else if (fieldClass == BufferedImage.class){
				fields[row] = new FieldWithImage(this);
				fields[row].setBounds(xbegin + labelWidth,y,widthForImage, lineHeight * 4);
				pane.add(fields[row]);
			}
			else if (superDic.rowCountsInFields != null && superDic.rowCountsInFields[row] != 1){
				// A column whose row count is not one gets a scrolling multi-line pane as tall as
				// that many lines.
				fields[row] = new JTextPane(); 
				JScrollPane scroll = new JScrollPane(fields[row]);
				scroll.setBounds(xbegin + labelWidth,y,widthForField,(lineHeight*superDic.rowCountsInFields[row]));
				pane.add(scroll);
			}
			else{
				fields[row] = C.makeField(xbegin + labelWidth,y,widthForField, fieldHeight,true, pane);
			}

			// Text fields report edits through the dialog's document and key listeners; date
			// choosers report through their "date" property.
			if (fields[row] instanceof JTextComponent){
				JTextComponent field = (JTextComponent)fields[row];
				field.getDocument().addDocumentListener(documentListener);
				field.addKeyListener(keyListener);
				field.setFont(C.fontDefault);
			}
			else if (fields[row] instanceof JDateChooser){
				JDateChooser field = (JDateChooser) fields[row];
				field.addPropertyChangeListener("date", new PropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent e) {
						setChangesAreMade();
					}
				});
			}
		}
		
		public void fillFieldWithPrimarValue(int line){
			// A negative row means there is no source row to copy from, so the fields stay as
			// drawn.
			if (superDicDtmRow < 0) return;
			Object primarVal = superDic.dtm.getValueAt(superDicDtmRow, line);
			Class fieldClass = superDic.dtm.types[line];
			if (fields[line] != null)
			if (line == iVisitDuration){
				((JComboBox)fields[line]).setSelectedItem(primarVal.toString());
			}
			else if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[line] != null)
				superDic.fieldsWithSelection[line].setSelection(primarVal);
			else if (fieldClass == Date.class){
				// A value of another type leaves the date chooser untouched.
				if (primarVal == null || primarVal instanceof Date) 
					((KDateChooser) fields[line]).setDate((Date)primarVal);
			}
			else if (fieldClass == BufferedImage.class){
				((FieldWithImage) fields[line]).label.setImagePrimar(
						(BufferedImage) primarVal);
			}
			else{
				((JTextComponent) fields[line]).setText((primarVal != null)?
						primarVal + "":"");
			}
		}

		public ValuePair[] getValuesFromFields(){
			// Entries for columns without a field stay null; selection fields are checked before
			// images, combo boxes and parsed text.
			ValuePair[] values = new ValuePair[fields.length];
			for (int i = 0; i < fields.length; i++){
				if (fields[i] == null) continue;
				Object value = null;
				if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[i] != null)
					value = superDic.fieldsWithSelection[i].getValue();
				else if (superDic.dtm.types[i] == BufferedImage.class)
					value = ((FieldWithImage)fields[i]).label.getImagePrimar();
				else if (fields[i] instanceof JComboBox)
					value = ((JComboBox)fields[i]).getSelectedItem();
				else value = C.getValueFromField(superDic.dtm.types[i], fields[i]);
				// A field that fails to parse gets the focus, and null makes checkValues refuse the values.
				if (value instanceof C.ExceptionGettingValueFromString) {
					fields[i].requestFocusInWindow();
					return null;
				}
				values[i] = new ValuePair(superDic.dtm.fieldList[i], value, false, superDic.dtm.isFieldCompulsory(i));
			}
			// doctor_id has no field, so it is always taken from the doctor currently selected in
			// the left panel, not from the row being edited.
			int doctorId = C.leftPanel.getDoctorIdSelected();
			values[iDoctorId] = new ValuePair(superDic.dtm.fieldList[iDoctorId], doctorId, false, false);
			return values;
		}
		
		public boolean insertEntry(){
			// The procedure step comes first: if it fails the visit is not inserted, and a newly
			// made code is already in the procedure field when the base insert reads the values.
			if (insertNewProcedureIntoDicProcedures(null) == false) return false;

			if (super.insertEntry() == false) return false;
			
			return true;
		}

		public boolean saveEntry(){
			// A code different from the opening one means another procedure or none was chosen;
			// insertNewProcedureIntoDicProcedures(null) then updates the chosen one, or creates
			// one when the field is empty. An unchanged code re-prices its own procedure.
			if (primarProcCode.equals(getCodeOfProcedure()) == false)
			{if (insertNewProcedureIntoDicProcedures(null) == false) return false;}
			else{
				if (updateManuallyAddedProcedure() == false) return false; 
			}
			
			if (super.saveEntry() == false) return false;
			
			return true;
		}
		
		/**
		 * insert new procedure into the procedures dictionary

		 * @param procCodeToInsert - код процедуры, если null --> manual_sl_proc_last_number +1
		*/ 		
		boolean insertNewProcedureIntoDicProcedures(String procCodeToInsert){
			String procCode = getCodeOfProcedure();
			Double procedurePrice = C.getDoubleFromString(((JTextField)fields[DicVisits.iVisitPrice]).getText());
			// A price that cannot be parsed stops here, before a procedure is closed or a number is taken.
			if (procedurePrice == null) return false;
			// Without a given code, a filled-in field is treated as an existing procedure to
			// update; only an empty field leads to a new numbered procedure.
			if (procCodeToInsert == null && procCode.equals("") == false){
				return updateManuallyAddedProcedure();
			}

			String nextProcedureCode = null;
			Long nextProcedureNumber = null;
			if (procCodeToInsert == null){
				// The next number is taken from dic_last_numbers; if it comes back as 17, the code
				// becomes ###17.
				nextProcedureNumber = C.writeNextSeqNumber("dic_last_numbers", "manual_sl_proc_last_number");
				if (nextProcedureNumber == null) return false;
				nextProcedureCode = "###" + nextProcedureNumber;
			}
			else{
				nextProcedureCode = procCodeToInsert;
			}

			String procedureName = ((JTextField)fields[DicVisits.iVisitName]).getText().toUpperCase();

			String userCreatedText = "USER CREATED";
			Long level = (long)0;

			W.makeDicProcedures();

			Object[] values = new Object[8];
			values[1] = nextProcedureCode;
			values[2] = procedureName;
			values[3] = userCreatedText;
			values[4] = procedurePrice;
			values[5] = procedurePrice;
			values[6] = level;
			values[7] = 1;
			ArrayList<ValuePair> valuesAdditional = new ArrayList<ValuePair>();
			valuesAdditional.add(new ValuePair("data_open", new Date()));
			C.addDataInAndUserIdIn(valuesAdditional);
			// The record also gets data_open set to now plus the values added by
			// C.addDataInAndUserIdIn; the procedure field then shows the new code so the visit
			// stores it.
			W.dicProcedures.dtm.insertRecord(values, valuesAdditional);
			fieldsWithSelection[iVisitProcedureCode].field.setText(nextProcedureCode);
			return true;
		}

		boolean updateManuallyAddedProcedure(){
			// An empty code has no procedure to update, which counts as success.
			if (getCodeOfProcedure().equals("")) return true;
			if (C.getDoubleFromString(((JTextField)fields[DicVisits.iVisitPrice]).getText()) == null) return false;
			// The procedure is found by selecting it through its code; its id is read from column
			// 0 of the procedures model.
			fieldsWithSelection[DicVisits.iVisitProcedureCode].setSelectionByCode(getCodeOfProcedure());
			Long procId = (Long)W.dicProcedures.dtm.getValueAt(fieldsWithSelection[DicVisits.iVisitProcedureCode].
					getSelectedRowInModel(), 0);
			// Only an open (data_out null), manually added procedure is closed, with data_out and
			// data_close set to now.
			String query = "update " + W.dicProcedures.dtm.tableName + 
					" set data_out = '" + KDate.getMysqlString(new Date()) + "', data_close = '" + KDate.getMysqlString(new Date()) + 
					"' where id = " + procId + 
					" and data_out is null and manually_added = 1";
			int rowUpdated = MyCon.executeUpdateWithRowNumber(query, "Error updating procedure price");
			// A negative count is an update error; zero means no open manual procedure has this
			// id, so the procedure is kept as it is.
			if (rowUpdated < 0) return false;
			if (rowUpdated == 0) return true;

			// The closed row leaves the procedures model and a procedure with the same code,
			// current name and price is inserted; passing the code keeps
			// insertNewProcedureIntoDicProcedures from calling back here.
			int rowOfProcToRemove = W.dicProcedures.dtm.getKeyRow(getCodeOfProcedure(), 1);
			if (rowOfProcToRemove > -1) W.dicProcedures.dtm.removeRow(rowOfProcToRemove);

			return insertNewProcedureIntoDicProcedures(getCodeOfProcedure());
		}

		private String getCodeOfProcedure(){
			return fieldsWithSelection[DicVisits.iVisitProcedureCode].field.getText();
		}
		
		public void buttonOkClicked(){
			// With no changes neither insert nor save runs; a failed insert or save leaves the
			// dialog open.
			if (changesAreMade){
				if (insertingOrEditing){
					if (insertEntry() == false) return;
				}
				else if (saveEntry() == false) return;
			}
			// The visits dictionary, shown in the left panel, is kept (made only if missing) and
			// the doctor filters are reapplied even when nothing changed.
			dispose();
			W.makeDicVisits();
			C.leftPanel.setFiltersForDoctorsVisits(null);
		}
	}
	
	public ArrayList<ValuePair> getAdditionalValuesForInsert(){
		// Every inserted visit also records its creation time and the logged-in user id.
		ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
		additionalValues.add(new ValuePair("data_in", new Date()));
		additionalValues.add(new ValuePair("user_id_in", Integer.valueOf(Password.userid)));
		return additionalValues;
	}

	void setIntegerInModel(int rowInModel){
		// Out-of-range rows are ignored, including -1 from an empty table; ids that are not Long
		// are left as they are.
		if (rowInModel < 0 || rowInModel >= dtm.getRowCount())	return;
		Object id = dtm.getValueAt(rowInModel, 0);
		if (id == null) return;
		if (id instanceof Long){
			dtm.setValueAt(((Long)id).intValue(), rowInModel, 0);			
		}
	}

	public void makeTbl(){
		tbl = new TableVisit(dtm);

	}

	public void prepare(){
		super.prepare();
		for (int i = 0; i < dtm.getRowCount(); i++){
			// Each non-null procedure code is looked up by column 1 of the procedures model, which
			// the constructor has already made.
			String procCode = (String)dtm.getValueAt(i, iVisitProcedureCode);
			if (procCode == null) continue;
			W.dicProcedures.dtm.getKeyRow(procCode, 1);
		}
		C.hideColumn(tbl, iVisitId);
		C.hideColumn(tbl, iVisitProcedureCode);
		C.hideColumn(tbl, iDoctorId);
		tbl.getColumnModel().getColumn(1).setPreferredWidth(500);
		tbl.getColumnModel().getColumn(2).setPreferredWidth(150);
		tbl.getColumnModel().getColumn(3).setPreferredWidth(350);
		tbl.getColumnModel().getColumn(3).setCellRenderer(new CurrencyTableCellRenderer());
	}
}
