/*
 * Label that scales a stored source image to fill the label, redone on every resize and on every
 * new image. It shows a black line border only while no icon is set.
 */
package K.common.helpingClasses;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class KLabelWithImage extends JLabel {

	private static final long serialVersionUID = 1L;

	private BufferedImage imagePrimar;

	public void setImagePrimar(BufferedImage imagePrimar) {
		this.imagePrimar = imagePrimar;
		labelResized();
	}

	public BufferedImage getImagePrimar() {
		return imagePrimar;
	}
	
	public KLabelWithImage() {
		this(null);
	}

	public KLabelWithImage(BufferedImage imagePrimar) {
		this.imagePrimar = imagePrimar;
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setBorder(border);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				labelResized();
			}
		});
	}

	/**
	 * Leaves 2 pixels for the border, so a 100x50 label gets a 98x48 image. Sizes of 2 or less, or
	 * no image, clear the icon. A null scaling result leaves the previous icon in place.
	 */
	void labelResized() {
		if (imagePrimar == null || getHeight() <= 2 || getWidth() <= 2) {
			setIcon(null);
			return;
		}
		BufferedImage bImage = KImage.getScaledInstance(imagePrimar, getWidth() - 2, getHeight() - 2,
				KImage.getDefaultConfiguration());
		if (bImage != null)
			setIcon(new ImageIcon(bImage));
	}
	private final Border border = BorderFactory.createLineBorder(Color.black);

	/**
	 * Swaps the border with the icon: the black border comes back when the icon is cleared and is
	 * removed while an image is shown.
	 */
	@Override
	public void setIcon(Icon arg0) {
		super.setIcon(arg0);
		if (arg0 == null)
			setBorder(border);
		else
			setBorder(null);
	}
}
