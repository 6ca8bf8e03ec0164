/*
 * A JTable that recolours what its renderers produce. The selected row gets
 * colorOfSelectedElement, other rows alternate between white and rowColor, text uses C.fontColor,
 * and the listed columns use the bold font. Subclasses add their own per-cell styling by
 * overriding useSpecialRendering and turning the flag on.
 */
package K.common.helpingClasses;

import K.C;

import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ColorTable extends JTable {
	public boolean useSpecialRendering = false;
	public Color rowColor = new Color (233, 234, 235);
	protected Collection boldColumns;
	boolean coloredHeaders = false;
	public Color colorOfSelectedElement = new Color(196, 216, 233); 
	
	public ColorTable ( DefaultTableModel dtm ) {
		super( dtm );
	}
	
	public ColorTable ( DefaultTableModel dtm, Collection bolds ) {
		this( dtm );
		boldColumns = bolds;
	}
	
	public ColorTable ( DefaultTableModel dtm, Collection bolds, boolean coloredHeaders ) {
		this( dtm, bolds );
		this.coloredHeaders = coloredHeaders;
	}


	/**
	 * Stores the colour for prepareRenderer and does not pass it on to JTable.
	 */
	public void setSelectionBackground(Color color) {
		this.colorOfSelectedElement = color;
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component cmp = super.prepareRenderer(renderer, row, column);
		if ( boldColumns != null ) {
			// The column index arrives boxed as an Integer, so boldColumns must hold Integer view
			// indexes.
			if( boldColumns.contains( column ) )
				cmp.setFont( C.fontBold );
		}
		
		cmp.setForeground( C.fontColor );
				
		if(row == getSelectedRow()) {
			cmp.setBackground(colorOfSelectedElement);
		} else {
			if ( (row % 2) == 0 ) {
				cmp.setBackground( Color.WHITE );
			} else {
				cmp.setBackground ( rowColor );
			}	
		}
		
		if ( useSpecialRendering ) {
			useSpecialRendering ( cmp, row, column );
		}

		return cmp;
	}

	protected void useSpecialRendering( Component cmp, int row, int column ) {
	}
}
