/*
 * A Swing file-chooser filter that shows every directory and any file whose name ends, ignoring
 * case, with a dot plus one of the registered extensions, under the description the caller sets.
 */
package K.common.helpingClasses;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

public class ExampleFileFilter extends FileFilter {

	ArrayList list = new ArrayList();

	String description = "";

	public void addExtension(String extension) {
		// Keeps only the text after the last dot, so ".txt" and "txt" both store "txt"; with no
		// dot, lastIndexOf returns -1 and the whole string is kept.
		list.add(extension.substring(extension.lastIndexOf('.') + 1));
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		boolean accepted = false;
		for (int c = 0; c < list.size(); c++) {
			// Once accepted is true it stays true, so a file matching any extension passes; with
			// no extensions only directories pass.
			accepted = (accepted || f.getName().toLowerCase()
					.endsWith("." + ((String) list.get(c)).toLowerCase()));
		}
		return accepted;
	}

	public String getDescription() {
		return description;
	}

}
