/*
 * Working replacement for the lock-pattern library's pattern helper (that library is not served
 * here). Turns a pattern into text: each cell as the digit of its index row * 3 + column, in
 * drawing order, e.g. top row left to right then centre -> "0124". The app stores an MD5 of it.
 */
package haibison.android.lockpattern.widget;

import java.util.List;

public final class LockPatternUtils {

    private LockPatternUtils() {
    }

    /** The pattern as index digits; "" for null or an empty pattern. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            text.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return text.toString();
    }
}
