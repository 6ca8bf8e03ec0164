/*
 * Builds a dialog whose titled general-information panel fills the top half of the main panel. The
 * panel holds labelled text fields for three name parts, address, city, state and zip, plus a
 * birthday date field. Each component is placed from the bounds of components created before it,
 * so rows are built top to bottom and left to right and that order must be kept.
 */
package K.garbage;

import K.C;
import K.Lang;
import K.common.helpingClasses.KDialog;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PatientForm extends KDialog  {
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

	public PatientForm(){
		super(Lang.getCaption("patientForm"),82,82);
		
		JPanel genInfoPanel = C.makePanel(0,0,mainPanel.getWidth(), mainPanel.getHeight()*50/100, mainPanel, null,null,BorderFactory.createTitledBorder(Lang.getCaption("generalInformation")));

		// Integer division truncates before Math.round sees the value. A 1000-pixel panel gives
		// labelWidth 70 and fieldWidth 130, and a 1005-pixel panel gives the same.
		int labelWidth = Math.round(genInfoPanel.getWidth()*7/100);
		int fieldWidth = Math.round(genInfoPanel.getWidth()*13/100);
		// With a font size of 12, fieldHeight is 168/10 = 16; every row height and offset below
		// derives from it.
		int fieldHeight = Math.round(C.fontSize*14/10);
		int verticalGape = 2; 
		
		// Name labels are two field heights tall because splitCaption puts each word on its own
		// line. The field beside each label is pushed down half a field height so it sits at the
		// label's middle; a 32-pixel label at y 12 gets a 16-pixel field at y 20.
		jlLastName = C.makeLabel(splitCaption(Lang.getCaption("lastName")+":"),3,12,labelWidth,fieldHeight*2, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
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
		// Created with zero width because the width depends on its own x. The next line stretches
		// it so its right edge lines up with the middle-name field.
		jtfAddress = C.makeField(jlAddress.getX()+jlAddress.getWidth()+2,jlAddress.getY(), 0, fieldHeight,true,genInfoPanel,C.getCurrentFont());
		jtfAddress.setSize(jtfMiddleName.getX()+jtfMiddleName.getWidth()-jtfAddress.getX(), fieldHeight);
		
		jlCity = C.makeLabel(Lang.getCaption("city")+":",jlAddress.getX(),jlAddress.getY()+jlAddress.getHeight()+verticalGape,labelWidth,fieldHeight, SwingConstants.CENTER, genInfoPanel, C.getCurrentFont());
			jlCity.setVerticalAlignment(SwingConstants.CENTER);
		jtfCity = C.makeField(jlCity.getX()+jlCity.getWidth()+2, jlCity.getY(),0,fieldHeight,true, genInfoPanel, C.getCurrentFont());
		// City, state and zip take 32, 8, 11, 8 and 11 percent of the address width, so this row
		// ends near 70 percent of it plus the 2-pixel gaps.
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
		// The birthday label uses 12 percent of the panel width, and the date field is stretched
		// to end exactly where the city field ends.
		jtfBirthday.setSize(jtfCity.getX()+jtfCity.getWidth()-jtfBirthday.getX(), fieldHeight);

		setVisible(true);

	}
	
	// Wraps the caption in HTML so each space becomes a line break
	String splitCaption(String caption){
		// For a caption "Last Name:" the result is "<html>", the font markup, then
		// "Last<br>Name:". A caption with more spaces yields more lines than the two-field-height
		// labels hold.
		return "<html>"+C.getHTMLFontBySize(C.fontSize)+caption.replace(" ", "<br>");
	}
}
