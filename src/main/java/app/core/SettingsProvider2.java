/*
 * Contract for a source that exposes settings as an Observer.
 */
package app.core;

public interface SettingsProvider2 {
    Observer getSettings();
}
