/*
 * Holds a use count and a rate date, either as a lazily created process-wide instance or as values
 * read from an input buffer, and writes them to the "Rate" SharedPreferences file.
 */
package app.broadcast;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.internal.ads.gn0;
import com.google.android.gms.internal.ads.r2_2;

import java.io.IOException;

public final class RateState {

    /**
     * Declaring the field volatile lets the double-checked locking in getInstance publish a fully
     * built instance.
     */
    public static volatile RateState instance;

    public int useCount;
    public long rateDate;

    /**
     * Only the first caller through the lock creates the instance, and both of its fields start at
     * 0.
     */
    public static RateState getInstance() {
        if (instance == null) {
            synchronized (RateState.class) {
                if (instance == null) {
                    RateState temp = new RateState();
                    temp.rateDate = 0;
                    temp.useCount = 0;
                    instance = temp;
                }
            }
        }
        return instance;
    }

    /**
     * Fills the buffer's array from offset 0 with 8 bytes from the input and resets the buffer to
     * position 0. useCount then comes from b() and rateDate from a().
     */
    public static RateState read(r2_2 extractorInput, gn0 parsableByteArray) throws IOException {
        extractorInput.x(parsableByteArray.a, 0, 8);
        parsableByteArray.E(0);
        int useCount = parsableByteArray.b();
        long rateDate = parsableByteArray.a();
        return new RateState(useCount, rateDate);
    }

    public RateState(int useCount, long rateDate) {
        this.useCount = useCount;
        this.rateDate = rateDate;
    }

    public RateState() { }

    /**
     * apply writes asynchronously, and any exception is swallowed, so a failed save is never
     * reported to the caller.
     */
    public void save(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("Rate", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("rate-date", this.rateDate);
            editor.putInt("use-count", this.useCount);
            editor.apply();
        } catch (Exception ignored) {
        }
    }
}
