/*
 * Extends ComponentProvider with a single accessor returning ProviderSettings.
 */
package app.core;

public interface SettingsProvider extends ComponentProvider {
    ProviderSettings getSettings();
}
