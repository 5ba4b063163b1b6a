package com.pelrorel.easycast;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.airplay.CastSession;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Drives the app's screens as a user would, for the tests. */
final class Screens {

    /** A new process: no singletons, then MainActivity started and the clock past the 3 s click window. */
    static MainActivity start() {
        AppSettings.instance = null;
        AppSession.instance = null;
        RateTool.instance = null;
        CastSession.instance = null;
        MainActivity.isMobileAdsInitialize = false;
        BroadcastFragment.castStarting = false;
        BroadcastFragment.INTERSTITIAL_AD = null;
        BroadcastFragment.rewardedAd = null;
        BroadcastFragment.rewardedAdLoading = false;
        BroadcastFragment.AD_VIEW_BANNER = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's threads have brought the condition about, for at most 5 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still not so after 5 s");
        }
    }

    /** The screen the navigation graph shows. */
    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static BroadcastFragment openBroadcast(MainActivity activity) {
        activity.findViewById(R.id.button_broadcast).performClick();
        idle();
        return (BroadcastFragment) current(activity);
    }

    /** The root view of the newest window: a popup, a menu or a dialog above the activity. */
    static View topWindow() {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or button that shows the text. */
    static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("\"" + text + "\" is not shown");
        }
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            view = (View) parent;
        }
        view.performClick();
        idle();
    }
}
