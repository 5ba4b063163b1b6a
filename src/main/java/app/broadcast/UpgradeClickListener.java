package app.broadcast;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.pelrorel.easycast.R;
import com.pelrorel.easycast.UpgradeFragment;
import com.pelrorel.easycast.purchase.InAppPurchase;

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
        // only in the InAppPurchase call.
        switch (mode) {
            case 0:
                NavHostFragment.findNavController(fragment).popBackStack();
                break;
            case 1:
                // The progress overlay is shown before the connection starts, and nothing in this
                // listener hides it again.
                fragment.requireView().findViewById(R.id.constraint_layout_progress).setVisibility(View.VISIBLE);
                // Each click creates a new InAppPurchase and replaces the fragment's previous one.
                fragment.purchaseManager = new InAppPurchase(fragment.requireActivity());
                // Held weakly, so the pending billing callback does not keep the fragment
                // reachable.
                fragment.purchaseManager.delegate = new WeakReference<>(fragment);
                fragment.purchaseManager.purchaseProduct(InAppPurchase.PRODUCT_GO_PREMIUM);
                break;
            default:
                fragment.requireView().findViewById(R.id.constraint_layout_progress).setVisibility(View.VISIBLE);
                fragment.purchaseManager = new InAppPurchase(fragment.requireActivity());
                fragment.purchaseManager.delegate = new WeakReference<>(fragment);
                fragment.purchaseManager.restoreProduct(InAppPurchase.PRODUCT_GO_PREMIUM);
                break;
        }
    }
}
