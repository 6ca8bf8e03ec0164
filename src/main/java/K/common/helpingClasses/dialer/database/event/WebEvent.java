package K.common.helpingClasses.dialer.database.event;

/**
 * Listener notified when a contact's web address or email address is opened.
 */
public interface WebEvent {
	public void WebCalled(String name,String webAddress,byte type);
	public void EmailCalled(String name,String Email,byte type);
}
