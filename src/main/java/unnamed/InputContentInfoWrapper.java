/*
 * Adapts the platform InputContentInfo to InputContentInfoDelegate, passing each URI, description
 * and permission call to the single wrapped instance.
 */
package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentInfoDelegate
{
    public final InputContentInfo inputContent;

    /**
     * Wraps an existing instance; an object that is not an InputContentInfo fails here with
     * ClassCastException.
     */
    public InputContentInfoWrapper( final Object object ) { inputContent = ( InputContentInfo ) object; }

    /**
     * Builds a new instance from the content URI, description and link URI, in that order.
     */
    public InputContentInfoWrapper( final Uri uri, final ClipDescription clipDescription, final Uri uri2 ) { inputContent = new InputContentInfo(uri, clipDescription, uri2); }

    @Override
    public final Uri getLinkUri() { return inputContent.getLinkUri(); }

    @Override
    public final Uri getContentUri() { return inputContent.getContentUri(); }

    @Override
    public final void requestPermission() { inputContent.requestPermission(); }

    @Override
    public final Object unwrap() { return inputContent; }

    @Override
    public final void releasePermission() { inputContent.releasePermission(); }

    @Override
    public final ClipDescription getDescription() { return inputContent.getDescription(); }
}
