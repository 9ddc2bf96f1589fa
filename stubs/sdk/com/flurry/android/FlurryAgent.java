// Replacement for the Flurry SDK's FlurryAgent (no served version has the calls the project makes):
// keeps its API key, log level and whether logging and event logging are on; records events, timed
// events (open until ended), ended ones and errors, and writes them to the log, while event logging
// is on; keeps the session state, the number of sessions started and ended, and the user's id, age, gender and the app
// version. Nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private static String s_apiKey;
    private static int s_logLevel = Log.WARN;
    private static boolean s_logEnabled = true;
    private static boolean s_logEvents = true;
    private static final List<String> s_events = new ArrayList<String>();
    private static final Map<String, Map<String, String>> s_openTimedEvents = new LinkedHashMap<String, Map<String, String>>();
    private static final List<String> s_endedEvents = new ArrayList<String>();
    private static final List<String> s_errors = new ArrayList<String>();
    private static boolean s_sessionActive;
    private static int s_sessions;
    private static int s_endedSessions;
    private static String s_userId;
    private static int s_age;
    private static byte s_gender = -1;
    private static String s_versionName;

    public static String getReleaseVersion()
    {
        // This is a fixed string, unlike Flurry's, which returns the SDK's own release version.
        return "replacement 1.0";
    }

    public static synchronized void init(Context context, String apiKey)
    {
        // This only keeps the key and starts nothing, unlike Flurry, which sets up its agent to
        // report to its servers.
        s_apiKey = apiKey;
    }

    public static synchronized void setLogEnabled(boolean enabled)
    {
        s_logEnabled = enabled;
    }

    public static synchronized void setLogLevel(int logLevel)
    {
        s_logLevel = logLevel;
    }

    public static synchronized void setLogEvents(boolean logEvents)
    {
        s_logEvents = logEvents;
    }

    public static void logEvent(String eventId)
    {
        logEvent(eventId, Collections.<String, String>emptyMap(), false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, boolean timed)
    {
        logEvent(eventId, Collections.<String, String>emptyMap(), timed);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed)
    {
        if (!s_logEvents)
            return;
        // Events are only kept in these process lists and written to the log, never uploaded as
        // Flurry does.
        record(s_events, eventId + " " + parameters + (timed ? " timed" : ""));
        if (timed)
            s_openTimedEvents.put(eventId, new LinkedHashMap<String, String>(parameters));
    }

    public static void endTimedEvent(String eventId)
    {
        endTimedEvent(eventId, Collections.<String, String>emptyMap());
    }

    public static synchronized void endTimedEvent(String eventId, Map<String, String> parameters)
    {
        if (!s_logEvents)
            return;
        Map<String, String> opened = s_openTimedEvents.remove(eventId);
        if (opened == null)
            return;
        opened.putAll(parameters);
        record(s_endedEvents, eventId + " " + opened);
    }

    public static synchronized void onError(String errorId, String message, Throwable exception)
    {
        if (s_logEvents)
            record(s_errors, errorId + ": " + message);
    }

    private static void record(List<String> list, String entry)
    {
        list.add(entry);
        if (s_logEnabled && Log.INFO >= s_logLevel)
            Log.i(TAG, entry);
    }

    public static synchronized boolean isSessionActive()
    {
        return s_sessionActive;
    }

    public static synchronized void onStartSession(Context context)
    {
        s_sessions++;
        s_sessionActive = true;
    }

    public static synchronized void onEndSession(Context context)
    {
        s_endedSessions++;
        s_sessionActive = false;
    }

    public static synchronized void setUserId(String userId)
    {
        // This is only stored and never sent, unlike Flurry, which reports it with session data.
        s_userId = userId;
    }

    public static synchronized void setAge(int age)
    {
        s_age = age;
    }

    public static synchronized void setGender(byte gender)
    {
        s_gender = gender;
    }

    public static synchronized void setVersionName(String versionName)
    {
        s_versionName = versionName;
    }
}
