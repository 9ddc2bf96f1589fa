// Replacement for the Soomla store's SoomlaStoreInitializedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class SoomlaStoreInitializedEvent
{
}
