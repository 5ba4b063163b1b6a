/*
 * Wraps an NsdServiceInfo and splits its service name at the first '|' into a display name and an
 * int type code. A name without '|' keeps the whole string as the name and gets type 4. The
 * suffixes iPhone, iPad, TV, Mac and Windows give types 0, 1, 5, 3 and 4, and any other suffix
 * gives 2.
 */
package app.airplay;

import android.net.nsd.NsdServiceInfo;

import java.lang.ref.WeakReference;

public final class DiscoveredService {
    public final String name;
    public final NsdServiceInfo info;
    public WeakReference fragment;
    public boolean resolving = false;
    public final int type;
    public boolean selected;

    public DiscoveredService(NsdServiceInfo info) {
        this.info = info;
        String string = info.getServiceName();
        // 124 is the '|' character. For "Den|iPad", i is 3, so the name is "Den" and the type is
        // 1.
        int i = string.indexOf(124);
        if (i == -1) {
            this.name = string;
            this.type = 4;
        } else {
            this.name = string.substring(0, i);
            switch (string.substring(i + 1)) {
                case "iPhone":
                    this.type = 0;
                    return;
                case "iPad":
                    this.type = 1;
                    return;
                case "TV":
                    this.type = 5;
                    return;
                case "Mac":
                    this.type = 3;
                    return;
                case "Windows":
                    this.type = 4;
                    return;
                default:
                    this.type = 2;
            }
        }
    }
}
