// Stand-in for the Firebase FirebaseUser: the signed-in Google account (e-mail; the account picker gives
// no name or photo).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
