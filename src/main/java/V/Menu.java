/*
 * Builds the application's main menu bar with Program, Edit, Service, Tuning, an optional
 * Management menu and Help, followed by a search toolbar panel. Each menu is built by a getter and
 * kept in a field, and its items either open dialogs, switch tabs or call into the main frame
 * reached through C.mainFrame. Access.getAccess is checked once during construction to decide
 * whether Management is added and whether the main setups item is enabled. The Edit items act on
 * whichever text component has focus. Code outside the class gets an instance only through
 * makeMenu.
 */
package V;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.dialer.MainGUI;

import V.frames.dialogArchive;
import V.frames.dialogExportSickLeaves;
import V.frames.dialogRegInfo;
import V.frames.dialogSetup;

import connection.MyCon;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class Menu extends JMenuBar {

	private static final long serialVersionUID = 1L;
	private JMenu programMenu = null;
	private JMenu editMenu = null;
	private JMenu serviseMenu;
	private JMenu tuningMenu = null;
	private JMenu managementMenu = null;
	private JMenu helpMenu = null;

	private JMenuItem saveMenuItem = null;
	private JMenuItem exitMenuItem = null;

	private JMenuItem cutMenuItem = null;
	private JMenuItem copyMenuItem = null;
	private JMenuItem pasteMenuItem = null;
	private JMenuItem boldMenuItem ;

	private JMenuItem itemMainSetups;
	private JMenuItem itemUserSetups;

	/**
	 * Search field created by getToolBar; the search button's listener reads its text at click
	 * time.
	 */
	JTextField tfSearch;

	/*
	 * Public interface
	 */

	public static Menu makeMenu() {
		// The constructor is private, so this factory is the only way for other classes to obtain
		// a Menu.
		return new Menu();
	}

	/*
	 * End of public interface
	 */

	private Menu() {
		// The add order fixes the left-to-right order in the bar, with the toolbar panel placed
		// after all menus.
		add(getProgramMenu());
		add(getEditMenu());
		add(getServiseMenu());
		add(getTuningMenu());
		// Management is added only when the "select" check on "Management" passes at construction
		// time; a later change of access does not rebuild the bar.
		if (Access.getAccess("Management", "select")) {
			add(getManagementMenu());
		}
		add(getHelpMenuV());
		
		add(getToolBar());
	}

	private JMenu getProgramMenu() {
		// Each cached getter builds its menu on the first call and returns the same instance
		// afterwards; the constructor calls each getter once.
		if (programMenu == null) {
			programMenu = new JMenu();
			programMenu.setText(Lang.getCaption("VmenuProgram"));
			programMenu.add(getSaveMenuItem());
			programMenu.add(getExitMenuItem());
		}
		return programMenu;
	}

	private JMenuItem getSaveMenuItem() {
		if (saveMenuItem == null) {
			saveMenuItem = new JMenuItem();
			saveMenuItem.setText(Lang.getCaption("VmenuSave"));
			// The third argument true makes the stroke fire on key release, so Ctrl+S saves when
			// the keys are let go; cut, copy and bold use the same form.
			saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
					ActionEvent.CTRL_MASK, true));
			saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Saves the shown tab's form, as the Save button of its toolbar does.
					((KPanel) C.mainFrame.rightPanel.tabPane.getSelectedComponent()).saveForm();
				}
			});
		}
		return saveMenuItem;
	}

	private JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText(Lang.getCaption("VmenuExit"));
			exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The same path as closing the main window.
					C.mainFrame.exitProgram();
				}
			});
		}
		return exitMenuItem;
	}

	private JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu();
			editMenu.setText(Lang.getCaption("VmenuEdit"));
			editMenu.add(getCutMenuItem());
			editMenu.add(getCopyMenuItem());
			editMenu.add(getPasteMenuItem());
			editMenu.add(getBoldMenuItem());
		}
		return editMenu;
	}

	private JMenuItem getCutMenuItem() {
		if (cutMenuItem == null) {
			cutMenuItem = new JMenuItem();
			cutMenuItem.setText(Lang.getCaption("VmenuCut"));
			cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
					ActionEvent.CTRL_MASK, true));
			// cut is an instance field initializer, and these run before the constructor body, so
			// it is already set when the constructor reaches this getter even though it is
			// declared below.
			cutMenuItem.addActionListener(cut);
		}
		return cutMenuItem;
	}

	/**
	 * getFocusedComponent returns the focused text component, or the most recently focused one,
	 * and null when there is none, in which case the action does nothing; copy, paste and bold
	 * follow the same pattern.
	 */
	private Action cut = new TextAction("cut") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			JTextComponent tc = getFocusedComponent();
			if (tc != null) {
				tc.cut();
			}
		}
	};

	private JMenuItem getCopyMenuItem() {
		if (copyMenuItem == null) {
			copyMenuItem = new JMenuItem();
			copyMenuItem.setText(Lang.getCaption("VmenuCopy"));
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
					ActionEvent.CTRL_MASK, true));
			copyMenuItem.addActionListener(copy);
		}
		return copyMenuItem;
	}

	private Action copy = new TextAction("copy") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			JTextComponent tc = getFocusedComponent();
			if (tc != null) {
				tc.copy();
			}
		}
	};

	/**
	 * Unlike cut, copy and bold, paste gets no keyboard accelerator here.
	 */
	private JMenuItem getPasteMenuItem() {
		if (pasteMenuItem == null) {
			pasteMenuItem = new JMenuItem();
			pasteMenuItem.setText(Lang.getCaption("VmenuPaste"));
			pasteMenuItem.addActionListener(paste);
		}
		return pasteMenuItem;
	}

	private Action paste = new TextAction("paste") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			JTextComponent tc = getFocusedComponent();
			if (tc != null) {
				tc.paste();
			}
		}
	};

	private JMenuItem getBoldMenuItem() {
		if (boldMenuItem == null) {
			boldMenuItem = new JMenuItem();
			boldMenuItem.setText(Lang.getCaption("VmenuBold"));
			boldMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
					ActionEvent.CTRL_MASK, true));
			boldMenuItem.addActionListener(bold);
		}
		return boldMenuItem;
	}

	private Action bold = new TextAction("bold") {
		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			JTextComponent tc = getFocusedComponent();
			if (tc != null) {
				// This only changes the colour used to paint selected text in the focused
				// component; the font and document content stay unchanged.
				tc.setSelectedTextColor(Color.RED);
			}
		}
	};

	private JMenu getHelpMenuV() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(Lang.getCaption("VmenuHelp"));
			helpMenu.add(getRegistration());
		}
		return helpMenu;
	}

	private JMenuItem getRegistration() {
		// Unlike the cached getters, this builds a new item on every call; getHelpMenuV calls it
		// only once, when helpMenu is first created.
		JMenuItem helpRegistrationItem = new JMenuItem();
		helpRegistrationItem.setText(Lang.getCaption("VmenuRegistration"));
		helpRegistrationItem
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Each click creates a new registration dialog owned by the main frame.
						dialogRegInfo regInfo = new dialogRegInfo(C.mainFrame);
						regInfo.setVisible(true);
					}
				});
		return helpRegistrationItem;
	}

	private JMenu getManagementMenu() {
		if (managementMenu == null) {
			managementMenu = new JMenu();
			managementMenu.setText(Lang.getCaption("VmenuManagement"));
			managementMenu.add(getUserMenuItem());
			managementMenu.add(getExportAllBillsItem());
			managementMenu.add(getExportSickLeaveItem());
			managementMenu.add(getArchiveCopyItem());
		}
		return managementMenu;
	}

	private JMenuItem getUserMenuItem() {
		JMenuItem userMenuItem = new JMenuItem();
		userMenuItem.setText(Lang.getCaption("VmenuUser"));
		userMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Instead of opening a dialog, this item switches the right panel's tab pane to
				// the management tab.
				C.mainFrame.rightPanel.tabPane
						.setSelectedComponent(C.mainFrame.rightPanel.tab_Management);
			}
		});
		return userMenuItem;
	}

	private JMenuItem getExportAllBillsItem() {
		JMenuItem userMenuItem = new JMenuItem();
		userMenuItem.setText(Lang.getCaption("VmenuExportAllBills"));
		userMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Exporting all bills is delegated to the bill tab's own mailButton handler.
				C.mainFrame.rightPanel.tabBill.mailButton();
			}
		});
		return userMenuItem;
	}

	private JMenuItem getExportSickLeaveItem() {
		JMenuItem userMenuItem = new JMenuItem();
		userMenuItem.setText(Lang.getCaption("VmenuExportSickLeaves"));
		userMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dialogExportSickLeaves exportSickLeaves = new dialogExportSickLeaves();
				exportSickLeaves.setVisible(true);
			}
		});
		return userMenuItem;
	}

	private JMenuItem getArchiveCopyItem() {
		JMenuItem userMenuItem = new JMenuItem();
		userMenuItem.setText(Lang.getCaption("VmenuArchiveCopy"));
		userMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dialogArchive archive = new dialogArchive(C.mainFrame);
				archive.setVisible(true);
			}
		});
		return userMenuItem;
	}

	private JMenu getServiseMenu() {
		if (serviseMenu == null) {
			serviseMenu = new JMenu();
			serviseMenu.setText(Lang.getCaption("VmenuServise"));
			serviseMenu.add(getDialerItem());
		}
		return serviseMenu;
	}

	private JMenuItem getDialerItem() {
		JMenuItem itemDialer = new JMenuItem();
		itemDialer.setText(Lang.getCaption("VmenuDialer"));
		itemDialer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					// The dialer window comes from C.getMainGUI and is shown only if it is hidden;
					// any exception, including one from obtaining it, is reported through
					// MyCon.showError.
					MainGUI mainGUI = C.getMainGUI();
					if (! mainGUI.isVisible()) {
						mainGUI.setVisible(true);
					}
				} catch (Exception me) {
					MyCon.showError(me, "Error of dial.", null);
				}
			}
		});
		return itemDialer;
	}

	private JMenu getTuningMenu() {
		if (tuningMenu == null) {
			tuningMenu = new JMenu();
			tuningMenu.setText(Lang.getCaption("VmenuTuning"));
			tuningMenu.add(getMainSetupsItem());
			// Without "select" access on "itemMainSetups" the item stays in the menu but is
			// disabled.
			if (! Access.getAccess("itemMainSetups", "select")) {
				// This relies on getMainSetupsItem having just assigned itemMainSetups on the line
				// above.
				itemMainSetups.setEnabled(false);
				
			}
			tuningMenu.add(getUserSetupsItem());
			// The user setups item is disabled unconditionally, and its tooltip says so.
			itemUserSetups.setEnabled(false);
			itemUserSetups.setToolTipText("Under Construction");
		}
		return tuningMenu;
	}

	private JMenuItem getMainSetupsItem() {
		// This builds a new item on every call and overwrites the field that getTuningMenu reads
		// right after.
		itemMainSetups = new JMenuItem();
		itemMainSetups.setText(Lang.getCaption("VmenuMainSetup"));
		itemMainSetups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The main setups item opens dialogSetup with 0, and the user setups item passes
				// 1.
				dialogSetup setup = new dialogSetup(C.mainFrame, 0);
				setup.setVisible(true);
			}
		});
		return itemMainSetups;
	}

	private JMenuItem getUserSetupsItem() {
		itemUserSetups = new JMenuItem();
		itemUserSetups.setText(Lang.getCaption("VmenuUserSetup"));
		itemUserSetups.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				dialogSetup setup = new dialogSetup(C.mainFrame, 1);
				setup.setVisible(true);
			}
		});
		return itemUserSetups;
	}

	private KPanel getToolBar() {
		KPanel panToolBar = new KPanel();
		// With a null layout, children are placed only by addComponent; the field gets 72,0,20,100
		// and the button gets 92,0,8,100, so the button's first value starts at 72+20=92, where
		// the field's span ends.
		panToolBar.setLayout(null);

		tfSearch = new JTextField();
		panToolBar.addComponent(tfSearch, 72, 0, 20, 100);

		JButton bSearch = new JButton();
		bSearch.setIcon(C.imageGoogle);
		bSearch.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Passes the field's current text to Access.GoogleSearch, so it searches for
				// whatever is typed when the button is pressed.
				Access.GoogleSearch(tfSearch.getText());
			}
		});
		panToolBar.addComponent(bSearch, 92, 0, 8, 100);
		return panToolBar;
	}
}
