package app.core;

/**
 * EventBus event: an account was signed out.
 */
public final class AccountLogoutEvent {
}
