/*
 * Stand-in for the commercial JSCAPE library com.jscape.inet.ssh (no registry serves it), with
 * only the members that connection.KSshConnection calls; the SSH work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

public class SshDataReceivedEvent {
	private final String data;

	public SshDataReceivedEvent(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
