/*
 * Shows a modal form for adding a row to, or editing a row of, the parent Dic's table model, with
 * one labelled field per column built from the model's fieldList, types and headers. drawDialog
 * sizes the window, then lays out each line through drawLine and computeY. It then fills the
 * fields from the selected row, or clears them for a new entry, and adds the buttons. Document,
 * date and key listeners raise changesAreMade and map Enter and Escape to OK and Cancel. OK
 * collects the values with getValuesFromFields, checks the compulsory ones, then calls
 * insertRecord or saveRecord on the model. Cancel or closing the window offers to save pending
 * changes.
 */
package K.dictionaries;

import K.C;
import K.Lang;
import K.common.helpingClasses.FieldWithImage;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.YesOrNoCancelDialog;

import com.toedter.calendar.JDateChooser;

import connection.ValuePair;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class AddingEntry extends JDialog
{
    private static final long serialVersionUID = 1L;
    int width = 500;
    int height;
    JLabel welcome;
    protected Dic superDic;
    /**
     * Model index of the edited row, not its view index; stays -1 while inserting or when no row
     * was selected, and fillFieldWithPrimarValue then leaves the fields untouched.
     */
    protected int superDicDtmRow = -1;
    /**
     * Values of insertingOrEditing: true means a new entry, false means editing the selected row.
     */
    public static final boolean inserting = true;
    public static final boolean editing = false;
    boolean insertingOrEditing;
    /**
     * Cleared by determineRowInSuperDic when editing without a selected row; drawButtons then
     * disables all three buttons, so nothing can be saved.
     */
    public boolean editionEnabled = true;

    protected int ybegin = 26;
    protected int lineHeight = 22;
    protected int fieldHeight = 18;
    JLabel labels[];
    /**
     * Indexed by model column; entries stay null for columns drawLine skips (no field name, a row
     * count of 0, or non-editable), and every loop over it checks for null.
     */
    public JComponent fields[];
    int xbegin = 5;
    int labelWidth = 120;
    int fieldWidth;
    JButton buttons[];
    JButton buttonOk, buttonClear, buttonCancel;

    /**
     * Raised by the field listeners and reset after the initial filling, so only the user's own
     * edits trigger saving or the save prompt.
     */
    public boolean changesAreMade = false;
    int numberOfLines;

    public void setChangesAreMade() {
        changesAreMade = true;
    }

    public void setChangesUnMade() {
        changesAreMade = false;
    }

    public AddingEntry(Dic superDic, boolean fillWithPrimarValues) {
        super(superDic, "", true);
        this.superDic = superDic;
        // fillWithPrimarValues set means editing, so the flag is inverted; it must be set before
        // drawDialog because the title and determineRowInSuperDic read it.
        insertingOrEditing = !fillWithPrimarValues;
        drawDialog(fillWithPrimarValues);
        setChangesUnMade();
    }

    public void drawDialog(boolean fillWithPrimarValues) {
        String title = insertingOrEditing ? Lang.getCaption("Kinserting") : Lang.getCaption("Kediting");
        setTitle(title);
        getContentPane().setLayout(null);
        // Must run before the fields are filled, since filling reads superDicDtmRow.
        determineRowInSuperDic();
        // Counts visible lines: one per column, minus columns without a field name, plus three for
        // each image (its field is four lines high), minus the id column; 5 columns with an id and
        // one image give 5 - 1 + 3 = 7.
        numberOfLines = superDic.dtm.fieldList.length;
        for (int i = 0;  i < superDic.dtm.fieldList.length;  i++) {
            if (superDic.dtm.fieldList[i] == null)
                numberOfLines--;
            if (superDic.dtm.types[i] == BufferedImage.class)
                numberOfLines += 3;
        }
        if (superDic.dtm.iColumnWithId >= 0)
            numberOfLines--;
        // Adds 28 and 36 to the lines for the title and the button strip; 7 lines give 26 + 28 +
        // 36 + 154 = 244 pixels.
        height = ybegin + 28 + 36 + numberOfLines*lineHeight;
        // Each multi-line field adds its extra lines, and a count of 0 removes one line, matching
        // drawLine skipping that column; counts {1, 3, 1} add 44 pixels.
        if (superDic.rowCountsInFields != null) {
            for (int i = 0;  i < superDic.rowCountsInFields.length;  i++) {
                int rowCount = superDic.rowCountsInFields[i];
                height += (rowCount-1)*lineHeight;
            }
        }

        setDialogBounds();
        // Closing by the window frame goes through buttonCancelClicked, so unsaved changes are
        // prompted for there too.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                buttonCancelClicked();
            }
        });
        welcome = C.makeLabel(title, SwingConstants.CENTER, 2, width -4, 20, 0, getContentPane());
        labels = new JLabel[superDic.dtm.fieldList.length];
        fields = new JComponent[labels.length];
        // With the 500-pixel width already applied, this gives 500 - 10 - 120 - 18 = 352 pixels
        // for a field.
        fieldWidth = getWidth() - xbegin*2 - labelWidth -18;
        for (int i = 0;  i < fields.length;  i++)
            drawLine(i);
        if (fillWithPrimarValues)
            fillFieldsWithPrimarValues();
        else
            buttonClearClicked();
        drawButtons();
    }

    KeyListener keyListener = new KeyListener() {
        @Override
        public void keyPressed(KeyEvent ke) {
        }

        @Override
        public void keyReleased(KeyEvent ke) {
        }

        @Override
        public void keyTyped(KeyEvent ke) {
            // Enter confirms the dialog except inside multi-line text panes and areas, where it
            // must insert a line break; Escape cancels.
            if (ke.getKeyChar() == '\n' && (!(ke.getComponent() instanceof JTextPane)) && (!(ke.getComponent() instanceof JTextArea))) {
                buttonOkClicked();
            } else if (ke.getKeyChar() == '\u001b') {
                buttonCancelClicked();
            }
        }
    };

    /**
     * Converts the selected view row to a model index, because the table may be sorted and view
     * rows need not match model rows. With no selection it warns and disables editing.
     */
    public void determineRowInSuperDic() {
        if (insertingOrEditing == inserting) {
            superDicDtmRow = -1;
            return;
        }
        int selRow = superDic.tbl.getSelectedRow();
        if (selRow < 0) // no row is selected
        {
            editionEnabled = false;
            JOptionPane.showMessageDialog(superDic, Lang.getCaption("KeditedRowIsNotDetermined"), "", JOptionPane.WARNING_MESSAGE);
            return;
        }
        superDicDtmRow = superDic.tbl.convertRowIndexToModel(selRow);
    }

    public void fillFieldsWithPrimarValues() {
        for (int i = 0;  i < fields.length;  i++)
            fillFieldWithPrimarValue(i);
        setChangesUnMade();
    }

    /**
     * Picks the setter in the same order drawLine chose the component: selection field, date
     * chooser, image field, then plain text. A Date column whose value is neither null nor a Date
     * keeps its previous date.
     */
    public void fillFieldWithPrimarValue(int line) {
        if (superDicDtmRow < 0) {
            return;
        }
        Object primarVal = superDic.dtm.getValueAt(superDicDtmRow, line);

        Class fieldClass = superDic.dtm.types[line];
        if (fields[line] != null) {
            if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[line] != null)
            {
                superDic.fieldsWithSelection[line].setSelection(primarVal);
            } else if (fieldClass == Date.class) {
                if (primarVal == null || primarVal instanceof Date)
                    ((KDateChooser)fields[line]).setDate((Date) primarVal);
            } else if (fieldClass == BufferedImage.class) {
                ((FieldWithImage)fields[line]).label.setImagePrimar((BufferedImage) primarVal);
            } else {
                ((JTextComponent)fields[line]).setText(primarVal != null ? String.valueOf(primarVal) : "");
            }
        }
    }

    /**
     * Centres the dialog over C.mainFrame only while it has no size yet; a frame at x 100 and 1000
     * pixels wide places a 500-pixel dialog at x 350.
     */
    public void setDialogBounds() {
        if (getWidth() == 0 || getHeight() == 0) {
            int x = C.mainFrame.getX() + (C.mainFrame.getWidth() - width)/2;
            int y = C.mainFrame.getY() + (C.mainFrame.getHeight() - height)/2;
            setBounds(x, y, width, height);
        }
    }

    /**
     * Builds the label and the input component for one model column and hooks change tracking to
     * it. Fields without a name, with a row count of 0 or marked non-editable get nothing and stay
     * null in fields.
     */
    public void drawLine(int row) {
        if (superDic.dtm.fieldList[row] == null) {
            return;
        }

        if (superDic.rowCountsInFields != null && superDic.rowCountsInFields[row] == 0) {
            return;
        }

        if (C.arrayContainsInt(row, superDic.dtm.nonEditableFields)) {
            return;
        }
        int line = superDic.dtm.iColumnWithId >= 0 && row >= superDic.dtm.iColumnWithId ? row - 1 : row;
        int y = computeY(line);
        // The id column gets a null container, so its label and field are not placed into the
        // content pane like the others.
        Container pane = row != superDic.dtm.iColumnWithId ? getContentPane() : null;
        labels[row] = C.makeLabel(superDic.dtm.headers[row] + ":", xbegin, y, labelWidth, fieldHeight, SwingConstants.RIGHT, pane, C.font);
        Class fieldClass = superDic.dtm.types[row];

        int widthForField = fieldWidth;
        // 22 * 20 / 3 in integer arithmetic gives 146 pixels for an image.
        int widthForImage = lineHeight *20/3;
        // Numeric and date columns get half the field width, 176 of 352 pixels.
        if (fieldClass == Double.class
         || fieldClass == Integer.class
         || fieldClass == Long.class
         || fieldClass == java.util.Date.class) {
            widthForField /= 2;
        }
        // A selection field is a ready component from superDic; fields keeps its inner field, and
        // it uses the full width.
        if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[row] != null) {
            fields[row] = superDic.fieldsWithSelection[row].field;
            superDic.fieldsWithSelection[row].setBounds(xbegin + labelWidth, y, fieldWidth, fieldHeight);
            superDic.fieldsWithSelection[row].relocateComponents();
            pane.add(superDic.fieldsWithSelection[row]);
        } else if (fieldClass == Date.class) {
            fields[row] = new KDateChooser();
            fields[row].setBounds(xbegin + labelWidth, y, widthForField, fieldHeight);
            pane.add(fields[row]);
        } else if (fieldClass == BufferedImage.class) {
            fields[row] = new FieldWithImage(this);
            fields[row].setBounds(xbegin + labelWidth, y, widthForImage, lineHeight *4);
            pane.add(fields[row]);
        } else if (superDic.rowCountsInFields != null && superDic.rowCountsInFields[row] != 1) {
            fields[row] = new JTextPane();
            JScrollPane scroll = new JScrollPane(fields[row]);
            scroll.setBounds(xbegin + labelWidth, y, widthForField, lineHeight *superDic.rowCountsInFields[row]);
            pane.add(scroll);

        } else {
            fields[row] = C.makeField(xbegin + labelWidth, y, widthForField, fieldHeight, true, pane);
        }
        // Text components report edits and handle Enter and Escape; date choosers report through
        // their "date" property instead.
        if (fields[row] instanceof JTextComponent) {
            JTextComponent field = (JTextComponent)fields[row];
            field.getDocument().addDocumentListener(documentListener);
            field.addKeyListener(keyListener);
            field.setFont(C.fontDefault);
        } else if (fields[row] instanceof JDateChooser) {
            ((JDateChooser)fields[row]).addPropertyChangeListener("date", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent e) {
                    AddingEntry.this.setChangesAreMade();
                }
            });
        }

    } //drawLine

    /**
     * Each line's top is ybegin plus one lineHeight per earlier line, corrected for multi-line,
     * nameless and image fields. With counts {1, 3, 1}, line 2 sits at 26 + 44 + 2*22 = 114. Without
     * rowCountsInFields, only image fields on earlier lines are corrected for.
     */
    int computeY(int line) {
        int y = ybegin + line *lineHeight;
        if (superDic.rowCountsInFields != null) {
            for (int i = 0; i <= line;  i++) {
                if (superDic.rowCountsInFields[i] != 1)
                    y += (superDic.rowCountsInFields[i] - 1)*lineHeight;
                if (superDic.dtm.fieldList[i] == null)//no lines for such entrys, their weight is = 0
                    y -= lineHeight;
                if (superDic.dtm.types[i] == BufferedImage.class)
                    y += 3*lineHeight;
            }
            return y;
        }
        for (int i = 0; i <= line;  i++) {
            if (superDic.dtm.types[i] == BufferedImage.class)
                y += 3*lineHeight;
        }
        return y;
    }

    /**
     * Only inserts and removals count as changes; attribute-only updates are ignored.
     */
    DocumentListener documentListener = new DocumentListener() {
        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            AddingEntry.this.setChangesAreMade();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            AddingEntry.this.setChangesAreMade();
        }
    };

    /**
     * Buttons sit at height - 60; each is (500 - 8 - 17) / 3 = 158 pixels wide with a 6-pixel gap.
     */
    public void drawButtons() {
        buttons = new JButton[]
                {
                        getButtonOk(), getButtonClear(), getButtonCancel()
                };
        for (int i = 0;  i < buttons.length;  i++) {
            buttons[i].setEnabled(editionEnabled);
            buttons[i].addKeyListener(keyListener);
        }
        int buttonGap = 6;
        int buttonWidth = (width - 8 - (buttonGap * buttons.length - 1)) / buttons.length;
        C.drawButtons(buttons, height - 36 - 24, getContentPane(), buttonWidth, 20, buttonGap, width - 8);
    }

    /**
     * Created once per dialog; later calls return the same button with its single listener.
     */
    public JButton getButtonOk() {
        if (buttonOk == null) {
            buttonOk = new JButton(Lang.getCaption("KOK"), C.imageOK);
            buttonOk.addActionListener(getButtonOkListener());
            buttonOk.setToolTipText(Lang.getCaption("KOK"));
        }
        return buttonOk;
    }

    public ActionListener getButtonOkListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonOkClicked();
            }
        };
    }

    /**
     * Without changes it just closes; with changes it inserts or saves, and if that fails the
     * dialog stays open so the user can correct the input.
     */
    public void buttonOkClicked() {
        if (changesAreMade) {
            if (insertingOrEditing) {
                if (!insertEntry())
                    return;
            } else {
                if (!saveEntry())
                    return;
            }
        }
        dispose();
    }

    /**
     * Takes the last model row as the new record when writing the highlight texts back, so
     * insertRecord must have appended it there.
     */
    public boolean insertEntry() {
        ValuePair[] values = getValuesFromFields();
        if (!checkValues(values))
            return false;

        ArrayList<ValuePair> additionalValuesForInsert = superDic.getAdditionalValuesForInsert();

        if (!superDic.dtm.insertRecord(values, additionalValuesForInsert))
            return false;

        updateFieldsWithSelection(superDic.dtm.getRowCount() - 1);
        return true;
    }

    /**
     * For each selection field with a target column (highlightColumnTo of 0 or more), copies its
     * highlight text into that column of the given model row; a negative column means no copy.
     */
    void updateFieldsWithSelection(int rowInSuperDic) {
        if (superDic.fieldsWithSelection == null)
            return;
        for (int i = 0;  i < superDic.fieldsWithSelection.length;  i++) {
            if (superDic.fieldsWithSelection[i] != null) {
                int columnTo = superDic.fieldsWithSelection[i].highlightColumnTo;
                if (columnTo >= 0) {
                    superDic.dtm.setValueAt(superDic.fieldsWithSelection[i].highlightField.getText(), rowInSuperDic, columnTo);
                }
            }
        }
    }

    /**
     * Returns an array parallel to fields with a ValuePair of column name, value and compulsory
     * flag for each drawn field, and null where no field exists.
     */
    public ValuePair[] getValuesFromFields() {
        ValuePair[] values = new ValuePair[fields.length];
        for (int i = 0;  i < fields.length;  i++) {
            if (fields[i] == null) {
                continue;
            }
            Object value = null;
            if (superDic.fieldsWithSelection != null && superDic.fieldsWithSelection[i] != null) {
                // The field shows the code; a Long column stores the selected row's id.
                value = superDic.dtm.types[i] == Long.class
                        ? superDic.fieldsWithSelection[i].getValueAt(superDic.fieldsWithSelection[i].dic.dtm.iColumnWithId)
                        : superDic.fieldsWithSelection[i].getValue();
            } else if (superDic.dtm.types[i] == BufferedImage.class) {
                value = ((FieldWithImage)fields[i]).label.getImagePrimar();
            } else {
                value = C.getValueFromField(
                        superDic.dtm.types[i]
                        , fields[i]
                );
            }
            // If a field cannot be converted, that field gets the focus and null is returned, so
            // checkValues rejects the values and nothing is inserted or saved.
            if (value instanceof C.ExceptionGettingValueFromString) {
                fields[i].requestFocusInWindow();
                return null;
            }
            values[i] = new ValuePair(superDic.dtm.fieldList[i], value
                    , false
                    , superDic.dtm.isFieldCompulsory(i)
            );
        }
        return values;
    }

    /**
     * Writes back into the row found by determineRowInSuperDic, then refreshes its highlight
     * columns.
     */
    public boolean saveEntry() {
        ValuePair[] values = getValuesFromFields();
        if (!checkValues(values))
            return false;

        if (!superDic.dtm.saveRecord(values, superDicDtmRow, superDic.getAdditionalValuesForUpdate()))
            return false;

        updateFieldsWithSelection(superDicDtmRow);
        return true;
    }

    /**
     * A null array means a conversion already failed and focused its field. Otherwise the first
     * compulsory value that counts as empty shows one warning and stops the save.
     */
    boolean checkValues(ValuePair[] values)
    {
        if (values == null)
            return false;
        for (int i = 0;  i < values.length;  i++) {
            if (values[i] == null) {
                continue;
            }
            if (values[i].compulsory && !isValueNotEmpty(values[i].value)) {
                JOptionPane.showMessageDialog(this, Lang.getCaption("KyouDidn'tFillAllCompulsoryFields"),
                        "", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Zero counts as empty, including the string "0", so a compulsory column holding 0 is
     * rejected; types other than String, Long, Integer and Double count as filled whenever they
     * are non-null.
     */
    public static boolean isValueNotEmpty(Object value)
    {
        if (value == null)
            return false;
        if (value instanceof String) {
            if (value.equals("") || value.equals("0"))
                return false;
        } else if (value instanceof Long) {
            if ((Long) value == 0L)
                return false;
        } else if (value instanceof Integer) {
            if ((Integer) value == 0)
                return false;
        } else if (value instanceof Double) {
            if ((Double) value == 0.0)
                return false;
        }
        return true;
    }

    public JButton getButtonClear() {
        if (buttonClear == null) {
            buttonClear = new JButton(Lang.getCaption("Kclear"), C.imageClear);
            buttonClear.addActionListener(getButtonClearListener());
            buttonClear.setToolTipText(Lang.getCaption("Kclear"));
        }
        return buttonClear;
    }

    public ActionListener getButtonClearListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonClearClicked();
            }
        };
    }

    /**
     * Leaves the id column alone. Clearing text goes through the document, so after construction
     * it also marks changes.
     */
    public void buttonClearClicked() {
        for (int i = 0;  i < fields.length;  i++) {
            if (i != superDic.dtm.iColumnWithId && fields[i] != null) {
                Class fieldClass = superDic.dtm.types[i];
                if (fieldClass == Date.class) {
                    ((KDateChooser)fields[i]).setDate(null);
                } else if (fieldClass == BufferedImage.class) {
                    ((FieldWithImage)fields[i]).setImage(null);
                } else if (fields[i] instanceof JComboBox) {
                    // combo boxes keep their selection
                } else {
                    ((JTextComponent)fields[i]).setText("");
                }
            }
        }
    }

    public JButton getButtonCancel() {
        if (buttonCancel == null) {
            buttonCancel = new JButton(Lang.getCaption("Kcancel"), C.imageExit);
            buttonCancel.addActionListener(getButtonCancelListener());
        }
        return buttonCancel;
    }

    public ActionListener getButtonCancelListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonCancelClicked();
            }
        };
    }

    /**
     * Yes runs buttonOkClicked, which closes only if saving succeeds; a result of -2 keeps the
     * dialog open; any other answer closes without saving.
     */
    public void buttonCancelClicked() {
        if (changesAreMade) {
            switch (YesOrNoCancelDialog.showIt(this
                    , Lang.getCaption("KdoYouWantToSaveData"),
                    3,
                    1)) {
                case JOptionPane.YES_OPTION:
                    buttonOkClicked();
                    return;
                case -2:
                    return;
                default:
            }
        }
        dispose();
    }

    /**
     * Grows the dialog by shiftY and moves every content-pane component whose top is at or below
     * fromY down by shiftY; with fromY 100 and shiftY 44, a component at 114 goes to 158 and one
     * at 92 stays.
     */
    public void moveDownComponents(int fromY, int shiftY) {
        setSize(getWidth(), getHeight() + shiftY);
        int componentCount = getContentPane().getComponentCount();
        for (int i = 0;  i < componentCount;  i++) {
            Component comp = getContentPane().getComponent(i);
            if (comp == null)
                continue;
            if (comp.getY() >= fromY)
                comp.setLocation(comp.getX(), comp.getY() + shiftY);
        }
    }
} //class AddingEntry
