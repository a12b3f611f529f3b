// Local stand-in for the Bmob SDK entry point: keeps every Bmob table as a JSON file on this device.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.exception.BmobException;

/**
 * Local replacement of the Bmob backend. {@link #initialize} points the store at
 * &lt;filesDir&gt;/bmob/: each table is a JSON array of rows in &lt;Table&gt;.json (users in
 * _User.json), current_user holds the signed-in user's objectId, files/ holds uploaded files.
 * A row is the object's Gson JSON plus objectId/createdAt/updatedAt; a pointer column holds
 * {"objectId": id}. A table with no file yet is filled, when first read, from the rows the
 * class-path resource cn/bmob/v3/seed.json lists under its name.
 */
public class Bmob {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, JsonArray> TABLES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static File dir;
    private static String currentUserId;
    private static boolean currentLoaded;

    /**
     * Opens the store in the app's files directory; the key is not used by the local store.
     */
    public static void initialize(Context context, String appKey) {
        synchronized (Bmob.class) {
            dir = new File(context.getFilesDir(), "bmob");
            dir.mkdirs();
            TABLES.clear();
            currentLoaded = false;
            BmobSMS.reset();
        }
    }

    /**
     * Folder of the local store (BmobFile copies uploads into files/ below it).
     */
    public static File storeDir() {
        if (dir == null) {
            throw new IllegalStateException("Bmob.initialize(Context, String) has not been called");
        }
        return dir;
    }

    /**
     * Posts a listener call to the main thread, where the real SDK answers too.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    interface Work<R> {
        R run() throws BmobException;
    }

    interface Reply<R> {
        void done(R result, BmobException e);
    }

    /**
     * Runs work on the store under its lock, then answers on the main thread (reply may be null).
     */
    static <R> void call(Work<R> work, Reply<R> reply) {
        R result = null;
        BmobException error = null;
        try {
            synchronized (Bmob.class) {
                // The work runs right here on the calling thread, so the store has already changed
                // when call returns and only the listener waits for the main thread; the real SDK
                // sends the request over the network and only the listener tells when it has
                // finished.
                result = work.run();
            }
        } catch (BmobException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new BmobException(9015, String.valueOf(e));
        }
        if (reply != null) {
            final R r = result;
            final BmobException e = error;
            post(() -> reply.done(r, e));
        }
    }

    /** Rows of a table, read from its file or the seed on first use. Call under the lock. */
    static JsonArray table(String name) {
        JsonArray rows = TABLES.get(name);
        if (rows == null) {
            File file = new File(storeDir(), name + ".json");
            if (file.exists()) {
                rows = JsonParser.parseString(read(file)).getAsJsonArray();
                TABLES.put(name, rows);
            } else {
                rows = new JsonArray();
                TABLES.put(name, rows);
                JsonElement seed = seed().get(name);
                if (seed != null) {
                    for (JsonElement e : seed.getAsJsonArray()) {
                        JsonObject row = e.getAsJsonObject().deepCopy();
                        String now = now();
                        row.addProperty("objectId", newId());
                        row.addProperty("createdAt", now);
                        row.addProperty("updatedAt", now);
                        rows.add(row);
                    }
                    write(name);
                }
            }
        }
        return rows;
    }

    /** Writes a table back to its file. Call under the lock. */
    static void write(String name) {
        writeText(new File(storeDir(), name + ".json"), GSON.toJson(TABLES.get(name)));
    }

    static JsonObject find(String table, String objectId) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("objectId") && row.get("objectId").getAsString().equals(objectId)) {
                return row;
            }
        }
        return null;
    }

    static String currentUserId() {
        if (!currentLoaded) {
            File file = new File(storeDir(), "current_user");
            currentUserId = file.exists() ? read(file).trim() : null;
            currentLoaded = true;
        }
        return currentUserId;
    }

    static void setCurrentUserId(String objectId) {
        File file = new File(storeDir(), "current_user");
        if (objectId == null) {
            file.delete();
        } else {
            writeText(file, objectId);
        }
        currentUserId = objectId;
        currentLoaded = true;
    }

    /** Table of a model class: simple class name, "_User" for every BmobUser subclass. */
    static String tableOf(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? "_User" : c.getSimpleName();
    }

    /** The class a listener's anonymous subclass names as its type argument, or null. */
    static Class<?> typeArg(Object listener) {
        Type t = listener.getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    /**
     * The object's columns: its non-null fields, pointers reduced to {"objectId": id}. For an
     * update, primitive fields still equal to a new instance's value are left out too, so a
     * partial update from a fresh object cannot reset columns to 0/false (it cannot set them to
     * those defaults either).
     */
    static JsonObject toRow(BmobObject o, boolean update) {
        JsonObject row = GSON.toJsonTree(o).getAsJsonObject();
        JsonObject fresh = null;
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = f.getName();
                if (!row.has(name)) {
                    continue;
                }
                if (BmobObject.class.isAssignableFrom(f.getType())) {
                    JsonElement id = row.getAsJsonObject(name).get("objectId");
                    row.remove(name);
                    if (id != null) {
                        row.add(name, pointer(id.getAsString()));
                    }
                } else if (update && f.getType().isPrimitive()) {
                    // Update: a primitive equal to a fresh instance's value counts as not set.
                    if (fresh == null) {
                        fresh = freshRow(o.getClass());
                    }
                    if (row.get(name).equals(fresh.get(name))) {
                        row.remove(name);
                    }
                }
            }
        }
        return row;
    }

    private static JsonObject freshRow(Class<?> c) {
        try {
            return GSON.toJsonTree(c.getDeclaredConstructor().newInstance()).getAsJsonObject();
        } catch (ReflectiveOperationException e) {
            return new JsonObject();
        }
    }

    static JsonObject pointer(String objectId) {
        JsonObject p = new JsonObject();
        p.addProperty("objectId", objectId);
        return p;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String newId() {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return id.toString();
    }

    private static JsonObject seed() {
        try (InputStream in = Bmob.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                return new JsonObject();
            }
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeText(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
