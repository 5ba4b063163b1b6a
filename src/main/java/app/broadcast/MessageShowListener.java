/*
 * Makes the dialog's message text selectable and long-clickable once the dialog is on screen, so
 * it can be copied.
 */
package app.broadcast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Makes the AlertDialog message TextView selectable once the dialog is shown.
 */
public final class MessageShowListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;

    public MessageShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        TextView messageView = dialog.findViewById(android.R.id.message);
        // The lookup can return null, for example for a dialog built without a message, and then
        // nothing changes.
        if (messageView != null) {
            messageView.setTextIsSelectable(true);
            messageView.setLongClickable(true);
        }
    }
}
