/*
 * Stand-in for the commercial JSCAPE library com.jscape.inet.ssh (no registry serves it), with
 * only the members that connection.KSshConnection calls; the SSH work is handed on to JSch
 * (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh;

public class SshException extends Exception {
	private static final long serialVersionUID = 1L;

	public SshException(String message, Throwable cause) {
		super(message, cause);
	}
}
