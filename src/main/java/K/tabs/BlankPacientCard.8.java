package K.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KLabelWithImage;
import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class BlankPacientCard extends TabWithChanges {
    public boolean flagForChangesFixation = false;
    Vector<Long> vectorDeletedNSCP = new Vector<Long>();
    public JLabel jlPatientName;
    public JLabel jlPatientAgeCaption;
    public JLabel jlPatientAge;
    public AnythingTableModelWithListener dtmNSCP;
    public AnythingTableModelWithListener dtmResults;
    public DicAnalise dicResults;
    public JTableWithLastRow jtVisits;

    /**
     * columns[0] is the key and goes in the where clause; the rest form the set list, so
     * parameters bind the set columns first and the key last. Example: table t with columns id, a,
     * b gives "update t set a = ?, b = ? where id = ?".
     */
    String getQueryUpdate(String tableName, Column[] columns) {
        StringBuffer queryUpdate = new StringBuffer("update " + tableName + " set ");
        for (int j = 1; j < columns.length; j++) {
            if (j > 1)
                queryUpdate.append(", ");
            queryUpdate.append(columns[j].fieldName + " = ?");
        }
        queryUpdate.append(" where " + columns[0].fieldName + " = ?");
        return queryUpdate.toString();
    }

    /**
     * Does nothing unless dtmNSCP has unsaved changes. Deletions run first, then typical levels
     * are raised, then rows are inserted or updated. Any failing step returns false before the
     * flags are reset.
     */
    boolean saveNSCP() {
        boolean result = true;
        PreparedStatement stmInsert = null, stmSelect = null, stmUpdate = null;
        ResultSet rs = null;
        if (!dtmNSCP.changesAreSaved) {
            @SuppressWarnings("unused")
            Long visitId = (Long) jtVisits.getValueAt(jtVisits.lastRow,
                    jtVisits.convertColumnIndexToView(0));
            if (!deleteDeletedRows(vectorDeletedNSCP, "visit_nscps", null, null))
                return false;
            if (!saveTypicalNSCP())
                return false;
            String query = null;
            try {
                for (int i = 0; i < dtmNSCP.getRowCount(); i++) {
                    // A null id in column 0 means the row is not in visit_nscps yet. Columns 4 and
                    // 1 supply proc_id and n_code for both insert and update.
                    if (dtmNSCP.getValueAt(i, 0) == null) { // inserting
                        // The insert and id-select statements are prepared on the first new row
                        // and reused for the rest.
                        if (stmInsert == null) {
                            stmInsert = MyCon.connection1.prepareStatement("insert into visit_nscps (proc_id, n_code) values(?, ?)");
                            // LAST_INSERT_ID is tracked per MySQL connection, so this select must
                            // run on the same connection1 as the insert to get the id just
                            // generated.
                            stmSelect = MyCon.connection1.prepareStatement("select LAST_INSERT_ID() from visit_nscps");
                        }
                        stmInsert.setLong(1, (Long) dtmNSCP.getValueAt(i, 4));
                        stmInsert.setLong(2, (Long) dtmNSCP.getValueAt(i, 1));
                        // A row that was not inserted stops the loop, and this save returns false.
                        if (stmInsert.executeUpdate() < 1) {
                            result = false;
                            break;
                        }
                        rs = stmSelect.executeQuery();
                        rs.next();
                        // Storing the new id in column 0 sends this row down the update branch on
                        // the next save instead of inserting it again.
                        dtmNSCP.setValueAt(rs.getLong(1), i, 0);
                        Mysql.close(rs);
                    } else {
                        // Column 5 is the per-row change flag; existing rows without it are not
                        // written.
                        if (dtmNSCP.getValueAt(i, 5) != null) { // updating
                            query = "update visit_nscps set proc_id = ?, n_code = ?  where id = ?";
                            stmUpdate = MyCon.connection1.prepareStatement(query);
                            int col = 1;
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, 4));
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, 1));
                            stmUpdate.setLong(col++, (Long) dtmNSCP.getValueAt(i, 0));
                            stmUpdate.executeUpdate();
                            stmUpdate.close();
                        }
                    }
                }
            } catch (SQLException e) {
                MyCon.showError(e, Lang.getCaption("KerrorSavingNSCPs"), query);
                result = false;
            } finally {
                Mysql.close(stmInsert);
                Mysql.close(stmSelect);
                Mysql.close(stmUpdate);
                Mysql.close(rs);
            }
            if (!result)
                return false;
            // Reached only after every statement succeeded. On failure the row flags and the
            // deleted-id list are kept for the next attempt.
            nullAllFlagsChanged(dtmNSCP, 5);
            dtmNSCP.changesAreSaved = true;
            vectorDeletedNSCP.clear();
            dtmNSCP.changesAreSaved = false;
        }
        return result;
    }

    boolean saveTypicalNSCP() {
        for (int i = 0; i < dtmNSCP.getRowCount(); i++) {
            // Only rows flagged as changed raise the typical level of their code from column 2.
            if (dtmNSCP.getBooleanValue(i, 5)) { // WARNING: this is a
                // check/typical level
                // field!!!
                String nscpCode = (String) dtmNSCP.getValueAt(i, 2);
                if (nscpCode == null) {
                    JOptionPane.showMessageDialog(C.mainFrame,
                            "Error saving typical NSCP for visit. NSCP code is not determined.",
                            "", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // When W.dicNSCP is null, no levels are raised and the save goes on.
                if (W.dicNSCP != null &&
                        !W.dicNSCP.dtm.increaseTypicalLevel(Password.userid, nscpCode)) {
                    return false;
                }
            }
        }
        // Sorting is refreshed once, after all levels have been raised.
        if (W.dicNSCP != null) {
            W.dicNSCP.refreshSorting();
        }
        return true;
    }

    /**
     * getSelectedRow gives -1 when nothing is selected. Then last and next both move to a row (the
     * final row and row 0), while first and prev do nothing. All four do nothing on an empty
     * table.
     */
    @Override
    public void lastButton() {
        int rowCount = jtVisits.getRowCount();
        if (rowCount > 0) {
            if (jtVisits.getSelectedRow() < rowCount - 1) {
                jtVisits.setRowSelectionInterval(rowCount - 1, rowCount - 1);
            }
        }
    }

    @Override
    public void firstButton() {
        int rowCount = jtVisits.getRowCount();
        if (rowCount > 0) {
            if (jtVisits.getSelectedRow() > 0) {
                jtVisits.setRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    public void prevButton() {
        int rowCount = jtVisits.getRowCount();
        int row = jtVisits.getSelectedRow();
        if (rowCount > 0) {
            if (row > 0) {
                jtVisits.setRowSelectionInterval(row - 1, row - 1);
            }
        }
    }

    @Override
    public void nextButton() {
        int rowCount = jtVisits.getRowCount();
        int row = jtVisits.getSelectedRow();
        if (rowCount > 0) {
            if (row < rowCount - 1) {
                jtVisits.setRowSelectionInterval(row + 1, row + 1);
            }
        }
    }

    public class JTableWithLastRow extends JTableWithToolTip {
        private static final long serialVersionUID = 1L;
        public int lastRow = -1;
        public boolean listenerEnabled = true;

        public JTableWithLastRow(AnythingTableModel dtm) {
            super(dtm);
        }

        /**
         * Writes 1-based row numbers into column colOrd, so three rows get 1, 2, 3. Each write
         * fires a model event. On a listening model, numbering counts as an edit unless colOrd is
         * in fieldsWithFlag or the silencer is set.
         */
        public void countRows(int colOrd) {
            TableModel tm = getModel();
            for (int i = 0; i < tm.getRowCount(); i++)
                tm.setValueAt(i + 1, i, colOrd);
        }
    }

    public class AnythingTableModelWithListener extends AnythingTableModelWithSqlAndSorting implements TableModelListener {
        private static final long serialVersionUID = 1L;
        int[] fieldsWithFlag;
        public boolean changesAreSaved = true;
        public boolean silencerForListener = false;
        public boolean additionalCellsAreEditable = true;

        public AnythingTableModelWithListener(Class[] types, String[] headers, int[] fieldsWithFlag) {
            super(types, headers, null);
            this.fieldsWithFlag = fieldsWithFlag;
            addTableModelListener(this);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // With additionalCellsAreEditable off, every cell is locked, whatever the base model
            // allows.
            if (!additionalCellsAreEditable)
                return false;
            return super.isCellEditable(row, col);
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            if (silencerForListener)
                return;
            for (int i = 0; i < fieldsWithFlag.length; i++)
                if (e.getColumn() == fieldsWithFlag[i])
                    return;
            // Writes to any column listed in fieldsWithFlag return above, so the flag write at the
            // end does not re-enter this listener in a loop.
            BlankPacientCard.this.setChangesAreUnsaved();
            // While flagForChangesFixation is true the tab is still marked unsaved, but this
            // model's changesAreSaved and row flags are left alone.
            if (!BlankPacientCard.this.flagForChangesFixation) {
                changesAreSaved = false;
                // fieldsWithFlag needs at least one entry, and its first entry is the change-flag
                // column. A negative value turns row flagging off, while edits still mark the tab
                // unsaved.
                if (fieldsWithFlag[0] >= 0 && fieldsWithFlag[0] < getColumnCount())
                    if (e.getFirstRow() < getRowCount()) {
                        setValueAt(true, e.getFirstRow(), fieldsWithFlag[0]);
                    }
            }
        }
    }

    class Column {
        Class type;
        String fieldName;
        int fromField;
        Object value;

        public Column(Class type, String fieldName, int fromField) {
            this(type, fieldName, fromField, null);
        }

        public Column(Class type, String fieldName, int fromField, Object value) {
            this.type = type;
            this.fieldName = fieldName;
            this.fromField = fromField;
            this.value = value;
        }
    }

    public class JTextPaneComplaints extends JTextPane {
        public void addStyledText(String textToAdd, boolean compulsoryCarret) {
            StyledDocument doc = (StyledDocument) getStyledDocument();
            SimpleAttributeSet bold = new SimpleAttributeSet();
            String[] texts = textToAdd.split("\n");
            for (int i = 0; i < texts.length; i++) {
                String text = texts[i].trim();
                // lines starting with a digit and ending with a colon are headings
                if (text.length() > 12 && text.charAt(text.length() - 1) == ':' && C.isDigit(text.charAt(0))) {
                    StyleConstants.setBold(bold, true);
                    StyleConstants.setFontFamily(bold, "Times new roman");
                    StyleConstants.setFontSize(bold, C.fontSize + 5);
                    addString(text, bold);
                    StyleConstants.setBold(bold, false);
                    StyleConstants.setFontFamily(bold, "Ms sans serif");
                    StyleConstants.setFontSize(bold, C.fontSize + 5);
                } else {
                    addString(text, bold);
                }
                // Lines are rejoined with "\n " (a newline plus a space); the last line gets one
                // only when compulsoryCarret is set. Trailing empty lines are lost in the split.
                if (compulsoryCarret || i < texts.length - 1)
                    addString("\n ", bold);
            }
        }

        public void addString(String text, SimpleAttributeSet bold) {
            try {
                StyledDocument doc = (StyledDocument) getStyledDocument();
                doc.insertString(doc.getLength(), text, bold);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(C.mainFrame, "Error inserting text into complaints field.", "", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    class DiagnoseSignCellRenderer extends DefaultTableCellRenderer {
        public String[] comboValues = new String[]{"0", "+"};

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel l = (JLabel) super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            // A null value is shown as "0".
            if (value == null)
                value = "0";
            l.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            l.setText(value.toString());
            return l;
        }
    }

    class DiagnoseFinalCellRenderer extends DiagnoseSignCellRenderer {

        public DiagnoseFinalCellRenderer() {
            super();
            comboValues = new String[]{"", Lang.getCaption("Kfinal")};
        }
    }

    public static class PhotoTableCellRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel l = (JLabel) super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
            // The renderer component is reused for every cell, so icon and text are cleared before
            // each use.
            l.setIcon(null);
            l.setText(null);
            // The cell's own value is ignored; the icon depends on model column 7 (photo_exists),
            // looked up at its current view position.
            Integer photoExists = (Integer) table.getValueAt(row, table.convertColumnIndexToView(7));
            if (photoExists == null || photoExists == 0)
                return l;
            l.setToolTipText(Lang.getCaption("KviewPhoto"));
            l.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            l.setIcon(C.getImageV());
            return l;
        }
    }

    /**
     * row is a dtmResults model row. setPhoto loads the image into column 5 first, but it is shown
     * only when photo_exists in column 7 is non-zero.
     */
    void showAnalisePhoto(int row) {
        Integer photoExists = (Integer) dtmResults.getValueAt(row, 7);
        dicResults.setPhoto(row);
        BufferedImage image = null;
        if (photoExists != null && photoExists != 0)
            image = (BufferedImage) dtmResults.getValueAt(row, 5);
        Date resultDate = (Date) dtmResults.getValueAt(row, 1);
        String patientName = jlPatientName.getText().toUpperCase();
        KInternalFrame frame = new KInternalFrame(Lang.getCaption("KviewPhoto") + ": " +
                patientName + " " +
                new KDate((Date) resultDate).toString());
        // The frame is centred and scaled to the desktop, smaller when there is no image. Example:
        // a 1600x1000 desktop with an image gives 1032x860 at (284, 70).
        double coef = image != null ? 0.86 : 0.38;
        int width = (int) Math.round(C.mainFrame.desktop.getWidth() * coef * 0.75);
        int height = (int) Math.round(C.mainFrame.desktop.getHeight() * coef);
        int x = Math.round((C.mainFrame.desktop.getWidth() - width) / 2);
        int y = Math.round((C.mainFrame.desktop.getHeight() - height) / 2);
        frame.setBounds(x, y, width, height);
        String resultAnaliseText = (String) dtmResults.getValueAt(row, 3);
        if (resultAnaliseText == null)
            resultAnaliseText = "";
        JPanel jpPatientInfo = new JPanel();
        JLabel labelPatientInfo = new JLabel("<html><body><b>" + patientName + " " +
                jlPatientAgeCaption.getText() + "</b> " + jlPatientAge.getText() + "<br>" +
                "<b>" + Lang.getCaption("Kdate") + ":</b> " + new KDate(resultDate).toString() + " " + resultAnaliseText);
        labelPatientInfo.setFont(C.fontDefault);
        jpPatientInfo.add(labelPatientInfo, BorderLayout.NORTH);
        String text = (String) dtmResults.getValueAt(row, 4);
        JTextPane jPaneText = new JTextPane();
        jPaneText.setText(text);
        jPaneText.setCaretPosition(0);
        jPaneText.setEditable(false);
        JScrollPane jScroll = new JScrollPane(jPaneText);
        jpPatientInfo.add(jScroll, BorderLayout.CENTER);
        // With an image, the info panel is a fixed 157-pixel strip above it; without one, the
        // panel fills the frame.
        if (image != null) {
            labelPatientInfo.setPreferredSize(new Dimension(frame.getWidth() - 2, 28));
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 4, 120));
            jpPatientInfo.setPreferredSize(new Dimension(frame.getWidth() - 2, 157));
        } else {
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jpPatientInfo.setPreferredSize(frame.getContentPane().getSize());
            jScroll.setPreferredSize(new Dimension(frame.getWidth() - 2, frame.getContentPane().getHeight() - 30));
        }
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(jpPatientInfo, image != null ? BorderLayout.NORTH : BorderLayout.CENTER);
        if (image != null) {
            KLabelWithImage jlImage = new KLabelWithImage(image);
            frame.getContentPane().add(jlImage, BorderLayout.CENTER);
        }
        frame.setVisible(true);
    }

    /**
     * Returns null for a null id or when no row matches.
     */
    BufferedImage readPhoto(Long resultId) {
        if (resultId == null)
            return null;
        String query = "select photo from visit_analises where rec_id = " + resultId;
        MyCon.resultset1 = MyCon.executeQuery(query);
        if (!MyCon.next(MyCon.resultset1))
            return null;
        return (BufferedImage) Mysql.getValue(MyCon.resultset1, BufferedImage.class, 1);
    }

    class DiagnoseSignCellEditor extends AbstractCellEditor implements TableCellEditor {
        JComboBox box = new JComboBox(new String[]{"0", "+"});

        public DiagnoseSignCellEditor() {
            box.setFont(C.font);
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row, int column) {
            // A null value counts as "0". Any value other than "0" selects the second item.
            if (value == null)
                value = "0";
            box.setSelectedIndex(value.equals("0") ? 0 : 1);
            return box;
        }

        public Object getCellEditorValue() {
            return box.getSelectedItem();
        }
    }

    class DiagnoseFinalCellEditor extends DiagnoseSignCellEditor {

        public DiagnoseFinalCellEditor() {
            super();
            box = new JComboBox(new String[]{"", Lang.getCaption("Kfinal")});
        }

    }

    public class DicAnalise extends Dic {

        private static final long serialVersionUID = 1L;

        public DicAnalise(String title, Rectangle coords) {
            super(title, coords);

            dtm = BlankPacientCard.this.dtmResults;

            // Positions match the model columns used throughout this class: 0 id, 1 date, 2
            // analysis type, 4 text, 5 photo, 7 photo_exists. Positions 3 and 6 have no field
            // name.
            dtm.fieldList = new String[]{
                    "rec_id",
                    "date",
                    "analise_id",
                    null,
                    "text",
                    "photo",
                    null,
                    "photo_exists"
            };
            dtm.tableName = "visit_analises";

            rowCountsInFields = new int[]{1, 1, 1, 1, 6, 1, 1, 0};

            fieldsWithSelection = new FieldWithSelection[dtm.fieldList.length];

            // Built here because it is used as the selection source for column 2 just below.
            W.makeDicAnaliseTypes();
            fieldsWithSelection[2] = new FieldWithSelection(W.dicAnaliseTypes, new int[]{2});
            fieldsWithSelection[2].highlightColumnTo = 3;

            dtm.compulsoryFields = new boolean[dtm.fieldList.length];
            dtm.compulsoryFields[2] = true;

        }

        @Override
        public void addNewButtonClicked() {
            // A new result is not started while no visit is selected.
            if (BlankPacientCard.this.getVisitId() == null)
                return;
            super.addNewButtonClicked();
        }

        @Override
        public AddingEntry getAddingEntry(boolean fillWithPrimarValues) {
            return new AddingEntryResults(this, fillWithPrimarValues);
        }

        /**
         * An image already in column 5 is kept. Otherwise it is read from visit_analises and
         * stored there. A missing photo stores null, so it is read again on every call.
         */
        public void setPhoto(int row) {
            BufferedImage image = (BufferedImage) BlankPacientCard.this.dtmResults.getValueAt(row, 5);
            if (image != null)
                return;
            Long resultId = (Long) BlankPacientCard.this.dtmResults.getValueAt(row, 0);
            if (image == null)
                image = BlankPacientCard.this.readPhoto(resultId);
            BlankPacientCard.this.dtmResults.setValueAt(image, row, 5);
        }

        class AddingEntryResults extends AddingEntry {

            JCheckBox jcheckTypicalText;

            public AddingEntryResults(Dic superDic, boolean fillWithPrimarValues) {
                super(superDic, fillWithPrimarValues);
                addCheckTypicalText();
            }

            void addCheckTypicalText() {
                // Shifts the components below fields[1] down one line to make room for the
                // checkbox.
                moveDownComponents(fields[1].getY() + lineHeight + 1, lineHeight);
                jcheckTypicalText = new JCheckBox(Lang.getCaption("Ktypical"));
                jcheckTypicalText.setFont(C.fontDefault);
                jcheckTypicalText.setBounds(fields[1].getX(), fields[1].getY() + lineHeight * 2,
                        fields[1].getWidth(), fieldHeight);
                getContentPane().add(jcheckTypicalText);
            }

            @Override
            public boolean saveEntry() {
                // The typical text is saved only after the entry itself was saved, and its own
                // result does not change the return value.
                boolean superSavingResult = super.saveEntry();
                if (superSavingResult)
                    saveTypicalText();
                return superSavingResult;
            }

            boolean saveTypicalText() {
                if (!jcheckTypicalText.isSelected())
                    return true;
                Long analiseId = (Long) superDic.dtm.getValueAt(superDicDtmRow, 2);
                // Without an analysis type there is no key for the typical text, so nothing is
                // written.
                if (analiseId == null)
                    return false;
                String text = (String) superDic.dtm.getValueAt(superDicDtmRow, 4);
                ValuePair[] values = new ValuePair[]{new ValuePair("text", text)};
                // Keyed by the current user id and the analysis id.
                ValuePair[] valuesWhere = new ValuePair[]{new ValuePair("id_doctor", Integer.valueOf(Password.userid)), new ValuePair("id_analise", analiseId)};
                return MyCon.insertOrUpdate("typical_analise_texts", values, valuesWhere, true);
            }
        }
    }

    static boolean checkOnExternalReason() {
        String diagnoseCode = C.mainFrame.rightPanel.tabBill.blankBill.fwsDiagnose.getCodeAfterSelection();
        // A diagnose code starting with "S" requires a selected entry in fwsValispohjus. No code,
        // or any other code, passes.
        if (diagnoseCode != null
                && diagnoseCode.indexOf("S") == 0
                && C.mainFrame.rightPanel.tabBill.blankBill.fwsValispohjus.getSelectedRowInModel() < 0) {
            JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidn'tSelectExternalReason"), "",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
}
