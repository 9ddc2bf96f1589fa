// Stand-in for Firebase Realtime Database's DataSnapshot (a server that can't be had): the key and
// data of a location, its children in query order; a value whose children all have whole-number
// keys, with more than half of 0..the largest key present, reads as a list with null in the gaps.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot
{
    private final String m_key;
    private final Object m_node;

    // node: a leaf value, or the children in order as a map
    DataSnapshot(String key, Object node)
    {
        m_key = key;
        m_node = node;
    }

    public String getKey()
    {
        return m_key;
    }

    public Object getValue()
    {
        return export(m_node);
    }

    public Object getValue(boolean useExportFormat)
    {
        return export(m_node);
    }

    public long getChildrenCount()
    {
        return m_node instanceof Map ? ((Map<?, ?>) m_node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren()
    {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (m_node instanceof Map)
            for (Map.Entry<?, ?> child : ((Map<?, ?>) m_node).entrySet())
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
        return children;
    }

    static Object export(Object node)
    {
        if (!(node instanceof Map))
            return node;
        Map<?, ?> children = (Map<?, ?>) node;
        int largest = -1; // the largest key, -2 once a key is not a whole number
        for (Object key : children.keySet())
            largest = largest > -2 && ((String) key).matches("0|[1-9]\\d{0,8}") ? Math.max(largest, Integer.parseInt((String) key)) : -2;
        if (largest >= 0 && largest < 2 * children.size()) {
            List<Object> values = new ArrayList<Object>(Collections.nCopies(largest + 1, null));
            for (Map.Entry<?, ?> child : children.entrySet())
                values.set(Integer.parseInt((String) child.getKey()), export(child.getValue()));
            return values;
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> child : children.entrySet())
            values.put((String) child.getKey(), export(child.getValue()));
        return values;
    }

    @Override
    public String toString()
    {
        return "DataSnapshot { key = " + m_key + ", value = " + getValue() + " }";
    }
}
