/*
 * Shows the receive screen with this device's brand and model, and starts RemoteStreamPlayer with
 * this fragment as its delegate. When the player reports a sender has started, the fragment
 * launches PlayerActivity, which takes over the delegate. When that activity returns, the
 * launcher's result callback makes this fragment the delegate again. Leaving the view stops the
 * player.
 */
package com.pelrorel.easycast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.fragment.app.Fragment;

import com.pelrorel.easycast.ScreenCast.RemoteStreamPlayer;

import java.lang.ref.WeakReference;

import unnamed.ReceiveButtonListener;

public class ReceiveFragment extends Fragment implements RemoteStreamPlayer.RemoteStreamPlayerDelegate {

    public final ActivityResultLauncher<Intent> playerLauncher;

    public ReceiveFragment() {
        // When the player returns, this screen takes the player's callbacks back; held weakly so
        // the player does not keep the fragment alive.
        playerLauncher = registerForActivityResult(new StartActivityForResult(), result -> RemoteStreamPlayer.getInstance().delegate = new WeakReference<>(this));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        View decorView = requireActivity().getWindow().getDecorView();
        // OR-ing keeps the flags already set on the decor view and only adds dark status-bar
        // icons.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        view.findViewById(R.id.button_back).setOnClickListener(new ReceiveButtonListener(this, 0));
        TextView deviceTextView = view.findViewById(R.id.text_view_device);
        // Build.BRAND and Build.MODEL joined by a single space.
        String deviceName = Build.BRAND + ' ' + Build.MODEL;
        deviceTextView.setText(deviceName);
        ImageView imageView = view.findViewById(R.id.image_view_device);
        // Large and extra-large screen layouts get the tablet image; small and normal ones get the
        // smartphone image.
        if ((requireContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            imageView.setBackgroundResource(R.drawable.tablet);
        } else {
            imageView.setBackgroundResource(R.drawable.smartphone);
        }
        view.findViewById(R.id.button_display_settings).setOnClickListener(new ReceiveButtonListener(this, 1));
        view.findViewById(R.id.button_qrcode).setOnClickListener(new ReceiveButtonListener(this, 2));

        // Weak reference so the player does not keep this fragment alive.
        RemoteStreamPlayer.getInstance().delegate = new WeakReference<>(this);
        // Announces this receiver on the local network and waits for a sender.
        RemoteStreamPlayer.getInstance().start(requireContext());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Stops the announcement and closes every socket.
        RemoteStreamPlayer.getInstance().stop();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_receive, viewGroup, false);
    }

    @Override
    public final void playerDidStart(RemoteStreamPlayer player) {
        // Skipped when getActivity() returns null; the player is launched on the UI thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::startPlayer);
        }
    }

    public final void startPlayer() {
        try {
            // Any exception from launch is swallowed, so a failed launch leaves this screen in
            // place.
            playerLauncher.launch(new Intent(getActivity(), PlayerActivity.class));
        } catch (Exception ignored) {}
    }

    /**
     * Stop events that arrive while this screen is the delegate are ignored.
     */
    @Override
    public final void playerDidStop(RemoteStreamPlayer player) {
    }
}
