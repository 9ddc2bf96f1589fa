// Stand-in for GCM's GcmReceiver (GCM is a push server that can't be had): the app's manifest
// receiver for GCM's broadcasts, which hands each one on to the app's service that handles the
// broadcast's action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent lookup = new Intent(intent.getAction()).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(lookup, 0);
        if (services.isEmpty())
            return;
        ComponentName service = new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name);
        context.startService(new Intent(intent).setComponent(service));
    }
}
