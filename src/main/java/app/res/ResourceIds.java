/*
 * Holds fixed int arrays, one per named group; each array lists its ids in ascending numeric
 * order, and preferenceAttrs and switchAttrs share their first id.
 */
package app.res;

public abstract class ResourceIds {

    /**
     * Each array is public static final, so the reference cannot change but any code can still
     * overwrite its elements.
     */
    public static final int[] preferenceAttrs = {
            16843173,
            16843551,
            16844359,
            2130903093,
            2130903767};

    public static final int[] menuAttrs = {
            2130903637,
            2130903638,
            2130903639,
            2130903640,
            2130903641,
            2130903642,
            2130903643,
            2130903644};

    public static final int[] toolbarAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903635,
            2130903645,
            2130903646,
            2130903647,
            2130904493};

    public static final int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051};

    public static final int[] switchAttrs = {
            16843173,
            16844052};
}
