package app.broadcast;

import app.airplay.DiscoveredService;

import com.pelrorel.easycast.BroadcastFragment;

/**
 * Runnable that adds (mode 0) or removes (other modes) a discovered device in BroadcastFragment.
 */
public final class BroadcastTask implements Runnable {
    public final int mode;
    public final BroadcastFragment fragment;
    public final DiscoveredService result;

    public BroadcastTask(BroadcastFragment fragment, DiscoveredService result, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        // Mode 0 adds the device; every other mode removes it.
        switch (mode) {
            case 0:
                // An exception from add or remove also skips updateStartButton, and it is
                // swallowed without any report.
                try {
                    fragment.addDevice(result);
                    fragment.updateStartButton();
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    fragment.removeDevice(result);
                    fragment.updateStartButton();
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
