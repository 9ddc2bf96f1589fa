// Stand-in for Firebase Realtime Database (a server that can't be had): a small working replacement
// holding each app's data in memory. Values are kept as Firebase keeps them (maps, lists as children
// keyed 0..n-1, whole numbers as Long); value listeners hear, on the main thread, their location's
// data when added and again on every change at or below it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase
{
    private static final Map<FirebaseApp, FirebaseDatabase> s_instances = new HashMap<FirebaseApp, FirebaseDatabase>();

    // integer keys first, in numeric order, then the others as strings
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return compareKeys(a, b);
        }
    };

    private Object m_root;
    private final List<Listening> m_listening = new ArrayList<Listening>();

    private static class Listening
    {
        final Query query;
        final ValueEventListener listener;
        boolean told;
        Object last;

        Listening(Query query, ValueEventListener listener)
        {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app)
    {
        FirebaseDatabase database = s_instances.get(app);
        if (database == null) {
            database = new FirebaseDatabase();
            s_instances.put(app, database);
        }
        return database;
    }

    public void setPersistenceEnabled(boolean enabled)
    {
        // the data lives in memory only, whatever is asked
    }

    public DatabaseReference getReference(String path)
    {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path)
    {
        StringBuilder normal = new StringBuilder();
        for (String segment : path.split("/"))
            if (!segment.isEmpty())
                normal.append(normal.length() > 0 ? "/" : "").append(segment);
        return normal.toString();
    }

    static int compareKeys(String a, String b)
    {
        boolean aNumber = a.matches("-?\\d{1,9}"), bNumber = b.matches("-?\\d{1,9}");
        if (aNumber && bNumber)
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        return aNumber ? -1 : bNumber ? 1 : a.compareTo(b);
    }

    // a value in the form the database keeps it: null for nothing, children in key order
    static Object toNode(Object value)
    {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        Map<String, Object> children = new TreeMap<String, Object>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet())
                put(children, String.valueOf(child.getKey()), toNode(child.getValue()));
        } else if (value instanceof List) {
            List<?> items = (List<?>) value;
            for (int i = 0; i < items.size(); i++)
                put(children, String.valueOf(i), toNode(items.get(i)));
        } else {
            throw new DatabaseException("Failed to parse node with class " + value.getClass());
        }
        return children.isEmpty() ? null : children;
    }

    private static void put(Map<String, Object> children, String key, Object node)
    {
        if (node == null)
            children.remove(key);
        else
            children.put(key, node);
    }

    synchronized Object read(String path)
    {
        Object node = m_root;
        for (String segment : path.isEmpty() ? new String[0] : path.split("/"))
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        return node;
    }

    void write(String path, Object value)
    {
        Object node = toNode(value);
        synchronized (this) {
            m_root = replace(m_root, path.isEmpty() ? new String[0] : path.split("/"), 0, node);
        }
        for (Listening listening : listenings())
            if (path.startsWith(listening.query.path) || listening.query.path.startsWith(path))
                tell(listening, true);
    }

    // a copy of the tree with the node at the path replaced, so that snapshots already made stay as they were
    private static Object replace(Object tree, String[] path, int depth, Object node)
    {
        if (depth == path.length)
            return node;
        Map<String, Object> children = new TreeMap<String, Object>(KEY_ORDER);
        if (tree instanceof Map)
            children.putAll((Map<String, Object>) tree);
        put(children, path[depth], replace(children.get(path[depth]), path, depth + 1, node));
        return children.isEmpty() ? null : children;
    }

    void listen(Query query, ValueEventListener listener, boolean lasting)
    {
        Listening listening = new Listening(query, listener);
        if (lasting) {
            synchronized (this) {
                m_listening.add(listening);
            }
        }
        tell(listening, lasting);
    }

    synchronized void unlisten(String path, ValueEventListener listener)
    {
        for (Listening listening : new ArrayList<Listening>(m_listening))
            if (listening.listener == listener && listening.query.path.equals(path))
                m_listening.remove(listening);
    }

    private synchronized List<Listening> listenings()
    {
        return new ArrayList<Listening>(m_listening);
    }

    // hands the query's snapshot to its listener, a lasting one only when the data changed and while it listens
    private void tell(final Listening listening, final boolean lasting)
    {
        final DataSnapshot snapshot = listening.query.snapshot(read(listening.query.path));
        Object value = snapshot.getValue();
        synchronized (this) {
            if (lasting && listening.told && Objects.equals(listening.last, value))
                return;
            listening.told = true;
            listening.last = value;
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (!lasting || listenings().contains(listening))
                    listening.listener.onDataChange(snapshot);
            }
        });
    }

    static void onMainThread(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
