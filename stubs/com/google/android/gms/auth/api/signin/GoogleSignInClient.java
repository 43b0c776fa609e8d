// STAND-IN for Google Sign-In's client (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Starts the account chooser; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInChooserActivity.class)
                .putExtra(SignInChooserActivity.EXTRA_ID_TOKEN_REQUESTED, options.serverClientId != null);
    }

    /** The chooser keeps no session, so there is nothing to end. */
    public Task<Void> signOut() {
        // Google's client also forgets the last account; here deviceAccount stays, so the next
        // sign-in returns it again.
        return Tasks.forResult(null);
    }
}
