/*
 * Drives FlurryItem and checks FlurryAgent's private static fields, read by name through agent(),
 * after each call. That state is static and outlives a test. So the @Before step switches event
 * logging back on and empties the recorded lists and open timed events. The session test counts
 * relative to a baseline rather than from zero.
 */
package net.brineza.plugins.flurry;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.brineza.RunningApp;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FlurryItemTest extends RunningApp
{
    /**
     * Reads a static field of FlurryAgent by name, so null is passed as the instance.
     */
    private static Object agent(String name) throws Exception
    {
        return field(null, FlurryAgent.class, name);
    }

    @Before
    public void forgetEarlierEvents() throws Exception
    {
        // The event test turns event logging off, and without this that setting would carry into
        // the next test.
        FlurryAgent.setLogEvents(true);
        for (String name : new String[] {"s_events", "s_endedEvents", "s_errors"})
            ((List<?>) agent(name)).clear();
        ((Map<?, ?>) agent("s_openTimedEvents")).clear();
    }

    @Test
    public void creationSetsLoggingAndStartsTheAgent() throws Exception
    {
        // Logging is switched on first so the second item can be seen turning it off: with 3 as
        // the last constructor argument it stays on, with 10 it ends up false.
        FlurryAgent.setLogEnabled(true);
        new FlurryItem(1, "key-1", false, 3);
        assertEquals("key-1", agent("s_apiKey"));
        assertEquals(3, agent("s_logLevel"));
        assertEquals(true, agent("s_logEnabled"));
        new FlurryItem(2, "key-2", false, 10);
        assertEquals("key-2", agent("s_apiKey"));
        assertEquals(false, agent("s_logEnabled"));
    }

    @Test
    public void eventsTimedEventsAndErrorsAreRecordedWhileEventLoggingIsOn() throws Exception
    {
        FlurryItem item = new FlurryItem(3, "key", false, 2);
        item.logEvent("plain");
        item.logEvent("one", "level", "2");
        item.logEvent("many", Collections.singletonMap("score", "9"));
        item.logTimedEvent("round");
        item.logTimedEvent("boss", "name", "troll");
        item.logTimedEvent("shop", Collections.singletonMap("coins", "5"));
        // Ending a timed event removes it from the open map and records it with the end parameters
        // merged into the start ones, so boss ends as {name=troll, won=yes} while shop stays open.
        item.endTimedEvent("round");
        item.endTimedEvent("boss", Collections.singletonMap("won", "yes"));
        item.logError("Crash", "out of nuts");
        // From here on neither events nor errors are recorded, which is why unseen and Unseen
        // appear in no list below.
        item.setEventLoggingEnabled(false);
        item.logEvent("unseen");
        item.logError("Unseen", "error");
        assertEquals("[plain {}, one {level=2}, many {score=9}, round {} timed, boss {name=troll} timed, shop {coins=5} timed]",
                agent("s_events").toString());
        assertEquals("{shop={coins=5}}", agent("s_openTimedEvents").toString());
        assertEquals("[round {}, boss {name=troll, won=yes}]", agent("s_endedEvents").toString());
        assertEquals("[Crash: out of nuts]", agent("s_errors").toString());
    }

    @Test
    public void sessionsStartAndEndOnceAndFollowTheActivityWithAutostart() throws Exception
    {
        FlurryItem manual = new FlurryItem(4, "key", false, 2);
        // Ends any session still open so the baseline counters are read with none running.
        manual.endSession();
        int started = (Integer) agent("s_sessions"), ended = (Integer) agent("s_endedSessions");
        // Starting twice and ending twice each count once, so both counters grow by exactly 1 for
        // this item.
        manual.startSession();
        manual.startSession();
        assertEquals(true, FlurryAgent.isSessionActive());
        manual.endSession();
        manual.endSession();
        controller.pause().resume();
        assertEquals(false, FlurryAgent.isSessionActive());
        assertEquals(started + 1, agent("s_sessions"));
        assertEquals(ended + 1, agent("s_endedSessions"));

        // With autostart the item follows the activity: the session is active after resume and
        // ends on stop and destroy, adding one more to each counter.
        new FlurryItem(5, "key", true, 2);
        controller.pause().resume();
        assertEquals(true, FlurryAgent.isSessionActive());
        controller.pause().stop().destroy();
        assertEquals(false, FlurryAgent.isSessionActive());
        assertEquals(started + 2, agent("s_sessions"));
        assertEquals(ended + 2, agent("s_endedSessions"));
    }

    @Test
    public void userDataAndAppVersionAreKept() throws Exception
    {
        FlurryItem item = new FlurryItem(6, "key", false, 2);
        item.setUserId("user-6");
        item.setUserAge(33);
        item.setUserGender(true);
        item.setAppVersion("2.1");
        assertEquals("user-6", agent("s_userId"));
        assertEquals(33, agent("s_age"));
        // The gender flag is stored as a byte: true gives 1 and false gives 0.
        assertEquals((byte) 1, agent("s_gender"));
        assertEquals("2.1", agent("s_versionName"));
        item.setUserGender(false);
        assertEquals((byte) 0, agent("s_gender"));
    }
}
