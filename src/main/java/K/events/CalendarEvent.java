/*
 * Holds one stored event as public fields: its id in the events table, the date it falls on and
 * the text shown for it.
 */
package K.events;

import K.common.helpingClasses.KDate;

public class CalendarEvent {
	public long id;
	public KDate date;
	public String text;
	
	//=====================================================================================================================
	
	public CalendarEvent (long idP, KDate dateP, String textP) {
		id = idP; date = dateP; text = textP;
	}
	
	//=====================================================================================================================
} // class CalendarEvent
