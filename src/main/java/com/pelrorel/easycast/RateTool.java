/*
 * Counts app uses and remembers when the in-app review was last shown, keeping both in a private
 * "Rate" preferences file behind a lazily created singleton. load fills the two fields from
 * storage, while increaseUseCount and the review callback change them and then save writes both
 * back. shouldPromptForRating needs at least one recorded use and more than seven days since
 * rateDate.
 */
package com.pelrorel.easycast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class RateTool {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    static public volatile RateTool instance = null;

    public long rateDate = 0;
    public int useCount = 0;
    public static final String KEY_RATE_DATE = "rate-date";
    public static final String KEY_USE_COUNT = "use-count";

    static public RateTool getInstance() {
        if (instance == null) {
            synchronized (RateTool.class) {
                if (instance == null) {
                    instance = new RateTool();
                }
            }
        }

        return instance;
    }

    public boolean shouldPromptForRating() {
        // Seconds since the last prompt; with rateDate 0 this is seconds since the epoch, so the
        // seven-day test passes.
        long interval = (System.currentTimeMillis() - rateDate) / 1000;

        return useCount > 0 && interval > 7 * 86400;
    }

    public void promptForRating(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            // On failure rateDate stays unchanged, so the next check can prompt again.
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task1 -> {
                    // Remember when the review flow was shown, whatever its outcome
                    rateDate = System.currentTimeMillis();
                    save(activity);
                });
            }
        });
    }

    public void increaseUseCount(Context context) {
        useCount++;
        save(context);
    }

    public void load(Context context) {
        SharedPreferences shared = context.getSharedPreferences("Rate", Context.MODE_PRIVATE);
        rateDate = shared.getLong(KEY_RATE_DATE, 0);
        useCount = shared.getInt(KEY_USE_COUNT, 0);
    }

    public void save(Context context) {
        try {
            SharedPreferences shared = context.getSharedPreferences("Rate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong(KEY_RATE_DATE, rateDate);
            editor.putInt(KEY_USE_COUNT, useCount);
            editor.apply();
        } catch (Exception e) {
        }
    }
}
