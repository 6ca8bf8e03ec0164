/*
 * Wraps a Blank_Dentist panel and a TableManager button bar in a fixed-layout tab and forwards the
 * button callbacks to the blank. When the tab joins a showing hierarchy, the ancestor listener
 * calls activeDentist. Edit and delete only show a "Not permission" dialog, and saveForm reports
 * true whatever the blank does.
 */
package V.tabs;

import K.C;
import K.common.helpingClasses.KPanel;

import V.TableManager;

import javax.swing.JOptionPane;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

// Form Dentist

public class Tab_Dentist extends KPanel {

	private static final long serialVersionUID = 1L;

	public Blank_Dentist Dentist;

	TableManager ManagerDentist;

	public Tab_Dentist() {
		super();
		initialize();
	}

	private void initialize() {

		setLayout(null);
		setBackground(C.backgroundDentist);
		// Active is an instance field initializer, which runs before the constructor calls
		// initialize, so the listener is already set here.
		addAncestorListener(Active);

		Dentist = new Blank_Dentist();
		addComponent(Dentist, 0, 0, 100, 96);

		ManagerDentist = new TableManager();
		ManagerDentist.setButtons("new,edit,save,delete,print,mail,file");
		addComponent(ManagerDentist, 1, 96, 98, 3);
	}

	AncestorListener Active = new AncestorListener() {
		public void ancestorMoved(AncestorEvent e) {
		}

		public void ancestorRemoved(AncestorEvent e) {
		}

		public void ancestorAdded(AncestorEvent e) {
			Dentist.activeDentist();
		}
	};

	public void firstButton() {
		Dentist.firstButton();
	}

	public void prevButton() {
		Dentist.prevButton();
	}

	public void nextButton() {
		Dentist.nextButton();
	}

	public void lastButton() {
		Dentist.lastButton();
	}

	public void newButton() {
		Dentist.newButton();
	}

	public void editButton() {
		JOptionPane.showMessageDialog(C.mainFrame, "Not permission");
	}

	public boolean saveForm() {
		Dentist.saveForm();
		return true;
	}

	public void deleteButton() {
		JOptionPane.showMessageDialog(C.mainFrame, "Not permission");
	}

	public void fileButton() {
	}

	public void mailButton() {
	}

	public void printButton() {
	}
}
