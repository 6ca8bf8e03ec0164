/*
 * Shows a borderless busy window and runs a background task as soon as an instance is built. The
 * constructor centers the window and builds the spinner, the title and a hidden cancel panel. It
 * then starts a worker that calls executeActionDo off the event thread. In done(), the worker
 * hides the window and calls executeActionDone on the event thread. The window is never made
 * visible here, so the caller has to show it.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public abstract class dialogBackgroundWorker extends JWindow {
	private static final long serialVersionUID = 1L;

	/**
	 * done() hides the window and runs BackgroundMetodDone whether or not the work threw. A
	 * failure is shown first, with its message.
	 */
	public abstract class BackgroundWorker extends SwingWorker<Void, Void> {
        JWindow dialog;
        public BackgroundWorker(JWindow dialog){
            this.dialog = dialog;
        }
        @Override
        protected Void doInBackground() throws Exception {
        	BackgroundMetodDo();
        	return null;
        }
        abstract void BackgroundMetodDo();
        @Override
        protected void done() {
        	try { get(); } catch (Exception ignore) { 
        		ignore.printStackTrace();
        		JOptionPane.showMessageDialog(C.mainFrame,"ERRORS 2501: " + ignore.getMessage(),"",JOptionPane.ERROR_MESSAGE); } 
			dialog.setVisible(false);
			BackgroundMetodDone();
        }
        abstract void BackgroundMetodDone();
      }	

	private JLabel title;
		
	public void setTitle(String title) {
		// title is created during construction, so this works on any constructed instance.
		this.title.setText(title);
	}
	
	private KPanel bCancel;
	
	public void setButtonCancelVisible(boolean visible) {
		bCancel.setVisible(visible);
	}
	
	public void setWokerVisible(boolean visible) {
		if (!visible) {
			// Hiding shrinks the window to zero size instead of calling setVisible. Passing true
			// leaves the bounds unchanged.
			setBounds( 0 , 0 , 0, 0);
		}
	}	
	
	public abstract void executeActionDo();
	public abstract void executeActionDone();
	private int windowH = 200;
	private int windowW = 400;
	private KPanel ContentPan = null;	
	private JLabel work;
	public dialogBackgroundWorker() {
		initialize();
	}

	private void initialize() {
		int h = Toolkit.getDefaultToolkit().getScreenSize().height;
    	int w = Toolkit.getDefaultToolkit().getScreenSize().width;
        setBounds( (w-windowW) / 2 , (h-windowH) / 2 , windowW, windowH);
        setContentPane(getContent()); 	
        
        // The worker starts inside the superclass constructor. executeActionDo can therefore run
        // before a subclass's own field initializers and constructor body have finished.
        BackgroundWorker worker = new BackgroundWorker(this){
			@Override
			void BackgroundMetodDo() {
          		executeActionDo();
			}        	
            @Override
			void BackgroundMetodDone() {
            	executeActionDone();
			}
		};
        worker.execute();        
	}

	private JPanel getContent() {
		ContentPan = new KPanel();	
		ContentPan.setLayout(null);
        // Work set
		work = new JLabel();
        work.setIcon(C.imageWork);
        work.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(work, 0, 0, 100, 100);
		// Title
		title = new JLabel();
		title.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(title, 0, 0, 100, 20);
        // Cancel
		bCancel = new KPanel();
		// Stays hidden until setButtonCancelVisible(true) is called. The mouse listener only
		// changes its shade while the pointer is over it.
		bCancel.setVisible(false);
		bCancel.setLayout(null);
		bCancel.setBorder( BorderFactory.createLineBorder(new Color(100, 100, 100),1));
		bCancel.addMouseListener(new MouseListener() {
			public void mousePressed(MouseEvent me) {
			}
			public void mouseReleased(MouseEvent me) { 
			}
			public void mouseEntered(MouseEvent me) { 
				bCancel.setBackground(new Color(200, 200, 200));
			}
			public void mouseExited(MouseEvent me) { 
				bCancel.setBackground(new Color(225, 225, 225));
			}
			public void mouseClicked(MouseEvent me) {
				me.getButton();
			}
		});
		JLabel icon; 
		icon = new JLabel(C.imageRemove); 
		bCancel.addComponent(icon, 0, 0, 25, 100);
		icon = new JLabel(Lang.getCaption("Kcancel")); 
		bCancel.addComponent(icon, 25, 0, 75, 100);
		ContentPan.addComponent(bCancel, 80, 87, 19, 11);		
		return ContentPan;		
	}
}
