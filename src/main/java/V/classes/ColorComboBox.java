/*
 * Combo box whose items are Color values drawn as small swatches. One ComboRenderer panel serves
 * every cell. For each cell, Swing asks it for a component, and it recolours itself for that value
 * and selection state and returns itself to be painted.
 */
package V.classes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ColorComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public ColorComboBox() {
		ComboRenderer renderer = new ComboRenderer();
		setRenderer(renderer);
	}
	

	class JMyPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		Color _theColor;
		Color _theBack;

		public JMyPanel() {
		}
		
		public JMyPanel(Color theColor) {
			_theColor = theColor;
			_theBack = Color.white;
		}
		
		/**
		 * Fills the whole panel with the background colour, then draws a 16 by 10 swatch at (2,2)
		 * in the item colour with a black outline.
		 */
		public void paint(Graphics g) {
			g.setColor(_theBack);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(_theColor);
			g.fillRect(2, 2, 16, 10);
			g.setColor(Color.black);
			g.drawRect(2, 2, 16, 10);
		}
		
		public void setColor(Color theColor) {
			_theColor = theColor;
		}
		
		/**
		 * An overload taking a boolean, not the Swing setBackground(Color). Selected cells get a
		 * dark blue backdrop and the rest get light grey.
		 */
		public void setBackground(boolean selected) {
			if ( selected ) {
				_theBack = new Color( 10, 36, 106 );
			} else {
				_theBack = new Color( 204, 204, 204 );
			}
			repaint();
		}
	}

	class ComboRenderer extends JMyPanel implements ListCellRenderer {
		private static final long serialVersionUID = 1L;

		public ComboRenderer() {
			super();
			setOpaque(true);
			setPreferredSize(new Dimension(16, 16));
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			setBackground(isSelected);
			// Each item must be a Color; an item of any other type throws ClassCastException here.
			setColor((Color) value);
			return this;
		}
	}
}
