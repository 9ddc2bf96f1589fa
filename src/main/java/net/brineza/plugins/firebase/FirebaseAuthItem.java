/*
 * Connects Firebase email, anonymous and custom-token sign-in to a native counterpart, which is
 * identified by a long handle and told of results through static native callbacks. The constructor
 * resolves FirebaseAuth for a config app and registers an auth-state listener. That listener, not
 * the sign-in completion handlers, reports a successful sign-in: it pushes login status, email and
 * uid, then the ID token once it arrives. The sign-in handlers only report failures, while
 * registration reports both outcomes. The m_sendAuthSignal flag gates the listener. onPluginStart
 * clears it so re-attaching does not announce the session again. Each explicit sign-in or register
 * call sets it and re-attaches the listener so the resulting change is reported.
 */
package net.brineza.plugins.firebase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DatabaseException;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FirebaseAuthItem extends AbstractPluginItem
{
    private final static String TAG = FirebaseAuth.class.getSimpleName();

    /**
     * Stays null when the constructor cannot resolve the Firebase app; every public method checks
     * it first and then returns without any native callback.
     */
    private FirebaseAuth mAuth;
    /**
     * Removed and re-added as a pair so it is never registered twice; Firebase calls a freshly
     * added listener right away with the current state.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * When true, the listener pushes a signed-in user to native code; when false, it only logs. It
     * starts true, so a session restored at launch is reported by the constructor's registration.
     */
    private boolean m_sendAuthSignal;

    public FirebaseAuthItem(long nativeId, String configId) {
        super(nativeId);
        Utils.log(TAG, "FirebaseItem initialized");

        m_nativeRef = nativeId;
        m_sendAuthSignal = true;
        try {
            // configId is passed through to FirebaseConfigItem.getFirebaseApp, where null or empty
            // selects the default app; a missing named app raises IllegalStateException, caught
            // below.
            mAuth = FirebaseAuth.getInstance(FirebaseConfigItem.getFirebaseApp(configId));
        } catch (DatabaseException | IllegalStateException ignored) {
            Log.w("Firebase Plugin", "Could not initialize FirebaseAuth - please update google-services.json or check your FirebaseConfig values.");
            // Returning here leaves both mAuth and mAuthListener null, which is why onPluginStop
            // checks both.
            return;
        }
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Utils.log(TAG, "Firebase Plugin: User signed_in:" + user.getUid());
                    // Cleared by onPluginStart and set again by each sign-in or register call, so
                    // only state changes that follow one of those calls reach native code.
                    if(m_sendAuthSignal) {
                        // Set all ids/email
                        FirebaseAuthItem.loggedIn(m_nativeRef, true, user.isAnonymous(), "");
                        setEmail(m_nativeRef, user.getEmail());
                        setUserId(m_nativeRef, user.getUid());

                        // false means the cached token is used unless it has expired. The token
                        // arrives asynchronously, so native code receives it after the email and
                        // uid.
                        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    // A failed token fetch is only logged, so native code may get
                                    // a login with no token.
                                    setUserToken(m_nativeRef, task.getResult().getToken());
                                } else {
                                    Log.w("Firebase Plugin", "Could not fetch FirebaseAuth user token", task.getException());
                                }
                            }
                        });
                    }
                } else {
                    // User is signed out
                    Utils.log(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
        // Because the flag is true here, the immediate callback on registration reports an already
        // signed-in user at construction time.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onPluginStart() {
        Utils.log(TAG, "PLUGIN STARTED");
        super.onPluginStart();
        if(mAuth != null) {
            // Clearing the flag before re-adding means the immediate callback from re-registration
            // only logs and does not announce the current user again.
            m_sendAuthSignal = false;
            mAuth.removeAuthStateListener(mAuthListener);
            mAuth.addAuthStateListener(mAuthListener);
        }
    }

    @Override
    public void onPluginStop() {
        Utils.log(TAG, "PLUGIN STOP");

        super.onPluginStop();
        // The constructor's early return leaves both fields null, so this skips removal in that
        // case.
        if(mAuth != null && mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    /**
     * Either creates a new email account when no one is signed in, or links email credentials to
     * the current anonymous account to upgrade it. Every outcome goes through userRegistered,
     * except when mAuth is null.
     */
    public void registerUser(final String email, final String password) {
        if (mAuth == null) {
            return;
        }

        Utils.log(TAG, "registerUser:" + email);
        // Registration is only possible when not logged in or logged in anonymously (the anonymous account gets linked)

        final boolean registering;
        if (mAuth.getCurrentUser() == null || mAuth.getCurrentUser().isAnonymous()) {
            // True selects account creation; false means an anonymous user exists and its
            // credentials are linked. It is captured as final for the completion handler.
            registering = mAuth.getCurrentUser() == null;
            if (email != null && email.length() > 0 && password != null && password.length() > 0) {
                // Re-attaching fires the listener at once: with no user it only logs, and with the
                // anonymous user it reports an anonymous login before the link completes.
                m_sendAuthSignal = true;
                mAuth.removeAuthStateListener(mAuthListener);
                mAuth.addAuthStateListener(mAuthListener);
                OnCompleteListener<AuthResult> createUserListener = new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin","Firebase Registration Failed: " + task.getException().getMessage());
                            userRegistered(m_nativeRef,false, task.getException().getMessage());
                        }
                        else {
                            userRegistered(m_nativeRef,true, "User successfully registered.");
                            // Linking keeps the same user, so this handler reports the new email
                            // and a non-anonymous login itself instead of relying on the listener.
                            if(!registering) {
                                setEmail(m_nativeRef, email);
                                FirebaseAuthItem.loggedIn(m_nativeRef, true, false, "");
                            }
                        }
                    }
                };
                if(registering) {
                    // Registering with the activity ties the completion callback to the activity's
                    // lifetime under the Tasks API.
                    mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(Utils.getQtActivity(), createUserListener);
                } else {
                    mAuth.getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email, password)).addOnCompleteListener(Utils.getQtActivity(), createUserListener);
                }

            } else {
                // A null or empty email or password is rejected before any Firebase call.
                Log.w("Firebase Plugin", "Firebase Registration Failed: No email or password set!");
                userRegistered(m_nativeRef, false, "No email or password set!");
            }
        } else {
            // Only a signed-in, non-anonymous user reaches here; they must sign out before
            // registering another account.
            Log.w("Firebase Plugin", "Firebase Registration Failed: Already authenticated!");
            userRegistered(m_nativeRef, false, "Already authenticated!");
        }
    }

    /**
     * Success is reported by the auth-state listener; this method reports only rejections and
     * failures, through loggedIn with false.
     */
    public void loginUser(String email, String password) {
        if (mAuth == null) {
            return;
        }

        // Check whether we are already logged in
        if(mAuth.getCurrentUser() != null) {
            Log.w("Firebase Plugin", "Firebase Login Failed: Already authenticated!");
            FirebaseAuthItem.loggedIn(m_nativeRef, false, false, "Already authenticated!");
            return;
        }

        if(email != null && email.length() > 0 && password != null && password.length() > 0) {
            // The immediate listener callback sees no user and only logs; the later sign-in change
            // is then reported because the flag is now true.
            m_sendAuthSignal = true;
            mAuth.removeAuthStateListener(mAuthListener);
            mAuth.addAuthStateListener(mAuthListener);

            mAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            Utils.log(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                            // If sign in fails, display a message to the user. If sign in succeeds
                            // the auth state listener will be notified and logic to handle the
                            // signed in user can be handled in the listener.
                            if (!task.isSuccessful()) {
                                Log.w("Firebase Plugin","Firebase Login Failed: " + task.getException().getMessage());
                                FirebaseAuthItem.loggedIn(m_nativeRef, false, false, task.getException().getMessage());
                            }
                        }
                    });
        } else {
            Log.w("Firebase Plugin", "Firebase Login Failed: No email or password set!");
            FirebaseAuthItem.loggedIn(m_nativeRef, false, false, "No email or password set!");
        }
    }

    public void loginUserAnonymously() {
        if (mAuth == null) {
            return;
        }

        // Check whether we are already logged in
        if(mAuth.getCurrentUser() != null) {
            Log.w("Firebase Plugin", "Firebase anonymous Login Failed: Already authenticated!");
            FirebaseAuthItem.loggedIn(m_nativeRef, false, false, "Already authenticated!");
            return;
        }

        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        mAuth.signInAnonymously()
                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Utils.log(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin","Firebase Login Failed: " + task.getException().getMessage());
                            // Unlike the other failure paths, this one reports isAnon as true.
                            FirebaseAuthItem.loggedIn(m_nativeRef, false, true, task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Signs in with a custom auth token; the token is passed to Firebase without any empty or null
     * check.
     */
    public void loginUserWithToken(String token) {
        if (mAuth == null) {
            return;
        }

        // Check whether we are already logged in
        if(mAuth.getCurrentUser() != null) {
            Log.w("Firebase Plugin", "Firebase Login with token Failed: Already authenticated!");
            FirebaseAuthItem.loggedIn(m_nativeRef, false, false, "Already authenticated!");
            return;
        }

        m_sendAuthSignal = true;
        mAuth.removeAuthStateListener(mAuthListener);
        mAuth.addAuthStateListener(mAuthListener);

        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(Utils.getQtActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Utils.log(TAG, "signInWithToken:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase Plugin","Firebase Login Failed: " + task.getException().getMessage());
                            FirebaseAuthItem.loggedIn(m_nativeRef, false, false, task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Outcome goes to passwordResetEmailSent, with Firebase's error message on failure; nothing is
     * sent when mAuth is null.
     */
    private void sendPasswordResetMail(String email) {

        if(mAuth != null) {
            Task<Void> sendMailTask = mAuth.sendPasswordResetEmail(email);
            sendMailTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(!task.isSuccessful())
                    {
                        FirebaseAuthItem.passwordResetEmailSent(m_nativeRef, false, task.getException().getMessage());
                    } else {
                        FirebaseAuthItem.passwordResetEmailSent(m_nativeRef, true, "Password Recovery E-Mail Sent!");
                    }
                }
            });
        }
    }

    private void logoutUser() {
        if(mAuth != null) {
            // signOut triggers the listener with a null user, which only logs, so no native
            // callback reports the logout.
            mAuth.signOut();
        }
    }

    /**
     * Implemented natively; nativeRef routes each call to the native object that owns this item.
     */
    private static native void loggedIn(long nativeRef, boolean loggedIn, boolean isAnon, String message);
    private static native void userRegistered(long nativeRef, boolean registered, String message);
    private static native void setUserId(long nativeRef, String id);
    private static native void setUserToken(long nativeRef, String token);
    private static native void setEmail(long nativeRef, String email);
    private static native void passwordResetEmailSent(long nativeRef, boolean sent, String message);
}
