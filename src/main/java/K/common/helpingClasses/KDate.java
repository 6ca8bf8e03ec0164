package K.common.helpingClasses;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Mutable date holder. Most methods reload cal from date before reading it, so date is the value
 * that counts. Those methods need a non-null date.
 */
public class KDate {
	public GregorianCalendar cal;
	public Date date;
	public String st;
	int day;
	int month;
	int year;
	KDate period;

	public KDate() {
		date = new Date();
		cal = new GregorianCalendar();
		cal.setTime(date);
	}
	
	public KDate(Date _date) {
		// A null argument leaves both date and cal null.
		if (_date == null)
			return;
		date = new Date();
		date.setTime(_date.getTime());
		cal = new GregorianCalendar();
		cal.setTime(date);
	}
	
	/**
	 * Конструктор из строки. Если строка пустая или не верная,
	 * устанавливается null в date
	 * @param stDate
	 */
	public KDate(String stDate) {
		// date and cal exist before parsing. On bad input date becomes null and cal keeps its
		// current-time value.
		date = new Date();
		cal = new GregorianCalendar();
		setDateFromString(stDate);
		if (date != null)
			cal.setTime(date);
		
	}
	
	public void setTime(long time) {
		// Changes the existing Date in place, so a reference obtained from getDate sees the new
		// time.
		date.setTime(time);
		cal.setTime(date);
	}
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date _date) {
		date = _date;
		cal.setTime(date);
	}
	
	public String toString() {
		if (date == null)
			return "";
		cal.setTime(date);
		// Calendar months are zero-based. Day 5 in month index 2 gives "05.03.yyyy".
		st = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (st.length() < 2)
			st = "0"+st;
		day = cal.get(Calendar.DAY_OF_MONTH);  
		st = String.valueOf(day)+"."+st+"."+String.valueOf(cal.get(Calendar.YEAR));
		return day < 10 ? "0"+st : st;
	}
	
	public String toMysqlString() {
		return getMysqlString(date);
	}

	/**
	 * Builds yyyy-MM-dd with zero padding. A null date gives null, not an empty string.
	 */
	public static String getMysqlString(Date _date) {
		if (_date == null)
			return null;
		Calendar cal = new GregorianCalendar();
		cal.setTime(_date);
		String stMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if (stMonth.length() < 2)
			stMonth = "0"+stMonth;
		int day = cal.get(Calendar.DAY_OF_MONTH);  
		return String.valueOf(cal.get(Calendar.YEAR))+"-"+stMonth+"-"+
			(day < 10 ? "0"+String.valueOf(day) : String.valueOf(day));
	}

	/**
	 * Установка даты в формате дд.мм.гггг
	 * @param stToDate
	 */
	public void setDateFromString(String stToDate) {
		if ((stToDate == null) || (stToDate.equals(""))) {
			date = null;
			return;
		}
		try {
			if (stToDate.indexOf('.') == -1)
				throw new Exception();
			// Expects d.m.yyyy, and day and month need not be padded. Without a second dot,
			// substring gets -1 and throws, and bad digits throw NumberFormatException. Both end
			// with date = null.
			int dotIndex = stToDate.indexOf('.',0);
			int secondDotIndex = stToDate.indexOf('.',dotIndex+1);
			day = new Integer(stToDate.substring(0,dotIndex));
			// Subtracts 1 because Calendar months are zero-based.
			month = (new Integer(stToDate.substring(dotIndex+1, secondDotIndex))).intValue()-1;
			year = new Integer(stToDate.substring(secondDotIndex+1, stToDate.length()));
			// A new lenient calendar replaces cal, so out-of-range parts roll over: "32.1.yyyy"
			// becomes the 1st of February.
			cal = new GregorianCalendar(year, month, day);
			date = cal.getTime();
		}
		catch (Exception e) {
			date = null;
		}
	}
	
	public String getPeriodValueFromDate() {
		st = this.toString();
		// Keeps the ".MM.yyyy" tail of toString, so "17.04.yyyy" becomes "01.04.yyyy".
		return "01"+st.substring(st.indexOf('.'), st.length());
	}

	public KDate getPeriod() {
		cal.setTime(date);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		period = new KDate();
		// The period is the first day of this month at midnight.
		period.setTime(new GregorianCalendar(year, month, 1).getTimeInMillis());
		return period;
	}

	public String getNextPeriodValue() {
		cal.setTime(date);
		// Converts the month to 1-based first, so the wrap checks against 12. The month is not
		// padded, e.g. "01.1.yyyy".
		month = cal.get(Calendar.MONTH)+1;
		year = cal.get(Calendar.YEAR);
		if (++month > 12) {
			month = 1;
			year++;
		}
		return "01."+String.valueOf(month)+"."+String.valueOf(year);
	}
	
	public String getPreviousPeriodValue() {
		cal.setTime(date);
		month = cal.get(Calendar.MONTH)+1;
		year = cal.get(Calendar.YEAR);
		// Same 1-based handling as getNextPeriodValue: January steps back to "01.12." of the
		// previous year.
		if (--month < 1) {
			month = 12;
			year--;
		}
		return "01."+String.valueOf(month)+"."+String.valueOf(year);
	}
	
	public KDate getFirstDateOfYear() {
		cal.setTime(date);
		KDate firstDate = new KDate();
		firstDate.setTime(new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.JANUARY, 1).getTimeInMillis());
		return firstDate;
	}
	
	public KDate getLastDateOfYear() {
		cal.setTime(date);
		KDate lastDate = new KDate();
		// The last day of the year is the 1st of January of next year minus one day.
		lastDate.setTime(new GregorianCalendar(cal.get(Calendar.YEAR)+1, Calendar.JANUARY, 1).getTimeInMillis());
		lastDate.decreaseDate();
		return lastDate;
	}
	
	public boolean after(Date _date) {
		return date.after(_date);
	}

	public boolean before(Date _date) {
		return date.before(_date);
	}
	
	/**
	 * @return день месяца
	 */
	public int getDay() {
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * @return день недели (воск = 1 .. суб = 7)
	 */
	public int getDayOfWeekRussian() {
		cal.setTime(date);
		// Calendar numbering: Sunday = 1 .. Saturday = 7.
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * @return день недели (пон = 0 .. воск = 6) для присвоения в Days
	 */
	public int getDayOfWeekForDays() {
		cal.setTime(date);
		// Shifts to Monday = 0 .. Sunday = 6. -1 is returned only for a value outside 1..7.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
		case 1: return 6;
		case 2: return 0;
		case 3: return 1;
		case 4: return 2;
		case 5: return 3;
		case 6: return 4;
		case 7: return 5;
		}
		return -1;
	}
	
	/**
	 * @return месяц (0..11)
	 */
	public int getMonth() {
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}
	
	/**
	 * @return год
	 */
	public int getYear() {
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}
	
//увеличение и уменьшение даты на 1 месяц и на 1 день
	public void increaseMonth() {
		// Rebuilds from year, month and day, so the time of day becomes midnight. A day past the
		// end of the next month becomes its last day, as in decreaseMonth.
		cal.setTime(date);
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		if (++month > 11) {
			month = 0;
			year++;
		}
		cal = new GregorianCalendar(year, month, 1);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		date.setTime(cal.getTimeInMillis());
	}

	public void decreaseMonth() {
		cal.setTime(date);
		// add clamps to the month's last day: from day 31 back into a 30-day month gives day 30.
		// The time of day is kept.
		cal.add(Calendar.MONTH, -1);
		date.setTime(cal.getTimeInMillis());
	}

	public void increaseDate() {
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		date.setTime(cal.getTimeInMillis());
	}

	public void decreaseDate() {
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		date.setTime(cal.getTimeInMillis());
	}
	
	public KDate getMonday() {
		// Works on a copy and steps back to the Monday on or before this date, keeping the time of
		// day.
		KDate monday = new KDate(date);
		while (monday.cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
			monday.cal.add(Calendar.DAY_OF_MONTH, -1);
		// The loop moved only cal, so the copy's date has to be synced.
		monday.date.setTime(monday.cal.getTimeInMillis());
		return monday;
	}
	
	public KDate getSunday() {
		KDate sunday = new KDate(date);
		// Steps forward to the Sunday on or after this date.
		while (sunday.cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
			sunday.cal.add(Calendar.DAY_OF_MONTH, 1);
		sunday.date.setTime(sunday.cal.getTimeInMillis());
		return sunday;
	}
	
	/**
	 * Установка часов минут и секунд на 0 с сохранением даты
	 * @return новый объект даты с преобразованным временем
	 */
	public Date getDateWithZeroHour() {
		if (date == null)
			return null;
		// This leaves the shared cal at midnight while date stays unchanged. A fresh Date is
		// returned.
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date newDate = new Date();
		newDate.setTime(cal.getTimeInMillis());
		return newDate;
	}
	
	/**
	 * Проверка двух дат на совпадение по дню, месяцу, году, часу, минутам и секундам
	 * @param otherDate
	 * @return true, если все значения совпадают
	 */
	public boolean equalsByTime(Date otherDate) {
		// Compares fields in the default time zone, so milliseconds are ignored.
		if (date == null)
			return false;
		cal.setTime(date);
		GregorianCalendar otherCal = new GregorianCalendar();
		otherCal.setTime(otherDate);
		if ((cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)) && 
			(cal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)) &&
			(cal.get(Calendar.DAY_OF_MONTH) == otherCal.get(Calendar.DAY_OF_MONTH)) &&
			(cal.get(Calendar.HOUR_OF_DAY) == otherCal.get(Calendar.HOUR_OF_DAY)) &&
			(cal.get(Calendar.MINUTE) == otherCal.get(Calendar.MINUTE)) &&
			(cal.get(Calendar.SECOND) == otherCal.get(Calendar.SECOND)))
			return true;
		else
			return false;
	}

	/**
	 * Проверка двух дат на совпадение по дню, месяцу и году
	 * @param otherDate
	 * @return true, если день, месяц и год у обоих дат совпадают
	 */
	public boolean equalsByDate(Date otherDate) {
		if (date == null)
			return false;
		cal.setTime(date);
		GregorianCalendar otherCal = new GregorianCalendar();
		otherCal.setTime(otherDate);
		if ((cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)) && 
			(cal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)) &&
			(cal.get(Calendar.DAY_OF_MONTH) == otherCal.get(Calendar.DAY_OF_MONTH)))
			return true;
		else
			return false;
	}

	/**
	 * Сравнение date и otherDate по времени суток;
	 * otherDate получает день, месяц и год date
	 * @param otherDate
	 * @return true, если время date меньше времени otherDate
	 */
	public boolean beforeByTime(Date otherDate) {
		if (date == null)
			return false;
		cal.setTime(date);
		GregorianCalendar otherCal = new GregorianCalendar();
		otherCal.setTime(otherDate);
		// Writes this date's day into the caller's otherDate object, which stays changed after the
		// call.
		otherCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		otherCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		otherCal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		otherDate.setTime(otherCal.getTimeInMillis());
		if (cal.getTimeInMillis() < otherCal.getTimeInMillis())
			return true;
		else
			return false;
	}
}
