/*
 * Routes results from the fragment's activity launchers, its overflow menu and its list-row clicks
 * back into BroadcastFragment, with kind picking the branch. A screen-capture result either starts
 * the cast service or first requests audio recording permission. A scanned code sets hostAddress
 * and port before startBroadcast runs. Menu choices open settings, a feedback email, the store
 * page, the upgrade screen or the privacy form. Row clicks either move the single selection among
 * deviceItems or show a guide dialog.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.pelrorel.easycast.AppSettings;
import com.pelrorel.easycast.BroadcastFragment;
import com.pelrorel.easycast.GoogleMobileAdsConsentManager;
import com.pelrorel.easycast.R;
import com.pelrorel.easycast.ScreenCast.ScreenCastService;
import com.pelrorel.easycast.ui.RecyclerViewSection;
import com.pelrorel.easycast.util.SystemUtil;
import com.journeyapps.barcodescanner.ScanIntentResult;

import app.broadcast.MessageShowListener;
import app.broadcast.ResultHandler;

public final class BroadcastResultHandler implements ActivityResultCallback, PopupMenu.OnMenuItemClickListener, RecyclerViewSection.ClickListener {
	/**
	 * Selects the branch in onActivityResult (0, 1, otherwise scan) and in onItemRootViewClicked
	 * (4, otherwise guide dialog); onMenuItemClick ignores it.
	 */
	public final int kind;
	public final BroadcastFragment fragment;

	public BroadcastResultHandler(BroadcastFragment fragment, int kind) {

		this.kind = kind;

		this.fragment = fragment;
	}

	@Override
	public void onActivityResult(final Object result) {
		switch (kind) {
			case 0: {
				// The boolean goes to startCastService as is, the same flag branch 1 passes after
				// checking the audio permission.
				var granted = (boolean) result;
				fragment.startCastService(granted);
				break;
			}
			case 1: {
				var r = ((ActivityResult) result);
				var fr = fragment;
				// Any result other than RESULT_OK is dropped, leaving projectionIntent unchanged.
				if (r.getResultCode() == Activity.RESULT_OK) {
					fr.projectionIntent = r.getData();
					// Below Android Q, or when neither sendAudio nor castStarting is set, the cast
					// starts without audio and no permission is checked.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !(AppSettings.getInstance().sendAudio || BroadcastFragment.castStarting))
						fr.startCastService(false);
					else {
						if (ContextCompat.checkSelfPermission(fr.requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
							// When the permission is not granted.
							fr.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
						else // When the permission is already granted.
							fr.startCastService(true);
					}
				}
				break;
			}
			default: {
				var fr = fragment;
				final var scanResult = (ScanIntentResult) result;
				String message = scanResult.getContents();
				if (message != null) {
					// Percent signs become underscores before parsing so that query decoding can't
					// alter them, and only an ipv6 value is restored, e.g. fe80::1_wlan0 back to
					// fe80::1%wlan0.
					message = message.replace('%', '_');
					if (message.startsWith("easycast://server")) {
						Uri uri = Uri.parse(message);
						// The ipv4 parameter wins and ipv6 is read only when ipv4 is absent; with
						// neither, the scan is ignored but hostAddress is left null.
						if ((fr.hostAddress = uri.getQueryParameter("ipv4")) == null)
							if ((fr.hostAddress = uri.getQueryParameter("ipv6")) != null)
								fr.hostAddress = fr.hostAddress.replace('_', '%');
							else return;
						// A missing or non-numeric port rejects the code.
						try {
							fr.port = Integer.parseInt(uri.getQueryParameter("port"));
						} catch (NumberFormatException e) {
							return;
						}
						// Reached only once both hostAddress and port come from the same scanned
						// code.
						fr.startBroadcast();
					}
				}
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		final int itemID = item.getItemId();
		if (itemID == R.id.menu_item_settings) {
			try {
				fragment.showSettingsPopup();
			} catch (Exception e) {

			}
		} else if (item.getItemId() == R.id.menu_item_feedback) {
			final String subject = "EasyCast Feedback",
					content = "\n\nBrand: " + SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel() + "\nAndroid OS: " + SystemUtil.getSystemVersion();
			final Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
			// The mailto selector limits the chooser to apps that handle email, while the
			// ACTION_SEND intent carries the recipient, subject and device details.
			selectorIntent.setData(Uri.parse("mailto:"));
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, content);
			emailIntent.setSelector(selectorIntent);
			try {
				fragment.startActivity(Intent.createChooser(emailIntent, fragment.getString(R.string.feedback)));
			} catch (Exception e) {
			}
		} else if (item.getItemId() == R.id.menu_item_rate) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.pelrorel.easycast"));
			// The store app link is tried first, then the web page; if neither resolves to an
			// activity, the click does nothing.
			if (intent.resolveActivity(fragment.requireActivity().getPackageManager()) != null) {
				fragment.startActivity(intent);
			} else {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelrorel.easycast"));
				if (intent.resolveActivity(fragment.requireActivity().getPackageManager()) != null)
					fragment.startActivity(intent);
			}
		} else if (item.getItemId() == R.id.menu_item_premium)
			fragment.navigateToUpgrade();
		else if (item.getItemId() == R.id.menu_item_privacy)
			GoogleMobileAdsConsentManager.getInstance(fragment.getActivity()).showPrivacyOptionsForm(fragment.getActivity(), new ResultHandler(0, fragment));
		// Returns false for every item, including the ones handled above.
		return false;
	}


	@Override
	public void onItemRootViewClicked(final RecyclerViewSection section, final int itemAdapterPosition) {
		switch (kind) {
			case 4: {
				var fr = fragment;
				// With only one device there is nothing to switch to, and a position past the end
				// of the list is ignored.
				if (fr.deviceItems.size() == 1 || itemAdapterPosition >= fr.deviceItems.size()) return;
				final var item = (ScreenCastService) fr.deviceItems.get(itemAdapterPosition).userInfo;
				if (item.isSelected) return;
				// Stays 0 if no item was selected before, so row 0 is refreshed in that case.
				int checkedIndex = 0;
				for (int i = 0; i < fr.deviceItems.size(); ++i) {
					var item1 = (ScreenCastService) fr.deviceItems.get(i).userInfo;
					if (item1.isSelected) {
						item1.isSelected = false;
						fr.deviceItems.get(i).accessoryIcon = -1;
						checkedIndex = i;
						break;
					}
				}
				(fr.deviceItems.get(itemAdapterPosition)).accessoryIcon = R.drawable.check;
				((ScreenCastService) fr.deviceItems.get(itemAdapterPosition).userInfo).isSelected = true;
				// Only the old and new rows are redrawn; e.g. moving the check from row 2 to row 5
				// notifies row 2, then row 5.
				final var adapter = fr.sectionAdapter.getAdapterForSection(fr.deviceSection);
				adapter.notifyItemChanged(checkedIndex);
				adapter.notifyItemChanged(itemAdapterPosition);
				break;
			}
			default: {
				var fr = fragment;
				final var message = fr.getString(R.string.download_easycast_guide);
				final var spannableString = new SpannableString(message);
				final int urlPosition = message.indexOf("www.demo.example");
				if (urlPosition >= 0)
					spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), urlPosition, urlPosition + 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				final var dialog = new AlertDialog.Builder(fr.getContext())
						.setMessage(spannableString)
						.setPositiveButton(R.string.OK, null).create();
				dialog.setOnShowListener(new MessageShowListener(dialog));
				dialog.show();
			}
		}
	}
}
