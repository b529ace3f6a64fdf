// Stand-in for the platform's query filter: a (field, operator, value) condition with and/or parts, evaluated on rows of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Values;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    /** Parts joined left to right: {Boolean and, QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a row meets this filter with its and/or parts (store internals). */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            result = (Boolean) nest[0] ? result && ((QFilter) nest[1]).test(row) : result || ((QFilter) nest[1]).test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = row.valuesAt(property);
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        for (Object v : found) {
            if (meets(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean meets(Object v) {
        switch (cp) {
            case "=":
                return Values.same(v, value);
            case "!=":
                return !Values.same(v, value);
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case ">=":
                return v != null && value != null && Values.compare(v, value) >= 0;
            case "<=":
                return v != null && value != null && Values.compare(v, value) <= 0;
            case "is not null":
                return v != null;
            // Only the seven operators above are evaluated here; any other, such as ">", "<" or
            // "like", is accepted by the constructor but throws once a row is tested, whereas the
            // platform's QFilter accepts these operators.
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private boolean in(Object v) {
        for (Object item : items()) {
            if (Values.same(v, item)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> items() {
        List<Object> items = new ArrayList<>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("(" + property + " " + cp + " " + (value != null && value.getClass().isArray()
                ? java.util.Arrays.deepToString(new Object[]{value}) : value));
        for (Object[] nest : nests) {
            s.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return s.append(")").toString();
    }
}
