/*
 * Presents a row of record navigation, editing and output buttons and forwards each click to the
 * panel in the currently selected tab of the main frame. The constructor creates all eleven
 * buttons but places none. setButtons takes a comma-separated list of lowercase names: it first
 * counts the recognised ones in the shared count field, then lays out each listed button in an
 * equal share of a 100-wide span. The single ActionForTable listener works out which button fired,
 * takes the selected tab as a KPanel and calls the matching handler on it.
 */
package V;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TableManager extends KPanel {
	private static final long serialVersionUID = 1L;
	public JButton First;
	public JButton Prev;
	public JButton Next;
	public JButton Last;
	public JButton Edit;
    public JButton New;
    public JButton Save;
    public JButton Delete;
    public JButton Print;
    public JButton Mail;
    public JButton File;
    /**
     * Number of recognised names seen by checkButtonName. setButtons never resets it, so a second
     * call adds to the first call's total and each button gets a narrower share.
     */
    int count = 0;
	/**
	 * This is the default constructor
	 */
	public TableManager() {
		super();
		initialize();
	}

	/**
	 * Creates the buttons; they are placed later by setButtons
	 */
	private void initialize() {
		// With no layout manager, the buttons are placed only by the addComponent calls made from
		// paintButton.
		this.setLayout(null);
		this.setBackground(null);
		
		First = new JButton();
		First.setText(Lang.getCaption("VbuttonFirst"));
		// ActionForTable is a field initializer, so it is assigned after super() returns and
		// before initialize() runs. Every button therefore gets a non-null listener.
		First.addActionListener(ActionForTable);
		First.setToolTipText(Lang.getCaption("VbuttonFirst"));
		First.setIcon(C.imageArrowFirst);
		
		Prev = new JButton();
		Prev.setText(Lang.getCaption("VbuttonPrev"));
		Prev.addActionListener(ActionForTable);
		Prev.setIcon(C.imageArrowPrev);
		
		Next = new JButton();
		Next.setText(Lang.getCaption("VbuttonNext"));
		Next.addActionListener(ActionForTable);
		Next.setIcon(C.imageArrowNext);
		
		Last = new JButton();
		Last.setText(Lang.getCaption("VbuttonLast"));
		Last.addActionListener(ActionForTable);
		Last.setIcon(C.imageArrowLast);
		
		Edit = new JButton();
		Edit.setText(Lang.getCaption("VbuttonEdit"));
		Edit.addActionListener(ActionForTable);
		Edit.setIcon(C.imageEdit);
		
		New = new JButton();
		New.setText(Lang.getCaption("VbuttonNew"));
		New.addActionListener(ActionForTable);
		New.setIcon(C.imageNew);
		
		Save = new JButton();
		Save.setText(Lang.getCaption("VbuttonSave"));
		Save.addActionListener(ActionForTable);
		Save.setIcon(C.imageSave);
		
		Delete = new JButton();
		Delete.setText(Lang.getCaption("VbuttonDelete"));
		Delete.addActionListener(ActionForTable);
		Delete.setIcon(C.imageDelete);
		
		Print = new JButton();
		Print.setText(Lang.getCaption("VbuttonPrint"));
		Print.addActionListener(ActionForTable);
		Print.setIcon(C.imagePrint);
		
		Mail = new JButton();
		Mail.setText(Lang.getCaption("VbuttonMail"));
		Mail.addActionListener(ActionForTable);
		Mail.setIcon(C.imageEMail);
		
		File = new JButton();
		File.setText(Lang.getCaption("VbuttonFile"));
		File.addActionListener(ActionForTable);
		File.setIcon(C.imageArrowFile);
	}

	/**
	 * Enables or disables the three output buttons together and leaves the navigation and edit
	 * buttons as they are.
	 */
	public void setSendButton(boolean active) {
		Print.setEnabled(active);
		Mail.setEnabled(active);
		File.setEnabled(active);
	}
	
	public void setButtons(String buttons) {
//Цикл подсчета критериев
		String button = new String();
		String b = buttons;
		// Splits the list on commas by cutting off the text before the first comma. The last
		// piece, which has no comma after it, goes through the else branch and ends the loop. A
		// string starting with a comma has indexOf 0, so the whole remainder is checked as one
		// name and reported. The boolean returned by checkButtonName is ignored.
		while(buttons.length()>0){
			if(buttons.indexOf(",") > 0){
				button = buttons.substring(0, buttons.indexOf(","));
				checkButtonName(button);
				buttons = buttons.substring(buttons.indexOf(",")+1, buttons.length());
			}
			else {				
				checkButtonName(buttons);
				buttons = "";
			}				
		}
//Цикл отрисовки кнопок
		buttons = b;
		// Integer share of the span. For "first,next,save" count is 3, so d is 33 and the buttons
		// sit at 0, 33 and 66, each 33 wide. If the list is empty or has no recognised name, count
		// is 0 and this division throws ArithmeticException.
		int d = 100 / count;
		int now = 0;
		while(buttons.length()>0){
			if(buttons.indexOf(",") > 0){
				button = buttons.substring(0, buttons.indexOf(","));
				paintButton(button, d*now, d);
				// now advances for every piece, recognised or not. For "first,xx,save" count is 2
				// and d is 50, so first sits at 0, the slot at 50 stays empty and save lands at
				// 100.
				now++;
				buttons = buttons.substring(buttons.indexOf(",")+1, buttons.length());
			}
			else {				
				paintButton(buttons, d*now, d);
				buttons = "";
			}				
		}
	}

	/**
	 * Each of the eleven exact, case-sensitive lowercase names adds one to count. Any other name
	 * shows an error dialog over the main frame and returns false.
	 */
	private boolean checkButtonName(String name){
		boolean flag = false;
		if (name.equals("first")) {
			count++;
			flag = true;
		}
		if (name.equals("prev")) {
			count++;
			flag = true;
		}
		if (name.equals("next")) {
			count++;
			flag = true;
		}
		if (name.equals("last")) {
			count++;
			flag = true;
		}
		if (name.equals("new")) {
			count++;
			flag = true;
		}
		if (name.equals("edit")) {
			count++;
			flag = true;
		}
		if (name.equals("save")) {
			count++;
			flag = true;
		}
		if (name.equals("delete")) {
			count++;
			flag = true;
		}
		if (name.equals("print")) {
			count++;
			flag = true;
		}
		if (name.equals("mail")) {
			count++;
			flag = true;
		}
		if (name.equals("file")) {
			count++;
			flag = true;
		}
		
		if (!flag){
			JOptionPane.showMessageDialog(C.mainFrame,"Error button: "+name);
			return false;
		}
		return true;
	}

	/**
	 * Places the named button at horizontal offset x with the given width, vertical offset 1 and
	 * height 99, using the inherited addComponent. An unrecognised name adds nothing.
	 */
	private void paintButton(String name, int x, int width){
		
		if (name.equals("first"))
			addComponent(First, x, 1, width, 99);
		if (name.equals("prev"))
			addComponent(Prev, x, 1, width, 99);
		if (name.equals("next"))
			addComponent(Next, x, 1, width, 99);
		if (name.equals("last"))
			addComponent(Last, x, 1, width, 99);
		if (name.equals("new"))
			addComponent(New, x, 1, width, 99);
		if (name.equals("edit"))
			addComponent(Edit, x, 1, width, 99);
		if (name.equals("save"))
			addComponent(Save, x, 1, width, 99);
		if (name.equals("delete"))
			addComponent(Delete, x, 1, width, 99);
		if (name.equals("print"))
			addComponent(Print, x, 1, width, 99);
		if (name.equals("mail"))
			addComponent(Mail, x, 1, width, 99);
		if (name.equals("file"))
			addComponent(File, x, 1, width, 99);
	}

	ActionListener ActionForTable = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			// Every branch follows this pattern: read the selected tab index, and only when it is
			// above 0 cast that tab's component to KPanel and call its handler. Tab 0 and no
			// selection (-1) do nothing, and a tab holding a component that is not a KPanel throws
			// ClassCastException.
			if (e.getSource() == Prev) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.prevButton();
				}
			}

			if (e.getSource() == Next) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.nextButton();
				}
			}
			
			if (e.getSource() == First) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.firstButton();
				}
			}
			
			if (e.getSource() == Last) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.lastButton();
				}
			}
			if (e.getSource() == Edit) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.editButton();
				}
			}
			if (e.getSource() == New) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					// After the panel's own newButton, each JTextField that is a direct child of
					// the panel is made editable and emptied. Fields nested inside sub-containers
					// are not reached by this loop.
					panel.newButton();
					Component comp;
					for (int j = 0; j < panel.getComponentCount(); j++){
						comp = panel.getComponent(j);
						if (comp instanceof JTextField){
							((JTextField)comp).setEditable(true);
							((JTextField)comp).setText(null);
						}
					}
				}
			}
			if (e.getSource() == Save) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					// Save calls saveForm rather than a ...Button method like the other branches.
					panel.saveForm();
				}
			}
			if (e.getSource() == Delete) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.deleteButton();
				}
			}
			
			if (e.getSource() == Print) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.printButton();
				}
			}
			if (e.getSource() == Mail) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.mailButton();
				}
			}
			if (e.getSource() == File) {
				int i = C.mainFrame.rightPanel.tabPane.getSelectedIndex();
				if (i > 0) {
					KPanel panel = (KPanel) C.mainFrame.rightPanel.tabPane
							.getComponentAt(i);
					panel.fileButton();
				}
			}
		}
	};
}
