/*
 * Abstract subclass of zzdh that adds no members of its own.
 */
package unnamed;

import com.google.android.gms.internal.consent_sdk.zzdh;

public abstract class ConsentBase extends zzdh {}
