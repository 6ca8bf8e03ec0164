package K.tabs.rooms;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;

import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

import org.junit.BeforeClass;
import org.junit.Test;

import K.C;
import K.Lang;
import K.LeftPanel;
import K.tabs.registry.Day;
import K.tabs.registry.JDialogNote;
import support.Db;
import support.Gui;
import support.Reg;

/** A room booked and noted on the Rooms tab, for the room selected in the left panel. The note shown as the tooltip of its column, headed Note. */
public class TabRoomsTest {

	@BeforeClass
	public static void start() throws Exception {
		Reg.enterDoctorVisitTypeAndPatient();
		Gui.select(C.leftPanel.tableRooms, LeftPanel.iRoomId, 3L);
		Reg.showTab(C.tabRooms);
	}

	static Object cell(int row, int column) throws Exception {
		return Gui.onEdt(() -> C.tabRooms.days[3].dtmDay.getValueAt(row, column));
	}

	/** Opens the note of a row from its popup, types the text and presses OK; returns the text the dialog opened with. */
	static String note(Day day, int row, String text) throws Exception {
		Reg.popup(day, row, Lang.getCaption("KaddNote"));
		JDialogNote dialog = Gui.waitFor(() -> Gui.window(JDialogNote.class), 10000);
		String before = Gui.onEdt(() -> {
			String shown = dialog.jtpNote.getText();
			dialog.jtpNote.setText(text);
			return shown;
		});
		Gui.click(dialog.buttonOk);
		Gui.waitFor(() -> !dialog.isShowing(), 10000);
		return before;
	}

	/** Puts the real pointer on a cell (model row and column) and returns the text of the tooltip that then shows. */
	static String hoverTip(Day day, int row, int column) throws Exception {
		Rectangle cell = Gui.onEdt(() -> {
			Rectangle r = day.jtDay.getCellRect(day.jtDay.convertRowIndexToView(row), day.jtDay.convertColumnIndexToView(column), true);
			day.jtDay.scrollRectToVisible(r);
			return r;
		});
		Robot hand = new Robot();
		JTabbedPane tabs = C.mainFrame.rightPanel.tabPane;
		Rectangle tab = Gui.onEdt(() -> tabs.getBoundsAt(tabs.indexOfComponent(C.tabRooms)));
		for (int attempt = 1;; attempt++) {
			// The pointer comes from elsewhere: a click on the Rooms tab gives the main window the focus
			// (with no window manager it may stay with the closed note dialog), as a tooltip shows only
			// while a window of the program has the focus. A tooltip that found none then is shown only
			// when the pointer comes again.
			Gui.pointAt(hand, tabs, tab);
			hand.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			hand.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Gui.waitFor(() -> C.mainFrame.isFocused(), 10000);
			Gui.pointAt(hand, day.jtDay, cell);
			try {
				return Gui.waitFor(() -> {
					for (Window w : Window.getWindows()) {
						JToolTip tip = Gui.first(w, JToolTip.class, JToolTip::isShowing);
						if (tip != null)
							return tip.getTipText();
					}
					return null;
				}, 5000);
			} catch (AssertionError e) {
				if (attempt == 3)
					throw e;
			}
		}
	}

	@Test
	public void roomBookingAndNotesShowOnTheRoomsTab() throws Exception {
		Day thursday = C.tabRooms.days[3];
		String date = thursday.date.toMysqlString();
		// The room is shared: the first slot of the afternoon with thirteen free rows.
		int row = Gui.waitFor(() -> {
			for (int r = 156; r < 200; r++) {
				int free = 0;
				while (free < 13 && thursday.dtmDay.getValueAt(r + free, 8) == null && thursday.dtmDay.getValueAt(r + free, 4) == null)
					free++;
				if (free == 13)
					return r;
			}
			return null;
		}, 1000);
		Reg.popup(thursday, row, Lang.getCaption("Kadd") + ": ");
		assertEquals(date + " " + row + " " + Reg.doctor + " " + Reg.visitType, Db.value(
				"select concat(date, ' ', time, ' ', doctor_id, ' ', visit_type) from rooms where room_id = 3 and patient_id = ?", Reg.patient));
		assertEquals(Reg.patient, cell(row, 4));
		assertEquals("Anna" + Db.SUFFIX.toLowerCase() + " Anna", cell(row, 3));

		// A note on the booking: the staple in column 1, the text kept in rooms_notes and shown again.
		// The save shows the room again, with a booking that another workplace made meanwhile.
		long eva = Db.exec("insert into patient (firstname, lastname, data_in) values ('Eva', ?, now())", "Eva" + Db.SUFFIX);
		Db.exec("insert into rooms (room_id, date, time, row_count, doctor_id, patient_id, visit_type) values (3, ?, ?, 6, ?, ?, ?)", date, row + 7, Reg.doctor, eva, Reg.visitType);
		note(thursday, row, "Lead apron " + Db.SUFFIX);
		assertEquals(eva, Gui.waitFor(() -> thursday.dtmDay.getValueAt(row + 7, 4), 10000));
		Object id = Db.value("select id from rooms where room_id = 3 and patient_id = ?", Reg.patient);
		assertEquals("1 Lead apron " + Db.SUFFIX, Db.value("select concat(r.hasnote, ' ', n.note) from rooms r join rooms_notes n on n.rooms_id = r.id where r.id = ?", id));
		assertEquals(1, cell(row, 1));
		assertEquals("Lead apron " + Db.SUFFIX, note(thursday, row, "Lead apron " + Db.SUFFIX));
		// The pointer resting on the staple shows the note; the staple's column is headed Note.
		assertEquals("<html>Lead apron " + Db.SUFFIX + "</html>", hoverTip(thursday, row, 1));
		assertEquals(Lang.getCaption("Vnote"), Gui.onEdt(() -> thursday.jtDay.getColumnModel().getColumn(thursday.jtDay.convertColumnIndexToView(1)).getHeaderValue()));

		// A note on a free slot keeps the slot for the note alone.
		note(thursday, row + 6, "Cleaning " + Db.SUFFIX);
		assertEquals("0 1", Db.value("select concat(r.patient_id, ' ', r.hasnote) from rooms r join rooms_notes n on n.rooms_id = r.id where n.note = ?", "Cleaning " + Db.SUFFIX));
		assertEquals(1, cell(row + 6, 1));
	}
}
