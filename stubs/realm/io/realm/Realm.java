/*
 * Stand-in for Realm Java's io.realm.Realm. Realm's native core does not load on a desktop JVM, so
 * this is one process-wide in-memory object store: a table per model class, keyed by the field
 * marked @PrimaryKey, holding one managed instance per key. A single global lock serializes
 * transactions and queries.
 */
package io.realm;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Realm implements Closeable {

    static final Object LOCK = new Object();
    private static final Map<Class<?>, Map<Object, RealmObject>> TABLES = new HashMap<>();
    private static final Set<RealmObject> WATCHED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> MANAGED_TYPES = new ConcurrentHashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * The store lives in memory and starts empty in each process, so there is no file to open,
     * no older schema to migrate and nothing for a configuration to choose.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    @Override
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (LOCK) {
            @SuppressWarnings("unchecked")
            Collection<E> stored = (Collection<E>) table(clazz).values();
            return new RealmQuery<>(new ArrayList<>(stored));
        }
    }

    /**
     * Runs the transaction under the global lock, then tells the change listeners of every
     * watched object that the transaction changed or deleted.
     */
    public void executeTransaction(Transaction transaction) {
        List<Runnable> notices = new ArrayList<>();
        synchronized (LOCK) {
            Map<RealmObject, Object> before = new IdentityHashMap<>();
            for (RealmObject object : WATCHED) {
                before.put(object, snapshot(object, 2));
            }
            transaction.execute(this);
            for (Map.Entry<RealmObject, Object> entry : before.entrySet()) {
                RealmObject object = entry.getKey();
                if (object.removed) {
                    WATCHED.remove(object);
                    notices.addAll(object.notices(true));
                } else if (!entry.getValue().equals(snapshot(object, 2))) {
                    notices.addAll(object.notices(false));
                }
            }
        }
        for (Runnable notice : notices) {
            notice.run();
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            return upsert(object, false, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            return upsert(object, true, new IdentityHashMap<>());
        }
    }

    /**
     * Builds the object from the JSON keys that name its fields (or, failing that, their
     * serialized names) and stores it, updating the stored object with the same primary key.
     */
    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        synchronized (LOCK) {
            try {
                return upsert(fromJson(clazz, json), true, new IdentityHashMap<>());
            } catch (JSONException e) {
                throw new IllegalArgumentException("Could not map JSON to " + clazz.getSimpleName(), e);
            }
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            for (Map<Object, RealmObject> table : TABLES.values()) {
                for (RealmObject object : table.values()) {
                    object.removed = true;
                }
            }
            TABLES.clear();
        }
    }

    // ---- store internals ----

    static void watch(RealmObject object) {
        WATCHED.add(object);
    }

    /**
     * Removes a managed object from its table, from every stored list holding it and from every
     * stored link to it, as Realm does.
     */
    static void remove(RealmObject object) {
        synchronized (LOCK) {
            if (!object.managed) {
                throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            Class<?> model = modelClass(object.getClass());
            table(model).remove(get(primaryKey(model), object));
            object.removed = true;
            for (Map<Object, RealmObject> table : TABLES.values()) {
                for (RealmObject holder : table.values()) {
                    for (Field field : fields(holder.getClass())) {
                        Object value = get(field, holder);
                        if (value == object) {
                            set(field, holder, null);
                        } else if (value instanceof RealmList) {
                            ((RealmList<?>) value).removeIf(item -> item == object);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the stored instance with the object's key (or makes a new managed one) and copies the
     * object's stored fields into it. Linked objects and list elements are stored the same way, so
     * the managed instance links managed copies. A managed object is stored in place.
     */
    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E upsert(E object, boolean update, Map<RealmObject, RealmObject> done) {
        RealmObject target = done.get(object);
        if (target != null) {
            return (E) target;
        }
        Class<?> model = modelClass(object.getClass());
        if (object.managed) {
            target = object;
        } else {
            Map<Object, RealmObject> table = table(model);
            Object key = get(primaryKey(model), object);
            target = table.get(key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            if (target == null) {
                target = (RealmObject) newInstance(managedType(model));
                target.managed = true;
                table.put(key, target);
            }
        }
        done.put(object, target);
        for (Field field : fields(model)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = upsert((RealmObject) value, update, done);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> items = new RealmList<>();
                if (value != null) {
                    for (Object item : (RealmList<?>) value) {
                        items.add(item instanceof RealmObject ? upsert((RealmObject) item, update, done) : item);
                    }
                }
                RealmList<Object> stored = (RealmList<Object>) get(field, target);
                if (stored != null) {
                    stored.clear();
                    stored.addAll(items);
                    items = stored;
                }
                value = items;
            }
            set(field, target, value);
        }
        return (E) target;
    }

    private static <E> E fromJson(Class<E> clazz, JSONObject json) throws JSONException {
        E object = newInstance(clazz);
        for (Field field : fields(clazz)) {
            String key = field.getName();
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (!json.has(key) && serializedName != null) {
                key = serializedName.value();
            }
            if (!json.has(key)) {
                continue;
            }
            Class<?> type = field.getType();
            if (json.isNull(key)) {
                if (!type.isPrimitive()) {
                    set(field, object, null);
                }
                continue;
            }
            Object value;
            if (type == int.class || type == Integer.class) {
                value = json.getInt(key);
            } else if (type == long.class || type == Long.class) {
                value = json.getLong(key);
            } else if (type == double.class || type == Double.class) {
                value = json.getDouble(key);
            } else if (type == float.class || type == Float.class) {
                value = (float) json.getDouble(key);
            } else if (type == boolean.class || type == Boolean.class) {
                value = json.getBoolean(key);
            } else if (type == Date.class) {
                // Realm takes dates as milliseconds, either a number or a string like "/Date(1500000000000)/".
                Object raw = json.get(key);
                value = new Date(raw instanceof Number ? ((Number) raw).longValue() : Long.parseLong(raw.toString().replaceAll("[^0-9-]", "")));
            } else if (RealmObject.class.isAssignableFrom(type)) {
                value = fromJson(type, json.getJSONObject(key));
            } else if (type == RealmList.class) {
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(key);
                RealmList<Object> items = new RealmList<>();
                for (int i = 0; i < array.length(); i++) {
                    items.add(fromJson(itemType, array.getJSONObject(i)));
                }
                value = items;
            } else {
                value = json.getString(key);
            }
            set(field, object, value);
        }
        return object;
    }

    /**
     * The values an object's change listeners compare before and after a transaction: its stored
     * fields, followed into linked objects and list elements to the given depth.
     */
    private static Object snapshot(Object value, int depth) {
        if (value instanceof RealmObject) {
            RealmObject object = (RealmObject) value;
            List<Object> values = new ArrayList<>();
            values.add(object);
            values.add(object.removed);
            if (depth > 0) {
                for (Field field : fields(object.getClass())) {
                    values.add(snapshot(get(field, object), depth - 1));
                }
            }
            return values;
        }
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(snapshot(item, depth));
            }
            return items;
        }
        return value;
    }

    /** The value at a field name or a link path such as "user.id"; null when a link is null. */
    static Object valueAt(Object object, String path) {
        for (String name : path.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = get(field(object.getClass(), name), object);
        }
        return object;
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(modelClass(clazz), model -> new LinkedHashMap<>());
    }

    /** The model class of a managed proxy is its superclass, the one that extends RealmObject. */
    private static Class<?> modelClass(Class<?> clazz) {
        while (clazz.getSuperclass() != RealmObject.class) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }

    /** Managed copies are of the io.realm.*RealmProxy class where one exists, else of the model. */
    private static Class<?> managedType(Class<?> model) {
        return MANAGED_TYPES.computeIfAbsent(model, m -> {
            try {
                return Class.forName("io.realm." + m.getName().replace('.', '_') + "RealmProxy", true, m.getClassLoader());
            } catch (ClassNotFoundException e) {
                return m;
            }
        });
    }

    private static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(modelClass(clazz), model -> {
            List<Field> stored = new ArrayList<>();
            for (Field field : model.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                stored.add(field);
            }
            return stored;
        });
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + modelClass(clazz).getSimpleName());
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }
}
