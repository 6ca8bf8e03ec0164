/*
 * Shows an internal frame that lists sick-leave certificates for a chosen period and posts the
 * ticked ones to a remote HTTPS form service, signing in with a client certificate from a PKCS#11
 * smart card. Choosing a period fills the table model through sql. Clicking column 0 toggles a
 * row's send flag, and clicking the result column shows the reply stored for that row. The send
 * button first checks that a row is ticked and a digest card is set, and setSSLConnect must then
 * succeed before sendingSickLeavs posts anything. Each ticked row takes two POSTs that share the
 * cookie field: one gets a qk value and one carries the fields built by getSickLeave. Every row's
 * outcome goes into the result column and to the database, and exportError records whether any row
 * failed.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KDefaultTableCellRenderer;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KScrollPane;

import V.Access;
import V.BarSelectPeriod;
import V.Setups;
import V.sql;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class dialogExportSickLeaves extends KInternalFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Frame size in pixels, used by initialize both for setSize and for setBounds.
	 */
	private int windowW = 800;
	private int windowH = 600;
	private KPanel ContentPanExportSickLeaves;
	private BarSelectPeriod bspPeriodForSelect;
	private KPanel ButtonSet = null;
	private AnythingTableModel tableModelSickLeave;
	private JTable tableSickLeave;
	private KScrollPane scrollTableSickLeave;
	private JButton bSend, bClear, bCancel;
	/**
	 * Session cookie in name=value form. getPOST writes it from each response and sends it with
	 * the next request, and sendingSickLeavs clears it before each row so that the qk request and
	 * that row's data request share one session.
	 */
	private String cookie;
	/**
	 * Set when a row's data post fails or its reply contains error rows. actionSend resets it
	 * before sending and reads it afterwards to choose the closing message.
	 */
	private boolean exportError = false;
	/**
	 * Index of the last column (the 43rd header, index 42), which holds each row's export result.
	 * The renderer setup, the click handler and sendingSickLeavs all address that column through
	 * this value.
	 */
	public static int iModelResult = 42;
		/**
	 * Конструктор. Создаёт панель с кнопками, проверяет права доступа
	 */
	public dialogExportSickLeaves() {
		super(Lang.getCaption("VmenuExportSickLeaves"));
		// Without the select right on ExportSickLeave, initialize never runs, so the frame gets no
		// size, bounds or content and only the denial message appears.
		if (Access.getAccess("ExportSickLeave","select")) {
			initialize(); // Если есть доступ, инициализируем
		} else {
			JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VaccessDeny"));
		}
	}

  /**
   * Инициализация формы. Создаёт параметры формы, events, ...
   */
	private void initialize() {
		//--- Параметры формы
		this.setTitle(Lang.getCaption("VmenuExportSickLeaves"));
		this.setSize(windowW, windowH); // Задаём размер формы
		int h=C.mainFrameSize.height;
		int w=C.mainFrameSize.width;
		// The left edge is the main frame width less 10 and less the right panel width, at y 20.
		// For example, width 1600 with a 200-wide right panel gives x = 1390. Dividing by 1 leaves
		// the value unchanged.
		this.setBounds((w-10-C.mainFrame.rightPanel.getWidth())/1, 20, windowW, windowH); // Задание координат формы
		this.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(190,190,200),3));
		// The button panel becomes the content pane, and getButtonSet nests the export panel
		// inside it.
		this.setContentPane(getButtonSet());
	}
	
	/**
	 * метод формирует панель с кнопками. Send, Clear, Cancel
	 */	
	private JPanel getButtonSet() {
		if (ButtonSet==null) ButtonSet = new KPanel();
		ButtonSet.setLayout(null);
		// The export panel fills the area from y 0 with height 94. The three buttons share the
		// strip from y 95 with height 4, at x 1, 34 and 67, each 32 wide, in the units
		// KPanel.addComponent takes.
		ButtonSet.addComponent(getContentPaneExportSickLeaves(),0,0,100,94);
		// Кнопка Send
		bSend = new JButton(); // Кнопка "Отправить"
        bSend.setText(Lang.getCaption("Ksend")); // Текст кнопки
        bSend.addActionListener(actionSend); // Событие
        ButtonSet.addComponent(bSend, 1, 95, 32, 4);
        // Кнопка Clear 
        bClear = new JButton(); // Кнопка "Очистить"
        bClear.setText(Lang.getCaption("Kclear")); // Текст кнопки
        bClear.addActionListener(actionClear); // Событие
        ButtonSet.addComponent(bClear, 34, 95, 32, 4);
        // Кнопка Cancel 
        bCancel = new JButton(); // Кнопка "Отмена"
        bCancel.setText(Lang.getCaption("Kcancel")); // Текст кнопки
        bCancel.addActionListener(actionCancel); // Событие
        ButtonSet.addComponent(bCancel, 67, 95, 32, 4);
		return ButtonSet;
	}
	
	/**
	 * метод формирует основную панель
	 */	
	private JPanel getContentPaneExportSickLeaves() {
		if (ContentPanExportSickLeaves == null) ContentPanExportSickLeaves = new KPanel();
		ContentPanExportSickLeaves.setLayout(null);

		JLabel lSelectPeriodSickLeaves=new JLabel(Lang.getCaption("VselectPeriodSickLeave")+":");
		ContentPanExportSickLeaves.addComponent(lSelectPeriodSickLeaves,1.0f,0.00f,100f,5f, new Font("Arial",Font.BOLD,12));

		bspPeriodForSelect=new BarSelectPeriod();
		// The period bar's report button triggers the database load in listenerBspPeriodForSelect.
		bspPeriodForSelect.btnGetReport.addActionListener(listenerBspPeriodForSelect);
		ContentPanExportSickLeaves.addComponent(bspPeriodForSelect,0,5,100,5);
 		
		// Таблица
		tableModelSickLeave=new AnythingTableModel(
		      new String[] {Lang.getCaption("Ksend"),"№№","disease"/*2*/,"delivery"/*3*/,"delivery_date"/*4*/,"nursing"/*5*/
		      ,"adopting"/*6*/,"primary"/*7*/,"continue"/*8*/,"primary_date"/*9*/,"patient_code"/*10*/,Lang.getCaption("Kpatient")+" "+Lang.getCaption("firstName")/*11*/
		      ,Lang.getCaption("Kpatient")+" "+Lang.getCaption("lastName")/*12*/,"nursing_code"/*13*/,"nursing_im"/*14*/,"nursing_fam"/*15*/
		      ,"reason_code"/*16*/,"reason_name"/*17*/,"therapy1"/*18*/,"therapy2"/*19*/,"therapy3"/*20*/,Lang.getCaption("VbuttonFirst")/*21*/
		      ,"disability2_begin"/*22*/,"disability3_begin"/*23*/,"disability1_end"/*24*/,"disability2_end"/*25*/,"disability3_end"/*26*/,"therapy_ignoring"/*27*/
		      ,"using_alcohol"/*28*/,"therapy_ignoring_other"/*29*/,"skip_visit"/*30*/,"disability_pension"/*31*/,"decision_code"/*32*/,"decision_name"/*33*/
		      ,"AEK_forward"/*34*/,"AEK_decision_date"/*35*/,"AEK_decision_prolong"/*36*/,"doc_spec"/*37*/,"doc_code"/*38*/,Lang.getCaption("Kdoctor")+" "+Lang.getCaption("firstName")/*39*/
		      ,Lang.getCaption("Kdoctor")+" "+Lang.getCaption("lastName")/*40*/,Lang.getCaption("VbuttonLast")/*41*/,Lang.getCaption("KexaminationResults")/*42*/
		      }); 

		// The header array fixes model indices 0 to 42, ending with the result column.
		// getSickLeave and the renderers read cells by these numbers, so inserting or reordering
		// headers shifts every field sent to the server.
		tableSickLeave=new JTable(tableModelSickLeave);
		tableSickLeave.addMouseListener(getMouseListenerForTable());
		C.makeHeaderRenderer(tableSickLeave,new KDefaultTableCellRenderer());
		// With the sorter, the view row order can differ from the model order, which is why the
		// result click converts its row index before reading the model.
		tableSickLeave.setRowSorter( new TableRowSorter<>( tableModelSickLeave ) );
		scrollTableSickLeave=new KScrollPane(tableSickLeave);
		
		// Настройка размеров колонок

		tableSickLeave.getColumnModel().getColumn(0).setPreferredWidth(1); tableSickLeave.getColumnModel().getColumn(0).setCellRenderer(getTableCellRendererNotToSend());
		tableSickLeave.getColumnModel().getColumn(1).setPreferredWidth(20);
		// Hidden columns stay in the model, so getSickLeave can still read and send them.
		C.hideColumn(tableSickLeave, 2); // disease 
		C.hideColumn(tableSickLeave, 3); // delivery
		C.hideColumn(tableSickLeave, 4); // delivery_date
		C.hideColumn(tableSickLeave, 5); // nursing
		C.hideColumn(tableSickLeave, 6); // adopting
		C.hideColumn(tableSickLeave, 7); // primary
		C.hideColumn(tableSickLeave, 8); // continue
		C.hideColumn(tableSickLeave, 9); // primary date
		C.hideColumn(tableSickLeave, 10); //patient_code
		tableSickLeave.getColumnModel().getColumn(11).setPreferredWidth(50);
		tableSickLeave.getColumnModel().getColumn(12).setPreferredWidth(50);
		C.hideColumn(tableSickLeave, 13); //nursing_code
		C.hideColumn(tableSickLeave, 14); //nursing_im
		C.hideColumn(tableSickLeave, 15); //nursing_fam
		C.hideColumn(tableSickLeave, 16); //reason_code
		C.hideColumn(tableSickLeave, 17); //reason_name
		C.hideColumn(tableSickLeave, 18); //therapy1
		C.hideColumn(tableSickLeave, 19); //therapy2
		C.hideColumn(tableSickLeave, 20); //therapy3
		tableSickLeave.getColumnModel().getColumn(21).setPreferredWidth(10);
		C.hideColumn(tableSickLeave, 22); //disability2_begin
		C.hideColumn(tableSickLeave, 23); //disability3_begin
		C.hideColumn(tableSickLeave, 24); //disability1_end
		C.hideColumn(tableSickLeave, 25); //disability2_end
		C.hideColumn(tableSickLeave, 26); //disability3_end
		C.hideColumn(tableSickLeave, 27); //therapy_ignoring
		C.hideColumn(tableSickLeave, 28); //using_alcohol
		C.hideColumn(tableSickLeave, 29); //therapy_ignoring_other
		C.hideColumn(tableSickLeave, 30); //skip_visit
		C.hideColumn(tableSickLeave, 31); //disability_pension
		C.hideColumn(tableSickLeave, 32); //decision_code
		C.hideColumn(tableSickLeave, 33); //decision_name
		C.hideColumn(tableSickLeave, 34); //AEK_forward
		C.hideColumn(tableSickLeave, 35); //AEK_decision_date
		C.hideColumn(tableSickLeave, 36); //AEK_decision_prolong
		C.hideColumn(tableSickLeave, 37); //doc_spec
		C.hideColumn(tableSickLeave, 38); //doc_code
		tableSickLeave.getColumnModel().getColumn(39).setPreferredWidth(50);
		tableSickLeave.getColumnModel().getColumn(40).setPreferredWidth(50);
		tableSickLeave.getColumnModel().getColumn(41).setPreferredWidth(10);
		// The result column shows one icon per outcome, and the full server text opens when the
		// cell is clicked.
		tableSickLeave.getColumnModel().getColumn(iModelResult).setPreferredWidth(50); tableSickLeave.getColumnModel().getColumn(iModelResult).setCellRenderer(getTableCellRendererResults());
		
		ContentPanExportSickLeaves.addComponent(scrollTableSickLeave,0,11,100,80);	
	
		return ContentPanExportSickLeaves;
	}
	/**
	 * Renders column 0. The value is not passed to the superclass, so no text appears. The cell
	 * shows the ok icon only for Boolean true, and the remove icon for false or null.
	 */
	private TableCellRenderer getTableCellRendererNotToSend(){
		return new DefaultTableCellRenderer() { 
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
				JLabel comp = (JLabel)super.getTableCellRendererComponent( table, null, isSelected, hasFocus, row, column );
				comp.setHorizontalAlignment(JLabel.CENTER);
				if (value!=null && (Boolean)value) comp.setIcon(C.imageOkSmall);
				else comp.setIcon(C.imageRemoveSmall);          	
			return comp; 
			}
		}; 	 
	}
	/**
	 * Renders the result column: no icon while the cell is null (not yet sent), the ok icon for
	 * the exact text Ok, and the remove icon for any other text, such as collected error rows or
	 * ERROR 2805.
	 */
	private TableCellRenderer getTableCellRendererResults(){
		return new DefaultTableCellRenderer() { 
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
				JLabel comp = (JLabel)super.getTableCellRendererComponent( table, null, isSelected, hasFocus, row, column );
				comp.setHorizontalAlignment(JLabel.CENTER);
				if (value==null) comp.setIcon(null);
				else if (value.toString().compareTo("Ok")==0) comp.setIcon(C.imageOkSmall);
				else comp.setIcon(C.imageRemoveSmall);          	
			return comp; 
			}
		}; 	 
	}
	/**
	 * Loads rows into the table model for the period chosen in the bar, passing its two period
	 * strings together with the mode constant sql.SickExportUnsendedOnPeriod.
	 */
	ActionListener listenerBspPeriodForSelect= new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent ae){
			// Выборка из базы данных
			String sPeriod[]=bspPeriodForSelect.getPeriod();
			if(sPeriod==null){
				return; // Если никакие даты не введены, ничего не выводим
			}
			sql.loadTableSickLeavesForExport(tableModelSickLeave,sPeriod[0],sPeriod[1],sql.SickExportUnsendedOnPeriod);
		}
	};

	MouseListener getMouseListenerForTable(){
		return new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {	
				// Only left clicks act, and any other button falls through with no effect.
				if (me.getButton()==MouseEvent.BUTTON1) {
					@SuppressWarnings("unused") int clickCount = me.getClickCount();
					// Row and column come from the click point in view coordinates.
					int row = tableSickLeave.rowAtPoint(me.getPoint());
					int col = tableSickLeave.columnAtPoint(me.getPoint());
					// Поставить/убрать галочку отправки бюллетеня
					if (col==0) {
						// The cell is cast to Boolean, so column 0 must hold Boolean values.
						// Flipping it changes which rows sendingSickLeavs posts and which icon the
						// renderer draws.
						if ((Boolean)tableSickLeave.getValueAt(row,col)) tableSickLeave.setValueAt(false,row,col);
						else tableSickLeave.setValueAt(true,row,col);
					}
					// Показать результат экспорта бюллетеня 
					if (col==iModelResult) {
						JTextPane jtpError = new JTextPane();
						jtpError.setContentType("text/html");
						jtpError.setBackground(null);
						// The model is read at the converted row so that a sorted table still
						// shows the reply of the row that was clicked.
						int modelRow = tableSickLeave.convertRowIndexToModel(row);
						if (tableModelSickLeave.getValueAt(modelRow,col)==null) return;
						// The stored reply is shown as HTML, because it consists of table rows cut
						// out of the server page.
						jtpError.setText(tableModelSickLeave.getValueAt(modelRow,col).toString());
						JOptionPane.showMessageDialog(C.mainFrame, jtpError, "Vea", JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					me.getButton();
				}
			}
		};
	}

	ActionListener actionClear = new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent ae){		
			// Removes every row from the model, while results already saved through
			// saveResultToBase are not affected.
			tableModelSickLeave.setRowCount(0);
		}	
	};
	ActionListener actionCancel = new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent ae){ 
			// Only hides the frame, so the table keeps its rows if the frame is shown again.
			setVisible(false);
		}	
	};
	ActionListener actionSend = new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent ae){
			// Проверка наличия бюллетеней для экспорта
			if (tableModelSickLeave.getRowByValue(true,0)<0) {
				JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VsickleaveNotSelected"));
				return;
			}
			//Проверка наличия дактилкарты
			if (Access.getDigestCard().compareTo(" ")<=0) return;
			//Установка соединения с сервером экспорта
			if (!setSSLConnect()) {
				return;
			}
			//Пересылка бюллетеней
			exportError = false;
			// False when a qk was not found or its request failed. Rows handled before that keep their results.
			if (!sendingSickLeavs()) return;
			//Заключение 
			if (exportError) {
				// Reached when at least one row was marked with an error, in which case the result
				// column holds each row's details.
				JOptionPane.showMessageDialog(C.mainFrame, "When exporting errors were found, see the graph - Results");
				return;
			}
			JOptionPane.showMessageDialog(C.mainFrame, "Export completed successfully");
		}
	};	
	/**
	 * Asks for the PIN, points the PKCS#11 keystore properties at the card and finds a reader
	 * slot. It then builds a TLS context from the card's keys and tests it with one handshake.
	 * Returns false after showing a message on any failure, and false with no message when the PIN
	 * dialog is cancelled.
	 */
	private boolean setSSLConnect() {
		//  Entering the PIN-code from the keyboard
		String PINcode=getPINcode();
		if (PINcode==null) return false;
		
		// Debug output of the PKCS11 provider
		System.setProperty("java.security.debug","sunpkcs11,pkcs11"); // Activate debugging
		System.setProperty("javax.net.ssl.keyStoreProvider","SmartCard");
		System.setProperty("javax.net.ssl.keyStoreType","PKCS11");
		System.setProperty("javax.net.ssl.keyStore","NONE");
		System.setProperty("javax.net.ssl.keyStorePassword",PINcode);
		// The driver path is built from the windir environment variable, so the check passes only
		// where that folder's System32 holds the PKCS#11 driver.
		String sLibrary=System.getenv("windir")+"\\System32\\opensc-pkcs11.dll";
		File file = new File(sLibrary);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(C.mainFrame,"ERROR 2803 - File Driver of Card Reader not found");
			return false;
		}
		
		String LIB_PKCS = "";
		KeyStore keystorePkcs11=null;
		int iSlot=0;
		//  Defining reader slot number
		while(iSlot<=10){
			try	{
				LIB_PKCS = "name = "+"SmartCard"+"  \n" +
					   "library =" + sLibrary + " \n" +
					   "slot=" + iSlot;
				// Since JDK 9 the provider is configured in place; "--" marks an inline configuration.
				Security.addProvider(Security.getProvider("SunPKCS11").configure("--" + LIB_PKCS));
				// Loading the key storage
				keystorePkcs11 = KeyStore.getInstance("PKCS11"); 
				break;
			}
			catch (Exception e) {
				if(iSlot==10){
					JOptionPane.showMessageDialog(C.mainFrame,"ERROR 2806: "+e.getMessage());
					return false;
				}
			}
			iSlot++;
		}

		try	{	
			// Loading with the PIN logs in to the token, and the same PIN serves as the key
			// password for the SunX509 key manager.
			keystorePkcs11.load(null, PINcode.toCharArray());
		    KeyManagerFactory kKeyManagerFactory=null;
			kKeyManagerFactory=KeyManagerFactory.getInstance("SunX509");
		    kKeyManagerFactory.init(keystorePkcs11,PINcode.toCharArray());
			SSLContext sslc = SSLContext.getInstance("TLS");
		    // Server certificates are checked by the default trust managers
		    sslc.init(kKeyManagerFactory.getKeyManagers(), null, null);
		    SSLSocketFactory factory=sslc.getSocketFactory();
		    // Creating a secure socket (SSL) to the provided server address on the port:
		    SSLSocket socket = (SSLSocket)factory.createSocket("misp.digilugu.ee",443);
		    try {
		    // The card-backed factory becomes the default for every HttpsURLConnection created
		    // later, which is how getPOST's https requests present the card's client certificate.
		    HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			// Start handling with the server
		    socket.setUseClientMode(true);
	        socket.startHandshake();
		    } finally {
		    	// The test socket is closed whether or not the handshake succeeds.
		    	socket.close();
		    }
		    return true;
		} 
		catch (Exception e) {
			// Any failure from loading the keystore through to the handshake is reported as ERROR
			// 2802.
			JOptionPane.showMessageDialog(C.mainFrame,"ERROR 2802: "+e.toString());
			System.out.println("ERROR 2802: "+e.toString());
			return false;
		}
	}
	/**
	 * Walks the rows in model order and posts only those whose column 0 reads true. Each posted
	 * row takes two requests: the first fetches a form carrying a hidden qk value, and the second
	 * sends the getSickLeave fields plus that qk. A failed data request or an error reply marks
	 * only that row, sets exportError, and the loop moves on.
	 */
	private boolean sendingSickLeavs() {
		String host="https://misp.digilugu.ee/x/tto/index.php";
		String answer;
		for (int row=0;row<tableModelSickLeave.getRowCount();row++) {
			// Compares the text of column 0, so both a Boolean false and the string false skip the
			// row.
			if (tableModelSickLeave.getValueAt(row,0).toString().compareTo("false")==0) continue;
			// read unique ID (qk)
			cookie=null;
			answer = getPOST(host,"fq=kirst/kirst.tvl_saatmine.v1");
			if (answer==null) return false;
			if (answer.indexOf("<INPUT TYPE='hidden' NAME='qk' VALUE=")<=0) {
				JOptionPane.showMessageDialog(C.mainFrame,"ERROR 2804: Unique ID (qk) not found");
				System.out.println("ERROR 2804 : qk not found");
				return false;
			}
			// The marker is 37 characters, so adding 38 also skips the character after it, and the
			// next cut drops the character before the closing >. For a page holding VALUE='abc'>
			// the two cuts leave abc.
			answer = answer.substring(answer.indexOf("<INPUT TYPE='hidden' NAME='qk' VALUE=")+38,answer.length());
			answer = answer.substring(0,answer.indexOf(">")-1);
			// Send sick leave
			answer = getPOST(host,getSickLeave(row)+"&qk="+answer);
			if (answer==null) {
				// ERROR 2805 is stored both in the table and in the database, so the row keeps a
				// failed result.
				tableModelSickLeave.setValueAt("ERROR 2805", row, iModelResult);
				saveResultToBase("ERROR 2805", row);
				exportError = true;
				continue;
			}
			// Collect export errors
			// and save the result to the base
			String error = "";
			// Each reply row holding a top-aligned cell whose text starts with Vea counts as an
			// error. The loop cuts from each such cell up to, but not including, its </tr> and
			// joins the pieces with no separator.
			if (answer.indexOf("<td valign=\"top\">Vea")>0) {
				while (answer.indexOf("<td valign=\"top\">Vea")>0) {
					// After each cut the remaining text starts at </tr>, so the next search moves
					// past the row just taken.
					answer = answer.substring(answer.indexOf("<td valign=\"top\">Vea"),answer.length());
					error+=answer.substring(0,answer.indexOf("</tr>"));
					answer = answer.substring(answer.indexOf("</tr>"),answer.length());
				}
				// The joined HTML becomes the row's result, and it is what a click on the result
				// column displays.
				tableModelSickLeave.setValueAt(error, row, iModelResult);
				saveResultToBase(error, row);
				exportError = true;
			}
			else {
				tableModelSickLeave.setValueAt("Ok", row, iModelResult);
				// A null result is saved for a successful row, while the table shows Ok.
				saveResultToBase(null, row);
			}
		}
		return true;
	}
	

	  /**
	   * Posts url-encoded form data to host with the current cookie, follows redirects, and
	   * returns the whole body read as UTF-8 with a newline after each line. Afterwards the cookie
	   * field holds this response's Set-Cookie value, or null when there is none. Any IOException,
	   * including an HTTP error status reported by getInputStream, shows ERROR 2805 and returns
	   * null.
	   */
	  private String getPOST(String host,String encodedData) {
	    String answer = "";
		try {
			System.out.println("URL: "+host);
			HttpURLConnection connection = (HttpURLConnection) new URL(host).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length",String.valueOf(encodedData.length()));
			if(cookie!=null) connection.setRequestProperty("Cookie", cookie);
			connection.setInstanceFollowRedirects(true);
			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
	        try {
	        	outputStream.write(encodedData.getBytes());
	        } finally {
	    	outputStream.close();
	        }
	        BufferedReader in = null;
	        try {
	            in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
	            String line;
	            while((line=in.readLine())!=null){
	            	answer+=line+"\n";
	            }
	        } finally {
	            if (in != null) {
	                in.close();
	              }
	          }
	      // A response without Set-Cookie sets the field to null, so the next request is sent
	      // without a cookie.
	      cookie = connection.getHeaderField("Set-Cookie");
	      // Keep only name=value, without cookie attributes
	      if (cookie!=null && cookie.indexOf(';')>=0) cookie = cookie.substring(0,cookie.indexOf(';'));
	      connection.disconnect();
	      }
	      catch (IOException e) {
				JOptionPane.showMessageDialog(C.mainFrame,"ERROR 2805: "+e.getMessage());
				System.out.println("ERROR 2805 : "+e.getMessage());
				return null;
	   	  }	      
	      return answer;
	  }
	  /**
	   * Column 1 holds the sick leave id, which is parsed as an integer and passed with the result
	   * to sql; a null result stands for a successful export. Returns true whenever parsing and
	   * saving do not throw.
	   */
	  private boolean saveResultToBase(String result, int row) {
		// Получаем Id бюллетеня
		int iId = new Integer(tableModelSickLeave.getValueAt(row,1).toString());
		sql.saveResultExportSickLeaves(result,iId);
	    return true;  
	}  
	/**
	 * Percent-encodes a value as UTF-8 form data; for example, Mäe Tee becomes M%C3%A4e+Tee. Every
	 * Java platform supports UTF-8, so the catch branch that returns the raw value is not expected
	 * to run.
	 */
	private String enc(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	/**
	 * Builds the form body for one model row: the fq header, then par_in fields read from fixed
	 * column indices and from clinic setups, then the trailing salastada and operation fields.
	 * Fields passed through enc are percent-encoded, while dates, codes and the reason flags are
	 * appended as stored.
	 */
	private String getSickLeave(int row) {
		String sSOAPBlankSickLeaveHeader="fq=kirst/kirst.tvl_saatmine.v1";
		StringBuffer sSOAPBlankSickLeaveKeha = new StringBuffer();
		sSOAPBlankSickLeaveKeha.append(
				  "&par_in[e3][0][e5][e7]="+enc(tableModelSickLeave.getValueAt(row,1).toString())
				+ "&par_in[e3][0][e5][e8][e10]="+enc(tableModelSickLeave.getValueAt(row,38).toString())
				+ "&par_in[e3][0][e5][e8][e12]="+enc(tableModelSickLeave.getValueAt(row,39).toString())
				+ "&par_in[e3][0][e5][e8][e13]="+enc(String.valueOf(Setups.getMainSetupByName("MainClinicPhone","String")))
				+ "&par_in[e3][0][e5][e15][e17]="+enc(String.valueOf(Setups.getMainSetupByName("MainClinicCode","String")))
				+ "&par_in[e3][0][e5][e15][e18]="+enc(String.valueOf(Setups.getMainSetupByName("MainClinicName","String")))
				+ "&par_in[e3][0][e5][e14]="+enc(tableModelSickLeave.getValueAt(row,37).toString())
				);
		// Each true flag among disease, nursing, delivery and adopting adds its own e19 field, so
		// several true flags give repeated e19 keys in this order.
		if (tableModelSickLeave.getValueAt(row,2).toString().compareTo("true")==0) sSOAPBlankSickLeaveKeha.append("&par_in[e3][0][e5][e19]=ha"); // disease 
		if (tableModelSickLeave.getValueAt(row,5).toString().compareTo("true")==0) sSOAPBlankSickLeaveKeha.append("&par_in[e3][0][e5][e19]=ho"); // nursing
		if (tableModelSickLeave.getValueAt(row,3).toString().compareTo("true")==0) sSOAPBlankSickLeaveKeha.append("&par_in[e3][0][e5][e19]=sy"); // delivery
		if (tableModelSickLeave.getValueAt(row,6).toString().compareTo("true")==0) sSOAPBlankSickLeaveKeha.append("&par_in[e3][0][e5][e19]=la"); // adopting
		// A cell counts as filled when it sorts after a single space, so an empty string or a lone
		// space is left out.
		if (tableModelSickLeave.getValueAt(row,4).toString().compareTo(" ")>0) sSOAPBlankSickLeaveKeha.append("&par_in[e3][0][e5][e40]="+tableModelSickLeave.getValueAt(row,4).toString());  
		// The first incapacity period is always sent, with its begin from column 21, its end from
		// column 24 and its therapy from column 18.
		sSOAPBlankSickLeaveKeha.append(
				  "&par_in[e3][0][e5][e20]="+tableModelSickLeave.getValueAt(row,16).toString()
				+ "&par_in[e3][0][e5][e21]="+tableModelSickLeave.getValueAt(row,9).toString()
				+ "&par_in[e3][0][e5][e22][0][e24][e26]="+tableModelSickLeave.getValueAt(row,21).toString()
				+ "&par_in[e3][0][e5][e22][0][e24][e27]="+tableModelSickLeave.getValueAt(row,24).toString()
				+ "&par_in[e3][0][e5][e22][0][e24][e28]="+tableModelSickLeave.getValueAt(row,18).toString()
				);
		// Periods 1 and 2 are sent only when therapy2 or therapy3 is filled. They take begin and
		// end from columns 22 and 25, or from columns 23 and 26.
		if (tableModelSickLeave.getValueAt(row,19).toString().compareTo(" ")>0)
			sSOAPBlankSickLeaveKeha.append(
							"&par_in[e3][0][e5][e22][1][e24][e26]="+tableModelSickLeave.getValueAt(row,22).toString()
							+ "&par_in[e3][0][e5][e22][1][e24][e27]="+tableModelSickLeave.getValueAt(row,25).toString()
							+ "&par_in[e3][0][e5][e22][1][e24][e28]="+tableModelSickLeave.getValueAt(row,19).toString()
			);
		if (tableModelSickLeave.getValueAt(row,20).toString().compareTo(" ")>0)
			sSOAPBlankSickLeaveKeha.append(
						"&par_in[e3][0][e5][e22][2][e24][e26]="+tableModelSickLeave.getValueAt(row,23).toString()
						+ "&par_in[e3][0][e5][e22][2][e24][e27]="+tableModelSickLeave.getValueAt(row,26).toString()
						+ "&par_in[e3][0][e5][e22][2][e24][e28]="+tableModelSickLeave.getValueAt(row,20).toString()
			);
		sSOAPBlankSickLeaveKeha.append(
				  "&par_in[e3][0][e5][e29][e33]="+enc(tableModelSickLeave.getValueAt(row,11).toString())
				+ "&par_in[e3][0][e5][e29][e32]="+enc(tableModelSickLeave.getValueAt(row,12).toString())
				+ "&par_in[e3][0][e5][e29][e31]="+enc(tableModelSickLeave.getValueAt(row,10).toString())
				);
		// The whole string is built before append runs, so an exception such as a null nursing
		// cell drops all three nursing fields together and the build goes on.
		try { // nursing_im, nursing_fam, nursing_code
			sSOAPBlankSickLeaveKeha.append(
					  "&par_in[e3][0][e5][e34][e38]="+enc(tableModelSickLeave.getValueAt(row,14).toString())
					+ "&par_in[e3][0][e5][e34][e37]="+enc(tableModelSickLeave.getValueAt(row,15).toString())
					+ "&par_in[e3][0][e5][e34][e36]="+enc(tableModelSickLeave.getValueAt(row,13).toString())
					);
		}catch(Exception e){}
		sSOAPBlankSickLeaveKeha.append(
				  "&par_in[e3][0][e5][e46][e48]="+tableModelSickLeave.getValueAt(row,32).toString()
				);
		// For decision code 1, the e49 date comes from the last filled period end, checked from
		// column 26 down to column 24, and is passed through KDate.increaseDate before sending.
		// For example, with column 26 blank and column 25 filled, column 25 is used.
		if (tableModelSickLeave.getValueAt(row,32).toString().compareTo("1")==0) {
			KDate data = new KDate();
			if (tableModelSickLeave.getValueAt(row,26).toString().compareTo(" ")<1) {
				if (tableModelSickLeave.getValueAt(row,25).toString().compareTo(" ")<1) {
					if (tableModelSickLeave.getValueAt(row,24).toString().compareTo(" ")<1) {
						// With all three ends blank a message is shown and no e49 date is sent.
						JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VerrorPeriodDate"));
						data = null;
						}
					else {
						data = new KDate(tableModelSickLeave.getValueAt(row,24).toString());
						data.increaseDate();
					}
				}
				else {
					data = new KDate(tableModelSickLeave.getValueAt(row,25).toString());
					data.increaseDate();
				}
			}
			else {
				data = new KDate(tableModelSickLeave.getValueAt(row,26).toString());
				data.increaseDate();
			} 
			if (data!=null) sSOAPBlankSickLeaveKeha.append( "&par_in[e3][0][e5][e46][e49]="+data.toString());
		}
		// The body starts with fq, so sendingSickLeavs can append &qk after these trailing fields.
		return sSOAPBlankSickLeaveHeader+sSOAPBlankSickLeaveKeha.toString()+"&salastada=0&operation=search";
	}

	/**
	 * Returns null when the dialog is cancelled, and setSSLConnect treats that as an abort.
	 */
	private String getPINcode() {
		return JOptionPane.showInputDialog("PIN");
	}
	/**
	 * Reports whether any row has column 0 set to true. When none does, it shows the not-selected
	 * message and returns false.
	 */
	@SuppressWarnings("unused")
	private boolean exportSOAP(){ 
		if (tableModelSickLeave.getRowByValue(true,0)<0) {
	    JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VsickleaveNotSelected"));
		return false;
		}
		return true;
	}
}
