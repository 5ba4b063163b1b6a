/*
 * Groups several unrelated callbacks into one class: each interface method casts the shared obj
 * field to the type that callback expects, and a() also branches on mode. a() runs queries and
 * updates inside transactions on the store's SQLite tables for dropped-event metrics, cleanup and
 * transport contexts. sendTransportRequest posts a gzip-compressed JSON batch over HTTP and turns
 * the outcome into a status, a redirect URL or a next-request value. The remaining methods forward
 * ads, view, insets, input-content and decoder events to the objects they wrap. A handler must be
 * built with the obj type that the called method casts to, or that cast throws ClassCastException.
 */
package app.broadcast;

import android.content.ClipData;
import android.content.ClipDescription;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.pelrorel.easycast.MainActivity;
import com.pelrorel.easycast.ReceiveFragment;
import com.google.android.gms.internal.ads.u7_2;
import com.google.android.gms.internal.consent_sdk.b3_2;
import com.google.android.material.internal.CheckableImageButton;

import d1.x0;

import app.ads.client.k2_2;

import d9.w0_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.airplay.AvDecoder;

import o0.l0_2;
import o0.m1_2;
import o0.p1_2;

public final class ActionHandler implements y6.a_2, e.b_2, k0.b_2, t.i, h6.a_2, o0.o_2, u3.b_2 {

    /**
     * Selects the branch in a(); no other method reads it.
     */
    public final int mode;
    /**
     * Cast differently per method: a t3 store or s2.g_2 state in a(), k3.b_2 in
     * sendTransportRequest, an ActionHandler wrapping a MainActivity in b(), a ReceiveFragment in
     * e(), and so on.
     */
    public final Object obj;
    /**
     * Used directly as a log tag and, through i5.e_2.r, to derive the tag tested with
     * Log.isLoggable.
     */
    private static final String TAG = "CctTransportBackend";

    public ActionHandler(int mode, Object obj) {
        this.mode = mode;
        this.obj = obj;
    }

    @Override
    public Object a() {
        Object obj = this.obj;
        int mode = this.mode;
        switch (mode) {
            case 10:
                t3.h_2 store = (t3.h_2) ((t3.c_2) obj);
                store.getClass();
                int metricsValue = p3.a_2.e;
                // The builder gets an empty list and an empty string before the query, so the
                // query callback starts from fresh state.
                s2.g_2 metricsBuilder = new s2.g_2(17, false);
                metricsBuilder.n = null;
                metricsBuilder.o = new ArrayList();
                metricsBuilder.p = null;
                metricsBuilder.q = "";
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.a();
                // setTransactionSuccessful is reached only if the query completes; endTransaction
                // in finally then rolls back on any exception.
                database.beginTransaction();
                p3.a_2 metrics;
                try {
                    metrics = (p3.a_2) t3.h_2.i(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new QueryCallback(4, store, hashMap, metricsBuilder));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return metrics;
            case 11:
                t3.h_2 cleanupStore = (t3.h_2) ((t3.d_2) obj);
                long now = cleanupStore.n.d();
                long maxAge = cleanupStore.p.d;
                // The cutoff is the current time minus the configured maximum age; with now =
                // 100000 and maxAge = 60000 the value passed is 40000.
                return (Integer) cleanupStore.d(new t3.e_2(cleanupStore, now - maxAge));
            case 12:
                t3.h_2 metricsStore = (t3.h_2) ((t3.c_2) ((com.google.android.gms.internal.consent_sdk.c_2) obj).i_2);
                SQLiteDatabase resetDatabase = metricsStore.a();
                resetDatabase.beginTransaction();
                // Both statements share one transaction, so the dropped counts are cleared and the
                // upload time is recorded together or not at all; a clock reading of 5000 stores
                // last_metrics_upload_ms=5000.
                try {
                    resetDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
                    resetDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + metricsStore.n.d()).execute();
                    resetDatabase.setTransactionSuccessful();
                } finally {
                    resetDatabase.endTransaction();
                }
                return null;
            default:
                s2.g_2 state = (s2.g_2) obj;
                SQLiteDatabase contextDatabase = ((t3.h_2) ((t3.d_2) state.o)).a();
                contextDatabase.beginTransaction();
                ArrayList arrayList;
                try {
                    // The join keeps only contexts that still have at least one row in events, and
                    // distinct removes the repeats the join produces.
                    Cursor rawQuery = contextDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        arrayList = new ArrayList();
                        while (rawQuery.moveToNext()) {
                            k5.e_2 builder = m3.i.a();
                            builder.z(rawQuery.getString(1));
                            builder.p = w3.a_2.b(rawQuery.getInt(2));
                            String string = rawQuery.getString(3);
                            // Extras are stored as Base64 text and decoded with default flags; a
                            // null column stays null instead of becoming an empty array.
                            builder.o = string == null ? null : Base64.decode(string, 0);
                            arrayList.add(builder.h());
                        }
                    } finally {
                        // The cursor is closed before the transaction ends, even when reading a
                        // row throws.
                        rawQuery.close();
                    }
                    contextDatabase.setTransactionSuccessful();
                } finally {
                    contextDatabase.endTransaction();
                }
                // The x calls run only after the transaction has ended, once per collected
                // context, each with 1 and false.
                int size = arrayList.size();
                int index = 0;
                while (index < size) {
                    Object item = arrayList.get(index);
                    index++;
                    ((k5.e_2) state.p).x((m3.i) item, 1, false);
                }
                return null;
        }
    }

    @Override
    public void b(k2_2 result) {
        // obj is itself an ActionHandler whose obj is the MainActivity, hence the double unwrap.
        MainActivity host = (MainActivity) ((ActionHandler) this.obj).obj;
        boolean enabled = MainActivity.adsEnabled;
        // The && stops before getAndSet when the check is false, leaving the flag unset so a later
        // call can still start the thread; getAndSet tests and sets in one step, so concurrent
        // calls start at most one thread.
        if (((b3_2) k2.j.o(host).n_3).a() && !host.adStartedOnce.getAndSet(true)) {
            // Initialize ads on a background thread, only once
            new Thread(new AdsInitRunnable(host, 0)).start();
        }
    }

    @Override
    public void c() {
        q6.v_2 holder = (q6.v_2) this.obj;
        CheckableImageButton button = holder.p;
        u6.w_2.N(button, holder.u, button.getContentDescription());
    }

    /**
     * A connect failure gives 500, an encoding or write failure 400, a 301, 302 or 307 the code
     * with the Location URL, any other non-200 the code alone, and 200 the code with the value
     * parsed from the body. An IOException from getResponseCode or from reading the body is not
     * caught and reaches the caller.
     */
    public u7_2 sendTransportRequest(
            k5.e_2 request) throws IOException {
        Object obj = this.obj;
        k3.b_2 backend = (k3.b_2) obj;
        URL url = (URL) request.n_3;
        int readTimeout = backend.g;
        String requestTag = i5.e_2.r(TAG);
        if (Log.isLoggable(requestTag, 4)) {
            Log.i(requestTag, String.format("Making request to: %s", url));
        }
        HttpURLConnection send = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds; the read timeout, in milliseconds, comes
        // from the backend's g field.
        send.setConnectTimeout(30000);
        send.setReadTimeout(readTimeout);
        send.setDoOutput(true);
        // Redirects are not followed, so a 3xx reaches the status check below and its Location is
        // handed back to the caller.
        send.setInstanceFollowRedirects(false);
        send.setRequestMethod("POST");
        send.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
        // The body is gzip-compressed, as Content-Encoding declares, and Accept-Encoding allows a
        // gzip reply, which is unpacked below.
        send.setRequestProperty("Content-Encoding", "gzip");
        send.setRequestProperty("Content-Type", "application/json");
        send.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.p;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            send.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        String errorName;
        try {
            OutputStream outputStream = send.getOutputStream();
            try {
                // The encoder writes JSON text into a BufferedWriter, which feeds the gzip stream
                // and then the connection; on failure each stream is closed and any close error is
                // attached as suppressed, so the original exception is the one rethrown.
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream);
                v2.f encoderHolder = backend.a;
                l3.i batch = (l3.i) request.o;
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                    c7.d_2 config = (c7.d_2) encoderHolder.n;
                    c7.e_2 encoder = new c7.e_2(bufferedWriter, config.a, config.b, config.c, config.d);
                    encoder.e(batch);
                    encoder.g();
                    // Flushing moves buffered text into the gzip stream before it is closed, which
                    // writes the gzip trailer.
                    encoder.b.flush();
                } catch (Throwable th) {
                    try {
                        gZIPOutputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                gZIPOutputStream.close();
            } catch (Throwable th3) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            errorName = "Couldn't open connection, returning with 500";
            i5.e_2.o(TAG, errorName, e);
            return new u7_2(500, (URL) null, 0L);
        } catch (a7.b_2 | IOException e) {
            errorName = "Couldn't encode request, returning with 400";
            i5.e_2.o(TAG, errorName, e);
            return new u7_2(400, (URL) null, 0L);
        }
        int responseCode = send.getResponseCode();
        Integer num = responseCode;
        String statusTag = i5.e_2.r(TAG);
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", num));
        }
        i5.e_2.l(TAG, "Content-Type: %s", send.getHeaderField("Content-Type"));
        i5.e_2.l(TAG, "Content-Encoding: %s", send.getHeaderField("Content-Encoding"));
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new u7_2(responseCode, (URL) null, 0L);
            }
            InputStream inputStream = send.getInputStream();
            u7_2 response;
            try {
                // The reply is unpacked only when the server labels it gzip; otherwise the raw
                // stream is parsed.
                InputStream gZIPInputStream = "gzip".equals(send.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // The field a of the parsed body becomes the result's nextRequestMillis.
                    long nextRequestMillis = l3.m_2.a(new BufferedReader(new InputStreamReader(gZIPInputStream))).a;
                    response = new u7_2(responseCode, (URL) null, nextRequestMillis);
                } catch (Throwable th) {
                    if (gZIPInputStream != null) {
                        try {
                            gZIPInputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                if (gZIPInputStream != null) {
                    gZIPInputStream.close();
                }
            } catch (Throwable th3) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                }
                throw th3;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return response;
        }
        // Only 301, 302 and 307 reach here, and the result carries the Location header as a URL
        // with 0 as its last value.
        return new u7_2(responseCode, new URL(send.getHeaderField("Location")), 0L);
    }

    @Override
    public void e(Object obj) {
        ReceiveFragment host = (ReceiveFragment) this.obj;
        e.a_2 result = (e.a_2) obj;
        // The WeakReference does not keep the fragment alive, so the decoder's listener can become
        // empty once the fragment is collected.
        AvDecoder.getInstance().listener = new WeakReference<>(host);
    }

    public boolean commitContent(n3.d_2 inputContentInfoCompat, int flags, Bundle opts) {
        n.v_2 info = (n.v_2) obj;
        o0.c_2 builder;
        int i = Build.VERSION.SDK_INT;
        // On API 25 and above with bit 1 of flags set, permission is requested first; a failure
        // logs and returns false without delivering any content.
        if (i >= 25 && (flags & 1) != 0) {
            try {
                ((q0.g_2) inputContentInfoCompat.n).e();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            // The caller's bundle is copied rather than changed, and null becomes a new bundle,
            // before the content info is added under the extra key.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) ((q0.g_2) inputContentInfoCompat.n).a());
        }
        q0.g_2 contentInfo = (q0.g_2) inputContentInfoCompat.n;
        ClipDescription description = contentInfo.getDescription();
        ClipData.Item item = new ClipData.Item(contentInfo.c());
        // API 31 and above use the k2.j builder, older versions the o0.d_2 fallback; both receive
        // the same single-item clip and the value 2.
        if (i >= 31) {
            builder = new k2.j(new ClipData(description, item), 2);
        } else {
            o0.d_2 compatBuilder = new o0.d_2();
            builder = compatBuilder;
            compatBuilder.n = new ClipData(description, item);
            compatBuilder.o = 2;
        }
        builder.i(contentInfo.f());
        builder.setExtras(opts);
        // Returns true only when l0_2.i gives null for the built payload.
        return l0_2.i(info, builder.build()) == null;
    }

    @Override
    public Object g(t.h_2 completer) {
        // The completer is wrapped in a callback registered on the deferred through z(true, ...);
        // the returned string is a fixed label, not the result.
        w0_2 deferred = (d9.x_2) this.obj;
        p1.a_2 callback = new p1.a_2(completer, 0, deferred);
        deferred.z(true, new d9.h_2(1, callback));
        return "Deferred.asListenableFuture";
    }

    @Override
    public p1_2 h(View view, p1_2 insets) {
        r0.d_2 properties = (r0.d_2) this.obj;
        ArrayList entries = properties.b;
        m1_2 impl = insets.a;
        // Each value combines the insets for masks 519 and 64, the first from f and the second
        // from g.
        g0.c_2 currentInsets = g0.c_2.b(impl.f(519), impl.f(64));
        g0.c_2 ignoringVisibilityInsets = g0.c_2.b(impl.g(519), impl.g(64));
        // Stored insets are replaced only when either pair differs from properties.c or
        // properties.d, so repeated identical insets skip the entry loops.
        if (!currentInsets.equals(properties.c) || !ignoringVisibilityInsets.equals(properties.d)) {
            properties.c = currentInsets;
            properties.d = ignoringVisibilityInsets;
            for (int size = entries.size() - 1; size >= 0; size--) {
                ArrayList arrayList = ((r0.a_2) entries.get(size)).a;
                for (int i = arrayList.size() - 1; i >= 0; i--) {
                    throw x0.g(i, arrayList);
                }
            }
        }
        // The insets are returned unchanged, so this listener never consumes them.
        return insets;
    }

    @Override
    public void onCancel() {
        ((d1.w0_2) this.obj).a();
    }
}
