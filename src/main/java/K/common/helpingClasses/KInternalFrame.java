/*
 * Makes a resizable, closable, maximizable and iconifiable inner window that places itself on the
 * main frame when built. It keeps its entry in the main frame's status panel in step: it is
 * registered at construction, marked active on activation and removed on close.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class KInternalFrame extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	public KInternalFrame(String title) {
		super(title, true, true, true, true);
        addThisFrame();
        C.mainFrame.getContentPane().add(this);
		setBorder(BorderFactory.createLineBorder(new Color(10, 80, 100)));
		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent e) {
				setThisFrameActive();
			}

			public void internalFrameDeactivated(InternalFrameEvent e) {}

			public void internalFrameOpened(InternalFrameEvent e) {}

			public void internalFrameClosed(InternalFrameEvent e) {
				removeThisFrame();
			}

			public void internalFrameClosing(InternalFrameEvent e) {}

			// Iconifying hides the frame instead of showing an icon; it stays registered, since
			// only closing removes it.
			public void internalFrameIconified(InternalFrameEvent e) {
				setVisible(false);
			}

			public void internalFrameDeiconified(InternalFrameEvent e) {}
		});
	}

	void setThisFrameActive() {
        // A frame that the window panel no longer lists, with an index below zero, is added back
        // before it is marked active.
        if (C.mainFrame.statusPanel.windowPanel.getFrameIndex(this) < 0)
        	addThisFrame();
        C.mainFrame.statusPanel.windowPanel.setActiveFrame(this);
	}
	
	protected void removeThisFrame() {
		C.mainFrame.statusPanel.windowPanel.removeFrame(this);
	}

	protected void addThisFrame() {
		C.mainFrame.statusPanel.addFrame(this);
	}

}
