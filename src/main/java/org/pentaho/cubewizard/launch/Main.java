package org.pentaho.cubewizard.launch;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * java -jar target/plugins/org.pentaho.cubewizard.jar [eclipse args]. Unlike EclipseStarter.main, which
 * keeps the framework running, this shuts it down and exits when the application returns.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		Object result = EclipseStarter.run(args, null);
		// An Integer result is the exit code; any other result uses the eclipse.exitcode property,
		// defaulting to 13.
		System.exit(result instanceof Integer ? (Integer) result : Integer.getInteger("eclipse.exitcode", 13)); //$NON-NLS-1$
	}
}
