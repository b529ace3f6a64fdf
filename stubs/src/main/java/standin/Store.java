// Stand-in for the platform's database: keeps every entity's rows in memory, by table, with ids from one counter and an undo log for transactions.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final long FIRST_ID = 100000L;
    private static final AtomicLong IDS = new AtomicLong(FIRST_ID);
    private static final Properties TABLES_OF = new Properties();
    /** table -> id -> stored row; stored rows are never changed in place, only replaced. */
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<Long, String> TABLE_OF_ID = new HashMap<>();
    /** table or entry name -> collection field -> whether it is multi-value. */
    private static final Map<String, Map<String, Boolean>> COLLECTIONS = new HashMap<>();
    /** Undo log: {table, id, previous row or null}. */
    private static final List<Object[]> UNDO = new ArrayList<>();

    static {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("htm-tables.properties")) {
            if (in != null) {
                TABLES_OF.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Store() {
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static String table(String entity) {
        return entity == null ? null : TABLES_OF.getProperty(entity, entity);
    }

    public static DynamicObject newRow(String entity) {
        return new DynamicObject(entity);
    }

    /** Stores a copy of the row; a row whose id is already stored is merged into it key by key. */
    public static synchronized DynamicObject save(DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", newId());
        }
        giveEntryIds(row);
        long id = row.getLong("id");
        IDS.accumulateAndGet(id, Math::max);
        String table = table(row.getDataEntityType().getName());
        DynamicObject copy = copy(row, row.getDataEntityType().getName());
        DynamicObject previous = rows(table).get(id);
        if (previous != null) {
            // A row written again keeps the stored values of the keys it does not carry.
            DynamicObject merged = copy(previous, copy.getDataEntityType().getName());
            merged.values().putAll(copy.values());
            copy = merged;
        }
        for (Map.Entry<String, Object> e : copy.values().entrySet()) {
            if (e.getValue() instanceof DynamicObject && !"id".equals(e.getKey())) {
                long refId = ((DynamicObject) e.getValue()).getLong("id");
                if (refId != 0 && TABLE_OF_ID.containsKey(refId)) {
                    e.setValue(refId);
                }
            }
        }
        learn(table, copy);
        put(table, id, copy);
        return row;
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        Long key = Values.toLong(id);
        DynamicObject row = key == null ? null : rows(table(entity)).get(key);
        return row == null ? null : copy(row, entity);
    }

    public static synchronized DynamicObject byId(Object id) {
        DynamicObject row = stored(id);
        return row == null ? null : copy(row, row.getDataEntityType().getName());
    }

    /** The stored row itself, to be read only (store internals). */
    public static synchronized DynamicObject stored(Object id) {
        Long key = Values.toLong(id);
        String table = key == null ? null : TABLE_OF_ID.get(key);
        return table == null ? null : rows(table).get(key);
    }

    public static synchronized boolean exists(long id) {
        return TABLE_OF_ID.containsKey(id);
    }

    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy, int limit) {
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject row : snapshot(entity)) {
            if (matches(row, filters)) {
                hits.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            hits.sort(order(orderBy));
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : hits) {
            if (limit > 0 && out.size() >= limit) {
                break;
            }
            out.add(copy(row, entity));
        }
        return out;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        String table = table(entity);
        int n = 0;
        for (DynamicObject row : new ArrayList<>(rows(table).values())) {
            if (matches(row, filters)) {
                put(table, row.getLong("id"), null);
                n++;
            }
        }
        return n;
    }

    public static synchronized void clear() {
        TABLES.clear();
        TABLE_OF_ID.clear();
        COLLECTIONS.clear();
        UNDO.clear();
        IDS.set(FIRST_ID);
    }

    public static synchronized void loadJson(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : data.keySet()) {
            for (Object o : data.getJSONArray(entity)) {
                save(toRow(entity, (JSONObject) o));
            }
        }
    }

    public static String toJson(String entity) {
        List<Object> out = new ArrayList<>();
        for (DynamicObject row : query(entity, null, null, 0)) {
            out.add(toPlain(row));
        }
        return JSON.toJSONString(out, true);
    }

    public static synchronized long mark() {
        return UNDO.size();
    }

    public static synchronized void rollbackTo(long mark) {
        while (UNDO.size() > mark) {
            Object[] u = UNDO.remove(UNDO.size() - 1);
            restore((String) u[0], (Long) u[1], (DynamicObject) u[2]);
        }
    }

    /** Whether a field of an entity (or entry) is known to hold a collection, and if so whether multi-value; null if unknown (store internals). */
    public static synchronized Boolean collectionKind(String entity, String field) {
        Map<String, Boolean> fields = entity == null ? null : COLLECTIONS.get(table(entity));
        return fields == null ? null : fields.get(field);
    }

    /** A deep copy of a row value: rows and collections are copied, a collection whose rows hold fbasedataid becomes multi-value (store internals). */
    public static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) v;
            return copy(row, row.getDataEntityType().getName());
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            boolean mul = src instanceof MulBasedataDynamicObjectCollection;
            for (DynamicObject r : src) {
                mul = mul || r.containsProperty("fbasedataid");
            }
            DynamicObjectCollection c = mul ? new MulBasedataDynamicObjectCollection(src.getEntity())
                    : new DynamicObjectCollection(src.getEntity());
            for (DynamicObject r : src) {
                c.add((DynamicObject) copyValue(r));
            }
            return c;
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    private static DynamicObject copy(DynamicObject row, String entity) {
        DynamicObject d = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            d.values().put(e.getKey(), copyValue(e.getValue()));
        }
        return d;
    }

    private static synchronized List<DynamicObject> snapshot(String entity) {
        return new ArrayList<>(rows(table(entity)).values());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** "a asc,b desc" as a comparator; nulls first. */
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> all = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            final String path = words[0];
            Comparator<DynamicObject> c = (a, b) -> Values.compare(first(a, path), first(b, path));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            all = all == null ? c : all.thenComparing(c);
        }
        return all == null ? (a, b) -> 0 : all;
    }

    private static Object first(DynamicObject row, String path) {
        List<Object> vs = row.valuesAt(path);
        return vs.isEmpty() ? null : vs.get(0);
    }

    private static Map<Long, DynamicObject> rows(String table) {
        return TABLES.computeIfAbsent(table, t -> new LinkedHashMap<>());
    }

    private static void put(String table, long id, DynamicObject row) {
        String oldTable = TABLE_OF_ID.get(id);
        DynamicObject previous = oldTable == null ? null : rows(oldTable).get(id);
        if (oldTable != null && !oldTable.equals(table)) {
            UNDO.add(new Object[]{oldTable, id, previous});
            restore(oldTable, id, null);
            previous = null;
        }
        UNDO.add(new Object[]{table, id, previous});
        restore(table, id, row);
    }

    private static void restore(String table, Long id, DynamicObject row) {
        if (row == null) {
            rows(table).remove(id);
            if (table.equals(TABLE_OF_ID.get(id))) {
                TABLE_OF_ID.remove(id);
            }
        } else {
            rows(table).put(id, row);
            TABLE_OF_ID.put(id, table);
        }
    }

    private static void giveEntryIds(DynamicObject row) {
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject r : (DynamicObjectCollection) v) {
                    if (r.getLong("id") == 0) {
                        r.set("id", newId());
                    }
                    IDS.accumulateAndGet(r.getLong("id"), Math::max);
                    giveEntryIds(r);
                }
            }
        }
    }

    private static void learn(String table, DynamicObject row) {
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                COLLECTIONS.computeIfAbsent(table, t -> new HashMap<>())
                        .put(e.getKey(), e.getValue() instanceof MulBasedataDynamicObjectCollection);
                for (DynamicObject r : (DynamicObjectCollection) e.getValue()) {
                    learn(e.getKey(), r);
                }
            }
        }
    }

    private static DynamicObject toRow(String entity, JSONObject o) {
        DynamicObject row = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            row.values().put(e.getKey(), fromJson(e.getKey(), e.getValue()));
        }
        return row;
    }

    private static Object fromJson(String key, Object v) {
        if (v instanceof JSONObject) {
            return toRow(key, (JSONObject) v);
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            boolean rows = !a.isEmpty();
            for (Object x : a) {
                rows = rows && x instanceof JSONObject;
            }
            if (rows) {
                DynamicObjectCollection c = new DynamicObjectCollection(key);
                for (Object x : a) {
                    c.add(toRow(key, (JSONObject) x));
                }
                return copyValue(c);
            }
            List<Object> list = new ArrayList<>();
            for (Object x : a) {
                list.add(fromJson(key, x));
            }
            return list;
        }
        if (v instanceof Integer || v instanceof Short || v instanceof java.math.BigInteger) {
            return ((Number) v).longValue();
        }
        return v;
    }

    private static Object toPlain(Object v) {
        if (v instanceof DynamicObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((DynamicObject) v).values().entrySet()) {
                m.put(e.getKey(), toPlain(e.getValue()));
            }
            return m;
        }
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Iterator<?> it = ((Collection<?>) v).iterator(); it.hasNext(); ) {
                list.add(toPlain(it.next()));
            }
            return list;
        }
        if (v instanceof Date) {
            return Values.format((Date) v);
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }
}
