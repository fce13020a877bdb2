// Stand-in for Firebase Auth: signs in the Google account named by the credential's id token and keeps
// it as the current user (stored per install in the app's SharedPreferences) until signOut.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    /** The id token the Google sign-in stand-in gives out: this prefix and the account's e-mail. */
    static final String GOOGLE_TOKEN_PREFIX = "google:";

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    private static SharedPreferences store() {
        return FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.firebase.auth.api.Store", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String email = store.getString("email", null);
        if (email == null) {
            return null;
        }
        return new FirebaseUser(store.getString("uid", ""), email);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken;
        if (token == null || !token.startsWith(GOOGLE_TOKEN_PREFIX) || token.length() == GOOGLE_TOKEN_PREFIX.length()) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed"));
        }
        String email = token.substring(GOOGLE_TOKEN_PREFIX.length());
        String uid = UUID.nameUUIDFromBytes(("firebase:" + email).getBytes()).toString();
        store().edit().putString("email", email).putString("uid", uid).commit();
        Log.i(TAG, "signed in " + email);
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid, email)));
    }

    public void signOut() {
        store().edit().clear().commit();
        Log.i(TAG, "signed out");
    }
}
