/*
 * Shows the number of the last sent package and lets the user set that package's sending result.
 * The constructor lays out a label and field for each value on the inherited dialog. It then fills
 * them from the bill tab's last package id and state. Saving turns the chosen combo entry into a
 * stored code and writes it to last_package_accepted in last_number_arve. After a successful
 * commit it reports the saved result and closes the dialog.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.JDialogForInput;

import connection.MyCon;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class JDialogForInputPackageState extends JDialogForInput {
	
	JLabel jlLastNumber, jlResult;
	JTextField jtfLastNumber;
	ComboBoxResult jcbResult;

	public JDialogForInputPackageState() {
		super(null, Lang.getCaption("KeditingSentPackageResult"), -1, 200);
		setModal(true);
		// With a null layout, the fields are placed by absolute bounds below the welcome label, so
		// the inherited scroll pane and clear button are taken off.
		jpMiddle.setLayout(null);
		jpMiddle.remove(jscroll);
		buttonPanel.remove(buttonClear);
		int labX = 15, labWidth = 160, labeHeight = 20, textX = 179, textWidth = 160;
		jlLastNumber = C.makeLabel(Lang.getCaption("KlastPackageNumber")+":", labX, welcomeLabel.getY() + 32,
				labWidth, 20, SwingConstants.RIGHT, jpMiddle);
		jtfLastNumber = C.makeFormattedField(textX, jlLastNumber.getY(), textWidth, labeHeight, false, jpMiddle, 0, 0);
		jlResult = C.makeLabel(Lang.getCaption("KpackageSendingResult")+":", labX, jlLastNumber.getY() + labeHeight + 8,
				labWidth, 20, SwingConstants.RIGHT, jpMiddle);
		jcbResult = new ComboBoxResult();
		jcbResult.setBounds(textX, jlResult.getY(), textWidth, labeHeight);
		jpMiddle.add(jcbResult);

		// This read runs only after the combo exists, because it sets the combo's selection.
		readLastPackageNumberAndState();
	}

	@Override
	protected void saveAndDispose() {
		int sendingResult = jcbResult.getSelectedResult();
		String query = "update last_number_arve set last_package_accepted = "+sendingResult;
		// If the update or the commit fails, the change is rolled back and the dialog stays open
		// without a message.
		if(!MyCon.executeUpdate(query, "Error saving package sending result.")) {
			MyCon.rollback(); return;
		}
		if(!MyCon.commit()) {
			MyCon.rollback(); return;
		}
		String message = Lang.getCaption("KthePackageSendingResultIsSavedAs")+": \""+jcbResult.getSelectedItem()+"\"";
		JOptionPane.showMessageDialog(C.mainFrame, message, "", JOptionPane.INFORMATION_MESSAGE);
		dispose();
	}

	void readLastPackageNumberAndState() {
		if(!readLastPNumberAndStateReal()) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error reading last package state and number.", "", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Returns false, leaving the field empty and the combo at its default, when the bill tab gives
	 * no package id, or a state that is null or below -1. For example, a state of 1 selects
	 * Accepted.
	 */
	boolean readLastPNumberAndStateReal() {
		Long lastPackageId = C.mainFrame.rightPanel.tabBill.getLastSentPackageId();
		if(lastPackageId == null)
			return false;
		Integer packageSendingResult = C.mainFrame.rightPanel.tabBill.getLastPackageState();
		if(packageSendingResult == null || packageSendingResult < -1)
			return false;
		jtfLastNumber.setText(lastPackageId.toString());
		jcbResult.setSelectedIndexByResult(packageSendingResult);
		return true;
	}

	class ComboBoxResult extends JComboBox {
		/**
		 * These are combo indexes, not stored codes. Index 0 (not sent) maps to code 0, index 1
		 * (accepted) to code 1 and index 2 (not accepted) to code -1.
		 */
		public static final int CNotSent = 0, CAccepted = 1, CNotAccepted = 2;
		public ComboBoxResult() {
			super(new String[] {Lang.getCaption("KnotSent"), Lang.getCaption("Kaccepted"), Lang.getCaption("KnotAccepted")});
		}
		public void setSelectedIndexByResult(int sendingResult) {
			// Any code other than -1 and 1, such as 0 or 5, shows as Not sent.
			if(sendingResult == -1) setSelectedIndex(CNotAccepted);
			else if(sendingResult == 1) setSelectedIndex(CAccepted);
			else setSelectedIndex(CNotSent);
		}
		public int getSelectedResult() {
			switch(getSelectedIndex()) {
			case CAccepted:
				return 1;
			case CNotAccepted:
				return -1;
			default:
				return 0;
			}
		}
	}
	
	/**
	 * Gives the Accepted and Not accepted rows their small icons. Not sent has no icon because
	 * slot 0 stays null. Index -1, which is used for the closed combo's display, also gets no
	 * icon.
	 */
	ListCellRenderer getRendererForComboResult() {
		final ImageIcon[] icons = new ImageIcon[3];
		icons[ComboBoxResult.CAccepted] = C.imageOkSmall;
		icons[ComboBoxResult.CNotAccepted] = C.imageRemoveSmall;
		return new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel comp = new JLabel();
				comp.setIcon(index > 0 && index < icons.length ? icons[index] : null);
				comp.setText(value != null ? String.valueOf(value) : "");
				return comp;
			}
		};
	}
}
