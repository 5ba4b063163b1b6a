/*
 * Routes an ad click either to the payload's b method or to background pings of configured URLs,
 * choosing by the payload's g.r flag and clickConfig.m. canHandleClick is true exactly when
 * handleClick's guard is false, or when forceEnabled is set.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.ads.ax;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.yw;

import web.UrlPinger;
import web.WebUtils;

import java.util.Collections;
import java.util.List;

public final class ClickHandler {

	public final hv clickConfig;
	public final Context context;
	public final ax adPayload;
	public boolean forceEnabled;

	public final boolean canHandleClick() {
		return (adPayload == null || !((yw)(adPayload)).g.r) && !clickConfig.m || forceEnabled;
	}

	public final void handleClick(final String url) {

		final hv clickConfig = this.clickConfig;
		final ax payload = adPayload;

		// A non-null payload takes the click even when only clickConfig.m passed this test; the
		// URL list is reached only with a null payload.
		if(payload != null && ((yw)(payload)).g.r || clickConfig.m) {

			final String code = url != null ? url : "";
			if(payload != null) {
				((yw)(payload)).b(code, null, 3);
			}

			else if(clickConfig.m) {
				final List<String> urls = clickConfig.n;
				if(urls != null) {

					final Object[] ja = urls.toArray();
					final int jt = ja.length;
					for(int i = 0; i < jt; i++) {

						final String url_ = (String)(ja[i]);
						if(!TextUtils.isEmpty(url_)) {

							// Substitute the encoded target into each configured URL
							final String from = "{NAVIGATION_URL}";
							// Example: code "a b" turns "x?u={NAVIGATION_URL}" into "x?u=a%20b".
							final String encoded = url_.replace(from, Uri.encode(code));

							final WebUtils webUtils = AdServices.instance.webUtils;
							new UrlPinger(context, "", encoded, null).start();
						}
					}
				}
			}
		}
	}

	public ClickHandler(Context ctx, ax adPayload) {
		this.context = ctx;
		this.adPayload = adPayload;
		this.clickConfig = new hv(false, Collections.emptyList());
	}
}
