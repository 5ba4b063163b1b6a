/*
 * Routes two kinds of callback into BroadcastFragment, and the constructor's kind picks the
 * branch. As an index-select listener, kind 2 moves the single selection among nearby devices and
 * any other kind shows a download guide dialog. As the e.b_2 callback, kind 0 handles a location
 * permission result, kinds 4 and 5 lead to startProjectionService, and any other kind parses a
 * scanned code and starts casting. Every branch reads and writes fragment fields directly, so the
 * fragment must already hold its device lists, adapter and launchers.
 */
package app.broadcast;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.airplay.DiscoveredService;
import app.devicelist.IndexSelectListener;
import app.network.NetworkUtils;

import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.R;

import java.util.Map;

public final class BroadcastCallbacks implements e.b_2, IndexSelectListener {

    /**
     * Fixed at construction and checked by the switch in both callback methods, so one instance
     * serves only one purpose.
     */
    public final int kind;
    public final BroadcastFragment fragment;

    public BroadcastCallbacks(BroadcastFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onIndexSelected(int kind) {
        // In this method the parameter is an index into nearbyDevices, not a kind.
        switch (this.kind) {
            case 2:
                BroadcastFragment fragment = this.fragment;
                int selected = 0;
                // Nothing changes when there is only one device, when the index is out of range,
                // or when the tapped device is already selected.
                if (fragment.nearbyDevices.size() == 1)
                    return;
                if (kind >= fragment.nearbyDevices.size())
                    return;
                if (fragment.nearbyDevices.get(kind).service.selected)
                    return;
                // Clears the first selected device it finds and records that device's index. If no
                // device was selected, selected stays 0, so index 0 is passed on below. For
                // example, with the selection at 1 and a tap on 3, the indices 1 and then 3 are
                // passed.
                for (int i = 0, len = fragment.nearbyDevices.size(); i < len; i++) {
                    DiscoveredService device2 = fragment.nearbyDevices.get(i).service;
                    if (device2.selected) {
                        device2.selected = false;
                        fragment.nearbyDevices.get(i).icon = -1;
                        selected = i;
                        break;
                    }
                }
                // The tapped device gets the check icon, and the cleared device's icon is set to
                // -1.
                fragment.nearbyDevices.get(kind).icon = R.drawable.check;
                fragment.nearbyDevices.get(kind).service.selected = true;
                // Both the old and the new index go to the object that deviceAdapter.i returns for
                // nearbySection.
                g8.a_2 updater = fragment.deviceAdapter.i(fragment.nearbySection);
                updater.b(selected);
                updater.b(kind);
                break;
            default:
                d1.v_2 fragment2 = this.fragment;
                String downloadMessage = fragment2.o(R.string.download_easycast_guide);
                SpannableString downloadEasyCast = new SpannableString(downloadMessage);
                String url = "www.demo.example";
                // The url text is coloured only when the guide message contains it, so a message
                // without it is shown uncoloured.
                int index = downloadMessage.indexOf(url);
                if (index >= 0) {
                    downloadEasyCast.setSpan(new ForegroundColorSpan(0xFF0000FF), index, index + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment2.k())
                        .setMessage(downloadEasyCast)
                        .setPositiveButton(R.string.OK, null);
                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new MessageShowListener(dialog));
                dialog.show();
                break;
        }
    }

    @Override
    public void e(Object object) {
        switch (this.kind) {
            case 0:
                Map<String, Boolean> permissions = (Map<String, Boolean>)object;
                // Boolean.TRUE.equals treats a missing or null entry as denied, so only an
                // explicit grant of fine location refreshes the network device address.
                boolean detect = Boolean.TRUE.equals(permissions.get("android.permission.ACCESS_FINE_LOCATION"));
                if (detect) {
                    BroadcastFragment fragment = this.fragment;
                    String address = NetworkUtils.getAddress(fragment.k());
                    fragment.networkDevice.address = address;
                    g8.a_2 updater = fragment.deviceAdapter.i(fragment.networkSection);
                    updater.b(0);
                }
                break;
            case 4:
                Boolean isGranted = (Boolean)object;
                BroadcastFragment fragment2 = this.fragment;
                fragment2.startProjectionService(isGranted);
                break;
            case 5:
                e.a_2 result = (e.a_2)object;
                int resultCode = result.m;
                // A resultCode of -1 is Activity.RESULT_OK. Any other result, such as a cancelled
                // projection prompt, leaves projectionData unchanged and starts nothing.
                if (resultCode == -1) {
                    Intent data = result.n;
                    BroadcastFragment fragment3 = this.fragment;
                    fragment3.projectionData = data;
                    // Audio is considered only on API level 29 or higher, and only when audio
                    // sending is on or a start was requested; otherwise projection starts with
                    // false. When the RECORD_AUDIO check returns nonzero, requestLauncher is
                    // called with that permission instead of starting.
                    if (Build.VERSION.SDK_INT >= 29 && (StreamSettings.getInstance().sendAudio || BroadcastFragment.startRequested)) {
                        if (d0.d_2.a(fragment3.N(), "android.permission.RECORD_AUDIO") != 0) {
                            fragment3.requestLauncher.a("android.permission.RECORD_AUDIO", null);
                        } else {
                            fragment3.startProjectionService(true);
                        }
                    } else {
                        fragment3.startProjectionService(false);
                    }
                }
                break;
            default:
                e8.t_2 scanResult = (e8.t_2)object;
                BroadcastFragment fragment4 = this.fragment;
                fragment4.getClass();
                String contents = scanResult.a;
                if (contents == null)
                    return;
                // Percent signs become underscores before Uri.parse, so the query decoding does
                // not read them as escapes. Only the ipv6 value is turned back, which keeps a zone
                // suffix: fe80::1%wlan0 is parsed as fe80::1_wlan0 and then restored. An
                // underscore already in the ipv6 value also becomes a percent sign.
                contents = contents.replace('%', '_');
                String easyCast = "easycast://server";
                // Scans that do not start with the server scheme are ignored.
                if (contents.startsWith(easyCast)) {
                    Uri u = Uri.parse(contents);
                    // The ipv4 parameter takes precedence. If neither ipv4 nor ipv6 is present,
                    // host is left null and casting does not start.
                    fragment4.host = u.getQueryParameter("ipv4");
                    if (fragment4.host == null) {
                        fragment4.host = u.getQueryParameter("ipv6");
                        if (fragment4.host == null)
                            return;
                        fragment4.host = fragment4.host.replace('_', '%');
                    }
                    // The port comes from the port query parameter after host is set, and
                    // startCasting then uses both fields.
                    fragment4.port = Integer.parseInt(u.getQueryParameter("port"));
                    fragment4.startCasting();
                    break;
                } else {
                    break;
                }
        }
    }
}
