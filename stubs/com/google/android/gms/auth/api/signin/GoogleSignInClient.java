// Stand-in for the Google GoogleSignInClient: its sign-in Intent opens the system account picker for
// Google accounts (whoever plays the picker, a person or a test, returns the chosen e-mail in the
// AccountManager.KEY_ACCOUNT_NAME extra); signOut keeps nothing to forget and finishes at once.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    @SuppressWarnings("deprecation")
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                true, null, null, null, null);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
