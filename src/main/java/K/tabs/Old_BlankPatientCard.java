/*
 * A Swing panel for one patient's visit records, read from and written to a SQL database through
 * MyCon and Mysql. fillFieldsWithValues loads the patient chosen in the left panel and lists their
 * visits. Selecting a visit row calls readCurrentVisit, which fills the referral combo, four HTML
 * text panes and the examination table. Edits clear changesAreSaved, and moving to another row
 * then asks whether to save. saveData writes the visit, its photos and its examinations in one
 * transaction. deletedPhotos and deletedExams hold the removed ids until that save, and
 * setChangesAreSaved empties them.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooserCellEditor;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KImage;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.MyCon;
import connection.Mysql;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

//***************************************************************************************************
public class Old_BlankPatientCard extends KPanel
{// panel for editing drop-down card
    /**
     * View index of the visit row whose details are shown; -1 means none. The selection listener
     * compares new selections with it, and saveDataInTransaction and checkFieldsForCorrection read
     * the visit from this row.
     */
    public int lastSelectedRow = -1;
    /**
     * Square size for photo icons in the image table. It is static, so every instance shares the
     * value from the last resize.
     */
    static Dimension photoSizeInTable;

    /**
     * Captions keyed through Lang. The index of each caption becomes its button's action command,
     * so imageListener reads 0 as load and 1 as delete.
     */
    String[] imageCaptions = {"KloadImage", "KdeleteImage"};
    JButton[] jImageButtons = new JButton[imageCaptions.length];

    /**
     * Same index scheme as imageCaptions: 0 adds an examination row and 1 deletes the selected
     * one.
     */
    String[] examCaptions = {"add", "delete"};
    JButton[] jExamButtons = new JButton[examCaptions.length];

    /**
     * Same index scheme for the visit list: 0 appends a visit row and 1 deletes the selected
     * visit.
     */
    String[] historyCaptions = {"add", "delete"};
    JButton[] historyButtons = new JButton[historyCaptions.length];

    /**
     * Indexes into the parallel pane arrays below. The same index picks the caption, the database
     * column name, the text pane, its scroll pane and its label.
     */
    static final int iPaneComplaints = 0;
    static final int iPaneDiagnoses = 1;
    static final int iPaneMedPlan = 2;
    static final int iPaneProcedures = 3;
    static final String[] paneCaptions = {"VComplaints", "VDiagnosis", "VMedPlan", "VProcedures"};
    /**
     * Column names in the visits table, in the same order as paneCaptions; saveDataInTransaction
     * pairs each with its pane's HTML text.
     */
    static final String[] paneFieldNames = {"complaints", "diagnoses", "treatment_plan", "procedures"};
    JTextPane[] jtPanes = new JTextPane[paneCaptions.length];
    JScrollPane[] jscrollPanes = new JScrollPane[jtPanes.length];
    JLabel[] jlPanes = new JLabel[jtPanes.length];

    /**
     * Model column indexes of the visit table: hidden id, date, diagnosis text.
     */
    public static int iVisitId = 0;
    public static int iVisitDate = 1;
    public static int iVisitText = 2;

    /**
     * Model column indexes of the examination table: hidden record id, examination name, result.
     */
    public static int iExamId = 0;
    public static int iExamAnalise = 1;
    public static int iExamResult = 2;

    /**
     * Model column indexes of the image table: hidden photo id, the visible scaled ImageIcon, and
     * the hidden full-size BufferedImage that gets saved and shown large.
     */
    public static int iPhotoId = 0;
    public static int iPhotoPhoto = 1;
    public static int iPhotoPrimar = 2;

    /**
     * Ids queued for deletion at the next save; null entries stand for rows that were never saved
     * and are skipped. Both lists are created in getImages, so they exist only after initialize.
     */
    ArrayList<Long> deletedPhotos;
    ArrayList<Long> deletedExams;


    /**
     * False after any tracked edit. setChangesAreSaved sets it back to true once a visit is loaded
     * or saved.
     */
    public boolean changesAreSaved = true;
    /**
     * Patient whose visits are listed; fillFieldsWithValues skips reloading when the left panel
     * still shows this id.
     */
    public Long lastPatientId = null;


    private static final long serialVersionUID = 1L;
    private KLabelWithImage jlImagePatient = null;
    private JScrollPane jscrVisits = null;
    private JScrollPane jscrollImages;
    private JTable TableMedHist = null;

    JComboBox jcbReferal;
    JScrollPane jscrollExam;
    JLabel[] fieldsFio = new JLabel[3];
    JLabel jlAge;
    
    JTable jtVisits;
    JTable jtExam;
    TablePhoto jtImages;

    AnythingTableModel dtmVisits;
    AnythingTableModel dtmImages;
    AnythingTableModel dtmExam;
    
    /**
     * initialize creates jscrollImages and jtImages, so the resize listener and the first size
     * calculation must come after it.
     */
    public Old_BlankPatientCard()
    {
        super();

        initialize();
        jscrollImages.addComponentListener(panelResizedSoChangePhotoSize);
        calculatePhotoSizeInTable();
    }

    /**
     * Recomputes the photo size whenever the image scroll pane is resized; the other events are
     * ignored.
     */
    ComponentListener panelResizedSoChangePhotoSize = new ComponentListener()
    {
        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }

        @Override
        public void componentResized(ComponentEvent e) {
            calculatePhotoSizeInTable();
        }
    };

    void calculatePhotoSizeInTable()
    {
        // Width is 95% of the pane width minus its scroll bar, and the photo is a square of that
        // side. Example: pane 300 and bar 17 give round(283 * 0.95) = 269, and the row height
        // becomes 277.
        int width = (int)Math.round((jscrollImages.getWidth() - jscrollImages.getVerticalScrollBar().getWidth()) * 0.95);
        photoSizeInTable = new Dimension(width, width);
        // Before layout the pane can be narrower than its bar: width 0 with a 17-wide bar gives
        // round(-16.15) = -16, and -16 + 8 is not positive, so the row height is left as it is.
        // Icons already built keep their size; only the row height changes here.
        if (photoSizeInTable.height + 8 > 0)
        {
            jtImages.setRowHeight(photoSizeInTable.height + 8);
        }
    }

    private void initialize()

    {
        // Layout is absolute (null layout). addComponent takes x, y, width and height as numbers
        // on its own grid, and the locals below are positions and sizes on that grid.
        int topRow = 1;
        int  patientFio_fieldWidth = 33,
                patientFio_X = 67;
        int buttonsIncremets = 1;
        int rowIncrForVisitTable = 52,
                heightTableVisits = 31;
        int heightHistory = 46;




        setLayout(null);
        setBackground(new Color(255, 204, 0));
        setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0), 1));
        jlImagePatient = new KLabelWithImage();
        jlImagePatient.setHorizontalAlignment(SwingConstants.CENTER);
        jlImagePatient.setVerticalAlignment(SwingConstants.CENTER);
        jlImagePatient.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        
        // Patient photo at the top left of the right-hand column, with the three name labels and
        // the age label to its right.
        addComponent(jlImagePatient,
                patientFio_X, topRow,
                67-52,
                20);

        fieldsFio[0] = new JLabel();
        fieldsFio[0].setBorder(BorderFactory.createLineBorder(Color.black, 1));
        addComponent(fieldsFio[0], patientFio_X + 17, 1, 14, 2);
        
        fieldsFio[1] = new JLabel();
        fieldsFio[1].setBorder(BorderFactory.createLineBorder(Color.black, 1));
        addComponent(fieldsFio[1], patientFio_X + 17, 4, 14, 2);
        
        fieldsFio[2] = new JLabel();
        fieldsFio[2].setBorder(BorderFactory.createLineBorder(Color.black, 1));
        addComponent(fieldsFio[2], patientFio_X + 17, 7, 14, 2);

        jlAge = new JLabel();
        jlAge.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        addComponent(jlAge, patientFio_X + 17, 10, 8, 2);

        JLabel jlReferal = new JLabel();
        jlReferal.setText(Lang.getCaption("KNapravitel") );
        addComponent(jlReferal, patientFio_X, 4 + 17, 10, 5);

        // the first, empty item means "no referal"
        jcbReferal = new JComboBox<String>(new String[]{""});
        // The combo starts with one empty entry meaning no referral, so doctor row i of
        // C.tableModelDoctor sits at combo index i + 1. Readers and writers of the referral both
        // rely on this shift.
        for (int i = 0; i < C.tableModelDoctor.getRowCount(); i++)
        {
            jcbReferal.addItem(C.tableModelDoctor.getValueAt(i, 0));
        }
        addComponent(jcbReferal, patientFio_X + 11, 4 + 18, 20, 3);
        //-----------------------------------------------------------
        jtVisits = new KTableMedicalHistory();
        // KTableMedicalHistory's constructor creates dtmVisits, so the visit model exists only
        // from this point.
        jscrVisits = new KScrollPane(jtVisits);
        jscrVisits.setVerticalScrollBarPolicy(22);

        // Selection changes here drive the save prompt and the loading of visit details.
        jtVisits.getSelectionModel().addListSelectionListener(jtVisitsSelectionListener);
        addComponent(jscrVisits, patientFio_X, 27, heightTableVisits, 23 - 2);
        //--------------------------------------------------------------------
        int buttonHistoryWidth = Math.round(heightTableVisits / historyButtons.length) - 2;
        // Each button is round(31 / 2) - 2 = 13 wide, because 31 / 2 is integer division and gives
        // 15. x then moves by 13 + 5 = 18 per button.
        int x = patientFio_X;
        for (int i = 0; i < historyButtons.length; i++)
        {
            historyButtons[i] = new JButton(Lang.getCaption(historyCaptions[i]));
            addComponent(historyButtons[i], x, 48,
                    buttonHistoryWidth, 3);
            historyButtons[i].addActionListener(historyListener);
            historyButtons[i].setActionCommand(String.valueOf(i));
            historyButtons[i].setToolTipText(Lang.getCaption(historyCaptions[i]));
            historyButtons[i].setFocusable(false);
            x += buttonHistoryWidth + 5;
        }

        JLabel jlExam = new JLabel();
        jlExam.setText(Lang.getCaption("VExaminations"));
        addComponent(jlExam, patientFio_X, rowIncrForVisitTable, heightTableVisits, 2);

        // getExaminationsTable sets jtExam and dtmExam as side effects before the pane wraps the
        // table.
        jscrollExam = new KScrollPane(getExaminationsTable());
        jscrollExam.setVerticalScrollBarPolicy(22);
        addComponent(jscrollExam, patientFio_X,
                rowIncrForVisitTable + 2,
                heightTableVisits, 14);

        // Same width rule as the visit buttons: 13 wide, 18 apart.
        int buttonWidth = Math.round(heightTableVisits / jExamButtons.length) - 2;
        x = patientFio_X;
        for (int i = 0; i < jExamButtons.length; i++)
        {
            jExamButtons[i] = new JButton(Lang.getCaption(examCaptions[i]));
            addComponent(jExamButtons[i], x, 68, buttonWidth, 3);
            jExamButtons[i].addActionListener(examListener);
            jExamButtons[i].setActionCommand(String.valueOf(i));
            jExamButtons[i].setToolTipText(Lang.getCaption(examCaptions[i]));
            jExamButtons[i].setFocusable(false);
            x += buttonWidth + 5;
        }

        JLabel Images = new JLabel();
        Images.setText(Lang.getCaption("VImages"));
        addComponent(Images, patientFio_X, 71, 14, 2);

        // getImages also creates jtImages, dtmImages and both deletion lists, so the constructor's
        // resize hookup and setChangesAreSaved depend on this call.
        jscrollImages = getImages();
        addComponent(jscrollImages, patientFio_X,
                73,
                heightTableVisits, 24);
        int buttonImageWidth = Math.round(heightTableVisits / jImageButtons.length) - 2;
        x = patientFio_X;
        for (int i = 0; i < jImageButtons.length; i++)
        {
            jImageButtons[i] = new JButton(Lang.getCaption(imageCaptions[i]));
            addComponent(jImageButtons[i], x, 97, buttonImageWidth, 3);
            jImageButtons[i].addActionListener(imageListener);
            jImageButtons[i].setActionCommand(String.valueOf(i));
            jImageButtons[i].setToolTipText(Lang.getCaption(imageCaptions[i]));
            jImageButtons[i].setFocusable(false);
            x += buttonImageWidth + 5;
        }

        //************************** ARRAY OF JTEXTPANES *****************************
        int paneWidth = 65,
                paneHeight = 22,
                y = 1;
        // Four stacked caption and pane pairs in the left-hand column; each next pair starts
        // paneHeight + 3 = 25 below the last.
        for (int i = 0; i < paneCaptions.length; i++)
        {
            jlPanes[i] = new JLabel(Lang.getCaption(paneCaptions[i]));
            addComponent(jlPanes[i], 1, y, paneWidth, 2);
            jtPanes[i] = new JTextPane();
            jtPanes[i].setContentType("text/html");
            // This placeholder text is set before addListenersToAllComponents runs at the end of
            // initialize, so it does not clear changesAreSaved.
            jtPanes[i].setText("<html><body><b>1.</b>ddddddsadfasd");
            jscrollPanes[i] = new KScrollPane(jtPanes[i]);
            addComponent(jscrollPanes[i], 1, y + 2, paneWidth, paneHeight);
            y += paneHeight + 3;
        }

        //************************ changes_are_made listeners on the whole panel **************
        addListenersToAllComponents();
    }

    //***************************** EXAM BUTTONS  LISTENER *********************
    ActionListener examListener = new ActionListener()
    {
        // The action command is the button's index as a string, and it is parsed back to pick the
        // action.
        public void actionPerformed(ActionEvent e)
        {
            switch (new Integer(e.getActionCommand()))
            {
                case 0:
                    newExam();
                    break;
                case 1:
                    deleteExam();
                    break;
            }

        }
    };

    /**
     * The new row has a null id, so the next save inserts it rather than updating it.
     */
    void newExam()
    {
        dtmExam.addEmptyRow();
        changesAreSaved = false;
    }

    void deleteExam()
    {
        // Without a valid selection a warning is shown and nothing changes. Any dialog answer
        // other than 0 also leaves the row in place.
        int row = jtExam.getSelectedRow();
        if ((row < 0) || (row >= jtExam.getRowCount()))
        {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidnotChooseExam"), "", JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteExam"), 3) != 0)
        {
            return;
        }
        // A saved examination is deleted from the database right away and its id is queued as
        // well. A row that was never saved (null id) is only removed from the model. If the delete
        // fails, the row stays.
        Long examId = (Long) jtExam.getValueAt(row, jtExam.convertColumnIndexToView(iExamId));
        if (examId != null)
        {
            String query = "delete from visit_analises where rec_id = " + examId;
            if (!MyCon.executeUpdate(query, "Error deleting examination"))
            {
                MyCon.rollback();
                return;
            }
            deletedExams.add(examId);
        }
        // The selected index is a view index, so it is converted before the model removes the row.
        dtmExam.removeRow(jtExam.convertRowIndexToModel(row));
        changesAreSaved = false;
    }

    //********************** HISTORY BUTTONS LISTENER *********************
    ActionListener historyListener = new ActionListener()
    {
        // Same command scheme as examListener: "0" adds a visit and "1" deletes one.
        public void actionPerformed(ActionEvent e)
        {
            switch (new Integer(e.getActionCommand()))
            {
                case 0:
                    addNewVisit();
                    break;
                case 1:
                    deleteVisit();
                    break;
            }
        }
    };

    void addNewVisit()
    {
        // Appends an empty row with a null id and selects it. The selection listener then reads
        // it, which clears the detail fields because there is no id to load.
        int row = dtmVisits.getRowCount();
        dtmVisits.setRowCount(row + 1);
        jtVisits.getSelectionModel().setSelectionInterval(row, row);}

    void deleteVisit()
    {
        // Returns quietly without a selection; the deletion needs a dialog answer of 0.
        int row = jtVisits.getSelectedRow();
        if ((row < 0) || (row >= jtVisits.getRowCount()))
        {
            return;
        }
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteVisit"), 3)
                != 0)
        {
            return;
        }
        // For a stored visit, the visit row, its examinations and its photos are deleted in one
        // transaction. Any failed step rolls back and restores auto-commit before returning, so
        // the table row stays. A never-saved row skips the database.
        Long visitId = (Long) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitId));
        if (visitId != null)
        {
            if (!MyCon.setAutoCommit(false))
            {
                return;
            }
            String query = "delete from visits where vis_id = " + visitId;
            if (!MyCon.executeUpdate(query, Lang.getCaption("KvisitDidnotDelete")))
            {
                MyCon.rollback();
                MyCon.setAutoCommit(true);
                return;
            }
            query = "delete from visit_analises where vis_id = " + visitId;
            if (!MyCon.executeUpdate(query, Lang.getCaption("KvisitDidnotDelete")))
            {
                MyCon.rollback();
                MyCon.setAutoCommit(true);
                return;
            }
            query = "delete from visit_photos where visit_id = " + visitId;
            if (!MyCon.executeUpdate(query, Lang.getCaption("KvisitDidnotDelete")))
            {
                MyCon.rollback();
                MyCon.setAutoCommit(true);
                return;
            }
            if (!MyCon.commit())
            {
                MyCon.rollback();
                MyCon.setAutoCommit(true);
                return;
            }
            MyCon.setAutoCommit(true);
        }
        // If the removed row was the last one, lastSelectedRow moves back one place. Example: with
        // 3 rows and row 2 deleted, 2 rows remain and row 1 is selected. With no rows left the
        // detail fields are cleared.
        dtmVisits.removeRow(jtVisits.convertRowIndexToModel(row));
        if (lastSelectedRow >= dtmVisits.getRowCount())
        {
            lastSelectedRow--;
        }
        if (lastSelectedRow >= 0)
        {
            jtVisits.getSelectionModel().setSelectionInterval(lastSelectedRow, lastSelectedRow);
        }
        if (dtmVisits.getRowCount() == 0)
        {
            clearAllFields();
        }
    }

    //******** clearAllFields **************
    void clearAllFields()
    {
        // Index 0 is the empty "no referral" entry. Clearing the panes fires the document listener
        // and clears changesAreSaved, so callers that want a clean state call setChangesAreSaved
        // afterwards.
        jcbReferal.setSelectedIndex(0);
        for (int i = 0; i < jtPanes.length; i++)
        {
            jtPanes[i].setText("");
        }
        dtmExam.setRowCount(0);
        dtmImages.setRowCount(0);
    }

    void addListenersToAllComponents()
    {
        // Direct children of this panel and the views of its scroll panes are examined. Text
        // fields and text panes among them get the listener that marks edits as unsaved.
        for (int i = 0; i < getComponentCount(); i++)
        {
            // The referral combo and the three tables are not JTextComponents and get no listener.
            // Their edits change changesAreSaved only where methods such as newExam, deleteExam,
            // deleteImage and loadImage set it.
            Component comp = getComponent(i);
            if ((comp instanceof JTextField) || (comp instanceof JTextPane))
            {
                ((JTextComponent) comp).getDocument().addDocumentListener(changesAreMadeListener);
            } else if ((comp instanceof JScrollPane))
            {
                Component view = ((JScrollPane) comp).getViewport().getView();
                if ((view instanceof JTextField) || (view instanceof JTextPane))
                {
                    ((JTextComponent) view).getDocument().addDocumentListener(changesAreMadeListener);
                }
            }
        }
    }

    /**
     * Inserts and removals count as unsaved edits. changedUpdate only reports attribute changes
     * and is ignored.
     */
    DocumentListener changesAreMadeListener = new DocumentListener()
    {
        public void changedUpdate(DocumentEvent e)
        {
        }

        public void insertUpdate(DocumentEvent e)
        {
            changesAreSaved = false;
        }

        public void removeUpdate(DocumentEvent e)
        {
            changesAreSaved = false;
        }
    };

    /**
     * Runs on every selection change, including the ones this panel makes itself. The early return
     * when the selection equals lastSelectedRow stops returnToLastSelectedRow from setting off the
     * prompt again.
     */
    ListSelectionListener jtVisitsSelectionListener = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            if (jtVisits.getSelectedRow() == lastSelectedRow)
            {
                return;
            }

            // The prompt shows only when there are edits and a previous row was shown;
            // fillFieldsWithValues sets lastSelectedRow to -1 to avoid it. Example: row 2 is
            // edited and row 5 clicked. Answer -2 selects row 2 again. Answer 0 saves, and goes
            // back to row 2 if the save fails. Any other answer drops the edits.
            if (!changesAreSaved && lastSelectedRow >= 0)
            {
                switch (YesOrNoCancelDialog.showIt(Lang.getCaption("KsaveChanges"), 3, 2))
                {
                    case -2:
                        returnToLastSelectedRow();
                        return;
                    // After a successful save, control falls through to default and on to loading
                    // the new row.
                    case 0:
                        if (!saveData())
                        {
                            returnToLastSelectedRow();
                            return;
                        }
                    default:
                        break;
                }
            } //if changes are not saved

            // Recorded before reading so that selection events raised while loading find the row
            // already current.
            lastSelectedRow = jtVisits.getSelectedRow();
            readCurrentVisit();

        }//valueChanged
    };

    //********************* saveData *******************
    boolean saveData()
    {
        // A save that is rolled back takes back the ids it wrote into the photo and exam rows;
        // the connection gets back its auto-commit after the commit or the rollback.
        Object[] photoIds = new Object[dtmImages.getRowCount()];
        // Ids are copied before the transaction because saveDataInTransaction writes new ids into
        // the model as it inserts. After a rollback those ids would point at rows that do not
        // exist, so they are put back.
        for (int i = 0; i < photoIds.length; i++) photoIds[i] = dtmImages.getValueAt(i, iPhotoId);
        Object[] examIds = new Object[dtmExam.getRowCount()];
        for (int i = 0; i < examIds.length; i++) examIds[i] = dtmExam.getValueAt(i, iExamId);
        boolean saved = saveDataInTransaction();
        if (!saved)
        {
            for (int i = 0; i < photoIds.length; i++) dtmImages.setValueAt(photoIds[i], i, iPhotoId);
            for (int i = 0; i < examIds.length; i++) dtmExam.setValueAt(examIds[i], i, iExamId);
        }
        // Runs on success too, and also after early returns that never turned auto-commit off.
        MyCon.setAutoCommit(true);
        return saved;
    }

    boolean saveDataInTransaction()
    {
        int row = lastSelectedRow;
        if ((row < 0) || (row >= jtVisits.getRowCount()))
        {
            return false;
        }
        if (!checkFieldsForCorrection())
        {
            return false;
        }

        // The visit is saved from lastSelectedRow, the row whose details are shown, not from the
        // current selection.
        Long referal = null;
        //***************************** combo box ***********************
        // the combo box starts with an empty item, so doctor rows are shifted by one
        int rowRef = jcbReferal.getSelectedIndex() - 1;
        // Undoes the combo's one-place shift. Index 0 (no referral) gives -1, so referal stays
        // null. Column 1 of the doctor model holds the id saved with the visit.
        if ((rowRef >= 0) && (rowRef < C.tableModelDoctor.getRowCount()))
        {
            referal = (Long) C.tableModelDoctor.getValueAt(rowRef, 1);
        }//if

        if (!MyCon.setAutoCommit(false))
        {
            return false;
        }

        // One set of values serves both insert and update. Date and diagnosis come from the visit
        // table; the four pane texts are HTML because the panes use text/html.
        ValuePair[] values =
                new ValuePair[]{
                        new ValuePair("referal", referal),
                        new ValuePair("patient_id", lastPatientId),
                        new ValuePair("vis_date", (Date) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitDate))),
                        new ValuePair("diagnose_text", (String) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitText))),
                        new ValuePair(paneFieldNames[iPaneComplaints], jtPanes[iPaneComplaints].getText()),
                        new ValuePair(paneFieldNames[iPaneDiagnoses], jtPanes[iPaneDiagnoses].getText()),
                        new ValuePair(paneFieldNames[iPaneMedPlan], jtPanes[iPaneMedPlan].getText()),
                        new ValuePair(paneFieldNames[iPaneProcedures], jtPanes[iPaneProcedures].getText())
                };
        // A null id means the visit was never stored, so it is inserted and the new id is fetched.
        // Otherwise the row with that vis_id is updated. Photos and examinations below need this
        // id.
        Long visitId = (Long) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitId));
        if (visitId == null)
        {
            if (!Mysql.makeInsert("visits", values))
            {
                MyCon.rollback();
                return false;
            }
            visitId = Mysql.getLastInsertedId();
            if (visitId == null)
            {
                MyCon.rollback();
                return false;
            }
        } else
        {
            ValuePair[] valuesWhere = new ValuePair[]{new ValuePair("vis_id", visitId)};
            if (!Mysql.makeUpdate("visits", values, null, valuesWhere))
            {
                MyCon.rollback();
                return false;
            }
        }
        //******************************** deletedPhotos *******************
        for (int i = 0; i < deletedPhotos.size(); i++)
        {
            // Photos removed since the last load are deleted first. Null ids are photos that were
            // added and removed before being saved, so there is nothing to delete.
            Long idDeleted = deletedPhotos.get(i);
            if (idDeleted != null)
            {
                String query = "delete from visit_photos where photo_id=" + idDeleted;
                if (!MyCon.executeUpdate(query, "Error deleting photo."))
                {
                    MyCon.rollback();
                    return false;
                }
            }
        }
        //*********************************** images ***********************
        for (int i = 0; i < dtmImages.getRowCount(); i++)
        {
            // Only rows with a null id are new; stored photos are never rewritten. Rows without a
            // full-size image are skipped.
            if (dtmImages.getValueAt(i, iPhotoId) == null)
            {
                BufferedImage im = (BufferedImage) dtmImages.getValueAt(i, iPhotoPrimar);
                if (im == null)
                {
                    continue;
                }
                // KImage.getImageStreamForSaving returns either data to store or the IOException
                // it hit, so the type of the result tells success from failure.
                Object obj = KImage.getImageStreamForSaving(im);
                if ((obj != null) && (obj instanceof IOException))
                {
                    MyCon.rollback();
                    return false;
                }

                values = new ValuePair[]
                        {
                                new ValuePair("visit_id", visitId),
                                new ValuePair("photo", obj)
                        };
                if (!Mysql.makeInsert("visit_photos", values))
                {
                    MyCon.rollback();
                    return false;
                }
                Long photoId = Mysql.getLastInsertedId();
                if (photoId == null)
                {
                    MyCon.rollback();
                    return false;
                }
                // The new id is written into the row at once so that a later save does not insert
                // the photo again. saveData restores the old ids if the transaction later fails.
                dtmImages.setValueAt(photoId, i, iPhotoId);
            }
        }

        //********************************** deletedExams ********************
        for (int i = 0; i < deletedExams.size(); i++)
        {
            // Queued examination deletions run before the upserts below, in the same transaction
            // as the rest of the save.
            Long examId = deletedExams.get(i);
            if (examId != null)
            {
                String query = "delete from visit_analises where rec_id = " + examId;
                if (!MyCon.executeUpdate(query, "Error deleting examination."))
                {
                    MyCon.rollback();
                    return false;
                }
            }
        }

        //********************************* exams *************************
        for (int i = 0; i < dtmExam.getRowCount(); i++)
        {
            // Rows with a null id are inserted and get their new id; the rest update the record
            // with their rec_id.
            values = new ValuePair[]{
                    new ValuePair("visit_id", visitId),
                    new ValuePair("analise", dtmExam.getValueAt(i, iExamAnalise)),
                    new ValuePair("result", dtmExam.getValueAt(i, iExamResult))
            };
            Long examId = (Long) dtmExam.getValueAt(i, iExamId);
            if (examId == null)
            {
                if (!Mysql.makeInsert("visit_analises", values))
                {
                    MyCon.rollback();
                    return false;
                }
                Long newId = Mysql.getLastInsertedId();
                dtmExam.setValueAt(newId, i, iExamId);
            } else
            {
                ValuePair[] valuesWhere = new ValuePair[]{new ValuePair("rec_id", examId)};
                if (!Mysql.makeUpdate("visit_analises", values, null, valuesWhere))
                {
                    MyCon.rollback();
                    return false;
                }
            }
        }
        // The new visit id goes into the visit row only after the commit succeeds, so a failed
        // save leaves the row marked as unsaved.
        if (!MyCon.commit())
        {
            MyCon.rollback();
            return false;
        }
        dtmVisits.setValueAt(visitId, jtVisits.convertRowIndexToModel(row), iVisitId);

        return true;
    }

    /**
     * Returns 0 every time. Inserts in this panel get their id from Mysql.getLastInsertedId.
     */
    long getLastInsertedId()
    {
        return 0;
    }

    /**
     * A visit can be saved only when a row is shown and its date is set.
     */
    boolean checkFieldsForCorrection()
    {
        // Reads the date from the row in lastSelectedRow. A null date, for example on a row added
        // by addNewVisit, blocks the save.
        int row = lastSelectedRow;
        if (row < 0)
        {
            return false;
        }
        Date date = (Date) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitDate));
        if (date == null)
        {
            return false;
        }

        return true;
    }

    /**
     * Selects lastSelectedRow again. The selection listener sees the row is unchanged and returns
     * without prompting.
     */
    void returnToLastSelectedRow()
    {
        if (lastSelectedRow < 0)
        {
            return;
        }
        jtVisits.getSelectionModel().setSelectionInterval(lastSelectedRow, lastSelectedRow);
    }

    /**
     * Loads the visit at the current selection in three queries: the visit fields, its
     * examinations and its photos. Every query result goes through the shared MyCon.resultset1, so
     * each one is read fully before the next executeQuery.
     */
    boolean readCurrentVisit()
    {
        int row = jtVisits.getSelectedRow();
        if ((row < 0) || (row >= jtVisits.getRowCount()))
        {
            return false;
        }
        //******************************* visits  ***********************
        Long visitId = (Long) jtVisits.getValueAt(row, jtVisits.convertColumnIndexToView(iVisitId));
        // A row that was never saved has nothing to load. Its fields are emptied, and the row is
        // marked saved because clearing the panes cleared the flag.
        if (visitId == null)
        {
            clearAllFields();
            setChangesAreSaved();
            return true;
        }

        String query = "SELECT referal, complaints, diagnoses, treatment_plan, procedures FROM visits WHERE vis_id = " + visitId;
        MyCon.executeQuery(query, Lang.getCaption("KerrorReadingVisits"));

        try
        {
            if (MyCon.resultset1.next())
            {
                // getLong yields 0 for a NULL referral. The doctor row returned by getKeyRow is
                // moved up one place for the combo's leading empty entry.
                Long referal = MyCon.resultset1.getLong(1);
                int docLine = C.tableModelDoctor.getKeyRow(referal);
                jcbReferal.setSelectedIndex(docLine + 1);
                String complaints = MyCon.resultset1.getString(2);
                jtPanes[iPaneComplaints].setText(complaints != null ? complaints : "");
                String diagnoses = MyCon.resultset1.getString(3);
                jtPanes[iPaneDiagnoses].setText(diagnoses != null ? diagnoses : "");
                String treatmentPlan = MyCon.resultset1.getString(4);
                jtPanes[iPaneMedPlan].setText(treatmentPlan != null ? treatmentPlan : "");
                String procs = MyCon.resultset1.getString(5);
                jtPanes[iPaneProcedures].setText(procs != null ? procs : "");
            }
        } catch (SQLException e)
        {
            MyCon.showError(e, Lang.getCaption("KerrorReadingVisits"), query);
            return false;
        }
        //*************************** VisitAnalises ********************
        query = "select rec_id, analise, result from visit_analises where vis_id = " + visitId;
        // The table is emptied first, then one row is appended per record with id, name and
        // result.
        MyCon.executeQuery(query, Lang.getCaption("KerrorReadingAnalises"));
        dtmExam.setRowCount(0);
        try
        {
            while (MyCon.resultset1.next())
            {
                int lRow = dtmExam.getRowCount();
                dtmExam.setRowCount(lRow + 1);
                dtmExam.setValueAt(MyCon.resultset1.getLong(1), lRow, iExamId);
                dtmExam.setValueAt(MyCon.resultset1.getString(2), lRow, iExamAnalise);
                dtmExam.setValueAt(MyCon.resultset1.getString(3), lRow, iExamResult);
            }
        } catch (SQLException e)
        {
            MyCon.showError(e, Lang.getCaption("KerrorReadingAnalises"), query);
            return false;
        }
        //*************************** VisitPhotos ***********************
        dtmImages.setRowCount(0);
        // Rows are cleared before the photo query; images that fail to decode come back as null
        // from KImage.getImageFromStream.
        query = "select photo_id, photo from visit_photos where visit_id = " + visitId;
        MyCon.executeQuery(query, Lang.getCaption("KerrorLoadingImage"));
        try
        {
            while (MyCon.resultset1.next())
            {
                // the photos are read but not put into the table
                Long id = MyCon.resultset1.getLong(1);
                BufferedImage photoPrimar = null;
                InputStream st = (InputStream) Mysql.getValue(MyCon.resultset1, InputStream.class, 2);
                photoPrimar = KImage.getImageFromStream(st, null);
            }
        } catch (SQLException e)
        {
            MyCon.showError(e, Lang.getCaption("KerrorLoadingImage"), query);
            return false;
        }


        // Must come after all the setText calls, because the document listener cleared
        // changesAreSaved while the panes were filled. It also empties both deletion queues.
        setChangesAreSaved();
        return true;
    }

    /**
     * Called after every load or successful save, since queued deletions then refer to data
     * already shown as it is stored.
     */
    void setChangesAreSaved()
    {
        changesAreSaved = true;
        deletedPhotos.clear();
        deletedExams.clear();
    }

    /**
     * Visit list table with a hidden id column, wide diagnosis text and a date-picker editor for
     * the date column.
     */
    class KTableMedicalHistory extends JTable
    {
        public KTableMedicalHistory()
        {
            // Assigns the outer dtmVisits, which every other visit method uses.
            dtmVisits = new AnythingTableModel(new Class[]{
                    Long.class,//id
                    Date.class,
                    String.class},
                    new String[]{"id", Lang.getCaption("VMedHistData"), Lang.getCaption("VMedHistDiagnoz")}
            );
            dtmVisits.isCellEditable = 1;
            setModel(dtmVisits);
            C.makeHeaderRenderer(this, new KDefaultTableCellRenderer());
            C.hideColumn(this, iVisitId);
            getColumnModel().getColumn(iVisitDate).setPreferredWidth(250);
            getColumnModel().getColumn(iVisitText).setPreferredWidth(750);
            getColumnModel().getColumn(iVisitDate).setCellEditor(new KDateChooserCellEditor());
        }
    }

    /**
     * Builds the examination model and table with the id column hidden; the returned table is what
     * initialize wraps in jscrollExam.
     */
    private JTable getExaminationsTable()
    {
        jtExam = null;
        dtmExam = new AnythingTableModel(new Class[]{Long.class, String.class, String.class},
                new String[]{"id", Lang.getCaption("VExaminations"), Lang.getCaption("KexaminationResults")});
        dtmExam.isCellEditable = 1;
        jtExam = new JTable(dtmExam);
        C.hideColumn(jtExam, iExamId);
        C.makeHeaderRenderer(jtExam, new KDefaultTableCellRenderer());

        return jtExam;
    }

    //************** Images **********************************
    private JScrollPane getImages()
    {
        // Three columns: id, the visible icon and the full-size image. Only the icon column stays
        // visible after the two hideColumn calls.
        dtmImages = new AnythingTableModel(
                new String[]{"id", Lang.getCaption("VImages"), "photoPrimar"}
        );
        jtImages = new TablePhoto(dtmImages);
        C.hideColumn(jtImages, iPhotoId);
        C.hideColumn(jtImages, iPhotoPrimar);
        C.makeHeaderRenderer(jtImages, new KDefaultTableCellRenderer());
        // The deletion queues are created here, once per panel, together with the image table.
        deletedPhotos = new ArrayList<Long>();
        deletedExams = new ArrayList<Long>();
        // A left-button double-click opens the selected photo large; Enter does the same and
        // Delete removes the photo.
        jtImages.addMouseListener(new MouseListener() {

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2)) {
                    showBigImage();
                }
            }
        });

        jtImages.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    showBigImage();
                } else if( e.getKeyCode() == KeyEvent.VK_DELETE ){
                    deleteImage();
                }
            }
        });
        
        // Also sets the field, which initialize then sets again from the return value.
        jscrollImages = new KScrollPane(jtImages);
        jscrollImages.setVerticalScrollBarPolicy(22);
        return jscrollImages;
    }

    /**
     * Opens the selected full-size image in an internal frame on the main frame.
     */
    public void showBigImage() {
        int row = jtImages.getSelectedRow();
        if ((row < 0) || (row >= jtImages.getRowCount())) {
            return;
        }
        KInternalFrame framePhoto = new KInternalFrame(Lang.getCaption("KviewPhoto"));
        framePhoto.setBorder(BorderFactory.createLineBorder(new Color(10, 80, 100)));
        // The frame takes 80% of the main frame's size and sits 10% from the left and 7% from the
        // top. Example: a 1000 x 800 main frame gives an 800 x 640 frame at (100, 56).
        int width = (int) Math.round(C.mainFrame.getWidth() * 0.8);
        int height = (int) Math.round(C.mainFrame.getHeight() * 0.8);
        int x = (int) Math.round(C.mainFrame.getWidth() * 0.10);
        int y = (int) Math.round(C.mainFrame.getHeight() * 0.07);
        framePhoto.setBounds(x, y, width, height);
        C.mainFrame.getContentPane().add(framePhoto);
        // Reads the hidden full-size image, not the icon, and scales it to the frame minus room
        // for its border and title bar.
        BufferedImage im = (BufferedImage) jtImages.getValueAt(row, jtImages.convertColumnIndexToView(iPhotoPrimar));
        JLabel label = new JLabel();
        label.setIcon(new ImageIcon(KImage.getScaledInstance(im, framePhoto.getWidth() - 6, framePhoto.getHeight() - 30)));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        framePhoto.getContentPane().add(label);
        framePhoto.setVisible(true);
    }

    /**
     * Returns false when the left panel has no patient or the visits cannot be read. Returns true
     * at once when the same patient is already loaded, keeping any unsaved edits.
     */
    public boolean fillFieldsWithValues()
    {
        Long leftPanelPatientId = C.leftPanel.getPatientId();
        if (leftPanelPatientId == null)
        {
            return false;
        }
        if ((lastPatientId != null) && (leftPanelPatientId != null)
                && (leftPanelPatientId.longValue() == lastPatientId.longValue()))
        {
            return true;
        }
        // The first three patient-tab fields are copied into the name labels; field 3 holds the
        // birthday used for the age.
        lastPatientId = leftPanelPatientId;
        for (int i = 0; i < fieldsFio.length; i++)
        {
            fieldsFio[i].setText(((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[i].jfield).getText());
        }
        // An empty birthday gives an empty age label; otherwise the text is parsed by KDate and
        // the age comes from C.computeAge.
        String birthdaySt = ((JTextField) C.mainFrame.rightPanel.tab_Patient.fields[3].jfield).getText();
        if ( !birthdaySt.equals("") )
        {
            KDate birthDay = new KDate( birthdaySt );
            jlAge.setText( String.valueOf( C.computeAge( birthDay.date ) ) );
        }
        else
        {
            jlAge.setText("");
        }

        // Reset before clearing the visit rows so that selection events from the clear and the
        // reload match lastSelectedRow or skip the save prompt.
        lastSelectedRow = -1;
        dtmVisits.setRowCount(0);
        // Fills only the hidden id, date and diagnosis columns; the details of a visit load when
        // its row is selected.
        String query = "select vis_id, vis_date, diagnose_text from visits where patient_id = " + leftPanelPatientId;
        MyCon.executeQuery(query);
        try
        {
            while (MyCon.resultset1.next())
            {
                int row = dtmVisits.getRowCount();
                dtmVisits.setRowCount(row + 1);
                dtmVisits.setValueAt(MyCon.resultset1.getLong(1), row, iVisitId);
                dtmVisits.setValueAt(MyCon.resultset1.getDate(2), row, iVisitDate);
                dtmVisits.setValueAt(MyCon.resultset1.getString(3), row, iVisitText);
            }
        } catch (SQLException e)
        {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorReadingVisits"));
            return false;
        }
        // Selecting the first visit sets off the selection listener, which loads that visit
        // through readCurrentVisit.
        if (dtmVisits.getRowCount() > 0)
        {
            jtVisits.getSelectionModel().setSelectionInterval(0, 0);
        }
        // The patient tab's full-size image is kept on the label, and a copy scaled to the label's
        // current size is shown.
        BufferedImage imagePrimar = C.mainFrame.rightPanel.tab_Patient.jLabelImage.getImagePrimar();
        BufferedImage image = null;
        if (imagePrimar != null)
        {
            image = KImage.getScaledInstance(imagePrimar, jlImagePatient.getWidth(), jlImagePatient.getHeight());
        }
        jlImagePatient.setImagePrimar(imagePrimar);
        jlImagePatient.setIcon(image != null ? new ImageIcon(image) : null);

        // Marks everything as saved after the loads above, whose edits would otherwise count as
        // unsaved changes.
        setChangesAreSaved();
        return true;
    }

    //*******************************************************
    ActionListener imageListener = new ActionListener()
    {
        // Command "0" loads an image from a file and "1" deletes the selected one.
        public void actionPerformed(ActionEvent e)
        {
            switch (new Integer(e.getActionCommand()))
            {
                case 0:
                    loadImage();
                    break;
                case 1:
                    deleteImage();
                    break;
            }
        }

    };

    /**
     * Returns quietly without a selection and needs a dialog answer of 0 to continue.
     */
    void deleteImage()
    {
        int row = jtImages.getSelectedRow();
        if ((row < 0) || (row >= jtImages.getRowCount()))
        {
            return;
        }
        if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteImage"), 3)
                != 0)
        {
            return;
        }
        // A null id for a never-saved photo is queued too; saveDataInTransaction skips null
        // entries. The database row is deleted only at the next save.
        deletedPhotos.add((Long) jtImages.getValueAt(row, jtImages.convertColumnIndexToView(iPhotoId)));

        dtmImages.removeRow(jtImages.convertRowIndexToModel(row));
        changesAreSaved = false;
    }

    //----------------------------------------------------------------
    boolean loadImage()
    {
        // Returns false when KImage.getImageFromFile gives no image.
        BufferedImage image = KImage.getImageFromFile();
        if (image == null)
        {
            return false;
        }

        {
            // The new row has a null id, so the next save inserts it. Only the full-size image is
            // stored in the model, and setPhoto derives the icon from it.
            int row = dtmImages.getRowCount();
            dtmImages.setRowCount(row + 1);
            dtmImages.setValueAt(image, row, iPhotoPrimar);
            // setPhoto works on view rows, so the new model row is converted first.
            jtImages.setPhoto(jtImages.convertRowIndexToView(row));
            changesAreSaved = false;
            return true;
        }
    }

    //************************  inner class ********* TablePhoto ********

    class TablePhoto extends JTable
    {
        /**
         * Image table that draws its icon column as a centered image.
         */
        public TablePhoto(AnythingTableModel dtm)
        {
            super(dtm);
        }

        /**
         * Only the icon column is drawn this way; every other column uses the default renderer.
         * The cell value is cast to ImageIcon, and a fresh label is made on each call.
         */
        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
            if (convertColumnIndexToModel(column) != iPhotoPhoto)
            {
                return super.prepareRenderer(renderer, row, column);
            }
            JLabel label = new JLabel((ImageIcon) getValueAt(row, column));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            return label;
        }

        /**
         * Rebuilds the icon of each row from its full-size image at the current photoSizeInTable.
         */
        public void setPhotos()
        {
            for (int i = 0; i < getRowCount(); i++)
            {
                setPhoto(i);
            }
        }

        /**
         * Takes a view row. Rows without a BufferedImage in the hidden full-size column are
         * skipped.
         */
        public void setPhoto(int row)
        {
            int col = convertColumnIndexToView(iPhotoPrimar);
            Object im = getValueAt(row, col);
            if ((im == null) || !(im instanceof BufferedImage))
            {
                return;
            }

            // Scales to the shared square size last computed by calculatePhotoSizeInTable and
            // stores the icon in the photo column.
            setValueAt(new ImageIcon(KImage.getScaledInstance((BufferedImage) im,
                            photoSizeInTable.width, photoSizeInTable.height, KImage.getDefaultConfiguration())), row, iPhotoPhoto);
        }
    }
}
