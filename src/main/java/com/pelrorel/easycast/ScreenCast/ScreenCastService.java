/*
 * Describes one cast target, found by NSD or named by hand: a display name and a platform code,
 * plus the NsdServiceInfo it came from. The NSD constructor splits the advertised name at the
 * first '|' into the name and a platform suffix, the form ScreenCastServer advertises. resolve
 * asks NsdManager for the service's address through a ServiceResolveListener.
 */
package com.pelrorel.easycast.ScreenCast;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.lang.ref.WeakReference;
import java.net.InetAddress;

public class ScreenCastService {
    public static final int SERVICE_PLATFORM_IPHONE = 0,
            SERVICE_PLATFORM_IPAD = 1,
            SERVICE_PLATFORM_ANDROID = 2,
            SERVICE_PLATFORM_MAC = 3,
            SERVICE_PLATFORM_WIN = 4,
            SERVICE_PLATFORM_TV = 5;

    public final String name;
    public final int platform;
    public NsdServiceInfo serviceInfo;
    public boolean resolving = false;
    public WeakReference<ScreenCastServiceDelegate> delegate;

    /*用来判断当前是否选中*/
    public boolean isSelected;

    public String getName() {
        return this.name;
    }
    public int getPlatform() {
        return this.platform;
    }
    /**
     * For targets with no NSD record; serviceInfo stays null.
     */
    public ScreenCastService(String name, int platform){
        this.name = name;
        this.platform = platform;
        this.isSelected = false;
    }
    public ScreenCastService(NsdServiceInfo service)
    {
        this.serviceInfo = service;
        String name = service.getServiceName();
        // Example: "Living Room|TV" gives the name "Living Room" and SERVICE_PLATFORM_TV; with no
        // '|' the whole name is kept and the platform is SERVICE_PLATFORM_WIN.
        int index = name.indexOf('|');
        if (index == -1)
        {
            this.name = name;
            this.platform = SERVICE_PLATFORM_WIN;
        }
        else
        {
            this.name = name.substring(0, index);
            String ending = name.substring(index + 1);

            switch(ending)
            {
                case "TV":
                    this.platform = SERVICE_PLATFORM_TV;
                    break;
                case "Windows":
                    this.platform = SERVICE_PLATFORM_WIN;
                    break;
                case "Mac":
                    this.platform = SERVICE_PLATFORM_MAC;
                    break;
                case "iPhone":
                    this.platform = SERVICE_PLATFORM_IPHONE;
                    break;
                case "iPad":
                    this.platform = SERVICE_PLATFORM_IPAD;
                    break;
                // Any unknown suffix falls through to the Android case.
                default:
                case "Android":
                    this.platform = SERVICE_PLATFORM_ANDROID;
                    break;
            }
        }
    }
    public NsdServiceInfo getService() {
        return serviceInfo;
    }
    /**
     * The flag keeps a second call from starting another resolution of the same service.
     */
    public void resolve(NsdManager manager)
    {
        if(resolving)
            return;
        resolving = true;
        ServiceResolveListener listener = new ServiceResolveListener(this);
        manager.resolveService(serviceInfo, listener);
    }

    public interface ScreenCastServiceDelegate {
        /**Service查询到确切的地址和端口*/
        void screenCastServiceDidResolveAddress(InetAddress address, int port);
    }
}
