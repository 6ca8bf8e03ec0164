/*
 * Shows a modal, read-only card for one user record, picked by the id passed to the constructor,
 * and lets that card be printed, mailed or saved as PDF. The constructor stores the id and calls
 * initialize, which builds the button panel. Building that panel also builds the content panel,
 * and the content panel's build ends by running the queries that fill the fields and the photo.
 * The finished content panel is then wrapped in one PdfComponent, which all three buttons share
 * through a single listener. The id must be set before initialize runs, because the data load
 * happens while the panel is being built.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KImage;
import K.common.helpingClasses.KLabelWithImage;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.export.ExportPDF;
import K.common.helpingClasses.export.PdfComponent;
import K.common.helpingClasses.mail.EMail;
import K.common.helpingClasses.print.PrintPdfComponent;

import com.lowagie.text.Rectangle;

import connection.MyCon;
import connection.Mysql;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class dialogDoctor extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Laid out inside ButtonSet; it is also the component the PDF is made from and the panel
	 * handed to ExportPDF.
	 */
	private KPanel ContentPanDoctor = null;
	private KPanel ButtonSet = null;
	/**
	 * Set in the constructor before initialize, because ShowUserCard and loadFotoFromTable read it
	 * in their queries while the panel is built.
	 */
	private int DoctorID;
	private KLabelWithImage Foto;
	/**
	 * Created only after the content panel exists and is filled, so the button listener always
	 * works on the finished card.
	 */
	private PdfComponent pdfComponentDoctor;

	/**
	 * Pixel size given to the photo label and also passed to KImage when the stored image is
	 * decoded.
	 */
	private final Dimension FotoImageSize = new Dimension(200, 240);
	//fields
	private VTextField TFKod, TFIm, TFOt, TFFam, TFSpec, TFZip, TFState, TFCity, TFAdr, TFLicense,
					   TFTelR, TFTelD, TFTelM, TFSkype, TFEmail;
	private JFormattedTextField TFBirthday;

	/**
	 * Grid values passed to addComponent. The row step is height plus one, so row n sits at 1 + 5n
	 * + n; for example, row 3 is at 19. LabX and FieldX are moved once, when the second column
	 * starts, so these values hold for one build.
	 */
	private int LabX = 22;
	private int LabY = 1;
	private int LabW = 19;
	private int LabH = 5;
	private int FieldX = 42;
	private int FieldY = 1;
	private int FieldW = 20;
	private int FieldH = 5;
	private JButton Print, Mail, File;
	/**
	 * Text field that starts non-editable, so every value shown through it is display-only.
	 */
	private class VTextField extends JTextField {
		private static final long serialVersionUID = 1L;
		public VTextField(){
			super();
			setEditable(false);
		}
	}

	public dialogDoctor(Frame owner,int doctorID) {
		super(owner);
		this.DoctorID=doctorID;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(600, 400);
		setTitle(Lang.getCaption("VframeDoctorTitle"));
		setModal(true);
		this.setLocation(100, 100);
		// Building the button panel also builds and fills the content panel, so ContentPanDoctor
		// is non-null once this call returns.
		this.setContentPane(getButtonSet());
		//create PDF component from the content panel
		pdfComponentDoctor=new PdfComponent(ContentPanDoctor,new Rectangle(600F, 400F),1.03f,1.22f );
	}
	/**
	 * Puts the content card in the top 90 units and three equal buttons of width 33 below it. New
	 * buttons are created each time this runs.
	 */
	private JPanel getButtonSet() {
		if (ButtonSet == null) {
			ButtonSet = new KPanel();
			}
		ButtonSet.setLayout(null);
		// The content panel is built here, so the data load runs before any button exists.
		ButtonSet.addComponent(getContentPaneDoctor(),0,0,100,90);
		//кнопки
		Print=new JButton();
		Print.setText(Lang.getCaption("VbuttonPrint"));
		// All three buttons share one listener, which tells them apart by event source.
		Print.addActionListener(ActionForTable);
		ButtonSet.addComponent(Print,1 ,90 ,33 ,8);
		Mail=new JButton();
		Mail.setText(Lang.getCaption("VbuttonMail"));
		Mail.addActionListener(ActionForTable);
		ButtonSet.addComponent(Mail,34 ,90 ,33 ,8);
		File=new JButton();
		File.setText(Lang.getCaption("VbuttonFile"));
		File.addActionListener(ActionForTable);
		ButtonSet.addComponent(File,67 ,90 ,33 ,8);
		return ButtonSet;
	}
	/**
	 * Lays out two columns of labelled, read-only fields beside the photo, then fills them from
	 * the database. Address and Specialist span both columns.
	 */
	private JPanel getContentPaneDoctor() {
		if (ContentPanDoctor == null) {
			ContentPanDoctor = new KPanel();
			}
		ContentPanDoctor.setLayout(null);
		//фото
		Foto=new KLabelWithImage();
		Foto.setBorder(BorderFactory.createLineBorder(Color.black,1));
		Foto.setSize(FotoImageSize);
		ContentPanDoctor.addComponent(Foto,1,1,20,40);

		JLabel Im=new JLabel(Lang.getCaption("VmanagerIm"));
		Im.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Im,LabX,LabY,LabW,LabH);
		TFIm=new VTextField();
		ContentPanDoctor.addComponent(TFIm,FieldX,FieldY,FieldW,FieldH,1);

		JLabel Ot=new JLabel(Lang.getCaption("VmanagerOt"));
		Ot.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Ot,LabX,LabY+(LabH*1)+1,LabW,LabH);
		TFOt=new VTextField();
		ContentPanDoctor.addComponent(TFOt,FieldX,FieldY+(FieldH*1)+1,FieldW,FieldH,1);

		JLabel Fam=new JLabel(Lang.getCaption("VmanagerFam"));
		Fam.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Fam,LabX,LabY+(LabH*2)+2,LabW,LabH);
		TFFam=new VTextField();
		ContentPanDoctor.addComponent(TFFam,FieldX,FieldY+(FieldH*2)+2,FieldW,FieldH,1);

		JLabel Age=new JLabel(Lang.getCaption("VmanagerAge"));
		Age.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Age,LabX,LabY+(LabH*3)+3,LabW,LabH);
		// The birthday uses the shared date field from C instead of a VTextField, so it is made
		// read-only here and filled with setValue instead of setText.
		TFBirthday= C.makeDateField();
		TFBirthday.setFont(new Font("Times New Roman",Font.BOLD,12));
		TFBirthday.setEditable(false);
		ContentPanDoctor.addComponent(TFBirthday,FieldX,FieldY+(FieldH*3)+3,FieldW,FieldH,1);

		JLabel Zip=new JLabel(Lang.getCaption("VmanagerZip"));
		Zip.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Zip,LabX,LabY+(LabH*4)+4,LabW,LabH);
		TFZip=new VTextField();
		ContentPanDoctor.addComponent(TFZip,FieldX,FieldY+(FieldH*4)+4,FieldW,FieldH,1);

		JLabel City=new JLabel(Lang.getCaption("VmanagerCity"));
		City.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(City,LabX,LabY+(LabH*5)+5,LabW,LabH);
		TFCity=new VTextField();
		ContentPanDoctor.addComponent(TFCity,FieldX,FieldY+(FieldH*5)+5,FieldW,FieldH,1);

		JLabel Address=new JLabel(Lang.getCaption("VmanagerAdr"));
		Address.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Address,LabX,LabY+(LabH*6)+6,LabW,LabH);
		TFAdr=new VTextField();
		// Width 20 + 19 + 20 - 2 = 57 stretches the address field under the second column as well.
		ContentPanDoctor.addComponent(TFAdr,FieldX,FieldY+(FieldH*6)+6,FieldW+LabW+FieldW-2,FieldH,1);

		JLabel Specialist=new JLabel(Lang.getCaption("VmanagerSpec"));
		Specialist.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Specialist,LabX,LabY+(LabH*7)+7,LabW,LabH);
		TFSpec=new VTextField();
		ContentPanDoctor.addComponent(TFSpec,FieldX,FieldY+(FieldH*7)+7,FieldW+LabW+FieldW-2,FieldH,1);

		JLabel Licenz=new JLabel(Lang.getCaption("VmanagerLicenz"));
		Licenz.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Licenz,LabX,LabY+(LabH*8)+8,LabW,LabH);
		TFLicense=new VTextField();
		ContentPanDoctor.addComponent(TFLicense,FieldX,FieldY+(FieldH*8)+8,FieldW,FieldH,1);

		JLabel Kod=new JLabel(Lang.getCaption("VmanagerKod"));
		Kod.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Kod,LabX,LabY+(LabH*9)+9,LabW,LabH);
		TFKod=new VTextField();
		ContentPanDoctor.addComponent(TFKod,FieldX,FieldY+(FieldH*9)+9,FieldW,FieldH,1);

		// Shifts both x positions by 19 + 20 - 2 = 37, to 59 and 79, so the following rows form a
		// second column that starts again at the top row.
		LabX=LabX+LabW+FieldW-2;
		FieldX=FieldX+LabW+FieldW-2;

		JLabel TelR=new JLabel(Lang.getCaption("VmanagerTelR"));
		TelR.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(TelR,LabX,LabY,LabW,LabH);
		TFTelR=new VTextField();
		ContentPanDoctor.addComponent(TFTelR,FieldX,FieldY,FieldW,FieldH,1);

		JLabel TelD=new JLabel(Lang.getCaption("VmanagerTelD"));
		TelD.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(TelD,LabX,LabY+(LabH*1)+1,LabW,LabH);
		TFTelD=new VTextField();
		ContentPanDoctor.addComponent(TFTelD,FieldX,FieldY+(FieldH*1)+1,FieldW,FieldH,1);

		JLabel TelM=new JLabel(Lang.getCaption("VmanagerTelM"));
		TelM.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(TelM,LabX,LabY+(LabH*2)+2,LabW,LabH);
		TFTelM=new VTextField();
		ContentPanDoctor.addComponent(TFTelM,FieldX,FieldY+(FieldH*2)+2,FieldW,FieldH,1);

		JLabel Skype=new JLabel(Lang.getCaption("VmanagerSkype"));
		Skype.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Skype,LabX,LabY+(LabH*3)+3,LabW,LabH);
		TFSkype=new VTextField();
		ContentPanDoctor.addComponent(TFSkype,FieldX,FieldY+(FieldH*3)+3,FieldW,FieldH,1);

		JLabel Email=new JLabel(Lang.getCaption("VmanagerEmail"));
		Email.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(Email,LabX,LabY+(LabH*4)+4,LabW,LabH);
		TFEmail=new VTextField();
		ContentPanDoctor.addComponent(TFEmail,FieldX,FieldY+(FieldH*4)+4,FieldW,FieldH,1);

		JLabel State=new JLabel(Lang.getCaption("VmanagerState"));
		State.setHorizontalAlignment(SwingConstants.RIGHT);
		ContentPanDoctor.addComponent(State,LabX,LabY+(LabH*5)+5,LabW,LabH);
		TFState=new VTextField();
		ContentPanDoctor.addComponent(TFState,FieldX,FieldY+(FieldH*5)+5,FieldW,FieldH,1);

		// Every field must already exist before the load below, because ShowUserCard writes into
		// each of them.
		ContentPanDoctor.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		//показать данные пользователя
		ShowUserCard();

		return ContentPanDoctor;
	}
	/**
	 * Each button hands the same PdfComponent to print, mail or file export; file export also
	 * receives the live content panel.
	 */
	ActionListener ActionForTable=new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			if (e.getSource()==Print){PrintPdfComponent.printComponent(pdfComponentDoctor);}
			if (e.getSource()==Mail){EMail.sendPdf(pdfComponentDoctor);}
			if (e.getSource()==File){
				ExportPDF.saveToPdf(pdfComponentDoctor, ContentPanDoctor);
			}
		}
	};
	/**
	 * Reads the row for DoctorID and copies its columns into the fields by position, so the
	 * select's column order must match the indexes below. Column 15 is the specialty name looked
	 * up in sl_spec through the row's spec id. If several rows come back, the last row's values
	 * remain; if none come back, the fields stay empty but the photo load still runs. A null
	 * result or an SQLException shows a message and returns before the photo load.
	 */
	void ShowUserCard(){
		String Query="select kod, fam, im, ot, birthday, address, city, state, zip, tel_d, tel_r, tel_m, skype, email, (select name from sl_spec where sl_spec.id = user.spec), license from user where id = "+DoctorID;
        ResultSet ResultSQL;
        ResultSQL=MyCon.executeQuery(Query);
		if (ResultSQL==null) {JOptionPane.showMessageDialog(C.mainFrame, "Error loading user table");
			return;
		}
		// извлекаем параметры
        try {
        	while(ResultSQL.next()){
        		TFKod.setText(ResultSQL.getString(1));
        		TFFam.setText(ResultSQL.getString(2));
        		TFIm.setText(ResultSQL.getString(3));
        		TFOt.setText(ResultSQL.getString(4));
        		// getDate gives a java.sql.Date, or null when the column is null, and the
        		// formatted field takes it as its value.
        		TFBirthday.setValue(ResultSQL.getDate(5));
        		TFAdr.setText(ResultSQL.getString(6));
        		TFCity.setText(ResultSQL.getString(7));
        		TFState.setText(ResultSQL.getString(8));
        		TFZip.setText(ResultSQL.getString(9));
        		TFTelD.setText(ResultSQL.getString(10));
        		TFTelR.setText(ResultSQL.getString(11));
        		TFTelM.setText(ResultSQL.getString(12));
        		TFSkype.setText(ResultSQL.getString(13));
        		TFEmail.setText(ResultSQL.getString(14));
        		TFSpec.setText(ResultSQL.getString(15));
        		TFLicense.setText(ResultSQL.getString(16));

        	}
        } catch (SQLException e) {JOptionPane.showMessageDialog(C.mainFrame, "Error extracting data from USER table");	return;}
        // Reached only when the query returned a result set and reading it raised no SQLException.
        loadFotoFromTable();
	}
	/**
	 * Runs a second query for the photo column of the same user. It returns false only when no row
	 * is found and true otherwise, including when no image could be built.
	 */
	boolean loadFotoFromTable() {
		ResultSet rs=MyCon.executeQuery("select foto from user where id = "+DoctorID);
		try {
			 // An SQLException here is reported through MyCon.showError, and execution then goes
			 // on to read the image.
			 if (!rs.next())  {return false;}
		 }
		 catch (SQLException e){
			MyCon.showError(e, null, null);
		 }
		 // Reads the column as a stream and decodes it at FotoImageSize; the label keeps this
		 // unscaled image as its primary image.
		 BufferedImage BImagePrimar=KImage.getImageFromStream((InputStream) Mysql.getValue(rs, InputStream.class, 1), FotoImageSize);
		 // Scales the decoded image to the label's current width and height for display.
		 BufferedImage BImage= KImage.getScaledInstance(BImagePrimar,Foto.getWidth(), Foto.getHeight(), KImage.getDefaultConfiguration());
		 // When no scaled image comes back, both the icon and the primary image are cleared so
		 // that no earlier photo stays on the label.
		 if (BImage!=null){
			 Foto.setIcon(new ImageIcon(BImage));
			 Foto.setImagePrimar(BImagePrimar);
		 }
		 else {
		 	Foto.setIcon(null);
		 	Foto.setImagePrimar(null);
		 }
		return true;
	}
}
