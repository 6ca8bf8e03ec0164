/*
 * Holds application-wide static state and shared helpers for a Swing desktop client: window and
 * font settings, cached icons, references to the main frame and its tabs, and factories that build
 * positioned components. Window position and size, panel widths and the language index are stored
 * through object streams in a fixed order, and the connection settings are stored as a
 * line-per-entry text file. Fonts and row heights are scaled against a reference frame height of
 * 768 pixels. Typed values are read from text fields, with a marker object standing for failed
 * input. Other helpers filter and sum tables, increment a database sequence with a conditional
 * update and retry, and pass a phone number to the dialer window. Methods that touch mainFrame,
 * leftPanel or the tab fields need those fields assigned first, and writeSettings needs
 * localSettings loaded by readSettings or restoreDefaultSettings.
 */
package K;

import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.AnythingTableModelWithSqlAndSorting;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.dialer.MainGUI;
import K.common.helpingClasses.dialer.Options;
import K.tabs.TabDoctorSchedule;
import K.tabs.TabPacientCard;
import K.tabs.registry.Tab_Registry;
import K.tabs.rooms.TabRooms;

import V.MainFrame;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JWindow;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

public class C {
  static public MainGUI mainGUI = null;
  /**
   * Lazily creates one dialer window with fresh Options on the first call and returns that same
   * instance on every later call, so makeDial always reuses one window and its modem.
   */
  static public MainGUI getMainGUI() {
    if (mainGUI == null) {
      Options options = new Options();
      mainGUI = new MainGUI(options);
    }
    
    return mainGUI;
  }
  
  /**
   * Mutable statics, so other code can repoint the connection target before connecting.
   */
  static public String connectionUrl = "jdbc:mysql://";
  static public String connectionDatabase = "clinicumdemo";
  static public final String defaultLocale = "1";
  public static final String dateFormatString = "dd.MM.yyyy";
  public static final String timeFormatString = "HH:mm";
  
  static public final Color backgroundRooms = new Color(234, 249, 151);
  static public final Color backgroundRegigtry = new Color(255, 205, 160);
  static public final Color backgroundDentist = new Color(205, 205, 205);
  static public final Color backgroundSickLive = Color.white;
  static public final Color backgroundStatistic = new Color(248, 248, 248);
  static public final Color backgroundManagement = new Color(250, 167, 167);
  static public final Color borderSelectedTable = new Color(230, 0, 0);
  
  /**
   * Shared table models, null until other code assigns them; any caller must check for null or
   * rely on startup having filled them.
   */
  static public AnythingTableModel tableModelDoctor = null;
  static public AnythingTableModelWithSqlAndSorting tableModelPatient = null;

  static public TabPacientCard tabPatientCard = null;
  static public TabDoctorSchedule tabDoctorSchedule = null;
  static public Timer timerOrganizer = null;
  static public AnythingTableModel timerOrganizerModel = null;
  static public Tab_Registry tabRegistry = null;
  static public TabRooms tabRooms = null;
  
  static public final String tableNamePatient = "patient";
  static public final String tableNameUser = "user";
  static public final String tableNameRegistry = "registry";
  static public final String tableNameRooms = "rooms";
  
  static public final String fVersionNumbersName = "data/clinicum.ver";
  static public final String fVersionGlobalNumberName = "data/clinicum_gl.ver";

  static public final String fPrivateSettings = "data/clinicum.prv";
  static public final String fPrivateConnectionSettings = "data/clinicum_con.prv";

  /**
   * Lines of the connection settings file, one entry per line; readSettings fills it from the file
   * and restoreDefaultSettings resets it to four empty entries.
   */
  static public ArrayList<String> localSettings = null;
  
  static public MainFrame mainFrame = null;
  /**
   * Default window placement and size, used when no settings file is read; readSettings replaces
   * both and writeIntegerSettings refreshes them from the live frame.
   */
  static public Point mainFrameLocation = new Point(20, 10);
  /**
   * Screen size minus 40 pixels of width and 110 of height, so the first window leaves a margin at
   * the screen edge.
   */
  static public Dimension mainFrameSize = new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width - 40, Toolkit.getDefaultToolkit().getScreenSize().height - 110);
  
  static public NumberFormat numberFormat = null;
  static public NumberFormat moneyNumberFormat = null;

  public static final int defaultCommonFontSize = 11;
  public static final int defaultRowHeight = 14;
  
  /**
   * Starts at the 11-point default; readSettings recomputes it from the stored frame height.
   */
  public static int fontSize = defaultCommonFontSize;
  public static final int fontForTables = defaultCommonFontSize;
  public static float fontMultiplier = 1;

  static public final Font fontDefault = new Font("Arial", Font.PLAIN, defaultCommonFontSize);
  static public Font font = new Font("Arial", Font.PLAIN, defaultCommonFontSize);
  static public Font fontBold = new Font("Arial", Font.BOLD, defaultCommonFontSize);
  
  /**
   * Ratio of the current frame height to the 768-pixel reference, for example 1.25 for a 960-pixel
   * frame; mainFrame must already exist.
   */
  static public void setFontMultiplier() {
    fontMultiplier = ((float) mainFrame.getHeight()) / 768F;
  }
  
  static public Font getFontBySize(int size) {
    return new Font("Arial", Font.PLAIN, size);
  }

  static public Font getFontBySizeAndStyle(int size, int fontStyle) {
    return new Font("Arial", fontStyle, size);
  }
  
  static public Font getBoldFontBySize(int size) {
    return new Font("Arial", Font.BOLD, size);
  }
  
  static public Font getCurrentFont() {
    return getFontBySize(fontSize);
  }

  static public Font getCurrentFont(int fontStyle) {
    return getFontBySizeAndStyle(fontSize, fontStyle);
  }

  static public Font getCurrentBoldFont() {
    return getBoldFontBySize(fontSize);
  }

  /**
   * Integer arithmetic throughout, so the quotient is truncated before Math.round sees it: a
   * 1080-pixel frame gives 11*1080 = 11880, and 11880/768 gives 15.
   */
  static public int getFontSize(int frameHeight) {
    return Math.round(defaultCommonFontSize*frameHeight/768);
  }

  /**
   * Same scaling for any base size: height 960 with base 12 gives 11520/768 = 15.
   */
  static public int getFontSize(int frameHeight, int fontSizeInDefault) {
    return Math.round((frameHeight*fontSizeInDefault)/768);
  }

  /**
   * Returns only an opening font tag; the caller appends the text and the closing tag.
   */
  static public String getHTMLFontBySize(int size) {
    return "<font style=\" font-size:" + String.valueOf(size) + "pt;\">";
  }

  static public String getHTMLTimesFontBySize(int size) {
    return "<font style=\" font-family:'arial'; font-size:" + String.valueOf(size) + "pt;\">";
  }
  
  static public final Color fontColor = new Color(10, 10, 15);
  
  /**
   * Scales the table font from the stored frame size, not from the live frame, so it follows the
   * value last read or saved.
   */
  static public Font getFontForTable() {
    return getFontBySize(getFontSize(mainFrameSize.height, fontForTables));
  }
 
  /**
   * Scales the 14-pixel base row height with integer division: a 970-pixel frame gives 13580/768,
   * which truncates to 17.
   */
  static public int getCurrentRowHeight() {
    return Math.round(mainFrameSize.height*defaultRowHeight/768);
  }
  
  static public ImageIcon imageNew = new ImageIcon("pictures/clear.gif");
  static public ImageIcon imageAdd = new ImageIcon("pictures/add.gif");
  static public ImageIcon imageRemove = new ImageIcon("pictures/remove.gif");
  static public ImageIcon imageEnter = new ImageIcon("pictures/enter.png");
  static public ImageIcon imageExit = new ImageIcon("pictures/exit.png");
  static public ImageIcon imageOK = new ImageIcon("pictures/OK.gif");
  static public ImageIcon imageEdit = new ImageIcon("pictures/edit.png");
  static public ImageIcon imageClear = new ImageIcon("pictures/clear.gif");
  static public ImageIcon imageSave = new ImageIcon("pictures/save.png");
  static public ImageIcon imageDelete = new ImageIcon("pictures/delete.gif");
  static public ImageIcon imagePrint = new ImageIcon("pictures/print.png");
  static public ImageIcon imageRefresh = new ImageIcon("pictures/refresh.png");
  static public ImageIcon imageFind = new ImageIcon("pictures/find.png");
  static public ImageIcon imageFoto = new ImageIcon("pictures/foto.png");
  static public ImageIcon imageSend = new ImageIcon("pictures/send.png");
  static public ImageIcon imageSettings = new ImageIcon("pictures/settings.gif");
  static public ImageIcon imageStaple = new ImageIcon("pictures/staple.gif");
  static public ImageIcon imageStaple1 = new ImageIcon("pictures/staple_1.gif");
  static public ImageIcon imageStaple2 = new ImageIcon("pictures/staple_2.gif");
  static public ImageIcon imageStaple3 = new ImageIcon("pictures/staple_3.gif");
  static public ImageIcon imageStaple4 = new ImageIcon("pictures/staple_4.gif");
  static public ImageIcon imageExclam = new ImageIcon("pictures/exclam.gif");
  /**
   * The small icons below are loaded on their first getter call and cached in their fields;
   * callers should use the getters, since the fields stay null until then.
   */
  static public ImageIcon imageOkSmall = null;
  static public ImageIcon getImageOkSmall() {
    if (imageOkSmall == null) {
      imageOkSmall = new ImageIcon("pictures/smallOk.gif");
    }
    return imageOkSmall;
  }
  static public ImageIcon imageRemoveSmall = null;
  static public ImageIcon getImageRemoveSmall() {
    if (imageRemoveSmall == null) {
      imageRemoveSmall = new ImageIcon("pictures/smallRemove.gif");
    }
    return imageRemoveSmall;
  }
  static public ImageIcon imageUpSmall = null;
  static public ImageIcon getImageUpSmall() {
    if (imageUpSmall == null) {
      imageUpSmall = new ImageIcon("pictures/up.gif");
    }
    return imageUpSmall;
  }
  static public ImageIcon imageDownSmall = null;
  static public ImageIcon getImageDownSmall() {
    if (imageDownSmall == null) {
      imageDownSmall = new ImageIcon("pictures/down.gif");
    }
    return imageDownSmall;
  }
  static public ImageIcon imageV = null;
  static public ImageIcon getImageV() {
    if (imageV == null) {
      imageV = new ImageIcon("pictures/v.gif");
    }
    return imageV;
  }
  static public ImageIcon imageOpen = new ImageIcon("pictures/open.gif");
  static public ImageIcon imageWork = new ImageIcon("pictures/work.gif");
  static public ImageIcon imageWorkStop = new ImageIcon("pictures/work_stop.png");
  static public ImageIcon imageCard = new ImageIcon("./pictures/card.jpg");
  static public ImageIcon imageCard_G = new ImageIcon("pictures/card_g.jpg");
  static public ImageIcon imageCard_C = new ImageIcon("pictures/card_c.jpg");
  static public ImageIcon imageEmpty = new ImageIcon("pictures/empty.gif");
  static public ImageIcon imageSkype = new ImageIcon("pictures/c_skype.png");
  static public ImageIcon imageEMail = new ImageIcon("pictures/c_email.png");
  static public ImageIcon imageSMS = new ImageIcon("pictures/c_sms.png");
  static public ImageIcon imagePhone = new ImageIcon("pictures/c_phone.png");
  static public ImageIcon imageMoney = new ImageIcon("pictures/money.png");
  static public ImageIcon imageCITO = new ImageIcon("pictures/CITO.png");
  static public ImageIcon imageNote = new ImageIcon("pictures/note.png");
  static public ImageIcon imageAddNote = new ImageIcon("pictures/note_add.png");
  static public ImageIcon imageShowNotes = new ImageIcon("pictures/show_notes.png");
  static public ImageIcon imageShowVisits = new ImageIcon("pictures/show_visits.png");
  static public ImageIcon imageBank = new ImageIcon("pictures/folder_image.png");
  
  static public ImageIcon imagePatientInfo = new ImageIcon("pictures/patient_info.png");
  static public ImageIcon imagePatientAdd = new ImageIcon("pictures/patient_add.png");
  static public ImageIcon imagePatientEdit = new ImageIcon("pictures/patient_edit.png");
  static public ImageIcon imagePatientDelete = new ImageIcon("pictures/patient_delete.png");
  static public ImageIcon imageContacts = new ImageIcon("pictures/contacts.png");
  static public ImageIcon imageReschedule = new ImageIcon("pictures/reschedule.png");
  static public ImageIcon imageImageAdd = new ImageIcon("pictures/image_add.png");
  static public ImageIcon imageImageDel = new ImageIcon("pictures/image_del.png");
  
  static public ImageIcon imageOKAction = new ImageIcon("pictures/ok_action.gif");

  static public ImageIcon imageArrowFirst = new ImageIcon("pictures/arrow_first.png");
  static public ImageIcon imageArrowPrev = new ImageIcon("pictures/arrow_prev.png");
  static public ImageIcon imageArrowNext = new ImageIcon("pictures/arrow_next.png");
  static public ImageIcon imageArrowLast = new ImageIcon("pictures/arrow_last.png");
  static public ImageIcon imageArrowFile = new ImageIcon("pictures/arrow_file.png");
  static public ImageIcon imageArrowRefresh = new ImageIcon("pictures/arrow_refresh.png");
  
  static public ImageIcon imageGoogle = new ImageIcon("pictures/google.png");
  static public ImageIcon imageTeeth = new ImageIcon("pictures/zub_main.jpg");
  
  static public ImageIcon imageSickLeave1 = new ImageIcon("pictures/sickleave_blank_1.jpg");
  static public ImageIcon imageSickLeave2 = new ImageIcon("pictures/sickleave_blank_2.jpg");
  static public ImageIcon imageSickLeave3 = new ImageIcon("pictures/sickleave_blank_3.jpg");
  
  /**
   * Default width, restored by restoreDefaultSettings; the patient width has no such reset there.
   */
  static public final int leftPanelWidthDefault = 100;
  static public int leftPanelWidth = leftPanelWidthDefault;
  static public int leftPanelWidthPatient = 200;
  static public LeftPanel leftPanel = null;
  
  /**
   * Returns true only when both the binary settings file and the connection text file were read;
   * any exception while reading the first file shows an error dialog and returns false.
   */
  static public boolean readSettings() {
    FileInputStream fis = null;
    try {
      
      fis = new FileInputStream(fPrivateSettings);
    
      ObjectInputStream in = new ObjectInputStream(fis);

      // The ints are read in the exact order writeIntegerSettings writes them: language, x, y,
      // width, height, leftPanelWidth, leftPanelWidthPatient; changing one side without the other
      // shifts every later value.
      Lang.language = in.readInt();
      
      int x = in.readInt();
      int y = in.readInt();

      mainFrameLocation = new Point(x, y);
      
      x = in.readInt();
      y = in.readInt();
      
      mainFrameSize = new Dimension(x, y);
      
      leftPanelWidth = in.readInt();
      leftPanelWidthPatient = in.readInt();
      
      // The font size is not stored but derived from the stored height, e.g. height 960 gives
      // 13750/768 truncated to 13.
      fontSize = getFontSize(mainFrameSize.height);
      
      in.close();
      fis.close();
      
      // readTextFile shows its own dialog and returns null on a read error, which makes this
      // method return false even though the integer settings were already applied.
      localSettings = readTextFile(fPrivateConnectionSettings);
      
      if (localSettings != null) {
        return true;
      }    
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, "Error reading file with settings."+e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
    }
    finally {
      if (fis != null) {
        try {
          fis.close();
        }
        catch (IOException e) {
        }
      }
    }
    return false;
  }
  
  static public boolean restoreDefaultSettings() {
    Lang.language = 0;
    leftPanelWidth = leftPanelWidthDefault;
    
    // Four empty entries: user, database host, SSH login and SSH host (the login dialog's slots).
    // Window location, size, leftPanelWidthPatient and fontSize are left as they are.
    localSettings = new ArrayList();
    localSettings.add("");
    localSettings.add("");
    localSettings.add("");
    localSettings.add("");
    
    return true;
  }
  
  /**
   * Uses the non-short-circuit & so the connection file is written even when the integer file
   * fails; the result is true only if both writes succeed, and localSettings must be non-null.
   */
  static public boolean writeSettings() {
    return writeIntegerSettings() & writeToTextFile(C.fPrivateConnectionSettings, localSettings);
  }

  /**
   * Ends the program after closing the database connection. Settings are written by the callers
   * that keep them (MainFrame.exitProgram).
   */
  static public void exitFromProgram() {
    MyCon.closeConnection();
    System.exit(0);
  }

  /**
   * Overwrites the settings file with seven ints in the order readSettings expects.
   */
  static public boolean writeIntegerSettings() {
    FileOutputStream fos = null;
    try {      
    
      fos = new FileOutputStream(fPrivateSettings);
      ObjectOutputStream out = new ObjectOutputStream(fos);

      out.writeInt(Lang.language);
      
      // When the frame exists, its current location and size replace the stored fields before
      // writing, so the saved values match the window as it is now.
      if (mainFrame != null) {
        mainFrameLocation = mainFrame.getLocation();
        mainFrameSize = mainFrame.getSize();
      }
      
      out.writeInt(mainFrameLocation.x);
      out.writeInt(mainFrameLocation.y);
      
      out.writeInt(mainFrameSize.width);
      out.writeInt(mainFrameSize.height);
      
      out.writeInt(leftPanelWidth);
      out.writeInt(leftPanelWidthPatient);
      
      out.close();
      fos.close();
      
      return true;
        
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, "Error writing file with settings."+e.getMessage(), "", JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }
  
  /**
   * Each line becomes one entry without its line terminator; an empty file yields an empty list,
   * while an IOException shows a dialog and yields null, so callers can tell the two apart.
   */
  static public ArrayList<String> readTextFile(String fileName) {
    ArrayList<String> params = new ArrayList();

    try {
      FileReader fileReaderText = new FileReader(fileName);
      BufferedReader bufText = new BufferedReader(fileReaderText);
      String st = null;
      while ((st = bufText.readLine()) != null) {
          params.add(st);
      }
      bufText.close();
      fileReaderText.close();
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(mainFrame, "Error reading "+ fileName +" file.");
      return null;
    }
    return params;
  }
  
  /**
   * Replaces the file's content, writing each entry followed by a newline, so readTextFile gives
   * back the same entries; a failure shows a dialog and returns false.
   */
  static public boolean writeToTextFile(String fileName, ArrayList<String> values) {
    try {
      FileWriter fileReaderText = new FileWriter(fileName);
      BufferedWriter bufText = new BufferedWriter(fileReaderText);
      for (int i = 0; i < values.size(); i++) {
        bufText.write( values.get(i) + "\n" );
      }
      
      bufText.close();
      fileReaderText.close();
      return true;
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(mainFrame, "Error reading "+ fileName +" file.");
      return false;
    }
  }

  /**
   * Subtracts 28 pixels and the menu bar height plus one from the frame height, then takes the
   * given percentage of the rest.
   */
  static public void setMainPanelSize(JComponent mainPanel, Dimension frameSize, float heightPercent) {
    int menuHeight = 0;
    if (mainFrame != null && mainFrame.getJMenuBar() != null) {
      menuHeight = Math.round(((float) mainFrame.getJMenuBar().getHeight()))+1;
    }

    // Example: frame height 800 and a 20-pixel menu bar give menuHeight 21, and (800 - 28 - 21) *
    // 50 / 100 = 375.5 rounds to 376 for heightPercent 50.
    int height = (int) Math.round((frameSize.height - 28 - menuHeight) * heightPercent / 100.0);
    mainPanel.setSize(frameSize.width-10, height);
  }
  
  /**
   * The caption is a key passed through Lang.getCaption, and the title is centred on the top edge
   * in the current bold size.
   */
  static public Border getTitledBorder(String caption, Color borderColor) {
    return BorderFactory.createTitledBorder(
        BorderFactory.createLineBorder(borderColor), 
        Lang.getCaption(caption),
        TitledBorder.CENTER, TitledBorder.TOP, getCurrentBoldFont());
    }
  
  /**
   * Always uses the bold 11-point default font regardless of the scaled fontSize; the overload
   * taking a Font replaces it afterwards.
   */
  static public JTextField makeField(int x, int y, int width, int height, boolean editable) {
    JTextField text = new JTextField();
    text.setFont(C.getBoldFontBySize(C.defaultCommonFontSize));
    text.setForeground(fontColor);
    text.setBackground(Color.WHITE);
    text.setEditable(editable);
    // Read-only fields are also made unfocusable, so keyboard traversal skips them.
    text.setFocusable(editable);
    text.setBounds(x, y, width, height);

    return text;
  }
  
  /**
   * A null panel leaves the field unattached so the caller can place it elsewhere.
   */
  static public JTextField makeField(int x, int y, int width, int height, boolean editable, Container panel) {
    JTextField field = makeField(x, y, width, height, editable);
    if (panel != null) {
      panel.add(field);
    }
    
    return field;
  }

  static public JTextField makeField(int x, int y, int width, int height, boolean editable, Container panel, Font font) {
    JTextField field = makeField(x, y, width, height, editable, panel);
    field.setFont(font);
    
    return field;
  }

  /**
   * Unlike makeField, this overload adds to the panel without a null check, so panel must be
   * non-null.
   */
  static public JFormattedTextField makeDateField(int x, int y, int width, int height, Container panel) {
    JFormattedTextField dateField = makeDateField();
    dateField.setBounds(x, y, width, height);
    panel.add(dateField);
    return dateField;
  }
  
  /**
   * Parses and formats with the same day.month.year pattern as dateFormatString; getValue returns
   * the parsed Date, or null when no value was committed.
   */
  static public JFormattedTextField makeDateField() {
    return new JFormattedTextField(new SimpleDateFormat("dd.MM.yyyy"));
  }
  
  static public JFormattedTextField makeDateField(int x, int y, int width, int height, Container panel, Font font) {
    JFormattedTextField dateField = makeDateField(x, y, width, height, panel);
    dateField.setFont(font);
    return dateField;
  }

  /**
   * Grouping is off so a typed value such as 1234,5 is not split by separators, and the fraction
   * digits control both display and rounding of the shown value.
   */
  static public JFormattedTextField makeFormattedField(int maxFractionDigits, int minFractionDigits) {
    NumberFormat numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(maxFractionDigits);
    numberFormat.setMinimumFractionDigits(minFractionDigits);

    numberFormat.setGroupingUsed(false);
        
    JFormattedTextField field = new JFormattedTextField(numberFormat);

    // The shared listener turns an emptied field into "0" on focus loss, so these fields never
    // leave focus blank.
    field.addFocusListener(focusListenerForFormattedFields);
    
    return field;
  }
  
  static public JFormattedTextField makeFormattedField(int x, int y, int width, int height, boolean editable, Container panel, int maxFractionDigits, int minFractionDigits) {
    JFormattedTextField field = makeFormattedField(maxFractionDigits, minFractionDigits);
    
    field.setFont(C.getBoldFontBySize(C.defaultCommonFontSize));
    field.setForeground(fontColor);
    field.setBackground(Color.WHITE);
    field.setEditable(editable);
    field.setFocusable(editable);
    field.setBounds(x, y, width, height);
    
    panel.add(field);
    return field;
  }
  
  /**
   * A null panel leaves the pane unattached, as in makeField.
   */
  static public JTextPane makeTextPane(int x, int y, int width, int height, boolean editable, Container panel) {
    JTextPane textPane = new JTextPane();
    textPane.setBounds(x, y, width, height);
    textPane.setEditable(editable);
    if (panel != null) {
      panel.add(textPane);
    }
    
    return textPane;
  }
  
  /**
   * The caption is shown as given, without translation.
   */
  static public JLabel makeLabel(String caption, int x, int y, int width, int height) {
    return  makeLabel(caption, x, y, width, height, SwingConstants.LEFT);
  }
  
  /**
   * Adds without a null check, so panel must be non-null here; the alignment overloads accept
   * null.
   */
  static public JLabel makeLabel(String caption, int x, int y, int width, int height, Container panel) {
    JLabel label =  makeLabel(caption, x, y, width, height);
    panel.add(label);
    
    return label;
  }
  
  static public JLabel makeLabel(String caption, int x, int y, int width, int height, int alignment) {
    JLabel label = new JLabel(caption, alignment);
    label.setBounds(x, y, width, height);
    
    return label;
  }
  
  static public JLabel makeLabel(String caption, int x, int y, int width, int height, int alignment, Container panel) {
    JLabel label = makeLabel(caption, x, y, width, height, alignment);
    if (panel != null) {
      panel.add(label);
    }
    
    return label;
  }

  static public JLabel makeLabel(String caption, int x, int y, int width, int height, int alignment, Container panel, Font font) {
    JLabel label = makeLabel(caption, x, y, width, height, alignment, panel);
    label.setFont(font);
    
    return label;
  }  
  
  /**
   * Zero margins let the caption and icon use the whole button area; the listener, panel and
   * action command are each optional and skipped when null.
   */
  static public JButton makeButton(String caption, ImageIcon image, ActionListener listener, String actionCommand, Container panel, int x, int y, int width, int height) {
    JButton button = new JButton(caption, image);
    button.setMargin(new Insets(0,0,0,0));
    button.setBounds(x, y, width, height);
    button.setFont(C.getBoldFontBySize(C.defaultCommonFontSize));
    
    if (listener != null) {
      button.addActionListener(listener);
    }
    if (panel != null) {
      panel.add(button);
    }
    
    if (actionCommand != null) {
      button.setActionCommand(actionCommand);
    }
    
    return button;
  }

  /**
   * Passing a null layout gives absolute positioning, which the setBounds-based factories here
   * rely on; a null colour keeps the default background.
   */
  static public JPanel makePanel(int x, int y, int width, int height, Container panel, LayoutManager lm, Color backg) {
    JPanel p = new JPanel();

    p.setBounds(x, y, width, height);

    p.setLayout(lm);
    
    if (panel != null) {
      panel.add(p);
    }

    if (backg != null) {
      p.setBackground(backg);
    }
    
    return p;
  }
  
  static public JPanel makePanel(int x, int y, int width, int height, Container panel, LayoutManager lm, Color backg, Border border) {
    JPanel p = makePanel(x, y, width, height, panel, lm, backg);

    p.setBorder(border);
    
    return p;
  }
  
  /**
   * Items are added in array order; a null array gives an empty box.
   */
  static public JComboBox makeComboBox(int x, int y, int width, int height, Container panel, String[] values) {
    JComboBox box = new JComboBox();
    box.setBounds(x, y, width, height);
    if (values != null) {
      for (int i = 0; i < values.length; i++) {
        box.addItem(values[i]);
      }
    }
    if (panel != null) {
      panel.add(box);
    }
    
    return box;
  }
  
  /**
   * The caption is a translation key for the visible text, while the action command keeps the
   * untranslated key, so listeners can compare against the key whatever the language.
   */
  static public JRadioButton getRadioButton(String caption, ButtonGroup bGroup) {
    JRadioButton rB = new JRadioButton(Lang.getCaption(caption));
    rB.setActionCommand(caption);
    rB.setFont(getCurrentFont());
    bGroup.add(rB);
    
    return rB;
  }
    
  /**
   * A null array counts as not containing the value.
   */
  static public boolean arrayContainsInt(int val, int[] ary) {
    if (ary == null) {
      return false;
    }
    for (int i = 0; i < ary.length; i++) {
      if (ary[i] == val) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Null entries are skipped before unboxing, so a list holding nulls does not throw during the
   * comparison.
   */
  static public boolean arrayContainsInt(int val, ArrayList<Integer> ary) {
    if (ary == null) {
      return false;
    }
    for (int i = 0; i < ary.size(); i++) {
      if (ary.get(i) != null && ary.get(i) == val) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Matches on ValuePair.field by equals, so every non-null entry must have a non-null field name.
   */
  static public boolean arrayContainsField(String fieldName, ArrayList<ValuePair> ary) {
    if (ary == null) {
      return false;
    }
    for (int i = 0; i < ary.size(); i++) {
      if (ary.get(i) != null && ary.get(i).field.equals(fieldName)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same null handling as the Integer list version, comparing unboxed chars.
   */
  static public boolean arrayContainsChar(char val, ArrayList<Character> ary) {
    if (ary == null) {
      return false;
    }
    for (int i = 0; i < ary.size(); i++) {
      if (ary.get(i) != null && ary.get(i) == val) {
        return true;
      }
    }
    return false;
  }

  
  /**
   * Centres on the whole screen: a 1920-pixel screen and a 400-pixel window give x = 760; division
   * is on ints, so odd remainders are dropped.
   */
  static public void locateInScreenCenter(JWindow window) {
    window.setLocation(
        Math.round((Toolkit.getDefaultToolkit().getScreenSize().width-window.getWidth())/2),
        Math.round((Toolkit.getDefaultToolkit().getScreenSize().height-window.getHeight())/2)
      );
  }

  /**
   * The one renderer instance is set on every column present now; columns added later keep their
   * own header renderer.
   */
  static public void makeHeaderRenderer(JTable tblToMake, DefaultTableCellRenderer renderer) {
    for (int i = 0; i<tblToMake.getColumnCount(); i++) {
      tblToMake.getColumnModel().getColumn(i).setHeaderRenderer(renderer);
    }
   }
  
  /**
   * Zero minimum, maximum and preferred widths with resizing disabled keep the column out of sight
   * and stop the user dragging it open; its data stays in the model, and col is a view index.
   */
  public static void hideColumn(JTable table, int col) {
    DefaultTableColumnModel tc = (DefaultTableColumnModel)table.getColumnModel();
    tc.getColumn(col).setMinWidth(0);
    tc.getColumn(col).setMaxWidth(0);
    tc.getColumn(col).setPreferredWidth(0);
    tc.getColumn(col).setResizable(false);
  }
  
  /**
   * Does nothing before mainFrame exists; afterwards leftPanel, tabRegistry and tabRooms must be
   * assigned, since they are dereferenced directly.
   */
  static public void updateRegistryWithNewDate() {
    if (mainFrame != null) {
      leftPanel.drawSelectedDate();
      // View types 1 and 2 are refilled from data and their day headers repainted, while any other
      // view type only redraws its tables.
      if (tabRegistry.currentViewType == 2 || tabRegistry.currentViewType == 1) {
        tabRegistry.fillRegistry(true);
        tabRegistry.repaintDays();
      }
      else {
        tabRegistry.drawTables();
      }
      if (tabRooms.currentViewType == 2 || tabRooms.currentViewType == 1) {
        tabRooms.fillRegistry(true);
        tabRooms.repaintDays();
      }
      else {
        tabRooms.drawTables();
      }
      if (tabDoctorSchedule != null) {
        tabDoctorSchedule.setDatesInLabels();
      }
      if (tabRegistry != null) {
        tabRegistry.fillRegistry(true);
      }
    }
  }

  /**
   * Recurses only into nested JPanels; JFormattedTextField is a JTextField and is emptied too,
   * while combo boxes, check boxes and other containers are left as they are.
   */
  public static void clearForm(Container pane) {
    for (int i = 0; i < pane.getComponentCount(); i++) {
      Component comp = pane.getComponent(i);
      if (comp instanceof JTextField) {
        ((JTextField) comp).setText("");
      }
      else if (comp instanceof JDateChooser) {
        ((JDateChooser) comp).setDate(null);
      }
      else if (comp instanceof JPanel) {
        clearForm((JPanel) comp);
      }
    }
  }
  
  /**
   * Returns null for null input instead of throwing.
   */
  static public String getBigLetters(String st) {
    if (st == null) {
      return null;
    }
    String newString = st.toUpperCase();
    
    return newString;
  }
  
  /**
   * Null and empty input come back unchanged.
   */
  static public String getBigFirstLetters(String st) {
    if (st == null || st.equals("")) {
      return st;
    }
    // Single word: first letter upper case, the rest lower case, so "hELLO" becomes "Hello".
    if (st.indexOf(" ") < 0) {
      return Character.toUpperCase(st.charAt(0)) + st.substring(1,st.length()).toLowerCase();
    }
    // Splitting on single spaces leaves empty strings where spaces repeat; the length check below
    // skips them, so "hello  WORLD" becomes "Hello World" with one space.
    String[] ary = st.trim().split(" ");
    
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ary.length; i++) {
      if (ary[i].length() >= 1) {
        if (i > 0 && !sb.equals("")) {
          sb.append(" ");
        }
        sb.append(Character.toUpperCase(ary[i].charAt(0)) + ary[i].substring(1,ary[i].length()).toLowerCase());
      }
    }
    return sb.toString();
  }
  
  static public String getSmallLetters(String st) {
    if (st == null) {
      return null;
    }
    String newString = st.toLowerCase();
    
    return newString;
  }
  
  /**
   * Age in whole years up to the present moment.
   */
  static public int computeAge(Date birthdate) {
    return computeAge(birthdate, new Date());
  }

  /**
   * Either date null gives 0; otherwise the year difference is reduced by one when the birthday
   * month, or the birthday day within the same month, has not yet been reached in the later date.
   */
  static public int computeAge(Date birthdate, Date rightnow) {
    
    if (birthdate == null || rightnow == null) {
      return 0;
    }
    
    Calendar dob = new GregorianCalendar();
    Calendar now = new GregorianCalendar();
    int  age, moy_dob, moy_now;

    dob.setTime(birthdate);
    now.setTime(rightnow);

    age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

    moy_dob = dob.get(Calendar.MONTH);
    moy_now = now.get(Calendar.MONTH);

    // Example: a year difference of 30 with the later date one month before the birth month gives
    // 29; the same month but an earlier day also gives 29, and the same day keeps 30.
    if( moy_now < moy_dob ) {
      age --;
    }
    else if( moy_now == moy_dob && now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH) ) {
      age --;
    }
    
    return age;
  }  
  
  /**
   * Uses a default height of 6 units in the KPanel coordinate system.
   */
  static public void drawButtons(ArrayList<JButton> buttons, KPanel panel, int y) {
    drawButtons(buttons, panel, y, 6);
  }
  
  static public void drawButtons(ArrayList<JButton> buttons, KPanel panel, int y, int buttonHeight) {
    // Divides 100 units evenly, so three buttons each get 33.33 units at x = 0, 33.33 and 66.67;
    // the float arithmetic keeps the sum at 100 without rounding gaps.
    float buttonWidth = (float) 100/(float) buttons.size();
    float x = 0;
    for (int i = 0; i < buttons.size(); i++) {
      panel.addComponent(buttons.get(i), x, y, buttonWidth, buttonHeight);
      x += buttonWidth;
    }    
  }
  
  /**
   * Integer width from the panel's current width, so the panel must already be sized and the list
   * non-empty; 305 pixels over three buttons gives 101 each and leaves 2 pixels at the right.
   */
  static public void drawButtons(ArrayList<JButton> buttons, JPanel panel, int y, int buttonHeight) {
    int buttonWidth = panel.getWidth()/buttons.size();
    int x = 0;
    for (int i = 0; i < buttons.size(); i++) {
      buttons.get(i).setBounds(x, y, buttonWidth, buttonHeight);
      panel.add(buttons.get(i));
      x += buttonWidth;
    }
  }

  static public void drawButtons(JButton[] buttons, int y, Container pane, int buttonWidth, int buttonHeight, int buttonGap, int paneWidth) {
    // Centres the row: pane width 500, three buttons of 100 and a gap of 10 give (500 - 300 - 20)
    // / 2 = 90, so the buttons start at 90, 200 and 310.
    int x = (paneWidth-buttonWidth*buttons.length-buttonGap*(buttons.length-1))/2;
    for (int i = 0; i < buttons.length; i++) {
      buttons[i].setBounds(x, y, buttonWidth, buttonHeight);
      buttons[i].setFont(C.font);
      
      pane.add(buttons[i]);
      
      x = x+buttonWidth+buttonGap;
    }    
  }

  /**
   * A null sample clears any filter; otherwise the sample becomes a regular expression on one
   * column, so a match anywhere in the cell keeps the row.
   */
  static public void setRowFilter(JTable table, String sample, int column) {
    if (sample != null) {
      // Backslashes are dropped and parentheses escaped before the regex is built, so "(12)"
      // matches the literal text instead of forming a group.
      if (sample.indexOf("\\") > -1) {
        sample = sample.replace("\\", "");
      }
      if (sample.indexOf("(") > -1) {
        sample = sample.replace("(", "\\(");
      }
      if (sample.indexOf(")") > -1) {
        sample = sample.replace(")", "\\)");
      }
    }
    @SuppressWarnings("unchecked")
    TableRowSorter<DefaultTableModel> sorter = (TableRowSorter<DefaultTableModel>) table.getRowSorter();
    // Tables without a row sorter are left unfiltered.
    if (sorter == null) {
      return;
    }
    sorter.setRowFilter(sample == null ? null : RowFilter.regexFilter(sample, column));
  } 

  static public void setNumberFilter(JTable table, Number sample, int column) {
    @SuppressWarnings("unchecked")
    TableRowSorter<DefaultTableModel> sorter = (TableRowSorter<DefaultTableModel>) table.getRowSorter();
    if (sorter == null) {
      return;
    }
    // Keeps only rows whose number in the column equals the sample.
    sorter.setRowFilter(RowFilter.numberFilter(RowFilter.ComparisonType.EQUAL, sample, column));
  }
  
  /**
   * The menu index becomes the action command, so one listener can tell the items apart by that
   * number.
   */
  static public void addPopupItem(int i, String caption, JPopupMenu patientPopupMenu, ActionListener listener) {
     JMenuItem item = new JMenuItem(caption);
     item.setActionCommand(String.valueOf(i));
     item.addActionListener(listener);
     patientPopupMenu.add(item);
   }
  static public void addPopupItem(int i, String caption, JPopupMenu patientPopupMenu, ActionListener listener, ImageIcon icon) {
    JMenuItem item = new JMenuItem(caption);
    item.setActionCommand(String.valueOf(i));
    item.addActionListener(listener);
    item.setIcon(icon);
    patientPopupMenu.add(item);
  }
  /**
   * Same index-as-command scheme as addPopupItem, for a menu.
   */
  static public void addMenuItem(int i, String caption, JMenu Menu, ActionListener listener, ImageIcon icon) {
    JMenuItem item = new JMenuItem(caption);
    item.setActionCommand(String.valueOf(i));
    item.addActionListener(listener);
    item.setIcon(icon);
    Menu.add(item);
  }

  /**
   * Accepts only the ASCII digits 0 to 9.
   */
  static public boolean isDigit(char ch) {
    if (ch >= '0' && ch <= '9') {
      return true;
    }
    
    return false;
  }
  
  /**
   * Null gives false, while an empty string gives true because no character fails; signs and
   * decimal separators give false.
   */
  static public boolean isDigit(String st) {
    if (st == null) {
      return false;
    }
    for (int i = 0; i < st.length(); i++) {
      if (!isDigit(st.charAt(i))) {
        return false;
      }
    }
    
    return true;
  }
  
  static public Point getMouseLocation() {
    return MouseInfo.getPointerInfo().getLocation();
  }
  
  /**
   * Turns the screen pointer position into table coordinates; rowAtPoint returns -1 below the last
   * row, and the table must be showing for getLocationOnScreen to work.
   */
  static public int rowAtMouse(JTable tbl) {
    Point mousePoint = getMouseLocation();
    return tbl.rowAtPoint(new Point(mousePoint.x - tbl.getLocationOnScreen().x, mousePoint.y - tbl.getLocationOnScreen().y));
  }
  
  static public int columnAtMouse(JTable tbl) {
    Point mousePoint = getMouseLocation();
    return tbl.columnAtPoint(new Point(mousePoint.x - tbl.getLocationOnScreen().x, mousePoint.y - tbl.getLocationOnScreen().y));
  }

  /**
   * Marker type returned by getValueFromField in place of a value when input cannot be converted;
   * callers detect failure with instanceof instead of catching an exception.
   */
  public static class ExceptionGettingValueFromString {}

  /**
   * Reads a field as the requested column class; every branch except Date casts the field to
   * JTextComponent, so for those classes the field must be a text component.
   */
  static public Object getValueFromField(Class fieldClass, JComponent field) {
    
    Object value = null;
    
    if (fieldClass == Date.class) {
      if (field instanceof JFormattedTextField) {
        value = ((JFormattedTextField) field).getValue(); 
      }
      else if (field instanceof KDateChooser) {
        value = ((KDateChooser) field).getDate(); 
      }
      else {
        JOptionPane.showMessageDialog(mainFrame, "Unpredictable date class : "+field.getClass());
        value = new ExceptionGettingValueFromString();
      }
    }
    else if (fieldClass == Object.class) {
      // Object returns the raw text, whereas the String branch below upper-cases it.
      value = ((JTextComponent) field).getText();
    }
    else if (fieldClass == Integer.class) {
      // An empty field gives 0, and text that does not parse has already shown a warning and is
      // turned into the marker.
      value = getIntFromString(((JTextComponent) field).getText());
      if (value == null) {
        value = new ExceptionGettingValueFromString();
      }
    }
    else if (fieldClass == Long.class) {
        value = getLongFromString(((JTextComponent) field).getText());
        if (value == null) {
            value = new ExceptionGettingValueFromString();
        }
    }
    else if (fieldClass == Float.class) {
      value = getFloatFromString(((JTextComponent) field).getText());
      if (value == null) {
        value = new ExceptionGettingValueFromString();
      }
    }
    else if (fieldClass == Double.class) {
      value = getDoubleFromString(((JTextComponent) field).getText());
      if (value == null) {
        value = new ExceptionGettingValueFromString();
      }
    }
    else if (fieldClass == String.class) {
      // Plain String columns are always stored upper case.
      value = ((JTextComponent) field).getText().toUpperCase();
    }
    else if (fieldClass == Boolean.class) {
      // Boolean.valueOf is true only for "true" in any letter case after trimming; any other text
      // gives false rather than the marker.
      value = Boolean.valueOf(((JTextComponent) field).getText().trim());
    }
    else if (fieldClass == MyCon.UpperString.class || fieldClass == MyCon.LowerString.class || fieldClass == MyCon.FirstBigString.class) {
      // Only LowerString is lower-cased; UpperString and FirstBigString both come back upper case
      // here.
      if (fieldClass == MyCon.LowerString.class) {
        value = ((JTextComponent) field).getText().toLowerCase();
      }
      else {
        value = ((JTextComponent) field).getText().toUpperCase();
      }
    }
    else {
      JOptionPane.showMessageDialog(mainFrame, "Unpredictable class : "+fieldClass);
      value = new ExceptionGettingValueFromString();
    }
    
    return value;
  }
  
  /**
   * Empty or null text counts as 0; a parse failure shows a translated warning with the bad text
   * and returns null, which getValueFromField turns into the marker.
   */
  static Integer getIntFromString(String string) {
    if (string == null || string.equals("")) {
      return 0;
    }
    try {
      return new Integer(string);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, Lang.getCaption("KyouEnteredWrongNumber")+" ("+string+").", "", JOptionPane.WARNING_MESSAGE);
      return null;
    }
  }
  
  static Long getLongFromString(String string) {
    if (string == null || string.equals("")) {
      return 0L;
    }
    try {
      return new Long(string);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, Lang.getCaption("KyouEnteredWrongNumber")+" ("+string+").", "", JOptionPane.WARNING_MESSAGE);
      return null;
    }
  }
  
  /**
   * Commas are replaced by dots before parsing, so "3,5" gives 3.5; whitespace is not trimmed, and
   * "1.234,5" becomes "1.234.5", which fails and returns null.
   */
  static Float getFloatFromString(String string) {
    if (string == null || string.equals("")) {
      return 0F;
    }
    try {
      return new Float(string.replace(",", "."));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, Lang.getCaption("KyouEnteredWrongNumber")+" ("+string+").", "", JOptionPane.WARNING_MESSAGE);
      return null;
    }
  }
  
  static public Double getDoubleFromString(String string) {
    if (string == null || string.equals("")) {
      return 0d;
    }
    try {
      return new Double(string.replace(",", "."));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(mainFrame, Lang.getCaption("KyouEnteredWrongNumber")+" ("+string+").", "", JOptionPane.WARNING_MESSAGE);
      return null;
    }
  }
  
  static public Integer getInteger(JTextField field, String error) {
    return getInteger(field, error, true);
  }
  
  /**
   * Trims the field's text before parsing, so surrounding spaces do not cause a failure.
   */
  static public Integer getInteger(JTextField field, String error, boolean showError) {
    return getIntegerFromString(field.getText().trim(), error, showError);
  }
  
  static public Integer getIntegerFromString(String st, String error) {
    return getIntegerFromString(st, error, true);
  }
  
  /**
   * Blank input with showError false returns null silently; with showError true the parse is
   * attempted, so blank input also shows the given error text and returns null.
   */
  static public Integer getIntegerFromString(String st, String error, boolean showError) {

    if ((st != null && !st.trim().equals("")) || showError) {  
      try {
        return new Integer(st);
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(mainFrame, error + " (" + st + ")", "", JOptionPane.WARNING_MESSAGE);
        return null;
      }
    }
    
    return null;
  }
  
  static public Long getLong(JTextField field, String error, boolean showError) {
    return getLongFromString(field.getText().trim(), error, showError);
  }
  
  /**
   * Same blank and error handling as getIntegerFromString, for long values.
   */
  static public Long getLongFromString(String st, String error, boolean showError) {

    if ((st != null && !st.trim().equals("")) || showError) {  
      try {
        return new Long(st);
      }
      catch (Exception e) {
        JOptionPane.showMessageDialog(mainFrame, error + " (" + st + ")", "", JOptionPane.WARNING_MESSAGE);
        return null;
      }
    }
    
    return null;
  }

  
  /**
   * When one argument is null the other array itself is returned, not a copy, and both null gives
   * null; otherwise array lengths 2 and 3 give a new 5-element array in order.
   */
  static public Object[] mergeArrays(Object[] array1, Object[] array2) {
    if (array1 == null) {
      return array2;
    }
    if (array2 == null) {
      return array1;
    }
    int iCommon = 0;
    Object[] arrayCommon = new Object[array1.length + array2.length]; 
    for (int i = 0; i < array1.length; i++) {
      arrayCommon[iCommon] = array1[i];
      iCommon++;
    }
    for (int i = 0; i < array2.length; i++) {
      arrayCommon[iCommon] = array2[i];
      iCommon++;
    }
    return arrayCommon;
  }
  
  /**
   * Treats the last row as a total row and writes into it the sum of all rows above; with fewer
   * than two rows there is nothing to sum and the model is left unchanged.
   */
  static public void calculateColumnSum(DefaultTableModel dtm, int col) {
    int rowCount = dtm.getRowCount();
    
    Object val;
    
    if (rowCount < 2) {
      return;
    }
    
    double sum = 0;
    
    // the last row receives the sum of the rows above it
    for (int j=0; j<rowCount-1; j++) {
      val = dtm.getValueAt(j, col);
      if (val != null) {
        if (val.getClass() == Double.class) {
          sum += (Double) val;
        }
        else if (val.getClass() == Integer.class) {
          sum += (Integer) val;
        }
        // Double, Integer and Float cells are added, and any other type or null is skipped: cells
        // 2 and 3.5 above the total row give 5.5.
        if (val.getClass() == Float.class) {
          sum += (Float) val;
        }
      }
    }

    // The total is always stored as a Double, whatever the types of the summed cells.
    dtm.setValueAt(new Double(sum), rowCount-1, col);
  }
  
  /**
   * Rounds to two decimals through cents: 3.14159 becomes 314.159, rounds to 314 and returns 3.14.
   */
  static public double getMoneyFromDouble(double doubleValue) {
    return((double) Math.round(doubleValue*100))/100;
  }

  /**
   * Built once and cached in the shared field: two fixed fraction digits and no grouping, in the
   * default locale's number style.
   */
  static public NumberFormat getMoneyNumberFormat() {
    
    if (moneyNumberFormat != null) {
      return moneyNumberFormat;
    }

    moneyNumberFormat = NumberFormat.getInstance();
    moneyNumberFormat.setMaximumFractionDigits(2);
    moneyNumberFormat.setMinimumFractionDigits(2);
    moneyNumberFormat.setGroupingUsed(false);
    
    return moneyNumberFormat;
  }
  
  /**
   * Sums every row, with no total row excluded; only Double and Integer cells count, and an empty
   * model gives 0.
   */
  static public double getColumnSum(TableModel tm, int col) {
    int rowCount = tm.getRowCount();
    
    Object val;
    
    double sum = 0;
    
    for (int j=0; j<rowCount; j++) {
      val = tm.getValueAt(j, col);
      if (val != null) {
        if (val.getClass() == Double.class) {
          sum += (Double) val;
        }
        else if (val.getClass() == Integer.class) {
          sum += (Integer) val;
        }
      }
    }

    return sum;
  }
  
  /**
   * Null becomes the text "null"; plain Dates are wrapped in KDate so both date types print
   * through KDate's format.
   */
  static public String getStringValueOf(Object value) {
    if (value == null) {
      return "null";
    }
    if (value instanceof Date) {
      return new KDate((Date) value).toString();
    }
    if (value instanceof KDate) {
      return ((KDate) value).toString();
    }
    
    return String.valueOf(value);
  }
  
  /**
   * Returns "J" for true and "E" for false.
   */
  public static String getYesNo(boolean bool) {
    return (bool ? "J" : "E");
  }
  
  /**
   * Null sorts before any string and two nulls are equal, so sorting a column with empty cells
   * does not throw.
   */
  public static int compareStrings(String stringOne, String stringTwo) {
    if (stringOne == null && stringTwo == null) {
      return 0;
    }
    if (stringOne == null) {
      return -1;
    }
    if (stringTwo == null) {
      return 1;
    }

    return stringOne.compareTo(stringTwo);
  }
  
  public static int compareInteger(Integer intOne, Integer intTwo) {
    if (intOne == null && intTwo == null) {
      return 0;
    }
    if (intOne == null) {
      return -1;
    }
    if (intTwo == null) {
      return 1;
    }

    return intOne.compareTo(intTwo);
  }
  
  /**
   * Only 0 maps to "M"; every other value maps to "N".
   */
  public static String getGenderAsString(int genderAsInt) {
    return (genderAsInt == 0 ? "M" : "N");
  }
  
  /**
   * True only while showPatientSaveDialog is running, so other handlers can tell that the tab and
   * selection changes made then come from the dialog.
   */
  static public boolean ancestorPatientSilencer = false;
  static public int lastSelectedComponentInTabPane = -1;
  
  /**
   * Resets the flag to false on every path, including when the dialog is refused.
   */
  static public void showPatientSaveDialog() {
    ancestorPatientSilencer = true;

    // When the patient data is not saved, the tab selected before the change is restored if one
    // was recorded.
    if (!C.leftPanel.showDialogAndSavePatientData()) {
      ancestorPatientSilencer = true;
      if (C.lastSelectedComponentInTabPane > -1) {
        mainFrame.rightPanel.tabPane.setSelectedIndex(C.lastSelectedComponentInTabPane);
      }
    }
    
    ancestorPatientSilencer = false;
  }
  
  // retries when the stored value changed between reading and updating it
  static public Long writeNextSeqNumber(String tableName, String fieldName) {
    // Makes at most seven attempts; a null read or an SQL error (-2) stops at once, and only a
    // lost conditional update or a failed commit (-1) leads to another try.
    for (int counter = 0; counter < 7; counter++) {
      Long nextNumber = getNextSeqNumber(tableName, fieldName);
      if (nextNumber == null) {
        return null;
      }
      
      // Zero means the row was updated and committed, so nextNumber now belongs to this caller
      // alone.
      int resultOfWriting = writeNextSeqNumber(tableName, fieldName, nextNumber);
      if (resultOfWriting == 0) {
        return nextNumber;
      } else if (resultOfWriting == -2) {
        return null;
      }
    }
    
    return null;
  }
  
  /**
   * Reads the first row's value and adds one; getLong returns 0 for SQL NULL, so an empty counter
   * gives 1, which matches the coalesce to 0 in the update.
   */
  static private Long getNextSeqNumber(String tableName, String fieldName) {
    String query = "select " + fieldName + " from " + tableName;
    MyCon.resultset1 = MyCon.executeQuery(query);
    if (MyCon.resultset1 == null) {
      return null;
    }

    Long lastNumberArve = null;
    try {
      // Uses the shared MyCon.resultset1, so the result of any earlier query held there is
      // replaced.
      MyCon.resultset1.next();
      lastNumberArve = MyCon.resultset1.getLong(1);
    }
    catch (SQLException e) {
      MyCon.showError(e, "Error getting last sequence value.", query);
      return null;
    }

    return lastNumberArve + 1;
  }
  
  /**
   * Every negative result rolls back the open transaction before it is passed up, so a retry
   * starts without the failed update.
   */
  static private int writeNextSeqNumber(String tableName, String fieldName, Long nextNumber) {
    int writeResult = writeNextSeqNumberReal(tableName, fieldName, nextNumber);
    if (writeResult < 0) {
      MyCon.rollback();
      return writeResult;
    }
    return 0;
  }

  static private int writeNextSeqNumberReal(String tableName, String fieldName, Long nextNumber) {

    // Example: stored value 41 gives "update t set f = 42 where coalesce(f, 0) = 41". The where clause makes
    // the change conditional, so the row count tells whether the read value was still current.
    String query = "update " + tableName + " set " + fieldName + " = " + nextNumber +
      " where coalesce(" + fieldName + ", 0) = " + String.valueOf(nextNumber - 1);

    try {
      // Runs on the shared MyCon.statement1; fewer than one updated row means another writer
      // changed the value after it was read.
      int rowUpdated = MyCon.statement1.executeUpdate(query);
      if (rowUpdated < 1) {
        return -1;
      }
      // A failed commit is reported as -1 so the caller retries, the same as a lost race.
      if (MyCon.commit() == true) {
        return 0;
      }
      else {
        return -1;
      }
    }
    catch (SQLException e) {
      // An SQL exception shows the error with the query and returns -2, which ends the retries.
      MyCon.showError(e, "Error increasing updating sequence for last arve number.", query);
      return -2;
    }
  }

  /**
   * Appends the current user's id and the current time under the user_id_in and data_in column
   * names.
   */
  static public void addDataInAndUserIdIn(ArrayList<ValuePair> values) {
    values.add(new ValuePair("user_id_in", Password.userid));
    values.add(new ValuePair("data_in", new Date()));
  }
  
  /**
   * A single number with no captions, so selectPhone uses its default captions and dials without
   * asking when the number is usable.
   */
  static public void makeDial(String phoneNumber) {
    makeDial(new String[]{phoneNumber}, null);
  }
  
  /**
   * Returns quietly when no number was chosen; otherwise the dialer window is shown if hidden, its
   * number field filled, and the modem asked to dial, with any exception reported through
   * MyCon.showError.
   */
  static public void makeDial(String[] phoneNumbers, String[] captions) {
    String phoneNumber = selectPhone(phoneNumbers, captions);
    
    if (phoneNumber == null) {
      return;
    }
    
    try {
      MainGUI mainGUI = getMainGUI();
      if (!mainGUI.isVisible()) {
        mainGUI.setVisible(true);
      }
      mainGUI.txtNumber.setText(phoneNumber);
      mainGUI.modem.Dial(phoneNumber);
    }
    catch (Exception e) {
      MyCon.showError(e, "Error of dial.", null);
    }
  }
  
  /**
   * Null input gives null; with captions null, three translated default captions are used, so at
   * most three numbers may be passed then.
   */
  static String selectPhone(String[] phoneNumbers, String[] captions) {
    if (phoneNumbers == null) {
      return null;
    }
    if (captions == null) {
      captions = new String[]{Lang.getCaption("KPhoneHome"), Lang.getCaption("KPhoneBusiness"), Lang.getCaption("KPhoneMobile")};
    }
    
    ArrayList<String> filteredNumbers = new ArrayList<String>();
    ArrayList<String> filteredCaptions = new ArrayList<String>();
    
    // Null, empty and "0" entries are dropped together with their captions, keeping the two lists
    // aligned by position.
    for (int i = 0; i < phoneNumbers.length; i++) {
      if (phoneNumbers[i] != null && !phoneNumbers[i].equals("") && !phoneNumbers[i].equals("0")) {
        filteredNumbers.add(phoneNumbers[i]);
        filteredCaptions.add(captions[i]);
      }
    }
    
    if (filteredNumbers.size() < 1) {
      JOptionPane.showMessageDialog(mainFrame, Lang.getCaption("KpatientDoen'tHavePhone"), "", JOptionPane.WARNING_MESSAGE);
      return null;
    }
    // A single usable number is returned without asking the user.
    if (filteredNumbers.size() == 1) {
      return filteredNumbers.get(0);
    }
    
    // Several numbers open the choice dialog; its result is read back from the dialog's fields
    // after showIt returns.
    W.makeDicChoosePhone();
    W.dicChoosePhone.showIt(filteredNumbers, filteredCaptions);
    
    // The number is taken from column 1 of the selected row, and only when the select button was
    // clicked with a row selected; otherwise null.
    if (W.dicChoosePhone.selectedButtonWasClicked && W.dicChoosePhone.selectedRow >= 0) {
      return (String) W.dicChoosePhone.dtm.getValueAt(W.dicChoosePhone.selectedRow, 1);
    }

    return null;
  }
  
  /**
   * One shared listener instance, attached by makeFormattedField to every formatted field it
   * builds.
   */
  public static FocusListener focusListenerForFormattedFields = new FocusListener(){
    @Override
    public void focusGained(FocusEvent event) {
    }
    
    @Override
    public void focusLost(FocusEvent event) {
      // Only JTextField sources are touched, and only when their text is exactly empty; text of
      // spaces stays as it is.
      if (event.getComponent() instanceof JTextField) {
        JTextField field = (JTextField) event.getComponent();
        if (field.getText().equals("")) {
          field.setText("0");
        }
      }
    }
  };
  
  /**
   * Commits the value being edited, if any, so reading the model afterwards includes the last
   * typed cell; stopCellEditing can refuse an invalid value, which then stays in the editor.
   */
  public static void stopCellEditing(JTable table) {
    if (table.getCellEditor() != null) {
      table.getCellEditor().stopCellEditing();
    }
  }
}
