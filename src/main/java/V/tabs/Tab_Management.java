/*
 * Builds an administration panel that lists users from the user table, shows the selected user's
 * personal data, photo, signature and stamp in a form, and writes edits back to the database.
 * Selecting a row runs ShowUserCard, which copies that row from the mostly hidden columns of
 * tableModelUser into the fields and loads the three images by id. rowCurentUser then holds that
 * model row for the card, role and save code. newButton and editButton set the shared flags
 * flagNew and flagSave. saveForm inserts or updates the row, creates or adjusts the matching MySQL
 * account through GRANT statements, saves roles through W.dicUserRangEdit, then reloads and
 * reselects the table. Document listeners set TFChange so that leaving a changed row can offer to
 * save it first.
 */
package V.tabs;

import K.C;
import K.Lang;
import K.W;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.ExampleFileFilter;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KImage;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;
import K.common.helpingClasses.YesOrNoCancelDialog;
import K.dictionaries.DicSpecialities;

import V.Access;
import V.TableManager;
import V.sql;

import com.toedter.calendar.JDateChooser;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

public class Tab_Management extends KPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Column indexes into tableModelUser: 16 is the user id, 1 the login, 2 the card value, 18 the
	 * lowercase name used by the filter and 19 the schedule interval; they must match the header
	 * array in makeUserTable and the column order written by loadTable.
	 */
	public  int     iId          	 = 16;
	public  int     iLogin       	 = 1;
	public  int     iCard        	 = 2;
	public  int     iFilter          = 18;
	public  int     iScheduleInterval= 19;
	private float   flHightTField    = (float)2.5;   // hight for TextField
	
	
	/**
	 * Holds one row per user whose user_id_out is null, with 20 columns of which only the name and
	 * login stay visible; loadTable fills it and saveForm empties and refills it after every save.
	 */
	public AnythingTableModel tableModelUser;
	private JTextField tfUserFiltr;
	private JTable     tableUser;
	private JScrollPane scrollUser;
	
	// --------------  Miniatures -----------------
	private KLabelWithImage  Foto;
	private KLabelWithImage  Signature;
	private KLabelWithImage  Stamp;
	private BufferedImage    FotoImage;
	private BufferedImage    SignatureImage = new BufferedImage(200,200,BufferedImage.TYPE_INT_ARGB);
	private BufferedImage    StampImage;
	
	/**
	 * Target sizes of the primary images kept on each label and streamed by saveForm;
	 * loadFotoFromTable and LoadImage scale to them, while the icons are scaled to the label's own
	 * size.
	 */
	private final Dimension FotoImageSize      	   = new Dimension(200,240);
	private final Dimension SignatureImageSize 	   = new Dimension(200,200);
	private final Dimension StampImageSize     	   = new Dimension(200,200);
	/**
	 * Set by any document change in the form fields, including the setText calls made by
	 * ShowUserCard itself, which is why ShowUserCard clears it as its last step.
	 */
	private       boolean   TFChange             	   = false;
	private       boolean   result;
	/**
	 * flagSave marks edit or new mode: LoadImage and saveForm do nothing without it, and
	 * editFieldDeny and a finished save clear it. flagNew makes the next saveForm insert instead
	 * of update; ShowUserCard and a successful insert clear it.
	 */
	private       boolean   flagSave     		   = false;
	private       boolean   flagNew      		   = false;

	
	// --------------  TextFields -----------------
	private VTextField TFIm;
	private VTextField TFOt;
	private VTextField TFFam;
	private VTextField TFLogin;
	private VTextField TFBirthday;
	private VdateChooser jdcBirthday;
	private VTextField TFZip;
	private VTextField TFState;
	private VTextField TFCity;
	private VTextField TFAdr;
	private VTextField TFLicense;
	private VTextField TFKod;
	private VTextField TFTelR;
	private VTextField TFTelD;
	private VTextField TFTelM;
	private VTextField TFSkype;
	private VTextField TFEmail;
	
	private FieldWithSelection TFSpec;
	private JComboBox TFRang;
	 
	private DicSpecialities dicSpec;
	
	public ArrayList<ValuePair> ArrayRang;              // list of ranks of users
	public ArrayList<ValuePair> ArraySpec;              // list of specialities of users
	
	private JButton BsetRole;
	private JButton BPassword;
	private JButton BEnterPassword;
	private JButton BCancelPassword;		
	private JButton BIDCard;
	
	private JLabel  Password_2;
	private JLabel  ConfirmPassword;
	private JPasswordField PFPassword;
	private JPasswordField PFConfirmPassword;
	
	private JComboBox cbScheduleInterval;
	
	/**
	 * Model index, not view index, of the user shown in the form; set by ShowUserCard and read by
	 * the card button, role loading, checkChangeAdminStatus and the update branch of saveForm.
	 */
	private int rowCurentUser = 0;

	/**
	 * Form field that starts borderless and read-only until editButton unlocks it, reports every
	 * edit through documentListener and takes part in the arrow and Enter focus walk of
	 * KeyListenerAll; both listeners are field initializers, so they already exist when
	 * initialize() builds these fields.
	 */
	private class VTextField extends JTextField{
		private static final long serialVersionUID = 3L;

		public VTextField(){
			super();
			setBorder(null);
			setEditable(false);
			getDocument().addDocumentListener(documentListener);
			addKeyListener(KeyListenerAll);
		}
	}
	
	/**
	 * Date chooser whose calendar button is drawn white and borderless; the protected
	 * calendarButton field of JDateChooser is only reachable from a subclass.
	 */
	public class VdateChooser extends JDateChooser{
		private static final long serialVersionUID = 3L;

		public VdateChooser(){
			super();
			calendarButton.setBackground(Color.WHITE);
			calendarButton.setBorder(null);
		}
	}
	
	// ------ listener for any change in TextField
	DocumentListener documentListener = new DocumentListener(){
		// All three events just mark the form as changed; no comparison with the stored values is
		// made, so typing a character and deleting it again still counts as a change.
		public void removeUpdate(DocumentEvent e) {
			TFChange = true;
		}
		public void insertUpdate(DocumentEvent e) {
			TFChange = true;
		}
		public void changedUpdate(DocumentEvent e) {
			TFChange = true;
		}
	};
	
	/**
	 * Focus order used by both key listeners; it is filled in the constructor after initialize()
	 * because every component in it is null before that.
	 */
	private JComponent[] list;
	/**
	 * Enter or Down moves focus to the next entry of list, and from the last entry,
	 * cbScheduleInterval, it jumps to TFIm rather than to the first entry; Up moves back and wraps
	 * from TFLogin to cbScheduleInterval. Example: Down on TFEmail, index 16, focuses TFState,
	 * index 17.
	 */
	KeyListener KeyListenerAll = new KeyListener() {            //  listener for all Manager text field
        public void keyTyped(KeyEvent e) {
        }
        public void keyPressed(KeyEvent e) {
        }
        public void keyReleased(KeyEvent e) {
        	if ((e.getKeyCode() == KeyEvent.VK_ENTER)||(e.getKeyCode()==KeyEvent.VK_DOWN)){
				for (int i=0;i<list.length;i++){
					if (e.getSource()==list[i]){
						if(i==list.length-1){
							TFIm.requestFocus(); 
						}else{
							list[i+1].requestFocus(); 
						}
					}
				}
        	}
			else if (e.getKeyCode()==KeyEvent.VK_UP){
				for (int i=0;i<list.length;i++){
					if (e.getSource()==list[i]){
						if(i==0){
							list[list.length-1].requestFocus(); 
						}else{
							list[i-1].requestFocus(); 
						}
					}
				}
			}        		
		}
	};	
		
	/**
	 * Used only on TFSpec: Enter moves to the next entry of list, and the loop stops one short of
	 * the end, so the last entry has no successor and nothing wraps.
	 */
	KeyListener KeyListenerEnter = new KeyListener() {            //  listener for the Enter key
        public void keyTyped(KeyEvent e) {
        }
        public void keyPressed(KeyEvent e) {
        }
        public void keyReleased(KeyEvent e) {
        	if ((e.getKeyCode()==KeyEvent.VK_ENTER)){
				for (int i=0;i<list.length-1;i++){
					if (e.getSource()==list[i]){
						list[i+1].requestFocus(); 
					}
				}
        	}
		}
	};
	
	
	public Tab_Management() {
		super();
		initialize();
		// The array order is the keyboard order, not the on-screen order; adding a field to the
		// form without listing it here leaves it out of arrow and Enter navigation.
		list=new JComponent[]{TFLogin, PFPassword, PFConfirmPassword, TFIm, TFFam, TFBirthday, TFZip, 
		                      TFCity, TFAdr, TFSpec, TFLicense, TFKod, TFTelR, TFTelD, TFTelM, TFSkype, 
		                      TFEmail, TFState, cbScheduleInterval};
	}

	private void initialize() {
		setLayout(null);
		setBackground(C.backgroundManagement);
		
		// --- image
		Foto = new KLabelWithImage();
		// The photo label shows a caption until an image is loaded; its text is cleared or
		// restored by loadFotoFromTable.
		Foto.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		Foto.setText(Lang.getCaption("VmanagerFotoClick"));
		Foto.setHorizontalTextPosition(SwingConstants.CENTER);
		Foto.setHorizontalAlignment(SwingConstants.CENTER);
		Foto.setSize(FotoImageSize);
		addComponent(Foto, 32, 1, 15, 20, 1);

		// A double left click opens the file chooser through LoadImage, which returns at once
		// unless flagSave is set, so images can only be replaced in edit or new mode.
		MouseListener FotoMouseListener = new MouseListener() {
			public void mouseClicked(MouseEvent me) {
				if ((me.getButton() == MouseEvent.BUTTON1) && (me.getClickCount() == 2)){
				    LoadImage(Foto, FotoImage, FotoImageSize);
				}
			};

			public void mousePressed(MouseEvent me) {
			};

			public void mouseReleased(MouseEvent me) {
			};

			public void mouseEntered(MouseEvent me) {
			};

			public void mouseExited(MouseEvent me) {
			};
		};
		Foto.addMouseListener(FotoMouseListener);
		
		getSignature();
		getStamp();
		
		JLabel Im = new JLabel(Lang.getCaption("VmanagerIm"));
		Im.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Im, 47,  1 , 11, 2);
		TFIm = new VTextField();
		addComponent(TFIm, 59, 1 , 13, flHightTField,1);
		
		JLabel Ot = new JLabel(Lang.getCaption("VmanagerOt"));
		Ot.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Ot, 47,  4, 11, 2);
		TFOt = new VTextField();
		addComponent(TFOt, 59, 4, 13, flHightTField,1);
		
		JLabel Fam = new JLabel(Lang.getCaption("VmanagerFam"));
		Fam.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Fam, 47,  7, 11, 2);
		TFFam = new VTextField();
		addComponent(TFFam, 59, 7, 13, flHightTField,1);

		JLabel Age = new JLabel(Lang.getCaption("VmanagerAge"));
		Age.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Age, 47,  10, 11, 2);
		getTFBirthday();
		
		JLabel Zip = new JLabel(Lang.getCaption("VmanagerZip"));
		Zip.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Zip, 47,  13, 11, 2);
		TFZip = new VTextField();
		addComponent(TFZip, 59, 13, 13, flHightTField,1);
		
		JLabel City = new JLabel(Lang.getCaption("VmanagerCity"));
		City.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(City, 47,  16, 11, 2);
		TFCity = new VTextField();
		addComponent(TFCity, 59,    16, 13, flHightTField,1);

		JLabel Address = new JLabel(Lang.getCaption("VmanagerAdr"));
		Address.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Address, 47,  19, 11, 2);
		TFAdr = new VTextField();
		addComponent(TFAdr, 59,    19, 36, flHightTField,1);

		JLabel Specialist = new JLabel(Lang.getCaption("VmanagerSpec"));
		Specialist.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Specialist, 47,  22, 11, 2);
		// The speciality dictionary is prepared before FieldWithSelection wraps it; ShowUserCard
		// and saveForm later map between the stored key in its column 0 and the texts in columns 1
		// and 2 of its dtm.
		dicSpec = new DicSpecialities(new Rectangle(30, 25, 40, 50));
		dicSpec.prepare();
		TFSpec = new FieldWithSelection(dicSpec);
		TFSpec.highlightField.setBorder(null);		
		TFSpec.highlightField.setBackground(new Color(235, 235, 235));
		TFSpec.addKeyListener(KeyListenerEnter);
		// Listening on the highlight field makes choosing a speciality count as a change, like
		// typing in a VTextField.
		TFSpec.highlightField.getDocument().addDocumentListener(documentListener);
		addComponent(TFSpec, 59, 22, 36, flHightTField, 1, 10);
		
		JLabel Licenz = new JLabel(Lang.getCaption("VmanagerLicenz"));
		Licenz.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Licenz, 47,  25, 11, 2);
		TFLicense = new VTextField();
		addComponent(TFLicense, 59,    25, 13, flHightTField,1);
		
		JLabel Kod = new JLabel(Lang.getCaption("VmanagerKod"));
		Kod.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Kod, 47,  28, 11, 2);
		TFKod = new VTextField();
		addComponent(TFKod, 59,    28, 13, flHightTField,1);

		
		// --- Schedule interval
		JLabel lScheduleInterval = new JLabel(Lang.getCaption("VscheduleInterval"));
		lScheduleInterval.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(lScheduleInterval, 70,  28, 11, 2);
		// Offers intervals from 5 to 60 in steps of 5, with the Vmin caption after the box; the
		// items are Integer objects, so the Integer read from the table in ShowUserCard matches
		// one of them by equals.
		cbScheduleInterval = new JComboBox();
		cbScheduleInterval.addItem(5);
		cbScheduleInterval.addItem(10);
		cbScheduleInterval.addItem(15);
		cbScheduleInterval.addItem(20);
		cbScheduleInterval.addItem(25);
		cbScheduleInterval.addItem(30);
		cbScheduleInterval.addItem(35);
		cbScheduleInterval.addItem(40);
		cbScheduleInterval.addItem(45);
		cbScheduleInterval.addItem(50);
		cbScheduleInterval.addItem(55);
		cbScheduleInterval.addItem(60);
		// Starts at 15; a stored value not in the list leaves the selection unchanged, because
		// setSelectedItem on a non-editable JComboBox ignores unknown items.
		cbScheduleInterval.setSelectedItem(15);
		addComponent(cbScheduleInterval, 82,    28, 13, flHightTField,1);
		JLabel lMin = new JLabel(Lang.getCaption("Vmin"));
		lMin.setHorizontalAlignment(SwingConstants.LEFT);
		addComponent(lMin, 96,  28, 4, 2);
		
		// Login with access of the user
		JLabel Login = new JLabel(Lang.getCaption("VmanagerLogin"));
		addComponent(Login, 32,  22, 6, 2);
		TFLogin = new VTextField();
		addComponent(TFLogin, 32, 25, 15, flHightTField,1);

		// Creates the shared role editor kept in W; its cancel and select buttons are hidden
		// because here it is used to edit a user's roles rather than to pick a value.
		W.makeDicUserRangEdit();
		W.dicUserRangEdit.cancelButton.setVisible(false);
		W.dicUserRangEdit.selectButton.setVisible(false);
		Access.getAccess("Admin","insert");

		BsetRole = new JButton();
		BsetRole.setText(Lang.getCaption("VmanagerSetPrivileges"));
		BsetRole.setBackground(new Color(250, 100, 100));
		// fillRoleSelectedUser must run before editAdmin, since editAdmin checks the admin flag of
		// the roles just loaded for the current or new user.
		BsetRole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				fillRoleSelectedUser();
				if(!editAdmin()) return;
				W.dicUserRangEdit.showIt();
			}
		});
		addComponent(BsetRole,32,28,15,3);
		
		BPassword = new JButton();
		BPassword.setText(Lang.getCaption("VmanagerChangePassword"));
		BPassword.setBackground(new Color(250, 100, 100));
		BPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// After the same role and access check as BsetRole, the password fields are
				// emptied and shown with their Enter and Cancel buttons, while BPassword and
				// BIDCard are hidden.
				fillRoleSelectedUser();
				if(!editAdmin()) return;
				PFPassword.setText("");
				PFConfirmPassword.setText("");
				passwordFields(true);
				passwordButtons(true);
			}
		});
		addComponent(BPassword,32,34,15,3);
		
		
		Password_2 = new JLabel(Lang.getCaption("VmanagerPassword"));
		Password_2.setVisible(false);
		addComponent(Password_2, 32,  34, 15, 2);
		PFPassword = new JPasswordField();
		PFPassword.setVisible(false);
		PFPassword.addKeyListener(KeyListenerAll);
		addComponent(PFPassword, 32,  37, 15, 2);

		ConfirmPassword = new JLabel(Lang.getCaption("VmanagerConfirmPassword"));
		ConfirmPassword.setVisible(false);
		addComponent(ConfirmPassword, 32,  40, 15, 2);
		PFConfirmPassword = new JPasswordField();
		PFConfirmPassword.setVisible(false);
		PFConfirmPassword.addKeyListener(KeyListenerAll);
		addComponent(PFConfirmPassword, 32,  43, 15, 2);

		BEnterPassword = new JButton();
		BEnterPassword.setText(Lang.getCaption("VbuttonEnter"));
		BEnterPassword.setBackground(new Color(250, 100, 100));
		BEnterPassword.setVisible(false);
		BEnterPassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// Only a confirmed, non-empty password is sent to MySQL; on a mismatch both fields
				// are emptied and stay visible for another try.
				if (passwordConfirm()){
					passwordEnter();
					passwordFields(false);
					passwordButtons(false);
				} else {
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorPasswordNotConfirm"));	
					PFPassword.setText("");
					PFConfirmPassword.setText("");
				}
			}
		});
		addComponent(BEnterPassword,31,46,8,3);
		
		BCancelPassword = new JButton();
		BCancelPassword.setText(Lang.getCaption("VbuttonCancel"));
		BCancelPassword.setBackground(new Color(250, 100, 100));
		BCancelPassword.setVisible(false);
		BCancelPassword.addActionListener(new ActionListener() {
			// Hides the password fields and buttons again without touching the account.
			public void actionPerformed(ActionEvent e){
				passwordFields(false);
				passwordButtons(false);
			}
		});
		addComponent(BCancelPassword,39,46,9,3);
		
		BIDCard = new JButton();
		BIDCard.setBackground(new Color(250, 100, 100));
		BIDCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				// The card belongs to the user saved in the table row; if the login in the form
				// differs, as for a new or unsaved user, the action stops with a message.
				String sLogin = tableModelUser.getValueAt(rowCurentUser, iLogin).toString(); 
				if(!TFLogin.getText().equals(sLogin)){
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardErrorThisUserNotRegistered"));
					return;
				}
				// An active card is deactivated after confirmation: the record is deleted through
				// sql.deleteOldUserCard, the card cell becomes an empty string and the button
				// switches back to its activate state.
				if(getUserCardStatus()){
					if (YesOrNoCancelDialog.showIt(Lang.getCaption("VcardDoDeactivateRealy"), 2, 2)!=JOptionPane.YES_OPTION) return;
					String sCard = tableModelUser.getValueAt(rowCurentUser, iCard).toString();
					if(sql.deleteOldUserCard(sLogin, sCard)){
						tableModelUser.setValueAt("", rowCurentUser, iCard);
						setButtonCardActivate();
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardDeactivatedSuccessfull"));
					} else {
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardErrorDeactivation"));
					}
				} else {
					// Activation reads a digest through Access.getDigestCard, refuses it if
					// another user already owns it, then stores it with the user id through two
					// sql calls, each of which stops the action with a message if it fails.
					String sDigest = Access.getDigestCard();
					if(sql.isOtherOwnerCard(sDigest)){
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardAlreadyHaveOwner"));
						return;
					}
					int iUserId = tableModelUser.getIntValue(rowCurentUser, iId);
					if(!sql.setCardToMysql(sDigest, iUserId)){
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardErrorSavingCardDigestInBase"));
						return;
					}
					if(!sql.setCardToClinicum(sDigest, iUserId)){
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardErrorSavingCardDigestInBase"));
						return;
					}
					// Writing the digest into the model is what makes getUserCardStatus, and so
					// the button text and icon, report the card as active.
					tableModelUser.setValueAt(sDigest, rowCurentUser, iCard);
					setButtonCardActivate();
				}
			}
		});
		addComponent(BIDCard,32,38,15,3);
		
		// Telephone number
		JLabel TelR = new JLabel(Lang.getCaption("VmanagerTelR"));
		TelR.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(TelR, 70,  1, 11, 2);
		TFTelR = new VTextField();
		addComponent(TFTelR, 82,   1, 13, flHightTField,1);

		JLabel TelD = new JLabel(Lang.getCaption("VmanagerTelD"));
		TelD.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(TelD, 70,  4, 11, 2);
		TFTelD = new VTextField();                                           
		addComponent(TFTelD, 82,   4, 13, flHightTField,1);

		JLabel TelM = new JLabel(Lang.getCaption("VmanagerTelM"));
		TelM.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(TelM, 70,  7, 11, 2);
		TFTelM = new VTextField();	
		addComponent(TFTelM, 82,  7, 13, flHightTField,1);
		
		JLabel Skype = new JLabel(Lang.getCaption("VmanagerSkype"));
		Skype.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Skype, 70,  10, 11, 2);
		TFSkype = new VTextField();
		addComponent(TFSkype, 82,    10, 13, flHightTField,1);

		JLabel Email = new JLabel(Lang.getCaption("VmanagerEmail"));
		Email.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(Email, 70,  13, 11, 2);
		TFEmail = new VTextField();
		addComponent(TFEmail, 82,    13, 13, flHightTField,1);
		
		JLabel State = new JLabel(Lang.getCaption("VmanagerState"));
		State.setHorizontalAlignment(SwingConstants.RIGHT);
		addComponent(State, 70,  16, 11, 2);
		TFState = new VTextField();
		addComponent(TFState, 82,    16, 13, flHightTField,1);
		
		
		// Builds the filter field, the user table and its listeners, and loads the rows.
		makeUserTable();
		
		TableManager ManagerDoctor = new TableManager();
		ManagerDoctor.setSendButton(false);
		ManagerDoctor.setButtons("first,prev,next,last,new,edit,save,delete,print,mail,file");
		addComponent(ManagerDoctor, 1, 52, 98, 3);
		// Selecting the first row fires the table's selection listener, which fills the form
		// through ShowUserCard.
		tableUser.getSelectionModel().setSelectionInterval(0, 0);
	}
	
	private void getTFBirthday() {
		// The chooser only writes its chosen date, formatted by KDate, into TFBirthday;
		// TFBirthday's own documentListener then marks the form as changed.
		jdcBirthday = new VdateChooser();
		jdcBirthday.getDateEditor().addPropertyChangeListener("date", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				TFBirthday.setText(new KDate(jdcBirthday.getDate()).toString());
			}
		});
		addComponent(jdcBirthday, 70, 10, 2, flHightTField);
		TFBirthday = new VTextField();
		TFBirthday.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
			};
			public void insertUpdate(DocumentEvent e) {
			};
			public void changedUpdate(DocumentEvent e) {
			};
		});
		TFBirthday.setBorder(null);
		TFBirthday.setEditable(false);	
		TFBirthday.addKeyListener(KeyListenerAll);
		// Birthday is built here rather than as a plain VTextField, so it gets the same change and
		// key listeners added by hand.
		TFBirthday.getDocument().addDocumentListener(documentListener);
		addComponent(TFBirthday, 59, 10, 11, flHightTField,1, 12);
	}

	
	
	
	
	
	/**
	 * Lays out the filter field, the user table and its scroll pane, loads the rows, and attaches
	 * the double-click and selection listeners.
	 */
	void makeUserTable(){
		tfUserFiltr = new JTextField();
		// Every insertion or removal in the filter text filters on column 18 and then reselects
		// the user shown in the form, or clears the selection if that user is filtered out.
		DocumentListener findUserDocumentListener= new DocumentListener(){
		      public void insertUpdate(DocumentEvent e){
		    	  C.setRowFilter(tableUser, tfUserFiltr.getText(), iFilter);
		    	  selectCurentUser();
		      }
		      public void removeUpdate(DocumentEvent e){
		    	  C.setRowFilter(tableUser, tfUserFiltr.getText(), iFilter);
		    	  selectCurentUser();
		      }
		      public void changedUpdate(DocumentEvent e){
		      }
		};
		
		// A right click empties the filter text, which fires removeUpdate and brings all rows
		// back.
		MouseListener clearDate = new MouseListener() {
			public void mouseClicked(MouseEvent me) {
				if (me.getButton() == MouseEvent.BUTTON3){
					JTextField text = (JTextField)me.getComponent();
					text.setText("");
					if (me.getClickCount() == 2) {
					}
				}
			};
			public void mousePressed(MouseEvent me) {};
			public void mouseReleased(MouseEvent me) {};
			public void mouseEntered(MouseEvent me) {};
			public void mouseExited(MouseEvent me) {};
		};
		tfUserFiltr.setEditable(true);
		tfUserFiltr.addMouseListener(clearDate);
		tfUserFiltr.getDocument().addDocumentListener(findUserDocumentListener);
		addComponent(tfUserFiltr,1,1,27,3);
		JButton lFind=new JButton();
		lFind.setIcon(C.imageFind);
		lFind.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		lFind.setToolTipText(Lang.getCaption("KFind"));
		addComponent(lFind, 28, 1, 3, 3);
		
		// Twenty columns; past the first three, the headers are raw field names because those
		// columns are hidden and only hold data for the form.
		tableModelUser = new AnythingTableModel(new String[]{Lang.getCaption("VmanagerFIOCol"),
				                                                                  Lang.getCaption("VmanagerUserCol"), 
				                                                                  Lang.getCaption("VmanagerRangCol"), 
				                                                                  "Ot","birthday", "address", "city",  
				                                                                  "state", "zip", "tel_d", "tel_r", 
				                                                                  "tel_m", "skype", "email",  "spec",
				                                                                  "license", "id", "kod", "filter",
				                                                                  "schedule_interval"});
		tableUser = new JTable(tableModelUser);
		C.makeHeaderRenderer(tableUser, new KDefaultTableCellRenderer());
		// With a row sorter the view and model indexes differ, so the code converts with
		// convertRowIndexToModel and convertRowIndexToView wherever a selected row is used on the
		// model.
		tableUser.setRowSorter(new TableRowSorter<AnythingTableModel>(tableModelUser));
		scrollUser = new KScrollPane(tableUser);
		
		// setting interface
		tableUser.getColumnModel().getColumn(0).setPreferredWidth(320);
		tableUser.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer());
		tableUser.getColumnModel().getColumn(1).setPreferredWidth(180);

		// hide columns
		C.hideColumn(tableUser, 2);
		C.hideColumn(tableUser, 3);
		C.hideColumn(tableUser, 4);
		C.hideColumn(tableUser, 5);
		C.hideColumn(tableUser, 6);
		C.hideColumn(tableUser, 7);
		C.hideColumn(tableUser, 8);
		C.hideColumn(tableUser, 9);
		C.hideColumn(tableUser, 10);
		C.hideColumn(tableUser, 11);
		C.hideColumn(tableUser, 12);
		C.hideColumn(tableUser, 13);
		C.hideColumn(tableUser, 14);
		C.hideColumn(tableUser, 15);
		C.hideColumn(tableUser, 16);
		C.hideColumn(tableUser, 17);
		C.hideColumn(tableUser, 18);
		C.hideColumn(tableUser, iScheduleInterval);
		
		addComponent(scrollUser, 1, 4, 30, 47);
		loadTable();
		
// -----------------------------------------  MouseListener for table User ----------------------------------
	MouseListener tableUserMouseListener = new MouseListener(){
			     // A double left click on a user enters edit mode through editButton, subject to
			     // the same admin-access check.
			     public void mouseClicked(MouseEvent me){
			    	 if((me.getButton()==MouseEvent.BUTTON1)&&(me.getClickCount()==2))editButton();
			    	 			    	 
			     }
			     public void mousePressed(MouseEvent me){
			     }
			     public void mouseReleased(MouseEvent me){
			     }
			     public void mouseEntered(MouseEvent me){
			     }
			     public void mouseExited(MouseEvent me){
			     }
			};
	tableUser.addMouseListener(tableUserMouseListener);	

	
	ListSelectionListener tableUserSelectionListener = new ListSelectionListener() {
		// Runs on every selection change, including ones made in code by the navigation buttons,
		// the filter and saveForm.
		public void valueChanged(ListSelectionEvent e){
			if (TFChange) {
				// A result of 0 from the dialog saves the old user first; saveForm clears TFChange
				// before it reloads and reselects, so the nested selection event it causes does
				// not prompt again.
				if (YesOrNoCancelDialog.showIt(Lang.getCaption("VmanagerSaveChange"), 2)==0)saveForm();
				// Locks every text field except the filter, which must stay editable.
				for (int j = 0; j < getComponentCount(); j++) {
					Component comp = getComponent(j);
					if (comp instanceof JTextField && comp != tfUserFiltr)((JTextField) comp).setEditable(false);
					if (comp instanceof FieldWithSelection)((FieldWithSelection) comp).highlightField.setBackground(new Color(235,235,235));
				}
			}
			// The form is locked and the password controls hidden before the new row is shown, so
			// the new user is never opened in edit mode.
			editFieldDeny();
			passwordFields(false);
			passwordButtons(false);
			ShowUserCard();

			// Keeps the left panel's doctor table on the same person by looking up, in its column
			// 1, the id held in column 16 of the row ShowUserCard just made current.
			if (tableUser.getSelectedRow()>-1){
				int iIDuser = tableModelUser.getIntValue(rowCurentUser, 16);
				C.leftPanel.tableDoctor.setSelectedRow(C.tableModelDoctor.getRowByValue(iIDuser,1));
			}
		}
	};
		tableUser.getSelectionModel().addListSelectionListener(tableUserSelectionListener);
	}
	
	
	
	/**
	 * Reads every user whose user_id_out is null, ordered by family and first name, and appends
	 * one model row per record; the SELECT column positions 1 to 20 are mapped by hand to model
	 * columns below.
	 */
	private void loadTable(){
		ResultSet resultSet=Mysql.makeSelect("user",
				new String[]{"fam", "im", "ot", "user", "card", "birthday", "address", "city", "state", "zip", 
				             "tel_d", "tel_r", "tel_m", "skype", "email", "spec", "license", "id", "kod", "schedule_interval"}, 
				             null, null, " order by fam, im", " where user_id_out is null");
		// A null result set means the query failed, so the table stays as it is after the message.
		if(resultSet==null){
			JOptionPane.showMessageDialog(C.mainFrame, "Error loading user table");
			return;
		}
		
		try{
			while(resultSet.next()){
				// Rows are appended, never replaced, so a caller reloading the table must set the
				// row count to 0 first, as saveForm does.
				int row = tableModelUser.getRowCount();
				tableModelUser.setRowCount(row+1);
				tableModelUser.setValueAt(resultSet.getString(1)+" "+ resultSet.getString(2), row, 0);  // ФИО
				tableModelUser.setValueAt(resultSet.getString(4), row, iLogin);  // Логин
				tableModelUser.setValueAt(resultSet.getString(5), row, iCard);   // UID карты доступа
				tableModelUser.setValueAt(resultSet.getString(3), row, 3);       // Отчество
				tableModelUser.setValueAt(new KDate(resultSet.getDate(6)).toString(), row, 4);    // Date rojdenia
				tableModelUser.setValueAt(resultSet.getString(7), row, 5);       //  address 
				tableModelUser.setValueAt(resultSet.getString(8), row, 6);       //  city 
				tableModelUser.setValueAt(resultSet.getString(9), row, 7);       // state  
				tableModelUser.setValueAt(resultSet.getString(10), row, 8);      // zip
				tableModelUser.setValueAt(resultSet.getString(11), row, 9);      // tel_d
				tableModelUser.setValueAt(resultSet.getString(12), row, 10);     // tel_r
				tableModelUser.setValueAt(resultSet.getString(13), row, 11);     // tel_m
				tableModelUser.setValueAt(resultSet.getString(14), row, 12);     // skype 
				tableModelUser.setValueAt(resultSet.getString(15), row, 13);     // email
				// getInt returns 0 for an SQL NULL, and ShowUserCard treats 0 as no speciality.
				tableModelUser.setValueAt(resultSet.getInt(16), row, 14);        // spec
				tableModelUser.setValueAt(resultSet.getString(17), row, 15);     // license
				tableModelUser.setValueAt(resultSet.getInt(18), row, iId);       // id in user table
				tableModelUser.setValueAt(resultSet.getString(19), row, 17);     // kod
				// The filter column holds the lowercased "family first" name, built from the same
				// two fields as column 0.
				tableModelUser.setValueAt(resultSet.getString(1).toLowerCase()+" "+ resultSet.getString(2).toLowerCase(), row, 18);  // for filteration
				tableModelUser.setValueAt(resultSet.getInt(20), row, iScheduleInterval);
			}
		}catch(SQLException e){
			JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from USER table");
		}		
	}

	
	// JTable does not always move the selection with a new filter (after loadTable it may keep the
	// old view index), so the row of the user in the form is selected again, or none if filtered out.
	void selectCurentUser(){
		// Example: rowCurentUser is 3 and the new filter hides that row, so convertRowIndexToView
		// returns -1 and the selection is cleared; if rowCurentUser is past the end of the model
		// after a reload, the table is not asked at all.
		int row = rowCurentUser < tableModelUser.getRowCount() ? tableUser.convertRowIndexToView(rowCurentUser) : -1;
		if (row < 0) tableUser.clearSelection();
		else         tableUser.getSelectionModel().setSelectionInterval(row, row);
	}

	// ---- Shows users
	void ShowUserCard(){
		// Copies the selected row into every form field, sets the card button, loads the three
		// images from the database, and clears TFChange and flagNew; with no selection it leaves
		// the form as it is.
		String s = new String();
		int row = tableUser.getSelectedRow();
		if(row < 0) return;
		row = tableUser.convertRowIndexToModel(row);
		rowCurentUser = row;
		
		s = tableModelUser.getValueAt(row, 0).toString();
		// Column 0 holds "family first", so the text after the first space becomes the first name
		// and the text before it the family name; for "Smith John" TFFam gets "Smith" and TFIm
		// gets "John".
		TFIm.setText(s.substring(s.indexOf(" ") + 1));
		TFFam.setText(s.substring(0, s.indexOf(" ")));
		TFOt.setText(tableModelUser.getValueAt(row, 3) == null ? "" : tableModelUser.getValueAt(row, 3).toString());
		TFBirthday.setText(tableModelUser.getValueAt(row, 4).toString());
		TFZip.setText(tableModelUser.getValueAt(row, 8).toString());
		TFCity.setText(tableModelUser.getValueAt(row, 6).toString());
		TFState.setText(tableModelUser.getValueAt(row, 7).toString());
		TFAdr.setText(tableModelUser.getValueAt(row, 5).toString());
		// A speciality key above 0 is looked up by key in dicSpec's column 0; column 2 goes to the
		// visible highlight field and column 1 to the hidden field that saveForm maps back to the
		// key.
		int a = (Integer)tableModelUser.getValueAt(row, 14);
		if (a>0){
			TFSpec.highlightField.setText(dicSpec.dtm.getValueAt(dicSpec.dtm.getKeyRow(new Long(a),0), 2).toString());
			TFSpec.field.setText(dicSpec.dtm.getValueAt(dicSpec.dtm.getKeyRow(new Long(a),0), 1).toString());
		} else {
			TFSpec.highlightField.setText("");
			TFSpec.field.setText("");
		}
		TFLicense.setText(tableModelUser.getValueAt(row, 15) == null ? "" : tableModelUser.getValueAt(row, 15).toString());
		TFKod.setText(tableModelUser.getValueAt(row, 17) == null ? "" : tableModelUser.getValueAt(row, 17).toString());		
		TFLogin.setText(tableModelUser.getValueAt(row, iLogin).toString());

		// Called after TFLogin is set and after rowCurentUser is updated, since the card status is
		// read from that row.
		setButtonCardActivate();
		
		TFTelR.setText(tableModelUser.getValueAt(row, 10) == null ? "" : tableModelUser.getValueAt(row, 10).toString());
		TFTelD.setText(tableModelUser.getValueAt(row, 9) == null ? "" : tableModelUser.getValueAt(row, 9).toString());
		TFTelM.setText(tableModelUser.getValueAt(row, 11) == null ? "" : tableModelUser.getValueAt(row, 11).toString());
		TFSkype.setText(tableModelUser.getValueAt(row, 12) == null ? "" : tableModelUser.getValueAt(row, 12).toString());
		TFEmail.setText(tableModelUser.getValueAt(row, 13) == null ? "" : tableModelUser.getValueAt(row, 13).toString());
		cbScheduleInterval.setSelectedItem(tableModelUser.getValueAt(row, iScheduleInterval));
		
		// The images are not kept in tableModelUser, so each one is a separate query by user id.
		loadFotoFromTable(Foto,FotoImageSize,"foto");
		loadFotoFromTable(Signature,SignatureImageSize,"signature");
		loadFotoFromTable(Stamp,StampImageSize,"stamp");

		TFChange=false;
		flagNew = false;
	}
	
	/**
	 * Loads one image column for the selected user and shows it on the given label. It returns
	 * false when no database row is found, leaving the label unchanged. Otherwise it returns true,
	 * with either the image or the label's caption.
	 */
	boolean loadFotoFromTable(KLabelWithImage f, Dimension fImageSize, String sFieldName) {
		int row = tableUser.getSelectedRow();
		// The id is read from the JTable at the selected view row and column index 16 and placed
		// straight into the query text.
		ResultSet resultSet = MyCon.executeQuery("select "+sFieldName+" from user where id = "+ tableUser.getValueAt(row, 16)); 
	    try {
	    	if (!resultSet.next()) 		return false;  
	    } catch (SQLException e) {
	    	MyCon.showError(e,null,null);
	    }
	    // The stream is decoded at the stored size and kept as the label's primary image, so an
	    // unchanged image is written back as it was when the form is saved.
	    BufferedImage bImagePrimar= KImage.getImageFromStream((InputStream) Mysql.getValue(resultSet,InputStream.class,1), fImageSize);
        BufferedImage bImage = KImage.getScaledInstance(bImagePrimar,f.getWidth(),f.getHeight(),KImage.getDefaultConfiguration());
        // A null scaled image, for example from an empty column, restores the caption and drops
        // the primary image, so nothing is saved for that slot.
        if (bImage != null) {
			f.setIcon(new ImageIcon(bImage));
			f.setText("");
			f.setImagePrimar(bImagePrimar);
		} else {
			if (f==Foto) {
				// No photo is kept for saving; clearing it clears the icon, so the placeholder is set after.
				f.setImagePrimar(null);
				f.setIcon(C.imageFoto);
				f.setText(Lang.getCaption("VmanagerFotoClick"));
			} else {
				f.setIcon(null);
				f.setText(Lang.getCaption("VmanagerFotoClick"));
				f.setImagePrimar(null);
			}
		}
		return true;
	}
	
	/**
	 * Lets the user pick a JPG file while flagSave is set; the image gets the light-pixel
	 * transparency filter, an icon copy at the label's size and a primary copy at fDimension. It
	 * returns true on success or cancel and false on a read error.
	 */
	boolean LoadImage(KLabelWithImage f, BufferedImage fImage, Dimension fDimension) {
		if(!flagSave) return false; 
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Lang.getCaption("KchooseImageFile"));
		fc.setApproveButtonText(Lang.getCaption("Kopen"));
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("jpg");
		filter.setDescription("JPG & GIF Images");
		fc.setFileFilter(null);
		fc.setFileFilter(filter);
		int returnVal = fc.showOpenDialog(this);
		// Cancelling returns true and leaves the label untouched.
		if (returnVal != JFileChooser.APPROVE_OPTION) 			return true;        // Cancel
		File file = fc.getSelectedFile();
		BufferedImage image = new BufferedImage(fDimension.width, fDimension.height, BufferedImage.TYPE_INT_ARGB);
		try {
			image = ImageIO.read(file);
			Dimension d = new Dimension();
			d.height = image.getHeight();
			d.width  = image.getWidth();
			// The filter runs over the whole decoded image, using its own width and height, before
			// any scaling.
			SetFilterOnImage(image,d);
			BufferedImage resizedImage = KImage.getScaledInstance(image, f.getWidth(), f.getHeight());
			// The copy at fDimension becomes the label's primary image, which saveForm streams to
			// the database; the icon is a separate copy at the label's size.
			fImage = KImage.getScaledInstance(image,fDimension.width,fDimension.height);
			ImageIcon imageIcon        = new ImageIcon(resizedImage);
			f.setIcon(imageIcon);
			f.setImagePrimar(fImage);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingImage"));
			return false;
		}
		return true;
	}
	
	
	
	
	
	/**
	 * Shows the active-card icon and caption when getUserCardStatus is true, the activate caption
	 * otherwise.
	 */
	void setButtonCardActivate(){
		if(getUserCardStatus()){
			BIDCard.setIcon(C.imageCard_C);	
			BIDCard.setText(Lang.getCaption("VcardActivated"));
		} else {
			BIDCard.setIcon(C.imageCard_G);	
			BIDCard.setText(Lang.getCaption("VcardActivate"));
		}
	}
	
	public boolean getUserCardStatus(){
		// A card counts as active only if the cell holds text of at least 10 characters; null, the
		// empty string written on deactivation, or a shorter value all mean inactive.
		if(tableModelUser.getValueAt(rowCurentUser, iCard)==null) return false;
		if(tableModelUser.getValueAt(rowCurentUser, iCard).toString().length()<10) return false;
		return true;
	}
	
	// Navigation
	public void firstButton() {
		// Every navigation button only changes the selection, and the selection listener does the
		// rest, including the offer to save unsaved changes.
		tableUser.getSelectionModel().setSelectionInterval(0, 0);
	}

	public void prevButton() {
		// With no selection, row is -1 and nothing happens; at row 0 there is no previous row.
		int row = tableUser.getSelectedRow();
		if (row > 0) {
			tableUser.getSelectionModel().setSelectionInterval(row - 1, row - 1);
		}
	}

	public void nextButton() {
		// With no selection, row is -1, so on a table with rows this selects row 0; at the last
		// row it does nothing.
		int row = tableUser.getSelectedRow();
		if (row < tableUser.getRowCount() - 1) {
			tableUser.getSelectionModel().setSelectionInterval(row + 1, row + 1);
		}
	}

	public void lastButton() {
		// Selects the last view row, which the filter may make different from the last model row.
		tableUser.getSelectionModel().setSelectionInterval(tableUser.getRowCount() - 1, tableUser.getRowCount() - 1);
	}

	/**
	 * Both flags are set so the next save inserts. Foto, Signature and Stamp are cleared so the
	 * previous user's images are not saved with the new one.
	 */
	public void newButton() {
		flagNew = true;
		flagSave = true;
		
		Foto.setIcon(null);
		Foto.setImagePrimar(null);

		Signature.setIcon(null);
		Signature.setImagePrimar(null);

		Stamp.setIcon(null);
		Stamp.setImagePrimar(null);
		
		TFSpec.highlightField.setText("");
		TFSpec.field.setText("");
		TFSpec.highlightField.setBackground(Color.WHITE);
		// A new user needs a password, so the fields are shown; saveForm refuses an insert unless
		// passwordConfirm passes.
		passwordFields(true);
		
	}

	public void editButton() {
		// Roles are loaded first so that editAdmin can check whether the user being edited is an
		// admin.
		fillRoleSelectedUser();
		if(!editAdmin()) return; 
		flagSave = true;
		// Unlocks every text field placed directly on the panel and whitens the speciality
		// highlight field.
		for (int j=0; j < getComponentCount(); j++) {
			Component comp = getComponent(j);	
			if (comp instanceof JTextField) ((JTextField)comp).setEditable(true);
			if (comp instanceof FieldWithSelection) ((FieldWithSelection)comp).highlightField.setBackground(Color.WHITE);
		}
		
		// The login stays read-only when editing, since it also names the MySQL account.
		TFLogin.setEditable(false);
	}
	
	public boolean saveForm() {
		// Without edit or new mode there is nothing to save, and the method returns false with a
		// message.
		if (!flagSave) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorNoEditMode"));
			return false;
		}
	    boolean Empty = false;
	    // compareTo(" ") < 1 holds when the text sorts at or before a single space: "" gives -1
	    // and " " gives 0, so both count as empty, while "A" gives 33 and passes.
	    if (TFIm.getText().compareTo(" ")<1)                  {Empty=true;}
	    if (TFFam.getText().compareTo(" ")<1)                 {Empty=true;}
	    if (TFBirthday.getText().compareTo(" ")<1)            {Empty=true;}
	    if (TFLogin.getText().compareTo(" ")<1)               {Empty=true;}
	    if (TFCity.getText().compareTo(" ")<1)                {Empty=true;}
	    // For a new user an empty or unmatched password also blocks the save.
	    if((flagNew)&&(!passwordConfirm()))                   {Empty=true;}
	   	if (Empty) {
	    	JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorNeedFillField"));
	    	return false;
	    }
	    
		// A kod longer than 6 characters is refused, and ShowUserCard reloads the form from the
		// table, so the other edits in the form are dropped as well.
		if(TFKod.getText().length()>6){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VmanagerKodExceeded"));
			ShowUserCard();
			return false;
		}

	    
	    // The id of the user chosen in the list (the one saved, or the one moved to) or of a new
	    // user; the user is selected again by it after the table is rebuilt.
	    int user = tableUser.getSelectedRow();
	    // The id of the selected user is kept so that the same user can be selected again after
	    // the table is rebuilt; a new user's id replaces it after the insert.
	    Object userId = (user < 0) ? null : tableModelUser.getValueAt(tableUser.convertRowIndexToModel(user), iId);
	    // If the current user's Password.userRang does not contain 1L and the role editor has row
	    // 0, column 2 set, that flag is reset to false and the save stops with the
	    // VmanagerCanNotCreateAdmin message.
	    if (!Password.userRang.contains(1L)&&(W.dicUserRangEdit.dtm.getBooleanValue(0, 2))){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VmanagerCanNotCreateAdmin"));
			W.dicUserRangEdit.dtm.setValueAt(false, 0, 2);
			return false;
		}
		// Save Image
	    Object objFoto      = KImage.getImageStreamForSaving(Foto.getImagePrimar());
	    if ((objFoto!=null)&&(objFoto instanceof IOException)) return false;
	    Object objSignature = KImage.getImageStreamForSaving(Signature.getImagePrimar());
	    if ((objSignature!=null)&&(objSignature instanceof IOException)) return false;
	    Object objStamp     = KImage.getImageStreamForSaving(Stamp.getImagePrimar());
	    if ((objStamp!=null)&&(objStamp instanceof IOException)) return false;
	    
	    // --- add records into tables user and user_privilegii
		String login = C.getBigLetters(TFLogin.getText());
		if (flagNew) {
			// The insert stores every form field; the speciality text is mapped back to its key
			// through dicSpec's column 1 lookup, and an empty license is written as null.
			result=Mysql.makeInsert("user",
					new ValuePair[]{new ValuePair("fam", TFFam.getText()),
					                           new ValuePair("im", TFIm.getText()), 
					                           new ValuePair("ot", TFOt.getText()),
											   new ValuePair("user", login),
											   new ValuePair("birthday", new KDate(TFBirthday.getText()).toMysqlString()),
											   new ValuePair("address", TFAdr.getText()),
											   new ValuePair("city", TFCity.getText()),
											   new ValuePair("state", TFState.getText()),
											   new ValuePair("zip", TFZip.getText()),
											   new ValuePair("tel_d", TFTelD.getText()),
											   new ValuePair("tel_r", TFTelR.getText()),
											   new ValuePair("tel_m", TFTelM.getText()),
											   new ValuePair("skype", TFSkype.getText()),
											   new ValuePair("email", TFEmail.getText()),
											   new ValuePair("spec", TFSpec.field.getText().equals("") ? null : (Object)((Long)dicSpec.dtm.getValueAt(dicSpec.dtm.getKeyRow(TFSpec.field.getText(),1),0)).intValue()),
											   new ValuePair("license", TFLicense.getText().equals("") ? null : TFLicense.getText()),
											   new ValuePair("kod", TFKod.getText()),
											   new ValuePair("schedule_interval", new Integer(cbScheduleInterval.getSelectedItem().toString())),
											   new ValuePair("data_in", new Date()),
											   new ValuePair("user_id_in", Password.userid),
											   new ValuePair("foto", objFoto),
											   new ValuePair("signature", objSignature),
											   new ValuePair("stamp", objStamp)
			});
			if (!result) {
				JOptionPane.showMessageDialog(C.mainFrame, "User not created in Clinicum");
				return false;
			}
			// ----- create the user in MySQL
			if(!W.dicUserRangEdit.isAdmin()&&!W.dicUserRangEdit.isRegistrator())
				result = MyCon.executeUpdate("GRANT all PRIVILEGES on "+C.connectionDatabase+".* to '"+escapeQuotes(login)+"' IDENTIFIED by '"+escapeQuotes(new String(PFPassword.getPassword()))+"'"
						, "Error create User in MySQL");
			else 
				result = MyCon.executeUpdate("GRANT all PRIVILEGES on *.* to '" + escapeQuotes(login) + "' IDENTIFIED by '"+escapeQuotes(new String(PFPassword.getPassword()))+"' WITH GRANT OPTION"
						, "Error create User in MySQL");
			// result now comes from one of two GRANT statements: ordinary users get all privileges
			// on C.connectionDatabase only, while users the role editor marks as admin or
			// registrator get them on every database with GRANT OPTION. If the GRANT fails, the
			// inserted row is deleted by login so no user row is left without an account.
			if (!result) {
				JOptionPane.showMessageDialog(C.mainFrame, "User not created in MySQL");
				// delete record USER if was not created in MySQL
				ValuePair[] valuesWhere = {new ValuePair("user", login)};			
				if(Mysql.makeDelete("user", valuesWhere)) JOptionPane.showMessageDialog(C.mainFrame, "User was deleted from Clinicum");
				else  JOptionPane.showMessageDialog(C.mainFrame, "Panic! User CAN NOT deleted from Clinicum !!!!");
				return false;
			}
			// The id of the inserted row becomes the id to reselect and the key under which the
			// role editor saves its roles.
			Long l = Mysql.getLastInsertedId();
			userId = Integer.valueOf(l.intValue());
			W.dicUserRangEdit.saveTable(l);
			flagNew = false;
		}
		else {
			// Updates the row shown in the form, using the id held in the model at rowCurentUser.
			int row = rowCurentUser;
			if(row < 0) return true;
			
			// Same fields as the insert except the creation fields; the speciality key is taken
			// with getLongValue instead of being narrowed to an int.
			result = Mysql.makeUpdate("user",
					new ValuePair[]{
					                           new ValuePair("fam", TFFam.getText()),
					                           new ValuePair("im", TFIm.getText()), 
					                           new ValuePair("ot", TFOt.getText()),
											   new ValuePair("user", login),
											   new ValuePair("birthday", new KDate(TFBirthday.getText()).toMysqlString()),
											   new ValuePair("address", TFAdr.getText()),
											   new ValuePair("city", TFCity.getText()),
											   new ValuePair("state", TFState.getText()),
											   new ValuePair("zip", TFZip.getText()),
											   new ValuePair("tel_d", TFTelD.getText()),
											   new ValuePair("tel_r", TFTelR.getText()),
											   new ValuePair("tel_m", TFTelM.getText()),
											   new ValuePair("skype", TFSkype.getText()),
											   new ValuePair("email", TFEmail.getText()),
											   new ValuePair("spec", TFSpec.field.getText().equals("") ? null : (Object)dicSpec.dtm.getLongValue(dicSpec.dtm.getKeyRow(TFSpec.field.getText(),1),0)),
											   new ValuePair("license", TFLicense.getText().equals("") ? null : TFLicense.getText()),
											   new ValuePair("kod", TFKod.getText()),
											   new ValuePair("schedule_interval", new Integer(cbScheduleInterval.getSelectedItem().toString())),
											   new ValuePair("foto", objFoto),
											   new ValuePair("signature", objSignature),
											   new ValuePair("stamp", objStamp)
								},
				null,new ValuePair[] { new ValuePair("id",tableModelUser.getValueAt(row, iId).toString())});
			if (!result) {
				JOptionPane.showMessageDialog(C.mainFrame, "User not updated in Clinicum");
				return false;
			}
			// Roles are saved before checkChangeAdminStatus, which compares the stored admin state
			// with the editor's current one.
			W.dicUserRangEdit.saveTable(tableModelUser.getLongValue(row,16));
			checkChangeAdminStatus();
		}
		
		// TFChange is cleared before the reload, so the selection events that the reload causes do
		// not offer to save again.
		TFChange = false;
		flagSave = false;
		passwordFields(false);
		editFieldDeny();
		// The model is emptied because loadTable only appends.
		tableModelUser.setRowCount(0);
		loadTable();
		// The rows were added after the filter was set, so it is applied again to the new rows.
		C.setRowFilter(tableUser, tfUserFiltr.getText(), iFilter);
		// getRowByValue gives the model row holding the remembered id, which is converted to a
		// view row; the converted index is -1 if the filter hides it.
		user = tableModelUser.getRowByValue(userId, iId);
		if (user > -1) user = tableUser.convertRowIndexToView(user);
		tableUser.getSelectionModel().setSelectionInterval(user, user);
		C.leftPanel.refreshTableUsers();
		return true;
	}

	/**
	 * Locks only VTextField fields, so the filter field stays editable, and leaves edit mode by
	 * clearing flagSave.
	 */
	private void editFieldDeny(){
		for (int j=0; j < getComponentCount(); j++){
			Component comp = getComponent(j);
			if (comp instanceof VTextField) ((VTextField)comp).setEditable(false);
			if (comp instanceof FieldWithSelection) ((FieldWithSelection)comp).highlightField.setBackground(new Color(235, 235, 235));
		}
		flagSave = false;
	}
	
	/**
	 * Deletion runs in order: roles, then the user row, then the MySQL account. A failed roles or
	 * row delete stops the rest. The account is named from the login of the deleted row.
	 */
	public void deleteButton(){
		// row is a view index, so the bounds check is against the filtered view.
		int row = tableUser.getSelectedRow();
		if ((row < 0) || (row >= tableUser.getRowCount())) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VmanagerUserNotChosen"));
			return;
		}
		
		// The id and name are read from the view at the view positions of model columns 16 and 0,
		// since row is a view index.
		Long userId = new Long(tableUser.getValueAt(row, tableUser.convertColumnIndexToView(16)).toString());
	    String userName = (String)tableUser.getValueAt(row, tableUser.convertColumnIndexToView(0));

		if(YesOrNoCancelDialog.showIt(Lang.getCaption("VmanagerDeleteUser")+" \""+userName+"\"", 3, 2)==JOptionPane.YES_OPTION){
			// deleteRangsOfUser is expected to report its own failure, as no message is shown
			// here.
			if(!W.dicUserRangEdit.deleteRangsOfUser(userId)) return;
			if(!sql.deleteUser(userId)){
				JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#770000>"+Lang.getCaption("VmanagerUserNotDeleted")+" (" + userName + ")", "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The login is read from the model before the row is removed, because it is needed for
			// DROP USER afterwards.
			int rowModel = tableUser.convertRowIndexToModel(row);
			String login = tableModelUser.getValueAt(rowModel, iLogin).toString();
			tableModelUser.removeRow(rowModel);
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VmanagerUserDeleted")+" (" + userName + ")");

			// + ------------------------- delete user from MySQL ----------------------------- +
			if(!MyCon.executeUpdate("DROP USER '"+escapeQuotes(C.getBigLetters(login))+"'", "Error delete User from MySQL")){
				JOptionPane.showMessageDialog(C.mainFrame, "<html><font color=#770000>"+Lang.getCaption("VmanagerUserNotDeleted")+" FROM MYSQL"+" (" + userName + ")", "", JOptionPane.ERROR_MESSAGE);
			}
			// + -------------------------- end delete user from MySQL --------------------- + 
		}
		
		// Selects the row now at the deleted position, or the new last row if the last one was
		// deleted; with 5 rows and row 4 deleted, the count becomes 4 and row 3 is selected. If
		// the deletion was cancelled, the same row is selected again.
		if (row == tableUser.getRowCount())	tableUser.getSelectionModel().setSelectionInterval(row - 1, row - 1);
		else 								tableUser.getSelectionModel().setSelectionInterval(row, row);
		
		C.leftPanel.refreshTableUsers();
	}
	
	/**
	 * The password fields and the BPassword and BIDCard buttons are shown in turn, never together.
	 */
	void passwordFields(boolean visible){
		Password_2.setVisible(visible);
		PFPassword.setVisible(visible);
		PFPassword.setEditable(true);
		ConfirmPassword.setVisible(visible);
		PFConfirmPassword.setVisible(visible);
		PFConfirmPassword.setEditable(true);
		BPassword.setVisible(!visible);
		BIDCard.setVisible(!visible);
	}
	
	/**
	 * Shows or hides the Enter and Cancel password buttons; BIDCard is always hidden while they
	 * are shown.
	 */
	void passwordButtons(boolean visible){
		BEnterPassword.setVisible(visible);
		BCancelPassword.setVisible(visible);
		BIDCard.setVisible(!visible);
	}

	/**
	 * Example: "abc" and "abc" pass; "" fails even if the confirm field is also empty; "abc" and
	 * "abd" fail.
	 */
	boolean passwordConfirm(){
		if(new String(PFPassword.getPassword()).equals("")) return false;
		if(new String(PFPassword.getPassword()).equals(new String(PFConfirmPassword.getPassword()))) return true;
		return false;
	}
	
	void passwordEnter(){
		// GRANT USAGE with IDENTIFIED BY sets the password of the account named by the login
		// field, without granting any new privileges.
		String s = "GRANT USAGE ON *.* TO '"+ escapeQuotes(TFLogin.getText()) +"' IDENTIFIED BY '" +escapeQuotes(new String(PFPassword.getPassword()))+"'"; 
		result = MyCon.executeUpdate(s, "Error update password in MySQL");
	}
	
	// escapes a value placed inside a single-quoted SQL string literal
	private static String escapeQuotes(String s){
		// Backslashes are doubled and single quotes doubled, so O'Neil becomes O''Neil and a\b
		// becomes a\\b inside the quoted literal.
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	private void checkChangeAdminStatus(){
		// The old state is what sql.isAdmin reports for the login; the new state is true if the
		// role editor marks the user as admin or registrator.
		boolean 
		fAdminOld = sql.isAdmin(TFLogin.getText());
		boolean
		fAdminNow    = false;
		if(W.dicUserRangEdit.isAdmin()||W.dicUserRangEdit.isRegistrator()) fAdminNow    = true;
		System.out.println(TFLogin.getText()+": "+fAdminOld+"  "+fAdminNow);
		// Privileges are only granted or revoked when the state actually changes.
		if (fAdminOld == fAdminNow) return;
		
		if(fAdminNow){
			sql.setAdminPrivileges(TFLogin.getText());
		} else {
			sql.delAdminPrivileges(TFLogin.getText());
		}
		
		// With an active card, the first 16 characters of the card value get the same grant or
		// revoke as the login.
		if(getUserCardStatus()){
			String sCard = tableModelUser.getValueAt(rowCurentUser, iCard).toString().substring(0, 16);
			if(fAdminNow){
				sql.setAdminPrivileges(sCard);
			} else {
				sql.delAdminPrivileges(sCard);
			}
		}
	}
	
	/**
	 * A new user has no id yet, so the role editor is filled with null; otherwise it loads the
	 * roles of the user at rowCurentUser.
	 */
	private void fillRoleSelectedUser(){
		if(flagNew){
			W.dicUserRangEdit.fillForUser(null);
		}else{
			Long l = tableModelUser.getLongValue(rowCurentUser, tableUser.convertColumnIndexToModel(16));
			W.dicUserRangEdit.fillForUser(l);
		}
	}
	
	/**
	 * New users can always be edited; an existing user who holds the admin role can only be
	 * changed by someone with Admin update access.
	 */
	private boolean editAdmin(){
		if(flagNew) return true;
		if(W.dicUserRangEdit.isAdmin()&&!Access.getAccess("Admin","update")){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VaccessDeny"));
			return false;
		}
		return true;
	}

// --------------- Signatures --------------
	private void getSignature(){
		// The signature label uses a 200x200 primary image and is filled from the database by
		// loadFotoFromTable.
		Signature = new KLabelWithImage();
		Signature.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		Signature.setToolTipText(Lang.getCaption("VclickForLoad"));
		Signature.setText(Lang.getCaption("VmanagerSignatureClick"));
		Signature.setHorizontalTextPosition(SwingConstants.CENTER);
		Signature.setHorizontalAlignment(SwingConstants.CENTER);
		Signature.setSize(SignatureImageSize);
		addComponent(Signature, 59, 34, 15, 17, 1);

		// A double left click loads a signature file through LoadImage, subject to edit mode.
		MouseListener FotoMouseListener = new MouseListener() {
			public void mouseClicked(MouseEvent me) {
				if ((me.getButton() == MouseEvent.BUTTON1) && (me.getClickCount() == 2)){
				    LoadImage(Signature, SignatureImage, SignatureImageSize);
				    SetFilterOnImage(SignatureImage, SignatureImageSize);
				}
			};

			public void mousePressed(MouseEvent me) { };
			public void mouseReleased(MouseEvent me){};
			public void mouseEntered(MouseEvent me) {};
			public void mouseExited(MouseEvent me)  {};
		};
		Signature.addMouseListener(FotoMouseListener);
	}

	private void getStamp(){
		// The stamp label works like the signature label, with its own caption and position.
		Stamp = new KLabelWithImage();
		Stamp.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		Stamp.setToolTipText(Lang.getCaption("VclickForLoad"));
		Stamp.setText(Lang.getCaption("VmanagerStampClick"));
		Stamp.setHorizontalTextPosition(SwingConstants.CENTER);
		Stamp.setHorizontalAlignment(SwingConstants.CENTER);
		Stamp.setSize(StampImageSize);
		addComponent(Stamp, 80, 34, 15, 17, 1);

		MouseListener FotoMouseListener = new MouseListener() {
			public void mouseClicked(MouseEvent me) {
				if ((me.getButton() == MouseEvent.BUTTON1) && (me.getClickCount() == 2)){
				    LoadImage(Stamp, StampImage, StampImageSize);
				}
			};

			public void mousePressed(MouseEvent me) { };
			public void mouseReleased(MouseEvent me){};
			public void mouseEntered(MouseEvent me) {};
			public void mouseExited(MouseEvent me)  {};
		};
		Stamp.addMouseListener(FotoMouseListener);
	}
	
	/**
	 * Makes light pixels transparent by setting the fourth sample of each pixel within the given
	 * width and height: a sum of red, green and blue above 250 gives 0, anything else 255.
	 */
	private void SetFilterOnImage(BufferedImage image, Dimension dimension){	
		WritableRaster raster = image.getRaster();
		int[] pixel = new int[4];
		for (int y=0; y < dimension.height ; y++){
			for (int x=0; x < dimension.width ; x++){
				// For example, (100, 100, 60) sums to 260 and becomes transparent, while (80, 80,
				// 80) sums to 240 and stays opaque; the pixel array has room for four samples, as
				// on an ARGB raster.
				raster.getPixel(x, y, pixel);
				pixel[3] = (pixel[0]+pixel[1]+pixel[2] > 250)?0:255;  // light pixels become transparent
				raster.setPixel(x, y, pixel);
			}
		}
	}

	
	
	// ------------------------ interface ---------------------------
	
	public int getScheduleIntervalById(){
		// Uses the doctor selected in the left panel as the user id.
		Integer doctorId = C.leftPanel.getDoctorIdSelected();
		return getScheduleIntervalById(doctorId);
	}	

	public int getScheduleIntervalById(Integer doctorId){
		// Finds the model row whose id column equals doctorId and parses its schedule interval,
		// stored as an Integer, through its text.
		int i = tableModelUser.getRowByValue(doctorId, iId);
		return new Integer(tableModelUser.getValueAt(i, iScheduleInterval).toString());
	}
	
}
