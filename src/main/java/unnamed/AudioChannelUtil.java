/*
 * Collects the output channel masks listed by a device's audio profiles, skipping profiles whose
 * encapsulation type is 1 or whose format fails zzfm.zzE. It returns them sorted in descending
 * order of the ChannelMaskKey value.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioProfile;

import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zzgxm;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class AudioChannelUtil {
    public static final zzgxm STEREO_MASK = zzgxm.zzj(
            AudioFormat.CHANNEL_OUT_FRONT_LEFT | AudioFormat.CHANNEL_OUT_FRONT_RIGHT);

    public static zzgxm getSupportedChannelMasks(AudioDeviceInfo deviceInfo) {
        List<AudioProfile> audioProfiles = deviceInfo.getAudioProfiles();

        // The reversed comparator sorts in descending order of ChannelMaskKey's key. A TreeSet
        // treats equal keys as duplicates, so of two masks with the same key only the first one
        // added is kept.
        TreeSet<Integer> treeSet =
                new TreeSet<Integer>(
                        Comparator.comparing(ChannelMaskKey.INSTANCE).reversed());

        Iterator it = audioProfiles.iterator();
        while (it.hasNext()) {
            AudioProfile profile = (AudioProfile) it.next();
            if (profile.getEncapsulationType() == 1 || !zzfm.zzE(
                    profile.getFormat()))
                continue;
            int[] profileChannelMasks = profile.getChannelMasks();
            int count = profileChannelMasks.length;
            for (int i = 0; i < count; ++i) {
                int channelMask = profileChannelMasks[i];
                treeSet.add(channelMask);
            }
        }

        zzgxm channels = zzgxm.zzq(treeSet);
        return channels;
    }
}
