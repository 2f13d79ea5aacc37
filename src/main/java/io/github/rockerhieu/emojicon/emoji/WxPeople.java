/*
 * Supplies a fixed, ordered list of emoji, built once when the class loads, for use as one
 * predefined set.
 */
package io.github.rockerhieu.emojicon.emoji;

/**
 * Predefined emojis.
 */
public class WxPeople {

    /**
     * Sixteen entries are built from supplementary code points through fromCodePoint; the last
     * uses fromChar because 0x2764 fits in a single UTF-16 char.
     */
    public static final Emojicon[] DATA = {
            Emojicon.fromCodePoint(0x1F389), Emojicon.fromCodePoint(0x1F44D), Emojicon.fromCodePoint(0x1F44C),
            Emojicon.fromCodePoint(0x1F44F), Emojicon.fromCodePoint(0x1F4AA), Emojicon.fromCodePoint(0x1F4AF),
            Emojicon.fromCodePoint(0x1F642), Emojicon.fromCodePoint(0x1F600), Emojicon.fromCodePoint(0x1F602),
            Emojicon.fromCodePoint(0x1F60D), Emojicon.fromCodePoint(0x1F618), Emojicon.fromCodePoint(0x1F60A),
            Emojicon.fromCodePoint(0x1F607), Emojicon.fromCodePoint(0x1F613), Emojicon.fromCodePoint(0x1F629),
            Emojicon.fromCodePoint(0x1F62D), Emojicon.fromChar((char) 0x2764)
    };
}
