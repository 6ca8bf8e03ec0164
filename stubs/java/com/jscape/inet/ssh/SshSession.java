/*
 * Stand-in for the commercial JSCAPE library com.jscape.inet.ssh (no registry serves it), with
 * only the members that connection.KSshConnection calls; the SSH work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A shell session: connect() logs in and opens a shell whose output goes, as it arrives, to the
 * listeners' dataReceived; its end goes to disconnected.
 */
public class SshSession {
	private final SshParameters parameters;
	private final List<SshListener> listeners = new CopyOnWriteArrayList<SshListener>();
	private String shellPrompt = "$";
	private Session session;
	private ChannelShell shell;

	public SshSession(SshParameters parameters) {
		this.parameters = parameters;
	}

	public void connect() throws SshException {
		String host = parameters.getHostname();
		int port = 22;
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		try {
			session = new JSch().getSession(parameters.getUsername(), host, port);
			session.setPassword(parameters.getPassword());
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(30000);
			shell = (ChannelShell) session.openChannel("shell");
			final InputStream in = shell.getInputStream();
			shell.connect(30000);
			final String hostName = host;
			for (SshListener l : listeners)
				l.connected(new SshConnectedEvent(hostName));
			Thread reader = new Thread(new Runnable() {
				public void run() {
					byte[] buffer = new byte[4096];
					try {
						for (int n; (n = in.read(buffer)) >= 0;) {
							String data = new String(buffer, 0, n, StandardCharsets.UTF_8);
							for (SshListener l : listeners)
								l.dataReceived(new SshDataReceivedEvent(data));
						}
					} catch (IOException e) {
						// the session was closed
					}
					session.disconnect();
					for (SshListener l : listeners)
						l.disconnected(new SshDisconnectedEvent(hostName));
				}
			});
			reader.setDaemon(true);
			reader.start();
		} catch (JSchException | IOException e) {
			if (session != null)
				session.disconnect();
			throw new SshException(e.getMessage(), e);
		}
	}

	public void disconnect() {
		if (session != null)
			session.disconnect();
	}

	public void setShellPrompt(String shellPrompt) {
		this.shellPrompt = shellPrompt;
	}

	public void addSshListener(SshListener listener) {
		listeners.add(listener);
	}
}
