/*
 * A small window listing search hits, each shown as "index - display name" from the given record
 * array. Picking a line parses the index back out of its text and moves the caller's cmbSelector
 * to that entry; the button only hides the window.
 */
package K.common.helpingClasses.dialer.database;

import K.common.helpingClasses.dialer.database.dataType.Record;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SearchResult extends JFrame implements ActionListener,
		ListSelectionListener {


	private static final long serialVersionUID = -5999734518131034893L;

		JList lstItems = new JList();

		JScrollPane scrollPane = new JScrollPane();

		/**
		 * Button text and window title come from language strings 98 and 42, so LangDialer must be
		 * loaded first.
		 */
		JButton cmdOk = new JButton(LangDialer.getString(98));

		private GUI caller = null;

		String[] foundItems;

		/**
		 * items holds positions into records, and each must be a valid index of that array.
		 */
		public SearchResult(final int[] items, Record[] records, GUI caller) {
			// Initialization variables
			this.caller = caller;
			// Set UI font
			this.getContentPane().setFont(new Font("Verdana", Font.PLAIN, 10));
			// Set program icon
			URL imageURL = SearchResult.class.getResource("images/Search.gif");
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Image image = toolkit.getImage(imageURL);
			this.setIconImage(image);
			// Adding list
			getContentPane().add(scrollPane, BorderLayout.CENTER);
			lstItems.addListSelectionListener(this);
			scrollPane.setViewportView(lstItems);
			// Adding button
			getContentPane().add(cmdOk, BorderLayout.SOUTH);
			cmdOk.addActionListener(this);
			// Filling list
			foundItems = new String[items.length];
			System.out.println(items.length);
			for (int c = 0; c < items.length; c++) {
				// The text format matters: valueChanged recovers the index from everything before
				// " - ".
				foundItems[c] = items[c] + " - "
						+ records[items[c]].getmVisualizzato();
			}
			lstItems.setListData(foundItems);
			// Set title
			this.setTitle(LangDialer.getString(42));
			// Showing form
			this.pack();
			this.setPreferredSize(new Dimension(201, 270));
			this.setVisible(true);
		}

		public void actionPerformed(ActionEvent e) {
			// The window is hidden, not disposed.
			this.setVisible(false);
		}

		public void valueChanged(ListSelectionEvent e) {
			String sel = lstItems.getSelectedValue().toString();
			// For "12 - Rossi", indexOf('-') is 3 and substring(0, 2) gives "12"; the number holds
			// no hyphen, so the first one is always the separator.
			sel = sel.substring(0, sel.indexOf('-') - 1);
			int index = Integer.parseInt(sel);
			// Leaves the combo alone when it already shows that entry.
			if (caller.cmbSelector.getSelectedIndex() != index)
				caller.cmbSelector.setSelectedIndex(index);
		}

	}
