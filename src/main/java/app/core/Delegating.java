package app.core;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Lets callers obtain the SupportSQLiteOpenHelper attached to the implementing object.
 */
public interface Delegating {
    SupportSQLiteOpenHelper getDelegate();
}
