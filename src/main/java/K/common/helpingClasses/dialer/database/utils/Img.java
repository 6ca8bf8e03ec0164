package K.common.helpingClasses.dialer.database.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Finds images beside the classes that show them
 */
public class Img {
	/**
	 * Returns the URL of an image whose path is relative to the caller's class, such as
	 * "images/New.gif" or "../images/UpArrow.gif". The path is normalised first, so ".." works in
	 * jars too. Never null: a missing image gives a file URL that loads nothing, and the icon stays
	 * blank.
	 */
	public static URL getUrl(String path, Object caller) {
		Class<?> c = caller.getClass();
		String name = URI.create(c.getName().substring(0, c.getName().lastIndexOf('.') + 1).replace('.', '/') + path).normalize().toString();
		URL url = c.getClassLoader().getResource(name);
		if (url == null) {
			System.err.println("Image not found: " + name);
			try {
				url = new File(name).toURI().toURL();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}
}
