/*
 * Hosts a Blank_SickLeave form in a fixed-layout tab with a TableManager bar and forwards every
 * navigation and edit callback to the form. PDF export, mail and printing share one
 * SickleavePdfComponent. Its before-hooks call clearForPrint(false), resize the form to 580 by 939
 * and add a black border, and its after-hooks undo all three. The ancestor listener keeps the
 * form's isVisible flag in step with whether the tab is in a showing hierarchy, and calls
 * activeSickLeave on entry.
 */
package V.tabs;

import K.C;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.export.ExportPDF;
import K.common.helpingClasses.export.PdfComponent;
import K.common.helpingClasses.mail.EMail;
import K.common.helpingClasses.print.PrintPdfComponent;

import V.TableManager;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class Tab_SickLeave extends KPanel {
	private static final long serialVersionUID = 1L;
	public Blank_SickLeave SickLeave;	
	private SickleavePdfComponent pdfComponentSickLeave;
	
	class SickleavePdfComponent extends PdfComponent {
		public SickleavePdfComponent(JComponent component, com.lowagie.text.Rectangle pageSize, float scaleHor, float scaleVert) {
			super(component, pageSize, scaleHor, scaleVert);			
		}
		
		@Override
		public void doActionsBeforePrint() {
			SickLeave.clearForPrint(false);
			// The resize happens before output so the tall layout is what gets rendered. Scaled by
			// 0.88 and 0.84, the 580 by 939 form gives about 510 by 789, close to the 510 by 790
			// page passed in initialize.
			SickLeave.setSize(580,939);				
			SickLeave.setBorder(BorderFactory.createLineBorder(Color.black, 1));			
		}
		
		@Override
		public void doActionsAfterPrint() {
			// 800 by 540 must stay equal to the size set in initialize, or the form would come
			// back from printing at a different size.
			SickLeave.setSize(800, 540);
			SickLeave.clearForPrint(true);			
			SickLeave.setBorder(null);			
		}
		
		@Override
		public void doActionsBeforeSave() {
			SickLeave.clearForPrint(false);
			SickLeave.setSize(580,939);				
			SickLeave.setBorder(BorderFactory.createLineBorder(Color.black, 1));			
		}
		
		@Override
		public void doActionsAfterSave() {
			SickLeave.setSize(800, 540);
			SickLeave.clearForPrint(true);			
			SickLeave.setBorder(null);	
		}
	}
	
	public Tab_SickLeave() {
		super();
		initialize();
	}
	
	private void initialize() {
		setLayout(null);
		setBackground(C.backgroundSickLive);
		addAncestorListener(Active);
		
		SickLeave = new Blank_SickLeave();
		SickLeave.setBounds(new Rectangle(1, 10, 800, 540));
		add(SickLeave, null);		
		
		TableManager ManagerSickLeave = new TableManager();
		ManagerSickLeave.setButtons("first,prev,next,last,new,edit,save,delete,print,mail,file");
		addComponent(ManagerSickLeave, 1, 96, 98, 3);
		
		// The hooks read the SickLeave field when they run, so the form above must be assigned
		// before any print, mail or file action fires.
		pdfComponentSickLeave = new SickleavePdfComponent(SickLeave, new com.lowagie.text.Rectangle(510f, 790f), 0.88f, 0.84f);
	}
	
	AncestorListener Active = new AncestorListener() {
        public void ancestorMoved(AncestorEvent e) {
        }
        public void ancestorRemoved(AncestorEvent e) {
        	SickLeave.isVisible = false;
        }
        public void ancestorAdded(AncestorEvent e) {
        	SickLeave.isVisible = true;
        	SickLeave.activeSickLeave();
        }
    };
	
    public void firstButton () {SickLeave.firstButton();};
	public void prevButton () {SickLeave.prevButton();};
	public void nextButton () {SickLeave.nextButton();};
	public void lastButton () {SickLeave.lastButton();};	
	public void newButton () {SickLeave.newButton();};  
	public void editButton () {SickLeave.editButton();};	
	public boolean saveForm () {
		SickLeave.saveForm();
		return true;
	};
	public void deleteButton() {SickLeave.deleteButton();};
	
	//PDF File
	public void fileButton () {
		ExportPDF.saveToPdf(pdfComponentSickLeave, this);		
	}
	
	//mail send
	public void mailButton () {	
		EMail.sendPdf(pdfComponentSickLeave);
	}
	
	//Printer
	public void printButton () {
		PrintPdfComponent.printComponent(pdfComponentSickLeave);
	}
}
