// Replacement for Soomla's core (Soomla is not served): keeps the secret the app's data is kept under.
package com.soomla;

public class Soomla
{
    private static String s_secret;

    public static void initialize(String secret)
    {
        s_secret = secret;
    }
}
