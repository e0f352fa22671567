/*
 * Stand-in for Realm's io.realm.Realm (the Realm database cannot run on this JVM): an in-memory
 * object store shared by all instances. It keeps deep copies of the objects given to
 * copyToRealmOrUpdate in insertion order, one object per primary key, and hands out deep copies
 * again through copyFromRealm. Realm.init with a new Context (a new Application, as in each
 * Robolectric test) starts with an empty store. Transactions are not isolated: every change is
 * visible at once, and each store access is synchronized on the store.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm implements AutoCloseable {

    /** Every stored object of every class, in insertion order; also the lock of the store. */
    static final List<RealmModel> STORE = new ArrayList<>();
    private static Context context;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        synchronized (STORE) {
            if (context != Realm.context) STORE.clear();
            Realm.context = context;
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @Override
    public void close() {
    }

    /**
     * Stores a deep copy of object in place of the stored object of its class with an equal
     * {@link PrimaryKey} field, or at the end when there is none, and returns the stored copy.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        Field key = null;
        for (Class<?> k = object.getClass(); k != null && key == null; k = k.getSuperclass())
            for (Field f : k.getDeclaredFields())
                if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
        synchronized (STORE) {
            E copy = (E) copy(object);
            if (key != null)
                for (int i = 0; i < STORE.size(); i++)
                    if (STORE.get(i).getClass() == object.getClass()
                            && Objects.equals(get(STORE.get(i), key.getName()), get(copy, key.getName()))) {
                        STORE.set(i, copy);
                        return copy;
                    }
            STORE.add(copy);
            return copy;
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E o : objects) list.add(copyToRealmOrUpdate(o));
        return list;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Removes every stored object of exactly this class. */
    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (STORE) {
            STORE.removeIf(o -> o.getClass() == clazz);
        }
    }

    /** Returns a detached deep copy, so changes to it never reach the store. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (STORE) {
            return (E) copy(object);
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E o : objects) list.add(copyFromRealm(o));
        return list;
    }

    /**
     * Deep copy: a RealmModel gets a new instance (no-argument constructor) with every instance
     * field, up the class hierarchy, copied in turn; a RealmList gets a new list of copied
     * elements; other values (primitives, strings) are shared.
     */
    static Object copy(Object value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object o : (RealmList<?>) value) list.add(copy(o));
            return list;
        }
        if (!(value instanceof RealmModel)) return value;
        try {
            Constructor<?> c = value.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Object copy = c.newInstance();
            for (Class<?> k = value.getClass(); k != null; k = k.getSuperclass())
                for (Field f : k.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(copy, copy(f.get(value)));
                    }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the named field (declared anywhere up the class hierarchy) of object. */
    static Object get(Object object, String name) {
        for (Class<?> k = object.getClass(); k != null; k = k.getSuperclass())
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        throw new IllegalArgumentException("No field " + name + " in " + object.getClass());
    }
}
