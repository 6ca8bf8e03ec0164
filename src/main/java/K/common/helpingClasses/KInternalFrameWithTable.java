/*
 * Abstract internal frame around a JTable that lazily builds add, edit, delete and exit buttons,
 * each wired to an overridable click method. A button getter creates its button on the first call,
 * with caption and tooltip from Lang, and returns the same instance on later calls. Edit and
 * delete first require a selected row. Delete then asks for confirmation and calls
 * deleteSelectedRecord, and removes the row from dtm only if that call succeeds. Subclasses supply
 * the model and override showAddingEntryDialog and deleteSelectedRecord, and must set tbl and dtm
 * before edit or delete is clicked.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class KInternalFrameWithTable extends KInternalFrame {

	protected AnythingTableModel dtm;
	protected JTable tbl;
	protected JScrollPane scroll;
	protected KDate lastKDate;

	public KInternalFrameWithTable(String title) {
		super(title);
	}

	protected abstract AnythingTableModel getAnythingTableModel();
	
	public ButtonWithActionListener getAddNewButton() {
		if (addNewButton == null) {
			addNewButton = new ButtonWithActionListener(Lang.getCaption("Kadd"), C.imageAdd, getAddNewButtonListener());
			addNewButton.setToolTipText(Lang.getCaption("Kadd"));
		}
		return addNewButton;
	}

	public ActionListener getAddNewButtonListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewButtonClicked();
			}
		};
	}

	/**
	 * Adding opens the same dialog as editing, but passes false so it is not filled from the
	 * selected row.
	 */
	public void addNewButtonClicked() {
		showAddingEntryDialog(false);
	}

	/**
	 * Does nothing by default. Edit passes true and add passes false.
	 */
	public void showAddingEntryDialog(boolean fillWithPrimarValues) {	};

	public ButtonWithActionListener getEditButton() {
		if (editButton == null) {
			editButton = new ButtonWithActionListener(Lang.getCaption("Kedit"), C.imageEdit, getEditButtonListener());
			editButton.setToolTipText(Lang.getCaption("Kedit"));
		}
		return editButton;
	}

	public ActionListener getEditButtonListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editButtonClicked();
			}
		};
	}

	public void editButtonClicked() {
		if (!checkForRowSelected())
			return;

		showAddingEntryDialog(true);
	}

	/**
	 * getSelectedRow is -1 when nothing is selected, so the user sees a warning and the caller
	 * stops.
	 */
	protected boolean checkForRowSelected() {
		if (tbl.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, Lang.getCaption("KeditedRowIsNotDetermined"), "",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	public ButtonWithActionListener getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new ButtonWithActionListener(Lang.getCaption("Kdelete"), C.imageDelete,
					getDeleteButtonListener());
			deleteButton.setToolTipText(Lang.getCaption("Kdelete"));
		}
		return deleteButton;
	}

	public ActionListener getDeleteButtonListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteButtonClicked();
			}
		};
	}

	public boolean deleteButtonClicked() {
		if (!checkForRowSelected())
			return false;

		// Any result other than 0 from the confirmation dialog cancels the deletion.
		if (YesOrNoCancelDialog.showIt(null, Lang.getCaption("KdeleteEntry") + "?", JOptionPane.QUESTION_MESSAGE,
				1) != 0)
			return false;

		if (!deleteSelectedRecord())
			return false;
		// The selected view index is converted to a model index so the right row is removed when
		// the table is sorted or filtered.
		dtm.removeRow(tbl.convertRowIndexToModel(tbl.getSelectedRow()));
		return true;
	}

	/**
	 * By default deletion is allowed without touching any storage. An override that returns false
	 * keeps the row in the table.
	 */
	protected boolean deleteSelectedRecord() {
		return true;
	}

	public ButtonWithActionListener getExitButton() {
		if (exitButton == null) {
			exitButton = new ButtonWithActionListener(Lang.getCaption("Kexit"), C.imageExit, getExitButtonListener());
			exitButton.setToolTipText(Lang.getCaption("Kexit"));
		}
		return exitButton;
	}

	public ActionListener getExitButtonListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButtonClicked();
			}
		};
	}

	/**
	 * Only hides the frame, so it and its button state survive for a later setVisible(true).
	 */
	public void exitButtonClicked() {
		setVisible(false);
	}

	protected ArrayList<JButton> buttons;
	protected ButtonWithActionListener selectButton;
	protected ButtonWithActionListener cancelButton;
	protected ButtonWithActionListener addNewButton;
	protected ButtonWithActionListener editButton;
	protected ButtonWithActionListener deleteButton;
	protected ButtonWithActionListener exitButton;
}
