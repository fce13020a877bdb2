// Stand-in for the Google GoogleSignInAccount: the account chosen in the account picker, known by its
// e-mail. Its id token ("google:" and the e-mail) is what the FirebaseAuth stand-in signs in with.
package com.google.android.gms.auth.api.signin;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return UUID.nameUUIDFromBytes(("google:" + email).getBytes()).toString();
    }

    public String getIdToken() {
        return "google:" + email;
    }
}
