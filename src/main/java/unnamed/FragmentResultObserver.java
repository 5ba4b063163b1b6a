/*
 * Lifecycle observer for one request key that hands a stored fragment result to its listener when
 * the lifecycle reaches ON_START. On ON_DESTROY it unregisters itself from that lifecycle.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class FragmentResultObserver implements LifecycleEventObserver
{
    public FragmentResultObserver(
            FragmentManager fragmentManager,
            String requestKey,
            FragmentResultListener fragmentResultListener,
            Lifecycle lifecycle
    )
    {
        this.fragmentManager = fragmentManager;
        this.requestKey = requestKey;
        this.listener = fragmentResultListener;
        this.lifecycle = lifecycle;
    }
    public final FragmentManager fragmentManager;
    public final String requestKey;

    public final FragmentResultListener listener;
    public final Lifecycle lifecycle;

    @Override
    public final void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event)
    {
        if (event == Lifecycle.Event.ON_START)
        {
            // The pending result is looked up by key in the manager's map k; when it is null
            // nothing is stored, so no callback fires.
            final Bundle storedResult = (Bundle) fragmentManager.k.get(requestKey);
            if (storedResult != null)
            {
                listener.onFragmentResult(requestKey, storedResult);
                // The result is cleared after delivery so that a later ON_START does not deliver
                // it a second time.
                fragmentManager.clearFragmentResult(requestKey);
            }
        }
        if (event == Lifecycle.Event.ON_DESTROY)
        {
            // Removing this observer and dropping the key's entry from map l means this object
            // receives no more events once the lifecycle is destroyed.
            lifecycle.removeObserver(this);
            fragmentManager.l.remove(requestKey);
        }
    }

}
