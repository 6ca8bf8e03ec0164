package K.common.helpingClasses;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains one output stream of a child process on its own thread, so that the process cannot
 * stall on a full pipe. Each line is written to standard output after its type.
 */
public class StreamGobbler extends Thread {
	InputStream is;
	String type;

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null)
				System.out.println(type + ">" + line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
