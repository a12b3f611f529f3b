// Local stand-in for the Bmob SDK base row class: save/update/delete/increment on the local store.
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * One row of the table named after the subclass (see {@link Bmob}). Listeners answer on the
 * main thread.
 */
public class BmobObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String objectId;
    private String createdAt;
    private String updatedAt;
    /** Pending increments, applied by the next save or update. */
    private transient Map<String, Number> increments;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreatedAt() {
        return createdAt;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Adds a new row with this object's non-null fields; sets objectId, createdAt and updatedAt.
     * The listener may be null.
     */
    public void save(final SaveListener<String> listener) {
        Bmob.call(() -> {
            insert();
            return objectId;
        }, listener == null ? null : listener::done);
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    /**
     * Writes this object's non-null fields (and pending increments) into the row objectId.
     */
    public void update(final String objectId, final UpdateListener listener) {
        Bmob.call(() -> {
            String table = Bmob.tableOf(getClass());
            JsonObject row = objectId == null ? null : Bmob.find(table, objectId);
            if (row == null) {
                throw new BmobException(101, "object not found for id: " + objectId);
            }
            // Unlike the real SDK, which sends a primitive field as it is, so that an untouched
            // int overwrites its column with 0, this stub leaves out primitives still equal to a
            // fresh instance's value.
            JsonObject values = Bmob.toRow(this, true);
            values.remove("objectId");
            values.remove("createdAt");
            for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                if (increments == null || !increments.containsKey(e.getKey())) {
                    row.add(e.getKey(), e.getValue());
                }
            }
            applyIncrements(row);
            updatedAt = Bmob.now();
            row.addProperty("updatedAt", updatedAt);
            Bmob.write(table);
            return null;
        }, listener == null ? null : (r, e) -> listener.done(e));
    }

    /**
     * Removes the row with this object's objectId.
     */
    public void delete(final UpdateListener listener) {
        Bmob.call(() -> {
            deleteRow();
            return null;
        }, listener == null ? null : (r, e) -> listener.done(e));
    }

    /**
     * Adds amount to the column key at the next update (the Java field is left as it is).
     */
    public void increment(String key, Number amount) {
        if (increments == null) {
            increments = new HashMap<>();
        }
        Number old = increments.get(key);
        increments.put(key, old == null ? amount : sum(old, amount));
    }

    /** Inserts this object as a new row. Call under the store lock. */
    void insert() {
        String table = Bmob.tableOf(getClass());
        JsonObject row = Bmob.toRow(this, false);
        if (increments != null) {
            for (String key : increments.keySet()) {
                row.remove(key);
            }
        }
        applyIncrements(row);
        objectId = Bmob.newId();
        createdAt = Bmob.now();
        updatedAt = createdAt;
        row.addProperty("objectId", objectId);
        row.addProperty("createdAt", createdAt);
        row.addProperty("updatedAt", updatedAt);
        Bmob.table(table).add(row);
        Bmob.write(table);
    }

    /** Deletes this object's row. Call under the store lock. */
    void deleteRow() throws BmobException {
        String table = Bmob.tableOf(getClass());
        Iterator<JsonElement> it = Bmob.table(table).iterator();
        while (it.hasNext()) {
            JsonElement id = it.next().getAsJsonObject().get("objectId");
            if (objectId != null && id != null && objectId.equals(id.getAsString())) {
                it.remove();
                Bmob.write(table);
                return;
            }
        }
        throw new BmobException(101, "object not found for id: " + objectId);
    }

    private void applyIncrements(JsonObject row) {
        if (increments == null) {
            return;
        }
        for (Map.Entry<String, Number> e : increments.entrySet()) {
            JsonElement old = row.get(e.getKey());
            Number base = old != null && old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()
                    ? old.getAsNumber() : Integer.valueOf(0);
            row.addProperty(e.getKey(), sum(base, e.getValue()));
        }
        increments = null;
    }

    static Number sum(Number a, Number b) {
        boolean whole = a.doubleValue() == Math.rint(a.doubleValue()) && b.doubleValue() == Math.rint(b.doubleValue());
        return whole ? (Number) (a.longValue() + b.longValue()) : (Number) (a.doubleValue() + b.doubleValue());
    }
}
