package com.weldario.app.unit.util;

import android.icu.text.Transliterator;

/**
 * Spells Chinese characters in upper-case toneless pinyin (other text is only upper-cased), for
 * sorting tags.
 */
public class PinYinUtil {
    private static Transliterator sTransliterator;

    public static String toPinyin(String text) {
        if (text == null) return null;
        try {
            if (sTransliterator == null) sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
            return sTransliterator.transliterate(text).replace(" ", "");
        } catch (Exception e) {
            return text.toUpperCase();
        }
    }
}
