/*
 * Edits the referral note of the visit chosen in the patient card. Show first checks that a
 * patient and a visit are chosen, then the constructor builds the modal dialog and loads any row
 * already stored for that visit. OK saves the note. ReferralID is shared by readReferral and
 * saveReferral: once a row is found or inserted, later saves pass that id to sql.setTypicalNote
 * instead of inserting again. The dialog stays open when a save fails.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KPanel;

import V.sql;

import connection.MyCon;
import connection.Password;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog of the patient card's "create form" button: the referral form (table `referrals`)
 * of the visit open in the card, one row per visit. Its text is the note, written by
 * sql.setTypicalNote; an existing form of the visit is shown for editing.
 */
public class dialogSend extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Dialog size in pixels. initialize centres a box of this size on the screen; on a 1920x1080
	 * screen the top-left corner is (710, 340).
	 */
	private int windowH = 400;
	private int windowW = 500;
	private Long PatientID;
	private Long VisitID;
	/**
	 * Null until readReferral finds a row or saveReferral inserts one. saveReferral inserts only
	 * while this is null.
	 */
	private Integer ReferralID;
	private JTextArea taNote;

	/**
	 * Shows a message and opens nothing when there is no patient or no visit. The patient check
	 * comes first, so with neither chosen only the patient message appears.
	 */
	public static void Show() {
		Long patientId = C.leftPanel.getPatientId();
		if (patientId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientIsNotDetermined"));
			return;
		}
		Long visitId = C.tabPatientCard.blankPacientCard.getVisitId();
		if (visitId == null) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidntSelectVisit"));
			return;
		}
		dialogSend dialog = new dialogSend(C.mainFrame, patientId, visitId);
		dialog.setVisible(true);
	}

	public dialogSend(Frame owner, Long patientId, Long visitId) {
		super(owner);
		PatientID = patientId;
		VisitID = visitId;
		initialize();
	}

	private void initialize() {
		setTitle(Lang.getCaption("KcreateForm"));
		setModal(true);
		int h = Toolkit.getDefaultToolkit().getScreenSize().height;
		int w = Toolkit.getDefaultToolkit().getScreenSize().width;
		setBounds((w - windowW) / 2, (h - windowH) / 2, windowW, windowH);
		// The content must be built before readReferral, which writes into the taNote created in
		// getContent.
		setContentPane(getContent());
		readReferral();
	}

	private JPanel getContent() {
		KPanel ContentPan = new KPanel();
		ContentPan.setLayout(null);
		ContentPan.addComponent(new JLabel(Lang.getCaption("Kpatient") + ": " + C.leftPanel.getPatientName()), 2, 2, 96, 7);
		ContentPan.addComponent(new JLabel(Lang.getCaption("KvisitDate") + ": "
				+ new KDate(C.tabPatientCard.blankPacientCard.getCurrentVisitDate()).toString()), 2, 10, 96, 7);
		ContentPan.addComponent(new JLabel(Lang.getCaption("Knote") + ":"), 2, 18, 96, 7);
		taNote = new JTextArea();
		taNote.setLineWrap(true);
		taNote.setWrapStyleWord(true);
		ContentPan.addComponent(new JScrollPane(taNote), 2, 26, 95, 55);
		JButton bOk = new JButton();
		bOk.setIcon(C.imageOK);
		bOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is hidden only when saveReferral reports success, so after a failed
				// save the typed text is still there.
				if (saveReferral()) {
					setVisible(false);
				}
			}
		});
		ContentPan.addComponent(bOk, 60, 85, 18, 10);
		JButton bCancel = new JButton();
		bCancel.setIcon(C.imageExit);
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		ContentPan.addComponent(bCancel, 80, 85, 18, 10);
		return ContentPan;
	}

	/**
	 * Reads the form already made for the visit, if any.
	 */
	private void readReferral() {
		try {
			PreparedStatement stm = MyCon.connection1.prepareStatement("select id, note from referrals where visit_id = ?");
			stm.setLong(1, VisitID);
			ResultSet rs = stm.executeQuery();
			// rs.next() is tried once, so the first matching row is loaded. With no row,
			// ReferralID stays null and the text area stays empty.
			if (rs.next()) {
				ReferralID = rs.getInt(1);
				taNote.setText(rs.getString(2));
			}
			stm.close();
		} catch (SQLException e) {
			MyCon.showError(e, null, null);
		}
	}

	/**
	 * Creates the visit's form row when there is none, then writes its note.
	 */
	private boolean saveReferral() {
		try {
			// Only the bookkeeping columns are inserted: patient, visit, current user and the
			// current time. The note goes in afterwards through sql.setTypicalNote, and
			// MyCon.commit runs only after both steps.
			if (ReferralID == null) {
				PreparedStatement stm = MyCon.connection1.prepareStatement(
						"insert into referrals (patient_id, visit_id, user_id_in, data_in) values (?, ?, ?, ?)",
						Statement.RETURN_GENERATED_KEYS);
				stm.setLong(1, PatientID);
				stm.setLong(2, VisitID);
				stm.setInt(3, Password.userid);
				stm.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
				stm.executeUpdate();
				// The generated key is read back so that setTypicalNote gets the new row's id, and
				// a second OK on the same dialog does not insert again.
				ResultSet rs = stm.getGeneratedKeys();
				if (rs.next()) {
					ReferralID = rs.getInt(1);
				}
				stm.close();
			}
			sql.setTypicalNote(ReferralID, taNote.getText());
			// The value returned by MyCon.commit decides whether OK closes the dialog.
			return MyCon.commit();
		} catch (SQLException e) {
			// A SQL failure in either step is shown with the "note was not saved" caption and
			// returns false, which keeps the dialog open.
			MyCon.showError(e, Lang.getCaption("KnoteWasNotSaved"), null);
			return false;
		}
	}
}
