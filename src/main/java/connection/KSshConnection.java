/*
 * Checks SSH logins with the jscape SshSession library: openSshConnection builds a KSshConnection,
 * and the constructor connects at once. A failed connect reports the error through MyCon.showError
 * and leaves session null, which is the only signal callers test. A successful connect sets "$" as
 * the shell prompt and registers the object as its own listener. The listener callbacks print to
 * standard output and flip the connected flag.
 */
package connection;

import K.C;

import com.jscape.inet.ssh.SshAdapter;
import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.SshListener;
import com.jscape.inet.ssh.SshSession;
import com.jscape.inet.ssh.util.SshParameters;

import javax.swing.JOptionPane;

public class KSshConnection extends SshAdapter implements SshListener {

    /**
     * Updated only by the connected and disconnected callbacks.
     */
    private boolean connected;
    /**
     * Null after a failed connect, so callers must check it before use.
     */
    public SshSession session;
    private String shellPrompt;

    /**
     * Always connects to port 22, with the user and password the caller gives, as the login
     * dialog's tunnel does. The result depends only on whether session ended up non-null.
     */
    public static boolean openSshConnection(String hostname, String username, String password) {
        KSshConnection sshConnection = new KSshConnection(hostname + ":22", username, password);
        if (sshConnection.session == null) {
            JOptionPane.showMessageDialog(C.mainFrame, "No ssh connection", "", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // The session only proves that the login works, so it is closed straight away.
        sshConnection.session.disconnect();
        return true;
    }

    public KSshConnection(String hostname, String username, String password) {
        connected = false;
        shellPrompt = "$";
        SshParameters sshParams = new SshParameters(hostname, username, password);
        try {
            session = new SshSession(sshParams);
            session.connect();
        } catch (SshException e) {
            System.out.println(e.getMessage());
            MyCon.showError(e, "SSH Connection not established.", null);
            // Nulling the half-built session is what makes openSshConnection report failure.
            session = null;
            return;
        }
        // The prompt and listener are set only once connect() has succeeded.
        session.setShellPrompt(shellPrompt);
        session.addSshListener(this);
    }

    public void connected(SshConnectedEvent ev) {
        System.out.println("Connected: " + ev.getHost());
        connected = true;
    }

    public void dataReceived(SshDataReceivedEvent ev) {
        System.out.print(ev.getData());
    }

    public void disconnected(SshDisconnectedEvent ev) {
        System.out.println("Disconnected: " + ev.getHost() + ". Press Enter to exit");
        connected = false;
    }

}
