/*
 * Callbacks a node's listener receives for additions, removals and edits.
 */
package org.pentaho.cubewizard.ui;

public interface IDeltaListener{
	
	public void add(DeltaEvent event);
	public void remove(DeltaEvent event);
	public void modify(DeltaEvent event);

}
