package K.common.helpingClasses.dialer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A Hayes modem on the port named by the options. Each command is written to the port and the port
 * is closed again; the port path is opened as a file for append, so on this machine a plain file
 * (or a pipe) stands in for the device and shows the commands sent.
 */
public class Modem {

	private Options options;

	public Modem(Options options) {
		this.options = options;
	}

	/** Dials prefix + number: ATD<prefix><number> CR. */
	public void Dial(String number) throws IOException {
		send("ATD" + options.getModemPrefix() + number + "\r");
	}

	/** Hangs up: ATH CR. */
	public void HangUp() throws IOException {
		send("ATH\r");
	}

	private void send(String command) throws IOException {
		FileOutputStream port = new FileOutputStream(options.getModemPort(), true);
		try {
			port.write(command.getBytes("US-ASCII"));
		} finally {
			port.close();
		}
	}
}
