package K.tabs;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;

import V.Access;
import V.TableManager;
import V.frames.dialogSend;

import java.awt.Color;

import javax.swing.JOptionPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class TabPacientCard extends KPanel{
    public Long currentPatientId;
    private static final long serialVersionUID = 1L;
    public  BlankPacientCard blankPacientCard;


	public TabPacientCard(){
		initialize();
	}
        

        private void initialize(){
            //-----Formatting tab panel -----
            setLayout(null);
            setBackground(new Color(253, 252, 170));

            //-----Adding blank card -----
            blankPacientCard = new BlankPacientCard();
            addComponent(blankPacientCard, 0, 0, 100, 94);
		
            //-----Adding Manager-----
            TableManager	ManagerPacientCard = new TableManager();
            // The Mail and File buttons are relabelled below to create a form and open the image
            // bank.
            // The card has no edit mode (it is always editable) and deletes no visit, so it offers
            // no Edit and Delete; New is its new-visit action.
            ManagerPacientCard.setButtons("first,prev,next,last,new,save,mail,file");
            ManagerPacientCard.Mail.setText(Lang.getCaption("KcreateForm"));
            ManagerPacientCard.Mail.setIcon(C.imageNote);
            ManagerPacientCard.File.setText(Lang.getCaption("KimageBank"));
            ManagerPacientCard.File.setIcon(C.imageBank);
            addComponent(ManagerPacientCard, 1, 96, 98, 3);

            // Shown as a tab, the card takes up the patient selected in the left panel (a patient
            // just saved on the Patient tab is selected there without refilling the card).
            addAncestorListener(new AncestorListener() {
                public void ancestorAdded(AncestorEvent e) {
                    tabActivated();
                }
                public void ancestorMoved(AncestorEvent e) {
                }
                public void ancestorRemoved(AncestorEvent e) {
                }
            });
	}

        void tabActivated() {
        	Long leftPanelPatient = C.leftPanel.getPatientId();
        	// The whole card is refilled when either id is null or the patient changed. Otherwise
        	// only the right tables reload.
        	if(currentPatientId == null || leftPanelPatient == null || currentPatientId.longValue() != leftPanelPatient)
        		blankPacientCard.fillFieldsWithValues();
        	else 
        		blankPacientCard.loadRightTables();
        }

    public void fillFieldsWithValues() {
    	blankPacientCard.fillFieldsWithValues();
    }
    
//---------------------Actions on buttons-----------------
    
    //Save
    public boolean saveForm(){
        return blankPacientCard.saveForm();
    }

    //New: a visit is added from its registry record, as the card's own "+" of the visits says
    public void newButton(){
        blankPacientCard.addNewVisitClicked();
    }

    //---------Navigation buttons---------
	//Last
	public void lastButton(){
		blankPacientCard.lastButton();
        }

	//First
	public void firstButton(){
		blankPacientCard.firstButton();
        }

	//Prev
	public void prevButton(){
		blankPacientCard.prevButton();
        }

	//Next
	public void nextButton(){
		blankPacientCard.nextButton();
        }

	//Mail
	public void mailButton(){
		dialogSend.Show();
	}

	//File
        public void fileButton(){
		int selRow = C.leftPanel.tablePatient.getSelectedRow();
		// With no valid selected row there is no patient to open the image bank for.
		if( (selRow < 0) || (selRow >=C.leftPanel.tablePatient.getRowCount())){
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KpatientIsNotDetermined"));
                }
                else{
                        // Model column 2 is converted to its view index because getValueAt takes
                        // view columns. The cell must hold a Long.
                        Long idPatient = (Long)C.leftPanel.tablePatient.getValueAt(selRow, C.leftPanel.tablePatient.convertColumnIndexToView(2));
			Access.getImageBank(idPatient);
                }
	}

}
