/*
 * Keeps one lazily created session per process; its premium flag starts false and load overwrites
 * it from private preferences.
 */
package com.pelrorel.easycast;

import android.content.Context;

public final class AppSession {

    /**
     * Volatile so a thread that skips the lock sees the instance only after its flag is set.
     */
    public static volatile AppSession instance;

    public boolean isPremium;

    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    AppSession temp = new AppSession();
                    temp.isPremium = false;
                    instance = temp;
                }
            }
        }
        return instance;
    }

    /**
     * Reads back the flag that UpgradeFragment saves after a purchase.
     */
    public void load(Context context) {
        // If no flag was saved, the current value stays.
        isPremium = context.getSharedPreferences("AppSession", Context.MODE_PRIVATE).getBoolean("premium", isPremium);
    }
}
