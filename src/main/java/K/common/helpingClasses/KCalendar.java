package K.common.helpingClasses;

import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDayChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.JButton;

/**
 * JCalendar with day colours (0 none, 1 done, 2 pending), day buttons that keep their colour
 * code, and a hook called whenever the calendar's date changes. Built on jcalendar 1.4: its day
 * chooser is replaced by a KDayChooser after the JCalendar is built.
 */
public class KCalendar extends JCalendar {
	private static final long serialVersionUID = 1L;

	public KCalendar() {
		super();
		remove(dayChooser);
		dayChooser = new KDayChooser(isWeekOfYearVisible());
		dayChooser.setLocale(getLocale());
		dayChooser.setCalendar((Calendar) getCalendar().clone());
		dayChooser.setDay(getCalendar().get(Calendar.DAY_OF_MONTH));
		dayChooser.addPropertyChangeListener(this);
		monthChooser.setDayChooser(dayChooser);
		yearChooser.setDayChooser(dayChooser);
		add(dayChooser, BorderLayout.CENTER);
		// JCalendar fires "calendar" after a change of day, month or year, and "date" after setDate.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("calendar") || evt.getPropertyName().equals("date"))
					calendarPropertyWasFired();
			}
		});
	}

	/**
	 * Called after the calendar's date has changed. Subclasses override it.
	 */
	protected void calendarPropertyWasFired() {
	}

	public KDayChooser getDayChooser() {
		return (KDayChooser) dayChooser;
	}

	public void setColorForDay(int day, int organizerIsSet) {
		getDayChooser().setColorForDay(day, organizerIsSet);
	}

	public void clearColors() {
		getDayChooser().clearColors();
	}

	public KButton getButtonByDayOrd(int day) {
		return getDayChooser().getButtonByDayOrd(day);
	}

	/**
	 * A day button that keeps the colour code of its day.
	 */
	public static class KButton extends JButton {
		private static final long serialVersionUID = 1L;
		int organizerIsSet;

		public int getOrganizerIsSet() {
			return organizerIsSet;
		}
	}

	/**
	 * JDayChooser whose day buttons are KButtons. The codes belong to the shown month and are
	 * cleared when another month is drawn.
	 */
	public static class KDayChooser extends JDayChooser {
		private static final long serialVersionUID = 1L;
		static final Color[] colors = { null, new Color(170, 225, 170), new Color(255, 170, 170) };
		// No initializer: drawDays runs inside the super constructor.
		private int shownMonth;

		public KDayChooser(boolean weekOfYearVisible) {
			super(weekOfYearVisible);
		}

		protected void init() {
			// init runs in the super constructor and again on setLocale; the buttons are replaced once.
			if (!(days[7] instanceof KButton)) {
				for (int i = 7; i < 49; i++) {
					KButton button = new KButton();
					button.setMargin(days[i].getMargin());
					button.setFocusPainted(false);
					button.addActionListener(this);
					button.addKeyListener(this);
					button.addFocusListener(this);
					dayPanel.remove(i);
					dayPanel.add(button, i);
					days[i] = button;
				}
			}
			super.init();
		}

		protected void drawDays() {
			super.drawDays();
			int month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH) + 1;
			if (month != shownMonth) {
				shownMonth = month;
				for (int i = 7; i < 49; i++) ((KButton) days[i]).organizerIsSet = 0;
			}
			paintColors();
		}

		public void setDay(int d) {
			super.setDay(d);
			paintColors();
		}

		public void updateDays() {
			drawDays();
		}

		public KButton getButtonByDayOrd(int day) {
			for (int i = 7; i < 49; i++) {
				if (days[i].isVisible() && days[i].getText().equals(Integer.toString(day))) return (KButton) days[i];
			}
			return null;
		}

		public void setColorForDay(int day, int organizerIsSet) {
			KButton button = getButtonByDayOrd(day);
			if (button == null) return;
			button.organizerIsSet = organizerIsSet;
			paintColors();
		}

		public void clearColors() {
			for (int i = 7; i < 49; i++) ((KButton) days[i]).organizerIsSet = 0;
			paintColors();
		}

		void paintColors() {
			for (int i = 7; i < 49; i++) {
				KButton button = (KButton) days[i];
				if (button == selectedDay) continue;
				button.setBackground(button.organizerIsSet == 0 ? oldDayBackgroundColor : colors[button.organizerIsSet]);
			}
		}
	}
}
