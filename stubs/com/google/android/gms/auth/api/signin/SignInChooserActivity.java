// STAND-IN for Google Sign-In's account chooser (see GoogleSignIn): finishes at once with
// RESULT_OK and the account on this device, or RESULT_CANCELED when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInChooserActivity extends Activity {

    static final String EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignIn.deviceAccount;
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, account.toIntent(getIntent().getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false)));
        }
        finish();
    }
}
