/*
 * Applies a choice from one of the quality popup lists to AppSettings, with premium-only choices
 * gated: a non-premium user picking one is sent to the upgrade screen, the popup is dismissed and
 * no setting changes.
 */
package app.broadcast;

import android.widget.PopupWindow;

import com.pelrorel.easycast.AppSession;
import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;

/**
 * Selection listener for the lists of the quality popup.
 * mode 0: resolution, mode 1: frameRate, other modes: codec.
 */
public final class QualityOptionListener implements TextListSingleChoiceAdapter.ItemClickListener {
    public final int mode;
    public final BroadcastFragment fragment;
    public final PopupWindow window;

    public QualityOptionListener(BroadcastFragment fragment, PopupWindow window, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.window = window;
    }

    @Override
    public void onItemClick(int position) {
        // Each list writes one AppSettings field; all modes above 1 write videoCodec.
        switch (mode) {
            case 0:
                // Resolution: every position except 2 is premium-only; position 0 stores 1440, 1
                // stores 1080 and 2 stores 720, while any other position is gated and, for a
                // premium user, also falls through to 720.
                if (position != 2) {
                    if (!AppSession.getInstance().isPremium) {
                        fragment.navigateToUpgrade();
                        // Returning here leaves the earlier videoResolution in AppSettings
                        // untouched.
                        window.dismiss();
                        return;
                    }
                }
                if (position == 0) {
                    AppSettings.getInstance().videoResolution = 1440;
                } else if (position == 1) {
                    AppSettings.getInstance().videoResolution = 1080;
                } else {
                    AppSettings.getInstance().videoResolution = 720;
                }
                break;
            case 1:
                // Frame rate: only position 1 is premium-only and stores 60; every other position
                // stores 30 without a check.
                if (position == 1) {
                    if (!AppSession.getInstance().isPremium) {
                        fragment.navigateToUpgrade();
                        window.dismiss();
                        return;
                    }
                }
                if (position == 1) {
                    AppSettings.getInstance().videoFrameRate = 60;
                } else {
                    AppSettings.getInstance().videoFrameRate = 30;
                }
                break;
            default:
                // Codec: position 1 is premium-only and stores 1; any other position stores
                // VIDEO_CODEC_H264.
                if (position == 1) {
                    if (!AppSession.getInstance().isPremium) {
                        fragment.navigateToUpgrade();
                        window.dismiss();
                        return;
                    }
                }
                if (position == 1) {
                    AppSettings.getInstance().videoCodec = 1;
                } else {
                    AppSettings.getInstance().videoCodec = AppSettings.VIDEO_CODEC_H264;
                }
                break;
        }
    }
}
