/*
 * Opens a DatabaseConnection for the given config.DatabaseConfig.
 */
package app.db;

public interface DatabaseFactory {

	DatabaseConnection openConnection(config.DatabaseConfig header);
}
