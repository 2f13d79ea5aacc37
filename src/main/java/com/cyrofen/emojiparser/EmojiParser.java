/*
 * Converts between text and decimal character references in both directions. parseToUnicode turns
 * each &#N; back into its character. parseToHtmlDecimal writes only supplementary code points as
 * &#N; and leaves every other character as it is.
 */
package com.cyrofen.emojiparser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji travel to and from the server as HTML decimal entities such as &#128512;.
 */
public class EmojiParser {
    private static final Pattern HTML_DECIMAL = Pattern.compile("&#(\\d+);");

    public static String parseToUnicode(String input) {
        Matcher m = HTML_DECIMAL.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String replacement;
            try {
                // For example, &#128512; becomes one surrogate pair. A number past the Unicode
                // range, or too large for int, throws an IllegalArgumentException
                // (NumberFormatException is one), and the reference is kept as written.
                replacement = new String(Character.toChars(Integer.parseInt(m.group(1))));
            } catch (IllegalArgumentException e) {
                replacement = m.group();
            }
            // quoteReplacement stops a $ or backslash in the replacement from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String parseToHtmlDecimal(String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i += Character.charCount(input.codePointAt(i))) {
            int cp = input.codePointAt(i);
            // Only code points above U+FFFF are encoded: U+1F600 becomes &#128512;, while é and
            // other BMP characters, including BMP emoji, pass through unchanged.
            if (Character.isSupplementaryCodePoint(cp)) sb.append("&#").append(cp).append(';');
            else sb.appendCodePoint(cp);
        }
        return sb.toString();
    }
}
