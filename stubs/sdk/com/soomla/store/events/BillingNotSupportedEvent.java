// Replacement for the Soomla store's BillingNotSupportedEvent (Soomla is not served): an event of its bus.
package com.soomla.store.events;

public class BillingNotSupportedEvent
{
}
