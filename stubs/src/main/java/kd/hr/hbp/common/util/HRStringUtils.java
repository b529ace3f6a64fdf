// Stand-in for the platform's string helpers: null-safe emptiness, equality and "{}" formatting.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Replaces each "{}" of the template by the next argument, in order. */
    public static String format(String template, Object... args) {
        if (template == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        while (args != null && argIndex < args.length && (at = template.indexOf("{}", from)) >= 0) {
            sb.append(template, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(template.substring(from)).toString();
    }
}
