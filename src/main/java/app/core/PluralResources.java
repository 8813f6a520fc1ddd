/*
 * Holds plural resource ids for Resources.getQuantityString, which picks the singular or plural
 * text from a count, so freeTrialDaysLeft with 1 and with 5 can yield different wording.
 */
package app.core;

/**
 * Resource ids read by the app, aliases of the generated R fields.
 */
public final class PluralResources {
    public static final int freeTrialDaysLeft = R.plurals.freeTrialDaysLeft;
    public static final int number_of_files = R.plurals.number_of_files;
    public static final int time_minutes_duration = R.plurals.time_minutes_duration;
    public static final int time_seconds_ago = R.plurals.time_seconds_ago;
    public static final int time_seconds_duration = R.plurals.time_seconds_duration;
    public static final int trialOfferMessage = R.plurals.trialOfferMessage;
}
