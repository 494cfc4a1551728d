package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseOptions (no Firebase project here): carries no settings.
 */
public class FirebaseOptions {

    private FirebaseOptions() {
    }

    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
