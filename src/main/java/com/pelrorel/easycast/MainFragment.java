package com.pelrorel.easycast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.broadcast.DebouncedClickListener;
import app.broadcast.RateState;
import app.broadcast.ReviewFlowListener;

import com.google.android.gms.common.api.Status;

import d1.v_2;

import app.ads.client.k2_2;

import r5.e_2;
import r5.j;

import t3.i;

import v6.g_2;

import w6.f;
import w6.h_2;

import x6.a_2;

import java.util.HashMap;
import java.util.Locale;

/**
 * Requests the in-app review flow when the view is created, once the stored rate date is more than
 * a week old.
 */
public class MainFragment extends v_2 {

    public long lastReviewRequestTime = 0;

    @Override
    public final void I(View view) {
        // Reset on every view creation, so the value never carries over from an earlier view of
        // this fragment.
        lastReviewRequestTime = 0;
        view.findViewById(R.id.button_broadcast).setOnClickListener(new DebouncedClickListener(this, 0));
        view.findViewById(R.id.button_receive).setOnClickListener(new DebouncedClickListener(this, 1));

        RateState instance = RateState.getInstance();
        // Whole seconds since the stored rate date; integer division drops the remainder.
        long elapsedSeconds = (System.currentTimeMillis() - instance.rateDate) / 1000;
        // Offered only after at least one use and more than 604800 seconds (3600 * 24 * 7, one
        // week) since the rate date; this.i() must also be non-null because it is used as the
        // context.
        if (instance.useCount > 0 && elapsedSeconds > 3600 * 24 * 7 && this.i() != null) {
            RateState rateState = RateState.getInstance();
            Context context = this.i();
            Context applicationContext = context.getApplicationContext();
            // Falls back to the fragment's context when no application context is returned.
            Context reviewContext = applicationContext == null ? context : applicationContext;
            g_2 reviewManager = new g_2(reviewContext);
            i reviewRequest = new i();
            // Handler on the main looper, stored before the manager so both are set when the
            // listener runs.
            reviewRequest.n = new Handler(Looper.getMainLooper());
            reviewRequest.m = reviewManager;
            g_2 manager = (g_2) reviewRequest.m;
            k2_2 logger = g_2.c;
            logger.c("requestInAppReview (%s)", new Object[]{manager.b});
            h_2 service = manager.a;
            j task;
            // Without a service the request fails at once: a task is completed with a Status of
            // code -1, so the listener still receives a result.
            if (service == null) {
                if (Log.isLoggable("PlayCore", Log.ERROR)) {
                    Log.e("PlayCore",
                            k2_2.e(logger.a, "Play Store app is either not installed or not the official version", new Object[0]));
                }
                Locale locale = Locale.getDefault();
                Integer errorCode = -1;
                HashMap errorMessages = a_2.a;
                // If the error map has no entry for the code, the text after the colon is empty.
                String message = String.format(locale, "Review Error(%d): %s", errorCode,
                        !errorMessages.containsKey(errorCode) ? ""
                                : (String) errorMessages.get(errorCode)
                                + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                                + (String) a_2.b.get(errorCode) + ")");
                Status status = new Status(-1, message, null, null);
                task = new j();
                task.e(new v6.a_2(status));
            } else {
                e_2 completionSource = new e_2();
                v6.e_2 requestCallback = new v6.e_2(manager, completionSource, completionSource);
                f requestRunnable = new f(service, completionSource, completionSource, requestCallback);
                service.a().post(requestRunnable);
                task = completionSource.a;
            }
            // Attached on both paths; it runs when the request task completes.
            task.a(new ReviewFlowListener(0, rateState, reviewRequest, context));
        }
    }

    @Override
    public final View x(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
    }

}
