/*
 * Pairs a bordered image label with a column of add and remove buttons inside an AddingEntry form.
 * Adding loads an image through KImage and shows it. Removing asks for confirmation, then clears
 * the label. Both paths tell the caller that changes were made and set imageHasChanged, a flag
 * code outside the panel can check to see whether the image was replaced or removed.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;
import K.dictionaries.AddingEntry;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FieldWithImage extends JPanel {
	private static final long serialVersionUID = 1L;
	JPanel buttonPanel;
	public JButton buttonAdd,
	               buttonRemove;
	public KLabelWithImage label;
	public boolean imageHasChanged = false; // ставится, когда изображение было изменено или удалено
	
	AddingEntry caller;
	
	public FieldWithImage(AddingEntry caller) {	
		this.caller = caller;
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		
		// The button column gets a tenth of the spare width and the label the other nine tenths,
		// and both stretch over the full height.
		constraints.weightx = 0.1;
		constraints.weighty = 1.0;
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(4, 1));
		add(buttonPanel, constraints);
		
		constraints.weightx = 1.0 - constraints.weightx;
		label = new KLabelWithImage(); 
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setBorder(BorderFactory.createLineBorder(Color.black));
		add(label, constraints);
		
		// Field initialisers run before the constructor body, so both listener fields are already
		// set when the buttons are made here.
		buttonAdd = C.makeButton(null, C.imageImageAdd, addImageButtonListener, null, buttonPanel, 0, 0, 0, 0);
		buttonAdd.setFont(C.fontDefault);
		buttonAdd.setToolTipText(Lang.getCaption("KaddImage"));
		buttonPanel.add(buttonAdd);
		
		buttonRemove = C.makeButton(null, C.imageImageDel, removeImageButtonListener, null, buttonPanel, 0, 0, 0, 0);
		buttonRemove.setFont(C.fontDefault);
		buttonRemove.setToolTipText(Lang.getCaption("KremoveImage"));
		buttonPanel.add(buttonRemove);
		
	} // FieldWithImage 
	
	ActionListener addImageButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			addImage();
		}
	};
		
	/**
	 * A null result from KImage.getImageFromFile leaves the image, the flag and the caller's
	 * change state as they were.
	 */
	void addImage() {
		BufferedImage newImage = KImage.getImageFromFile();
		
		if(newImage != null) {
			setImage ( newImage );
			caller.setChangesAreMade();
		} // newImage != null
	} // addImage
	
	ActionListener removeImageButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			removeImage();
		}
	};
	
	/**
	 * Clearing the image sets imageHasChanged, so a removal counts as a change just as a new image
	 * does.
	 */
	void removeImage() {
		// 0 - ответ "да"
		if (YesOrNoCancelDialog.showIt(caller, Lang.getCaption("KdoYouWantToRemoveImage"), JOptionPane.QUESTION_MESSAGE, 1) == 0)
		{
		
			label.setImagePrimar(null);
			imageHasChanged = true;
			caller.setChangesAreMade();
		
		}
	}
	
	/**
	 * Sets imageHasChanged on every call, including calls that only display an existing image. The
	 * null check allows calls made while label is still unset.
	 */
	public void setImage(BufferedImage newImage) {
		imageHasChanged = true;
		if ( label != null ) {
			label.setImagePrimar( newImage );
		}
	} // setImage
}  //FieldWithImage
