/*
 * Read-only account contract exposing a user name, a display name, a server URL and credentials
 * held as a BigTriple.
 */
package app.core;

public interface AccountInfo {

  String getUsername();

  String getDisplayName();

  String getServerUrl();

  BigTriple getCredentials();
}
