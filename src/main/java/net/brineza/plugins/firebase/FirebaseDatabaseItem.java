/*
 * Wraps the Firebase Realtime Database for a native counterpart: one-shot reads, writes and live
 * value listeners on either a public path or the signed-in user's path "users/<uid>/<key>".
 * Results return asynchronously through readCompleted and writeCompleted, which echo a
 * caller-supplied pointer so native code can match replies to requests. Live listeners are kept in
 * two maps keyed by key so they can be detached later, and the user path is rebuilt from the
 * current uid on every call. If the database or auth cannot be resolved, m_dbAvailable is false
 * and every operation returns at once with no callback.
 */
package net.brineza.plugins.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseDatabaseItem extends AbstractPluginItem
{
    private FirebaseDatabase m_database;
    /**
     * Public-path listeners keyed by the exact key given to addValueChangedListener, one map entry
     * per key.
     */
    private HashMap<String, ValueEventListener> m_eventListeners;
    /**
     * User-path listeners keyed by the key alone, not by uid, so the entry does not record which
     * user added it.
     */
    private HashMap<String, ValueEventListener> m_privateEventListeners;
    private FirebaseAuth m_auth;
    /**
     * Static and shared by every instance, because setPersistenceEnabled must run before any other
     * use of the database. Only the first item's isPersistent takes effect; for example, a later
     * item passing false after one passed true is logged and ignored.
     */
    private static boolean s_dbConfigured = false;
    /**
     * When false, the maps, m_database and m_auth stay null, so every method must test this before
     * touching them.
     */
    private final boolean m_dbAvailable;

    public FirebaseDatabaseItem(long native_id, boolean isPersistent, String configId) {
        super(native_id);
        FirebaseDatabase database = null;
        FirebaseAuth auth = null;
        try {
            FirebaseApp configApp = FirebaseConfigItem.getFirebaseApp(configId);
            database = FirebaseDatabase.getInstance(configApp);
            auth = FirebaseAuth.getInstance(configApp);
        } catch (DatabaseException | IllegalStateException ignored) {
            Log.w("Firebase Plugin", "Could not initialize Firebase Database - please update google-services.json or check your FirebaseConfig values.");
        }
        // Either lookup failing counts as unavailable, because user-path operations need auth.
        if (database == null || auth == null) {
            m_dbAvailable = false;
            return;
        }
        m_dbAvailable = true;
        if(!s_dbConfigured) {
            database.setPersistenceEnabled(isPersistent);
            s_dbConfigured = true;
        } else {
            Log.w("Firebase Plugin", "Firebase Database is already configured - can not change persistenceEnabled to " + isPersistent);
        }
        m_eventListeners = new HashMap<String, ValueEventListener>();
        m_privateEventListeners = new HashMap<String, ValueEventListener>();
        m_database = database;
        m_auth = auth;
        log("FirebaseItem initialized");
    }

    /**
     * A key with no stored listener is ignored, and the map entry is removed only after Firebase
     * detaches the listener.
     */
    void removeValueChangedListener(String key, final boolean isPublic) {
        if (!m_dbAvailable) {
            return;
        }

        if(isPublic) {
            if(m_eventListeners.containsKey(key)) {
                ValueEventListener listener = m_eventListeners.get(key);
                DatabaseReference ref = m_database.getReference(key);
                if(ref != null) {
                    ref.removeEventListener(listener);
                    m_eventListeners.remove(key);
                }
            }
        } else {
            if(m_privateEventListeners.containsKey(key)) {
                ValueEventListener listener = m_privateEventListeners.get(key);
                FirebaseUser loggedInUser = m_auth.getCurrentUser();
                // The path is rebuilt from the current uid, so this requires the same user who
                // added the listener to still be signed in; else the listener stays registered.
                if(loggedInUser == null) {
                    Log.e("Firebase Plugin", "Could not remove user-value listener: Not authenticated!");
                    return;
                }
                DatabaseReference ref = m_database.getReference("users").child(loggedInUser.getUid()).child(key);
                if(ref != null) {
                    ref.removeEventListener(listener);
                    m_privateEventListeners.remove(key);
                }
            }
        }
    }

    /**
     * For the user path with no signed-in user, this logs and returns without a native callback or
     * map entry.
     */
    void addValueChangedListener(final String key, final boolean isPublic) {
        if (!m_dbAvailable) {
            return;
        }

        DatabaseReference ref = null;
        if(!isPublic) {
            FirebaseUser loggedInUser = m_auth.getCurrentUser();
            if(loggedInUser != null) {
                ref = m_database.getReference("users").child(loggedInUser.getUid()).child(key);
            } else {
                Log.e("Firebase Plugin", "Could not add user-value listener: Not authenticated!");
            }
        } else {
            ref = m_database.getReference(key);
        }

        if(ref != null) {
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Utils.log(LOG_TAG,"Value Changed Listener got snapshot: " + dataSnapshot.toString());
                    // Live updates are marked real-time and carry callback pointer 0, since they
                    // are not tied to one request.
                    processDataSnapshot(m_nativeRef, dataSnapshot, true, isPublic, 0);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Utils.loge(LOG_TAG, error.getMessage());
                }
            };
            ref.addValueEventListener(listener);
            if(isPublic)
                m_eventListeners.put(key,listener);
            else
                m_privateEventListeners.put(key,listener);
        }
    }

    /**
     * Reads once and replies through readCompleted with dataDelegate echoed back; a missing user
     * or a cancelled read replies with success false and a null value.
     */
    void getValue(final String key, Map<String,Object> queryParams, final boolean isPublic, final long dataDelegate) {
        if (!m_dbAvailable) {
            return;
        }

        Query ref = null;
        FirebaseUser loggedInUser = m_auth.getCurrentUser();
        if(!isPublic) {
            if(loggedInUser != null) {
                ref = m_database.getReference("users").child(loggedInUser.getUid()).child(key);
            } else {
                Log.e("Firebase Plugin", "Could not retrieve user-value: Not authenticated!");
                FirebaseDatabaseItem.readCompleted(m_nativeRef, false, key, null, false, isPublic, dataDelegate);
                return;
            }
        } else {
            ref = m_database.getReference(key);
        }

        // update ref with query params, if available
        ref = updateQueryWithParams(ref, queryParams);

        if(ref != null) {
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    processDataSnapshot(m_nativeRef, dataSnapshot, false, isPublic, dataDelegate);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.e("Firebase Plugin", "Could not retrieve value: " + databaseError.toString());
                    FirebaseDatabaseItem.readCompleted(m_nativeRef, false, key, null, false, isPublic, dataDelegate);
                }
            });
        }
    }

    /**
     * Applies orderBy options first, then range filters, then limits. Presence alone enables
     * orderByKey, orderByValue and orderByPriority, while orderByChild uses the value's string
     * form. For example, {"orderByChild":"score","startAt":100,"limitToFirst":5} becomes
     * orderByChild("score").startAt(100.0).limitToFirst(5).
     */
    private Query updateQueryWithParams(Query ref, Map<String,Object> queryParams) {
        if(queryParams != null) {

            Log.d(LOG_TAG, "FB DB query params: " + queryParams.toString());

            Object queryParam = queryParams.get("orderByKey");
            if(queryParam != null)
                ref = ref.orderByKey();

            queryParam = queryParams.get("orderByValue");
            if(queryParam != null)
                ref = ref.orderByValue();

            queryParam = queryParams.get("orderByPriority");
            if(queryParam != null)
                ref = ref.orderByPriority();

            queryParam = queryParams.get("orderByChild");
            if(queryParam != null)
                ref = ref.orderByChild(queryParam.toString());

            // startAt, endAt, equalTo...
            queryParam = queryParams.get("startAt");
            ref = callFilterMethod(ref, "startAt", queryParam);

            queryParam = queryParams.get("endAt");
            ref = callFilterMethod(ref, "endAt", queryParam);

            queryParam = queryParams.get("equalTo");
            ref = callFilterMethod(ref, "equalTo", queryParam);

            queryParam = queryParams.get("limitToFirst");
            // Limits apply only to Number values, truncated to int; values of other types are
            // skipped.
            if(queryParam instanceof Number)
                ref = ref.limitToFirst(((Number)queryParam).intValue());

            queryParam = queryParams.get("limitToLast");
            if(queryParam instanceof Number)
                ref = ref.limitToLast(((Number)queryParam).intValue());
        }
        return ref;
    }

    /**
     * Picks the Query overload by reflection from the value's type. A Number maps to the double
     * form; Method.invoke widens it, so Integer 5 becomes startAt(5.0). A map
     * {"value":"a","key":"k"} calls startAt("a","k"). Unsupported types leave ref unchanged.
     */
    private Query callFilterMethod(Query ref, String methodName, Object paramValue) {
        if(paramValue != null) {
            // construct parameters and paramTypes array
            Class[] paramTypes = null;
            Object[] paramValues = {paramValue};

            // filter value is either a plain value or a map {"value": ..., "key": String}

            if(paramValue instanceof Number) {
                paramTypes = new Class[]{double.class};
            } else if(paramValue instanceof Boolean) {
                paramTypes = new Class[]{boolean.class};
            } else if(paramValue instanceof String) {
                paramTypes = new Class[]{String.class};
            } else if(paramValue instanceof Map) {
                Map paramMap = (Map) paramValue;
                Object key = paramMap.get("key");
                // The key is optional, but the two-argument overload is still chosen, with a null
                // key when none is given.
                paramValues = new Object[] {paramMap.get("value"), key != null ? key.toString() : null};
                if(paramMap.get("value") instanceof Number) {
                    paramTypes = new Class[]{double.class, String.class};
                } else if(paramMap.get("value") instanceof Boolean) {
                    paramTypes = new Class[]{boolean.class, String.class};
                } else if(paramMap.get("value") instanceof String) {
                    paramTypes = new Class[]{String.class, String.class};
                }
            }

            if(paramTypes != null) {
                try {
                    // Any lookup or invoke exception is caught below and logged, and the query is
                    // returned without that filter.
                    Method filterMethod = ref.getClass().getMethod(methodName, paramTypes);
                    ref = (Query) filterMethod.invoke(ref, paramValues);
                } catch (Exception e) {
                    Utils.log(LOG_TAG, "could not find Query filter method: " + methodName);
                }
            }
        }
        return ref;
    }

    /**
     * Each write reports its outcome through writeCompleted with callbackPtr, carrying Firebase's
     * error message on failure.
     */
    private void setRefValue(DatabaseReference ref, Object value, final long callbackPtr) {
        // for convenience, natively an Object[] array is transfered; Firebase uses a list, so convert it
        if(value instanceof Object[]) {
            // For example, native {1, "a"} is written as the list [1, "a"], which Firebase stores
            // under child keys "0" and "1".
            value = Arrays.asList((Object[])value);
        }

        ref.setValue(value, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Log.e("Firebase Plugin", "Could not write: " + databaseError.getMessage());
                    FirebaseDatabaseItem.writeCompleted(m_nativeRef, false, databaseError.getMessage(), callbackPtr);
                } else {
                    log("write successful");
                    FirebaseDatabaseItem.writeCompleted(m_nativeRef, true, "Wrote to Firebase DB successfully.", callbackPtr);
                }
            }
        });
    }

    /**
     * With no signed-in user, this fails at once through writeCompleted instead of writing a
     * public path.
     */
    void setUserValue(final String key, Object value, final long callbackPtr) {
        if (!m_dbAvailable) {
            return;
        }

        FirebaseUser loggedInUser = m_auth.getCurrentUser();
        if(loggedInUser != null) {
            setRefValue(m_database.getReference("users").child(loggedInUser.getUid()).child(key),value, callbackPtr);
        } else {
            Log.e("Firebase Plugin", "Could not set user-value: Not authenticated!");
            FirebaseDatabaseItem.writeCompleted(m_nativeRef, false, "Not authenticated", callbackPtr);
        }
    }

    /**
     * The key is used as an absolute path from the database root.
     */
    void setValue(final String key, Object value, final long callbackPtr) {
        if (!m_dbAvailable) {
            return;
        }
        setRefValue(m_database.getReference(key), value, callbackPtr);
    }

    private static void processDataSnapshot(final long nativeRef, final DataSnapshot dataSnapshot, final boolean isRealTime, final boolean isPublic, final long callbackPtr) {
        // Firebase returns a List when child keys are integers, with null at each missing index.
        // It is converted to Object[] because the native side expects arrays, each child at the
        // index that its key gives.
        Object ret = dataSnapshot.getValue(false);
        // Check if we have received a list
        if(ret instanceof List) {
            Object[] array = new Object[((List) ret).size()];
            for(DataSnapshot ds : dataSnapshot.getChildren()) {
                // For example, children "0" and "2" give a list of size 3, which becomes [v0,
                // null, v2]; each element keeps Firebase's nested types.
                array[Integer.parseInt(ds.getKey())] = ds.getValue();
            }
            ret = array;
        }
        Utils.log("FirebaseDatabaseItem", "value " + ret);


        if (ret == null) {
            Log.w("Firebase Plugin", "Firebase Database: Query returned nothing!");
        }
        // The reported key is the snapshot's last path segment, so a user-path read reports its
        // key, not the "users/<uid>" prefix; a null value counts as a failed read.
        FirebaseDatabaseItem.readCompleted(nativeRef, ret != null, dataSnapshot.getKey(), ret, isRealTime, isPublic, callbackPtr);
    }

    private static native void readCompleted(long nativeRef, boolean success, String key, Object value, boolean isRealTime, boolean isPublic, long dataDelegate);
    private static native void writeCompleted(long nativeRef, boolean success, String message, long callbackPtr);

}
