/*
 * Being an IOException, it can pass through stream and transfer code that declares only
 * IOException, and it always carries the same fixed message.
 */
package com.cylenex.autosync.sync.remote;

import java.io.IOException;

/**
 * Thrown from inside a transfer (progress callbacks, streams) when the user cancelled the sync.
 */
public class UserCancelException extends IOException {
    public UserCancelException() {
        super("Cancelled by user");
    }
}
