package support;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import K.C;
import K.Lang;

/** Menu items of the main window, and the archive copy started as a user starts it. */
public class Archive {

	/** The main window's menu item with the given text, or null. */
	public static JMenuItem menuItem(String text) {
		JMenuBar bar = C.mainFrame.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		return null;
	}

	/** Opens Management → archive copy and presses the dialog's OK button. */
	public static void run() throws Exception {
		Gui.click(Gui.onEdt(() -> menuItem(Lang.getCaption("VmenuArchiveCopy"))));
		Gui.click(Gui.waitFor(() -> {
			JDialog d = Gui.dialogWith(JButton.class, b -> b.getIcon() == C.imageOK);
			return d == null ? null : Gui.first(d, JButton.class, b -> b.getIcon() == C.imageOK);
		}, 20000));
	}
}
