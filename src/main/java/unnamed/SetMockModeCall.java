/*
 * Location API call that, when executed, passes the stored mock-mode flag to zzI on the client
 * (cast to zzaz) and then reports success.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzaz;

public final class SetMockModeCall extends LocationApiCall
{
    public SetMockModeCall(GoogleApiClient googleApiClient, boolean mockMode)
    {
        super(googleApiClient, 1);
        this.enabled = mockMode;
    }

    public final boolean enabled;

    @Override
    public final void doExecute(final Api.AnyClient client)
    {
        final zzaz locationClient = (zzaz) client;
        locationClient.zzI(enabled);
        // Success is set only after zzI returns; an exception from zzI or from the cast skips it.
        setResult(Status.RESULT_SUCCESS);
    }
}
