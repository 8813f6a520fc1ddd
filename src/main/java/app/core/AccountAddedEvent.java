package app.core;

/**
 * Posted once a newly connected account has been saved.
 */
public final class AccountAddedEvent {
}
