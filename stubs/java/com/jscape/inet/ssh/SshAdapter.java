/*
 * Stand-in for the commercial JSCAPE library com.jscape.inet.ssh (no registry serves it), with
 * only the members that connection.KSshConnection calls; the SSH work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

public class SshAdapter implements SshListener {
	public void connected(SshConnectedEvent ev) {
	}

	public void dataReceived(SshDataReceivedEvent ev) {
	}

	public void disconnected(SshDisconnectedEvent ev) {
	}
}
