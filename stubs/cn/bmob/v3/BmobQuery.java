// Local stand-in for the Bmob SDK query: filters, sorts, pages and sums rows of the local store.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

/**
 * Where clauses are ANDed; a pointer value matches by objectId, a BmobDate by its text (so it
 * compares with createdAt/updatedAt). findObjects/getObject take the table from the listener's
 * type argument. Without setLimit at most 100 rows are answered, as by the service.
 */
public class BmobQuery<T> {
    /**
     * BQL forms: select sum(x) [as y] from T [where ...] [group by f [having _sumX op n]]
     * [order by k [desc]] [limit a,b]
     */
    private static final Pattern BQL = Pattern.compile("select\\s+sum\\((\\w+)\\)(?:\\s+as\\s+\\w+)?\\s+from\\s+(\\w+)"
            + "(?:\\s+where\\s+(.+?))?"
            + "(?:\\s+group\\s+by\\s+(\\w+)(?:\\s+having\\s+(\\w+)\\s*(>=|<=|>|<|=)\\s*(-?[\\d.]+))?)?"
            + "(?:\\s+order\\s+by\\s+(\\w+)(?:\\s+(asc|desc))?)?(?:\\s+limit\\s+(\\d+)\\s*,\\s*(\\d+))?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CONDITION = Pattern.compile(
            "(\\w+)\\s*(>=|<=|!=|>|<|=)\\s*(\\?|date\\('([^']*)'\\)|'([^']*)'|-?[\\d.]+)", Pattern.CASE_INSENSITIVE);

    /** "key op" to value; op is one of = > >= ^ (starts with) in */
    private final Map<String, Object> where = new LinkedHashMap<>();
    private String include;
    private String order;
    private int limit = 100;
    private int skip;
    private String[] sumKeys;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return where(key, "=", value);
    }

    public BmobQuery<T> addWhereGreaterThan(String key, Object value) {
        return where(key, ">", value);
    }

    public BmobQuery<T> addWhereGreaterThanOrEqualTo(String key, Object value) {
        return where(key, ">=", value);
    }

    public BmobQuery<T> addWhereStartsWith(String key, String prefix) {
        return where(key, "^", prefix);
    }

    public BmobQuery<T> addWhereContainedIn(String key, Collection<?> values) {
        return where(key, "in", values);
    }

    /** Replaces the pointer columns named (comma-separated) with the rows they point to. */
    public BmobQuery<T> include(String keys) {
        include = keys;
        return this;
    }

    /** Comma-separated keys, "-" before a key for descending. */
    public BmobQuery<T> order(String keys) {
        order = keys;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /** Columns findStatistics sums; each result key is "_sum" + the capitalised column. */
    public BmobQuery<T> sum(String[] keys) {
        sumKeys = keys;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        Bmob.call(() -> {
            Class<T> c = (Class<T>) classOf(listener);
            List<T> list = new ArrayList<>();
            for (JsonObject row : select(Bmob.tableOf(c), true)) {
                list.add(Bmob.GSON.fromJson(expand(c, row), c));
            }
            return list;
        }, listener::done);
    }

    @SuppressWarnings("unchecked")
    public void getObject(final String objectId, final QueryListener<T> listener) {
        Bmob.call(() -> {
            Class<T> c = (Class<T>) classOf(listener);
            JsonObject row = Bmob.find(Bmob.tableOf(c), objectId);
            if (row == null) {
                throw new BmobException(101, "object not found for id: " + objectId);
            }
            return Bmob.GSON.fromJson(expand(c, row.deepCopy()), c);
        }, listener::done);
    }

    /** Number of rows of c's table that match (limit and skip do not apply). */
    public <E> void count(final Class<E> c, final CountListener listener) {
        Bmob.call(() -> select(Bmob.tableOf(c), false).size(), listener::done);
    }

    /** One row holding "_sum"+Key for each column given to sum(). */
    public void findStatistics(final Class<?> c, final QueryListener<JSONArray> listener) {
        Bmob.call(() -> {
            JSONObject result = new JSONObject();
            for (String key : sumKeys) {
                Number total = 0;
                for (JsonObject row : select(Bmob.tableOf(c), false)) {
                    total = add(total, row.get(key));
                }
                put(result, "_sum" + capitalise(key), total);
            }
            return new JSONArray().put(result);
        }, listener::done);
    }

    public void doStatisticQuery(String bql, QueryListener<JSONArray> listener) {
        doStatisticQuery(bql, null, listener);
    }

    /**
     * Runs a BQL sum query (forms in {@link #BQL}); each "?" takes the next value. Rows carry
     * "_sum"+X and, when grouped, the group column.
     */
    public void doStatisticQuery(final String bql, final Object[] values, final QueryListener<JSONArray> listener) {
        Bmob.call(() -> {
            Matcher m = BQL.matcher(bql.trim());
            if (!m.matches()) {
                // Only single-sum queries in the forms of BQL are accepted here; any other
                // statement, such as one using count, avg, max or min, which the service does
                // answer, fails with 9015.
                throw new BmobException(9015, "unsupported BQL: " + bql);
            }
            BmobQuery<Object> q = new BmobQuery<>();
            List<Object[]> conditions = new ArrayList<>();
            int next = 0;
            if (m.group(3) != null) {
                for (String part : m.group(3).split("(?i)\\s+and\\s+")) {
                    Matcher c = CONDITION.matcher(part.trim());
                    if (!c.matches()) {
                        throw new BmobException(9015, "unsupported condition: " + part);
                    }
                    String v = c.group(3);
                    Object value = v.equals("?") ? values[next++] : c.group(4) != null ? c.group(4)
                            : c.group(5) != null ? c.group(5) : (Object) Double.valueOf(v);
                    conditions.add(new Object[]{c.group(1), c.group(2), value});
                }
            }
            String sumKey = m.group(1);
            String sumName = "_sum" + capitalise(sumKey);
            String group = m.group(4);
            Map<Object, Number> sums = new LinkedHashMap<>();
            rows:
            for (JsonElement e : Bmob.table(m.group(2))) {
                JsonObject row = e.getAsJsonObject();
                for (Object[] c : conditions) {
                    if (!test(value(row.get((String) c[0])), (String) c[1], c[2])) {
                        continue rows;
                    }
                }
                Object key = group == null ? "" : value(row.get(group));
                Number old = sums.get(key);
                sums.put(key, add(old == null ? 0 : old, row.get(sumKey)));
            }
            if (group == null && sums.isEmpty()) {
                sums.put("", 0);
            }
            List<Map.Entry<Object, Number>> groups = new ArrayList<>();
            for (Map.Entry<Object, Number> g : sums.entrySet()) {
                if (m.group(5) == null || test(g.getValue().doubleValue(), m.group(6), Double.valueOf(m.group(7)))) {
                    groups.add(g);
                }
            }
            if (m.group(8) != null) {
                boolean bySum = m.group(8).equalsIgnoreCase(sumName);
                Comparator<Map.Entry<Object, Number>> cmp = (a, b) -> bySum
                        ? Double.compare(a.getValue().doubleValue(), b.getValue().doubleValue())
                        : compare(a.getKey(), b.getKey());
                groups.sort("desc".equalsIgnoreCase(m.group(9)) ? cmp.reversed() : cmp);
            }
            int from = m.group(10) == null ? 0 : Integer.parseInt(m.group(10));
            int count = m.group(11) == null ? groups.size() : Integer.parseInt(m.group(11));
            JSONArray result = new JSONArray();
            for (int i = from; i < groups.size() && i < from + count; i++) {
                JSONObject row = new JSONObject();
                put(row, sumName, groups.get(i).getValue());
                if (group != null) {
                    put(row, group, groups.get(i).getKey());
                }
                result.put(row);
            }
            return result;
        }, listener::done);
    }

    private BmobQuery<T> where(String key, String op, Object value) {
        where.put(key + " " + op, value);
        return this;
    }

    private static Class<?> classOf(Object listener) throws BmobException {
        Class<?> c = Bmob.typeArg(listener);
        if (c == null) {
            throw new BmobException(9015, "the listener does not name the row class");
        }
        return c;
    }

    /** Copies of the matching rows, sorted and (if paged) cut to skip/limit. */
    private List<JsonObject> select(String table, boolean paged) {
        List<JsonObject> rows = new ArrayList<>();
        rows:
        for (JsonElement e : Bmob.table(table)) {
            JsonObject row = e.getAsJsonObject();
            for (Map.Entry<String, Object> w : where.entrySet()) {
                String[] keyOp = w.getKey().split(" ");
                if (!test(value(row.get(keyOp[0])), keyOp[1], w.getValue())) {
                    continue rows;
                }
            }
            rows.add(row.deepCopy());
        }
        if (order != null) {
            Comparator<JsonObject> cmp = (a, b) -> 0;
            for (String key : order.split(",")) {
                String k = key.trim();
                boolean desc = k.startsWith("-");
                String name = desc ? k.substring(1) : k;
                Comparator<JsonObject> byKey = (a, b) -> compare(value(a.get(name)), value(b.get(name)));
                cmp = cmp.thenComparing(desc ? byKey.reversed() : byKey);
            }
            rows.sort(cmp);
        }
        if (!paged) {
            return rows;
        }
        int from = Math.min(skip, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    /** Puts the full pointed-to rows in place of the included pointer columns. */
    private JsonObject expand(Class<?> c, JsonObject row) {
        if (include == null) {
            return row;
        }
        for (String key : include.split(",")) {
            String k = key.trim();
            Field f = field(c, k);
            JsonElement p = row.get(k);
            if (f != null && p != null && p.isJsonObject() && p.getAsJsonObject().has("objectId")) {
                String id = p.getAsJsonObject().get("objectId").getAsString();
                JsonObject full = Bmob.find(Bmob.tableOf(f.getType()), id);
                if (full != null) {
                    row.add(k, full.deepCopy());
                }
            }
        }
        return row;
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /** A stored value as String, Double or Boolean; pointers give their objectId, dates their text. */
    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement inner = o.has("objectId") ? o.get("objectId") : o.get("date");
            return inner == null ? o.toString() : value(inner);
        }
        if (e.isJsonArray()) {
            return e.toString();
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? (Object) p.getAsDouble() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
    }

    /** A query value in stored form. */
    private static JsonElement json(Object want) {
        if (want instanceof BmobObject) {
            String id = ((BmobObject) want).getObjectId();
            return id == null ? JsonNull.INSTANCE : Bmob.pointer(id);
        }
        return Bmob.GSON.toJsonTree(want);
    }

    @SuppressWarnings("unchecked")
    private static boolean test(Object have, String op, Object want) {
        if (op.equals("in")) {
            for (Object o : (Collection<?>) want) {
                if (test(have, "=", o)) {
                    return true;
                }
            }
            return false;
        }
        if (op.equals("^")) {
            return have instanceof String && ((String) have).startsWith(String.valueOf(want));
        }
        Object w = value(json(want));
        if (op.equals("=")) {
            return w != null && w.equals(have);
        }
        if (op.equals("!=")) {
            return !Objects.equals(w, have);
        }
        if (have == null || w == null || have.getClass() != w.getClass() || !(have instanceof Comparable)) {
            return false;
        }
        int c = ((Comparable<Object>) have).compareTo(w);
        switch (op) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }

    /** Order of two stored values; missing values come first. */
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Number add(Number total, JsonElement e) {
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            return total;
        }
        return BmobObject.sum(total, e.getAsNumber());
    }

    private static String capitalise(String key) {
        return key.substring(0, 1).toUpperCase() + key.substring(1);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
