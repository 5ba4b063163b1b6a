/*
 * Drives the screen-cast screen: it builds a three-section list (Wi-Fi network, nearby receivers,
 * help), starts one receiver scan per fragment instance, and starts the cast once a receiver's
 * address is known. Browser callbacks post to the UI thread, and addDeviceItem and
 * removeDeviceItem keep the receiver rows and the selection mark in step. When a receiver
 * resolves, its host and port are stored and startBroadcast asks for screen capture, and
 * startCastService later passes the capture result, host and port to MediaProjectionService. The
 * ad fields are static and shared by every instance. loadAd picks which ads to request from the
 * premium flag and the device locale.
 */
package com.pelrorel.easycast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.ScreenCast.ScreenCastService;
import com.pelrorel.easycast.ScreenCast.ScreenCastServiceBrowser;
import com.pelrorel.easycast.ui.RecyclerViewItem;
import com.pelrorel.easycast.ui.RecyclerViewSection;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;
import com.pelrorel.easycast.util.NetworkUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.airplay.CastSession;
import app.broadcast.AdCallback;
import app.broadcast.BroadcastActionRunnable;
import app.broadcast.BroadcastClickListener;
import app.broadcast.BroadcastTask;
import app.broadcast.DismissListener;
import app.broadcast.InterstitialLoadCallback;
import app.broadcast.OptionCallback;
import app.broadcast.QualityOptionListener;
import app.broadcast.ReceiverActionRunnable;
import app.broadcast.RewardedLoadCallback;
import app.broadcast.SwitchCheckListener;
import unnamed.BroadcastResultHandler;

/**
 * Lists nearby cast receivers found by serviceBrowser, lets the user pick one, and starts the
 * screen broadcast through MediaProjectionService. Browser, service and cast session callbacks are
 * passed on to the UI thread before they touch the list or the views.
 */
public class BroadcastFragment extends Fragment
        implements ScreenCastServiceBrowser.ScreenCastServiceManagerDelegate, ScreenCastService.ScreenCastServiceDelegate {
    /**
     * Static, so one loaded rewarded ad outlives fragment instances. loadRewardedAd requests one
     * only while this is null, and showRewardedAd shows it once present.
     */
    public static RewardedAd rewardedAd;
    /**
     * Set to true by loadRewardedAd before RewardedAd.load is called, so a second call while a
     * load is in flight requests nothing.
     */
    public static boolean rewardedAdLoading;
    /**
     * loadAd requests an interstitial only while this is null, so an ad already loaded survives
     * view recreation.
     */
    public static InterstitialAd INTERSTITIAL_AD;
    /**
     * One banner view shared by all instances. showBannerAd reuses it only while its context is
     * the current fragment's context.
     */
    public static AdView AD_VIEW_BANNER;

    /**
     * Registered as field initializers because AndroidX requires registration before the fragment
     * is created. Each launcher hands its result to a BroadcastResultHandler bound to this
     * fragment, told apart by the second argument.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new BroadcastResultHandler(this, 0));
    /**
     * Launched by startBroadcast with the capture intent built by CastSession.
     */
    public final ActivityResultLauncher<Intent> screenCaptureLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new BroadcastResultHandler(this, 1));
    /**
     * Uses the barcode-scanner library's ScanContract, and its result goes through the same
     * handler class.
     */
    public final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(), new BroadcastResultHandler(this, 2));

    /**
     * Created once per fragment instance in onViewCreated, so it survives view recreation. It is
     * stopped only in onDestroy.
     */
    public ScreenCastServiceBrowser serviceBrowser;
    /**
     * Set by showRewardedAd when the user asks for the rewarded ad before one has loaded.
     */
    public boolean showAdWhenLoaded;
    /**
     * Static flag, cleared by startCastService once the foreground service has started without
     * throwing.
     */
    public static boolean castStarting;
    /**
     * Sent to MediaProjectionService as the "data" extra.
     */
    public Intent projectionIntent;
    /**
     * Filled in by screenCastServiceDidResolveAddress and forwarded as the "host" and "port"
     * extras.
     */
    public String hostAddress;
    public int port;

    /**
     * deviceItems is never empty once built. When no receiver is known it holds one placeholder
     * row whose userInfo is null, and the placeholder only ever appears as the sole row.
     */
    public RecyclerViewSection deviceSection;
    public ArrayList<RecyclerViewItem> deviceItems;
    /**
     * Built only while null, so a recreated view reattaches the same sections and the device list
     * keeps its entries.
     */
    public SectionedRecyclerViewAdapter sectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_broadcast, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Dark status bar icons
        try {
            View decorView = requireActivity().getWindow().getDecorView();
            // The light-status-bar flag is OR-ed onto the current flags so the others are kept.
            // Any exception is ignored so the rest of the setup still runs.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception ex) {
        }

        // Handle back button click
        v.findViewById(R.id.button_back).setOnClickListener(new BroadcastClickListener(this, 0));
        v.findViewById(R.id.button_menu).setOnClickListener(new BroadcastClickListener(this, 1));
        v.findViewById(R.id.button_scan).setOnClickListener(new BroadcastClickListener(this, 2));

        // Same view as v, found again through requireView.
        RecyclerView recyclerView = (RecyclerView) requireView().findViewById(R.id.recycler_view_device);
        if (sectionAdapter == null) {
            sectionAdapter = new SectionedRecyclerViewAdapter();

            // Network section
            ArrayList<RecyclerViewItem> networkItems = new ArrayList<>(1);
            // The single network row shows the Wi-Fi SSID from NetworkUtil, read once when the
            // adapter is built.
            networkItems.add(new RecyclerViewItem(NetworkUtil.getWifiSSID(getContext()), R.drawable.wifi, -1));
            RecyclerViewSection networkSection = new RecyclerViewSection(getString(R.string.network), null, networkItems,
                    new OptionCallback(1));
            sectionAdapter.addSection(networkSection);

            // Device section
            deviceItems = new ArrayList<>(1);
            // Placeholder row with no userInfo. addDeviceItem replaces it and updateStartButton
            // keeps Start disabled while it is shown.
            deviceItems.add(new RecyclerViewItem(getString(R.string.device_not_found), R.drawable.info, -1));
            deviceSection = new RecyclerViewSection(getString(R.string.nearby_devices),
                    getResources().getString(R.string.connection_tips), deviceItems,
                    new BroadcastResultHandler(this, 4));
            sectionAdapter.addSection(deviceSection);

            // Help section
            ArrayList<RecyclerViewItem> helpItems = new ArrayList<>(2);
            helpItems.add(new RecyclerViewItem(getString(R.string.how_to_cast), Color.parseColor("#8200df"), -1, -1));
            RecyclerViewSection helpSection = new RecyclerViewSection(null, null, helpItems,
                    new BroadcastResultHandler(this, 5));
            sectionAdapter.addSection(helpSection);
        }
        // The adapter is attached to each new RecyclerView, since the old view is gone after
        // onDestroyView.
        recyclerView.setAdapter(sectionAdapter);

        if (serviceBrowser == null) {
            serviceBrowser = new ScreenCastServiceBrowser(requireContext());
            // The delegate is held weakly so the browser does not keep a destroyed fragment alive.
            serviceBrowser.delegate = new WeakReference<>(this);
            serviceBrowser.startScan();
        }

        // The cast session is a singleton. Its fragment is reassigned on every view creation so it
        // always reports to the current fragment.
        if (CastSession.getInstance().projectionManager == null) {
            // The singleton fetches its projection manager only once.
            CastSession.getInstance().projectionManager = (MediaProjectionManager) getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        CastSession.getInstance().fragmentRef = new WeakReference<>(this);

        // Start button
        MaterialButton startButton = (MaterialButton) requireView().findViewById(R.id.button_start);
        startButton.setOnClickListener(new BroadcastClickListener(this, 3));
        // Sets the first Start label and enabled state from the session state and the device list.
        updateStartButton();

        loadAd();
    }

    /**
     * Reads the first locale of the configuration. Any locale with country "IN" is treated as
     * Hindi, which is not in the set, so it always counts as unsupported. For example, en-IN gives
     * "hi" and true, de-DE gives false, and es-ES gives true.
     */
    public final boolean isLocaleUnsupported() {
        Locale locale = getResources().getConfiguration().getLocales().get(0);
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        if (country.equalsIgnoreCase("IN")) {
            lang = "hi"; // Use Hindi
        }
        Set<String> supportedLangs = new HashSet<>(
                Arrays.asList("en", "ja", "ko", "de", "fr", "it", "ru"));
        return !supportedLangs.contains(lang);
    }

    /**
     * Does nothing until MainActivity reports the ads SDK initialized. Non-premium users get the
     * banner, an interstitial if none is held, and a rewarded ad only for unsupported locales.
     * Premium users get the shared banner paused and hidden. Exceptions are ignored.
     */
    public void loadAd() {
        if (!MainActivity.isMobileAdsInitialize) {
            return;
        }

        try {
            // Check if the app is premium version
            if (!AppSession.getInstance().isPremium) {
                showBannerAd();
                if (INTERSTITIAL_AD == null) {
                    loadInterstitialAd();
                }
                if (isLocaleUnsupported() && rewardedAd == null) {
                    loadRewardedAd();
                }
            } else {
                if (AD_VIEW_BANNER != null) {
                    AD_VIEW_BANNER.pause();
                    AD_VIEW_BANNER.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * The single static banner is reused across views of one activity. A View can have only one
     * parent, and addView throws if it is still attached, so it is detached first.
     */
    public final void showBannerAd() {
        // No banner is created or attached unless the consent manager allows ad requests.
        if (!GoogleMobileAdsConsentManager.getInstance(getContext()).canRequestAds()) {
            return;
        }

        // A banner of a recreated activity's predecessor is not reused: it would keep that activity.
        if (AD_VIEW_BANNER == null || AD_VIEW_BANNER.getContext() != requireContext()) {
            // Create a banner ad
            AD_VIEW_BANNER = new AdView(requireContext());
            // A generated id is needed because ConstraintSet connects views by id.
            AD_VIEW_BANNER.setId(View.generateViewId());
            AD_VIEW_BANNER.setAdSize(AdSize.BANNER);
            AD_VIEW_BANNER.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            AdRequest adRequest = new AdRequest.Builder().build();
            // Only a newly created banner makes a request, and a reused banner keeps the ad it
            // already loaded.
            AD_VIEW_BANNER.loadAd(adRequest);
        }

        // The banner may still sit in an older layout, and addView would throw for a view that
        // already has a parent.
        ViewGroup parent = (ViewGroup) AD_VIEW_BANNER.getParent();
        if (parent != null) {
            parent.removeView(AD_VIEW_BANNER);
        }

        // Add the ad to the layout
        ConstraintLayout layout = requireView().findViewById(R.id.constraint_layout_broadcast);
        layout.addView(AD_VIEW_BANNER);

        // Set the layout constraints
        ConstraintSet set = new ConstraintSet();
        // Cloning copies the layout's existing constraints, so only the connections set below
        // change.
        set.clone(layout);
        // Pins the banner to the bottom edge and centres it horizontally between start and end.
        set.connect(AD_VIEW_BANNER.getId(), ConstraintSet.BOTTOM,
                layout.getId(), ConstraintSet.BOTTOM);
        set.connect(AD_VIEW_BANNER.getId(), ConstraintSet.START,
                layout.getId(), ConstraintSet.START);
        set.connect(AD_VIEW_BANNER.getId(), ConstraintSet.END,
                layout.getId(), ConstraintSet.END);
        // The Start button is centred and placed above the banner with a 20-pixel margin, so the
        // ad never covers it.
        set.connect(R.id.button_start, ConstraintSet.START,
                layout.getId(), ConstraintSet.START);
        set.connect(R.id.button_start, ConstraintSet.END,
                layout.getId(), ConstraintSet.END);
        set.connect(R.id.button_start, ConstraintSet.BOTTOM,
                AD_VIEW_BANNER.getId(), ConstraintSet.TOP, 20);
        set.applyTo(layout);
    }

    /**
     * The loaded ad is passed to InterstitialLoadCallback, which is bound to this fragment.
     */
    public void loadInterstitialAd() {
        if (!GoogleMobileAdsConsentManager.getInstance(getContext()).canRequestAds()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            InterstitialAd.load(requireContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest, new InterstitialLoadCallback(this));
        } catch (Exception ex) {
        }
    }

    /**
     * Requests at most one rewarded ad at a time: nothing happens if one is loaded or loading, or
     * if consent forbids ad requests.
     */
    public final void loadRewardedAd() {
        if (!GoogleMobileAdsConsentManager.getInstance(getContext()).canRequestAds()) {
            return;
        }

        if (!rewardedAdLoading && rewardedAd == null) {
            rewardedAdLoading = true;
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(requireContext(), "YOUR_REWARDED_AD_UNIT_ID",
                        adRequest, new RewardedLoadCallback(this));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Picks an icon from the platform and stores the service as the row's userInfo. Example: with
     * only the placeholder, adding A replaces it, marks A selected and refreshes row 0. Adding B
     * next appends it as row 1, unselected, and notifies an insert.
     */
    public final void addDeviceItem(ScreenCastService service) {
        // Platform codes: 3 and 4 computer, 1 tablet, 5 TV, others smartphone
        int iconResId = R.drawable.smartphone;
        if (service.getPlatform() == ScreenCastService.SERVICE_PLATFORM_WIN ||
                service.getPlatform() == ScreenCastService.SERVICE_PLATFORM_MAC) {
            iconResId = R.drawable.computer;
        } else if (service.getPlatform() == ScreenCastService.SERVICE_PLATFORM_IPAD) {
            iconResId = R.drawable.tablet;
        } else if (service.getPlatform() == ScreenCastService.SERVICE_PLATFORM_TV) {
            iconResId = R.drawable.tv;
        }
        RecyclerViewItem item = new RecyclerViewItem(service.getName(), iconResId, -1);
        item.userInfo = service;

        // A null userInfo can only be the placeholder, so it is overwritten rather than kept
        // beside a real device.
        if (deviceItems.get(0).userInfo == null) {
            deviceItems.set(0, item);
        } else {
            deviceItems.add(item);
        }

        // The first real device is selected automatically, so Start has a target without a tap.
        if (deviceItems.size() == 1) {
            // Only device, select it
            service.isSelected = true;
            item.accessoryIcon = R.drawable.check;
        }

        // This local name hides the field. Positions given to the section adapter are relative to
        // the device section, matching deviceItems indexes.
        SectionAdapter sectionAdapter = this.sectionAdapter.getAdapterForSection(deviceSection);
        if (deviceItems.size() == 1) {
            sectionAdapter.notifyItemChanged(0);
        } else {
            sectionAdapter.notifyItemInserted(deviceItems.size() - 1);
        }
    }

    /**
     * Receivers are matched by reference. If the list holds one row, that row becomes the
     * placeholder only when it holds this service, and otherwise nothing changes.
     */
    public final void removeDeviceItem(ScreenCastService service) {
        SectionAdapter sectionAdapter = this.sectionAdapter.getAdapterForSection(deviceSection);
        if (deviceItems.size() == 1) {
            if (deviceItems.get(0).userInfo == service) {
                deviceItems.set(0, new RecyclerViewItem(getString(R.string.device_not_found), R.drawable.info, -1));
                sectionAdapter.notifyItemChanged(0);
            }

            return;
        }

        // With more than one row every row holds a real service, so the casts below cannot meet a
        // null userInfo.
        int removedIndex = -1;
        for (int i = 0; i < deviceItems.size(); i++) {
            if (deviceItems.get(i).userInfo == service) {
                deviceItems.remove(i);
                removedIndex = i;
                break;
            }
        }

        // Keeps one row selected. Example: [A✓, B, C] with A removed leaves [B, C] with nothing
        // selected, so B gets the check mark and row 0 is refreshed.
        int selectedIndex = -1;
        boolean needSelectDevice = true;
        for (RecyclerViewItem item : deviceItems) {
            if (((ScreenCastService) item.userInfo).isSelected) {
                needSelectDevice = false;
                break;
            }
        }
        if (needSelectDevice) {
            selectedIndex = 0;
            ((ScreenCastService) deviceItems.get(0).userInfo).isSelected = true;
            deviceItems.get(0).accessoryIcon = R.drawable.check;
        }

        // The removal is notified before the change, so position 0 refers to the list after the
        // removal.
        if (removedIndex != -1) {
            sectionAdapter.notifyItemRemoved(removedIndex);
        }
        if (selectedIndex != -1) {
            sectionAdapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Dims the whole activity window by setting its alpha and turning on FLAG_DIM_BEHIND.
     */
    public final void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requireActivity().getWindow().setAttributes(lp);
    }

    public final void showSettingsPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.layout_broadcast_settings, null);

        RecyclerView videoQualityRecyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view_video_quality);
        // The order of each list fixes the position that the selection code below uses. For
        // quality, 0 is 1440p, 1 is 1080p and 2 is 720p.
        ArrayList<String> videoQualities = new ArrayList<>(3);
        videoQualities.add("1440p");
        videoQualities.add("1080p");
        videoQualities.add("720p");
        TextListSingleChoiceAdapter videoQualitiesAdapter = new TextListSingleChoiceAdapter(videoQualities, requireContext());
        videoQualityRecyclerView.setAdapter(videoQualitiesAdapter);

        RecyclerView frameRateRecyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view_frame_rate);
        ArrayList<String> frameRates = new ArrayList<>(2);
        frameRates.add("30fps");
        frameRates.add("60fps");
        TextListSingleChoiceAdapter frameRatesAdapter = new TextListSingleChoiceAdapter(frameRates, requireContext());
        frameRateRecyclerView.setAdapter(frameRatesAdapter);

        RecyclerView videoCodecRecyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view_video_encoder);
        ArrayList<String> videoCodecs = new ArrayList<>(2);
        videoCodecs.add("H.264");
        videoCodecs.add("HEVC");
        TextListSingleChoiceAdapter videoCodecsAdapter = new TextListSingleChoiceAdapter(videoCodecs, requireContext());
        videoCodecRecyclerView.setAdapter(videoCodecsAdapter);

        ConstraintLayout castContainerLayout = popupView.findViewById(R.id.constraint_layout_cast);
        // The single-app cast switch is hidden below API level 35.
        if (android.os.Build.VERSION.SDK_INT < 35) {
            castContainerLayout.setVisibility(View.GONE);
        }
        SwitchMaterial switchCastSingleApp = popupView.findViewById(R.id.material_switch_cast_single_app);
        // The switch is on exactly when broadcastContent equals 1.
        switchCastSingleApp.setChecked(AppSettings.getInstance().broadcastContent == 1);

        // Initialize the PopupWindow
        PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window is dimmed to 40% before the popup shows. The DismissListener receives this
        // fragment.
        setWindowAlpha(0.4f);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new DismissListener(0, this));

        AppSettings settings = AppSettings.getInstance();
        int videoResolution = settings.videoResolution;
        // Maps the stored height to a row. 1440 gives 0, 1080 gives 1, and any other value, such
        // as 720, gives 2.
        int videoQualityIndex = 2;
        if (videoResolution == 1440) {
            videoQualityIndex = 0;
        } else if (videoResolution == 1080) {
            videoQualityIndex = 1;
        }
        videoQualitiesAdapter.selectItemAtPosition(videoQualityIndex);
        // Each QualityOptionListener gets the popup and an index that tells the three lists apart.
        videoQualitiesAdapter.setClickListener(new QualityOptionListener(this, popupWindow, 0));

        // 60 selects the 60fps row, and any other rate selects 30fps.
        if (settings.videoFrameRate == 60) {
            frameRatesAdapter.selectItemAtPosition(1);
        } else {
            frameRatesAdapter.selectItemAtPosition(0);
        }
        frameRatesAdapter.setClickListener(new QualityOptionListener(this, popupWindow, 1));

        // Any codec other than H.264 selects the HEVC row.
        if (settings.videoCodec == AppSettings.VIDEO_CODEC_H264) {
            videoCodecsAdapter.selectItemAtPosition(0);
        } else {
            videoCodecsAdapter.selectItemAtPosition(1);
        }
        videoCodecsAdapter.setClickListener(new QualityOptionListener(this, popupWindow, 2));

        switchCastSingleApp.setOnCheckedChangeListener(new SwitchCheckListener(this, switchCastSingleApp, popupWindow));
    }

    /**
     * If no ad is ready, the request is recorded in showAdWhenLoaded and a load starts unless one
     * is already running.
     */
    public final void showRewardedAd() {
        if (rewardedAd == null) {
            showAdWhenLoaded = true;
            if (!rewardedAdLoading) {
                loadRewardedAd();
            }
        } else {
            // The full-screen callback is set before show so it receives every event from this
            // showing.
            rewardedAd.setFullScreenContentCallback(new AdCallback(1, this));
            rewardedAd.show(requireActivity(), new OptionCallback(0));
        }
    }

    /**
     * Counts one use with RateTool, then sends the capture result, receiver host and port, the
     * audio choice and command 1 to MediaProjectionService. castStarting is cleared only when the
     * start succeeds. On failure a toast appears if the fragment is still attached.
     */
    public final void startCastService(boolean castAudio) {
        RateTool.getInstance().increaseUseCount(getContext());

        Intent castServiceIntent = new Intent(requireContext(), MediaProjectionService.class);
        castServiceIntent.putExtra("data", projectionIntent);
        castServiceIntent.putExtra("host", hostAddress);
        castServiceIntent.putExtra("port", port);
        castServiceIntent.putExtra("streamAudio", castAudio);
        castServiceIntent.putExtra("command", 1);

        try {
            // ContextCompat uses startForegroundService where the platform requires it and
            // startService on older releases.
            ContextCompat.startForegroundService(requireContext(), castServiceIntent);
            castStarting = false;
        } catch (Exception ex) {
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, getString(R.string.start_broadcast_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void startBroadcast() {
        // Non-premium users on Android 10 or later do not reach the capture prompt here. The
        // decision is handed to BroadcastActionRunnable on the UI thread instead.
        if (!AppSession.getInstance().isPremium && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new BroadcastActionRunnable(this, 1));
            }
            return;
        }

        try {
            // The capture intent depends on the broadcastContent setting, which the single-app
            // switch controls.
            Intent captureIntent = CastSession.getInstance().createCaptureIntent(
                    AppSettings.getInstance().broadcastContent);
            screenCaptureLauncher.launch(captureIntent);
        } catch (Exception ex) {
            Toast.makeText(requireContext(), getString(R.string.start_broadcast_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * While casting, the button reads Stop and stays enabled. Otherwise it reads Start and is
     * enabled only when row 0 holds a real service, so the placeholder disables it. requireView
     * throws once the view is gone, and that is ignored.
     */
    public final void updateStartButton() {
        try {
            MaterialButton startButton = (MaterialButton) requireView().findViewById(R.id.button_start);
            if (CastSession.getInstance().running) {
                startButton.setText(R.string.stop);
                startButton.setEnabled(true);
            } else {
                startButton.setText(R.string.start);
                startButton.setEnabled(!deviceItems.isEmpty() && deviceItems.get(0).userInfo != null);
            }
        } catch (Exception ex) {
        }
    }

    public final void navigateToUpgrade() {
        try {
            NavController navController = NavHostFragment.findNavController(BroadcastFragment.this);
            NavDestination currentNode = navController.getCurrentDestination();
            // Navigates only from this destination. A second call after leaving would not find the
            // action and navigate would throw.
            if (currentNode != null && currentNode.getId() == R.id.BroadcastFragment) {
                navController.navigate(R.id.action_BroadcastFragment_to_UpgradeFragment);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the shared banner stops it from keeping this destroyed view hierarchy.
        // showBannerAd attaches it again to the next view.
        if (AD_VIEW_BANNER != null) {
            ViewGroup parent = (ViewGroup) AD_VIEW_BANNER.getParent();
            if (parent != null) {
                parent.removeView(AD_VIEW_BANNER);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (serviceBrowser != null) {
            // Stopped in onDestroy rather than onDestroyView, matching how the browser is created
            // once per instance.
            serviceBrowser.stopScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AD_VIEW_BANNER != null) {
            // The shared banner is paused and resumed with this fragment's lifecycle.
            AD_VIEW_BANNER.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AD_VIEW_BANNER != null) {
            AD_VIEW_BANNER.resume();
        }
    }

    /**
     * The cast session and browser callbacks do nothing once the fragment is detached. Otherwise
     * they post their work to the UI thread, where adapter and view updates must run.
     */
    public void onCastStopped(int error) {
        if (getActivity() == null) {
            return;
        }
        // The error code is passed on to ReceiverActionRunnable.
        getActivity().runOnUiThread(new ReceiverActionRunnable(this, error, 0));
    }

    @Override
    public void serviceManagerDidFindService(@NonNull ScreenCastService service) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new BroadcastTask(this, service, 0));
    }

    @Override
    public void serviceManagerDidRemoveService(@NonNull ScreenCastService service) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new BroadcastTask(this, service, 1));
    }

    @Override
    public void screenCastServiceDidResolveAddress(InetAddress address, int port) {
        // The address is kept as text with its port, so startCastService can add both to the
        // service intent after the capture prompt returns.
        hostAddress = address.getHostAddress();
        this.port = port;
        startBroadcast();
    }
}
