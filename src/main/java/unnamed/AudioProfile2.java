/*
 * Immutable value for an audio format together with the channels it supports, held either as a set
 * of channel masks or only as a maximum channel count. The set-based constructor derives the
 * maximum from the masks, and the count-only constructor leaves the mask set null. equals,
 * hashCode and toString all cover format, maxChannelCount and channelMasks. DEFAULT is chosen
 * once, at class load, from the platform API level.
 */
package unnamed;

import android.os.Build;

import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzgxv;
import com.google.android.gms.internal.ads.zzgxw;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public final class AudioProfile2
{
    public static final AudioProfile2 DEFAULT;

    public final int format;

    public final int maxChannelCount;

    public final zzgxw channelMasks;

    public AudioProfile2(Set channelMasks, int format)
    {
        this.format = format;
        this.channelMasks = zzgxw.zzp(channelMasks);
        int maxChannelCount = 0;
        Iterator iterator = this.channelMasks.zza_3();
        while (iterator.hasNext())
        {
            // Integer.bitCount counts the set bits in each mask, so a mask of 0b1100 counts 2, and
            // the largest count wins; an empty set leaves the maximum at 0.
            maxChannelCount = Math.max(maxChannelCount, Integer.bitCount(
                    (Integer) iterator.next()));
        }

        this.maxChannelCount = maxChannelCount;

    }

    public AudioProfile2(int format, int maxChannelCount)
    {
        this.format = format;
        this.maxChannelCount = maxChannelCount;
        // Without masks this field stays null, and equals and hashCode take that into account.
        channelMasks = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioProfile2)) {
            return false;
        }
        AudioProfile2 other = (AudioProfile2) o;
        return format == other.format &&
                maxChannelCount == other.maxChannelCount
                && Objects.equals(channelMasks, other.channelMasks);
    }

    @Override
    public final int hashCode()
    {
        zzgxw probChannelMasks = channelMasks;
        // A null mask set hashes as 0, so count-only profiles still get a stable hash.
        int masksHashCode = probChannelMasks == null ? 0 : probChannelMasks.hashCode();
        // Worked example: format 2 with maxChannelCount 10 gives 2*31+10 = 72, and the result
        // below is then 72*31 plus the mask hash.
        int hashCode = format * 31 + maxChannelCount;
        return hashCode * 31 + masksHashCode;
    }


    @Override
    public final String toString()
    {
        String channelMasksString = String.valueOf(channelMasks);
        // The builder is sized up front as the fixed label length plus the digit counts of both
        // ints and the length of the mask text.
        StringBuilder stringBuilder = new StringBuilder(
                98 + String.valueOf(
                        format).length() + String.valueOf(
                        maxChannelCount).length() + channelMasksString.length());
        stringBuilder.append(
                "AudioProfile[format="
        );
        stringBuilder.append(format);
        stringBuilder.append(", maxChannelCount=");
        stringBuilder.append(maxChannelCount);
        stringBuilder.append(", channelMasks=");
        stringBuilder.append(channelMasksString);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    static
    {
        AudioProfile2 profileNoChannelMask;
        // From API 33 on, the default holds the masks built from zzfm.zzG for 1 through 10; older
        // versions store only a maximum of 10 channels.
        if (Build.VERSION.SDK_INT >= 33)
        {
            zzgxv channelMaskListBuilder = new zzgxv();
            for (int i = 1; i <= 10; i++)
            {
                channelMaskListBuilder.zzf(zzfm.zzG(i));
            }
            profileNoChannelMask = new AudioProfile2(channelMaskListBuilder.zzh(),
                    2);
        }
        else
        {
            profileNoChannelMask = new AudioProfile2(/* format= */ 2, /* maxChannelCount= */ 10);
        }
        DEFAULT = profileNoChannelMask;
    }
}
