// Replacement for the Soomla store's MarketItem (Soomla is not served): a product of the app store.
package com.soomla.store.domain;

public class MarketItem
{
    private final String m_productId;
    private final double m_price;

    public MarketItem(String productId, double price)
    {
        m_productId = productId;
        m_price = price;
    }

    public String getProductId()
    {
        return m_productId;
    }

    public double getPrice()
    {
        return m_price;
    }
}
