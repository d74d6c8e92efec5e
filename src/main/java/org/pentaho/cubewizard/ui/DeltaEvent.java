package org.pentaho.cubewizard.ui;

/**
 * Tells a listener which node was added, removed or modified.
 */
public class DeltaEvent {

	/**
	 * The node passed to fireAdd, fireRemove or fireModify.
	 */
	protected Object actedUpon;

	public DeltaEvent(Object receiver) {
		actedUpon = receiver;
	}

	public Object receiver() {
		return actedUpon;
	}
}
