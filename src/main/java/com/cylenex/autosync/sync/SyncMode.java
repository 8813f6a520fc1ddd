/*
 * Lists the three kinds of sync run: normal, manual and instant upload.
 */
package com.cylenex.autosync.sync;

public enum SyncMode {
	NORMAL_SYNC,

	MANUAL_SYNC,

	INSTANT_UPLOAD_SYNC;
}
