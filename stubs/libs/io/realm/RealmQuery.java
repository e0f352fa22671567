/*
 * Stand-in for Realm's io.realm.RealmQuery: collects conditions on the fields of one class
 * (read by reflection; "link.field" follows a linked object, and a null link matches nothing),
 * all joined with AND, plus an optional sort that findAll applies wherever it was called.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    /** Value of a field path that runs through a null link. */
    private static final Object NO_LINK = new Object();

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    private static Object value(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) return NO_LINK;
            o = Realm.get(o, name);
        }
        return o;
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        conditions.add(o -> {
            Object v = value(o, field);
            return v != NO_LINK && test.test(v);
        });
        return this;
    }

    /** Numbers are equal when their values are, whatever their boxed types. */
    private RealmQuery<E> equal(String field, Object value) {
        return where(field, v -> v instanceof Number && value instanceof Number
                ? ((Number) v).doubleValue() == ((Number) value).doubleValue() : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> lessThan(String field, long value) {
        return where(field, v -> v != null && ((Number) v).longValue() < value);
    }

    /** Substring match; a null field matches nothing. */
    public RealmQuery<E> contains(String field, String value, Case casing) {
        return where(field, v -> v != null && (casing == Case.INSENSITIVE
                ? v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : v.toString().contains(value)));
    }

    /** Conditions are always joined with AND, so this changes nothing. */
    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortField = field;
        sortOrder = order;
        return this;
    }

    /** The matching stored objects in store order, then stably sorted if sort was called. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.STORE) {
            for (RealmModel o : Realm.STORE)
                if (o.getClass() == clazz && conditions.stream().allMatch(c -> c.test(o)))
                    results.add((E) o);
            if (sortField != null) {
                Comparator<E> c = Comparator.comparing(o -> {
                    Object v = value(o, sortField);
                    return v == NO_LINK ? null : (Comparable) v;
                }, Comparator.nullsFirst(Comparator.naturalOrder()));
                results.sort(sortOrder == Sort.DESCENDING ? c.reversed() : c);
            }
        }
        return results;
    }

    /** The first matching stored object itself (not a copy), or null. */
    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
