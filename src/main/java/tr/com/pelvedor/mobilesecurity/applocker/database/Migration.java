/*
 * One numbered schema step; migrate returns false to halt the runner.
 */
package tr.com.pelvedor.mobilesecurity.applocker.database;

public interface Migration
{
    int getVersion();
    boolean migrate(MigrationRunner runner);
}
