/*
 * Builds the AdRequestParcel sent to the ad service from an AdRequestData and the shared runtime
 * RequestSettings. buildAdRequest is static and keeps no state between calls. Each call reads the
 * device id, the current stack trace and the application context, and copies or defaults the
 * remaining fields.
 */
package app.ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import app.ads.config.RequestSettings;
import app.ads.util.ClientUtil;
import app.enums.Ordinals;

public final class AdRequestBuilder {
    public static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    public static AdRequestParcel buildAdRequest(Context context, AdRequestData data) {
        String contentUrl = data.contentUrl;
        Set keywordSet = data.keywords;
        // An empty keyword set becomes null rather than an empty list. Otherwise the set is copied
        // into a read-only list, so later changes to data.keywords do not reach the parcel.
        List keywords = !keywordSet.isEmpty() ? Collections.unmodifiableList(new ArrayList<>(keywordSet)) : null;
        RequestSettings settings = AdsRuntime.getInstance().requestSettings;
        ClientUtil clientUtil = ClientRegistry.instance.clientUtil;
        Set testDeviceIds = data.testDeviceIds;
        String deviceId = ClientUtil.getDeviceId(context);
        // The request is a test request if the device id is in either the request's own test ids
        // or the global settings' list.
        boolean isTestDevice = testDeviceIds.contains(deviceId)
                || new ArrayList<>(settings.testDeviceIds).contains(deviceId);
        // Only the bundle under the AdMobAdapter class name goes here; the whole networkExtras
        // bundle is passed separately below.
        Bundle adMobExtras = data.networkExtras.getBundle(AdMobAdapter.class.getName());
        String publisherProvidedId = data.publisherProvidedId;
        Context applicationContext = context.getApplicationContext();
        String requestPackage = null;
        // Report the class that called loadAd, unless it lies in the app's own package.
        if (applicationContext != null) {
            String packageName = applicationContext.getPackageName();
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // When frame index is loadAd on one of the five SDK ad classes, frame index + 1 is its
            // caller. The bound index + 1 < length keeps that lookup inside the array.
            for (int index = 0; index + 1 < stackTrace.length; index++) {
                StackTraceElement element = stackTrace[index];
                String className = element.getClassName();
                if ("loadAd".equalsIgnoreCase(element.getMethodName())
                        && (ClientUtil.AD_VIEW_CLASS.equalsIgnoreCase(className)
                        || ClientUtil.INTERSTITIAL_CLASS.equalsIgnoreCase(className)
                        || ClientUtil.AD_LOADER_CLASS.equalsIgnoreCase(className)
                        || ClientUtil.REWARDED_CLASS.equalsIgnoreCase(className)
                        || ClientUtil.APP_OPEN_CLASS.equalsIgnoreCase(className))) {
                    requestPackage = stackTrace[index + 1].getClassName();
                    break;
                }
            }
            if (packageName != null) {
                // The package name is cut to its first three dot-separated parts. For example,
                // com.example.app.free becomes com.example.app, and a name with fewer parts stays
                // whole.
                StringTokenizer tokenizer = new StringTokenizer(packageName, ".");
                StringBuilder builder = new StringBuilder();
                if (tokenizer.hasMoreElements()) {
                    builder.append(tokenizer.nextToken());
                    for (int remaining = 2; remaining > 0 && tokenizer.hasMoreElements(); remaining--) {
                        builder.append(".");
                        builder.append(tokenizer.nextToken());
                    }
                    packageName = builder.toString();
                }
                // This is a substring test, so a caller such as com.example.app.ui.Main is dropped
                // under com.example.app. Finding no caller also leaves null.
                if (requestPackage == null || requestPackage.contains(packageName)) {
                    requestPackage = null;
                }
            } else {
                requestPackage = null;
            }
        }
        boolean designedForFamilies = data.designedForFamilies;
        RequestSettings currentSettings = AdsRuntime.getInstance().requestSettings;
        // Any value below -1 is raised to -1.
        int tagForChildDirected = Math.max(data.tagForChildDirectedTreatment, -1);
        // KeywordComparator ranks the two candidates by their index in
        // RequestSettings.ORDERED_VALUES. A candidate absent from that list gets index -1 and
        // ranks lowest.
        String maxContentRating = (String) Collections.max(Arrays.asList(new String[]{null, ""}), KeywordComparator.INSTANCE);
        ArrayList neighboringContentUrls = new ArrayList<>(data.neighboringContentUrls);
        return new AdRequestParcel(8, -1L, adMobExtras, -1, keywords, isTestDevice, tagForChildDirected, false,
                publisherProvidedId, null, null, contentUrl, data.networkExtras, data.customTargeting,
                Collections.unmodifiableList(new ArrayList<>(data.categoryExclusions)), data.requestAgent,
                requestPackage, designedForFamilies, null, -1, maxContentRating, neighboringContentUrls,
                data.timeoutMillis, null, Ordinals.of(1), data.requestId, 0L, -1);
    }
}
