/*
 * Joins several child timelines into one by laying their windows and periods end to end. The
 * constructor walks the children once, storing the running window and period totals as each
 * child's starting offsets and mapping each child's uid to its position. The overrides then answer
 * counts, offset lookups and uid lookups from these arrays. The child, uid and offset arrays share
 * one index, so child i, uids[i] and the offsets at i all describe the same entry.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbf;
import com.google.android.gms.internal.ads.zzfm;
import com.google.android.gms.internal.ads.zziz;
import com.google.android.gms.internal.ads.zzzj;

import java.util.HashMap;
import java.util.List;

public final class ConcatenatedTimeline extends zziz {
    public final int[] periodOffsets;
    public final int periodCount;
    public final Object[] uids;
    public final HashMap uidToIndex;
    public final int windowOffsets[];
    public final int windowCount;
    public final zzbf[] children;
    public static final int DEFAULT_INDEX = 0;

    /**
     * Takes the children from each holder's zzb() and the uids from its zza(), both in list order,
     * so the two arrays line up.
     */
    public ConcatenatedTimeline(
            List<MediaSourceHolder> mediaSourceCollection,
            zzzj shuffleOrder) {
        this(
                childrenOf(mediaSourceCollection),
                uidsOf(mediaSourceCollection),
                shuffleOrder);
    }

    private static zzbf[] childrenOf(List<MediaSourceHolder> mediaSourceCollection) {
        zzbf[] children = new zzbf[mediaSourceCollection.size()];
        int index_children = 0;
        for (MediaSourceHolder mediaSource : mediaSourceCollection) {
            children[index_children] = mediaSource.zzb();
            index_children++;
        }
        return children;
    }

    private static Object[] uidsOf(List<MediaSourceHolder> mediaSourceCollection) {
        Object[] uids = new Object[mediaSourceCollection.size()];
        int index_uids = 0;
        for (MediaSourceHolder mediaSource : mediaSourceCollection) {
            uids[index_uids] = mediaSource.zza();
            index_uids++;
        }
        return uids;
    }

    public ConcatenatedTimeline(
            zzbf[] children,
            Object[] uids,
            zzzj shuffleOrder) {
        super(false, shuffleOrder);
        int index = 0;
        int windowCount = 0;
        int periodCount = 0;
        // The passed arrays are kept as given, not copied. uids must be at least as long as
        // children, or the loop throws ArrayIndexOutOfBoundsException.
        this.children = children;
        int childCount = children.length;
        windowOffsets = new int[childCount];
        periodOffsets = new int[childCount];
        this.uids = uids;
        uidToIndex = new HashMap<>();
        for (int index_children = 0; index_children < children.length; index_children++) {
            zzbf timeline = children[index_children];
            this.children[index] = timeline;
            // Offsets are prefix sums taken before this child is added: window counts 2, 3 and 1
            // give windowOffsets [0, 2, 5] and windowCount 6.
            windowOffsets[index] = windowCount;
            periodOffsets[index] = periodCount;
            windowCount += timeline.zza();
            periodCount += this.children[index].zzc();
            // A repeated uid overwrites the earlier entry, so zzr then returns the later index.
            uidToIndex.put(uids[index_children], index);
            index++;
        }
        this.windowCount = windowCount;
        this.periodCount = periodCount;
    }

    @Override
    public final int zza() {
        return windowCount;
    }

    @Override
    public final int zzc() {
        return periodCount;
    }

    @Override
    public final int zzp(int periodIndex) {
        return zzfm.zzn(periodOffsets, periodIndex + 1, false, false);
    }

    @Override
    public final int zzq(int windowIndex) {
        return zzfm.zzn(windowOffsets, windowIndex + 1, false, false);
    }

    @Override
    public final int zzr(Object uid) {
        Integer index = (Integer) uidToIndex.get(uid);
        // A uid that was never stored yields -1 instead of a null unboxing.
        return index == null ? -1 : index;
    }

    @Override
    public final zzbf zzs(int childIndex) {
        return children[childIndex];
    }

    @Override
    public final int zzt(int childIndex) {
        return periodOffsets[childIndex];
    }

    @Override
    public final int zzu(int childIndex) {
        return windowOffsets[childIndex];
    }

    @Override
    public final Object zzv(int childIndex) {
        return uids[childIndex];
    }
}
