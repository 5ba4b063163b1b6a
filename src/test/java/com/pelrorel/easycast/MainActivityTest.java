/*
 * Launches MainActivity and checks that both the Broadcast and Receive buttons are visible once
 * the main looper has run.
 */
package com.pelrorel.easycast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMainScreenWithBothButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs pending main-thread work posted during setup before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_broadcast).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_receive).getVisibility());
    }
}
