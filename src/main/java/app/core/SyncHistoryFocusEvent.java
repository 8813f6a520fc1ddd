package app.core;

/**
 * EventBus event: asks MainActivity to show its sync history tab.
 */
public final class SyncHistoryFocusEvent {
}
