// Stand-in for GCM's GcmPubSub (GCM is a push server that can't be had): checks the topic's form and
// keeps the subscription.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub
{
    private static final GcmPubSub s_instance = new GcmPubSub();

    // token and topic of each subscription
    private final Set<String> m_subscriptions = new HashSet<String>();

    public static GcmPubSub getInstance(Context context)
    {
        return s_instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
    {
        if (registrationToken == null || registrationToken.isEmpty())
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}"))
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        m_subscriptions.add(registrationToken + " " + topic);
    }
}
