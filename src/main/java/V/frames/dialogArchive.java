/*
 * Offers a modal dialog that exports the configured database with mysqldump into
 * data/exportBase/cliniqum.sql. Pressing OK calls createDump, which builds the command line and
 * hands it to an anonymous BackgroundWorker. The worker runs the child process off the event
 * thread, and its done() reports success or failure and then hides the dialog. The status label
 * shows the working icon from the moment the worker is created until done() restores the idle
 * icon. Credentials, host and database name are read from shared static fields when the worker
 * thread runs.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.StreamGobbler;

import V.classes.PortForwardingL;

import connection.Password;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class dialogArchive extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Ties a worker to the status label and the dialog it closes. Subclasses put the blocking work
	 * in BackgroundMetod, and any exception thrown there reaches done() through get().
	 */
	public abstract class BackgroundWorker extends SwingWorker<Void, Void> {
        private JLabel lblImage;
		JDialog dialog;
        public BackgroundWorker(JLabel lblImage, JDialog dialog){

        	this.lblImage = lblImage;
        	// Runs on the thread that creates the worker, which is the event thread when called
        	// from the OK handler, so the icon changes before execute().
        	lblImage.setIcon(C.imageWork);
            this.dialog = dialog;
        }
        @Override
        protected Void doInBackground() throws Exception {
        	BackgroundMetod();
        	return null;
        }
        abstract void BackgroundMetod();
        @Override
        protected void done() {
        	// get() rethrows a failure from doInBackground wrapped in an ExecutionException. This
        	// flag stops the success message from also appearing after the error box.
        	boolean dumpOk = true;
        	try { get(); } catch (Exception ignore) { 
        		dumpOk = false;
        		ignore.printStackTrace();
        		JOptionPane.showMessageDialog(C.mainFrame,"Errors while creating dump.","",JOptionPane.ERROR_MESSAGE); } 
			lblImage.setIcon(C.imageWorkStop);
			if (dumpOk) JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VexportBaseOk"));
			// The dialog is hidden after both success and failure.
			dialog.setVisible(false);
        }
      }	
	
	private int windowH = 200;
	private int windowW = 400;
	private KPanel ContentPan = null;		
	private JButton bOk;
	private JButton bCancel;
	JLabel work;
    private boolean flagSSH = false;
    
	public dialogArchive(Frame owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		setTitle ( Lang.getCaption("VmenuArchiveCopy") );
		setModal(true);
	    setResizable(false);

		int h = Toolkit.getDefaultToolkit().getScreenSize().height;
    	int w = Toolkit.getDefaultToolkit().getScreenSize().width;
        // Centers the fixed-size window. On a 1920x1080 screen, x is (1920-400)/2 = 760 and y is
        // (1080-200)/2 = 440.
        setBounds( (w-windowW) / 2 , (h-windowH) / 2 , windowW, windowH);
        setContentPane(getContent());  
	}  
	private JPanel getContent() {
		if ( ContentPan == null ) {
			ContentPan = new KPanel();		
		}
		ContentPan.setLayout(null);	
        // Status
		work = new JLabel();
        work.setIcon(C.imageWorkStop);
        work.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(work, 0, 0, 100, 100);
		bOk = new JButton();
        bOk.setIcon(C.imageOK);
		bOk.addActionListener(new ActionListener() {   
			public void actionPerformed(ActionEvent e) {    
				// With flagSSH set, the dump runs only while the forwarding session reports
				// connected, and the host option is left out. Any exception from that check shows
				// the not-secure message and closes the dialog.
				if (flagSSH) {	
					try {
						if (PortForwardingL.session.isConnected()) {
        					createDump();
        				}
					}catch (Exception ee) {
						JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("VexportIsNotSecureMode"));
						setVisible(false);	
						return;
					}
				}else {
					createDump();
				}
			}
		});
		ContentPan.addComponent(bOk, 60, 87, 19, 11);
		bCancel = new JButton();
		bCancel.setIcon(C.imageExit);
		bCancel.addActionListener(new ActionListener() {   
			public void actionPerformed(ActionEvent e) {    
				setVisible(false);
			}
		});
		ContentPan.addComponent(bCancel, 80, 87, 19, 11);
		return ContentPan;		
	}

	public void createDump() {
        BackgroundWorker worker = new BackgroundWorker(work,this) {
            @Override
            void BackgroundMetod() {
                String password = Password.userPassword;
                String login = Password.userName;
                List<String> commandDump = new ArrayList<String>();
                // Relative paths resolve against the process working directory. The bundled Windows
                // program is used if it is there, otherwise mysqldump from the PATH.
                File dumpProgram = new File("main" + File.separator + "bin" + File.separator + "mysqldump.exe");
                commandDump.add(dumpProgram.exists() ? dumpProgram.getPath() : "mysqldump");
                if (!flagSSH) {
                	commandDump.add("--host="+Password.connectionHost);
                }
                // The port is fixed at 3307 whatever host is used.
                commandDump.add("--port=3307");
                commandDump.add("-q");
                // The login is joined to -u with no space. The password is passed through the
                // MYSQL_PWD environment variable of the child process, not on the command line.
                commandDump.add("-u"+login);
                commandDump.add(String.valueOf(C.connectionDatabase));
                // Creates the output directory first, because the result file is written into it.
                // An existing directory is left as it is.
                new File("data" + File.separator + "exportBase").mkdirs();
                	String exportFile = "--result-file=data" + File.separator + "exportBase" + File.separator + "cliniqum.sql";
                commandDump.add(exportFile);
				try {
					// Passing a list keeps each argument whole, so values containing spaces are
					// not split.
					ProcessBuilder builder = new ProcessBuilder(commandDump);
					if (password != null) {
						builder.environment().put("MYSQL_PWD", password);
					}
					Process proc = builder.start();
					// Both output streams of the child are handed to StreamGobbler threads that
					// are started before waitFor, so they are read while the process runs.
					StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
					StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");
					errorGobbler.start();
					outputGobbler.start();
				     // Blocks the worker thread, not the event thread, until mysqldump exits.
				     int exitValue = proc.waitFor();
				     if (exitValue == 0) {
				    	 // dump created
					}else {
						// done() shows the error and no success message.
						throw new RuntimeException("mysqldump exit value " + exitValue);
					}
				}catch (Exception e) {
				     // The exit-code exception is also caught here and wrapped again. A failing
				     // run therefore reaches done() as, for example, "Error executing Dump:
				     // java.lang.RuntimeException: mysqldump exit value 2".
				     System.out.println(e);
				     throw new RuntimeException("Error executing Dump: " + e, e);
				}
            }
        };
        // start the backgroundworker-implementation
        worker.execute();
	}
	
}
