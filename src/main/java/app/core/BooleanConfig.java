package app.core;

public abstract class BooleanConfig {
  /** Returns a {@code BooleanConfig} for the given value that is not enabled. */
  public static BooleanConfig create(int value) {
    return newBuilder(value).build();
  }

  public abstract static class Builder {
    public abstract BooleanConfig build();

    public abstract Builder setEnabled(boolean enabled);
  }

  public abstract int getValue();

  public abstract boolean isEnabled();

  /**
   * Starts a builder with the value set and enabled preset to false, so build() without setEnabled
   * yields a disabled config.
   */
  public static BooleanConfig.Builder newBuilder(int value) {
    BooleanConfigBuilder builder = new BooleanConfigBuilder();
    builder.setValue(value);
    builder.setEnabled(false);
    return builder;
  }
}
