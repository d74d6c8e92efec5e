package org.pentaho.cubewizard.ui;

/**
 * Base of the dimension tree nodes. Each node has one listener, the null listener until a viewer
 * adds its own, and tells it of children added or removed and of its own changes.
 */
public abstract class DimensionModel {

	protected DimensionType parent;

	protected String name;

	/**
	 * Starts as the shared null listener, so the fire methods can call it before any viewer
	 * attaches.
	 */
	protected IDeltaListener listener = NullDeltaListener.getSoleInstance();

	public DimensionType getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces the current listener.
	 */
	public void addListener(IDeltaListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts the null listener back, but only when the given one is the current listener.
	 */
	public void removeListener(IDeltaListener listener) {
		// Compared by identity, so a listener that was already replaced cannot remove its
		// successor.
		if (this.listener == listener)
			this.listener = NullDeltaListener.getSoleInstance();
	}

	protected void fireAdd(Object added) {
		listener.add(new DeltaEvent(added));
	}

	protected void fireRemove(Object removed) {
		listener.remove(new DeltaEvent(removed));
	}

	protected void fireModify(Object modified) {
		listener.modify(new DeltaEvent(modified));
	}

	public abstract void accept(IDimensionModelVisitor visitor, Object passAlongArgument);
}
