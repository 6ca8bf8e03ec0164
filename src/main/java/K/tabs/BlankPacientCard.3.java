package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.YesOrNoCancelDialog;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

public class BlankPacientCard extends TabWithChanges {
    public KPanelPatient patientLeftPanel = new KPanelPatientLeft();
    public JLabel jlRaviluguNumber;

    public JButton jbAddComplaint;
    public JButton jbAddDiagnose;
    public JButton jbAddTreatment;
    public JButton jbAddProcedure;
    public JButton jbAddNSCP;
    public JButton jbAddTypicalProcedure;

    public JCheckBox jcbTypicalTreatment;
    public JCheckBox jcbTypicalProcedureRemark;
    boolean typicalTreatmentIsSaved = true;

    KDateChooser dcVisitClosingDate;

    private boolean jcheckRaviluguJustClosed = false;

    public AnythingTableModelWithListener dtmProcedures;
    public AnythingTableModelWithListener dtmNSCP;
    public AnythingTableModelWithListener dtmDiagnoses;
    public AnythingTableModelWithListener dtmBills;
    public AnythingTableModelWithListener dtmSeakLeave;
    public DicAnalise dicResults;
    public JTableWithLastRow jtDiagnoses;
    public JTableWithLastRow jtVisits;
    public JTableWithLastRow jtProcedures;
    public JTableWithLastRow jtNSCP;
    public JTableWithLastRow jtSeakLeave;
    public JTableWithLastRow jtResults;

    public JTextPane jtfTreatment;
    public JTextPane jtfProceduresText;
    public JTextPaneComplaints jtfComplaints;

    void showCurrentBill() {
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tabBill);
    }

    void addNewVisitClicked() {
        JOptionPane.showMessageDialog(
                C.mainFrame, Lang.getCaption("KtoAddNewVisitYouMustCreateRegistryRecordFirst"), "",
                JOptionPane.WARNING_MESSAGE);
    }

    public boolean readSickLeaves() {
        ResultSet resultSet = MyCon.executeQuery(
                "SELECT " +
                        "id," +
                        "disability1_begin," +
                        "disability1_begin," +
                        "disability1_end," +
                        "disability2_begin," +
                        "disability2_end," +
                        "disability3_begin," +
                        "disability3_end, id_visits " +
                        " FROM sickleave" +
                        " WHERE id_patient = " + C.leftPanel.getPatientId() +
                        " ORDER BY `primary_date`"
        );
        if (resultSet == null) {
            JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2101: Select from SICKLEAVE table");
            return false;
        }
        try {
            int row;
            dtmSeakLeave.setRowCount(0);
            row = 0;
            while (resultSet.next()) {
                row = dtmSeakLeave.getRowCount();
                dtmSeakLeave.setRowCount(row + 1);
                dtmSeakLeave.setValueAt(resultSet.getInt(1), row, 0);
                dtmSeakLeave.setValueAt(resultSet.getDate(2), row, 1);
                // The latest filled date decides the state. An end date closes the leave and a
                // later begin date reopens it. So begin1, end1, begin2 with no end2 counts as
                // open. Result columns are 1 id, 2 and 3 disability1_begin twice, 4 to 8 the
                // remaining dates, 9 id_visits.
                boolean close = false;
                if (resultSet.getDate(4) != null)
                    close = true;
                if (resultSet.getDate(5) != null)
                    close = false;
                if (resultSet.getDate(6) != null)
                    close = true;
                if (resultSet.getDate(7) != null)
                    close = false;
                if (resultSet.getDate(8) != null)
                    close = true;
                dtmSeakLeave.setValueAt(close, row, 3);
                // getLong gives 0 when id_visits is SQL NULL.
                long visitId = resultSet.getLong(9);
                dtmSeakLeave.setValueAt(visitId, row, 5);
                // Duration is shown only for open leaves and is counted from the first begin date
                // in column 1.
                if (!close)
                    dtmSeakLeave.setValueAt(determineLasting((Date) dtmSeakLeave.getValueAt(row, 1)), row, 2);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2102: Reading RESULT of Select for SICKLEAVE table", "",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The model is marked saved only after every row was read. Both error paths return false
        // and leave the flag as it was.
        dtmSeakLeave.changesAreSaved = true;
        return true;
    }

    void openCurrentSickLeave() {
        // Expects a selected row in jtSeakLeave.
        int idOldSickLeave = (Integer) dtmSeakLeave.getValueAt(jtSeakLeave.getSelectedRow(), 0);
        // newButton runs before the row lookup and the patient id are set, and before the old
        // leave is shown.
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.newButton();
        int rowOldSickLeave =
                C.mainFrame.rightPanel.tab_SickLeave.SickLeave.tableModelSickLeave.getKeyRow(idOldSickLeave, 0);
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.PatientID = C.leftPanel.getPatientId();
        C.mainFrame.rightPanel.tab_SickLeave.SickLeave.showOldSickLeave(rowOldSickLeave);
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_SickLeave);
    }

    void setJCheckTypicalProcedure() {
        int selProcRow = jtProcedures.getSelectedRow();
        if (selProcRow < 0) return;
        // The table can be sorted, so the selected view row is turned into a model row before
        // reading flag column 10.
        int procRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
        Boolean typicalChecked = dtmProcedures.getBooleanValue(procRowInModel, 10);
        jcbTypicalProcedureRemark.setSelected(typicalChecked);
    }

    void makeTypicalRemark() {
        // Only a logged-in doctor may change the typical-remark flag.
        if (C.leftPanel.getDoctorId() == null) {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouAreNotADoctor"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        int selProcRow = jtProcedures.getSelectedRow();
        if (selProcRow < 0) return;
        int procRowInModel = jtProcedures.convertRowIndexToModel(selProcRow);
        dtmProcedures.setValueAt(jcbTypicalProcedureRemark.isSelected(), procRowInModel, 10);
        setProcedureRemarkHasChanged();
    }

    // ============================== ANALISES ===========================================
    void showAnalisePopup(final MouseEvent e) {
        int selRow = C.rowAtMouse(jtResults);
        // Selects the row under the mouse so that View and Edit act on it.
        if (selRow > -1) jtResults.setRowSelectionInterval(selRow, selRow);
        JPopupMenu analisePopup = new JPopupMenu();

        ActionListener listenerPopupAnalise = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Integer command = C.getIntegerFromString(e.getActionCommand(), "Internal Error Getting action command.");
                if (command == null) return;
                int rowInTable = jtResults.getSelectedRow();
                if (rowInTable < 0) return;
                int row = jtResults.convertRowIndexToModel(rowInTable);
                // Command numbers match the ids given to addPopupItem below: 0 views, 1 edits.
                if (command == 0) showAnalisePhoto(row);
                else if (command == 1) editAnalise(row);
            }
        };

        C.addPopupItem(0, Lang.getCaption("Kview"), analisePopup, listenerPopupAnalise);
        C.addPopupItem(1, Lang.getCaption("Kedit"), analisePopup, listenerPopupAnalise);
        analisePopup.show((Component) e.getSource(), e.getPoint().x, e.getPoint().y);
    }

    void addNewAnalise() {
        dicResults.addNewButtonClicked();
    }

    void editAnalise(int row) {
        dicResults.setPhoto(row);
        dicResults.editButtonClicked();
    }


    void addJCheckRaviluguClosed(int xbegin) {
        int i1 = 8;
        patientLeftPanel.addComponent(jlRaviluguNumber, xbegin, 0, 8, 4, 1, C.fontSize + 1, "Times New Roman");
        // Each component moves xbegin by its width: 8, then 12, then 16.
        xbegin = xbegin + 8;

        JLabel jlVisitClosingDate = new JLabel(Lang.getCaption("KraviluguClosed") + ":", SwingConstants.RIGHT);
        int i2 = 12;
        patientLeftPanel.addComponent(jlVisitClosingDate, xbegin, 0, 12, 4, 1, C.fontSize + 1, "Times New Roman");
        xbegin = xbegin + 12;

        dcVisitClosingDate = new KDateChooser();
        int i3 = 16;
        patientLeftPanel.addComponent(dcVisitClosingDate, xbegin, 0.5f, 16, 3);
        xbegin = xbegin + 16;

        dcVisitClosingDate.addUserDateListener(new JDateChooser.UserDateListener() {
            @Override
            public void dateHasChanged(Date newDate) {
                closeRavilugu();
            }
        });
    }

    void closeRavilugu() {
        if (dcVisitClosingDate.getDate() == null) return;
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToCloseTheCase"), 3, 3) != 0) {
            // Clearing the stored previous date after restoring means a later restore cannot bring
            // back this rejected date.
            dcVisitClosingDate.restroreDateToPrevious();
            dcVisitClosingDate.setPreviousDate(null);
            return;
        }
        // The flag is raised only for the duration of saveForm and is cleared at the end, whether
        // or not the save succeeded.
        jcheckRaviluguJustClosed = true;
        if (!saveForm()) {
            dcVisitClosingDate.restroreDateToPrevious();
            dcVisitClosingDate.setPreviousDate(null);
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcaseWasnotClosed"), "",
                    JOptionPane.ERROR_MESSAGE);
        }
        // This runs even after a failed save, so the visit row gets the restored date, not the
        // rejected one.
        jtVisits.setValueAt(dcVisitClosingDate.getDate(), jtVisits.lastRow, jtVisits.convertColumnIndexToView(4));
        // Once a closing date is stored, the chooser stays disabled, so a closed case cannot be
        // given a new date here.
        dcVisitClosingDate.setEnabled(dcVisitClosingDate.getDate() == null);
        setChangesAreSaved();
        jcheckRaviluguJustClosed = false;
    }

    void visitHasChanged() {
        // Pending changes must be saved before switching visits. If that fails, lastRow keeps the
        // old visit.
        if (!checkForChangesAndSave()) return;
        jtVisits.lastRow = jtVisits.getSelectedRow();
        // lastRow is updated even when the listener is off, so selections made by code are still
        // tracked.
        if (!jtVisits.listenerEnabled) return;
        readCurrentVisit();
    }

    void setNSCPRowSorter() {
        // The sorter is created only once and is kept on later calls.
        if (jtNSCP.getRowSorter() == null) jtNSCP.setRowSorter(new TableRowSorter<>(dtmNSCP));
    }

    protected void setDiagnosesAvailable() {
        // Enabling runs as a cascade. Diagnoses need a patient and a selected visit, treatment
        // needs at least one diagnosis, and NSCP needs at least one procedure.
        final boolean patientChosen = C.leftPanel.getPatientId() != null && jtVisits.getSelectedRow() >= 0;
        jbAddDiagnose.setEnabled(patientChosen);
        jbAddComplaint.setEnabled(patientChosen);
        jtfComplaints.setEditable(patientChosen);
        setTreatmentAvailable();
    }

    protected void setTreatmentAvailable() {
        final boolean diagnoseChosen = dtmDiagnoses.getRowCount() > 0;
        jtfTreatment.setEditable(diagnoseChosen);
        jbAddTreatment.setEnabled(diagnoseChosen);
        jcbTypicalTreatment.setEnabled(diagnoseChosen);
        jcbTypicalProcedureRemark.setEnabled(diagnoseChosen);
        jbAddProcedure.setEnabled(diagnoseChosen);
        jbAddTypicalProcedure.setEnabled(diagnoseChosen);
        setNSCPEnabled();
    }

    protected void setNSCPEnabled() {
        final boolean procedureChosen = dtmProcedures.getRowCount() > 0;
        jbAddNSCP.setEnabled(procedureChosen);
        jtfProceduresText.setEditable(procedureChosen);
    }

    boolean makeTypicalTreatment() {
        if (!getEditionEnabled()) return false;
        // The checkbox is unchecked whenever the save is refused or fails, so a checked box always
        // means the current text was stored.
        if (!makeTypicalTreatmentReal()) {
            jcbTypicalTreatment.setSelected(false);
            return false;
        }
        return true;
    }

    boolean makeTypicalTreatmentReal() {
        // An unchecked box means there is nothing to store, and that counts as success.
        if (!jcbTypicalTreatment.isSelected()) return true;
        if (jtDiagnoses.getRowCount() < 1) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdiagnoseTableIsEmpty"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        int diagnoseRow = jtDiagnoses.getSelectedRow();
        // With no diagnosis selected, the first row is used. Column 2 holds the code and column 5
        // the name.
        if (diagnoseRow < 0) diagnoseRow = 0;
        String diagnoseCode = (String) jtDiagnoses.getValueAt(diagnoseRow, 2);
        Integer doctorId = Password.userid;
        if (doctorId == null) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdoctorIdIsNotDetermined"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (YesOrNoCancelDialog.showIt("<html>" + Lang.getCaption(
                "KdoYouWantToMakeThisTreatmentTheTypicalForThisDiagnose") + " (" + jtDiagnoses.getValueAt(diagnoseRow, 5) + ")",
                3, 2) != 0) return false;
        String query = "select text from typical_diagnose where id_doctor = " + doctorId + " and diagnose_code = ?";
        PreparedStatement stm = null;
        ResultSet rs = null;
        PreparedStatement pstm = null;
        boolean result = true;
        try {
            stm = MyCon.connection1.prepareStatement(query);
            stm.setString(1, diagnoseCode);
            rs = stm.executeQuery();
            // both statements take the text as the first parameter and the diagnose code as the second
            if (rs.next()) {
                query = "update typical_diagnose set text = ?" + " where id_doctor = " + doctorId + " and diagnose_code = ?";
            } else {
                query = "insert into typical_diagnose (id_doctor, text, diagnose_code, level) values (" + doctorId + ", ?, ?, 0)";
            }
            pstm = MyCon.connection1.prepareStatement(query);
            pstm.setString(1, jtfTreatment.getText());
            pstm.setString(2, diagnoseCode);
            pstm.executeUpdate();
            // Commit is called only when auto-commit is off. On error the rollback runs before the
            // message is shown.
            if (!MyCon.connection1.getAutoCommit()) MyCon.connection1.commit();
        } catch (SQLException e) {
            MyCon.rollback();
            MyCon.showError(e, Lang.getCaption("KerrorSavingTreatment"), query);
            result = false;
        } finally {
            Mysql.close(stm);
            Mysql.close(rs);
            Mysql.close(pstm);
        }
        if (result) {
            typicalTreatmentIsSaved = true;
        }
        return result;
    }

    void setTypicalTreatment() {
        // Fills the treatment only when it is still empty, and silently, so a missing typical text
        // shows no message.
        if (jtfTreatment.getText().equals("") && jtDiagnoses.getRowCount() > 0) addTreatment(false);
    }

    void addTreatment(boolean showError) {
        if (!getEditionEnabled()) return;
        if (jtDiagnoses.getRowCount() < 1) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdiagnoseTableIsEmpty"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        int diagnoseRow = jtDiagnoses.getSelectedRow();
        if (diagnoseRow < 0) diagnoseRow = 0;
        String diagnoseCode = (String) jtDiagnoses.getValueAt(diagnoseRow, 2);
        Integer doctorId = Password.userid;
        if (doctorId == null) {
            JOptionPane.showMessageDialog(
                    C.mainFrame, Lang.getCaption("KdoctorIdIsNotDetermined"), "",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        String query = "select text from typical_diagnose where id_doctor = " + doctorId + " and diagnose_code = ?";
        PreparedStatement stm = null;
        ResultSet rs = null;
        try {
            stm = MyCon.connection1.prepareStatement(query);
            stm.setString(1, diagnoseCode);
            rs = stm.executeQuery();
            // The typical text is appended on a new line, never replacing what is there. For
            // example, existing "A" plus typical "B" gives "A\nB".
            if (rs.next()) {
                String text = jtfTreatment.getText();
                if (text == null) text = "";
                if (!text.equals("")) text += "\n";
                String textRead = rs.getString(1);
                if (textRead == null) textRead = "";
                jtfTreatment.setText(text + textRead);
            } else {
                if (showError)
                    JOptionPane.showMessageDialog(
                            C.mainFrame, Lang.getCaption("KthereIsNoTypicalTreatmentForThisDiagnose") +
                                    " (" + jtDiagnoses.getValueAt(diagnoseRow, 5) + ")");
            }
        } catch (SQLException e) {
            MyCon.showError(e, Lang.getCaption("KerrorReadingTreatment"), query);
            return;
        } finally {
            Mysql.close(stm);
            Mysql.close(rs);
        }
    }

    Integer determineLasting(Date began) {
        if (began == null) return null;
        long beganDate = new KDate(began).getDateWithZeroHour().getTime();
        long nowDate = new KDate().getDateWithZeroHour().getTime();
        long distinction = nowDate - beganDate;
        // Both dates are cut to midnight first, so the difference is a whole number of days: a
        // leave begun three days ago gives 3, one begun today gives 0. A null start gives null,
        // which leaves the duration cell empty.
        int lasting = (int) (Math.ceil(distinction / (86400 * 1000)));
        return lasting;
    }

    void addNewPrescription() {
        C.mainFrame.rightPanel.tab_Recept.newButton();
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_Recept);
    }

    void addNewSeakLeave() {
        C.mainFrame.rightPanel.tab_SickLeave.newButton();
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tab_SickLeave);
    }

    void addNewBill() {
        C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.mainFrame.rightPanel.tabBill);
    }

    public void addNewBillFromInvoiceBlank(Long billId) {
        // Appends a row: 0 bill id, 1 date of the bill, 2 total sum taken from the bill tab.
        int row = dtmBills.getRowCount();
        dtmBills.setRowCount(row + 1);
        dtmBills.setValueAt(billId, row, 0);
        BlankBill blankBill = C.mainFrame.rightPanel.tabBill.blankBill;
        Date dateOfBill = blankBill.jtfArveLopetatud.getDate();
        dtmBills.setValueAt(dateOfBill, row, 1);
        Double sumOfBill = C.mainFrame.rightPanel.tabBill.getTotalSum();
        dtmBills.setValueAt(sumOfBill, row, 2);
    }

    void fixChangesInProcedureRemark() {
        if (!getProcedureRemarkHasChanged()) return;
        // lastRow may be stale after rows were removed, so out-of-range rows are ignored.
        if (jtProcedures.lastRow < 0 || jtProcedures.lastRow >= jtProcedures.getRowCount()) return;
        // Model column indexes are turned into view indexes because columns in the view may be
        // moved. Column 5 takes the text, and flags 6 and 3 are set true.
        jtProcedures.setValueAt(jtfProceduresText.getText(), jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(5));
        jtProcedures.setValueAt(true, jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(6));
        jtProcedures.setValueAt(true, jtProcedures.lastRow, jtProcedures.convertColumnIndexToView(3));
        setProcedureRemarkUnchanged();
    }

    boolean addNewDiagnose() {
        if (!getEditionEnabled()) return false;
        prepareDicDiagnoses();
        W.dicDiagnoses.showIt();
        // selectedRow is read right after showIt. A negative value means the dialog was closed
        // without picking a diagnosis, and then no row is added.
        if (W.dicDiagnoses.selectedRow >= 0) {
            int row = dtmDiagnoses.getRowCount();
            dtmDiagnoses.setRowCount(row + 1);
            setValuesForNewDiagnose(row);
        }
        setTreatmentAvailable();
        // Returns false only when editing is disabled, not when nothing was picked.
        return true;
    }

    void prepareDicDiagnoses() {
        W.makeDicDiagnoses();
    }

    void setValuesForNewDiagnose(int row) {
        // Model columns are 1 id, 2 code and 5 name. Column 3 gets the string "0", not a number,
        // and column 6 is set true.
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithId), row, 1);
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithCode), row, 2);
        dtmDiagnoses.setValueAt(W.dicDiagnoses.dtm.getValueAt(W.dicDiagnoses.selectedRow, W.dicDiagnoses.dtm.iColumnWithName), row, 5);
        dtmDiagnoses.setValueAt("0", row, 3);
        dtmDiagnoses.setValueAt(true, row, 6);
    }

}
