/*
 * Exposes an Android SQLiteStatement through the DbStatement interface, passing the same statement
 * to the program wrapper superclass and forwarding each call unchanged.
 */
package app.core;

import android.database.sqlite.SQLiteStatement;
import kotlin.jvm.internal.Intrinsics;

public final class SqliteStatementWrapper extends SqliteProgramWrapper implements DbStatement {
   public final SQLiteStatement statement;

   public SqliteStatementWrapper(SQLiteStatement delegate) {
      super(delegate);
      Intrinsics.checkNotNullParameter(delegate, "delegate");
      this.statement = delegate;
   }

   @Override
   public void execute() {
      this.statement.execute();
   }

   @Override
   public int executeUpdateDelete() {
      return this.statement.executeUpdateDelete();
   }

   @Override
   public long insert() {
      // Returns the new row ID, or -1 when the insert fails, as executeInsert does.
      return this.statement.executeInsert();
   }

   @Override
   public long simpleQueryForLong() {
      // Throws SQLiteDoneException when the query returns no rows.
      return this.statement.simpleQueryForLong();
   }

   @Override
   public String simpleQueryForString() {
      return this.statement.simpleQueryForString();
   }
}
