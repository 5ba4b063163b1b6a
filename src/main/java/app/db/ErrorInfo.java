/*
 * Carries an error description and a kind code, reusing the description to name a background
 * handler thread, fill a JSON params object, match text spans and render by kind. Constructors set
 * kind 4 from a ThreadConfig, 1 from a DescriptionProvider, or take it directly.
 */
package app.db;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.JsonWriter;

import core.DescriptionProvider;
import core.ThreadConfig;

import json.JsonWritable;

import support.Defaults;
import support.HandlerFactory;
import support.Logger;

import java.io.IOException;

import text.TextMatchCallback;
import text.TextSpan;

public final class ErrorInfo implements ErrorSource, HandlerFactory, JsonWritable, TextMatchCallback {

	public final int kind;
	public final String description;

	@Override
	public Object createHandler() {

		final HandlerThread thread = new HandlerThread(description, Process.THREAD_PRIORITY_BACKGROUND);
		// getLooper returns null for a thread that has not been started, so start comes first.
		thread.start();
		return new Handler(thread.getLooper());
	}

	@Override
	public Object self() {
		return this;
	}

	@Override
	public void writeJson(final JsonWriter jsonWriter) throws IOException {
		final Object defaults = Defaults.instance;
		jsonWriter.name("params").beginObject();
		// A null description still yields an empty params object.
		if(description != null) jsonWriter.name("error_description").value(description);
		jsonWriter.endObject();
	}

	@Override
	public boolean filter(final CharSequence source, final int start, final int end, final TextSpan dest) {

		if(TextUtils.equals(source.subSequence(start, end), description)) {
			// On a match only the low two flag bits survive and 4 is set, so flags 11 become 7.
			dest.flags = dest.flags & 3 | 4;
			return false;
		}
		return true;
	}

	public ErrorInfo(ThreadConfig description) {
		this.kind = 4;
		this.description = description.name;
	}

	public ErrorInfo(DescriptionProvider description) {
		this.kind = 1;
		String cs_ = null;
		try {
			cs_ = description.getDescription();
		}
		catch(RemoteException e) {
			// A RemoteException is logged and leaves description null.
			Logger.log("", e);
		}
		this.description = cs_;
	}

	public ErrorInfo(String description, int kind) {
		this.kind = kind;
		this.description = description;
	}

	@Override
	public String toString() {
		String description;

		switch(kind) {
			case 1:
				description = this.description;
				break;

			case 3:
				// A null description gives "<null>"; kinds other than 1 and 3 fall back to
				// Object.toString.
				description = '<' + this.description + '>';
				break;

			default:
				description = super.toString();
		}
		return description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setCallback(store.Database callback) {
	}
}
