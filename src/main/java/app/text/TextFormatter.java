package app.text;

public final class TextFormatter {

    public static String surround(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
