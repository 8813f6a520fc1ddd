package app.core;

/** Provides a configuration. */
public abstract class ConfigProvider implements ConfigSource {

  /** Returns the configuration. */
  public abstract Config getConfig();
}
