/*
 * Listener interface that receives a number, a name and a byte type.
 */
package K.common.helpingClasses.dialer.database.event;

public interface TelEvents {
	public void numberCalled(String number,String name,byte type);
}
