/*
 * Imports address-book records from a delimited text file through a three-step wizard frame. The
 * three panels sit at the same bounds, and the forward and back buttons switch which one is
 * visible through tab_Corrente. Panel 0 picks the separator and the quote option. Panel 1 builds
 * the ordered label list toImport against a preview of one file row. Panel 2 runs importText,
 * which splits every row, turns it into a Record with readRecord and hands it to ab.AddNewItem.
 * Field labels are LangDialer strings 48 to 89, and readRecord matches labels by equality against
 * those same indices, so position x in toImport maps column x of each row.
 */
package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.GUI;
import K.common.helpingClasses.dialer.database.LangDialer;
import K.common.helpingClasses.dialer.database.dataType.Address;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.dataType.Telephone;
import K.common.helpingClasses.dialer.database.dataType.WebAddress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**The wizard to import database from textfiles*/
public class TextImporterWizard extends JFrame implements ActionListener{
  private static final long serialVersionUID = -5228267465098605726L;
  /**
   * Source text file; the constructor wraps it in an InFile, which supplies the row count and the
   * rows used for preview and import.
   */
  File f;
  private InFile in;
  private GUI ab;
  /**
   * Ordered field labels chosen by the user: entry x names the field for column x of every split
   * row. Starts empty and is replaced by a copy one longer or shorter on each add or delete.
   */
  String[] toImport = new String[0];
  /**
   * Filled with localized names in buildGUI; indices 0 to 2 must stay in step with the switch
   * cases in splitRow (tab, comma, semicolon).
   */
  private static final String[] SEPARATOR = new String[3];
  /**
   * Holds the 42 field labels, strings 48 to 89, in the same order readRecord tests them; changing
   * the count or the offset breaks that mapping.
   */
  private String[] campi = new String[42];
  JPanel[] tabs = new JPanel[3];
  JButton avanti = new JButton(LangDialer.getString(90));
  JButton indietro = new JButton(LangDialer.getString(91));
  /**
   * Index of the visible panel, 0 to 2; the enabling of the forward and back buttons keeps the
   * increments and decrements inside that range.
   */
  byte tab_Corrente = 0;
  JCheckBox chkVirgolette = new JCheckBox(LangDialer.getString(94));
  JList separatore = new JList();
  JScrollPane scrollSeparator = new JScrollPane();
  JList campiDisponibili = new JList();
  JScrollPane scrollerDisponibili = new JScrollPane();
  JScrollPane scrollerDaImportare = new JScrollPane();
  JTable daImportare;JButton add = new JButton(">");
  JButton del = new JButton("<");JButton scorriVisual = new JButton(new ImageIcon(Img.getUrl("../images/DownArrow.gif",this)));
  JButton indietroVisual = new JButton(new ImageIcon(Img.getUrl("../images/UpArrow.gif",this)));
  /**
   * Index of the row shown in the preview; the arrow handlers keep it between 0 and the row count
   * minus one.
   */
  int recordVis = 0;
  JProgressBar progress = new JProgressBar();
  JButton impStart = new JButton(LangDialer.getString(10));
  /**
   * A null file returns at once, so nothing is built or shown and in and ab stay null.
   */
  public TextImporterWizard(File f,GUI ab) {
    if (f == null)
      return;
    this.ab = ab;this.f = f;this.in = new InFile(f);
    buildGUI();
  }
  private void buildGUI() {
    SEPARATOR[0] = LangDialer.getString(45);
    SEPARATOR[1] = LangDialer.getString(46);
    SEPARATOR[2] = LangDialer.getString(47);
    for(byte x=0;x<campi.length;x++) {
      // Label x is string x+48, so campi[0] is string 48 and campi[41] is string 89.
      this.campi[x] = LangDialer.getString(x + 48);
    }
    // Absolute layout: every component is placed by setBounds, and the three panels overlap
    // exactly, with only one visible at a time.
    this.getContentPane().setLayout(null);
    getContentPane().add(avanti);
    avanti.addActionListener(this);
    avanti.setBounds(140,250,100,30);
    getContentPane().add(indietro);
    indietro.addActionListener(this);
    indietro.setBounds(40,250,100,30);
    indietro.setEnabled(false);
    //Creo il primo riquadro
    tabs[0] = new JPanel();
    tabs[0].setLayout(null);
    getContentPane().add(tabs[0]);
    tabs[0].setBounds(0,0,550,250);
    JScrollPane scrollSeparator = new JScrollPane();
    tabs[0].add(chkVirgolette);
    chkVirgolette.setBounds(30,90,250,20);
    tabs[0].add(scrollSeparator);
    scrollSeparator.setViewportView(separatore);
    scrollSeparator.setBounds(50,1,250,90);
    separatore.setListData(SEPARATOR);
    // Preselecting tab means splitRow never sees index -1, which would leave the separator empty
    // and make split break the row into single characters.
    separatore.setSelectedIndex(0);
    separatore.setToolTipText(LangDialer.getString(96));
    //Create the parsing tab
    tabs[1] = new JPanel();
    tabs[1].setLayout(null);
    getContentPane().add(tabs[1]);
    tabs[1].setBounds(0,0,550,250);
    tabs[1].setVisible(false);
    tabs[1].add(scrollerDisponibili);
    scrollerDisponibili.setViewportView(campiDisponibili);
    campiDisponibili.setListData(campi);
    scrollerDisponibili.setBounds(3,3,150,245);
    tabs[1].add(scrollerDaImportare);
    scrollerDaImportare.setViewportView(daImportare);
     // Placeholder with one row per file line and two columns; refreshTable replaces it with the
     // real preview when panel 1 is entered.
     daImportare = new JTable(in.getRows(),2);
    scrollerDaImportare.setBounds(230,3,260,245);
    tabs[1].add(add);
    add.addActionListener(this);
    add.setBounds(155,10,70,20);
    tabs[1].add(del);
    del.addActionListener(this);
    del.setBounds(155,30,70,20);
    tabs[1].add(scorriVisual);
    scorriVisual.addActionListener(this);
    scorriVisual.setBounds(175,133,30,30);
    scorriVisual.setToolTipText(LangDialer.getString(100));
    tabs[1].add(indietroVisual);
    indietroVisual.addActionListener(this);
    indietroVisual.setBounds(175,100,30,30);
    indietroVisual.setToolTipText(LangDialer.getString(101));
    //create import tab
    tabs[2] = new JPanel();
    tabs[2].setLayout(null);
    getContentPane().add(tabs[2]);
    tabs[2].setBounds(0,0,500,250);
    tabs[2].setVisible(false);
    tabs[2].add(impStart);
    impStart.addActionListener(this);
    impStart.setBounds(20,180,150,30);
    tabs[2].add(progress);
    progress.setBounds(20,1,400,20);
    progress.setToolTipText(LangDialer.getString(102));
    //SHOW IT
    pack();
    // Applied after pack so the fixed 500 by 320 size overrides the packed size.
    setBounds(0,0,500,320);
    setResizable(false);
    setTitle(LangDialer.getString(99));
    setVisible(true);
  }
  /**Splits a file row with the selected separator/quote */
  private String[] splitRow(String riga) {
    String separ = "";
    // The separator is used as a regex. Tab, comma and semicolon have no special meaning there.
    switch(separatore.getSelectedIndex()) {
      case 0: separ = "\t"; break;
      case 1: separ = ","; break;
      case 2: separ = ";";
    }
    // With quotes, the separator becomes quote-separator-quote and the outer quotes are stripped.
    // Example: "x, y","z" becomes x, y","z, then splits on "," into [x, y] and [z], so commas
    // inside quoted fields survive.
    if(chkVirgolette.isSelected()) {
      separ = "\""+separ+"\"";
      if(riga.length() >= 2)
        riga = riga.substring(1,riga.length()-1);//Delete quotes on start and end
    }
    // String.split drops trailing empty strings, so a row ending in separators yields fewer
    // columns; readRecord fills missing columns with an empty string.
    return riga.split(separ);
  }
  /**refresh the import table*/
  private void refreshTable() {
    String[] tempR = splitRow(in.getRow(recordVis));
    String[] tempTitolo = {"",""};
    String[][] tempTabella = new String[tempR.length][2];
    for(int x=0;x<tempR.length;x++) {
      tempTabella[x][1] = tempR[x];
      if(x < toImport.length) {
        tempTabella[x][0] = toImport[x];
      }
    }
    this.daImportare = new JTable(tempTabella,tempTitolo);
    this.scrollerDaImportare.setViewportView(daImportare);
    scrollerDaImportare.repaint();
  }
  public void actionPerformed(ActionEvent e) {
    // Every source registered with this listener is a JButton, so the cast holds for all events
    // handled here.
    JButton pulsante = ((JButton) e.getSource());
    if(pulsante == add) {
      if(this.campiDisponibili.getSelectedIndex() < 0) return;
      // Appends the selected label by copying into an array one longer. The same label may be
      // added twice; readRecord then sets that field twice and the later column wins.
      int itemTOTEMP = toImport.length; String[] itemTemp = toImport;
      toImport = new String[itemTOTEMP + 1];System.arraycopy(itemTemp,0,toImport,0,itemTOTEMP);
      toImport[toImport.length - 1] = campi[this.campiDisponibili.getSelectedIndex()];
      refreshTable();
    } else if(pulsante == del) {
      // Only table rows that carry a label can be deleted; rows past toImport.length hold values
      // alone.
      if(daImportare.getSelectedRow() < 0 || daImportare.getSelectedRow() >= toImport.length) return;
      int itemTOTEMP = toImport.length; String[] itemTemp = toImport;
      toImport = new String[itemTOTEMP - 1];
      System.arraycopy(itemTemp,0,toImport,0,daImportare.getSelectedRow());
      // Copies the tail past the removed entry. Example: length 4 with row 1 selected gives a new
      // length of 3; entry 0 is copied, then old entries 2 and 3 go to positions 1 and 2.
      System.arraycopy(itemTemp,daImportare.getSelectedRow() + 1,toImport, daImportare.getSelectedRow(),toImport.length - daImportare.getSelectedRow());
      refreshTable();
    } else if(pulsante == this.impStart) {
      importText();
      // After an import, back and start are disabled and forward is already off on panel 2, so the
      // import runs once per wizard.
      indietro.setEnabled(false);
      this.impStart.setEnabled(false);
    } else if(pulsante == this.avanti) {
      indietro.setEnabled(true);
      tabs[this.tab_Corrente].setVisible(false);
      tabs[++this.tab_Corrente].setVisible(true);
      if(this.tab_Corrente == 2) {this.avanti.setEnabled(false);}
      // Refreshing on entry to panel 1 makes the preview use the separator and quote option chosen
      // on panel 0.
      if(this.tab_Corrente == 1) {this.refreshTable();}
    } else if(pulsante == this.indietro) {
      this.avanti.setEnabled(true);
      tabs[this.tab_Corrente].setVisible(false);
      tabs[--this.tab_Corrente].setVisible(true);
      if(this.tab_Corrente == 0) {indietro.setEnabled(false);}
    } else if(pulsante == this.indietroVisual) {
      if(this.recordVis > 0) {this.recordVis--;refreshTable();}
    } else if(pulsante == this.scorriVisual) {
      // Moves forward only while a later row exists, so recordVis never passes the last row.
      if(this.recordVis < this.in.getRows() - 1) {this.recordVis++;refreshTable();}
    }
  }
  private void importText() {
    progress.setMinimum(0);
    // The maximum is rows minus one because values run from 0 to rows minus one, which makes the
    // bar full on the last row. With no rows, the loop does not run.
    progress.setMaximum(this.in.getRows()-1);
    for(int x=0;x<in.getRows();x++) {
      progress.setValue(x);
      // Each row is split with the current separator setting and mapped through the current
      // toImport order.
      ab.AddNewItem(readRecord(splitRow(in.getRow(x))));
    }
  }
  /**Reads a record from a row*/
  private Record readRecord(String[] riga) {
    Record rec = new Record();
    String Rowtemp;
    // Each position x takes column x of the row, or an empty string when the row is shorter. Each
    // label is compared against freshly fetched LangDialer strings, so they must equal the strings
    // stored in campi.
    for(short x=0;x<toImport.length;x++) {
        System.err.println(riga.length);
      if(x < riga.length)
        Rowtemp = riga[x];
      else
        Rowtemp = "";
      if(toImport[x].equals(LangDialer.getString(48))) {
        rec.setmVisualizzato(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(49))) {
        rec.setmSocieta(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(50))) {
        rec.setmCSID(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(51))) {
        rec.setmCognome(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(52))) {
        rec.setmNome(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(53))) {
        rec.setmTitolo(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(54))) {
        rec.setmAlternativo(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(55))) {
        rec.setmIVA(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(56))) {
        rec.setmCodiceFiscale(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(57))) {
        // Sub-objects such as telephones, addresses and web addresses are read, changed and passed
        // back through their setter, so every update reaches the Record through that setter.
        Telephone t = rec.getmWorkTel();
        t.setmFax(Rowtemp);
        rec.setmWorkTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(58))) {
        Telephone t = rec.getmWorkTel();
        t.setmCercapersone(Rowtemp);
        rec.setmWorkTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(59))) {
        Telephone t = rec.getmWorkTel();
        t.setmVoice(Rowtemp);
        rec.setmWorkTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(60))) {
        Telephone t = rec.getmWorkTel();
        t.setmVoice1(Rowtemp);
        rec.setmWorkTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(61))) {
        Telephone t = rec.getmWorkTel();
        t.setmCellular(Rowtemp);
        rec.setmWorkTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(62))) {
        Telephone t = rec.getmHomeTel();
        t.setmFax(Rowtemp);
        rec.setmHomeTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(63))) {
        Telephone t = rec.getmHomeTel();
        t.setmCercapersone(Rowtemp);
        rec.setmHomeTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(64))) {
        Telephone t = rec.getmHomeTel();
        t.setmVoice(Rowtemp);
        rec.setmHomeTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(65))) {
        Telephone t = rec.getmHomeTel();
        t.setmVoice1(Rowtemp);
        rec.setmHomeTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(66))) {
        Telephone t = rec.getmHomeTel();
        t.setmCellular(Rowtemp);
        rec.setmHomeTel(t);
      }
      if(toImport[x].equals(LangDialer.getString(67))) {
        Address t = rec.getmWorkAddress();
        t.setIndirizzo(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(68))) {
        Address t = rec.getmWorkAddress();
        t.setFrazione(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(69))) {
        Address t = rec.getmWorkAddress();
        t.setCitta(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(70))) {
        Address t = rec.getmWorkAddress();
        t.setCAP(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(71))) {
        Address t = rec.getmWorkAddress();
        t.setProvincia(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(72))) {
        Address t = rec.getmWorkAddress();
        t.setStato(Rowtemp);
        rec.setmWorkAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(73))) {
        Address t = rec.getmHomeAddress();
        t.setIndirizzo(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(74))) {
        Address t = rec.getmHomeAddress();
        t.setFrazione(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(75))) {
        Address t = rec.getmHomeAddress();
        t.setCitta(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(76))) {
        Address t = rec.getmHomeAddress();
        t.setCAP(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(77))) {
        Address t = rec.getmHomeAddress();
        t.setProvincia(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(78))) {
        Address t = rec.getmHomeAddress();
        t.setStato(Rowtemp);
        rec.setmHomeAddress(t);
      }
      if(toImport[x].equals(LangDialer.getString(79))) {
        // Rows are single lines, so notes carry the literal marker <NEWLINE>, which becomes a real
        // line break; the angle brackets have no special meaning in the regex.
        rec.setmNote(Rowtemp.replaceAll("<NEWLINE>","\n"));
      }
      if(toImport[x].equals(LangDialer.getString(80))) {
        rec.setmCoverPageNotes(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(81))) {
        rec.setmCompleanno(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(82))) {
        rec.setmOnomastico(Rowtemp);
      }
      if(toImport[x].equals(LangDialer.getString(83))) {
        WebAddress t = rec.getmWorkWeb();
        t.setWeb(Rowtemp);
        rec.setmWorkWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(84))) {
        WebAddress t = rec.getmWorkWeb();
        t.setEmail(Rowtemp);
        rec.setmWorkWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(85))) {
        WebAddress t = rec.getmWorkWeb();
        t.setEmail1(Rowtemp);
        rec.setmWorkWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(86))) {
        WebAddress t = rec.getmHomeWeb();
        t.setWeb(Rowtemp);
        rec.setmHomeWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(87))) {
        WebAddress t = rec.getmHomeWeb();
        t.setEmail(Rowtemp);
        rec.setmHomeWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(88))) {
        WebAddress t = rec.getmHomeWeb();
        t.setEmail1(Rowtemp);
        rec.setmHomeWeb(t);
      }
      if(toImport[x].equals(LangDialer.getString(89))) {
        rec.setmCategoria(Rowtemp);
      }
    }
    // Fields whose labels are not in toImport keep whatever a new Record starts with.
    return rec;
  }
}
