// Stand-in for Google's internal text helper com.google.common.util.text.TextUtil (not served
// by any registry); only isEmpty is used.
package com.google.common.util.text;

public class TextUtil {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
