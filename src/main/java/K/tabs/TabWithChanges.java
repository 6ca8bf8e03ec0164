/*
 * A panel carrying one flag, saved by default, that callers mark unsaved or saved and read back.
 */
package K.tabs;

import K.common.helpingClasses.KPanel;

public class TabWithChanges extends KPanel {
	private static final long serialVersionUID = 1L;
	private boolean changesAreSaved = true;
	
	public void setChangesAreUnsaved() { this.changesAreSaved = false; }
	public void setChangesAreSaved() { this.changesAreSaved = true; }
	public boolean getChangesAreSaved() { return changesAreSaved; }
}
