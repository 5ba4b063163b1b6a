/*
 * Drives the Broadcast screen under Robolectric in a 1000dp-tall configuration, through Screens
 * helpers that start MainActivity, open the screen, tap text and idle the looper. The tests cover
 * the Wi-Fi name, the receiver list fed straight into the fragment's discovery listener, the help
 * dialog, and the overflow menu. They also cover the settings popup and its premium gating, QR
 * scan results, and the back button. Where a test needs premium, it sets it on the shared
 * AppSession.
 */
package com.pelrorel.easycast;

import static com.pelrorel.easycast.Screens.findText;
import static com.pelrorel.easycast.Screens.idle;
import static com.pelrorel.easycast.Screens.tap;
import static com.pelrorel.easycast.Screens.topWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.ScreenCast.ServiceDiscoveryListener;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BroadcastScreenTest {

    /**
     * Builds an announcement as the discovery listener receives it. The name holds a display name
     * and a device kind separated by "|"; the tests expect TV to give the tv icon and Windows the
     * computer icon.
     */
    private static NsdServiceInfo announced(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_screencast._tcp");
        return info;
    }

    /**
     * A row counts as selected when its accessory icon is the check drawable.
     */
    private static boolean checked(BroadcastFragment fragment, int index) {
        return fragment.deviceItems.get(index).accessoryIcon == R.drawable.check;
    }

    @Test
    public void networkSectionShowsTheWifiName() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("HomeNet".getBytes(StandardCharsets.UTF_8)).build());
        MainActivity activity = Screens.start();
        Screens.openBroadcast(activity);
        assertNotNull(findText(activity.getWindow().getDecorView(), "HomeNet"));
    }

    @Test
    public void announcedReceiversAreListedCheckedAndRemoved() {
        MainActivity activity = Screens.start();
        BroadcastFragment fragment = Screens.openBroadcast(activity);
        View screen = activity.getWindow().getDecorView();
        View start = activity.findViewById(R.id.button_start);
        // While no receiver is listed, Start is disabled.
        assertFalse(start.isEnabled());

        ServiceDiscoveryListener discovery = fragment.serviceBrowser.discoveryListener;
        discovery.onServiceFound(announced("Living Room|TV"));
        discovery.onServiceFound(announced("Laptop|Windows"));
        // The repeated announcement of the same name must not add a third row.
        discovery.onServiceFound(announced("Laptop|Windows"));
        idle();
        assertEquals(2, fragment.deviceItems.size());
        assertEquals(R.drawable.tv, fragment.deviceItems.get(0).icon);
        assertEquals(R.drawable.computer, fragment.deviceItems.get(1).icon);
        // The first receiver found is checked automatically, and that enables Start.
        assertTrue(checked(fragment, 0));
        assertTrue(start.isEnabled());

        // Tapping a row moves the single check to it.
        tap(screen, "Laptop");
        assertFalse(checked(fragment, 0));
        assertTrue(checked(fragment, 1));

        // Losing the checked receiver moves the check to the one that remains.
        discovery.onServiceLost(announced("Laptop|Windows"));
        idle();
        assertEquals(1, fragment.deviceItems.size());
        assertTrue(checked(fragment, 0));

        // Losing the last receiver shows the not-found text and disables Start again.
        discovery.onServiceLost(announced("Living Room|TV"));
        idle();
        assertNotNull(findText(screen, activity.getString(R.string.device_not_found)));
        assertFalse(start.isEnabled());
    }

    @Test
    public void helpRowOpensTheGuide() {
        MainActivity activity = Screens.start();
        Screens.openBroadcast(activity);
        tap(activity.getWindow().getDecorView(), activity.getString(R.string.how_to_cast));
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        assertTrue(shadowOf(guide).getMessage().toString().contains("www.demo.example"));
    }

    @Test
    public void menuOpensFeedbackRatingAndUpgrade() {
        MainActivity activity = Screens.start();
        Screens.openBroadcast(activity);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.button_menu).performClick();
        idle();
        // Feedback opens a chooser around a mail intent whose body includes Build.MODEL.
        tap(topWindow(), activity.getString(R.string.feedback));
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));

        // Registering an activity for the market URI makes the store intent resolvable, so the
        // rating entry can start it.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelrorel.easycast"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // The menu closes after each choice, so it is opened again before every tap.
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        tap(topWindow(), activity.getString(R.string.rate_app));
        assertEquals(store.getData(), shadow.getNextStartedActivity().getData());

        activity.findViewById(R.id.button_menu).performClick();
        idle();
        tap(topWindow(), activity.getString(R.string.go_premium));
        assertTrue(Screens.current(activity) instanceof UpgradeFragment);
    }

    @Test
    public void premiumUserHasNoPremiumEntry() {
        MainActivity activity = Screens.start();
        // Premium is set before the screen opens, so the menu is built for a premium user.
        AppSession.getInstance().isPremium = true;
        Screens.openBroadcast(activity);
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        assertNotNull(findText(topWindow(), activity.getString(R.string.settings)));
        assertNull(findText(topWindow(), activity.getString(R.string.go_premium)));
    }

    /**
     * Opens the menu, taps Settings, and returns the view of the topmost window, which is the
     * settings popup.
     */
    private static View openSettings(MainActivity activity) {
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        tap(topWindow(), activity.getString(R.string.settings));
        return topWindow();
    }

    /**
     * Sends a full back press, down then up, to the popup's view to close it. Idling lets the
     * dismiss handling run, and the choices are saved then.
     */
    private static void dismiss(View popup) {
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void settingsAreChangedSavedAndShownAgain() {
        MainActivity activity = Screens.start();
        // Without premium, the premium-only choices tapped below would open the upgrade screen
        // instead.
        AppSession.getInstance().isPremium = true;
        Screens.openBroadcast(activity);
        View popup = openSettings(activity);
        tap(popup, "1080p");
        tap(popup, "60fps");
        tap(popup, "HEVC");
        tap(popup, activity.getString(R.string.cast_single_app));
        dismiss(popup);

        // A new AppSettings, not the shared one, shows only what reached the preferences; any key
        // that is missing would leave its field at 0.
        AppSettings saved = new AppSettings();
        saved.load(activity);
        assertEquals(1080, saved.videoResolution);
        assertEquals(60, saved.videoFrameRate);
        assertEquals(1, saved.videoCodec);
        assertEquals(1, saved.broadcastContent);

        popup = openSettings(activity);
        RecyclerView quality = popup.findViewById(R.id.recycler_view_video_quality);
        // The reopened popup shows the saved quality as selected, with 1080p at position 1.
        assertEquals(1, ((TextListSingleChoiceAdapter) quality.getAdapter()).selectedPosition);
    }

    @Test
    public void premiumChoicesLeadNonPremiumUsersToUpgrade() {
        MainActivity activity = Screens.start();
        Screens.openBroadcast(activity);
        // Each of these choices is premium-only, so for a non-premium user every tap must land on
        // UpgradeFragment.
        String[] premiumChoices = {"1440p", "1080p", "60fps", "HEVC", activity.getString(R.string.cast_single_app)};
        for (String choice : premiumChoices) {
            tap(openSettings(activity), choice);
            assertTrue(choice, Screens.current(activity) instanceof UpgradeFragment);
            // Back returns to the Broadcast screen, so the next choice starts from there.
            activity.getOnBackPressedDispatcher().onBackPressed();
            idle();
        }
        // None of the taps changed a setting, so all of them keep the getInstance defaults.
        AppSettings settings = AppSettings.getInstance();
        assertEquals(720, settings.videoResolution);
        assertEquals(30, settings.videoFrameRate);
        assertEquals(AppSettings.VIDEO_CODEC_H264, settings.videoCodec);
        assertEquals(0, settings.broadcastContent);
    }

    /**
     * Taps Scan, checks that the barcode CaptureActivity was started for a result, then delivers
     * contents as its SCAN_RESULT extra with RESULT_OK.
     */
    private static void scan(MainActivity activity, String contents) {
        activity.findViewById(R.id.button_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle();
    }

    @Test
    public void scannedReceiverAddressGoesOnToTheCast() {
        MainActivity activity = Screens.start();
        BroadcastFragment fragment = Screens.openBroadcast(activity);

        scan(activity, "https://example.invalid/?ipv4=10.0.0.9&port=1");
        assertNull(fragment.hostAddress);

        // With only ipv6 given, that address is used, zone suffix included.
        scan(activity, "easycast://server?port=7236&ipv6=fe80::1%wlan0");
        assertEquals("fe80::1%wlan0", fragment.hostAddress);

        // When both addresses are present, ipv4 is chosen, and the port parameter is read as 7236.
        scan(activity, "easycast://server?port=7236&ipv4=127.0.0.1&ipv6=fe80::1%wlan0");
        assertEquals("127.0.0.1", fragment.hostAddress);
        assertEquals(7236, fragment.port);
        // Without premium the cast goes on to the upgrade dialog.
        assertEquals(activity.getString(R.string.upgrade_prompt_premium),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backReturnsToTheMainScreen() {
        MainActivity activity = Screens.start();
        Screens.openBroadcast(activity);
        // The back button leads to MainFragment, the start screen of the navigation graph.
        activity.findViewById(R.id.button_back).performClick();
        idle();
        assertTrue(Screens.current(activity) instanceof MainFragment);
    }
}
