// Stand-in for blankj utilcode 1.x RegexUtils (com.blankj:utilcode): simple mobile-number check.
package com.blankj.utilcode.util;

import java.util.regex.Pattern;

public final class RegexUtils {

    private RegexUtils() {
    }

    /** Eleven digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && Pattern.matches("1\\d{10}", input);
    }
}
