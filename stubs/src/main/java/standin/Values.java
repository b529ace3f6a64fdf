// Stand-in helper for the in-memory store: converts and compares the loosely typed values held in rows.
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public final class Values {

    private Values() {
    }

    /** A number, a numeric string or a row (its id) as a Long; anything else is null. */
    public static Long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.matches("-?\\d+")) {
                return Long.parseLong(s);
            }
        }
        return null;
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public static Date toDate(Object v) {
        if (v instanceof Date || v == null) {
            return (Date) v;
        }
        String s = v.toString().trim();
        try {
            return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    /** Text of a value: numbers as digits, rows as their id, dates as "yyyy-MM-dd HH:mm:ss". */
    public static String toText(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getLong("id"));
        }
        if (v instanceof Date) {
            return format((Date) v);
        }
        return v.toString();
    }

    /** Equality by value: numbers with numeric strings, booleans with "1"/"0", dates with date strings. */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            return x != null && y != null && x.getTime() == y.getTime();
        }
        Long x = toLong(a);
        Long y = toLong(b);
        if (x != null && y != null) {
            return x.longValue() == y.longValue();
        }
        return toText(a).equals(toText(b));
    }

    /** Order of two values (nulls first); numbers and dates by value, the rest by text. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Number && b instanceof Number && !(a instanceof Long && b instanceof Long)) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        Long x = toLong(a);
        Long y = toLong(b);
        if (x != null && y != null) {
            return Long.compare(x, y);
        }
        return toText(a).compareTo(toText(b));
    }
}
