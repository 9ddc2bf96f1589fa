// Replacement for the Soomla store's VirtualCategory (Soomla is not served): a named group of goods.
package com.soomla.store.domain;

import java.util.ArrayList;
import java.util.List;

public class VirtualCategory
{
    private final String m_name;
    private final List<String> m_goodsItemIds;

    public VirtualCategory(String name, List<String> goodsItemIds)
    {
        m_name = name;
        m_goodsItemIds = new ArrayList<String>(goodsItemIds);
    }
}
