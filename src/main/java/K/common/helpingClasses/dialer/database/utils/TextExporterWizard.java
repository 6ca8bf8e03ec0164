/*
 * Exports an array of Record objects to a delimited text file through a three-step Swing wizard.
 * The first panel shows an introduction, the second lets the user build an ordered list of field
 * labels to export, and the third chooses quoting, a header row, the field separator and the
 * record separator. Next and Prev hide one panel and show the next, tracked by currentTab. Save
 * writes an optional header row, then one line per record: saveRecord matches each chosen label
 * against the LangDialer strings 48 to 89 and writes the matching Record value through writeField.
 */
package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.LangDialer;
import K.common.helpingClasses.dialer.database.dataType.Address;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.dataType.Telephone;
import K.common.helpingClasses.dialer.database.dataType.WebAddress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The frame listens to its own buttons, so every button event goes through actionPerformed, and
 * the export reads the current Swing selections only at the moment Save is pressed.
 */
public class TextExporterWizard extends JFrame implements ActionListener {
    private static final long serialVersionUID = -4006535063446856451L;

    /**
     * These records are written one per line in the order given, and the array is held until save
     * runs.
     */
    private Record[] item;
    File file;
    /**
     * This array is static, so all instances share it, and each new wizard fills it again in
     * buildGUI. Its order sets the separator index that save and saveRecord map to tab, comma and
     * semicolon.
     */
    private static final String[] SEPARATOR = new String[3];
    /**
     * Index 0 writes "\r", 1 writes "\n" and 2 writes "\r\n", in both switches in save.
     */
    private static final String[] REC_SEPARATOR = { "CR", "LF", "CR+LF" };
    /**
     * Holds 42 labels, filled from LangDialer indexes 48 to 89. saveRecord depends on this exact
     * range to map a label back to a Record getter.
     */
    private String fields[] = new String[42];

    /**
     * The ordered labels chosen for export, which are also the column order. It starts empty and
     * is replaced, not resized, on each add or remove, and it may hold the same label more than
     * once.
     */
    String toExport[] = new String[0];

    JPanel[] tabs = new JPanel[3];
    JButton next = new JButton(LangDialer.getString(90));
    JButton prev = new JButton(LangDialer.getString(91));
    /**
     * Indexes tabs, and stays in 0 to 2 because Next is disabled on panel 2 and Prev on panel 0.
     */
    byte currentTab = 0;
    JLabel lblPresentazione = new JLabel(LangDialer.getString(92));

    JList lstFields = new JList();
    JScrollPane scrollFields = new JScrollPane();
    JScrollPane scrollExport = new JScrollPane();
    JList lstExport = new JList();
    JButton cmdAdd = new JButton(">");
    JButton cmdRemove = new JButton("<");
    JButton cmdAddAll = new JButton(">>");
    JButton cmdRemoveAll = new JButton("<<");

    JCheckBox chkVirgolette = new JCheckBox(LangDialer.getString(94));
    JCheckBox chkTitoli = new JCheckBox(LangDialer.getString(95));
    JList lstSeparator = new JList();
    JScrollPane scrollSeparator = new JScrollPane();
    JList lstRecordSeparator = new JList();
    JScrollPane scrollRecordSeparator = new JScrollPane();

    JButton cmdSave = new JButton(LangDialer.getString(93));

    public TextExporterWizard(Record[] item, File file) {
        this.item = item;
        this.file = file;
        buildGUI();
    }

    private void buildGUI() {

        // The separator labels are loaded before the list data is set further down, so the list
        // shows them in the index order that save expects.
        SEPARATOR[0] = LangDialer.getString(45);
        SEPARATOR[1] = LangDialer.getString(46);
        SEPARATOR[2] = LangDialer.getString(47);

        // Label c comes from LangDialer index 48 + c, so fields[0] is string 48 and fields[41] is
        // string 89. A byte counter is enough for 42 entries.
        for (byte c = 0; c < fields.length; c++)
            fields[c] = LangDialer.getString(48 + c);

        // A null layout means every component below is placed with absolute setBounds values.
        getContentPane().setLayout(null);

        getContentPane().add(next);
        next.addActionListener(this);
        next.setBounds(100, 250, 100, 30);
        getContentPane().add(prev);
        prev.addActionListener(this);
        prev.setBounds(0, 250, 100, 30);
        // Prev starts disabled because the wizard opens on panel 0.
        prev.setEnabled(false);

        // tab1
        tabs[0] = new JPanel();
        // All three panels share the same bounds and overlap. Only the one whose visibility is
        // true is seen at any time.
        tabs[0].setLayout(null);
        getContentPane().add(tabs[0]);
        tabs[0].add(lblPresentazione);
        tabs[0].setBounds(0, 0, 330, 250);
        lblPresentazione.setBounds(1, 30, 320, 80);
        tabs[0].setVisible(true);

        // tab2
        tabs[1] = new JPanel();
        tabs[1].setLayout(null);
        getContentPane().add(tabs[1]);
        tabs[1].setBounds(0, 0, 330, 250);
        tabs[1].setVisible(false);

        // scrollFields first list
        tabs[1].add(scrollFields);
        scrollFields.setViewportView(lstFields);
        // The list shows the same array object the wizard later compares against, so the export
        // list and saveRecord use identical label strings.
        lstFields.setListData(fields);
        scrollFields.setBounds(3, 3, 130, 245);

        // scrollExport second list
        tabs[1].add(scrollExport);
        scrollExport.setViewportView(lstExport);
        scrollExport.setBounds(190, 3, 130, 245);

        // first command button
        tabs[1].add(cmdAdd);
        cmdAdd.addActionListener(this);
        cmdAdd.setBounds(133, 10, 55, 20);

        // second command button
        tabs[1].add(cmdRemove);
        cmdRemove.addActionListener(this);
        cmdRemove.setBounds(133, 40, 55, 20);

        // third command button
        tabs[1].add(cmdAddAll);
        cmdAddAll.addActionListener(this);
        cmdAddAll.setBounds(133, 100, 55, 20);

        // fourth command button
        tabs[1].add(cmdRemoveAll);
        cmdRemoveAll.addActionListener(this);
        cmdRemoveAll.setBounds(133, 130, 55, 20);

        // tab3
        tabs[2] = new JPanel();
        tabs[2].setLayout(null);
        getContentPane().add(tabs[2]);
        tabs[2].setBounds(0, 0, 320, 250);
        tabs[2].setVisible(false);

        // chkVirgolette
        tabs[2].add(chkVirgolette);
        chkVirgolette.setBounds(1, 1, 250, 30);

        // chkTitoli
        tabs[2].add(chkTitoli);
        chkTitoli.setBounds(1, 30, 250, 31);

        // scrollSeparator
        tabs[2].add(scrollSeparator);
        scrollSeparator.setViewportView(lstSeparator);
        scrollSeparator.setBounds(1, 61, 250, 50);
        lstSeparator.setListData(SEPARATOR);
        // Tab, the first separator, is preselected so the export has a separator even if the user
        // never touches the list.
        lstSeparator.setSelectedIndex(0);
        lstSeparator.setToolTipText(LangDialer.getString(96));

        // scrollRecordSeparator
        tabs[2].add(scrollRecordSeparator);
        scrollRecordSeparator.setViewportView(lstRecordSeparator);
        scrollRecordSeparator.setBounds(1, 112, 250, 50);
        lstRecordSeparator.setToolTipText(LangDialer.getString(97));
        lstRecordSeparator.setListData(REC_SEPARATOR);
        // The string here has one character, a line feed. The length check fails and the first
        // character is not '\r', so index 1 (LF) is preselected.
        char[] c = "\n".toCharArray();
        if (c.length == 2)
            lstRecordSeparator.setSelectedIndex(2);
        else if (c[0] == '\r')
            lstRecordSeparator.setSelectedIndex(0);
        else
            lstRecordSeparator.setSelectedIndex(1);

        // cmdSave
        tabs[2].add(cmdSave);
        cmdSave.addActionListener(this);
        cmdSave.setBounds(20, 180, 70, 30);

        // pack sizes the frame first, and setBounds then replaces that size with a fixed 328 by
        // 320 frame at the origin.
        pack();
        setBounds(0, 0, 328, 320);
        setResizable(false);
        setTitle(LangDialer.getString(44));
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // The cast is valid because this listener is registered only on JButtons in buildGUI.
        JButton pulsante = (JButton) event.getSource();
        if (pulsante == cmdAdd) {
            // With nothing selected the index is -1, and the click is ignored.
            if (lstFields.getSelectedIndex() < 0)
                return;
            // This local name hides the record array field within this branch. It only holds the
            // old length.
            int item = toExport.length;
            String[] itemTemp = toExport;
            toExport = new String[item + 1];
            System.arraycopy(itemTemp, 0, toExport, 0, itemTemp.length);
            // The chosen label is appended at the end, so the export order follows the order of
            // clicks. Adding a label twice makes that column appear twice in the output.
            toExport[toExport.length - 1] = fields[lstFields.getSelectedIndex()];
            lstExport.setListData(toExport);
        } else
            if (pulsante == cmdRemove) {
                // Removal uses the selection in the export list, and nothing happens without one.
                if (lstExport.getSelectedIndex() < 0)
                    return;
                int item = toExport.length;
                String[] itemTemp = toExport;
                toExport = new String[item - 1];

                // The elements before the selection are copied first, then the tail is shifted
                // down by one. For example, removing index 1 from [A,B,C] copies A, then copies 2
                // - 1 = 1 element starting at C into position 1, giving [A,C].
                System.arraycopy(itemTemp, 0, toExport, 0, lstExport.getSelectedIndex());
                System.arraycopy(itemTemp, lstExport.getSelectedIndex() + 1, toExport, lstExport.getSelectedIndex(),
                        toExport.length - lstExport.getSelectedIndex());

                lstExport.setListData(toExport);
            } else
                if (pulsante == cmdRemoveAll) {
                    // Clearing replaces the list with a new empty array, so a later save writes
                    // only record separators.
                    toExport = new String[0];
                    lstExport.setListData(toExport);
                } else
                    if (pulsante == cmdAddAll) {
                        // Add All replaces any earlier choices with a copy of all 42 labels in
                        // their original order. It does not append to them.
                        toExport = new String[fields.length];
                        System.arraycopy(fields, 0, toExport, 0, fields.length);
                        lstExport.setListData(toExport);
                    }

                    else if (pulsante == cmdSave)
                        save();

                    else if (pulsante == next) {
                        prev.setEnabled(true);
                        // The current panel is hidden before the index moves, so exactly one panel
                        // stays visible.
                        tabs[currentTab].setVisible(false);
                        tabs[++currentTab].setVisible(true);
                        if (currentTab == 2)
                            next.setEnabled(false);

                    } else if (pulsante == prev) {
                        next.setEnabled(true);
                        tabs[currentTab].setVisible(false);
                        tabs[--currentTab].setVisible(true);
                        if (currentTab == 0)
                            prev.setEnabled(false);

                    }

    }

    private void save() {
        // Closing at the end of the try flushes the buffered output. Until then nothing may reach the file.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            // This message goes to standard output only. It does not appear in the exported file.
            System.out.println("Exporting text file");

            // When the header option is set, the header row lists the chosen labels with the same
            // separator and quoting as the data rows, followed by one record separator.
            if (chkTitoli.isSelected()) {
                for (short c = 0; c < toExport.length; c++) {
                    if (c > 0)
                        switch (lstSeparator.getSelectedIndex()) {
                            case 0:
                                bw.write("\t");
                            break;
                            case 1:
                                bw.write(",");
                            break;
                            case 2:
                                bw.write(";");
                            break;
                            default:
                        }
                    writeField(bw, toExport[c]);
                }
                switch (lstRecordSeparator.getSelectedIndex()) {
                    case 0:
                        char[] cr = new char[1];
                        cr[0] = '\r';
                        bw.write(cr);
                    break;
                    case 1:
                        char[] lf = new char[1];
                        lf[0] = '\n';
                        bw.write(lf);
                    break;
                    case 2:
                        cr = new char[2];
                        cr[0] = '\r';
                        cr[1] = '\n';
                        bw.write(cr);
                    break;
                    default:
                }
            }

            // Declared outside the loop so that cases 0 and 2 can share it. Case 1 uses its own
            // array.
            char[] cr;
            // Each record is followed by the record separator, including the last one, so the file
            // ends with a line break when a separator is selected.
            for (int c = 0; c < item.length; c++) {

                saveRecord(item[c], bw);

                switch (lstRecordSeparator.getSelectedIndex()) {
                    case 0:
                        cr = new char[1];
                        cr[0] = '\r';
                        bw.write(cr);
                    break;
                    case 1:
                        char[] lf = new char[1];
                        lf[0] = '\n';
                        bw.write(lf);
                    break;
                    case 2:
                        cr = new char[2];
                        cr[0] = '\r';
                        cr[1] = '\n';
                        bw.write(cr);
                    break;
                    default:
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one record in toExport order. Each label is tested against every one of the 42
     * LangDialer strings, so a single pass can in principle write more than one value for one
     * label, and a label matching none writes nothing.
     */
    private void saveRecord(Record rec, BufferedWriter bw) {
        for (short c = 0; c < toExport.length; c++) {
            // A failed separator write is printed and skipped, and the loop still goes on to write
            // the field.
            try {
                if (c > 0)
                    switch (lstSeparator.getSelectedIndex()) {
                        case 0:
                            bw.write("\t");
                        break;
                        case 1:
                            bw.write(",");
                        break;
                        case 2:
                            bw.write(";");
                        break;
                        default:
                    }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each test calls LangDialer.getString again with the same index that filled fields,
            // so 48 maps to the first label, 49 to the second, and so on up to 89.
            if (toExport[c].equals(LangDialer.getString(48)))
                writeField(bw, rec.getmVisualizzato());
            if (toExport[c].equals(LangDialer.getString(49)))
                writeField(bw, rec.getmSocieta());
            if (toExport[c].equals(LangDialer.getString(50)))
                writeField(bw, rec.getmCSID());
            if (toExport[c].equals(LangDialer.getString(51)))
                writeField(bw, rec.getmCognome());
            if (toExport[c].equals(LangDialer.getString(52)))
                writeField(bw, rec.getmNome());
            if (toExport[c].equals(LangDialer.getString(53)))
                writeField(bw, rec.getmTitolo());
            if (toExport[c].equals(LangDialer.getString(54)))
                writeField(bw, rec.getmAlternativo());
            if (toExport[c].equals(LangDialer.getString(55)))
                writeField(bw, rec.getmIVA());
            if (toExport[c].equals(LangDialer.getString(56)))
                writeField(bw, rec.getmCodiceFiscale());

            if (toExport[c].equals(LangDialer.getString(57))) {
                // The telephone, address and web values come from a nested object. They are read
                // through that object's getter, with no null check here.
                Telephone t = rec.getmWorkTel();
                writeField(bw, t.getmFax());
            }

            if (toExport[c].equals(LangDialer.getString(58))) {
                Telephone t = rec.getmWorkTel();
                writeField(bw, t.getmCercapersone());
            }

            if (toExport[c].equals(LangDialer.getString(59))) {
                Telephone t = rec.getmWorkTel();
                writeField(bw, t.getmVoice());
            }

            if (toExport[c].equals(LangDialer.getString(60))) {
                Telephone t = rec.getmWorkTel();
                writeField(bw, t.getmVoice1());
            }

            if (toExport[c].equals(LangDialer.getString(61))) {
                Telephone t = rec.getmWorkTel();
                writeField(bw, t.getmCellular());
            }

            if (toExport[c].equals(LangDialer.getString(62))) {
                Telephone t = rec.getmHomeTel();
                writeField(bw, t.getmFax());
            }

            if (toExport[c].equals(LangDialer.getString(63))) {
                Telephone t = rec.getmHomeTel();
                writeField(bw, t.getmCercapersone());
            }

            if (toExport[c].equals(LangDialer.getString(64))) {
                Telephone t = rec.getmHomeTel();
                writeField(bw, t.getmVoice());
            }

            if (toExport[c].equals(LangDialer.getString(65))) {
                Telephone t = rec.getmHomeTel();
                writeField(bw, t.getmVoice1());
            }

            if (toExport[c].equals(LangDialer.getString(66))) {
                Telephone t = rec.getmHomeTel();
                writeField(bw, t.getmCellular());
            }

            if (toExport[c].equals(LangDialer.getString(67))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getIndirizzo());
            }

            if (toExport[c].equals(LangDialer.getString(68))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getFrazione());
            }

            if (toExport[c].equals(LangDialer.getString(69))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getCitta());
            }

            if (toExport[c].equals(LangDialer.getString(70))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getCAP());
            }

            if (toExport[c].equals(LangDialer.getString(71))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getProvincia());
            }

            if (toExport[c].equals(LangDialer.getString(72))) {
                Address t = rec.getmWorkAddress();
                writeField(bw, t.getStato());
            }

            if (toExport[c].equals(LangDialer.getString(73))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getIndirizzo());
            }

            if (toExport[c].equals(LangDialer.getString(74))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getFrazione());
            }

            if (toExport[c].equals(LangDialer.getString(75))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getCitta());
            }

            if (toExport[c].equals(LangDialer.getString(76))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getCAP());
            }

            if (toExport[c].equals(LangDialer.getString(77))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getProvincia());
            }

            if (toExport[c].equals(LangDialer.getString(78))) {
                Address t = rec.getmHomeAddress();
                writeField(bw, t.getStato());
            }

            if (toExport[c].equals(LangDialer.getString(79)))
                writeField(bw, rec.getmNote().replaceAll("\n", "<NEWLINE>"));
            if (toExport[c].equals(LangDialer.getString(80)))
                writeField(bw, rec.getmCoverPageNotes());
            if (toExport[c].equals(LangDialer.getString(81)))
                writeField(bw, rec.getmCompleanno());
            if (toExport[c].equals(LangDialer.getString(82)))
                writeField(bw, rec.getmOnomastico());

            if (toExport[c].equals(LangDialer.getString(83))) {
                WebAddress t = rec.getmWorkWeb();
                writeField(bw, t.getWeb());
            }

            if (toExport[c].equals(LangDialer.getString(84))) {
                WebAddress t = rec.getmWorkWeb();
                writeField(bw, t.getEmail());
            }

            if (toExport[c].equals(LangDialer.getString(85))) {
                WebAddress t = rec.getmWorkWeb();
                writeField(bw, t.getEmail1());
            }

            if (toExport[c].equals(LangDialer.getString(86))) {
                WebAddress t = rec.getmHomeWeb();
                writeField(bw, t.getWeb());
            }

            if (toExport[c].equals(LangDialer.getString(87))) {
                WebAddress t = rec.getmHomeWeb();
                writeField(bw, t.getEmail());
            }

            if (toExport[c].equals(LangDialer.getString(88))) {
                WebAddress t = rec.getmHomeWeb();
                writeField(bw, t.getEmail1());
            }

            if (toExport[c].equals(LangDialer.getString(89)))
                writeField(bw, rec.getmCategoria());
        }
    }

    /**
     * Every header and data value goes through here. When the quote box is checked, the value is
     * wrapped in double quotes as it is, and any quotes inside it are left unchanged.
     */
    private void writeField(BufferedWriter bw, String testo) {
        try {
            if (chkVirgolette.isSelected())
                bw.write("\"" + testo + "\"");
            else
                bw.write(testo);

        } catch (IOException e) {
            // The error is printed, and the caller goes on to the next column as if the write had
            // succeeded.
            e.printStackTrace();
        }
    }

}
