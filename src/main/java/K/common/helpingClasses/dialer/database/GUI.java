/*
 * Swing window that shows an address book of Record objects one at a time. The array items holds
 * the records, and the bottom combo box holds one display-name entry per record at the same index.
 * Choosing an entry first writes the form back into the record at CourrentIndex through
 * modifyRecord, then fills the four tabs from the newly chosen record through changeIndex, so the
 * array is updated only on a switch or when the window closes. Menus add, remove, search, import
 * and export records. Dial, fax, e-mail and web buttons hand stored values to callbacks registered
 * through the setAction methods, and closing the window flushes the form and saves when hasChanged
 * is set.
 */
package K.common.helpingClasses.dialer.database;

import K.common.helpingClasses.ExampleFileFilter;
import K.common.helpingClasses.dialer.database.dataType.Address;
import K.common.helpingClasses.dialer.database.dataType.Record;
import K.common.helpingClasses.dialer.database.dataType.Telephone;
import K.common.helpingClasses.dialer.database.dataType.WebAddress;
import K.common.helpingClasses.dialer.database.event.FaxEvents;
import K.common.helpingClasses.dialer.database.event.TelEvents;
import K.common.helpingClasses.dialer.database.event.WebEvent;
import K.common.helpingClasses.dialer.database.io.Loader;
import K.common.helpingClasses.dialer.database.io.Saver;
import K.common.helpingClasses.dialer.database.utils.Exporter;
import K.common.helpingClasses.dialer.database.utils.Img;
import K.common.helpingClasses.dialer.database.utils.Importer;
import K.common.helpingClasses.dialer.database.utils.JPopupArea;
import K.common.helpingClasses.dialer.database.utils.JPopupField;
import K.common.helpingClasses.dialer.database.utils.TextImporterWizard;
import K.common.helpingClasses.dialer.database.validator.Validate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class GUI extends JFrame implements ActionListener, WindowListener {
	private static final long serialVersionUID = -705476794631069451L;
	/**
	 * Records in the same order as the entries of cmbSelector; adding and removing rebuild both
	 * together, so index i in one names index i in the other.
	 */
	public Record[] items;
	/**
	 * Index of the record the form currently shows; it stays -1 until the first selection event,
	 * and modifyRecord and changeIndex do nothing for -1.
	 */
	public int CourrentIndex = -1;
	public JTabbedPane Tab = new JTabbedPane();
	/**
	 * Target of the automatic save on close; it stays null with the no-argument constructor, in
	 * which case windowClosing calls the saver's saveData without a file.
	 */
	private File phonebook = null;
	/**
	 * Set by adds and removes, and by modifyRecord when a record's getEntire text differs after
	 * the write-back; cleared after the save on close.
	 */
	private boolean hasChanged = false;
	/**
	 * One entry per record, holding the record's display name; its action events drive the
	 * write-back and reload cycle in actionPerformed.
	 */
	JComboBox cmbSelector = new JComboBox();
	public JToolBar toolSelector = new JToolBar();
	public javax.swing.JToolBar dockableMenu = new javax.swing.JToolBar();
	public JMenuBar barraMenu = new JMenuBar();
	public JMenu mnuRubrica = new JMenu(LangDialer.getString(0));
	public JMenuItem mnuAdd = new JMenuItem(LangDialer.getString(1),
			new ImageIcon(Img.getUrl("images/New.gif", this)));
	public JMenuItem mnuRemove = new JMenuItem(LangDialer.getString(2),
			new ImageIcon(Img.getUrl("images/Erase.gif", this)));
	public JMenu mnuImportaEsporta = new JMenu(LangDialer.getString(3));
	public JMenu mnuEsporta = new JMenu(LangDialer.getString(4));
	public JMenu mnuEsportaSingolo = new JMenu(LangDialer.getString(5));
	public JMenuItem mnuEsportaVCard = new JMenuItem(LangDialer.getString(6),
			new ImageIcon(Img.getUrl("images/VCF.gif", this)));
	public JMenuItem mnuEsportaRecTesto = new JMenuItem(LangDialer.getString(7),
			new ImageIcon(Img.getUrl("images/Text.gif", this)));
	public JMenu mnuEsportaMolti = new JMenu(LangDialer.getString(8));
	public JMenuItem mnuEsportaRubrica = new JMenuItem(LangDialer.getString(9),
			new ImageIcon(Img.getUrl("images/Export.gif", this)));
	public JMenuItem mnuEsportaRecsTesto = new JMenuItem(LangDialer
			.getString(7), new ImageIcon(Img.getUrl("images/Text.gif", this)));
	JMenu mnuImporta = new JMenu(LangDialer.getString(10));
	JMenu mnuImportaSingolo = new JMenu(LangDialer.getString(5));
	JMenuItem mnuImportaVCard = new JMenuItem(LangDialer.getString(6),
			new ImageIcon(Img.getUrl("images/VCF.gif", this)));
	JMenu mnuImportaMolti = new JMenu(LangDialer.getString(8));
	JMenuItem mnuImportaRecsTesto = new JMenuItem(LangDialer.getString(7),
			new ImageIcon(Img.getUrl("images/Text.gif", this)));
	JMenuItem mnuImportaRubrica = new JMenuItem(LangDialer.getString(9),
			new ImageIcon(Img.getUrl("images/Import.gif", this)));
	/**
	 * Query field; search splits its text on commas.
	 */
	public JPopupField txtSearch = new JPopupField(LangDialer.getString(11));
	public JButton cmdSearch = new JButton(LangDialer.getString(12),
			new ImageIcon(Img.getUrl("images/Search.gif", this)));
	public JPanel Generale = new JPanel();
	public JLabel lbl1 = new JLabel(LangDialer.getString(13));
	public JLabel lbl2 = new JLabel(LangDialer.getString(14));
	public JLabel lbl3 = new JLabel(LangDialer.getString(15));
	public JLabel lbl4 = new JLabel(LangDialer.getString(16));
	public JLabel lbl5 = new JLabel(LangDialer.getString(17));
	public JLabel lbl6 = new JLabel(LangDialer.getString(18));
	public JLabel lbl7 = new JLabel(LangDialer.getString(19));
	public JLabel lbl8 = new JLabel(LangDialer.getString(20));
	public JLabel lbl9 = new JLabel(LangDialer.getString(21));
	public JLabel lbl1a = new JLabel(LangDialer.getString(22));
	public JLabel lbl2a = new JLabel(LangDialer.getString(23));
	public JComboBox txtTitolo = new JComboBox();
	public JPopupField txtNome = new JPopupField();
	public JPopupField txtCognome = new JPopupField();
	public JPopupField txtAlternativo = new JPopupField();
	public JPopupField txtCompleanno = new JPopupField();
	public JPopupField txtOnomastico = new JPopupField();
	public JPopupField txtVisualizzato = new JPopupField();
	public JPopupField txtCategoria = new JPopupField();
	public JPopupField txtCodiceFiscale = new JPopupField();
	public JPopupField txtSocieta = new JPopupField();
	public JPopupField txtIVA = new JPopupField();
	public JPanel Lavoro = new JPanel();
	public JLabel lbl10 = new JLabel(LangDialer.getString(24));
	public JLabel lbl11 = new JLabel(LangDialer.getString(25));
	public JLabel lbl12 = new JLabel(LangDialer.getString(26));
	public JLabel lbl13 = new JLabel(LangDialer.getString(27));
	public JLabel lbl14 = new JLabel(LangDialer.getString(28));
	public JLabel lbl15 = new JLabel(LangDialer.getString(29));
	public JPopupField txtStato = new JPopupField();
	public JPopupField txtPrivincia = new JPopupField();
	public JPopupField txtCitta = new JPopupField();
	public JPopupField txtFrazione = new JPopupField();
	public JPopupField txtVia = new JPopupField();
	public JPopupField txtCAP = new JPopupField();
	public JSeparator sep0 = new JSeparator();
	public JLabel lbl16 = new JLabel(LangDialer.getString(30));
	public JLabel lbl17 = new JLabel(LangDialer.getString(31));
	public JLabel lbl18 = new JLabel(LangDialer.getString(32));
	public JLabel lbl19 = new JLabel(LangDialer.getString(33));
	public JLabel lbl20 = new JLabel(LangDialer.getString(34));
	public JPopupField txtTel = new JPopupField();
	public JPopupField txtFax = new JPopupField();
	public JPopupField txtTel1 = new JPopupField();
	public JPopupField txtCell = new JPopupField();
	public JPopupField txtCercapersone = new JPopupField();
	public JButton cmdChiama = new JButton(new ImageIcon(Img.getUrl(
			"images/Phone.gif", this)));
	public JButton cmdChiama1 = new JButton(new ImageIcon(Img.getUrl(
			"images/Phone.gif", this)));
	public JButton cmdCell = new JButton(new ImageIcon(Img.getUrl(
			"images/Mobile.gif", this)));
	public JButton cmdFax = new JButton(new ImageIcon(Img.getUrl(
			"images/Fax.gif", this)));
	public JButton cmdCercapersone = new JButton(new ImageIcon(Img.getUrl(
			"images/Mobile.gif", this)));
	public JSeparator sep1 = new JSeparator();
	public JLabel lbl21 = new JLabel(LangDialer.getString(35));
	public JLabel lbl22 = new JLabel(LangDialer.getString(36));
	public JLabel lbl23 = new JLabel(LangDialer.getString(37));
	public JPopupField txtEmail = new JPopupField();
	public JPopupField txtEmail1 = new JPopupField();
	public JPopupField txtWeb = new JPopupField();
	public JButton cmdEmail = new JButton(new ImageIcon(Img.getUrl(
			"images/EMail.gif", this)));
	public JButton cmdEmail1 = new JButton(new ImageIcon(Img.getUrl(
			"images/EMail.gif", this)));
	public JButton cmdWeb = new JButton(new ImageIcon(Img.getUrl(
			"images/URL.gif", this)));
	public JPanel Casa = new JPanel();
	public JLabel lbl10H = new JLabel(LangDialer.getString(24));
	public JLabel lbl11H = new JLabel(LangDialer.getString(25));
	public JLabel lbl12H = new JLabel(LangDialer.getString(26));
	public JLabel lbl13H = new JLabel(LangDialer.getString(27));
	public JLabel lbl14H = new JLabel(LangDialer.getString(28));
	public JLabel lbl15H = new JLabel(LangDialer.getString(29));
	public JPopupField txtStatoH = new JPopupField();
	public JPopupField txtPrivinciaH = new JPopupField();
	public JPopupField txtCittaH = new JPopupField();
	public JPopupField txtFrazioneH = new JPopupField();
	public JPopupField txtViaH = new JPopupField();
	public JPopupField txtCAPH = new JPopupField();
	public JSeparator sep0H = new JSeparator();
	public JLabel lbl16H = new JLabel(LangDialer.getString(30));
	public JLabel lbl17H = new JLabel(LangDialer.getString(31));
	public JLabel lbl18H = new JLabel(LangDialer.getString(32));
	public JLabel lbl19H = new JLabel(LangDialer.getString(33));
	public JLabel lbl20H = new JLabel(LangDialer.getString(34));
	public JPopupField txtTelH = new JPopupField();
	public JPopupField txtFaxH = new JPopupField();
	public JPopupField txtTel1H = new JPopupField();
	public JPopupField txtCellH = new JPopupField();
	public JPopupField txtCercapersoneH = new JPopupField();
	public JButton cmdChiamaH = new JButton(new ImageIcon(Img.getUrl(
			"images/Phone.gif", this)));
	public JButton cmdChiama1H = new JButton(new ImageIcon(Img.getUrl(
			"images/Phone.gif", this)));
	public JButton cmdCellH = new JButton(new ImageIcon(Img.getUrl(
			"images/Mobile.gif", this)));
	public JButton cmdFaxH = new JButton(new ImageIcon(Img.getUrl(
			"images/Fax.gif", this)));
	public JButton cmdCercapersoneH = new JButton(new ImageIcon(Img.getUrl(
			"images/Mobile.gif", this)));
	public JSeparator sep1H = new JSeparator();
	public JLabel lbl21H = new JLabel(LangDialer.getString(35));
	public JLabel lbl22H = new JLabel(LangDialer.getString(36));
	public JLabel lbl23H = new JLabel(LangDialer.getString(37));
	public JPopupField txtEmailH = new JPopupField();
	public JPopupField txtEmail1H = new JPopupField();
	public JPopupField txtWebH = new JPopupField();
	public JButton cmdEmailH = new JButton(new ImageIcon(Img.getUrl(
			"images/EMail.gif", this)));
	public JButton cmdEmail1H = new JButton(new ImageIcon(Img.getUrl(
			"images/EMail.gif", this)));
	public JButton cmdWebH = new JButton(new ImageIcon(Img.getUrl(
			"images/URL.gif", this)));
	public JPanel Altro = new JPanel();
	public JPopupArea txtNote = new JPopupArea();
	public JScrollPane scrollNote = new JScrollPane();
	/**
	 * Callbacks for the dial, fax and e-mail/web buttons; each stays null until its setAction
	 * method is called, and the matching buttons stay disabled meanwhile.
	 */
	public TelEvents telEvents;
	public FaxEvents faxEvents;
	public WebEvent webEvents;

	/**
	 * Loads the records from the given file when it exists, otherwise starts with one blank
	 * record. AddNewItem runs before buildGUI registers this frame as the selector's listener, so
	 * its selection change triggers no write-back here.
	 */
	public GUI(File phonebook) {
		this.phonebook = phonebook;
		if (phonebook.exists()) {
			items = Loader.loadData(cmbSelector, phonebook);
		} else {
			items = new Record[0];
			AddNewItem(new Record());
		}
		// Title choices are loaded after the records; changeIndex later matches each record's
		// title against these entries.
		Loader.loadTitle(txtTitolo);
		constructor();
	}

	/**
	 * Unlike GUI(File), loads the data without checking that the file exists and reads the title
	 * list from the second file.
	 */
	public GUI(File phonebook, File titoli) {
		this.phonebook = phonebook;
		items = Loader.loadData(cmbSelector, phonebook);
		Loader.loadTitle(txtTitolo, titoli);
		constructor();
	}

	public GUI() {
		items = Loader.loadData(cmbSelector);
		// Without phonebook.pbk the loader fills no combo entry: start, as GUI(File) does, with one
		// blank record.
		if (cmbSelector.getItemCount() == 0) {
			items = new Record[0];
			AddNewItem(new Record());
		}
		Loader.loadTitle(txtTitolo);
		constructor();
	}

	/**
	 * Shared tail of all constructors; it must run after items and cmbSelector are filled, because
	 * its last step selects entry 0 once the listeners are in place.
	 */
	private void constructor() {
		addWindowListener(this);
		buildGUI();
		// Window icon is read from the images folder beside this class on the classpath.
		URL imageURL = GUI.class.getResource("images/Phonebook.gif");
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.getImage(imageURL);
		setIconImage(image);
		setBounds(0, 0, 460, 360);
		// pack sizes the frame to its preferred size; the second setBounds then fixes it at 460 by
		// 360 again, matching the absolute positions used inside the tab panels.
		pack();
		setBounds(0, 0, 460, 360);
		setTitle(LangDialer.getString(0));
		setResizable(false);
		// Fires the selector's action event; because CourrentIndex is still -1, modifyRecord skips
		// and changeIndex fills the form with record 0.
		cmbSelector.setSelectedIndex(0);
	}

	/**
	 * Builds the window: the selector docked at the bottom, a menu toolbar with search at the top,
	 * and four tabs with absolutely positioned fields for general data, work contacts, home
	 * contacts and notes. Controls that trigger behaviour register this frame as their
	 * ActionListener, so actionPerformed dispatches on the event source.
	 */
	private void buildGUI() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setFont(new Font("Verdana", Font.PLAIN, 10));
		
		toolSelector.add(cmbSelector);
		getContentPane().add(toolSelector, "South");
		cmbSelector.setBounds(3, 288, 445, 20);
		cmbSelector.addActionListener(this);
		getContentPane().add(Tab, "Center");
		Tab.setMinimumSize(new Dimension(445, 290));
		getContentPane().add(dockableMenu, "North");
		dockableMenu.add(barraMenu);
		barraMenu.add(mnuRubrica);
		mnuRubrica.add(mnuAdd);
		mnuAdd.addActionListener(this);
		// Alt+F2 adds a record; Shift+Backspace removes the shown one.
		mnuAdd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.ALT_MASK));
		mnuRubrica.add(mnuRemove);
		mnuRemove.addActionListener(this);
		mnuRemove.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.SHIFT_MASK));
		barraMenu.add(mnuImportaEsporta);
		mnuImportaEsporta.add(mnuEsporta);
		mnuEsporta.add(mnuEsportaSingolo);
		mnuEsportaSingolo.add(mnuEsportaVCard);
		mnuEsportaVCard.addActionListener(this);
		mnuEsportaSingolo.add(mnuEsportaRecTesto);
		mnuEsportaRecTesto.addActionListener(this);
		mnuEsporta.add(mnuEsportaMolti);
		mnuEsportaMolti.add(mnuEsportaRubrica);
		mnuEsportaRubrica.addActionListener(this);
		mnuEsportaMolti.add(mnuEsportaRecsTesto);
		mnuEsportaRecsTesto.addActionListener(this);
		mnuImportaEsporta.add(mnuImporta);
		mnuImporta.add(mnuImportaSingolo);
		mnuImportaSingolo.add(mnuImportaVCard);
		mnuImportaVCard.addActionListener(this);
		mnuImporta.add(mnuImportaMolti);
		mnuImportaMolti.add(mnuImportaRecsTesto);
		mnuImportaRecsTesto.addActionListener(this);
		mnuImportaMolti.add(mnuImportaRubrica);
		mnuImportaRubrica.addActionListener(this);
		txtSearch.setPreferredSize(new Dimension(100, 15));
		// The search field and button sit inside the menu bar; Enter in the field and a click on
		// the button run the same search branch.
		barraMenu.add("", txtSearch);
		txtSearch.addActionListener(this);
		barraMenu.add("", cmdSearch);
		cmdSearch.addActionListener(this);
		Tab.addTab(LangDialer.getString(38),
				new ImageIcon(Img.getUrl("images/General.gif", this)),
				Generale);
		// Null layout: each component is placed by the pixel bounds set next to it, so moving or
		// resizing one field means adjusting its neighbours by hand.
		Generale.setLayout(null);
		Generale.add(lbl1);
		lbl1.setBounds(30, 10, 40, 20);
		Generale.add(lbl2);
		lbl2.setBounds(136, 10, 41, 20);
		Generale.add(lbl3);
		lbl3.setBounds(112, 33, 65, 20);
		Generale.add(lbl4);
		lbl4.setBounds(0, 53, 110, 20);
		// 4 is SwingConstants.RIGHT, so these labels end flush at x=110, where their fields start.
		lbl4.setHorizontalAlignment(4);
		Generale.add(lbl5);
		lbl5.setBounds(0, 73, 110, 20);
		lbl5.setHorizontalAlignment(4);
		Generale.add(lbl6);
		lbl6.setBounds(0, 93, 110, 20);
		lbl6.setHorizontalAlignment(4);
		Generale.add(lbl7);
		lbl7.setBounds(0, 113, 110, 20);
		lbl7.setHorizontalAlignment(4);
		Generale.add(lbl8);
		lbl8.setBounds(0, 133, 110, 20);
		lbl8.setHorizontalAlignment(4);
		Generale.add(lbl9);
		lbl9.setBounds(0, 153, 110, 20);
		lbl9.setHorizontalAlignment(4);
		Generale.add(lbl1a);
		lbl1a.setBounds(0, 173, 110, 20);
		lbl1a.setHorizontalAlignment(4);
		Generale.add(lbl2a);
		lbl2a.setBounds(0, 193, 110, 20);
		lbl2a.setHorizontalAlignment(4);
		Generale.add(txtTitolo);
		txtTitolo.setBounds(70, 10, 66, 20);
		Generale.add(txtNome);
		txtNome.setBounds(177, 10, 250, 20);
		Generale.add(txtCognome);
		txtCognome.setBounds(177, 33, 250, 20);
		Generale.add(txtAlternativo);
		txtAlternativo.setBounds(110, 53, 250, 20);
		Generale.add(txtCompleanno);
		txtCompleanno.setBounds(110, 73, 250, 20);
		Generale.add(txtOnomastico);
		txtOnomastico.setBounds(110, 93, 250, 20);
		Generale.add(txtVisualizzato);
		txtVisualizzato.setBounds(110, 113, 250, 20);
		Generale.add(txtCategoria);
		txtCategoria.setBounds(110, 133, 250, 20);
		Generale.add(txtCodiceFiscale);
		txtCodiceFiscale.setBounds(110, 153, 250, 20);
		Generale.add(txtSocieta);
		txtSocieta.setBounds(110, 173, 250, 20);
		Generale.add(txtIVA);
		txtIVA.setBounds(110, 193, 250, 20);
		// Work tab: address rows down to the separator at y=124, then phone numbers, then e-mail
		// and web, each 20-pixel button sitting just left of the field whose stored value it
		// sends.
		Tab.addTab(LangDialer.getString(39),
				new ImageIcon(Img.getUrl("images/Work.gif", this)), Lavoro);
		Lavoro.setLayout(null);
		Lavoro.add(lbl10);
		lbl10.setBounds(30, 3, 80, 20);
		Lavoro.add(lbl11);
		lbl11.setBounds(30, 23, 80, 20);
		Lavoro.add(lbl12);
		lbl12.setBounds(30, 43, 80, 20);
		Lavoro.add(lbl13);
		lbl13.setBounds(30, 63, 80, 20);
		Lavoro.add(lbl14);
		lbl14.setBounds(30, 83, 80, 20);
		Lavoro.add(lbl15);
		lbl15.setBounds(30, 103, 80, 20);
		Lavoro.add(txtStato);
		txtStato.setBounds(110, 3, 330, 20);
		Lavoro.add(txtPrivincia);
		txtPrivincia.setBounds(110, 23, 330, 20);
		Lavoro.add(txtCitta);
		txtCitta.setBounds(110, 43, 330, 20);
		Lavoro.add(txtFrazione);
		txtFrazione.setBounds(110, 63, 330, 20);
		Lavoro.add(txtVia);
		txtVia.setBounds(110, 83, 330, 20);
		Lavoro.add(txtCAP);
		txtCAP.setBounds(110, 103, 330, 20);
		Lavoro.add(sep0);
		sep0.setBounds(0, 124, 445, 1);
		Lavoro.add(lbl16);
		lbl16.setBounds(1, 126, 70, 20);
		Lavoro.add(lbl17);
		lbl17.setBounds(1, 148, 70, 20);
		Lavoro.add(lbl18);
		lbl18.setBounds(221, 126, 70, 20);
		Lavoro.add(lbl19);
		lbl19.setBounds(221, 148, 70, 20);
		Lavoro.add(lbl20);
		lbl20.setBounds(1, 171, 90, 20);
		Lavoro.add(txtTel);
		txtTel.setBounds(91, 126, 130, 20);
		Lavoro.add(txtFax);
		txtFax.setBounds(91, 148, 130, 20);
		Lavoro.add(txtTel1);
		txtTel1.setBounds(311, 126, 130, 20);
		Lavoro.add(txtCell);
		txtCell.setBounds(311, 148, 130, 20);
		Lavoro.add(txtCercapersone);
		txtCercapersone.setBounds(111, 171, 230, 20);
		Lavoro.add(cmdFax);
		cmdFax.setBounds(71, 148, 20, 19);
		// Action buttons start disabled; setActionTelListener, setActionFaxListener and
		// setActionWebListener enable them once a callback exists.
		cmdFax.setEnabled(false);
		cmdFax.addActionListener(this);
		Lavoro.add(cmdCercapersone);
		cmdCercapersone.setBounds(91, 171, 20, 19);
		cmdCercapersone.setEnabled(false);
		cmdCercapersone.addActionListener(this);
		Lavoro.add(cmdChiama);
		cmdChiama.setBounds(71, 126, 20, 19);
		cmdChiama.addActionListener(this);
		cmdChiama.setEnabled(false);
		Lavoro.add(cmdChiama1);
		cmdChiama1.setBounds(291, 126, 20, 19);
		cmdChiama1.addActionListener(this);
		cmdChiama1.setEnabled(false);
		Lavoro.add(cmdCell);
		cmdCell.setBounds(291, 148, 20, 19);
		cmdCell.addActionListener(this);
		cmdCell.setEnabled(false);
		Lavoro.add(sep1);
		sep1.setBounds(0, 194, 445, 1);
		Lavoro.add(lbl21);
		lbl21.setBounds(1, 196, 70, 20);
		Lavoro.add(lbl22);
		lbl22.setBounds(221, 196, 70, 20);
		Lavoro.add(lbl23);
		lbl23.setBounds(1, 219, 70, 20);
		Lavoro.add(txtEmail);
		txtEmail.setBounds(91, 196, 130, 20);
		// Pressing Enter in an e-mail field recolours it through validateMail.
		txtEmail.addActionListener(this);
		Lavoro.add(txtEmail1);
		txtEmail1.setBounds(311, 196, 130, 20);
		txtEmail1.addActionListener(this);
		Lavoro.add(txtWeb);
		txtWeb.setBounds(91, 219, 280, 20);
		Lavoro.add(cmdEmail);
		cmdEmail.setEnabled(false);
		cmdEmail.setBounds(71, 196, 20, 19);
		cmdEmail.addActionListener(this);
		Lavoro.add(cmdEmail1);
		cmdEmail1.setEnabled(false);
		cmdEmail1.setBounds(291, 196, 20, 19);
		cmdEmail1.addActionListener(this);
		Lavoro.add(cmdWeb);
		cmdWeb.setEnabled(false);
		cmdWeb.setBounds(71, 219, 20, 19);
		cmdWeb.addActionListener(this);
		// Home tab repeats the work tab's layout at identical coordinates, using the H-suffixed
		// fields and buttons.
		Tab.addTab(LangDialer.getString(40),
				new ImageIcon(Img.getUrl("images/Home.gif", this)), Casa);
		Casa.setLayout(null);
		Casa.add(lbl10H);
		lbl10H.setBounds(30, 3, 80, 20);
		Casa.add(lbl11H);
		lbl11H.setBounds(30, 23, 80, 20);
		Casa.add(lbl12H);
		lbl12H.setBounds(30, 43, 80, 20);
		Casa.add(lbl13H);
		lbl13H.setBounds(30, 63, 80, 20);
		Casa.add(lbl14H);
		lbl14H.setBounds(30, 83, 80, 20);
		Casa.add(lbl15H);
		lbl15H.setBounds(30, 103, 80, 20);
		Casa.add(txtStatoH);
		txtStatoH.setBounds(110, 3, 330, 20);
		Casa.add(txtPrivinciaH);
		txtPrivinciaH.setBounds(110, 23, 330, 20);
		Casa.add(txtCittaH);
		txtCittaH.setBounds(110, 43, 330, 20);
		Casa.add(txtFrazioneH);
		txtFrazioneH.setBounds(110, 63, 330, 20);
		Casa.add(txtViaH);
		txtViaH.setBounds(110, 83, 330, 20);
		Casa.add(txtCAPH);
		txtCAPH.setBounds(110, 103, 330, 20);
		Casa.add(sep0H);
		sep0H.setBounds(0, 124, 445, 1);
		Casa.add(lbl16H);
		lbl16H.setBounds(1, 126, 70, 20);
		Casa.add(lbl17H);
		lbl17H.setBounds(1, 148, 70, 20);
		Casa.add(lbl18H);
		lbl18H.setBounds(221, 126, 70, 20);
		Casa.add(lbl19H);
		lbl19H.setBounds(221, 148, 70, 20);
		Casa.add(lbl20H);
		lbl20H.setBounds(1, 171, 90, 20);
		Casa.add(txtTelH);
		txtTelH.setBounds(91, 126, 130, 20);
		Casa.add(txtFaxH);
		txtFaxH.setBounds(91, 148, 130, 20);
		Casa.add(txtTel1H);
		txtTel1H.setBounds(311, 126, 130, 20);
		Casa.add(txtCellH);
		txtCellH.setBounds(311, 148, 130, 20);
		Casa.add(txtCercapersoneH);
		txtCercapersoneH.setBounds(111, 171, 230, 20);
		Casa.add(cmdChiamaH);
		cmdChiamaH.setBounds(71, 126, 20, 19);
		Casa.add(cmdChiama1H);
		cmdChiama1H.setBounds(291, 126, 20, 19);
		Casa.add(cmdCellH);
		cmdCellH.setBounds(291, 148, 20, 19);
		cmdChiamaH.addActionListener(this);
		cmdChiamaH.setEnabled(false);
		cmdChiama1H.addActionListener(this);
		cmdChiama1H.setEnabled(false);
		cmdCellH.addActionListener(this);
		cmdCellH.setEnabled(false);
		Casa.add(cmdFaxH);
		cmdFaxH.setBounds(71, 148, 20, 19);
		cmdFaxH.setEnabled(false);
		cmdFaxH.addActionListener(this);
		Casa.add(cmdCercapersoneH);
		cmdCercapersoneH.setBounds(91, 171, 20, 19);
		cmdCercapersoneH.setEnabled(false);
		cmdCercapersoneH.addActionListener(this);
		Casa.add(sep1H);
		sep1H.setBounds(0, 194, 445, 1);
		Casa.add(lbl21H);
		lbl21H.setBounds(1, 196, 70, 20);
		Casa.add(lbl22H);
		lbl22H.setBounds(221, 196, 70, 20);
		Casa.add(lbl23H);
		lbl23H.setBounds(1, 219, 70, 20);
		Casa.add(txtEmailH);
		txtEmailH.setBounds(91, 196, 130, 20);
		txtEmailH.addActionListener(this);
		Casa.add(txtEmail1H);
		txtEmail1H.setBounds(311, 196, 130, 20);
		txtEmail1H.addActionListener(this);
		Casa.add(txtWebH);
		txtWebH.setBounds(91, 219, 280, 20);
		Casa.add(cmdEmailH);
		cmdEmailH.setEnabled(false);
		cmdEmailH.setBounds(71, 196, 20, 19);
		cmdEmailH.addActionListener(this);
		Casa.add(cmdEmail1H);
		cmdEmail1H.setEnabled(false);
		cmdEmail1H.setBounds(291, 196, 20, 19);
		cmdEmail1H.addActionListener(this);
		Casa.add(cmdWebH);
		cmdWebH.setEnabled(false);
		cmdWebH.setBounds(71, 219, 20, 19);
		cmdWebH.addActionListener(this);
		// Notes tab: one multi-line area inside a scroll pane.
		Tab.addTab(LangDialer.getString(41),
				new ImageIcon(Img.getUrl("images/other.gif", this)), Altro);
		Altro.setLayout(null);
		Altro.add(scrollNote);
		scrollNote.setBounds(10, 10, 420, 200);
		scrollNote.setViewportView(txtNote);
	}

	/**
	 * Copies record index into every form field, and -1 leaves the form untouched. It only reads
	 * the record, so callers decide whether pending edits must first be stored with modifyRecord.
	 */
	private void changeIndex(int index) {
		if (index != -1) {
			String t = "";
			// Selects the title entry whose text equals the record's title; if no entry matches,
			// the title box keeps whatever it showed before.
			for (short c = 0; c < txtTitolo.getItemCount(); c++) {
				t = (String) txtTitolo.getItemAt(c);
				int b = t.compareTo(items[index].getmTitolo());
				if (b == 0) {
					txtTitolo.setSelectedIndex(c);
					break;
				}
			}
			txtNome.setText(items[index].getmNome());
			txtCognome.setText(items[index].getmCognome());
			txtAlternativo.setText(items[index].getmAlternativo());
			txtCompleanno.setText(items[index].getmCompleanno());
			txtOnomastico.setText(items[index].getmOnomastico());
			txtVisualizzato.setText(items[index].getmVisualizzato());
			txtCategoria.setText(items[index].getmCategoria());
			txtCodiceFiscale.setText(items[index].getmCodiceFiscale());
			txtSocieta.setText(items[index].getmSocieta());
			txtIVA.setText(items[index].getmIVA());
			Address indirizzo = items[index].getmWorkAddress();
			txtStato.setText(indirizzo.getStato());
			txtPrivincia.setText(indirizzo.getProvincia());
			txtCitta.setText(indirizzo.getCitta());
			txtFrazione.setText(indirizzo.getFrazione());
			txtVia.setText(indirizzo.getIndirizzo());
			txtCAP.setText(indirizzo.getCAP());
			Telephone telefono = items[index].getmWorkTel();
			txtTel.setText(telefono.getmVoice());
			txtFax.setText(telefono.getmFax());
			txtTel1.setText(telefono.getmVoice1());
			txtCell.setText(telefono.getmCellular());
			txtCercapersone.setText(telefono.getmCercapersone());
			WebAddress web = items[index].getmWorkWeb();
			txtEmail.setText(web.getEmail());
			// Each e-mail field is coloured right after it is filled, so its blue or black state
			// matches the loaded text.
			validateMail(txtEmail);
			txtEmail1.setText(web.getEmail1());
			validateMail(txtEmail1);
			txtWeb.setText(web.getWeb());
			Address indirizzo1 = items[index].getmHomeAddress();
			txtStatoH.setText(indirizzo1.getStato());
			txtPrivinciaH.setText(indirizzo1.getProvincia());
			txtCittaH.setText(indirizzo1.getCitta());
			txtFrazioneH.setText(indirizzo1.getFrazione());
			txtViaH.setText(indirizzo1.getIndirizzo());
			txtCAPH.setText(indirizzo1.getCAP());
			Telephone telefono1 = items[index].getmHomeTel();
			txtTelH.setText(telefono1.getmVoice());
			txtFaxH.setText(telefono1.getmFax());
			txtTel1H.setText(telefono1.getmVoice1());
			txtCellH.setText(telefono1.getmCellular());
			txtCercapersoneH.setText(telefono1.getmCercapersone());
			WebAddress web1 = items[index].getmHomeWeb();
			txtEmailH.setText(web1.getEmail());
			validateMail(txtEmailH);
			txtEmail1H.setText(web1.getEmail1());
			validateMail(txtEmail1H);
			txtWebH.setText(web1.getWeb());
			txtNote.setText(items[index].getmNote());
		}
	}

	/**
	 * Reverse of changeIndex: writes every form field back into record index, building fresh
	 * Address, Telephone and WebAddress objects rather than editing the old ones; -1 is ignored.
	 */
	private void modifyRecord(int index) {
		if (index != -1) {
			// Snapshot of the whole record as text, compared afterwards so that switching records
			// without editing leaves hasChanged alone.
			String t = items[index].getEntire();
			// The title comes from the title box's selected entry, not from free text.
			items[index].setmTitolo((String) txtTitolo.getItemAt(txtTitolo
					.getSelectedIndex()));
			items[index].setmNome(txtNome.getText());
			items[index].setmCognome(txtCognome.getText());
			items[index].setmAlternativo(txtAlternativo.getText());
			items[index].setmCompleanno(txtCompleanno.getText());
			items[index].setmOnomastico(txtOnomastico.getText());
			items[index].setmVisualizzato(txtVisualizzato.getText());
			items[index].setmCategoria(txtCategoria.getText());
			items[index].setmCodiceFiscale(txtCodiceFiscale.getText());
			items[index].setmSocieta(txtSocieta.getText());
			items[index].setmIVA(txtIVA.getText());
			Address indirizzo = new Address();
			indirizzo.setStato(txtStato.getText());
			indirizzo.setProvincia(txtPrivincia.getText());
			indirizzo.setCitta(txtCitta.getText());
			indirizzo.setFrazione(txtFrazione.getText());
			indirizzo.setIndirizzo(txtVia.getText());
			indirizzo.setCAP(txtCAP.getText());
			items[index].setmWorkAddress(indirizzo);
			Telephone telefono = new Telephone();
			telefono.setmVoice(txtTel.getText());
			telefono.setmFax(txtFax.getText());
			telefono.setmVoice1(txtTel1.getText());
			telefono.setmCellular(txtCell.getText());
			telefono.setmCercapersone(txtCercapersone.getText());
			items[index].setmWorkTel(telefono);
			WebAddress web = new WebAddress();
			web.setEmail(txtEmail.getText());
			web.setEmail1(txtEmail1.getText());
			web.setWeb(txtWeb.getText());
			items[index].setmWorkWeb(web);
			Address indirizzo1 = new Address();
			indirizzo1.setStato(txtStatoH.getText());
			indirizzo1.setProvincia(txtPrivinciaH.getText());
			indirizzo1.setCitta(txtCittaH.getText());
			indirizzo1.setFrazione(txtFrazioneH.getText());
			indirizzo1.setIndirizzo(txtViaH.getText());
			indirizzo1.setCAP(txtCAPH.getText());
			items[index].setmHomeAddress(indirizzo1);
			Telephone telefono1 = new Telephone();
			telefono1.setmVoice(txtTelH.getText());
			telefono1.setmFax(txtFaxH.getText());
			telefono1.setmVoice1(txtTel1H.getText());
			telefono1.setmCellular(txtCellH.getText());
			telefono1.setmCercapersone(txtCercapersoneH.getText());
			items[index].setmHomeTel(telefono1);
			WebAddress web1 = new WebAddress();
			web1.setEmail(txtEmailH.getText());
			web1.setEmail1(txtEmail1H.getText());
			web1.setWeb(txtWebH.getText());
			items[index].setmHomeWeb(web1);
			items[index].setmNote(txtNote.getText());
			if (!t.equals(items[index].getEntire()))
				hasChanged = true;
		}
	}

	/**
	 * Dispatches each registered control by comparing the event source. The selector, the menu and
	 * search items, the e-mail fields and the action buttons are tested in separate if statements
	 * or chains, so a source is handled by at most one branch of each chain.
	 */
	public void actionPerformed(ActionEvent e) {
		Object generatore = e.getSource();
		if (generatore == cmbSelector) {
			// Order matters: the form still shows the old record, so it is written back before
			// CourrentIndex moves and the new record loads; loading first would overwrite the form
			// and then store the new record's values into the old one.
			modifyRecord(CourrentIndex);
			CourrentIndex = cmbSelector.getSelectedIndex();
			changeIndex(cmbSelector.getSelectedIndex());
		}
		if (generatore == mnuAdd) {
			// Adds a record with a generated display name; AddNewItem selects it, which writes
			// back the current record and shows the new blank one.
			AddNewItem();
		} else if (generatore == cmdSearch || generatore == txtSearch) {
			// The result indices refer to positions in items at this moment.
			new SearchResult(search(txtSearch.getText()), items, this);
		} else if (generatore == mnuEsportaVCard) {
			// The record is read as stored; the form is written into it only on a record switch or
			// on close.
			Exporter.vCard(items[CourrentIndex], saveFile("*.vcf§"
					+ LangDialer.getString(109)));
		} else if (generatore == mnuEsportaRubrica) {
			Saver saver = new Saver();
			// saveFile returns null when the dialog is not approved; a false result from saveData
			// shows the shared save error.
			if (!saver.saveData(items, saveFile("*.pbk§"
					+ LangDialer.getString(110))))
				showSaveError();
		} else if (generatore == mnuRemove) {
			// Copies every record except the shown one into an array one shorter and refills the
			// selector in the same order. The listener is detached meanwhile so that clearing and
			// refilling the selector triggers no write-back into the array being rebuilt. Form
			// edits for the removed record are dropped, since modifyRecord is not called.
			hasChanged = true;
			Record[] temp = items;
			items = new Record[temp.length - 1];
			int h = 0;
			cmbSelector.removeActionListener(this);
			cmbSelector.removeAllItems();
			// Example: with three records and CourrentIndex 1, records 0 and 2 become new indices
			// 0 and 1, and the form then shows former record 0.
			for (int c = 0; c < temp.length; c++) {
				if (c != CourrentIndex) {
					items[h++] = temp[c];
					cmbSelector.addItem(temp[c].getmVisualizzato());
				}
			}
			// Removing the last record would leave an empty book; a blank record is added so that
			// index 0 exists for changeIndex below.
			if (items.length == 0)
				AddNewItem(new Record());
			// Form and CourrentIndex reset to the first record, whichever record was removed.
			CourrentIndex = 0;
			changeIndex(0);
			// Reattached only after the array, selector and form agree again.
			cmbSelector.addActionListener(this);
		} else if (generatore == mnuEsportaRecTesto) {
			Exporter.txtFile(items[CourrentIndex], saveFile("*.txt§"
					+ LangDialer.getString(108)));
		} else if (generatore == mnuEsportaRecsTesto) {
			Exporter
					.txtFile(items, saveFile("*.txt§"
							+ LangDialer.getString(108)));
		} else if (generatore == mnuImportaVCard) {
			Record temp = Importer.vCard(loadFile("*.vcf§"
					+ LangDialer.getString(109)));
			// A null record is reported with an error dialog instead of being added.
			if (temp != null)
				AddNewItem(temp);
			else
				JOptionPane.showMessageDialog(null, LangDialer.getString(103),
						LangDialer.getString(0), JOptionPane.ERROR_MESSAGE);
		} else if (generatore == mnuImportaRecsTesto) {
			new TextImporterWizard(loadFile("*.txt§"
					+ LangDialer.getString(108)), this);
		} else if (generatore == mnuImportaRubrica) {
			Loader.loadData(this, loadFile("*.pbk§"
					+ LangDialer.getString(110)));
		}
		// Enter in any of the four e-mail fields recolours only that field; the stored record is
		// not touched here.
		if (generatore == txtEmail) {
			validateMail(txtEmail);
		}
		if (generatore == txtEmail1) {
			validateMail(txtEmail1);
		}
		if (generatore == txtEmail1H) {
			validateMail(txtEmail1H);
		}
		if (generatore == txtEmailH) {
			validateMail(txtEmailH);
		}
		// Each dial button sends the stored number, the record's display name and a byte naming
		// the source field: 0 work voice, 1 work voice1, 2 work cellular, 3 home cellular, 4 home
		// voice1, 5 home voice, 6 work Cercapersone, 7 home Cercapersone. setVisible(false) hides
		// the frame without a closing event, so no save runs at that point.
		if (generatore == cmdChiama) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmWorkTel();
				telEvents.numberCalled(t.getmVoice(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 0);
				setVisible(false);
			}
		} else if (generatore == cmdChiama1) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmWorkTel();
				telEvents.numberCalled(t.getmVoice1(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 1);
				setVisible(false);
			}
		} else if (generatore == cmdCell) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmWorkTel();
				telEvents.numberCalled(t.getmCellular(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 2);
				setVisible(false);
			}
		} else if (generatore == cmdCellH) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmHomeTel();
				telEvents.numberCalled(t.getmCellular(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 3);
				setVisible(false);
			}
		} else if (generatore == cmdChiama1H) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmHomeTel();
				telEvents.numberCalled(t.getmVoice1(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 4);
				setVisible(false);
			}
		} else if (generatore == cmdChiamaH) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmHomeTel();
				telEvents.numberCalled(t.getmVoice(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 5);
				setVisible(false);
			}
		} else if (generatore == cmdCercapersone) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmWorkTel();
				telEvents.numberCalled(t.getmCercapersone(),
						items[CourrentIndex].getmVisualizzato(), (byte) 6);
				setVisible(false);
			}
		} else if (generatore == cmdCercapersoneH) {
			if (telEvents != null) {
				Telephone t = items[CourrentIndex].getmHomeTel();
				telEvents.numberCalled(t.getmCercapersone(),
						items[CourrentIndex].getmVisualizzato(), (byte) 7);
				setVisible(false);
			}
		} else if (generatore == cmdFax) {
			// Fax codes: 0 for the work number, 1 for the home number.
			if (faxEvents != null) {
				Telephone t = items[CourrentIndex].getmWorkTel();
				faxEvents.faxCalled(t.getmFax(),
						items[CourrentIndex].getmVisualizzato(), (byte) 0);
				setVisible(false);
			}
		} else if (generatore == cmdFaxH) {
			if (faxEvents != null) {
				Telephone t = items[CourrentIndex].getmHomeTel();
				faxEvents.faxCalled(t.getmFax(),
						items[CourrentIndex].getmVisualizzato(), (byte) 1);
				setVisible(false);
			}
		} else if (generatore == cmdEmail) {
			// E-mail codes: 0 work first, 1 work second, 2 home first, 3 home second; the web
			// buttons below send 0 for work and 1 for home.
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmWorkWeb();
				webEvents.EmailCalled(t.getEmail(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 0);
				setVisible(false);
			}
		} else if (generatore == cmdEmail1) {
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmWorkWeb();
				webEvents.EmailCalled(t.getEmail1(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 1);
				setVisible(false);
			}
		} else if (generatore == cmdEmailH) {
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmHomeWeb();
				webEvents.EmailCalled(t.getEmail(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 2);
				setVisible(false);
			}
		} else if (generatore == cmdEmail1H) {
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmHomeWeb();
				webEvents.EmailCalled(t.getEmail1(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 3);
				setVisible(false);
			}
		} else if (generatore == cmdWeb) {
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmWorkWeb();
				webEvents.WebCalled(t.getWeb(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 0);
				setVisible(false);
			}
		} else if (generatore == cmdWebH) {
			if (webEvents != null) {
				WebAddress t = items[CourrentIndex].getmHomeWeb();
				webEvents.WebCalled(t.getWeb(), items[CourrentIndex]
						.getmVisualizzato(), (byte) 1);
				setVisible(false);
			}
		}
	}

	/**
	 * Stores the dial callback and enables all eight dial buttons only when it is non-null;
	 * passing null disables them again, and the null checks in actionPerformed remain as a second
	 * guard.
	 */
	public void setActionTelListener(TelEvents t) {
		telEvents = t;
		boolean valid;
		if (t == null)
			valid = false;
		else
			valid = true;
		cmdChiama.setEnabled(valid);
		cmdChiama1.setEnabled(valid);
		cmdCell.setEnabled(valid);
		cmdChiamaH.setEnabled(valid);
		cmdChiama1H.setEnabled(valid);
		cmdCellH.setEnabled(valid);
		cmdCercapersone.setEnabled(valid);
		cmdCercapersoneH.setEnabled(valid);
	}

	/**
	 * Same pattern for the two fax buttons.
	 */
	public void setActionFaxListener(FaxEvents t) {
		faxEvents = t;
		boolean valid;
		if (t == null)
			valid = false;
		else
			valid = true;
		cmdFax.setEnabled(valid);
		cmdFaxH.setEnabled(valid);
	}

	/**
	 * Same pattern for the four e-mail and two web buttons.
	 */
	public void setActionWebListener(WebEvent t) {
		webEvents = t;
		boolean valid;
		if (t == null)
			valid = false;
		else
			valid = true;
		cmdEmail.setEnabled(valid);
		cmdEmail1.setEnabled(valid);
		cmdWeb.setEnabled(valid);
		cmdEmailH.setEnabled(valid);
		cmdEmail1H.setEnabled(valid);
		cmdWebH.setEnabled(valid);
	}

	/**
	 * Shows a save dialog filtered by pattern, a list separated by '§' whose last part is the
	 * filter description and whose earlier parts are passed as extensions. Example: "*.vcf§" plus
	 * message 109 splits into the extension "*.vcf" and that description; a pattern with no '§'
	 * adds no extension and becomes only the description. Returns the chosen file, or null on
	 * cancel or error.
	 */
	private File saveFile(String pattern) {
		ExampleFileFilter filter = new ExampleFileFilter();
		String[] patterns = pattern.split("§");
		for (int c = 0; c < patterns.length - 1; c++) {
			filter.addExtension(patterns[c]);
		}
		filter.setDescription(patterns[patterns.length - 1]);
		JFileChooser jFileChooser = new JFileChooser();
		jFileChooser.setFileFilter(filter);
		jFileChooser.setMultiSelectionEnabled(false);
		int state = jFileChooser.showSaveDialog(this);
		if (state == JFileChooser.APPROVE_OPTION)
			return jFileChooser.getSelectedFile();
		return null;
	}

	/**
	 * Open-dialog counterpart of saveFile, with the same pattern format and the same null result
	 * when nothing is approved.
	 */
	private File loadFile(String pattern) {
		ExampleFileFilter filter = new ExampleFileFilter();
		String[] patterns = pattern.split("§");
		for (int c = 0; c < patterns.length - 1; c++) {
			filter.addExtension(patterns[c]);
		}
		filter.setDescription(patterns[patterns.length - 1]);
		JFileChooser jFileChooser = null;
		jFileChooser = new JFileChooser();
		jFileChooser.setFileFilter(filter);
		jFileChooser.setMultiSelectionEnabled(false);
		int state = jFileChooser.showOpenDialog(this);
		if (state == JFileChooser.APPROVE_OPTION)
			return jFileChooser.getSelectedFile();
		return null;
	}

	/**
	 * Blue marks text that Validate.isValidEmail accepts, black anything else.
	 */
	private void validateMail(JTextField txt) {
		if (Validate.isValidEmail(txt.getText()))
			txt.setForeground(Color.BLUE);
		else
			txt.setForeground(Color.BLACK);
	}

	/**
	 * Adds a blank record named by message 43 plus a Math.random() value in [0,1). The suffix
	 * makes a clash with earlier new entries very unlikely, which matters because
	 * JComboBox.getSelectedIndex returns the first entry equal to the selection, so identical
	 * names would resolve to the same index.
	 */
	private int AddNewItem() {
		Record item = new Record();
		item.setmVisualizzato(LangDialer.getString(43)
				+ Math.random());
		return AddNewItem(item);
	}

	/**
	 * Appends newItem to both items and the selector, marks the book changed, selects the new
	 * entry and returns its index, the old length; with 4 records it becomes index 4 of 5. Once
	 * the selector's listener is attached, that selection fires actionPerformed, which writes the
	 * form into the previous record and loads the new one.
	 */
	public int AddNewItem(Record newItem) {
		int item = items.length;
		Record[] itemTemp = items;
		items = new Record[item + 1];
		cmbSelector.addItem(newItem.getmVisualizzato());
		System.arraycopy(itemTemp, 0, items, 0, itemTemp.length);
		items[items.length - 1] = newItem;
		hasChanged = true;
		cmbSelector.setSelectedIndex(items.length - 1);
		return items.length - 1;
	}

	/**
	 * Returns, in ascending order, the indices of records whose lowercased getEntire text contains
	 * every comma-separated part of the lowercased query. Parts are not trimmed: "abc, de" looks
	 * for "abc" and " de" with its leading space. An empty query splits into one empty part, which
	 * every text contains, so every index is returned.
	 */
	public int[] search(String str) {
		str = str.toLowerCase();
		String[] parole = str.split(",");
		int[] d = new int[0];
		for (int c = 0; c < items.length; c++) {
			String compare = items[c].getEntire();
			compare = compare.toLowerCase();
			boolean all = true;
			for (short m = 0; m < parole.length; m++) {
				if (compare.indexOf(parole[m]) == -1) {
					all = false;
					break;
				}
			}
			// Grows the result by one for each match, copying earlier hits; matches at 2 and then
			// 5 give [2] and then [2, 5].
			if (all) {
				int[] t = d;
				d = new int[d.length + 1];
				d[d.length - 1] = c;
				for (int b = 0; b < t.length; b++)
					d[b] = t[b];
			}
		}
		return d;
	}

	/**
	 * Writes the shown form back first so that edits made since the last switch count, then saves
	 * only when something changed: to phonebook when one was given, otherwise through the saver's
	 * no-file saveData.
	 */
	public void windowClosing(WindowEvent arg0) {
		modifyRecord(CourrentIndex);
		if (hasChanged) {
			Saver saver = new Saver();
			if (!(phonebook == null ? saver.saveData(items) : saver.saveData(items, phonebook)))
				showSaveError();
			hasChanged = false;
		}
	}

	/**
	 * Shared error dialog for a false result from Saver.saveData, showing message 111 under the
	 * window title.
	 */
	void showSaveError() {
		JOptionPane.showMessageDialog(null, LangDialer.getString(111),
				LangDialer.getString(0), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Remaining WindowListener callbacks need no action.
	 */
	public void windowOpened(WindowEvent arg0) {
	}

	/**
	 * Runs the closing routine again; because windowClosing cleared hasChanged, this saves again
	 * only if modifyRecord finds new differences.
	 */
	public void windowClosed(WindowEvent arg0) {
		windowClosing(arg0);
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {
	}
}
