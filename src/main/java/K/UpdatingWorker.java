/*
 * Dialog background worker; its completion step, executeActionDone, does nothing.
 */
package K;

import V.frames.dialogBackgroundWorker;

final class UpdatingWorker extends dialogBackgroundWorker{
	private static final long serialVersionUID = 1L;

	public void executeActionDo() {
		while (true) {
			
		}
	}
	
	public void executeActionDone() {
		
	}
}
