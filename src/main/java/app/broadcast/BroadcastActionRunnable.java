package app.broadcast;

import android.app.AlertDialog;
import android.widget.Toast;

import com.pelrorel.easycast.AppSession;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.R;

/**
 * {@link Runnable} wrapper for a {@link BroadcastFragment} task.
 */
public final class BroadcastActionRunnable implements Runnable {

	/** The {@link BroadcastFragment} the task should be executed for. */
	public final BroadcastFragment fragment;

	/** Identifier of the action that should be run. */
	public final int mode;

	/**
	 * Binds the {@link BroadcastFragment} to the action that should be run for it.
	 *
	 * @param fragment {@link BroadcastFragment} to bind the action to
	 * @param mode identifier of the action to run
	 */
	public BroadcastActionRunnable(BroadcastFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	/**
	 * Runs the action selected by the mode.
	 */
	@Override
	public final void run() {
		// Mode 0 refreshes the start button, mode 1 shows the upgrade dialog, and any other value
		// shows a short toast.
		switch (this.mode) {
			case 0:
				this.fragment.updateStartButton();

				if (!AppSession.getInstance().isPremium && BroadcastFragment.INTERSTITIAL_AD != null && this.fragment.getActivity() != null) {
					BroadcastFragment.INTERSTITIAL_AD.show(this.fragment.getActivity());
				}
				break;
			case 1:
				// requireContext throws while the fragment is detached; the catch turns the dialog
				// into a no-op then.
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.requireContext());
					builder.setPositiveButton(R.string.upgrade, new DialogClickListener(0, this.fragment));

					// The watch-ad button and the ads message appear only when isLocaleUnsupported
					// returns true.
					if (this.fragment.isLocaleUnsupported()) {
						builder.setNegativeButton(R.string.watch_ad, new DialogClickListener(1, this.fragment));
						builder.setMessage(R.string.upgrade_prompt_ads);
					} else {
						builder.setMessage(R.string.upgrade_prompt_premium);
					}

					builder.setNeutralButton(R.string.no_thanks, new DialogClickListener(2, this.fragment));
					builder.show();
				} catch (Exception ignored) {}

				break;
			default:
				// Same guard as above: a detached fragment shows no toast.
				try {
					Toast.makeText(this.fragment.requireContext(), R.string.broadcast_screen, Toast.LENGTH_SHORT).show();
				} catch (Exception ignored) {}
		}
	}
}
