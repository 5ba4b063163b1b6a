/*
 * Closeable connection that exposes its store.Database and toggles write-ahead logging.
 */
package app.db;

import java.io.Closeable;

public interface DatabaseConnection extends Closeable {

	store.Database getConfig();

	void setWriteAheadLoggingEnabled(boolean enabled);
}
