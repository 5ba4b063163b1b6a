/*
 * Supplies a description string and accepts a store.Database callback.
 */
package app.db;

public interface ErrorSource {

	String getDescription();

	void setCallback(store.Database callback);
}
