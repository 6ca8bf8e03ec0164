/*
 * Shows a modal, fixed-size, centred registration dialog with a logo, two static contact blocks
 * and the registration text read from the main setup named RegInfo. Double-clicking the first
 * contact block opens the desktop mail client. The Registration button calls checkRegInfo, which
 * inspects that text's bytes and reports whether registration succeeded. On failure it also
 * replaces the info label with an unregistered caption. The text is read once, while the content
 * is built, and checkRegInfo works on that stored copy.
 */
package V.frames;

import K.C;
import K.Lang;
import K.common.helpingClasses.KPanel;

import V.Access;
import V.Setups;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class dialogRegInfo extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private int windowH = 400;
	private int windowW = 400;
	private KPanel ContentPan = null;
	private KPanel RegPan = null;
	
	/**
	 * Filled in getContent and read later by checkRegInfo; it falls back to an empty string when
	 * the setup read throws.
	 */
	String sRegInfo;
	JLabel lOwnerInfo;
	private JButton bRegistration;
	private JButton bCancel;

	public dialogRegInfo(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setTitle(Lang.getCaption("VregInfo"));
		setModal(true);
		setResizable(false);
		//размеры экрана
		int h=Toolkit.getDefaultToolkit().getScreenSize().height;
		int w=Toolkit.getDefaultToolkit().getScreenSize().width;
		// размеры и расположение диалога по центру экрана
		setBounds((w-windowW)/2,(h-windowH)/2,windowW,windowH);
		setContentPane(getContent());


	}

	private JPanel getContent() {
		if (ContentPan == null) {
			ContentPan = new KPanel();
			}
		ContentPan.setLayout(null);

		JLabel lLogo = new JLabel();
		lLogo.setIcon(C.imageWork);
		lLogo.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(lLogo,0,0,30,30);

		JLabel lExecutor=new JLabel();
		lExecutor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		lExecutor.setText("<html><font style=\"font-family:'times new roman';font-size:10px;\">Разработчик:<br>Иванов И.И. <a href=\"http://www.developer.example\">dev@developer.example</a></font></html>");
		lExecutor.setVerticalAlignment(SwingConstants.TOP);
		lExecutor.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent me){
				// Only a double click with button 1 opens mail; both operands are plain
				// comparisons, so the non-short-circuit & gives the same result as &&.
				if ((me.getButton() == 1) & (me.getClickCount() == 2)) {
					try{
				    Desktop desktop = Desktop.getDesktop();
				    // Desktop.mail can throw where the platform does not support it; any exception
				    // shows the registration error caption.
				    desktop.mail(new URI("mailto:dev@developer.example"));
					} catch (Exception exception){
						JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VregError"));
					}
				}
			}
			public void mousePressed(MouseEvent me){}
			public void mouseReleased(MouseEvent me){}
			public void mouseEntered(MouseEvent me){}
			public void mouseExited(MouseEvent me){}
		});
		ContentPan.addComponent(lExecutor,30,0,70,15);

		JLabel lCustomer = new JLabel("<html><font style=\"font-family:'times new roman';font-size:10px;\">AS Example Clinic<br>Street 1, 00000 Town, County<br>Tel: 000 00 00 000</font></html>");
		lCustomer.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		lCustomer.setVerticalAlignment(SwingConstants.TOP);
		ContentPan.addComponent(lCustomer,30,15,70,15);

		JLabel lOwner = new JLabel();
		lOwner.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		lOwner.setHorizontalAlignment(SwingConstants.CENTER);
		ContentPan.addComponent(lOwner,0,35,100,5);

		RegPan = new KPanel();
		RegPan.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		RegPan.setBackground(Color.WHITE);

		lOwnerInfo = new JLabel();
		lOwnerInfo.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Any exception from the setup read, including a failed cast to String, leaves sRegInfo as
		// an empty string.
		try {sRegInfo=(String) Setups.getMainSetupByName("RegInfo", "String");
		} catch (Exception e) {
		sRegInfo="";}
		// Writes the text's bytes, formatted by Access.getHexStringWithDot, to standard output.
		System.out.println("RegInfo: "+Access.getHexStringWithDot(sRegInfo.getBytes()));
		lOwnerInfo.setText(sRegInfo);
		RegPan.addComponent(lOwnerInfo,0,0,100,10);

		ContentPan.addComponent(RegPan,0,40,100,50);

		bRegistration = new JButton(Lang.getCaption("VmenuRegistration"));
		bRegistration.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
			checkRegInfo();
			}
		});
		ContentPan.addComponent(bRegistration, 50,93,29,6);

		bCancel = new JButton(Lang.getCaption("VbuttonCancel"));
		bCancel.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});
		ContentPan.addComponent(bCancel, 80,93,19,6);

		return ContentPan;
	}
	/**
	 * getBytes uses the platform default charset, so the first byte depends on how the text
	 * encodes. Empty text counts as an error. A first byte equal to the fixed value counts as
	 * registered. Any other text shows the error and changes the owner label.
	 */
	public void checkRegInfo(){
		byte[] RegInfoArray=sRegInfo.getBytes();
		if (RegInfoArray.length==0)  {JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VregError"));
				return;
				}
			// The cast turns 0xD1 into the signed byte -47, so it can match the signed array
			// element.
			if (RegInfoArray[0]==(byte)0xD1) {JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VregOk"));
				return;
				}
			JOptionPane.showMessageDialog(C.mainFrame,Lang.getCaption("VregError"));
			// Only the info label changes; sRegInfo keeps its value, so pressing the button again
			// gives the same result.
			lOwnerInfo.setText(Lang.getCaption("VregUnRegVer"));
	}
}
