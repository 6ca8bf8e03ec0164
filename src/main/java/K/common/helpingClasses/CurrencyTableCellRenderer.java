package K.common.helpingClasses;

import K.C;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Money values right-aligned, without grouping. The no-argument form uses C.getMoneyNumberFormat
 * (two decimals); the other shows at least minFractionDigits and at most maxFractionDigits.
 */
public class CurrencyTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final NumberFormat format;

	public CurrencyTableCellRenderer() {
		format = C.getMoneyNumberFormat();
		setHorizontalAlignment(RIGHT);
	}

	public CurrencyTableCellRenderer(int minFractionDigits, int maxFractionDigits) {
		format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(minFractionDigits);
		format.setMaximumFractionDigits(maxFractionDigits);
		format.setGroupingUsed(false);
		setHorizontalAlignment(RIGHT);
	}

	protected void setValue(Object value) {
		if (value instanceof Number) setText(format.format(value));
		else super.setValue(value);
	}
}
