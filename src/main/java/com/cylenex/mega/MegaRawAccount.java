package com.cylenex.mega;

/**
 * Plain holder filled by the connection. StorageAccount.fetchAccountInfo copies these fields, and handle forms
 * the id when unique ids are on.
 */
public class MegaRawAccount {
    public long handle;
    public String email;
    public String firstName;
    public String lastName;
    public long storageMax;
    public long storageUsed;

    @Override
    public String toString() {
        return "MegaRawAccount{" +
                "handle=" + handle +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", storageMax=" + storageMax +
                ", storageUsed=" + storageUsed +
                '}';
    }
}
