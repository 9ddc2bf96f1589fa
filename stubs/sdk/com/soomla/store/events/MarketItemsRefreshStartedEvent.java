// Replacement for the Soomla store's MarketItemsRefreshStartedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class MarketItemsRefreshStartedEvent
{
}
