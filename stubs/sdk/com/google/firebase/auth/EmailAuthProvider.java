// Stand-in for Firebase Auth's EmailAuthProvider (a sign-in service, not rebuilt).
package com.google.firebase.auth;

public class EmailAuthProvider
{
    public static AuthCredential getCredential(String email, String password)
    {
        return new AuthCredential(email, password);
    }
}
