// Stand-in for the Firebase AuthCredential: the Google id token that FirebaseAuth signs in with.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
