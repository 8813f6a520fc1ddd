/*
 * Defines the sync directions, each with a stable integer code: 0 for two-way, the tens for upload
 * variants and the twenties for download variants. The Gson adapter writes a method as that code
 * and reads it back through Companion.fromCode. Companion also maps methods to positions in the
 * choice lists behind the resource labels, using a shorter list when two-way is not allowed.
 */
package com.cylenex.autosync.sync;

import android.content.Context;

import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import app.core.R;

public enum SyncMethod {
	TWO_WAY(0),
	UPLOAD_ONLY(10), UPLOAD_THEN_DELETE(11), UPLOAD_MIRROR(12),
	DOWNLOAD_ONLY(20), DOWNLOAD_THEN_DELETE(21), DOWNLOAD_MIRROR(22);

	// same order as in `R.array.local_folder_in_cloud`
	private static final SyncMethod[] SYNC_METHODS = { TWO_WAY, UPLOAD_ONLY, UPLOAD_THEN_DELETE, UPLOAD_MIRROR, DOWNLOAD_ONLY, DOWNLOAD_THEN_DELETE, DOWNLOAD_MIRROR };
	/**
	 * Positions here differ from SYNC_METHODS, so UPLOAD_MIRROR is index 1 here but 3 there.
	 */
	private static final SyncMethod[] SYNC_METHODS_FOR_READONLY_FOLDER = { UPLOAD_ONLY, UPLOAD_MIRROR };

	public static final class SyncMethodTypeAdapter implements JsonSerializer<SyncMethod>, JsonDeserializer<SyncMethod> {
		@Override public JsonElement serialize(SyncMethod src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(Integer.valueOf(src.syncMethodCode));
		}

		@Override public SyncMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			int code = json.getAsInt();
			SyncMethod method = SyncMethod.Companion.fromCode(code);
			// A null means no constant has this code, for example 13, so parsing fails instead of
			// yielding null.
			if (method == null) throw new JsonParseException("Unknown SyncMethod code: " + code);
			return method;
		}
	}

	public static final class SyncMethodHelper {
		private SyncMethodHelper() {
		}

		/**
		 * Linear scan by code: 21 gives DOWNLOAD_THEN_DELETE, any unlisted code gives null.
		 */
		public final SyncMethod fromCode(int code) {
			for (SyncMethod m : values()) {
				if (m.syncMethodCode == code) return m;
			}
			return null;
		}

		public final String getLabel(Context ctx, SyncMethod m) {
			String[] choices = ctx.getResources().getStringArray(R.array.local_folder_in_cloud);
			// Uses the full list so the position matches the resource array; a shorter array
			// yields an empty string.
			int i = indexOf(m, true);
			if (i >= 0 && i < choices.length) return choices[i];
			return "";
		}

		public final String getDescription(Context ctx, SyncMethod m) {
			String[] descriptions = ctx.getResources().getStringArray(R.array.local_folder_in_cloud_desc);
			int i = indexOf(m, true);
			if (i >= 0 && i < descriptions.length) return descriptions[i];
			return "";
		}

		/**
		 * Returns -1 when the method is absent, such as DOWNLOAD_ONLY with allowTwoWay false.
		 */
		public final int indexOf(SyncMethod syncMethod, boolean allowTwoWay) {
			SyncMethod[] syncMethods = allowTwoWay ? SYNC_METHODS : SYNC_METHODS_FOR_READONLY_FOLDER;
			for (int i = 0, N = syncMethods.length; i < N; i++) {
				if (syncMethod == syncMethods[i]) return i;
			}
			return -1;
		}

		public final SyncMethod fromIndex(int i, boolean allowTwoWay) {
			SyncMethod[] syncMethods = allowTwoWay ? SYNC_METHODS : SYNC_METHODS_FOR_READONLY_FOLDER;
			// An out-of-range index falls back to the first entry: TWO_WAY for the full list,
			// UPLOAD_ONLY otherwise.
			if (i < 0 || i >= syncMethods.length) i = 0;
			return syncMethods[i];
		}
	}

	private final transient int syncMethodCode;

	SyncMethod(int syncMethodCode) {
		this.syncMethodCode = syncMethodCode;
	}

	public final int toInt() {
		return syncMethodCode;
	}

	/**
	 * Only TWO_WAY is true for both canDownload and canUpload.
	 */
	public final boolean canDownload() {
		return ((this == TWO_WAY) || (this == DOWNLOAD_ONLY) || (this == DOWNLOAD_MIRROR) || (this == DOWNLOAD_THEN_DELETE));
	}

	public final boolean canUpload() {
		return ((this == TWO_WAY) || (this == UPLOAD_ONLY) || (this == UPLOAD_MIRROR) || (this == UPLOAD_THEN_DELETE));
	}

	public static final SyncMethodHelper Companion = new SyncMethodHelper();
}
