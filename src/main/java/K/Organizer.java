/*
 * Shows one day's notes in an internal frame and lets the user add, edit, delete and tick them
 * off. Notes are stored as a text row in organizer_text and one or more organizer rows that point
 * to it by textid. Rows are loaded into dtmNotes for the logged-in user and that user's groups.
 * The fields itIsInserting, changesAreSaved and newNoteTextId form the editor's mode and are
 * shared by the buttons, listeners and enterData. Closing the frame opens the next overdue day,
 * re-arms the timer that opens today's organizer, and colours the day in the left panel's
 * calendar.
 */
package K;

import K.common.helpingClasses.AnythingTableModel;
import K.common.helpingClasses.FieldWithSelection;
import K.common.helpingClasses.JTableWithToolTip;
import K.common.helpingClasses.KCalendar;
import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KInternalFrame;
import K.common.helpingClasses.KPanel;
import K.common.helpingClasses.KTableHeaderRendereLeftAlignment;
import K.common.helpingClasses.YesOrNoCancelDialog;

import connection.MyCon;
import connection.Mysql;
import connection.Password;
import connection.ValuePair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class Organizer extends KInternalFrame
{
	/**
	 * Column indexes of dtmNotes; they must match the order of the class and caption arrays given
	 * to AnythingTableModel in the constructor.
	 */
	public static final int iNoteId            = 0;
	public static final int iNoteTime         = 1;
	public static final int iNotePerformed    = 2;
	public static final int iNoteNote         = 3;
	public static final int iForUser          = 4;
	public static final int iFromUserId       = 5;
	public static final int iFromUserName     = 6;





/**
 * Starting bounds as fractions of the main frame: x and y at 8%, width 34%, height 62%. For a
 * 1000x800 main frame this gives (80, 64, 340, 496).
 */
public                  Rectangle            organizerCoords = new Rectangle ((int)Math.round (C.mainFrame.getWidth() * 0.08), (int)Math.round (C.mainFrame.getHeight() * 0.08),
																			  (int)Math.round (C.mainFrame.getWidth() * 0.34), (int)Math.round (C.mainFrame.getHeight() * 0.62));
/**
 * itIsInserting true means the text pane holds a new note; false means it holds the note keyed by
 * newNoteTextId. changesAreSaved false makes checkOnSaveChanges ask before the pane is
 * overwritten.
 */
public                  boolean              itIsInserting = true,
                                             changesAreSaved = true;
/**
 * Key of organizer_text.id for the note being edited or inserted; set by editCurrentNote, by
 * enterData for a new note, and replaced by enterNewNote on a duplicate key.
 */
Long newNoteTextId;
public                  KDate                date;
KPanel                                       mainPanel;
JComboBox                                    jcbTime;
FieldWithSelection                           fwsUser,
                                             fwsGroup;
JTextPane                                    jtfText;
JScrollPane                                  jscrollText;
JButton                                      buttonEnter,
                                             buttonClear,
                                             buttonExit;
AnythingTableModel dtmNotes;
JTable                                       jtNotes;
JScrollPane                                  jscrollNotes;

public JLabel                                      jlDate;


/**
 * The day number comes from the button text, and month and year come from the left calendar, whose
 * month chooser is zero-based, hence the +1. Day "7" with month 2 and year 2020 gives "7.3.2020".
 * A KDate whose date stays null only produces a warning.
 */
public static void showOrganizer (JButton button)
{
	if (button == null) return;
	KDate date = new KDate (button.getText () + "." + 
		((C.leftPanel.calendar.getMonthChooser ().getMonth () + 1) + "") + "." + 
		(C.leftPanel.calendar.getYearChooser ().getYear () + ""));
	if ((date != null) && (date.date != null))
		new Organizer (date);
	else
		JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KdayUndetermined"), "", JOptionPane.WARNING_MESSAGE);
}



Organizer (KDate date)
{
	super (Lang.getCaption ("Korganizer") + ": " + date.toString ());
	this.date = date;
	// Opening today's organizer stops the running timer; closing this frame builds a new one from
	// the notes then in dtmNotes.
	if (date.equalsByDate (new Date ()) && (C.timerOrganizer != null) && C.timerOrganizer.isRunning ())
		C.timerOrganizer.stop ();

	setBounds (organizerCoords);

	mainPanel = new KPanel ();
	// Null layout: every child is placed from the numbers given to addComponent, and
	// componentListener calls relocateComponents on each resize.
	mainPanel.setLayout (null);
	getContentPane ().add (mainPanel);

	jlDate = new JLabel(Lang.getCaption ("Korganizer") + ": " + date.toString (), JLabel.CENTER);
	mainPanel.addComponent (jlDate, 24, 0.5f, 52, 3, 1, C.fontSize + 1);

	JButton buttonPrev = new JButton (Lang.getCaption ("VbuttonPrev"));
	buttonPrev.setActionCommand ("prev");
	buttonPrev.addActionListener (buttonPrevNextClicked);
	mainPanel.addComponent (buttonPrev, 2, 0.5f, 21, 4);

	JButton buttonNext = new JButton (Lang.getCaption ("VbuttonNext"));
	buttonNext.setActionCommand ("next");
	buttonNext.addActionListener (buttonPrevNextClicked);
	mainPanel.addComponent (buttonNext, 77, 0.5f, 21, 4);

	// Fields start where the labels end (0.5 + 20 = 20.5), and their width of 99 - fieldX makes
	// them end at 99; each form row takes 4 units of y.
	float labelX = 0.5f,
	    labelWidth = 20,
	    fieldX = labelX + labelWidth;
	int y = 5;
	mainPanel.addComponent (new JLabel (Lang.getCaption ("Ktime"), JLabel.LEFT), labelX, y, labelWidth, 4, 1);   // время
	jcbTime = makeTimeComboBox ();
	jcbTime.setEditable (true);
	mainPanel.addComponent (jcbTime, fieldX, y, 16, 4);
	y += 4;

	mainPanel.addComponent (new JLabel (Lang.getCaption ("KForGroup"), JLabel.LEFT), labelX, y, labelWidth, 4, 1);      // для группы
	// W.dicUserRangs is filled here before it becomes the list behind fwsGroup.
	W.makeDicUserRangs ();
	fwsGroup = new FieldWithSelection (W.dicUserRangs,
	                                   new int [] {1},
		               new float [] {0, 0.1f, 0.9f},
		               new int [] {0, 2, 1});
	mainPanel.addComponent (fwsGroup, fieldX, y, 99-fieldX, 4);
	y += 4;

	mainPanel.addComponent (new JLabel (Lang.getCaption ("KForUser"), JLabel.LEFT), labelX, y, labelWidth, 4, 1);      // для пользователя
	fwsUser = new FieldWithSelection (W.getDicUsers (), 
		               new int [] {2, 4},
		               new float [] {0, 0.1f, 0.9f},
		               new int [] {0, 2, 1});
	mainPanel.addComponent (fwsUser, fieldX, y, 99-fieldX, 4);
	y += 4;

	JLabel jlNewNote = new JLabel ("<html><body>" + Lang.getCaption ("KnewNote"), JLabel.LEFT);
	jlNewNote.setVerticalAlignment (JLabel.TOP);
	mainPanel.addComponent (jlNewNote, labelX, y, labelWidth, 24, 1);                                // новая заметка
	jtfText = new JTextPane ();
	jscrollText = new JScrollPane (jtfText);
	// Every insert or removal in the pane recomputes changesAreSaved through flagChangesAreSaved.
	jtfText.getDocument ().addDocumentListener (noteDocumentListener);
	mainPanel.addComponent (jscrollText, fieldX, y, 99-fieldX, 24);
	y += 24;

	buttonEnter = new JButton (Lang.getCaption ("Kenter"), C.imageOK);
	buttonEnter.addActionListener (buttonEnterClicked);

	buttonClear = new JButton (Lang.getCaption ("Kclear"), C.imageClear);
	buttonClear.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e)
		{
			jtfText.setText ("");
		}
	});

	buttonExit = new JButton (Lang.getCaption ("exit"), C.imageExit);
	buttonExit.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e)
		{
			closeFrame ();
		}
	});

	JButton[] buttons = new JButton [] {buttonEnter, buttonClear, buttonExit};
	int buttonWidth = 30,
	    buttonGap = 2,
	    buttonHeight = 4;
	// The three buttons share one row at y; y then moves past them plus a gap of 1.
	mainPanel.drawButtons (buttons, y, buttonWidth, buttonHeight, buttonGap);
	y += buttonHeight + 1;

	// таблица заметок
	dtmNotes = new AnythingTableModel (new Class [] {Long.class, Date.class, Boolean.class, String.class, Integer.class, Integer.class, String.class},
		                            new String [] {Lang.getCaption ("id"), Lang.getCaption ("Ktime"), Lang.getCaption ("Kperformed"), Lang.getCaption ("Knote"), "for_user", "from_user_id", Lang.getCaption ("KfromUser")});
	// Model column classes follow the iNote* indexes: id, time, performed, text, for_user,
	// from_user_id and sender name.
	jtNotes = new TableNotes (dtmNotes);
	jtNotes.getColumnModel ().getColumn(1).setCellRenderer (timeCellRenderer);    // время
	jtNotes.getColumnModel ().getColumn(3).setCellRenderer (noteCellRenderer);     // заметка
	int frameHeight = getHeight ();
	// Row height is 8% of the frame height, e.g. 40 px for a 496 px frame; this leaves room for
	// the multi-line text drawn by noteCellRenderer.
	jtNotes.setRowHeight ((int)Math.round (frameHeight * 0.08));
	// The id columns are hidden from view but stay in the model, where the key lookups read them.
	C.hideColumn (jtNotes, 0);                                      // values.id
	C.hideColumn (jtNotes, 5);                                      // values.from_user_id
	C.hideColumn (jtNotes, 4);                                      // values.for_user
	jtNotes.getColumnModel ().getColumn (1).setPreferredWidth (100);                  // время
	jtNotes.getColumnModel ().getColumn (3).setPreferredWidth (800);                   // заметка
	jtNotes.getColumnModel ().getColumn (6).setPreferredWidth (400);                   // от пользователя
	// The performed column shows an icon instead of Boolean text: the small OK image for true, and
	// nothing for false or null.
	jtNotes.getColumnModel ().getColumn (2).setCellRenderer (new DefaultTableCellRenderer ()
	{
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel) super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			label.setText ("");
			label.setHorizontalAlignment (JLabel.CENTER);
			if (((Boolean)value != null) && ((Boolean)value).booleanValue ())
				label.setIcon (C.getImageOkSmall ());
			else
				label.setIcon (null);
			return label;
		}
	});


	jscrollNotes = new JScrollPane (jtNotes);
	mainPanel.addComponent (jscrollNotes, 1, y, 98, 99-y);

	// fillWithData appends rows, so it relies on dtmNotes being empty here.
	fillWithData ();


	// обработчики событий
	jtNotes.addKeyListener (notesKeyListener);
	jtNotes.addMouseListener (notesMouseListener);

	C.mainFrame.resizeMainPanel ();
	mainPanel.addComponentListener (componentListener);
	// With DO_NOTHING_ON_CLOSE, the window's close button goes through closeFrame like the Exit
	// button does, so internalFrameClosedDo runs on both paths.
	setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
	addInternalFrameListener (new InternalFrameAdapter ()
	{
		public void internalFrameClosing (InternalFrameEvent e)
		{
			closeFrame ();
		}
	});

	setVisible (true);
}



 void closeFrame ()
{
	dispose ();
	internalFrameClosedDo ();
}

 /**
  * Three follow-ups run after the frame is disposed. checkOrganizer opens the first later day, up
  * to now, that has pending unshown notes, so overdue days open one after another. For today, the
  * timer is re-armed from this frame's model. The calendar day is then coloured.
  */
 void internalFrameClosedDo ()
{
	// если была активация по таймеру - надо активировать следующую
	KDate nextDate = new KDate (date.date);
	nextDate.increaseDate ();
	checkOrganizer (nextDate);

	// если это органайзер на сегодня - пересоздадим таймер
	if (date.equalsByDate (new KDate ().date))
	{
		C.timerOrganizerModel = dtmNotes;
		createTimerOrganizer ();
	}

	// в календаре покрасим эту дату
	if ((C.leftPanel.calendar.getYearChooser ().getYear () == date.getYear ()) &&
	    (C.leftPanel.calendar.getMonthChooser ().getMonth () == date.getMonth ()))
	{
		// Colour codes are 0 for no notes, 1 when every note is performed and 2 when any note is
		// pending. Rows performed {true, false} give 2.
		int organizerIsSet = 0;
		if (dtmNotes.getRowCount () > 0)
		{
			organizerIsSet = 1;
			for (int i=0; i < dtmNotes.getRowCount (); i++)
				if (! dtmNotes.getBooleanValue (i, iNotePerformed))
				{
					organizerIsSet = 2;
					break;
				}
		}
		C.leftPanel.calendar.setColorForDay(date.getDay(), organizerIsSet);
	}

}



 /**
  * Does nothing unless this frame shows today. Otherwise it replaces the global timer with a
  * one-shot timer for the first pending row, in model order, whose time lies after now. Rows
  * without a time are skipped. If no row qualifies, the old timer stays stopped.
  */
 void createTimerOrganizer ()
{
	KDate now = new KDate ();
	if (! now.equalsByDate (date.date))
		return;
	if (C.timerOrganizer != null)
		C.timerOrganizer.stop ();
	for (int i=0; i < dtmNotes.getRowCount (); i++)
		if (! dtmNotes.getBooleanValue (i, iNotePerformed))
		{
			// найдем первую не сделанную заметку, находящуюся после текущего времени
			Date rowDate = (Date)dtmNotes.getValueAt (i, iNoteTime);
			if (rowDate == null)
				continue;
			if (now.beforeByTime (rowDate))
			{
				// The delay is the difference of the two getTime values, narrowed to int.
				int milliseconds = (int)(rowDate.getTime () - now.date.getTime ());
				C.timerOrganizer = new Timer (milliseconds, timerActionListenerOrganizer);
				C.timerOrganizer.setRepeats (false);
				C.timerOrganizer.start ();
				return;
			}
		}
}

ActionListener timerActionListenerOrganizer =  new ActionListener()
{
	public void actionPerformed (ActionEvent e)
	{
		// When the timer fires, a fresh organizer for the current date is opened.
		new Organizer (new KDate ());
	}
};


 void checkForOrganizerToShowByTimer ()
{
	KDate now = new KDate ();
	for (int i=0; i < C.timerOrganizerModel.getRowCount (); i++)
		if (! C.timerOrganizerModel.getBooleanValue (i, iNotePerformed))
		{
			Date rowDate = (Date)C.timerOrganizerModel.getValueAt (i, iNoteTime);
			if (now.equalsByTime (rowDate))
				;
		}
}



/**
 * The user is asked to save pending changes first; a cancel or a failed save leaves the day
 * unchanged. The shared date is moved in place, the editor is reset to insert mode, and the model
 * is cleared because fillWithData appends.
 */
ActionListener buttonPrevNextClicked = new ActionListener ()
{
	public void actionPerformed (ActionEvent e)
	{
		if (! checkOnSaveChanges ())
			return;

		if (e.getActionCommand ().equals ("next"))
			date.increaseDate ();
		else
			date.decreaseDate ();
		jcbTime.getEditor ().setItem (null);
		jtfText.setText ("");
		itIsInserting = true;
		changesAreSaved = true;
		dtmNotes.setRowCount (0);
		jlDate.setText(Lang.getCaption ("Korganizer") + ": " + date.toString ());
		setTitle (jlDate.getText ());

		fillWithData ();
	}
};


 /**
  * Returns false for a dialog result of -2, or when the user answers Yes and enterData fails. With
  * nothing unsaved, or any other answer, it returns true without saving.
  */
 boolean checkOnSaveChanges ()
{
	if (! changesAreSaved)                                                // пользователь хочет переключаться, а еще не все данные сохранил
		switch (YesOrNoCancelDialog.showIt (Lang.getCaption ("KdoYouWantToSaveData"), 3))
		{
		case -2:
			return false;
		// There is no break: after a successful save, control leaves the switch and returns true.
		case JOptionPane.YES_OPTION:
			if (! enterData ())                                   // если сохранить не удалось - не даем переключаться
				return false;
		}
	return true;
}


DocumentListener noteDocumentListener = new DocumentListener ()
{
	public void insertUpdate (DocumentEvent e)     { flagChangesAreSaved (); }
	public void removeUpdate (DocumentEvent e)     { flagChangesAreSaved (); }
	public void changedUpdate (DocumentEvent e)    { }
};

 void flagChangesAreSaved ()
{
	// Counts as saved only when the pane is empty in insert mode; in edit mode any change to the
	// text marks it unsaved.
	changesAreSaved = jtfText.getText ().length () == 0  &&  itIsInserting;
}



ComponentListener componentListener = new ComponentListener ()
{
	public void componentResized (ComponentEvent ce)
	{
		// Re-applies the positions given to addComponent to the new panel size.
		mainPanel.relocateComponents ();
	}
	public void componentMoved (ComponentEvent ce)            {}
	public void componentHidden (ComponentEvent ce)           {}
	public void componentShown (ComponentEvent ce)            {}
};


 KeyListener notesKeyListener = new KeyListener ()
{
	public void keyTyped (KeyEvent ke)     { }
	public void keyPressed (KeyEvent ke)
	{
		if (ke.getKeyCode () == KeyEvent.VK_ENTER)
		{
			// Consuming Enter stops the table's own Enter key binding from moving the selection
			// before the selected note is loaded for editing.
			ke.consume ();
			editCurrentNote ();
		}
		else if (ke.getKeyCode () == KeyEvent.VK_DELETE)
			deleteCurrentNote ();
	}
	public void keyReleased (KeyEvent ke)  { }
};


 MouseListener notesMouseListener = new MouseListener ()
{
	@Override
	public void mouseEntered (MouseEvent e)  {}
	@Override
	public void mouseExited (MouseEvent e)   {}
	@Override
	public void mouseClicked (MouseEvent e)
	{
		// A left double click edits the note. A single left click on the performed column toggles
		// it.
		if (e.getButton () == MouseEvent.BUTTON1)
		{
			if (e.getClickCount () == 2)
				editCurrentNote ();
			else if ((e.getClickCount () == 1)  &&  (jtNotes.getSelectedColumn () == iNotePerformed))
				toggleNote (jtNotes.getSelectedRow ());
		}
	}
	@Override
	public void mousePressed (MouseEvent e)  {}
	@Override
	public void mouseReleased (MouseEvent e) {}
};

 /**
  * Flips the performed flag in the database and then in the table; selRow is a view row. A null
  * flag is treated as false, so the first click sets it to true.
  */
 boolean toggleNote (int selRow)
{
	if ((selRow < 0) || (selRow >= jtNotes.getRowCount ()))
			return false;
	Boolean notePerformed = (Boolean)jtNotes.getValueAt (selRow, jtNotes.convertColumnIndexToView(iNotePerformed));
	if (notePerformed == null)
		notePerformed = false;
	notePerformed = ! notePerformed;                                // переключим
	// The update matches on textid, so every organizer row linked to this text changes together.
	String query = "update organizer set performed = " + (notePerformed? "1":"0") + " where textid = " + jtNotes.getValueAt (selRow, jtNotes.convertColumnIndexToView(iNoteId));
	// If the update fails, the database is rolled back and the table cell keeps its old value.
	if (! MyCon.executeUpdate (query, Lang.getCaption ("KnoteWasNotUpdated")))
	{
		MyCon.rollback ();
			return false;
	}
	jtNotes.setValueAt (notePerformed, selRow, jtNotes.convertColumnIndexToView(iNotePerformed));
	return true;
}


 /**
  * Needs a selected row, edit access, and any unsaved text resolved. Then the note's time,
  * formatted as HH:mm, goes into the combo editor, its text goes into the pane, and the editor
  * switches to edit mode for that key.
  */
 void editCurrentNote ()
{
	int row = jtNotes.getSelectedRow ();
	if (row < 0)
	{
		JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KyouDidnotChooseNote"), "", JOptionPane.WARNING_MESSAGE);
		return;
	}
	if (! checkOnAccessForEditNote ())
		return;
	if (! checkOnSaveChanges ())
		return ;
	newNoteTextId = (Long)jtNotes.getValueAt (row, jtNotes.convertColumnIndexToView(iNoteId));
	Date time = (Date)jtNotes.getValueAt (row, jtNotes.convertColumnIndexToView(iNoteTime));
	DateFormat dateFormat = new SimpleDateFormat ("HH:mm");
	String timeString = (time != null)? dateFormat.format (time): null;
	jcbTime.getEditor ().setItem (timeString);

	jtfText.setText ((String)jtNotes.getValueAt (row, jtNotes.convertColumnIndexToView(iNoteNote)));  // заметка
	// These lines must follow setText, because the document listener fired by setText recomputes
	// changesAreSaved while the old mode is still set. Setting them afterwards counts the freshly
	// loaded note as saved.
	itIsInserting = false;
	changesAreSaved = true;
}


 void deleteCurrentNote ()
{
	// The view row is mapped to a model row because the removal below acts on dtmNotes.
	int row = jtNotes.convertRowIndexToModel (jtNotes.getSelectedRow ());
	if (row < 0  ||  row >= dtmNotes.getRowCount ())
		return ;
	if (! checkOnAccessForEditNote ())
		return ;
	// The note is deleted only on an explicit Yes.
	if (YesOrNoCancelDialog.showIt (Lang.getCaption ("KdoYouWantToDeleteNote"), 3) != JOptionPane.YES_OPTION)
		return ;
	Long idToDelete = (Long)dtmNotes.getValueAt (row, iNoteId);  /* id */
	// The connection gets back the auto-commit it had, after the commit or the rollback.
	boolean autoCommit = MyCon.getAutoCommit ();
	boolean deleted = deleteNote (idToDelete);
	MyCon.setAutoCommit (autoCommit);
	if (deleted)
		dtmNotes.removeRow (row);
}


 /**
  * Only notes whose for_user equals the logged-in user may be edited or deleted. Notes received
  * through a group, and rows with a null for_user, are refused with a warning.
  */
 boolean checkOnAccessForEditNote ()
{
	int row = jtNotes.getSelectedRow ();
	if (row < 0)
		return false;
	Integer userId = (Integer)jtNotes.getValueAt (row, jtNotes.convertColumnIndexToView(iForUser));
	if ((userId == null) || (userId.intValue () != Password.userid))
	{
		JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KyouDon'tHaveAccessToEditThisNote"), "", JOptionPane.WARNING_MESSAGE);
		return false;
	}
	return true;
}


 /**
  * Deletes the text row and every organizer row pointing to it in one transaction. If any step,
  * including the commit, fails, everything is rolled back. Auto-commit is left off;
  * deleteCurrentNote restores it.
  */
 boolean deleteNote (Long noteId)
{
	if (! MyCon.setAutoCommit (false))
		return false;

	// удаляем ключ
	ValuePair[] valuesWhere = new ValuePair [] {new ValuePair ("id", noteId)};
	if (! Mysql.makeDelete ("organizer_text", valuesWhere))
	{
		MyCon.rollback ();
		return false;
	}
	// удаляем все заметки, содержащие этот ключ
	valuesWhere = new ValuePair [] {new ValuePair ("textid", noteId)};
	if (! Mysql.makeDelete ("organizer", valuesWhere))
	{
		MyCon.rollback ();
		return false;
	}
	if (! MyCon.commit ())
	{
		MyCon.rollback ();
			return false;
	}
	return true;
}


 /**
  * Loads this date's notes into dtmNotes, one row per result, for the logged-in user or any of the
  * user's groups. Returns false when there is no user id or on an SQL error; rows read before the
  * error stay in the model.
  */
 boolean fillWithData ()
{
	MyCon.checkConectionAndStatement ();
	Integer doctorId = Password.userid;
	if (doctorId == null)
		return false;

	/* заметки  */
	String query = "select textid, time, performed, text, for_user, userid from organizer join organizer_text on textid = id where date ='" + date.toMysqlString () + "' and (for_user = " + doctorId + getWhereForGroup () + ")";
	MyCon.executeQuery(query);
	try {
		while (MyCon.resultset1.next ())
	    {
	    	int row = dtmNotes.getRowCount ();
	    	dtmNotes.setRowCount (row + 1);
	    	dtmNotes.setValueAt (new Long (MyCon.resultset1.getLong (1)), row, iNoteId);
	    	dtmNotes.setValueAt (MyCon.resultset1.getTime (2), row, iNoteTime);
	    	// Only 1 counts as performed; SQL NULL is read as 0 and becomes false.
	    	dtmNotes.setValueAt (new Boolean (MyCon . resultset1.getInt (3) == 1), row, iNotePerformed);
	    	dtmNotes.setValueAt (MyCon.resultset1.getString (4), row, iNoteNote);
	    	dtmNotes.setValueAt (new Integer (MyCon . resultset1.getInt ( 5 ) ), row, iForUser);

			Long fromUserId = MyCon.resultset1.getLong (6);
			dtmNotes.setValueAt (fromUserId, row, iFromUserId);
			// The sender's name joins columns 2 and 4 of the user dictionary; if the id is not
			// found, the name cell stays empty.
			int rowFromUser = W.dicUsers.dtm.getKeyRow (fromUserId, 0);
			if (rowFromUser > -1)
				dtmNotes.setValueAt (W.dicUsers.dtm.getValueAt (rowFromUser, 2) + " " + W.dicUsers.dtm.getValueAt (rowFromUser, 4), row, iFromUserName);
		}

		return true;
	} catch (SQLException ev) {
    	MyCon.showError (ev, "KerrorLoadingOrganazer", query);
	}
	return false;
}



ActionListener buttonEnterClicked = new ActionListener ()
{
	public void actionPerformed (ActionEvent e)
	{
		enterData ();
	}
};


/**
 * Returns null for an empty editor. Text that cannot be parsed with the HH:mm pattern also returns
 * null, after a warning, so the caller has to check the raw text to tell the two cases apart.
 */
Date getTimeFromComboBox (JComboBox box)
{
	String st = (String)box.getEditor ().getItem ();
	if (st == null  ||  st.equals (""))
		return null;
	DateFormat dateFormat = new SimpleDateFormat ("HH:mm");
	try
	{
		return dateFormat.parse (st);
	}
	catch (Exception ex) {JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KyouEnteredIncorrectTime"), "", JOptionPane.WARNING_MESSAGE); return null;}
}



/**
 * Saves the editor's note in one transaction. In edit mode, the old text and organizer rows are
 * deleted first, and the text is re-inserted under the same key. In insert mode, a new key is
 * taken. An organizer row is then written with date, time, author, recipient, group, key and
 * flags. Afterwards the table is updated unless the note went to another user, and the editor is
 * reset. Returns true only when everything succeeded.
 */
public boolean enterData ()
{
	String query = null; // просто так, чтобы была
	Date time = getTimeFromComboBox (jcbTime);
	String timeEntered = (String)jcbTime.getEditor ().getItem ();
	// Text that was typed but did not parse stops the save; the warning has already been shown. An
	// empty time is allowed and is stored as NULL.
	if ((time == null) && (timeEntered != null) && ! timeEntered.equals (""))
		return false;
	String note = jtfText.getText ();
	// нужно ли вобще что-то вставлять?
	if (note.length ()  ==  0)
		if (YesOrNoCancelDialog.showIt (Lang.getCaption ("KdidnotFillNote"), 3) != JOptionPane.YES_OPTION)
			return false;

	// The connection gets back the auto-commit it had, after the commit or the rollback.
	boolean autoCommit = MyCon.getAutoCommit ();
	try
	{
		MyCon.connection1.setAutoCommit (false);

		if (! itIsInserting)
			// Mysql.makeDelete would commit the delete; here it waits for the note entered again below.
			for (String delete : new String [] {"delete from organizer_text where id = ?", "delete from organizer where textid = ?"})
			{
				PreparedStatement statement = MyCon.connection1.prepareStatement (delete);
				statement.setLong (1, newNoteTextId);
				statement.executeUpdate ();
				statement.close ();
			}

		if (itIsInserting)
		{
			newNoteTextId = Mysql.getNewId ("organizer_text", "id");
			// Error 1062 means enterNewNote has already taken a new key, so the next pass retries
			// with it. There are at most five attempts (counter 0 to 4). A result of 0 leaves the
			// loop.
			int counter = 0;
			// при дублировании ключа повторяем вставку, не более 5 раз
			while ((counter++) < 5)
			{
				int enterResult = enterNewNote ();
				if (enterResult == 1062)  // запись дублируется
	        ;
	      else if (enterResult == -1)
				{
					MyCon.rollback ();
					return false;
				}
				else
					break;
			}
		}
		else
		{
			// Edit mode keeps the same key, so any non-zero result, 1062 included, rolls back.
			if (enterNewNote () != 0)
			{
				MyCon.rollback ();
				return false;
			}
		}

		Time sqlTime = (time != null)? new java.sql.Time (time.getTime ()): null;
		ValuePair[] values;
		// Group row 0 stores a NULL group; any other selected row stores that row's id.
		Long groupId = (fwsGroup.getSelectedRowInModel () != 0)? (Long)fwsGroup.getValueAt (0): null;
		Long forUserLong = (Long)fwsUser.getValueAt (0);
		Integer forUser;
		// With no user chosen, the note is addressed to its author.
		if (forUserLong == null)                                    
			forUser = Password.userid;
		else
			forUser = forUserLong.intValue ();
		int performed = 0;
		// The old organizer rows were deleted above, so an edited note copies its performed flag
		// from the displayed row into the new row.
		if (! itIsInserting)
		{
			int editedRow = dtmNotes.getKeyRow (newNoteTextId, iNoteId);
			if ((editedRow > -1) && dtmNotes.getBooleanValue (editedRow, iNotePerformed))
				performed = 1;
		}
		values = new ValuePair [] {new ValuePair ("date", date.date), new ValuePair ("time", sqlTime), new ValuePair ("userid", Password.userid),  new ValuePair ("for_user", forUser),
			                        new ValuePair ("groupid", groupId), new ValuePair ("textid", newNoteTextId), new ValuePair ("performed", performed), new ValuePair ("shown", 0)};
		if (! Mysql.makeInsert ("organizer", values))
		{
			MyCon.rollback ();
			return false;
		}
		MyCon.connection1.commit ();
	}
	catch (SQLException e)
	{
		MyCon.rollback (false);
		MyCon.showError (e, Lang.getCaption ("KerrorInsertingNote"), query);
		return false;
	}
	finally
	{
		MyCon.setAutoCommit (autoCommit);
	}

	// насколько все удачно получилось ...
	Long forUserLong = (Long)fwsUser.getValueAt (0);
	// A note addressed to another user is not shown in this table; only a confirmation message
	// appears.
	if ((forUserLong != null) && (forUserLong.intValue () != Password.userid))
		JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KnoteForUser") + " " + fwsUser.highlightField.getText () + " " + Lang.getCaption ("KisSaved"), "", JOptionPane.INFORMATION_MESSAGE);
	else
	{
		int row = -1;
		if (itIsInserting)   // добавим новую строчку
		{
			// вставим заметку в список по порядку времени
			for (int i=0; i < dtmNotes.getRowCount (); i++)
			{
				Date dateInRow = (Date)dtmNotes.getValueAt (i, iNoteTime);
				if ((dateInRow != null) && (time != null))
				{
					if (dateInRow.after (time))
					{
						dtmNotes.insertRow (i, new Object[dtmNotes.getColumnCount ()]);
						row = i;
						break;
					}
				}
			}
			if (row < 0)                                                                               // не нужно было вставлять ни в какое место - просто добавляем
			{
				row = dtmNotes.getRowCount ();
				dtmNotes.setRowCount (row + 1);
			}
		}
		else
		{
			// An edited note keeps its position even if its time changed.
			row = dtmNotes.getKeyRow (newNoteTextId, iNoteId);
		}

		if (row < 0)
		{
			JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KerrorRowUndetermined"));
		}
		else
		{
			dtmNotes.setValueAt (time, row, iNoteTime);                                // время
			dtmNotes.setValueAt (note, row, iNoteNote);                                 // заметка

			// The logged-in user is recorded as the sender.
			dtmNotes.setValueAt (Password.userid, row, iFromUserId);            // id
			dtmNotes.setValueAt (Password.userid, row, iForUser);               // for_user, as stored: the note is the user's own

			int userRow = W.dicUsers.dtm.getKeyRow (new Long (Password.userid), 0);
			if (userRow > -1)
				dtmNotes.setValueAt (W.dicUsers.dtm.getValueAt (userRow, 2) + " " + W.dicUsers.dtm.getValueAt (userRow, 4), row, iFromUserName);

			// Only a new row needs its key; an edited row already holds it.
			if (itIsInserting)
				dtmNotes.setValueAt (newNoteTextId, row, iNoteId);
		}
	}

	jcbTime.getEditor ().setItem (null);
	jtfText.setText ("");
	itIsInserting = true;
	changesAreSaved = true;
	return true;
}




/**
 * Inserts the pane's text under newNoteTextId on connection1, so it joins the caller's
 * transaction. Returns 0 on success, and 1062 on a duplicate key after a new key has been fetched.
 * Returns -1 on any other failure, which includes an update that touched no row.
 */
int enterNewNote ()   // вставим в базу текст заметки с ключом newNoteTextId
{
	final String query = "insert into organizer_text (id, text) values(?, ?)";
	try
	{
		MyCon.checkConectionAndStatement ();
		MyCon.preparedStatement1 = MyCon.connection1.prepareStatement(query);
		Mysql.putValue (MyCon.preparedStatement1, newNoteTextId, 1);
  	  Mysql.putValue (MyCon.preparedStatement1, jtfText.getText (), 2);
      if (MyCon.preparedStatement1.executeUpdate () >= 1)
      	return 0;
      else
      	JOptionPane.showMessageDialog (C.mainFrame, Lang.getCaption ("KnoteWasnotEntered"));
	}
	catch (SQLException e)
	{
		if (e.getErrorCode () == 1062)  // запись дублируется - возьмем новый ключ
		{
			newNoteTextId = Mysql.getNewId ("organizer_text", "id");            
			return e.getErrorCode ();
		}
		MyCon.showError (e, Lang.getCaption ("KerrorInsertingNote"), query);
	}
	return -1;
}


/**
 * Recomputes C.fontSize from this frame's height and applies the current bold font to every menu
 * of the main frame's menu bar.
 */
public void setCFont ()
{
	C.setFontMultiplier ();
	C.fontSize = C.getFontSize (getHeight ());
	for (int i = 0; i < C.mainFrame.getJMenuBar ().getMenuCount (); i++)
		C.mainFrame.getJMenuBar ().getMenu (i).setFont (C.getCurrentBoldFont ());

}



                        /**
                         * Shows a time as zero-padded HH:mm, e.g. 9:05 becomes "09:05". A null
                         * value keeps the default renderer's output.
                         */
                        DefaultTableCellRenderer                timeCellRenderer
                        = new DefaultTableCellRenderer ()
{
	public
	Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel label = (JLabel)super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
		if (value != null)
		{
			GregorianCalendar cal = new java.util.GregorianCalendar ();
			cal.setTime ((Date)value);
			int hour = cal.get (Calendar.HOUR_OF_DAY),
			    minute = cal.get (Calendar.MINUTE);
			label.setText (((hour < 10)? "0"+hour: hour) + ":" + ((minute < 10)? "0"+minute: minute));
			label.setHorizontalAlignment (JLabel.CENTER);
		}
		return label;
	}
};




                        /**
                         * A new JTextPane per cell lets long notes wrap inside the tall rows. The
                         * label's font and background are copied so selection shading carries
                         * over.
                         */
                        DefaultTableCellRenderer                noteCellRenderer
                        = new DefaultTableCellRenderer ()
{
	public
	Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JLabel label = (JLabel)super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
		JTextPane pane = new JTextPane ();
		pane.setText ((String)value);
		pane.setFont (label.getFont ());
		pane.setBackground (label.getBackground ());
		return pane;
	}
};


public static void checkOrganizer ()
{
	checkOrganizer (null);
}
/**
 * Opens the organizer for the earliest date, from the given date up to now, that has notes for
 * this user or the user's groups that are neither performed nor shown. Only the first date is
 * opened; internalFrameClosedDo continues from the day after it. A null date searches from
 * 01.01.1970.
 */
public static void checkOrganizer (KDate date)
{
	if (date == null)
		date  = new KDate ("01.01.1970");
	String query = "select distinct date, performed from organizer where (for_user = " + Password.userid + getWhereForGroup () + ") and (performed is null or performed = 0) and (shown is null or shown = 0) and date>='" + date.toMysqlString () + "' and date<=now() order by date";
	MyCon.resultset1 = MyCon.executeQuery (query, Lang.getCaption ("KorganizerIsNotRead"));
	try
	{
		if (MyCon.resultset1.next ())
			new Organizer (new KDate (MyCon.resultset1.getDate (1)));
		else
			return;
	}
	catch (SQLException se) { MyCon.showError (se, Lang.getCaption ("KorganizerIsNotRead"), query); }
}

/**
 * Colours the days of the calendar's month as internalFrameClosedDo colours one day: 1 all notes
 * performed, 2 at least one not performed.
 */
public static void setColorsOfMonth (KCalendar calendar)
{
	calendar.clearColors ();
	// min(ifnull(performed, 0)) is 1 for a day only when every note that day is performed, e.g.
	// flags 1 and 0 give 0 and so colour 2. MySQL months are 1-based, hence the +1 on the
	// chooser's month. Days without rows keep the cleared colour.
	String query = "select dayofmonth(date), min(ifnull(performed, 0)) from organizer where (for_user = ?" + getWhereForGroup () + ") and year(date) = ? and month(date) = ? group by date";
	PreparedStatement statement = null;
	try
	{
		statement = MyCon.connection1.prepareStatement (query);
		statement.setInt (1, Password.userid);
		statement.setInt (2, calendar.getYearChooser ().getYear ());
		statement.setInt (3, calendar.getMonthChooser ().getMonth () + 1);
		ResultSet resultSet = statement.executeQuery ();
		while (resultSet.next ())
			calendar.setColorForDay (resultSet.getInt (1), (resultSet.getInt (2) == 1)? 1: 2);
	}
	catch (SQLException se) { MyCon.showError (se, Lang.getCaption ("KorganizerIsNotRead"), query); }
	finally
	{
		if (statement != null)
			try { statement.close (); } catch (SQLException ce) { }
	}
}



/**
 * Returns one " or groupid = r" term per rank of the user, or "" when the user has no rank. The
 * callers place the result inside the parentheses that follow for_user.
 */
static String getWhereForGroup ()
{
	if (Password.userRang == null)
		return "";
	StringBuffer queryWhere = new StringBuffer ("");
	for (int i = 0; i < Password.userRang.rangs.size (); i++)
	{
		queryWhere.append (" or groupid = " + Password.userRang.rangs.get (i).toString ());
	}
	return queryWhere.toString ();
}







/**
 * A blank entry, then every half hour from 08:00 to 18:30: 22 times. The box is made editable, so
 * other times can be typed.
 */
JComboBox makeTimeComboBox ()
{
	final int startHour = 8,
	    endHour = 19,
	    minuteStep = 30;
	JComboBox box = new JComboBox ();
	box.addItem ("");
	int hour = startHour,
	    minute = 0;
	while (hour < endHour)
	{
		String hourSt = String.valueOf (hour);
		if (hourSt.length () < 2)
			hourSt = "0" + hourSt;
		String minuteSt = String.valueOf (minute);
		if (minuteSt.length () < 2)
			minuteSt = "0" + minuteSt;
		String item = hourSt + ":" + minuteSt;
		box.addItem (item);
		minute += minuteStep;
		if (minute >= 60)
		{
			hour ++;
			minute = 0;
		}

	}
	return box;
}






/**
 * Starts with a blank entry with id 0, then every rank whose value is not 1. groupIds runs
 * parallel to the items, so entry i has id groupIds.get(i).
 */
public static ComboBoxGroup makeGroupComboBox ()
{
	ComboBoxGroup combo = new ComboBoxGroup ();
	combo.addItem ("", 0);
	for (int i = 0; i < Password.userRangs.length; i++)
		if (((Integer)Password.userRangs[i].value).intValue () != 1)
			combo.addItem (Password.userRangs[i].field, ((Integer)Password.userRangs[i].value).intValue ());
	return combo;
}

static class ComboBoxGroup extends JComboBox
{
public ArrayList<Integer> groupIds = new ArrayList<Integer> ();
	public ComboBoxGroup ()
	{
		super ();
	}
	/**
	 * Only this two-argument addItem keeps groupIds in step with the items; the inherited
	 * one-argument addItem adds no id.
	 */
	public void addItem (Object item, int rang)
	{
		super.addItem (item);
		groupIds.add (rang);
	}
}


/**
 * Table with a left-aligned header renderer on each column, and rows coloured by whether the note
 * has a time.
 */
class TableNotes extends JTableWithToolTip
{
/**
 * Foreground used for rows that have no time.
 */
final Color                colorWithoutTime = new Color (10, 150, 210);
	public TableNotes (DefaultTableModel dtm)
	{
		super (dtm);
		KTableHeaderRendereLeftAlignment colorHeadersRenderer = new KTableHeaderRendereLeftAlignment (this, C.font);
		for (int i = 0; i < getColumnCount (); i++)
			getColumnModel ().getColumn (i).setHeaderRenderer (colorHeadersRenderer);
	}

	public Component prepareRenderer (TableCellRenderer renderer,int rowIndex, int vColIndex)
	{
		Component comp = super.prepareRenderer (renderer, rowIndex, vColIndex);
		// Model column 1 is the time; a null time paints the row in colorWithoutTime, otherwise in
		// black.
		if (getValueAt (rowIndex, convertColumnIndexToView(1) ) == null)
			comp.setForeground (colorWithoutTime);
		else
			comp.setForeground (Color.black);
		return comp;
	}
}


}
