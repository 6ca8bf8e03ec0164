/*
 * Builds a dialog of three stacked parts: a title label on top, the table from the subclass's
 * model inside a scroll pane, and a row of equal-width buttons along the bottom. All of it is
 * built in initialize, which KDialog.showIt calls just before showing, so subclasses change the
 * parts by overriding the get... hooks rather than the constructor. The heights passed to
 * mainPanel.addComponent add up to 100, so with both defaults at 10 the table gets 80.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class KDialogWithTable extends KDialog {
	public JLabel jlWelcome;
	public JTable jtable;
	public AnythingTableModel dtm;
	public JScrollPane scroll;
	public ArrayList<JButton> jbuttons;

	public KDialogWithTable(String ttl, int cWidth, int cHeight) {
		super(ttl, cWidth, cHeight);
	}

	protected void initialize() {
		super.initialize();

		// The model is made first because getTable needs it to build the table.
		dtm = getTableModel();
		jlWelcome = getJLWelcome();
		mainPanel.addComponent(jlWelcome, 0, 0, 100, getWelcomeHeight());
		jtable = getTable(dtm);
		scroll = new KScrollPane(jtable);
		mainPanel.addComponent(scroll, 1, getWelcomeHeight(), 98,
			100-getWelcomeHeight()-getButtonHeight());
		jbuttons = getButtons();
		drawButtons();
	}

	protected JTable getTable(TableModel dtm) {
		return new JTable(dtm);
	}
	
	protected abstract AnythingTableModel getTableModel();

	protected ArrayList<JButton> getButtons() {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		buttons.add(getCloseButton());
		return buttons;
	}
	
	protected JButton getCloseButton() {
		JButton jbClose = new JButton(Lang.getCaption("Kclose"), C.imageExit);
		jbClose.addActionListener(getActionListenerClose());
		return jbClose;
	}
	
	/**
	 * Closes at once, without checking changesAreSaved or confirmBeforeExit the way closeDialog
	 * does.
	 */
	protected ActionListener getActionListenerClose() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
	}
	
	/**
	 * Splits 100 evenly, less a 0.4 gap after each button: with three buttons each is 32.93 wide,
	 * placed at x 0, 33.33 and 66.67. An empty list draws nothing.
	 */
	protected void drawButtons() {
		final float space = 0.4f;
		float buttonWidth = (float)(100.0/jbuttons.size())-space;
		float x = 0f;
		float y = 100-getButtonHeight();
		for (int i = 0; i < jbuttons.size(); i++) {
			mainPanel.addComponent(jbuttons.get(i), x, y, buttonWidth, getButtonHeight());
			x += buttonWidth+space;
		}
	}
	
	protected int getWelcomeHeight() {
		return 10;
	}

	protected int getButtonHeight() {
		return 10;
	}

	protected JLabel getJLWelcome() {
		return new JLabel(this.getTitle(), JLabel.CENTER);
	}
}
