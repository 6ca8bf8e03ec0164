/*
 * UI tests that run against the program and its database. Before start, a VIP patient with a
 * birthday on day 20 of the current month is inserted. One test drives the events window: the
 * birthday row, adding, editing and deleting an own event, and the mail, call and phone actions of
 * the patient's pop-up. The other drives the organizer: a timed note, a group note deleted at
 * once, the reminder and the calendar marks. UI actions run on the event dispatch thread through
 * Gui.onEdt. Checks either read at once or poll with a time limit.
 */
package K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import K.common.helpingClasses.KCalendar;
import K.events.JDialogForInputEvents;
import K.events.JTableEvents;
import connection.MyCon;
import connection.Password;
import support.Bill;
import support.Db;
import support.Gui;
import support.Program;

/** The events window (birthdays, own events, contact actions) and the organizer (notes, reminder, calendar colours). A note just entered is deleted at once. */
public class EventsAndOrganizerTest {

	/**
	 * Surname of the inserted patient. Lower-cased, it is also the start of its e-mail address and
	 * its call name, and rowOf finds the birthday row by it.
	 */
	static final String VIP = "VIP" + Bill.SUFFIX;
	/**
	 * Day of the current month used as the birthday. The calendar button of this day is the one
	 * clicked and checked.
	 */
	static final int BIRTHDAY = 20;

	@BeforeClass
	public static void vipPatientAndStart() throws Exception {
		Calendar birthday = Calendar.getInstance();
		// Year 1980, this month, day BIRTHDAY, so the birthday falls in the month the calendar
		// shows.
		birthday.set(1980, birthday.get(Calendar.MONTH), BIRTHDAY);
		// kod is 48000000000 plus the suffix, so Bill.SUFFIX must parse as a long. For example,
		// suffix 123 gives 48000000123.
		Db.exec("insert into patient (kod, firstname, lastname, birthday, vip, email, skype, cellular, data_in) values (?, 'Mari', ?, ?, 1, ?, ?, 5551234, now())",
				48000000000L + Long.parseLong(Bill.SUFFIX), VIP, new java.sql.Date(birthday.getTimeInMillis()), VIP.toLowerCase() + "@example.com", VIP.toLowerCase());
		Program.start();
	}

	/**
	 * Polls all windows for a showing instance of type other than not, for up to 10 s. Passing the
	 * dialog already found as not lets a second dialog of the same class be told apart.
	 */
	static <T extends Window> T window(Class<T> type, Window not) throws Exception {
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && w != not)
					return type.cast(w);
			return null;
		}, 10000);
	}

	/**
	 * Returns the model row whose column 2 contains text, or -1 when none does. It is a model
	 * index, so callers convert it before selecting.
	 */
	static int rowOf(DefaultTableModel dtm, String text) {
		for (int r = 0; r < dtm.getRowCount(); r++)
			if (String.valueOf(dtm.getValueAt(r, 2)).contains(text))
				return r;
		return -1;
	}

	@Test
	public void birthdayAndEventsAndContactActions() throws Exception {
		Gui.onEdt(() -> { C.leftPanel.jbEvents.doClick(); return null; });
		FrameEvents fe = Gui.waitFor(() -> {
			for (JInternalFrame f : C.mainFrame.desktop.getAllFrames())
				if (f instanceof FrameEvents)
					return (FrameEvents) f;
			return null;
		}, 10000);
		DefaultTableModel dtm = Gui.field(fe, "dtm");
		JTable tbl = Gui.field(fe, "tbl");
		Gui.onEdt(() -> { fe.jCalendar.getButtonByDayOrd(BIRTHDAY).doClick(); return null; });
		// After the birthday's day is clicked, its button must report organizer mark 1.
		assertEquals(1, (int) Gui.onEdt(() -> fe.jCalendar.getButtonByDayOrd(BIRTHDAY).getOrganizerIsSet()));
		assertTrue(Gui.onEdt(() -> rowOf(dtm, VIP) >= 0));

		// add, then edit: the new text stays after a day change
		String text = "event " + Bill.SUFFIX;
		Gui.onEdt(() -> { fe.addNewButtonClicked(); return null; });
		JDialogForInputEvents add = window(JDialogForInputEvents.class, null);
		Gui.onEdt(() -> { add.jtpNote.setText(text); add.buttonOk.doClick(); return null; });
		// deleted 0 shows that the new event is stored for the logged-in user.
		assertEquals("0", Db.one("select deleted from events where text = ? and user_id = ?", text, Password.userid));
		// The model row from rowOf is mapped through the table's sorter with convertRowIndexToView
		// before it is selected.
		Gui.onEdt(() -> { tbl.setRowSelectionInterval(tbl.convertRowIndexToView(rowOf(dtm, text)), tbl.convertRowIndexToView(rowOf(dtm, text))); fe.editButtonClicked(); return null; });
		// add is passed as not so the add dialog, if it still counts as showing, is not taken for
		// the edit dialog.
		JDialogForInputEvents edit = window(JDialogForInputEvents.class, add);
		Gui.onEdt(() -> { edit.jtpNote.setText(text + " edited"); edit.buttonOk.doClick(); return null; });
		assertEquals("1", Db.one("select count(*) from events where text = ? and deleted = 0", text + " edited"));
		// Moving to the next day and back reloads the list, so the edited text must come back from
		// the database.
		Gui.onEdt(() -> { fe.jCalendar.getButtonByDayOrd(BIRTHDAY + 1).doClick(); fe.jCalendar.getButtonByDayOrd(BIRTHDAY).doClick(); return null; });
		assertTrue(Gui.onEdt(() -> rowOf(dtm, text + " edited") >= 0));

		// e-mail, Skype and call from the birthday row of the patient
		Long patientId = Gui.onEdt(() -> (Long) dtm.getValueAt(rowOf(dtm, VIP), 1));
		// performPopupForPatient is private, so it is called by reflection with an item index and
		// the patient id. Index 1 opens the mail dialog; 3 and 4 are checked below through the
		// call log and the phone field.
		Method popup = JTableEvents.class.getDeclaredMethod("performPopupForPatient", int.class, Long.class);
		popup.setAccessible(true);
		// The call is queued with invokeLater so that the test thread stays free to wait for the
		// window it opens.
		SwingUtilities.invokeLater(() -> { try { popup.invoke(tbl, 1, patientId); } catch (Exception e) { throw new RuntimeException(e); } });
		JDialog mail = Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getSimpleName().equals("KMailSender"))
					return (JDialog) w;
			return null;
		}, 10000);
		assertTrue(Gui.onEdt(() -> Gui.all(mail, JTextField.class, f -> f.getText().contains(VIP.toLowerCase() + "@example.com")).size() > 0));
		Gui.onEdt(() -> { mail.dispose(); return null; });
		SwingUtilities.invokeLater(() -> { try { popup.invoke(tbl, 3, patientId); popup.invoke(tbl, 4, patientId); } catch (Exception e) { throw new RuntimeException(e); } });
		// The log file is reread on each poll until it holds the call link for the patient's
		// lower-cased name.
		Gui.waitFor(() -> new String(Files.readAllBytes(Paths.get("/var/lib/clinicum-stubs/skype-calls.log"))).contains("/callto:" + VIP.toLowerCase()), 10000);
		// The phone action must put the patient's cellular number into the main window's number
		// field.
		assertEquals("5551234", Gui.waitFor(() -> C.getMainGUI().txtNumber.getText(), 10000));

		// delete: the event goes, the birthday stays with its colour
		SwingUtilities.invokeLater(() -> { tbl.setRowSelectionInterval(tbl.convertRowIndexToView(rowOf(dtm, text)), tbl.convertRowIndexToView(rowOf(dtm, text))); fe.deleteButtonClicked(); });
		Gui.answer(0);
		Gui.waitFor(() -> "1".equals(Db.one("select deleted from events where text = ?", text + " edited")), 5000);
		Gui.onEdt(() -> { fe.jCalendar.getButtonByDayOrd(BIRTHDAY + 1).doClick(); fe.jCalendar.getButtonByDayOrd(BIRTHDAY).doClick(); return null; });
		// Reloading the day shows that the event is gone while the birthday row remains.
		assertTrue(Gui.onEdt(() -> rowOf(dtm, text) < 0 && rowOf(dtm, VIP) >= 0));
		// With the event gone, the day keeps mark 1 from the birthday.
		assertEquals(1, (int) Gui.onEdt(() -> fe.jCalendar.getButtonByDayOrd(BIRTHDAY).getOrganizerIsSet()));
	}

	/** A shown organizer of today other than the given one. */
	static Organizer organizer(Organizer not) {
		// Only visible organizers of today count, and the one passed as not is skipped.
		for (JInternalFrame f : C.mainFrame.desktop.getAllFrames())
			if (f instanceof Organizer && f.isVisible() && f != not && ((Organizer) f).date.equalsByDate(new java.util.Date()))
				return (Organizer) f;
		return null;
	}

	/**
	 * Returns any visible organizer regardless of date. It is used to close those left open.
	 */
	static Organizer anyOrganizer() {
		for (JInternalFrame f : C.mainFrame.desktop.getAllFrames())
			if (f instanceof Organizer && f.isVisible())
				return (Organizer) f;
		return null;
	}

	@Test
	public void organizerNotesReminderAndColours() throws Exception {
		KCalendar cal = C.leftPanel.calendar;
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// the due notes that other tests left open at the start are closed first
		for (int i = 0; i < 20 && Gui.onEdt(() -> anyOrganizer() != null); i++)
			Gui.onEdt(() -> { anyOrganizer().buttonExit.doClick(); return null; });
		Gui.onEdt(() -> {
			JButton b = cal.getButtonByDayOrd(today);
			// A MOUSE_CLICKED event with click count 2 at point (5, 5) of today's button opens
			// that day's organizer.
			b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		Organizer org = Gui.waitFor(() -> organizer(null), 10000);
		// The note time is one minute from now, as HH:mm. At 14:59 the note is set for 15:00, so
		// the reminder is due within about two minutes.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 1);
		String time = String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		String note = "note " + Bill.SUFFIX;
		Gui.onEdt(() -> { org.jcbTime.getEditor().setItem(time); org.jtfText.setText(note); org.buttonEnter.doClick(); return null; });
		// Exactly one organizer row, joined with its text, must exist for today and this user.
		assertEquals("1", Db.one("select count(*) from organizer o join organizer_text t on t.id = o.textid where t.text = ? and o.date = curdate() and o.for_user = ?", note, Password.userid));
		// the connection is left with its auto-commit on
		assertTrue(MyCon.connection1.getAutoCommit());
		// a note for the doctors' group
		Method select = K.common.helpingClasses.FieldWithSelection.class.getDeclaredMethod("setSelectedRowInModel", int.class);
		// setSelectedRowInModel is private. The doctor rang's row in the user-rang dictionary is
		// selected so that the next note goes to that group.
		select.setAccessible(true);
		Gui.onEdt(() -> { select.invoke(org.fwsGroup, W.dicUserRangs.dtm.getKeyRow(Long.valueOf(Password.userRangDoctor), 0)); org.jtfText.setText(note + " group"); org.buttonEnter.doClick(); return null; });
		// The group note's groupid must equal the doctor rang.
		assertEquals(String.valueOf(Password.userRangDoctor), Db.one("select groupid from organizer o join organizer_text t on t.id = o.textid where t.text = ?", note + " group"));
		// the group note, just entered, deleted at once: gone for the other connections too, and auto-commit on again
		Gui.onEdt(() -> {
			// noteRow gives a model row, which is mapped to the view before selection.
			int groupRow = org.jtNotes.convertRowIndexToView(noteRow(org, note + " group"));
			org.jtNotes.setRowSelectionInterval(groupRow, groupRow);
			// deleteCurrentNote asks for confirmation, so it is queued and answered from the test
			// thread.
			SwingUtilities.invokeLater(org::deleteCurrentNote);
			return null;
		});
		Gui.answer(0);
		// The count comes through the test's own database access, so reaching 0 shows that the
		// deletion is visible outside the program's connection.
		Gui.waitFor(() -> "0".equals(Db.one("select count(*) from organizer_text where text = ?", note + " group")), 10000);
		assertTrue(MyCon.connection1.getAutoCommit());

		Gui.onEdt(() -> { org.buttonExit.doClick(); return null; });
		// After the organizer closes, today's button must report 2.
		assertEquals(2, (int) Gui.onEdt(() -> cal.getButtonByDayOrd(today).getOrganizerIsSet()));
		// the reminder opens today's notes at the note's time
		Organizer reminded = Gui.waitFor(() -> organizer(org), 130000);
		int row = Gui.onEdt(() -> noteRow(reminded, note));
		assertTrue(row >= 0);
		// Toggling the note's row marks it performed, which is read back as 1.
		Gui.onEdt(() -> { reminded.toggleNote(row); return null; });
		assertEquals("1", Db.one("select performed from organizer o join organizer_text t on t.id = o.textid where t.text = ?", note));
	}

	static int noteRow(Organizer organizer, String text) {
		// Compares the iNoteNote column for an exact match, unlike rowOf, which uses contains.
		for (int r = 0; r < organizer.dtmNotes.getRowCount(); r++)
			if (text.equals(organizer.dtmNotes.getValueAt(r, Organizer.iNoteNote)))
				return r;
		return -1;
	}
}
