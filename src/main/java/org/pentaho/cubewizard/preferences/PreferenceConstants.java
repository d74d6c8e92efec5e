/*
 * Keys under which the preference page and the preference initializer store settings; changing a
 * value makes settings already saved under the old key unreachable.
 */
package org.pentaho.cubewizard.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {
	
	public static final String P_SAVE_LOCATION = "saveLocationPreference"; //$NON-NLS-1$

	public static final String P_PUBLISH_LOCATION = "publishLocationPreference"; //$NON-NLS-1$

	public static final String P_CREATE_DATASOURCE = "jbossDataSourcePreference"; //$NON-NLS-1$
	
	public static final String P_PUBLISH_URL = "publishURLPreference"; //$NON-NLS-1$

	public static final String P_SERVER_UID = "serverUID"; //$NON-NLS-1$

	public static final String P_PREVIEW_URL = "PreviewURLPreference"; //$NON-NLS-1$
}
