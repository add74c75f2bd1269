/*
 * Stand-in for io.realm:realm-android-library, whose native core is built for Android devices only
 * and cannot load on the JVM that Robolectric runs: an in-memory store, shared by the process, with
 * the calls that the project and its tests make.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, List<?>> TABLES = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(new ArrayList<>((List<E>) TABLES.getOrDefault(clazz, List.of())));
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    @SuppressWarnings("unchecked")
    public void insert(RealmObject object) {
        ((List<RealmObject>) TABLES.computeIfAbsent(object.getClass(), c -> new ArrayList<RealmObject>())).add(object);
    }

    public void deleteAll() {
        TABLES.clear();
    }

    public void close() {
    }
}
