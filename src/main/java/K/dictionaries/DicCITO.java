/*
 * Shows CITO records from cito_view in a dialog filtered to one date, lets the user add or edit a
 * record through the nested entry form, and lets the user pick a record for the registry tab. The
 * entry form writes to the cito table with an insert or an update. On success it commits, rereads
 * the table model and refreshes the registry days; on failure it rolls back. New records take
 * patient, doctor and visit type from the left panel, not from the form. The popup adds a contacts
 * submenu whose actions first look up the patient of the selected row. The date field must be set
 * before renderDicAndSetVisible, which puts it in the title.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.mail.EMail;

import V.Access;
import V.sql;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

public class DicCITO extends Dic {

	private static final long serialVersionUID = 1L;
	/**
	 * Column positions in the table model; the same constants index the entry form's fields array.
	 */
	public static final int iCitoId = 0;
	public static final int iDate = 1;
	public static final int iPatient = 2;
	public static final int iDoctor = 3;
	public static final int iVisit = 4;
	public static final int iAction = 5;
	/**
	 * Read by the entry form to choose between insert and update, and between a new row and the
	 * selected one; editButtonClicked sets it to false.
	 */
	public boolean isNewButton;
	
    /**
     * Day shown by the dialog: renderDicAndSetVisible puts it in the title, and setFilters adds a
     * date filter only when it is non-null.
     */
    public KDate date = null;
    /**
     * Patient of the selected row, stored by setSelectedIdPatient and read by each contact action
     * right after that call.
     */
    private Long patientId;
	
	public DicCITO() {	
		super("CITO", new Rectangle(15, 25, 70, 50));
		dictionaryId = 1015;
		// Six columns, given as display types, captions and select expressions on cito_view;
		// patient and doctor names are concatenated from their name parts.
		this.dtm = new AnythingTableModelWithSqlAndSorting(new Class[] { 
				Integer.class, Date.class, String.class, 
				String.class, String.class, String.class }, 
				new String[] { "id", Lang.getCaption("Kdate"), 
				Lang.getCaption("patient"),
				Lang.getCaption("Kdr"), Lang.getCaption("VvisitType"), 
				Lang.getCaption("Vnote") }, 
				new String[] { "id", "date",  
				"concat(lastname, ' ', firstname) as patient", 
				"concat(fam, ' ', im) as doctor", "name as visit", "action" });
		// Date, patient and doctor are required. checkNewCITO reads this array by position against
		// the insert values, so both must keep the same order.
		this.dtm.compulsoryFields = new boolean[] { false, true, true, true, false, false };
		this.dtm.tableName = "cito_view";
		this.dtm.orderField = "id";
		this.dtm.dataOutFieldExists = true;
		setDicSelectionOrEdition(2);
	}
	
	@Override
	public AddingEntry getAddingEntry(boolean fillWithPrimarValues) {
		return new AddingEntryDicCITO(this, fillWithPrimarValues);
	}

	class AddingEntryDicCITO extends AddingEntry {

		private static final long serialVersionUID = 1L;

		public AddingEntryDicCITO(Dic superDic, boolean fillWithPrimarValues) {
			super(superDic, fillWithPrimarValues);
		}
	
		@Override
		public void fillFieldsWithPrimarValues() {
			// A negative row means a new entry: the date defaults to now, and patient, doctor and
			// visit reason come from the left panel's current selection.
			if (superDicDtmRow < 0) {
				((KDateChooser) fields[iDate]).setDate(new Date());
				String patient = C.leftPanel.getPatientNameById(C.leftPanel.getHighlightedPatientId());
				String doctor = C.leftPanel.getDoctorName();
				String visit = C.leftPanel.getVisitReason();
				((JTextComponent) fields[iPatient]).setText(patient);
				((JTextComponent) fields[iDoctor]).setText(doctor);
				((JTextComponent) fields[iVisit]).setText(visit);
			} else {
				// Editing copies every column of the selected model row into the form. It then
				// locks the name fields, because buttonOkClicked only writes date and action on
				// update.
				for (int i = 0; i < fields.length; i++) {
					fillFieldWithPrimarValue(i);
				}
				((JTextComponent) fields[iPatient]).setEditable(false);
				((JTextComponent) fields[iDoctor]).setEditable(false);
				((JTextComponent) fields[iVisit]).setEditable(false);
				// Resets the change state after loading, so the loaded values do not count as user
				// edits.
				setChangesUnMade();
			}
		}
		
		@Override
		public void buttonOkClicked() {
			boolean result = false;
			if (DicCITO.this.isNewButton) { // building array of values for inserting 
							  	// into db.
				ValuePair[] values = { 
						new ValuePair("id", null), 
						new ValuePair("date", new KDate(
								((KDateChooser) fields[iDate]).getDate())
								.toMysqlString()), 
						new ValuePair("id_patient", 
								C.leftPanel.getHighlightedPatientId()), 
						new ValuePair("id_doctor", 
								C.leftPanel.getDoctorIdSelected()),
						new ValuePair("id_visit", 
								C.leftPanel.getVisitType()), 
						new ValuePair("action", 
								(((JTextComponent) fields[iAction])
										.getText()))};	
				// Returns with the dialog still open when a required value is empty; nothing has
				// been written at that point.
				if (!checkNewCITO(values))
					return;

				result = Mysql.makeInsert("cito", values, null, true);
				// After an insert, updateFieldsWithSelection gets the last model row index.
				if (result)
					updateFieldsWithSelection(superDic.dtm.getRowCount() - 1);
			} else {
				// The id comes from column 0 of the model row chosen by determineRowInSuperDic.
				// Only date and action are updated, and the stored patient, doctor and visit are
				// left unchanged.
				Object Id = superDic.dtm.getValueAt(superDicDtmRow, 0);
				ValuePair[] values = {
						new ValuePair("date", new KDate(
								((KDateChooser) fields[iDate]).getDate())
								.toMysqlString()),
						new ValuePair("action", (((JTextComponent) fields[iAction])
								.getText()))};
				// The id is parsed from its string form, so it works whatever numeric type the
				// cell holds.
				ValuePair[] valuesWhere = { 
						new ValuePair("id",	new Integer(Id.toString())) };
														  	
				result = Mysql.makeUpdate("cito", values, null, valuesWhere);
				if (result)
					updateFieldsWithSelection(superDicDtmRow);
			}
			
			// Commit, reload, registry refresh and closing happen only on success; otherwise the
			// transaction is rolled back and the form stays open.
			if (result) {
                MyCon.commit();
                superDic.dtm.readTable();
                C.tabRegistry.refreshDays();
                dispose();
            } else
            	MyCon.rollback();
		}
		
		/**
		 * Returns false at the first required position whose value is empty. For example, an empty
		 * patient id at index 2 shows the warning, and buttonOkClicked returns without inserting.
		 */
		boolean checkNewCITO(ValuePair[] values) {
			for (int i = 0; i < values.length; i++)
				if (DicCITO.this.dtm.compulsoryFields[i] && !isValueNotEmpty(values[i].value)) {
						JOptionPane.showMessageDialog(this, 
								Lang.getCaption("KyouDidn'tFillAllCompulsoryFields"), 
								"", JOptionPane.WARNING_MESSAGE);
						return false;
				}
			return true;
		}
	
		@Override
		public void determineRowInSuperDic() {
			// When insertingOrEditing is set, row -1 is forced, and fillFieldsWithPrimarValues
			// treats that as a new entry.
			if (insertingOrEditing) {
				superDicDtmRow = -1;
				return;
			}
			int selRow = superDic.tbl.getSelectedRow();
			// With no selection in the table, the previous superDicDtmRow is kept.
			if (selRow < 0)
				return;
			if (DicCITO.this.isNewButton)
				superDicDtmRow = -1;
			else
				superDicDtmRow = superDic.tbl.convertRowIndexToModel(selRow);
		}
	}
	
    @Override
	protected JPopupMenu getPopupMenu() {
		// Each visible, enabled button becomes a menu item whose action command is its index in
		// buttons.
		ActionListener actionListenerForPopup = this.getActionListenerForPopup();
		JPopupMenu popupMenu = new JPopupMenu();
		for (int i = 0; i < buttons.size(); i++) {
			JButton button = buttons.get(i);
			if (button != null && button.isVisible() && button.isEnabled()) {
				JMenuItem item = new JMenuItem(button.getText());
				item.setActionCommand(String.valueOf(i));
				item.addActionListener(actionListenerForPopup);
				item.setIcon(button.getIcon());
				popupMenu.add(item);
			}
		}
		// The contacts submenu is appended after all button items.
		popupMenu.add(getSubMenuContacts());
		return popupMenu;
	}
    
    public JMenu getSubMenuContacts() {
		JMenu contacts = new JMenu(Lang.getCaption("Kcontacts"));
		// The numbers 9 to 12 match the cases of listenerPatientContacts, so changing one side
		// means changing the other.
		C.addMenuItem(9, Lang.getCaption("KsendEmail"), contacts, listenerPatientContacts, C.imageEMail);
		C.addMenuItem(10, Lang.getCaption("KsendSMS"), contacts, listenerPatientContacts, C.imageSMS);
		C.addMenuItem(11, Lang.getCaption("KcallSkype"), contacts, listenerPatientContacts, C.imageSkype);
		C.addMenuItem(12, Lang.getCaption("Kcall"), contacts, listenerPatientContacts, C.imagePhone);
		contacts.setIcon(C.imageContacts);
		return contacts;
	}
	
	/**
	 * Обрабатывает нажатие кнопок в разделе "Контакты"
	 */
	ActionListener listenerPatientContacts = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The action command is parsed as an integer; values other than 9 to 12 fall through
			// and do nothing.
			switch (new Integer(ae.getActionCommand()).intValue()) {
			case 9:
				sendMail();
				break;
			case 10:
				sendSMS();
				break;
			case 11:
				callSkype();
				break;
			case 12: 
				callPatient();
				break;
			}
		}
	};
	
	/**
	 * Отправляет письмо выбранному пациенту.
	 */
	private void sendMail() {
		 if (setSelectedIdPatient()) {
			// The patient's row in the left panel table is looked up by id, because EMail takes a
			// row and a table plus the column to read.
			int iPatientId =  C.leftPanel.getPatientRowInTblById(patientId);
			EMail.sendMail(iPatientId, C.leftPanel.tablePatient, "email");
		}
	}
	
	/**
	 * Отправляет СМС выбранному пациенту.
	 */
	private void sendSMS() {
		 if (setSelectedIdPatient()) {
			int iPatientId = C.leftPanel.getPatientRowInTblById(patientId);
			EMail.sendSMS(iPatientId, C.leftPanel.tablePatient, "cellular");
		}
	}

	/**
	 * Звонит выбранному пациенту по Skype (если запущен).
	 */
	private void callSkype() {
		if (setSelectedIdPatient()) {
			// The Skype name is fetched by patient id and handed straight to Access.callSkype.
			String skype = sql.getSkype(patientId, "patient");
			Access.callSkype(skype);
		}
	}
	
	/**
	 * Звонит выбранному пациенту.
	 */
	private void callPatient() {
		if (setSelectedIdPatient())
			C.leftPanel.callPatientById(patientId);
	}
	
	@Override
	public void prepare() {
		// selectButton is removed after remakeButtons rebuilds the list and before drawButtons
		// lays it out, so it does not appear. The add button gets a CITO-specific caption and
		// tooltip.
		super.prepare();
		C.hideColumn (tbl, iCitoId);
		addNewButton.setText(Lang.getCaption("VcitoInsertFuture"));
		addNewButton.setToolTipText(Lang.getCaption("VcitoInsertFuture"));
		remakeButtons();
		buttons.remove(selectButton);
		drawButtons();
	}
	
	@Override
	public void renderDicAndSetVisible(int dicSelectionOrEdition) {
		setDialogBounds();
		setTitle("CITO " + date.toString());
		// A fresh row sorter and date filter are installed each time the dialog is shown, so the
		// rows follow the current date.
		setFilters(tbl);
		// Clears the previous choice so that a stale row is not reported.
		selectedRow = -1;
		setVisible(true);
	}
	
	// Эта кнопка не имеет смысла в данном словаре
	@Override
	public void selectButtonClicked() {
	}
	
	@Override
	public void addNewButtonClicked() {
		// This button picks a CITO rather than adding one. It stores the selected id in
		// C.tabRegistry.IdCITO and hides the dialog, but only if checkCITO finds patient, doctor
		// and visit all set.
		int selRowInTable = tbl.getSelectedRow();
		if (selRowInTable < 0) {
			JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("KyouDidNotSelectARow"), "",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		selectedButtonWasClicked = true;
		selectedRow = tbl.convertRowIndexToModel(selRowInTable);
		// The id is read with the view index, since tbl.getValueAt uses view coordinates;
		// selectedRow, above, holds the model index.
		int IdCITO = new Integer(tbl.getValueAt(selRowInTable, iCitoId).toString());
		if (!checkCITO(IdCITO)) 
			return;
		C.tabRegistry.IdCITO = IdCITO;
		setVisible(false);
	}
	
	@Override
	public void editButtonClicked() {
		isNewButton = false;
		// isNewButton is cleared first so the entry form opens in update mode.
		if (!checkForRowSelected())
			return;
		showAddingEntryDialog(true);
	}
	
	@Override
	public void exitButtonClicked() {
		// Closing refills the registry and repaints its days before the dialog is hidden.
		C.tabRegistry.fillRegistry(false);
		C.tabRegistry.repaintDays();
		setVisible(false);
	}
	
	/**
	 * Устанавливает фильтр строк таблицы по выбранной дате.
	 */
	private void setFilters(JTable tbl) {
		tbl.setRowSorter (new TableRowSorter<>(tbl.getModel())); 
		ArrayList<RowFilter<Object, Object>> filters = new ArrayList<>(
				2);
		if (date != null)
			filters.add(RowFilter.regexFilter(date.toMysqlString(), iDate));
		RowFilter<Object, Object> andFilter = RowFilter.orFilter (filters); 
		TableRowSorter<DefaultTableModel> sorter = (TableRowSorter<DefaultTableModel>)tbl.getRowSorter();
		sorter.setRowFilter (andFilter);
	}
	
	/** Проверяет целостность информации для данного CITO: 
	 * 	пациент, врач и тип визита должны быть заданы. 
	 * 	@param IdCITO id проверяемого CITO.
	 * */
	private boolean checkCITO (int IdCITO) {
		// The ids default to 0. A missing row, or a NULL column (getInt returns 0 for it), fails
		// the positivity check below.
		int id_patient = 0, id_doctor = 0, id_visit = 0;
		MyCon.executeQuery("select id_patient, id_doctor, id_visit from cito " 
							+ "where id = " + IdCITO);
		try {
			// The query result is read from the shared MyCon.resultset1 filled by the call above.
			if (MyCon.resultset1.next()) {
				id_patient = MyCon.resultset1.getInt(1);
				id_doctor = MyCon.resultset1.getInt(2);
				id_visit = MyCon.resultset1.getInt(3);
			}
		} catch (SQLException e) {
			// A read error is shown to the user and counts as a failed check.
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return false;
		}
		try {
			// All three ids must be positive. For example, a record with id_visit 0 shows the
			// incomplete-data message and returns false.
			if (id_patient > 0 && id_doctor> 0 && id_visit > 0) 
				return true;
			JOptionPane.showMessageDialog(C.mainFrame, 
					Lang.getCaption("VcitoNotAllFieldsPresent"));
			return false;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, e.getMessage());
			return false;	
		}
	}
	
	/** 
	 * Id пациента, которому звоним 
	 */
	private boolean setSelectedIdPatient() {
		// Reads the CITO id through the view row, then asks the database for that record's
		// patient. A missing selection or a null patient id shows an error and returns false.
		int rowInTbl = tbl.getSelectedRow();
		if ( rowInTbl < 0) {
			JOptionPane.showMessageDialog (C.mainFrame, 
					"ERROR 2303: " + Lang.getCaption("KyouDidNotSelectARow"), 
					"", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		int IdCITO = new Integer(tbl.getValueAt(rowInTbl, iCitoId).toString());
		patientId = sql.getIdPatientByCITO(IdCITO);
		if (patientId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2301: Patient id is null.", "", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}
