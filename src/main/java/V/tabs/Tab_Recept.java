/*
 * Hosts a Blank_Recept form in a fixed-layout tab with a TableManager button bar and routes
 * navigation, new and save callbacks to the form. Print, mail and file export all go through one
 * ReceptPdfComponent built around the form, whose hooks call clearForPrint(false) before output
 * and clearForPrint(true) after it. Edit and delete only show a "Not permission" dialog, and the
 * ancestor listener calls activeRecept whenever the tab joins a showing hierarchy.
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

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

// Form Recept

public class Tab_Recept extends KPanel {
	private static final long serialVersionUID = 1L;
	public Blank_Recept Recept;	
	private ReceptPdfComponent pdfComponentReceipt;
	
	/**
	 * As an inner class, the hooks read the outer Recept field at the moment they run rather than
	 * capturing the form when constructed.
	 */
	class ReceptPdfComponent extends PdfComponent {
		public ReceptPdfComponent(JComponent component, com.lowagie.text.Rectangle pageSize, float scaleHor, float scaleVert) {
			super(component, pageSize, scaleHor, scaleVert);
		}
		
		@Override
		public void doActionsBeforePrint() {
			Recept.clearForPrint(false);			
		}
		
		@Override
		public void doActionsAfterPrint() {
			Recept.clearForPrint(true);
		}
	}
	
	public Tab_Recept() {
		super();
		initialize();
	}
	
	private void initialize() {
		
		setLayout(null);
		setBackground(new Color(204,255,204));
		addAncestorListener(Active);
		
		Recept = new Blank_Recept();
		Recept.setBounds(new Rectangle(1, 1, 800, 600));
		add(Recept);
		
		// The page size is 340 by 453 points, and the separate horizontal and vertical scales,
		// 0.76 and 0.72, are passed through to PdfComponent.
		pdfComponentReceipt = new ReceptPdfComponent(Recept, new com.lowagie.text.Rectangle(340f, 453f), 0.76f, 0.72f);
		
		TableManager ManagerRecept = new TableManager();
		ManagerRecept.setButtons("first,prev,next,last,new,edit,save,delete,print,mail,file");
		addComponent(ManagerRecept, 1, 96, 98, 3);
	}
	
	AncestorListener Active = new AncestorListener() {
        public void ancestorMoved(AncestorEvent e) {
        }
        public void ancestorRemoved(AncestorEvent e) {
        }
        public void ancestorAdded(AncestorEvent e) {
            Recept.activeRecept();
        }
    };
	
    public void firstButton () {Recept.firstButton();};
	public void prevButton () {Recept.prevButton();};
	public void nextButton () {Recept.nextButton();};
	public void lastButton () {Recept.lastButton();};	
	public void newButton () {Recept.newButton();};  
	public void editButton () {
		JOptionPane.showMessageDialog(C.mainFrame, "Not permission");
	};	
	
	/**
	 * Returns true regardless of what Recept.saveForm does, since its result is not checked.
	 */
	public boolean saveForm () {
		Recept.saveForm();
		return true;
	};
	
	public void deleteButton() {		
		JOptionPane.showMessageDialog(C.mainFrame, "Not permission");
	}
	
	public void fileButton () {
		ExportPDF.saveToPdf(pdfComponentReceipt, this);	
	}
	
	public void mailButton () {
		EMail.sendPdf(pdfComponentReceipt);		
	}
	
	public void printButton () {
		PrintPdfComponent.printComponent(pdfComponentReceipt);
	}
}
