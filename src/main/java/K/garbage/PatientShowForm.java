/*
 * Builds a dialog that lays out the same general-information rows as the simpler patient form,
 * adds an age row, and adds titled panels of radio buttons for gender, marital status, title
 * preference and language plus an empty phone-and-email panel. Each component's position and size
 * is computed from components created earlier, so reordering the constructor's steps moves or
 * breaks the layout. Radio buttons come from getRadioButton, which ties each button to its group
 * and gives it a plain-key action command.
 */
package K.garbage;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDialog;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PatientShowForm extends KDialog  {
	JLabel jlLastName;
	JLabel jlFirstName;
	JLabel jlMiddleName;
	JLabel jlAddress;
	JLabel jlCity;
	JLabel jlState;
	JLabel jlZip;
	JLabel jlBirthday;
	JLabel jlAge;

	JTextField jtfLastName;
	JTextField jtfFirstName;
	JTextField jtfMiddleName;
	JTextField jtfAddress;
	JTextField jtfCity;
	JTextField jtfState;
	JTextField jtfZip;
	JTextField jtfBirthday;
	JTextField jtfAge;

	JPanel jpGender;
	JPanel jpMarital;
	JPanel jpTitlePref;
	JPanel jpLang;
	JPanel jpPhone;
	
	ButtonGroup bgroupGender;
	ButtonGroup bgroupMarital;
	ButtonGroup bgroupTitle;
	ButtonGroup bgroupLang;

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
	
	/**
	 * Shared by every titled border in this dialog, including the sub-panels.
	 */
	static Color borderColor = Color.GRAY;

	/**
	 * The id argument is not read anywhere in the constructor.
	 */
	public PatientShowForm(int id){
		super(Lang.getCaption("patientForm"),82,82);
		
		JPanel genInfoPanel = C.makePanel(0,0,mainPanel.getWidth(), mainPanel.getHeight()*50/100, mainPanel, null,null, C.getTitledBorder("generalInformation", borderColor));
		
		int labelWidth = Math.round(genInfoPanel.getWidth()*7/100);
		int fieldWidth = Math.round(genInfoPanel.getWidth()*13/100);
		int fieldHeight = Math.round(C.fontSize*14/10);
		int verticalGape = 2; 
		
		// Name labels are double height for the two-line captions from splitCaption. The fields
		// sit half a field height lower; with fieldHeight 16 and y 15, the field lands at y 23.
		jlLastName = C.makeLabel(splitCaption(Lang.getCaption("lastName")+":"),3,15,labelWidth,fieldHeight*2, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlLastName.setVerticalAlignment(SwingConstants.CENTER);
		jtfLastName = C.makeField(jlLastName.getX()+jlLastName.getWidth()+2,jlLastName.getY()+Math.round(fieldHeight/2), fieldWidth,fieldHeight,true, genInfoPanel,C.getCurrentFont());

		jlFirstName = C.makeLabel(splitCaption(Lang.getCaption("firstName")+":"),jtfLastName.getX()+jtfLastName.getWidth()+4,jlLastName.getY(),labelWidth,fieldHeight*2, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlFirstName.setVerticalAlignment(SwingConstants.CENTER);
		jtfFirstName = C.makeField(jlFirstName.getX()+jlFirstName.getWidth()+2,jlFirstName.getY()+Math.round(fieldHeight/2), fieldWidth,fieldHeight,true,genInfoPanel,C.getCurrentFont());
		
		jlMiddleName = C.makeLabel(splitCaption(Lang.getCaption("middleName")+":"),jtfFirstName.getX()+jtfFirstName.getWidth()+4,jlFirstName.getY(),labelWidth,fieldHeight*2, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlMiddleName.setVerticalAlignment(SwingConstants.CENTER);
		jtfMiddleName = C.makeField(jlMiddleName.getX()+jlMiddleName.getWidth()+2,jlMiddleName.getY()+Math.round(fieldHeight/2), fieldWidth,fieldHeight,true, genInfoPanel,C.getCurrentFont());
		
		jlAddress = C.makeLabel(Lang.getCaption("address")+":",jlLastName.getX(),jlLastName.getY()+jlLastName.getHeight()+verticalGape, labelWidth,fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlAddress.setVerticalAlignment(SwingConstants.CENTER);
		jtfAddress = C.makeField(jlAddress.getX()+jlAddress.getWidth()+2,jlAddress.getY(), 0, fieldHeight,true,genInfoPanel,C.getCurrentFont());
		// Created at zero width first because the width depends on its own x; this stretches it to
		// the middle-name field's right edge.
		jtfAddress.setSize(jtfMiddleName.getX()+jtfMiddleName.getWidth()-jtfAddress.getX(), fieldHeight);
		
		jlCity = C.makeLabel(Lang.getCaption("city")+":",jlAddress.getX(),jlAddress.getY()+jlAddress.getHeight()+verticalGape,labelWidth,fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlCity.setVerticalAlignment(SwingConstants.CENTER);
		jtfCity = C.makeField(jlCity.getX()+jlCity.getWidth()+2, jlCity.getY(),0,fieldHeight,true, genInfoPanel, C.getCurrentFont());
		// City, state and zip use 32, 8, 11, 8 and 11 percent of the address width. For a
		// 600-pixel address field that is 192, 48, 66, 48 and 66, so with four 2-pixel gaps the
		// zip field ends 428 pixels after the address field's start.
		jtfCity.setSize(Math.round(jtfAddress.getWidth()*32/100), fieldHeight);
		
		jlState = C.makeLabel(Lang.getCaption("state")+":",jtfCity.getX()+jtfCity.getWidth()+2,jlCity.getY(),Math.round(jtfAddress.getWidth()*8/100),fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlState.setVerticalAlignment(SwingConstants.CENTER);
		jtfState = C.makeField(jlState.getX()+jlState.getWidth()+2, jlState.getY(), Math.round(jtfAddress.getWidth()*11/100),fieldHeight,true, genInfoPanel, C.getCurrentFont());
		
		jlZip = C.makeLabel(Lang.getCaption("zip")+":",jtfState.getX()+jtfState.getWidth()+2,jlState.getY(),Math.round(jtfAddress.getWidth()*8/100),fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlZip.setVerticalAlignment(SwingConstants.CENTER);
		jtfZip = C.makeField(jlZip.getX()+jlZip.getWidth()+2, jlZip.getY(), Math.round(jtfAddress.getWidth()*11/100),fieldHeight,true, genInfoPanel, C.getCurrentFont());
		
		jlBirthday = C.makeLabel(Lang.getCaption("birthday")+":",jlCity.getX(),jlCity.getY()+jlCity.getHeight()+verticalGape,Math.round(genInfoPanel.getWidth()*12/100),fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
				jlBirthday.setVerticalAlignment(SwingConstants.CENTER);
		jtfBirthday = C.makeDateField(jlBirthday.getX()+jlBirthday.getWidth()+2, jlBirthday.getY(),0,fieldHeight, genInfoPanel, C.getCurrentFont());
		jtfBirthday.setSize(jtfCity.getX()+jtfCity.getWidth()-jtfBirthday.getX(), fieldHeight);

		jlAge = C.makeLabel(Lang.getCaption("Kage")+":",jtfBirthday.getX()+jtfBirthday.getWidth()+2,jtfBirthday.getY(),Math.round(genInfoPanel.getWidth()*12/100),fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
				jlAge.setVerticalAlignment(SwingConstants.CENTER);
		jtfAge = C.makeField(jlAge.getX()+jlAge.getWidth()+2, jlAge.getY(),0,fieldHeight,true, genInfoPanel, C.getCurrentFont());
		// Stretched to end at the zip field's right edge, so the birthday and age row is as wide
		// as the city, state and zip row.
		jtfAge.setSize(jtfZip.getX()+jtfZip.getWidth()-jtfAge.getX(), fieldHeight);
		
		// GENDER
		int jpGenderHeight = (int)Math.round((fieldHeight+verticalGape)*5.0);
		// Starts under the birthday row at the left margin and takes the birthday label's width;
		// the marital panel copies that width and sits 2 pixels to its right.
		jpGender = C.makePanel(jlAddress.getX(), jlBirthday.getY()+jlBirthday.getHeight()+verticalGape, jlBirthday.getWidth(), jpGenderHeight, genInfoPanel, new BorderLayout(), null, C.getTitledBorder("Kgender", borderColor));
			bgroupGender = new ButtonGroup();
			jrbGenderM = getRadioButton("male", bgroupGender);
			jpGender.add(jrbGenderM, BorderLayout.NORTH);
			jrbGenderF = getRadioButton("female", bgroupGender);
			// BorderLayout offers NORTH, CENTER and SOUTH as stacked slots here, so each column
			// holds at most three buttons.
			jpGender.add(jrbGenderF, BorderLayout.CENTER);
		
		// MaritalSTATUS
		jpMarital = C.makePanel(jpGender.getX()+jpGender.getWidth()+2, jpGender.getY(), jpGender.getWidth(), jpGenderHeight, genInfoPanel, new BorderLayout(), null, C.getTitledBorder("KmaritalStatus", borderColor));
			bgroupMarital = new ButtonGroup();
			jrbMaritalM = getRadioButton("married", bgroupMarital);
			jpMarital.add(jrbMaritalM, BorderLayout.NORTH);
			jrbMaritalS = getRadioButton("single", bgroupMarital);
			jpMarital.add(jrbMaritalS, BorderLayout.CENTER);
			jrbMaritalO = getRadioButton("other", bgroupMarital);
			jpMarital.add(jrbMaritalO, BorderLayout.SOUTH);
		
		// TITLE PREFERENCES
		jpTitlePref = C.makePanel(jpMarital.getX()+jpMarital.getWidth()+2, jpGender.getY(), 0, jpGenderHeight, genInfoPanel, new BorderLayout(), null, C.getTitledBorder("KtitlePreference", borderColor));
		// Width is fixed only after the panel knows its x, stretching it to the age field's right
		// edge, which equals the zip field's right edge.
		jpTitlePref.setSize(jtfAge.getX()+jtfAge.getWidth()-jpTitlePref.getX(), jpTitlePref.getHeight());
		
			bgroupTitle = new ButtonGroup();
			// Six title choices exceed the three vertical slots of one BorderLayout, so they are
			// split across a WEST and an EAST sub-panel of three each.
			JPanel jpTitleLeft = new JPanel();
			JPanel jpTitleRight= new JPanel();
			jpTitleLeft.setLayout(new BorderLayout());
			jpTitleRight.setLayout(new BorderLayout());
			jpTitlePref.add(jpTitleLeft, BorderLayout.WEST);
			jpTitlePref.add(jpTitleRight, BorderLayout.EAST);
			
			jrbTitleMr = getRadioButton("mr", bgroupTitle);
			jpTitleLeft.add(jrbTitleMr, BorderLayout.NORTH);
			jrbTitleMs = getRadioButton("ms", bgroupTitle);
			jpTitleLeft.add(jrbTitleMs, BorderLayout.CENTER);
			jrbTitleDr = getRadioButton("dr", bgroupTitle);
			jpTitleLeft.add(jrbTitleDr, BorderLayout.SOUTH);
			jrbTitleMiss = getRadioButton("miss", bgroupTitle);
			jpTitleRight.add(jrbTitleMiss, BorderLayout.NORTH);
			jrbTitleMrs = getRadioButton("mrs", bgroupTitle);
			jpTitleRight.add(jrbTitleMrs, BorderLayout.CENTER);
			jrbTitleNone = getRadioButton("none", bgroupTitle);
			jpTitleRight.add(jrbTitleNone, BorderLayout.SOUTH);
			
		// LANGUAGE
		jpLang = C.makePanel(jpTitlePref.getX()+jpTitlePref.getWidth()+2, jpGender.getY(), 0, jpGenderHeight, genInfoPanel, new BorderLayout(), null, C.getTitledBorder("language", borderColor));
		// Fills the gap from the title panel to the address field's right edge. In the 600-pixel
		// example the title panel ends at 428, so after the 2-pixel gap the language panel is 170
		// pixels wide.
		jpLang.setSize(jtfAddress.getX()+jtfAddress.getWidth()-jpLang.getX(), jpLang.getHeight());
		
			bgroupLang = new ButtonGroup();
			jrbEnglish = getRadioButton("english", bgroupLang);
			jpLang.add(jrbEnglish, BorderLayout.NORTH);
			jrbEstonian = getRadioButton("estonian", bgroupLang);
			jpLang.add(jrbEstonian, BorderLayout.CENTER);
			jrbRussian = getRadioButton("russian", bgroupLang);
			jpLang.add(jrbRussian, BorderLayout.SOUTH);
		
		// Phone & Email
		jpPhone = C.makePanel(jtfMiddleName.getX()+jtfMiddleName.getWidth()+2, jtfMiddleName.getY()-C.fontSize/10*8, 0, 0, genInfoPanel, new BorderLayout(), null, C.getTitledBorder("KtelehponeEmail", borderColor));
		// Width reaches 4 pixels short of the panel's right edge, and height runs down to the
		// bottom of the language panel; both need the panel's own x and y, hence the zero size at
		// creation.
		jpPhone.setSize(genInfoPanel.getWidth()-jpPhone.getX()-4, jpLang.getY()+jpLang.getHeight()-jpPhone.getY());
		
		setVisible(true);

	}
	
	// Caption is looked up under the "K"-prefixed key; the action command keeps the plain name
	static JRadioButton getRadioButton(String caption, ButtonGroup bGroup){
		JRadioButton rB = new JRadioButton(Lang.getCaption("K"+caption));
		rB.setActionCommand(caption);
		rB.setFont(C.getCurrentFont());
		// The group only makes selections exclusive; it does not place the button, so each caller
		// also adds the returned button to a panel.
		bGroup.add(rB);
		return rB;
	}
	
	// Wraps the caption in HTML so each space becomes a line break
	String splitCaption(String caption){
		// For "Last Name:" this yields "<html>", the font markup, then "Last<br>Name:". Captions
		// with more spaces produce more lines than the double-height labels show.
		return "<html>"+C.getHTMLFontBySize(C.fontSize)+caption.replace(" ", "<br>");
	}
}
