package V;

import K.C;
import K.LeftPanel;
import K.Organizer;
import K.RightPanel;
import K.common.helpingClasses.KStatusPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

/**
 * Main window of the program. Its content pane is the desktop, which holds the internal frames.
 * The left and right panels, split at C.leftPanelWidth, and the status panel under them lie on
 * the desktop's bottom layer, so internal frames always stay above them. The constructor runs off
 * the event thread while C.mainFrame is still null; afterConstructor runs on the event thread
 * once C.mainFrame is set.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public RightPanel rightPanel;
	public JDesktopPane desktop;
	public KStatusPanel statusPanel;
	JSplitPane splitPane;
	static final int statusPanelHeight = 22;

	public MainFrame(String title) {
		super(title);
		// Closing goes through exitProgram, which may be cancelled.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setLocation(C.mainFrameLocation);
		setSize(C.mainFrameSize);
		setJMenuBar(Menu.makeMenu());

		desktop = new JDesktopPane();
		setContentPane(desktop);

		// The left panel is made first, because the tabs of the right panel read C.leftPanel
		// while they are built.
		C.leftPanel = new LeftPanel(this);
		rightPanel = new RightPanel();

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, C.leftPanel, rightPanel);
		// The divider is positioned before the listener is attached, so this initial placement
		// does not write the settings back.
		splitPane.setDividerLocation(C.leftPanelWidth);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, splitterPropertyChange);
		desktop.add(splitPane, JDesktopPane.FRAME_CONTENT_LAYER);

		statusPanel = new KStatusPanel();
		desktop.add(statusPanel, JDesktopPane.FRAME_CONTENT_LAYER);

		desktop.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				resizeMainPanel();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				exitProgram();
			}
		});
	}

	PropertyChangeListener splitterPropertyChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent pe) {
			// Every divider move stores the width and rewrites the integer settings.
			C.leftPanelWidth = splitPane.getDividerLocation();
			C.writeIntegerSettings();
		}
	};

	/**
	 * Runs on the event thread with C.mainFrame set, before the frame is shown.
	 */
	public void afterConstructor() {
		// The font size follows the frame's height and is applied to the menus, as in
		// Organizer.setCFont. The search panel at the end of the bar is not a menu.
		C.setFontMultiplier();
		C.fontSize = C.getFontSize(getHeight());
		for (int i = 0; i < getJMenuBar().getMenuCount(); i++)
			if (getJMenuBar().getMenu(i) != null)
				getJMenuBar().getMenu(i).setFont(C.getCurrentBoldFont());

		// Makes the frame displayable, so that validate sizes the desktop before it is shown.
		addNotify();
		validate();
		resizeMainPanel();

		Organizer.checkOrganizer();
	}

	public LeftPanel getLeftPanel() {
		return C.leftPanel;
	}

	/**
	 * The split panels fill the desktop above the status panel. The desktop uses no layout
	 * manager, so the new bounds are laid out by validate.
	 */
	public void resizeMainPanel() {
		splitPane.setBounds(0, 0, desktop.getWidth(), desktop.getHeight() - statusPanelHeight);
		statusPanel.setBounds(0, desktop.getHeight() - statusPanelHeight, desktop.getWidth(), statusPanelHeight);
		validate();
	}

	/**
	 * Closing the window and the menu's Exit end here. Unsaved patient data is offered for saving,
	 * and cancelling keeps the program open. Otherwise the settings are written and the program
	 * ends.
	 */
	public void exitProgram() {
		boolean saved = C.leftPanel.showDialogAndSavePatientData();
		// The dialog leaves the flag set; it is cleared here as C.showPatientSaveDialog does.
		C.ancestorPatientSilencer = false;
		if (!saved)
			return;
		C.writeSettings();
		C.exitFromProgram();
	}
}
