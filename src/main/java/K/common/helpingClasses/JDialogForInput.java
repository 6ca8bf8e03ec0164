/*
 * A non-modal note dialog owned by the main frame, with a title label, a scrolling text pane and
 * OK, Clear and Cancel buttons. Any insert or remove in the text pane marks the content unsaved.
 * Closing the window then asks whether to save: answer 0 saves and disposes, -1 disposes, and any
 * other answer keeps the dialog open. OK always calls saveAndDispose, which does nothing here and
 * is meant to be overridden.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JDialogForInput extends JDialog {
	
	private static final long serialVersionUID = 1L;

	//main elements of JDialog:
	public int width = 600, height = 300;
	public JLabel welcomeLabel;
	protected boolean changesAreSaved = true;
	public JTextPane jtpNote;	
	public JScrollPane jscroll; 
	public JButton buttonOk, buttonClear, buttonCancel;
	public JPanel bottomPanel, buttonPanel, jpMiddle;
	/**
	 * A width or height of zero or less keeps the default 600 x 300.
	 */
	public JDialogForInput(
			Point locationOnScreen,
			String title, 
			int pWidth, 
			int pHeight) {
		super(C.mainFrame, title, false);
		this.width = pWidth > 0 ? pWidth : this.width;
		this.height = pHeight > 0 ? pHeight : this.height;
		setSize(width, height);
		if (locationOnScreen != null){
			// Offsets the dialog 30 px up-left of the point, then caps it so the right edge stays
			// 15 px inside the main frame and floors it at 0. Example: with a frame at x 0 and
			// 1000 wide and a 600 dialog, maxX = 385, so a click at 700 gives 670, capped to 385.
			int x = locationOnScreen.x - 30;
			int maxX = C.mainFrame.getX() + C.mainFrame.getWidth() - width - 15;
			if (x > maxX) x = maxX;
			x = x < 0 ? 0 : x; 
			int y = locationOnScreen.y - 30;
			int maxY = C.mainFrame.getY() + C.mainFrame.getHeight() - height - 15;
			if (y > maxY) y = maxY;
			y = y < 0 ? 0 : y; 
			this.setLocation(x, y);
		} else 	poseInCenter(width, height);
		welcomeLabel = new JLabel(title, JLabel.CENTER);
		getContentPane().add(welcomeLabel, BorderLayout.NORTH);
		// The window listener below decides whether to close, so the default close action is
		// turned off.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	if (!changesAreSaved){
                    int dialogResult = YesOrNoCancelDialog.showIt(Lang.getCaption("KdoYouWantToSaveData"), 3); 
                    if(dialogResult == 0){
                    	saveAndDispose();
                    } else if(dialogResult == -1){
                    	dispose();
                    }
            	} else {
            		dispose();
            	}
            }
        });

		//text area:
		this.jtpNote = new JTextPane();
		this.jscroll = new JScrollPane(jtpNote);
		this.jtpNote.getDocument().addDocumentListener(new DocumentListener() {			
			public void removeUpdate(DocumentEvent e) {
				changesAreSaved = false;
			}			
			public void insertUpdate(DocumentEvent e) {
				changesAreSaved = false;
			}			
			public void changedUpdate(DocumentEvent e) {}
		});

		//buttons:
		buttonOk = new JButton("OK", C.imageOK);
		buttonOk.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				saveAndDispose();
			}
		});
		buttonClear = new JButton(Lang.getCaption("Kclear"), C.imageClear);
		buttonClear.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				// Clearing non-empty text fires a remove event, so the content counts as unsaved
				// afterwards.
				JDialogForInput.this.jtpNote.setText("");
			}
		});
		buttonCancel = new JButton(Lang.getCaption("cancel"), C.imageExit);
		buttonCancel.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		jpMiddle = new JPanel();
		jpMiddle.setLayout(new BorderLayout());
		this.getContentPane().add(jpMiddle, BorderLayout.CENTER);
		jpMiddle.add(jscroll, BorderLayout.CENTER);
		// makeBottomPanel is called from the constructor, so an override runs before the
		// subclass's own field initializers.
		makeBottomPanel();
	}	

	
	
	//making bottom panel - may be overriden:
	protected void makeBottomPanel(){
		buttonPanel = new JPanel();
		buttonPanel.add(buttonOk, BorderLayout.LINE_START);
		buttonPanel.add(buttonClear, BorderLayout.CENTER);
		buttonPanel.add(buttonCancel, BorderLayout.LINE_END);

		bottomPanel = new JPanel();
		bottomPanel.add(buttonPanel, BorderLayout.CENTER);
		
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}
	//saving data and closing - will be overriden:
	protected void saveAndDispose(){}

	//make pose in the center of main window:
	public void poseInCenter(int width, int height){		
		this.setBounds(
				C.mainFrame.getX() + (C.mainFrame.getWidth() - width)/2,
				C.mainFrame.getY() + (C.mainFrame.getHeight() - height)/2,
				width,
				height);	
	}	

}
