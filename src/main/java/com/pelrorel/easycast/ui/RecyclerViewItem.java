/*
 * Holds the data for one row of a RecyclerViewSection: a title, a text color, an icon, an
 * accessory icon and an untyped userInfo slot.
 */
package com.pelrorel.easycast.ui;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public final class RecyclerViewItem {
    @NonNull public String title;
    /**
     * Stays black unless the four-argument constructor is used.
     */
    @ColorInt public int textColor = Color.BLACK;
    /**
     * RecyclerViewSection treats -1 as "no icon" for both this field and accessoryIcon.
     */
    @DrawableRes public int icon;
    @DrawableRes public int accessoryIcon;
    /**
     * Both constructors leave this null, so callers set it afterwards.
     */
    public Object userInfo;

    public RecyclerViewItem(@NonNull String title, @DrawableRes int icon, @DrawableRes int accessoryIcon) {
        this.title = title;
        this.icon = icon;
        this.accessoryIcon = accessoryIcon;
        this.userInfo = null;
    }

    public RecyclerViewItem(@NonNull String title, @ColorInt int textColor, @DrawableRes int icon,
                            @DrawableRes int accessoryIcon) {
        this.title = title;
        this.icon = icon;
        this.accessoryIcon = accessoryIcon;
        this.userInfo = null;
        this.textColor = textColor;
    }
}
