/*
 * Applies one device-list change to BroadcastFragment when run: mode 0 adds the given
 * ScreenCastService entry, every other mode removes it, and either way the start button is
 * refreshed afterwards.
 */
package app.broadcast;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.ScreenCast.ScreenCastService;

/**
 * Runnable that adds (mode 0) or removes (other modes) a discovered device in BroadcastFragment.
 */
public final class BroadcastTask implements Runnable {
    public final int mode;
    public final BroadcastFragment fragment;
    public final ScreenCastService result;

    public BroadcastTask(BroadcastFragment fragment, ScreenCastService result, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // Any exception from the add or the refresh is swallowed; if addDeviceItem throws,
                // updateStartButton is skipped for that run.
                try {
                    fragment.addDeviceItem(result);
                    fragment.updateStartButton();
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    fragment.removeDeviceItem(result);
                    fragment.updateStartButton();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
