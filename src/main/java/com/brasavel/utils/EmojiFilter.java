package com.brasavel.utils;

public class EmojiFilter {

    /** True when the text holds an emoji: a character outside the BMP or a U+2600..U+27BF symbol. */
    public static boolean isWherecomEmoji(String text) {
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
