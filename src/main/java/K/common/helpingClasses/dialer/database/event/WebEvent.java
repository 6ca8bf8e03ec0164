/*
 * Listener interface with two callbacks, each taking a string, a name and a byte type.
 */
package K.common.helpingClasses.dialer.database.event;

public interface WebEvent {
	public void WebCalled(String webAddress,String name,byte type);
	public void EmailCalled(String Email,String name,byte type);
}
