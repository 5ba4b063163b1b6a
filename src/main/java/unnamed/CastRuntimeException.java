/*
 * Unchecked Android runtime exception that carries only a message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class CastRuntimeException extends AndroidRuntimeException {
	public CastRuntimeException(final String message) { super(message); }
}
