package com.brivivel.android.lib.common.operations;

/**
 * Stand-in for the ownCloud/Nextcloud Android library's cancel signal: a transfer stopped because
 * its operation was cancelled.
 */
public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
        super("Operation cancelled");
    }
}
