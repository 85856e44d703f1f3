// Stand-in for the host program's API (the host can't be had here): number parsing.
package com.treestar.lib.parsing.interpreter;

public class ParseUtil {

    /** The number in the text, or 0 when it holds none. */
    public static double getDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
