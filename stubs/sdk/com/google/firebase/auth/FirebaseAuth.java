// Stand-in for Firebase Auth (a sign-in service, not rebuilt): accounts kept in memory per app.
// Registers, links an anonymous user to an email, signs in with email and password (a wrong
// password fails), anonymously or with a custom token (which names the account), sends password
// reset mails to known emails and signs out; auth state listeners are told on registration and on
// each change, on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth
{
    private static final Map<FirebaseApp, FirebaseAuth> s_instances = new HashMap<FirebaseApp, FirebaseAuth>();

    /**
     * Accounts and the signed-in user live only in this process's memory, where Firebase keeps
     * accounts on its servers and restores the user after a restart.
     */
    private final Map<String, FirebaseUser> m_accounts = new HashMap<String, FirebaseUser>();
    private final List<AuthStateListener> m_listeners = new ArrayList<AuthStateListener>();
    private FirebaseUser m_currentUser;

    public interface AuthStateListener
    {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app)
    {
        FirebaseAuth auth = s_instances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            s_instances.put(app, auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser()
    {
        return m_currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener)
    {
        m_listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener)
    {
        m_listeners.remove(listener);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password)
    {
        // Failures here are plain Exception, while Firebase fails with FirebaseAuthException
        // subclasses such as FirebaseAuthUserCollisionException; no password length is checked,
        // where Firebase rejects a password under six characters.
        if (m_accounts.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(this, email, password, false);
        m_accounts.put(email, user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password)
    {
        FirebaseUser user = m_accounts.get(email);
        if (user == null)
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        if (!user.password.equals(password))
            return Tasks.forException(new Exception("The password is invalid or the user does not have a password."));
        return signIn(user);
    }

    public Task<AuthResult> signInAnonymously()
    {
        return signIn(new FirebaseUser(this, null, null, true));
    }

    /**
     * Any non-empty string is accepted and names an account in the same map as emails, while
     * Firebase needs a signed JWT made by a server.
     */
    public Task<AuthResult> signInWithCustomToken(String token)
    {
        if (token == null || token.isEmpty())
            return Tasks.forException(new Exception("The custom token format is incorrect."));
        FirebaseUser user = m_accounts.get(token);
        if (user == null) {
            user = new FirebaseUser(this, null, null, false);
            m_accounts.put(token, user);
        }
        return signIn(user);
    }

    public Task<Void> sendPasswordResetEmail(String email)
    {
        if (!m_accounts.containsKey(email))
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        return Tasks.forResult(null);
    }

    public void signOut()
    {
        m_currentUser = null;
        tellAll();
    }

    Task<AuthResult> link(final FirebaseUser user, final AuthCredential credential)
    {
        if (m_accounts.containsKey(credential.email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        m_accounts.put(credential.email, user);
        return later(user, new Runnable() {
            @Override
            public void run() {
                user.email = credential.email;
                user.password = credential.password;
                user.anonymous = false;
            }
        });
    }

    private Task<AuthResult> signIn(final FirebaseUser user)
    {
        return later(user, new Runnable() {
            @Override
            public void run() {
                m_currentUser = user;
                tellAll();
            }
        });
    }

    // the change is made on a later turn of the main thread, as a server's answer would arrive
    private Task<AuthResult> later(final FirebaseUser user, final Runnable change)
    {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                change.run();
                source.setResult(new AuthResult(user));
            }
        });
        return source.getTask();
    }

    private void tellAll()
    {
        for (AuthStateListener listener : new ArrayList<AuthStateListener>(m_listeners))
            tell(listener);
    }

    private void tell(final AuthStateListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
