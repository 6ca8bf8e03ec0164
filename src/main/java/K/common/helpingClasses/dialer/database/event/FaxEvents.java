/*
 * Listener interface that receives a fax string, a name and a byte type.
 */
package K.common.helpingClasses.dialer.database.event;

public interface FaxEvents {
	public void faxCalled(String fax2,String name,byte type);
}
