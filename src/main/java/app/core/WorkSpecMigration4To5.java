/*
 * A Room migration that moves the database from schema version 4 to 5 by adding two integer
 * columns to the workspec table.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class WorkSpecMigration4To5 extends Migration {

    public static final WorkSpecMigration4To5 INSTANCE = new WorkSpecMigration4To5();

    public WorkSpecMigration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // SQLite needs a non-null default to add a NOT NULL column, so every existing row gets -1.
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1");
        db.execSQL("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1");
    }
}
