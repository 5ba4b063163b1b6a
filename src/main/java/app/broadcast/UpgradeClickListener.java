package app.broadcast;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.pelrorel.easycast.R;
import com.pelrorel.easycast.UpgradeFragment;

import app.billing.PurchaseConnectionListener;
import app.billing.RestoreConnectionListener;
import app.billingclient.BillingConnector;
import app.common.SharedBuilder;

import java.lang.ref.WeakReference;

/** Click listener for the upgrade screen: back (mode 0) and the two billing buttons. */
public final class UpgradeClickListener implements View.OnClickListener {
    public final int mode;
    public final UpgradeFragment fragment;

    public UpgradeClickListener(UpgradeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Mode 0 only navigates. Mode 1 buys and every other mode restores; those two paths differ
        // only in the listener handed to connect.
        switch (mode) {
            case 0:
                NavHostFragment.S(fragment).b();
                break;
            case 1:
                // The progress overlay is shown before the connection starts, and nothing in this
                // listener hides it again.
                fragment.rootView.findViewById(R.id.constraint_layout_progress).setVisibility(View.VISIBLE);
                // Each click creates a new SharedBuilder and replaces the fragment's previous one.
                fragment.purchaseManager = new SharedBuilder(fragment.getOwnerActivity());
                // Held weakly, so the pending billing callback does not keep the fragment
                // reachable.
                fragment.purchaseManager.listenerRef = new WeakReference<>(fragment);
                ((BillingConnector) fragment.purchaseManager.payload)
                        .connect(new PurchaseConnectionListener(fragment.purchaseManager));
                break;
            default:
                fragment.rootView.findViewById(R.id.constraint_layout_progress).setVisibility(View.VISIBLE);
                fragment.purchaseManager = new SharedBuilder(fragment.getOwnerActivity());
                fragment.purchaseManager.listenerRef = new WeakReference<>(fragment);
                ((BillingConnector) fragment.purchaseManager.payload)
                        .connect(new RestoreConnectionListener(fragment.purchaseManager));
                break;
        }
    }
}
