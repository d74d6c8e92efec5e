/*
 * Callback that DimensionType.accept invokes, passing the pass-along argument through.
 */
package org.pentaho.cubewizard.ui;

public interface IDimensionModelVisitor{
	
	void visitDimensionType(DimensionType dimension, Object argument);

}
