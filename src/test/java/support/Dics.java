package support;

import java.util.function.Supplier;

import javax.swing.text.JTextComponent;

import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;

/** Helpers of the dictionary tests and of the fields that choose from a dictionary: the dictionary window and its entry dialog. */
public class Dics {

	/** The showing entry dialog of the dictionary. */
	public static AddingEntry entry() throws Exception {
		return Gui.waitFor(() -> Gui.window(AddingEntry.class), 30000);
	}

	/** Types the texts into the entry dialog's fields (by model column; null leaves a field) and presses OK. */
	public static void fill(AddingEntry e, String... texts) throws Exception {
		Gui.onEdt(() -> {
			for (int i = 0; i < texts.length; i++)
				if (texts[i] != null)
					((JTextComponent) e.fields[i]).setText(texts[i]);
			return null;
		});
		Gui.click(e.getButtonOk());
	}

	/** Selects the model row whose column holds the value in the dictionary's table. */
	public static void select(Dic dic, int column, Object value) throws Exception {
		Gui.onEdt(() -> {
			int model = dic.dtm.getKeyRow(value, column);
			if (model < 0)
				throw new AssertionError("no row with " + value);
			int row = dic.tbl.convertRowIndexToView(model);
			dic.tbl.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/** True when the model holds a row whose column has the value (call it inside Gui.waitFor or Gui.onEdt). */
	public static boolean shows(Dic dic, int column, Object value) {
		return dic.dtm.getKeyRow(value, column) >= 0;
	}

	/** Waits for the dictionary window, selects the model row whose column holds the value, presses Select and waits until the window is gone. */
	public static void pick(Supplier<Dic> dictionary, int column, Object value) throws Exception {
		Dic dic = Gui.waitFor(() -> dictionary.get() != null && dictionary.get().isShowing() ? dictionary.get() : null, 20000);
		Gui.onEdt(() -> {
			int row = dic.tbl.convertRowIndexToView(dic.dtm.getKeyRow(value, column));
			dic.tbl.setRowSelectionInterval(row, row);
			return null;
		});
		Gui.click(dic.getSelectButton());
		Gui.waitFor(() -> !dic.isShowing(), 20000);
	}

	/** As pick, for the row with the code in the dictionary's code column. */
	public static void pick(Dic dic, String code) throws Exception {
		pick(() -> dic, dic.dtm.iColumnWithCode, code);
	}
}
