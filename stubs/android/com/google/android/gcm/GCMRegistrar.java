package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library (Google Cloud Messaging cannot be reached here): register
 * gives the device a registration id at once and keeps it; getRegistrationId returns it, or ""
 * before registration.
 */
public final class GCMRegistrar {
    private static final String PREFERENCES = "gcm";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        preferences(context).edit().putString(REGISTRATION_ID, "gcm-" + UUID.randomUUID()).apply();
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
