/*
 * Tests run a Facebook plugin item with id 8 through real login flows inside Robolectric.
 * answerLogin takes the login activity the app started, builds it, clicks declined permissions and
 * then a button, and feeds its result back to the main activity. Engine calls are checked through
 * the calls() strings. The read and publish permission lists come from NativeSide answers. Setup
 * logs out the shared LoginManager first, so that a token from an earlier test cannot open a
 * session. The tests cover opening a session with or without UI, graph requests and their
 * permission prompts, token and permission getters, user details, and the key hash.
 */
package net.brineza.plugins.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;

import com.facebook.FacebookActivity;

import com.facebook.login.LoginManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import net.brineza.RunningApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.engine.NativeSide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookItemTest extends RunningApp
{
    private FacebookItem item;

    @Before
    public void createItem()
    {
        // LoginManager is a process-wide singleton, so a login left by another test would
        // otherwise carry over.
        LoginManager.getInstance().logOut();
        // as Android does, starting an activity that the manifest doesn't declare fails
        shadowOf(app).checkActivities(true);
        NativeSide.answer("getReadPermissions", new String[] {"public_profile", "email"});
        NativeSide.answer("getPublishPermissions", new String[] {"publish_actions"});
        item = new FacebookItem(8, "app-id");
    }

    // the login screen that the app opened: the user clears the declined permissions and presses a button
    private Intent answerLogin(String button, String... declined)
    {
        idle();
        // Only the next started-for-result intent is taken, so each call answers exactly one login
        // screen.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, login).setup().get();
        // Declined permissions are clicked before the button so they are left out of the grant.
        for (String permission : declined)
            find(screen, permission).performClick();
        find(screen, button).performClick();
        assertTrue(screen.isFinishing());
        // Passes the login screen's own result code and data back, as Android would on finishing.
        shadowOf(activity).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return login;
    }

    private static View find(Activity screen, String text)
    {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view showing the text; if none shows it, get(0) throws and fails the
        // test.
        return found.get(0);
    }

    private void logIn(String... declined)
    {
        // Shared login used by several tests: opens with UI, accepts, and drains the calls.
        item.openSession(true);
        answerLogin("Log in", declined);
        calls();
    }

    private static HashMap<String, String> params(String key, String value)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    @Test
    public void openSessionWithUiSucceedsCancelsOrFails()
    {
        item.openSession(true);
        Intent login = answerLogin("Log in", "email");
        assertArrayEquals(new String[] {"public_profile", "email"}, login.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS));
        // Opening reports state 4, success reports state 1, and the login call carries the granted
        // list and then the declined list.
        assertEquals("[onSessionStateChanged(8, 4), getReadPermissions(8), onSessionStateChanged(8, 1), "
                + "onLoginSucceeded(8, [public_profile], [email])]", calls());

        item.closeSession();
        assertNull(item.getAccessToken());
        item.openSession(true);
        // Cancel shows up below as state 5, without a login callback.
        answerLogin("Cancel");
        item.openSession(true);
        // Facebook's server fails the login
        idle();
        // A RESULT_OK whose data carries EXTRA_ERROR reports state 3 and passes the message to
        // onLoginFailed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));
        idle();
        assertEquals("[onSessionStateChanged(8, 4), getReadPermissions(8), onSessionStateChanged(8, 5), "
                + "onSessionStateChanged(8, 4), getReadPermissions(8), onSessionStateChanged(8, 3), onLoginFailed(8, network down)]", calls());
    }

    @Test
    public void openSessionWithoutUiUsesOnlyACachedToken()
    {
        item.openSession(false);
        // Without UI and without a cached token, nothing at all is reported.
        assertEquals("[]", calls());
        logIn("email");
        FacebookItem later = new FacebookItem(9, "app-id");
        // The second item reuses the token cached by the first login, so it reads no permissions
        // and shows no login screen.
        later.openSession(false);
        assertEquals("[onSessionStateChanged(9, 1), onLoginSucceeded(9, [public_profile], [email]), onSessionStateChanged(9, 1)]", calls());
    }

    @Test
    public void graphRequestsNeedASessionAndItsPermissions()
    {
        item.getGraphRequest("me/friends", params("limit", "5"));
        item.postGraphRequest("me/feed", params("message", "hi"));
        // Without a session both requests finish at once with code 2 and no data.
        assertEquals("[onGetGraphRequestFinished(8, me/friends, 2, null), onPostGraphRequestFinished(8, me/feed, 2, null)]", calls());

        NativeSide.answer("getReadPermissions", new String[] {"public_profile"});
        logIn();
        item.getGraphRequest("me/friends", params("limit", "5"));
        idle();
        // The test's graph server echoes path, method and parameters, which the item forwards as
        // JSON with code 0.
        assertEquals("[getReadPermissions(8), onGetGraphRequestFinished(8, me/friends, 0, "
                + "{\"path\":\"me\\/friends\",\"method\":\"GET\",\"parameters\":{\"limit\":\"5\"}})]", calls());

        item.postGraphRequest("me/feed", params("message", "hi"));
        // A post needs publish permissions, so it starts a second login screen that asks for
        // publish_actions.
        Intent login = answerLogin("Log in");
        assertArrayEquals(new String[] {"publish_actions"}, login.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS));
        assertEquals("[getPublishPermissions(8), onPostGraphRequestFinished(8, me/feed, 0, "
                + "{\"path\":\"me\\/feed\",\"method\":\"POST\",\"parameters\":{\"message\":\"hi\"}})]", calls());

        NativeSide.answer("getPublishPermissions", new String[] {"manage_pages"});
        item.postGraphRequest("me/feed", params("message", "hi"));
        // The permission answer now differs and the prompt is cancelled, so the post ends with
        // code 3.
        answerLogin("Cancel");
        assertEquals("[getPublishPermissions(8), onPostGraphRequestFinished(8, me/feed, 3, null)]", calls());
    }

    @Test
    public void userDetailsTokenPermissionsAndKeyHash() throws Exception
    {
        assertNull(item.getAccessToken());
        assertNull(item.getGrantedPermissions());
        assertNull(item.getDeniedPermissions());
        // With no session, fetchUserDetails reports nothing even after idling.
        item.fetchUserDetails();
        idle();
        assertEquals("[]", calls());

        logIn("email");
        assertEquals(32, item.getAccessToken().length());
        assertArrayEquals(new String[] {"public_profile"}, item.getGrantedPermissions());
        assertArrayEquals(new String[] {"email"}, item.getDeniedPermissions());
        item.fetchUserDetails();
        idle();
        String call = calls();
        // The reply lists the requested fields along with a 15-digit user id.
        assertEquals(true, call.matches("\\[onUserDetailsReceived\\(8, \\{fields=first_name, last_name,id, locale, picture, timezone, "
                + "gender, is_verified, id=\\d{15}\\}\\)\\]"));

        Signature signature = new Signature(new byte[] {1, 2, 3, 4});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
        // SHA is SHA-1 here; java.util.Base64 adds no line break, so the trailing "\n" is appended
        // to match the item's output.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray())) + "\n";
        assertEquals(expected, item.getKeyHash());
    }
}
