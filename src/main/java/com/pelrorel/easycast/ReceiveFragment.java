package com.pelrorel.easycast;

import android.content.Context;
import android.content.res.Configuration;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.airplay.AvDecoder;
import app.airplay.EmptyRegistrationListener;
import app.airplay.OwnerHolder;
import app.airplay.PlaybackListener;
import app.airplay.StreamWorker;
import app.broadcast.ActionHandler;
import app.broadcast.PopupClickListener;
import app.broadcast.TaskRunnable;

import d1.g0_2;
import d1.p_2;
import d1.v_2;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;

/**
 * Receiver screen: advertises this device over DNS-SD and hands incoming streams to the shared
 * decoder.
 */
public class ReceiveFragment extends v_2 implements PlaybackListener {

    public final p_2 scanLauncher;

    public ReceiveFragment() {
        g0_2 contract = new g0_2(4);
        scanLauncher = (p_2) L(new ActionHandler(2, this), contract);
    }

    @Override
    public final void I(View view) {
        View decorView = M().getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        view.findViewById(R.id.button_back).setOnClickListener(new PopupClickListener(this, 0));
        TextView deviceTextView = view.findViewById(R.id.text_view_device);
        String deviceName = Build.BRAND + ' ' + Build.MODEL;
        deviceTextView.setText(deviceName);
        ImageView imageView = view.findViewById(R.id.image_view_device);
        // The low four bits are the screen size class; large and xlarge show the tablet image.
        if ((N().getResources().getConfiguration().screenLayout & 0xf) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            imageView.setBackgroundResource(R.drawable.tablet);
        } else {
            imageView.setBackgroundResource(R.drawable.smartphone);
        }
        view.findViewById(R.id.button_display_settings).setOnClickListener(new PopupClickListener(this, 1));
        view.findViewById(R.id.button_qrcode).setOnClickListener(new PopupClickListener(this, 2));

        // Weak reference so the decoder does not keep this fragment alive.
        AvDecoder.getInstance().listener = new WeakReference<>(this);
        AvDecoder decoder = AvDecoder.getInstance();
        Context context = k();
        OwnerHolder server = decoder.server;
        // Announce this receiver on the local network
        try {
            // Port 0 lets the system pick a free port, which is then advertised.
            server.serverSocket = new ServerSocket(0);
            NsdServiceInfo info = new NsdServiceInfo();
            // The advertised name is "<brand> <model>|Android".
            info.setServiceName(deviceName + "|Android");
            info.setServiceType("_screencast._tcp");
            info.setPort(((ServerSocket) server.serverSocket).getLocalPort());
            server.registrationListener = new EmptyRegistrationListener();
            NsdManager nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
            server.nsdManager = nsdManager;
            nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, (EmptyRegistrationListener) server.registrationListener);
        } catch (Exception e) {
            // On any failure the worker thread is not started.
            return;
        }
        new Thread(new StreamWorker(server, 0)).start();
    }

    @Override
    public final void z() {
        this.P = true;
        AvDecoder decoder = AvDecoder.getInstance();
        OwnerHolder server = decoder.server;
        EmptyRegistrationListener registrationListener = (EmptyRegistrationListener) server.registrationListener;
        // Unregistered first so the service stops being advertised before the sockets close.
        if (registrationListener != null) {
            try {
                ((NsdManager) server.nsdManager).unregisterService(registrationListener);
            } catch (Exception e) {
            }
            server.registrationListener = null;
        }
        server.closeConnections();
        ServerSocket serverSocket = (ServerSocket) server.serverSocket;
        if (serverSocket != null) {
            try {
                serverSocket.close();
                // Cleared only when close succeeds.
                server.serverSocket = null;
            } catch (Exception e) {
            }
        }
        decoder.worker.stop();
        // Cleared so the decoder holds no semaphore or surface from this session.
        decoder.surfaceSemaphore = null;
        decoder.surface = null;
    }

    @Override
    public final View x(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_receive, viewGroup, false);
    }

    @Override
    public final void onReady() {
        // Skipped when i() returns null; the task itself runs on the UI thread.
        if (i() != null) {
            i().runOnUiThread(new TaskRunnable(0, this));
        }
    }

    @Override
    public final void onEnd() {
    }
}
