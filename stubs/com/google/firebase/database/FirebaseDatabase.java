// REPLACEMENT of the Firebase Realtime Database (server and client): one in-memory JSON tree
// per app process. Writes apply at once; listener callbacks and task completions are
// delivered later on the main looper, never inside the call.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps the whole tree in this process's memory, with no server, persistence, security rules or
 * sharing between devices, unlike the Firebase Realtime Database, which syncs with its server.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** null, a leaf (String, Boolean, Long, Double) or a non-empty TreeMap in KEY_ORDER; never mutated. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime = -1;

    /**
     * Needs no FirebaseApp, unlike Firebase's getInstance, which throws an IllegalStateException
     * when the default app has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** For tests: an empty tree, and no listener of the old one is called again. */
    public static synchronized void reset() {
        if (instance != null) synchronized (instance) { instance.registrations.clear(); }
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    // ---- reading and listening

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration reg = new Registration(query, listener);
        reg.seen = query.view(root);
        if (!once) registrations.add(reg);
        deliver(reg, reg.seen, once);
    }

    /** The listener hears no more of this query's location, nor what was already on its way. */
    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(reg -> reg.listener == listener && reg.query.path.equals(query.path));
    }

    private void deliver(Registration reg, Object view, boolean once) {
        post(() -> {
            synchronized (this) {
                if (!once && !registrations.contains(reg)) return;
            }
            // Only onDataChange is ever called here, unlike the real database, which calls
            // onCancelled when a read is denied by its rules.
            reg.listener.onDataChange(new DataSnapshot(reg.query.location(), view));
        });
    }

    // ---- writing

    /** Applies the writes (path -> value as the app gave it) together, then tells the listeners. */
    synchronized Task<Void> write(Map<List<String>, Object> writes) {
        Map<List<String>, Object> resolved = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            resolved.put(w.getKey(), normalize(w.getValue(), at(root, w.getKey())));
        }
        for (Map.Entry<List<String>, Object> w : resolved.entrySet()) {
            root = put(root, w.getKey(), 0, w.getValue());
        }
        for (Registration reg : registrations) {
            Object view = reg.query.view(root);
            if (!Objects.equals(view, reg.seen)) {
                reg.seen = view;
                deliver(reg, view, false);
            }
        }
        // The task succeeds on the next main-looper pass with no round trip, unlike a real write,
        // whose task completes only once the server acknowledges it, and which can fail.
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        post(() -> done.setResult(null));
        return done.getTask();
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll(asMap(node));
        Object child = put(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** A value as the app gives it -> the tree's form; server values resolve against current. */
    @SuppressWarnings("rawtypes")
    static Object normalize(Object v, Object current) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum) v).name();
        if (v instanceof Map && ((Map) v).containsKey(".sv")) {
            return serverValue(((Map) v).get(".sv"), current);
        }
        Map<?, ?> in;
        if (v instanceof Map) {
            in = (Map<?, ?>) v;
        } else if (v instanceof List) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) indexed.put(String.valueOf(i), list.get(i));
            in = indexed;
        } else {
            in = properties(v);
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object child = normalize(e.getValue(), current instanceof Map ? asMap(current).get(key) : null);
            if (child != null) out.put(key, child);
        }
        return out.isEmpty() ? null : out;
    }

    private static Object serverValue(Object sv, Object current) {
        // Uses this device's clock, unlike the real database, which fills in the server's time
        // when it applies the write.
        if ("timestamp".equals(sv)) return System.currentTimeMillis();
        if (sv instanceof Map && ((Map<?, ?>) sv).get("increment") instanceof Number) {
            Object delta = normalize(((Map<?, ?>) sv).get("increment"), null);
            if (!(current instanceof Number)) return delta;
            if (current instanceof Long && delta instanceof Long) {
                long a = (Long) current, b = (Long) delta, sum = a + b;
                if (((a ^ sum) & (b ^ sum)) >= 0) return sum;
            }
            return normalize(((Number) current).doubleValue() + ((Number) delta).doubleValue(), null);
        }
        throw new DatabaseException("Invalid server value: " + sv);
    }

    /** A POJO's properties as the SDK maps them: public getters (getFoo/isFoo -> "foo") and public fields. */
    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> props = new LinkedHashMap<>();
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, unlike Firebase's
            // class mapper, which skips or renames properties by them.
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0
                        || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class
                        || m.getDeclaringClass() == Object.class) continue;
                if (prefix == 2 && m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class) continue;
                char[] chars = name.substring(prefix).toCharArray();
                for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                    chars[i] = Character.toLowerCase(chars[i]);
                }
                props.put(new String(chars), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    props.put(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to read " + bean.getClass().getName() + ": " + e);
        }
        if (props.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class " + bean.getClass().getName());
        }
        return props;
    }

    // ---- tree helpers

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = asMap(node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) out.add(part);
        }
        return Collections.unmodifiableList(out);
    }

    /** The tree's form -> what getValue() gives: HashMap, or ArrayList for array-like keys, or the leaf. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = asMap(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = asInt(key);
            if (i == null || i < 0) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, i);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[max + 1]));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(Integer.parseInt(e.getKey()), toJava(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    /** Value order: null < false < true < numbers < strings < objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Integer asInt(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 20 characters: 8 for the time in ms, 12 random ones, raised by one within the same ms. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
            lastPushTime = now;
        } else {
            int i = 11;
            while (i >= 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            if (i >= 0) lastPushRandom[i]++;
        }
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(id);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object seen;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
