/*
 * Status bar with a raised start panel and a KWindowPanel side by side, with extra width shared
 * about 16% to 84%. addFrame only forwards to the window panel.
 */
package K.common.helpingClasses;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class KStatusPanel extends JPanel {

	public JPanel startPanel;
	public KWindowPanel windowPanel;
	GridBagConstraints constraints = new GridBagConstraints();

	public KStatusPanel() {
		setLayout(new GridBagLayout());

		startPanel = new JPanel();
		startPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		// One constraints object is reused, with only weightx changed between adds. GridBagLayout
		// keeps a copy per component, so the first add keeps 0.16.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty=1;
		constraints.weightx=0.16;
		
		add(startPanel, constraints);
		
		windowPanel = new KWindowPanel();
		constraints.weightx=0.84;
		add(windowPanel, constraints);
	}

	public void addFrame(KInternalFrame frame) {
		windowPanel.addFrame(frame);
	}
}
