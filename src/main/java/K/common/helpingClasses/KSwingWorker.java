/*
 * SwingWorker base that opens an undecorated wait window as soon as it is constructed and disposes
 * it in done. The window is sized as a percentage of the main frame, centered, and shows a
 * localized caption in bold.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingWorker;

public abstract class KSwingWorker extends SwingWorker {

	public KSwingWorker(String waitString) {
		showWaitWindow(waitString);
	}

	public KSwingWorker() {
		this(null);
	}

	protected void showWaitWindow(String waitString) {
		waitWindow = new JWindow();
		waitWindow.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		// Runs from the constructor, after this class's field initializers but before any
		// subclass's. Defaults of 40% and 10% on a 1000x700 main frame give 400x70. A subclass
		// that changes the percentages in its own field initializers is too late.
		int windowWidth = Math.round(C.mainFrame.getWidth() * percentWidth / 100);
		int windowHeight = Math.round(C.mainFrame.getHeight() * percentHeight / 100);
		waitWindow.setSize(windowWidth, windowHeight);
		C.locateInScreenCenter(waitWindow);
		// The argument is a caption key for Lang, and null falls back to the standard please-wait
		// key.
		String waitCaption = Lang.getCaption(waitString != null ? waitString : "KpleaseWait");
		waitPanel = C.makePanel(0, 0, waitWindow.getWidth(), waitWindow.getHeight(), waitWindow.getContentPane(),
				new BorderLayout(), null, BorderFactory.createLineBorder(C.fontColor));
		waitLabel = C.makeLabel(waitCaption, 0, 0, waitPanel.getWidth() - 4, waitPanel.getHeight() - 4, 0, waitPanel,
				C.getCurrentBoldFont());
		waitWindow.setVisible(true);
	}

	/**
	 * SwingWorker calls done on the event dispatch thread after the background work ends.
	 * waitDialog is never set here, hence the null check.
	 */
	@Override
	protected void done() {
		if (waitDialog != null)
			waitDialog.dispose();
		if (waitWindow != null)
			waitWindow.dispose();
	}
	public JWindow waitWindow;
	public JPanel waitPanel;
	public JLabel waitLabel;
	public JDialog waitDialog;
	public int percentWidth = 40;
	public int percentHeight = 10;
}
