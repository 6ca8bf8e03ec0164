/*
 * Builds the main tab pane and adds its tabs in a fixed order, tinting each tab right after it is
 * added. The Statistics and Management tabs are added only when Access grants "select" on them, so
 * the positions of later tabs depend on the user's rights. The doctor schedule tab is added either
 * way and is disabled without access. Several tabs are also stored in static fields of C for use
 * elsewhere, and a change listener runs C's patient-save check and records the newly selected
 * index.
 */
package K;

import K.common.helpingClasses.KPanel;
import K.tabs.BlankBill;
import K.tabs.TabBill;
import K.tabs.TabDoctorSchedule;
import K.tabs.TabPacientCard;
import K.tabs.Tab_Patient;
import K.tabs.registry.Tab_Registry;
import K.tabs.rooms.TabRooms;

import V.Access;
import V.tabs.Tab_Dentist;
import V.tabs.Tab_Management;
import V.tabs.Tab_Recept;
import V.tabs.Tab_SickLeave;
import V.tabs.Tab_Statistics;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RightPanel extends KPanel
{
   private static final long serialVersionUID = 1L;
	
	public JTabbedPane tabPane;
	
	public Tab_Patient tab_Patient;
	public Tab_Recept tab_Recept;
	public Tab_SickLeave tab_SickLeave;
	
	public Tab_Management tab_Management;
	public Tab_Statistics tab_Statistics;
	public TabPacientCard tabPatientCard;
	
	public TabBill tabBill;
	public Tab_Dentist tab_Dentist;

	public RightPanel()
	{
   	setLayout(null);
   	setLocation(0, 0); 
   	
   	tabPane = new JTabbedPane();

		// Some tabs are kept only in C's static fields, others in this panel's fields.
		C.tabRegistry = new Tab_Registry();
		C.tabRegistry.setName("Registry");
		tabPane.addTab(Lang.getCaption("VtabRegistratura"), C.tabRegistry);
		// After addTab, getComponentCount() - 1 is the index of the tab that was just added, which
		// is the one to tint.
		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundRegigtry);
		
		C.tabRooms = new TabRooms();
		tabPane.addTab(Lang.getCaption("Krooms"), C.tabRooms);
		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundRooms);
		
		tab_Patient = new Tab_Patient();  

		tabPane.addTab(Lang.getCaption("KtabPatient"), tab_Patient);
		 
		Access.getAccess("Patient", "select");
		 
		tabPatientCard = new TabPacientCard();
		C.tabPatientCard = tabPatientCard;
		tabPane.addTab(Lang.getCaption("VtabPatientCard"), tabPatientCard);
      tabPane.setBackgroundAt(tabPane.getComponentCount()-1, new Color(253, 252, 170));

		tab_Dentist = new Tab_Dentist();  
		tab_Dentist.setName("Dentist");
		tabPane.addTab(Lang.getCaption("VtabDentist"), tab_Dentist);
		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundDentist);
      
		tab_Recept = new Tab_Recept();
		tabPane.addTab(Lang.getCaption("VtabRecept"), tab_Recept);
		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, new Color(204, 255, 204));

		tab_SickLeave = new Tab_SickLeave();  
		tabPane.addTab(Lang.getCaption("VtabSickLeave"), tab_SickLeave);
		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundSickLive);
       
		tabBill = new TabBill();
		tabPane.addTab(Lang.getCaption("Kbill"), tabBill);
      tabPane.setBackgroundAt(tabPane.getComponentCount()-1, BlankBill.background);

      // The tabs from here on shift position depending on access, so the index stored in
      // C.lastSelectedComponentInTabPane can mean a different tab for another user.
      if (Access.getAccess("Statistic", "select") == true)
		{
			tab_Statistics = new Tab_Statistics();  
			tabPane.addTab(Lang.getCaption("VtabStatistics"), tab_Statistics);
			tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundStatistic);
		}

		if (Access.getAccess("Management", "select") == true)
		{
			tab_Management = new Tab_Management();
			tabPane.addTab(Lang.getCaption("VtabManagement"), tab_Management);  
			tabPane.setBackgroundAt(tabPane.getComponentCount()-1, C.backgroundManagement);
		}

		// Both branches create and add the schedule tab, so C.tabDoctorSchedule is always set
		// here; without access, the tab is only disabled.
		if (Access.getAccess("DoctorSchedule", "select") == true)
		{
   		C.tabDoctorSchedule = new TabDoctorSchedule();
   		tabPane.addTab(Lang.getCaption("KDoctorSchedule"), C.tabDoctorSchedule);
   		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, TabDoctorSchedule.colorTabDoctorSchedule);
		}
      else
		{
   		C.tabDoctorSchedule = new TabDoctorSchedule();
   		tabPane.addTab(Lang.getCaption("KDoctorSchedule"), C.tabDoctorSchedule);
   		tabPane.setBackgroundAt(tabPane.getComponentCount()-1, TabDoctorSchedule.colorTabDoctorSchedule);
			tabPane.setEnabledAt(tabPane.getComponentCount()-1, false);
		}
		
		addComponent(tabPane, 0, 0, 100, 100);
		
		tabPane.addChangeListener(new ChangeListener()
         {
            public void stateChanged(ChangeEvent e)
            {
            	// While C.ancestorPatientSilencer is true, a tab switch skips both the save dialog
            	// and the index update.
            	if (C.ancestorPatientSilencer)
            		return;
            	
            	// The save dialog runs before the new index is recorded.
            	C.showPatientSaveDialog();
            	
            	C.lastSelectedComponentInTabPane = tabPane.getSelectedIndex();
            }
         });
	}

}
