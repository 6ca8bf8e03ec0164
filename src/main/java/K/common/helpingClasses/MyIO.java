/*
 * Static file helpers. writeIntoTextFile opens a stream, writes one tab-separated line of
 * ValuePair values, then flushes and closes it. Each failure is reported through MyCon.showError
 * and returned as false.
 */
package K.common.helpingClasses;

import K.C;

import connection.MyCon;
import connection.ValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.JOptionPane;

public class MyIO {

	public static boolean writeIntoTextFile(String fileName, ValuePair[] values, boolean toAppendIntoFile) {
		boolean result = false;
		FileOutputStream out = getFileOutputStream(fileName, toAppendIntoFile);
		if (out == null)
			return false;
		// The write result is kept so the stream is still closed when writing failed.
		result = writeIntoStream(out, values);
		// A failure to flush or close returns false even if the write succeeded.
		if (!flushAndClose(out))
			return false;
		return result;
	}
	
	public static boolean flushAndClose(OutputStream out) {
		// A null stream has nothing to close and counts as success.
		if (out == null)
			return true;
		try {
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			MyCon.showError(e, "Error writing into file.", null);
			return false;
		}
	}

	public static FileOutputStream getFileOutputStream(String fileName, boolean toAppendIntoFile) {
		try {
			return new FileOutputStream(fileName, toAppendIntoFile);
		} catch (IOException e) {
			MyCon.showError(e, "Error opening output stream for file " + fileName + ".", null);
			return null;
		}
	}

	/**
	 * writes values into stream
	 * NO closing of stream!!!
	 */
	public static boolean writeIntoStream(OutputStream out, ValuePair[] values) {
		if (out == null) {
			JOptionPane.showMessageDialog(C.mainFrame, "Internal Error. Output stream for writing equals null.", "",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			// Values {1, null, "a"} become "1\t\ta\n". Dates are formatted by KDate, and an empty
			// array writes only the newline. getBytes uses the platform default charset.
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					out.write('\t');
				String st;
				Object val = values[i].value;
				if (val == null)
					st = "";
				else if (val instanceof Date) {
					st = new KDate((Date) val).toString();
				} else
					st = String.valueOf(val);
				out.write(st.getBytes());
			}
			out.write('\n');
			return true;
		} catch (IOException e) {
			MyCon.showError(e, "Error writing into stream", null);
			return false;
		}
	}
	
	/**
	 * mkdirs also creates missing parent directories. Its result is not checked, so a failure goes
	 * unreported.
	 */
	public static void makeDirs(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdirs();
	}
}
