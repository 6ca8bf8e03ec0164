/*
 * Builds the Swing panel for a visit to the dentist. The left column holds a picture of the crowns
 * with rows of tooth buttons above and below it, and a tooth-history table under them. The right
 * column holds free-text panes, a results table with a photo viewer, a colour selector and two
 * date choosers. activeDentist binds the panel to the current patient and visit. It runs its
 * checks, repaints the picture from the stored history when the patient changes, and then reloads
 * both tables. A left click on a crown-coloured pixel maps the point to a Tooth zone through the
 * polygon table built by getToothMatrix. It asks for a diagnosis from the shared diagnosis
 * dictionary, appends and inserts the record, and flood-fills the area in the damage colour. The
 * fill helpers and the click handler share the colour arrays and the per-channel tolerance delta.
 */
package V.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;
import K.dictionaries.DicDiagnoses;
import K.dictionaries.DicStandard;
import K.dictionaries.DicStandardDefPair;
import K.tabs.BlankPacientCard;
import K.tabs.Tab_Patient;

import V.classes.Tooth;
import V.classes.VFieldWithSelection;
import V.classes.VImage;
import V.sql;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Uses a null layout with absolute bounds throughout, so every child is placed by explicit pixel
 * coordinates in the constructor and the getters. The anonymous listeners created in the getters
 * read and write the instance fields directly. Because of that, the constructor's call order
 * decides which fields exist when each listener or dictionary is built.
 */
public class Blank_Dentist extends KPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Цвет фона у текстовых полей
     */
    public static final Color backgroundText = new Color(215, 215, 215);

    /**
     * Идентификатор пациента, для которого загружены записи о зубах
     */
    public long PatientID = 0;
    // Лейблы в заголовке анкеты пациента
    public JLabel lPatientName;
    /**
     * Holds the localized age caption with a colon appended; showAnalisePhoto reads its text back
     * to build the heading of the photo frame, so it must be created (by getHead) before any photo
     * is shown.
     */
    public JLabel lPatientAgeCaption;
    public JLabel lPatientAge;
    /**
     * The displayed picture; its primary image (setImagePrimar) is the BufferedImage whose raster
     * the click handler reads and paints in place, so the painted zones live in that image until
     * newButton replaces it with a fresh copy from disk.
     */
    private VImage lImageTeeth;
    /**
     * Points at the same VImage object as lImageTeeth after a successful load and after every
     * repaint in the click handler, not at a separate copy.
     */
    private VImage lOriginalImageTeeth;
    /**
     * Free-text pane built by getExamination; enabled or disabled together with the rest of the
     * form in setDentistEnable.
     */
    private VTextPane tpExamination;
    private VTextPane tpPricus;
    private VTextPane tpPolostj;
    /**
     * Dictionary behind cmbColorVita; built and prepared in getColorVita before the field that
     * displays it is created.
     */
    private DicStandard dicColorVita;
    private VFieldWithSelection cmbColorVita;

    private AnythingTableModelWithListener dtmDiagnoses;
    /**
     * Model of the results table; shared with dicResults, whose constructor takes it as its own
     * dtm, so it has to be created before the DicAnalise in getXRay.
     */
    private AnythingTableModelWithListener dtmResults;
    /**
     * Dictionary editor for result rows; adds, edits and loads photos for rows of dtmResults.
     */
    private DicAnalise dicResults;
    /**
     * Scroll pane of the history table; setDentistEnable hides or shows it rather than disabling
     * it.
     */
    private KScrollPane jscrollDiagnoses;
    private KScrollPane jscrollResults;
    /**
     * Results table view; sorting may reorder its rows, so handlers convert a selected view row
     * with convertRowIndexToModel before reading dtmResults.
     */
    private JTableWithToolTip jtResults;
    /**
     * Панель "История зуба"
     */
    private KPanel pTeethHistory;
    /**
     * Panel returned by getXRay that holds the results table and its "+" button.
     */
    private KPanel tpXRay;
    /**
     * Date chooser placed at the instruction row; only enabled or disabled by setDentistEnable in
     * this panel.
     */
    private VdateChooser jdcDateTraining;
    private VdateChooser jdcDateControl;

    /**
     * Replaced in the constructor by the list from getToothMatrix; getToothByPoint and newButton
     * search it in list order.
     */
    private ArrayList<Tooth> arTooth = new ArrayList<Tooth>();

    /**
     * Refers to the shared W.dicDiagnoses object; the click handler overwrites its typical-values
     * query for the current patient on every diagnosing click and then reads selectedRow from it.
     */
    private DicDiagnoses boxDiagnos;

    /**
     * Set true by the listener on dtmDiagnoses on any change to that model, including rows written
     * by loadDiagnoses, and reset only by saveForm.
     */
    private boolean isChange = false;

    // Константы нумерации полей в таблице Дентиста.
    /**
     * Нумерация полей {@link #dtmResults}. Идентификатор записи.
     */
    int iResultId = 0;
    /**
     * Нумерация полей {@link #dtmResults}. Дата записи.
     */
    int iResultDate = 1;
    /**
     * Нумерация полей {@link #dtmResults}. Идентификатор анализа.
     */
    int iResultAnaliseId = 2;
    /**
     * Нумерация полей {@link #dtmResults}. Текст анализа.
     */
    int iResultAnaliseText = 3;
    /**
     * Нумерация полей {@link #dtmResults}. Описание анализа.
     */
    int iResultText = 4;
    /**
     * Нумерация полей {@link #dtmResults}. Изображение анализа. Тип {@link
     * BufferedImage}.
     */
    int iResultPhoto = 5;

    /**
     * Hidden Boolean column in dtmResults; it is the one column passed as fieldsWithFlag and gets
     * no database field name in DicAnalise, so its slot in fieldList stays null.
     */
    int iResultFlagChanged = 6;
    /**
     * Нумерация полей {@link #dtmResults}. Индикатор есть ли фото в базе. Тип
     * {@link Integer}
     */
    int iResultPhotoExists = 7;

    // Константы нумерации таблицы История зубов
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Идентификатор записи.
     */
    int iDiagnoseId = 0;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Дата визита
     */
    int iVisitDate = 1;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Код диагноза
     */
    int iDiagnoseCode = 2;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Текстовое описание диагноза
     */
    int iDiagnoseText = 3;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Номер зуба по международной системе
     * нумерации.
     */
    int iTooth = 4;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Номер зоны на зубе
     */
    int iToothZone = 5;
    /**
     * Нумерация полей {@link #dtmDiagnoses}. Номер поверхности зуба
     */
    int iToothZoneNumber = 6;

    /**
     * Hidden Boolean column in dtmDiagnoses; setDiagnoseToDTM sets it true for rows added by a
     * click, while rows read by loadDiagnoses leave it empty.
     */
    int iDiagnoseFlagChange = 7;

    boolean isOverOn = false;

    // RGB +-10
    int[] pixelColorZubMain = { 224, 244, 255 };
    /**
     * A pixel counts as damage-coloured when every channel lies strictly within delta of these
     * values: red 91..109, green 191..209, blue 246..255 (255 being the channel maximum).
     */
    int[] pixelColorZubDamage = { 100, 200, 255 };
    int[] pixelColorZubOver = { 170, 225, 255 };
    int[] pixelColorZubFone = { 128, 128, 128 };
    /**
     * Tolerance for all colour tests. Comparisons are strict, so with 10 the main crown colour
     * matches red 215..233, green 235..253 and blue 246..255; a pixel with red 214 already fails.
     */
    int delta = 10;

    /**
     * Caption label: black, top-aligned Tahoma 12, used for the captions next to the selectors and
     * date choosers.
     */
    private class VLabel extends JLabel {
        private static final long serialVersionUID = 1L;

        public VLabel(String Text) {
            setForeground(Color.black);
            setVerticalAlignment(TOP);
            setFont(new Font("Tahoma", Font.PLAIN, 12));
            setText(Text);
        }
    }

    /**
     * Text pane with the grey background and a titled black border carrying sTitle.
     */
    private class VTextPane extends JTextPane {
        private static final long serialVersionUID = 1L;

        public VTextPane(String sTitle) {
            setBackground(backgroundText);
            setFont(new Font("Arial", Font.PLAIN, 12));
            setBorder(BorderFactory.createTitledBorder(BorderFactory
                    .createLineBorder(Color.BLACK), sTitle,
                    TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, new Font("Dialog",
                            Font.BOLD, 12), null));
            // documentListener is an instance field of the enclosing panel, and its initialiser
            // runs before the Blank_Dentist constructor body. It is therefore already set when
            // getExamination, getPricus and getPolostj create these panes.
            getDocument().addDocumentListener(documentListener);
        }
    }// end VTextPane

    DocumentListener documentListener = new DocumentListener() {
        public void removeUpdate(DocumentEvent arg0) {
        }

        public void insertUpdate(DocumentEvent arg0) {
        }

        public void changedUpdate(DocumentEvent arg0) {
        }
    };

    /**
     * JDateChooser subclass that only restyles the calendar button; calendarButton is the
     * protected button field of the toedter JDateChooser.
     */
    public class VdateChooser extends JDateChooser {
        private static final long serialVersionUID = 1L;

        public VdateChooser() {
            calendarButton.setBackground(C.backgroundDentist);
            calendarButton.setBorder(null);
        }// end VdateChooser()
    }

    /**
     * Table model used for both tables of this panel; it registers itself as its own
     * TableModelListener and adds a switch that can make every cell read-only.
     */
    public class AnythingTableModelWithListener extends
            AnythingTableModelWithSqlAndSorting implements TableModelListener {
        private static final long serialVersionUID = 1L;
        /**
         * Column indexes whose changes tableChanged ignores; for dtmResults this is
         * iResultFlagChanged, for dtmDiagnoses iDiagnoseFlagChange.
         */
        int[] fieldsWithFlag;
        public boolean changesAreSaved = true;
        /**
         * When true, tableChanged returns at once, whatever column changed.
         */
        public boolean silencerForListener = false;
        /**
         * When false, isCellEditable returns false for every cell; when true it defers to the
         * rules of AnythingTableModelWithSqlAndSorting.
         */
        public boolean additionalCellsAreEditable = true;

        /**
         * classes and columnNames must have the same length, since column i gets type classes[i]
         * and header columnNames[i]; both callers pass eight entries.
         */
        public AnythingTableModelWithListener(Class[] classes,
                String[] columnNames, int[] fieldsWithFlag) {
            super(classes, columnNames, null);
            this.fieldsWithFlag = fieldsWithFlag;
            // Registering in the constructor means the model hears its own changes from the first
            // row written, including rows loaded from the database.
            addTableModelListener(this);
        }

        public boolean isCellEditable(int row, int col) {
            if (!additionalCellsAreEditable) {
                return false;
            } else {
                return super.isCellEditable(row, col);
            }
        }// end isCellEditable(int, int);

        public void tableChanged(TableModelEvent e) {
            if (silencerForListener) {
                return;// если установлен глушитель, то выходим из метода
            }
            for (int i = 0; i < fieldsWithFlag.length; i++) {
                // изменения в служебных столбцах-флагах не учитываются
                if (e.getColumn() == fieldsWithFlag[i]) {
                    return;
                }
            }
        }// end tableChanged(TableModelEvent);
    }

    /**
     * Dictionary editor bound to dtmResults: it maps result columns to the visit_analises table,
     * supplies the selection list for the analysis type and builds the entry dialog with the
     * typical-text checkbox.
     */
    public class DicAnalise extends Dic {
        private static final long serialVersionUID = 1L;

        public DicAnalise(String title, Rectangle coords) {
            super(title, coords);
            // Sharing dtmResults means rows added or edited through this dictionary are the same
            // rows the panel's results table shows; dtmResults must already be built, which
            // getXRay ensures.
            dtm = dtmResults;
            // Eight slots, one per result column. iResultAnaliseText and iResultFlagChanged get no
            // field name, so those two slots stay null.
            dtm.fieldList = new String[8];
            dtm.fieldList[iResultId] = "rec_id";
            dtm.fieldList[iResultDate] = "date";
            dtm.fieldList[iResultAnaliseId] = "analise_id";
            dtm.fieldList[iResultText] = "text";
            dtm.fieldList[iResultPhoto] = "photo";
            dtm.fieldList[iResultPhotoExists] = "photo_exists";
            dtm.tableName = "visit_analises";

            // Number of text rows per field in the entry dialog, by column index: the description
            // (iResultText, index 4) gets six rows, the hidden flag column none, the rest one.
            rowCountsInFields = new int[] { 1, 1, 1, 1, 6, 1, 1, 0 };

            // Only iResultAnaliseId gets a selection list; the remaining slots of this array stay
            // null.
            fieldsWithSelection = new FieldWithSelection[dtm.fieldList.length];
            W.makeDicAnaliseTypes();
            // W.makeDicAnaliseTypes() is called just before W.dicAnaliseTypes is read here. The
            // int array selects column 2 of that dictionary for the selection.
            fieldsWithSelection[iResultAnaliseId] = new FieldWithSelection(
                    W.dicAnaliseTypes, new int[] { 2 });
            // The chosen analysis is also shown in the visible text column iResultAnaliseText,
            // while the id goes to the hidden iResultAnaliseId.
            fieldsWithSelection[iResultAnaliseId].highlightColumnTo = iResultAnaliseText;

            // Only the analysis type is marked compulsory; every other entry of this boolean array
            // stays false.
            dtm.compulsoryFields = new boolean[dtm.fieldList.length];
            dtm.compulsoryFields[iResultAnaliseId] = true;

        }// end DicAnalise(String, Rectangle);

        @Override
        public void addNewButtonClicked() {
            // Without a current visit no result entry is opened, because loadAnalise ties new
            // results to the visit id.
            if (C.tabPatientCard.blankPacientCard.getCurrentVisitId() == null) {
                return;
            }
            super.addNewButtonClicked();
        }// end addNewButtonClicked

        /**
         * Строим и возвращаем объект AddingEntryResults
         */
        @Override
        public AddingEntry getAddingEntry(boolean fillWithPrimarValues) {
            // Returning the subclass makes the entry dialog carry the typical-text checkbox and
            // its extra save step.
            return new AddingEntryResults(this, fillWithPrimarValues);
        }

        /**
         * Загружает фото для анализа с номером <code>row</code> в таблице
         * {@link Blank_Dentist#dtmResults}
         */
        public void setPhoto(int row) {
            // The photo column works as a cache: a non-null image is reused, so repeated views and
            // edits of the same row read the database once.
            BufferedImage image = (BufferedImage) dtmResults.getValueAt(row,
                    iResultPhoto);
            if (image != null) {
                return;
            }
            // The row id is the key for sql.readPhoto; the resulting image, possibly null, is
            // written back into the photo column.
            Long resultId = (Long) dtmResults.getValueAt(row, iResultId);
            if (image == null) {
                image = sql.readPhoto(resultId);
            }
            // When readPhoto yields null, the cell stays null and the next call reads again.
            dtmResults.setValueAt(image, row, iResultPhoto);
        }

        /**
         * Entry dialog for one result row with a checkbox that, when ticked, also stores the
         * entered description as the doctor's typical text for that analysis type.
         */
        class AddingEntryResults extends AddingEntry {
            private static final long serialVersionUID = 1L;
            JCheckBox jcheckTypicalText;

            public AddingEntryResults(Dic superDic, boolean fillWithPrimarValues) {
                super(superDic, fillWithPrimarValues);
                // The checkbox is added after the base dialog has laid out its fields, because its
                // position is computed from the date field's bounds.
                addCheckTypicalText();
            }// end AddingEntryResults(Dic, boolean)

            void addCheckTypicalText() {
                // Moves the fields below the date line down by one lineHeight to free a row. With
                // a date field at y 30 and lineHeight 20, components from y 51 down shift by 20
                // and the checkbox lands at y 70.
                moveDownComponents(fields[iResultDate].getY() + lineHeight + 1,
                        lineHeight);
                jcheckTypicalText = new JCheckBox(Lang.getCaption("Ktypical")); // Typical
                                                                                // Text
                jcheckTypicalText.setFont(C.fontDefault);
                // Uses the date field's x and width so the checkbox lines up with the column of
                // input fields.
                jcheckTypicalText.setBounds(fields[iResultDate].getX(),
                        fields[iResultDate].getY() + 2 * lineHeight,
                        fields[iResultDate].getWidth(), fieldHeight);
                getContentPane().add(jcheckTypicalText);
            }// end addCheckTypicalText()

            @Override
            public boolean saveEntry() {
                // The typical text is saved only after the row itself was saved, so the row values
                // read in saveTypicalText are the stored ones; the boolean from saveTypicalText
                // does not change the result returned here.
                boolean superSavingResult = super.saveEntry();
                if (superSavingResult) {
                    saveTypicalText();
                }
                return superSavingResult;
            }// end saveEntry():boolean

            boolean saveTypicalText() {
                // An unticked checkbox counts as success with no database work.
                if (!jcheckTypicalText.isSelected()) {
                    return true;
                }
                // superDicDtmRow is the row of the dictionary model this dialog edits; the
                // analysis id and description are taken from that row, not from the dialog fields.
                Long analiseId = (Long) superDic.dtm.getValueAt(superDicDtmRow,
                        iResultAnaliseId);
                if (analiseId == null) {
                    return false;// без идентификатора анализа типичный текст
                                    // не сохраняется
                }
                String text = (String) superDic.dtm.getValueAt(superDicDtmRow,
                        iResultText);
                // Only the text column is written; the doctor and analysis ids go into the where
                // pairs, so there is one typical text per doctor and analysis type.
                ValuePair[] values = new ValuePair[] {
                        new ValuePair("text", text) };
                // Password.userid identifies the current doctor.
                ValuePair[] valuesWhere = new ValuePair[] {
                        new ValuePair("id_doctor", Password.userid),
                        new ValuePair("id_analise", analiseId) };
                // insertOrUpdate stores the text under the doctor and analysis pair in
                // typical_analise_texts, and its boolean becomes this method's result.
                return MyCon.insertOrUpdate("typical_analise_texts", values,
                        valuesWhere, true);
            }// end saveTypicalText()

        }// end class AddingEntryResults
    }

    /**
     * The right column starts at x 500 (1000 / 2) and is 470 wide, beside the 492-wide left
     * column. Vertically the left column runs head 0..20, teeth 20..372, history 375..495. The
     * right column runs examination 20..120, the next pane 120..220, label 220..238, pane
     * 238..400, results 400..495, then the selector and date rows from 500 down to 553.
     */
    public Blank_Dentist() {
        setLayout(null);
        setBackground(C.backgroundDentist);

        // The polygon table has to exist before any click or newButton call, since both search
        // arTooth.
        arTooth = getToothMatrix();

        // The diagnosis dictionary is taken before the picture's listener is built, because that
        // listener uses boxDiagnos on every left click.
        W.makeDicDiagnoses();
        boxDiagnos = W.dicDiagnoses;

        KPanel pHead = getHead();
        pHead.setBounds(1, 0, 492, 20);
        add(pHead);

        // getPanelTeeth creates lImageTeeth and its click listener, so this call must precede any
        // call of setDentistEnable or newButton.
        KPanel pTeeth = getPanelTeeth();
        pTeeth.setBounds(1, 20, 492, 352);
        add(pTeeth);

        // Creates dtmDiagnoses and jscrollDiagnoses, which loadDiagnoses and setDentistEnable use
        // later.
        pTeethHistory = getPanelTeethHistory();
        pTeethHistory.setBounds(1, 375, 492, 120);
        add(pTeethHistory);

        int x = 52;
        int width = 47;

        // The three text panes share the VTextPane styling and differ only in their caption key.
        tpExamination = getExamination();
        tpExamination.setBounds(1000 / 2, 20, 470, 100);
        add(tpExamination);

        tpPricus = getPricus();
        tpPricus.setBounds(1000 / 2, 120, 470, 100);
        add(tpPricus);

        VLabel lPolost = new VLabel(Lang.getCaption("VdentistPolostj1"));// Полость
                                                                          // рта
        lPolost.setBackground(backgroundText);
        lPolost.setFont(new Font("Arial", Font.BOLD, 12));
        lPolost.setBounds(508, 220, 470, 18);
        add(lPolost);

        tpPolostj = getPolostj();
        // 264 - 26 = 238 puts this pane right under the caption label, which spans 220..238.
        tpPolostj.setBounds(1000 / 2, 264 - 26, 470, 162);
        add(tpPolostj);

        // getXRay builds dtmResults, then dicResults on top of it, then the table view, in that
        // order.
        tpXRay = getXRay();
        tpXRay.setBounds(1000 / 2, 400, 470, 95);
        add(tpXRay);

        // getColorVita also sets dicColorVita as a side effect.
        cmbColorVita = getColorVita();
        cmbColorVita.setBounds(1000 / 2, 500, 150, 18);
        add(cmbColorVita);
        VLabel lColorVita = new VLabel(Lang.getCaption("VdentistColorVita"));
        lColorVita.setBounds(new Rectangle(1000 / 2 + 160, 500, 300, 18));
        add(lColorVita);

        VLabel lTraining = new VLabel(
                Lang.getCaption("VdentistDateHygieneInstruction"));
        lTraining.setBounds(new Rectangle(1000 / 2 + 160, 500 + 18 + 1, 300,
                18));
        add(lTraining);
        jdcDateTraining = new VdateChooser();
        jdcDateTraining.getDateEditor().addPropertyChangeListener("date",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent arg0) {
                    }
                });
        jdcDateTraining.setBounds(new Rectangle(1000 / 2, 500 + 18 + 1, 100, 16));
        add(jdcDateTraining);

        VLabel lControl = new VLabel(
                Lang.getCaption("VdentistDateHygieneControl"));
        lControl.setBounds(new Rectangle(1000 / 2 + 160, 537,
                300, 18));
        add(lControl);
        jdcDateControl = new VdateChooser();
        jdcDateControl.getDateEditor().addPropertyChangeListener("date",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent arg0) {
                    }
                });
        jdcDateControl.setBounds(new Rectangle(1000 / 2, 537,
                100, 16));
        add(jdcDateControl);
    }// end Blank_Dentist();

    /**
     * Назначение:<br>
     * Формируем и возвращаем объект класса {@link KPanel} для заголовка визита
     * к дантисту. Содержит лейблы с именем и возрастом пациента.
     */
    private KPanel getHead() {
        // Small strip with the patient's name, the age caption and the age value; activeDentist
        // fills the name and age labels when the patient changes.
        KPanel lHeader = new KPanel();
        lHeader.setLayout(null);
        lHeader.setBackground(C.backgroundDentist);

        int x = 0;
        // Создаем лейбл имени пациента
        lPatientName = new JLabel();
        // x moves by 83 after the name and by 11 after the caption, so the three labels sit one
        // after another across the strip.
        lHeader.addComponent(lPatientName, x, 0, 30, 100, 1, C.fontSize + 1);
        x += 83;
        // Создаем лейбл Возраст:
        lPatientAgeCaption = new JLabel(
                new StringBuilder(String.valueOf(Lang.getCaption("Kage"))).append(":")
                        .toString(), SwingConstants.RIGHT);
        lHeader.addComponent(lPatientAgeCaption, x, 0, 10, 100, 1,
                C.fontSize + 1);
        x += 11;
        // Создаем поле со значением возраста пациента
        lPatientAge = new JLabel();
        lHeader.addComponent(lPatientAge, x, 0, 8, 100, 1, C.fontSize + 1);

        return lHeader;
    }// end getHead();

    /**
     * Формируем и возвращаем панель с изображением зубной формулы и состояние
     * каждого зуба
     */
    private KPanel getPanelTeeth() {
        // Picture of the crowns with two rows of tooth buttons above it (y 0) and two below it (y
        // 332); the picture itself sits between them at y 20, 312 pixels high.
        KPanel pTeeth = new KPanel();
        pTeeth.setLayout(null);
        pTeeth.setBackground(C.backgroundDentist);

        // добавляем изображение коронок зубов
        lImageTeeth = getImageZuby();
        // The label is placed at (0, 20) inside this panel. Mouse coordinates seen by its listener
        // are label-relative, matching the picture's own pixel coordinates.
        lImageTeeth.setBounds(0, 20, 492, 312);
        pTeeth.add(lImageTeeth);

        // Все зубы
        int iTeethWidth = 31;
        int iTeethHigth = 20;
        // Rows 1..4 and columns 1..8 are used; row 0 and column 0 of the array are never filled.
        JButton[][] bTeeth = new JButton[5][8 + 1];

        // 18
        for (int i = 8; i >= 1; i--) {
            JButton b = new JButton();
            bTeeth[1][i] = b;
            // Left quadrant: position (i - 1) * 31, so i = 1 sits at x 0 and i = 8 at x 217,
            // giving eight 31-wide buttons covering 0..248.
            bTeeth[1][i].setBounds(0 + i * iTeethWidth - iTeethWidth, 0,
                    iTeethWidth, iTeethHigth);
            pTeeth.add(bTeeth[1][i]);
        }

        // 28
        for (int i = 1; i <= 8; i++) {
            JButton b = new JButton();
            bTeeth[2][i] = b;
            // Right quadrant starts at 246: i = 1 sits at x 246 and i = 8 at x 463, ending at 494.
            bTeeth[2][i].setBounds(246 + i * iTeethWidth - iTeethWidth, 0,
                    iTeethWidth, iTeethHigth);
            pTeeth.add(bTeeth[2][i]);
        }

        // 48
        for (int i = 8; i >= 1; i--) {
            JButton b = new JButton();
            bTeeth[3][i] = b;
            // The lower rows repeat the upper x layout at y 332, right under the picture, which
            // ends at 20 + 312.
            bTeeth[3][i].setBounds(0 + i * iTeethWidth - iTeethWidth, 332,
                    iTeethWidth, iTeethHigth);
            pTeeth.add(bTeeth[3][i]);
        }

        // 38
        for (int i = 1; i <= 8; i++) {
            JButton b = new JButton();
            bTeeth[4][i] = b;
            bTeeth[4][i].setBounds(246 + i * iTeethWidth - iTeethWidth, 332,
                    iTeethWidth, iTeethHigth);
            pTeeth.add(bTeeth[4][i]);
        }

        return pTeeth;
    }// end getPanelTeeth()

    private VImage getImageZuby() {// сейчас возвращает изображение с картинки pictures/zub_main.jpg
        // Builds the picture label, loads the crown picture from the working directory and
        // attaches the click listener that records and paints diagnoses.
        VImage lImageTeeth = new VImage();
        lImageTeeth.setBorder(null);
        // Top-left alignment draws the image from the label's (0, 0). A mouse point (x, y) on the
        // label is therefore pixel (x, y) of the image, which is what the raster reads and the
        // tooth polygons rely on.
        lImageTeeth.setVerticalAlignment(SwingConstants.TOP);
        lImageTeeth.setHorizontalAlignment(SwingConstants.LEFT);

        lOriginalImageTeeth = new VImage();

        try {
            BufferedImage image = new BufferedImage(C.imageTeeth
                    .getIconWidth(), C.imageTeeth.getIconHeight(),
                    BufferedImage.TYPE_INT_ARGB);

            // The path is relative, so the picture is found only when the program runs from the
            // directory that contains pictures/.
            image = ImageIO.read(new File("pictures/zub_main.jpg"));

            // The primary image is the one later clicks read and paint; the icon only displays it.
            lImageTeeth.setImagePrimar(image);
            lImageTeeth.setIcon(new ImageIcon(image));
            lOriginalImageTeeth = lImageTeeth;
        } catch (IOException ie) {
            // On a read failure a message is shown and the label is returned without a picture
            // or mouse listener.
            ie.printStackTrace();
            JOptionPane.showMessageDialog(C.mainFrame, Lang
                    .getCaption("KerrorLoadingImage"));// Error in Loading
                                                        // Image
            return lImageTeeth;
        }

        // Left click (BUTTON1) records a diagnosis for the clicked zone and paints it; right click
        // (BUTTON3) clears a damage-coloured area back to the crown colour. Other buttons do
        // nothing.
        MouseListener imageMouseListener = new MouseListener() {
            public void mouseClicked(MouseEvent e) {// Tooth dentist

                VImage vImage = (VImage) e.getComponent();

                if (e.getButton() == MouseEvent.BUTTON1) {// левая кнопка
                    e.getClickCount();

                    BufferedImage image = new BufferedImage(C.imageTeeth
                            .getIconWidth(), C.imageTeeth.getIconHeight(),
                            BufferedImage.TYPE_INT_ARGB);
                    // The pixel test and the fill both act on the label's primary image, so the
                    // painting is made on the stored image itself, not on a copy.
                    image = vImage.getImagePrimar();
                    WritableRaster raster = image.getRaster();
                    ColorModel model = image.getColorModel();
                    Object data = raster.getDataElements(e.getX(), e.getY(),
                            null);
                    // The colour model turns the raw raster element into a packed ARGB int; new
                    // Color(argb, true) keeps the alpha and splits out the channels tested below.
                    int argb = model.getRGB(data);// значение цвета
                    // передаваемое в метод для
                    // формирования объекта
                    // Color(rgb/argb)
                    Color color = new Color(argb, true);

                    Dimension point = new Dimension(e.getX(), e.getY());
                    LinkedList stack = new LinkedList();

                    // клик не по зубу и не по поврежденной зоне
                    if (((pixelColorZubMain[0] - delta) >= color.getRed()
                            || color.getRed() >= (pixelColorZubMain[0] + delta)
                            || (pixelColorZubMain[1] - delta) >= color
                                    .getGreen()
                            || color.getGreen() >= (pixelColorZubMain[1] + delta)
                            || (pixelColorZubMain[2] - delta) >= color
                                    .getBlue() || color.getBlue() >= (pixelColorZubMain[2] + delta))
                            && ((pixelColorZubDamage[0] - delta) >= color
                                    .getRed()
                                    || color.getRed() >= (pixelColorZubDamage[0] + delta)
                                    || (pixelColorZubDamage[1] - delta) >= color
                                            .getGreen()
                                    || color.getGreen() >= (pixelColorZubDamage[1] + delta)
                                    || (pixelColorZubDamage[2] - delta) >= color
                                            .getBlue() || color.getBlue() >= (pixelColorZubDamage[2] + delta))) {
                        return;
                    }

                    // A crown-coloured pixel may still lie outside every polygon; getToothByPoint
                    // then returns null and nothing is asked or stored.
                    Tooth toothCurrent = getToothByPoint(e.getX(), e.getY());

                    // ЕСЛИ ТОЧКА ОТСУТСТВУЕТ В ЗАПОЛНЕННЫХ СЕКТОРАХ ЗУБОВ то
                    // getToothByPoint вернет null. анализируем это
                    if (toothCurrent == null) {
                        System.out.println("000");
                        return;
                    }

                    System.out.println("---");
                    System.out
                            .println("Зуб номер:  "
                                    + toothCurrent.getToothNamber());
                    System.out.println("Зуб зона:   "
                            + toothCurrent.getToothZone());
                    System.out.println("Номер зоны: "
                            + toothCurrent.getToothZoneNumber());

                    // Lists the codes of every diagnosis given to this patient in any visit,
                    // newest visit first, as typical values for the dictionary. The patient id
                    // comes from C.leftPanel.getPatientId() at click time, not from PatientID.
                    String query = new StringBuilder(
                            "SELECT sl_diagnos.kod, 1 ")
                            .append(
                                    "FROM visit_diagnoses INNER JOIN sl_diagnos ON (visit_diagnoses.d_code = ")
                            .append(
                                    "sl_diagnos.id) INNER JOIN visits ON (visit_diagnoses.visit_id = visits.vis_id) ")
                            .append("WHERE ").append("patient_id = ")
                            .append(C.leftPanel.getPatientId()).append(
                                    " ORDER BY visits.vis_date")
                            .append("\tDESC").toString();

                    // The same query text is stored in queryWhereForTypical and passed to
                    // readTypicalValuesByQuery, then refreshSorting makes the dictionary reorder
                    // with the new typical values.
                    boxDiagnos.dtm.queryWhereForTypical = query;
                    boxDiagnos.dtm.readTypicalValuesByQuery(query);
                    boxDiagnos.refreshSorting();

                    // After the dictionary is shown, selectedRow decides whether anything is
                    // recorded. A negative value means no diagnosis was chosen, and the zone stays
                    // as it was.
                    boxDiagnos.renderDicAndSetVisible(1);

                    if (boxDiagnos.selectedRow < 0) {
                        System.out.println("Диагноз не выбран");
                        return;
                    }

                    // The row is added to the table first and then inserted into patient_teeth.
                    // Both use the dictionary row currently selected, so they carry the same
                    // diagnosis code.
                    setDiagnoseToDTM(toothCurrent);
                    saveDiagnoseToBase(toothCurrent);

                    // заливаем зону зуба цветом повреждения
                    raster.setPixel((int) point.getWidth(), (int) point
                            .getHeight(), pixelColorZubDamage);

                    // Seeds the fill with the four direct neighbours of the clicked pixel; only
                    // neighbours still in the main crown colour are repainted and queued.
                    checkPointForDamage(image, new Dimension(
                            (int) point.getWidth() + 1, (int) point
                                    .getHeight()), raster, stack);
                    checkPointForDamage(image, new Dimension(
                            (int) point.getWidth() - 1, (int) point
                                    .getHeight()), raster, stack);
                    checkPointForDamage(image, new Dimension((int) point
                            .getWidth(), (int) point.getHeight() - 1),
                            raster, stack);
                    checkPointForDamage(image, new Dimension((int) point
                            .getWidth(), (int) point.getHeight() + 1),
                            raster, stack);

                    // Breadth-first fill. Points are taken from the front of the list and their
                    // neighbours added at the back, so the area spreads outward from the click. It
                    // ends because every queued pixel was already repainted to the damage colour,
                    // which no longer matches main.
                    while (!stack.isEmpty()) {
                        // The popped point was painted when it was queued; here only its four
                        // neighbours are examined.
                        point = (Dimension) stack.removeFirst();

                        checkPointForDamage(image, new Dimension(
                                (int) point.getWidth() + 1, (int) point
                                        .getHeight()), raster, stack);
                        checkPointForDamage(image, new Dimension(
                                (int) point.getWidth() - 1, (int) point
                                        .getHeight()), raster, stack);
                        checkPointForDamage(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() - 1),
                                raster, stack);
                        checkPointForDamage(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() + 1),
                                raster, stack);
                    }// end while (!stack.isEmpty())

                    // A new ImageIcon is set so the label repaints with the changed pixels of the
                    // primary image.
                    ImageIcon imageIcon = new ImageIcon(image);
                    vImage.setIcon(imageIcon);
                    lOriginalImageTeeth = vImage;

                }// конец if (e.getButton() == MouseEvent.BUTTON1)

                // Right click only acts on a damage-coloured pixel and changes only the picture;
                // no row of dtmDiagnoses or of patient_teeth is touched.
                if (e.getButton() == MouseEvent.BUTTON3) {// правая кнопка

                    BufferedImage image = new BufferedImage(C.imageTeeth
                            .getIconWidth(), C.imageTeeth.getIconHeight(),
                            BufferedImage.TYPE_INT_ARGB);
                    image = vImage.getImagePrimar();
                    WritableRaster raster = image.getRaster();
                    ColorModel model = image.getColorModel();
                    Object data = raster.getDataElements(e.getX(), e.getY(),
                            null);
                    int argb = model.getRGB(data);// значение цвета
                    // передаваемое в метод для
                    // формирования объекта
                    // Color(rgb/argb)
                    Color color = new Color(argb, true);

                    Dimension point = new Dimension(e.getX(), e.getY());
                    LinkedList stack = new LinkedList();

                    // Same channel ranges as checkPointForClear uses. With damage (100, 200, 255)
                    // and delta 10, red must be 91..109, green 191..209 and blue 246..255.
                    if ((pixelColorZubDamage[0] - delta) < color.getRed()
                            && color.getRed() < (pixelColorZubDamage[0] + delta)
                            && (pixelColorZubDamage[1] - delta) < color
                                    .getGreen()
                            && color.getGreen() < (pixelColorZubDamage[1] + delta)
                            && (pixelColorZubDamage[2] - delta) < color
                                    .getBlue()
                            && color.getBlue() < (pixelColorZubDamage[2] + delta)) {

                        // The clicked pixel is reset first so the fill does not come back to it;
                        // the neighbours are then cleared through checkPointForClear.
                        raster.setPixel((int) point.getWidth(), (int) point
                                .getHeight(), pixelColorZubMain);

                        System.out.println("Fillllllllllll");
                        // Same four-neighbour seeding as the left-click fill, but following
                        // damage-coloured pixels and painting them with the main colour.
                        checkPointForClear(image, new Dimension((int) point
                                .getWidth() + 1, (int) point.getHeight()),
                                raster, stack);
                        checkPointForClear(image, new Dimension((int) point
                                .getWidth() - 1, (int) point.getHeight()),
                                raster, stack);
                        checkPointForClear(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() - 1),
                                raster, stack);
                        checkPointForClear(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() + 1),
                                raster, stack);

                        // Ends when no queued pixel has a damage-coloured neighbour left. The
                        // connected damage area around the click, possibly wider than one zone,
                        // goes back to the crown colour.
                        while (!stack.isEmpty()) {
                            point = (Dimension) stack.removeFirst();

                            checkPointForClear(image, new Dimension(
                                    (int) point.getWidth() + 1, (int) point
                                            .getHeight()), raster, stack);
                            checkPointForClear(image, new Dimension(
                                    (int) point.getWidth() - 1, (int) point
                                            .getHeight()), raster, stack);
                            checkPointForClear(image, new Dimension((int) point
                                    .getWidth(), (int) point.getHeight() - 1),
                                    raster, stack);
                            checkPointForClear(image, new Dimension((int) point
                                    .getWidth(), (int) point.getHeight() + 1),
                                    raster, stack);
                        }// end while (!stack.isEmpty())

                        // Shows the cleared image the same way as after a left-click fill.
                        ImageIcon imageIcon = new ImageIcon(image);
                        vImage.setIcon(imageIcon);
                        lOriginalImageTeeth = vImage;
                    }// end внутреннего if

                }// конец if (e.getButton() == MouseEvent.BUTTON3)
            }// end mouseClicked(MouseEvent);

            public void mousePressed(MouseEvent me) {
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }
        };

        // подсветка зоны под курсором; к изображению не подключается
        MouseMotionListener imageMouseMotionListener = new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }// end mouseDragged(MouseEvent)

            public void mouseMoved(MouseEvent e) {

                VImage vImage = (VImage) e.getComponent();
                BufferedImage image = new BufferedImage(C.imageTeeth
                        .getIconWidth(), C.imageTeeth.getIconHeight(),
                        BufferedImage.TYPE_INT_ARGB);
                image = vImage.getImagePrimar();
                WritableRaster raster = image.getRaster();
                ColorModel model = image.getColorModel();
                Object data = raster.getDataElements(e.getX(), e.getY(), null);
                int argb = model.getRGB(data);// значение цвета
                // передаваемое в метод
                // для формирования
                // объекта Color(rgb/argb)
                Color color = new Color(argb, true);

                Dimension point = new Dimension(e.getX(), e.getY());
                LinkedList stack = new LinkedList();

                if (isOverOn) {

                    if ((pixelColorZubOver[0] - delta) > color.getRed()
                            || color.getRed() > (pixelColorZubOver[0] + delta)
                            || (pixelColorZubOver[1] - delta) > color
                                    .getGreen()
                            || color.getGreen() > (pixelColorZubOver[1] + delta)
                            || (pixelColorZubOver[2] - delta) > color.getBlue()
                            || color.getBlue() > (pixelColorZubOver[2] + delta)) {

                        WritableRaster raster2 = lOriginalImageTeeth
                                .getImagePrimar().getRaster();

                        raster.setRect(raster2);

                        System.out.println("grey");

                        isOverOn = false;
                        return;
                    }// end if
                } else {
                    if ((pixelColorZubDamage[0] - delta) < color.getRed()
                            && color.getRed() < (pixelColorZubDamage[0] + delta)
                            && (pixelColorZubDamage[1] - delta) < color
                                    .getGreen()
                            && color.getGreen() < (pixelColorZubDamage[1] + delta)
                            && (pixelColorZubDamage[2] - delta) < color
                                    .getBlue()
                            && color.getBlue() < (pixelColorZubDamage[2] + delta)) {

                        raster.setPixel((int) point.getWidth(), (int) point
                                .getHeight(), pixelColorZubOver);

                        System.out.println("white");
                        isOverOn = true;
                    }// end if

                    if ((pixelColorZubMain[0] - delta) < color.getRed()
                            && color.getRed() < (pixelColorZubMain[0] + delta)
                            && (pixelColorZubMain[1] - delta) < color.getGreen()
                            && color.getGreen() < (pixelColorZubMain[1] + delta)
                            && (pixelColorZubMain[2] - delta) < color.getBlue()
                            && color.getBlue() < (pixelColorZubMain[2] + delta)) {

                        raster.setPixel((int) point.getWidth(), (int) point
                                .getHeight(), pixelColorZubOver);

                        System.out.println("white");
                        isOverOn = true;
                    }// end if
                }// end else if (isOverOn)

                if (isOverOn) {
                    System.out.println("fill");
                    checkPointForOver(image, new Dimension((int) point
                            .getWidth() + 1, (int) point.getHeight()), raster,
                            stack);
                    checkPointForOver(image, new Dimension((int) point
                            .getWidth() - 1, (int) point.getHeight()), raster,
                            stack);
                    checkPointForOver(image, new Dimension((int) point
                            .getWidth(), (int) point.getHeight() - 1), raster,
                            stack);
                    checkPointForOver(image, new Dimension((int) point
                            .getWidth(), (int) point.getHeight() + 1), raster,
                            stack);

                    while (!stack.isEmpty()) {
                        point = (Dimension) stack.removeFirst();
                        checkPointForOver(image, new Dimension((int) point
                                .getWidth() + 1, (int) point.getHeight()),
                                raster, stack);
                        checkPointForOver(image, new Dimension((int) point
                                .getWidth() - 1, (int) point.getHeight()),
                                raster, stack);
                        checkPointForOver(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() - 1),
                                raster, stack);
                        checkPointForOver(image, new Dimension((int) point
                                .getWidth(), (int) point.getHeight() + 1),
                                raster, stack);
                    }// while
                    return;
                }// end if (1)
            }// end mouseMoved(MouseEvent)
        };

        lImageTeeth.addMouseListener(imageMouseListener);

        return lImageTeeth;
    }// end getImageZuby()

    /**
     * One step of the damage fill. If the pixel at point has the main crown colour within delta,
     * it is painted in the damage colour and queued; any other colour leaves it untouched and ends
     * the fill in that direction.
     */
    private void checkPointForDamage(BufferedImage image, Dimension point,
            WritableRaster raster, LinkedList stack) {

        ColorModel model = image.getColorModel();
        Object data = raster.getDataElements((int) point.getWidth(), (int) point
                .getHeight(), null);
        int argb = model.getRGB(data);// значение цвета передаваемое в метод для
                                        // формирования объекта Color(rgb/argb)
        Color color = new Color(argb, true);

        // Strict bounds on all three channels: with main (224, 244, 255) the pixel needs red
        // 215..233, green 235..253 and blue 246..255.
        if (pixelColorZubMain[0] - delta < color.getRed()
                && color.getRed() < pixelColorZubMain[0] + delta
                && pixelColorZubMain[1] - delta < color.getGreen()
                && color.getGreen() < pixelColorZubMain[1] + delta
                && pixelColorZubMain[2] - delta < color.getBlue()
                && color.getBlue() < pixelColorZubMain[2] + delta) {

            // Painting before queuing marks the pixel as visited, since a damage-coloured pixel
            // never passes the test above. Without this order the same pixel could be queued many
            // times.
            raster.setPixel((int) point.getWidth(), (int) point.getHeight(),
                    pixelColorZubDamage);

            // A fresh Dimension is queued, with width holding x and height holding y, as in all
            // the fill code here.
            stack.addLast(new Dimension((int) point.getWidth(), (int) point
                    .getHeight()));
        }// end внешнее if
    }// end checkPointForDamage(BufferedImage, Dimension, WritableRaster,
        // LinkedList)

    private void checkPointForClear(BufferedImage image, Dimension point,
            WritableRaster raster, LinkedList stack) {

        // One step of the clearing fill, the mirror of checkPointForDamage: a damage-coloured
        // pixel is repainted with the main colour and queued.
        ColorModel model = image.getColorModel();
        Object data = raster.getDataElements((int) point.getWidth(), (int) point
                .getHeight(), null);
        int argb = model.getRGB(data);// значение цвета передаваемое в метод для
                                        // формирования объекта Color(rgb/argb)
        Color color = new Color(argb, true);

        // Damage ranges: red 91..109, green 191..209, blue 246..255.
        if (pixelColorZubDamage[0] - delta < color.getRed()
                && color.getRed() < pixelColorZubDamage[0] + delta
                && pixelColorZubDamage[1] - delta < color.getGreen()
                && color.getGreen() < pixelColorZubDamage[1] + delta
                && pixelColorZubDamage[2] - delta < color.getBlue()
                && color.getBlue() < pixelColorZubDamage[2] + delta) {

            // Repainting before queuing keeps the pixel from matching again, so the clearing fill
            // cannot loop on it.
            raster.setPixel((int) point.getWidth(), (int) point.getHeight(),
                    pixelColorZubMain);

            stack.addLast(new Dimension((int) point.getWidth(), (int) point
                    .getHeight()));
        }// end внешнее if
    }// end checkPointForClear(BufferedImage, Dimension, WritableRaster,
        // LinkedList)

    private void checkPointForOver(BufferedImage image, Dimension point,
            WritableRaster raster, LinkedList stack) {

        ColorModel model = image.getColorModel();
        Object data = raster.getDataElements((int) point.getWidth(), (int) point
                .getHeight(), null);
        int argb = model.getRGB(data);// значение цвета передаваемое в метод для
                                        // формирования объекта Color(rgb/argb)
        Color color = new Color(argb, true);

        if (pixelColorZubDamage[0] - delta < color.getRed()
                && color.getRed() < pixelColorZubDamage[0] + delta
                && pixelColorZubDamage[1] - delta < color.getGreen()
                && color.getGreen() < pixelColorZubDamage[1] + delta
                && pixelColorZubDamage[2] - delta < color.getBlue()
                && color.getBlue() < pixelColorZubDamage[2] + delta) {

            raster.setPixel((int) point.getWidth(), (int) point.getHeight(),
                    pixelColorZubOver);

            stack.addLast(new Dimension((int) point.getWidth(), (int) point
                    .getHeight()));
        }// end if

        if (pixelColorZubMain[0] - delta < color.getRed()
                && color.getRed() < pixelColorZubMain[0] + delta
                && pixelColorZubMain[1] - delta < color.getGreen()
                && color.getGreen() < pixelColorZubMain[1] + delta
                && pixelColorZubMain[2] - delta < color.getBlue()
                && color.getBlue() < pixelColorZubMain[2] + delta) {

            raster.setPixel((int) point.getWidth(), (int) point.getHeight(),
                    pixelColorZubOver);

            stack.addLast(new Dimension((int) point.getWidth(), (int) point
                    .getHeight()));
        }// end внешнее if
    }// end checkPointForOver(BufferedImage, Dimension, WritableRaster,
        // LinkedList)

    /**
     * Формируем и возвращаем объект с панелью "Обследование"
     */
    private VTextPane getExamination() {

        // Обследование
        VTextPane tpExamination = new VTextPane(Lang
                .getCaption("VdentistExamination"));
        return tpExamination;
    }

    /**
     * Builds one of the titled free-text panes; the caption comes from the language key
     * VdentistPricus.
     */
    private VTextPane getPricus() {

        // прикус
        VTextPane tfExamination = new VTextPane(Lang
                .getCaption("VdentistPricus"));// Прикус
        return tfExamination;
    }

    private VTextPane getPolostj() {

        // полость рта
        VTextPane tfExamination = new VTextPane(Lang
                .getCaption("VdentistPolostj2"));// Полость рта
        return tfExamination;
    }

    /**
     * Формируем и возвращаем объект класса {@link KPanel} с таблицей
     * "История зубов". Таблица состоит из следующих полей:<br>
     * Идентификатора записи {@link #iDiagnoseId}, даты визита
     * {@link #iVisitDate}, кода диагноза {@link #iDiagnoseCode}, текста диагноза
     * {@link #iDiagnoseText}, номера зуба {@link #iTooth}.
     */
    private KPanel getPanelTeethHistory() {

        KPanel pTeethHistory = new KPanel();
        pTeethHistory.setLayout(null);
        pTeethHistory.setBackground(backgroundText);

        pTeethHistory.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.BLACK), "Подробная история зуба",
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
                null));

        // The column types line up with the index constants: Long id, Date visit date, String
        // code, String text, three Integer tooth fields and a Boolean flag. iDiagnoseFlagChange is
        // the only column whose changes tableChanged skips.
        dtmDiagnoses = new AnythingTableModelWithListener(new Class[] {
                Long.class, Date.class, String.class, String.class,
                Integer.class, Integer.class, Integer.class, Boolean.class },
                new String[] { "id", Lang.getCaption("Kdate"),
                        Lang.getCaption("Kcode"),
                        Lang.getCaption("Kdiagnose"), Lang.getCaption("Vtooth"),
                        "Zone", "N-Z", "flagChanged" // TODO перевод
                                                        // технических
                                                        // наименований полей
                }, new int[] { iDiagnoseFlagChange });
        // isCellEditable and cellsAreEditable are fields of AnythingTableModelWithSqlAndSorting;
        // here the model gets the value 2 and an eight-entry array that is all false as created.
        dtmDiagnoses.isCellEditable = 2;
        dtmDiagnoses.cellsAreEditable = new boolean[8];

        // A second listener, separate from the model's own, sets the panel's isChange on any
        // change event from this model.
        dtmDiagnoses.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                isChange = true;
            }
        });

        JTableWithToolTip jtDiagnoses = new JTableWithToolTip(dtmDiagnoses);

        jtDiagnoses.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if (me.getButton() == MouseEvent.BUTTON1) {
                    int clickCount = me.getClickCount();// количество кликов
                    // при симпле клике
                    // clickCount = 1, при
                    // дабл = 2 и тд.
                }
            }
        });

        jtDiagnoses.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyChar() == KeyEvent.VK_ENTER) {

                } else if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {

                }

            }
        });

        // Header widths are preferred widths, so the table spreads them proportionally. The 1000
        // given to the diagnosis text column makes it take most of the width.
        C.makeHeaderRenderer(jtDiagnoses, new KDefaultTableCellRenderer());
        int[] headerWidths = new int[] { 0, 200, 100, 1000, 100, 100, 100, 0 };
        for (int i = 0; i < headerWidths.length; i++) {
            jtDiagnoses.getColumnModel().getColumn(i).setPreferredWidth(
                    headerWidths[i]);
        }
        // Hidden columns stay in the model, which is where loadDiagnoses, newButton and
        // setDiagnoseToDTM read and write them.
        C.hideColumn(jtDiagnoses, iDiagnoseId);
        C.hideColumn(jtDiagnoses, iToothZone);
        C.hideColumn(jtDiagnoses, iToothZoneNumber);
        C.hideColumn(jtDiagnoses, iDiagnoseFlagChange);

        // The scroll pane is kept in a field because setDentistEnable shows or hides it.
        jscrollDiagnoses = new KScrollPane(jtDiagnoses);
        pTeethHistory.addComponent(jscrollDiagnoses, 0, 0, 100, 120);

        return pTeethHistory;
    }// end getPanelTeethHistory()

    /**
     * Назначение:<br>
     * Формируем и возвращаем компонент ("Рентген" и т.д.) заполненный таблицей
     * {@link #jtResults}. Таблица состоит из следующих полей:<br>
     * Идентификатора записи {@link #iResultId}, даты записи
     * {@link #iResultDate}, идентификатора анализа в справочнике
     * {@link #iResultAnaliseId}, значения из справочника анализов в поле
     * {@link #iResultAnaliseText}, описание результатов {@link #iResultText},
     * изображение анализа {@link #iResultPhoto}.
     */
    private KPanel getXRay() {

        // Builds the results panel: the model, the dictionary that edits it, the table view with
        // its mouse actions, and the "+" button.
        KPanel pXRay = new KPanel();
        pXRay.setLayout(null);
        pXRay.setBackground(backgroundText);

        pXRay.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.BLACK), Lang.getCaption("VdentistXRay"),
                TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
                null));

        // Eight column types line up with the iResult* constants. The analysis column appears
        // twice, once for the hidden id and once for the visible text, and the photo caption is
        // used both for the image and for the hidden photo-exists column.
        dtmResults = new AnythingTableModelWithListener(new Class[] {
                Long.class, Date.class, Long.class, String.class, String.class,
                BufferedImage.class, Boolean.class, Integer.class },
                new String[] { "id", Lang.getCaption("Kdate"),
                        Lang.getCaption("Kanalise"),
                        Lang.getCaption("Kanalise"), Lang.getCaption("Ktext"),
                        Lang.getCaption("Kphoto"), "changedFlag",
                        Lang.getCaption("Kphoto") }, new int[] {
                        iResultFlagChanged }) {
            /**
             * serialVersionUID для этого класса
             */
            private static final long serialVersionUID = 1L;

            // Hook called with the values of a row being saved. It sets the photo_exists pair at
            // index iResultPhotoExists in place: 1 when the photo pair carries a value, 0 when the
            // pair or its value is null. Then it returns null.
            @Override
            public ArrayList<ValuePair> getSetupValues(ValuePair[] values) {
                // отмечаем, есть ли у записи фото
                values[iResultPhotoExists] = new ValuePair("photo_exists",
                        values[iResultPhoto] == null
                                || values[iResultPhoto].value == null ? 0 : 1);
                return null;
            }// end Overrided DTM.getSetupValues(ValuePair[]):ArrayList<ValuePair>

        };// end of dtmResults;

        // DicAnalise reads dtmResults in its constructor, so it is built only after the model
        // assignment above.
        dicResults = new DicAnalise(Lang.getCaption("VdentistXRay"),
                new Rectangle(25, 25, 50, 50));

        // The dictionary's tbl is set to the panel's own table, so the dictionary and the panel
        // use the same view of the results.
        jtResults = new JTableWithToolTip(dtmResults);
        dicResults.tbl = jtResults;

        // Double left click opens the photo viewer for the clicked row; any right click opens the
        // popup with view and edit.
        jtResults.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JTableWithToolTip jtResults = (JTableWithToolTip) e
                        .getComponent();

                // getClickCount() == 2 acts only on the second click of a double click; single
                // clicks just select the row.
                if (e.getButton() == MouseEvent.BUTTON1
                        && e.getClickCount() == 2) {
                    int column = jtResults.getSelectedColumn();
                    int rowInTable = jtResults.getSelectedRow();

                    if (rowInTable < 0) {
                        return;
                    }
                    // The selected row is a view index and may differ from the model row once the
                    // table is sorted, so it is converted before dtmResults is read.
                    int row = jtResults.convertRowIndexToModel(rowInTable);
                    showAnalisePhoto(row);
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    showAnalisePopup(e);
                }
            }
        });

        C.makeHeaderRenderer(jtResults, new KDefaultTableCellRenderer());
        // The image column gets the card's photo renderer, so a BufferedImage cell is drawn by
        // that renderer.
        jtResults.getColumnModel().getColumn(iResultPhoto).setCellRenderer(
                new BlankPacientCard.PhotoTableCellRenderer());
        // Id, analysis id, flag and photo-exists columns stay in the model for the code but are
        // not shown to the user.
        C.hideColumn(jtResults, iResultId);
        C.hideColumn(jtResults, iResultAnaliseId);
        C.hideColumn(jtResults, iResultFlagChanged);
        C.hideColumn(jtResults, iResultPhotoExists);
        
        // Only the visible columns get preferred widths: analysis 350, date 180, text 300, photo
        // 60.
        jtResults.getColumnModel().getColumn(iResultAnaliseText).setPreferredWidth(350);
        jtResults.getColumnModel().getColumn(iResultDate).setPreferredWidth(180);
        jtResults.getColumnModel().getColumn(iResultText).setPreferredWidth(300);
        jtResults.getColumnModel().getColumn(iResultPhoto).setPreferredWidth(60);

        jscrollResults = new KScrollPane(jtResults);
        pXRay.addComponent(jscrollResults, 0, 0, 100, 130);

        // New results are added only through the dictionary, which refuses when there is no
        // current visit.
        JButton jbAddAnalise = new JButton("+");
        jbAddAnalise.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The repaint shows a row the dictionary may have added to dtmResults.
                dicResults.addNewButtonClicked();
                jscrollResults.repaint();
            }
        });

        pXRay.addComponent(jbAddAnalise, 90, -20, 10, 20);

        return pXRay;
    }

    /**
     * Формируем и отображаем в объекте {@link KInternalFrame} фото анализа и
     * данные анализа. Значения прочитываются из таблицы {@link #dtmResults}
     * 
     * @param row
     *            - номер строки в таблице {@link #dtmResults} для анализа
     *            который рассматривается
     */
    void showAnalisePhoto(int row) {
        // проверяем есть ли фото
        Integer photoExists = (Integer) dtmResults.getValueAt(row,
                iResultPhotoExists);
        // The photo is loaded into the model before it is read, and only shown when photo_exists
        // is non-zero. A row flagged 0 therefore opens the smaller, text-only frame even if the
        // cell holds an image.
        dicResults.setPhoto(row);
        BufferedImage image = null;
        if (photoExists != null && photoExists.intValue() != 0) {
            image = (BufferedImage) dtmResults.getValueAt(row, iResultPhoto);
        }

        // The result date goes through KDate for both the frame title and the info label.
        Date resultDate = (Date) dtmResults.getValueAt(row, iResultDate);
        String patientName = lPatientName.getText().toUpperCase();

        KInternalFrame frame = new KInternalFrame(
                (new StringBuilder(String.valueOf(Lang.getCaption("KviewPhoto")))).append(
                        ": ").append(patientName).append(" ").append(
                        new KDate(resultDate).toString()).toString());
        // The frame scales with the desktop. With a 1200 x 800 desktop and a photo, coef 0.86
        // gives width round(1200 * 0.86 * 0.75) = 774 and height 688. Without a photo, coef 0.38
        // gives 342 x 304.
        double coef = (image != null) ? 0.86 : 0.38;
        int width = (int) Math.round((C.mainFrame.desktop.getWidth()) * coef
                * 0.75);
        int height = (int) Math.round((C.mainFrame.desktop.getHeight()) * coef);
        // The frame is centred on the desktop; the int division truncates before Math.round. For
        // 1200 - 774 = 426 it gives x 213, and for 800 - 688 = 112 it gives y 56.
        int x = Math.round(((C.mainFrame.desktop.getWidth()) - width) / 2);
        int y = Math.round(((C.mainFrame.desktop.getHeight()) - height) / 2);
        frame.setBounds(x, y, width, height);

        String resultAnaliseText = (String) dtmResults.getValueAt(row,
                iResultAnaliseText);
        // A null analysis text becomes empty so the label does not print "null".
        if (resultAnaliseText == null) {
            resultAnaliseText = "";
        }

        // The info label is HTML: the upper-cased name and age on the first line, then the date
        // and the analysis text.
        JPanel jpPatientInfo = new JPanel();
        JLabel labelPatientInfo = new JLabel((new StringBuilder("<html>")
                .append("<body><b>").append(patientName).append(" ").append(
                        lPatientAgeCaption.getText()).append("</b> ").append(
                        lPatientAge.getText()).append("<br>").append("<b>")
                .append(Lang.getCaption("Kdate")).append(":</b> ").append(
                        (new KDate(resultDate)).toString()).append(" ").append(
                        resultAnaliseText).toString()));
        labelPatientInfo.setFont(C.fontDefault);
        jpPatientInfo.add(labelPatientInfo, BorderLayout.NORTH);

        String text = (String) dtmResults.getValueAt(row, iResultText);
        JTextPane jPaneText = new JTextPane();
        jPaneText.setText(text);
        // Caret at 0 so the description opens scrolled to its start; the pane is read-only because
        // the viewer does not save.
        jPaneText.setCaretPosition(0);
        jPaneText.setEditable(false);

        JScrollPane jScroll = new JScrollPane(jPaneText);
        jpPatientInfo.add(jScroll, BorderLayout.CENTER);

        // With a photo the info area is fixed at 28 + 120 + 7 = 155 pixels high above the image.
        // Without one, the info panel and text scroll take the whole content pane.
        if (image != null) {
            labelPatientInfo.setPreferredSize(new Dimension(
                    (frame.getWidth() - 2), 28));
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 4, 120));
            jpPatientInfo.setPreferredSize(new Dimension(
                    (frame.getWidth() - 2), 120 + 28 + 7));
        } else {
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 2, frame
                    .getContentPane().getHeight() - 30));
        }

        // The content pane gets a BorderLayout: the info panel goes NORTH when there is an image,
        // otherwise CENTER, and the image label takes CENTER.
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(jpPatientInfo,
                (image != null) ? BorderLayout.NORTH : BorderLayout.CENTER);
        if (image != null) {
            KLabelWithImage jlImage = new KLabelWithImage(image);
            frame.getContentPane()
                    .add(jlImage, BorderLayout.CENTER);
        }

        frame.setVisible(true);
    }// end showAnalisePhoto(int)

    /**
     * The popup acts on the selected row, so the row under the mouse is selected first. Otherwise
     * the popup would act on whatever row was selected before.
     */
    void showAnalisePopup(MouseEvent e) {

        // A negative value means the click was below the last row; the selection is then left as
        // it was.
        int selRow = C.rowAtMouse(jtResults);
        if (selRow > -1) {
            jtResults.setRowSelectionInterval(selRow, selRow);
        }

        JPopupMenu analisePopup = new JPopupMenu();
        // One listener serves both items; the integer parsed from the action command picks the
        // action (0 view, 1 edit) and an unparsable command does nothing.
        ActionListener listenerPopupAnalise = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                Integer command = C.getIntegerFromString(e.getActionCommand(),
                        "Internal Error Getting action command.");
                if (command == null) {
                    return;
                }

                // Re-reads the selection when the item is chosen, converting to the model row as
                // the double-click handler does.
                int rowInTable = jtResults.getSelectedRow();
                if (rowInTable < 0) {
                    return;
                }
                int row = jtResults.convertRowIndexToModel(rowInTable);

                if (command.intValue() == 0) {
                    showAnalisePhoto(row);
                } else if (command.intValue() == 1) {
                    editAnalise(row);
                }
            }// end actionPerformed(ActionEvent)
        };// end listenerPopupAnalise

        // Item ids 0 and 1 are the action commands that listenerPopupAnalise parses.
        C.addPopupItem(0, Lang.getCaption("Kview"), analisePopup,
                listenerPopupAnalise);
        C.addPopupItem(1, Lang.getCaption("Kedit"), analisePopup,
                listenerPopupAnalise);

        // The popup is shown at the mouse point relative to the component that got the click.
        analisePopup.show((Component) e.getSource(), e.getPoint().x, e
                .getPoint().y);
    }// end showAnalisePopup(MouseEvent)

    /**
     * The photo is loaded into the row before the dictionary's edit dialog opens, so the dialog
     * works with the cached image.
     */
    void editAnalise(int row) {
        dicResults.setPhoto(row);
        dicResults.editButtonClicked();
    }

    /**
     * Builds the colour selector from a standard dictionary; setLanguage and prepare run on the
     * dictionary before the field wraps it.
     */
    private VFieldWithSelection getColorVita() {

        dicColorVita = new DicStandard(new DicStandardDefPair(Lang
                .getCaption("VdentistColorVita"), 14));
        dicColorVita.setLanguage();
        dicColorVita.prepare();

        // The field's button gets the caption as its tooltip; setDentistEnable enables or disables
        // only this button.
        VFieldWithSelection cmbPeriod = new VFieldWithSelection(dicColorVita);
        cmbPeriod.button.setToolTipText(Lang.getCaption("VdentistColorVita"));
        cmbPeriod.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0),
                1));
        // The text field starts out showing the caption itself, at 130 x 18 inside the 150-wide
        // field.
        cmbPeriod.textField.setText(Lang.getCaption("VdentistColorVita"));
        cmbPeriod.textField.setBounds(new Rectangle(0, 0, 130, 18));

        return cmbPeriod;
    }

    /**
     * Returns true only when the dentist tab is visible, a patient row is selected and the current
     * visit belongs to the dentist specialty. The last two failures also disable the form and show
     * a message. On success the form is enabled, the header and picture are rebuilt if the patient
     * changed, and both tables are reloaded.
     */
    public boolean activeDentist() {
        // An invisible tab returns false without changing the enabled state or showing a message.
        if (!C.mainFrame.rightPanel.tab_Dentist.isVisible()) {
            return false;
        }
        
        // No patient row selected: the form is disabled before the message box, so it stays
        // disabled after the dialog is closed.
        if (C.leftPanel.tablePatient.getSelectedRow() < 0) {
            setDentistEnable(false);
            JOptionPane.showMessageDialog(C.mainFrame, Lang
                    .getCaption("KpatientNotChosen")); // Patient is not Chosen!
            return false;
        }
        // visitIsToDentist reads the current visit from the patient card.
        if (!visitIsToDentist()) {
            setDentistEnable(false);
            JOptionPane.showMessageDialog(C.mainFrame, Lang
                    .getCaption("VdentistCurrentVisitNotDentist")); // Current
            // visit
            // is not
            // to Dentist!
            return false;
        }
        // если запись относится к стоматологу.
        setDentistEnable(true);// отрисовываем панели в блэнкДентист

        // если пациент изменился:
        if (PatientID != C.leftPanel.getPatientId()) {
            // PatientID is updated before newButton because newButton calls loadDiagnoses, which
            // queries patient_teeth with PatientID.
            PatientID = C.leftPanel.getPatientId();
            // Resets the picture to the clean crowns and repaints the zones from the new patient's
            // stored history, so no painting from the previous patient remains.
            newButton();// очищаем блэнкДентист для загрузки данных нового
                        // пациента

            Tab_Patient.LField[] Pacient = C.mainFrame.rightPanel.tab_Patient.fields;
            // Fields 0 and 2 of the patient tab are read as MyCon.UpperString and joined by a
            // space for the header.
            lPatientName.setText(new StringBuilder(String.valueOf(((MyCon.UpperString) Pacient[0].value)
                    .getString())).append(" ").append((((MyCon.UpperString) Pacient[2].value)
                    .getString())).toString());

            // Field 3 of the patient tab is cast to Date and passed to C.computeAge, whose result
            // becomes the age text.
            lPatientAge.setText(new StringBuilder().append(C
                    .computeAge((Date)Pacient[3].value)).toString());
        }

        // Both tables reload on every successful activation, not only on a patient change.
        // loadDiagnoses empties its model first, so calling it again after newButton does not
        // duplicate rows.
        loadAnalise();
        loadDiagnoses();

        return true;
    }// end activeDentist

    /**
     * Compares the specialty name of the current visit with "DENTIST" exactly, case included.
     */
    boolean visitIsToDentist() {
        Long id_visit = C.tabPatientCard.blankPacientCard.getCurrentVisitId();
        // equals is called on the value returned by sql.getSpecNameByIdVisit.
        if (sql.getSpecNameByIdVisit(id_visit).equals("DENTIST")) {
            return true;
        }

        return false;
    }

    /**
     * Switches the picture, the text panes, the results panel, the colour selector's button and
     * both date choosers together. The two tables are hidden rather than disabled, so an inactive
     * form shows no rows.
     */
    void setDentistEnable(boolean enabled) {
        lImageTeeth.setEnabled(enabled);
        tpExamination.setEnabled(enabled);
        tpPricus.setEnabled(enabled);
        tpPolostj.setEnabled(enabled);
        tpXRay.setEnabled(enabled);
        jscrollDiagnoses.setVisible(enabled);
        jscrollResults.setVisible(enabled);
        cmbColorVita.button.setEnabled(enabled);
        jdcDateTraining.setEnabled(enabled);
        jdcDateControl.setEnabled(enabled);
    }// end setDentistEnable(boolean enabled)

    /**
     * Fills the results table for the current visit: it empties first, then reads with
     * sql.readAnalise, and only after a successful read sets the visit id for rows added later.
     */
    void loadAnalise() {
        Long visitId = C.tabPatientCard.blankPacientCard.getCurrentVisitId();
        // Emptying before the visit check means a missing visit leaves an empty table rather than
        // the previous visit's results.
        dtmResults.setRowCount(0);

        if (visitId == null) {
            return;
        }
        // When the read fails, the method returns before setValueAdditional, so vis_id is not set
        // for this visit.
        if (!sql.readAnalise(visitId, dtmResults)) {
            return;
        }
        // A result added in DicAnalise is stored for this visit.
        dtmResults.setValueAdditional("vis_id", visitId);

        jscrollResults.repaint();
    }// end loadAnalise()

    /**
     * Reads the patient's tooth history from patient_teeth into dtmDiagnoses.
     */
    void loadDiagnoses() {
        // Emptied first so repeated calls, such as from newButton and then from activeDentist,
        // never pile up rows.
        dtmDiagnoses.setRowCount(0);
        // LEFT JOINs keep history rows whose visit or diagnosis code has no match; the date and
        // text then come back as SQL NULL. The placeholder is bound to PatientID, and ORDER BY id
        // gives insertion order.
        ResultSet result = Mysql.makeSelectByQuery("SELECT patient_teeth.id, visits.vis_date, "
                + "patient_teeth.diagnos_code, sl_diagnos.diagnos, n_tooth, n_tooth_zone, n_tooth_zone_number "
                + "FROM patient_teeth LEFT JOIN visits ON (patient_teeth.id_visit = visits.vis_id) "
                + "LEFT JOIN sl_diagnos ON (patient_teeth.diagnos_code = sl_diagnos.kod) "
                + "WHERE patient_teeth.id_patient = ? ORDER BY patient_teeth.id",
                new ValuePair[] { new ValuePair("id_patient", PatientID) });
        try {
            // A null ResultSet skips the loop and leaves the table empty.
            while (result != null && result.next()) {
                int row = dtmDiagnoses.getRowCount();
                // The model grows by one row per record before the cells are set, so row is always
                // the new last row.
                dtmDiagnoses.setRowCount(row + 1);
                dtmDiagnoses.setValueAt(result.getLong(1), row, iDiagnoseId);
                dtmDiagnoses.setValueAt(result.getDate(2), row, iVisitDate);
                dtmDiagnoses.setValueAt(result.getString(3), row, iDiagnoseCode);
                dtmDiagnoses.setValueAt(result.getString(4), row, iDiagnoseText);
                // getInt returns 0 for SQL NULL under JDBC, so a record without a tooth or zone
                // reads as 0, which matches no Tooth in arTooth.
                dtmDiagnoses.setValueAt(result.getInt(5), row, iTooth);
                dtmDiagnoses.setValueAt(result.getInt(6), row, iToothZone);
                dtmDiagnoses.setValueAt(result.getInt(7), row, iToothZoneNumber);
            }
        } catch (SQLException e) {
            // A failure while reading stops the loop; rows read before it stay in the table.
            MyCon.showError(e, Lang.getCaption("KselectError"), "patient_teeth");
        }
    }// end loadDiagnoses()

    /**
     * Called when the patient changes: the chart starts again from the clean picture, with the
     * zones of the patient's tooth history painted in the damage colour.
     */
    @Override
    public void newButton() {
        BufferedImage image;
        try {
            // Reads a fresh copy of the crown picture from disk, so earlier painting is dropped.
            // When the read fails, the method returns and the current picture stays.
            image = ImageIO.read(new File("pictures/zub_main.jpg"));
        } catch (IOException ie) {
            ie.printStackTrace();
            return;
        }
        // The history must be loaded before the repaint, because the zones to paint come from
        // dtmDiagnoses.
        loadDiagnoses();
        // Every history row is checked against every polygon entry; a row paints each entry whose
        // tooth number, zone and zone number all match.
        for (int row = 0; row < dtmDiagnoses.getRowCount(); row++) {
            for (Tooth tooth : arTooth) {
                // Rows with 0 in these columns, from SQL NULL, match no entry, since
                // getToothMatrix uses numbers from 11 to 48 and zones 1 and 2.
                if (tooth.getToothNamber() == dtmDiagnoses.getIntValue(row, iTooth)
                        && tooth.getToothZone() == dtmDiagnoses.getIntValue(row, iToothZone)
                        && tooth.getToothZoneNumber() == dtmDiagnoses.getIntValue(row, iToothZoneNumber)) {
                    fillZone(image, tooth.getToothPolygon());
                }
            }
        }
        // The new image replaces the label's primary image, so later clicks paint on the repainted
        // picture.
        lImageTeeth.setImagePrimar(image);
        lImageTeeth.setIcon(new ImageIcon(image));
    }// end newButton()

    /**
     * Paints the crown-coloured area of the zone in the damage colour, as a click on it does.
     */
    void fillZone(BufferedImage image, Polygon polygon) {
        WritableRaster raster = image.getRaster();
        LinkedList stack = new LinkedList();
        // The scan covers only the polygon's bounding box. For tooth 18, zone 1, number 1,
        // vertices x 6..29 and y 84..91 give x 6..28 and y 84..90.
        Rectangle bounds = polygon.getBounds();
        // Both loops stop as soon as checkPointForDamage has queued one pixel. That first
        // crown-coloured pixel inside the polygon is the seed for the fill below.
        for (int x = bounds.x; x < bounds.x + bounds.width && stack.isEmpty(); x++) {
            for (int y = bounds.y; y < bounds.y + bounds.height && stack.isEmpty(); y++) {
                // contains applies the java.awt.Polygon insideness rule, so pixels on the right or
                // bottom edge of the polygon may count as outside.
                if (polygon.contains(x, y)) {
                    checkPointForDamage(image, new Dimension(x, y), raster, stack);
                }
            }
        }
        // Same breadth-first spread as the click handler. It follows all connected crown-coloured
        // pixels, not just those inside the polygon.
        while (!stack.isEmpty()) {
            Dimension point = (Dimension) stack.removeFirst();
            checkPointForDamage(image, new Dimension(point.width + 1, point.height), raster, stack);
            checkPointForDamage(image, new Dimension(point.width - 1, point.height), raster, stack);
            checkPointForDamage(image, new Dimension(point.width, point.height - 1), raster, stack);
            checkPointForDamage(image, new Dimension(point.width, point.height + 1), raster, stack);
        }
    }// end fillZone(BufferedImage, Polygon)

    /**
     * Пока ничего не сохраняет: сбрасывает признак изменений и возвращает
     * <code>true</code>
     */
    @Override
    public boolean saveForm() {
        // Only the change marker is reset; the text panes, selector and dates are not written
        // anywhere here.
        isChange = false;
        return true;
    }// end saveForm();

    /**
     * Appends one history row for the clicked zone. Date, code and text come from the current
     * visit and the dictionary's selected row, the tooth fields from toothCurrent, and the flag
     * marks it as added on screen. The id column stays empty.
     */
    void setDiagnoseToDTM(Tooth toothCurrent) {
        int row = dtmDiagnoses.getRowCount();
        // The code is read from the dictionary model at its selectedRow. The caller has already
        // checked that selectedRow is not negative.
        String sCode = (String) boxDiagnos.dtm.getValueAt(
                boxDiagnos.selectedRow, boxDiagnos.dtm.iColumnWithCode);

        // Setting the row count first creates the empty row that the following setValueAt calls
        // fill.
        dtmDiagnoses.setRowCount(row + 1);
        dtmDiagnoses.setValueAt(C.tabPatientCard.blankPacientCard
                .getCurrentVisitDate(), row, iVisitDate);
        dtmDiagnoses.setValueAt(sCode, row, iDiagnoseCode);
        dtmDiagnoses.setValueAt(
                boxDiagnos.dtm.getValueAt(boxDiagnos.selectedRow,
                        boxDiagnos.dtm.iColumnWithName), row, iDiagnoseText);
        dtmDiagnoses.setValueAt(toothCurrent.getToothNamber(), row, iTooth);
        dtmDiagnoses.setValueAt(toothCurrent.getToothZone(), row, iToothZone);
        dtmDiagnoses.setValueAt(toothCurrent.getToothZoneNumber(), row,
                iToothZoneNumber);
        // Marks the row as added in this session; iDiagnoseFlagChange is also the column the
        // model's tableChanged skips.
        dtmDiagnoses.setValueAt(true, row, iDiagnoseFlagChange);
    }// end setDiagnoseToDTM(Tooth);

    /**
     * Inserts one patient_teeth record for the clicked zone and returns whether it was stored; a
     * failed insert also shows a message box.
     */
    public boolean saveDiagnoseToBase(Tooth toothCurrent) {
        // The pair names are the patient_teeth columns that loadDiagnoses reads back. The
        // diagnosis code is taken from the dictionary's selected row at call time, as in
        // setDiagnoseToDTM.
        ValuePair[] values = new ValuePair[] {
                new ValuePair("id_patient", C.leftPanel.getPatientId()),
                new ValuePair("id_visit",
                        C.tabPatientCard.blankPacientCard.getCurrentVisitId()),
                new ValuePair("n_tooth", toothCurrent.getToothNamber()),
                new ValuePair("n_tooth_zone", toothCurrent.getToothZone()),
                new ValuePair("n_tooth_zone_number", toothCurrent
                        .getToothZoneNumber()),
                new ValuePair("diagnos_code", boxDiagnos.dtm.getValueAt(
                        boxDiagnos.selectedRow, boxDiagnos.dtm.iColumnWithCode)) };

        // makeInsert gets null for its third argument and true for its fourth.
        if (Mysql.makeInsert("patient_teeth", values, null, true)) {
            return true;
        } else {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KsavingUnSuscessful"));
            return false;

        }
    }// end saveDiagnoseToBase(Tooth)

    /**
     * Builds the table that turns picture pixels into tooth zones: tooth number, zone (1 for the
     * crown area, 2 for the area further from the gum line in the picture), zone number, polygon
     * in image pixels, and a Point. Upper teeth lie between y 3 and 111, lower teeth between y 195
     * and 308.
     */
    private ArrayList<Tooth> getToothMatrix() {
        ArrayList<Tooth> arTooth = new ArrayList<Tooth>();

        // Worked example: a click at (17, 87) lies inside this quadrilateral, since at y 87 its
        // left edge is near x 9 and its right edge near x 25. getToothByPoint therefore returns
        // tooth 18, zone 1, number 1.
        arTooth.add(new Tooth(18, 1, 1, new Polygon(new int[] { 6, 29, 21, 12 },
                new int[] { 84, 84, 91, 90 }, 4), new Point(17, 87)));
        arTooth.add(new Tooth(18, 1, 2, new Polygon(new int[] { 24, 29, 27, 23 },
                new int[] { 92, 89, 104, 100 }, 4), new Point(26, 95)));
        arTooth.add(new Tooth(18, 1, 3, new Polygon(new int[] { 12, 20, 26, 7 },
                new int[] { 101, 101, 108, 106 }, 4), new Point(15, 104)));
        arTooth.add(new Tooth(18, 1, 4, new Polygon(new int[] { 6, 10, 10, 4 },
                new int[] { 87, 92, 100, 104 }, 4), new Point(7, 97)));
        arTooth.add(new Tooth(18, 1, 5, new Polygon(new int[] { 12, 22, 21, 12 },
                new int[] { 92, 92, 99, 99 }, 4), new Point(16, 96)));

        // Zone 2 entries carry as many numbered polygons as the picture shows for that tooth, from
        // one up to four; tooth 18 has two.
        arTooth.add(new Tooth(18, 2, 1, new Polygon(new int[] { 4, 7, 16, 7 },
                new int[] { 35, 27, 56, 56 }, 4), new Point(9, 44)));
        arTooth.add(new Tooth(18, 2, 2, new Polygon(new int[] { 13, 13, 28, 18 },
                new int[] { 35, 25, 55, 54 }, 4), new Point(18, 42)));

        // 17
        arTooth.add(new Tooth(17, 1, 1, new Polygon(new int[] { 40, 80, 62, 54,
                45 }, new int[] { 85, 80, 86, 90, 90 }, 5), new Point(50, 85)));
        arTooth.add(new Tooth(17, 1, 2, new Polygon(new int[] { 56, 64, 63, 56 },
                new int[] { 93, 87, 108, 102 }, 4), new Point(60, 97)));
        arTooth.add(new Tooth(17, 1, 3, new Polygon(new int[] { 45, 54, 59, 36 },
                new int[] { 104, 104, 110, 111 }, 4), new Point(48, 106)));
        arTooth.add(new Tooth(17, 1, 4, new Polygon(new int[] { 36, 43, 43, 35 },
                new int[] { 85, 93, 101, 107 }, 4), new Point(39, 95)));
        arTooth.add(new Tooth(17, 1, 5, new Polygon(new int[] { 45, 54, 54, 45 },
                new int[] { 92, 92, 102, 102 }, 4), new Point(16, 96)));

        arTooth.add(new Tooth(17, 2, 1, new Polygon(new int[] { 36, 38, 45, 39 },
                new int[] { 38, 23, 51, 51 }, 4), new Point(41, 43)));
        arTooth.add(new Tooth(17, 2, 2, new Polygon(new int[] { 43, 50, 51, 47 },
                new int[] { 27, 26, 50, 51 }, 4), new Point(47, 35)));
        arTooth.add(new Tooth(17, 2, 3, new Polygon(new int[] { 51, 56, 59, 52 },
                new int[] { 29, 30, 52, 50 }, 4), new Point(54, 43)));

        // 16
        arTooth.add(new Tooth(16, 1, 1, new Polygon(
                new int[] { 69, 99, 90, 78 }, new int[] { 82, 84, 91, 91 }, 4),
                new Point(84, 87)));
        arTooth.add(new Tooth(16, 1, 2, new Polygon(new int[] { 93, 101, 98, 91 },
                new int[] { 93, 87, 107, 102 }, 4), new Point(97, 96)));
        arTooth.add(new Tooth(16, 1, 3, new Polygon(new int[] { 77, 89, 96, 67 },
                new int[] { 102, 103, 111, 111 }, 4), new Point(83, 107)));
        arTooth.add(new Tooth(16, 1, 4, new Polygon(new int[] { 68, 76, 76, 69 },
                new int[] { 86, 93, 100, 105 }, 4), new Point(72, 98)));
        arTooth.add(new Tooth(16, 1, 5, new Polygon(new int[] { 79, 90, 89, 79 },
                new int[] { 93, 93, 101, 101 }, 4), new Point(85, 98)));

        arTooth.add(new Tooth(16, 2, 1, new Polygon(new int[] { 71, 80, 81, 76 },
                new int[] { 21, 21, 52, 51 }, 4), new Point(77, 31)));
        arTooth.add(new Tooth(16, 2, 2, new Polygon(new int[] { 83, 89, 89, 83 },
                new int[] { 20, 21, 52, 52 }, 4), new Point(87, 31)));
        arTooth.add(new Tooth(16, 2, 3, new Polygon(new int[] { 91, 102, 93, 90 },
                new int[] { 21, 21, 51, 51 }, 4), new Point(95, 31)));
        arTooth.add(new Tooth(16, 2, 4, new Polygon(
                new int[] { 100, 108, 96, 94 }, new int[] { 32, 36, 54, 51 }, 4),
                new Point(102, 38)));

        // 15
        arTooth.add(new Tooth(15, 1, 1, new Polygon(
                new int[] { 109, 130, 125, 116 }, new int[] { 84, 84, 90, 90 }, 4),
                new Point(119, 87)));
        arTooth.add(new Tooth(15, 1, 2, new Polygon(
                new int[] { 126, 132, 131, 126 }, new int[] { 92, 88, 102, 98 }, 4),
                new Point(128, 96)));
        arTooth.add(new Tooth(15, 1, 3, new Polygon(
                new int[] { 116, 123, 127, 109 }, new int[] { 99, 100, 104, 104 },
                4), new Point(120, 102)));
        arTooth.add(new Tooth(15, 1, 4, new Polygon(
                new int[] { 109, 114, 113, 108 }, new int[] { 88, 91, 97, 101 }, 4),
                new Point(111, 93)));
        arTooth.add(new Tooth(15, 1, 5, new Polygon(
                new int[] { 117, 123, 124, 116 }, new int[] { 92, 92, 97, 97 }, 4),
                new Point(120, 95)));

        // A polygon may have three or five vertices as well as four; the last Polygon argument is
        // the vertex count and must match the array lengths.
        arTooth.add(new Tooth(15, 2, 1, new Polygon(new int[] { 113, 129, 113 },
                new int[] { 16, 55, 54 }, 3), new Point(117, 39)));

        // 14
        arTooth.add(new Tooth(14, 1, 1, new Polygon(
                new int[] { 137, 154, 149, 141 }, new int[] { 84, 84, 90, 90 }, 4),
                new Point(145, 87)));
        arTooth.add(new Tooth(14, 1, 2, new Polygon(
                new int[] { 151, 156, 155, 151 }, new int[] { 92, 89, 102, 99 }, 4),
                new Point(153, 95)));
        arTooth.add(new Tooth(14, 1, 3, new Polygon(
                new int[] { 143, 149, 152, 144, 137 }, new int[] { 98, 99, 104,
                        105, 102 }, 5), new Point(145, 102)));
        arTooth.add(new Tooth(14, 1, 4, new Polygon(
                new int[] { 135, 140, 140, 135 }, new int[] { 87, 92, 97, 101 }, 4),
                new Point(137, 93)));
        arTooth.add(new Tooth(14, 1, 5, new Polygon(
                new int[] { 143, 149, 150, 142 }, new int[] { 91, 92, 98, 97 }, 4),
                new Point(146, 93)));

        arTooth.add(new Tooth(14, 2, 1, new Polygon(new int[] { 134, 145, 144,
                135 }, new int[] { 19, 19, 53, 54 }, 4), new Point(139, 39)));
        arTooth.add(new Tooth(14, 2, 2, new Polygon(new int[] { 147, 159, 152,
                146 }, new int[] { 20, 20, 54, 52 }, 4), new Point(150, 37)));

        // 13
        arTooth.add(new Tooth(13, 1, 1, new Polygon(
                new int[] { 161, 182, 175, 168 }, new int[] { 87, 87, 92, 92 }, 4),
                new Point(170, 89)));
        arTooth.add(new Tooth(13, 1, 2, new Polygon(
                new int[] { 178, 183, 182, 177 }, new int[] { 94, 89, 105, 100 },
                4), new Point(180, 99)));
        arTooth.add(new Tooth(13, 1, 3, new Polygon(
                new int[] { 168, 175, 178, 160 }, new int[] { 101, 101, 106, 106 },
                4), new Point(170, 104)));
        arTooth.add(new Tooth(13, 1, 4, new Polygon(
                new int[] { 160, 165, 165, 159 }, new int[] { 89, 94, 100, 104 },
                4), new Point(162, 97)));
        arTooth.add(new Tooth(13, 1, 5, new Polygon(
                new int[] { 167, 175, 175, 167 }, new int[] { 93, 94, 100, 100 },
                4), new Point(170, 96)));

        arTooth.add(new Tooth(13, 2, 1, new Polygon(new int[] { 166, 165, 179,
                179 }, new int[] { 51, 7, 20, 53 }, 4), new Point(171, 31)));

        // 12
        arTooth.add(new Tooth(12, 1, 1, new Polygon(
                new int[] { 188, 209, 203, 194 }, new int[] { 87, 87, 93, 93 }, 4),
                new Point(197, 90)));
        arTooth.add(new Tooth(12, 1, 2, new Polygon(
                new int[] { 205, 210, 209, 204 }, new int[] { 96, 90, 105, 101 },
                4), new Point(207, 98)));
        arTooth.add(new Tooth(12, 1, 3, new Polygon(
                new int[] { 195, 202, 206, 188 }, new int[] { 102, 102, 107, 107 },
                4), new Point(197, 105)));
        arTooth.add(new Tooth(12, 1, 4, new Polygon(
                new int[] { 187, 192, 192, 187 }, new int[] { 90, 94, 100, 104 },
                4), new Point(189, 98)));
        arTooth.add(new Tooth(12, 1, 5, new Polygon(
                new int[] { 194, 202, 202, 194 }, new int[] { 94, 96, 100, 100 },
                4), new Point(197, 97)));

        arTooth.add(new Tooth(12, 2, 1, new Polygon(
                new int[] { 190, 200, 208, 190 }, new int[] { 16, 17, 53, 53 }, 4),
                new Point(197, 37)));

        // 11
        arTooth.add(new Tooth(11, 1, 1, new Polygon(
                new int[] { 216, 237, 231, 221 },
                new int[] { 87, 87, 94, 93 }, 4), new Point(227, 90)));
        arTooth.add(new Tooth(11, 1, 2, new Polygon(
                new int[] { 234, 241, 240, 234 },
                new int[] { 95, 88, 107, 102 }, 4), new Point(237, 97)));
        arTooth.add(new Tooth(11, 1, 3, new Polygon(
                new int[] { 222, 231, 237, 215 },
                new int[] { 104, 104, 111, 111 }, 4), new Point(226, 106)));
        arTooth.add(new Tooth(11, 1, 4, new Polygon(
                new int[] { 213, 220, 219, 213 },
                new int[] { 90, 96, 102, 107 }, 4), new Point(216, 99)));
        arTooth.add(new Tooth(11, 1, 5, new Polygon(
                new int[] { 222, 231, 231, 221 },
                new int[] { 95, 95, 101, 102 }, 4), new Point(226, 98)));

        arTooth.add(new Tooth(11, 2, 1, new Polygon(
                new int[] { 215, 216, 237, 237 },
                new int[] { 50, 11, 41, 52 }, 4), new Point(225, 37)));

        // 21
        arTooth.add(new Tooth(21, 1, 1, new Polygon(
                new int[] { 252, 272, 267, 257 },
                new int[] { 87, 87, 94, 94 }, 4), new Point(261, 90)));
        arTooth.add(new Tooth(21, 1, 2, new Polygon(
                new int[] { 269, 275, 275, 268 },
                new int[] { 96, 90, 101, 102 }, 4), new Point(272, 98)));
        arTooth.add(new Tooth(21, 1, 3, new Polygon(
                new int[] { 257, 266, 272, 251 },
                new int[] { 104, 104, 110, 110 }, 4), new Point(262, 108)));
        arTooth.add(new Tooth(21, 1, 4, new Polygon(
                new int[] { 248, 254, 255, 248 },
                new int[] { 88, 95, 102, 107 }, 4), new Point(251, 98)));
        arTooth.add(new Tooth(21, 1, 5, new Polygon(
                new int[] { 257, 266, 266, 256 },
                new int[] { 95, 96, 101, 101 }, 4), new Point(262, 98)));

        arTooth.add(new Tooth(21, 2, 1, new Polygon(
                new int[] { 251, 273, 272, 252 },
                new int[] { 43, 8, 51, 52 }, 4), new Point(262, 39)));

        // 22
        arTooth.add(new Tooth(22, 1, 1, new Polygon(
                new int[] { 279, 300, 293, 285 },
                new int[] { 87, 87, 93, 93 }, 4), new Point(290, 90)));
        arTooth.add(new Tooth(22, 1, 2, new Polygon(
                new int[] { 296, 302, 301, 296 },
                new int[] { 95, 91, 104, 100 }, 4), new Point(299, 98)));
        arTooth.add(new Tooth(22, 1, 3, new Polygon(
                new int[] { 287, 294, 299, 282 },
                new int[] { 102, 102, 108, 108 }, 4), new Point(290, 105)));
        arTooth.add(new Tooth(22, 1, 4, new Polygon(
                new int[] { 279, 285, 284, 279 },
                new int[] { 91, 97, 101, 106 }, 4), new Point(282, 101)));
        arTooth.add(new Tooth(22, 1, 5, new Polygon(
                new int[] { 286, 294, 294, 286 },
                new int[] { 95, 95, 100, 101 }, 4), new Point(290, 97)));

        arTooth.add(new Tooth(22, 2, 1, new Polygon(new int[] { 280, 299, 299,
                280 }, new int[] { 45, 8, 53, 54 }, 4), new Point(290, 40)));

        // 23
        arTooth.add(new Tooth(23, 1, 1, new Polygon(
                new int[] { 306, 328, 320, 312 },
                new int[] { 86, 86, 92, 92 }, 4), new Point(317, 89)));
        arTooth.add(new Tooth(23, 1, 2, new Polygon(
                new int[] { 323, 329, 328, 323 },
                new int[] { 94, 90, 103, 100 }, 4), new Point(326, 97)));
        arTooth.add(new Tooth(23, 1, 3, new Polygon(
                new int[] { 314, 321, 328, 309 },
                new int[] { 102, 101, 107, 107 }, 4), new Point(319, 105)));
        arTooth.add(new Tooth(23, 1, 4, new Polygon(
                new int[] { 306, 310, 311, 306 },
                new int[] { 90, 94, 100, 105 }, 4), new Point(308, 97)));
        arTooth.add(new Tooth(23, 1, 5, new Polygon(
                new int[] { 312, 321, 322, 313 },
                new int[] { 94, 94, 99, 100 }, 4), new Point(316, 96)));

        arTooth.add(new Tooth(23, 2, 1, new Polygon(
                new int[] { 308, 323, 324, 309 },
                new int[] { 20, 3, 52, 52 }, 4), new Point(316, 35)));

        // 24
        arTooth.add(new Tooth(24, 1, 1, new Polygon(
                new int[] { 333, 353, 346, 339 },
                new int[] { 84, 84, 90, 90 }, 4), new Point(343, 87)));
        arTooth.add(new Tooth(24, 1, 2, new Polygon(
                new int[] { 348, 354, 353, 348 },
                new int[] { 91, 87, 101, 97 }, 4), new Point(351, 95)));
        arTooth.add(new Tooth(24, 1, 3, new Polygon(
                new int[] { 340, 346, 351, 335 },
                new int[] { 99, 98, 105, 105 }, 4), new Point(342, 102)));
        arTooth.add(new Tooth(24, 1, 4, new Polygon(
                new int[] { 332, 337, 337, 332 },
                new int[] { 87, 92, 98, 102 }, 4), new Point(335, 94)));
        arTooth.add(new Tooth(24, 1, 5, new Polygon(
                new int[] { 339, 346, 346, 339 },
                new int[] { 92, 92, 96, 98 }, 4), new Point(343, 94)));

        arTooth.add(new Tooth(24, 2, 1, new Polygon(
                new int[] { 330, 337, 342, 336 },
                new int[] { 26, 10, 52, 54 }, 4), new Point(337, 35)));
        arTooth.add(new Tooth(24, 2, 2, new Polygon(
                new int[] { 344, 356, 353, 345 },
                new int[] { 21, 19, 55, 52 }, 4), new Point(348, 36)));

        // 25
        arTooth.add(new Tooth(25, 1, 1, new Polygon(
                new int[] { 356, 380, 371, 364 },
                new int[] { 84, 84, 90, 91 }, 4), new Point(367, 87)));
        arTooth.add(new Tooth(25, 1, 2, new Polygon(
                new int[] { 374, 381, 379, 374 },
                new int[] { 92, 87, 101, 98 }, 4), new Point(377, 94)));
        arTooth.add(new Tooth(25, 1, 3, new Polygon(
                new int[] { 365, 372, 379, 360 },
                new int[] { 99, 99, 104, 105 }, 4), new Point(369, 102)));
        arTooth.add(new Tooth(25, 1, 4, new Polygon(
                new int[] { 357, 361, 362, 357 },
                new int[] { 88, 92, 98, 104 }, 4), new Point(359, 95)));
        arTooth.add(new Tooth(25, 1, 5, new Polygon(
                new int[] { 363, 373, 373, 364 },
                new int[] { 92, 92, 97, 98 }, 4), new Point(368, 95)));

        arTooth.add(new Tooth(25, 2, 1, new Polygon(
                new int[] { 364, 375, 376, 361 },
                new int[] { 36, 14, 54, 53 }, 4), new Point(369, 42)));

        // 26
        arTooth.add(new Tooth(26, 1, 1, new Polygon(
                new int[] { 388, 420, 409, 398 },
                new int[] { 83, 82, 91, 91 }, 4), new Point(405, 86)));
        arTooth.add(new Tooth(26, 1, 2, new Polygon(
                new int[] { 411, 420, 420, 412 },
                new int[] { 94, 86, 106, 100 }, 4), new Point(416, 96)));
        arTooth.add(new Tooth(26, 1, 3, new Polygon(new int[] { 399, 411, 422,
                390 }, new int[] { 103, 103, 110, 111 }, 4), new Point(406, 107)));
        arTooth.add(new Tooth(26, 1, 4, new Polygon(new int[] { 387, 395, 397,
                390 }, new int[] { 87, 93, 102, 107 }, 4), new Point(391, 96)));
        arTooth.add(new Tooth(26, 1, 5, new Polygon(new int[] { 398, 409, 410,
                398 }, new int[] { 93, 93, 101, 101 }, 4), new Point(404, 96)));

        arTooth.add(new Tooth(26, 2, 1, new Polygon(
                new int[] { 379, 386, 394, 392 },
                new int[] { 36, 32, 51, 53 }, 4), new Point(386, 38)));
        arTooth.add(new Tooth(26, 2, 2, new Polygon(
                new int[] { 384, 397, 398, 395 },
                new int[] { 24, 17, 50, 51 }, 4), new Point(394, 30)));
        arTooth.add(new Tooth(26, 2, 3, new Polygon(
                new int[] { 399, 406, 405, 400 },
                new int[] { 18, 18, 53, 51 }, 4), new Point(402, 27)));
        arTooth.add(new Tooth(26, 2, 4, new Polygon(
                new int[] { 407, 417, 413, 407 },
                new int[] { 27, 15, 51, 53 }, 4), new Point(411, 31)));

        // 27
        arTooth.add(new Tooth(27, 1, 1, new Polygon(
                new int[] { 424, 450, 443, 433 },
                new int[] { 83, 82, 91, 90 }, 4), new Point(438, 86)));
        arTooth.add(new Tooth(27, 1, 2, new Polygon(
                new int[] { 445, 454, 453, 445 },
                new int[] { 93, 83, 107, 101 }, 4), new Point(450, 95)));
        arTooth.add(new Tooth(27, 1, 3, new Polygon(new int[] { 434, 443, 453,
                428 }, new int[] { 103, 103, 111, 111 }, 4), new Point(440, 108)));
        arTooth.add(new Tooth(27, 1, 4, new Polygon(new int[] { 425, 432, 433,
                426 }, new int[] { 86, 93, 101, 108 }, 4), new Point(428, 95)));
        arTooth.add(new Tooth(27, 1, 5, new Polygon(new int[] { 434, 443, 444,
                435 }, new int[] { 92, 93, 101, 101 }, 4), new Point(438, 96)));

        arTooth.add(new Tooth(27, 2, 1, new Polygon(
                new int[] { 429, 437, 436, 430 },
                new int[] { 28, 27, 51, 52 }, 4), new Point(433, 43)));
        arTooth.add(new Tooth(27, 2, 2, new Polygon(
                new int[] { 438, 447, 442, 438 },
                new int[] { 23, 22, 52, 51 }, 4), new Point(440, 38)));
        arTooth.add(new Tooth(27, 2, 3, new Polygon(
                new int[] { 448, 454, 448, 443 },
                new int[] { 29, 26, 52, 52 }, 4), new Point(447, 42)));

        // 28
        arTooth.add(new Tooth(28, 1, 1, new Polygon(
                new int[] { 459, 484, 476, 465 },
                new int[] { 85, 82, 91, 91 }, 4), new Point(472, 86)));
        arTooth.add(new Tooth(28, 1, 2, new Polygon(
                new int[] { 478, 485, 485, 478 },
                new int[] { 92, 84, 104, 100 }, 4), new Point(481, 98)));
        arTooth.add(new Tooth(28, 1, 3, new Polygon(
                new int[] { 468, 476, 483, 460 },
                new int[] { 101, 101, 107, 110 }, 4), new Point(472, 105)));
        arTooth.add(new Tooth(28, 1, 4, new Polygon(
                new int[] { 459, 465, 465, 459 },
                new int[] { 87, 93, 100, 105 }, 4), new Point(462, 96)));
        arTooth.add(new Tooth(28, 1, 5, new Polygon(
                new int[] { 467, 477, 477, 467 },
                new int[] { 92, 92, 99, 100 }, 4), new Point(472, 96)));

        arTooth.add(new Tooth(28, 2, 1, new Polygon(
                new int[] { 470, 478, 471, 456 },
                new int[] { 26, 27, 55, 56 }, 4), new Point(468, 48)));
        arTooth.add(new Tooth(28, 2, 2, new Polygon(
                new int[] { 479, 487, 482, 472 },
                new int[] { 29, 28, 57, 55 }, 4), new Point(478, 49)));

        // 48
        arTooth.add(new Tooth(48, 1, 1, new Polygon(new int[] { 5, 37, 26, 14 },
                new int[] { 198, 198, 206, 206 }, 4), new Point(18, 201)));
        // Lower teeth use the same five crown numbers at y 195..228, with the quadrants listed 48
        // down to 41 and then 31 up to 38.
        arTooth.add(new Tooth(48, 1, 2, new Polygon(new int[] { 28, 38, 35, 27 },
                new int[] { 209, 201, 223, 216 }, 4), new Point(33, 209)));
        arTooth.add(new Tooth(48, 1, 3, new Polygon(new int[] { 14, 25, 33, 2 },
                new int[] { 217, 218, 226, 227 }, 4), new Point(18, 222)));
        arTooth.add(new Tooth(48, 1, 4, new Polygon(new int[] { 4, 13, 12, 3 },
                new int[] { 200, 209, 215, 221 }, 4), new Point(8, 212)));
        arTooth.add(new Tooth(48, 1, 5, new Polygon(new int[] { 15, 26, 25, 15 },
                new int[] { 208, 208, 216, 215 }, 4), new Point(21, 212)));

        // Lower zone 2 polygons lie between y 249 and 308, below the crown zones of the lower row.
        arTooth.add(new Tooth(48, 2, 1, new Polygon(new int[] { 9, 18, 11, 2 },
                new int[] { 254, 252, 275, 282 }, 4), new Point(11, 263)));
        arTooth.add(new Tooth(48, 2, 2, new Polygon(new int[] { 20, 30, 16, 11 },
                new int[] { 253, 256, 286, 278 }, 4), new Point(20, 265)));

        // 47
        arTooth.add(new Tooth(47, 1, 1, new Polygon(
                new int[] { 41, 76, 64, 52 }, new int[] { 198, 199, 206, 206 }, 4),
                new Point(57, 201)));
        arTooth.add(new Tooth(47, 1, 2, new Polygon(
                new int[] { 66, 77, 74, 65 }, new int[] { 208, 201, 223, 217 }, 4),
                new Point(71, 211)));
        arTooth.add(new Tooth(47, 1, 3, new Polygon(
                new int[] { 52, 63, 72, 39 }, new int[] { 217, 218, 226, 226 }, 4),
                new Point(55, 223)));
        arTooth.add(new Tooth(47, 1, 4, new Polygon(
                new int[] { 41, 50, 51, 40 }, new int[] { 200, 208, 215, 221 }, 4),
                new Point(46, 211)));
        arTooth.add(new Tooth(47, 1, 5, new Polygon(
                new int[] { 53, 65, 64, 52 }, new int[] { 208, 208, 216, 216 }, 4),
                new Point(58, 212)));

        arTooth.add(new Tooth(47, 2, 1, new Polygon(
                new int[] { 46, 55, 49, 34 }, new int[] { 258, 257, 296, 288 }, 4),
                new Point(46, 274)));
        arTooth.add(new Tooth(47, 2, 2, new Polygon(
                new int[] { 57, 71, 67, 56 }, new int[] { 256, 256, 291, 291 }, 4),
                new Point(63, 267)));

        // 46
        arTooth.add(new Tooth(46, 1, 1, new Polygon(new int[] { 81, 115, 105, 91 },
                new int[] { 197, 197, 205, 205 }, 4), new Point(97, 200)));
        arTooth.add(new Tooth(46, 1, 2, new Polygon(new int[] { 107, 118, 113,
                106 }, new int[] { 207, 200, 221, 216 }, 4), new Point(212, 210)));
        arTooth.add(new Tooth(46, 1, 3, new Polygon(new int[] { 91, 104, 111, 79 },
                new int[] { 216, 217, 225, 225 }, 4), new Point(95, 222)));
        arTooth.add(new Tooth(46, 1, 4, new Polygon(new int[] { 80, 89, 89, 79 },
                new int[] { 199, 207, 215, 221 }, 4), new Point(84, 211)));
        arTooth.add(new Tooth(46, 1, 5, new Polygon(new int[] { 92, 106, 105, 91 },
                new int[] { 206, 208, 215, 214 }, 4), new Point(98, 210)));

        arTooth.add(new Tooth(46, 2, 1, new Polygon(new int[] { 79, 97, 93, 78 },
                new int[] { 258, 259, 293, 298 }, 4), new Point(86, 273)));
        arTooth.add(new Tooth(46, 2, 2, new Polygon(new int[] { 99, 115, 114, 96 },
                new int[] { 256, 255, 287, 297 }, 4), new Point(108, 269)));

        // 45
        arTooth.add(new Tooth(45, 1, 1, new Polygon(
                new int[] { 122, 144, 138, 129 },
                new int[] { 199, 199, 204, 204 }, 4), new Point(134, 201)));
        arTooth.add(new Tooth(45, 1, 2, new Polygon(
                new int[] { 139, 145, 144, 139 },
                new int[] { 206, 200, 217, 213 }, 4), new Point(142, 209)));
        arTooth.add(new Tooth(45, 1, 3, new Polygon(
                new int[] { 129, 137, 141, 122 },
                new int[] { 213, 214, 218, 219 }, 4), new Point(132, 216)));
        arTooth.add(new Tooth(45, 1, 4, new Polygon(
                new int[] { 122, 127, 127, 121 },
                new int[] { 200, 205, 211, 216 }, 4), new Point(124, 208)));
        arTooth.add(new Tooth(45, 1, 5, new Polygon(
                new int[] { 129, 137, 137, 129 },
                new int[] { 205, 206, 211, 211 }, 4), new Point(133, 209)));

        // Five vertices, so the count argument is 5 to match the two coordinate arrays.
        arTooth.add(new Tooth(45, 2, 1, new Polygon(new int[] { 126, 140, 141,
                136, 126 }, new int[] { 254, 252, 286, 295, 296 }, 5), new Point(
                134, 273)));

        // 44
        arTooth.add(new Tooth(44, 1, 1, new Polygon(
                new int[] { 149, 171, 165, 156 },
                new int[] { 199, 199, 205, 204 }, 4), new Point(161, 201)));
        arTooth.add(new Tooth(44, 1, 2, new Polygon(
                new int[] { 166, 172, 172, 166 },
                new int[] { 206, 200, 218, 212 }, 4), new Point(169, 209)));
        arTooth.add(new Tooth(44, 1, 3, new Polygon(
                new int[] { 156, 164, 169, 149 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(159, 217)));
        arTooth.add(new Tooth(44, 1, 4, new Polygon(
                new int[] { 149, 154, 154, 149 },
                new int[] { 201, 205, 212, 216 }, 4), new Point(151, 208)));
        arTooth.add(new Tooth(44, 1, 5, new Polygon(
                new int[] { 156, 164, 164, 156 },
                new int[] { 206, 206, 212, 212 }, 4), new Point(160, 208)));

        arTooth.add(new Tooth(44, 2, 1, new Polygon(new int[] { 152, 169, 167,
                154 }, new int[] { 252, 249, 294, 301 }, 4), new Point(160, 274)));

        // 43
        arTooth.add(new Tooth(43, 1, 1, new Polygon(
                new int[] { 174, 198, 190, 182 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(186, 201)));
        arTooth.add(new Tooth(43, 1, 2, new Polygon(
                new int[] { 193, 198, 198, 192 },
                new int[] { 206, 201, 218, 212 }, 4), new Point(195, 210)));
        arTooth.add(new Tooth(43, 1, 3, new Polygon(
                new int[] { 182, 190, 194, 174 },
                new int[] { 213, 213, 218, 219 }, 4), new Point(185, 217)));
        arTooth.add(new Tooth(43, 1, 4, new Polygon(
                new int[] { 175, 180, 180, 174 },
                new int[] { 200, 205, 212, 217 }, 4), new Point(177, 208)));
        arTooth.add(new Tooth(43, 1, 5, new Polygon(
                new int[] { 182, 190, 191, 182 },
                new int[] { 206, 206, 212, 212 }, 4), new Point(186, 209)));

        arTooth.add(new Tooth(43, 2, 1, new Polygon(
                new int[] { 182, 199, 198, 184 },
                new int[] { 256, 253, 288, 308 }, 4), new Point(190, 275)));

        // 42
        arTooth.add(new Tooth(42, 1, 1, new Polygon(
                new int[] { 202, 220, 214, 208 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(210, 200)));
        arTooth.add(new Tooth(42, 1, 2, new Polygon(
                new int[] { 215, 220, 220, 215 },
                new int[] { 205, 200, 214, 211 }, 4), new Point(217, 207)));
        arTooth.add(new Tooth(42, 1, 3, new Polygon(
                new int[] { 207, 214, 220, 200 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(210, 216)));
        arTooth.add(new Tooth(42, 1, 4, new Polygon(
                new int[] { 201, 206, 206, 201 },
                new int[] { 200, 205, 211, 216 }, 4), new Point(203, 208)));
        arTooth.add(new Tooth(42, 1, 5, new Polygon(
                new int[] { 208, 214, 214, 207 },
                new int[] { 205, 205, 211, 211 }, 4), new Point(210, 208)));

        arTooth.add(new Tooth(42, 2, 1, new Polygon(
                new int[] { 205, 220, 220, 207 },
                new int[] { 251, 249, 280, 303 }, 4), new Point(213, 265)));

        // 41
        arTooth.add(new Tooth(41, 1, 1, new Polygon(
                new int[] { 224, 242, 236, 229 },
                new int[] { 198, 198, 203, 204 }, 4), new Point(232, 201)));
        arTooth.add(new Tooth(41, 1, 2, new Polygon(
                new int[] { 236, 243, 242, 237 },
                new int[] { 205, 200, 215, 211 }, 4), new Point(239, 207)));
        arTooth.add(new Tooth(41, 1, 3, new Polygon(
                new int[] { 229, 236, 241, 223 },
                new int[] { 213, 213, 218, 220 }, 4), new Point(232, 216)));
        arTooth.add(new Tooth(41, 1, 4, new Polygon(
                new int[] { 223, 228, 228, 222 },
                new int[] { 200, 205, 211, 217 }, 4), new Point(225, 208)));
        arTooth.add(new Tooth(41, 1, 5, new Polygon(
                new int[] { 229, 236, 236, 229 },
                new int[] { 205, 205, 212, 212 }, 4), new Point(233, 208)));

        arTooth.add(new Tooth(41, 2, 1, new Polygon(
                new int[] { 225, 240, 240, 226 },
                new int[] { 251, 251, 286, 297 }, 4), new Point(233, 269)));

        // 31
        arTooth.add(new Tooth(31, 1, 1, new Polygon(
                new int[] { 246, 264, 259, 253 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(255, 201)));
        arTooth.add(new Tooth(31, 1, 2, new Polygon(
                new int[] { 260, 266, 266, 260 },
                new int[] { 205, 200, 216, 212 }, 4), new Point(263, 208)));
        arTooth.add(new Tooth(31, 1, 3, new Polygon(
                new int[] { 253, 259, 265, 245 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(255, 216)));
        arTooth.add(new Tooth(31, 1, 4, new Polygon(
                new int[] { 246, 251, 251, 246 },
                new int[] { 200, 205, 211, 215 }, 4), new Point(248, 207)));
        arTooth.add(new Tooth(31, 1, 5, new Polygon(
                new int[] { 252, 259, 259, 252 },
                new int[] { 205, 205, 211, 211 }, 4), new Point(256, 208)));

        arTooth.add(new Tooth(31, 2, 1, new Polygon(
                new int[] { 248, 263, 262, 248 },
                new int[] { 252, 252, 299, 286 }, 4), new Point(254, 268)));

        // 32
        arTooth.add(new Tooth(32, 1, 1, new Polygon(
                new int[] { 268, 287, 281, 274 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(277, 202)));
        arTooth.add(new Tooth(32, 1, 2, new Polygon(
                new int[] { 282, 288, 288, 282 },
                new int[] { 205, 199, 216, 211 }, 4), new Point(285, 207)));
        arTooth.add(new Tooth(32, 1, 3, new Polygon(
                new int[] { 274, 281, 287, 267 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(278, 216)));
        arTooth.add(new Tooth(32, 1, 4, new Polygon(
                new int[] { 268, 273, 273, 268 },
                new int[] { 199, 205, 211, 215 }, 4), new Point(270, 208)));
        arTooth.add(new Tooth(32, 1, 5, new Polygon(
                new int[] { 274, 281, 281, 274 },
                new int[] { 205, 205, 211, 211 }, 4), new Point(277, 208)));

        arTooth.add(new Tooth(32, 2, 1, new Polygon(
                new int[] { 267, 283, 281, 267 },
                new int[] { 249, 251, 306, 280 }, 4), new Point(274, 266)));

        // 33
        arTooth.add(new Tooth(33, 1, 1, new Polygon(
                new int[] { 290, 313, 305, 296 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(301, 201)));
        arTooth.add(new Tooth(33, 1, 2, new Polygon(
                new int[] { 307, 314, 314, 307 },
                new int[] { 206, 201, 217, 211 }, 4), new Point(311, 209)));
        arTooth.add(new Tooth(33, 1, 3, new Polygon(
                new int[] { 299, 306, 314, 294 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(302, 216)));
        arTooth.add(new Tooth(33, 1, 4, new Polygon(
                new int[] { 290, 296, 296, 290 },
                new int[] { 200, 208, 212, 218 }, 4), new Point(294, 210)));
        arTooth.add(new Tooth(33, 1, 5, new Polygon(
                new int[] { 298, 306, 306, 298 },
                new int[] { 206, 206, 212, 212 }, 4), new Point(302, 208)));

        arTooth.add(new Tooth(33, 2, 1, new Polygon(
                new int[] { 290, 306, 305, 290 },
                new int[] { 253, 256, 308, 289 }, 4), new Point(297, 273)));

        // 34
        arTooth.add(new Tooth(34, 1, 1, new Polygon(
                new int[] { 316, 338, 331, 322 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(326, 201)));
        arTooth.add(new Tooth(34, 1, 2, new Polygon(
                new int[] { 333, 340, 340, 333 },
                new int[] { 206, 201, 217, 212 }, 4), new Point(337, 209)));
        arTooth.add(new Tooth(34, 1, 3, new Polygon(
                new int[] { 325, 333, 339, 320 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(329, 216)));
        arTooth.add(new Tooth(34, 1, 4, new Polygon(
                new int[] { 316, 322, 322, 316 },
                new int[] { 200, 206, 212, 218 }, 4), new Point(319, 208)));
        arTooth.add(new Tooth(34, 1, 5, new Polygon(
                new int[] { 323, 332, 332, 323 },
                new int[] { 205, 206, 211, 211 }, 4), new Point(328, 209)));

        arTooth.add(new Tooth(34, 2, 1, new Polygon(
                new int[] { 319, 336, 334, 320 },
                new int[] { 250, 252, 299, 295 }, 4), new Point(327, 270)));

        // 35
        arTooth.add(new Tooth(35, 1, 1, new Polygon(
                new int[] { 343, 368, 358, 349 },
                new int[] { 198, 198, 204, 204 }, 4), new Point(354, 201)));
        arTooth.add(new Tooth(35, 1, 2, new Polygon(
                new int[] { 360, 367, 367, 360 },
                new int[] { 206, 201, 216, 212 }, 4), new Point(364, 208)));
        arTooth.add(new Tooth(35, 1, 3, new Polygon(
                new int[] { 351, 359, 366, 347 },
                new int[] { 213, 213, 219, 219 }, 4), new Point(356, 217)));
        arTooth.add(new Tooth(35, 1, 4, new Polygon(
                new int[] { 343, 349, 349, 343 },
                new int[] { 201, 206, 212, 218 }, 4), new Point(345, 209)));
        arTooth.add(new Tooth(35, 1, 5, new Polygon(
                new int[] { 350, 359, 359, 350 },
                new int[] { 206, 205, 212, 212 }, 4), new Point(355, 209)));

        arTooth.add(new Tooth(35, 2, 1, new Polygon(
                new int[] { 347, 364, 361, 347 },
                new int[] { 253, 253, 302, 286 }, 4), new Point(355, 268)));

        // 36
        arTooth.add(new Tooth(36, 1, 1, new Polygon(
                new int[] { 372, 409, 397, 382 },
                new int[] { 197, 195, 205, 205 }, 4), new Point(390, 200)));
        arTooth.add(new Tooth(36, 1, 2, new Polygon(
                new int[] { 399, 409, 409, 399 },
                new int[] { 207, 198, 220, 214 }, 4), new Point(403, 211)));
        arTooth.add(new Tooth(36, 1, 3, new Polygon(new int[] { 384, 398, 408,
                375 }, new int[] { 217, 216, 226, 227 }, 4), new Point(391, 222)));
        arTooth.add(new Tooth(36, 1, 4, new Polygon(new int[] { 371, 381, 382,
                373 }, new int[] { 200, 207, 216, 224 }, 4), new Point(376, 211)));
        arTooth.add(new Tooth(36, 1, 5, new Polygon(new int[] { 383, 396, 397,
                383 }, new int[] { 206, 206, 214, 215 }, 4), new Point(390, 210)));

        arTooth.add(new Tooth(36, 2, 1, new Polygon(new int[] { 373, 390, 390,
                373 }, new int[] { 255, 257, 293, 293 }, 4), new Point(379, 271)));
        arTooth.add(new Tooth(36, 2, 2, new Polygon(new int[] { 391, 410, 410,
                392 }, new int[] { 258, 257, 298, 296 }, 4), new Point(403, 274)));

        // 37
        arTooth.add(new Tooth(37, 1, 1, new Polygon(new int[] { 413, 447, 437,
                423 }, new int[] { 198, 197, 206, 206 }, 4), new Point(430, 201)));
        arTooth.add(new Tooth(37, 1, 2, new Polygon(new int[] { 437, 448, 448,
                438 }, new int[] { 209, 200, 220, 215 }, 4), new Point(442, 211)));
        arTooth.add(new Tooth(37, 1, 3, new Polygon(new int[] { 425, 437, 448,
                414 }, new int[] { 218, 217, 227, 228 }, 4), new Point(432, 223)));
        arTooth.add(new Tooth(37, 1, 4, new Polygon(new int[] { 411, 422, 423,
                413 }, new int[] { 201, 209, 217, 223 }, 4), new Point(417, 212)));
        arTooth.add(new Tooth(37, 1, 5, new Polygon(new int[] { 424, 436, 436,
                424 }, new int[] { 208, 209, 215, 216 }, 4), new Point(429, 211)));

        arTooth.add(new Tooth(37, 2, 1, new Polygon(new int[] { 416, 432, 432,
                416 }, new int[] { 256, 256, 296, 275 }, 4), new Point(424, 266)));
        arTooth.add(new Tooth(37, 2, 2, new Polygon(new int[] { 433, 450, 450,
                434 }, new int[] { 257, 257, 294, 294 }, 4), new Point(442, 274)));

        // 38
        arTooth.add(new Tooth(38, 1, 1, new Polygon(new int[] { 451, 486, 474,
                461 }, new int[] { 199, 196, 206, 206 }, 4), new Point(468, 201)));
        arTooth.add(new Tooth(38, 1, 2, new Polygon(new int[] { 475, 485, 485,
                476 }, new int[] { 208, 200, 211, 215 }, 4), new Point(479, 212)));
        arTooth.add(new Tooth(38, 1, 3, new Polygon(new int[] { 463, 474, 487,
                455 }, new int[] { 218, 217, 227, 227 }, 4), new Point(468, 222)));
        arTooth.add(new Tooth(38, 1, 4, new Polygon(new int[] { 450, 460, 461,
                452 }, new int[] { 201, 208, 217, 224 }, 4), new Point(456, 212)));
        arTooth.add(new Tooth(38, 1, 5, new Polygon(new int[] { 461, 473, 474,
                462 }, new int[] { 207, 208, 216, 217 }, 4), new Point(468, 211)));

        arTooth.add(new Tooth(38, 2, 1, new Polygon(new int[] { 457, 468, 480,
                467 }, new int[] { 257, 254, 286, 286 }, 4), new Point(466, 262)));
        arTooth.add(new Tooth(38, 2, 2, new Polygon(new int[] { 470, 480, 487,
                478 }, new int[] { 253, 254, 281, 280 }, 4), new Point(476, 260)));

        // Upper teeth are listed 18..11 then 21..28, and lower teeth 48..41 then 31..38.
        // getToothByPoint searches in this order.
        return arTooth;
    }// end getToothMatrix()

    /**
     * Определяем, совпадают ли переданные координаты (мыши) с полигоном
     * какого-либо объекта класса Tooth.
     * 
     * @return В случае успеха текущий объект класса {@link Tooth}. В случае
     *         если не нашли совпадения возвращаем <code>null</code>.
     */
    private Tooth getToothByPoint(int X, int Y) {
        // Linear search in list order. Where polygons overlap, the entry added first in
        // getToothMatrix wins.
        Iterator it = arTooth.iterator();
        Tooth tooth;

        while (it.hasNext()) {
            tooth = (Tooth) it.next();
            Polygon polygon = tooth.getToothPolygon();
            // Coordinates are image pixels, which equal label coordinates thanks to the top-left
            // alignment set in getImageZuby.
            if (polygon.contains(X, Y)) {
                return tooth;
            }
        }// end while (it.hasNext())

        // Returning null tells the click handler the point lies in no zone, and the handler then
        // records nothing.
        return null;
    }// end getToothByPoint(int, int)

}// end Blank_Dentist
