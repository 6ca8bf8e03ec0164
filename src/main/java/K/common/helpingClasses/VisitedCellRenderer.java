/*
 * Renders a cell as a centred icon with no text: Integer 1 shows the ok icon and 2 the remove
 * icon. 0, other numbers, null or non-Integer values show none. The label comes from the wrapped
 * renderer when one is given, so that renderer must return a JLabel.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class VisitedCellRenderer extends DefaultTableCellRenderer  {

	TableCellRenderer superRenderer;
	
  ImageIcon[] items = new ImageIcon[]{ null, C.getImageOkSmall(), C.getImageRemoveSmall()};

  public VisitedCellRenderer() {
		this(null);
	}
	
  public VisitedCellRenderer(TableCellRenderer superRendererPar){
		super();
		superRenderer = superRendererPar;
	}
	
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,	int column) {
      JLabel label;
      if (superRenderer==null) label = (JLabel) super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
      else label = (JLabel) superRenderer.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);

      // Clamping to 0 keeps the index into items within 0 to 2.
      if ((value != null) && value instanceof Integer) {
          if ((Integer) value > 2 || (Integer) value < 0)
              value = 0;
      }
      else value = 0;
      label.setText ("");
      label.setHorizontalAlignment (DefaultTableCellRenderer.CENTER);
      label.setIcon (items[(Integer)value]);

		return label;
	}
	
}
