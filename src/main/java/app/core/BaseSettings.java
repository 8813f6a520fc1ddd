package app.core;

public abstract class BaseSettings implements UiSettings {
}
