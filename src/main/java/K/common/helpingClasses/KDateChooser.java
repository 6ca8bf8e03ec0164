package K.common.helpingClasses;

import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;

/**
 * DateChooser с полями, в которых сохраняется предыдущее значение, 
 * и рядом методов, которых нет в обычном JDateChooser'e
 */
public class KDateChooser extends JDateChooser {

	public interface UserDateListener {
		void dateHasChanged(Date date);
	}

	/**
	 * Told of every change of the date (setDate, the popup, the editor); null mutes them.
	 */
	protected ArrayList<UserDateListener> userDateListeners = new ArrayList<UserDateListener>();

	public void addUserDateListener(UserDateListener listener) {
		userDateListeners.add(listener);
	}
	
	/**
	 * A two-step history of values replaced through setDate.
	 */
	private Date previousDate;
	private Date predPreviousDate;

	public void setDate(Date date) {
		// Records the outgoing value before changing, so restroreDateToPrevious can go back to it.
		setPreviousDate(getDate());
		super.setDate(date);
	}
	
	public Date getPreviousDate() {
		return previousDate;
	}
	
	public void setPreviousDate(Date previousDate) {
		predPreviousDate = this.previousDate;
		this.previousDate = previousDate;
	}
	
	public void restroreDateToPrevious() {
		// super.setDate is used so the restore itself does not push onto the history.
		super.setDate(getPreviousDate());
		previousDate = predPreviousDate;
	}

    public KDateChooser() {
		super(null, "dd.MM.yyyy");
		setDateFormatString("dd.MM.yyyy");
		addPropertyChangeListener("date", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (userDateListeners == null) return;
				for (UserDateListener listener : userDateListeners) listener.dateHasChanged((Date) evt.getNewValue());
			}
		});
	}
    
    /**
     * Метод, позволяющий перезаполнить дату, не запуская события на изменении даты
     * (например, при перезаполнении таблицы)
     * @param newDate
     */
    public void setDateWithoutListeners(Date newDate) {
    	// Listeners are detached only around this one setDate and then put back.
    	ArrayList<UserDateListener> listeners = userDateListeners;
    	userDateListeners = null;
    	setDate(newDate);
    	userDateListeners = listeners;
    }
}
