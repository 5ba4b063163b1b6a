/*
 * Callback run when a JavaScript engine finishes loading. It appends the time elapsed since
 * startTime to the shared latency list and logs the first entry of that list. It then schedules an
 * EngineLoadRunnable (mode 1) on the zzs.zza handler, passing on the same engine, callback,
 * listener, list and start time.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.util.zzs;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzbjg;
import com.google.android.gms.internal.ads.zzbtg;
import com.google.android.gms.internal.ads.zzbtp;
import com.google.android.gms.internal.ads.zzbul;
import com.google.android.gms.internal.ads.zzbum;

import java.util.ArrayList;

public final class JsEngineLoadCallback implements zzbtg
{
    public JsEngineLoadCallback(zzbum engine, ArrayList latencies, long startTime, zzbul callback, zzbtp listener)
    {
        this.engine = engine;
        this.latencies = latencies;
        this.startTime = startTime;
        this.callback = callback;
        this.listener = listener;
    }

    public final zzbum engine;
    public final ArrayList latencies;
    public final long startTime;
    public final zzbul callback;
    public final zzbtp listener;

    @Override
    public final void zza()
    {

        long sstartTime = zzt.zzk().currentTimeMillis();
        // Elapsed milliseconds are the current time from zzt.zzk() minus startTime, so 1500 minus
        // 1200 gives 300.
        Long l = sstartTime - this.startTime;
        ArrayList arrayList = this.latencies;
        arrayList.add(l);

        // The log shows element 0, which is the value just added only when the list was empty
        // before this call.
        String zzga = "LoadNewJavascriptEngine(onEngLoaded) latency is " + arrayList.get(0) + " ms.";
        zze.zza(zzga);

        // The delay is the Integer read through zzba.zzc().zzd(zzbjg.zzd), and the cast fails if
        // that lookup yields another type.
        zzs.zza.postDelayed(new EngineLoadRunnable(engine, callback, listener, arrayList, startTime, 1),
                (Integer) zzba.zzc()
                        .zzd(zzbjg.zzd));
    }
}
