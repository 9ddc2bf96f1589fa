// Stand-in for Firebase Realtime Database's DataSnapshot (a server that can't be had): the key and
// data of a location, its children in query order; a value whose children are keyed 0..n-1 reads
// as a list.
package com.google.firebase.database;

import java.util.ArrayList;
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
        boolean list = true;
        int index = 0;
        for (Object key : children.keySet())
            list &= key.equals(String.valueOf(index++));
        if (list) {
            List<Object> values = new ArrayList<Object>();
            for (Object child : children.values())
                values.add(export(child));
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
