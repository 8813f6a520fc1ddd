/*
 * Appends ".password" to an alias; for example, "mail" gives "mail.password".
 */
package app.core;

public abstract class PasswordKeys {

    public static String passwordKey(String alias) {
        return alias + ".password";
    }
}
