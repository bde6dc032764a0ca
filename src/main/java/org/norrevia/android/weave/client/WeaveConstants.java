/*
 * Reads client settings from system properties named after the package, with built-in defaults for
 * the logger name and the user agent.
 */
package org.norrevia.android.weave.client;

public class WeaveConstants {
    public static final String packageName = WeaveConstants.class.getPackage().getName();
    /**
     * A full logger name property overrides everything; otherwise the package name is joined with
     * the short name property or its default.
     */
    public static final String loggerName = getConfig("logger_name_full", packageName + "." + getConfig("logger_name", "EmergentWeave"));
    /**
     * %1.1f renders the version with one decimal, using the default locale's separator.
     */
    public static final String userAgent = getConfig("user_agent", "EmergentWeave/" + String.format("%1.1f", Double.valueOf(0.9d)));

    /**
     * The key is prefixed with the package name, so "user_agent" is looked up as the package name
     * followed by ".user_agent".
     */
    public static String getConfig(String key, String defaultValue) {
        return System.getProperty(packageName + "." + key, defaultValue);
    }
}
