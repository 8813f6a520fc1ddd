/*
 * Gives the preference screen XML resources int constant names, each a copy of its R.xml field, so
 * their values always match the resources of the build.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class XmlIds {
    public static final int automationSettings = R.xml.automation_settings;
    public static final int coreSettings = R.xml.core_settings;
    public static final int displaySettings = R.xml.display_settings;
    public static final int moreSettings = R.xml.more_settings;
    public static final int settingsBackup = R.xml.settings_backup;
    public static final int settingsSupport = R.xml.settings_support;
    public static final int settingsSync = R.xml.settings_sync;
}
