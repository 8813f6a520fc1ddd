/*
 * Adapts an Android SQLiteProgram to SqlBinder by passing each bind call and close unchanged to
 * the wrapped program. Parameter indices are 1-based, as SQLiteProgram expects.
 */
package app.core;

import android.database.sqlite.SQLiteProgram;

public class SqliteProgramWrapper implements SqlBinder {
    public final SQLiteProgram delegate;

    public SqliteProgramWrapper(SQLiteProgram sQLiteProgram) {
        super();
        this.delegate = sQLiteProgram;
    }

    @Override
    public void bindNull(int index) {
        this.delegate.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        this.delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        this.delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.delegate.bindBlob(index, value);
    }

    @Override
    public void close() {
        // After this the wrapped program must not be bound again.
        this.delegate.close();
    }
}
