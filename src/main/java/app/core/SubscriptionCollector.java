/*
 * Package-private empty class with no members or behavior.
 */
package app.core;

class SubscriptionCollector {
}
