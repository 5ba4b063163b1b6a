/*
 * Runs one Robolectric test that compares AudioSpecificConfig(0).toBytes() with a hand-packed
 * two-byte value: object type, rate index and channel fields, then zero bits up to a whole byte.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioSpecificConfigTest {

    @Test
    public void aacLcAt44100MonoIsWrittenMostSignificantBitFirstAndPadded() {
        // 00010 (AAC-LC) 0100 (44100 Hz) 0001 (mono) 000, then one zero bit of padding.
        assertArrayEquals(new byte[]{0x12, 0x08}, new AudioSpecificConfig(0).toBytes());
    }
}
