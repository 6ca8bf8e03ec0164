/*
 * Shows, edits and saves one patient row of the patient table as a Swing form. The constructor
 * turns the fields array into label-and-widget rows, adds yes/no radio groups, save/edit/clear
 * buttons and a photo area, then loads the patient selected in the left panel through
 * fillFieldsWithValues. Every edit clears the shared changesAreSaved flag through the listeners.
 * Loading, clearing, closing and overwriting consult that flag before they discard anything.
 * Saving runs checkInputData, rejects duplicate codes or name-and-birthday matches, then inserts
 * or updates depending on whether patientId is null, and refreshes the left panel's patient table.
 * checkPatient can also fill the form from Properties returned by Access.getPacientData for a
 * patient code.
 */
package K.tabs;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.CComponent;
import K.common.helpingClasses.KButtonGroup;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDateChooser;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KDialog;
import K.common.helpingClasses.KImage;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.common.helpingClasses.mail.EMail;
import K.dictionaries.Dic;
import K.dictionaries.DicDoctors;
import K.tabs.registry.Day;

import V.Access;
import V.Setups;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Tab_Patient extends KPanel{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each index must equal the position of its LField in the fields initializer below, because
	 * the code reaches widgets and values as fields[iCode], fields[iBirthday] and so on.
	 */
	public static final int iFName = 0;
	public static final int iMName = 1;
	public static final int iLName = 2;
	public static final int iBirthday = 3;
	public static final int iAddress = 4;
	public static final int iCity = 5;
	public static final int iState = 6;
	public static final int iZip = 7;
	public static final int iLastVisit = 8;
	public static final int iPhoneHome = 9;
	public static final int iPhoneB = 10;
	public static final int iPhoneMobile = 11;
	public static final int iSkype = 12;
	public static final int iMsn = 13;
	public static final int iEMail = 14;
	public static final int iCode = 15;
	public static final int iAllergy = 16;
	public static final int iFamilyDocID = 17;
	public static final int iFamilyDocDate = 18;
	public static final int iCheckInsurance = 19;
	public static final int iAddToReminder = 20;
	
	/**
	 * These three indexes are the phone rows. checkForEnteredPhone needs at least one of them to
	 * be neither blank nor "0", and trimPhoneFields blanks any that read "0".
	 */
	static final int []phoneFields = {Tab_Patient.iPhoneHome, Tab_Patient.iPhoneB, Tab_Patient.iPhoneMobile};
	
	/**
	 * This indexes buttonGroups, not fields. The groups are added in the order language, gender,
	 * insurance, so index 2 is the insurance group; reordering the constructor breaks it.
	 */
	public static final int iButtonGroupInsurance = 2;
	
	/**
	 * Starts true. The document, date and check-box listeners set it false, and so do image
	 * changes and updateCheckPatientDate. clearForm, closeDialog and setPatientDataFromProperties
	 * read it before they replace the form's contents.
	 */
	private boolean changesAreSaved = true;
	
	public void setChangesAreSaved(boolean areSavedP){
		changesAreSaved = areSavedP;
	}
	
	public boolean getChangesAreSaved(){
		return changesAreSaved;
	}
	
	public static final boolean inserting = true;
	public static final boolean editing = false;
	
	/**
	 * When true, a successful saveForm resets it and returns to the registry tab through
	 * day.showPatientOrToggleEntry(false), so a caller that sets it must also set day.
	 */
	public boolean isForRezervTime = false;
	public Day day;
	
	/**
	 * The stored photo size; the coefficient is 280 / 200 = 1.4 and sizes the on-screen image
	 * label from its width.
	 */
	static final Dimension imagePatientSize = new Dimension(200, 280);
	final double patientImageCoeff = (double)imagePatientSize.height / (double)imagePatientSize.width;
	BufferedImage imagePatient = null;
	/**
	 * loadImage and deleteImage set this; saveFormAction writes the image column only while it is
	 * true.
	 */
	boolean imagePatientChanged = false;
	File tempImageFile = null;
	
	public Long patientId;//the patient record id from the database, or null if the patient does not exist in the database, or the patient data were not saved
	
	KPanel jpInsurance;
	KPanel jpPensioneer;
	KPanel jpInvalid;
	KPanel jpSeakLeave;
	KPanel jpGender;
	KPanel jpTitlePref;
	KPanel jpLang;
	
	KButtonGroup bgroupInsurance;
	KButtonGroup bgroupPensioneer;
	KButtonGroup bgroupInvalid;
	KButtonGroup bgroupSeakLeave;
	KButtonGroup bgroupGender;
	KButtonGroup bgroupTitle;
	KButtonGroup bgroupLang;
	
	/**
	 * The order of this list is the order of the group columns in both the select of
	 * fillFieldsWithValues and the values of saveFormAction; iButtonGroupInsurance also depends on
	 * it.
	 */
	ArrayList<KButtonGroup> buttonGroups = new ArrayList<KButtonGroup>();
	
	JRadioButton jrbInsuranceYes;
	JRadioButton jrbInsuranceNo;
	
	JRadioButton jrbPensioneerYes;
	JRadioButton jrbPensioneerNo;

	JRadioButton jrbInvalidYes;
	JRadioButton jrbInvalidNo;
	
	JRadioButton jrbSeakLeaveYes;
	JRadioButton jrbSeakLeaveNo;
	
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
	KLabelWithImage jLabelImage;
	JButton jbCheckPatientByCode;
	
	/**
	 * Captions, icons and buttons share an index, and that index is the action command that
	 * imageListener switches on: 0 loads, 1 deletes.
	 */
	String [] imageCaptions = {"KloadImage", "KdeleteImage"};
	
	ImageIcon []imageIcons = {new ImageIcon("pictures/image_add.png"), new ImageIcon("pictures/image_del.png")};
	
	JButton []jImageButtons = new JButton[imageCaptions.length];

	/**
	 * Each entry gives a caption key, a database column, a compulsory flag and a value type. The
	 * type picks the widget in the constructor: text types get a JTextField, Integer and Long get
	 * a formatted field, Date gets a KDateChooser and Boolean gets a JCheckBox. The final entry is
	 * invisible, so the layout loop skips it and addCheckBoxVip places it instead.
	 */
	public LField[] fields = {new LField("firstName", "firstname", true, MyCon.FirstBigString.class),
							  new LField("middleName", "middlename", false, MyCon.FirstBigString.class),
							  new LField("lastName", "lastname", true, MyCon.FirstBigString.class),
							  new LField("birthday", "birthday", true, Date.class),
							  new LField("address", "address"),
							  new LField("city", "city"),
							  new LField("state", "state"),
							  new LField("zip", "zipcode", false, Integer.class),
							  new LField("KlastVisit", "lastvisit", false, Date.class),
							  new LField("KPhoneHome", "homephone", true, String.class),
							  new LField("KPhoneBusiness", "businessphone", false, String.class),
							  new LField("KPhoneMobile", "cellular", false, String.class),
							  new LField("Kskype", "skype", false, String.class),
							  new LField("Kmsn", "msn", false, String.class),
							  new LField("KEMail", "email", false, MyCon.LowerString.class),
							  new LField("code", "kod", false, Long.class),
							  new LField("allergy", "allergy", false, String.class),
							  new LField("KfamilyDocName", "family_doc_id", false, Long.class),
							  new LField("KfamilyDocDate", "family_doc_date", false, Date.class),
							  new LField("KlastInsuranceCheck", "last_insurance_check", false, Date.class),
							  new LField("KaddToReminder", "vip", false, Boolean.class, true),
							  };
	
	/**
	 * Extends ValuePair, which carries the column name and the value that is read and written,
	 * with the label, widget and optional dictionary used by this form.
	 */
	public class LField extends ValuePair{
		String caption;
		/**
		 * Used when a constructor receives no type or a null one.
		 */
		Class type = String.class; 
		JLabel label;
		public Dic dic;
		public JButton dicButton;
		/**
		 * The dictionary table column whose text is shown in jfield; column 0 always supplies the
		 * stored id. The constructor sets 2 for the family doctor.
		 */
		public int iSetupFromField = 1;
		public JComponent jfield;
		boolean compulsory = false;
		public boolean invisibleField = false;
		
		/**
		 * At this point jfield is still null, so the setEditable call below matches none of its
		 * branches.
		 */
		public LField(String caption, String field){
			super(field, null);
			this.caption = caption;
			setEditable(false);
			setEnabled(false);
		}
		
		public LField(String caption, String field, boolean compulsory){
			this(caption, field);
			
			this.compulsory = compulsory;
		}
		
		public LField(String caption, String field, boolean compulsory, Class type){
			this(caption, field, compulsory);
			if (type != null) this.type = type;
		}
		
		public LField(String caption, String field, boolean compulsory, Class type, boolean invisibleFieldP){
			this(caption, field, compulsory, type);
			this.invisibleField = invisibleFieldP;
		}
		
		/**
		 * Turns the row into a dictionary picker: the text field cannot be typed into or focused,
		 * and the value changes only through the ".." button. It needs jfield and dic set first,
		 * which the constructor ensures.
		 */
		public void makeDicButton(){
			dicButton = new JButton("..");
			if ((jfield instanceof JTextField)) {
				((JTextField)jfield).setEditable(false);
				((JTextField)jfield).setEnabled(false);
			}
			jfield.setFocusable(false);
			dicButton.setFocusable(false);
			
			dicButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					dicButtonClicked();
				}
			});
		}
		
		/**
		 * setupValue reads dic.selectedRow once showIt returns.
		 */
		public void dicButtonClicked(){
			dic.showIt();
			setupValue();
		}
		
		/**
		 * A negative selectedRow means nothing was chosen, and the previous value stays. Otherwise
		 * the value becomes the id in column 0 and the text shows column iSetupFromField of the
		 * same row.
		 */
		public void setupValue(){
			if (dic.selectedRow < 0) return;
			value = dic.dtm.getValueAt(dic.selectedRow, 0);
			if ((jfield instanceof JTextField)) ((JTextField)jfield).setText(String.valueOf(dic.dtm.getValueAt(dic.selectedRow, iSetupFromField)));
		}
		
		/**
		 * A null value, a non-Long value or an id missing from the dictionary all clear the text.
		 * A found id also moves dic.selectedRow to that row, so reopening the dictionary starts on
		 * it.
		 */
		public void determineField(){
			//given a record id, identify the corresponding name and output it in the text field
			if (!(jfield instanceof JTextField)) return;
			if (value == null) {
				((JTextField)jfield).setText("");
				return;
			}
			if (!(value instanceof Long)) {
				((JTextField)jfield).setText("");
				return;
			}
			int row = dic.dtm.getKeyRow((Long)value);
			if (row < 0){
				((JTextField)jfield).setText("");
				return;
			}

			dic.selectedRow = row;
			((JTextField)jfield).setText(String.valueOf(dic.dtm.getValueAt(row, iSetupFromField)));
		}
		
		/**
		 * Text fields keep white background and black text, including black disabled text, so
		 * read-only data stays readable. Date choosers toggle enabled. A JCheckBox matches none of
		 * the branches and keeps its state.
		 */
		public void setEditable(boolean editable){
			if ((jfield instanceof JTextField)) {
				((JTextField)jfield).setEditable(editable);
				jfield.setBackground(Color.white);
				jfield.setForeground(Color.black);
				((JTextField)jfield).setDisabledTextColor(Color.black);
			} else if ((jfield instanceof JDateChooser)) {
				((JDateChooser) jfield).setEnabled(editable);
				((JTextField)((JDateChooser)jfield).getDateEditor()).setForeground(Color.black);
			}
			 
			if (jfield instanceof JPanel) ((JPanel)jfield).setEnabled(editable);
		}
	}
	
	/**
	 * W.makeDicDoctors must run before W.dicDoctors is handed to the family-doctor row.
	 */
	public Tab_Patient(){
		super();
		W.makeDicDoctors();
		fields[iFamilyDocID].dic = W.dicDoctors;
		fields[iFamilyDocID].iSetupFromField = 2;
		
	    // Layout is manual: every addComponent call gives x, y, width and height in the units used
	    // below, where the welcome label spans 0 to 100.
	    setLayout(null);
	    float labelWidth = 16f;
	    float fieldWidth = 44f;
	    float fieldHeight = 2.6f;
	    float verticalGape = .1f;
	    float y = verticalGape;
		
		jlWelcome = new JLabel("", JLabel.CENTER);
		jlWelcome.setFont(new Font("Times New Roman", Font.BOLD, C.fontSize + 4));
		addComponent(jlWelcome, 0, 0, 100, fieldHeight);
		y += fieldHeight + verticalGape;
		
		// Fields start at 1 + 16 + 1 = 18. Each visible row adds fieldHeight + verticalGape = 2.7
		// to y.
		float xLabel = 1;
		float xField = xLabel + labelWidth + 1;
		float fieldWidthNumber = 22;
		int numberFieldWidth = Math.round(fieldWidthNumber);
		// For each LField this loop builds the caption label and the typed widget, hooks the
		// change listener, places visible rows and, for dictionary rows, adds the picker button.
		for (int i = 0; i < fields.length; i++){
			String caption = Lang.getCaption(fields[i].caption);
			// Compulsory captions get a red asterisk through HTML. A Boolean row's check box
			// reuses this caption as its own text.
			if (fields[i].compulsory) caption = "<html><font color=red>*</font>" + caption;
			fields[i].label = new JLabel(caption + ":", JLabel.RIGHT);
			if ((fields[i].type == String.class) || (fields[i].type == MyCon.FirstBigString.class) || (fields[i].type == MyCon.UpperString.class) || (fields[i].type == MyCon.LowerString.class)) {fields[i].jfield = new JTextField();}
			else if ((fields[i].type == Integer.class) || (fields[i].type == Long.class)) {fields[i].jfield = C.makeFormattedField(0, 0);}
			else if (fields[i].type == Date.class) {fields[i].jfield = new KDateChooser();}
			else if (fields[i].type == Boolean.class) {fields[i].jfield = new JCheckBox(caption);}
			else {JOptionPane.showMessageDialog(C.mainFrame, "Unexpected field type: " + fields[i].type, "", JOptionPane.ERROR_MESSAGE);} 
			
			fields[i].jfield.setFont(C.getCurrentBoldFont());
			// Every listener ends in patientDataChanged. Because setText from code also fires the
			// document listener, methods that fill the form set changesAreSaved back to true as
			// their last step.
			if ((fields[i].jfield instanceof JTextField)) {((JTextField)fields[i].jfield).getDocument().addDocumentListener(documentListenerPatient);}
			else if (fields[i].jfield instanceof KDateChooser) {((KDateChooser)fields[i].jfield).addUserDateListener(userListenerPatient);}
			else if (fields[i].jfield instanceof JCheckBox) {((JCheckBox)fields[i].jfield).addActionListener(userActionListenerPatient);}
			
			// Plain String rows are 44 wide, and every other type is 22 wide.
			if (!fields[i].invisibleField){
				addComponent(fields[i].label, xLabel, y, labelWidth, fieldHeight);
				addComponent(fields[i].jfield, xField, y, (fields[i].type == String.class) ? fieldWidth : fieldWidthNumber, fieldHeight);
				y += fieldHeight + verticalGape;
			}

			// Only dictionary rows go on: the stored width becomes fieldWidth - 5 = 39, and the
			// 4-wide ".." button sits one unit to the right of it.
			if (fields[i].dic == null) continue;
				
			CComponent ccomp = getCComponent(fields[i].jfield);
			if (ccomp != null) ccomp.cWidth = fieldWidth - 5;
			
			fields[i].makeDicButton();
			float widthButton = 4f;
			addComponent(fields[i].dicButton, ccomp.cX + ccomp.cWidth + 1, ccomp.cY, widthButton, fieldHeight);
		}
		
		// Each radio group gets a bordered panel 4.6 high beside its label, and y advances by 4.7
		// per group.
		Border panelBorder = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
		float panelWidth = 44f;
		float panelHeight = 4.6f;
		
		JLabel jlLang = new JLabel(Lang.getCaption("language"), JLabel.RIGHT);
		addComponent(jlLang, xLabel, y, labelWidth, panelHeight);
		jpLang = new KPanel();
	    jpLang.setBorder(panelBorder);
		addComponent(jpLang, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		// Each group is added to buttonGroups right after it is created; see the order rule on
		// that list.
		bgroupLang = new KButtonGroup("language");
		buttonGroups.add(bgroupLang);
		jrbEnglish = C.getRadioButton("Kenglish", bgroupLang);
		jpLang.add(jrbEnglish);
		jrbEstonian = C.getRadioButton("Kestonian", bgroupLang);
		jpLang.add(jrbEstonian);
		jrbRussian = C.getRadioButton("Krussian", bgroupLang);
		jpLang.add(jrbRussian);

		JLabel jlGender = new JLabel(Lang.getCaption("Kgender"), JLabel.RIGHT);
		addComponent(jlGender, xLabel, y, labelWidth, panelHeight);
		jpGender = new KPanel();
	    jpGender.setBorder(panelBorder);
	    jpGender.setLayout(new GridLayout(1,3));
		addComponent(jpGender, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		bgroupGender = new KButtonGroup("gender");
		buttonGroups.add(bgroupGender);
		jrbGenderM = C.getRadioButton("Kmale", bgroupGender);
		jpGender.add(jrbGenderM);
		jrbGenderF = C.getRadioButton("Kfemale", bgroupGender);
		jpGender.add(jrbGenderF);
		
		JLabel jlInsurance = new JLabel(Lang.getCaption("Kinsurance"), JLabel.RIGHT);
		addComponent(jlInsurance, xLabel, y, labelWidth, panelHeight);
		jpInsurance = new KPanel();
	    jpInsurance.setBorder(panelBorder);
	    jpInsurance.setLayout(new GridLayout(1,3));
		addComponent(jpInsurance, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		bgroupInsurance = new KButtonGroup("insurance");
		buttonGroups.add(bgroupInsurance);
		jrbInsuranceNo = C.getRadioButton("no", bgroupInsurance);
		jpInsurance.add(jrbInsuranceNo);
		jrbInsuranceYes = C.getRadioButton("yes", bgroupInsurance);
		jpInsurance.add(jrbInsuranceYes);
		
		JLabel jlPensioneer = new JLabel(Lang.getCaption("Kpensioneer"), JLabel.RIGHT);
		addComponent(jlPensioneer, xLabel, y, labelWidth, panelHeight);
		jpPensioneer = new KPanel();
	    jpPensioneer.setBorder(panelBorder);
	    jpPensioneer.setLayout(new GridLayout(1,3));
		addComponent(jpPensioneer, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		bgroupPensioneer = new KButtonGroup("pensioneer");
		buttonGroups.add(bgroupPensioneer);
		jrbPensioneerNo = C.getRadioButton("no", bgroupPensioneer);
		jpPensioneer.add(jrbPensioneerNo);
		jrbPensioneerYes = C.getRadioButton("yes", bgroupPensioneer);
		jpPensioneer.add(jrbPensioneerYes);

		JLabel jlInvalid = new JLabel(Lang.getCaption("Kinvalid"), JLabel.RIGHT);
		addComponent(jlInvalid, xLabel, y, labelWidth, panelHeight);
		jpInvalid = new KPanel();
	    jpInvalid.setBorder(panelBorder);
	    jpInvalid.setLayout(new GridLayout(1,3));
		addComponent(jpInvalid, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		bgroupInvalid = new KButtonGroup("invalid");
		buttonGroups.add(bgroupInvalid);
		jrbInvalidNo = C.getRadioButton("no", bgroupInvalid);
		jpInvalid.add(jrbInvalidNo);
		jrbInvalidYes = C.getRadioButton("yes", bgroupInvalid);
		jpInvalid.add(jrbInvalidYes);

		JLabel jlSeakLeave = new JLabel(Lang.getCaption("KseakLeave"), JLabel.RIGHT);
		addComponent(jlSeakLeave, xLabel, y, labelWidth, panelHeight);
		jpSeakLeave = new KPanel();
	    jpSeakLeave.setBorder(panelBorder);
	    jpSeakLeave.setLayout(new GridLayout(1,3));
		addComponent(jpSeakLeave, xField, y, panelWidth, panelHeight);
		y += panelHeight + verticalGape;
		
		bgroupSeakLeave = new KButtonGroup("seakleave");
		buttonGroups.add(bgroupSeakLeave);
		jrbSeakLeaveNo = C.getRadioButton("no", bgroupSeakLeave);
		jpSeakLeave.add(jrbSeakLeaveNo);
		jrbSeakLeaveYes = C.getRadioButton("yes", bgroupSeakLeave);
		jpSeakLeave.add(jrbSeakLeaveYes);
		
		JLabel jlTitle = new JLabel(Lang.getCaption("KtitlePreference"), JLabel.RIGHT);
		// The title group takes two rows in a 2 x 3 grid. heightOfTitlePref = y + 18.4 becomes the
		// height of the free area to the right, where the buttons and photo go.
		addComponent(jlTitle, xLabel, y, labelWidth, panelHeight*2);
		jpTitlePref = new KPanel();
	    jpTitlePref.setBorder(panelBorder);
	    jpTitlePref.setLayout(new GridLayout(2,3));
		addComponent(jpTitlePref, xField, y, panelWidth, panelHeight*2);
		float heightOfTitlePref = y + panelHeight*4;
		y += panelHeight*2 + verticalGape;

		bgroupTitle = new KButtonGroup("title");
		buttonGroups.add(bgroupTitle);
		jrbTitleMr = C.getRadioButton("Kmr", bgroupTitle);
		jpTitlePref.add(jrbTitleMr);
		jrbTitleMs = C.getRadioButton("Kms", bgroupTitle);
		jpTitlePref.add(jrbTitleMs);
		jrbTitleDr = C.getRadioButton("Kdr", bgroupTitle);
		jpTitlePref.add(jrbTitleDr);
		jrbTitleMiss = C.getRadioButton("Kmiss", bgroupTitle);
		// GridLayout ignores the BorderLayout constraints, so these three buttons fill the second
		// grid row in the order they are added.
		jpTitlePref.add(jrbTitleMiss, BorderLayout.EAST);
		jrbTitleMrs = C.getRadioButton("Kmrs", bgroupTitle);
		jpTitlePref.add(jrbTitleMrs, BorderLayout.CENTER);
		jrbTitleNone = C.getRadioButton("Knone", bgroupTitle);
		jpTitlePref.add(jrbTitleNone, BorderLayout.WEST);
		
		// freeGapeX = 18 + 44 = 62 and the free width is 38, so xButton = 62 + round(5.7) = 68 and
		// buttonWidth = round(26.6) = 27.
		float freeGapeX = xField + fieldWidth;
		float freeGapeWidth = 100 - freeGapeX;
		float xButton = freeGapeX + Math.round(freeGapeWidth * 15 / 100);
		float buttonWidth = Math.round(freeGapeWidth * 70 / 100);
		int freeGapeY = 0;
		float freeGapeHeight = heightOfTitlePref - freeGapeY; 
		// With 20 visible rows and six single panels, y reaches 85.0 before the title group, so
		// freeGapeHeight = 103.4, yShift = round(37.2) = 37, and the height left is 103.4 - 74 =
		// 29.4.
		int yShift = Math.round(freeGapeHeight * 36 / 100);
		freeGapeY += yShift;
		freeGapeHeight -= yShift * 2;
		
		String [] buttonCaptions = {"Ksave", "Kedit", "Kclear"};
		ImageIcon []buttonIcons = {C.imageSave, C.imageEdit, C.imageClear, C.imageExit};
		// From that height, buttonWithGape = round((29.4 - 10) / 3) = 6. With integer division,
		// buttonHeight = 6 * 80 / 100 = 4 and buttonGape = 2.
		int buttonWithGape = (Math.round((freeGapeHeight-10) / buttonCaptions.length));
		
		int buttonHeight = Math.round(buttonWithGape * 80 / 100);
		int buttonGape = buttonWithGape - buttonHeight;
		
		y = fields[iFName].jfield.getY() + 2;
		for (int i = 0; i < buttonCaptions.length; i++){
			// The action command is the caption index, which buttonListener maps to 0 save, 1
			// edit, 2 clear. The fourth icon is never reached.
			JButton button = C.makeButton(Lang.getCaption(buttonCaptions[i]), buttonIcons[i], buttonListener, String.valueOf(i), null, 0, 0, 0, 0);
			button.setFocusable(false);
			addComponent(button, xButton, y, buttonWidth, buttonHeight);
			y += buttonWithGape;
		}
		
		jLabelImage = new KLabelWithImage();
		// The photo label keeps the 1.4 aspect ratio: round(27 * 1.4) = 38 high.
		int imageHeight = (int)Math.round(buttonWidth * patientImageCoeff);
		addComponent(jLabelImage, xButton, y, buttonWidth, imageHeight);
		int buttonImageHeight = buttonHeight;
		// Two image buttons share the width: round(27 / 2) - 2 = 12 each, the second starting 15
		// to the right of the first.
		int buttonImageWidth = (Math.round(buttonWidth / jImageButtons.length)) - 2;
		y += buttonGape + imageHeight;
		
		float x = xButton;
		for (int i = 0; i < jImageButtons.length; i++){
			jImageButtons[i] = C.makeButton(Lang.getCaption(imageCaptions[i]), null, imageListener, String.valueOf(i), null, 0, 0, 0, 0);
			addComponent(jImageButtons[i], x, y, buttonImageWidth, buttonImageHeight);
			jImageButtons[i].setToolTipText(Lang.getCaption(imageCaptions[i]));
			jImageButtons[i].setFocusable(false);
			jImageButtons[i].setIcon(imageIcons[i]);
			x += buttonImageWidth + 3;
		}
		
		y += buttonImageHeight  + 1;
		
		// The check-by-code button looks up the code typed in the form and links the result to the
		// left-panel row holding the current patientId.
		jbCheckPatientByCode = new JButton(Lang.getCaption("KCheckPatientByCode"));
		jbCheckPatientByCode.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				checkPatient(getRowWithPatient());
			}
		});
		
		// The button sits right after the last-insurance-check date chooser, with width 44 - 22 =
		// 22.
		CComponent ccompCheckDate = getCComponent(fields[iCheckInsurance].jfield);
		addComponent(jbCheckPatientByCode, ccompCheckDate.cX + ccompCheckDate.cWidth, ccompCheckDate.cY, fieldWidth - numberFieldWidth, ccompCheckDate.cHeight);
		
		addCheckBoxVip(fieldWidth, fieldWidthNumber);
		
		addKeyListenerToAllComponents(this, keyListener);
		
		fillFieldsWithValues();//if the selected row in the left panel has no patient, the form is cleared
	}
	
	/**
	 * Places the invisible reminder check box to the right of the birthday chooser, using the
	 * width left over, 44 - 22 = 22. The method is protected, so a subclass can place it
	 * elsewhere.
	 */
	protected void addCheckBoxVip(float fieldWidth, float fieldWidthNumber){
		CComponent ccompBirthday = getCComponent(fields[iBirthday].jfield);
		addComponent(fields[iAddToReminder].jfield, ccompBirthday.cX + ccompBirthday.cWidth + .05f, ccompBirthday.cY, fieldWidth - fieldWidthNumber, ccompBirthday.cHeight);
	}
	
	/**
	 * Column 1 of C.tableModelPatient holds the patient id. A null patientId is looked up like any
	 * other key.
	 */
	public int getRowWithPatient(){//Row in C.tableModelPatient with patient, or -1 if no row with patient
		return C.tableModelPatient.getKeyRow(patientId, 1);
	}
	
	/**
	 * Returns false, after a warning, when the code is empty, "0", not a number or unknown to the
	 * lookup. Otherwise it shows the returned data, then copies it into the form through
	 * setPatientDataFromProperties.
	 */
	public boolean checkPatient(int rowInModelWithPatient){
		// Non-breaking spaces and dots are removed before parsing, so text shown as "1.234.567"
		// becomes 1234567.
		String patientCodeSt = ((JTextField)fields[iCode].jfield).getText().replace("\u00a0", "").replace(".", "");
		if ((patientCodeSt.equals("")) || (patientCodeSt.equals("0"))){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidnotenterPatientCode"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		Long patientCode = null;
		try{
			patientCode = new Long(patientCodeSt);
		}catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouEnteredInvalidPatientCode") + " (" + patientCodeSt + ")", "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		Properties patientData = Access.getPacientData(patientCode);
		
		if (patientData == null){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientWthCode") + " " + patientCode + 
					" " + Lang.getCaption("KNotFound"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		showPatientData(patientData);
		
		setPatientDataFromProperties(patientCodeSt, patientData, rowInModelWithPatient);
		
		return true;
	}
	
	/**
	 * Because the flag is set true and the row is -1, the unsaved-changes prompt is skipped and
	 * patientId stays null, so the next save inserts.
	 */
	public void setPatientDataFromPropertiesAsNew(String patientCodeSt, Properties properties){//if we don't need to touch the previous patient data
		clearForm(false);

		patientId = null;
		setChangesAreSaved(true);
		setPatientDataFromProperties(patientCodeSt, properties, -1);
	}
	
	/**
	 * With unsaved changes, answer -2 cancels the whole fill and answer 0 saves first, stopping if
	 * the save fails. Any other answer discards the changes. All writes go to the tab held at
	 * C.mainFrame.rightPanel.tab_Patient.
	 */
	public void setPatientDataFromProperties(String patientCodeSt, Properties properties, int rowInModelWithPatient){
		if (!getChangesAreSaved()){
			int yonResult = YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToSavePreviousPatientData"));
			if (yonResult == -2){
				return;
			}
			if (yonResult == 0){
				if (!saveForm(true)) return;
			}
		}
		((JTextField)C.mainFrame.rightPanel.tab_Patient.fields[iCode].jfield).setText(patientCodeSt);							  
		((JTextField)C.mainFrame.rightPanel.tab_Patient.fields[iFName].jfield).setText(properties.getProperty("im", ""));
		
		((JTextField)C.mainFrame.rightPanel.tab_Patient.fields[iLName].jfield).setText(properties.getProperty("fam", ""));
		((JTextField)((KDateChooser)C.mainFrame.rightPanel.tab_Patient.fields[iBirthday].jfield).getDateEditor()).setText(properties.getProperty("birthday", ""));
		
		// Gender is male only for "M"; any other or missing value selects female. The flag
		// properties below count as yes only when they equal "1".
		C.mainFrame.rightPanel.tab_Patient.setGender(properties.getProperty("sex", "").equals("M"));
		C.mainFrame.rightPanel.tab_Patient.setInsurance(properties.getProperty("strahovka", "").equals("1"));
		C.mainFrame.rightPanel.tab_Patient.setPensioneer(properties.getProperty("pensioner", "").equals("1"));//1 is pensioner
		C.mainFrame.rightPanel.tab_Patient.setInvalid(properties.getProperty("invalid", "").equals("1"));
		C.mainFrame.rightPanel.tab_Patient.setSeakLeave(properties.getProperty("sickleave", "").equals("1"));
		((JDateChooser)C.mainFrame.rightPanel.tab_Patient.fields[iFamilyDocDate].jfield).setDate(new KDate(properties.getProperty("doctor_data", "")).date);
		C.mainFrame.rightPanel.tab_Patient.setFamilyDoctor(properties);
		
		// This stamps today as the insurance check date and leaves the form marked unsaved, so the
		// copied data still has to be saved.
		C.mainFrame.rightPanel.tab_Patient.updateCheckPatientDate();
		
		// The id comes from column 1 of the given row, and -1 leaves patientId null so the next
		// save inserts.
		C.mainFrame.rightPanel.tab_Patient.patientId = (rowInModelWithPatient < 0) ? null : (Long)C.tableModelPatient.getValueAt(rowInModelWithPatient, 1); 
	}
	
	/**
	 * Sets both the stored value and the chooser, so the date counts as changed even if the user
	 * does not touch it.
	 */
	public void updateCheckPatientDate(){
		fields[iCheckInsurance].value = new Date();
		((JDateChooser)fields[iCheckInsurance].jfield).setDate(new Date());
		setChangesAreSaved(false);
	}
	
	/**
	 * Lists every returned value in a two-column table with a running number and then disposes the
	 * dialog. The keys are not shown.
	 */
	void showPatientData(Properties patientData){
		KDialog dialog = new KDialog(Lang.getCaption("KpatientCheckingResult"), 50, 40);
		
		JLabel welcome = new JLabel(Lang.getCaption("KpatientCheckingResult"), JLabel.CENTER);
		dialog.mainPanel.addComponent(welcome, 0, 2, 100, 7, 1, C.fontSize + 3, "Times new roman");
		
		AnythingTableModel dtm = new AnythingTableModel(new Class[]{Integer.class, String.class}, new String[]{Lang.getCaption("KCaseNumber"), Lang.getCaption("Kvalue")});
		JTable table = new JTable(dtm);
		C.makeHeaderRenderer(table, new KDefaultTableCellRenderer());
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(850);

		KScrollPane scroll = new KScrollPane(table);
		dialog.mainPanel.addComponent(scroll, 0, 11, 100, 89);
		dialog.mainPanel.relocateComponents();
		
		// Properties is a Hashtable, so the values come in hash order rather than in any order of
		// the source.
		Collection values = patientData.values();
		Iterator it = values.iterator();
		while (it.hasNext()){
			dtm.addEmptyRow();
			int row = dtm.getRowCount() - 1;
			// The row index is 0-based, so the displayed number is row + 1, starting at 1.
			dtm.setValueAt(row + 1, row, 0);
			dtm.setValueAt(it.next(), row, 1);
		}

		dialog.setVisible(true);
		if (dialog != null) dialog.dispose();		
	}
	
	DocumentListener documentListenerPatient = new DocumentListener(){
		public void changedUpdate(DocumentEvent de){ patientDataChanged(); }
		public void insertUpdate(DocumentEvent de){ patientDataChanged(); }
		public void removeUpdate(DocumentEvent de){ patientDataChanged(); }
	};
	
	KDateChooser.UserDateListener userListenerPatient = new KDateChooser.UserDateListener(){
		public void dateHasChanged(Date date){ patientDataChanged(); }
	};
	
	ActionListener userActionListenerPatient = new ActionListener(){
		public void actionPerformed(ActionEvent e){ patientDataChanged(); }
	};
	
	/**
	 * Every edit path funnels here. The flag is only set back to true by load, clear or a
	 * successful save.
	 */
	void patientDataChanged(){
		setChangesAreSaved(false);
	}
	
	ActionListener imageListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			switch (Integer.valueOf(e.getActionCommand())){
				case 0: loadImage();
					break;
				case 1: deleteImage();
					break;
			}
		}
	};
	
	void setFotoDefault(){
		jLabelImage.setImagePrimar(null);//the saved image follows the label: no photo is saved as none
		jLabelImage.setIcon(C.imageFoto);
		jLabelImage.setBorder(BorderFactory.createLineBorder(Color.black));
	}
	
	void deleteImage(){
		// Only answer 0 goes on to delete.
		if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToDeleteImage"), 3) != 0) return;
		
		imagePatientChanged = true;
		imagePatient = null;
		setFotoDefault();
		setChangesAreSaved(false);
	}
	
	/**
	 * Returns false, with nothing changed, when no image was picked. The image is scaled twice:
	 * once to the label's current pixel size for display, and once to 200 x 280 for storage. The
	 * stored copy is kept on the label, because saveFormAction takes the image from
	 * jLabelImage.getImagePrimar().
	 */
	boolean loadImage(){
		BufferedImage image = KImage.getImageFromFile();
		if (image == null) return false;
		
		BufferedImage resizedImage = KImage.getScaledInstance(image, jLabelImage.getWidth(), jLabelImage.getHeight());
		imagePatient = KImage.getScaledInstance(image, imagePatientSize.width, imagePatientSize.height, KImage.getDefaultConfiguration());
		imagePatientChanged = true;
		
		ImageIcon imageIcon = new ImageIcon(resizedImage);
		jLabelImage.setIcon(imageIcon);
		jLabelImage.setImagePrimar(imagePatient);
		
		setChangesAreSaved(false);
		return true;
	}
	
	/**
	 * Loads the patient selected in the left panel. A null id clears the form and marks it saved.
	 */
	public void fillFieldsWithValues(){
		patientId = C.leftPanel.getPatientId();
		if (patientId == null){
			clearForm(false);
			setChangesAreSaved(true);
			return;
		}
		
		ValuePair []valuesWhere = {new ValuePair("id", patientId)};
		String []fieldNames = new String [fields.length];
		// Ignored fields leave a null name in fieldNames, and the read loop below skips the same
		// fields.
		for (int i = 0; i < fields.length; i++) if (!fields[i].ignore) {fieldNames[i] = fields[i].field;}
		ArrayList<String> additionalFields = new ArrayList<String>();
		for (int i = 0; i < buttonGroups.size(); i++) {additionalFields.add(buttonGroups.get(i).field);}
		additionalFields.add("image");

		// The result columns are the non-ignored field columns, then one column per button group,
		// then image. The reading loop below advances col through exactly this order, so both must
		// change together.
		ResultSet resultSet = Mysql.makeSelect("patient", fieldNames, additionalFields, valuesWhere, null);
		// A null result set returns silently and leaves the form as it was.
		if (resultSet == null) return;
		try{
			if (!resultSet.next()){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotFound") + " " + patientId + " )", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			int col = 1;
			for (int i = 0; i < fields.length; i++){
				if (fields[i] != null && !fields[i].ignore){
					fields[i].value = Mysql.getValue(resultSet, fields[i].type, col++);
				} 
			}
			for (int i = 0; i < buttonGroups.size(); i++) {
				Integer selButton = (Integer) Mysql.getValue(resultSet, Integer.class, col++);
				buttonGroups.get(i).setValue(selButton);
			}
			// The stream is decoded at the stored 200 x 280 size and scaled again for the label. A
			// null result shows the default photo.
			BufferedImage bImagePrimar = KImage.getImageFromStream((InputStream)Mysql.getValue(resultSet, InputStream.class, col++), imagePatientSize);
			BufferedImage bImage = KImage.getScaledInstance(bImagePrimar, jLabelImage.getWidth(), jLabelImage.getHeight(), KImage.getDefaultConfiguration());
			if (bImage != null){
				jLabelImage.setIcon(new ImageIcon(bImage));
				jLabelImage.setImagePrimar(bImagePrimar);//keep the image for saving without changing the previous image
			}else{
				setFotoDefault();
			}
		}catch (SQLException e) {JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingPatien") + " (" + e.getMessage() + ")", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// A second pass copies values into widgets. Dictionary rows resolve their id to display
		// text, and every other row is converted according to its declared type.
		for (int i = 0; i < fields.length; i++){
			if (fields[i].dic != null){
				//given a record id, identify the corresponding name and output it in the text field
				fields[i].determineField();
			}
			else{
				if (fields[i].type == String.class) {((JTextField)fields[i].jfield).setText((String)fields[i].value);}
				else if ((fields[i].type == MyCon.UpperString.class) || (fields[i].type == MyCon.LowerString.class)) {((JTextField)fields[i].jfield).setText(((MyCon.UpperString)fields[i].value).getString());}
				else if (fields[i].type == MyCon.FirstBigString.class) {((JTextField)fields[i].jfield).setText(((MyCon.FirstBigString)fields[i].value).getStringForView());}
				else if (fields[i].type == Date.class) {((JDateChooser)fields[i].jfield).setDate((Date)fields[i].value);}
				else if (fields[i].type == Boolean.class) {((JCheckBox)fields[i].jfield).setSelected((Boolean)fields[i].value);}
				else {((JFormattedTextField)fields[i].jfield).setValue(fields[i].value);}
			}	
		}
		// Stored "0" phones are shown blank, and the form stays read-only until Edit. The flag is
		// reset last, because the setText calls above fired the document listener.
		trimPhoneFields();
		setFormEnabled(false);
		setChangesAreSaved(true);
	}

	/**
	 * Exceptions from save, edit or clear are caught here and shown through MyCon.showDefaultError
	 * rather than left to the event thread.
	 */
	ActionListener buttonListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			try{
				int action = Integer.valueOf(e.getActionCommand()).intValue();
				switch (action){
					case 0: saveForm(true);
						break;
					case 1: editForm();
						break;
					case 2: clearForm(true);
						break;
				}
			}catch (Exception exc) {MyCon.showDefaultError(exc);}
		}
	};
	
	protected void editForm(){
		setFormEnabled(true);
	}
	
	/**
	 * Only LField rows change; the radio groups and buttons stay usable either way.
	 */
	protected void setFormEnabled(boolean enabled){
		for (int i = 0; i < fields.length; i++) fields[i].setEditable(enabled);
	}

	public void clearForm(boolean toAskUser){
		if (toAskUser){
			if (YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToClearForm")) != 0) return;
		}
		// C.clearForm is handed the whole panel.
		C.clearForm(this);
		// C.clearForm passes over radio groups and check boxes, so a new patient would keep the
		// previous one's choices: they are emptied here.
		for (int i = 0; i < buttonGroups.size(); i++) buttonGroups.get(i).clearSelection();
		((JCheckBox)fields[iAddToReminder].jfield).setSelected(false);
		patientId = null;
		
		// Afterwards the code shows "0" and the city and state come from the main setups. The flag
		// is reset after these setText calls, and the form is left editable for a new entry.
		loadDefault();
		setFotoDefault();
		setFormEnabled(true);
		setChangesAreSaved(true);
	}
	
	private void loadDefault(){
		((JFormattedTextField)fields[Tab_Patient.iCode].jfield).setText("0");
		((JTextField)fields[Tab_Patient.iCity].jfield).setText(Setups.getMainSetupByName("PatientCity", "String").toString());
		((JTextField)fields[Tab_Patient.iState].jfield).setText(Setups.getMainSetupByName("PatientState", "String").toString());
	}
	
	/**
	 * Escape leads here. With unsaved changes, answer -2 keeps the form, -1 discards and clears,
	 * and 0 saves and clears only if the save succeeds; other answers leave the form untouched.
	 */
	protected void closeDialog(){
		if (!getChangesAreSaved()){
			switch (YesOrNoCancelDialog.showIt(Lang.getCaption("KsaveChanges"), 3, 2)){
				case -2: return;
				case -1: clearForm(false);
					break;
				case 0: if (!saveForm(true)) return;
						clearForm(false);
					break;
			}
		}else{
			clearForm(false);
		}
	}
	
	/**
	 * Program → Save and Ctrl+S save the form as the tab's own Save button does.
	 */
	public boolean saveForm() {
		return saveForm(true);
	}

	/**
	 * The left-panel selection step runs even when the save failed, as long as the code field
	 * holds a code above 0.
	 */
	public boolean saveForm(boolean showMessage){//the patient "id" determines if it is to be a new record (insert) or to make an edit (update)
		boolean result = saveFormAction(showMessage);
		Long patientCode = (Long)((JFormattedTextField)fields[iCode].jfield).getValue();
		if (patientCode == null) {patientCode = (long)0;}
		// Clearing the search text first lets the row whose column 2 equals the code be selected.
		if (patientCode > 0){
			C.leftPanel.jtfFindPatient.setText("");
			int row = C.tableModelPatient.getRowByValue(patientCode, 2);
			C.leftPanel.tablePatient.setSelectedRow(row);
		}
		// Only a successful save returns to the registry, and the one-shot flag is cleared before
		// the switch.
		if ((result) && (isForRezervTime)){
			isForRezervTime = false;
			C.mainFrame.rightPanel.tabPane.setSelectedComponent(C.tabRegistry);
			day.showPatientOrToggleEntry(false);
		}
		return result;
	}
	
	/**
	 * The order is: commit the formatted fields, validate, check for duplicates, insert or update,
	 * then refresh the left panel. Any early return leaves the flag unchanged and the form as it
	 * was.
	 */
	public boolean saveFormAction(boolean showMessage){//the patient "id" determines if it is to be a new record (insert) or to make an edit (update)
		// Non-empty, non-dictionary formatted fields are committed so getValue reflects the typed
		// text. A parse failure aborts with the invalid-entry warning.
		for (int i = 0; i < fields.length; i++) {
			if ((fields[i].jfield != null) && (fields[i].jfield instanceof JFormattedTextField) && 
					(!((JTextField)fields[i].jfield).getText().equals("")) && (fields[i].dic == null)){
				try{
					((JFormattedTextField) fields[i].jfield).commitEdit();
				}catch (Exception e) {JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KEnteredInvalidDate") + " (" + ((JTextField)fields[i].jfield).getText() + ").", "", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		
		// checkInputData also copies widget contents into each LField value, which the insert or
		// update below writes.
		if (!checkInputData()) return false;
		fields[iFName].jfield.requestFocus();

		// Columns that are not LField rows go in additionalValues: one value per radio group plus
		// the edit time and user.
		ArrayList<ValuePair> additionalValues = new ArrayList<ValuePair>();
		for (int i = 0; i < buttonGroups.size(); i++) {additionalValues.add(new ValuePair(buttonGroups.get(i).field, buttonGroups.get(i).getValue()));}
		additionalValues.add(new ValuePair("data_edit", new Date()));
		additionalValues.add(new ValuePair("user_id_edit", Password.userid));
		
		// The image column is written only after a load or delete. A result that is an IOException
		// aborts the save, and a null image is written as null.
		if (imagePatientChanged){
			Object obj = KImage.getImageStreamForSaving(jLabelImage.getImagePrimar());
			if ((obj != null) && (obj instanceof IOException)) return false;
			additionalValues.add(new ValuePair("image", obj));
		}
		
		boolean updateResult = false;
		ValuePair []valuesWhere = null;
		Long patientCode = (Long)((JFormattedTextField)fields[iCode].jfield).getValue();//the patient code for display in the patients list
		if (patientCode == null) patientCode = (long)0;
		
		String query;
		// Code 0 means no code. Duplicates are then matched on last name, first name and birthday,
		// and the query string here serves only as text for the error message.
		boolean checkByName = (patientCode == 0);
		if (checkByName){
			query = "select id from patient where lastname, firstname, birthday and data_out is null";
			ValuePair []valuesWhereName = {new ValuePair("lastname", C.getBigLetters(((JTextField)fields[iLName].jfield).getText())),
					new ValuePair("firstname", C.getBigLetters(((JTextField)fields[iFName].jfield).getText())),
					new ValuePair("birthday", KDate.getMysqlString(((JDateChooser)fields[iBirthday].jfield).getDate()))};
			ArrayList<String> dataOutField = new ArrayList<String>();
			dataOutField.add("data_out");
			MyCon.resultset1 = Mysql.makeSelect("patient", new String[]{"id"}, dataOutField, valuesWhereName, null);
		} else{
			// With a code, any other row that has the same kod and a null data_out blocks the
			// save. The current patient's own id is excluded when editing.
			query = "select id from patient where kod = " + patientCode + " and data_out is null";
			if (patientId != null) {query += " and id <> " + patientId;}
			MyCon.resultset1 = MyCon.executeQuery(query);
		}

		try{
			while (MyCon.resultset1.next()){
				// In the name search, column 2 is data_out; rows with it set are skipped, and so is
				// this patient's own row when editing. Any other returned row blocks the save.
				if (checkByName && ((MyCon.resultset1.getObject(2) != null) || Long.valueOf(MyCon.resultset1.getLong(1)).equals(patientId))) continue;
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KrowWithThisCodeAlreadyExists"), "", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}catch (Exception e) {MyCon.showError(e, "Error while checking for patient existance.", query); return false;}
		
		// true means a new record. updatePatientTable uses it to insert a left-panel row instead
		// of updating one.
		boolean insertOrEdit = (patientId == null);
		
		// For a new patient with a code, the insurance group is set from the lookup's strahovka
		// value, with a warning when it is 0. A failed lookup only shows an error, and the insert
		// still proceeds.
		if (patientId == null){
			if ((patientCode != null) && (patientCode != 0)){
				Properties patientData = Access.getPacientData(patientCode);
				if (patientData != null){
					((JDateChooser)fields[iCheckInsurance].jfield).getDate();
					// new Integer throws NumberFormatException for a missing or non-numeric
					// strahovka. That exception leaves this method and is reported by
					// buttonListener.
					Integer insured = new Integer(patientData.getProperty("strahovka"));
					
					buttonGroups.get(iButtonGroupInsurance).setValue(insured);
					
					if ((insured == null) || (insured == 0))
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotInsured"), "", JOptionPane.WARNING_MESSAGE);	
				}else{
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcheckingForInsuranceWasNotPerformed"), "", JOptionPane.ERROR_MESSAGE);
				}
			}
			additionalValues.add(new ValuePair("data_in", new java.util.Date()));
			additionalValues.add(new ValuePair("user_id_in", Password.userid));
			
			// Up to five attempts are made, each with a fresh id from Mysql.getNewId. A null id
			// aborts at once, and if all five inserts fail, updateResult stays false.
			int i = -1;
			Long newId;
			
			while (++i < 5){
				newId = Mysql.getNewId("patient", "id");
				if (newId == null){
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KdataAren'tSaved"));
					return false;
				}
				// The id pair is always the last element, so a retry removes the previous
				// attempt's id before adding the new one.
				if (i > 0){
					additionalValues.remove(additionalValues.size() - 1);
				}
				additionalValues.add(new ValuePair("id", newId));
				
				updateResult = Mysql.makeInsert("patient", fields, additionalValues, true);
				
				if (updateResult){
					patientId = newId; 
					break;
				}
			}
		}else{
			// An existing record is updated by its id, with the same fields and additionalValues
			// as the insert.
			valuesWhere = new ValuePair[] {new ValuePair("id", patientId)};
			updateResult = Mysql.makeUpdate("patient", fields, additionalValues, valuesWhere);
		}
		if (updateResult){
			// An empty code field with no value is normalised to "0" on screen and Long 0 in the
			// value.
			if ((((JTextField)fields[iCode].jfield).getText().equals("")) && (fields[iCode].value == null)) {((JTextField)fields[iCode].jfield).setText("0"); fields[iCode].value = new Long(0);}
			setChangesAreSaved(true);
			updatePatientTable(insertOrEdit, patientId);
			insertOrEdit = false;
			deleteTempImageFile();

			if (showMessage) JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#009900>" + Lang.getCaption("KinsertingSuscessful"));
		}else{
			JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#880000>" + Lang.getCaption("KerrorInsert"), "", JOptionPane.ERROR_MESSAGE);
		}
		// checkForEnteredPhone wrote "0" into empty phone fields for storage, and this shows them
		// blank again.
		trimPhoneFields();
		// A failed save leaves the form marked unsaved and editable. Only success switches it to
		// read-only.
		setChangesAreSaved(updateResult);
		if (updateResult) setFormEnabled(false);
		
		return updateResult;
	}
	
	/**
	 * Returns true when there is no temporary file to delete.
	 */
	boolean deleteTempImageFile(){
		if ((tempImageFile != null) && (tempImageFile.exists())){
			return tempImageFile.delete();
		}
		return true;
	}
	
	/**
	 * For each row in order: trim plain String text, require compulsory text or dates, then copy
	 * the widget content into value. The first failure warns and returns false, with earlier rows
	 * already updated.
	 */
	boolean checkInputData(){
		for (int i = 0; i < fields.length; i++){
			JComponent field = fields[i].jfield;
			if (fields[i].type == String.class) {((JTextField)field).setText(((JTextField)field).getText().trim());}	
			if (fields[i].compulsory) {
				if (field instanceof JTextField){
					if (((JTextField)field).getText().length() == 0){
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcompulsoryField"), Lang.getCaption("KWarning"), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}else if (field instanceof JDateChooser){
					if (((JDateChooser)field).getDate() == null){
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KcompulsoryField"), Lang.getCaption("KWarning"), JOptionPane.WARNING_MESSAGE);
						return false;
					}
				}
			}
			// This sits inside the loop, so the phone check runs once per row, and a form without
			// any phone fails at the very first row.
			if (!checkForEnteredPhone()) return false;
			// Dictionary rows keep the value set by setupValue, determineField or setFamilyDoctor.
			// Upper and lower strings are stored as plain strings, while first-capital names stay
			// MyCon.FirstBigString objects.
			if (fields[i].dic == null){
				if (fields[i].type == String.class) {fields[i].value = ((JTextField)field).getText();}
				else if (fields[i].type == MyCon.FirstBigString.class) {fields[i].value = new MyCon.FirstBigString(((JTextField)field).getText());}
				else if (fields[i].type == MyCon.UpperString.class) {fields[i].value = new MyCon.UpperString(((JTextField)field).getText()).getString();}
				else if (fields[i].type == MyCon.LowerString.class) {fields[i].value = new MyCon.LowerString(((JTextField)field).getText()).getString();}
				else if (fields[i].type == Date.class) {fields[i].value = ((JDateChooser)field).getDate();}
				else if (fields[i].type == Boolean.class) {fields[i].value = ((JCheckBox)fields[i].jfield).isSelected();}
				// An emptied number field stores no value, not the one it held before.
				else {fields[i].value = ((JTextField)field).getText().equals("") ? null : ((JFormattedTextField)field).getValue();}
			}
		}
		return true;
	}
	
	/**
	 * Blank phone fields are rewritten to "0". The result is true if any phone holds something
	 * else; for example "", " 555 " and "0" become "0", "555" and "0" and give true.
	 */
	boolean checkForEnteredPhone(){
		boolean flagPhoneEntered = false;
		for (int i = 0; i < phoneFields.length; i++){
			String phoneText = ((JTextField)fields[phoneFields[i]].jfield).getText().trim();
			// "0" stands for no number in the database, and trimPhoneFields turns it back into
			// blank on screen.
			if (phoneText.equals("")) {phoneText = "0";}
			((JTextField)fields[phoneFields[i]].jfield).setText(phoneText);
			if ((phoneText.equals("")) || (phoneText.equals("0"))) continue;
			
			flagPhoneEntered = true;
		}
		if (!flagPhoneEntered){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouDidntCellAnyPhone"), "", JOptionPane.WARNING_MESSAGE);
		}
		return flagPhoneEntered;
	}
	
	/**
	 * Only an exact "0" is blanked; other text is left as it is.
	 */
	void trimPhoneFields(){
		for (int i = 0; i < phoneFields.length; i++){
			String phoneNumber = ((JTextField)fields[phoneFields[i]].jfield).getText();
			if (phoneNumber.equals("0")) {((JTextField)fields[phoneFields[i]].jfield).setText("");}
		}
	}
	
	/**
	 * Keeps the left panel's patient model in step with the saved record. Column 0 holds "LAST
	 * FIRST", column 1 the id and column 2 the code.
	 */
	void updatePatientTable(boolean insertOrEdit, Long patientId){
		if (patientId == null){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientNotChosen"), "", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// The name is built from the stored values, which checkInputData has just filled.
		String patientUpperName = MyCon.UpperString.getStringValue(fields[iLName].value) + " " + MyCon.UpperString.getStringValue(fields[iFName].value);
		
		int row;
		// A new patient gets a fresh row at its alphabetical place. An edited patient must already
		// have a row keyed by its id in column 1.
		if (insertOrEdit){
			row = getRowForNewPatient(patientUpperName);
		}else{
			row = C.tableModelPatient.getKeyRow(patientId, 1);
			if (row < 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientIsNotDetermined"));
				return;
			}
		}
		if (row > -1){
			C.tableModelPatient.setValueAt(patientUpperName, row, 0);
			C.tableModelPatient.setValueAt(patientId, row, 1);
			C.tableModelPatient.setValueAt(((JFormattedTextField)fields[iCode].jfield).getValue(), row, 2);
		}

		// For inserts, the new row is selected in view order, since sorting or filtering may move
		// it. A row hidden from the view gives -1 and ends here.
		if (insertOrEdit) {
			int rowToSelect = C.leftPanel.tablePatient.convertRowIndexToView(row);
			if (rowToSelect < 0) return;
			C.leftPanel.tablePatient.setRowSelectionInterval(rowToSelect, rowToSelect);
			
			// When the one-shot timer fires, the viewport scrolls to the top of the last model
			// row's cell.
			ActionListener listenerForTimerForPatientScroll = new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Rectangle viewPort = C.leftPanel.tablePatient.getCellRect(C.tableModelPatient.getRowCount() - 1, 0, true);
					Point point = new Point(0, viewPort.y);
					C.leftPanel.scrollPatient.getViewport().setViewPosition(point);
				}
			};
			// Starting a Swing Timer with a 1 ms delay runs the scroll on the event thread after
			// the pending work, including the row insertion and selection above.
			Timer timerForPatientScroll = new Timer(1, listenerForTimerForPatientScroll);
			timerForPatientScroll.start();
			timerForPatientScroll.setRepeats(false);
		}		
	}

	/**
	 * The scan is linear and uses case-sensitive String.compareTo. For example, "B A" goes before
	 * "C A" and after "A Z", and an empty table or a name greater than all others appends at the
	 * end.
	 */
	int getRowForNewPatient(String newPatientUpperName){//insert a new empty row into the patient's table at the alphabetical position of the name
		int rowToInsert = C.tableModelPatient.getRowCount();
		for (int row = 0; row < C.tableModelPatient.getRowCount(); row++){
			String patientName = (String)C.tableModelPatient.getValueAt(row, 0);
			// Assumes column 0 holds Strings. A null name there would throw from compareTo.
			if (newPatientUpperName.compareTo(patientName) < 0){
				rowToInsert = row;
				break;
			}
		}
		C.tableModelPatient.insertEmptyRow(rowToInsert);
		return rowToInsert;
	}
		
	/**
	 * keyTyped receives characters, and VK_ENTER and VK_ESCAPE equal the '\n' and escape
	 * characters. Enter saves and Escape closes through closeDialog.
	 */
	protected KeyListener keyListener = new KeyListener(){
		public void keyTyped(KeyEvent ke){
			switch (ke.getKeyChar()) {
			case KeyEvent.VK_ENTER: saveForm(true);
				break;
			case KeyEvent.VK_ESCAPE: closeDialog();
				break;
			}
		}
		public void keyPressed(KeyEvent ke){}
		public void keyReleased(KeyEvent ke){}
	};

	/**
	 * Key events go to the focused component, so the listener is added to every descendant
	 * recursively; Swing components are Containers and are recursed into too.
	 */
	protected void addKeyListenerToAllComponents(Container container, KeyListener keyListener){
		for (int i = 0; i < container.getComponentCount(); i++){
			Component comp = container.getComponent(i);
			comp.addKeyListener(keyListener);
			if (!(comp instanceof Container)) continue;
			addKeyListenerToAllComponents((Container)comp, keyListener);
		}
	}
	
	public String getEMail(int selRow, LeftPanel.JTableWithHighlight jtable, String fieldName){//for the patient opened in the form, the value in the form is used (it may be not yet saved)
		// Only the patient table is checked against the form. Any other table, or a row other than
		// the selected one, goes to the table column or the database.
		if (jtable.tableName.equals("patient")){
			int tableRow = C.leftPanel.tablePatient.getSelectedRow();	
			if (tableRow == selRow){
				return ((JTextField)fields[iEMail].jfield).getText();
			}			
		}
		return getEMailOrSMSFromDataBase(selRow, jtable, fieldName, 0);
	}
	
	public String getSMS(int selRow, LeftPanel.JTableWithHighlight jtable, String fieldName){//for the patient opened in the form, the value in the form is used (it may be not yet saved)
		int tableRow = jtable.getSelectedRow();	
		String number = null;
		// Here the check compares the table object itself, and spaces are removed only from the
		// number typed in the form.
		if ((jtable == C.leftPanel.tablePatient) && (selRow == tableRow)){
			number = ((JTextField)fields[iPhoneMobile].jfield).getText().replace(" ", "");
		}else{
			number = getEMailOrSMSFromDataBase(selRow, jtable, fieldName, 1);
		}
		// No number or no abonent from EMail.determineSMSAbonent means no address; otherwise the
		// abonent is appended to the number.
		if ((number == null) || (number.equals(""))) return null;
		String abonent = EMail.determineSMSAbonent(number);
		if (abonent == null) return null;
		
		return number + abonent;
	}
	
	/**
	 * Like getSMS, but the number always comes from the database and must be exactly 12
	 * characters, or a warning is shown and null returned.
	 */
	public String getSMSById(Long patientId, String tableName, String fieldName){
		String number = getEMailOrSMSFromDatabaseById(patientId, tableName, fieldName);
		if ((number == null) || (number.equals(""))) return null;
		
		if (number.length() != 12){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KincorrectCellular") + " (" + number + "). " + Lang.getCaption("KnumberMustBe12CharactersInLength"), "", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		String abonent = EMail.determineSMSAbonent(number);
		if (abonent == null) return null;		
				
		return number + abonent;
	}

	/**
	 * kindOfMessage 0 is e-mail and 1 is SMS. An e-mail is read straight from the table when it
	 * has an e-mail column; otherwise the row's id goes to the database.
	 */
	String getEMailOrSMSFromDataBase(int selRow, LeftPanel.JTableWithHighlight jtable, String fieldName, int kindOfMessage){
		if (kindOfMessage == 0){
			if (jtable.columnWithEmail > -1){
				return (String)jtable.getValueAt(selRow, jtable.convertColumnIndexToView(jtable.columnWithEmail));
			}
		}
		Object id = jtable.getValueAt(selRow, jtable.convertColumnIndexToView(jtable.columnWithId));
		if (id == null) return null; 
		// The id column may hold Integer or Long; an Integer is widened to Long.
		Long patientId = ((id instanceof Long) ? (Long)id : new Long((Integer)id));
		
		return getEMailOrSMSFromDatabaseById(patientId, jtable.tableName, fieldName);
	}
	
	/**
	 * Returns the first column of the first matching row, or null for a null id, no result, no row
	 * or an SQL error.
	 */
	public String getEMailOrSMSFromDatabaseById(Long patientId, String tableName, String fieldName){
		if (patientId == null) return null;
		
		// Field and table names are concatenated into the query. The result goes into the static
		// MyCon.resultset1 used by other queries too, so it must be read before another query
		// runs.
		String query = "select " + fieldName + " from " + tableName + " where ID=" + patientId;
		MyCon.resultset1 = MyCon.executeQuery(query);
		if (MyCon.resultset1 == null) return null;
		try{
			if (!MyCon.resultset1.next()) return null;
			return MyCon.resultset1.getString(1);
		}catch (SQLException e) {JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorGettingEMail"), "", JOptionPane.ERROR_MESSAGE); return null;}
	}

	
	/**
	 * C.computeAge receives the birthday chooser's date, which is null when no date is set.
	 */
	public Integer getAge(){
		return C.computeAge(((JDateChooser)fields[iBirthday].jfield).getDate());
	}
	
	/**
	 * Returns false both for female and for no selection, since only the male button is read. The
	 * other getters below work the same way with their "yes" button.
	 */
	public boolean getGender(){
		return jrbGenderM.isSelected();
	}
	
	/**
	 * These setters always select one of the two buttons; none of them can return a group to no
	 * selection.
	 */
	public void setGender(boolean bool){
		if (bool) {jrbGenderM.setSelected(true);}
		else{jrbGenderF.setSelected(true);}
	}
	
	public boolean getInsurance(){
		return jrbInsuranceYes.isSelected();
	}
	
	public void setInsurance(boolean bool){
		if (bool) {jrbInsuranceYes.setSelected(true);}
		else{jrbInsuranceNo.setSelected(true);}
	}

	public boolean getPensioneer(){
		return jrbPensioneerYes.isSelected();
	}
	
	public void setPensioneer(boolean bool){
		if (bool) {jrbPensioneerYes.setSelected(true);}
		else{jrbPensioneerNo.setSelected(true);}
	}
	
	public boolean getInvalid(){
		return jrbInvalidYes.isSelected();
	}
	
	public void setInvalid(boolean bool){
		if (bool) {jrbInvalidYes.setSelected(true);}
		else{jrbInvalidNo.setSelected(true);}
	}
	
	public boolean getSeakLeave(){
		return jrbSeakLeaveYes.isSelected();
	}
	
	public void setSeakLeave(boolean bool){
		if (bool) {jrbSeakLeaveYes.setSelected(true);}
		else{jrbSeakLeaveNo.setSelected(true);}
	}
	
	/**
	 * Finds the family doctor in the doctors dictionary by code, creating a dictionary record when
	 * it is missing. It then stores the doctor id as the field value and shows the name text.
	 */
	public void setFamilyDoctor(Properties properties){
		W.makeDicDoctors();
		String doctorCode = properties.getProperty("doctor_kod");
		String doctorName = properties.getProperty("doctor_name");
		int doctorSpecialityId = 16;
		// Column 1 of the dictionary model holds the doctor code, which is compared as the String
		// from the properties.
		int doctorRow = W.dicDoctors.dtm.getKeyRow(doctorCode, 1);		
		if (doctorRow < 0){
			// Positions 0 to 3 line up with fieldList indexes. The id column is skipped so the
			// insert supplies it, and fields past index 3 stay null.
			Object []valuesToInsert = {null, doctorCode, doctorName, doctorSpecialityId};
			ValuePair []valuePairs = new ValuePair[W.dicDoctors.dtm.fieldList.length];
			int lastFieldIndex = 3;
			for (int i = 0; i <= lastFieldIndex; i++){
				if (i == W.dicDoctors.dtm.iColumnWithId) continue;
				valuePairs[i] = new ValuePair(W.dicDoctors.dtm.fieldList[i], valuesToInsert[i]);
			}
			W.dicDoctors.dtm.insertRecord(valuePairs, null);
			// Assumes insertRecord appends the new record as the model's last row.
			doctorRow = W.dicDoctors.dtm.getRowCount() - 1;
		}
		// This id is only held in the field until the next save writes it.
		Long docId = (Long)W.dicDoctors.dtm.getValueAt(doctorRow, DicDoctors.iId);
		fields[iFamilyDocID].value = docId;//written to the database on "Save"
		((JTextField)fields[iFamilyDocID].jfield).setText((String)W.dicDoctors.dtm.getValueAt(doctorRow, DicDoctors.iText));
	}
}
