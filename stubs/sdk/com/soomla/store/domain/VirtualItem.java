// Replacement for the Soomla store's VirtualItem (Soomla is not served): anything the store holds a
// balance of.
package com.soomla.store.domain;

public abstract class VirtualItem
{
    private final String m_name;
    private final String m_description;
    private final String m_itemId;

    public VirtualItem(String name, String description, String itemId)
    {
        m_name = name;
        m_description = description;
        m_itemId = itemId;
    }

    public String getItemId()
    {
        return m_itemId;
    }
}
