/*
 * Shows the premium feature list with purchase, restore and back buttons, and acts as the delegate
 * for InAppPurchase results. Purchase results are funnelled through onBillingResult. On success it
 * marks the session premium, stores the flag in the "AppSession" preferences, and turns on audio
 * in AppSettings and saves it. In every case it then posts a ReceiverActionRunnable with the
 * response code to the UI thread.
 */
package com.pelrorel.easycast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.ReceiverActionRunnable;
import app.broadcast.UpgradeClickListener;

import com.pelrorel.easycast.purchase.InAppPurchase;
import com.pelrorel.easycast.ui.CheckmarkTextListAdapter;

import java.util.ArrayList;

public class UpgradeFragment extends Fragment implements InAppPurchase.InAppPurchaseDelegate {

    public InAppPurchase purchaseManager;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_premium);
        ArrayList<String> strings = new ArrayList<>(3);
        strings.add(getString(R.string.enable_high_quality));
        strings.add(getString(R.string.enable_audio));
        // The single-app cast line is added only on API 35 and later, so the list has five or six
        // entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            strings.add(getString(R.string.cast_single_app));
        }
        strings.add(getString(R.string.enable_hevc));
        strings.add(getString(R.string.remove_ads));
        strings.add(getString(R.string.price));
        CheckmarkTextListAdapter adapter = new CheckmarkTextListAdapter(strings, requireContext());
        recyclerView.setAdapter(adapter);
        // The adapter is given the same list twice: once in its constructor and once through
        // setStrings.
        adapter.setStrings(strings);

        view.findViewById(R.id.button_back).setOnClickListener(new UpgradeClickListener(this, 0));
        view.findViewById(R.id.button_purchase).setOnClickListener(new UpgradeClickListener(this, 1));
        view.findViewById(R.id.button_restore).setOnClickListener(new UpgradeClickListener(this, 2));
    }

    public final void onBillingResult(int responseCode) {
        // Response code 0 is the success value; inAppPurchaseDidComplete maps a successful
        // purchase to it.
        if (responseCode == 0) {
            AppSession.getInstance().isPremium = true;
            Context context = getContext();
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("AppSession", Context.MODE_PRIVATE).edit();
                editor.putBoolean("premium", true);
                // commit writes synchronously. If getContext() returns null, the exception is
                // caught and the premium flag is kept only in memory.
                editor.commit();
            } catch (Exception e) {
            }
            AppSettings.getInstance().sendAudio = true;
            AppSettings.getInstance().save(getContext());
        }
        // The UI runnable is posted for every response code, failures included, and only when
        // getActivity() is non-null.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ReceiverActionRunnable(this, responseCode, 1));
        }
    }

    @Override
    public final void inAppPurchaseDidComplete(boolean success, int errorCode) {
        // Success becomes response code 0; on failure the error code is passed through unchanged.
        onBillingResult(success ? 0 : errorCode);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_upgrade, viewGroup, false);
    }
}
