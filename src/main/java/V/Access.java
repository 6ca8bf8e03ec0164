/*
 * Gathers static helpers behind the clinic UI: a role check against the grants table, a patient
 * lookup that posts credentials and an identity code to a configured verification URL and scrapes
 * marked fields from the reply, a browser hand-off to an image bank after a cookie-based login,
 * launching a configured calling program, and a SHA-1 fingerprint of an inserted smart card. URLs,
 * credentials and program paths come from Setups.getMainSetupByName, and problems are shown as
 * dialogs on C.mainFrame. The value-returning lookups report failures that way and return null,
 * false or an empty string. The static fields carry state between steps: lID passes the patient id
 * into the background worker, and card is opened and then released inside getDigestCard.
 */
package V;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.common.helpingClasses.KDate;

import V.frames.dialogBackgroundWorker;

import connection.MyCon;
import connection.Password;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;
import javax.swing.JOptionPane;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;

public class Access {
	/**
	 * Terminals found by the most recent getDigestCard call; the list is replaced on every call.
	 */
	static List<CardTerminal> terminals;
	/**
	 * Card connected in getDigestCard and disconnected in the same method once the command has
	 * been sent.
	 */
	static Card card;
	/**
	 * Patient id stored by getImageBank so the anonymous worker can read it when its action runs.
	 */
	static Long lID;
	
	/**
	 * Returns true when at least one role granted TypeAction on Resurs is also in
	 * Password.userRang. The action name is used as a column of grants whose value must be 1, and
	 * duplicate role ids are dropped before the membership check. An empty result gives false, and
	 * so does a SQL failure after its error is shown.
	 */
	public static boolean getAccess(String Resurs, String TypeAction){
		try{
			// escape the quoted value and the quoted column name
			String object = String.valueOf(Resurs).replace("\\", "\\\\").replace("'", "''");
			String column = String.valueOf(TypeAction).replace("`", "``");
			ResultSet resultSet = MyCon.executeQuery("select role_id from grants where object='"+object+"' and `"+ column + "`=1");
			ArrayList<Long> role_id = new ArrayList<Long>();
			while(resultSet.next()) {
				Long rang=resultSet.getLong(1);
				if (!role_id.contains(rang)) role_id.add(rang);
			}
			for (int i=0; i<role_id.size();i++){
				if (Password.userRang.contains(role_id.get(i))){
					return true;
				}
			}
		}catch (SQLException e) {
			MyCon.showError(e, null, null);
		} 
		return false;
	}

	
	
	/**
	 * Looks up a person by ID in two stages: a TLS handshake test, then a form post whose HTML
	 * reply is scraped. The collected Properties are returned only when a first name (im) was
	 * found. A connection failure or a password error shows a dialog and returns null.
	 */
	public static Properties getPacientData(Long ID){
		Properties PacientData = new Properties();
		try{
		    // An empty JKS keystore yields a key manager with no client keys, and the resulting
		    // factory also becomes the default for HttpsURLConnection objects created later in the
		    // JVM.
		    KeyStore keystorePkcs11=KeyStore.getInstance("JKS");
		    keystorePkcs11.load(null, null);

		    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		    keyManagerFactory.init(keystorePkcs11, null);
		    SSLContext sslc = SSLContext.getInstance("TLS");
		    sslc.init(keyManagerFactory.getKeyManagers(), null, null);
		    SSLSocketFactory factory = sslc.getSocketFactory();

		    SSLSocket socket = (SSLSocket)factory.createSocket("meri.haigekassa.ee", 443);
		    HttpsURLConnection.setDefaultSSLSocketFactory(factory);

		    // The handshake only proves the host accepts TLS. The socket is closed either way, and
		    // any exception aborts with ERROR 2403.
		    try {
		    socket.setUseClientMode(true);
		    socket.startHandshake();
		    } finally {
		    	socket.close();
		    }
		} catch (Exception e) {	
			JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2403: "+ e.getMessage(),"",JOptionPane.ERROR_MESSAGE);
			return null;
		}	
		try{
			URL url = new URL(Setups.getMainSetupByName("MainURLverification","String").toString());
			String UID = Setups.getMainSetupByName("MainLoginverification","String").toString();
			String PWD=Setups.getMainSetupByName("MainPasverification","String").toString();
			String personalCode=new String(ID.toString());
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			BufferedReader in = null;
			// The form body is the UID, PWD and IK pairs followed by CRLF.
			dos.writeBytes("UID="+UID+"&PWD="+PWD+"&IK="+personalCode);
			dos.writeBytes("\r\n");
			// The reply is decoded as cp1257 and read line by line. Each value is the text between
			// a marker and the next <!-- END -->, and each offset added to indexOf equals the
			// marker's length, e.g. 16 for <!-- EESNIMI -->.
			try {
				in = new BufferedReader(
						new InputStreamReader(connection.getInputStream(),"cp1257"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.indexOf("Vale parool")>=0){
			        	JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorPassword"),"",JOptionPane.ERROR_MESSAGE);
			        	return null; 
					}else if (line.indexOf("<!-- EESNIMI -->")>=0){
				    	// The first-name line also carries the PERENIMI marker, so the surname is
				    	// cut from the rest of that same line.
				    	line=line.substring(line.indexOf("<!-- EESNIMI -->")+16,line.length());
				    	String im = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("im", im);
				        
				    	line=line.substring(line.indexOf("<!-- PERENIMI -->")+17,line.length());
				    	String fam = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("fam", fam);
				    	continue;
					}else if (line.indexOf("<!-- SUGU -->")>=0){
				    	line=line.substring(line.indexOf("<!-- SUGU -->")+13,line.length());
				    	String sex = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("sex", sex);
				    	continue;
					}else if (line.indexOf("<!-- SYNNIAEG -->")>=0){
				    	line=line.substring(line.indexOf("<!-- SYNNIAEG -->")+17,line.length());
				    	String birthday = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("birthday", birthday);
				    	continue;
					}else if (line.indexOf("<!-- HAIGEKASSAKOOD -->")>=0){
						line=line.substring(line.indexOf("<!-- HAIGEKASSAKOOD -->")+23,line.length());
				    	String kasakod = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("kasakod", kasakod);
				    	continue;
					}else if (line.indexOf("<!-- KEHTIVUS -->")>=0){
						line=line.substring(line.indexOf("<!-- KEHTIVUS -->")+17,line.length());
						// Kehtib maps to 1 and Ei kehti to 0. Any other text is parsed as a KDate
						// and gives 1 while today is before it. Text that cannot be parsed only
						// shows a message and leaves strahovka unset.
						if (line.substring(0,line.indexOf("<!-- END -->")).equals("Kehtib")){
							PacientData.setProperty("strahovka", "1");
							continue;
						}else if (line.substring(0,line.indexOf("<!-- END -->")).equals("Ei kehti")){
							PacientData.setProperty("strahovka", "0");
							continue;
						}else {
							try{
								String d = line.substring(0,line.indexOf("<!-- END -->"));
								KDate today = new KDate();
								if (today.before(new KDate(d).date)){
									PacientData.setProperty("strahovka", "1");
								}else {
									PacientData.setProperty("strahovka", "0");
								}
							}catch (Exception e){
								JOptionPane.showMessageDialog(C.mainFrame, "Unknown parameter in the field of insurance: "+line);	
							}
						}
					}
					// Reached when the chain above ends without a continue, such as a KEHTIVUS
					// date line, and tested against the already trimmed line. For these three
					// flags only the exact text Ei gives 0, and anything else gives 1.
					if (line.indexOf("<!-- VANADUSPENASIONAR -->")>=0){
						line=line.substring(line.indexOf("<!-- VANADUSPENASIONAR -->")+26,line.length());
				    	if (line.substring(0,line.indexOf("<!-- END -->")).equals("Ei")){
				    		PacientData.setProperty("pensioner", "0");
				    	}else{
				    		PacientData.setProperty("pensioner", "1");
				    	}
				    	continue;
					}else if (line.indexOf("<!-- TOOVOIMETUSPENSIONAR -->")>=0){
						line=line.substring(line.indexOf("<!-- TOOVOIMETUSPENSIONAR -->")+29,line.length());
				    	if (line.substring(0,line.indexOf("<!-- END -->")).equals("Ei")){
				    		PacientData.setProperty("invalid", "0");
				    	}else{
				    		PacientData.setProperty("invalid", "1");
				    	}
				    	continue;
					}else if (line.indexOf("<!-- TVLOIGUS -->")>=0){
						line=line.substring(line.indexOf("<!-- TVLOIGUS -->")+17,line.length());
				    	if (line.substring(0,line.indexOf("<!-- END -->")).equals("Ei")){
				    		PacientData.setProperty("sickleave", "0");
				    	}else{
				    		PacientData.setProperty("sickleave", "1");
				    	}
				    	continue;
					}else if (line.indexOf("<!-- PAKOOD -->")>=0){
						line=line.substring(line.indexOf("<!-- PAKOOD -->")+15,line.length());
				    	String doctor = line.substring(0,line.indexOf("<!-- END -->"));
				    	PacientData.setProperty("doctor_kod", doctor);
				
					}
					// Checked separately so that a PAKOOD line can also carry PANIMI. The name is
					// the text before the first comma, and the last eight characters are read as a
					// short date: Name, 01.02.13 gives doctor_name Name and doctor_data 01.02.2013
					// via dateConvert. Without a comma the name is empty and doctor_data stays
					// unset.
					if (line.indexOf("<!-- PANIMI -->")>=0){
						line=line.substring(line.indexOf("<!-- PANIMI -->")+15,line.length());
				    	String name_time = line.substring(0,line.indexOf("<!-- END -->"));
				    	try {
				    		PacientData.setProperty("doctor_name", name_time.substring(0,name_time.indexOf(",")));
				    	}catch (Exception i){
				    		PacientData.setProperty("doctor_name", "");
				    		continue;
				    	}
			    	try {
				    	line = name_time.substring(name_time.length()-8, name_time.length());
				    	PacientData.setProperty("doctor_data", dateConvert(line));
				    	}catch (Exception i){
				    		PacientData.setProperty("doctor_data", "");
				    	}
					}
				}
			} finally {
				if (in != null) {
					in.close();
				}
			}
			// A missing im means no usable record came back, so null is returned even if other
			// fields were filled.
			if (PacientData.getProperty("im") != null){
				return PacientData;
			}else{
				return null;
			}
		} catch (Exception i){
        	JOptionPane.showMessageDialog(C.mainFrame, "Error connection to: "+ i.getMessage(),"",JOptionPane.ERROR_MESSAGE);
        	return null; 
		}
	}
	
	/**
	 * Opens the image bank page for patient ID in the desktop browser after a login done inside a
	 * dialogBackgroundWorker. A null ID only shows a warning, and every outcome is reported as a
	 * dialog.
	 */
	public static void getImageBank(Long ID){
		lID = ID;
		if (lID==null){
        	JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientIsNotDetermined"),"",JOptionPane.WARNING_MESSAGE);
        	return;
		}
		dialogBackgroundWorker  worker=new dialogBackgroundWorker(){
			private static final long serialVersionUID = 1L;

			public void executeActionDo(){
		        try{
		        	String strURL=Setups.getMainSetupByName("MainUrlBankImage","String").toString();
		        	String UID = Setups.getMainSetupByName("MainUserBankImage","String").toString();
		        	String PWD=Setups.getMainSetupByName("MainPaswBankImage","String").toString();
		        	String personalCode=new String(lID.toString());
		        	
		        	HttpState initialState = new HttpState();

		        	 // add a cookie
		        	 Cookie mycookie = new Cookie(".foobar.com", "mycookie", "stuff", "/", null, false);
		        	 initialState.addCookie(mycookie);
		        	 HttpClient httpclient = new HttpClient();
		        	 // Connection attempts give up after 30000 ms, that is, 30 seconds.
		        	 httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		        	 httpclient.setState(initialState);

		        	 httpclient.getParams().setCookiePolicy(CookiePolicy.RFC_2109);

		        	 GetMethod httpget = new GetMethod(strURL+"?username="+UID+"&password=" + PWD);

		        	 try {
		        	 httpclient.executeMethod(httpget);

		        	 // If the reply still contains the login form, the credentials were rejected.
		        	 if (httpget.getResponseBodyAsString().indexOf("<form name=\"loginForm\" method=\"post\"")>=0){
		        		 JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VerrorPassword"),"",JOptionPane.ERROR_MESSAGE);
		        		 return;
		        	 }

		        	 Cookie[] cookies = httpclient.getState().getCookies();
		        	 // the second cookie holds the session; drop its "JSESSIONID=" prefix
		        	 String session = cookies[1].toString();
		        	 session = session.substring(11, session.length());

		        	 Desktop desktop = Desktop.getDesktop();
		        	 // The session id goes into the path and the patient code into the query, so
		        	 // the browser page continues the session opened above.
		        	 String strGetUrl = "https://pildipank.kliinikum.ee/pp/patientBTG.do;jsessionid="+session+"?action=setUpList&postAction=goToPatient&personalCode="+personalCode+"&agreed=on&explanation=Test%20connect%20from%20cliniqum%20ExampleClinic%20.";
		        	 desktop.browse(new URI(strGetUrl));

		        	 } finally {
		        	 // Runs on success, on the early return and on exceptions, so the connection
		        	 // is always released.
		        	 httpget.releaseConnection();
		        	 }
				}catch (Exception i){
		        	JOptionPane.showMessageDialog(C.mainFrame, "ERROR 2402: "+ i.getMessage(),"",JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// Left empty, so no follow-up work is defined for this worker.
			public void executeActionDone(){
			}
		};
		worker.setWokerVisible(false);
		worker.setVisible(true);
	}



	
	/**
	 * Turns spaces into plus signs and puts the text in the URL fragment. Characters that URI
	 * rejects raise an exception, which is shown as a dialog.
	 */
	public static void GoogleSearch(String sSearch){
		sSearch=sSearch.replace(" ", "+");
		try{
			String strURL = sSearch;
	        Desktop desktop = Desktop.getDesktop();
	        desktop.browse(new URI("http://www.google.com.ua/#q="+strURL));
		  }catch (Exception i){
        	JOptionPane.showMessageDialog(C.mainFrame, "Error: "+ i.getMessage(),"",JOptionPane.ERROR_MESSAGE);
		}
		
	}

	/**
	 * Widens an eight-character date whose last two characters are the year. Years above 50 get 19
	 * and the rest get 20, so 01.02.99 becomes 01.02.1999 and 01.02.50 becomes 01.02.2050. Longer
	 * strings are returned unchanged, and shorter ones make substring throw.
	 */
	public static String dateConvert(String date){
		if (date.length()>8){
			return date;
		}
		Integer y = new Integer(date.substring(6,8));
		if (y>50){
			date=date.substring(0,6)+"19"+date.substring(6,8);			
		}else{
			date=date.substring(0,6)+"20"+date.substring(6,8);
		}
		return date;
	}
	
	/**
	 * A row of -1 means nothing is selected, so nothing happens. Otherwise the id is read from
	 * column 1 of the patient or doctor table, and the contact stored for it is passed to
	 * callSkype(String).
	 */
	public static void callSkype(int row, String table){
		Long id=null;
		if (row>-1){
			if (table.compareTo("patient")==0){
				 id=new Long(C.leftPanel.tablePatient.getValueAt(row,1).toString());
			} else if (table.compareTo("doctor")==0){
				id=new Long(C.leftPanel.tableDoctor.getValueAt(row,1).toString());
			} else {
				JOptionPane.showMessageDialog(C.mainFrame, "Not supported Table","",JOptionPane.WARNING_MESSAGE);				
			}
			String skype = sql.getSkype(id, table);
			callSkype(skype);
		}else {
			return;
		}
	}
	
	/**
	 * columnWithId is a model index, so it is mapped to its view index before the cell is read;
	 * this keeps working when columns are reordered. The cell text is parsed as a Long.
	 */
	public static void callSkype(int row, LeftPanel.JTableWithHighlight jtable){
		if (row<0) return;
		Long id=new Long(jtable.getValueAt(row, jtable.convertColumnIndexToView(jtable.columnWithId)).toString());
		String skype = sql.getSkype(id, jtable.tableName);
		callSkype(skype);		
	}
	
	/**
	 * An empty string or a single space compares below 1 against a space and only shows a warning.
	 * Otherwise the trimmed value gets a plus sign prefixed when C.isDigit accepts it. It is then
	 * passed as /callto: to the program named by MainProgramSkype, which is started without
	 * waiting for it.
	 */
	public static void callSkype(String skype){
		if (skype.compareTo(" ")<1){
        	JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KskypeIsNotSet"),"",JOptionPane.WARNING_MESSAGE);
        	return;
		}
		skype=skype.trim();
		if (C.isDigit(skype)) skype = "+"+skype;
		Runtime r = Runtime.getRuntime();
		try {
			Process proc = r.exec(new String[]{Setups.getMainSetupByName("MainProgramSkype","String").toString(), "/callto:"+skype});
			System.out.println(proc.toString());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error executing Skype "+e);
			System.out.println (e);
		}
	}

	public static void getKassa() {
		try{
			String strURL = Setups.getMainSetupByName("MainBillUrlKassa","String").toString();
	        Desktop desktop = Desktop.getDesktop();
	        desktop.browse(new URI(strURL));
		  }catch (Exception i){
        	JOptionPane.showMessageDialog(C.mainFrame, "Error: "+ i.getMessage(),"",JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Does what callSkype(int, JTableWithHighlight) followed by callSkype(String) does, except
	 * that the id cell must already hold a Long, because it is cast rather than parsed.
	 */
	public static void callPhone(int row, LeftPanel.JTableWithHighlight jtable) {
		if (row<0) return;
		Long id=(Long)jtable.getValueAt(row, jtable.convertColumnIndexToView(jtable.columnWithId));
		String skype = sql.getSkype(id, jtable.tableName);
		if (skype.compareTo(" ")<1){
        	JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KskypeIsNotSet"),"",JOptionPane.WARNING_MESSAGE);
        	return;
		}
		skype=skype.trim();
		if (C.isDigit(skype)) skype = "+"+skype;
		Runtime r = Runtime.getRuntime();
		try {
			Process proc = r.exec(new String[]{Setups.getMainSetupByName("MainProgramSkype","String").toString(), "/callto:"+skype});
			System.out.println(proc.toString());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(C.mainFrame, "Error executing Skype "+e);
			System.out.println (e);
		}
	}

	/**
	 * Returns a hex SHA-1 of the card's ATR followed by the data of one fixed command reply. No
	 * terminal, no card or a failing card call gives an empty string, and each of these failures
	 * is shown in a dialog.
	 */
	public static String getDigestCard(){
	    int i;   
		String sDigest="";
		try { 
			TerminalFactory factory=TerminalFactory.getDefault(); 
			terminals=factory.terminals().list();
			if (terminals.isEmpty()) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardNotTerminal"));
				return sDigest;
			}
			// Terminals are tried in list order with protocol T=0, and the first that connects is
			// kept. A failure is reported only when the last terminal also fails.
			for (i=0;i<terminals.size();i++) {
				try {
					CardTerminal terminal=terminals.get(i);
					card=terminal.connect("T=0");
					break;
				} catch (CardException ce) {
					if ((i+1)!=terminals.size()) continue;
					JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardNotCard"));
					System.out.println("Card Error: "+ce);
					return sDigest;
				}
			}
		} catch (CardException ce) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardNotTerminal"));
			System.out.println("Terminals Error: "+ce);
			return sDigest;
			}
		
		//Get Card
		try{
			CardChannel channel = card.getBasicChannel();
			
			// Bytes of the five-byte command that are not set stay zero, the Java array default.
			byte[] params = new byte[5];
			params[1]=(byte)0xA4;
			params[4]=(byte)0x28;
			CommandAPDU cmd = new CommandAPDU(params);
			
			try {
			ResponseAPDU r=channel.transmit(cmd);
			try {
				MessageDigest digest; 
				digest=MessageDigest.getInstance("SHA-1");
				// The ATR is hashed first and the reply data second; swapping them changes the
				// digest.
				digest.update(card.getATR().getBytes());
				digest.update(r.getData());
				byte[] hash = digest.digest();
				sDigest=getHexString(hash);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardDigestError"));
				System.out.println(e);
				return "";
			}
			} finally {
		// disconnect(false) releases the card without resetting it. It runs even when the transmit
		// or the hashing fails.
		card.disconnect(false);	
			}
		} catch (CardException ce) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardErrorExecutign")+": "+ce);
			System.out.println(ce);
			return sDigest;
		}
		return sDigest;
	}

	 /**
	  * Builds lower-case hex from each byte. A negative byte sign-extends to eight hex digits, so
	  * only the last two are kept: -1 gives ffffffff and then ff, while 42 gives 2a directly.
	  */
	 public static String getHexString(byte[] byteArray) {
		 String HexString="";
		 for (int i=0;i<byteArray.length;i++){
			 Integer value= new Integer(byteArray[i]);
			 String s=Integer.toHexString(value);
			 if (s.length()>2) s=s.substring(6);
			 HexString=HexString+s;
		 }
		 return HexString;
	 }
	 /**
	  * Same conversion with a dot after every byte, including the last: {0x1f, -1} gives 1f.ff.
	  */
	 public static String getHexStringWithDot(byte[] byteArray) {
		 String HexString="";
		 for (int i=0;i<byteArray.length;i++){
			 Integer value= new Integer(byteArray[i]);
			 String s=Integer.toHexString(value);
			 if (s.length()>2) s=s.substring(6);
			 HexString=HexString+s +".";
		 }
		 return HexString;
	 }

	 /**
	  * Hashes the whole array with SHA-1 and returns it through getHexString. A missing algorithm
	  * shows a dialog and gives an empty string.
	  */
	 public static String getDigest(byte[] arg){
			String sDigest="";
			try {
				MessageDigest digest; 
				digest=MessageDigest.getInstance("SHA-1");
				digest.update(arg);
				byte[] hash = digest.digest();
		
				sDigest=getHexString(hash);
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VcardDigestError"));
				System.out.println(e);
				return "";
			}
			return sDigest;

	 }

}
