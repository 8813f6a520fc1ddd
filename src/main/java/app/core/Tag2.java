package app.core;

public interface Tag2 {
}
