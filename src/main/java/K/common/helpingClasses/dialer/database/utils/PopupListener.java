package K.common.helpingClasses.dialer.database.utils;

import K.common.helpingClasses.dialer.database.LangDialer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Popup menu of the text components (cut, copy, paste, select all). One shared instance, POPUP,
 * serves every component; the menu acts on the component it was opened on.
 */
public class PopupListener extends MouseAdapter implements ActionListener {

	public static final PopupListener POPUP = new PopupListener();

	private JPopupMenu menu = new JPopupMenu();
	private JMenuItem cut = new JMenuItem(LangDialer.getString(104));
	private JMenuItem copy = new JMenuItem(LangDialer.getString(105));
	private JMenuItem paste = new JMenuItem(LangDialer.getString(106));
	private JMenuItem selectAll = new JMenuItem(LangDialer.getString(107));
	private JTextComponent target;

	private PopupListener() {
		menu.add(cut);
		cut.addActionListener(this);
		menu.add(copy);
		copy.addActionListener(this);
		menu.add(paste);
		paste.addActionListener(this);
		menu.addSeparator();
		menu.add(selectAll);
		selectAll.addActionListener(this);
	}

	// The popup trigger comes on press on some systems and on release on others.
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger() && e.getComponent() instanceof JTextComponent) {
			target = (JTextComponent) e.getComponent();
			menu.show(target, e.getX(), e.getY());
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cut)
			target.cut();
		else if (e.getSource() == copy)
			target.copy();
		else if (e.getSource() == paste)
			target.paste();
		else if (e.getSource() == selectAll)
			target.selectAll();
	}
}
