package support;

import javax.swing.JButton;
import javax.swing.JDialog;

import K.C;
import K.Lang;

/** The archive copy started as a user starts it. */
public class Archive {

	/** Opens Management → archive copy and presses the dialog's OK button. */
	public static void run() throws Exception {
		Gui.menu(Lang.getCaption("VmenuArchiveCopy"));
		Gui.click(Gui.waitFor(() -> {
			JDialog d = Gui.dialogWith(JButton.class, b -> b.getIcon() == C.imageOK);
			return d == null ? null : Gui.first(d, JButton.class, b -> b.getIcon() == C.imageOK);
		}, 20000));
	}
}
