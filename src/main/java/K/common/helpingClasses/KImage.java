/*
 * Loads pictures from a stream or from a file the user picks, scales them to fit a given box
 * without changing their proportions, and encodes them as JPEG bytes for storage. Loading and
 * scaling meet in getImageFromStream, which reads the picture and, when a size is given, passes it
 * through getScaledInstance and copy. lastImageDirectory is shared by all calls, so each file
 * dialog opens in the folder of the last accepted one. I/O failures are shown to the user in a
 * message dialog over the main frame.
 */
package K.common.helpingClasses;

import K.C;
import K.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KImage {
	public static File lastImageDirectory;

	public static BufferedImage getScaledInstance(final BufferedImage image, int width,
		int height) {
		return getScaledInstance(image, width, height, getDefaultConfiguration());
	}

	public static BufferedImage getScaledInstance(final BufferedImage image, int width,
		int height, GraphicsConfiguration gc) {
		if (image == null) {
			return null;
		}
		if (gc == null) {
			gc = getDefaultConfiguration();
		}
		int transparency = image.getColorModel().getTransparency();

		// calculate optimal width and height available inside given
		// width/height
		double proportionSource = (double) image.getWidth() / (double) image.getHeight();
		// The box is cut down on the side the picture cannot fill: a 400x200 picture (ratio 2.0)
		// in a 100x100 box keeps width 100 and gets height round(100/2.0) = 50, while a 200x400
		// picture (ratio 0.5) gets width round(100*0.5) = 50 and keeps height 100.
		double proportionDest = (double) width / (double) height;
		if (proportionSource < proportionDest)
			width = (int) Math.round(height * proportionSource);
		else
			height = (int) Math.round(width / proportionSource);
		
		// Very wide or very tall pictures can round a side down to zero, so each side is kept at
		// least 1 pixel.
		if (width <= 0)
			width = 1;
		if (height <= 0)
			height = 1;
		
		// The target gets the same transparency kind as the source, so an alpha channel survives
		// the scaling.
		return copy(image, gc.createCompatibleImage(width, height, transparency));
	}

	/**
	 * The default configuration of the default screen device.
	 */
	public static GraphicsConfiguration getDefaultConfiguration() {
		GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice screenDevice = environment.getDefaultScreenDevice();
		return screenDevice.getDefaultConfiguration();
	}

	/**
	 * Copies the given source to the given target.
	 */
	public static BufferedImage copy(final BufferedImage source, final BufferedImage target) {

		Graphics2D graphics = target.createGraphics();

		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// Separate x and y factors stretch the source over the whole target; after
		// getScaledInstance the two factors are nearly equal.
		double scalex = (double) target.getWidth() / source.getWidth();
		double scaley = (double) target.getHeight() / source.getHeight();
		AffineTransform xform = AffineTransform.getScaleInstance(scalex, scaley);
		graphics.drawRenderedImage(source, xform);
		graphics.dispose();

		return target;
	}

	/**
	 * Returns a bufered image from the given input stream.
	 */
	public static BufferedImage getImageFromStream(final InputStream input, Dimension size) {
		try {
			if (input == null)
				return null;
			BufferedImage image;
			// The finally closes the stream even when reading throws; if ImageIO.read returns null
			// for an unknown format, getScaledInstance passes that null on.
			try {
				image = ImageIO.read(input);
			}
			finally {
				input.close();
			}
			if (size == null)
				return image;
			return getScaledInstance(image, size.width, size.height, getDefaultConfiguration());
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(C.mainFrame,
				Lang.getCaption("KerrorLoadingImage")+" ("+e.getMessage()+")",
				Lang.getCaption("Kerror"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	/**
	 * Returns the JPEG bytes as a byte[], null for a null picture, or the caught IOException
	 * itself, so callers must check the type of the result.
	 */
	public static Object getImageStreamForSaving(BufferedImage imagePatient) {
		if (imagePatient == null)
			return null;
		try {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The JPEG writer writes nothing for a picture with an alpha channel: it is drawn on white first.
		if (!ImageIO.write(imagePatient, "jpg", output)) {
			BufferedImage rgb = new BufferedImage(imagePatient.getWidth(), imagePatient.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(imagePatient, 0, 0, Color.WHITE, null);
			ImageIO.write(rgb, "jpg", output);
		}
		return output.toByteArray();
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(C.mainFrame,
				Lang.getCaption("KerrorCreatingImageFile"),
				Lang.getCaption("Kerror"), JOptionPane.ERROR_MESSAGE);
			return e;
		}
	}

	/**
	 * Вернуть буферизованную картинку из указанного пользователем файла
	 */

	public static BufferedImage getImageFromFile() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(Lang.getCaption("KchooseImageFile"));
		fileChooser.setApproveButtonText(Lang.getCaption("Kopen"));
		if (lastImageDirectory != null)
			fileChooser.setCurrentDirectory(lastImageDirectory);
		int returnVal = fileChooser.showOpenDialog(C.mainFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return null;
		// The folder is remembered as soon as a file is accepted and before it is read, so it is
		// kept even if the file then fails to load.
		lastImageDirectory = fileChooser.getCurrentDirectory();
		File file = fileChooser.getSelectedFile();
		BufferedImage image = null;
		try {
			image = ImageIO.read(file);
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KerrorLoadingImage"));
			return null;
		}
		return image;
	}

}
