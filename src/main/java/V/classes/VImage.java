/*
 * Label that shows an image scaled to its current size. The unscaled image is kept in imagePrimar,
 * and every resize or newly set image runs labelResized to rescale it. setImageFromDB loads that
 * image by name from the image table.
 */
package V.classes;

import K.common.helpingClasses.KImage;

import connection.MyCon;
import connection.Mysql;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class VImage extends JLabel {
	private static final long serialVersionUID = 1L;
	private BufferedImage imagePrimar;

	public void setImagePrimar(BufferedImage imagePrimar) {
		this.imagePrimar = imagePrimar;
		labelResized();
	}

	public BufferedImage getImagePrimar() {
		return imagePrimar;
	}

	public VImage() {
		this(null);
	}

	public VImage(BufferedImage imagePrimar) {
		this.imagePrimar = imagePrimar;
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createLineBorder(Color.black));
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				labelResized();
			}
		});
	}

	public boolean setImageFromDB(String sImageName) {
		// Each backslash and each single quote in the name is doubled before the name goes inside
		// the quoted literal, so O'Neil becomes 'O''Neil'.
		ResultSet resultSet = MyCon.executeQuery("select image from image where name = '"
				+ sImageName.replace("\\", "\\\\").replace("'", "''") + "'");
		try {
			if (!resultSet.next())
				return false;
		} catch (SQLException e) {
			MyCon.showError(e, null, null);
			return false;
		}
		// The stream is read with a 200 by 200 dimension passed to getImageFromStream, and the
		// result is then scaled to the label's current size.
		BufferedImage bImagePrimar = KImage.getImageFromStream(
				(InputStream) Mysql.getValue(resultSet, InputStream.class, 1), new Dimension(200, 200));
		BufferedImage bImage = KImage.getScaledInstance(bImagePrimar, getWidth(), getHeight(),
				KImage.getDefaultConfiguration());
		if (bImage != null) {
			setIcon(new ImageIcon(bImage));
			// setImagePrimar rescales once more through labelResized. The method returns true
			// whenever a row was found, even when scaling failed and the label was cleared.
			setImagePrimar(bImagePrimar);
		} else {
			setIcon(null);
			setImagePrimar(null);
		}
		return true;
	}

	void labelResized() {
		// Scaling needs both sides larger than 2 pixels; a smaller label or a missing image clears
		// the icon. If scaling returns null, the previous icon stays.
		if (imagePrimar != null && getHeight() > 2 && getWidth() > 2) {
			BufferedImage bImage = KImage.getScaledInstance(imagePrimar, getWidth(), getHeight(),
					KImage.getDefaultConfiguration());
			if (bImage != null) {
				setIcon(new ImageIcon(bImage));
			}
		} else {
			setIcon(null);
		}
	}

}
