package K.tabs.registry;

/**
 * Rooms tab reuses Tab_Registry unchanged; it adds no members.
 */
public class TabRooms extends Tab_Registry {

}
