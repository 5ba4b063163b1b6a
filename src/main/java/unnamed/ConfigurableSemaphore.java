/*
 * Plain Semaphore whose permit count and fairness are fixed at construction.
 */
package unnamed;

import java.util.concurrent.Semaphore;

public final class ConfigurableSemaphore extends Semaphore
{
	public ConfigurableSemaphore( final int permits,
	                              final boolean fair ) { super(permits, fair); }
}
