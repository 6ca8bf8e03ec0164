/*
 * Builds a patient dialog that either inserts a new patient row or edits the one selected in a
 * patient JTable, storing data through the Mysql helper. The constructor first resolves the
 * patient id from the table selection. It then lays out labelled input fields, three radio-button
 * groups, action buttons and a photo area, and in edit mode loads the stored row into them. The
 * fields array, the buttonGroups list and the image column are read and written in one fixed
 * order, so these lists must stay in step. Saving validates input, writes the row, mirrors the
 * name and id back into the table and switches the dialog to edit mode.
 */
package K.garbage;

import K.C;
import K.Lang;
import K.common.helpingClasses.KButtonGroup;
import K.common.helpingClasses.KDialog;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

public class PatientEditForm extends KDialog 
{
/**
 * Values for the constructor flag and the insertOrEdit field; after a successful insert the form
 * switches to editing so later saves update the same row.
 */
public static final boolean inserting = true;
public static final boolean editing = false;

/**
 * Fixed pixel size of the stored patient photo; patientImageCoeff is 180 / 150 = 1.2, used to give
 * the preview label the same proportions.
 */
final Dimension imagePatientSize = new Dimension(150, 180);
final double patientImageCoeff = (double)imagePatientSize.height / imagePatientSize.width; // height / width
/**
 * Photo that will be saved, already scaled to imagePatientSize; null means no photo. It is only
 * written when imagePatientChanged has been set by loading or deleting a picture.
 */
BufferedImage imagePatient = null;
boolean imagePatientChanged = false;
File tempImageFile = null;

JTable tablePatient;
DefaultTableModel tableModelPatient;
boolean insertOrEdit;
/**
 * Id of the edited row; -1 while inserting, replaced by the new id after a successful insert.
 */
long patientId;

JPanel jpGender;
JPanel jpTitlePref;
JPanel jpLang;

KButtonGroup bgroupGender;
KButtonGroup bgroupTitle;
KButtonGroup bgroupLang;

/**
 * Groups in the order language, gender, title; both the select in fillFieldsWithValues and the
 * value list in saveForm walk this list, using each group's field as its column name, so the
 * reading order matches the writing order.
 */
ArrayList<KButtonGroup> buttonGroups = new ArrayList<KButtonGroup>();
  
JRadioButton jrbGenderM;
JRadioButton jrbGenderF;
JRadioButton jrbMaritalM;
JRadioButton jrbMaritalS;
JRadioButton jrbMaritalO;
JRadioButton jrbTitleMr;
JRadioButton jrbTitleMs;
JRadioButton jrbTitleDr;
JRadioButton jrbTitleMiss;
JRadioButton jrbTitleMrs;
JRadioButton jrbTitleNone;
JRadioButton jrbEnglish;
JRadioButton jrbEstonian;
JRadioButton jrbRussian;

JLabel jlWelcome;

/**
 * Indexes into fields; only iFName and iLName are used below, and they match the first-name and
 * last-name entries at positions 0 and 2.
 */
final int iFName = 0;
final int iMName = 1;
final int iLName = 2;
final int iAddress = 3;
final int iCity = 4;
final int iState = 5;
final int iZip = 6;
final int iSocSec = 7;
final int iLastVisit = 8;
final int iPhoneHome = 9;
final int iPhoneB = 10;
final int iBirthday = 11;

JLabel jLabelImage;

/**
 * The index of each caption is the action command of its button, which imageListener maps to load
 * (0) and delete (1).
 */
String[] imageCaptions = {"KloadImage", "KdeleteImage"};
JButton[] jImageButtons = new JButton[imageCaptions.length];
  
/**
 * Each entry pairs a caption key with a patient column name; the array order is the column order
 * for the select, the value order for insert and update, and the order of the input rows on
 * screen. The first three entries are the name fields that saveForm passes through
 * C.getBigLetters.
 */
LField[] fields =
   {
   new LField("firstName", "firstname", true), //iFName
   new LField("middleName", "middlename"), 
   new LField("lastName", "lastname", true), 
   new LField("birthday", "birthday", true, java.util.Date.class),
   new LField("address", "address"), 
   new LField("city", "city"), 
   new LField("state", "state"), 
   new LField("zip", "zipcode", false, Integer.class), 
   new LField("KsocSecNumber", "socsecnumber", false, Integer.class),
   new LField("KlastVisit", "lastvisit", false, java.util.Date.class), 
   new LField("KPhoneHome", "homephone", false, Long.class),
   new LField("KPhoneBusiness", "businessphone", false, Long.class),
   new LField("Kskype", "skype", false, String.class), 
   new LField("Kmsn", "msn", false, String.class),
   };

/**
 * Input row bound to one column: the inherited field holds the column name and value holds the
 * last value read from the database or the widget; type decides the widget and how value is read,
 * defaulting to String.
 */
class LField extends ValuePair 
{
String caption;
Class type = String.class;
JLabel label;
JTextField jfield;
boolean compulsory = false;

public LField(String caption, String field) 
   {
   super(field, null);
   this.caption = caption;
   }

public LField(String caption, String field, boolean compulsory) 
   {
   this(caption, field);
   this.compulsory = compulsory;
   }

public LField(String caption, String field, boolean compulsory, Class type) 
   {
   this(caption, field, compulsory);
   // A null type keeps the String default.
   if(type != null)
      this.type = type;
   }
}

//-------------------------

//insert == true, edit == false
public PatientEditForm(boolean insertOrEdit, JTable tablePatient)
  {
  super("", 56, 72);
  this.tablePatient = tablePatient;
  tableModelPatient = (DefaultTableModel)tablePatient.getModel();

  this.insertOrEdit = insertOrEdit;

  // With no row selected in edit mode there is nothing to edit, so the dialog is disposed before
  // any layout is built.
  if(!determinePatientId())
     {
     dispose();
     return ;
     }
  
  // All sizes are integer percentages of the main panel; for a width of 1000 the label column is
  // 240 wide at x 20, fields start at x 270 and are 440 wide, numeric and date fields half that
  // (220). A font size of 15 gives rows 21 high.
  int verticalGape = Math.round(mainPanel.getHeight() * 1 / 100);
  int labelWidth = Math.round(mainPanel.getWidth() * 24 / 100);
  int fieldWidth = Math.round(mainPanel.getWidth() * 44 / 100);
  int fieldHeight = Math.round(C.fontSize * 14 / 10);
 
  int y = verticalGape;
  
  jlWelcome = new JLabel("", JLabel.CENTER);
  jlWelcome.setFont(new Font("Times New Roman", Font.BOLD, C.fontSize + 4));
  jlWelcome.setBounds(0, y, mainPanel.getWidth() - 2, fieldHeight + 4);
  mainPanel.add(jlWelcome);
  // Needs jlWelcome to exist, because it sets that label's text as well as the window title.
  setPatientFormTitle();
  y += jlWelcome.getHeight() + verticalGape;

  int xLabel = Math.round(mainPanel.getWidth() * 2 / 100);
  int xField = xLabel + labelWidth + Math.round(mainPanel.getWidth() * 1 / 100);

  int numberFieldWidth = Math.round(fieldWidth / 2);
  for(int i = 0; i < fields.length; i++)
     {
     String caption = Lang.getCaption(fields[i].caption); 
     if(fields[i].compulsory)
        {
        // Compulsory captions get a red asterisk through an HTML label.
        caption = "<html><font color=red>*</font>" + caption;
        }
     fields[i].label = C.makeLabel(caption + ":", xLabel, y, labelWidth, fieldHeight, 
                                   JLabel.RIGHT, mainPanel, C.getCurrentBoldFont());
     // Integer and Long columns get a formatted field and dates a date field; checkInputData and
     // fillFieldsWithValues cast every non-String widget to JFormattedTextField, so a new type
     // must also produce one.
     if(fields[i].type == String.class)
        {
        fields[i].jfield = new JTextField();
        }
     else if(fields[i].type == Integer.class || fields[i].type == Long.class)
        {
        fields[i].jfield = C.makeFormattedField(0, 0);
        }
     else if(fields[i].type == java.util.Date.class)
        {
        fields[i].jfield = C.makeDateField();
        }
     fields[i].jfield.setBounds(xField, y, 
             (fields[i].type == String.class)? fieldWidth : numberFieldWidth, fieldHeight);               
     fields[i].jfield.setFont(C.getCurrentBoldFont());
     mainPanel.add(fields[i].jfield);
     y += fieldHeight + verticalGape;
     }

  Border panelBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
  
  int panelWidth = fieldWidth;
  int panelHeight = fieldHeight + 4;
  /*language*/
  C.makeLabel(Lang.getCaption("language"), xLabel, y, labelWidth, panelHeight, JLabel.RIGHT, 
		  mainPanel, C.getCurrentBoldFont());
  jpLang = C.makePanel(xField, y, panelWidth, panelHeight, mainPanel, new GridLayout(1,3), null,
                       panelBorder);
  y += panelHeight + verticalGape;
  bgroupLang = new KButtonGroup("language");
  buttonGroups.add(bgroupLang);

  jrbEnglish = C.getRadioButton("Kenglish", bgroupLang);
  jpLang.add(jrbEnglish);
  jrbEstonian = C.getRadioButton("Kestonian", bgroupLang);
  jpLang.add(jrbEstonian);
  jrbRussian = C.getRadioButton("Krussian", bgroupLang);
  jpLang.add(jrbRussian);
  
  /*gender*/
  C.makeLabel(Lang.getCaption("Kgender"), xLabel, y, labelWidth, panelHeight, JLabel.RIGHT, 
		  mainPanel, C.getCurrentBoldFont());
  jpGender = C.makePanel(xField, y, panelWidth, panelHeight, mainPanel, new GridLayout(1,3), null,
                         panelBorder);
  y += panelHeight + verticalGape;
  bgroupGender = new KButtonGroup("gender");
  buttonGroups.add(bgroupGender);

  jrbGenderM = C.getRadioButton("Kmale", bgroupGender);
  jpGender.add(jrbGenderM);
  jrbGenderF = C.getRadioButton("Kfemale", bgroupGender);
  jpGender.add(jrbGenderF);

  /*title*/
  C.makeLabel(Lang.getCaption("KtitlePreference"), xLabel, y, labelWidth, panelHeight*2, JLabel.RIGHT, 
		  mainPanel, C.getCurrentBoldFont());
  // The title panel is two rows high to hold six buttons in a 2 x 3 grid.
  jpTitlePref = C.makePanel(xField, y, panelWidth, panelHeight*2, mainPanel, new GridLayout(2,3), 
                            null, panelBorder);
  y += panelHeight * 2 + verticalGape;
  bgroupTitle = new KButtonGroup("title");
  buttonGroups.add(bgroupTitle);
  
  jrbTitleMr = C.getRadioButton("Kmr", bgroupTitle);
  jpTitlePref.add(jrbTitleMr);
  jrbTitleMs = C.getRadioButton("Kms", bgroupTitle);
  jpTitlePref.add(jrbTitleMs);
  jrbTitleDr = C.getRadioButton("Kdr", bgroupTitle);
  jpTitlePref.add(jrbTitleDr);
  jrbTitleMiss = C.getRadioButton("Kmiss", bgroupTitle);
  // GridLayout ignores the BorderLayout constraints, so these three still fill the second grid row
  // in add order.
  jpTitlePref.add(jrbTitleMiss, BorderLayout.EAST);
  jrbTitleMrs = C.getRadioButton("Kmrs", bgroupTitle);
  jpTitlePref.add(jrbTitleMrs, BorderLayout.CENTER);
  jrbTitleNone = C.getRadioButton("Knone", bgroupTitle);
  jpTitlePref.add(jrbTitleNone, BorderLayout.WEST);
  
  // The dialog height follows the last row placed, the title panel, plus one gap.
  setNewHeight(y + verticalGape);

  /*buttons*/
  int freeGapeX = fields[iFName].jfield.getX() + fields[iFName].jfield.getWidth();
  int freeGapeWidth = mainPanel.getWidth() - freeGapeX;
  int xButton = freeGapeX + Math.round(freeGapeWidth * 10 / 100);
    int buttonWidth = Math.round(freeGapeWidth * 80 / 100);

  int freeGapeY = 0;
  // freeGapeHeight starts as the bottom of the title panel; removing 36% twice leaves 28% for the
  // four buttons. For a height of 500 each slot is 140 / 4 = 35, holding a 28 high button and a 7
  // pixel gap.
  int freeGapeHeight = jpTitlePref.getY() + jpTitlePref.getHeight() - freeGapeY;
  int yShift = Math.round(freeGapeHeight * 36 / 100);
  freeGapeY += yShift;
  freeGapeHeight -= yShift * 2;
  
  String[] buttonCaptions = {"Ksave", "Kclear", "KasNew", "exit"};
    ImageIcon[] icons = {  C.imageSave,     C.imageClear, null,   C.imageExit};
    ImageIcon[] buttonIcons = icons;
  int buttonWithGape = Math.round(freeGapeHeight / buttonCaptions.length);
    int buttonHeight = Math.round(buttonWithGape * 80 / 100);
  int buttonGape = buttonWithGape - buttonHeight;
  
  // The buttons start level with the first input field.
  y = fields[iFName].jfield.getY();
  for(int i = 0; i < buttonCaptions.length; i++)
     {
     // The action command is the index in buttonCaptions, which buttonListener maps to save,
     // clear, save as new and exit.
     C.makeButton(Lang.getCaption(buttonCaptions[i]), buttonIcons[i], buttonListener, 
                  String.valueOf(i), mainPanel, xButton, y, buttonWidth, buttonHeight);
     y += buttonWithGape;
     }

  /*image*/
  //image label below the buttons
  jLabelImage = C.makeLabel(null, xButton, y, buttonWidth, 
                            (int)Math.round(buttonWidth * patientImageCoeff), JLabel.CENTER, mainPanel);
  // The preview label is buttonWidth wide and 1.2 times as high, for example 232 by 278, matching
  // the stored photo's proportions; previews are scaled to this label's size.
  jLabelImage.setBorder(BorderFactory.createLineBorder(Color.black));

  int buttonImageHeight = buttonHeight;
  // The two image buttons split the button width, each 2 pixels narrower, and step 3 pixels apart:
  // a width of 232 gives 114 wide buttons at x and x + 117.
  int buttonImageWidth =  Math.round(buttonWidth / jImageButtons.length) - 2;
  y += buttonGape + jLabelImage.getHeight();
  int x = xButton;
  for(int i = 0; i < jImageButtons.length; i++)
     {
     jImageButtons[i] = C.makeButton(Lang.getCaption(imageCaptions[i]), null, imageListener, 
                                    String.valueOf(i), mainPanel, x, y, buttonImageWidth, buttonImageHeight);
     jImageButtons[i].setToolTipText(Lang.getCaption(imageCaptions[i]));
     x += buttonImageWidth + 3;
     }

  // Values are loaded only after all widgets, including jLabelImage, exist, since loading sets the
  // preview icon.
  addKeyListenerToAllComponents(mainPanel, keyListener);
  fillFieldsWithValues();
  setVisible(true);
  }

ActionListener imageListener = new ActionListener() 
{
public void actionPerformed(ActionEvent e) 
   {
   // The command is the button index string set by the constructor; an index without a case does
   // nothing.
   int action = new Integer(e.getActionCommand());
   switch(action)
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

void deleteImage()
{
// Only an answer of 0 from the dialog goes on; any other answer leaves the photo untouched.
if(YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteImage"), 3)
         != 0)
   return;
// Marking the photo as changed with imagePatient null makes the next save send a null image
// column.
imagePatientChanged = true;
imagePatient = null;
jLabelImage.setIcon(null);
changesAreSaved = false;
}//****************************************************

/**
 * Returns false when the file can't be read as an image and true otherwise, including when the
 * chooser is cancelled.
 */
boolean loadImage()
{
JFileChooser fc = new JFileChooser();
fc.setDialogTitle(Lang.getCaption("KchooseImageFile"));
fc.setApproveButtonText(Lang.getCaption("Kopen"));

int returnVal = fc.showOpenDialog(this);

if (returnVal == JFileChooser.APPROVE_OPTION)
   {
   File file = fc.getSelectedFile();

   BufferedImage image = null;
   try                                                
      {
      image = ImageIO.read(file);
      // ImageIO.read returns null when no installed reader accepts the file, which is treated like
      // a read error.
      if(image == null)
         {
         JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingImage"));
         return false;
         }
      image.getWidth(null);
      image.getHeight(null);
      
      //create temporary image with sizes of canvas
      BufferedImage resizedImage = getScaledInstance(image, jLabelImage.getWidth(), jLabelImage.getHeight(), getDefaultConfiguration());

      // Two scaled copies are made from the original: one at the preview label's size for display,
      // one at 150 x 180 for saving, so the saved picture isn't scaled from the preview.
      imagePatient = getScaledInstance(image, imagePatientSize.width, 
              imagePatientSize.height, getDefaultConfiguration());  
      imagePatientChanged = true;
      
      //-- Show Image For Patient --//
      ImageIcon imageIcon = new ImageIcon(resizedImage);
      jLabelImage.setIcon(imageIcon);
      
      changesAreSaved = false;
      return true;
      }
   catch (IOException e)
      {
      e.printStackTrace();
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingImage"));
      return false;
      }
   }
else
   return true;//No file was chosen
}

/**
 * Stretches image to exactly width by height, with no attempt to keep its aspect ratio, into a new
 * image compatible with gc and with the source's transparency; a null gc falls back to the default
 * screen configuration.
 */
public static 
BufferedImage getScaledInstance(BufferedImage image, int width, int height, GraphicsConfiguration gc) 
{
    if (gc == null) 
    {
       gc = getDefaultConfiguration();
    }
    int transparency = image.getColorModel().getTransparency();
    return copy(image, gc.createCompatibleImage(width, height, transparency));
}

/**
 * Uses the default screen device, so it needs a graphics environment; in a headless one
 * getDefaultScreenDevice throws HeadlessException.
 */
public static 
GraphicsConfiguration getDefaultConfiguration() 
{
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gd = ge.getDefaultScreenDevice();
    return gd.getDefaultConfiguration();
}

/**
 * Draws source into target with separate x and y scale factors and bicubic interpolation, then
 * returns target. A 600 x 600 source into a 150 x 180 target uses 0.25 and 0.3, so the picture is
 * stretched vertically.
 */
public static 
BufferedImage copy(BufferedImage source, BufferedImage target) 
{
   Graphics2D g2 = target.createGraphics();
   // Because image is scaled down by drawImage() we must perform a
   // high quality scaledown.
   g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                       RenderingHints.VALUE_INTERPOLATION_BICUBIC);
   
   double scalex = (double)target.getWidth() / source.getWidth();
   double scaley = (double)target.getHeight() / source.getHeight();
   AffineTransform xform = AffineTransform.getScaleInstance(scalex, scaley);
   
   g2.drawRenderedImage(source, xform);
   g2.dispose();
   return target;
}

/**
 * Does nothing when inserting; in edit mode selects the row with id patientId and fills the
 * widgets, groups and preview.
 */
void fillFieldsWithValues()//used from constructor
{
if(insertOrEdit)
   return;

ValuePair[] valuesWhere = { new ValuePair("id", patientId) };

String[] fieldNames = new String[fields.length];
for(int i = 0; i < fields.length; i++)
   fieldNames[i] = fields[i].field;

ArrayList<String> additionalFields = new ArrayList<String>();
for(int i = 0; i < buttonGroups.size(); i++)
   additionalFields.add(buttonGroups.get(i).field);
additionalFields.add("image");

// Columns are the fields' column names, then each group's column, then image; the reading below
// walks them in that same order starting at JDBC column 1.
ResultSet resultSet = Mysql.makeSelect("patient", fieldNames, additionalFields, valuesWhere, null);

try{
if(resultSet.next())
   {
   int col = 1;
   for(int i = 0; i < fields.length; i++)
      fields[i].value = Mysql.getValue(resultSet, fields[i].type, col++);
   
   for(int i = 0; i < buttonGroups.size(); i++)
      {
      Integer selButton = (Integer)Mysql.getValue(resultSet, Integer.class, col++);
      buttonGroups.get(i).setValue(selButton);
      }
   
   // The image column is read as a stream and only shown scaled to the label; imagePatient stays
   // null and imagePatientChanged false, so a save without touching the photo sends no image
   // column.
   InputStream imageStream = (InputStream)Mysql.getValue(resultSet, InputStream.class, col++);

   BufferedImage bImage = getImageFromStream(imageStream);
   if(bImage != null)
      {
      jLabelImage.setIcon(new ImageIcon(bImage));
      }
   }
else
   {
   // When no row matches, or the select throws, the method returns before any widget is filled.
   JOptionPane.showMessageDialog(C.mainFrame, 
           Lang.getCaption("KpatientNotFound") + " " + patientId + " )", "Error", 
            JOptionPane.ERROR_MESSAGE);
   return ;
   }
}
catch (SQLException e)
   {
   JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingPatien") + " (" + 
                                 e.getMessage() + ")", "Error", JOptionPane.ERROR_MESSAGE);
   return ;
   }

// String values go in as text; every other type is set as the formatted field's value.
for(int i = 0; i < fields.length; i++)
   {
   if(fields[i].type == String.class)
      fields[i].jfield.setText((String)fields[i].value);
   else
      ((JFormattedTextField)fields[i].jfield).setValue(fields[i].value);
   }
}

/**
 * Reads and closes the stream, then scales the picture to the preview label; returns null for a
 * null stream, unreadable data or a read error, the last after a message.
 */
BufferedImage getImageFromStream(InputStream input)
{
if(input != null)
   {
   try
      { 
      BufferedImage bi = ImageIO.read(input);
      input.close();
      if(bi == null)
         return null;
      return getScaledInstance(bi, jLabelImage.getWidth(), jLabelImage.getHeight(), getDefaultConfiguration());
      }
   catch(IOException e)
      {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingImage") + 
                                    " (" + e.getMessage() + ")", Lang.getCaption("Kerror"), 
                                    JOptionPane.ERROR_MESSAGE); 
      return null;
      }
   }
return null;
}

ActionListener buttonListener = new ActionListener() 
{
public void actionPerformed(ActionEvent e) 
   {
   int action = new Integer(e.getActionCommand());
   switch(action)
      {
      case 0: 
         saveForm();
         break;
      case 1:
         clearForm();
         break;
      case 2:
         saveAsNew();
         break;
      case 3:
         closeDialog();
         break;
      }
   }
};

//**********************************************************************************************

@Override
protected boolean saveForm()
{
// Validation fills each field's value from its widget and stops at the first empty compulsory
// field.
if(!checkInputData())
   return false;

// Extra columns beyond fields: one value per group, the edit time and the user id from
// Password.userid.
ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
for(int i = 0; i < buttonGroups.size(); i++)
   additionalValues.add(new ValuePair(buttonGroups.get(i).field, buttonGroups.get(i).getValue()));

additionalValues.add(new ValuePair("edited_date", new Date()));
additionalValues.add(new ValuePair("edit_key", Password.userid));
 
// The image column is only written after a load or delete; obj is the JPEG bytes, null for no
// photo, or the IOException whose message was already shown, in which case nothing is saved.
if(imagePatientChanged)
   {
   Object obj = getImageStreamForSaving();//image bytes, or the IOException on failure
   if(obj != null && obj instanceof IOException)
      return false;
   additionalValues.add(new ValuePair("image", obj));
   }

boolean updateResult = false;
ValuePair[] valuesWhere = null;

//edit in the beginning first 3 fields from fields
for(int i = 0; i < 3; i++)
   {
   // Each of the first three fields is rewritten through C.getBigLetters, both in the widget and
   // in value, so the saved and displayed names agree.
   fields[i].jfield.setText(C.getBigLetters(fields[i].jfield.getText()));
   fields[i].value = fields[i].jfield.getText();
   }

if(insertOrEdit)
   {
   additionalValues.add(new ValuePair("created_date", new Date()));
   additionalValues.add(new ValuePair("create_key", Password.userid));
   Long newId;
   // Up to five tries (i from 0 to 4): each takes a fresh id and inserts; from the second try the
   // previous id pair, always the last element, is removed first so only one id is sent. A null id
   // stops at once with a message.
   for(int i = -1; ++i < 5;)
      {
      newId = Mysql.getNewId("patient", "id");
      if(newId == null)
         {
         JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdataAren'tSaved"));
         return false;
         }
         
      if(i > 0)
         additionalValues.remove(additionalValues.size() - 1);
      additionalValues.add(new ValuePair("id", newId));
      
      updateResult = Mysql.makeInsert("patient", fields, additionalValues, true);
      if(updateResult)
         {
         // The new id is kept so the table row and later updates use it.
         patientId = newId;
         break;
         }
      }
   }
else //---------------------- E D I T ---------------------------------//
   {
   // Editing updates the single row with the current patientId.
   valuesWhere = new ValuePair[] {new ValuePair("id", patientId)};
   updateResult = Mysql.makeUpdate("patient", fields, additionalValues, valuesWhere);
   }

if(updateResult)
   {
   // Runs with the mode still as it was, so an insert appends a table row; only afterwards does
   // the form become an edit form, retitled, for the same row.
   updatePatientTable(insertOrEdit, patientId);
   insertOrEdit = editing;
   setPatientFormTitle();
   deleteTempImageFile();
   JOptionPane.showMessageDialog(C.mainFrame, 
                                 "<html><font color=#009900>" + 
                                 Lang.getCaption("KinsertingSuscessful"));
   }
else//error
   {
   JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#880000>"
                                 + Lang.getCaption("KerrorInsert"), "", JOptionPane.ERROR_MESSAGE);
   }
return updateResult;
}//************************************************************************

//return null if there is no image;
//returns the IOException on error - the error is already shown here;
Object getImageStreamForSaving()
{
if(imagePatient == null)
   return null;

try
   {
   ByteArrayOutputStream output = new ByteArrayOutputStream();
   // imagePatient is already 150x180 from loadImage, so it is written without further scaling.
   // The JPEG writer writes nothing for a picture with an alpha channel: it is drawn on white first.
   if(!ImageIO.write(imagePatient, "jpg", output))//all changes of imagePatient was doing in loadImage();
      {
      BufferedImage rgb = new BufferedImage(imagePatient.getWidth(), imagePatient.getHeight(), BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(imagePatient, 0, 0, Color.WHITE, null);
      ImageIO.write(rgb, "jpg", output);
      }
   return output.toByteArray();
   }
catch (IOException e)
   {
   JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorCreatingImageFile"),
                                 Lang.getCaption("Kerror"), JOptionPane.ERROR_MESSAGE);    
   return e;
   }
}

/**
 * Returns true when there is no temporary file to remove, otherwise the result of deleting it.
 */
boolean deleteTempImageFile()
{
if(tempImageFile != null && tempImageFile.exists() )
   return tempImageFile.delete();
return true;
}

/**
 * String inputs are trimmed back into their widgets before the check, so blank text counts as
 * empty; for formatted fields the check is on their shown text, and value is taken from getValue.
 */
boolean checkInputData()
{
for(int i = 0; i < fields.length; i++)
   {
   JTextField field = fields[i].jfield;
   if(fields[i].type == String.class)
      field.setText(field.getText().trim());
   if(fields[i].compulsory && field.getText().length() == 0)
      {
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcompulsoryField"),
                                    Lang.getCaption("KWarning"), JOptionPane.WARNING_MESSAGE);
      return false;
      }
   if(fields[i].type == String.class)
      fields[i].value = field.getText();
   else
      fields[i].value = ((JFormattedTextField)field).getValue();
   }
return true;
}//****************************************************

//-------------------- U P D A T E     P A T I E N T    T A B L E ------------------------//
//updates name and id of the patient row in the main table
void updatePatientTable(boolean insertOrEdit, long patientId)
{
int row;
// Inserting appends an empty model row at the end and selects it, converting to a view index since
// the table may be sorted or filtered; editing turns the selected view row into a model index, or
// -1 with no selection, in which case nothing is written.
if(insertOrEdit)
   {
   row = tableModelPatient.getRowCount();    
   tableModelPatient.setRowCount(row + 1); 
   int rowToSelect = tablePatient.convertRowIndexToView(row);
   tablePatient.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
   }
else
   {
   int selectedRow = tablePatient.getSelectedRow();
   if(selectedRow > -1)
      row = tablePatient.convertRowIndexToModel(selectedRow);
   else
      row = -1;
   } 
if(row > -1)
   {
   // Column 0 gets the last name, a space and the first name, so last B and first A give "B A";
   // column 1 gets the id.
   tableModelPatient.setValueAt(fields[iLName].value + " " + fields[iFName].value, row, 0);
   tableModelPatient.setValueAt(patientId, row, 1);
   }
}//***************************************************************

/**
 * Chooses the title by the current mode; called at build time and again after a save switches the
 * mode.
 */
void setPatientFormTitle()
{
String title = insertOrEdit ? Lang.getCaption("KnewPatient") : Lang.getCaption("patientForm");
setTitle(title);
jlWelcome.setText(title);
}

boolean determinePatientId()
{
Long id;
// Inserting has no row yet, so -1 marks the id as unset.
if(insertOrEdit)
   patientId = -1L;
else
   {
   int row = tablePatient.getSelectedRow();
   if(row >= 0 && row < tablePatient.getRowCount())
      {
      // Column 1 of the selected row holds the id as a Long, read in view coordinates; an empty
      // cell becomes 0.
      id = (Long)tablePatient.getValueAt(row, 1);
      if(id == null)
         id = 0L;
      patientId = id;
      }
   else
      {
      // getSelectedRow gives -1 with no selection, which lands here; the false return makes the
      // constructor dispose the dialog.
      JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"));
      return false;
      }
   }
return true;
}

}
