// Stand-in for the Facebook SDK's internal Utility (a sign-in service, not rebuilt).
package com.facebook.internal;

import java.util.Collection;

public final class Utility
{
    // whether every item of subset is in superset; an empty subset is in any superset
    public static <T> boolean isSubset(Collection<T> subset, Collection<T> superset)
    {
        if (superset == null || superset.isEmpty())
            return subset == null || subset.isEmpty();
        return subset == null || superset.containsAll(subset);
    }
}
