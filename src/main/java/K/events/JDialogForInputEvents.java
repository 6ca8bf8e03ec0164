/*
 * Dialog for writing or editing the text of one event on a fixed date. saveAndDispose picks insert
 * or update from insertEditDelete and runs the query with a commit. Only after success does it
 * update the owning FrameEvents: the table rows, the in-memory event list and, on insert, the
 * day's color. A failed query returns false and leaves the dialog open with the text kept. Before
 * the text goes into the query, single quotes are turned into backticks and backslashes are
 * doubled, so the text stays inside its quoted string.
 */
package K.events;

import K.FrameEvents;
import K.Lang;
import K.common.helpingClasses.JDialogForInput;
import K.common.helpingClasses.KDate;

import connection.MyCon;
import connection.Mysql;
import connection.Password;

import java.awt.Point;

public class JDialogForInputEvents extends JDialogForInput  {
	public final static int CWidth = 400;
	public final static int CHeight = 380;
	
	protected FrameEvents superW;
	protected long id;
	protected KDate date;
	protected int insertEditDelete; // 0 for insert, 1 for edit
		
	//=====================================================================================================================	

	// insertEditDelete: 0 for insert, 1 for update
	public JDialogForInputEvents (FrameEvents superWP, Point point, long idP, String textP, KDate dateP, int insertEditDeleteP) {
		super(point, Lang.getCaption("Kevent"), CWidth, CHeight);
		superW = superWP;
		id = idP;
		date = dateP;
		insertEditDelete = insertEditDeleteP;
		jtpNote.setText(textP);
		// Set right after the loaded text is placed in the pane, so the text the dialog opens with
		// counts as already saved.
		changesAreSaved = true;		
	} // Constructor
	

	//=====================================================================================================================

	
	@Override
	protected void saveAndDispose() {
		// A value other than 0 or 1 skips both branches and closes the dialog without writing
		// anything.
		if (insertEditDelete==0) {
			if (!insertRecord()) {
				return;
			}
		}
		else if (insertEditDelete==1) {
			if (!saveRecord()) {
				return;
			}
		}
		dispose();
	} // saveAndDispose()
	
	//=====================================================================================================================
	
	protected boolean insertRecord() {
		String txt = getTextFromTextPane();
		String query = "insert into events (user_id, date, text) values(" + Password.userid + ", '" + date.toMysqlString() + "', '"
				+ escapeBackslashes(txt) + "')";		
		if (!MyCon.executeUpdateWithCommit(query, "Error entering data.")) {
			return false;
		}
		// Taken straight after the committed insert, so the id belongs to the new row and is
		// reused for the table row and the in-memory event.
		Long lastInsertId = Mysql.getLastInsertedId();
		// Table id 4 marks an event row; JTableEvents checks for this value to tell events from
		// patients and contacts.
		superW.addRow(4, lastInsertId, txt);
		superW.setColorForDay(date.getDay(), 1);
		superW.addToEvents(new CalendarEvent(lastInsertId, date, txt));
		return true;
	} // insertRecord()
	
	//=====================================================================================================================
	
	protected boolean saveRecord() {
		String txt = getTextFromTextPane();
		String query = "update events set text = '" + escapeBackslashes(txt) + "' where id = " + id;
		if (!MyCon.executeUpdateWithCommit(query, "Error entering data.")) {
			return false;
		}
		// Only the selected row is changed, so the row being edited must still be selected when
		// the dialog saves.
		superW.setTextIntoSelectedRow(txt);
		// The day view is rebuilt from FrameEvents.events, so the edited text goes there too.
		superW.removeFromEvents(id);
		// The same id and date are reused, so the edited event replaces the old entry instead of
		// being added beside it.
		superW.addToEvents(new CalendarEvent(id, date, txt));
		return true;
	} // saveRecord()

	//=====================================================================================================================
	
	// single quotes are replaced so the text can be put into the query
	protected String getTextFromTextPane() {
		return jtpNote.getText().replace("'", "`");
	} // getTextFromTextPane()
	
	//=====================================================================================================================
	
	// backslashes are doubled so they are stored literally inside a quoted MySQL string
	private static String escapeBackslashes(String text) {
		return text.replace("\\", "\\\\");
	} // escapeBackslashes()
	
	
	//=====================================================================================================================
} // class JDialogForInputEvents
