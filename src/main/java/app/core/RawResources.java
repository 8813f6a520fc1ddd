/*
 * Holds the id of the msal_config raw resource under the name msalConfig.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class RawResources {
    public static final int msalConfig = R.raw.msal_config;
}
