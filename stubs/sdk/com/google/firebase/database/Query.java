// Stand-in for Firebase Realtime Database's Query (a server that can't be had): orders the children
// of a location by key, value, priority (none is ever set, so as by key) or a child, keeps those
// from startAt to endAt (or equalTo), then the first or last few.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query
{
    private static final int BY_PRIORITY = 0, BY_KEY = 1, BY_VALUE = 2, BY_CHILD = 3;

    final FirebaseDatabase database;
    final String path;
    private boolean m_constrained;
    private int m_orderBy = BY_PRIORITY;
    private String m_child;
    private Object[] m_start, m_end;
    private int m_limitFirst = -1, m_limitLast = -1;

    Query(FirebaseDatabase database, String path)
    {
        this.database = database;
        this.path = path;
    }

    private Query copy()
    {
        Query query = new Query(database, path);
        query.m_constrained = true;
        query.m_orderBy = m_orderBy;
        query.m_child = m_child;
        query.m_start = m_start;
        query.m_end = m_end;
        query.m_limitFirst = m_limitFirst;
        query.m_limitLast = m_limitLast;
        return query;
    }

    private Query orderBy(int orderBy, String child)
    {
        // A second order call replaces the first here; Firebase throws IllegalArgumentException
        // when a query combines orderBy calls.
        Query query = copy();
        query.m_orderBy = orderBy;
        query.m_child = child;
        return query;
    }

    public Query orderByKey() { return orderBy(BY_KEY, null); }
    public Query orderByValue() { return orderBy(BY_VALUE, null); }
    public Query orderByPriority() { return orderBy(BY_PRIORITY, null); }
    /**
     * The child is read as a single key, so a path such as a/b orders every child as null;
     * Firebase follows such a path level by level.
     */
    public Query orderByChild(String child) { return orderBy(BY_CHILD, child); }

    private Query bound(boolean start, boolean end, Object value, String key)
    {
        // A start or end bound may be set again here, replacing the last; Firebase throws when
        // startAt, endAt or equalTo is repeated.
        Query query = copy();
        Object[] bound = {value instanceof Number ? FirebaseDatabase.toNode(value) : value, key};
        if (start)
            query.m_start = bound;
        if (end)
            query.m_end = bound;
        return query;
    }

    public Query startAt(double value) { return bound(true, false, value, null); }
    public Query startAt(boolean value) { return bound(true, false, value, null); }
    public Query startAt(String value) { return bound(true, false, value, null); }
    public Query startAt(double value, String key) { return bound(true, false, value, key); }
    public Query startAt(boolean value, String key) { return bound(true, false, value, key); }
    public Query startAt(String value, String key) { return bound(true, false, value, key); }
    public Query endAt(double value) { return bound(false, true, value, null); }
    public Query endAt(boolean value) { return bound(false, true, value, null); }
    public Query endAt(String value) { return bound(false, true, value, null); }
    public Query endAt(double value, String key) { return bound(false, true, value, key); }
    public Query endAt(boolean value, String key) { return bound(false, true, value, key); }
    public Query endAt(String value, String key) { return bound(false, true, value, key); }
    public Query equalTo(double value) { return bound(true, true, value, null); }
    public Query equalTo(boolean value) { return bound(true, true, value, null); }
    public Query equalTo(String value) { return bound(true, true, value, null); }
    public Query equalTo(double value, String key) { return bound(true, true, value, key); }
    public Query equalTo(boolean value, String key) { return bound(true, true, value, key); }
    public Query equalTo(String value, String key) { return bound(true, true, value, key); }

    public Query limitToFirst(int limit)
    {
        Query query = copy();
        // Here a zero limit empties the result, a negative one is ignored and both limits may be
        // set; Firebase throws IllegalArgumentException for a limit under one and for a second
        // limit.
        query.m_limitFirst = limit;
        return query;
    }

    public Query limitToLast(int limit)
    {
        Query query = copy();
        query.m_limitLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener)
    {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener)
    {
        database.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener)
    {
        database.unlisten(path, listener);
    }

    // the snapshot of this query over the location's data
    DataSnapshot snapshot(Object node)
    {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (!m_constrained || !(node instanceof Map))
            return new DataSnapshot(key, node);
        List<Map.Entry<String, Object>> children = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return Query.this.compare(orderValue(a), a.getKey(), orderValue(b), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> kept = new ArrayList<Map.Entry<String, Object>>();
        for (Map.Entry<String, Object> child : children)
            if (within(child, m_start, 1) && within(child, m_end, -1))
                kept.add(child);
        if (m_limitFirst >= 0 && kept.size() > m_limitFirst)
            kept = kept.subList(0, m_limitFirst);
        if (m_limitLast >= 0 && kept.size() > m_limitLast)
            kept = kept.subList(kept.size() - m_limitLast, kept.size());
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : kept)
            result.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private Object orderValue(Map.Entry<String, Object> child)
    {
        switch (m_orderBy) {
        case BY_KEY:
            return child.getKey();
        case BY_VALUE:
            return child.getValue();
        case BY_CHILD:
            return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(m_child) : null;
        default:
            return null;
        }
    }

    // whether the child lies on the inner side (1: at or after, -1: at or before) of the bound
    private boolean within(Map.Entry<String, Object> child, Object[] bound, int side)
    {
        if (bound == null)
            return true;
        // With key order a number bound is compared as its string and a key argument is ignored,
        // where Firebase throws for both.
        int order = m_orderBy == BY_KEY ? FirebaseDatabase.compareKeys(child.getKey(), String.valueOf(bound[0]))
                : compareValues(orderValue(child), bound[0]);
        if (order == 0 && bound[1] != null && m_orderBy != BY_KEY)
            order = FirebaseDatabase.compareKeys(child.getKey(), (String) bound[1]);
        return order * side >= 0;
    }

    private int compare(Object aValue, String aKey, Object bValue, String bKey)
    {
        int order = m_orderBy == BY_KEY ? 0 : compareValues(aValue, bValue);
        return order != 0 ? order : FirebaseDatabase.compareKeys(aKey, bKey);
    }

    // null, false, true, numbers, strings, then objects
    private static int compareValues(Object a, Object b)
    {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0 || a == null)
            return order;
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value)
    {
        if (value == null)
            return 0;
        if (value instanceof Boolean)
            return (Boolean) value ? 2 : 1;
        if (value instanceof Number)
            return 3;
        return value instanceof String ? 4 : 5;
    }
}
