/*
 * Handles clicks on BroadcastFragment controls, and the constructor's action chooses the
 * behaviour. Action 0 navigates back, 1 opens the settings popup, 2 launches a code scan through
 * scanLauncher, and any other value starts or stops casting. The start path finds the selected
 * device, makes the fragment its delegate and resolves the device through the fragment's NSD
 * manager. The stop path stops MediaProjectionService.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.fragment.NavHostFragment;

import app.airplay.CastSession;

import com.pelrorel.easycast.AppSession;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.GoogleMobileAdsConsentManager;
import com.pelrorel.easycast.MediaProjectionService;
import com.pelrorel.easycast.R;
import com.pelrorel.easycast.ScreenCast.ScreenCastService;
import com.journeyapps.barcodescanner.ScanOptions;

import java.lang.ref.WeakReference;

import unnamed.BroadcastResultHandler;

public final class BroadcastClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, so each control gets its own listener with its own action.
     */
    public final int action;
    public final BroadcastFragment fragment;

    public BroadcastClickListener(BroadcastFragment instance, int action) {
        this.action = action;
        this.fragment = instance;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                NavHostFragment.findNavController(fragment).popBackStack();
                break;
            case 1:
                BroadcastFragment fragment = this.fragment;
                Context context = fragment.requireContext();
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                Menu menu = popup.getMenu();
                inflater.inflate(R.menu.menu_settings, menu);
                // a premium user has no use for the premium entry
                if (AppSession.getInstance().isPremium)
                    menu.removeItem(R.id.menu_item_premium);
                // The privacy entry stays only when the consent manager requires privacy options.
                if (!GoogleMobileAdsConsentManager.getInstance(fragment.getActivity()).isPrivacyOptionsRequired())
                    menu.removeItem(R.id.menu_item_privacy);
                // Menu item clicks go to a BroadcastResultHandler built with mode 1.
                popup.setOnMenuItemClickListener(new BroadcastResultHandler(fragment, 1));
                popup.show();
                break;
            case 2:
                fragment = this.fragment;
                ScanOptions scanOptions = new ScanOptions();
                // The scan runs with its orientation locked and its beep turned off.
                scanOptions.setOrientationLocked(true);
                scanOptions.setBeepEnabled(false);
                fragment.scanLauncher.launch(scanOptions);
                break;
            default:
                fragment = this.fragment;
                // CastSession's running flag makes the same button start casting when idle and
                // stop casting when running.
                if (!CastSession.getInstance().running) {
                    // resolve the first selected device
                    ScreenCastService service = null;
                    // Items whose userInfo is null or not selected are skipped. The first selected
                    // item wins, and when none is selected the click does nothing.
                    for (int i = 0, size = fragment.deviceItems.size(); i < size; i++) {
                        ScreenCastService candidate = (ScreenCastService) fragment.deviceItems.get(i).userInfo;
                        if (candidate != null && candidate.isSelected) {
                            service = candidate;
                            break;
                        }
                    }
                    if (service == null)
                        return;
                    // The delegate is held through a WeakReference, so the service does not keep
                    // the fragment from being collected.
                    service.delegate = new WeakReference<>(fragment);
                    // resolve's flag blocks a second resolve of the same service while one is
                    // pending, so a repeated click does nothing.
                    service.resolve(fragment.serviceBrowser.getNsdManager());
                } else {
                    // Any exception while stopping the service is swallowed, so the click never
                    // throws.
                    try {
                        Intent stopIntent = new Intent(fragment.requireContext(), MediaProjectionService.class);
                        fragment.requireContext().stopService(stopIntent);
                    } catch (Exception ignored) { }
                }
                break;
            }
        }
    }
