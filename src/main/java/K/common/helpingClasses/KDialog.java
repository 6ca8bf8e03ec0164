package K.common.helpingClasses;

import K.C;
import K.Lang;

import V.Access;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Modal dialog centred over C.mainFrame, sized as a percentage of it.
 */
public class KDialog extends JDialog {
	/**
	 * is true, if is ok to close the dialog,
	 * is set to false, if some entries are changed, but not saved,
	 * and then we ask for saving or cancel or dismiss the changes.
	 */
	protected boolean changesAreSaved = true;
	public KPanel mainPanel;

	/**
	 * 
	 * @param ttl - хайдинг
	 * @param cWidth - % ширины от главного окошка
	 * @param cHeight - % высоты от главного окошка
	 */
	public KDialog(String ttl, int cWidth, int cHeight) {
		super(C.mainFrame, ttl, true);
		// Integer arithmetic truncates before round, e.g. 1003 px at 50% gives 501.
		int width = Math.round(C.mainFrame.getWidth()*cWidth/100);
		int height = Math.round(C.mainFrame.getHeight()*cHeight/100);
		setBounds(C.mainFrame.getX()+(C.mainFrame.getWidth()-width)/2,
			C.mainFrame.getY()+(C.mainFrame.getHeight()-height)/2, 
			width, height);
		mainPanel = new KPanel();
		// Null layout: every child needs explicit bounds.
		mainPanel.setLayout(null);
		getContentPane().add(mainPanel);
		// The close button only asks the listener below, so that its veto holds.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			// Subclasses veto closing by overriding confirmBeforeExit.
			public void windowClosing(WindowEvent we) {
				if (confirmBeforeExit())
					dispose();
			}
		});
	}

	public void showIt() {
		// Runs before setVisible because a modal setVisible blocks until the dialog closes.
		initialize();
		setVisible(true);
	}

	protected void initialize() {}
	
	public boolean confirmBeforeExit() {
		return true;
	}
	
	public void setNewHeight(int newHeight) {
		mainPanel.setSize(mainPanel.getWidth(), newHeight);
		setFrameSizeFromPanel();
	}
	
	/**
	 * установка ширины и высоты диалогового окошка по её mainPanel'e
	 */
	public void setFrameSizeFromPanel() {
		// The +10 and +28 leave room for the window border and title bar.
		setSize(mainPanel.getWidth()+10, mainPanel.getHeight()+28);
	}
	
	protected void saveFormWithSwing() {
		new KSwingWorker() {
			// saveForm runs on a worker thread, not on the event thread.
			protected Boolean doInBackground() throws Exception {
				return KDialog.this.saveForm();
			}
		}.execute();
	}

	/**
	 * описать процедуру записи данных в БД
	 * по завершении, если нужно закрыть диалог, поставить changesAreSaved = true;
	 */
	protected boolean saveForm() {
		return true;
	}

	/**
	 * описать процедуру записи данных в БД
	 * по завершении, если нужно закрыть диалог, поставить changesAreSaved = true;
	 */
	protected boolean saveAsNew() {
		return true;
	};

	/**
	 * метод, перезаполняющий форму дефолтными значениями
	 */
	protected void clearForm() {
		C.clearForm(mainPanel);
	}

	protected void closeDialog() {
		if (!changesAreSaved) {
			// 0 - сохранить, -1 - не сохранять, -2 - отмена
			switch (YesOrNoCancelDialog.showIt(Lang.getCaption("KsaveChanges"), 3, 2)) {
				// Cancel keeps the dialog open with its unsaved changes.
				case -2 : {
					return;
				}
				case -1 : {
					dispose();
					break;
				}
				case 0 : {
					// A failed save keeps the dialog open with its changes.
					if (saveForm())
						dispose();
					break;
				}
			}
		}
		else
			dispose();
	}
	//-------------------- KeyListener -------------------- //
	// Добавить получившийся листенер на каждый текст филд,
	// который нужен -
	// при каждом нажатии enter форма сохраняется тут же,
	// при каждом нажатии esc происходит закрытие диалогового окошка
	//---------------------------------------------------- //
	/**
	 * метод для добавления на внутренние контейнеры КейЛистенера
	 * @param container
	 * @param keyListener
	 */
	protected void addKeyListenerToAllComponents(Container container,
		KeyListener keyListener) {
		// Recurses so that fields inside nested panels get the listener too. Each container
		// receives it as well.
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			comp.addKeyListener(keyListener);
			if (comp instanceof Container)
				addKeyListenerToAllComponents((Container)comp,
					keyListener);
		}
	}

	protected KeyListener keyListener = new KeyListener() {
		public void keyTyped(KeyEvent ke) {
			switch (ke.getKeyChar()) {
				// Enter only saves and does not close, while Escape goes through the
				// unsaved-changes prompt.
				case 10 /*enter*/: {
					saveForm();
					break;
				}
				case 27 /*escape*/: {
					closeDialog();
					break;
				}
			}
		}

		public void keyPressed(KeyEvent ke) {
		}

		public void keyReleased(KeyEvent ke) {
		}

	};
	//--------------------- готовые кнопки ---------------------//
	//------------------------ Кнопка ВЫХОД ------------------------//
	/**
	 * метод, дающий кнопку выхода
	 * @return
	 */
	public JButton getExitButton() {
		JButton exitButton = new JButton(Lang.getCaption("exit"),
			C.imageExit);
		exitButton.addActionListener(getActionListenerExit());
		return exitButton;
	}

	protected ActionListener getActionListenerExit() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		};
	}
	//------------------------ Кнопка ПРОСМОТР ------------------------//
	/**
	 * метод, ДающИЙ кнопку просмотра
	 * @return
	 */
	public JButton getViewButton() {
		JButton exitButton = new JButton(Lang.getCaption("Ksend"));
		exitButton.addActionListener(getActionListenerView());
		return exitButton;
	}

	protected ActionListener getActionListenerView() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Access.getKassa();
			}
		};
	}
}
