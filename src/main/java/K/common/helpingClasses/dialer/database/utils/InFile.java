/*
 * Reads a text file through a Swing text field and keeps its text split on "\n", giving row count
 * and row access by index. An index past the end yields null, and a negative index throws. A
 * failed read leaves a single empty row.
 */
package K.common.helpingClasses.dialer.database.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JTextField;

class InFile {
	private String file[];

	public int getRows() {
		return this.file.length;
	}

	public String getRow(int index) {
		if (index<file.length) {
			return this.file[index];
		}
		return null;
	}

	public InFile(File f) {
		JTextField txt = new JTextField();
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			txt.read(br, null);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this.file = txt.getText().split("\n");
	}
}
