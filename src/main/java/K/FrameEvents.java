/*
 * Internal frame that pairs a month calendar with a table listing one day's items: birthdays of
 * VIP records and the current user's events from the events table. On construction and on every
 * change of month, makeJustSelection clears the day colours, reloads both lists for the shown
 * month and colours each day that has an entry. showEventsForCurrentDay then fills the table for
 * the chosen day from those in-memory lists. Only rows whose table id is CTableEvent can be edited
 * or deleted. Deletion marks the row deleted, drops it from the list and clears the day's colour
 * once nothing is left on that day.
 */
package K;

import K.common.helpingClasses.KDate;
import K.common.helpingClasses.KInternalFrameWithTable;
import K.events.AnythingTableModelEvents;
import K.events.Birthday;
import K.events.CalendarEvent;
import K.events.JDialogForInputEvents;
import K.events.JTableEvents;

import K.common.helpingClasses.KCalendar;
import com.toedter.calendar.JDayChooser;

import connection.MyCon;
import connection.Password;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FrameEvents extends KInternalFrameWithTable {

	private static final long serialVersionUID = 1L;
	//размер формы:
	public static final int frameX = 100;
	public static final int frameY = 60;
	public static final int frameWidth = 360;
	public static final int frameHeight = 400;
	//размеры кнопок:
	public static final int buttonPanelHeight = 20;
	public static final int indent = 5; //отступ между границей frame и компонентами
	public static final int gapBetweenPanels = 5; 
	
	/**
	 * Source ids stored with each table row. captionsFromWhere is indexed by these ids, so its
	 * slot 0 is empty.
	 */
	public static final int
	CTablePatient = 1,
	CTableContacts = 2,
	CTableUser = 3,
	CTableEvent = 4;
	
	public static final String[] captionsFromWhere= {"",
		Lang.getCaption("patient"),
		Lang.getCaption("Kcontacts"),
		Lang.getCaption("user"),
		Lang.getCaption("Kevents")};
	
	public static final String tableName = "events";

	protected JPanel jpWithCalendar;
	protected JPanel jpWithText;
	protected JPanel jpButtons;
	public ArrayList <JButton> buttons;

	/**
	 * Inner calendar created in makeJPWithCalendar; it reads the outer birthdays, events, dtm and
	 * lastKDate.
	 */
	JCalendarEvents jCalendar;
	
	/**
	 * Both lists cache only the month currently shown and are rebuilt whenever the month changes.
	 */
	ArrayList<Birthday> birthdays = new ArrayList<Birthday>();
	ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
	
	/**
	 * Year and month last loaded; the calendar listener compares against it to tell a month change
	 * from a day change.
	 */
	protected KDate lastKDate;



	public FrameEvents() {
		super(Lang.getCaption("Kevents"));
		setSize(frameWidth, frameHeight);
		setLocation(frameX, frameY);
		setLayout(null);

		// Order matters here. The button panel is placed from the calendar panel's position and
		// the text panel from the button panel's, and makeSelection needs both jCalendar and dtm
		// to exist.
		makeJPWithCalendar();
		add(jpWithCalendar);

		makeJPButtons();
		add(jpButtons);

		makeJPWithText();
		add(jpWithText);
		
		//Показать дни рождения вип-персон и события
		makeSelection();
	}

	protected void makeJPWithCalendar() {
		jpWithCalendar = new JPanel();
		// Panel sizes are derived from the root pane, so setSize in the constructor must run
		// before this.
		jpWithCalendar.setSize(getPanelWidth(), getPanelHeight());
		jpWithCalendar.setLocation(indent, indent);
		jpWithCalendar.setLayout(new BorderLayout());
		jCalendar = getJCalendar();
		jpWithCalendar.add(jCalendar, BorderLayout.CENTER);
	}


	protected JCalendarEvents getJCalendar() {
		return new JCalendarEvents();
	}
	
	protected void makeJPButtons() {
		jpButtons = new JPanel();
		jpButtons.setLayout(null);
		jpButtons.setSize(getPanelWidth(), buttonPanelHeight);
		jpButtons.setLocation(jpWithCalendar.getX(),
				jpWithCalendar.getY() + jpWithCalendar.getHeight() + indent);

		makeButtons();
	}
	

	protected void makeJPWithText() {
		jpWithText = new JPanel();
		jpWithText.setSize(getPanelWidth(),getPanelHeight());
		jpWithText.setLocation(jpButtons.getX(),
				jpButtons.getY() + jpButtons.getHeight() + gapBetweenPanels);
		jpWithText.setLayout(new BorderLayout());
		tbl = getTable();
		scroll = new JScrollPane(tbl);
		jpWithText.add(scroll, BorderLayout.CENTER);
	}
	
	protected void makeButtons() {
		buttons = new ArrayList<JButton>();
		buttons.add(getAddNewButton());
		buttons.add(getEditButton());
		buttons.add(getDeleteButton());
		buttons.add(getExitButton());
		
		drawButtons();
	}
	
	protected void drawButtons() {
		if (jpButtons == null) return;
	    C.drawButtons(buttons, jpButtons, 0, 20);
	}

	@Override
	public boolean deleteButtonClicked() {
		// Rejects non-event rows before handing over to the parent's delete handling.
		if (!checkForTableId())
			return false;
		if (!super.deleteButtonClicked())
			return false;
		
		return true;
	}
	@Override
	protected boolean deleteSelectedRecord() {
		if (!checkForTableId()) return false;
		int rowInTbl = tbl.getSelectedRow();
		if (rowInTbl < 0) return false; 
		int rowInModel = tbl.convertRowIndexToModel(rowInTbl);
		// Model column 1 holds the record id and column 2 holds the text.
		Long id = (Long) dtm.getValueAt(rowInModel, 1);

		// On failure the transaction is rolled back, and the list and day colours are left
		// unchanged.
		if (!deleteRecordReal(id)) {
			MyCon.rollback();
			return false;
		}
		//success deleted
		removeFromEvents(id);
		//если это последний event этого дня - снять цвет.
		int day = new KDate(jCalendar.getDate()).getDay();
		// A birthday keeps the day coloured, since an uncoloured day shows no rows.
		boolean birthdayOnDay = false;
		for (Birthday birthday: birthdays) birthdayOnDay |= birthday.day == day;
		// For example, deleting the last event on day 12 when no birthday falls on day 12 resets
		// day 12 to colour 0.
		if (!doEventsHaveDay(day) && !birthdayOnDay)
			setColorForDay(day, 0);
		return true;
	}

	protected boolean checkForTableId() {
		Integer tableId = getTableIdInSelectedRow();
		// A null or non-event table id shows a warning and blocks the action.
		if (tableId == null || tableId != CTableEvent) {
			JOptionPane.showMessageDialog(C.mainFrame, Lang.getCaption("KyouCanEditOnlyEvent"), "", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	protected boolean deleteRecordReal(Object id) {
		// Soft delete: the row stays in the table, and makeEventSelection filters it out through
		// deleted = 0. Both the update and the commit must succeed.
		String query = "update events set deleted = 1 where id = " + id;
		if (!MyCon.executeUpdate(query, "Error updating events.")) return false;
		
		if (!MyCon.commit()) return false;
		return true;
	}
	
	protected JTable getTable() {
		dtm = getAnythingTableModel();
		return new JTableEvents(dtm, this);
	}

	@Override
	protected AnythingTableModelEvents getAnythingTableModel() {
		return new AnythingTableModelEvents();
	}

	protected int getPanelWidth() {
		// Each panel spans the root pane's width minus one indent on each side.
		return getRootPane().getWidth() - 2*indent;
	}
	protected int getPanelHeight() {
		// Two equal panels share the height left after the button strip. For example, a root pane
		// 370 high gives (370 - 20 - 5) / 2 - 5 - 5 = 162.
		return (getRootPane().getHeight() - buttonPanelHeight - indent) / 2 - gapBetweenPanels - indent;
	}

	protected void makeSelection() {
		makeJustSelection();
		jCalendar.showEventsForCurrentDay();
	}

	protected void makeJustSelection() {
		//положить birthdays
		
		//положить events
		
		//раскрасить основной календарь. цветом = 1
		
		jCalendar.clearColors();
		
		// Birthdays load before events, and both set colour 1, so a day with either one is shown
		// as marked.
		makeVipBirthdaySelection();
		makeEventSelection();
		
		lastKDate = new KDate(jCalendar.getDate());
	}

	protected void makeVipBirthdaySelection() {
		birthdays.clear();
		
		// The +1 converts KDate's zero-based month to the 1 to 12 range that MySQL's month()
		// returns.
		int month = new KDate(jCalendar.getDate()).getMonth();
			
		String query = "select DAYOFMONTH(v_birthday), v_tableInd, v_id, v_lastname, v_firstname from v_select_birthdays_of_vips "
			       + " where month(v_birthday) = " + (month + 1);
		
		MyCon.resultset1 = MyCon.executeQuery(query);
		try {
			while (MyCon.resultset1.next()) {
				// Values are read by position, in the order of the select list.
				int dayOrd = MyCon.resultset1.getInt(1);
				int tableId = MyCon.resultset1.getInt(2);
				int id = MyCon.resultset1.getInt(3);
				String lastName = MyCon.resultset1.getString(4);
				String firstName = MyCon.resultset1.getString(5);
				birthdays.add(new Birthday(dayOrd, tableId, id, lastName, firstName));
				setColorForDay(dayOrd, 1);
			}
		} catch (Exception e) {
			MyCon.showError(e, "Error while reading birthdays.", query);
		}
	}
	//выбрать списки событий
	protected void makeEventSelection() {
		events.clear();
		
		
		KDate kDate = new KDate(jCalendar.getDate());
		
		// Two separate getPeriod calls are made so that moving dateTo on by a month leaves
		// dateFrom unchanged. The query uses >= and <, so the range covers exactly one month.
		KDate dateFrom = kDate.getPeriod();
		KDate dateTo = kDate.getPeriod();
		dateTo.increaseMonth();
		
		// Only non-deleted events of the logged-in user are loaded.
		String query = "select id, date, text from events where user_id = " + Password.userid
					+ " and date >='" + dateFrom.toMysqlString() + "'"
					+ " and date <'" + dateTo.toMysqlString() + "'"
					+ " and deleted = 0";
		MyCon.resultset1 = MyCon.executeQuery(query);
		try {
			while (MyCon.resultset1.next()) {
				long id = MyCon.resultset1.getLong(1);
				Date date = MyCon.resultset1.getDate(2);
				KDate dateRead = new KDate(date);
				String text = MyCon.resultset1.getString(3);
				addToEvents(new CalendarEvent(id, dateRead, text));
				jCalendar.setColorForDay(dateRead.getDay(), 1);
			}
		} catch (Exception e) {
			MyCon.showError(e, "Error reading events.", query);
		}
	}
	public void addNewButtonClicked() {
		// Id 0 and empty text open the dialog for the selected date. editButtonClicked passes the
		// row's id and text with 1 instead of 0.
		JDialogForInputEvents dialog = new JDialogForInputEvents(this, new Point(C.mainFrame.getX() + getX(), C.mainFrame.getY() + getY()), (long)0, "", new KDate(jCalendar.getDate()), 0);
		dialog.setVisible(true);
	}

	public void editButtonClicked() {
		if (!checkForTableId()) return;
		int selRowInTbl= tbl.getSelectedRow();
		if (selRowInTbl < 0) return;
		int selRowInModel= tbl.convertRowIndexToModel(selRowInTbl);
		Long id = (Long) dtm.getValueAt(selRowInModel, 1);
		String text= (String) dtm.getValueAt(selRowInModel, 2);
		JDialogForInputEvents dialog = new JDialogForInputEvents(this, new Point(C.mainFrame.getX() + getX(), C.mainFrame.getY() + getY()), id, text, new KDate(jCalendar.getDate()), 1);
		dialog.setVisible(true);
	}
	class JCalendarEvents extends KCalendar {
		private static final long serialVersionUID = 1L;

		public JCalendarEvents() {
			super();
			setLocale(new Locale(Lang.getCaption("Vlanguage")));
			setBorder(BorderFactory.createLineBorder(Color.black));
		}
		
		/**
		 * Runs on every calendar change. A new year or month triggers a full reload, while a
		 * change of day only refills the table.
		 */
		protected void calendarPropertyWasFired() {
			super.calendarPropertyWasFired();

			KDate kDate = new KDate(getDate());
			// A null lastKDate means no selection has been loaded yet, so the date is only
			// recorded.
			if (lastKDate == null) {
				lastKDate = kDate;
			}
			else if (lastKDate.getYear() != kDate.getYear() || lastKDate.getMonth() != kDate.getMonth()) {
				jCalendar.clearColors();
				makeJustSelection();
			}

			showEventsForCurrentDay();
		}

		protected void showEventsForCurrentDay() {
			// Guards against calls made before the table model exists.
			if (dtm == null) return;
			dtm.setRowCount(0);
			
			KDate kDate = new KDate(getDate());
			int day = kDate.getDay();
			KCalendar.KButton button = getButtonByDayOrd(day);
			// An uncoloured day has nothing to list, so the table is left empty.
			if (button.getOrganizerIsSet() == 0) return;
			
			for (Birthday birthday: birthdays) {
				if (birthday.day == day){
					// Birthday rows keep their own table id, so checkForTableId refuses to edit or
					// delete them.
					addRow(birthday.tableId, birthday.id, birthday.firstName + " " + birthday.lastName);
				}
			}
			for (CalendarEvent event: events) {
				if (event.date.getDay() == day){
					addRow(CTableEvent, event.id, event.text);
				}
			}
		}
	}

	public void addRow(int tableId, long id, String text) {
		((AnythingTableModelEvents)dtm).addRow(tableId, id, text);
	}
	
	public void setTextIntoSelectedRow(String text) {
		int selRowInTbl= tbl.getSelectedRow();
		if (selRowInTbl < 0) return;
		int selRowInModel= tbl.convertRowIndexToModel(selRowInTbl);
		// Writes into model column 2, the text column, of the selected row.
		dtm.setValueAt(text, selRowInModel, 2);
	}

	public Integer getTableIdInSelectedRow() {
		return ((JTableEvents)tbl).getTableIdInSelectedRow();
	}

	public void setColorForDay(int dayOrd, int organizerIsSet){
		jCalendar.setColorForDay(dayOrd, organizerIsSet);
	}
	public void addToEvents(CalendarEvent event){
		events.add(event);
	}
	public void removeFromEvents(long idToRemove) {
		for (int i=0; i< events.size(); i++) {
			CalendarEvent event= events.get(i);
			if (event.id == idToRemove)
				events.remove(i);
		}
	}
	/**
	 * Checks only the cached events of the month shown, matching on day of month.
	 */
	public boolean doEventsHaveDay(int day) {
		for (CalendarEvent event: events) {
			if (event.date.getDay() == day) {
				return true;
			}
		}
		return false;
	}
}
