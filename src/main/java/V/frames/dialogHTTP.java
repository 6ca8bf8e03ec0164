/*
 * Provides a modal tool for trying an HTTP exchange: the user types a URL, OK sends a request to
 * it, and the reply appears in the pane below. executeQuery opens the connection and writes the
 * typed URL text itself, plus CRLF, as the request body. It then reads the reply as cp1257 line by
 * line and appends each line to the answer pane. A reply line that contains a fixed message text
 * stops the read and shows the password error caption. Any exception is printed and shown in a
 * dialog.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class dialogHTTP extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private int windowH = 600;
	private int windowW = 800;
	private KPanel ContentPan = null;
	private JButton bOk,bCancel;
	JTextField tfQuery;
	JTextPane tpAnswer;

	public dialogHTTP(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setTitle("Check HTTP tranfer");
		setModal(true);
		//размеры экрана
		int h=Toolkit.getDefaultToolkit().getScreenSize().height;
		int w=Toolkit.getDefaultToolkit().getScreenSize().width;
		// размеры и расположение диалога по центру экрана
		setBounds((w-windowW)/2,(h-windowH)/2,windowW,windowH);
		setContentPane(getContent());


	}

	private JPanel getContent() {
		if (ContentPan == null) {
			ContentPan = new KPanel();
			}
		ContentPan.setLayout(null);

		tfQuery=new JTextField();
		ContentPan.addComponent(tfQuery,0,0,100,5);

		tpAnswer=new JTextPane();
		tpAnswer.setBorder(BorderFactory.createLineBorder(Color.black));
		ContentPan.addComponent(tpAnswer, 0, 11, 100, 78);

		bOk=new JButton();
		bOk.setIcon(C.imageOK);
		bOk.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				executeQuery();
			}
		});
		ContentPan.addComponent(bOk, 60,90,19,10);
		bCancel=new JButton();
		bCancel.setIcon(C.imageExit);
		bCancel.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});
		ContentPan.addComponent(bCancel, 80,90,19,10);

		return ContentPan;
	}
	private boolean executeQuery() {
		try {
			URL url = new URL(tfQuery.getText());
			URLConnection connection = url.openConnection();
			// Output must be enabled before getOutputStream is called, or the connection refuses
			// to give a stream.
			connection.setDoOutput(true);
			 //Отсылка запроса
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
	        BufferedReader in = null;
	        dos.writeBytes(tfQuery.getText());
	        dos.writeBytes("\r\n");
	        try {
	            in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"cp1257"));
	            String line;
	            while ((line = in.readLine()) != null) {
	            	//проверка на ошибку
	            	if (line.indexOf("Kontrollige sertifikaati või veenduge, et ID-kaart on kaardilugejas")>=0){
	            		JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VerrorPassword"),"", JOptionPane.ERROR_MESSAGE);
	            		return false;
	            	}
	            	// readLine strips line endings, so the lines are joined with no separator and
	            	// added after any text left from earlier runs.
	            	tpAnswer.setText(tpAnswer.getText()+line);
	            }
	            return true;

	        } finally {
	            // Runs on every exit from the read, including the early return on the error text.
	            if (in != null) in.close();
	        }
		}
		catch (Exception ex) {
			   System.out.println("ERROR: "+ex.getMessage());
			   JOptionPane.showMessageDialog(C.mainFrame,"Error connection to: "+ex.getMessage(),"", JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}
}
