package V.classes;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * SSH tunnel of the login dialog: an SSH session to the host (port 22) and a local forward of
 * 127.0.0.1:3307 to the database at localhost:3307 on that host.
 */
public class PortForwardingL {

	public static Session session;

	public static boolean setSSHtunel(String login, String password, String host) {
		try {
			// A second login attempt replaces the tunnel of the first one, which holds the port.
			if (session != null) session.disconnect();
			JSch jsch = new JSch();
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jsch.getSession(login, host, 22);
			session.setPassword(password);
			// A host already in known_hosts must show the key stored there; a new host is let in, as the
			// dialog has no way to ask.
			HostKey[] known = jsch.getHostKeyRepository().getHostKey(host, null);
			session.setConfig("StrictHostKeyChecking", known != null && known.length > 0 ? "yes" : "no");
			session.connect(30000);
			session.setPortForwardingL(3307, "localhost", 3307);
			return true;
		} catch (JSchException e) {
			System.out.println(e.getMessage());
			if (session != null) session.disconnect();
			return false;
		}
	}
}
