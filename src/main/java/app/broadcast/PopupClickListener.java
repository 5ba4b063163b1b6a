/*
 * Handles clicks on the receive screen, choosing the action by mode. Mode 0 hands the fragment to
 * NavHostFragment.S and calls b on the result. Mode 1 shows a display-mode picker popup below the
 * display settings button. Any other mode shows a QR code of a connection URL built from the
 * AvDecoder server port and the device addresses. Both popups inflate through the fragment's
 * layoutInflater, which is created and stored on first use.
 */
package app.broadcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;
import com.pelrorel.easycast.ReceiveFragment;

import fragments.CommonUtils;

import qrcode.EncodeHintKey;

import app.adapter.DisplayModeAdapter;

import common.BitmapUtils;

import app.airplay.AvDecoder;

import util.NetworkUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

public final class PopupClickListener implements View.OnClickListener {

    /**
     * Fragment whose views, strings and inflater the popups use.
     */
    public final ReceiveFragment fragment;
    /**
     * 0, 1 or any other value picks the branch taken in onClick.
     */
    public final int mode;

    public PopupClickListener(ReceiveFragment fragment2, int i) {
        this.mode = i;
        this.fragment = fragment2;
    }

    @Override 
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                NavHostFragment.S(this.fragment).b();
                return;
            case 1:
                ReceiveFragment fragment2 = this.fragment;
                LayoutInflater layoutInflater = fragment2.layoutInflater;
                // The inflater is created once and cached on the fragment, so later clicks reuse
                // it.
                if (layoutInflater == null) {
                    layoutInflater = fragment2.createLayoutInflater(null);
                    fragment2.layoutInflater = layoutInflater;
                }
                View inflate = layoutInflater.inflate(R.layout.layout_display_settings, (ViewGroup) null);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view_display_mode);
                ArrayList arrayList = new ArrayList(3);
                arrayList.add(fragment2.getString(R.string.keep_aspect_ratio));
                arrayList.add(fragment2.getString(R.string.stretch_image));
                arrayList.add(fragment2.getString(R.string.zoom_image));
                DisplayModeAdapter displayModeAdapter = new DisplayModeAdapter(arrayList, fragment2.requireContext());
                recyclerView.setAdapter(displayModeAdapter);
                int i = StreamSettings.getInstance().fillMode;
                // fillMode 0 and 1 select the row with the same index; every other value,
                // including negative ones, selects the third row.
                displayModeAdapter.setSelection(i == 0 ? 0 : i == 1 ? 1 : 2);
                displayModeAdapter.callback = new OptionCallback(2);
                // Measuring with zero specs (UNSPECIFIED) gives the content's natural size, which
                // is read below to set the popup width with 100 extra pixels.
                inflate.measure(0, 0);
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, used for both width and height.
                PopupWindow popupWindow = new PopupWindow(inflate, -2, -2);
                popupWindow.setFocusable(true);
                popupWindow.setWidth(inflate.getMeasuredWidth() + 100);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(fragment2.requireView().findViewById(R.id.button_display_settings));
                // Closing the picker runs DismissListener mode 1 for the fragment.
                popupWindow.setOnDismissListener(new DismissListener(1, fragment2));
                return;
            default:
                AvDecoder instance = AvDecoder.getInstance();
                ServerSocket serverSocket = (ServerSocket) instance.server.serverSocket;
                // With no server socket the URL advertises port 0.
                int localPort = serverSocket != null ? serverSocket.getLocalPort() : 0;
                String ipv4 = NetworkUtils.getIpAddress(true);
                String ipv6 = NetworkUtils.getIpAddress(false);
                // The ipv4 and ipv6 parameters are appended only when an address was found, so
                // with neither the URL carries just the port; getIpAddress(true) feeds ipv4 and
                // getIpAddress(false) feeds ipv6.
                String url = CommonUtils.concat("easycast://server?port=", localPort);
                if (ipv4 != null) {
                    url = url + "&ipv4=" + ipv4;
                }
                if (ipv6 != null) {
                    url = url + "&ipv6=" + ipv6;
                }
                ReceiveFragment fragment3 = this.fragment;
                LayoutInflater layoutInflater2 = fragment3.layoutInflater;
                if (layoutInflater2 == null) {
                    layoutInflater2 = fragment3.createLayoutInflater(null);
                    fragment3.layoutInflater = layoutInflater2;
                }
                View inflate2 = layoutInflater2.inflate(R.layout.layout_qrcode, (ViewGroup) null);
                ImageView imageView = (ImageView) inflate2.findViewById(R.id.image_view_qrcode);
                try {
                    HashMap hashMap = new HashMap();
                    // Margin 0 is passed as the only encoding hint.
                    hashMap.put(EncodeHintKey.MARGIN, 0);
                    imageView.setImageBitmap(BitmapUtils.encodeQrCode(url, hashMap));
                    PopupWindow popupWindow2 = new PopupWindow(inflate2, -2, -2);
                    popupWindow2.setFocusable(true);
                    popupWindow2.setOutsideTouchable(true);
                    // 17 is Gravity.CENTER, so the popup is centred over the fragment's view.
                    popupWindow2.showAtLocation(fragment3.view, 17, 0, 0);
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
