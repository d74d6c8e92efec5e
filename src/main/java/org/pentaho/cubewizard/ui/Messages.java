package org.pentaho.cubewizard.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts shown to the user, read by key from messages.properties beside this class.
 */
public class Messages {
	private static final String BUNDLE_NAME = "org.pentaho.cubewizard.ui.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class is initialised; a missing bundle makes that initialisation fail
	 * rather than getString.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A key the bundle lacks comes back as !key!.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
