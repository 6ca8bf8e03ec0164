/*
 * Table that shows the rows of a day (patients, contacts and events) and reacts to mouse clicks.
 * Column 0 holds the table id, where 1 is a patient, 2 a contact and 4 an event. A left double
 * click on an event hands the edit to FrameEvents, and on any other row it opens the contact
 * popup. A right click first selects the row under the pointer, then opens the popup for that row.
 * A chosen popup item carries a number from 1 to 4, which is passed with the row's id to the
 * matching patient or contact table in the left panel.
 */
package K.events;

import K.C;
import K.FrameEvents;
import K.Lang;
import K.common.helpingClasses.mail.EMail;

import V.Access;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JTableEvents extends JTable {
	public final static int CRowHeight = 32;

	FrameEvents superW;
	
	//=====================================================================================================================
	
	public JTableEvents (TableModel dtm, FrameEvents superWP) {
		super(dtm);
		superW = superWP;
		
		getColumnModel().getColumn(0).setCellRenderer(new TableCellRendererFromTable());
		// The id column stays in the model for performPopupPatient to read, but it is not meant to
		// be shown.
		C.hideColumn(this, AnythingTableModelEvents.iId);
		getColumnModel().getColumn(0).setPreferredWidth(400);
		getColumnModel().getColumn(2).setPreferredWidth(1000);
		
		addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent arg0) {
			super.mouseClicked(arg0);
			// Only a left-button double click starts an action. A single left click just moves the
			// selection as usual.
			if (arg0.getButton() == MouseEvent.BUTTON1 && arg0.getClickCount() == 2) {
				doubleClickedOnRow(arg0);
			}
			else if (arg0.getButton() == MouseEvent.BUTTON3) {
				// Selecting first matters because every later step reads the selected row, not the
				// point that was clicked.
				setSelectedRowByMouse();
				showPopup(arg0);
			}
		}});
		setRowHeight(CRowHeight);
	} // constructor
	
	//=====================================================================================================================
	
	protected void setSelectedRowByMouse() {
		final int tableRow = C.rowAtMouse(this);
		// A negative row means there is no row under the pointer, and the old selection is left as
		// it is.
		if (tableRow >= 0) {
			setRowSelectionInterval(tableRow, tableRow);
		}
	} // setSelectedRowByMouse()
	
	//=====================================================================================================================
	
	public Integer getTableIdInSelectedRow() {
		final int rowInTbl = getSelectedRow();
		if (rowInTbl < 0) {
			return null;
		}
		// The view row is converted because sorting or filtering can put view rows in a different
		// order from the model rows.
		final int rowInModel = convertRowIndexToModel (rowInTbl);
		return (Integer) getModel().getValueAt(rowInModel, AnythingTableModelEvents.iTableId);
	} // getTableIdInSelectedRow()
	
	//=====================================================================================================================
	
	// edit or popup on patient or contact
	protected void doubleClickedOnRow(MouseEvent me) {
		if (getSelectedRow() < 0) { // no row selected
			return;
		}
		final Integer tableId = getTableIdInSelectedRow();
		// A null id or any id other than 4 is treated as a patient or contact. For example, id 1
		// opens the popup and id 4 goes on to editing.
		if (tableId == null || tableId != 4) { // not event
			showPopupForPatientOrContact(me);
			return;
		}
		// here if tableId == 4
		if (tableId == 4) {
			superW.editButtonClicked();			
		}
	} // doubleClickedOnRow()
	
	//=====================================================================================================================
	
	// popup on patient, contact or event
	protected void showPopup (MouseEvent me) {
		if (getSelectedRow() < 0) { // no row selected
			return;
		}
		final Integer tableId = getTableIdInSelectedRow();
		if (tableId == null || tableId != 4) { // not event
			showPopupForPatientOrContact(me);
			return;
		}
		// here if tableId == 4
		showPopupForEvent(me);
	} // showPopup()

	//=====================================================================================================================
	
	protected void showPopupForPatientOrContact (MouseEvent me) {
		ActionListener listenerPatient = new ActionListener() { public void actionPerformed(ActionEvent arg0) {
			performPopupPatient(arg0.getActionCommand());
		}};		
		final JPopupMenu patientPopupMenu = new JPopupMenu("");
		// Items get the numbers 1 to 4 in the order email, SMS, Skype, call. The switches in
		// performPopupForPatient and performPopupForContact read the same numbers, so any change
		// to the items must keep both in step.
		int i = 1;
		C.addPopupItem(i++, Lang.getCaption("KsendEmail"), patientPopupMenu, listenerPatient);
		C.addPopupItem(i++, Lang.getCaption("KsendSMS"), patientPopupMenu, listenerPatient);
		C.addPopupItem(i++, Lang.getCaption("KcallSkype"), patientPopupMenu, listenerPatient);
		C.addPopupItem(i++, Lang.getCaption("Kcall"), patientPopupMenu, listenerPatient);
		patientPopupMenu.show(this, me.getPoint().x, me.getPoint().y);
	}
	
	//=====================================================================================================================
	
	protected void performPopupPatient (String actionCommand) {
		// JTable.getValueAt takes view indices, so the view row is used with the view position of
		// the id column. The cast is to Long because addRow stores a long, which is boxed as Long.
		final Long id = (Long) getValueAt(getSelectedRow(), convertColumnIndexToView(AnythingTableModelEvents.iId));
		if (id == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. id is not determined.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		final Integer tableId = getTableIdInSelectedRow();
		if (tableId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error. table id is not determined.", "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A null result means the command was not a number, and the action stops there.
		final Integer actionInt = C.getIntegerFromString(actionCommand, "Error. Action command is not determined.");
		if (actionInt == null) {
			return;
		}
		// Any table id other than 1 or 2 does nothing.
		if (tableId == 1) { // patients
			performPopupForPatient(actionInt, id);
		}
		else if (tableId == 2) { // contacts
			performPopupForContact(actionInt, id);
		}
	}  // performPopupPatient()
	
	//=====================================================================================================================

	protected void performPopupForPatient (int actionCommand, Long id) {
		int rowInTbl = C.leftPanel.getPatientRowInTblById(id);
		// A patient hidden by the current search is found by clearing the search text, applying
		// the filter again and looking once more. The warning comes only if the patient is still
		// missing.
		if (rowInTbl < 0) { // means that the patient is not in current filtering
			C.leftPanel.jtfFindPatient.setText(""); // clear fitering
			C.leftPanel.setFilterForPatient(); // set again
			rowInTbl = C.leftPanel.getPatientRowInTblById(id);
			if (rowInTbl < 0) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotFound"), "",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// here if rowInTbl >= 0
		switch (actionCommand) {
		case 1: // email
			EMail.sendMail(rowInTbl, C.leftPanel.tablePatient, "email");
			break;
		case 2: // sms
			// The name of the mobile number column differs by table: "cellular" for patients and
			// "tel_m" for contacts.
			EMail.sendSMS(rowInTbl, C.leftPanel.tablePatient, "cellular");
			break;
		case 3: // skype
			Access.callSkype(rowInTbl, C.leftPanel.tablePatient);
			break;
		case 4: // call
			C.leftPanel.callPatient(rowInTbl);
			break;
		// Numbers outside 1 to 4 are ignored.
		default:
			break;
		}
	} // performPopupForPatient()
	
	//=====================================================================================================================

	protected void performPopupForContact (int actionCommand, Long id) {
		int rowInTbl = C.leftPanel.getContactRowInTblById(id);
		// The same retry is used as for patients: the search text of the patient field is cleared,
		// the filter is applied again and the lookup is repeated.
		if (rowInTbl < 0) { // means that the contact is not in current filtering
			C.leftPanel.jtfFindPatient.setText(""); // clear fitering
			C.leftPanel.setFilterForPatient(); // set again
			rowInTbl = C.leftPanel.getContactRowInTblById(id);
			if (rowInTbl < 0) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcontactNotFound"), "",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}					
		switch (actionCommand) {
		case 1: // email
			EMail.sendMail(rowInTbl, C.leftPanel.tableContacts, "email");
			break;
		case 2: // sms
			EMail.sendSMS(rowInTbl, C.leftPanel.tableContacts, "tel_m");
			break;
		case 3: // skype
			Access.callSkype(rowInTbl, C.leftPanel.tableContacts);
			break;
		case 4: // call
			C.leftPanel.callContact(rowInTbl);
			break;
		default:
			break;
		}
	} // performPopupForContact()
	
	//=====================================================================================================================
		
	protected void showPopupForEvent (MouseEvent me) {
		
	} // showPopupForEvent()
	
	//=====================================================================================================================
} // class JTableEvents
