/*
 * Taskbar-like panel with one labelled cell per internal frame, in addFrame order, laid out by
 * hand without a layout manager. The cell at activeFrameIndex gets a highlight colour, and a left
 * click on a label restores or activates its frame. Adding, removing, activating and resizing all
 * end in redrawWindowPanel.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KWindowPanel extends JPanel {

	class WindowLabelPanel extends JPanel {

		public WindowLabelPanel(KInternalFrame frame) {
			super();
			this.frame = frame;
			setBorder(BorderFactory.createEtchedBorder());
			setLayout(new GridLayout(1, 1));
			label = new JLabel(frame.getTitle());
			label.setIcon(frame.getFrameIcon());
			label.setToolTipText(frame.getTitle());
			label.setFont(C.font);
			add(label);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Button 1 is the left mouse button, so other buttons are ignored.
					if (e.getButton() == 1) {
						setFrameActive();
					}
				}
			});
		}

		void setFrameActive() {
			// An iconified frame is restored and shown instead of activated. A veto exception from
			// setIcon is swallowed, leaving the frame iconified.
			if (frame.isIcon()) {
				try {
					frame.setIcon(false);
					frame.setVisible(true);
				} catch (Exception e) {
				}
			} else {
				C.mainFrame.desktop.getDesktopManager().activateFrame(frame);
				frame.setThisFrameActive();
			}
		}

		public KInternalFrame frame;
		public JLabel label;
	}

	public KWindowPanel() {
		setLayout(null);
		componentList = new ArrayList<WindowLabelPanel>();
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				redrawWindowPanel();
			}
		});
	}

	public void addFrame(KInternalFrame frame) {
		WindowLabelPanel wPanel = new WindowLabelPanel(frame);
		componentList.add(wPanel);
		// A newly added frame always becomes the highlighted one.
		activeFrameIndex = componentList.size() - 1;
		add(wPanel);
		redrawWindowPanel();
	}

	void redrawWindowPanel() {
		int componentSize = componentList.size();
		// At least 5 slots are reserved, so cells never grow wider than a fifth of the panel. With
		// width 500 and 2 frames each cell is 100 wide; with 8 frames, 62.5 gives width 62 and x =
		// 0, 63, 125.
		if (componentSize < 5)
			componentSize = 5;
		double labelWidth = (double) getWidth() / (double) componentSize;
		int labelWidthInt = (int) Math.floor(labelWidth);
		int height = getHeight() - 2;
		for (int i = 0; i < componentList.size(); i++) {
			int x = (int) Math.round((double) i * labelWidth);
			componentList.get(i).setBounds(x, 0, labelWidthInt, height);
			componentList.get(i).setBackground(i == activeFrameIndex ? backgroundActive : null);
		}
		KWindowPanel.this.repaint();
	}

	/**
	 * A frame that is not listed gives -1, which clears the highlight.
	 */
	public void setActiveFrame(JInternalFrame frame) {
		activeFrameIndex = getFrameIndex(frame);
		redrawWindowPanel();
	}

	public void removeFrame(JInternalFrame frame) {
		int frameIndex = getFrameIndex(frame);
		if (frameIndex < 0)
			return;
		remove(componentList.get(frameIndex));
		componentList.remove(frameIndex);
		// Entries after a removed one shift down by one, so the active index moves with them.
		// Removing the active frame leaves no highlight.
		if (frameIndex < activeFrameIndex)
			activeFrameIndex--;
		else if (frameIndex == activeFrameIndex)
			activeFrameIndex = -1;
		redrawWindowPanel();
	}

	int getFrameIndex(JInternalFrame frame) {
		for (int i = 0; i < componentList.size(); i++) {
			if (componentList.get(i).frame == frame)
				return i;
		}
		return -1;
	}
	public ArrayList<WindowLabelPanel> componentList;
	int activeFrameIndex = -1;
	static final Color backgroundActive = new Color(200, 190, 235);
}
