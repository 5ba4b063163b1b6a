/*
 * Static helpers that each wrap a single call to a newer platform builder or option API, plus two
 * empty methods; none of them keeps any state.
 */
package app.airplay;

import android.adservices.measurement.DeletionRequest;
import android.adservices.topics.GetTopicsRequest;
import android.app.ActivityOptions;
import android.content.Context;
import android.media.AudioTrack;

public abstract class SdkCompat {

    // === android.adservices.topics.GetTopicsRequest.Builder ===
    public static GetTopicsRequest.Builder newTopicsRequest() { return new GetTopicsRequest.Builder(); }

    /**
     * Sets a fixed ads SDK name on the given builder and returns that same builder.
     */
    public static GetTopicsRequest.Builder withAdsSdkName(GetTopicsRequest.Builder b) { return b.setAdsSdkName("com.google.android.gms.ads"); }

    // === android.adservices.measurement.DeletionRequest ===
    public static void newDeletionRequest() { new DeletionRequest.Builder(); }

    // === android.app.ActivityOptions ===
    public static void setBackgroundStartMode(ActivityOptions options, int mode) { options.setPendingIntentBackgroundActivityStartMode(mode); }

    // === android.media.AudioTrack.Builder ===
    public static void applyContext(AudioTrack.Builder b, Context ctx) { b.setContext(ctx); }

    /**
     * Both methods have empty bodies and return nothing.
     */
    public static void noOpFirst() {}
    public static void noOpSecond() {}
}
