/*
 * Signs the user in to Firebase with a Google account and shows which account is signed in.
 * onCreate reads the "tip" extra and chooses between an interactive screen and a silent mode. In
 * silent mode no layout is inflated, sign-in starts from onStart, and the activity finishes once
 * the attempt ends. Sign-in runs signIn, then the Google result in onActivityResult, then
 * firebaseAuthWithGoogle, whose callback stores a changed account through AppHelper and calls
 * either updateUi or finish. One progress dialog is shared by these steps: it is created lazily,
 * hidden when a step ends or the activity resumes, and dismissed on stop.
 */
package ru.aldevo.signin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.aldevo.MyApp;
import ru.aldevo.aldevo.R;
import ru.aldevo.util.AppHelper;

public class FirebaseSignInActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    private static final String TAG = "FirebaseSignInActivity";
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Firebase user read once in onCreate and used by onStart to draw the first state of the
     * screen.
     */
    private FirebaseUser currentUser;

    private GoogleSignInClient googleSignInClient;
    private ProgressDialog progressDialog;

    private TextView statusView;
    private TextView infoText;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView emailText;

    private com.google.android.gms.common.SignInButton signInButton;
    private Button signOutButton;
    private Button changeAccountButton;
    private Button exitButton;
    /**
     * Value of the "tip" extra, 1 by default. Values 2 and 3 choose the info text, and any value
     * above 1 lets updateUi toggle the info text.
     */
    private int tipType;
    /**
     * True selects silent mode. In that mode the view fields stay null, so every path that touches
     * views first checks that this is false.
     */
    private boolean finishAfterSignIn = false;

    /**
     * Uses hide rather than dismiss so that showProgressDialog can show the same dialog again.
     * onStop does the dismissing.
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Picasso loads the image asynchronously and sets it on avatarView when it arrives.
     */
    private void loadAvatar(Uri path) {
        Picasso.get()
                .load(path)
                .into(avatarView);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Passes the base context through LocaleWrapper before the activity uses it.
        super.attachBaseContext(lib.locale.helper.LocaleWrapper.wrap(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getResult throws ApiException when Google sign-in fails or is cancelled. In silent mode
        // that ends the activity. On the interactive screen the current state stays shown.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.d(TAG, "Google sign in failed", e);
                if (finishAfterSignIn)
                    finish();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();

        // The ID token is present because onCreate requested it with requestIdToken. No access
        // token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        MyApp.getFirebaseAuth().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = MyApp.getFirebaseAuth().getCurrentUser();
                            // When the signed-in account differs from the one AppHelper has saved,
                            // its email is saved. On the interactive screen the exit button is
                            // relabelled.
                            if (AppHelper.isAccountDifferent(FirebaseSignInActivity.this)) {
                                AppHelper.saveAccount(FirebaseSignInActivity.this, user.getEmail());
                                if (!finishAfterSignIn)
                                    exitButton.setText(getString(R.string.Ready));
                            }
                            if (!finishAfterSignIn)
                                updateUi(user);
                            else
                                finish();
                        } else {
                            // If sign in fails, display a message to the user.
                            Exception e = task.getException();
                            // With no exception the error string is empty. Only the first 100
                            // characters are sent with the event: for example, a 250-character
                            // message becomes substring(0, 100).
                            String error = (e == null) ? "" : e.toString();
                            if (!finishAfterSignIn) {
                                String errorStr = getString(R.string.authentication_failed) + "\n" + getString(R.string.check_internet_connection);
                                AppHelper.showToast(FirebaseSignInActivity.this, errorStr);
                                updateUi(null);
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", e);
                                Answers crashlytics = Answers.getInstance();
                                CustomEvent cEvent = new CustomEvent("firebaseAuthWithGoogle:failure");
                                cEvent.putCustomAttribute("exception", error.substring(0, Math.min(error.length(), 100)));
                                crashlytics.logCustom(cEvent);
                                finish();
                            }
                        }
                        // Runs on both the success and failure branches, including the silent ones
                        // that have already called finish.
                        hideProgressDialog();
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Firebase and Google, then starts a new Google sign-in. The sign-out callback
     * resets the screen to signed out while the new sign-in is pending.
     */
    private void switchAccount() {
        signOut();
        signIn();
    }

    /**
     * The Firebase sign-out takes effect here. The Google sign-out completes asynchronously, and
     * only its callback updates the screen.
     */
    private void signOut() {
        // Firebase sign out
        MyApp.getFirebaseAuth().signOut();

        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                updateUi(null);
            }
        });
    }

    /**
     * Switches the views between the signed-in and signed-out layouts. It needs the views bound in
     * onCreate, and every call to it is reached only on the interactive screen.
     */
    private void updateUi(FirebaseUser user) {
        hideProgressDialog();
        if (user != null) {
            // Same view as signInButton, looked up again by id.
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);

            statusView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
            changeAccountButton.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            nameText.setText(user.getDisplayName());
            emailText.setText(user.getEmail());
            loadAvatar(user.getPhotoUrl());
            // With tip 1 the info text keeps whatever visibility it had. With higher values it is
            // hidden while signed in and shown while signed out.
            if(tipType > 1)
                infoText.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.signed_out);
            signInButton.setVisibility(View.VISIBLE);
            changeAccountButton.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            nameText.setText("");
            emailText.setText("");
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            if(tipType > 1)
                infoText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onClick(View v) {
        // Each button id calls the matching action. Clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.sign_out_button:
                signOut();
                break;
            case R.id.sign_change_button:
                switchAccount();
                break;
            case R.id.exit_button:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing "tip" extra counts as 1.
        this.tipType = intent.getIntExtra("tip", 1);


        currentUser =  MyApp.getFirebaseAuth().getCurrentUser();
        // Silent mode needs all three conditions: no Firebase user, a non-empty saved account, and
        // a tip other than 1. Example: no user, saved account present, tip 2 gives true; the same
        // state with tip 1 gives false.
        finishAfterSignIn = currentUser == null && !AppHelper.getAccount(this).equals("") && tipType != 1;
        if (!finishAfterSignIn) {
            setContentView(R.layout.signin);
            statusView = (TextView) findViewById(R.id.status);
            avatarView = (CircleImageView) findViewById(R.id.avatar);
            signInButton = (SignInButton) findViewById(R.id.sign_in_button);
            signOutButton = (Button) findViewById(R.id.sign_out_button);
            changeAccountButton = (Button) findViewById(R.id.sign_change_button);
            infoText = (TextView) findViewById(R.id.text_info);
            nameText = (TextView) findViewById(R.id.text_name);
            emailText = (TextView) findViewById(R.id.text_email);
            exitButton = (Button) findViewById(R.id.exit_button);

            signInButton.setOnClickListener(this);
            signOutButton.setOnClickListener(this);
            exitButton.setOnClickListener(this);
            changeAccountButton.setOnClickListener(this);

            signInButton.setSize(SignInButton.SIZE_STANDARD);

            // Tips 2 and 3 choose the message. Any other tip keeps the text from the layout.
            switch (tipType) {
                case 2:
                    infoText.setText(getString(R.string.google_account_message_info_diary));
                    break;
                case 3:
                    infoText.setText(getString(R.string.google_account_message_info_chat));
                    break;
                default:
                    break;
            }
        }

        // The web client ID lets getIdToken return a token for GoogleAuthProvider, and
        // requestEmail makes the email available to the account.
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestIdToken(getString(R.string.default_web_client_id));
        gso.requestEmail();

        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(this, gso.build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Hides any dialog left showing when the activity comes back to the foreground.
        hideProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // In silent mode the Google sign-in is launched from onStart instead of showing the
        // screen.
        if (finishAfterSignIn) {
            signIn();
        } else {
            // Check if user is signed in (non-null) and update UI accordingly.
            updateUi(currentUser);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // dismiss removes the dialog window when the activity stops, while the object is kept for
        // showProgressDialog to reuse.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is created on first use with the loading message and an indeterminate spinner,
     * and the same one is reused after that.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }
}
