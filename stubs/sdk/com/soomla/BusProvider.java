// Replacement for Soomla's BusProvider (Soomla is not served): the store's event bus, an Otto bus
// (served) that takes posts from any thread.
package com.soomla;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider
{
    private static final Bus s_bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance()
    {
        return s_bus;
    }
}
