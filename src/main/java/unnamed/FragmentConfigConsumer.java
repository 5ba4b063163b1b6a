/*
 * Forwards one kind of change event to a FragmentManager, chosen by the kind given at
 * construction: 0 takes a Configuration, 1 an Integer level, 2 multi-window info, and any other
 * value picture-in-picture info. Each branch casts the incoming object to its type, so passing a
 * different type throws ClassCastException. Each branch calls into the manager only when its F()
 * check returns true, and each passes false as the flag argument.
 */
package unnamed;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentConfigConsumer implements Consumer {
    public final int kind;
    public final FragmentManager fragmentManager;

    public FragmentConfigConsumer(FragmentManager fragmentManager, int kind) {
        this.kind = kind;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0: {
                Configuration configuration = (Configuration) obj;
                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager.F()) {
                    fragmentManager.h(false, configuration);
                    return;
                }
                return;
            }
            case 1: {
                // Only the exact value 80 is forwarded, and it is checked only after F() returns
                // true because && short-circuits; every other level is dropped.
                Integer level = (Integer) obj;
                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager.F() && level.intValue() == 80) {
                    fragmentManager.l(false);
                    return;
                }
                return;
            }
            case 2: {
                MultiWindowModeChangedInfo multiWindowModeChangedInfo = (MultiWindowModeChangedInfo) obj;
                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager.F()) {
                    fragmentManager.m(multiWindowModeChangedInfo.isInMultiWindowMode(), false);
                    return;
                }
                return;
            }
            // Any kind other than 0, 1 or 2 lands here, so an out-of-range kind is treated as
            // picture-in-picture.
            default: {
                PictureInPictureModeChangedInfo pictureInPictureModeChangedInfo = (PictureInPictureModeChangedInfo) obj;
                FragmentManager fragmentManager = this.fragmentManager;
                if (fragmentManager.F()) {
                    fragmentManager.r(pictureInPictureModeChangedInfo.isInPictureInPictureMode(), false);
                    return;
                }
                return;
            }
        }
    }
}
