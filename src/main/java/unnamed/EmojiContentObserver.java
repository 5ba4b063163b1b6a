/*
 * Content observer that calls b() on the held emoji object each time it is told a watched Uri
 * changed, with callbacks run on the handler passed to the constructor.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class EmojiContentObserver extends ContentObserver {
    public EmojiContentObserver(androidx.emoji2.text.j emojiCompat, Handler handler)
    {
        super(handler);
        this.emojiCompat = emojiCompat;
    }

    public final androidx.emoji2.text.j emojiCompat;

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        emojiCompat.b();
    }
}
