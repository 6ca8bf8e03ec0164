/*
 * Draws a paper prescription form on a layered pane with fixed pixel bounds and fills it from the
 * patient selected in the left panel, the patient tab and the patient card. The user picks a
 * diagnosis and a medicine from shared dictionary dialogs. activeRecept refills the patient fields
 * whenever the selected patient changes, and it calls newButton, which clears the form and loads
 * that patient's earlier prescriptions into tableModelRecept. The first, previous, next and last
 * buttons move rowOldRecept, and showOldRecept displays that row and sets oldReceptView, which
 * makes saveForm refuse until newButton runs again. saveForm checks the input, updates the
 * doctor's per-medicine counter in typical_medicament and inserts the prescription, and
 * clearForPrint switches the form between its on-screen and printable look.
 */
package V.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.KDate;
import K.dictionaries.DicDiagnoses;
import K.dictionaries.DicMedicine;
import K.tabs.BlankPacientCard;
import K.tabs.Tab_Patient;

import V.Setups;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * The whole form, including the optional second blank, lives on this pane, and every component is
 * placed by absolute bounds. Components added with a plain add go to the back of the default
 * layer, so earlier additions paint over later ones.
 */
public class Blank_Recept extends JLayeredPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Caption label with green text and a green frame. clearForPrint hides every VLabel that is a
	 * direct child of the pane, so printed output keeps only the filled-in values.
	 */
	private class VLabel extends JLabel{
		private static final long serialVersionUID = 2L;

		public VLabel(String Text) {
			super();
			setForeground(new Color(0, 126, 0));
			setBorder(BorderFactory.createLineBorder(new Color(0,153,0),1));
			setVerticalAlignment(1);
			setFont(new Font("Times New Roman", Font.PLAIN, 10));
			setText(Text);
		}		
	}

	/**
	 * Value field with a light green background, no visible border and editing off; getTKuupaevS
	 * is the only getter that turns editing back on.
	 */
	private class VTextField extends JTextField {
		private static final long serialVersionUID = 3L;

		public VTextField() {
			super();
			setBackground(new Color(225, 255, 225));
			setFont(new Font("Times New Roman", Font.BOLD, 10));
			setBorder(BorderFactory.createLineBorder(new Color(0,0,0),0));
			setEditable(false);
		}
	}

	/**
	 * Check box with its text placed to the left. clearForPrint hides each unselected VCheck child
	 * when printing, and that includes the five discount boxes, which are declared as JCheckBox
	 * but created as VCheck.
	 */
	private class VCheck extends JCheckBox {
		private static final long serialVersionUID = 3L;

		public VCheck() {
			super();
			setBackground(new Color(204, 255, 204));
			setHorizontalTextPosition(SwingConstants.LEFT);
			setForeground(new Color(0, 126, 0));
			setFont(new Font("Times New Roman", Font.PLAIN, 10));
		}		
	}

	private VTextField TNimi = null;
	private VTextField TArstiN, TArstiR, TArstiT;
	private VLabel LabelRetsept = null;
	private VLabel Nimi = null;
	private VLabel Vanus = null;
	private JLabel Z, lNomberRecept;
	private VTextField TVanus = null;
	private VTextField TIsikukood = null;
	private VTextField TAlaline;
	private VTextField TDiagnoz, TKuupaevD, TKuupaevS;
	private JLabel openerDiagnozList, openerMedicamentsList, informerMedicament;
	private DicDiagnoses boxDiagnos;
	private DicMedicine boxMedicaments;
	private VCheck CheckPensionY, CheckPensionN, doseTypical;
	private JCheckBox Check100, Check90, Check75, Check50, Check0, CheckEH, CheckEL;
	private JPanel jPanelReceptNumber = null;
	private JPanel jPanelIssued = null;
	private JTextArea KuupaevTA;
	private JTextArea ValjastatudTA;
	private JTextArea ValjastamiseTA = null;
	private JTextArea TervishoTA;
	public AnythingTableModel tableModelRecept;
	
	private JTextPane paneMedicament, paneDose;
	
	/**
	 * Id of the patient whose data is on the form; 0 means none yet, and newButton resets it to 0
	 * so that the next activeRecept refills the patient fields.
	 */
	private Long PatientID = new Long("0");
	/**
	 * Set when a diagnosis or medicine is chosen, or by loadPatientDiagnose for the diagnosis;
	 * null means not chosen, and saveForm refuses to save in that case.
	 */
	private Long id_diagnos, id_medicament;
	/**
	 * flagSave is true after newButton and false after a successful save, so a second saveForm
	 * call does not insert the same prescription twice.
	 */
	private boolean result, flagSave;
	private boolean isDJRecipe = false;
	/**
	 * Usage counter of the chosen medicine, read from dictionary column 7 when it is picked.
	 * saveForm inserts a typical_medicament row when it is below 1 and otherwise increments and
	 * updates it.
	 */
	private Long level;
	private boolean oldReceptView = false;
	/**
	 * Index into tableModelRecept of the prescription being shown; loadTableRecept leaves it on
	 * the last row, or -1 when the patient has none.
	 */
	private int rowOldRecept = -1;

	/**
	 * When the setup ReceptDJ_Use is "1", a second blank is placed at x 461, just right of the
	 * 460-pixel frame drawn by initialize, so both forms share this pane.
	 */
	public Blank_Recept() {
		initialize();
		if (Setups.getMainSetupByName("ReceptDJ_Use", "String").equals("1")){
			Blank_Recept_DJ blankReceptDJ = new Blank_Recept_DJ();
			blankReceptDJ.setBounds(new Rectangle(461, 1, 360, 600));
			this.add(blankReceptDJ);
			isDJRecipe = true;
		}
	}

	/**
	 * Builds every caption and field in one pass. makeReceptTable must run before activeRecept or
	 * newButton, because loadTableRecept writes into tableModelRecept.
	 */
	private void initialize() {

		// An empty caption used only for its green frame around the whole 460 by 599 form.
		VLabel lBorder = new VLabel("");
		lBorder.setBounds(new Rectangle(1, 1, 460, 599));
		add(lBorder);
		Vanus = new VLabel(" 2. Vanus            Isikukood");
		Vanus.setBounds(new Rectangle(154, 47, 296, 33));
		Nimi = new VLabel(" 1. Patsiendi nimi");
		Nimi.setBounds(new Rectangle(154, 15, 296, 65));
		VLabel Alaline = new VLabel(" 3. Alaline elukoht (riik, linn, tänav, maja)");
		Alaline.setBounds(new Rectangle(30, 79, 310, 30));
		VLabel Diagnoz = new VLabel(" 4. Diagnoosi kood");
		Diagnoz.setBounds(new Rectangle(339, 79, 111, 30));
		VLabel Soodustuse = new VLabel(" 5. Soodustus määr");
		Soodustuse.setBounds(new Rectangle(30, 108, 420, 30));
		VLabel Soodustuse2 = new VLabel("täis-"); Soodustuse2.setBorder(null);
		Soodustuse2.setBounds(new Rectangle(410, 110, 30, 15));
		VLabel Retirement = new VLabel(" 6. Töövõimetuspension");
		Retirement.setBounds(new Rectangle(30, 137, 221, 30));
		add(Retirement, null);
		VLabel Substitute = new VLabel(" 7. Asendada");
		Substitute.setBounds(new Rectangle(250, 137, 200, 30));
		add(Substitute, null);
		VLabel Eesti = new VLabel(" 8.");
		Eesti.setBounds(new Rectangle(30, 166, 420, 25));
		add(Eesti, null);
		VLabel Ravimvorm = new VLabel(" 9. Ravimvorm, ravimpreparaadi või toimeaine nimetus, toimeaine sisaldus ja ravimi koguhulk");
		Ravimvorm.setBounds(new Rectangle(30, 190, 420, 110));
		Ravimvorm.setBorder(BorderFactory.createMatteBorder(1,1,0,1, new Color(0,153,0)));
		Ravimvorm.setFont(new Font("Times New Roman", Font.PLAIN, 10));
		add(Ravimvorm, null);
		VLabel Doza = new VLabel(" 10. Annustamine ja kasutamisjuhend");
		Doza.setBounds(new Rectangle(30, 299, 261, 80));
		add(Doza, null);
		VLabel ArstiN = new VLabel(" 11. Arsti nimi");
		ArstiN.setBounds(new Rectangle(30, 378, 261, 33));
		add(ArstiN, null);
		VLabel ArstiR = new VLabel(" Arsti");
		ArstiR.setBounds(new Rectangle(30, 410, 261, 33));
		add(ArstiR, null);
		VLabel ArstiR2 = new VLabel(" reg, nr");
		ArstiR2.setBounds(new Rectangle(30, 410, 261, 33)); ArstiR2.setVerticalAlignment(3);
		add(ArstiR2, null);
		VLabel ArstiT = new VLabel("Tel");
		ArstiT.setBounds(new Rectangle(160, 410, 130, 33)); ArstiT.setBorder(null);
		add(ArstiT, null);
		VLabel Kuupaev = new VLabel(" 12. Kuupäev");
		Kuupaev.setBounds(new Rectangle(30, 442, 131, 80));
		add(Kuupaev, null);
		add(getKuupaevTA());
		VLabel Signature = new VLabel(" 13. Arsti allkiri ja pitser");
		Signature.setBounds(new Rectangle(160, 442, 131, 80));
		add(Signature, null);
		VLabel Tervisho = new VLabel(" 14. Tervishoiuteenuse osutaja nimi, aadress ja registri- või isikukood");
		Tervisho.setBounds(new Rectangle(30, 521, 261, 70));
		Tervisho.setFont(new Font("Times New Roman", Font.PLAIN, 10));
		add(Tervisho, null);

		setLayout(null);
		setBackground(new Color(204, 255, 204));
		add(getJPanelReceptNumber(), null);
		add(getJPanelIssued(), null);
		add(getTNimi(), null);
		add(Nimi, null);
		add(Vanus, null);
		add(getTVanus(), null);
		add(getTIsikukood(), null);
		add(Alaline, null);
		add(getTAlaline(), null);
		add(Diagnoz, null);
		add(getTDiagnoz(), null);
		add(Soodustuse, null);
		add(Soodustuse2, null);
		// These helpers add their components themselves, while the getters above and below only
		// return a component for initialize to add.
		getCheckDiscont();
		getCheckPension();
		add(getTAsendada(), null);
		getCheckInshured();
		getMedicament();
		getMedicamentInfo();
		getDose();
		add(getTArstiN(), null);
		add(getTArstiR(), null);
		add(getTArstiT(), null);
		add(getTKuupaevD(), null);
		add(getTKuupaevS(), null);
		getTervisho();
		
		makeReceptTable();
	}

	/**
	 * Created on the first call and reused afterwards; initialize makes that first call.
	 */
	private VTextField getTNimi() {
		if (TNimi == null) {
			TNimi = new VTextField();
			TNimi.setBounds(new Rectangle(160, 29, 288, 16));
		}
		return TNimi;
	}
	
	private VTextField getTVanus() {
		if (TVanus == null) {
			TVanus = new VTextField();
			TVanus.setBounds(new Rectangle(170, 61, 30, 18));
		}
		return TVanus;
	}
	
	private VTextField getTIsikukood() {
		if (TIsikukood == null) {
			TIsikukood = new VTextField();
			TIsikukood.setBounds(new Rectangle(235, 61, 90, 18));
		}
		return TIsikukood;
	}
	
	private VTextField getTAlaline() {
		if (TAlaline == null) {
			TAlaline = new VTextField();
			TAlaline.setBounds(new Rectangle(40, 92, 298, 16));
		}
		return TAlaline;
	}
	
	/**
	 * Unlike the lazy getters, this builds a new field and a new opener arrow on every call and
	 * adds the arrow directly, so it is meant to be called once, from initialize. It also makes
	 * sure the shared diagnosis dictionary exists and keeps a reference to it.
	 */
	private VTextField getTDiagnoz(){
		TDiagnoz = new VTextField();
		TDiagnoz.setBounds(new Rectangle(380, 92, 44, 16));
		W.makeDicDiagnoses();
		boxDiagnos = W.dicDiagnoses;
		openerDiagnozList = new JLabel("\u25ba");
		openerDiagnozList.setBounds(new Rectangle(424, 92, 16, 16));
		openerDiagnozList.setForeground(new Color(225, 255, 225));
		openerDiagnozList.setForeground(new Color(0, 153, 0));
		openerDiagnozList.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 0), 1));
		openerDiagnozList.addMouseListener(new java.awt.event.MouseListener() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1){
					// Diagnosis codes from this patient's earlier visits, newest visit first,
					// given to the dictionary as its typical values.
					String query = "SELECT sl_diagnos.kod, 1 FROM visit_diagnoses INNER JOIN sl_diagnos ON (visit_diagnoses.d_code = sl_diagnos.id) "+
						"INNER JOIN visits ON (visit_diagnoses.visit_id = visits.vis_id) "+
						"WHERE patient_id = "+C.leftPanel.getPatientId()+" ORDER BY visits.vis_date\tDESC";

					// The typical list is read again only when the query text changed, which
					// happens when a different patient is selected since the last opening.
					if (!boxDiagnos.stringsAreEqual(query, boxDiagnos.dtm.queryWhereForTypical)){
						boxDiagnos.dtm.queryWhereForTypical = query;
						boxDiagnos.dtm.readTypicalValuesByQuery(query);
						boxDiagnos.refreshSorting();
					}

					// selectedRow is read as soon as this call returns; a negative value leaves
					// the current code and id_diagnos unchanged.
					boxDiagnos.renderDicAndSetVisible(1);
					if (boxDiagnos.selectedRow >= 0){
						TDiagnoz.setText((String) boxDiagnos.dtm.getValueAt(boxDiagnos.selectedRow, boxDiagnos.dtm.iColumnWithCode));
						id_diagnos = (Long) boxDiagnos.dtm.getValueAt(boxDiagnos.selectedRow, boxDiagnos.dtm.iColumnWithId);
					}
					if (me.getClickCount() > 1){
						;
					}
				}			
			}
			public void mousePressed(java.awt.event.MouseEvent me) {}
			public void mouseReleased(java.awt.event.MouseEvent me) {}
			// Hovering draws the arrow green with a frame, and leaving fades it to the background
			// colour without a frame.
			public void mouseEntered(java.awt.event.MouseEvent me) {
				openerDiagnozList.setForeground(new Color(0, 153, 0));
				openerDiagnozList.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 0),1));
			}
			public void mouseExited(java.awt.event.MouseEvent me) {
				openerDiagnozList.setForeground(new Color(225, 255, 225));
				openerDiagnozList.setBorder(null);
			}
		});
		add(openerDiagnozList);
		return TDiagnoz;
	}
	
	/**
	 * Z and lNomberRecept are added before the caption label, so they paint above it inside this
	 * null-layout panel. The red number stays empty for a new form and shows the stored id in
	 * showOldRecept.
	 */
	private JPanel getJPanelReceptNumber() {
		if (jPanelReceptNumber == null) {
			jPanelReceptNumber = new JPanel();
			jPanelReceptNumber.setLayout(null);
			jPanelReceptNumber.setBounds(new Rectangle(15, 15, 140, 65));
			jPanelReceptNumber.setBackground(new Color(160, 240, 160));
			Z = new JLabel("Z");
			Z.setForeground(new Color(0, 126, 0));
			Z.setBounds(new Rectangle(10, 23, 16, 34));
			Z.setFont(new Font("Tahoma", Font.PLAIN, 28));
			jPanelReceptNumber.add(Z, null);
			LabelRetsept = new VLabel("R E T S E P T");
			LabelRetsept.setBounds(new Rectangle(0, 0, 140, 65));
			LabelRetsept.setHorizontalAlignment(SwingConstants.CENTER);
			LabelRetsept.setBackground(new Color(120, 220, 120));
			LabelRetsept.setFont(new Font("Times New Roman", Font.BOLD, 18));
			lNomberRecept = new JLabel();
			lNomberRecept.setHorizontalAlignment(SwingConstants.RIGHT);
			lNomberRecept.setBounds(new Rectangle(30, 23, 105, 34));
			lNomberRecept.setFont(new Font("Tahoma", Font.PLAIN, 20));
			lNomberRecept.setForeground(new Color(200, 0, 0));
			jPanelReceptNumber.add(lNomberRecept);
			jPanelReceptNumber.add(LabelRetsept, null);
		}
		return jPanelReceptNumber;
	}
	
	/**
	 * The panel only supplies the background and frame of the pharmacy-side block; the captions at
	 * the same coordinates belong to this pane.
	 */
	private JPanel getJPanelIssued(){
		if (jPanelIssued == null) {
			jPanelIssued = new JPanel();
			jPanelIssued.setBounds(new Rectangle(290, 253, 160, 338));
			jPanelIssued.setBorder(BorderFactory.createLineBorder(new Color(0,153,0),1));
			jPanelIssued.setBackground(new Color(160, 240, 160));	
			VLabel ValjastatudATC = new VLabel(" 15. Väljastatud ravimi ATC kood");
			ValjastatudATC.setBounds(new Rectangle(290, 253, 160, 33));
			// The captions and text areas are added to this pane, not to jPanelIssued. Because they are
			// added before the panel, they are painted over its background.
			add(ValjastatudATC, null);
			add(getTValjastatud(), null);
			add(getValjastatudTA(), null);
			VLabel ValjastatudPA = new VLabel(" Pakendite arv");
			ValjastatudPA.setBounds(new Rectangle(290, 346, 160, 33));
			add(ValjastatudPA, null);
			VLabel ValjastatudPH = new VLabel(" Pakendi hind");
			ValjastatudPH.setBounds(new Rectangle(370, 346, 80, 33));
			add(ValjastatudPH, null);
			VLabel Ravimi = new VLabel(" 16. Ravimi hind kokku");
			Ravimi.setBounds(new Rectangle(290, 378, 160, 33));
			add(Ravimi, null);
			VLabel Makstud = new VLabel(" 17. Makstud summa");
			Makstud.setBounds(new Rectangle(290, 410, 160, 33));
			add(Makstud, null);
			VLabel Soodustuste = new VLabel(" 18. Soodustuste summa");
			Soodustuste.setBounds(new Rectangle(290, 442, 160, 33));
			add(Soodustuste, null);
			add(getValjastamiseTA(), null);
			VLabel Apteegi = new VLabel(" 20. Apteegi nimetus ja aadress");
			Apteegi.setBounds(new Rectangle(290, 521, 160, 70));
			add(Apteegi, null);
		}
		return jPanelIssued;
	}
	
	/**
	 * Boxes sit 50 pixels apart from x 230: 230, 280, 330, 380, and 429 for the last one, which is
	 * moved one pixel left by the -1. Their captions are placed by hand at 200, 260, 315, 365 and
	 * 410.
	 */
	private void getCheckDiscont(){
		int x = 230, width = 50, y = 119;
		
		VLabel LCheck100 = new VLabel("100%"); LCheck100.setBorder(null);
		LCheck100.setBounds(new Rectangle(200, 125, 55, 18));
		add(LCheck100);
		Check100 = new VCheck();
		Check100.setBounds(new Rectangle(x, y, 20, 18));
		// Each discount listener clears the other four boxes when its box is selected, so at most
		// one rate is selected, like a radio group.
		Check100.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// Only a SELECTED event clears the others. The DESELECTED events caused by those
				// setSelected(false) calls return here, so nothing cascades.
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
				Check90.setSelected(false);
				Check75.setSelected(false);
				Check50.setSelected(false);
				Check0.setSelected(false);
			}
		});
		add(Check100);
		VLabel LCheck90 = new VLabel("90%"); LCheck90.setBorder(null);
		LCheck90.setBounds(new Rectangle(260, 125, 55, 18));
		add(LCheck90);
		Check90 = new VCheck();
		Check90.setBounds(new Rectangle(x + width, y, 20, 18));
		Check90.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
				Check100.setSelected(false);
				Check75.setSelected(false);
				Check50.setSelected(false);
				Check0.setSelected(false);
			}
		});
		add(Check90);
		VLabel LCheck75 = new VLabel("75%"); LCheck75.setBorder(null);
		LCheck75.setBounds(new Rectangle(315, 125, 55, 18));
		add(LCheck75);
		Check75 = new VCheck();
		Check75.setBounds(new Rectangle(x + width*2, y, 20, 18));
		Check75.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
				Check100.setSelected(false);
				Check90.setSelected(false);
				Check50.setSelected(false);
				Check0.setSelected(false);
			}
		});
		add(Check75);
		VLabel LCheck50 = new VLabel("50%"); LCheck50.setBorder(null);
		LCheck50.setBounds(new Rectangle(365, 125, 55, 18));
		add(LCheck50);
		Check50 = new VCheck();
		Check50.setBounds(new Rectangle(x + width*3, y, 20, 18));
		Check50.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
				Check100.setSelected(false);
				Check90.setSelected(false);
				Check75.setSelected(false);
				Check0.setSelected(false);
			}
		});
		add(Check50);
		VLabel LCheck0 = new VLabel("hind"); LCheck0.setBorder(null);
		LCheck0.setBounds(new Rectangle(410, 125, 55, 18));
		add(LCheck0);
		Check0 = new VCheck();
		Check0.setBounds(new Rectangle(x + width*4-1, y, 20, 18));
		Check0.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) return;
				Check100.setSelected(false);
				Check90.setSelected(false);
				Check75.setSelected(false);
				Check50.setSelected(false);
			}
		});
		add(Check0);
	}
	
	/**
	 * No listener ties the two pension boxes together. activeRecept and showOldRecept call
	 * clearChecks, select exactly one of them and then disable both.
	 */
	private void getCheckPension() {
		CheckPensionY = new VCheck();
		CheckPensionY.setBounds(new Rectangle(185, 148, 20, 18));
		VLabel LCheckPensionY = new VLabel("jah"); LCheckPensionY.setBorder(null);
		LCheckPensionY.setBounds(new Rectangle(170, 150, 30, 18));
		add(LCheckPensionY);
		add(CheckPensionY);
		VLabel LCheckPensionN = new VLabel("ei"); LCheckPensionN.setBorder(null);
		LCheckPensionN.setBounds(new Rectangle(220, 150, 30, 18));
		add(LCheckPensionN);
		CheckPensionN = new VCheck();
		CheckPensionN.setBounds(new Rectangle(230, 148, 20, 18));
		add(CheckPensionN);
	}
	
	/**
	 * The returned field is not stored in a member, so nothing else in the class reads or clears
	 * its text.
	 */
	private VTextField getTAsendada() {
		VTextField TAsendada = new VTextField();
		TAsendada.setBounds(new Rectangle(262, 150, 185, 16));
		return TAsendada;
	}
	
	private void getCheckInshured() {
		VLabel LCheckEH = new VLabel("Eesti Haigekassa kindlustatu"); LCheckEH.setBorder(null);
		LCheckEH.setBounds(new Rectangle(65, 175, 150, 18));
		add(LCheckEH);
		CheckEH = new VCheck();
		CheckEH.setBounds(new Rectangle(185, 172, 20, 18));
		add(CheckEH);
		VLabel LCheckEL = new VLabel("EL liikmesriigis kindlustatu"); LCheckEL.setBorder(null);
		LCheckEL.setBounds(new Rectangle(260, 175, 150, 18));
		add(LCheckEL);
		CheckEL = new VCheck();
		CheckEL.setBounds(new Rectangle(380, 172, 20, 18));
		add(CheckEL);
	}

	/**
	 * Clears the pension and insurance selections but leaves their enabled state as it is; callers
	 * set that afterwards.
	 */
	private void clearChecks(){
		CheckPensionY.setSelected(false);
		CheckPensionN.setSelected(false);
		CheckEH.setSelected(false);
		CheckEL.setSelected(false);
	}
	
	/**
	 * The arrow opens the medicine dictionary. The chosen row fills the name (column 2), id (0),
	 * usage counter (7) and dose (3), and it also sets which discount rates are allowed.
	 */
	private void getMedicament(){
		openerMedicamentsList = new JLabel("\u25ba");
		openerMedicamentsList.setBounds(new Rectangle(290, 205, 16, 16));
		openerMedicamentsList.setForeground(new Color(225, 255, 225));
		openerMedicamentsList.setForeground(new Color(0, 153, 0));
		openerMedicamentsList.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 0), 1));
		openerMedicamentsList.addMouseListener(new java.awt.event.MouseListener() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1){
					// All discount boxes are cleared and enabled first. If the dialog closes
					// without a selection, no rate is chosen, id_medicament keeps its earlier
					// value, and saveForm stops at the discount check.
					clearCheckDisconts();
					W.makeDicMedicine();
					// The dictionary is taken from W once and then reused, so saveForm later finds
					// the medicine's row in the same model.
					if (boxMedicaments == null){
						boxMedicaments = W.dicMedicine;
					}
					boxMedicaments.showIt();
					if (boxMedicaments.selectedRow >= 0){
						paneMedicament.setText((String) boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 2));
						id_medicament = (Long) boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 0);
						level = new Long(boxMedicaments.dtm.getIntValue(boxMedicaments.selectedRow, 7));
						paneDose.setText((String) boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 3));
						// 0% is the default rate. A "false" in column 6, 5 or 4 disables 100%, 75%
						// or 50%, and 90% is never disabled here. When column 4 is not "false",
						// 50% becomes the default instead. For example, flags false, true, true in
						// columns 6, 5, 4 disable 100% and select 50%.
						Check0.setSelected(true);
						if (boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 6).toString().equals("false")) Check100.setEnabled(false);
						if (boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 5).toString().equals("false")) Check75.setEnabled(false);
						if (boxMedicaments.dtm.getValueAt(boxMedicaments.selectedRow, 4).toString().equals("false")) {
							Check50.setEnabled(false);
						}else{
							Check0.setSelected(false);
							Check50.setSelected(true);
						}
					}
					if (me.getClickCount() > 1){
						;
					}
				}			
			}
			public void mousePressed(java.awt.event.MouseEvent me) {}
			public void mouseReleased(java.awt.event.MouseEvent me) {}
			public void mouseEntered(java.awt.event.MouseEvent me) {
				openerMedicamentsList.setForeground(new Color(0, 153, 0));
				openerMedicamentsList.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 0),1));
			}
			public void mouseExited(java.awt.event.MouseEvent me) {
				openerMedicamentsList.setForeground(new Color(225, 255, 225));
				openerMedicamentsList.setBorder(null);
			}
		});
		add(openerMedicamentsList);

		paneMedicament = new JTextPane();
		paneMedicament.setBounds(new Rectangle(35, 205, 255, 90));
		paneMedicament.setBackground(new Color(225, 255, 225));
		paneMedicament.setFont(new Font("Times New Roman", Font.BOLD, 12));
		paneMedicament.setEditable(false);
		// Index 0 puts the pane at the front of the default layer, not at the back where a plain
		// add goes, so it paints above the medicament caption added earlier.
		add(paneMedicament, 0);
	}
	
	/**
	 * The question mark opens the system browser on a search page for the medicine shown on the
	 * form.
	 */
	private void getMedicamentInfo(){
		informerMedicament = new JLabel("?");
		informerMedicament.setBounds(new Rectangle(320, 205, 16, 16));
		informerMedicament.setHorizontalAlignment(SwingConstants.CENTER);
		informerMedicament.setForeground(new Color(0, 153, 0));
		informerMedicament.setBorder(BorderFactory.createLineBorder(new Color(0, 153, 0), 1));
		informerMedicament.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseClicked(java.awt.event.MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON1){
					String medicament = paneMedicament.getText();
					// An empty name compares below " " (for example "" gives -1), so clicking with
					// no medicine chosen does nothing.
					if (medicament.compareTo(" ") < 0) return;
					// only the first word of the medicament name is searched
					int space = medicament.indexOf(" ");
					if (space >= 0) medicament = medicament.substring(0, space);
					// A missing desktop browser or a name with characters not allowed in a URI
					// ends in the catch, which shows the exception text in a dialog.
					try {
						Desktop desktop = java.awt.Desktop.getDesktop();
						desktop.browse(new java.net.URI("http://www.raviminfo.ee/apthkiri.php?nimi="+medicament));
					}catch(Exception ex) {
						JOptionPane.showMessageDialog(C.mainFrame, "Error: "+ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
					}
					if (me.getClickCount() > 1){
						;
					}
				}			
			}
			public void mousePressed(java.awt.event.MouseEvent me) {}
			public void mouseReleased(java.awt.event.MouseEvent me) {}
			public void mouseEntered(java.awt.event.MouseEvent me) {}
			public void mouseExited(java.awt.event.MouseEvent me) {}
		});
		add(informerMedicament);		
	}
	
	/**
	 * Clears and re-enables all five discount boxes. It undoes both the disabling done by a
	 * medicine pick and the read-only display set by showOldRecept.
	 */
	private void clearCheckDisconts(){
		Check0.setSelected(false);
		Check50.setSelected(false);
		Check75.setSelected(false);
		Check90.setSelected(false);
		Check100.setSelected(false);
		Check0.setEnabled(true);
		Check50.setEnabled(true);
		Check75.setEnabled(true);
		Check90.setEnabled(true);
		Check100.setEnabled(true);
	}
	
	/**
	 * Maps the selected box to its percent, checking from 100 down to 0. It returns -1 when none
	 * is selected, and saveForm treats that as missing input.
	 */
	private int getDiscont(){
		if (Check100.isSelected()) return 100;
		if (Check90.isSelected()) return 90;
		if (Check75.isSelected()) return 75;
		if (Check50.isSelected()) return 50;
		if (Check0.isSelected()) return 0;
		return -1;
	}
	
	/**
	 * The dose pane stays editable, unlike the medicine pane, so the dictionary dose can be
	 * changed before saving. The small box next to it marks that dose to be stored as this
	 * doctor's typical dose.
	 */
	private void getDose(){
		paneDose = new JTextPane();
		paneDose.setBounds(new Rectangle(35, 315, 250, 60));
		paneDose.setBackground(new Color(225, 255, 225));
		paneDose.setFont(new Font("Times New Roman", Font.BOLD, 12));
		add(paneDose);
		VLabel LDoseTypical = new VLabel(Lang.getCaption("Ktypical"));
    	LDoseTypical.setBorder(null);
    	LDoseTypical.setBounds(225, 301, 70, 13);
    	add(LDoseTypical);
		doseTypical = new VCheck();
		doseTypical.setBounds(270, 301, 20, 13);
		add(doseTypical);
	}
	
	/**
	 * Runs only for users whose rank set contains 2. For each of this doctor's typical_medicament
	 * rows, it writes the stored counter, and any stored dose, into the matching row of the shared
	 * medicine dictionary, so later picks show them.
	 */
	private void loadSL_Medicament(){
		if (Password.userRang.contains(2L)){
			W.makeDicMedicine();
			ResultSet resultSet = MyCon.executeQuery("SELECT id_medicament, level, dose FROM typical_medicament WHERE id_doctor = "+Password.userid);
			if (resultSet == null){
				JOptionPane.showMessageDialog(C.mainFrame, "Error loading TYPICAL_MEDICAMENT table");
				return;
			}
			try {
				while(resultSet.next()){
					// The row is found by matching the medicine id against column 0 of the
					// dictionary model.
					int row = W.dicMedicine.dtm.getKeyRow(Long.valueOf(resultSet.getLong(1)), 0);
					W.dicMedicine.dtm.setValueAt(resultSet.getInt(2), row, DicMedicine.iLevel);
					// A row saved without a typical dose keeps the medicine's own dose.
					if (resultSet.getString(3) != null) W.dicMedicine.dtm.setValueAt(resultSet.getString(3), row, DicMedicine.iDose);
				}
			}
			catch (SQLException e) {
				Mysql.close(resultSet);
				JOptionPane.showMessageDialog(C.mainFrame, "Error extracting TYPICAL_MEDICAMENT");
			} finally{
				Mysql.close(resultSet);
			}
		}
	}
	
	/**
	 * These doctor fields are created once by initialize. activeRecept fills them from the
	 * logged-in user, and showOldRecept fills them from the stored prescription.
	 */
	private VTextField getTArstiN() {
		TArstiN = new VTextField();
		TArstiN.setBounds(new Rectangle(45, 392, 230, 18));
		return TArstiN;
	}
	

	private VTextField getTArstiR() {
		TArstiR = new VTextField();
		TArstiR.setBounds(new Rectangle(65, 424, 90, 18));
		return TArstiR;
	}

	private VTextField getTArstiT() {
		TArstiT = new VTextField();
		TArstiT.setBounds(new Rectangle(180, 424, 100, 18));
		return TArstiT;
	}

	/**
	 * Starts with today's date. showOldRecept overwrites it with the stored date, and saveForm
	 * stores a new KDate of its own rather than this text.
	 */
	private VTextField getTKuupaevD() {
		TKuupaevD = new VTextField();
		TKuupaevD.setBounds(new Rectangle(80, 458, 70, 18));
		TKuupaevD.setText(new KDate().toString());
		return TKuupaevD;
	}
	
	/**
	 * The validity term in days, and the only editable value field. saveForm accepts a whole
	 * number from 0 to 60: "61" and "abc" are rejected, and so is " 30", because the leading space
	 * makes the Integer parse fail.
	 */
	private VTextField getTKuupaevS() {
		TKuupaevS = new VTextField();
		TKuupaevS.setText("60");
		TKuupaevS.setEditable(true);
		TKuupaevS.setBounds(new Rectangle(130, 478, 20, 18));
		return TKuupaevS;
	}	
	
	private JTextArea getKuupaevTA() {
		if (KuupaevTA == null) {
			KuupaevTA = new JTextArea();
			KuupaevTA.setForeground(new Color(0, 126, 0));
			KuupaevTA.setFont(new Font("Times New Roman", Font.PLAIN, 11));
			KuupaevTA.setEditable(false);
			KuupaevTA.setBackground(new Color(204, 255, 204));
			KuupaevTA.setBounds(new Rectangle(32, 481, 88, 40));
			KuupaevTA.setText("Retsept kehtib\npäeva\n(maks 60 päeva)");
		}
		return KuupaevTA;
	}
	
	/**
	 * Filled from the setup MainClinicIdentify and left editable; its current text is saved as
	 * clinic_info.
	 */
	private void getTervisho() {
		TervishoTA = new JTextArea();
		TervishoTA.setBounds(new Rectangle(35, 533, 250, 57));
		TervishoTA.setBackground(new Color(225, 255, 225));
		TervishoTA.setFont(new Font("Times New Roman", Font.BOLD, 9));
		TervishoTA.setText((String) Setups.getMainSetupByName("MainClinicIdentify", "String"));
		add(TervishoTA);		
	}	

	/**
	 * Fixed caption text for the pharmacy block, hidden by clearForPrint.
	 */
	private JTextArea getValjastatudTA() {
		if (ValjastatudTA == null) {
			ValjastatudTA = new JTextArea();
			ValjastatudTA.setForeground(new Color(0, 126, 0));
			ValjastatudTA.setFont(new Font("Times New Roman", Font.PLAIN, 11));
			ValjastatudTA.setEditable(false);
			ValjastatudTA.setBackground(new Color(160, 240, 160));
			ValjastatudTA.setBounds(new Rectangle(292, 284, 157, 28));
			ValjastatudTA.setText("Väljastatud ravimpreparaadi nimetus,\ntoimeaine sisaldus ja kogus pakendis");
		}
		return ValjastatudTA;
	}
		
	private JTextArea getValjastamiseTA() {
		if (ValjastamiseTA == null) {
			ValjastamiseTA = new JTextArea();
			ValjastamiseTA.setForeground(new Color(0, 126, 0));
			ValjastamiseTA.setFont(new Font("Times New Roman", Font.PLAIN, 11));
			ValjastamiseTA.setEditable(false);
			ValjastamiseTA.setBackground(new Color(160, 240, 160));
			ValjastamiseTA.setBounds(new Rectangle(292, 474, 157, 28));
			ValjastamiseTA.setText(" 19. Väljastamise kuupäev\n       ja väljastaja allkiri");
		}
		return ValjastamiseTA;
	}
	
	/**
	 * Like getTAsendada, the field is not kept in a member.
	 */
	private VTextField getTValjastatud() {
		VTextField TValjastatud = new VTextField();
		TValjastatud.setBounds(new Rectangle(360, 267, 85, 18));
		return TValjastatud;
	}	
	
	
	/**
	 * Returns false when the prescription tab is hidden or no patient row is selected, and true
	 * otherwise. For rank-2 users the doctor fields are refilled on every call, before the patient
	 * check.
	 */
	public boolean activeRecept() {
		
		if (!C.mainFrame.rightPanel.tab_Recept.isVisible()) return false;
		
		if (Password.userRang.contains(2L)){
			loadSL_Medicament();
			TArstiN.setText(Password.userFirstName + " "+Password.userLastName);
			TArstiR.setText(""+Password.userKod);
			TArstiT.setText(""+Password.userPhone);
		}
		
		if (C.leftPanel.tablePatient.getSelectedRow() < 0) return false;
		
		// The block runs when the left panel's patient id is not the stored PatientID. newButton
		// then clears the medicine part and loads this patient's earlier prescriptions before the
		// patient fields are filled.
		if (PatientID != C.leftPanel.getPatientId()){
			PatientID = C.leftPanel.getPatientId();
			newButton();
			clearChecks();
			// Patient tab fields 0 and 2 form the name, 3 gives the birth date used for the age,
			// 15 the personal code, and 6, 5 and 4, in that order, the address.
			Tab_Patient.LField[] Pacient = C.mainFrame.rightPanel.tab_Patient.fields;
			TNimi.setText(((MyCon.UpperString) Pacient[0].value).getString()+ " "+((MyCon.UpperString) Pacient[2].value).getString());
			TVanus.setText(""+C.computeAge((Date) Pacient[3].value));
			TIsikukood.setText(Pacient[15].value.toString());
			TAlaline.setText(Pacient[6].value.toString()+", "+Pacient[5].value.toString()+", "+Pacient[4].value.toString());
			loadPatientDiagnose();
			// The pension box follows the patient tab, so the user cannot change it here.
			if (C.mainFrame.rightPanel.tab_Patient.getPensioneer())
				CheckPensionY.setSelected(true);
			else
				CheckPensionN.setSelected(true);
			CheckPensionY.setEnabled(false);
			CheckPensionN.setEnabled(false);
			// An insured patient gets the Estonian box ticked and the EU box locked. Otherwise the
			// EU box is left for the user, and the Estonian box stays unticked and locked.
			if (C.mainFrame.rightPanel.tab_Patient.getInsurance()){
				CheckEH.setSelected(true);
				CheckEL.setEnabled(false);
			} else {
				CheckEL.setEnabled(true);
			} 
			CheckEH.setEnabled(false);
		}
		return true;
	}

	/**
	 * Takes the last row of the patient card's diagnosis table; with 3 rows, it uses row 2. An
	 * empty table clears id_diagnos so that saveForm asks for a diagnosis.
	 */
	private void loadPatientDiagnose() {
		int count = C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmDiagnoses.getRowCount();
		if (count < 1) {
			TDiagnoz.setText("");
			id_diagnos = null;
		} else {
			TDiagnoz.setText(C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmDiagnoses.getValueAt(count - 1, BlankPacientCard.iDiagnoseCode).toString());
			id_diagnos = (Long) C.mainFrame.rightPanel.tabPatientCard.blankPacientCard.dtmDiagnoses.getValueAt(count - 1, BlankPacientCard.iDiagnoseDictionaryId);
		}
	}

	/**
	 * Clears only the number, medicine and dose. The patient and doctor fields are overwritten by
	 * activeRecept or showOldRecept.
	 */
	private void clearReceptFields() {
		lNomberRecept.setText("");
		paneMedicament.setText("");
		paneDose.setText("");
	}
	
	
	/**
	 * Column indexes here are shared by loadTableRecept and showOldRecept, so a change in order
	 * must be made in both.
	 */
	void makeReceptTable(){
		tableModelRecept = new AnythingTableModel(new String[]{
				"id",		// 0
				"fio",		// 1
				"age",		// 2 
				"kod",		// 3
				"address",	// 4 
				"diagnos",	// 5
				"discont",	// 6 
				"pension",	// 7
				"insure_est",// 8 
				"insure_eu",// 9
				"medicament",//	10 
				"dose",		// 11
				"doc_fio",	// 12 
				"doc_kod",	// 13
				"doc_tel",	// 14 
				"date",		// 15
				"term",		// 16
				"clinic_info"// 17
				});
	}

	/**
	 * Loads the current patient's prescriptions in ascending id order. The 22 result columns are
	 * folded into 18 model columns: first and last name (2 and 3), the three address parts (6 to
	 * 8) and the doctor's two names (16 and 17) are each joined into one cell.
	 */
	private void loadTableRecept() {
		String query = "SELECT id, firstname, lastname, age, patient_kod, state, city, address, diagnos_kod,"+
				  " discont, pension, insure_est, insure_eu, medicament_name, dose, doc_im, doc_fam, doc_kod,"+
				  " doc_phon, `date`, term, clinic_info"+
				  " FROM recept_view"+
				  " WHERE patient_id = "+C.leftPanel.getPatientId()+
				  " ORDER BY id";
		ResultSet resultSet = MyCon.executeQuery(query);
		if (resultSet == null){
			JOptionPane.showMessageDialog (C.mainFrame,"Error loading RECEPT_VIEW table");
			return;
		}
		try {
			// The previous patient's rows are dropped first. rowOldRecept ends on the last row
			// added, so 3 rows leave it at 2, and no rows leave it at -1.
			tableModelRecept.setRowCount(0);
			rowOldRecept = -1;
			while (resultSet.next()) {
				rowOldRecept = tableModelRecept.getRowCount();
				tableModelRecept.setRowCount(rowOldRecept + 1);
				tableModelRecept.setValueAt(resultSet.getInt(1), rowOldRecept, 0);
				tableModelRecept.setValueAt(resultSet.getString(2)+" "+resultSet.getString(3), rowOldRecept, 1);
				tableModelRecept.setValueAt(resultSet.getString(4), rowOldRecept, 2);
				tableModelRecept.setValueAt(resultSet.getLong(5), rowOldRecept, 3);					
				tableModelRecept.setValueAt(resultSet.getString(6)+", "+resultSet.getString(7)+", "+resultSet.getString(8), rowOldRecept, 4);
				tableModelRecept.setValueAt(resultSet.getString(9), rowOldRecept, 5);
				tableModelRecept.setValueAt(resultSet.getString(10), rowOldRecept, 6);
				tableModelRecept.setValueAt(resultSet.getBoolean(11), rowOldRecept, 7);
				tableModelRecept.setValueAt(resultSet.getBoolean(12), rowOldRecept, 8);
				tableModelRecept.setValueAt(resultSet.getBoolean(13), rowOldRecept, 9);
				tableModelRecept.setValueAt(resultSet.getString(14), rowOldRecept, 10);
				tableModelRecept.setValueAt(resultSet.getString(15), rowOldRecept, 11);
				tableModelRecept.setValueAt(resultSet.getString(16)+" "+resultSet.getString(17), rowOldRecept, 12);
				tableModelRecept.setValueAt(resultSet.getString(18), rowOldRecept, 13);
				tableModelRecept.setValueAt(resultSet.getString(19), rowOldRecept, 14);
				tableModelRecept.setValueAt(resultSet.getDate(20), rowOldRecept, 15);
				tableModelRecept.setValueAt(resultSet.getInt(21), rowOldRecept, 16);
				tableModelRecept.setValueAt(resultSet.getString(22), rowOldRecept, 17);
			}
		}
		catch (SQLException e) {
			System.out.println(e.getMessage());
			JOptionPane.showMessageDialog (C.mainFrame,"Error extracting data from RECEPT_VIEW table");
		}		
	}
		
	/**
	 * Switches editing of the patient value fields and the diagnosis code field on or off
	 * together.
	 */
	void setReceptFieldsEditable(boolean editable){
		TNimi.setEditable(editable);
		TVanus.setEditable(editable);
		TIsikukood.setEditable(editable);
		TAlaline.setEditable(editable);
		TDiagnoz.setEditable(editable);
	}

	/**
	 * Validates, updates the typical-medicament counter, then inserts the prescription; it returns
	 * true only when the insert succeeds. It refuses while a stored prescription is on screen or
	 * after a save, until newButton runs.
	 */
	public boolean saveForm() {
		if (!flagSave) return false;
		if (oldReceptView) return false;
		boolean Empty = false;
		if (id_diagnos == null){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptNeedDiagnosis"));
			return false;
		}
		if (getDiscont() < 0){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptNeedDiscont"));
			return false;
		}
		if (id_medicament == null){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptNeedMedicament"));
			return false;
		}
		// Empty text gives -1 and a single space gives 0, so both are rejected. Longer text that
		// starts with a space passes, because the length difference makes the result positive.
		if (paneDose.getText().compareTo(" ") < 1){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptNeedDose"));
			return false;
		}
		if (TKuupaevS.getText().compareTo(" ") < 1){
			JOptionPane.showMessageDialog(C.mainFrame, "Error CL-2202: "+Lang.getCaption("VerrorDateReceiptNotDetermine"));
			return false;
		}
		if (Empty){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorNeedFillField"));
			return false;
		}
		// Both bounds are inclusive: 0 and 60 pass, and -1 or 61 are rejected.
		try {
			if (new Integer(TKuupaevS.getText()).intValue() > 60 || new Integer(TKuupaevS.getText()).intValue() < 0){
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptTermError"));
				return false;
			}
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptTermError"));
			return false;
		}
		// сохранаем дозу назначеную
		int row = boxMedicaments.dtm.getKeyRow(id_medicament, 0);
		// A counter below 1 means the doctor has no typical_medicament row for this medicine, so
		// one is inserted with level 1. Otherwise the counter goes up by one, for example from 3
		// to 4, and the row keyed by doctor and medicine is updated. The dose is written only when
		// the typical box is ticked.
		if (level < 1){
			boxMedicaments.dtm.setValueAt(1, row, 7);
			if (doseTypical.isSelected()){
				result = Mysql.makeInsert("typical_medicament", 
						new ValuePair[]{
						new ValuePair("id_doctor", Password.userid), 
						new ValuePair("id_medicament", id_medicament), 
						new ValuePair("level", 1),
						new ValuePair("dose", paneDose.getText())
				});
				// If the counter cannot be stored, the method returns before the prescription
				// insert, so no prescription row is written.
				if (!result){
					JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical dose 1");
					return false;
				}
			}else{
				result = Mysql.makeInsert("typical_medicament", 
					new ValuePair[]{
					new ValuePair("id_doctor", Password.userid), 
					new ValuePair("id_medicament", id_medicament), 
					new ValuePair("level", 1)
				});
				if (!result){
					JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical dose 2");
					return false;
				}
			}
		}else{
			level++; 
			boxMedicaments.dtm.setValueAt(level.intValue(), row, 7);
			if (doseTypical.isSelected()){
				result = Mysql.makeUpdate("typical_medicament", 
						new ValuePair[]{
						new ValuePair("level", level),
						new ValuePair("dose", paneDose.getText())
					},
					null, 
					new ValuePair[]{
					new ValuePair("id_doctor", Password.userid), 
					new ValuePair("id_medicament", id_medicament)
				});
				if (!result){
					JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical dose 3");
					return false;
				}
				
			}else{
				result = Mysql.makeUpdate("typical_medicament", 
					new ValuePair[]{
					new ValuePair("level", level)
				},
				null, 
				new ValuePair[]{
				new ValuePair("id_doctor", Password.userid), 
				new ValuePair("id_medicament", id_medicament)
				});
				if (!result){
					JOptionPane.showMessageDialog(C.mainFrame, "Error saving typical dose 4");
					return false;
				}
			}
		}
		// сохраняем рецепт
		result = Mysql.makeInsert("recept", 
			new ValuePair[]{
			new ValuePair("id_patient", C.leftPanel.getPatientId()), 
			new ValuePair("age", TVanus.getText()), 
			new ValuePair("diagnos_id", id_diagnos), 
			new ValuePair("discont", getDiscont()), 
			new ValuePair("pension", C.mainFrame.rightPanel.tab_Patient.getPensioneer()), 
			new ValuePair("insure_est", CheckEH.isSelected()), 
			new ValuePair("insure_eu", CheckEL.isSelected()), 
			new ValuePair("medicament_id", id_medicament), 
			new ValuePair("dose", paneDose.getText()),
			new ValuePair("doctor_id", Password.userid), 
			new ValuePair("doctor_phon", Password.userPhone), 
			new ValuePair("date", new KDate().toMysqlString()), 
			new ValuePair("term", TKuupaevS.getText()), 
			new ValuePair("clinic_info", TervishoTA.getText())
		});

		// After a successful save, the list is reloaded and lastButton shows the newest row, which
		// is the one just inserted because rows are ordered by id. That also sets oldReceptView,
		// so a second click cannot save again.
		if (result) {
			JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("KsavingSuscessful"));
			flagSave = false;
			loadTableRecept();
			lastButton();
			return true;
		}
		JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VreceptErrorSaving"));
		return false;
	}

	/**
	 * Prepares an empty prescription for the current patient: clears the medicine part, enables
	 * all rates, reloads the earlier prescriptions and allows one save.
	 */
	public boolean newButton() {
		clearReceptFields();
		clearCheckDisconts();
		doseTypical.setSelected(false);
		loadTableRecept();
		// Coming back from viewing a stored prescription, the patient fields still hold that
		// prescription's values. Setting PatientID to 0 makes activeRecept refill them.
		// oldReceptView is cleared first, so the newButton called inside activeRecept does not
		// come back into this branch.
		if (oldReceptView){
			oldReceptView = false;
			PatientID = new Long("0");
			activeRecept();
		}
		flagSave = true;
		return true;
	}
	
	/**
	 * The navigation methods keep rowOldRecept between 0 and the last row: prev at 0 stays at 0,
	 * and next at the last row stays there. With no rows, showOldRecept returns at once.
	 */
	public void firstButton(){
		rowOldRecept = 0;
		showOldRecept(rowOldRecept);
	}

	public void prevButton(){
		if (rowOldRecept > 0) rowOldRecept--;
		showOldRecept(rowOldRecept);
	}

	public void nextButton(){
		if (rowOldRecept < tableModelRecept.getRowCount() -1) rowOldRecept++;
		showOldRecept(rowOldRecept);
	}
	
	public void lastButton(){
		rowOldRecept = tableModelRecept.getRowCount() -1;
		showOldRecept(rowOldRecept);		
	}
	
	/**
	 * Shows the stored prescription in the given row, with every choice box disabled. It sets
	 * oldReceptView, so saveForm refuses until newButton is pressed.
	 */
	public void showOldRecept(int row) {
		if (tableModelRecept.getRowCount() == 0) {
			System.out.println("count " + tableModelRecept.getRowCount() + " " + rowOldRecept);
			return;
		}
		oldReceptView = true;
		lNomberRecept.setText(tableModelRecept.getValueAt(row, 0).toString());
		
		TNimi.setText((String) tableModelRecept.getValueAt(row, 1));
		TVanus.setText((String) tableModelRecept.getValueAt(row, 2));
		TIsikukood.setText(tableModelRecept.getValueAt(row, 3).toString());
		TAlaline.setText((String) tableModelRecept.getValueAt(row, 4));
		TDiagnoz.setText((String) tableModelRecept.getValueAt(row, 5));
		// The stored rate is read back as text. A value other than 0, 50, 75, 90 or 100 leaves no
		// rate box selected.
		int discont = new Integer(tableModelRecept.getValueAt(row, 6).toString()).intValue();
		clearCheckDisconts();
		Check0.setEnabled(false);
		Check50.setEnabled(false);
		Check75.setEnabled(false);
		Check90.setEnabled(false);
		Check100.setEnabled(false);
		if (discont == 0) Check0.setSelected(true);
		if (discont == 50) Check50.setSelected(true);
		if (discont == 75) Check75.setSelected(true);
		if (discont == 90) Check90.setSelected(true);
		if (discont == 100) Check100.setSelected(true);
		// clearChecks runs before the stored pension and insurance flags are applied, so values
		// left from the earlier row or patient do not remain.
		clearChecks();
		if ((tableModelRecept.getValueAt(row, 7).toString()).equals("true"))
			CheckPensionY.setSelected(true);
		else
			CheckPensionN.setSelected(true);
		CheckPensionY.setEnabled(false);
		CheckPensionN.setEnabled(false);
		if ((tableModelRecept.getValueAt(row, 8).toString()).equals("true")) CheckEH.setSelected(true);
		if ((tableModelRecept.getValueAt(row, 9).toString()).equals("true")) CheckEL.setSelected(true);
		CheckEH.setEnabled(false);
		CheckEL.setEnabled(false);
		paneMedicament.setText((String) tableModelRecept.getValueAt(row, 10));
		paneDose.setText((String) tableModelRecept.getValueAt(row, 11));
		TArstiN.setText((String) tableModelRecept.getValueAt(row, 12));
		TArstiR.setText((String) tableModelRecept.getValueAt(row, 13));
		TArstiT.setText((String) tableModelRecept.getValueAt(row, 14));
		TKuupaevD.setText(tableModelRecept.getValueAt(row, 15).toString());
		TKuupaevS.setText(tableModelRecept.getValueAt(row, 16).toString());
		TervishoTA.setText(tableModelRecept.getValueAt(row, 17).toString());		
	}

	
	/**
	 * With Flag false, the form gets its printable look: captions, unselected boxes, opener arrows
	 * and fixed caption texts are hidden, and the panel backgrounds turn white without frames.
	 * With Flag true, all of these are restored.
	 */
	public void clearForPrint(boolean Flag) {
		Component comp;
		// This loop and the next one only see direct children of this pane. That is why
		// LabelRetsept and Z, which sit inside jPanelReceptNumber, are hidden explicitly below.
		for (int j = 0; j < this.getComponentCount(); j++) {
			comp = this.getComponent(j);
			if ((comp instanceof VLabel)){
				((VLabel) comp).setVisible(Flag);
			}
		}

		for (int j = 0; j < this.getComponentCount(); j++) {
			comp = this.getComponent(j);
			if ((comp instanceof VCheck)){
				// Selected boxes stay visible in both modes, so the chosen options print. With 50%
				// selected and Flag false, only the 50% box of the five rate boxes remains.
				if (!((VCheck) comp).isSelected())
					((VCheck) comp).setVisible(Flag);
				else
					((VCheck) comp).setVisible(true);
			}
		}
		Z.setVisible(Flag);
		LabelRetsept.setVisible(Flag);
		openerMedicamentsList.setVisible(Flag);
		openerDiagnozList.setVisible(Flag);
		informerMedicament.setVisible(Flag);
		KuupaevTA.setVisible(Flag);
		ValjastatudTA.setVisible(Flag);
		ValjastamiseTA.setVisible(Flag);
		doseTypical.setVisible(Flag);
		// The colours and borders here repeat those set in getJPanelReceptNumber and
		// getJPanelIssued, so a change there must also be made here.
		if (Flag){
			jPanelReceptNumber.setBackground(new Color(160, 240, 160));
			jPanelIssued.setBackground(new Color(160, 240, 160));
			jPanelIssued.setBorder(BorderFactory.createLineBorder(new Color(0,153,0),1));
			this.setBorder(BorderFactory.createLineBorder(new Color(0,153,0),1));
		}
		else{
			jPanelReceptNumber.setBackground(new Color(255, 255, 255));
			jPanelIssued.setBackground(new Color(255, 255, 255));
			jPanelIssued.setBorder(null);
			this.setBorder(null);
		}

	}

}
