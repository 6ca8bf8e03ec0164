/*
 * Builds and drives a Swing form for one sick leave sheet, laid out with absolute positions. The
 * doctor part holds checkboxes, text fields and date choosers kept in sync in pairs, and a hidden
 * lower part is shown only for printing. The current patient's stored sheets are loaded into
 * tableModelSickLeave, whose columns are read by index when showOldSickLeave copies a row into the
 * fields and when editButton and deleteButton check the sent markers. Three values carry state
 * between calls: allowEdit gates saving and most mouse edits, oldSickLeaveView makes saveForm
 * update the shown row instead of inserting one, and PatientID lets activeSickLeave notice a new
 * patient and reset the form through newButton.
 */
package V.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.DicStandard;
import K.tabs.Tab_Patient;

import V.Setups;
import V.sql;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tab with the sick leave blank.
 */

public class Blank_SickLeave extends KPanel{

   	private static final long serialVersionUID = 1L;
	/**
	 * Checked first by activeSickLeave and setDoctor, which both return false at once while it is
	 * false; nothing in this class sets it, so it must be switched on from outside before the form
	 * fills itself.
	 */
	public boolean isVisible = false;
	/**
	 * True while a stored sheet from tableModelSickLeave is on screen; showOldSickLeave sets it,
	 * saveForm then updates that row by its id instead of inserting, and newButton and
	 * deleteButton set it back to false.
	 */
	public boolean oldSickLeaveView = false;
	/**
	 * Edit mode: saveForm refuses to save while false, and the typeTherapy, clearDate and decision
	 * opener listeners ignore clicks. activeSickLeave, newButton and editButton switch it on; the
	 * navigation buttons and every finished save switch it off.
	 */
	public boolean allowEdit = false;
	/**
	 * Outcome of the last Mysql.makeUpdate or Mysql.makeInsert in saveForm; it picks the success
	 * or error message shown there.
	 */
	public boolean result;
	/**
	 * Patient whose sheet the form holds; 0 means none. activeSickLeave compares it with the left
	 * panel's selected patient to spot a change, and saveForm refuses any value below 1.
	 */
	public long PatientID = 0;
	/**
	 * Static, so every VTextField in every instance of this form gets the same grey background
	 * from its constructor.
	 */
	public static Color colorTextFieldBackground = new Color(220, 220, 220);
	/**
	 * Index of the stored sheet in tableModelSickLeave that showOldSickLeave displays; the
	 * navigation buttons keep it between 0 and rowCount-1 when there are rows.
	 */
	private int rowOldSickLeave;
	/**
	 * Database ids picked from the reason and decision dictionaries; 0 means nothing picked, which
	 * is the value clearSickLeaveFields restores.
	 */
	private long idReasonDisability, idDecisionDisability;
	/**
	 * FillDoctor is the bordered frame with the title around the doctor part; lRemaind captions
	 * the reminder date set up in setupFields.
	 */
	private JLabel FillDoctor=null, lRemaind;
	/**
	 * Separator lines that clearForPrint shows only in the print layout; they start hidden.
	 */
	private VLabel lLine1, lLine2, lLine3;
	private JLabel lCompany;
	/**
	 * Holds the database id of a stored sheet and is empty for a new one; saveForm, editButton and
	 * deleteButton use its text as the row key.
	 */
	private VTextField TFNamber;
	private VTextField TFRemaindDate;
	private VCheck CheckDiseaseN, CheckDeliveryN,CheckNursingN, CheckPrimary, CheckAdoptingN, CheckContinuation;
	/**
	 * Each chooser is paired with a text field: picking a date writes its KDate text into the
	 * field, and removing text from the field clears the chooser's date.
	 */
	private VdateChooser jdcDateRemaind, jdcDateDelivery, jdcDateDisability, jdcDateIgnoringTherapy,
	                     jdcDatePeriod11, jdcDatePeriod12, jdcDatePeriod21, jdcDatePeriod22, jdcDatePeriod31, jdcDatePeriod32;
	private VTextField TFSupposedDateDelivery,  TFBeginDatePrimDisability,
	                   TFPersonalIDInsured, TFFirstNInsured, TFLastNInsured,
	                   TFPersonalIDNursing, TFFirstNNursing, TFLastNNursing;
	/**
	 * Created on the first click of their opener labels and then kept, so each dictionary is
	 * prepared once per form.
	 */
	private DicStandard dicReason, dicDecision;
	private JLabel openerReason, openerDecision;
	private VTextField TFReasonDisability1, TFReasonDisability2,
	                   TFTypeTherapy1, TFPeriod11, TFPeriod12,
 	                   TFTypeTherapy2, TFPeriod21, TFPeriod22,
 	       			   TFTypeTherapy3, TFPeriod31, TFPeriod32,
 	       			   TFIgnoringTherapy;
	private VCheck CheckUseAlcogol, CheckOtherTherapyIgnoging, CheckFailAppear, CheckDiseaseInjure;
	private VCheck CheckDecisionSKA;
	private VTextField TFDecision1, TFDecision2,
					   TFForwardSKA, TFDateSKA;
	private VdateChooser jdcDateForwardSKA, jdcDateSKA;
	private VTextField TFRegistrationNamber, TFName, TFAddress, TFPhone;
    public  AnythingTableModel tableModelSickLeave;
	private VTextField TFDoctorSpeciality, TFDoctorCode, TFDoctorName;
	private VCheck CheckSendNow;
	/**
	 * Extra columns for the update in saveForm; it only holds the reason id when a reason was
	 * picked, and is null otherwise.
	 */
	private ArrayList<ValuePair> additionalValues;
	/**
	 * Lower part of the printed sheet, placed under the doctor part and shown only when
	 * clearForPrint hides the editing aids.
	 */
	private Blank_SickLeave_Other sickleaveOther;


/**
 *  Konstruktor.
 */
public Blank_SickLeave() {
	// The field initializers typeTherapy, clearDate and documentListener have already run at this
	// point, because Java runs instance initializers before the constructor body, so initialize
	// can attach them to the components it builds.
	initialize();
}
/**
 * Komponentide kujundamine.
 */
private void initialize() {

	// With no layout manager every component is placed by setBounds; the panel spans about 580 by
	// 939 pixels, the height of lLine3.
	setLayout(null);
	setBackground(C.backgroundSickLive);

		// Runs first so the reminder controls exist; clearSickLeaveFields resets TFRemaindDate and
		// would fail if it were still null.
		setupFields();

//    ВРАЧЕБНАЯ ЧАСТЬ
    FillDoctor = new JLabel();
	// The doctor part covers x 50 to 580 and y 0 to 520; lLine1 at y 519 and sickleaveOther from y
	// 519 to 939 continue directly below it.
	FillDoctor.setBounds(new Rectangle(50, 0, 530, 520));
	FillDoctor.setBorder(BorderFactory.createLineBorder(Color.black,1));
	FillDoctor.setFont(new  java.awt.Font("Tahoma", Font.BOLD, 12));
	FillDoctor.setVerticalAlignment(JLabel.TOP);
	FillDoctor.setText("   TÖÖVÖIMETUSLEHT");
	add(FillDoctor);

	JLabel lDoctor = new JLabel();
	lDoctor.setIcon(C.imageSickLeave1);
	lDoctor.setBounds(new Rectangle(10, 120, 30, 200));
	add(lDoctor);

	lCompany = new JLabel();
	lCompany.setIcon(C.imageSickLeave2);
	lCompany.setBounds(new Rectangle(10, 560, 30, 200));
	// Hidden in the editing layout; clearForPrint(false) shows it together with the lower part.
	lCompany.setVisible(false);
	add(lCompany);

	JLabel lInsured = new JLabel();
	lInsured.setIcon(C.imageSickLeave3);
	lInsured.setBounds(new Rectangle(10, 824, 30, 112));
	add(lInsured);

	//разделяющие линии
	lLine1 = new VLabel("");
	lLine1.setBounds(new Rectangle(0, 519, 580, 1));
	lLine1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0),1));
	lLine1.setVisible(false);
	add(lLine1);

	lLine2 = new VLabel("");
	lLine2.setBounds(new Rectangle(0, 820, 580, 1));
	lLine2.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0),1));
	lLine2.setVisible(false);
	add(lLine2);

	lLine3 = new VLabel("");
	lLine3.setBounds(new Rectangle(0, 0, 1, 939));
	lLine3.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0),1));
	lLine3.setVisible(false);
	add(lLine3);

	VLabel Number = new VLabel("Nr");
	Number.setBounds(new Rectangle(480, 3, 20, 22));
	add(Number);
	// Getters such as getTFNamber create, size and return their component and the caller adds it;
	// the void builders further down (getTFReasonDisability, getTFDecision and others) add their
	// components themselves.
	add(getTFNamber());

	//тип листка нетрудоспособности
	add(getCheckNursingN());
	add(getCheckPrimary());
	add(getCheckAdoptingN());
	add(getCheckContinuation());

	VLabel SupposedDateDelivery = new VLabel("Eeldatav sünnitamiskuupäev");
	SupposedDateDelivery.setBounds(new Rectangle(320, 34, 210, 22));
	add(SupposedDateDelivery);
	add(getTFSupposedDateDelivery());

	add(getCheckDiseaseN());
	add(getCheckDeliveryN());

	VLabel BeginDatePrimDisability = new VLabel("Esmase lehe töövabastuse alguskuupäev");
	BeginDatePrimDisability.setBounds(new Rectangle(260, 78, 225, 22));
	add(BeginDatePrimDisability);
	add(getTFBeginDatePrimDisability());

	VLabel PersonalIDInsured = new VLabel("Kindlustatu isikukood");
	PersonalIDInsured.setBounds(new Rectangle(60, 100, 120, 22));
	add(PersonalIDInsured);
	add(getTFPersonalIDInsured());

	VLabel FirstNInsured = new VLabel("Eesnimi");
	FirstNInsured.setBounds(new Rectangle(60, 122, 60, 22));
	add(FirstNInsured);
	add(getTFFirstNInsured());

	VLabel LastNInsured = new VLabel("Perekonnanimi");
	LastNInsured.setBounds(new Rectangle(320, 122, 80, 22));
	add(LastNInsured);
	add(getTFLastNInsured());

	VLabel PersonalIDNursing = new VLabel("Hooldatava isikukood");
	PersonalIDNursing.setBounds(new Rectangle(60, 144, 120, 22));
	add(PersonalIDNursing);
	add(getTFPersonalIDNursing());

	VLabel FirstNNursing = new VLabel("Eesnimi");
	FirstNNursing.setBounds(new Rectangle(60, 166, 60, 22));
	add(FirstNNursing);
	add(getTFFirstNNursing());

	VLabel LastNNursing = new VLabel("Perekonnanimi");
	LastNNursing.setBounds(new Rectangle(320, 166, 80, 22));
	add(LastNNursing);
	add(getTFLastNNursing());

	VLabel ReasonDisability = new VLabel("Tööst vabastamise põhjus");
	ReasonDisability.setBounds(new Rectangle(60, 188, 148, 22));
	add(ReasonDisability);
	// Adds the reason opener and both reason fields itself, so no add call wraps it.
	getTFReasonDisability();

	VLabel TypeTherapy = new VLabel("Ravi liik           Töövabastuse periood                        Ravi eiramised");
	TypeTherapy.setBounds(new Rectangle(60, 210, 390, 22));
	add(TypeTherapy);
	getTFIgnoringTherapy();
	// Builds three rows of therapy type plus begin and end date; the decision opener later reads
	// the end dates of these rows.
	getTFTypeAndPeriodTherapy();

	VLabel Decision = new VLabel("Otsus lehe lõpetamisel");
	Decision.setBounds(new Rectangle(60, 320, 130, 22));
	add(Decision);
	getTFDecision();

	VLabel ForwardSKA = new VLabel("Suunatud SKA-sse");
	ForwardSKA.setBounds(new Rectangle(389, 320, 120, 22));
	add(ForwardSKA);
	// Adds both SKA date pairs and the prolong box; the DateSKA caption added below sits next to
	// the decision date pair built here.
	getTF_SKA();

	VLabel DateSKA = new VLabel("SKA otsuse tegemise kuupäev");
	DateSKA.setBounds(new Rectangle(60, 342, 180, 22));
	add(DateSKA);

	VLabel RegistrationNamber = new VLabel("Tervishoiuteenuse osutaja registrikood / isikukood");
	RegistrationNamber.setBounds(new Rectangle(60, 364, 300, 22));
	add(RegistrationNamber);
	// Creates and prefills the four clinic fields; the Name, Address and Telefon captions below
	// sit beside them.
	getTFforClinicInfo();

	VLabel Name = new VLabel("Nimetus");
	Name.setBounds(new Rectangle(60, 386, 60, 22));
	add(Name);

	VLabel Address = new VLabel("Aadress");
	Address.setBounds(new Rectangle(60, 406, 60, 22));
	add(Address);

	VLabel Telefon = new VLabel("Telefon");
	Telefon.setBounds(new Rectangle(60, 428, 60, 22));
	add(Telefon);

	VLabel DoctorSpeciality = new VLabel("Lehe välja andnud arsti eriala kood");
	DoctorSpeciality.setBounds(new Rectangle(60, 450, 200, 22));
	add(DoctorSpeciality);
	add(getTFDoctorSpeciality());

	VLabel DoctorCode = new VLabel("Arsti kood");
	DoctorCode.setBounds(new Rectangle(320, 450, 70, 22));
	add(DoctorCode);
	add(getTFDoctorCode());

	VLabel DoctorName = new VLabel("Arsti ees- ja perekonnanimi");
	DoctorName.setBounds(new Rectangle(60, 472, 160, 22));
	add(DoctorName);
	add(getTFDoctorName());

	VLabel DoctorSignature = new VLabel("Allkiri");
	DoctorSignature.setBounds(new Rectangle(450, 472, 60, 22));
	add(DoctorSignature);
	// The signature field is only placed and is not kept in a field, so nothing reads or clears
	// it.
	add(getTFDoctorSignature());

	VLabel DoctorSeal = new VLabel("Pitser");
	DoctorSeal.setBounds(new Rectangle(450, 494, 60, 22));
	add(DoctorSeal);

	// Occupies the area below lLine1 (50, 519, size 530 by 420) and stays hidden until
	// clearForPrint(false).
	sickleaveOther = new Blank_SickLeave_Other();
	sickleaveOther.setVisible(false);
	sickleaveOther.setBounds(new Rectangle(50, 519, 530, 420));
	add(sickleaveOther);

	// Built last; navigation, saving and deleting all read this model, and newButton fills it from
	// the database.
	makeSickLeaveTable();
}
/**
 * Meeldetuletuse kuupäev ja kohese saatmise märge.
 */
private void setupFields() {

	// Worked positions: with x 50 and shift 230 the caption is 230-120 = 110 wide, the text field
	// starts at 50+110 = 160 and the chooser button at 50+230-50 = 230.
	int x=50, y=522;
	int shift=230;
	lRemaind = new VLabel(Lang.getCaption("VsickleaveDateRemaind"));
	lRemaind.setBounds(new Rectangle(x,y,shift-120,18));
	add(lRemaind);

		jdcDateRemaind = new VdateChooser();
		// Picking a date fires the editor's "date" property and copies the formatted KDate into
		// the text field.
		jdcDateRemaind.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
	        public void propertyChange(PropertyChangeEvent e) {
	        	TFRemaindDate.setText(new KDate(jdcDateRemaind.getDate()).toString());
            }
	    });
	    jdcDateRemaind.setBounds(new Rectangle((x+shift-50), y+1, 17, 16));
	    add(jdcDateRemaind);
		TFRemaindDate = new VTextField();
	    // Deleting text clears the chooser's date; a property change is not sent when old and new
	    // values are equal, so this lets a later pick of the same date still reach the text field.
	    TFRemaindDate.getDocument().addDocumentListener(new DocumentListener() {
	        public void removeUpdate(DocumentEvent e) {jdcDateRemaind.setDate(null);}
	    	public void insertUpdate(DocumentEvent e) {}
	        public void changedUpdate(DocumentEvent e) {}
	      });
	    TFRemaindDate.setBounds(new Rectangle(x+shift-120, y, 70, 18));
	    // A right click empties the field while editing is allowed, which in turn clears the
	    // chooser through the document listener above.
	    TFRemaindDate.addMouseListener(clearDate);
	    add(TFRemaindDate);

	// The send-now box gets its caption and tooltip from Lang; clearForPrint switches its
	// visibility with the other editing aids.
	CheckSendNow = new VCheck();
	CheckSendNow.setBounds(new Rectangle(380, y, 200, 18));
	CheckSendNow.setHorizontalAlignment(JLabel.RIGHT);
	CheckSendNow.setText(Lang.getCaption("VsickleaveSendNow"));
	CheckSendNow.setToolTipText(Lang.getCaption("VsickleaveSendNowHint"));

}

private VTextField getTFNamber() {
  TFNamber = new VTextField();
  TFNamber.setBounds(new Rectangle(505, 3, 70, 18));
  // The sheet number is right aligned in its 70-pixel field.
  TFNamber.setHorizontalAlignment(JTextField.RIGHT);
  return TFNamber;}

private VCheck getCheckDeliveryN() {
  CheckDeliveryN = new VCheck();
  CheckDeliveryN.setBounds(new Rectangle(155, 30, 120, 22));
  CheckDeliveryN.setText("Sünnitusleht       ");
  // The four sheet types (disease, delivery, nursing, adopting) exclude each other: selecting one
  // calls setSelected(false) on the other three, whose own listeners then see a deselected box and
  // do nothing, so there is no cascade. Deselecting a box leaves all four clear.
  CheckDeliveryN.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              CheckDiseaseN.setSelected(false);
              CheckNursingN.setSelected(false);
              CheckAdoptingN.setSelected(false);
          }
      }
  });
  return CheckDeliveryN;
}
//Если выбран, то снимаем остальные типы листа
private VCheck getCheckDiseaseN() {
  CheckDiseaseN = new VCheck();
  CheckDiseaseN.setBounds(new Rectangle(55, 30, 100, 22));
  CheckDiseaseN.setText("Haigusleht  ");
  // Selected before its listener is attached, so this default fires nothing while the other type
  // boxes may not exist yet; it matches the default restored by clearSickLeaveFields.
  CheckDiseaseN.setSelected(true);
  CheckDiseaseN.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              CheckDeliveryN.setSelected(false);
              CheckNursingN.setSelected(false);
              CheckAdoptingN.setSelected(false);
          }
      }
  });
  return CheckDiseaseN;
}
//Если Опека, то все остальные вычистим
private VCheck getCheckNursingN() {
  CheckNursingN = new VCheck();
  CheckNursingN.setBounds(new Rectangle(55, 52, 100, 22));
  CheckNursingN.setText("Hooldusleht");
  // Same exclusion rule as the delivery box: selecting nursing clears disease, delivery and
  // adopting.
  CheckNursingN.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              CheckDiseaseN.setSelected(false);
              CheckDeliveryN.setSelected(false);
              CheckAdoptingN.setSelected(false);
          }
      }
  });
  return CheckNursingN;
}

private VCheck getCheckPrimary() {
  CheckPrimary = new VCheck();
  CheckPrimary.setBounds(new Rectangle(55, 74, 100, 22));
  CheckPrimary.setText("Esmane      ");
  // Primary is the default, set before the listener exists, matching clearSickLeaveFields.
  CheckPrimary.setSelected(true);
  // Primary and Continuation exclude each other only on selection; clicking the selected one off
  // leaves both clear.
  CheckPrimary.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              CheckContinuation.setSelected(false);
          }
      }
  });
  return CheckPrimary;
}

private VCheck getCheckAdoptingN() {
  CheckAdoptingN = new VCheck();
  CheckAdoptingN.setBounds(new Rectangle(155, 52, 120, 22));
  CheckAdoptingN.setText("Lapsendamisleht");
  CheckAdoptingN.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              // Same rule for adopting: selecting it clears disease, delivery and nursing.
              CheckDiseaseN.setSelected(false);
              CheckDeliveryN.setSelected(false);
              CheckNursingN.setSelected(false);
          }
      }
  });
  return CheckAdoptingN;
}
//Если продолжение, то снимаем "Esmane"
private VCheck getCheckContinuation() {
  CheckContinuation = new VCheck();
  CheckContinuation.setBounds(new Rectangle(155, 74, 80, 22));
  CheckContinuation.setText("Järg  ");
  CheckContinuation.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
          if (((VCheck) e.getItem()).isSelected()) {
              // Selecting Continuation clears Primary, mirroring the listener on Primary.
              CheckPrimary.setSelected(false);
          }
      }
  });
  return CheckContinuation;
}


private VTextField getTFSupposedDateDelivery() {
  jdcDateDelivery = new VdateChooser();
  // Expected delivery date pair: the chooser writes the field, and the field's document listener
  // below clears the chooser.
  jdcDateDelivery.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
     TFSupposedDateDelivery.setText(new KDate(jdcDateDelivery.getDate()).toString());
      }
  });
  jdcDateDelivery.setBounds(new Rectangle(485, 34, 17, 18));
  add(jdcDateDelivery);
	TFSupposedDateDelivery = new VTextField();
	// The chooser is created above, so removeUpdate can safely reach it as soon as the field
	// exists.
	TFSupposedDateDelivery.getDocument().addDocumentListener(new DocumentListener() {
	      public void removeUpdate(DocumentEvent e) {jdcDateDelivery.setDate(null);}
	  	public void insertUpdate(DocumentEvent e) {}
	      public void changedUpdate(DocumentEvent e) {}
	    });
	TFSupposedDateDelivery.setBounds(new Rectangle(505, 34, 70, 18));
	TFSupposedDateDelivery.addMouseListener(clearDate);
  return TFSupposedDateDelivery;
}

private VTextField getTFBeginDatePrimDisability() {
  jdcDateDisability = new VdateChooser();
  // Pair for the begin date of the primary sheet, built the same way as the delivery date pair.
  jdcDateDisability.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
     	 TFBeginDatePrimDisability.setText(new KDate(jdcDateDisability.getDate()).toString());
      }
  });
  jdcDateDisability.setBounds(new Rectangle(485, 76, 17, 18));
  add(jdcDateDisability);
  TFBeginDatePrimDisability = new VTextField();
  TFBeginDatePrimDisability.setBounds(new Rectangle(505, 76, 70, 18));
  // Clearing this field's text resets its chooser, so picking the same date again still fires a
  // change.
  TFBeginDatePrimDisability.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {jdcDateDisability.setDate(null);}
  	public void insertUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });
  TFBeginDatePrimDisability.addMouseListener(clearDate);
  return TFBeginDatePrimDisability;
}

private VTextField getTFPersonalIDInsured() {
  TFPersonalIDInsured = new VTextField();
  TFPersonalIDInsured.setBounds(new Rectangle(180, 100, 100, 18));
  return TFPersonalIDInsured;
}
//Имя кого лечим
private VTextField getTFFirstNInsured() {
  TFFirstNInsured = new VTextField();
  TFFirstNInsured.setBounds(new Rectangle(130, 122, 150, 18));
  return TFFirstNInsured;
}
//Фамилия кого лечим
private VTextField getTFLastNInsured() {
  TFLastNInsured = new VTextField();
  TFLastNInsured.setBounds(new Rectangle(420, 122, 154, 18));
  return TFLastNInsured;
}
/**
 * Данные того, за кем уход (редактируемые поля)
*/
private VTextField getTFPersonalIDNursing() {
  TFPersonalIDNursing = new VTextField();
  TFPersonalIDNursing.setBounds(new Rectangle(180, 144, 100, 18));
  // These three fields are made editable, unlike VTextField's read-only default, so the cared-for
  // person can be typed in by hand.
  TFPersonalIDNursing.setEditable(true);
  return TFPersonalIDNursing;
}

private VTextField getTFFirstNNursing() {
  TFFirstNNursing = new VTextField();
  TFFirstNNursing.setBounds(new Rectangle(130, 166, 150, 18));
  TFFirstNNursing.setEditable(true);
  return TFFirstNNursing;
}

private VTextField getTFLastNNursing() {
  TFLastNNursing = new VTextField();
  TFLastNNursing.setBounds(new Rectangle(420, 166, 154, 18));
  TFLastNNursing.setEditable(true);
  return TFLastNNursing;
}

private void getTFReasonDisability() {
  // Clickable label that opens the disability reason dictionary on a left click.
  openerReason = new JLabel("\u25ba"); //значек "указать"
  openerReason.setBorder(BorderFactory.createLineBorder(new Color(170, 170, 250),1));
  openerReason.addMouseListener( new MouseListener() {
	  public void mouseClicked (MouseEvent me) {
	  	if (me.getButton()==MouseEvent.BUTTON1) {
	  	  // The dictionary is built and prepared only on the first click and reused afterwards.
	  	  if (dicReason==null) {
	  	    dicReason = new DicStandard(W.dicReason);
	  	    dicReason.setDicSelectionOrEdition(3);
	  	    dicReason.prepare();
	  	  }
	  	  dicReason.showIt(3);
          // After showIt returns, a selectedRow of 0 or more counts as a choice: column 0 is cast
          // to the Long id, and columns 1 and 2 give the code and the name shown in the two
          // fields. A negative row leaves the earlier choice untouched.
          if(dicReason.selectedRow>=0) {
            idReasonDisability = (Long) dicReason.dtm.getValueAt(dicReason.selectedRow, 0);
            TFReasonDisability1.setText((String) dicReason.dtm.getValueAt(dicReason.selectedRow, 1));
            TFReasonDisability2.setText((String) dicReason.dtm.getValueAt(dicReason.selectedRow, 2));
            // Moving the caret to 0 shows the start of a long reason name in the narrow field.
            TFReasonDisability2.setCaretPosition(0);
        	}
	    	if(me.getClickCount()==1) {}
	  	}
	  }
	  public void mousePressed(MouseEvent me) {}
	  public void mouseReleased(MouseEvent me) {}
	  public void mouseEntered(MouseEvent me) {}
	  public void mouseExited(MouseEvent me) {}

  });
  openerReason.setBounds(new Rectangle(202, 189, 15, 15));
  add(openerReason);

   TFReasonDisability1 = new VTextField();
   // Only the short code field is editable; the name field keeps VTextField's read-only default.
   TFReasonDisability1.setEditable(true);
   TFReasonDisability1.setHorizontalAlignment(JTextField.RIGHT);
   TFReasonDisability1.setBounds(new Rectangle(217, 188, 24, 18));
   add(TFReasonDisability1);

   TFReasonDisability2 = new VTextField();
   TFReasonDisability2.setBounds(new Rectangle(245, 188, 329, 18));
   TFReasonDisability2.setCaretPosition(0);
   add(TFReasonDisability2);
}

private void getTFTypeAndPeriodTherapy() {
  TFTypeTherapy1 = new VTextField();
  // The first therapy row defaults to "A", as clearSickLeaveFields also does; clicks cycle it
  // through typeTherapy.
  TFTypeTherapy1.setText("A");
  TFTypeTherapy1.setHorizontalAlignment(JTextField.CENTER);
  TFTypeTherapy1.setBounds(new Rectangle(65, 232, 30, 18));
  TFTypeTherapy1.addMouseListener(typeTherapy);
  add(TFTypeTherapy1);

  TFPeriod11 = new VTextField();
  // jdcDatePeriod11 is only assigned further down, so text set on this field before then must be a
  // pure insert; the field is still empty, so setText below removes nothing and removeUpdate does
  // not run.
  TFPeriod11.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {jdcDatePeriod11.setDate(null);}
  	public void insertUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });
  // The first period's begin date defaults to the text of a no-argument KDate, the same default
  // clearSickLeaveFields uses.
  TFPeriod11.setText(new KDate().toString());
  TFPeriod11.setBounds(new Rectangle(130, 232, 68, 18));
  TFPeriod11.addMouseListener(clearDate);

  jdcDatePeriod11 = new VdateChooser();
  jdcDatePeriod11.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
     	 TFPeriod11.setText(new KDate(jdcDatePeriod11.getDate()).toString());
      }
  });
  jdcDatePeriod11.setBounds(new Rectangle(198, 233, 17, 16));
  add(jdcDatePeriod11);
  add(TFPeriod11);

  TFPeriod12 = new VTextField();
  // End date of period 1; as with every pair, removing text resets the chooser named in
  // removeUpdate.
  TFPeriod12.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {jdcDatePeriod12.setDate(null);}
  	public void insertUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });

  TFPeriod12.setBounds(new Rectangle(217, 232, 68, 18));
  TFPeriod12.addMouseListener(clearDate);
  add(TFPeriod12);
	jdcDatePeriod12 = new VdateChooser();
	jdcDatePeriod12.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
     public void propertyChange(PropertyChangeEvent e) {
    	 TFPeriod12.setText(new KDate(jdcDatePeriod12.getDate()).toString());
     }
  });
  jdcDatePeriod12.setBounds(new Rectangle(285, 233, 17, 16));
  add(jdcDatePeriod12);

  //второй
  TFTypeTherapy2 = new VTextField();
  TFTypeTherapy2.setBounds(new Rectangle(65, 254, 30, 18));
  TFTypeTherapy2.setHorizontalAlignment(JTextField.CENTER);
  TFTypeTherapy2.addMouseListener(typeTherapy);
  add(TFTypeTherapy2);

  TFPeriod21 = new VTextField();
  TFPeriod21.getDocument().addDocumentListener(new DocumentListener() {
       // This listener only calls jdcDatePeriod21 when text is removed, which cannot happen before
       // the chooser is assigned below.
       public void removeUpdate(DocumentEvent e) {jdcDatePeriod21.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
       public void changedUpdate(DocumentEvent e) {}
     });

  TFPeriod21.setBounds(new Rectangle(130, 254, 68, 18));
  TFPeriod21.addMouseListener(clearDate);
  add(TFPeriod21);
  //ПЕРИОД 21
	jdcDatePeriod21 = new VdateChooser();
	jdcDatePeriod21.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
     public void propertyChange(PropertyChangeEvent e) {
    	 TFPeriod21.setText(new KDate(jdcDatePeriod21.getDate()).toString());
     }
  });
  jdcDatePeriod21.setBounds(new Rectangle(198, 255, 17, 16));
  add(jdcDatePeriod21);

  TFPeriod22 = new VTextField();
  TFPeriod22.setBounds(new Rectangle(217, 254, 68, 18));
  TFPeriod22.addMouseListener(clearDate);

  add(TFPeriod22);
  //ПЕРИОД 22
  jdcDatePeriod22 = new VdateChooser();
  // The chooser is created on the line above, so this listener already has a target when it is
  // attached.
  TFPeriod22.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {jdcDatePeriod22.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });

  jdcDatePeriod22.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
     	 TFPeriod22.setText(new KDate(jdcDatePeriod22.getDate()).toString());
      }
  });
  jdcDatePeriod22.setBounds(new Rectangle(285, 255, 17, 16));
  add(jdcDatePeriod22);

  //третий
  TFTypeTherapy3 = new VTextField();
  TFTypeTherapy3.setBounds(new Rectangle(65, 276, 30, 18));
  TFTypeTherapy3.setHorizontalAlignment(JTextField.CENTER);
  TFTypeTherapy3.addMouseListener(typeTherapy);
  add(TFTypeTherapy3);

  TFPeriod31 = new VTextField();
  // Third period row, built exactly like the second: type field, begin date pair, then end date
  // pair.
  TFPeriod31.getDocument().addDocumentListener(new DocumentListener() {
   public void removeUpdate(DocumentEvent e) {jdcDatePeriod31.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
   public void changedUpdate(DocumentEvent e) {}
  });

  TFPeriod31.setBounds(new Rectangle(130, 276, 68, 18));
  TFPeriod31.addMouseListener(clearDate);
  add(TFPeriod31);

  //ПЕРИОД 31
	jdcDatePeriod31 = new VdateChooser();
	jdcDatePeriod31.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
     public void propertyChange(PropertyChangeEvent e) {
        TFPeriod31.setText(new KDate(jdcDatePeriod31.getDate()).toString());
     }
  });
  jdcDatePeriod31.setBounds(new Rectangle(198, 277, 17, 16));
  add(jdcDatePeriod31);

  TFPeriod32 = new VTextField();
  TFPeriod32.getDocument().addDocumentListener(new DocumentListener() {
      public void removeUpdate(DocumentEvent e) {jdcDatePeriod32.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });

  TFPeriod32.setBounds(new Rectangle(217, 276, 68, 18));
  TFPeriod32.addMouseListener(clearDate);
  add(TFPeriod32);
  //ПЕРИОД 32
	jdcDatePeriod32 = new VdateChooser();
	jdcDatePeriod32.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
     public void propertyChange(PropertyChangeEvent e) {
    	 TFPeriod32.setText(new KDate(jdcDatePeriod32.getDate()).toString());
     }
  });
  jdcDatePeriod32.setBounds(new Rectangle(285, 277, 17, 16));
  add(jdcDatePeriod32);
}


/**
 * Shared by the three therapy type fields: a left click while editing cycles the text "" to "A",
 * "A" to "S" and "S" back to "".
 */
MouseListener typeTherapy = new MouseListener() {
	public void mouseClicked (MouseEvent me) {
	    if (!allowEdit) return;
	  	if (me.getButton()==MouseEvent.BUTTON1) {
	  		VTextField text = (VTextField) me.getComponent();
	  		// Text other than "", "A" or "S" matches none of the branches and stays as it is.
	  		if (text.getText().compareTo("") == 0)          text.setText("A");
	  		else if (text.getText().compareTo("A") == 0)    text.setText("S");
	  		else if (text.getText().compareTo("S") == 0)     text.setText("");
	    	if(me.getClickCount()==1) {}
	  	}
	}
    public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
};

/**
 * Shared by every date text field: a right click while editing empties the field, and fields that
 * have a document listener also clear their chooser.
 */
MouseListener clearDate = new MouseListener() {
	public void mouseClicked (MouseEvent me) {
	    if (!allowEdit) return;
	  	if (me.getButton()==MouseEvent.BUTTON3) {
	  		VTextField text = (VTextField) me.getComponent();
	  		text.setText("");
	    	if(me.getClickCount()==1) {}
	  	}
	}
    public void mousePressed(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
};



/**
 * Builds the therapy-ignoring date, three ignoring flags and the pension flag in the right-hand
 * column of the therapy rows.
 */
private void getTFIgnoringTherapy() {
  TFIgnoringTherapy = new VTextField();
  TFIgnoringTherapy.setBounds(new Rectangle(505, 210, 70, 18));
  TFIgnoringTherapy.addMouseListener(clearDate);

jdcDateIgnoringTherapy = new VdateChooser();
jdcDateIgnoringTherapy.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
  public void propertyChange(PropertyChangeEvent e) {
 	 // Picking a date writes it here; this field has no document listener, so the chooser
 	 // direction is the only link.
 	 TFIgnoringTherapy.setText(new KDate(jdcDateIgnoringTherapy.getDate()).toString());
  }
});
jdcDateIgnoringTherapy.setBounds(new Rectangle(487, 211, 17, 16));
add(jdcDateIgnoringTherapy);
  add(TFIgnoringTherapy);

  CheckUseAlcogol = new VCheck();
  CheckUseAlcogol.setBounds(new Rectangle(352, 230, 180, 22));
  CheckUseAlcogol.setText("Joove                                 ");
  add(CheckUseAlcogol);

  CheckOtherTherapyIgnoging = new VCheck();
  CheckOtherTherapyIgnoging.setBounds(new Rectangle(352, 252, 180, 22));
  CheckOtherTherapyIgnoging.setText("Muu ravi eiramine               ");
  add(CheckOtherTherapyIgnoging);

  CheckFailAppear = new VCheck();
  CheckFailAppear.setBounds(new Rectangle(352, 274, 180, 22));
  CheckFailAppear.setText("Vastuvõtule mitteilmumine  ");
  add(CheckFailAppear);

  CheckDiseaseInjure = new VCheck();
  CheckDiseaseInjure.setBounds(new Rectangle(55, 296, 470, 22));
  CheckDiseaseInjure.setText("Haigus või vigastus ei ole töövõimetuspensioni määramise põhjuseks                                ");
  add(CheckDiseaseInjure);
}

private void getTFDecision() {
  // Clickable label that opens the decision dictionary; unlike the reason opener it does nothing
  // unless editing is allowed.
  openerDecision = new JLabel("\u25ba"); //значек "указать"
  openerDecision.setBorder(BorderFactory.createLineBorder(new Color(170, 170, 250),1));
  openerDecision.addMouseListener( new MouseListener() {
	  public void mouseClicked (MouseEvent me) {
	      if (!allowEdit) return;
		  if (me.getButton()==MouseEvent.BUTTON1) {
			  if (dicDecision==null) {
				  dicDecision = new DicStandard(W.dicDecision);
				  dicDecision.setDicSelectionOrEdition(3);
				  dicDecision.prepare();
			  }
			  dicDecision.showIt(3);
	          if(dicDecision.selectedRow>=0) {
	            // The id is parsed from the text of column 1, the code shown in TFDecision1, so a
	            // code that is not a whole number makes the Long constructor throw
	            // NumberFormatException.
	            idDecisionDisability = new Long((dicDecision.dtm.getValueAt(dicDecision.selectedRow, 1)).toString());
	            TFDecision1.setText((String) dicDecision.dtm.getValueAt(dicDecision.selectedRow, 1));
	            TFDecision2.setText((String) dicDecision.dtm.getValueAt(dicDecision.selectedRow, 2));
		    	// Decision code "1" gets the day after the last filled period end appended to the
		    	// decision text, searching period 3, then 2, then 1.
		    	if(TFDecision1.getText().compareTo("1") == 0){//добавляем день после последнего заполненного периода
		    	   KDate data = new KDate();
                   // compareTo(" ") < 1 is true for "" (length difference -1) and for " " (0),
                   // while a text starting with a digit gives at least '0'-' ' = 48-32 = 16, so
                   // each test means "this end date is blank".
                   if (TFPeriod32.getText().compareTo(" ") < 1){
                       if (TFPeriod22.getText().compareTo(" ") < 1) {
      		    	       if (TFPeriod12.getText().compareTo(" ") < 1) {
      		    	           // With all three end dates blank there is no day to append, so the
      		    	           // choice is undone: message shown, id reset to 0, both fields
      		    	           // emptied.
      		    	           JOptionPane.showMessageDialog (C.mainFrame,Lang.getCaption("VerrorPeriodDate"));
      			    	       idDecisionDisability = 0;
      			    	       TFDecision1.setText("");
      			    	       TFDecision2.setText("");
      			    	       return;
      			    	       }
		    	       else {
  	                     // Example: period 3 end blank and period 2 end blank but period 1 end
  	                     // filled, so period 1's end is parsed and moved on by increaseDate.
  	                     data = (new KDate(TFPeriod12.getText().toString()));
  	                     data.increaseDate();
		    	       }
                       }
    	              else{
  	                     data = (new KDate(TFPeriod22.getText().toString()));
  	                     data.increaseDate();
                      }
	    		    }
		    	 else{
  	                data = (new KDate(TFPeriod32.getText().toString()));
  	                 data.increaseDate();
                    }
  	               // The computed date is joined to the dictionary text after a single space.
  	               TFDecision2.setText(TFDecision2.getText() + " " + data.toString());
                }
	          }
	    	if(me.getClickCount()==1) {}
		  }
	  }
	  public void mousePressed(MouseEvent me) {}
	  public void mouseReleased(MouseEvent me) {}
	  public void mouseEntered(MouseEvent me) {}
	  public void mouseExited(MouseEvent me) {}
  });
  openerDecision.setBounds(new Rectangle(183, 321, 15, 15));
  add(openerDecision);

  TFDecision1 = new VTextField();
  TFDecision1.setBounds(new Rectangle(198, 320, 20, 18));
  TFDecision1.setHorizontalAlignment(JTextField.RIGHT);
  add(TFDecision1);

  TFDecision2 = new VTextField();
  TFDecision2.setBounds(new Rectangle(222, 320, 166, 18));
  add(TFDecision2);
}

private void getTF_SKA() {
  // Pair for the date of forwarding to SKA; the chooser is created below, and removeUpdate only
  // runs once text exists.
  TFForwardSKA = new VTextField();
   TFForwardSKA.getDocument().addDocumentListener(new DocumentListener() {
        public void removeUpdate(DocumentEvent e) {jdcDateForwardSKA.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
        public void changedUpdate(DocumentEvent e) {}
      });
  TFForwardSKA.setBounds(new Rectangle(505, 320, 70, 18));
  TFForwardSKA.addMouseListener(clearDate);
  add(TFForwardSKA);

jdcDateForwardSKA = new VdateChooser();
jdcDateForwardSKA.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
public void propertyChange(PropertyChangeEvent e) {
	 TFForwardSKA.setText(new KDate(jdcDateForwardSKA.getDate()).toString());
}
});
jdcDateForwardSKA.setBounds(new Rectangle(488, 321, 17, 16));
add(jdcDateForwardSKA);

// Pair for the date of the SKA decision, placed on the next row at x 244.
TFDateSKA = new VTextField();
TFDateSKA.getDocument().addDocumentListener(new DocumentListener() {
    public void removeUpdate(DocumentEvent e) {jdcDateSKA.setDate(null);}        public void insertUpdate(DocumentEvent e) {}
    public void changedUpdate(DocumentEvent e) {}
  });
TFDateSKA.setBounds(new Rectangle(244, 342, 68, 18));
TFDateSKA.addMouseListener(clearDate);
  add(TFDateSKA);

jdcDateSKA = new VdateChooser();
jdcDateSKA.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
public void propertyChange(PropertyChangeEvent e) {
TFDateSKA.setText(new KDate(jdcDateSKA.getDate()).toString());
}
});
jdcDateSKA.setBounds(new Rectangle(227, 343, 17, 16));
add(jdcDateSKA);

  // Flag for the SKA decision to prolong the sheet; saveForm stores it as AEK_decision_prolong.
  CheckDecisionSKA = new VCheck();
  CheckDecisionSKA.setBounds(new Rectangle(311, 338, 230, 22));
  CheckDecisionSKA.setText("SKA otsus pikendada haiguslehte   ");
  add(CheckDecisionSKA);
}

private void getTFforClinicInfo() {
  TFRegistrationNamber = new VTextField();
  // The four clinic fields are prefilled from main setups by name with the type argument "String",
  // and the results are cast to String.
  TFRegistrationNamber.setText((String) Setups.getMainSetupByName("MainClinicCode", "String"));
  TFRegistrationNamber.setBounds(new Rectangle(340, 364, 100, 18));
  add(TFRegistrationNamber);

  TFName = new VTextField();
  TFName.setBounds(new Rectangle(130, 386, 310, 18));
  TFName.setText((String) Setups.getMainSetupByName("MainClinicName", "String"));
  add(TFName);

  TFAddress = new VTextField();
  TFAddress.setBounds(new Rectangle(130, 406, 310, 18));
  TFAddress.setText((String) Setups.getMainSetupByName("MainClinicAddress", "String"));
  add(TFAddress);

  TFPhone = new VTextField();
  TFPhone.setBounds(new Rectangle(130, 428, 100, 18));
  TFPhone.setText((String) Setups.getMainSetupByName("MainClinicPhone", "String"));
  add(TFPhone);
}

private VTextField getTFDoctorSpeciality() {
  // The doctor fields are filled by setDoctor for a new sheet and by showOldSickLeave from columns
  // 36 to 39 for a stored one.
  TFDoctorSpeciality = new VTextField();
  TFDoctorSpeciality.setBounds(new Rectangle(250, 450, 30, 18));
  return TFDoctorSpeciality;
}

private VTextField getTFDoctorCode() {
  TFDoctorCode = new VTextField();
  TFDoctorCode.setBounds(new Rectangle(380, 450, 60, 18));
  return TFDoctorCode;
}

private VTextField getTFDoctorName() {
  TFDoctorName = new VTextField();
  TFDoctorName.setBounds(new Rectangle(230, 472, 210, 18));
  return TFDoctorName;
}

private VTextField getTFDoctorSignature() {
  VTextField TFDoctorSignature = new VTextField();
  TFDoctorSignature.setBounds(new Rectangle(485, 472, 90, 18));
  return TFDoctorSignature;
}

/**
 * The column order is a contract: showOldSickLeave reads columns 0 to 39 by index, editButton
 * reads 40 (date_success_send) and deleteButton reads 41 (is_send). Inserting or moving a name
 * here shifts all those indices.
 */
void makeSickLeaveTable() {
  tableModelSickLeave = new AnythingTableModel(new String[] {
       "id",
       "disease", //haiguse tunnusmärk
       "delivery", //sünnituse tunnusmärk
       "delivery_date", //eeldatav sünnituspäev
       "nursing", //hooldustegevuse tunnusmärk
       "adopting", //lapsendamise tunnusmärk
       "primary", //esmase lehe tunnusmärk
       "continue", //lehe jätkamise tunnusmärk
       "primary_date", //esmase lehe töövõime kaotuse alguse kuupäev
       "patient_code", //kindlustatu isikukood
       "patient_im", //nimi
       "patient_fam", //perekonnanimi
       "nursing_code", //hooldatava isikukood
       "nursing_im", //hooldatava nimi
       "nursing_fam", //hooldatava perekonnanimi
       "reason_code", //töövõime kaotuse põhjuse kood
       "reason_name", //töövõime kaotuse põhjus
       "therapy1",
       "therapy2",
       "therapy3",
       "disability1_begin",
       "disability2_begin",
       "disability3_begin",
       "disability1_end",
       "disability2_end",
       "disability3_end",
       "therapy_ignoring", //ravi eiramise tuvastamise kuupäev
       "using_alcohol", //alkoholi tarvitamise tunnusmärk
       "therapy_ignoring_other", //muu ravi eiramise tunnusmärk
       "skip_visit", //vastuvõtule mitteilmumise tunnusmärk
       "disability_pension", //Haigus või vigastus ei ole töövõimetuspensioni määramise põhjuseks
       "decision_code", //otsuse kood lehe lõpetamisel
       "decision_name", //otsuse tekst lehe lõpetamisel
       "AEK_forward", //SKA-sse suunamise kuupäev
       "AEK_decision_date", //SKA otsuse tegemise kuupäev
       "AEK_decision_prolong", //SKA otsus pikendada
       "doc_spec", //eriala kood
       "doc_code", //arsti kood
       "doc_im", //arsti nimi
       "doc_fam", //arsti perekonnanimi
       "date_success_send", //eduka saatmise kuupäev
       "is_send" //saadetud
  });
}

//Контроль использования
public boolean activeSickLeave(){
    // activeSickLeave prepares the form for editing and returns false, leaving allowEdit
    // untouched, if the panel is not visible, no doctor is available or no patient row is
    // selected.
    if(!isVisible) return false;
    if(! setDoctor()) return false;
    if(C.leftPanel.tablePatient.getSelectedRow() < 0) return false; //если пациента не выбрали, тоже выход
    // A different patient starts a fresh sheet: PatientID is updated first, newButton clears and
    // reloads, then the insured person's code and names are copied in.
    if(PatientID != C.leftPanel.getPatientId().longValue()){//если новый пациент, то новый лист нетруд-ти
       PatientID =  C.leftPanel.getPatientId();
       newButton();
       TFPersonalIDInsured.setText(C.leftPanel.getPatientCodeSelected()+"");
       Tab_Patient.LField[] Pacient = C.mainFrame.rightPanel.tab_Patient.fields;
       // Entries 0 and 2 of the patient tab fields are read as first and last name; both must hold
       // a MyCon.UpperString or the cast fails.
       TFFirstNInsured.setText(((MyCon.UpperString) Pacient[0].value).getString());
       TFLastNInsured.setText(((MyCon.UpperString) Pacient[2].value).getString());
    }
    // Reached for the same patient too, so calling it again just returns to edit mode without
    // clearing the fields.
    allowEdit = true;
    return true;
}

public boolean setDoctor() {
    if(!isVisible) return false;
    // Outside edit mode the shown doctor fields are kept, so browsing stored sheets shows the
    // doctor saved with each one, and true is returned.
    if(!allowEdit) return true; //если не режим редактирования, то доктор и спец. не нужны при листании берем старых докторов
    int selRow = (C.leftPanel.tableDoctor.getSelectedRow());
    // The bounds check also rejects a selected index that is no longer inside the table's row
    // count.
    if (selRow<0  ||  selRow >= C.leftPanel.tableDoctor.getRowCount()) return false; //если врач не выбран
    int idDoctor = C.leftPanel.getDoctorIdSelected();
    // Speciality and doctor code come from sql lookups by the doctor id; the name is taken from
    // the left panel.
    TFDoctorSpeciality.setText (sql.getSpecialityCodeByIdUser(idDoctor));
    TFDoctorCode.setText(sql.getDoctorCod(idDoctor));
    TFDoctorName.setText (C.leftPanel.getDoctorName());
    return true;
}
//      Кнопки

public void newButton() {
    // Clears the fields, reloads the patient's stored sheets into the table, and moves
    // rowOldSickLeave to the last row only if it already pointed past the first one.
    clearSickLeaveFields();
    sql.loadTableSickLeaveCurrentPatient(tableModelSickLeave);
    if (rowOldSickLeave>0) rowOldSickLeave = tableModelSickLeave.getRowCount()-1;//умолчательным ставим последний

    // When a stored sheet was on screen, PatientID is set to 0 so activeSickLeave treats the
    // patient as new; it sets PatientID again and calls newButton once more, and that inner call
    // finds oldSickLeaveView already false, so the recursion stops after one level.
    if(oldSickLeaveView){//мы могли листать лист нетрудоспособностей, а потом нажать кнопку new
      oldSickLeaveView = false;
      PatientID = new Long("0"); //чтобы activeSickLeave заново прочитал пациента
      activeSickLeave();
    }
    // allowEdit must be true before setDoctor, which otherwise returns without filling the doctor
    // fields.
    allowEdit = true;
    // The new sheet gets the doctor selected in the left panel.
    setDoctor();
}

/**
 * Saves the form: a stored sheet (oldSickLeaveView) is updated by its id in TFNamber, while a new
 * sheet is inserted after its reason and doctor are checked. Both paths need edit mode and a
 * patient id of at least 1.
 */
public boolean saveForm() {

	if(!allowEdit){
	      JOptionPane.showMessageDialog (C.mainFrame,Lang.getCaption("VerrorNoEditMode"));
	      return false;
	}

	if(PatientID < 1){
	      JOptionPane.showMessageDialog (C.mainFrame,Lang.getCaption("KpatientNotChosen"));
	      return false;
	}
	if(oldSickLeaveView){//сохранение старых данных
		// A blank TFNamber ("" or " ", by the same compareTo test as the decision opener) means no
		// stored id to update.
		if(TFNamber.getText().compareTo(" ") < 1){
			   JOptionPane.showMessageDialog(C.mainFrame,"this ne star");
		    return false;
		}
		// idReasonDisability is reset to 0 when a stored sheet is shown, so the reason column is
		// only written when a new reason was picked; otherwise the stored reason stays.
		if(idReasonDisability >  0){//если указана причина нетрудоспособности
			additionalValues = new ArrayList<ValuePair>();
			additionalValues.add(new ValuePair("id_disability_reason", idReasonDisability));
		}else additionalValues = null;

		// Date fields are converted through KDate.toMysqlString, and an empty nursing code is sent
		// as null; the edit user and the date from a no-argument KDate are recorded too.
		result = Mysql.makeUpdate(
				"sickleave",
		         new ValuePair[] {
				       new ValuePair("disease", CheckDiseaseN.isSelected()),
				       new ValuePair("delivery", CheckDeliveryN.isSelected()),
				       new ValuePair("delivery_date", (new KDate(TFSupposedDateDelivery.getText())).toMysqlString()),
				       new ValuePair("nursing", CheckNursingN.isSelected()),
				       new ValuePair("adopting", CheckAdoptingN.isSelected()),
				       new ValuePair("`primary`", CheckPrimary.isSelected()),
				       new ValuePair("`continue`", CheckContinuation.isSelected()),
				       new ValuePair("primary_date", (new KDate(TFBeginDatePrimDisability.getText())).toMysqlString()),
				       new ValuePair("nursing_code", TFPersonalIDNursing.getText().equals("") ? null : TFPersonalIDNursing.getText()),
				       new ValuePair("nursing_im", TFFirstNNursing.getText()),
				       new ValuePair("nursing_fam", TFLastNNursing.getText()),
				       new ValuePair("therapy1", TFTypeTherapy1.getText()),
				       new ValuePair("therapy2", TFTypeTherapy2.getText()),
				       new ValuePair("therapy3", TFTypeTherapy3.getText()),
				       new ValuePair("disability1_begin", (new KDate(TFPeriod11.getText())).toMysqlString()),
				       new ValuePair("disability2_begin", (new KDate(TFPeriod21.getText())).toMysqlString()),
				       new ValuePair("disability3_begin", (new KDate(TFPeriod31.getText())).toMysqlString()),
				       new ValuePair("disability1_end", (new KDate(TFPeriod12.getText())).toMysqlString()),
				       new ValuePair("disability2_end", (new KDate(TFPeriod22.getText())).toMysqlString()),
				       new ValuePair("disability3_end", (new KDate(TFPeriod32.getText())).toMysqlString()),
				       new ValuePair("therapy_ignoring", (new KDate(TFIgnoringTherapy.getText())).toMysqlString()),
				       new ValuePair("using_alcohol", CheckUseAlcogol.isSelected()),
				       new ValuePair("therapy_ignoring_other", CheckOtherTherapyIgnoging.isSelected()),
				       new ValuePair("skip_visit", CheckFailAppear.isSelected()),
				       new ValuePair("disability_pension", CheckDiseaseInjure.isSelected()),
				       new ValuePair("id_decision", TFDecision1.getText()),
				       new ValuePair("decision_text", TFDecision2.getText()),
				       new ValuePair("AEK_forward", (new KDate(TFForwardSKA.getText())).toMysqlString()),
				       new ValuePair("AEK_decision_date", (new KDate(TFDateSKA.getText())).toMysqlString()),
				       new ValuePair("AEK_decision_prolong", CheckDecisionSKA.isSelected()),
				       new ValuePair("id_doctor", C.leftPanel.getDoctorIdSelected()),
                       new ValuePair("user_id_edit", Password.userid),
	       			   new ValuePair("data_edit", (new KDate()).toMysqlString())
		         },
		        additionalValues,
		        (new ValuePair[] {
				       new ValuePair("id", TFNamber.getText()),
		        })
			);
			// On success edit mode ends and the table is reloaded, so the list shows the updated
			// values; on failure edit mode also ends.
			if (result){
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingSuscessful"));
				allowEdit = false;
				sql.loadTableSickLeaveCurrentPatient(tableModelSickLeave);
				return true;
			}
			else {
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveErrorSaving"));
				allowEdit = false;
				return false;
			}
		}else{//сохранение новых данных
			// A new sheet needs a reason picked from the dictionary, since id_disability_reason is
			// always inserted.
			if (idReasonDisability<1){//если не указали причину
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveNeedReasonDisability"));
				return false;
			}
			// A blank doctor name means setDoctor could not fill the doctor part.
			if(TFDoctorName.getText().compareTo(" ") < 1){
				JOptionPane.showMessageDialog (C.mainFrame,"Error CL-2201: "+Lang.getCaption("VerrorDoctorNotDeterming"));
				return false;
			}
			// Unlike the update, the insert also stores the patient id, the reason id, the
			// decision id taken from the dictionary and the visit id from the patient card.
			result = Mysql.makeInsert(
					"sickleave",
			         new ValuePair[] {
					       new ValuePair("disease", CheckDiseaseN.isSelected()),
					       new ValuePair("delivery", CheckDeliveryN.isSelected()),
					       new ValuePair("delivery_date", (new KDate(TFSupposedDateDelivery.getText())).toMysqlString()),
					       new ValuePair("nursing", CheckNursingN.isSelected()),
					       new ValuePair("adopting", CheckAdoptingN.isSelected()),
					       new ValuePair("`primary`", CheckPrimary.isSelected()),
					       new ValuePair("`continue`", CheckContinuation.isSelected()),
					       new ValuePair("primary_date", (new KDate(TFBeginDatePrimDisability.getText())).toMysqlString()),
					       new ValuePair("id_patient", PatientID),
					       new ValuePair("nursing_code", TFPersonalIDNursing.getText().equals("") ? null : TFPersonalIDNursing.getText()),
					       new ValuePair("nursing_im", TFFirstNNursing.getText()),
					       new ValuePair("nursing_fam", TFLastNNursing.getText()),
					       new ValuePair("id_disability_reason", idReasonDisability ),
					       new ValuePair("therapy1", TFTypeTherapy1.getText()),
					       new ValuePair("therapy2", TFTypeTherapy2.getText()),
					       new ValuePair("therapy3", TFTypeTherapy3.getText()),
					       new ValuePair("disability1_begin", (new KDate(TFPeriod11.getText())).toMysqlString()),
					       new ValuePair("disability2_begin", (new KDate(TFPeriod21.getText())).toMysqlString()),
					       new ValuePair("disability3_begin", (new KDate(TFPeriod31.getText())).toMysqlString()),
					       new ValuePair("disability1_end", (new KDate(TFPeriod12.getText())).toMysqlString()),
					       new ValuePair("disability2_end", (new KDate(TFPeriod22.getText())).toMysqlString()),
					       new ValuePair("disability3_end", (new KDate(TFPeriod32.getText())).toMysqlString()),
					       new ValuePair("therapy_ignoring", (new KDate(TFIgnoringTherapy.getText())).toMysqlString()),
					       new ValuePair("using_alcohol", CheckUseAlcogol.isSelected()),
					       new ValuePair("therapy_ignoring_other", CheckOtherTherapyIgnoging.isSelected()),
					       new ValuePair("skip_visit", CheckFailAppear.isSelected()),
					       new ValuePair("disability_pension", CheckDiseaseInjure.isSelected()),
					       new ValuePair("id_decision", idDecisionDisability),
					       new ValuePair("decision_text", TFDecision2.getText()),
					       new ValuePair("AEK_forward", (new KDate(TFForwardSKA.getText())).toMysqlString()),
					       new ValuePair("AEK_decision_date", (new KDate(TFDateSKA.getText())).toMysqlString()),
					       new ValuePair("AEK_decision_prolong", CheckDecisionSKA.isSelected()),
					       new ValuePair("id_doctor", C.leftPanel.getDoctorIdSelected()),
                           new ValuePair("id_visits", C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.getVisitId()),
          		           new ValuePair("user_id_in", Password.userid)

			         }
				);
				if (result){
					boolean org = true;
					// A reminder is only created when the reminder date holds real text:
					// compareTo(" ") > 0 excludes "" and " ".
					if(TFRemaindDate.getText().compareTo(" ") > 0){
					  String textForRem = (Lang.getCaption("VsickleaveFor")+TFFirstNInsured.getText()+" "+ TFLastNInsured.getText() +Lang.getCaption("VsickleaveWhen")+ TFRemaindDate.getText());
 					  // The reminder goes to the organizer for the current user with the text
 					  // built above; its failure does not undo the saved sheet and only changes
 					  // the message.
 					  org = sql.setOrganizer(new KDate(TFRemaindDate.getText()), null,  Password.userid,
                                             3, textForRem);
				      }
					if(org)  JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingSuscessful"));
                    else  JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingSuscessful")+Lang.getCaption("VerrorInsertOrganizerAddition"));
      				// newButton clears the form, reloads the table and turns edit mode on, so
      				// allowEdit is switched off after it to leave the form read-only.
      				newButton();
					allowEdit = false;
					return true;
				}
				else {
					JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveErrorSaving"));
					allowEdit = false;
					return false;
				}
			}
	}


public void firstButton() {
	    // The navigation buttons move rowOldSickLeave, show that row and end edit mode;
	    // showOldSickLeave returns at once when the table is empty.
	    rowOldSickLeave = 0;
	    showOldSickLeave(rowOldSickLeave);
	    allowEdit = false;
}

public void prevButton() {
	    // Stops at 0, so on the first row the same sheet is shown again.
	    if(rowOldSickLeave > 0)rowOldSickLeave--;
	    showOldSickLeave(rowOldSickLeave);
	    allowEdit = false;
}

public void nextButton() {
	    // Stops at the last index; with 3 rows the index goes from 1 to 2, and from 2 stays at 2.
	    if(rowOldSickLeave < tableModelSickLeave.getRowCount()-1)rowOldSickLeave++;
	    showOldSickLeave(rowOldSickLeave);
	    allowEdit = false;
}

public void lastButton() {
	    // With no rows this gives -1, which showOldSickLeave never reads because it returns on an
	    // empty table.
	    rowOldSickLeave =  tableModelSickLeave.getRowCount()-1;
	    showOldSickLeave(rowOldSickLeave);
	    allowEdit = false;
}

public void editButton() {
	// A sheet whose date_success_send (column 40) is set has already been sent, so editing it
	// needs a confirmation and the sent date is removed in the database first; any refusal or
	// failure leaves edit mode off.
	if(rowOldSickLeave >= 0 && rowOldSickLeave < tableModelSickLeave.getRowCount() && tableModelSickLeave.getValueAt(rowOldSickLeave, 40) != null){ //если "date_success_send" не null
		if(YesOrNoCancelDialog.showIt (Lang.getCaption("VsickleaveIsSecondEdit"), 2, 2) !=JOptionPane.YES_OPTION){
		  allowEdit = false;
	      return;
		}else{
			// The stored sent date is deleted by the sheet id in TFNamber; if that fails, the
			// message asks for an admin and editing stays off.
			if(!sql.deleteDateSuccessExportSickLeave(TFNamber.getText())){
				JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#770000>"+Lang.getCaption("VerrorNeedAdmin")+ " Error: CL-2202",
						"", JOptionPane.ERROR_MESSAGE);
			    allowEdit = false;
			    return;
		     }
		}

	}
	// Reached for unsent sheets, for an index outside the table, and after the sent date was
	// cleared.
	allowEdit = true;

	}

public void deleteButton() {
	// Deleting needs a loaded table and a shown sheet id; a sheet whose is_send (column 41) reads
	// "true" cannot be deleted.
	if(tableModelSickLeave.getRowCount() == 0){
	      JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveNotSelected"));
	      return;
}
	if(TFNamber.getText().equals("")){
	      JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveNotSelected"));
	      return;
	}
	if(tableModelSickLeave.getValueAt(rowOldSickLeave, 41 ) != null && tableModelSickLeave.getValueAt(rowOldSickLeave, 41 ).toString().equals("true")){
		JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveHadSentActionDeny"));
	    return;
	}

	 // 0 is the answer treated as yes; any other answer leaves the sheet untouched.
	 if(YesOrNoCancelDialog.showIt (Lang.getCaption("VsickleaveDelete")+ TFNamber.getText() +"?",  3 , 2)==0){

		 ValuePair[] valuesWhere = {
			 new ValuePair("id", TFNamber.getText())
		 };
		 // The row is removed from the database by id first, and from the local table only when
		 // that succeeds.
		 if(Mysql.makeDelete("sickleave", valuesWhere, true)){
			 tableModelSickLeave.removeRow(rowOldSickLeave);
			 // Keeps the index inside the shrunk table: with 3 rows and index 2, deleting leaves 2
			 // rows and the index becomes 1.
			 if (rowOldSickLeave > 0 && rowOldSickLeave >= tableModelSickLeave.getRowCount()) rowOldSickLeave--;
			 oldSickLeaveView = false;
			 clearSickLeaveFields();
			 // After clearing, activeSickLeave returns to edit mode for the same patient if a
			 // doctor and patient are still selected.
			 activeSickLeave();
			 JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveDeleted"));
		 }
		 else JOptionPane.showMessageDialog(C.mainFrame,"<html><font color=#770000>"+Lang.getCaption("VsickleaveNotDeleted"), "", JOptionPane.ERROR_MESSAGE);
	 }
}

public void showOldSickLeave(int row) {
	    // Copies one table row into the fields by column index, following the order in
	    // makeSickLeaveTable, after resetting the fields to their defaults.
	    if(tableModelSickLeave.getRowCount() == 0)return;
	    oldSickLeaveView = true;
	    clearSickLeaveFields();
        TFNamber.setText(tableModelSickLeave.getValueAt(row,0).toString());
	    // Boxes are only ever set here, never cleared; the defaults from clearSickLeaveFields
	    // (disease and primary on) stay unless a type listener clears them, e.g. selecting nursing
	    // clears disease.
	    if(tableModelSickLeave.getValueAt(row, 1 ).toString().equals("true")) CheckDiseaseN.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 2 ).toString().equals("true")) CheckDeliveryN.setSelected(true);
	    TFSupposedDateDelivery.setText(tableModelSickLeave.getValueAt(row, 3 )==null ? "" : tableModelSickLeave.getValueAt(row, 3 ).toString());
	    // For columns 4 to 7 a null value is treated the same as "true" and selects the box.
	    if(tableModelSickLeave.getValueAt(row, 4 )==null || tableModelSickLeave.getValueAt(row, 4 ).toString().equals("true")) CheckNursingN.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 5 )==null || tableModelSickLeave.getValueAt(row, 5 ).toString().equals("true")) CheckAdoptingN.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 6 )==null || tableModelSickLeave.getValueAt(row, 6 ).toString().equals("true")) CheckPrimary.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 7 )==null || tableModelSickLeave.getValueAt(row, 7 ).toString().equals("true")) CheckContinuation.setSelected(true);
	    // These columns are read with toString and no null check, so a null value throws
	    // NullPointerException.
	    TFBeginDatePrimDisability.setText(tableModelSickLeave.getValueAt(row, 8 ).toString());
	    TFPersonalIDInsured.setText(tableModelSickLeave.getValueAt(row, 9 ).toString());
	    TFFirstNInsured.setText(tableModelSickLeave.getValueAt(row, 10 ).toString());
	    TFLastNInsured.setText(tableModelSickLeave.getValueAt(row, 11 ).toString());

	    TFPersonalIDNursing.setText(tableModelSickLeave.getValueAt(row, 12 )==null ? "" : tableModelSickLeave.getValueAt(row, 12 ).toString());
	    TFFirstNNursing.setText(tableModelSickLeave.getValueAt(row, 13 ).toString());
	    TFLastNNursing.setText(tableModelSickLeave.getValueAt(row, 14 ).toString());
	    TFReasonDisability1.setText(tableModelSickLeave.getValueAt(row, 15 ).toString());
	    // Reason and decision texts pass through C.getBigFirstLetters before display; the caret
	    // then goes to 0 so the start of the text is visible.
	    TFReasonDisability2.setText(C.getBigFirstLetters((tableModelSickLeave.getValueAt(row, 16 ).toString())));
	    TFReasonDisability2.setCaretPosition(0);
	    TFTypeTherapy1.setText(tableModelSickLeave.getValueAt(row, 17 ).toString());
	    TFTypeTherapy2.setText(tableModelSickLeave.getValueAt(row, 18 ).toString());
	    TFTypeTherapy3.setText(tableModelSickLeave.getValueAt(row, 19 ).toString());
	    TFPeriod11.setText(tableModelSickLeave.getValueAt(row, 20 ).toString());
	    TFPeriod21.setText(tableModelSickLeave.getValueAt(row, 21 )==null ? "" : tableModelSickLeave.getValueAt(row, 21 ).toString());
	    TFPeriod31.setText(tableModelSickLeave.getValueAt(row, 22 )==null ? "" : tableModelSickLeave.getValueAt(row, 22 ).toString());
	    TFPeriod12.setText(tableModelSickLeave.getValueAt(row, 23 )==null ? "" : tableModelSickLeave.getValueAt(row, 23 ).toString());
	    TFPeriod22.setText(tableModelSickLeave.getValueAt(row, 24 )==null ? "" : tableModelSickLeave.getValueAt(row, 24 ).toString());
	    TFPeriod32.setText(tableModelSickLeave.getValueAt(row, 25 )==null ? "" : tableModelSickLeave.getValueAt(row, 25 ).toString());
	    TFIgnoringTherapy.setText(tableModelSickLeave.getValueAt(row, 26 )==null ? "" : tableModelSickLeave.getValueAt(row, 26 ).toString());
	    if(tableModelSickLeave.getValueAt(row, 27 ).toString().equals("true")) CheckUseAlcogol.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 28 ).toString().equals("true")) CheckOtherTherapyIgnoging.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 29 ).toString().equals("true")) CheckFailAppear.setSelected(true);
	    if(tableModelSickLeave.getValueAt(row, 30 ).toString().equals("true")) CheckDiseaseInjure.setSelected(true);
	    // A stored decision code of "0" is shown as an empty field.
	    TFDecision1.setText(tableModelSickLeave.getValueAt(row, 31 ).toString().equals("0")? "" : tableModelSickLeave.getValueAt(row, 31 ).toString());
	    TFDecision2.setText(tableModelSickLeave.getValueAt(row, 32 )==null ? "" : C.getBigFirstLetters(tableModelSickLeave.getValueAt(row, 32 ).toString()));
	    TFForwardSKA.setText(tableModelSickLeave.getValueAt(row, 33 )==null ? "" : tableModelSickLeave.getValueAt(row, 33 ).toString());
	    TFDateSKA.setText(tableModelSickLeave.getValueAt(row, 34 )==null ? "" : tableModelSickLeave.getValueAt(row, 34 ).toString());
	    if(tableModelSickLeave.getValueAt(row, 35 ).toString().equals("true")) CheckDecisionSKA.setSelected(true);
	    TFDoctorSpeciality.setText(tableModelSickLeave.getValueAt(row, 36 ).toString());
	    TFDoctorCode.setText(tableModelSickLeave.getValueAt(row, 37 ).toString());

	    // The doctor is shown as column 39 (doc_fam) followed by column 38 (doc_im).
	    TFDoctorName.setText(tableModelSickLeave.getValueAt(row, 39 ).toString() + " "+ tableModelSickLeave.getValueAt(row, 38 ).toString());

}


/**
 * Спец. метод для показа данных без видимости "прозрачных" полей
 */
public void clearForPrint(boolean visible) {

	    // clearForPrint(true) shows the editing aids (choosers, openers, reminder controls) and
	    // hides the print-only lines, the company icon and the lower part; clearForPrint(false)
	    // does the reverse for printing.
	    lLine1.setVisible(!visible);
		lLine2.setVisible(!visible);
		lLine3.setVisible(!visible);
	    lCompany.setVisible(!visible);

	    jdcDateDelivery.setVisible(visible);
	    jdcDateDisability.setVisible(visible);
	    openerReason.setVisible(visible);
	    jdcDatePeriod11.setVisible(visible);
	    jdcDatePeriod12.setVisible(visible);
	    jdcDatePeriod21.setVisible(visible);
	    jdcDatePeriod22.setVisible(visible);
	    jdcDatePeriod31.setVisible(visible);
	    jdcDatePeriod32.setVisible(visible);
	    jdcDateIgnoringTherapy.setVisible(visible);
	    openerDecision.setVisible(visible);
	    jdcDateForwardSKA.setVisible(visible);
	    jdcDateSKA.setVisible(visible);

	    // The lower part always has the opposite visibility of the editing aids.
	    sickleaveOther.setVisible(!visible);


	    lRemaind.setVisible(visible);
	    jdcDateRemaind.setVisible(visible);
	    TFRemaindDate.setVisible(visible);
	    CheckSendNow.setVisible(visible);

}

private void clearSickLeaveFields(){
    // Restores the defaults of a new sheet: disease and primary selected, first therapy "A", first
    // period starting at the no-argument KDate, everything else empty or unchecked, and both
    // dictionary ids 0.
    TFNamber.setText("");
    CheckDiseaseN.setSelected(true);
    CheckDeliveryN.setSelected(false);
    CheckNursingN.setSelected(false);
    CheckPrimary.setSelected(true);
    CheckAdoptingN.setSelected(false);
    CheckContinuation.setSelected(false);
    TFSupposedDateDelivery.setText("");
    TFBeginDatePrimDisability.setText("");
    //ЧУЖОЙ
    TFPersonalIDNursing.setText("");
    TFFirstNNursing.setText("");
    TFLastNNursing.setText("");

    idReasonDisability = 0;
    idDecisionDisability = 0;
    TFReasonDisability1.setText("");
    TFReasonDisability2.setText("");
    TFTypeTherapy1.setText("A");
    TFTypeTherapy2.setText("");
    TFTypeTherapy3.setText("");
    // Changing the date texts here also clears the paired choosers through their document
    // listeners whenever old text is removed.
    TFPeriod11.setText(new KDate().toString());
    TFPeriod21.setText("");
    TFPeriod31.setText("");
    TFPeriod12.setText("");
    TFPeriod22.setText("");
    TFPeriod32.setText("");
    TFIgnoringTherapy.setText("");
    CheckUseAlcogol.setSelected(false);
    CheckOtherTherapyIgnoging.setSelected(false);
    CheckFailAppear.setSelected(false);
    CheckDiseaseInjure.setSelected(false);

    TFDecision1.setText("");
    TFDecision2.setText("");
    TFForwardSKA.setText("");
    TFDateSKA.setText("");
    CheckDecisionSKA.setSelected(false);

    // Needs setupFields to have run, since TFRemaindDate is created there.
    TFRemaindDate.setText("");
}


//        Компоненты для Sick leave

 private class VLabel extends JLabel {
   private static final long serialVersionUID = 2L;
    /**
     * Caption label with black 11-point Arial text aligned to the top of its bounds.
     */
    public VLabel(String Text) {
    	setForeground(Color.black);
    	setVerticalAlignment(JLabel.TOP);
    	setFont(new Font("Arial", Font.PLAIN, 11));
        setText(Text);
    }
  }


/**
 * Текстовые поля для листка нетрудоспособности
 */
 private class VTextField extends JTextField {
     private static final long serialVersionUID = 2L;
   	 /**
   	  * Text fields start read-only with no border, so only fields switched to editable accept
   	  * typing; setText still works, which is how the form fills them.
   	  */
   	 public VTextField() {
   		setBackground(colorTextFieldBackground);
    	// Font.BOLD | Font.PLAIN is 1 | 0 = 1, so the text is plain bold.
    	setFont(new Font("Arial", Font.BOLD | Font.PLAIN, 11));
    	setBorder(null);
    	setEditable(false);
    	getDocument().addDocumentListener(documentListener);
       }
  }

 /**
  * Attached to every VTextField by its constructor and ignores all events; as a field initializer
  * it exists before initialize creates the first VTextField.
  */
 DocumentListener documentListener = new DocumentListener() {
		public void removeUpdate(DocumentEvent e) {}
		public void insertUpdate(DocumentEvent e) {}
		public void changedUpdate(DocumentEvent e) {}
	};
/**
 * Чекбоксы для листка нетрудоспособности
 */
 private class VCheck extends JCheckBox {
     private static final long serialVersionUID = 2L;
     /**
      * Checkbox painted in the sheet background, with its caption to the left of the box.
      */
     public VCheck () {
    	setBackground(C.backgroundSickLive);
    	setHorizontalTextPosition(JCheckBox.LEFT);
    	setForeground(Color.black);
    	setFont(new Font("Arial", Font.PLAIN, 11));
       }
   }



/**
 * Дэйт чуз для листка нетрудоспособности
 */
 public class VdateChooser extends JDateChooser {
     private static final long serialVersionUID = 3L;
     public VdateChooser () {
    	// calendarButton is the protected button inside JDateChooser; it gets the sheet background
    	// and no border to blend into the form.
    	calendarButton.setBackground(C.backgroundSickLive);
    	calendarButton.setBorder(null);
       }
 }
}
