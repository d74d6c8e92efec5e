package org.pentaho.cubewizard.ui;

/**
 * The listener of a node that no viewer shows: it ignores every event.
 */
public class NullDeltaListener implements IDeltaListener {

	/**
	 * Shared by every node that no viewer shows; it keeps no state, so one instance serves all.
	 */
	protected static final NullDeltaListener soleInstance = new NullDeltaListener();

	public static NullDeltaListener getSoleInstance() {
		return soleInstance;
	}

	public void add(DeltaEvent event) {
	}

	public void remove(DeltaEvent event) {
	}

	public void modify(DeltaEvent event) {
	}
}
