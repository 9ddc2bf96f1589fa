// Stand-in for Firebase Auth's FirebaseUser (a sign-in service, not rebuilt): an account kept in
// memory by its FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser
{
    private final FirebaseAuth m_auth;
    private final String m_uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    String email;
    String password;
    boolean anonymous;

    FirebaseUser(FirebaseAuth auth, String email, String password, boolean anonymous)
    {
        m_auth = auth;
        this.email = email;
        this.password = password;
        this.anonymous = anonymous;
    }

    public String getUid()
    {
        return m_uid;
    }

    public String getEmail()
    {
        return email;
    }

    public boolean isAnonymous()
    {
        return anonymous;
    }

    // an ID token of this account, new on each call
    public Task<GetTokenResult> getIdToken(boolean forceRefresh)
    {
        return Tasks.forResult(new GetTokenResult(m_uid + "." + UUID.randomUUID()));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential)
    {
        return m_auth.link(this, credential);
    }
}
