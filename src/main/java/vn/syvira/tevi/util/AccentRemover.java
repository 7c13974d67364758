/*
 * Produces an unaccented copy of a string: Unicode decomposition splits letters from their marks,
 * one pattern pass drops the marks, and a final pass handles the single letter pair that does not
 * decompose.
 */
package vn.syvira.tevi.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Strips Vietnamese (and other Latin) diacritics, e.g. "Đường phố" becomes "Duong pho".
 */
public class AccentRemover {
    /**
     * \p{M} matches any combining mark, and the + removes a whole run in one replacement, as for
     * ệ, which decomposes into e followed by two marks.
     */
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

    /**
     * NFD splits each accented letter into its base letter and combining marks, which are then
     * removed. Đ/đ has no decomposition, so it is mapped to D/d by hand. Null stays null.
     */
    public static String removeAccent(String s) {
        if (s == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        return COMBINING_MARKS.matcher(decomposed).replaceAll("")
                .replace('đ', 'd')
                .replace('Đ', 'D');
    }
}
