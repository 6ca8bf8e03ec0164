/*
 * Stand-in for the commercial JSCAPE library com.jscape.inet.ssh (no registry serves it), with
 * only the members that connection.KSshConnection calls; the SSH work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

public class SshConnectedEvent {
	private final String host;

	public SshConnectedEvent(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}
}
