// Stand-in for the platform's string helper: blank checks.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
