package app.core;

public final class WorkSpecMigration4To5 extends sS {

    public static final WorkSpecMigration4To5 INSTANCE = new WorkSpecMigration4To5();

    public WorkSpecMigration4To5() {
        super(4, 5);
    }

    @Override
    public void a(Cq0 db) {
        gJ.f(db, "db");
        // NOT NULL columns need a default, so rows that already exist get -1 in both columns.
        db.q("ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1");
        db.q("ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1");
    }
}
