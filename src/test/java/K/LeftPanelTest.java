/*
 * Drives the left panel of the running program, using data inserted before start: two doctor
 * users, and a visit type and tomorrow's working hours for the first, and two patients. Tests
 * click rows through Gui helpers or a Robot and answer the dialogs that come up. Results are
 * checked in the tables, in the opened windows and in the database through Db. After each test,
 * showing dialogs are hidden and the panel's pop-ups are marked unshown, so a leftover window does
 * not take the next test's clicks.
 */
package K;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import K.common.helpingClasses.KDate;
import K.dictionaries.AddingEntry;
import K.dictionaries.Dic;
import K.dictionaries.DicContacts;
import V.frames.dialogDoctor;
import support.Bill;
import support.Db;
import support.Dics;
import support.Gui;
import support.Program;

/**
 * Left panel: the doctors, specialities, contacts, visit types and rooms lists, their pop-ups, the doctor card and the first free time.
 * Pop-ups act on the row under the pointer, the doctor pop-up's submenu is reached with the pointer, added visit types are listed once.
 */
public class LeftPanelTest {

	/**
	 * Appended to every inserted name so lookups and queries pick out this run's rows.
	 */
	static final String S = Bill.SUFFIX;
	/**
	 * Ids of the two inserted users. A gets spec 2 and the visit type; B gets spec 3.
	 */
	static int doctorA, doctorB;
	static long patientA, patientB;

	/** Two doctors of this test (as the Management tab leaves them), one with a visit type and tomorrow's hours 10:00-12:00; two patients. */
	@BeforeClass
	public static void start() throws Exception {
		for (String n : new String[] { "A", "B" }) {
			// For each doctor: login LP plus letter plus suffix, surname Lp plus letter plus
			// suffix, schedule interval 15. Later checks read A's speciality as THERAPIST and B's
			// as SURGEON.
			Db.exec("insert into user (user, fam, im, kod, birthday, address, city, state, zip, email, tel_m, spec, license, schedule_interval) values (?, ?, 'Ann', ?, '1980-02-01', '', 'Tartu', '', '', ?, '5551234', ?, ?, 15)",
					"LP" + n + S, "Lp" + n + S, "K" + n + S, "lp" + n + S + "@localhost", n.equals("A") ? 2 : 3, "L" + n + S);
			// The new id is read back by login name.
			int id = Integer.parseInt(Db.one("select id from user where user = ?", "LP" + n + S));
			// Rang 2 is given to each user, and the doctors table lists both afterwards.
			Db.exec("insert into user_rang (user_id, rang_id) values (?, 2)", id);
			if (n.equals("A"))
				doctorA = id;
			else
				doctorB = id;
		}
		// Visit type of 30 minutes at price 5, tied to doctor A.
		Db.exec("insert into sl_visits (name, duration, price, doctor_id, language) values (?, 30, 5, ?, 0)", "LPVISIT" + S, doctorA);
		// Slots 120 to 143 tomorrow, which the setup comment gives as 10:00-12:00. That matches
		// five-minute slots: 120 × 5 min = 10:00, and slot 143 starts at 11:55.
		Db.exec("insert into doctor_schedule (doctor_id, date, time_from, time_to) values (?, curdate() + interval 1 day, 120, 143)", doctorA);
		patientA = Bill.patient("Lppa" + S, "2024-01-02");
		patientB = Bill.patient("Lppb" + S, "2024-01-02");
		// The inserts come before Program.start.
		Program.start();
	}

	@After
	public void closeDialogs() throws Exception {
		Gui.onEdt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.setVisible(false);
			// Resets the panel's pop-up flags along with hiding the dialogs.
			C.leftPanel.setPopupsUnshown();
			return null;
		});
	}

	/**
	 * Scans view rows, reading the model column at its current view index. It fails with
	 * AssertionError when no row holds value. value.equals decides the match, so an Integer does
	 * not match a Long cell.
	 */
	static int viewRow(JTable table, int modelColumn, Object value) throws Exception {
		return Gui.onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				if (value.equals(table.getValueAt(r, table.convertColumnIndexToView(modelColumn))))
					return r;
			throw new AssertionError("no row with " + value);
		});
	}

	/** The pointer leaves the doctors, comes back on the doctor's row and right-clicks it for its pop-up. */
	static void doctorPopup(int doctorId) throws Exception {
		int row = viewRow(C.leftPanel.tableDoctor, LeftPanel.iDoctorId, doctorId);
		Gui.onEdt(() -> {
			// MOUSE_EXITED is sent before the right-click, so the pointer counts as leaving the
			// table and coming back onto the row.
			C.leftPanel.tableDoctor.dispatchEvent(new MouseEvent(C.leftPanel.tableDoctor, MouseEvent.MOUSE_EXITED, 0, 0, 0, 0, 0, false));
			return null;
		});
		Gui.clickRow(C.leftPanel.tableDoctor, row, MouseEvent.BUTTON3, 1);
	}

	static void doctorPopup(int doctorId, String item) throws Exception {
		doctorPopup(doctorId);
		// The item is found by its caption in the current language.
		Gui.click(Gui.popupItem(Lang.getCaption(item)));
	}

	/** The item of the "Contacts" submenu of the showing pop-up. */
	static JMenuItem contactsItem(String item) throws Exception {
		// Searches every window's showing JMenu for an item with the caption, for up to 20 s.
		return Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				for (JMenu m : Gui.all(w, JMenu.class, m -> m.isShowing()))
					for (Component c : m.getMenuComponents())
						if (c instanceof JMenuItem && Lang.getCaption(item).equals(((JMenuItem) c).getText()))
							return (JMenuItem) c;
			return null;
		}, 20000);
	}

	@Test
	public void doctorsAreListedAndTheirPopupOpensTheCardAndFindsTheFirstFreeTime() throws Exception {
		Gui.onEdt(() -> {
			// The doctors tab is selected first so the table is on screen.
			C.leftPanel.tabDoctor.setSelectedComponent(C.leftPanel.scrollDoctor);
			return null;
		});
		JTable doctors = C.leftPanel.tableDoctor;
		int rowA = viewRow(doctors, LeftPanel.iDoctorId, doctorA), rowB = viewRow(doctors, LeftPanel.iDoctorId, doctorB);
		assertEquals("THERAPIST", Gui.onEdt(() -> doctors.getValueAt(rowA, LeftPanel.iDoctorSpecialName)));
		assertEquals("Lpb" + S + " Ann", Gui.onEdt(() -> doctors.getValueAt(rowB, LeftPanel.iDoctorName)));
		Gui.onEdt(() -> {
			// With the doctors table focused, the search field filters doctors. "lpa" plus the
			// suffix must leave only doctor A.
			doctors.dispatchEvent(new FocusEvent(doctors, FocusEvent.FOCUS_GAINED));
			C.leftPanel.jtfFindPatient.setText("lpa" + S);
			return null;
		});
		assertEquals(doctorA, (int) Gui.onEdt(() -> doctors.getRowCount() == 1 ? doctors.getValueAt(0, LeftPanel.iDoctorId) : -1));
		Gui.onEdt(() -> {
			// Cleared so later lookups see every doctor.
			C.leftPanel.jtfFindPatient.setText("");
			return null;
		});

		Gui.clickRow(C.leftPanel.tableDoctor, viewRow(C.leftPanel.tableDoctor, LeftPanel.iDoctorId, doctorB), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> doctorB == C.leftPanel.getDoctorIdSelected(), 10000);
		// No visit type is chosen, so first free time only shows the "no visit selected" message.
		doctorPopup(doctorB, "KfirstAvailableVisit");
		Gui.answerMessage(Lang.getCaption("KyouDidntSelectVisit"));

		// The pointer rests on the doctor's row, goes down its pop-up to Contacts and into the submenu: the pop-up stays up and the item acts.
		Robot robot = new Robot();
		// The pointer position is saved and restored after the Robot moves.
		Point home = MouseInfo.getPointerInfo().getLocation();
		int row = viewRow(doctors, LeftPanel.iDoctorId, doctorB);
		Rectangle cell = Gui.onEdt(() -> {
			doctors.scrollRectToVisible(doctors.getCellRect(row, 0, true));
			return doctors.getCellRect(row, 0, true);
		});
		Gui.pointAt(robot, doctors, cell);
		// Two moves onto the cell, the second rectangle two pixels wider, with no click. The test
		// then waits for popupIsShown.
		Gui.pointAt(robot, doctors, new Rectangle(cell.x, cell.y, cell.width + 2, cell.height));
		Gui.waitFor(() -> C.leftPanel.tableDoctor.popupIsShown, 20000);
		JMenuItem skype = contactsItem("KcallSkype");
		// The Contacts menu is the invoker of the pop-up that holds the item.
		JMenu contacts = (JMenu) ((JPopupMenu) skype.getParent()).getInvoker();
		Gui.pointAt(robot, contacts, new Rectangle(contacts.getSize()));
		Gui.waitFor(() -> skype.isShowing(), 10000);
		Gui.pointAt(robot, skype, new Rectangle(skype.getSize()));
		// After a second with the pointer on the item, the submenu must still be showing.
		Thread.sleep(1000);
		assertTrue(Gui.onEdt(() -> skype.isShowing()));
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// Doctor B has no call name set, so the item shows that message.
		Gui.answerMessage(Lang.getCaption("KskypeIsNotSet"));
		robot.mouseMove(home.x, home.y);

		doctorPopup(doctorB, "VframeDoctorTitle");
		dialogDoctor card = Gui.waitFor(() -> Gui.window(dialogDoctor.class), 20000);
		// Compared upper-cased so the check does not depend on the case the card shows.
		assertEquals("LPB" + S, Gui.onEdt(() -> ((JTextField) Gui.field(card, "TFFam")).getText().toUpperCase()));
		assertEquals("lpB" + S + "@localhost", Gui.onEdt(() -> ((JTextField) Gui.field(card, "TFEmail")).getText()));
		assertEquals("SURGEON", Gui.onEdt(() -> ((JTextField) Gui.field(card, "TFSpec")).getText()));
		// A temp name is made and the file deleted, so a length above 0 proves that the card wrote
		// the PDF.
		java.io.File pdf = java.io.File.createTempFile("doctor", ".pdf");
		pdf.delete();
		Gui.click(Gui.onEdt(() -> Gui.first(card, javax.swing.JButton.class, b -> Lang.getCaption("VbuttonFile").equals(b.getText()))));
		Gui.chooseFile(pdf);
		Gui.waitFor(() -> pdf.length() > 0, 20000);
		// The first four bytes must be the PDF signature.
		assertEquals("%PDF", new String(java.nio.file.Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
		pdf.delete();
		Gui.onEdt(() -> {
			card.dispose();
			return null;
		});

		Gui.clickRow(C.leftPanel.tableDoctor, viewRow(C.leftPanel.tableDoctor, LeftPanel.iDoctorId, doctorA), MouseEvent.BUTTON1, 1);
		// Doctor A has one visit type, so selecting A lists one visit row.
		Gui.waitFor(() -> doctorA == C.leftPanel.getDoctorIdSelected() && C.leftPanel.tableVisit.getRowCount() == 1, 10000);
		Gui.clickRow(C.leftPanel.tableVisit, 0, MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> C.leftPanel.getVisitType() != null, 10000);
		doctorPopup(doctorA, "KfirstAvailableVisit");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// First free time must move the calendar to tomorrow, the only day with A's hours, and
		// highlight a Registry day.
		Gui.waitFor(() -> new KDate(C.leftPanel.calendar.getDate()).toString().equals(new KDate(tomorrow.getTime()).toString()) && C.tabRegistry.highlightDay >= 0, 20000);
	}

	@Test
	public void patientPopupsActOnTheRowUnderThePointer() throws Exception {
		JTable patients = C.leftPanel.tablePatient;
		// A pop-up closed with Escape: the next one, on another row, acts on that row.
		Gui.clickRow(patients, viewRow(patients, LeftPanel.iPatientId, patientA), MouseEvent.BUTTON3, 1);
		Gui.popupItem(Lang.getCaption("KshowPatientForm"));
		Robot robot = new Robot();
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		// An empty menu path shows that Escape closed the first pop-up.
		Gui.waitFor(() -> MenuSelectionManager.defaultManager().getSelectedPath().length == 0, 10000);
		int row = viewRow(patients, LeftPanel.iPatientId, patientB);
		Gui.clickRow(patients, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KshowPatientForm")));
		// The form that opens must be patient B's, not that of patient A from the closed pop-up.
		Gui.waitFor(() -> Gui.discard() && Long.valueOf(patientB).equals(C.mainFrame.rightPanel.tab_Patient.patientId), 20000);

		// Its pop-up again, the pointer not moved: a note for that patient.
		Rectangle r = Gui.onEdt(() -> patients.getCellRect(row, 0, true));
		// Right-click at the same cell point with no pointer move in between.
		Gui.click(patients, r.x + 5, r.y + r.height / 2, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KaddNote")));
		JDialog note = Gui.waitFor(() -> Gui.dialogWith(javax.swing.JTextPane.class, p -> p.isShowing()), 20000);
		// The title must carry patient B's name, so the note acts on the row clicked.
		assertEquals(Lang.getCaption("KnoteEdition") + ": Lppb" + S + " Ann", note.getTitle());
		Gui.onEdt(() -> {
			Gui.first(note, javax.swing.JTextPane.class, p -> true).setText("patient note " + S);
			return null;
		});
		Gui.click(Gui.first(note, javax.swing.JButton.class, b -> "OK".equals(b.getText())));
		// The registry_notes row with this text must belong to patient B.
		Gui.waitFor(() -> String.valueOf(patientB).equals(Db.one("select patient_id from registry_notes where note = ?", "patient note " + S)), 10000);
	}

	@Test
	public void specialitiesOfTheDoctorsAreListed() throws Exception {
		// Column 1 of the specialities list must show both E120 and E250.
		assertTrue(Gui.onEdt(() -> Dics.shows(W.dicSpecialitiesOfUsers, 1, "E120") && Dics.shows(W.dicSpecialitiesOfUsers, 1, "E250")));
		Gui.clickRow(C.leftPanel.tableSpec, 0, MouseEvent.BUTTON1, 2);
		// A double click on a speciality only shows the "Under construction" message.
		Gui.answerMessage("Under construction");
	}

	@Test
	public void contactsAreAddedEditedDeletedAndGetANote() throws Exception {
		Gui.onEdt(() -> {
			C.leftPanel.tabDoctor.setSelectedComponent(C.leftPanel.scrollContacts);
			return null;
		});
		// A right-click at (5, 5) of the contacts table opens the pop-up with add/edit.
		Gui.click(C.leftPanel.tableContacts, 5, 5, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KaddEdit")));
		Dic dic = Gui.waitFor(() -> W.dicContacts.isShowing() ? W.dicContacts : null, 20000);
		Gui.onEdt(() -> {
			dic.tbl.clearSelection();
			return null;
		});
		// With no row selected, Edit must refuse with the "row not determined" message.
		Gui.click(dic.getEditButton());
		Gui.answerMessage(Lang.getCaption("KeditedRowIsNotDetermined"));
		for (String n : new String[] { "A", "B" }) {
			Gui.click(dic.getAddNewButton());
			// The phone is 5559 plus the letter's length, so 55591 for both A and B.
			Dics.fill(Dics.entry(), null, "Cfam" + n + S, null, "Cim", null, "Firm " + n, null, null, null, null, null, "5559" + n.length(), null, "c" + n + S + "@localhost");
			Gui.waitFor(() -> Dics.shows(dic, DicContacts.iSurname, "CFAM" + n + S), 10000);
		}
		// First name, company, phone and user_id_in are checked in one string, with the name and
		// company stored in capitals.
		assertEquals("CIM,FIRM A,5559" + "A".length() + ",1", Db.one("select concat_ws(',', im, company, tel_m, user_id_in) from contacts where fam = ?", "CFAMA" + S));
		Dics.select(dic, DicContacts.iSurname, "CFAMB" + S);
		Gui.click(dic.getEditButton());
		// Only the company value is given for the edit.
		Dics.fill(Dics.entry(), null, null, null, null, null, "Firm changed");
		Gui.waitFor(() -> "FIRM CHANGED".equals(Db.one("select company from contacts where fam = ?", "CFAMB" + S)), 10000);
		Dics.select(dic, DicContacts.iSurname, "CFAMA" + S);
		Gui.click(dic.getDeleteButton());
		Gui.answer(0);
		Gui.waitFor(() -> !Dics.shows(dic, DicContacts.iSurname, "CFAMA" + S), 10000);
		// The deleted contact's row is gone from the table, not just hidden.
		assertEquals("0", Db.one("select count(*) from contacts where fam = ?", "CFAMA" + S));
		Gui.click(dic.getExitButton());
		Gui.waitFor(() -> !dic.isShowing(), 10000);

		// Contact B is looked up again in the left panel after the dictionary closes.
		int row = viewRow(C.leftPanel.tableContacts, DicContacts.iSurname, "CFAMB" + S);
		Gui.clickRow(C.leftPanel.tableContacts, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KaddNote")));
		JDialog note = Gui.waitFor(() -> Gui.dialogWith(javax.swing.JTextPane.class, p -> p.isShowing()), 20000);
		Gui.onEdt(() -> {
			Gui.first(note, javax.swing.JTextPane.class, p -> true).setText("call after noon " + S);
			return null;
		});
		Gui.click(Gui.first(note, javax.swing.JButton.class, b -> "OK".equals(b.getText())));
		// The note is stored in B's contacts row.
		Gui.waitFor(() -> ("call after noon " + S).equals(Db.one("select note from contacts where fam = ?", "CFAMB" + S)), 10000);

		Gui.clickRow(C.leftPanel.tableContacts, row, MouseEvent.BUTTON3, 1);
		Gui.click(Gui.popupItem(Lang.getCaption("KsendEmail")));
		// The mail dialog must carry B's address, compared ignoring case.
		Gui.waitFor(() -> Gui.dialogWith(JTextField.class, f -> ("CB" + S + "@LOCALHOST").equalsIgnoreCase(f.getText())), 20000);
	}

	@Test
	public void visitTypesAreAddedBelowTheListAndFindTheNearestTime() throws Exception {
		Gui.clickRow(C.leftPanel.tableDoctor, viewRow(C.leftPanel.tableDoctor, LeftPanel.iDoctorId, doctorA), MouseEvent.BUTTON1, 1);
		Gui.waitFor(() -> doctorA == C.leftPanel.getDoctorIdSelected(), 10000);
		// The first type has an empty name and must be refused. The other two are saved with
		// durations 30 and 45.
		String[][] types = { { "", "15" }, { "Lp check " + S, "30" }, { "Lp control " + S, "45" } };
		for (String[] t : types) {
			// A right-click at (2, 2) of the visit scroll pane opens the entry dialog.
			Gui.click(C.leftPanel.scrollVisit, 2, 2, MouseEvent.BUTTON3, 1);
			AddingEntry e = Dics.entry();
			Gui.onEdt(() -> {
				((javax.swing.JComboBox<?>) e.fields[2]).setSelectedItem(t[1]);
				((JTextComponent) e.fields[1]).setText(t[0]);
				((JTextComponent) e.fields[3]).setText("7.5");
				return null;
			});
			Gui.click(e.getButtonOk());
			// An empty name ends with the compulsory-fields message. The test disposes the dialog
			// itself and goes on to the next type.
			if (t[0].isEmpty()) {
				Gui.answerMessage(Lang.getCaption("KyouDidn'tFillAllCompulsoryFields"));
				Gui.onEdt(() -> {
					e.dispose();
					return null;
				});
				continue;
			}
			Gui.waitFor(() -> !e.isShowing(), 10000);
			String name = t[0].toUpperCase();
			// The name is stored upper-cased, with the chosen duration and doctor A's id.
			assertEquals(t[1] + "," + doctorA, Db.one("select concat_ws(',', duration, doctor_id) from sl_visits where name = ?", name));
			// Each added type gets a procedure of type "USER CREATED".
			assertEquals("USER CREATED", Db.one("select p.type from sl_visits v join sl_procedures p on p.kod = v.proc_code where v.name = ?", name));
			Gui.waitFor(() -> {
				for (int r = 0; r < C.leftPanel.tableVisit.getRowCount(); r++)
					if (name.equals(C.leftPanel.tableVisit.getValueAt(r, 1)))
						return true;
				return false;
			}, 10000);
		}
		// The dictionaries' refresh finds the added types in the list and adds them no second time.
		Gui.onEdt(() -> Dic.refreshAllDics());
		// After refreshAllDics, each added name must appear exactly once in the visit list.
		for (String name : new String[] { "LP CHECK " + S, "LP CONTROL " + S })
			assertEquals(1, (int) Gui.onEdt(() -> {
				int n = 0;
				for (int r = 0; r < C.leftPanel.tableVisit.getRowCount(); r++)
					n += name.equals(C.leftPanel.tableVisit.getValueAt(r, 1)) ? 1 : 0;
				return n;
			}));
		int row = viewRow(C.leftPanel.tableVisit, 1, "LP CONTROL " + S);
		// Selecting the 45-minute type must move the calendar to tomorrow, where A's hours are.
		Gui.clickRow(C.leftPanel.tableVisit, row, MouseEvent.BUTTON1, 1);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Gui.waitFor(() -> new KDate(C.leftPanel.calendar.getDate()).toString().equals(new KDate(tomorrow.getTime()).toString()) && C.tabRegistry.highlightDay >= 0, 20000);
	}

	@Test
	public void roomsAreAddedEditedDeletedAndShownInTheRoomsTab() throws Exception {
		// A right-click on the rooms table opens the rooms dictionary directly, with no pop-up
		// item.
		Gui.click(C.leftPanel.tableRooms, 5, 5, MouseEvent.BUTTON3, 1);
		Dic dic = Gui.waitFor(() -> W.dicRooms.isShowing() ? W.dicRooms : null, 20000);
		Gui.onEdt(() -> {
			dic.tbl.clearSelection();
			return null;
		});
		// Delete with nothing selected must show the "row not determined" message.
		Gui.click(dic.getDeleteButton());
		Gui.answerMessage(Lang.getCaption("KeditedRowIsNotDetermined"));
		// numbers that no room of an earlier run holds
		int base = Integer.parseInt(Db.one("select greatest(ifnull(max(number), 0), 499) + 1 from sl_rooms"));
		for (int n = 0; n < 2; n++) {
			int number = base + n;
			Gui.click(dic.getAddNewButton());
			Dics.fill(Dics.entry(), null, String.valueOf(number), "lp room " + n + " " + S);
			Gui.waitFor(() -> Dics.shows(dic, 1, number), 10000);
			// The description is stored upper-cased for language 0.
			assertEquals("LP ROOM " + n + " " + S, Db.one("select d.description from sl_rooms r join sl_room_descriptions d on d.room_id = r.id where r.number = ? and d.language = 0", number));
		}
		Dics.select(dic, 1, base + 1);
		Gui.click(dic.getEditButton());
		Dics.fill(Dics.entry(), null, null, "lp room changed " + S);
		Gui.waitFor(() -> ("LP ROOM CHANGED " + S).equals(Db.one("select d.description from sl_rooms r join sl_room_descriptions d on d.room_id = r.id where r.number = ?", base + 1)), 10000);
		Dics.select(dic, 1, base);
		Gui.click(dic.getDeleteButton());
		Gui.answer(0);
		Gui.waitFor(() -> !Dics.shows(dic, 1, base), 10000);
		// The deleted room's row is removed from sl_rooms.
		assertEquals("0", Db.one("select count(*) from sl_rooms where number = ?", base));
		Gui.click(dic.getExitButton());
		Gui.waitFor(() -> !dic.isShowing(), 10000);

		Gui.clickRow(C.leftPanel.tableRooms, viewRow(C.leftPanel.tableRooms, LeftPanel.iRoomCode, base + 1), MouseEvent.BUTTON1, 1);
		// The Rooms tab label shows the number and the description with each word capitalised, for
		// example 501 Lp Room Changed plus the suffix.
		Gui.waitFor(() -> C.tabRooms.jlDoctorName.getText().equals((base + 1) + " Lp Room Changed " + S), 10000);
	}
}
