package com.pelrorel.easycast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import billing.PurchaseManager;

import app.broadcast.FlagHolder;
import app.broadcast.ReceiverActionRunnable;
import app.broadcast.StreamSettings;
import app.broadcast.UpgradeClickListener;

import d1.v_2;

import premium.PremiumAdapter;

import java.util.ArrayList;

public class UpgradeFragment extends v_2 {

    public PurchaseManager purchaseManager;

    @Override
    public final void I(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_premium);
        // The list grows past 3 as needed; the order here is the display order.
        ArrayList<String> strings = new ArrayList<>(3);
        strings.add(o(R.string.enable_high_quality));
        strings.add(o(R.string.enable_audio));
        // The single-app entry appears only on API 35 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            strings.add(o(R.string.cast_single_app));
        }
        strings.add(o(R.string.enable_hevc));
        strings.add(o(R.string.remove_ads));
        strings.add(o(R.string.price));
        PremiumAdapter adapter = new PremiumAdapter(strings, N());
        recyclerView.setAdapter(adapter);
        adapter.items = strings;
        adapter.notifyDataSetChanged();

        view.findViewById(R.id.button_back).setOnClickListener(new UpgradeClickListener(this, 0));
        view.findViewById(R.id.button_purchase).setOnClickListener(new UpgradeClickListener(this, 1));
        view.findViewById(R.id.button_restore).setOnClickListener(new UpgradeClickListener(this, 2));
    }

    @Override
    public final void z() {
        this.P = true;
    }

    public final void onBillingResult(int responseCode) {
        // Only 0 is treated as a successful purchase.
        if (responseCode == 0) {
            FlagHolder.getInstance().premium = true;
            Context context = k();
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("AppSession", Context.MODE_PRIVATE).edit();
                editor.putBoolean("premium", true);
                // commit writes synchronously; a failure to persist is ignored while the in-memory
                // flag stays set.
                editor.commit();
            } catch (Exception e) {
            }
            // A purchase turns on audio and saves the settings.
            StreamSettings.getInstance().sendAudio = true;
            StreamSettings.getInstance().save(k());
        }
        // The UI runnable is posted for every response code, failures included, and only when i()
        // is non-null.
        if (i() != null) {
            i().runOnUiThread(new ReceiverActionRunnable(this, responseCode, 1));
        }
    }

    @Override
    public final View x(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_upgrade, viewGroup, false);
    }
}
