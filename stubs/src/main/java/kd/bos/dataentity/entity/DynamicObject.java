// Stand-in for the platform's data row: a map of values of one entity number, read and written through dotted paths that follow reference ids into the in-memory store.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;
import standin.Store;
import standin.Values;

public class DynamicObject {

    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DataEntityType getDataEntityType() {
        return new DataEntityType(entity, values.keySet());
    }

    /** The row's own values (store internals). */
    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String path) {
        Spot spot = locate(path);
        if (spot == null) {
            return null;
        }
        Object v = spot.row.own(spot.key);
        if (v == null && !spot.viaRef) {
            Boolean mul = Store.collectionKind(spot.row.entity, spot.key);
            if (mul != null) {
                v = newCollection(spot.key, mul);
                spot.row.values.put(spot.key, v);
            }
        }
        return spot.viaRef ? Store.copyValue(v) : v;
    }

    public String getString(String path) {
        return Values.toText(get(path));
    }

    public long getLong(String path) {
        Long v = Values.toLong(get(path));
        return v == null ? 0L : v;
    }

    public boolean getBoolean(String path) {
        return Values.toBoolean(get(path));
    }

    public Date getDate(String path) {
        return Values.toDate(get(path));
    }

    public ILocaleString getLocaleString(String path) {
        Object v = get(path);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(Values.toText(v));
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject || v == null || v instanceof DynamicObjectCollection) {
            return v instanceof DynamicObject ? (DynamicObject) v : null;
        }
        return Store.byId(v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Spot spot = locate(path);
        Object v = spot == null ? null : spot.row.own(spot.key);
        if (v instanceof DynamicObjectCollection) {
            return spot.viaRef ? (DynamicObjectCollection) Store.copyValue(v) : (DynamicObjectCollection) v;
        }
        String key = spot == null ? path.substring(path.lastIndexOf('.') + 1) : spot.key;
        Boolean mul = spot == null ? null : Store.collectionKind(spot.row.entity, key);
        DynamicObjectCollection c = newCollection(key, Boolean.TRUE.equals(mul));
        if (spot != null && v == null && !spot.viaRef) {
            spot.row.values.put(key, c);
        }
        return c;
    }

    /**
     * Sets a value. A path through references is not written (the referenced row is not this
     * row's to change); a path through an entry sets the field of its first row, the row that the
     * same path reads.
     */
    public void set(String path, Object value) {
        Spot spot = locate(path);
        if (spot == null || spot.viaRef) {
            return;
        }
        String key = spot.key;
        if (!spot.row.values.containsKey(key) && key.endsWith("_id") && key.length() > 3) {
            key = key.substring(0, key.length() - 3);
        }
        if (value instanceof DynamicObject) {
            long id = ((DynamicObject) value).getLong("id");
            if (id != 0 && Store.exists(id)) {
                value = id;
            }
        }
        if ("id".equals(key) && value != null) {
            value = Values.toLong(value);
        }
        spot.row.values.put(key, value);
    }

    /** Every value the path reaches, fanning out through collections (store internals, for filters). */
    public List<Object> valuesAt(String path) {
        List<Object> out = new ArrayList<>();
        if (values.containsKey(path)) {
            out.add(values.get(path));
        } else {
            collect(this, path.split("\\."), 0, out);
        }
        return out;
    }

    private static void collect(DynamicObject row, String[] segs, int i, List<Object> out) {
        Object v = row.own(segs[i]);
        if (i == segs.length - 1) {
            out.add(v);
        } else if (v instanceof DynamicObjectCollection) {
            for (DynamicObject r : (DynamicObjectCollection) v) {
                collect(r, segs, i + 1, out);
            }
        } else {
            DynamicObject next = target(v);
            if (next == null && i == segs.length - 2 && "id".equals(segs[i + 1])) {
                next = idOnly(v);
            }
            if (next != null) {
                collect(next, segs, i + 1, out);
            }
        }
    }

    /** A key's value on this row; "ref_id" gives the referenced id (0 when unset). */
    private Object own(String key) {
        if (values.containsKey(key) || !key.endsWith("_id") || key.length() <= 3) {
            return values.get(key);
        }
        Long id = Values.toLong(values.get(key.substring(0, key.length() - 3)));
        return id == null ? 0L : id;
    }

    /** The row a value leads to: an inline row, the first row of a collection, or the stored row of an id. */
    private static DynamicObject target(Object v) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = (DynamicObjectCollection) v;
            return c.isEmpty() ? null : c.get(0);
        }
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        Long id = Values.toLong(v);
        return id == null || id == 0 ? null : Store.stored(id);
    }

    /** "ref.id" of a reference whose row is not stored (or has a text key, e.g. an entity number) reads the id it holds. */
    private static DynamicObject idOnly(Object v) {
        Long id = Values.toLong(v);
        if (v == null || v instanceof DynamicObjectCollection || (id != null && id == 0)) {
            return null;
        }
        DynamicObject row = new DynamicObject(null);
        row.values.put("id", v);
        return row;
    }

    private static final class Spot {
        DynamicObject row;
        String key;
        boolean viaRef;
    }

    /** The row holding the last segment of a path, or null when the path breaks on an empty value. */
    private Spot locate(String path) {
        Spot spot = new Spot();
        spot.row = this;
        spot.key = path;
        if (values.containsKey(path) || path.indexOf('.') < 0) {
            return spot;
        }
        String[] segs = path.split("\\.");
        for (int i = 0; i < segs.length - 1; i++) {
            Object v = spot.row.own(segs[i]);
            if (!(v instanceof DynamicObject) && !(v instanceof DynamicObjectCollection)) {
                spot.viaRef = true;
            }
            spot.row = target(v);
            if (spot.row == null && i == segs.length - 2 && "id".equals(segs[i + 1])) {
                spot.row = idOnly(v);
            }
            if (spot.row == null) {
                return null;
            }
        }
        spot.key = segs[segs.length - 1];
        return spot;
    }

    private static DynamicObjectCollection newCollection(String key, boolean mul) {
        return mul ? new MulBasedataDynamicObjectCollection(key) : new DynamicObjectCollection(key);
    }

    @Override
    public String toString() {
        return entity + values;
    }
}
