/*
 * Packs ten deferred operations into one Runnable: the kind set at construction picks the branch,
 * and target and argument are cast to the types that branch expects, so a mismatched pair throws
 * ClassCastException when run. Cases 3 and 4 chain together: case 3 queries the current routed
 * audio device and posts a kind-4 task carrying it to the holder's Handler, where it is handed to
 * a device listener. Any kind above 8 or below 0 falls to the default, which runs a Callable and
 * stores its result or failure in a CallableResultTask.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.metrics.PlaybackErrorEvent;
import android.os.Handler;

import com.google.android.gms.internal.ads.zzahj;
import com.google.android.gms.internal.ads.zzahk;
import com.google.android.gms.internal.ads.zzdu;
import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zziy;
import com.google.android.gms.internal.ads.zzjc;
import com.google.android.gms.internal.ads.zzma;
import com.google.android.gms.internal.ads.zzqf;
import com.google.android.gms.internal.ads.zzqr;
import com.google.android.gms.internal.ads.zzry;
import com.google.android.gms.internal.ads.zzsq;
import com.google.android.gms.internal.ads.zzvz;
import com.google.android.gms.internal.ads.zzxz;

import java.util.concurrent.Callable;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Only case 8 sets this; it starts false on every run.
        boolean unbounded = false;
        switch (this.kind) {
            case 0: {
                zzqf collector = (zzqf) this.target;
                PlaybackErrorEvent playbackErrorEvent = (PlaybackErrorEvent) this.argument;
                collector.j.reportPlaybackErrorEvent(playbackErrorEvent);
                return;
            }
            case 1: {
                zzry notifier = (zzry) this.target;
                zzjc payload = (zzjc) this.argument;
                String ignored = zzfm.zza;
                notifier.b.zzy(payload);
                return;
            }
            case 2: {
                zzry notifier = (zzry) this.target;
                String text = (String) this.argument;
                String ignored = zzfm.zza;
                notifier.b.zzq(text);
                return;
            }
            case 3: {
                AudioRouteHolder audioRouteHolder = (AudioRouteHolder) this.target;
                // A null routed device posts nothing, so the listener only ever sees a non-null
                // device.
                AudioDeviceInfo routedDevice = ((AudioRouting) this.argument).getRoutedDevice();
                if (routedDevice != null) {
                    ((Handler) audioRouteHolder.handler).post(new TaskRunnable(audioRouteHolder, routedDevice, 4));
                    return;
                }
                return;
            }
            case 4: {
                AudioRouteHolder audioRouteHolder = (AudioRouteHolder) this.target;
                AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) this.argument;
                // Both the holder's listener and the owner's routedDeviceListener must be non-null
                // before the device is delivered; otherwise it is dropped.
                ListenerHolder listenerHolder = (ListenerHolder) audioRouteHolder.listener;
                if (listenerHolder != null) {
                    zzqr deviceListener = ((AudioRouteWrapper) ((zzsq) audioRouteHolder.wrapper)).owner.routedDeviceListener;
                    if (deviceListener != null) {
                        deviceListener.zzc(audioDeviceInfo);
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                ThreadSafeTaskHolder threadSafeTaskHolder = (ThreadSafeTaskHolder) this.target;
                Runnable runnable = (Runnable) this.argument;
                // zzg() runs before the monitor is taken, then beforeRun and the task run together
                // under the lock, so nothing else synchronized on that monitor interleaves between
                // them.
                threadSafeTaskHolder.condition.zzg();
                LockHolder lockHolder = threadSafeTaskHolder.lock;
                synchronized (lockHolder.monitor) {
                    lockHolder.beforeRun();
                    runnable.run();
                }
                return;
            }
            case 6: {
                zzvz loader = (zzvz) this.target;
                zzma input = (zzma) this.argument;
                zziy state = loader.D;
                loader.J.set(loader.zzR(input, state, 0));
                return;
            }
            case 7:
                ((zzdu) this.target).zza_3((zzxz) this.argument);
                return;
            case 8: {
                PlaybackSourceHolder playbackSourceHolder = (PlaybackSourceHolder) this.target;
                zzahk source = (zzahk) this.argument;
                // A non-null overrideInfo replaces the supplied source with a new zzahj built from
                // the constant -9223372036854775807L and 0, though duration below still comes from
                // the supplied source.
                playbackSourceHolder.activeSource = playbackSourceHolder.overrideInfo == null
                        ? source
                        : new zzahj(-9223372036854775807L, 0L);
                playbackSourceHolder.duration = source.zza();
                // Example: lengthKnown false and zza() returning -9223372036854775807L give
                // unbounded true and dataType 7; any other combination gives false and 1.
                if (!playbackSourceHolder.lengthKnown && source.zza() == -9223372036854775807L) {
                    unbounded = true;
                }
                playbackSourceHolder.unbounded = unbounded;
                playbackSourceHolder.dataType = unbounded ? 7 : 1;
                // If already prepared, the listener is notified with the new duration, source and
                // flag; otherwise prepare() is called instead and no listener call happens here.
                if (playbackSourceHolder.prepared) {
                    playbackSourceHolder.listener.zzb(playbackSourceHolder.duration, source, playbackSourceHolder.unbounded);
                } else {
                    playbackSourceHolder.prepare();
                }
                return;
            }
            default: {
                CallableResultTask callableResultTask = (CallableResultTask) this.target;
                try {
                    callableResultTask.setResult(((Callable) this.argument).call());
                    return;
                } catch (Exception exception) {
                    callableResultTask.setException(exception);
                    return;
                } catch (Throwable throwable) {
                    callableResultTask.setException(new RuntimeException(throwable));
                    return;
                }
            }
        }
    }
}
