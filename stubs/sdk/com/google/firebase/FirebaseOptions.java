// Stand-in for Firebase's FirebaseOptions (firebase-* are not served): the settings of an app.
package com.google.firebase;

public final class FirebaseOptions
{
    private final String m_storageBucket;

    private FirebaseOptions(Builder builder)
    {
        m_storageBucket = builder.m_storageBucket;
    }

    public String getStorageBucket()
    {
        return m_storageBucket;
    }

    public static final class Builder
    {
        private String m_storageBucket;

        /**
         * These setters drop their argument, unlike Firebase, which keeps each for its matching
         * getter.
         */
        public Builder setApiKey(String apiKey) { return this; }
        public Builder setApplicationId(String applicationId) { return this; }
        public Builder setDatabaseUrl(String databaseUrl) { return this; }
        public Builder setGcmSenderId(String gcmSenderId) { return this; }
        public Builder setProjectId(String projectId) { return this; }

        public Builder setStorageBucket(String storageBucket)
        {
            m_storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build()
        {
            return new FirebaseOptions(this);
        }
    }
}
