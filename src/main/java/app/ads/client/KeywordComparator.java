/*
 * Orders strings by their index in RequestSettings.ORDERED_VALUES. A later entry compares greater,
 * and a string absent from the list has index -1, so it compares below every listed one.
 */
package app.ads.client;

import java.util.Comparator;
import java.util.List;

import app.ads.config.RequestSettings;

public final class KeywordComparator implements Comparator {
    public static final KeywordComparator INSTANCE = new KeywordComparator();

    @Override
    public final int compare(Object first, Object second) {
        String str = (String) second;
        List list = RequestSettings.ORDERED_VALUES;
        return list.indexOf((String) first) - list.indexOf(str);
    }
}
