/*
 * Empty package-private class with no members.
 */
package app.core;

class ObjectResult {
}
