package K.common.helpingClasses.dialer;

import V.Setups;

/**
 * Modem options of the dialer, as stored by the setup dialog's modem page. They are read from the
 * loaded setups at each call, so a change made in the setup dialog is used by the next dial.
 */
public class Options {

	/** Setup ServiseModemPort: the modem's port. On this machine it names a file or pipe. */
	public String getModemPort() {
		return Setups.getMainSetupByName("ServiseModemPort", "String").toString();
	}

	/** Setup ServiseModemPrefix: dialled before every number (e.g. an outside-line digit). */
	public String getModemPrefix() {
		return Setups.getMainSetupByName("ServiseModemPrefix", "String").toString();
	}
}
