/*
 * Wraps the Flurry analytics agent for native callers. The constructor configures logging and
 * initialises the agent with an API key, and the other methods forward events, timed events, user
 * attributes and session control to FlurryAgent static calls, logging them through the base class.
 * When sessionAutostart is set, the plugin lifecycle drives the session: resume starts it, while
 * pause and destroy end it. Session start and end check isSessionActive first, so repeated calls
 * from the lifecycle and from native code neither double-start nor double-end a session.
 */
package net.brineza.plugins.flurry;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FlurryItem extends AbstractPluginItem
{

    /**
     * Fixed at construction; decides whether lifecycle callbacks open and close sessions.
     */
    private boolean sessionAutostart;

/////////////////////////////////////////////////////////////////////////////////////////

    public FlurryItem(long nativeReference, String apiKey, boolean sessionAutostart, int logLevel) {
        super(nativeReference);

        this.sessionAutostart = sessionAutostart;

        log("Init Flurry item: " + apiKey + " with Flurry SDK version: " + com.flurry.android.FlurryAgent.getReleaseVersion());

        // A logLevel of 10 switches agent logging off entirely; any other value is passed through
        // as the agent's log level.
        if (logLevel == 10) {
            FlurryAgent.setLogEnabled(false);
        }
        else
        {
            FlurryAgent.setLogLevel(logLevel);
        }
        FlurryAgent.init(Utils.getQtActivity().getApplicationContext(), apiKey);
    }


/////////////////////////////////////////////////////////////////////////////////////////

    public void logEvent(String name) {
        log("logEvent: " + name);

        FlurryAgent.logEvent(name);
    }

    public void logError(String errorName, String message) {
        // Reported without a Throwable, so only the name and message reach Flurry.
        FlurryAgent.onError(errorName, message, (Throwable) null);
    }

    public void logEvent(String name, String paramName, String paramValue) {
        log("logEventWithParam: " + name + ", " + paramName + "=" + paramValue);

        // A single pair is wrapped in a one-entry map, e.g. ("level", "3") becomes {level=3}.
        FlurryAgent.logEvent(name, Collections.singletonMap(paramName, paramValue) );
    }

    public void logEvent(String name, Map<String, String> params) {
        log("logEventWithParams: " + name + ", " + params);

        FlurryAgent.logEvent(name, params);
    }

    public void logTimedEvent(String name) {
        log("logTimedEvent: " + name);

        // The true flag starts a timer that runs until endTimedEvent is called with the same name.
        FlurryAgent.logEvent(name, true);
    }

    public void logTimedEvent(String name, String paramName, String paramValue) {
        log("logTimedEventWithParam: " + name + ", " + paramName + "=" + paramValue);

        FlurryAgent.logEvent(name, Collections.singletonMap(paramName, paramValue), true );
    }

    public void logTimedEvent(String name, Map<String, String> params) {
        log("logTimedEventWithParams: " + name + ", " + params);

        FlurryAgent.logEvent(name, params, true);
    }

    public void endTimedEvent(String name) {
        log("endTimedEvent: " + name);

        FlurryAgent.endTimedEvent(name);
    }

    /**
     * Params given here are attached when the timed event ends.
     */
    public void endTimedEvent(String name, Map<String, String> params) {
        log("endTimedEventWithParams: " + name + ", " + params);

        FlurryAgent.endTimedEvent(name, params);
    }

    public void startSession() {

        // The guard makes a second start while a session runs a no-op, e.g. a resume that follows
        // a manual startSession.
        if (!FlurryAgent.isSessionActive()) {
            log("startSession");

            FlurryAgent.onStartSession(Utils.getQtActivity().getApplicationContext());
        }
    }

    public void endSession() {

        // Ending with no active session does nothing, so a pause followed by destroy ends the
        // session only once.
        if (FlurryAgent.isSessionActive()) {
            log("endSession");

            FlurryAgent.onEndSession(Utils.getQtActivity().getApplicationContext());
        }
    }

    public void setUserId(String userId) {
        log("setUserId:" + userId);

        FlurryAgent.setUserId(userId);
    }

    public void setUserAge(int age) {
        log("setUserAge:" + age);

        FlurryAgent.setAge(age);
    }

    public void setUserGender(boolean male) {
        log("setUserGender: isMale:" + male);

        // Maps the boolean to the byte codes sent to Flurry: true to 1, false to 0.
        if (male) {
            FlurryAgent.setGender((byte) 1);
        }
        else {
            FlurryAgent.setGender((byte) 0);
        }
    }

    public void setEventLoggingEnabled(boolean enabled) {
        FlurryAgent.setLogEvents(enabled);
    }

    public void setAppVersion(String version) {
        FlurryAgent.setVersionName(version);
    }

/////////////////////////////////////////////////////////////////////////////////////////
// Lifecycle Handling
/////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public void onPluginCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPluginResume() {

        // Acts only with sessionAutostart; otherwise sessions are left to explicit startSession
        // and endSession calls.
        if (sessionAutostart)
        {
            log("Auto-resume session...");
            startSession();
        }
    }

    @Override
    public void onPluginPause() {

        if (sessionAutostart)
        {
            log("Auto-pause session...");
            endSession();
        }
    }

    @Override
    public void onPluginDestroy() {

        // Base teardown runs first, and the session is closed after it.
        super.onPluginDestroy();

        if (sessionAutostart)
        {
            log("Auto-destroy session...");
            endSession();
        }
    }

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
