package com.cylenex.autosync.app;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;

import com.cylenex.autosync.util.AppContext;
import app.core.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.core.SyncProviderFlags;

public final class UpgradeStatusProvider extends ContentProvider {

    /**
     * Built in onCreate; it maps the upgrade/<number> path to code 2, and every other URI is
     * rejected.
     */
    private UriMatcher uriMatcher;

    // Asks another installed package for its upgrade status through its provider
    public static final class UpgradeStatusLookup {

        private UpgradeStatusLookup() {
        }

        public UpgradeStatusLookup(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final String fetchUpgradeStatus(String packageName) {
            Intrinsics.checkNotNullParameter(packageName, "packageName");
            Cursor c = null;
            if (!AppUtils.INSTANCE.isPackageInstalled(packageName)) {
                return null;
            }
            try {
                ContentResolver contentResolver = AppContext.get().getContentResolver();
                Uri uri = Uri.parse("content://" + packageName + ".upgrade.status/upgrade/1000");
                c = contentResolver.query(uri, new String[] { "upgrade_status" }, (String) null, (String[]) null, (String) null);
            } catch (SecurityException exception) {
                c = null;
            }
            if (c == null)
                return null;
            if (c.moveToFirst()) {
                String string = c.getString(0);
                c.close();
                return string;
            }
            c.close();
            return null;
        }
    }

    /**
     * Rows depend only on the path number: "1000" gives one row, and any other number, such as
     * upgrade/5, gives zero rows.
     */
    public final class StatusCursor extends AbstractCursor {
        private final String rowId;

        public StatusCursor(String rowId) {
            Intrinsics.checkNotNullParameter(rowId, "rowId");
            this.rowId = rowId;
        }

        @Override
        public int getCount() {
            return Intrinsics.areEqual("1000", this.rowId) ? 1 : 0;
        }

        @Override
        public String[] getColumnNames() {
            return new String[] { "upgrade_status" };
        }

        @Override
        public String getString(int column) {
            // Returns null for any other row id or any column other than upgrade_status.
            if (!Intrinsics.areEqual("1000", this.rowId) || column != 0)
                return null;
            SyncProviderFlags obj = SyncProviderFlags.Instance;
            return obj.isRestoreSupported() ? "ultimate" : ((obj.isBackupSupported() ? "pro" : (obj.isSyncSupported() ? "noads" : "free")));
        }

        /**
         * The only column holds text, so the numeric getters return 0 and isNull always reports
         * false.
         */
        @Override
        public short getShort(int column) {
            return 0;
        }

        @Override
        public int getInt(int column) {
            return 0;
        }

        @Override
        public long getLong(int column) {
            return 0L;
        }

        @Override
        public float getFloat(int column) {
            return 0;
        }

        @Override
        public double getDouble(int column) {
            return 0;
        }

        @Override
        public boolean isNull(int column) {
            return false;
        }
    }

    /**
     * Shared instance; it holds no state, so calls do not affect each other.
     */
    public static final UpgradeStatusProvider.UpgradeStatusLookup lookup = new UpgradeStatusProvider.UpgradeStatusLookup(null);

    @Override
    public boolean onCreate() {
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        // This authority must match the one that fetchUpgradeStatus builds from the package name.
        String TOP = context.getPackageName() + ".upgrade.status";

        // -1 is UriMatcher.NO_MATCH for the root, and "#" matches only a numeric last segment.
        this.uriMatcher = new UriMatcher(-1);
        this.uriMatcher.addURI(TOP, "upgrade/#", 2);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Writes are not supported: delete, insert and update change nothing and return 0 or null.
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        // Matched URIs report a single-item MIME type; every other URI throws.
        switch (this.uriMatcher.match(uri)) {
            case 2:
                return "vnd.android.cursor.item/vnd.com.cylenex.upgrade.status";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        switch (this.uriMatcher.match(uri)) {
            case 2:
                // Segment 1 is the number after "upgrade", which the "#" pattern guarantees is
                // present. Projection, selection and sort order are ignored.
                String PACKAGE_NAME = uri.getPathSegments().get(1);
                Intrinsics.checkNotNull(PACKAGE_NAME);
                return new UpgradeStatusProvider.StatusCursor(PACKAGE_NAME);
            default:
                String message = "Unsupported URI: " + uri;
                throw new IllegalArgumentException(message);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
