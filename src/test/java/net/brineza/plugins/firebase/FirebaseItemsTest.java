/*
 * Tests exercise the Firebase config, auth, database and storage plugin items against the running
 * app and the engine calls recorded by NativeSide. Each test builds its own named app through
 * configure(), so users, data and settings stay apart between tests. Items with a numeric id are
 * then created on that app's name. Asynchronous results arrive only after idle(), and the tests
 * compare the calls() strings that follow. Some checks need no idle because the item refuses at
 * once. logoutUser and sendPasswordResetMail are called by name through invoke.
 */
package net.brineza.plugins.firebase;

import net.brineza.RunningApp;

import stubs.engine.NativeSide;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class FirebaseItemsTest extends RunningApp
{
    /**
     * Counter behind configure(): app-1, app-2, … so no two tests share an app name.
     */
    private static int s_apps;

    // a new app configured through the config item, as the engine does
    private static String configure(String storageBucket)
    {
        // The only argument is the storage bucket; a null bucket leaves storage unconfigured.
        String name = "app-" + ++s_apps;
        FirebaseConfigItem.initialize("key", "1:2:android:3", "https://db.example", "42", "project", storageBucket, name);
        return name;
    }

    private static Map<String, Object> map(Object... pairs)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // Reads keys and values in turn, so keys must be Strings and an odd count overflows the
        // array.
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void configMakesANamedAppOnce()
    {
        FirebaseConfigItem.initialize("key", "id", "url", "42", "project", "first-bucket", "config");
        // Reusing the name "config" keeps the first app, so its bucket stays "first-bucket".
        FirebaseConfigItem.initialize("key", "id", "url", "42", "project", "second-bucket", "config");
        assertEquals("first-bucket", FirebaseConfigItem.getFirebaseApp("config").getOptions().getStorageBucket());
        // An empty name also works and is looked up by that same empty name.
        FirebaseConfigItem.initialize("key", "id", "url", "42", "project", "default-bucket", "");
        assertEquals("default-bucket", FirebaseConfigItem.getFirebaseApp("").getOptions().getStorageBucket());
    }

    @Test
    public void authRegistersLinksLogsInAndOut() throws Exception
    {
        FirebaseAuthItem auth = new FirebaseAuthItem(1, configure(null));
        idle();
        // An empty email fails at once with "No email or password set!".
        auth.registerUser("", "secret");
        auth.loginUserAnonymously();
        idle();
        // The anonymous user's id is cut from the fourth call, setUserId(1, <id>), for later
        // checks.
        String uid = NativeSide.calls.get(3).replaceAll("setUserId\\(1, (.*)\\)", "$1");
        assertEquals("[userRegistered(1, false, No email or password set!), loggedIn(1, true, true, ), setEmail(1, null), "
                + "setUserId(1, " + uid + ")]", NativeSide.calls.subList(0, 4).toString());
        // The token reported for the user begins with the user id and a dot.
        assertEquals(true, NativeSide.calls.get(4).startsWith("setUserToken(1, " + uid + "."));
        calls();

        // Registering while signed in anonymously reports success, then the email, then loggedIn
        // with false in the third slot where the anonymous login had true.
        auth.registerUser("ann@example.org", "secret");
        idle();
        assertEquals(true, calls().contains("userRegistered(1, true, User successfully registered.), setEmail(1, ann@example.org), "
                + "loggedIn(1, true, false, )"));
        auth.registerUser("bob@example.org", "secret");
        auth.loginUser("ann@example.org", "secret");
        auth.loginUserAnonymously();
        auth.loginUserWithToken("token");
        // While signed in, every register or login is refused at once with "Already
        // authenticated!", so no idle is needed.
        assertEquals("[userRegistered(1, false, Already authenticated!), loggedIn(1, false, false, Already authenticated!), "
                + "loggedIn(1, false, false, Already authenticated!), loggedIn(1, false, false, Already authenticated!)]", calls());

        invoke(auth, "logoutUser");
        auth.loginUser("ann@example.org", "wrong");
        idle();
        assertEquals("[loggedIn(1, false, false, The password is invalid or the user does not have a password.)]", calls());
        auth.loginUser("ann@example.org", "secret");
        idle();
        // Logging back in as ann gives the anonymous id again, which shows that registering linked
        // the email to the anonymous account.
        assertEquals(true, calls().startsWith("[loggedIn(1, true, false, ), setEmail(1, ann@example.org), setUserId(1, " + uid + ")"));

        invoke(auth, "sendPasswordResetMail", "ann@example.org");
        // A known address reports true; an unknown one reports false with the server's message.
        invoke(auth, "sendPasswordResetMail", "nobody@example.org");
        idle();
        assertEquals("[passwordResetEmailSent(1, true, Password Recovery E-Mail Sent!), "
                + "passwordResetEmailSent(1, false, There is no user record corresponding to this identifier.)]", calls());

        invoke(auth, "logoutUser");
        auth.registerUser("bob@example.org", "secret");
        idle();
        String registered = calls();
        // When no user is signed in, loggedIn comes before userRegistered, so the check uses
        // startsWith for the first and contains for the second.
        assertEquals(registered, true, registered.startsWith("[loggedIn(1, true, false, ), setEmail(1, bob@example.org), setUserId(1, ")
                && registered.contains("userRegistered(1, true, User successfully registered.)"));

        invoke(auth, "logoutUser");
        auth.loginUserWithToken("custom-token");
        idle();
        // A token login has no email, so setEmail reports null.
        assertEquals(true, calls().startsWith("[loggedIn(1, true, false, ), setEmail(1, null), setUserId(1, "));
    }

    @Test
    public void databaseWritesReadsQueriesAndListens()
    {
        // Request ids 11 and 12 are echoed as the last argument of writeCompleted.
        FirebaseDatabaseItem database = new FirebaseDatabaseItem(2, true, configure(null));
        database.setValue("scores", map("ann", 5, "bob", 7, "cy", 3), 11);
        // The null inside the array is kept, and reads back as [a, null, c].
        database.setValue("list", new Object[] {"a", null, "c"}, 12);
        idle();
        assertEquals("[writeCompleted(2, true, Wrote to Firebase DB successfully., 11), "
                + "writeCompleted(2, true, Wrote to Firebase DB successfully., 12)]", calls());

        database.getValue("scores", null, true, 13);
        // Values ≥ 4 ordered by value are ann=5 and bob=7; limitToFirst 1 keeps ann=5.
        database.getValue("scores", map("orderByValue", true, "startAt", 4, "limitToFirst", 1), true, 14);
        // Ordered by key and ending at "bob": ann and bob.
        database.getValue("scores", map("orderByKey", true, "endAt", "bob"), true, 15);
        // equalTo takes both a value and a key, which match only bob=7.
        database.getValue("scores", map("orderByValue", true, "equalTo", map("value", 7, "key", "bob")), true, 16);
        // By value the order is cy=3, ann=5, bob=7; the last two are ann and bob.
        database.getValue("scores", map("orderByValue", true, "limitToLast", 2), true, 17);
        database.getValue("list", null, true, 18);
        // A missing path reports false with null data.
        database.getValue("nothing", null, true, 19);
        idle();
        assertEquals("[readCompleted(2, true, scores, {ann=5, bob=7, cy=3}, false, true, 13), "
                + "readCompleted(2, true, scores, {ann=5}, false, true, 14), "
                + "readCompleted(2, true, scores, {ann=5, bob=7}, false, true, 15), "
                + "readCompleted(2, true, scores, {bob=7}, false, true, 16), "
                + "readCompleted(2, true, scores, {ann=5, bob=7}, false, true, 17), "
                + "readCompleted(2, true, list, [a, null, c], false, true, 18), "
                + "readCompleted(2, false, nothing, null, false, true, 19)]", calls());

        database.addValueChangedListener("scores/ann", true);
        idle();
        database.setValue("scores", map("ann", 6), 20);
        idle();
        database.removeValueChangedListener("scores/ann", true);
        database.setValue("scores/ann", 8, 21);
        idle();
        // The listener reports 5 first and then 6 with id 0; after removal the write of 8 raises
        // no listener event.
        assertEquals("[readCompleted(2, true, ann, 5, true, true, 0), readCompleted(2, true, ann, 6, true, true, 0), "
                + "writeCompleted(2, true, Wrote to Firebase DB successfully., 20), writeCompleted(2, true, Wrote to Firebase DB successfully., 21)]", calls());
    }

    @Test
    public void userValuesNeedASignedInUser() throws Exception
    {
        String config = configure(null);
        // With no signed-in user, both the user write and the user read fail at once without
        // idling.
        FirebaseDatabaseItem database = new FirebaseDatabaseItem(3, false, config);
        database.setUserValue("name", "Ann", 31);
        database.getValue("name", null, false, 32);
        assertEquals("[writeCompleted(3, false, Not authenticated, 31), readCompleted(3, false, name, null, false, false, 32)]", calls());

        // A user who signs in on the same named app gives the database item access to user values.
        FirebaseAuthItem auth = new FirebaseAuthItem(4, config);
        auth.loginUserAnonymously();
        idle();
        calls();
        database.setUserValue("name", "Ann", 33);
        database.getValue("name", null, false, 34);
        idle();
        assertEquals("[writeCompleted(3, true, Wrote to Firebase DB successfully., 33), "
                + "readCompleted(3, true, name, Ann, false, false, 34)]", calls());

        // the user signs out before the listener on the user's value is removed
        database.addValueChangedListener("name", false);
        invoke(auth, "logoutUser");
        // The test passes as long as removal after sign-out throws nothing.
        database.removeValueChangedListener("name", false);
    }

    @Test
    public void storageUploadsWithProgressAndCancels() throws Exception
    {
        FirebaseStorageItem storage = new FirebaseStorageItem(5, configure("bucket"));
        // 600 KiB is 614400 bytes, reported in 262144-byte steps: 262144, 524288, then 614400.
        storage.uploadFile(51, new byte[600 * 1024], "pictures/a.bin");
        idle();
        String url = NativeSide.calls.get(3).replaceAll("uploadFinished\\(51, true, (.*)\\)", "$1");
        assertEquals("[uploadProgress(51, 262144, 614400), uploadProgress(51, 524288, 614400), uploadProgress(51, 614400, 614400), "
                + "uploadFinished(51, true, " + url + ")]", calls());
        // The reported URL points to a local file whose length is the uploaded size.
        assertEquals(600 * 1024, new java.io.File(android.net.Uri.parse(url).getPath()).length());

        FirebaseStorageItem.Upload upload = storage.uploadFile(52, new byte[600 * 1024], "pictures/b.bin");
        // Runs a single main-looper task so that exactly one progress step is reported before
        // cancelling.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        upload.cancel();
        idle();
        assertEquals("[uploadProgress(52, 262144, 614400), uploadFinished(52, false, null)]", calls());

        FirebaseStorageItem unconfigured = new FirebaseStorageItem(6, configure(null));
        // Without a bucket the upload has no task and fails at once with null.
        assertEquals(null, unconfigured.uploadFile(61, new byte[1], "c.bin").task);
        assertEquals("[uploadFinished(61, false, null)]", calls());
    }
}
